/*
 * Runs an external command in a given working directory and returns all it printed, with standard
 * error merged into standard output, as one string whose lines each end in a newline.
 */
package com.syverio.pkgtool.util;

import java.io.File;
import java.io.IOException;
import java.util.Scanner;

public abstract class CommandTools {

    public static String runCommand(File cmdDir, boolean verbose, String... args) {

        ProcessBuilder proBuilder = new ProcessBuilder(args);
        proBuilder.redirectErrorStream(true);
        proBuilder.directory(cmdDir);
        Process p = null;

        Scanner in = null;

        StringBuilder msg = new StringBuilder();
        try {
            p = proBuilder.start();
            in = new Scanner(p.getInputStream(), "UTF-8");
            while (in.hasNextLine()) {
                msg.append(in.nextLine()).append("\n");
            }

            // Output has already been read to its end here, so waiting matters only when verbose;
            // the process is destroyed in finally either way.
            if (verbose) p.waitFor();

        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            if (e instanceof InterruptedException) Thread.currentThread().interrupt();
        } finally {

            if (p != null) p.destroy();
            if (in != null) in.close();
        }

        return msg.toString();
    }
}
