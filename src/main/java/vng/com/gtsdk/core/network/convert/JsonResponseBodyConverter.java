/*
 * Turns an HTTP response body into an org.json value for Retrofit. It reads the whole body as
 * text, logs it, and returns a JSONObject or JSONArray according to the first JSON token. Any
 * parse failure is logged and an empty JSONObject is returned, so callers get no parsing
 * exception.
 */
package vng.com.gtsdk.core.network.convert;

import java.io.BufferedReader;
import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import retrofit2.Converter;

import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.Utils;

public class JsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    @Override public T convert(ResponseBody value) throws IOException {

        BufferedReader reader = new BufferedReader(value.charStream());
        StringBuilder sb = new StringBuilder();
        String line;
        // readLine drops line breaks, so the lines are joined without them, which JSON parsing
        // does not need.
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        reader.close();
        value.close();
        Utils.printLog("response data: " + sb.toString());

        try {
            String content = sb.toString();
            // nextValue only picks the type, and the content is then parsed again. A top-level
            // string or number fails in the JSONObject constructor and ends in the empty-object
            // fallback.
            Object json = new JSONTokener(content).nextValue();
            if (json instanceof JSONObject)
                return (T) new JSONObject(content);
            else if (json instanceof JSONArray)
                return (T) new JSONArray(content);
            else
                return (T) new JSONObject(content);
        } catch (Throwable t) {
            Utils.printLog(Utils.getString(R.string.error_throw));
            Utils.printLog(t.getMessage());
        }
        return (T) new JSONObject();
    }
}
