/*
 * Tests the static setup in GlobalValueHolder. Each test writes a config.properties into a
 * temporary folder, points the work_base_dir system property at that folder and calls init. It
 * then checks the parsed CONFIG_OBJECT, the WorkVo that createWork returns, or the exception init
 * throws. The holder keeps its state in static fields, so tearDown clears the property and resets
 * WORK_BASIC_DIR before the next test. One test runs main in a child JVM so that os.name can be
 * set without touching the running JVM.
 */
package com.syverio.pkgtool.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.syverio.pkgtool.StandIn;
import com.syverio.pkgtool.core.packing.exception.StopException;
import com.syverio.pkgtool.model.Game;
import com.syverio.pkgtool.model.WorkVo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GlobalValueHolderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes the lines into the config file, one per line. It sets work_base_dir before calling
     * init because init gets an empty argument array, and the folder then has to be found through
     * that property.
     */
    private void init(String... lines) throws Exception {
        Files.write(new File(tmp.getRoot(), "config.properties").toPath(), Arrays.asList(lines));
        System.setProperty("work_base_dir", tmp.getRoot().getPath());
        GlobalValueHolder.init(new String[0]);
    }

    /** Prints isIOS for the config of the work folder (-Dwork_base_dir), in a JVM whose host OS the test picks. */
    public static void main(String[] args) throws Exception {
        // The child JVM receives no arguments and learns the folder only through -Dwork_base_dir.
        // The result is printed without a newline so the parent can check how its output ends.
        GlobalValueHolder.init(args);
        System.out.print(GlobalValueHolder.isIOS());
    }

    @After
    public void tearDown() {
        System.clearProperty("work_base_dir");
        // Without this reset, a later test could start from the previous test's base folder.
        GlobalValueHolder.WORK_BASIC_DIR = "";
    }

    @Test
    public void initReadsTheWorkFoldersConfigAndCreatesWork() throws Exception {
        init("user_name=" + StandIn.USER, "password=pw", "game_id=1001", "plan_id=7", "channel_list=mi,yingyongbao",
                "web_server_url=" + StandIn.WEB, "file_server_url=" + StandIn.FILE);
        assertEquals("mi,yingyongbao", GlobalValueHolder.CONFIG_OBJECT.getChannels());
        assertEquals(StandIn.WEB, GlobalValueHolder.CONFIG_OBJECT.getWebServerUrl());
        // The config has no demo entry, so true is the value init leaves isUseDemo at for this
        // input.
        assertTrue(GlobalValueHolder.CONFIG_OBJECT.isUseDemo());

        File apk = tmp.newFile("game.apk");
        WorkVo vo = GlobalValueHolder.createWork("20240101120000", apk.getPath(), new Game(), new ArrayList<>());
        // The work dir is works/<id> under the base folder. The apk name is the file name without
        // .apk, so game.apk gives game.
        assertEquals(new File(tmp.getRoot(), "works/20240101120000").getPath(), vo.getWorkDir());
        assertEquals("game", vo.getApkName());
        assertTrue(new File(GlobalValueHolder.getOutputPath()).isDirectory());
        // An apk path that does not exist must make createWork throw a RuntimeException.
        assertThrows(RuntimeException.class, () -> GlobalValueHolder.createWork("x", apk.getPath() + ".missing", new Game(), null));
    }

    @Test
    public void windowsOsEntryLeavesIosToTheHost() throws Exception {
        Files.write(new File(tmp.getRoot(), "config.properties").toPath(), Arrays.asList("os=Windows", "token=t", "game_id=1001", "plan_id=7", "channel_list=mi"));
        // The config says os=Windows while the child JVM reports a Mac host through os.name. The
        // test expects isIOS to print true, so the os entry does not force a non-iOS result.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dos.name=Mac OS X", "-Dwork_base_dir=" + tmp.getRoot(),
                "-cp", System.getProperty("java.class.path"), GlobalValueHolderTest.class.getName()).start();
        String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
        // The child's output is used as the assertion message, so a failed run shows what it
        // printed.
        assertEquals(out, 0, p.waitFor());
        // Only the end of the output is checked, because other output may come before the printed
        // flag.
        assertTrue(out, out.endsWith("true"));
    }

    @Test
    public void initRefusesAnIncompleteConfig() {
        // With neither a token nor user_name and password, init throws StopException.
        assertThrows(StopException.class, () -> init("game_id=1001", "plan_id=7", "channel_list=mi"));
        // A token with no game_id gets past the login check but fails with a RuntimeException that
        // names gameId.
        RuntimeException e = assertThrows(RuntimeException.class, () -> init("token=t", "plan_id=7", "channel_list=mi"));
        assertEquals("gameId missed.", e.getMessage());
    }
}
