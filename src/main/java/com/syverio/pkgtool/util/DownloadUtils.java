/*
 * Keeps local copies of packaging tools, channel packages and a native demo APK in step with a
 * file server. A cached file is hashed locally with MD5 and compared with the md5Value that getMd5
 * fetches with the user's token; a mismatch or a missing file leads to deleting, downloading again
 * and, for archives, extracting.
 */
package com.syverio.pkgtool.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syverio.pkgtool.core.GlobalValueHolder;
import com.syverio.pkgtool.ws.WebServicePath;

import java.io.File;
import java.io.FileInputStream;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownloadUtils {

    private static Logger logger = LoggerFactory.getLogger(DownloadUtils.class);

    public static void toolsDowload(String userToken) throws Exception {

        // Returns at once when GlobalValueHolder.isIOS() is true, so no tools are checked or
        // fetched.
        if (GlobalValueHolder.isIOS()) return;

        logger.info("Tool file path :" + WebServicePath.TOOL_URL);

        // The archive is cached in the parent directory under the last path segment of the tool
        // URL and extracted into ../tools.
        String srcFileName = new File(WebServicePath.TOOL_URL).getName();
        File srcFile = new File(".." + File.separator + srcFileName);
        File destDir = new File("../tools");


        boolean doDowload = true;

        if (srcFile.exists()) {
            FileInputStream fis = new FileInputStream(srcFile);
            String oldMd5 = DigestUtils.md5Hex(fis);
            fis.close();
            fis = new FileInputStream(srcFile);
            String fileMd5 = DigestUtils.md5Hex(fis);
            fis.close();
            JSONObject md5 = getMd5(srcFileName, userToken);
            // When getMd5 failed it yields an empty object, so getString gives null, the
            // comparison below fails and the tools are downloaded again.
            String fileMd5Str = md5 == null ? "" : md5.getString("md5Value");
            if ("".equals(oldMd5) || oldMd5.equals(fileMd5Str)) {
                doDowload = false;
                // When the archive is current, only a missing tools folder is rebuilt from it; an
                // existing folder is left as it is.
                if (!destDir.exists()) {
                    FileUtils.uncompress(new File(".." + File.separator + srcFileName), destDir);
                    if (!GlobalValueHolder.OS_NAME.startsWith("Window")) {
                        // Extracted files are made executable recursively on non-Windows systems
                        // so the tools can be run.
                        CommandTools.runCommand(destDir, false, "chmod", "-R", "+x", destDir.getAbsolutePath());
                    }
                }
            } else {
                logger.info("tools changed");

            }
        } else {
            logger.info("tools doesn't exist");
        }


        if (doDowload) {
            // Both the old archive and its extracted folder are removed first so no stale files
            // survive the new extraction.
            FileUtils.deleteFile(srcFile);
            FileUtils.deleteFile(destDir);
            HttpUtils.downloadFromFileServer(WebServicePath.TOOL_URL, new File(".." + File.separator + srcFileName));
            FileUtils.uncompress(new File(".." + File.separator + srcFileName), destDir);
            if (!GlobalValueHolder.OS_NAME.startsWith(GlobalValueHolder.OS_WINDOWS)) {
                CommandTools.runCommand(destDir, false, "chmod", "-R", "+x", destDir.getAbsolutePath());
            }

            logger.info("complete update tool");

        }
    }

    public static void downloadChannelPackage(String url, File demoPkgFile, File unzip) {

        FileUtils.deleteFile(demoPkgFile);
        FileUtils.deleteFile(unzip);
        // Any failure is only logged, so the caller cannot tell from this method whether the
        // package or its extracted folder exists.
        try {
            logger.info("start to download channel package via " + url + " to " + unzip.getAbsolutePath());
            HttpUtils.downloadFromFileServer(url, demoPkgFile);
            logger.info("download channel package ended");

            if (!GlobalValueHolder.isIOS()) {

                FileUtils.uncompress(demoPkgFile, unzip);
                String outConfig = unzip.getAbsolutePath() + File.separator + "assets" + File.separator + "sdk_config.properties";
                // The extracted copy of assets/sdk_config.properties is deleted; the downloaded
                // archive itself keeps it.
                FileUtils.deleteFile(new File(outConfig));
            }
        } catch (Exception e) {
            logger.error("downloadUnzip error.", e);
        }
    }

    public static void downloadNativeDemoApk(String nativeDemoApkPath, String userToken) {

        try {

            File nativeDemoFile = new File(nativeDemoApkPath);

            boolean doDowload = false;
            if (nativeDemoFile.exists()) {
                FileInputStream fis = new FileInputStream(nativeDemoFile);
                String oldMd5 = DigestUtils.md5Hex(fis);
                fis.close();
                // The server checksum is looked up under the fixed name Native-Demo.apk, whatever
                // file name the local path uses.
                JSONObject md5 = getMd5("Native-Demo.apk", userToken);
                String fileMd5Str = "";
                if (md5 != null) {
                    fileMd5Str = md5.getString("md5Value");
                }

                if ("".equals(oldMd5) || fileMd5Str.equals(oldMd5)) {
                    doDowload = false;
                } else {
                    logger.info("native demo apk changed");
                    doDowload = true;
                }


            } else {
                logger.info("native demo apk doesn't exist");
                doDowload = true;
            }

            if (doDowload) {
                FileUtils.deleteFile(nativeDemoFile);
                logger.info("start to download native demo apk via " + "/tools/Native-Demo.apk" + " to " + nativeDemoFile.getAbsolutePath());
                HttpUtils.downloadFromFileServer("/tools/Native-Demo.apk", nativeDemoFile);
                logger.info("download native demo apk ended");
            }
        } catch (Exception e) {
            logger.error("Download Demo Apk " + nativeDemoApkPath + " failed", e);
        }
    }

    public static JSONObject getMd5(String filePath, String token) {

        try {
            // Fills the file name into the md5sum path, sends an authenticated GET and parses the
            // reply as a JSON object; any exception returns an empty object instead.
            return JSON.parseObject(HttpUtils.doGet(WebServicePath.fillParameter("/package/{0}/md5sum", filePath), token));
        } catch (Exception e1) {
            return new JSONObject();
        }
    }

    public static String getOsShortName() {

        String osName = GlobalValueHolder.OS_NAME;
        int beginIndex = 0;
        int endIndex = osName.length();
        // Cuts at the first space: "Windows 10" becomes "windows", "Mac OS X" becomes "mac", and a
        // name with no space such as "Linux" is only lowercased.
        if (-1 != osName.indexOf(" ")) {
            endIndex = osName.indexOf(" ");
        }
        return osName.toLowerCase().substring(beginIndex, endIndex);
    }

}
