package com.syverio.client.data.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

    /**
     * POSTs the body and returns the answer's text; an answer other than 2xx throws, so the caller
     * can keep the data for a retry.
     */
    public static String httpPost(byte[] body, String url, int timeoutMs) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // The output stream is closed before the response code is asked for, so the request is
            // complete.
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                Util.close(out);
            }
            int code = conn.getResponseCode();
            // From 400 up the body is on the error stream, and getInputStream would throw there.
            // Reading both cases puts the server's text into the exception.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            String text = read(in);
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " " + text);
            }
            return text;
        } finally {
            // Runs even when a non-2xx answer throws.
            conn.disconnect();
        }
    }

    static String read(InputStream in) throws IOException {
        // A null stream reads as an empty string.
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            // Decoded once at the end, so a UTF-8 character split across two reads stays whole.
            // The stream is always closed.
            return out.toString("UTF-8");
        } finally {
            Util.close(in);
        }
    }
}
