package com.syverio.client.data.utils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Util {

    public static void threadSleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The sleep ends early, and the interrupt flag is set again so the caller can still
            // see it.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Null and errors on close are ignored.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // nothing left to do with a stream that fails to close
        }
    }

    public static boolean delete(File file) {
        // False for null or when the file could not be deleted.
        return file != null && file.delete();
    }

    /**
     * Reads as UTF-8 and drops line ends. The reader is closed even when reading fails, and the
     * failure then reaches the caller.
     */
    public static List<String> readLines(File file) throws IOException {
        List<String> lines = new ArrayList<String>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } finally {
            close(reader);
        }
        return lines;
    }
}
