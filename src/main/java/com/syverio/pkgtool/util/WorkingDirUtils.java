/*
 * Builds the file system paths used while packaging a game for each SDK channel, as plain strings
 * made from a WorkVo's work directory, a channel's id, identify and versions, and the root folders
 * held in GlobalValueHolder. Per-channel scratch paths all hang off getChannelTmpDir, under
 * <workDir>/tmp/<channel id>. SDK source paths hang off getChannelSdkDir, under CHANNELS_DIR plus
 * the channel identify. Changing either base moves every path built on it. Build tool and
 * android.jar locations switch between the 21 and 23 trees by the game's product id, and no method
 * here touches the disk.
 */
package com.syverio.pkgtool.util;

import com.syverio.pkgtool.core.GlobalValueHolder;
import com.syverio.pkgtool.model.SdkChannel;
import com.syverio.pkgtool.model.WorkVo;

import java.io.File;
import java.text.MessageFormat;

public class WorkingDirUtils {

	/**
	 * Root of every per-channel scratch path: work dir /w and channel id 12 give /w/tmp/12 on
	 * Unix. Channels are kept apart only by their id.
	 */
	public static String getChannelTmpDir(WorkVo vo, SdkChannel channel) {
		return vo.getWorkDir() + File.separatorChar + "tmp" + File.separatorChar + channel.getChannel_id();
	}

	public static String getChannelTmpDexDir(WorkVo vo, SdkChannel channel) {
		return getChannelTmpDir(vo, channel) + File.separator + "classes.dex";
	}

	public static String getChannelTmpSdkConfigDir(WorkVo vo, SdkChannel channel) {
		// The result is the properties file inside the scratch assets folder, so it follows any
		// change to getChannelTmpAssetsDir.
		return getChannelTmpAssetsDir(vo, channel) + File.separator + "sdk_config.properties";
	}

	public static String getChannelTmpLibDir(WorkVo vo, SdkChannel channel) {
		return getChannelTmpDir(vo, channel) + File.separator + "lib";
	}

	public static String getChannelTmpManifestDir(WorkVo vo, SdkChannel channel) {
		return getChannelTmpDir(vo, channel) + File.separator + "AndroidManifest.xml";
	}

	public static String getChannelTmpDistDir(WorkVo vo, SdkChannel channel) {
		// The trailing separator lets callers append a file name directly.
		return getChannelTmpDir(vo, channel) + File.separator + "dist" + File.separatorChar;
	}

	public static String getChannelTmpResDir(WorkVo vo, SdkChannel channel) {
		// Also ends with a separator, which getChannelTmpResValuesDir builds on.
		return getChannelTmpDir(vo, channel) + File.separator + "res" + File.separatorChar;
	}

	public static String getChannelTmpResValuesDir(WorkVo vo, SdkChannel channel) {
		return getChannelTmpResDir(vo, channel) + File.separator + "values";
	}

	public static String getChannelTmpAssetsDir(WorkVo vo, SdkChannel channel) {
		return getChannelTmpDir(vo, channel) + File.separator + "assets";
	}

	public static String getChannelTmpGenDir(WorkVo vo, SdkChannel channel) {
		return getChannelTmpDir(vo, channel) + File.separator + "gen";
	}

	public static String getChannelTmpGenSrcDir(WorkVo vo, SdkChannel channel) {
		return getChannelTmpGenDir(vo, channel) + File.separator + "src";
	}

	public static String getChannelTmpGenBinDir(WorkVo vo, SdkChannel channel) {
		return getChannelTmpGenDir(vo, channel) + File.separator + "bin";
	}

	/**
	 * The file name includes the build version, e.g. build version "7" gives
	 * .../assets/syverio-channel-7.apk.
	 */
	public static String getChannelTmpChannelApkDir(WorkVo vo, SdkChannel channel) {
		return getChannelTmpAssetsDir(vo, channel) + File.separator + "syverio-channel-" + channel.getBuild_version() + ".apk";
	}

	public static String getCommonDataJarDir(WorkVo vo, SdkChannel channel) {
		// The result is the same for every channel. No separator is added, so COMMON_DIR must
		// already end with one for the jar to land inside it.
		return GlobalValueHolder.COMMON_DIR + "syverio-data-2.0.jar";
	}

