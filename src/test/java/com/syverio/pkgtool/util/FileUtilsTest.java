/*
 * Tests the FileUtils helpers, each test in its own temporary folder: JSON save and load of
 * SdkChannelParam objects, properties files in UTF-8, zip extraction that must stay inside the
 * target, copying with an overwrite flag and a depth limit, and regex read-and-replace. Missing
 * paths are expected to reach the caller as IOException.
 */
package com.syverio.pkgtool.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.syverio.pkgtool.core.packing.exception.FileAlreadyExistsException;
import com.syverio.pkgtool.model.SdkChannelParam;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static SdkChannelParam param(String key) {
        SdkChannelParam p = new SdkChannelParam();
        p.setConfig_key(key);
        return p;
    }

    @Test
    public void jsonFilesRoundTrip() throws Exception {
        String path = new File(tmp.getRoot(), "params.json").getPath();
        // A two-element list is saved. loadJsonFileToObjs returns both, while loadJsonFileToObj on
        // the same file returns the last one, b.
        FileUtils.saveToJsonFile(Arrays.asList(param("a"), param("b")), path);
        List<SdkChannelParam> all = FileUtils.loadJsonFileToObjs(SdkChannelParam.class, path);
        assertEquals(2, all.size());
        assertEquals("a", all.get(0).getConfig_key());
        assertEquals("b", FileUtils.loadJsonFileToObj(SdkChannelParam.class, path).getConfig_key());
        // Saving a single object replaces the list file with that one object.
        FileUtils.saveToJsonFile(param("c"), path);
        assertEquals("c", FileUtils.loadJsonFileToObj(SdkChannelParam.class, path).getConfig_key());
        // A missing file gives an empty object rather than null, so getConfig_key returns null.
        assertEquals(null, FileUtils.loadJsonFileToObj(SdkChannelParam.class, path + ".missing").getConfig_key());
    }

    @Test
    public void propertiesRoundTripInUtf8() throws Exception {
        // The sub folder does not exist yet, so saveProperties has to create it.
        String path = new File(tmp.getRoot(), "sub/sdk_config.properties").getPath();
        Properties p = new Properties();
        p.setProperty("XgAppName", "剑侠情缘");
        FileUtils.saveProperties(p, path, "test");
        assertEquals("剑侠情缘", FileUtils.loadPropertiesFile(path).getProperty("XgAppName"));
        // A raw UTF-8 file without escapes must load the same. This shows loadPropertiesFile does
        // not use the ISO-8859-1 default of Properties.load(InputStream).
        Files.write(new File(path).toPath(), "XgAppName=剑侠情缘\n".getBytes("UTF-8"));
        assertEquals("剑侠情缘", FileUtils.loadPropertiesFile(path).getProperty("XgAppName"));
        // A missing properties file loads as an empty Properties.
        assertTrue(FileUtils.loadPropertiesFile(path + ".missing").isEmpty());
    }

    /**
     * Each entry's content is its own name, so a test can compare a file's bytes with its path.
     */
    private File zip(String... entries) throws IOException {
        File zip = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String e : entries) {
                out.putNextEntry(new ZipEntry(e));
                out.write(e.getBytes("UTF-8"));
            }
        }
        return zip;
    }

    @Test
    public void unzipKeepsEntriesInsideTheTarget() throws Exception {
        File dest = new File(tmp.getRoot(), "out");
        FileUtils.uncompress(zip("assets/a.txt", "res/values/strings.xml"), dest);
        assertEquals("assets/a.txt", new String(Files.readAllBytes(new File(dest, "assets/a.txt").toPath()), "UTF-8"));
        assertTrue(new File(dest, "res/values/strings.xml").exists());
        // The entry ../evil.txt would land outside out2. uncompress must throw, and the file must
        // not appear in the temporary root.
        File slip = zip("ok.txt", "../evil.txt");
        assertThrows(IOException.class, () -> FileUtils.uncompress(slip, new File(tmp.getRoot(), "out2")));
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
    }

    @Test
    public void copyRefusesSameNamedTargetUnlessOverwrite() throws Exception {
        File src = new File(tmp.newFolder("a"), "x.txt");
        File dest = new File(tmp.newFolder("b"), "x.txt");
        Files.write(src.toPath(), "new".getBytes());
        Files.write(dest.toPath(), "old".getBytes());
        // Without overwrite, a same-named target raises the packing FileAlreadyExistsException
        // rather than the java.nio one.
        assertThrows(FileAlreadyExistsException.class, () -> FileUtils.fileCopy(src.getPath(), dest.getPath(), false));
        FileUtils.fileCopy(src.getPath(), dest.getPath(), true);
        assertEquals("new", new String(Files.readAllBytes(dest.toPath())));
    }

    @Test
    public void copyStopsAtTheDepthLimit() throws Exception {
        File src = tmp.newFolder("src");
        new File(src, "a/b").mkdirs();
        Files.write(new File(src, "top.txt").toPath(), "t".getBytes());
        Files.write(new File(src, "a/in.txt").toPath(), "i".getBytes());
        File dest = tmp.newFolder("dest");
        // Depth 1 takes the top-level files and one folder level: top.txt and a/in.txt are copied,
        // but a/b is not created.
        FileUtils.copyDirectoryWithFilter(src, dest, null, null, null, 1, true);
        assertTrue(new File(dest, "top.txt").exists() && new File(dest, "a/in.txt").exists());
        assertFalse(new File(dest, "a/b").exists());
    }

    @Test
    public void readReplacesByRegexAndFailuresReachTheCaller() throws Exception {
        File yml = tmp.newFile("apktool.yml");
        Files.write(yml.toPath(), "versionCode: '12'\n".getBytes());
        // The pattern '\d+' turns '12' into '13', and the returned text ends its lines with CR LF
        // even though the file used LF.
        assertEquals("versionCode: '13'\r\n", FileUtils.read(yml.getPath(), "'\\d+'", "'13'"));
        String missing = new File(tmp.getRoot(), "no/apktool.yml").getPath();
        assertThrows(IOException.class, () -> FileUtils.read(missing, "a", "b"));
        assertThrows(IOException.class, () -> FileUtils.write(missing, "a"));
        assertThrows(IOException.class, () -> FileUtils.replaceAllString(missing, "a", "b"));
    }
}
