/*
 * Tests NewManifestUtil, which loads an Android manifest for one channel, rewrites it and writes
 * it out. The load helper builds a WorkVo and an SdkChannel and saves that channel's customized
 * properties to the file WorkingDirUtils names for the pair. It then writes MANIFEST with extra
 * markup spliced in, constructs the util and calls load. Tests call modifiers and output, then
 * compare the written XML with the whitespace between tags removed. The checks cover placeholder
 * filling, deduplicated permissions, the application class, the splash rewrite of the launcher,
 * and UTF-8 output under a foreign default charset.
 */
package com.syverio.pkgtool.manifest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.syverio.pkgtool.model.SdkChannel;
import com.syverio.pkgtool.model.WorkVo;
import com.syverio.pkgtool.util.FileUtils;
import com.syverio.pkgtool.util.WorkingDirUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NewManifestUtilTest {

    /**
     * One launcher activity uses singleTask and one other activity uses singleTop. The meta-data
     * values use both the ${name} and $name$ placeholder forms, filled from the channel id, the
     * package name, the customized file and the push properties.
     */
    private static final String MANIFEST = "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"com.example.game\">\n"
            + "<uses-permission android:name=\"android.permission.INTERNET\"/>\n"
            + "<application android:name=\"com.example.GameApp\">\n"
            + "<activity android:name=\"com.example.Main\" android:launchMode=\"singleTask\"><intent-filter>"
            + "<action android:name=\"android.intent.action.MAIN\"/><category android:name=\"android.intent.category.LAUNCHER\"/></intent-filter></activity>\n"
            + "<activity android:name=\"com.example.Web\" android:launchMode=\"singleTop\"/>\n"
            + "<meta-data android:name=\"channel\" android:value=\"${channelId}\"/>\n"
            + "<meta-data android:name=\"pkg\" android:value=\"${packageName}\"/>\n"
            + "<meta-data android:name=\"key\" android:value=\"$gameKey$\"/>\n"
            + "<meta-data android:name=\"push\" android:value=\"${pushAppKey}\"/>\n"
            + "</application></manifest>";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Loads MANIFEST (with extra text before </application>) for a channel whose customized properties are given. */
    private NewManifestUtil load(String channelId, String extra, String... customized) throws Exception {
        WorkVo vo = new WorkVo();
        vo.setWorkDir(tmp.getRoot().getPath());
        SdkChannel channel = new SdkChannel();
        channel.setChannel_id(channelId);
        channel.setPackage_name("com.example.game." + channelId);
        channel.getSdkConfigProperties().setProperty("XgOrientation", "1");
        channel.getPushProperties().setProperty("pushAppKey", "push-key");
        Properties p = new Properties();
        // The customized arguments are read as key, value pairs, so an odd count would make
        // customized[i + 1] run past the array.
        for (int i = 0; i < customized.length; i += 2) {
            p.setProperty(customized[i], customized[i + 1]);
        }
        // The values saved here are what the output later shows for $gameKey$, application and
        // isXGSplashActivity, so the file must exist before the util loads and writes.
        FileUtils.saveProperties(p, WorkingDirUtils.getChannelCustomizedPropertyFile(vo, channel), null);
        File xml = tmp.newFile();
        // The extra text lands just before </application>, which lets a test add activities or
        // meta-data inside the application element.
        Files.write(xml.toPath(), MANIFEST.replace("</application>", extra + "</application>").getBytes("UTF-8"));
        NewManifestUtil util = new NewManifestUtil(vo, channel);
        util.load(xml.getPath());
        return util;
    }

    private String output(NewManifestUtil util) throws Exception {
        File out = tmp.newFile();
        util.output(out.getPath());
        // Stripping whitespace between tags lets the assertions match neighbouring elements as one
        // string, whatever indentation output uses.
        return new String(Files.readAllBytes(out.toPath()), "UTF-8").replaceAll(">\\s+<", "><");
    }

    /** Writes the manifest with a non-Latin label to args[0], in a JVM whose default charset the test picks. */
    public static void main(String[] args) throws Exception {
        // Outside JUnit the rule is never applied, so main creates and deletes the temporary
        // folder itself.
        NewManifestUtilTest t = new NewManifestUtilTest();
        t.tmp.create();
        NewManifestUtil util = t.load("mi", "", "gameKey", "k");
        util.modifyApplicationLabel("剑侠情缘");
        util.output(args[0]);
        t.tmp.delete();
    }

    @Test
    public void nonLatinLabelKeptWhateverTheHostCharset() throws Exception {
        File out = tmp.newFile();
        // ISO-8859-1 cannot encode the label. Finding the label after reading the file back as
        // UTF-8 shows that output writes UTF-8 rather than the default charset.
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=ISO-8859-1",
                "-cp", System.getProperty("java.class.path"), NewManifestUtilTest.class.getName(), out.getPath());
        // inheritIO lets the child's errors appear in the test log, and a non-zero exit fails the
        // test.
        assertEquals(0, pb.inheritIO().start().waitFor());
        String xml = new String(Files.readAllBytes(out.toPath()), "UTF-8");
        assertTrue(xml, xml.contains("android:label=\"剑侠情缘\""));
    }

    @Test
    public void placeholdersPermissionsAndApplication() throws Exception {
        // The value k$1 contains a dollar sign, so the check also shows that it is inserted
        // literally and not treated as a regex group reference.
        NewManifestUtil util = load("mi", "", "gameKey", "k$1", "application", "com.example.ChannelApp");
        util.addUsePermission("android.permission.CAMERA");
        // CAMERA is added twice and INTERNET is already present. The result must keep INTERNET
        // once in its place and add CAMERA once, after the existing permissions and before
        // <application.
        util.addUsePermission("android.permission.CAMERA");
        util.addUsePermission("android.permission.INTERNET");
        String xml = output(util);
        assertTrue(xml, xml.contains("android:value=\"mi\"") && xml.contains("android:value=\"com.example.game.mi\"")
                && xml.contains("android:value=\"k$1\"") && xml.contains("android:value=\"push-key\""));
        assertTrue(xml, xml.contains("<uses-permission android:name=\"android.permission.INTERNET\"/>"
                + "<uses-permission android:name=\"android.permission.CAMERA\"/><application"));
        // The first and last index being equal means CAMERA occurs once.
        assertEquals(xml.indexOf("CAMERA"), xml.lastIndexOf("CAMERA"));
        assertTrue(xml, xml.contains("android:name=\"com.example.ChannelApp\""));
    }

    @Test
    public void splashTakesOverTheLauncher() throws Exception {
        // With the flag on, the old launcher's singleTask becomes standard and MAIN/LAUNCHER
        // become xg.game.MAIN with DEFAULT. The singleTop activity keeps its mode, and a new
        // landscape, full-screen splash activity takes over MAIN/LAUNCHER.
        String xml = output(load("mi", "", "gameKey", "k", "isXGSplashActivity", "true"));
        assertTrue(xml, xml.contains("android:launchMode=\"standard\" android:name=\"com.example.Main\"><intent-filter>"
                + "<action android:name=\"xg.game.MAIN\"/><category android:name=\"android.intent.category.DEFAULT\"/>"));
        assertTrue(xml, xml.contains("android:launchMode=\"singleTop\" android:name=\"com.example.Web\""));
        assertTrue(xml, xml.contains("<activity android:name=\"" + NewManifestUtil.XG_SPLASH_ACTIVITY + "\" android:screenOrientation=\"landscape\""
                + " android:theme=\"@android:style/Theme.NoTitleBar.Fullscreen\"><intent-filter>"
                + "<action android:name=\"android.intent.action.MAIN\"/><category android:name=\"android.intent.category.LAUNCHER\"/>"));
    }

    @Test
    public void splashListedAfterTheLauncherKeptAlone() throws Exception {
        // A splash activity already declared as launcher after the main one must stay single. The
        // original launcher is still moved to xg.game.MAIN.
        String splash = "<activity android:name=\"" + NewManifestUtil.XG_SPLASH_ACTIVITY + "\"><intent-filter>"
                + "<action android:name=\"android.intent.action.MAIN\"/><category android:name=\"android.intent.category.LAUNCHER\"/></intent-filter></activity>";
        String xml = output(load("mi", splash, "gameKey", "k", "isXGSplashActivity", "true"));
        assertEquals(xml, xml.indexOf("XGSplashActivity"), xml.lastIndexOf("XGSplashActivity"));
        assertTrue(xml, xml.contains("<action android:name=\"xg.game.MAIN\"/>"));
    }

    @Test
    public void noSplashWhenOffOrForYingyongbao() throws Exception {
        // Two cases with no splash output: the flag absent, and the flag true for the second
        // channel id, which the util leaves untouched.
        for (NewManifestUtil util : new NewManifestUtil[]{load("mi", "", "gameKey", "k"),
                load("yingyongbao", "", "gameKey", "k", "isXGSplashActivity", "true")}) {
            String xml = output(util);
            assertFalse(xml, xml.contains("XGSplashActivity") || xml.contains("xg.game.MAIN"));
        }
    }

    @Test
    public void unknownPlaceholderRefused() throws Exception {
        // A ${...} placeholder that no source fills makes output throw a RuntimeException whose
        // message names it.
        NewManifestUtil util = load("mi", "<meta-data android:name=\"x\" android:value=\"${notConfigured}\"/>", "gameKey", "k");
        RuntimeException e = assertThrows(RuntimeException.class, () -> util.output(tmp.newFile().getPath()));
        assertTrue(e.getMessage(), e.getMessage().contains("notConfigured"));
    }
}