	public static String getChannelSdkDir(WorkVo vo, SdkChannel channel) {
		// SDK sources are keyed by the channel identify rather than the channel id used in the
		// scratch tree. CHANNELS_DIR is joined with no separator, so it must end with one.
		return GlobalValueHolder.CHANNELS_DIR + channel.getIdentify();
	}

	public static String getChannelSdkAssetsDir(WorkVo vo, SdkChannel channel) {
		return getChannelSdkDir(vo, channel) + File.separator + "assets";
	}

	public static String getChannelSdkManifestDir(WorkVo vo, SdkChannel channel) {
		return getChannelSdkDir(vo, channel) + File.separator + "tools" + File.separator + "AndroidManifest.xml";
	}

	public static String getChannelSdkResDir(WorkVo vo, SdkChannel channel) {
		return getChannelSdkDir(vo, channel) + File.separator + "res";
	}

	public static String getChannelSdkResValuesDir(WorkVo vo, SdkChannel channel) {
		return getChannelSdkResDir(vo, channel) + File.separator + "values";
	}

	public static String getChannelSdkExtraResDir(WorkVo vo, SdkChannel channel) {
		return getChannelSdkDir(vo, channel) + File.separator + "extraRes";
	}

	public static String getChannelSdkDynamicDir(WorkVo vo, SdkChannel channel) {
		return getChannelSdkDir(vo, channel) + File.separator + "dynamic";
	}

	public static String getChannelTmpDynamicDir(WorkVo vo, SdkChannel channel) {
		return getChannelTmpDir(vo, channel) + File.separator + "dynamic";
	}

	public static String getChannelSdkAmxToolDir(WorkVo vo, SdkChannel channel) {
		return getChannelSdkDir(vo, channel) + File.separator + "tools" + File.separator + "amxtool.jar";
	}

	/**
	 * MessageFormat drops single quotes and treats braces as format syntax, so ids or versions
	 * containing them change the name. For example, id "abc" and version "1.0" give
	 * syverio-abc-1.0-2.5-customize.jar.
	 */
	public static String getChannelSdkCustomizeJarDir(WorkVo vo, SdkChannel channel) {
		String pattern = "syverio-{0}-{1}-{2}-customize.jar";
		String jarName = MessageFormat.format(pattern, channel.getChannel_id(), channel.getChannel_version(), GlobalValueHolder.SDK_VERSION);
		// The jar is looked up in the SDK's tools folder, next to amxtool.jar and the tools
		// manifest.
		return getChannelSdkDir(vo, channel) + File.separator + "tools" + File.separator + jarName;
	}

	public static String getChannelSdkLibsDir(WorkVo vo, SdkChannel channel) {
		return getChannelSdkDir(vo, channel) + File.separator + "libs";
	}

	public static String getChannelTmpLibsDir(WorkVo vo, SdkChannel channel) {
		return getChannelTmpDir(vo, channel) + File.separator + "libs";
	}

	/**
	 * Same naming as the customize jar but without the suffix, and located in libs:
	 * syverio-abc-1.0-2.5.jar.
	 */
	public static String getChannelSdkChannelJarDir(WorkVo vo, SdkChannel channel) {
		String pattern = "xgsdk-{0}-{1}-{2}.jar";
		String jarName = MessageFormat.format(pattern, channel.getChannel_id(), channel.getChannel_version(), GlobalValueHolder.SDK_VERSION);
		// Resolved in the SDK libs folder, the same folder getXgCoreJarDir uses.
		return getChannelSdkLibsDir(vo, channel) + File.separator + jarName;
	}

	public static String getXgCoreJarDir(WorkVo vo, SdkChannel channel) {
		String pattern = "syverio-core-{0}.jar";
		// Only SDK_VERSION varies, so every channel's libs folder is looked up for a core jar with
		// the same name.
		String jarName = MessageFormat.format(pattern, GlobalValueHolder.SDK_VERSION);
		return getChannelSdkLibsDir(vo, channel) + File.separator + jarName;
	}

