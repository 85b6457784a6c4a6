/*
 * Tests DownloadUtils and HttpUtils against the service that StandIn.login signs in to. It also
 * uses a local HttpServer for a failing download and CommandTools for a command with long output.
 * Downloads are compared with the MD5 that getMd5 reports. The tools download runs in a child JVM
 * so its working directory can be chosen. Tests that point the static CONFIG_OBJECT at a local
 * server call StandIn.login again in a finally block.
 */
package com.syverio.pkgtool.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.syverio.pkgtool.StandIn;
import com.syverio.pkgtool.core.GlobalValueHolder;
import com.syverio.pkgtool.model.SdkChannel;
import com.syverio.pkgtool.ws.PortalServiceImpl;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DownloadUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String md5(File f) throws Exception {
        return DigestUtils.md5Hex(Files.readAllBytes(f.toPath()));
    }

    /** The tools download, run in a JVM whose current directory is given (the tool works in ".."). */
    public static void main(String[] args) throws Exception {
        // toolsDowload is spelled as DownloadUtils declares it, and it receives the token that
        // login returns.
        DownloadUtils.toolsDowload(StandIn.login());
    }

    private void toolsDownloadIn(File dir) throws Exception {
        // A child JVM does not inherit system properties, so the hosts file and trust store
        // settings are passed on explicitly. An unset one arrives as the text null, because
        // concatenating a null String gives that.
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"),
                "-Djavax.net.ssl.trustStore=" + System.getProperty("javax.net.ssl.trustStore"),
                "-Djavax.net.ssl.trustStorePassword=" + System.getProperty("javax.net.ssl.trustStorePassword"),
                DownloadUtilsTest.class.getName());
        // The child's working directory decides where the tool works, and a non-zero exit fails
        // the test.
        assertEquals(0, pb.directory(dir).inheritIO().start().waitFor());
    }

    @Test
    public void toolsDownloadedOnMd5MismatchOnly() throws Exception {
        // The tool works in the parent of its working directory, so with run as the working
        // directory, tools.zip and tools/ live in the temporary root.
        File root = tmp.getRoot();
        File zip = new File(root, "tools.zip");
        File stale = new File(root, "tools/stale.txt");
        stale.getParentFile().mkdirs();
        // An outdated zip gives an MD5 mismatch, so the first run must replace the zip, unpack ant
        // as executable and remove the stale file.
        Files.write(zip.toPath(), "old tools".getBytes());
        Files.write(stale.toPath(), "x".getBytes());
        toolsDownloadIn(tmp.newFolder("run"));
        // The child JVM logged in on its own, so this process logs in to give CONFIG_OBJECT a
        // token for getMd5.
        StandIn.login();
        assertEquals(DownloadUtils.getMd5("tools.zip", GlobalValueHolder.CONFIG_OBJECT.getToken()).getString("md5Value"), md5(zip));
        assertTrue(new File(root, "tools/apache-ant-1.9.4/bin/ant").canExecute());
        assertFalse(stale.exists());
        // same md5: kept as it is
        Files.write(stale.toPath(), "x".getBytes());
        // The existing run folder is reused, because newFolder throws for a name that already
        // exists.
        toolsDownloadIn(new File(root, "run"));
        assertTrue(stale.exists());
    }

    @Test
    public void demoApkDownloadedWhenMissingOrChanged() throws Exception {
        String token = StandIn.login();
        File apk = new File(tmp.getRoot(), "Native-Demo.apk");
        String served = DownloadUtils.getMd5("Native-Demo.apk", token).getString("md5Value");
        // The first call finds no file and the second finds changed content; after both, the file
        // must match the served MD5.
        DownloadUtils.downloadNativeDemoApk(apk.getPath(), token);
        assertEquals(served, md5(apk));
        Files.write(apk.toPath(), "changed".getBytes());
        DownloadUtils.downloadNativeDemoApk(apk.getPath(), token);
        assertEquals(served, md5(apk));
    }

    @Test
    public void channelPackageDownloadedAndUnzipped() throws Exception {
        String token = StandIn.login();
        // The channel comes from the portal, so its version_url and version_md5 are the served
        // values.
        SdkChannel mi = new PortalServiceImpl().getGameInfo("1001", "7", "mi", token).getChannels().get(0);
        File zip = new File(tmp.getRoot(), "channels/" + mi.getIdentify() + ".zip");
        File dir = new File(tmp.getRoot(), "channels/" + mi.getIdentify());
        DownloadUtils.downloadChannelPackage(mi.getVersion_url(), zip, dir);
        assertEquals(mi.getVersion_md5(), md5(zip));
        assertTrue(new File(dir, "tools/AndroidManifest.xml").exists());
        // The unpacked folder must have no assets/sdk_config.properties, and tools must hold only
        // AndroidManifest.xml.
        assertFalse(new File(dir, "assets/sdk_config.properties").exists());
        assertArrayEquals(new String[]{"AndroidManifest.xml"}, new File(dir, "tools").list());
    }

    @Test
    public void failedDownloadReachesTheCaller() throws Exception {
        // Port 0 lets the OS pick a free port. Every request gets a 500 with no body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        server.start();
        try {
            GlobalValueHolder.CONFIG_OBJECT.setFileServerUrl("http://127.0.0.1:" + server.getAddress().getPort());
            File apk = new File(tmp.getRoot(), "Native-Demo.apk");
            // The server error must reach the caller as an IOException and leave no file behind.
            assertThrows(IOException.class, () -> HttpUtils.downloadFromFileServer("/tools/Native-Demo.apk", apk));
            assertFalse(apk.exists());
        } finally {
            server.stop(0);
            StandIn.login();
        }
    }

    @Test
    public void commandRunsToItsEnd() {
        // Printing 1 to 20000 is roughly 108 KB, more than a pipe buffer commonly holds. The test
        // therefore checks that runCommand keeps reading until the process ends, and the done file
        // shows the command after seq ran.
        String out = CommandTools.runCommand(tmp.getRoot(), false, "sh", "-c", "seq 1 20000; touch done");
        assertTrue(out.endsWith("\n20000\n"));
        assertTrue(new File(tmp.getRoot(), "done").exists());
    }
}
