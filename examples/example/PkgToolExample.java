/*
 * Runs one full packaging pass with the packaging library. The config file is written only if it
 * is missing, and that happens before GlobalValueHolder.init, which receives the program
 * arguments. Everything after that reads the holder's CONFIG_OBJECT. The portal token from the
 * first step is passed explicitly to each later portal and download call. The Game returned by the
 * portal supplies the channel list for both the downloads and the work. The per-channel loop then
 * reuses one decoded copy of the demo apk and writes its output into the work's per-channel temp
 * folders.
 */
package example;

import com.syverio.pkgtool.core.GlobalValueHolder;
import com.syverio.pkgtool.model.ConfigObject;
import com.syverio.pkgtool.model.Game;
import com.syverio.pkgtool.model.SdkChannel;
import com.syverio.pkgtool.model.WorkVo;
import com.syverio.pkgtool.manifest.NewManifestUtil;
import com.syverio.pkgtool.util.CopyResourceFolder;
import com.syverio.pkgtool.util.DownloadUtils;
import com.syverio.pkgtool.util.FileUtils;
import com.syverio.pkgtool.util.WorkingDirUtils;
import com.syverio.pkgtool.ws.PortalService;
import com.syverio.pkgtool.ws.PortalServiceImpl;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The packaging tool's library driven once, from a work folder (-Dwork_base_dir, also the current directory) with
 * a config.properties (written here if missing, pointing at the stand-in portal): log in, fetch the plan's package
 * params, upgrade the channels, download the tools, the demo apk and the channel packages, create a work, merge and
 * write each channel's manifest, copy the native libs, and send the packing logs.
 */
public class PkgToolExample {

    public static void main(String[] args) throws Exception {
        // This is set before any library class logs, because the simple logger reads its default
        // level when it first initializes.
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "warn");
        // Without -Dwork_base_dir the base is ".", made absolute, so the config file and the apk
        // land in the current directory.
        File base = new File(System.getProperty("work_base_dir", ".")).getAbsoluteFile();
        File config = new File(base, "config.properties");
        // An existing config file is never overwritten. mkdirs lets the write succeed when the
        // work folder does not exist yet.
        if (!config.exists()) {
            base.mkdirs();
            Files.write(config.toPath(), Arrays.asList("user_name=pack+er@packtool.example", "password=s3cret&pw",
                    "game_id=1001", "plan_id=7", "channel_list=mi,yingyongbao",
                    "web_server_url=https://packtool.example/internal", "file_server_url=https://packtool.example"));
        }

        GlobalValueHolder.init(args);
        ConfigObject cfg = GlobalValueHolder.CONFIG_OBJECT;
        PortalService portal = new PortalServiceImpl();
        String token = portal.getToken(cfg.getUserName(), cfg.getPassword());
        // The token is kept in the config object as well as passed by hand to each portal call
        // below.
        cfg.setToken(token);
        System.out.println("1. token of " + cfg.getUserName() + ": " + token);

        Game game = portal.getGameInfo(cfg.getGameId(), cfg.getPlanId(), cfg.getChannels(), token);
        System.out.println("2. game info: " + game);
        portal.upgradeChannelVersion(token, cfg.getGameId(), cfg.getPlanId(), cfg.getChannels());
        System.out.println("3. channels upgraded: " + cfg.getChannels() + ", push settings: " + portal.getPushSetting(cfg.getGameId(), token));

        // Tools are listed from ../tools, which resolves against the process's current directory,
        // not against base.
        DownloadUtils.toolsDowload(token);
        System.out.println("4. tools in " + new File("../tools").getCanonicalPath() + ": " + Arrays.toString(new File("../tools").list()));
        File apk = new File(base, "Native-Demo.apk");
        DownloadUtils.downloadNativeDemoApk(apk.getPath(), token);
        for (SdkChannel channel : game.getChannels()) {
            // No work exists yet, so the SDK folder is resolved with a null work. The zip is
            // downloaded beside that folder with ".zip" appended, for example <dir>/mi becomes
            // <dir>/mi.zip.
            File unzip = new File(WorkingDirUtils.getChannelSdkDir(null, channel));
            DownloadUtils.downloadChannelPackage(channel.getVersion_url(), new File(unzip.getPath() + ".zip"), unzip);
            System.out.println("5. channel package " + channel.getVersion_url() + " -> " + unzip + ": " + Arrays.toString(unzip.list()));
        }

