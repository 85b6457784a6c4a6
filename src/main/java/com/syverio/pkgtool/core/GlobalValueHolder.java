/*
 * Holds the packing tool's process-wide settings in static fields and builds per-run work
 * descriptors. init must run first: it resolves the work base directory and JAVA_HOME from system
 * properties or the environment, and reads config.properties from that directory into
 * sysConfigPros and CONFIG_OBJECT. It also lets the token and isDemo system properties override
 * file values, and stops on missing required keys. createWork then uses WORK_BASIC_DIR and isIOS
 * to check the source APK, derive its name and work directory, and create the output directory,
 * keeping that path in the static outputPath.
 */
package com.syverio.pkgtool.core;

import com.syverio.pkgtool.core.packing.exception.StopException;
import com.syverio.pkgtool.model.ConfigObject;
import com.syverio.pkgtool.model.Game;
import com.syverio.pkgtool.model.SdkChannel;
import com.syverio.pkgtool.model.WorkVo;
import com.syverio.pkgtool.util.FileUtils;
import com.syverio.pkgtool.util.StringUtils;
import com.syverio.pkgtool.util.XGLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class GlobalValueHolder {

	/**
	 * 打包客户端版本号
	 */
	public static final String PACKING_CLIENT_VERSION = "20160310001";

	public static final String SDK_VERSION = "2.5";

	public static final String DEFAULT_WEB_SERVER_URL = "http://console.packtool.example/internal";
	public static final String DEFAULT_FILE_SERVER_URL = "http://console.packtool.example";

	public static final String CONFIG_FILE = "config.properties";
	public static final String KEYSTORE_PROPERTIES = "keystore.properties";
	public static final String SINGLE_THREAD_FILE = "siglethread";

	/**
	 * Raw contents of config.properties, read through getSystem; empty until init loads it.
	 */
	public static Properties sysConfigPros = new Properties();

	/**
	 * 工作目录文件名称
	 */
	public static final String WORK_DIR = "..";

	public static String BASIC_DIR = "";
	/**
	 * 工作模式根目录(即，包含works目录)
	 */
	public static String WORK_BASIC_DIR = "";

	/**
	 * Set by init from the JAVA_HOME system property, else from the environment variable; may stay
	 * null.
	 */
	public static String JAVA_HOME; // java home

	/**
	 * 每个channel的源文件对应的渠道路径信息
	 */
	public static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyyMMddHHmmss");
	public static final String CHANNELS_DIR = "channels" + File.separator;
	public static final String PLUGINS_DIR = "plugins" + File.separator;
	public static final String GAME_SIGN_DIR = "game_sign" + File.separator;
	public static final String CHANNEL_SIGN_DIR = "channel_sign" + File.separator;
	public static final String COMMON_DIR = "common" + File.separator;
	public static final String TOOLS_DIR = "tools" + File.separator;

	/*
	 * 操作系统常量值
	 */
	public static final String OS_WINDOWS = "Windows";
	public static final String OS_MAC = "Mac";
	/**
	 * Read once at class load; isIOS and getCharset test its prefix.
	 */
	public static final String OS_NAME = System.getProperty("os.name");

	/**
	 * 输出路径
	 */
	public static final String OUTPUT_DIR = "output";

	/**
	 * Filled by init and read by the rest of the tool.
	 */
	public static ConfigObject CONFIG_OBJECT = new ConfigObject();

	/**
	 * Set to true by init when game_id equals a fixed value; otherwise it stays false.
	 */
	public static boolean IS_COK_STEP = false;

	/**
	 * Written by createWork and returned by getOutputPath; null until createWork runs.
	 */
	public static String outputPath;

	/**
	 * 接入集成版本SDK的渠道
	 */
	public static final List<String> CHANNELS_INTEGRATE_SHARE = Arrays.asList("jinshan", "mi", "sina");

	public static void init(String[] args) throws StopException {

		XGLog.std("PACKING_CLIENT_VERSION : " + PACKING_CLIENT_VERSION);

		// A work_base_dir system property relocates every relative path. A trailing separator is
		// added so that concatenations such as WORK_BASIC_DIR + CONFIG_FILE form a valid path; for
		// example, /data/pack becomes /data/pack/.
		if (StringUtils.isNotBlank(System.getProperty("work_base_dir"))) {
			String values = System.getProperty("work_base_dir");
			WORK_BASIC_DIR = values.endsWith("" + File.separatorChar) ? values : values + File.separatorChar;
		}

		if (StringUtils.isNotBlank(System.getProperty("JAVA_HOME"))) {
			JAVA_HOME = System.getProperty("JAVA_HOME");
		}

		// Falls back to the environment only when the system property was absent or blank.
		if (StringUtils.isBlank(JAVA_HOME)) {
			JAVA_HOME = System.getenv("JAVA_HOME");
		}

		XGLog.debug("JAVA_HOME : " + JAVA_HOME);

		// Kept for getSystem lookups; the same file is read again below for the typed settings.
		sysConfigPros = FileUtils.loadPropertiesFile(WORK_BASIC_DIR + CONFIG_FILE);

		Properties pro = FileUtils.loadPropertiesFile(WORK_BASIC_DIR + "./" + CONFIG_FILE);
		String userName = StringUtils.trim(pro.getProperty("user_name"));
		String password = StringUtils.trim(pro.getProperty("password"));
		String token = StringUtils.trim(pro.getProperty("token"));
		String debug = StringUtils.trim(pro.getProperty("debug"));
		// An empty or missing server URL falls back to the DEFAULT_ constants.
		String webServerUrl = StringUtils.defaultIfEmpty(StringUtils.trim(pro.getProperty("web_server_url")), DEFAULT_WEB_SERVER_URL);
		String fileServerUrl = StringUtils.defaultIfEmpty(StringUtils.trim(pro.getProperty("file_server_url")), DEFAULT_FILE_SERVER_URL);
		String singleThreadFlag = StringUtils.trim(pro.getProperty("single_thread"));

		CONFIG_OBJECT.setUserName(userName);
		CONFIG_OBJECT.setPassword(password);
		CONFIG_OBJECT.setGameId(StringUtils.trim(pro.getProperty("game_id")));
		CONFIG_OBJECT.setPlanId(StringUtils.trim(pro.getProperty("plan_id")));
		CONFIG_OBJECT.setChannels(StringUtils.trim(pro.getProperty("channel_list")));
		CONFIG_OBJECT.setApkFile(StringUtils.trim(pro.getProperty("apk_filename")));
		CONFIG_OBJECT.setOutputDir(StringUtils.trim(pro.getProperty("output_dir")));
		CONFIG_OBJECT.setCpsChannelIds(StringUtils.trim(pro.getProperty("cps")));
		CONFIG_OBJECT.setShell(StringUtils.trim(pro.getProperty("shell")));
		// A missing apk_filename selects the demo APK; the isDemo property below can only turn
		// demo mode on, never off.
		CONFIG_OBJECT.setUseDemo(StringUtils.isEmpty(CONFIG_OBJECT.getApkFile()));
		CONFIG_OBJECT.setWebServerUrl(webServerUrl);
		CONFIG_OBJECT.setFileServerUrl(fileServerUrl);
		CONFIG_OBJECT.setSingleThread(singleThreadFlag);

		// A non-blank token system property overrides the token from the file.
		if (StringUtils.isNotBlank(System.getProperty("token"))) {
			token = System.getProperty("token");
		}

		if (StringUtils.isNotBlank(System.getProperty("isDemo")) && "true".equalsIgnoreCase(System.getProperty("isDemo"))) {
			CONFIG_OBJECT.setUseDemo(true);
		}

		// notNullCheck throws an unchecked RuntimeException, not StopException, for these three
		// keys.
		notNullCheck(CONFIG_OBJECT.getGameId(), "gameId missed.");
		notNullCheck(CONFIG_OBJECT.getPlanId(), "plan_id missed.");
		notNullCheck(CONFIG_OBJECT.getChannels(), "channel_list missed.");

		// The run stops only when token, user name and password are all empty, so a user name
		// without a password passes this check.
		if (StringUtils.isEmpty(token) && StringUtils.isEmpty(CONFIG_OBJECT.getUserName()) && StringUtils.isEmpty(CONFIG_OBJECT.getPassword())) {
			throw new StopException("both user_name & password are missed.");
		}

		CONFIG_OBJECT.setToken(token);
		CONFIG_OBJECT.setUpgradeLatestVersion(true);

		if (!StringUtils.isEmpty(debug)) {
			// Only the exact lowercase string true enables debug; unlike isDemo, this comparison
			// is case-sensitive.
			if ("true".equals(debug)) {
				CONFIG_OBJECT.setDebug(true);
			}
		}

		if ("274".equals(CONFIG_OBJECT.getGameId())) {
			IS_COK_STEP = true;
		}

	}

	private static boolean notNullCheck(String input, String errorMsg) {
		if (StringUtils.isEmpty(input)) {
			throw new RuntimeException(errorMsg);
		}
		return true;
	}

	/**
	 * An os setting that does not start with w (case-insensitive), such as ios, returns false. A
	 * blank os, or one starting with w, falls back to whether the host OS name starts with Mac.
	 */
	public static boolean isIOS() {
		String os = getSystem("os", "");
		// 判定IOS入参有效性
		if (StringUtils.isNotEmpty(os) && !os.toLowerCase(Locale.getDefault()).startsWith("w")) {
			return false;
		} else {
			return OS_NAME.startsWith(OS_MAC);
		}
	}

	/**
	 * Reads from sysConfigPros, so it sees configured values only after init.
	 */
	public static String getSystem(String name, String defaultValue) {
		return sysConfigPros.getProperty(name, defaultValue);
	}

	public static WorkVo createWork(String workSubDir, String selectedApkPath, Game game, List<SdkChannel> channels) {
		WorkVo vo = new WorkVo();
		vo.setSelectedApk(selectedApkPath);
		File apk = new File(selectedApkPath);
		// For iOS the source file may be missing, since only its name is used.
		if (!isIOS() && !apk.exists()) {
			throw new RuntimeException("[" + apk.getAbsolutePath() + "] orig apk doesn't exist, please check.");
		}
		String workApkNameWithSuffix = apk.getName();
		// Drops the last four characters, the .apk suffix; for example, game.apk gives game.
		vo.setApkName(workApkNameWithSuffix.substring(0, workApkNameWithSuffix.length() - 4));
		vo.setWorkSubDir(workSubDir);
		vo.setWorkDir(getWorksDir() + vo.getWorkSubDir());
		vo.setGame(game);
		vo.setChannels(channels);

		// Resolves works/<subdir>/output to an absolute path, collapses a \.\ segment to a single
		// backslash, and creates the directories.
		outputPath = FileUtils.getFileAbsolutePath(new File(vo.getWorkDir() + File.separator + OUTPUT_DIR)).replace("\\.\\", "\\");
		(new File(outputPath)).mkdirs();
		return vo;
	}

	public static String getOutputPath() {
		return outputPath;
	}

	public static String getCharset() {
		// Windows hosts get GBK; every other OS gets UTF-8.
		if (OS_NAME.startsWith("Window")) {
			return "GBK";
		} else {
			return "UTF-8";
		}
	}

	/**
	 * Built from WORK_BASIC_DIR, so it should be called after init.
	 */
	public static String getWorksDir() {
		return WORK_BASIC_DIR + "works" + File.separator;
	}
}
