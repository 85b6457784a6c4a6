/*
 * Drains a process's standard output or error stream into a string, decoding it as GB2312. Each
 * method reads until its stream ends, so it blocks until the process closes that stream. On an
 * IOException the text read so far is returned.
 */
package com.syverio.pkgtool.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class NativeProcessOutputUtil {

    /**
     * 读取进程的标准输出（GB2312 编码），每行以换行结尾
     */
    public static String handleProcessInputStream(Process process) {
        InputStream inputStream = process.getInputStream();
        String res ="";
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(
                    inputStream, "GB2312");
            BufferedReader bufferedReader = new BufferedReader(
                    inputStreamReader);
            String line ;
            while ((line = bufferedReader.readLine()) != null) {
                // readLine strips "\n" and "\r\n" alike, so every line, the last included, ends in
                // a single "\n"; no output gives "".
                res += line+"\n";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return  res;
    }

    public static String handleProcessErrStream(Process process) {
        // Reads the error stream the same way the standard-output method reads its stream.
        InputStream inputStream = process.getErrorStream();
        String res ="";
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(
                    inputStream, "GB2312");
            BufferedReader bufferedReader = new BufferedReader(
                    inputStreamReader);
            String line ;
            while ((line = bufferedReader.readLine()) != null) {
                res += line+"\n";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return  res;
    }
}
