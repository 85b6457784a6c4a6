/*
 * Tests which native library folders CopyResourceFolder copies. The libs helper builds a folder
 * with one subfolder per ABI, each holding a nested .so. The tests check which ABI folders reach
 * the output, calling main with three paths and calling copyLibrary directly.
 */
package com.syverio.pkgtool.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CopyResourceFolderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each .so holds its ABI name as bytes and sits under a sub folder, so a copied file shows the
     * copy went below the ABI level.
     */
    private File libs(String... abis) throws Exception {
        File dir = tmp.newFolder();
        for (String abi : abis) {
            File so = new File(dir, abi + "/sub/libgame.so");
            so.getParentFile().mkdirs();
            Files.write(so.toPath(), abi.getBytes());
        }
        return dir;
    }

    /**
     * dir.list gives no fixed order, so the names are sorted before comparing.
     */
    private static String[] sorted(File dir) {
        String[] names = dir.list();
        Arrays.sort(names);
        return names;
    }

    @Test
    public void copiesTheAbisTheChannelRuntimeHas() throws Exception {
        File runtime = libs("x86", "arm64-v8a");
        File out = new File(tmp.getRoot(), "out");
        // The runtime has x86 and arm64-v8a and the source has three ABIs, so only those two are
        // copied and armeabi is left out.
        CopyResourceFolder.main(new String[]{runtime.getPath(), libs("armeabi", "x86", "arm64-v8a").getPath(), out.getPath()});
        assertArrayEquals(new String[]{"arm64-v8a", "x86"}, sorted(out));
        assertTrue(new File(out, "x86/sub/libgame.so").exists());
    }

    @Test
    public void withoutRuntimeAbisCopiesTheFirstKnownOne() throws Exception {
        File runtime = new File(tmp.getRoot(), "missing");
        File out = new File(tmp.getRoot(), "out");
        // With no runtime folder, only armeabi-v7a is copied out of x86, armeabi-v7a and mips, and
        // the runtime folder gets created.
        new CopyResourceFolder().copyLibrary(runtime.getPath(), libs("x86", "armeabi-v7a", "mips").getPath(), out.getPath());
        assertArrayEquals(new String[]{"armeabi-v7a"}, sorted(out));
        assertTrue(runtime.isDirectory());
    }
}