	public static String getOutpuDir(WorkVo vo, SdkChannel channel) {
		// Sits directly under the work directory, not under tmp, and the result does not depend on
		// the channel, so all channels of one WorkVo share it.
		return vo.getWorkDir() + File.separatorChar + GlobalValueHolder.OUTPUT_DIR + File.separatorChar;
	}

	public static String getAndroid21BuildToolsDir(WorkVo vo, SdkChannel channel) {
		return GlobalValueHolder.TOOLS_DIR + "android_sdk" + File.separatorChar + "build-tools" + File.separatorChar + "21.1.1";
	}

	public static String getAndroidBuildToolsDir(WorkVo vo, SdkChannel channel) {
		// products 833 and 274 build with the 23.x tools, all others with 21.x
		return ("833".equals(vo.getGame().getProduct_id()) || "274".equals(vo.getGame().getProduct_id())) ? getAndroid23BuildToolsDir(vo, channel) : getAndroid21BuildToolsDir(vo, channel);
	}

	public static String getAndroid23BuildToolsDir(WorkVo vo, SdkChannel channel) {
		return GlobalValueHolder.TOOLS_DIR + "android_sdk" + File.separatorChar + "build-tools" + File.separatorChar + "23.0.2";
	}

	public static String getOrigDecomDir(WorkVo vo, SdkChannel channel) {
		return vo.getWorkDir() + File.separatorChar + "orig" + File.separatorChar + "decompress";
	}

	public static String getAndroidJarPath(WorkVo vo, SdkChannel channel) {
		// Applies the same product id test as getAndroidBuildToolsDir, so the platform folder
		// stays paired with the build tools. vo.getGame() must be non-null. This returns the
		// folder; the android.jar inside it comes from getAndroid21Jar or getAndroid23Jar.
		return ("833".equals(vo.getGame().getProduct_id()) || "274".equals(vo.getGame().getProduct_id())) ? getAndroid23Dir(vo, channel) : getAndroid21Dir(vo, channel);
	}

	public static String getAndroid21Jar(WorkVo vo, SdkChannel channel) {
		return getAndroid21Dir(vo, channel) + File.separator + "android.jar";
	}

	public static String getAndroid23Jar(WorkVo vo, SdkChannel channel) {
		return getAndroid23Dir(vo, channel) + File.separator + "android.jar";
	}

	public static String getAndroid21Dir(WorkVo vo, SdkChannel channel) {
		return GlobalValueHolder.TOOLS_DIR + "android_build_tools" + File.separator + "android-21";
	}

	public static String getAndroid23Dir(WorkVo vo, SdkChannel channel) {
		return GlobalValueHolder.TOOLS_DIR + "android_build_tools" + File.separator + "android-23";
	}

	public static String getChannelSensitivePropertyFilePath(WorkVo vo, SdkChannel channel) {
		// The file sits directly in the sensitive folder, named after the channel id. The keystore
		// properties below instead go in a per-channel subfolder.
		return vo.getWorkDir() + File.separatorChar + "sensitive" + File.separatorChar + channel.getChannel_id() + "_sensitive_config.properties";
	}

	public static String getChannelSdkConfigPropertyFilePath(WorkVo vo, SdkChannel channel) {
		// Lives under <workDir>/res/<channel id>/assets. This tree is separate from the scratch
		// copy returned by getChannelTmpSdkConfigDir.
		return vo.getWorkDir() + File.separatorChar + "res" + File.separatorChar + channel.getChannel_id() + File.separatorChar + "assets" + File.separatorChar + "sdk_config.properties";
	}

	public static String getChannelCustomizedPropertyFile(WorkVo vo, SdkChannel channel) {
		// Placed directly in the work directory, with the file name spelled exactly as written.
		return vo.getWorkDir() + File.separatorChar + channel.getChannel_id() + "_customzied.properties";
	}

	public static String getChannelKeyStoreProperty(WorkVo vo, SdkChannel channel) {
		return vo.getWorkDir() + File.separator + "sensitive" + File.separator + channel.getChannel_id() + File.separator
				+ GlobalValueHolder.KEYSTORE_PROPERTIES;
	}
}
