/*
 * Copies native library folders from an old library directory into a new one, picking which ABI
 * subfolders to copy from the subfolder names in a runtime directory. The chosen folders go to
 * folderCopy, which walks each tree and passes every file to fileCopy for a channel-based byte
 * copy.
 */
package com.syverio.pkgtool.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class CopyResourceFolder {



    public static void main(String[] args) throws IOException {
        String channelRuntime = args[0];
        String oldPath = args[1];
        String newPath = args[2];
        XGLog.debug("拷贝so文件");
        // An instance is needed because MyFilter is an inner class, so listing with it requires an
        // enclosing CopyResourceFolder.
        new CopyResourceFolder().copyLibrary(channelRuntime, oldPath, newPath);
    }

    /**
     * 将旧lib目录下与channelRuntime中同名的so目录复制到新目录中；如果channelRuntime中没有子目录，
     * 则按armeabi、armeabi-v7a、x86、mips的顺序只复制第一个存在的目录
     *
     * @throws IOException
     */
    public void copyLibrary(String channelRuntime, String oldPath, String newPath) throws IOException {
        File runtimeFile = new File(channelRuntime);
        if (!runtimeFile.exists()) {
            // Creating a missing runtime directory lets list() return an empty array, and both an
            // empty and a null result lead to the fixed fallback order below.
            runtimeFile.mkdirs();
        }

        String runtimeDirs[] = runtimeFile.list(new  MyFilter());
        String oldDirs[] = new File(oldPath).list(new MyFilter());

        // Nothing is copied when the old directory is missing, unreadable or has no subfolders.
        if (oldDirs == null || oldDirs.length == 0) return;

        if(runtimeDirs != null && runtimeDirs.length != 0){

            for (String oldDir : oldDirs) {
                for (String runtimeDir : runtimeDirs) {
                    // Only names present in both listings are copied; for example old {armeabi,
                    // x86} with runtime {x86} copies just x86.
                    if (runtimeDir.equals(oldDir)) {
                        folderCopy(oldPath + File.separator + oldDir, newPath + File.separator + oldDir);
                    }
                }
            }
            return;
        }else{
            if( new File(oldPath + File.separator + "armeabi").exists()){
                folderCopy(oldPath + File.separator + "armeabi", newPath + File.separator + "armeabi");
                return;
            }
            if(new File(oldPath + File.separator +"armeabi-v7a").exists()){
                folderCopy(oldPath + File.separator + "armeabi-v7a" , newPath+ File.separator + "armeabi-v7a" );
                return;

            }
            if(new File(oldPath + File.separator + "x86").exists()){
                folderCopy(oldPath + File.separator + "x86", newPath + File.separator + "x86");
                return;

            }
            if( new File(oldPath + File.separator + "mips").exists()){
                folderCopy(oldPath + File.separator + "mips", newPath + File.separator + "mips");
            }
        }

    }

    /**
     * Creates the target folder one level deep, then mirrors the source tree: files go through
     * fileCopy and subfolders recurse with the same name appended to both paths. If the source
     * cannot be listed, only the empty target folder is left.
     */
    public static void folderCopy(String oldPath, String newPath) throws IOException {

        new File(newPath).mkdir();

        File[] files = new File(oldPath).listFiles();
        if (files == null)
            return;

        for (File value : files) {
            if (value.isFile()) {
                String newFile = new File(newPath).getAbsolutePath() + File.separator + value.getName();
                fileCopy(value.getAbsolutePath(), newFile);
            } else {
                folderCopy(oldPath + File.separator + value.getName(), newPath + File.separator + value.getName());
            }
        }
    }

    public static void fileCopy(String oldPath, String newPath) throws IOException {

        File newFile = new File(newPath);
        if (!newFile.exists()) {
            // Parent folders are made here so a file copy still works when the single-level mkdir
            // in folderCopy could not create a nested target.
            newFile.getParentFile().mkdirs();
        }
        XGLog.debug("copy from " + oldPath + " to " + newPath);

        FileInputStream fis = null;
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        FileOutputStream fos = null;
        try {

            fis = new FileInputStream(oldPath);
            fos = new FileOutputStream(newFile);

            inputChannel = fis.getChannel();
            outputChannel = fos.getChannel();

            inputChannel.transferTo(0, inputChannel.size(), outputChannel);
            fis.close();

            if (inputChannel != null) {
                inputChannel.close();
            }
            fos.close();
            if (outputChannel != null) {
                outputChannel.close();
            }
        } catch (IOException e) {
            throw e;
        } finally {

            // Closing again in finally covers the failure path; on success these calls have no
            // effect, as closing an already closed stream or channel does nothing.
            try {
                if (fis != null) {
                    fis.close();
                }
                if (inputChannel != null) {
                    inputChannel.close();
                }
                if (fos != null) {
                    fos.close();
                }
                if (outputChannel != null) {
                    outputChannel.close();
                }


            } catch (IOException io) {

                throw io;
            }
        }

    }

    class MyFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            // Accepts only entries that are directories, so the listings in copyLibrary hold
            // folder names, not loose files.
            return new File(dir.getAbsolutePath() + File.separator + name).isDirectory();
        }
    }

}