        // The work is named by the current time in the holder's FORMAT. It is built from the apk
        // just downloaded and the game's channels.
        WorkVo vo = GlobalValueHolder.createWork(GlobalValueHolder.FORMAT.format(new Date()), apk.getPath(), game, game.getChannels());
        System.out.println("6. work " + vo.getWorkDir() + " for " + vo.getApkName() + ", output " + GlobalValueHolder.getOutputPath());
        // the mother apk as apktool would leave it decoded (the demo apk holds its manifest as plain text)
        String decoded = WorkingDirUtils.getOrigDecomDir(vo, null);
        // The apk is unpacked once into the work's decoded folder. Every channel's manifest below
        // is loaded from that copy.
        FileUtils.uncompress(apk, new File(decoded));

        for (SdkChannel channel : vo.getChannels()) {
            // Per-channel start time; it becomes the elapsed time recorded in the packing log at
            // the end of each pass.
            long start = System.currentTimeMillis();
            Properties customized = new Properties();
            customized.setProperty("isXGSplashActivity", String.valueOf(game.isXGSplashActivity()));
            // Each channel gets its own customized properties file holding the game's
            // splash-activity flag.
            FileUtils.saveProperties(customized, WorkingDirUtils.getChannelCustomizedPropertyFile(vo, channel), null);

            NewManifestUtil manifest = new NewManifestUtil(vo, channel);
            manifest.load(decoded + File.separator + "AndroidManifest.xml");
            File channelManifest = new File(WorkingDirUtils.getChannelSdkManifestDir(vo, channel));
            // The channel's SDK manifest is optional. Without it, only the fixed permission and
            // the package name are applied.
            if (channelManifest.exists()) {
                NewManifestUtil sdk = new NewManifestUtil();
                try (FileInputStream in = new FileInputStream(channelManifest)) {
                    sdk.load(in);
                }
                // Permissions are taken from the whole SDK document, but meta-data only from
                // inside its application element.
                NodeList permissions = sdk.getDocument().getElementsByTagName("uses-permission");
                for (int i = 0; i < permissions.getLength(); i++) {
                    manifest.addUsePermission((Element) permissions.item(i));
                }
                NodeList metaData = sdk.getApplication().getElementsByTagName("meta-data");
                for (int i = 0; i < metaData.getLength(); i++) {
                    manifest.addMetaData((Element) metaData.item(i));
                }
            }
            // This permission is added for every channel, whether or not its SDK manifest exists.
            manifest.addUsePermission("android.permission.ACCESS_NETWORK_STATE");
            manifest.setPackageName(channel.getPackage_name());
            String out = WorkingDirUtils.getChannelTmpManifestDir(vo, channel);
            // The temp manifest's parent folders are created first so that output can write the
            // file.
            new File(out).getParentFile().mkdirs();
            manifest.output(out);
            System.out.println("7. manifest of " + channel.getChannel_id() + " written to " + out + ":");
            System.out.println(new String(Files.readAllBytes(new File(out).toPath()), "UTF-8").trim());

            // Arguments are the channel SDK's lib folder, the decoded apk's lib folder, and the
            // channel's temp lib folder as the target.
            new CopyResourceFolder().copyLibrary(WorkingDirUtils.getChannelSdkDir(vo, channel) + File.separator + "lib",
                    decoded + File.separator + "lib", WorkingDirUtils.getChannelTmpLibDir(vo, channel));
            System.out.println("8. native libs for " + channel.getChannel_id() + ": " + Arrays.toString(new File(WorkingDirUtils.getChannelTmpLibDir(vo, channel)).list()));

            // The elapsed time is set on the work before savePackinglog sends it, so each log
            // covers only its own channel.
            vo.setTimeElapsed(System.currentTimeMillis() - start);
            portal.savePackinglog(vo, channel);
            System.out.println("9. packing log sent: " + channel.getChannel_id() + " " + channel.getResult());
        }
    }
}
