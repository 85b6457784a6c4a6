/*
 * Tests RunUtils.runAntScript by running a generated shell script that echoes chosen build-output
 * lines and exits with a chosen code. The checks cover where the build logs are saved, the message
 * printed to System.err for a duplicate resource, the channel status set on a non-zero exit, and
 * which output lines become a StopException with a hint.
 */
package com.syverio.pkgtool.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.syverio.pkgtool.core.packing.exception.StopException;
import com.syverio.pkgtool.model.SdkChannel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RunUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A build script echoing the lines and ending with the exit code. */
    private String script(int exit, String... lines) throws Exception {
        List<String> sh = new ArrayList<String>();
        for (String line : lines) {
            // Single quotes make the shell print each line literally, so a line must not contain a
            // single quote itself.
            sh.add("echo '" + line + "'");
        }
        sh.add("exit " + exit);
        // The script name is fixed and newFile throws if the file exists, so a test calls script
        // once unless it deletes the file first.
        File f = tmp.newFile("build.sh");
        Files.write(f.toPath(), sh);
        return f.getPath();
    }

    @Test
    public void buildLogKeptAndResourceConflictExplained() throws Exception {
        String command = script(0, "[aapt] res/values/strings.xml:3: error: Resource entry app_name is already defined.",
                "[aapt] res/values/mi_strings.xml:5: Originally defined here.", "BUILD SUCCESSFUL");
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // System.err is swapped for a buffer to catch the conflict explanation, and restored in
        // finally so later output prints normally.
        System.setErr(new PrintStream(captured, true, "UTF-8"));
        try {
            // Exit code 0 means no exception is thrown. The c1 argument names both logs,
            // output/log-c1.log and logs/syverio_ant_c1_output.log.
            RunUtils.runAntScript(null, null, tmp.getRoot().getPath(), command, "c1", null);
        } finally {
            System.setErr(err);
        }
        String msg = captured.toString("UTF-8");
        assertTrue(msg, msg.contains("strings.xml") && msg.contains("mi_strings.xml") && msg.contains("app_name"));
        String log = new String(Files.readAllBytes(new File(tmp.getRoot(), "output/log-c1.log").toPath()));
        assertTrue(log, log.contains("BUILD SUCCESSFUL"));
        assertTrue(new File(tmp.getRoot(), "logs/syverio_ant_c1_output.log").exists());
    }

    @Test
    public void failedBuildSetsChannelStatus() throws Exception {
        SdkChannel channel = new SdkChannel();
        channel.setChannel_id("mi");
        String command = script(3, "BUILD FAILED");
        // With a channel and no name argument, the log is named after the channel id, log-mi.log.
        // Exit 3 gives the message ANT returned 3, status 3 and result FAIL.
        Exception e = assertThrows(Exception.class, () -> RunUtils.runAntScript(null, channel, tmp.getRoot().getPath(), command, null, null));
        assertEquals("ANT returned 3", e.getMessage());
        assertEquals(3, channel.getStatus());
        assertEquals("FAIL", channel.getResult());
        assertTrue(new File(tmp.getRoot(), "output/log-mi.log").exists());
    }

    @Test
    public void fatalLinesStopPacking() throws Exception {
        String[][] cases = {{"jarsigner: Keystore was tampered with, or password was incorrect", "filesign.html"},
                {"     [exec] Error occurred during initialization of VM", "内存不足"},
                {"     [java] Exception in thread \"main\" java.lang.RuntimeException: No dynamic value for XgSecret please check XG customized setting.", "XgSecret"}};
        // Each case pairs a fatal output line with text that the StopException message must
        // contain.
        for (String[] c : cases) {
            String command = script(1, "[echo] packing", c[0]);
            StopException e = assertThrows(StopException.class, () -> RunUtils.runAntScript(null, null, tmp.getRoot().getPath(), command, "c1", null));
            assertTrue(e.getMessage(), e.getMessage().contains(c[1]));
            // Deleting the script lets the next iteration create build.sh again.
            new File(command).delete();
        }
    }
}
