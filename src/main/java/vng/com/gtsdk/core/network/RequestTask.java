/*
 * Sends one GET or POST with HttpURLConnection on an AsyncTask worker thread, building a
 * URL-encoded query from the parameter map. The URL comes as the first execute argument. The
 * listener is called straight from doInBackground, so success and fail run on the background
 * thread, not the main thread. Only status 200 with a body that parses as a JSON object reaches
 * success. Every other outcome reaches fail, and failures carry only a localized message.
 */
package vng.com.gtsdk.core.network;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.Utils;

public class RequestTask extends AsyncTask<String, Void, Void> {
    private GTRequestMethod method;
    private Map<String, String> params;
    private RequestListener listener;

    /**
     * Timeouts are in milliseconds, which is 30 seconds each for the connect and the read.
     */
    private static final int CONNECTION_TIMEOUT = 30000;
    private static final int READ_TIMEOUT = 30000;

    private static String urlEncodeUTF8(String s) {
        try {
            return URLEncoder.encode(s,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new UnsupportedOperationException(e);
        }
    }

    /**
     * Builds the query by joining the encoded pairs with "&", so {"a":"x y","b":"1"} gives
     * "a=x+y&b=1", in the map's iteration order. A null map gives null, and then nothing is
     * appended or written. An empty map gives "", which turns a GET URL into one ending in "?".
     */
    private static String generateQuery(Map<String, String> params) {
        if (params == null) return null;
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) sb.append("&");
            sb.append(String.format("%s=%s", urlEncodeUTF8(entry.getKey()), urlEncodeUTF8(entry.getValue())));
        }
        return sb.toString();
    }

    public enum GTRequestMethod {
        GET,
        POST
    }

    public RequestTask(GTRequestMethod method, Map<String, String> params, RequestListener listener) {
        this.method = method;
        this.params = params;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(String... params) {
        HttpURLConnection conn = null;
        try {
            // The URL is the first argument passed to execute. Calling with no arguments throws,
            // and the catch below reports that as fail.
            String url = params[0];
            String queryParams = generateQuery(this.params);
            // For GET the query goes on the URL. For POST it is written as the body below.
            if(method == GTRequestMethod.GET && queryParams != null){
                url = url + "?" + queryParams;
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setConnectTimeout(CONNECTION_TIMEOUT);

            if(method == GTRequestMethod.POST){
                conn.setRequestMethod("POST");
                // Writing to the output stream makes the connection send its request, so the
                // method must be set before this point. Closing the writer flushes it.
                if(queryParams != null){
                    OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
                    out.write(queryParams);
                    out.close();
                }
            }
            else {
                conn.setRequestMethod("GET");
            }


            // After the body has been written, the connection is already made, and this call has
            // no further effect.
            conn.connect();

            int statusRespone = conn.getResponseCode();
            // Only exactly 200 reads the body. Any other status is reported as a response error
            // without reading the stream.
            if (statusRespone == 200) {
                InputStreamReader in = new InputStreamReader(conn.getInputStream());
                BufferedReader reader = new BufferedReader(in);
                StringBuilder responseString = new StringBuilder();
                String line = null;
                // readLine drops the line breaks, which JSON parsing does not need.
                while ((line = reader.readLine()) != null) {
                    responseString.append(line);
                }

                reader.close();
                in.close();
                JSONObject returnJSON = null;
                try {
                    // The body must be a JSON object. An array or plain text goes to the catch and
                    // reports "content not supported".
                    returnJSON = new JSONObject(responseString.toString());
                } catch (Throwable thr) {
                    String message = Utils.getString(R.string.gtsdk_network_content_not_support);
                    Error error = new Error(message);
                    this.listener.fail(error);
                    return null;
                }
                this.listener.success(returnJSON);

            } else {
                String message = Utils.getString(R.string.gtsdk_network_response_error);
                Error error = new Error(message);
                this.listener.fail(error);
            }

        } catch (Exception e) {
            String message = Utils.getString(R.string.gtsdk_network_response_error);
            e.printStackTrace();
            Error error = new Error(message);
            this.listener.fail(error);
        } finally {
            // Closes the response stream too, also when reading it failed.
            if (conn != null) conn.disconnect();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }
}
