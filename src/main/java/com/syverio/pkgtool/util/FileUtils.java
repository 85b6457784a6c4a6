/*
 * Static helpers for the packaging tool's file work: writing objects as a JSON array and reading
 * them back, loading and saving Properties, unzipping an archive under a target directory, copying
 * single files and filtered directory trees, recursive deletion, and line-by-line regex rewriting
 * of text files. The class keeps no state other than its logger. copyDirectoryWithFilter builds on
 * fileCopy and isInExcludeSubfix. getChannelPropertiesByXmlPath builds on loadPropertiesFile and
 * layers a channel file over a base SDK file. The JSON and properties loaders swallow missing
 * files or errors and return an empty or default result, while the writers propagate IOException.
 */
package com.syverio.pkgtool.util;

import com.alibaba.fastjson.JSONReader;
import com.alibaba.fastjson.JSONWriter;
import com.syverio.pkgtool.core.packing.exception.FileAlreadyExistsException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 操作文件相关的工具类，主要封装了各种文件类型处理的工具方法
 */
public class FileUtils {

	private static Logger logger = LoggerFactory.getLogger(FileUtils.class);

	/**
	 * 将对象集合转换成json字符串并保存到文件中
	 * 
	 * @param <T>
	 * @param data
	 * @param path
	 * @throws IOException
	 */
	public static <T> void saveToJsonFile(Collection<T> data, String path) throws IOException {
		// FileWriter truncates any existing file at path and uses the platform default charset;
		// the items are wrapped in a JSON array so the loaders below can read them with startArray
		// and endArray.
		JSONWriter writer = new JSONWriter(new FileWriter(path));
		writer.startArray();
		for (T item : data) {
			writer.writeObject(item);
		}
		writer.endArray();
		writer.close();
	}

	/**
	 * 将指定对象转换成json字符串，并保存到指定的文件中
	 * 
	 * @param <T>
	 * @param data
	 * @param path
	 * @throws IOException
	 */
	public static <T> void saveToJsonFile(T data, String path) throws IOException {
		// Even a single object is written as a one-element array, which matches the array framing
		// that loadJsonFileToObj reads.
		JSONWriter writer = new JSONWriter(new FileWriter(path));
		writer.startArray();
		writer.writeObject(data);
		writer.endArray();
		writer.close();
	}

	/**
	 * 将json字符串转换成对象
	 * 
	 * @param <T>
	 * @param clazz
	 *            需要返回的对象的类型
	 * @param path
	 *            指定的json字符串文件路径
	 * @return 返回的对象
	 */
	public static <T> T loadJsonFileToObj(Class<T> clazz, String path) {
		T obj = null;
		try {
			// clazz needs an accessible no-argument constructor; if InstantiationException or
			// IllegalAccessException is thrown the method returns null, otherwise this fresh
			// default instance is returned when the file is missing.
			obj = clazz.newInstance();
		} catch (InstantiationException e1) {
			return obj;
		} catch (IllegalAccessException e1) {
			return obj;
		}
		File file = null;

		file = new File(path);
		if (!file.exists()) {
			return obj;
		}

		JSONReader reader = null;
		try {
			reader = new JSONReader(new FileReader(file));
			reader.startArray();
			// Each element overwrites obj, so for an array of three objects only the third is
			// returned, and an empty array returns the default instance.
			while (reader.hasNext()) {
				obj = reader.readObject(clazz);
			}

			reader.endArray();
		} catch (FileNotFoundException e) {
		} finally {
			// A FileNotFoundException, such as the file vanishing after the exists check, is
			// ignored and obj is returned as it stands; once opened, the reader is closed in every
			// case.
			if (reader != null) {
				reader.close();
			}
		}
		return obj;
	}

