/*
 * Computes MD5 digests of byte arrays, strings and file contents and renders them as hex. The md5
 * overloads share byte2hex, which writes uppercase digits from the Digit table, while getMD5Str
 * builds lowercase hex itself, so md5("123") and getMD5Str("123") give the same digest in
 * different case. Failures are printed and reported as null, or as an empty string by getMD5Str.
 */
package com.syverio.pkgtool.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
	/**
	 * Uppercase hex digits indexed by a 4-bit value from 0 to 15; byte2hex reads this table, so
	 * changing it changes every md5 result.
	 */
	protected static char[] Digit = { '0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * 计算字节串前 len 个字节的 MD5 摘要，失败时返回 null。
	 * 
	 * @param input
	 *            源字节串
	 * @param len
	 *            源字节串的字节个数
	 */
	public static byte[] md5(final byte[] input, int len) {
		byte[] digesta = null;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// Only input[0..len) is hashed; a len larger than the array throws rather than
			// returning null.
			md5.update(input, 0, len);
			digesta = md5.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return digesta;
	}

	/************************************************************************************************
	 * 对字符串进行MD5加密，大小写是有区分的
	 * 
	 * @param msg
	 *            原文字符串
	 * @return 对原文加密后的MD5字符串
	 ***********************************************************************************************/
	public static String md5(final String msg) {
		String resultString = null;
		// Uses UTF-8, like getMD5Str.
		byte[] input = msg.getBytes(StandardCharsets.UTF_8);
		// input is reused to hold the 16-byte digest, which byte2hex turns into 32 uppercase
		// characters; a null digest leaves the result null.
		if (null != (input = md5(input, input.length)))
			resultString = byte2hex(input);
		return resultString;
	}

	/**
	 * 字符串 加密
	 * 
	 * @param str
	 * @return 返回32位长度的加密值，失败时返回空字符串
	 */
	public static String getMD5Str(String str) {
		MessageDigest messageDigest = null;

		try {
			messageDigest = MessageDigest.getInstance("MD5");

			messageDigest.reset();

			messageDigest.update(str.getBytes("UTF-8"));

			byte[] byteArray = messageDigest.digest();

			StringBuffer md5StrBuff = new StringBuffer();

			for (int i = 0; i < byteArray.length; i++) {
				// Bytes below 0x10 give a single hex digit, so a "0" is prepended: 0x0A becomes
				// "0a", which keeps the output at 32 lowercase characters.
				if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
					md5StrBuff.append("0").append(
							Integer.toHexString(0xFF & byteArray[i]));
				else
					md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
			}

			return md5StrBuff.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}

	/************************************************************************************************
	 * 对文件内容进行MD5加密
	 * 
	 * @param file
	 *            要加密的文件
	 *************************************************************************************************/
	public static String md5(File file) {
		// A null, missing or directory path yields null before any file is opened, the same value
		// a read failure below returns.
		if (file == null || !file.exists() || file.isDirectory()) {
			return null;
		}
		byte[] buffer = new byte[1024];
		int len;

		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			while ((len = in.read(buffer)) > 0) {
				// 该对象通过使用 update（）方法处理数据
				digest.update(buffer, 0, len);
			}
			// get the digest,之后可以对该字节数组进行十六进制的字符串表示
			return byte2hex(digest.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * 结果转换成16进制表示
	 * 
	 * @param bytes
	 *            存储Hash字节数组
	 * @return MD5的16进制字符串表示
	 */
	public static String byte2hex(final byte[] bytes) {
		// Writes two characters per byte, high nibble first; masking after >>> handles negative
		// bytes, so -1 (0xFF) gives "FF" and 0x3C gives "3C".
		char[] result = new char[bytes.length << 1];
		int index = 0;
		for (byte b : bytes) {
			result[index++] = Digit[(b >>> 4) & 0xf];
			result[index++] = Digit[b & 0xf];
		}
		return new String(result);
	}

	public static void main(String[] args) {
		System.out.println(md5("123"));
		System.out.println(getMD5Str("123"));
	}
}
