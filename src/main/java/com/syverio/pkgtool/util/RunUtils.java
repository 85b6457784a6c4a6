/*
 * Runs an Ant build command as a child process with PATH, ANT_HOME and ANDROID_SDK_HOME pointed at
 * bundled tool folders, writes its merged output to a per-channel log file, and passes each
 * nonempty line to exceptionHandling. exceptionHandling recognises known failure messages and
 * throws StopException for fatal ones, so runAntScript can close its streams and kill the process.
 * A resource conflict is reported on two consecutive lines, so the static fields fileNameOfApk and
 * conflictKey carry the first line's details to the second; every call in the JVM shares these
 * fields.
 */
package com.syverio.pkgtool.util;

import com.syverio.pkgtool.core.GlobalValueHolder;
import com.syverio.pkgtool.core.packing.exception.StopException;
import com.syverio.pkgtool.model.SdkChannel;
import com.syverio.pkgtool.model.WorkVo;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class RunUtils {
    private static Logger logger = LoggerFactory.getLogger(RunUtils.class);
    /**
     * Relative path; FileUtils.getFileAbsolutePath turns it into an absolute one before it goes
     * into the child environment.
     */
    private static File ANT_DIR = new File("../tools/apache-ant-1.9.4");
    private static File ANDROID_SDK_DIR = new File("../tools/android_sdk");
    /**
     * Set by an "is already defined." line and read, then cleared, by the following "Originally
     * defined here." line.
     */
    private static String fileNameOfApk = "";
    private static String conflictKey = "";

	/**
	 * 执行ant脚本打包
	 * 
	 * @param command
	 * @throws Exception
	 */
	public static void runAntScript(WorkVo workvo, SdkChannel sdkChannel, String work_dir, String command,
			String custom_channelid, String ant_opts) throws Exception {
        String workdir = work_dir;//工作目录
        //打包后保留的日志文件
		String outputLogFile = (workvo == null ? workdir : workvo.getWorkDir()) + "/logs/syverio_ant_"
				+ (sdkChannel == null ? custom_channelid : sdkChannel.getChannel_id()) + "_output.log";
        logger.info("begin to run build command, workdir is {}, output log file is {}", work_dir, outputLogFile);
		// The zip path is only used to derive a copy target at the log copy below, by swapping the
		// trailing .zip for .log, e.g. workdir/OUTPUT_DIR/log-42.zip becomes log-42.log.
		String outputZip = (workvo == null ? workdir : workvo.getWorkDir()) + File.separator + GlobalValueHolder.OUTPUT_DIR + File.separator
				+ "log-"
				+ (sdkChannel == null ? custom_channelid : sdkChannel.getChannel_id()) + ".zip";
		File outputLogFileObject = new File(outputLogFile);
		// Creates the logs folder so the FileWriter opened after start does not fail on a missing
		// parent.
		outputLogFileObject.getParentFile().mkdirs();
		ProcessBuilder pb = null;
		String javaHome = "";
		String colon = "";
		if (!GlobalValueHolder.OS_NAME.startsWith("Window")) {
			// Each space-separated token becomes one argument after "sh"; quotes are not
			// interpreted, so an argument cannot contain a space.
			String[] params = command.split(" ");
			List<String> list = new ArrayList<String>();
			List<String> asList = Arrays.asList(params);

			list.add("sh");
			list.addAll(asList);
			pb = new ProcessBuilder(list);
			colon = ":";
		} else {
			pb = new ProcessBuilder("cmd", "/c", command);
			// On Windows only, JAVA_HOME\bin is also put in front of PATH.
			javaHome = pb.environment().get("JAVA_HOME") + "\\bin";
			colon = ";";
		}

		String path = pb.environment().get("PATH");
		// Merging stderr into stdout lets the single scanner below see error messages too, and
		// leaves no second stream unread.
		pb.redirectErrorStream(true);
		File folder = new File(workdir);
		// If workdir does not exist, the child keeps the current directory.
		if (folder.exists()) {
			pb.directory(new File(folder.getAbsolutePath()));
		}
		StringBuffer sbuff = new StringBuffer();
		String antPath = FileUtils.getFileAbsolutePath(ANT_DIR).replace("/./", "/");
		sbuff.append(antPath + "/bin");
		sbuff.append(colon);
		if (StringUtils.isNotEmpty(javaHome)) {
			sbuff.append(javaHome);
			sbuff.append(colon);
		}
		// Resulting order is ant bin, then (Windows) java bin, then the inherited PATH, e.g.
		// "/abs/tools/ant/bin:/usr/bin", so the bundled ant is found first.
		path = sbuff.append(path).toString();
		String androidSdkPath = FileUtils.getFileAbsolutePath(ANDROID_SDK_DIR);
		// 沿用环境中已有的键名大小写
		String pathKey = "PATH";
		String androidSdKKey = "ANDROID_SDK_HOME";
		String antHomeKey = "ANT_HOME";
		// Windows keys may be spelled like "Path"; adopting the existing spelling makes put
		// replace that entry instead of adding a second one, and the loop stops once all three
		// names are matched.
		int keysFound = 0;
		for (String key : pb.environment().keySet()) {
			if (key.toUpperCase().equals(pathKey)) {
				keysFound += 1;
				if (keysFound == 3) {
					pathKey = key;
					break;
				} else {
					pathKey = key;
				}
			} else if (key.toUpperCase().equals(androidSdKKey)) {
				keysFound += 1;
				if (keysFound == 3) {
					androidSdKKey = key;
					break;
				} else {
					androidSdKKey = key;
				}
			} else if (key.toUpperCase().equals(antHomeKey)) {
				keysFound += 1;
				if (keysFound == 3) {
					antHomeKey = key;
					break;
				} else {
					antHomeKey = key;
				}
			}
		}
		pb.environment().put(pathKey, path);
		pb.environment().put(androidSdKKey, androidSdkPath);
		pb.environment().put(antHomeKey, antPath);

		if (StringUtils.isNotEmpty(ant_opts)) {
			pb.environment().put("ANT_OPTS", ant_opts);
		}
		logger.info("java_home is {}, ant_home is {}, path is {}", pb.environment().get("JAVA_HOME"),
				pb.environment().get("ANT_HOME"), pb.environment().get("PATH"));
		Process p = pb.start();
		// Reads until the process closes its output; each line is flushed at once so the log stays
		// current if the build is killed.
		Scanner outputScanner = new Scanner(p.getInputStream(), GlobalValueHolder.getCharset());
		PrintWriter outPut = new PrintWriter(new FileWriter(outputLogFileObject));
		String line;
		while (outputScanner.hasNextLine()) {
			line = outputScanner.nextLine();
			outPut.println(line);
			outPut.flush();
			// Ant's success summary lines are logged to file only; blank lines just print an empty
			// console line.
			if (!"BUILD SUCCESSFUL".equals(line) && !line.contains("Total time:")) {
				if (StringUtils.isNotEmpty(line)) {
					try {
						exceptionHandling(line);
					} catch (StopException e) {
						outputScanner.close();
						outPut.close();
						p.destroy();
						throw e;
					}
				} else {
					System.out.println("");
				}
			}
		}
		outputScanner.close();
		outPut.close();

		List<String> logFiles = new ArrayList<String>();
		logFiles.add(outputLogFile);
		try {
			// A failed copy is only logged; the exit code still decides the outcome.
			FileUtils.fileCopy(outputLogFile, outputZip.replaceAll("\\.zip$", ".log"), true);
		} catch (Exception e) {
			logger.error("Exception occured when copy log " + outputLogFile, e);
		}
		// The stream has reached end of file here; a nonzero exit code is stored on the channel
		// and then raised.
		int ret = p.waitFor();
		if (null != sdkChannel) {
			sdkChannel.setStatus(ret);
		}
		if (ret != 0) {
			throw new Exception("ANT returned " + ret);
		}
	}

    /**
     * Checks the line against known messages: a duplicate dex class is reported and still echoed,
     * the two resource-conflict lines are consumed without echo, keystore, VM-start and missing
     * dynamic value lines throw StopException, and anything else is echoed through XGLog.std.
     */
    public static void exceptionHandling(String line) throws com.syverio.pkgtool.core.packing.exception.StopException {
        if (StringUtils.contains(line, "[exec] com.android.dex.DexException: Multiple dex files define")) {
            XGLog.std("类: "+ line.trim().replace("[exec] com.android.dex.DexException: Multiple dex files define L", "")+" 出现冲突, 请检查母包&渠道中类库是否有相同的jar或者class");
        }

        if (StringUtils.contains(line, "is already defined.")) {
            // find returns the last match, e.g. "res/values/strings.xml:5: error: Resource entry
            // app_name is already defined." gives "strings.xml" and, after the replaces and trim,
            // "app_name".
            fileNameOfApk = find("[a-z0-9A-Z_]*(\\.xml)", line);
            conflictKey = find("Resource entry (.*) is already defined", line).replace("Resource entry", "").replace("is already defined", "").trim();
            return;
        } else if (StringUtils.contains(line, "Originally defined here.")) {
            String fileNameOfSdk = find("[a-z0-9A-Z_]*(\\.xml)", line);
            XGLog.error(MessageFormat.format("母包中资源文件 {0} 与渠道资源文件 {1} 中有重复定义键: {2}, 建议修改母包中资源名称", fileNameOfApk, fileNameOfSdk, conflictKey));
            fileNameOfApk = "";
            conflictKey = "";
            return;
        } else if (StringUtils.contains(line, "Keystore was tampered with, or password was incorrect")) {
            throw new com.syverio.pkgtool.core.packing.exception.StopException("不合法的签名文件, 请检查蓝莓 Web 控制台上的渠道/游戏签名文件是否正确, 请参照 http://console.sdkvendor.example/doc/section6/filesign.html");
        } else if (StringUtils.contains(line, "[exec] Error occurred during initialization of VM")) {
            throw new com.syverio.pkgtool.core.packing.exception.StopException("内存不足, 打包无法继续, 请检查操作系统内存确保有充足的内存以保证打包顺利进行");
        } else if (StringUtils.contains(line, "[java] Exception in thread \"main\" java.lang.RuntimeException: No dynamic value for")) {
            // Strips the prefix and trailing hint, leaving the parameter name, e.g. "... No
            // dynamic value for KEY_X please check XG customized setting." gives "KEY_X".
            String paramName = line.replace("[java] Exception in thread \"main\" java.lang.RuntimeException: No dynamic value for", "").replace("No dynamic value for", "").replace("please check XG customized setting.", "").trim();
            throw new com.syverio.pkgtool.core.packing.exception.StopException(MessageFormat.format("自定义参数未找到: {0} 请前往蓝莓  Web 控制台检查高级配置。", paramName));
        }

        XGLog.std(line);
    }

    /**
     * Returns the last match of regex in commandLine, or "" when there is none; the pattern is
     * compiled on every call.
     */
    public static String find(String regex, String commandLine) {
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(commandLine);
        String result = "";
        while (m.find()) {
            result = m.group();
        }
        return result;
    }
}
