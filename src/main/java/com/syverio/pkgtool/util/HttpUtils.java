/*
 * Static helpers that send HTTP requests to a configured server base URL plus a path, passing the
 * user token as a userToken cookie. doPostJson, doPutJson and doPostUrlEncoded all go through
 * doRequest, the GET helpers go through doGet, and the two download entry points open a connection
 * with getConnection and stream it to a file in download. GlobalValueHolder.CONFIG_OBJECT supplies
 * the web and file server bases and must be set before any method that reads it. Request failures
 * are logged and turned into an empty string, while download failures are thrown to the caller.
 */
package com.syverio.pkgtool.util;

import com.syverio.pkgtool.core.GlobalValueHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpUtils {
	private static Logger logger = LoggerFactory.getLogger(HttpUtils.class); 
	/**
	 * Connect timeout in milliseconds (60 s), applied by doGet and doRequest.
	 */
	private static final int TIME_OUT = 60 * 1000;

	public static final String JSON = "application/json";
	public static final String FORM = "application/x-www-form-urlencoded";

	/**
	 * Sends a JSON body with POST to the web server and returns the response text, or an empty
	 * string on any failure.
	 */
	public static String doPostJson(String url, String json, String userToken){
		return doRequest("POST", JSON, url, json, userToken);
	}

	public static String doPutJson(String url, String json, String userToken){
		return doRequest("PUT", JSON, url, json, userToken);
	}

	/**
	 * formData is sent as given, so it must already be in key=value&key=value form, for example
	 * from assembleFormData.
	 */
	public static String doPostUrlEncoded(String url, String formData, String userToken){
		return doRequest("POST", FORM, url, formData, userToken);
	}

	public static void downloadFromFileServer(String url, File destFile) throws Exception{
		// An empty url is rejected up front; the file server request passes an empty token, so the
		// cookie becomes just "userToken=".
		if(StringUtils.isEmpty(url)) throw new RuntimeException("Request url can't be empty");

		HttpURLConnection conn = getConnection(GlobalValueHolder.CONFIG_OBJECT.getFileServerUrl(), url, "");

		download(destFile, conn);
	}

	public static void downloadResources(String url, File destFile, String userToken) throws Exception{
		// Unlike downloadFromFileServer, url is not checked for emptiness here; an empty one
		// becomes "/" after the web server base.
		HttpURLConnection conn = getConnection(GlobalValueHolder.CONFIG_OBJECT.getWebServerUrl(), url, userToken);
		
		download(destFile, conn);
	}
	
	/**
	 * ResourceNotFoundException (404) escapes to the caller; other IOExceptions are logged and
	 * rethrown, so "download completed" is logged only after a whole download.
	 */
	public static void download(File destFile, HttpURLConnection conn) throws Exception{
		logger.info("begin to download from {} to {}",conn.getURL().toString(), destFile.getAbsoluteFile());

		FileOutputStream dlFileStream = null;
		// destFile must have a parent path, and any missing directories are created before the
		// connection opens.
		destFile.getParentFile().mkdirs();
		conn.connect();
		try {
			try {
				InputStream in;
				// 资源不存在（404）时抛出 ResourceNotFoundException，其他非 200 响应抛出 IOException
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				    
				    if(HttpURLConnection.HTTP_NOT_FOUND == conn.getResponseCode()){
				        throw new ResourceNotFoundException("server returned 404 error, resource not found.");
				    }
				    
				    throw new IOException("The server returned :" + conn.getResponseCode());
				}
							
				conn.getContentLength();
				// The file is opened only after a 200, so a failed response leaves an existing
				// destFile untouched; false truncates the file rather than appending.
				dlFileStream = new FileOutputStream(destFile, false);
				
				in = conn.getInputStream();

				// Copies in 10 240-byte chunks until read returns -1 at the end of the stream.
				byte[] buf = new byte[10240];
				int len = in.read(buf);
				logger.info("Downloading {}, Please wait for a moment...", destFile.getName());
				while (len != -1) {
					dlFileStream.write(buf, 0, len);
					len = in.read(buf);
				}
				in.close();
			} finally {
				// Runs on success and on failure, so the connection is released and a partial file
				// is closed before the catch below logs and rethrows.
				if (conn != null) {
					conn.disconnect();
				}
				if (dlFileStream != null) {
					dlFileStream.close();
				}
			}
		} catch (IOException e) {
			logger.error("Download from " + conn.getURL().toString() + " to " + destFile.getAbsoluteFile() + " failed", e);
			throw e;
		}
		logger.info("{} download completed.", destFile.getName());
	}

	private static HttpURLConnection getConnection(String base, String url, String userToken) throws Exception{
		if(!url.startsWith("/")){
			url = "/" + url;
		}
		StringBuilder sb = new StringBuilder(base + url);

		HttpURLConnection conn=null;
		try {
			conn = (HttpURLConnection)new URL(sb.toString()).openConnection();
			conn.setRequestProperty("Cookie", "userToken=" + userToken);
			// 开放输入流
			conn.setDoInput(true);

			// 请求完成后关闭连接
			conn.setRequestProperty("Connection", "close");

			return conn;
		} catch (MalformedURLException e) {
			// A malformed URL is rewrapped as a plain Exception naming the url, so callers see
			// Exception rather than MalformedURLException.
			logger.error("Incorrect url : {}", url,e.getMessage());
			throw new Exception("Incorrect url : "+url);
		}
	}

	private static HttpURLConnection getConnection(String url, String userToken) throws Exception{
		// Joins the web server base and url directly, with no slash added, so url needs its own
		// leading "/".
		StringBuilder sb = new StringBuilder(GlobalValueHolder.CONFIG_OBJECT.getWebServerUrl() + url);

		HttpURLConnection conn=null;
		try {
			conn = (HttpURLConnection)new URL(sb.toString()).openConnection();
			conn.setRequestProperty("Cookie", "userToken=" + userToken);
			// 开放输入流
			conn.setDoInput(true);

			// 请求完成后关闭连接
			conn.setRequestProperty("Connection", "close");

			return conn;
		} catch (MalformedURLException e) {
			logger.error("Incorrect url : {})", url,e.getMessage());
			throw new Exception("Incorrect url : "+url);
		}
	}

	public static String doGet(String url, String userToken){
		Scanner s = null;
		logger.info("begin to request {} ", url);
		HttpURLConnection conn = null;
		try {
			try {
				conn = getConnection(url, userToken);

				conn.setConnectTimeout(TIME_OUT);
				conn.setDoInput(true);

				// 请求完成后关闭连接
				conn.setRequestProperty("Connection", "close");

				conn.connect();
				// Any status other than 200 becomes an IOException, caught below, so the method
				// returns an empty string.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("The server returned: " + conn.getResponseCode());
				}
				// Scanner.nextLine drops line separators, so a body of "a\nb" comes back as "ab".
				s = new Scanner(conn.getInputStream(), "UTF-8");
				StringBuilder respStr = new StringBuilder();
				while (s.hasNextLine()) {
					respStr.append(s.nextLine());
				}
				logger.info("HTTP response code: {}, body: {}", conn.getResponseCode(), respStr.toString());
				return respStr.toString();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
				if (s != null) {
					s.close();
				}
			}
		} catch (Exception e) {
			// All failures end here, including a bad URL or a non-200 status, and the caller gets
			// an empty string, the same value as an empty body.
			logger.error("Exception occured when request request"+url, e);
		}
		logger.info("Request {} completed", url);
		return "";
	}

	/**
	 * Works like the other doGet, but against a base given by the caller and with the slash
	 * handling of the three-argument getConnection.
	 */
	public static String doGet(String base, String url, String userToken){
		Scanner s = null;
		logger.info("begin to request {} ", url);
		HttpURLConnection conn = null;
		try {
			try {
				conn = getConnection(base, url, userToken);

				conn.setConnectTimeout(TIME_OUT);
				conn.setDoInput(true);

				// 请求完成后关闭连接
				conn.setRequestProperty("Connection", "close");

				conn.connect();
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("The server returned: " + conn.getResponseCode());
				}
				s = new Scanner(conn.getInputStream(), "UTF-8");
				StringBuilder respStr = new StringBuilder();
				while (s.hasNextLine()) {
					respStr.append(s.nextLine());
				}
				logger.info("HTTP response code: {}, body: {}", conn.getResponseCode(), respStr.toString());
				return respStr.toString();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
				if (s != null) {
					s.close();
				}
			}
		} catch (Exception e) {
			logger.error("Exception occured when request request"+url, e);
		}
		logger.info("Request {} completed", url);
		return "";
	}

	public static String doRequest(String method, String contentType, String url, String json, String userToken) {
		logger.info(method + " to {} with params:{}", GlobalValueHolder.CONFIG_OBJECT.getWebServerUrl() + url, json);
		HttpURLConnection conn = null;
		Scanner s = null;
		OutputStream out=null;
		try {
			try {
				conn = getConnection(GlobalValueHolder.CONFIG_OBJECT.getWebServerUrl(), url, userToken);

				conn.setConnectTimeout(TIME_OUT);
				// 开放输出流 , 输入流
				conn.setDoInput(true);
				conn.setDoOutput(true);

				// 设置请求方法
				conn.setRequestMethod(method);

				// Read timeout of 80 s, set in addition to the 60 s connect timeout; doGet sets no
				// read timeout.
				conn.setReadTimeout(80 * 1000);

				conn.setRequestProperty("Content-Type", contentType);
				// The body is written as plain UTF-8 bytes, with no Content-Encoding.
				// 请求完成后关闭连接
				conn.setRequestProperty("Connection", "close");

				conn.connect();

				// 对外写数据
				out = conn.getOutputStream();
				// The body is written before getInputStream, because HttpURLConnection refuses
				// output once the response has been read; json must be non-null.
				out.write(json.getBytes("UTF-8"));
				out.flush();

				// For a 4xx or 5xx status getInputStream throws IOException, so error responses
				// also reach the catch and yield an empty string.
				s = new Scanner(conn.getInputStream(), "UTF-8");
				StringBuilder respStr = new StringBuilder();
				while (s.hasNextLine()) {
					respStr.append(s.nextLine());
				}
				logger.info("HTTP response code: {}, body: {}", conn.getResponseCode(), respStr.toString());
				return respStr.toString();
			} finally {
				if (s != null) {
					s.close();
				}
				if (out != null){
					out.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		} catch (Exception e) {
			logger.error("Exception occured when post request"+url, e);
		}

		return "";
	}
	
	/**
	 * Joins entries as key=value with "&" in the map's iteration order, so {a=1, b=2} gives
	 * "a=1&b=2"; no URL encoding is applied, and an empty map gives "".
	 */
	public static String assembleFormData(Map<String, String> map) {
		StringBuffer sb = new StringBuffer("");
		int i = 0;
		for(Map.Entry<String, String> entry : map.entrySet()) {
			if(i != 0)
				sb.append("&");
			sb.append(entry.getKey()).append("=").append(entry.getValue());
			i++;
		}
		return sb.toString();
	}
}