	/**
	 * 读取指定的json字符串并转化成对象
	 * 
	 * @param <T>
	 * @param clazz
	 *            返回的对象应该是怎么样的类型
	 * @param path
	 *            需要读取的json字符串的路径
	 * @return
	 */
	public static <T> List<T> loadJsonFileToObjs(Class<T> clazz, String path) {
		List<T> result = new ArrayList<T>();
		File file = new File(path);
		// A missing file yields an empty, modifiable list rather than null.
		if (!file.exists()) {
			return result;
		}
		try {
			// The instance is discarded; the call only checks that clazz can be instantiated, and
			// an empty list is returned if it cannot.
			clazz.newInstance();
		} catch (InstantiationException e1) {
			return result;
		} catch (IllegalAccessException e1) {
			return result;
		}
		JSONReader reader = null;
		try {
			reader = new JSONReader(new FileReader(file));
			reader.startArray();

			while (reader.hasNext()) {
				// Elements are appended in file order.
				result.add(reader.readObject(clazz));
			}

			reader.endArray();
		} catch (FileNotFoundException e) {
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
		return result;
	}

	/**
	 * 获取一个文件的绝对路径
	 * 
	 * @param f
	 *            一个文件
	 * @return 文件的绝对路径
	 */
	public static String getFileAbsolutePath(File f) {
		// Each run of four consecutive backslashes in the absolute path is replaced with two; a
		// path without such runs is returned unchanged.
		return f.getAbsolutePath().replace("\\\\\\\\", "\\\\");
	}

	/**
	 * 读取一个properties文件并转换成Properties类型
	 * 
	 * @param path
	 *            指定的properties文件路径
	 * @return 返回的Properties类型(相配置)
	 */
	public static Properties loadPropertiesFile(String path) {
		Properties p = new Properties();
		Reader propReader = null;
		try {
			// The file is decoded as UTF-8 instead of the ISO-8859-1 that
			// Properties.load(InputStream) assumes; any failure, including a missing file, is
			// logged and leaves p empty or partly loaded.
			propReader = new InputStreamReader(new FileInputStream(path), "UTF-8");
			p.load(propReader);
		} catch (Exception e) {
			logger.error("Exception occured when load property: " + path, e);
		} finally {
			try {
				if (propReader != null) {
					propReader.close();
				}
			} catch (Exception e) {
				logger.error("Exception occured when load property: " + path, e);
			}
		}
		return p;
	}

	/**
	 * 将给定的zip文件解压到指定的目录下面
	 * 
	 * @param zipFile
	 *            zip文件
	 * @param destDir
	 *            需要解压缩的目标文件目录
	 * @throws IOException
	 */
	public static void uncompress(File zipFile, File destDir) throws IOException {
		// Entry data is streamed through this 1 KB buffer, and each file entry is read until the
		// ZipInputStream reports -1 at its end.
		byte[] buffer = new byte[1024];
		ZipInputStream fis = null;
		logger.info("begin to unzip file {} to path {}", getFileAbsolutePath(zipFile), getFileAbsolutePath(destDir));
		try {
			fis = new ZipInputStream(new FileInputStream(zipFile));
			String destPath = destDir.getCanonicalPath();
			// The trailing separator matters: without it, a sibling such as /out2 would pass a
			// prefix check against /out.
			String destPrefix = destPath.endsWith(File.separator) ? destPath : destPath + File.separator;
			ZipEntry zipEntry = null;
			while ((zipEntry = fis.getNextEntry()) != null) {
				File subfile = new File(destDir, zipEntry.getName());
				String subPath = subfile.getCanonicalPath();
				// Canonicalising resolves '..' segments and symlinks, so an entry named ../x
				// resolves outside destPath and aborts extraction with an IOException; entries
				// written before it remain on disk.
				if (!subPath.equals(destPath) && !subPath.startsWith(destPrefix)) {
					throw new IOException("zip entry is outside of the target dir: " + zipEntry.getName());
				}
				if (zipEntry.isDirectory()) {
					subfile.mkdirs();
				} else {
					// Parent directories are created for file entries because an archive need not
					// list directory entries before the files inside them.
					if (!subfile.exists()) {
						new File(subfile.getParent()).mkdirs();
					}
					// An existing file at subfile is overwritten.
					FileOutputStream fos = new FileOutputStream(subfile);
					try {
						int len = fis.read(buffer);
						while (len != -1) {
							fos.write(buffer, 0, len);
							len = fis.read(buffer);
						}
					} finally {
						fos.close();
					}
				}
			}
		} catch (FileNotFoundException fnfe) {
			// Errors are logged and rethrown unchanged, and the finally block still closes the
			// archive stream.
			logger.error("uncompress file failed", fnfe);
			throw fnfe;
		} catch (IOException ioe) {
			logger.error("uncompress file failed", ioe);
			throw ioe;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					logger.error("close file failed", e);
				}
			}
		}
	}

	/**
	 * 拷贝文件
	 * 
	 * @param srcFileName
	 *            拷贝之前的文件
	 * @param destFileName
	 *            拷贝后的文件
	 * @param overwrite
	 *            当目标文件已经存在的时候，是否需要覆盖目标文件
	 * @throws IOException
	 * @throws FileAlreadyExistsException
	 *             当不需要覆盖目标文件，且目标文件已经存在的时候，抛出此异常
	 */
	public static void fileCopy(String srcFileName, String destFileName, boolean overwrite) throws IOException,
			FileAlreadyExistsException {
		logger.info("begin to copy file from {} to {}", srcFileName, destFileName);
		File destFile = new File(destFileName);
		File srcFile = new File(srcFileName);
		// destFileName must have a parent component, since getParentFile returns null otherwise;
		// missing parent directories are created first.
		if (!destFile.getParentFile().exists()) {
			destFile.getParentFile().mkdirs();
		}
		// overwrite is only consulted when the existing destination has the same file name as the
		// source; an existing file under a different name is replaced either way.
		if (destFile.exists() && StringUtils.equals(destFile.getName(), srcFile.getName())) {
			logger.warn("destFileName with same name as origFileName!");
			if (!overwrite) {
				throw new FileAlreadyExistsException(destFileName);
			}
		}
		FileInputStream inStream = null;
		FileOutputStream outStream = null;
		FileChannel iChannel = null;
		FileChannel oChannel = null;
		try {
			inStream = new FileInputStream(srcFileName);
			outStream = new FileOutputStream(destFile);
			iChannel = inStream.getChannel();
			oChannel = outStream.getChannel();
			// The whole source, from offset 0 to its current size, is handed to one channel
			// transfer; FileOutputStream has already truncated the destination.
			iChannel.transferTo(0, iChannel.size(), oChannel);
		} catch (IOException e) {
			throw e;
		} finally {
			try {
				// Channels are closed before the streams that own them.
				if (oChannel != null) {
					oChannel.close();
				}
				if (iChannel != null) {
					iChannel.close();
				}
				if (outStream != null) {
					outStream.close();
				}
				if (inStream != null) {
					inStream.close();
				}
			} catch (IOException e) {
				throw e;
			}
		}
	}

	/**
	 * 递归删除指定的目录下面的所有文件
	 * 
	 * @param file
	 *            指定的目录
	 */
	public static void deleteFile(File file) {
		// A path that does not exist is a no-op, so the method can be called on targets that are
		// already gone.
		if (!file.exists()) {
			return;
		}
		logger.debug("begin to delete file {} ", file.getAbsoluteFile());
		if (!file.isDirectory()) {
			// 删除文件
			file.delete();
			return;
		}
		// Children are removed depth-first so that each directory is empty when its own delete
		// runs.
		for (File f : file.listFiles()) {
			// Entries named . or .. are skipped so that the recursion never climbs back up the
			// tree.
			if (".".equals(f.getName()) || "..".equals(f.getName())) {
				continue;
			}
			deleteFile(f);
		}
		// 删除文件夹
		file.delete();
	}

	/**
	 * 将Properties类型的对象输出到文件中
	 * 
	 * @param properties
	 *            Properties类型的对象（配置）
	 * @param path
	 *            需要保存到的目标配置文件
	 * @param comments
	 *            对此文件信息的描述
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static void saveProperties(Properties properties, String path, String comments)
			throws FileNotFoundException, IOException {
		FileOutputStream outputStream = null;
		try {
			File propFile = new File(path);
			// Missing parent directories are created before the stream opens; the path must have a
			// parent component.
			propFile.getParentFile().mkdirs();
			outputStream = new FileOutputStream(propFile);
			propFile.getParentFile().mkdirs();
			// store writes the comments line and a timestamp header before the entries, encoding
			// them as ISO-8859-1 with unicode escapes.
			properties.store(outputStream, comments);
			XGLog.debug(propFile.getAbsolutePath() + " prepared.");
		} finally {
			if (outputStream != null) {
				outputStream.close();
			}
		}
	}

	/**
	 * 从文件中读取数据，并通过正则替换的方式替换其中的一些字符串
	 * 
	 * @param fileName
	 *            文件名称
	 * @param old
	 *            正则表达式
	 * @param replaced
	 *            正则匹配替换的内容
	 * @return 根据指定的正则表达式匹配替换后的数据字符串
	 * @throws IOException
	 */
	public static String read(String fileName, String old, String replaced) throws IOException {
		BufferedReader reader = null;
		StringBuffer buffer = new StringBuffer();
		try {
			reader = new BufferedReader(new FileReader(fileName));
			String line = null;
			// Each line is matched on its own, so a pattern cannot span lines, and replaced
			// follows replaceAll rules in which $1 refers to a captured group.
			while ((line = reader.readLine()) != null) {
				// old is applied as a regex.
				line = line.replaceAll(old, replaced);
				buffer.append(line);
				// Each line, including the last, ends with CRLF whatever the original line endings
				// were; for example, a\nb becomes a\r\nb\r\n.
				buffer.append("\r\n");
			}
		} finally {
			// A failure while closing is ignored, so it cannot hide an exception thrown during
			// reading.
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
			}
		}
		return buffer.toString();
	}

	/**
	 * 讲指定的字符串内容写入到一个文件
	 * 
	 * @param fileName
	 *            文件路径
	 * @param content
	 *            需要写入到此文件中的内容
	 * @throws IOException
	 */
	public static void write(String fileName, String content) throws IOException {
		BufferedWriter writer = null;
		try {
			// FileWriter truncates an existing file and uses the platform default charset.
			writer = new BufferedWriter(new FileWriter(fileName));
			writer.write(content);
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}

	/**
	 * 根据指定的AndroidManifest.xml文件路径，读取对应的sdk配置和渠道敏感配置
	 * 
	 * @param androidManifest
	 *            AndroidManifest.xml的路径
	 * @return
	 */
	public static Properties getChannelPropertiesByXmlPath(String androidManifest, String channel) {
		// The manifest name is swapped for assets/sdk_config.properties in the same directory, so
		// out/tmp/AndroidManifest.xml becomes out/tmp/assets/sdk_config.properties; the pattern is
		// a regex.
		String sdkConfigPath = androidManifest.replaceAll("AndroidManifest.xml", "assets/sdk_config.properties");
		XGLog.debug("sdk_config.properties: " + sdkConfigPath);

		// 读取渠道配置信息
		String sensitivePath;
		// Two layouts are handled, both resolving to
		// base/sensitive/<channel>_sensitive_config.properties: a manifest directly in a tmp
		// directory (base/tmp/AndroidManifest.xml), or one in a channel folder
		// (base/tmp/<channel>/AndroidManifest.xml); if neither pattern matches, the path is left
		// unchanged.
		if (androidManifest.replaceAll("/AndroidManifest.xml", "").endsWith("tmp")) {
			sensitivePath = androidManifest.replaceAll("tmp/AndroidManifest.xml", "sensitive/" + channel
					+ "_sensitive_config.properties");
		} else {
			sensitivePath = androidManifest.replaceAll("tmp/" + channel + "/AndroidManifest.xml", "sensitive/" + channel
					+ "_sensitive_config.properties");
		}
		XGLog.debug(channel + "_sensitive_config.properties: " + sensitivePath);

		// Channel values are applied after the SDK values, so a key found in both files takes the
		// channel value, and a missing file adds no keys.
		Properties p = loadPropertiesFile(sdkConfigPath);
		p.putAll(loadPropertiesFile(sensitivePath));

		return p;
	}

	/**
	 * 根据正则表达式，将文件中的字符串替换成需要替换的字符串
	 * 
	 * @param path
	 *            需要操作的文件的路径
	 * @param regrex
	 *            正则表达式，根据此正则表达式匹配需要替换的字符串
	 * @param replacement
	 *            替换成的字符串
	 * @throws IOException
	 */
	public static void replaceAllString(String path, String regrex, String replacement)
			throws IOException {
		// The whole file is buffered in memory before the same path is reopened for writing,
		// because opening the FileWriter first would truncate the input.
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;
		BufferedWriter writer = null;
		try {
			reader = new BufferedReader(new FileReader(path));
			String line = null;
			while ((line = reader.readLine()) != null) {
				// Lines are rejoined with LF, so CRLF input becomes LF, and each line, including
				// the last, ends with a newline.
				sb.append(line.replaceAll(regrex, replacement) + "\n");
			}
			// The reader is closed before the rewrite; the second close in finally then has no
			// further effect.
			reader.close();
			writer = new BufferedWriter(new FileWriter(path));
			writer.write(sb.toString());
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (writer != null) {
				writer.close();
			}
		}
	}

	/**
	 * 将源目录拷贝到目标目录
	 * 
	 * @param srcDir
	 *            需要拷贝的目录
	 * @param destDir
	 *            拷贝到的目录
	 * @param excludeFiles
	 *            排除的文件
	 * @param excludeSubfix
	 *            排除的文件后缀列表
	 * @param excludeDirs
	 *            排除的目录名称列表
	 * @param maxDepth
	 *            需要拷贝到的最大深度
	 * @param overwrite
	 * @throws IOException
	 * @throws FileAlreadyExistsException
	 */
	public static void copyDirectoryWithFilter(File srcDir, File destDir, List<String> excludeFiles,
			List<String> excludeSubfix, List<String> excludeDirs, Integer maxDepth, boolean overwrite)
			throws IOException, FileAlreadyExistsException {
		File[] files = srcDir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			// A null maxDepth means no limit; at depth 0 a subdirectory is not copied.
			if (f.isDirectory() && (maxDepth == null || maxDepth > 0)) {
				// excludeDirs applies only at this top level because the recursive call passes
				// null, while excludeFiles and excludeSubfix apply at every depth.
				if (excludeDirs != null && excludeDirs.contains(f.getName())) {
					continue;
				}
				// destDir must already exist at the top call; each subdirectory is created with
				// mkdir before the method recurses into it.
				File subDestDir = new File(destDir.getAbsolutePath() + "/" + f.getName());
				subDestDir.mkdir();
				// For example, maxDepth 1 copies the top-level files and the files of each
				// immediate subdirectory, whose call gets 0 and skips its own subdirectories.
				copyDirectoryWithFilter(f, subDestDir, excludeFiles, excludeSubfix, null,
						maxDepth == null ? null : maxDepth - 1, overwrite);
			} else if (!f.isDirectory()) {
				// Directories held back by the depth limit match neither branch and are ignored.
				if (excludeFiles != null && excludeFiles.contains(f.getName())) {
					continue;
				}
				if (excludeSubfix != null && isInExcludeSubfix(f.getName(), excludeSubfix)) {
					continue;
				}
				// Each file goes through fileCopy, so missing parents are created and overwrite
				// only matters for existing targets with the same name.
				fileCopy(f.getAbsolutePath(), destDir.getAbsolutePath() + "/" + f.getName(), overwrite);
			}
		}
	}

	/**
	 * 指定的文件名称是否以需要排除的后缀之一结尾
	 * 
	 * @param fileName
	 *            文件名称
	 * @param excludeSubfix
	 *            需要排除的文件后缀列表
	 * @return fileName是否以excludeSubfix列表中的某个后缀结尾
	 */
	private static boolean isInExcludeSubfix(String fileName, List<String> excludeSubfix) {
		// Matching is a plain, case-sensitive suffix comparison: suffix .bak excludes a.bak but
		// not a.BAK, and an empty list excludes nothing.
		Iterator<String> iterator = excludeSubfix.iterator();
		while (iterator.hasNext()) {
			if (fileName.endsWith(iterator.next())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 测试
	 * 
	 * @param argv
	 */
	public static void main(String[] argv) {
		try {
			// Runs a single replacement of @newPackage@ on a fixed local path; an IOException is
			// printed rather than rethrown.
			FileUtils.replaceAllString("F:/PkgPlay/WXPayEntryActivity.java", "@newPackage@", "demo.game.pkg");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
