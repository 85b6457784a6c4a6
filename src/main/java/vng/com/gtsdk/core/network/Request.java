/*
 * Sends HTTP requests through one shared Retrofit instance that is built against the SDK root URL
 * with a JSON converter. Each public method creates the API proxy, logs the path and parameters,
 * and enqueues the call. It then routes the outcome through handleOnResponse or handleOnFailure,
 * or their Object twins, to a RequestListener. Only status 200 counts as success. Any other
 * status, any transport error and any exception thrown by the listener's success callback all
 * reach fail with the same localized message. Paths are relative to the root URL unless they are
 * absolute, since Retrofit resolves @Url against the base URL.
 */
package vng.com.gtsdk.core.network;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.network.convert.JsonConvertFactory;

public class Request {

    /**
     * Retrofit interface whose methods differ in where the parameters go: query string, JSON body,
     * form fields or headers.
     */
    interface API {
        /**
         * The parameters go in the query string of a POST, not in its body.
         */
        @POST
        Call<JSONObject> post(@Url String url, @QueryMap Map<String, String> params);

        @POST
        Call<JSONObject> postRawJSON(@Url String url, @Body RequestBody params);

        @POST
        Call<JSONObject> postHeaderRawJSON(@Url String url, @HeaderMap Map<String, String> headerParams, @Body RequestBody params);

        @GET
        Call<JSONObject> get(@Url String url, @QueryMap Map<String, String> params);

        /**
         * The parameters are sent as a form-encoded body. A map value is turned into text by
         * Retrofit.
         */
        @FormUrlEncoded
        @POST
        Call<JSONObject> postURLEncode(@Url String url, @FieldMap Map<String, Object> params);

        @FormUrlEncoded
        @POST
        Call<JSONObject> postURLEncode(@Url String url, @HeaderMap Map<String, String> headerParams, @FieldMap Map<String, String> params);

        @POST
        Call<JSONObject> postHeader(@Url String url, @HeaderMap Map<String, String> headerParams, @QueryMap Map<String, String> params);

        /**
         * Void means the response body is ignored, and only the status code matters.
         */
        @POST
        Call<Void> sendLog(@Url String url, @QueryMap Map<String, String> params);

        /**
         * The body is decoded by the converter as an untyped Object, and the name does not limit
         * what it can hold.
         */
        @POST
        Call<Object> postReturnJSONArray(@Url String url, @QueryMap Map<String, String> params);


    }

    /**
     * Built once when the class loads, so a later change to the root URL is not picked up.
     * Listeners are called on the main thread (Retrofit's own default only on a Dalvik VM).
     */
    static Retrofit s_retrofit = new Retrofit.Builder()
            .baseUrl(Utils.getRootURL())
            .addConverterFactory(new JsonConvertFactory())
            .callbackExecutor(new Handler(Looper.getMainLooper())::post)
            .build();

    public static void post(String path, Map<String, String> props, final RequestListener listener) {
        // The proxy is created on every call. Retrofit caches the method parsing, so this is
        // cheap.
        API api = s_retrofit.create(API.class);
        Utils.printLog("post url: " + path);
        // props must not be null, because toString is called on it here before any request is
        // made.
        Utils.printLog("param: " + props.toString());
        api.post(path, props).enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                handleOnResponse(response, listener);
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                handleOnFailure(t, listener);
            }
        });
    }

    public static void postRawJSON(String path, Map<String, String> props, final RequestListener listener) {
        API api = s_retrofit.create(API.class);
        Utils.printLog("post url: " + path);
        Utils.printLog("param: " + props.toString());
        // Every value is placed in the JSON body as a string. For example {"a":"1"} is sent as
        // {"a":"1"}, not as a number.
        JSONObject jsonObject = new JSONObject(props);
        api.postRawJSON(path, RequestBody.create(MediaType.parse("application/json"), jsonObject.toString())).enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                handleOnResponse(response, listener);
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                handleOnFailure(t, listener);
            }
        });
    }

    public static void postHeaderRawJSON(String path, Map<String, String> headerParams, Map<String, String> props, final RequestListener listener) {
        API api = s_retrofit.create(API.class);
        Utils.printLog("post url: " + path);
        Utils.printLog("param: " + props.toString());
        JSONObject jsonObject = new JSONObject(props);
        api.postHeaderRawJSON(path, headerParams, RequestBody.create(MediaType.parse("application/json"), jsonObject.toString())).enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                handleOnResponse(response, listener);
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                handleOnFailure(t, listener);
            }
        });
    }

    public static void postHeader(String path, Map<String, String> headerParams, Map<String, String> props, final RequestListener listener) {
        API api = s_retrofit.create(API.class);
        Utils.printLog("post url: " + path);
        Utils.printLog("header: "+ headerParams.toString());
        Utils.printLog("param: " + props.toString());
        api.postHeader(path, headerParams, props).enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                handleOnResponse(response, listener);
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                handleOnFailure(t, listener);
            }
        });
    }

    public static void postURLEncode(String path, Map<String, Object> props, final RequestListener listener){
        API api = s_retrofit.create(API.class);
        Utils.printLog("post url: " + path);
        Utils.printLog("param: " + props.toString());
        // Calls the two-argument overload, so no extra headers are sent.
        api.postURLEncode(path, props).enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                handleOnResponse(response, listener);
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                handleOnFailure(t, listener);

            }
        });
    }

    public static void postHeaderURLEncode(String path, Map<String, String> header, Map<String, String> props, final RequestListener listener){
        API api = s_retrofit.create(API.class);
        Utils.printLog("post url: " + path);
        Utils.printLog("param: " + props.toString());
        // Calls the three-argument overload, which adds the header map to the form-encoded POST.
        api.postURLEncode(path, header, props).enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                handleOnResponse(response, listener);
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                handleOnFailure(t, listener);

            }
        });
    }

    public static void postReturnObject(String path, Map<String, String> props, final RequestJSONArrayListener listener){
        API api = s_retrofit.create(API.class);
        Utils.printLog("post url: " + path);
        Utils.printLog("param: " + props.toString());
        api.postReturnJSONArray(path, props).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                handleOnObjectResponse(response, listener);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                handleOnObjectFailure(t, listener);

            }
        });
    }

    /**
     * On success the listener is never called; only a failure, or an answer that is not 2xx,
     * reaches it.
     */
    public static void sendLog(String path, Map<String, String> props,final RequestListener listener){
        API api = s_retrofit.create(API.class);
        Utils.printLog("post url: " + path);
        Utils.printLog("param: " + props.toString());

        api.sendLog(path, props).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    Utils.printLog("Send log success");
                } else {
                    // A status that is not 2xx is wrapped in an exception, so the listener gets
                    // the same generic failure as a network error.
                    handleOnFailure(new Exception("Send log status " + response.code()), listener);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                handleOnFailure(t, listener);

            }
        });

    }

    public static void get(String path, Map<String, String> props, final RequestListener listener) {
        // The parameters go into the query string. Unlike the other methods, nothing is logged
        // here.
        s_retrofit.create(API.class).get(path, props).enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                handleOnResponse(response, listener);
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                handleOnFailure(t, listener);
            }
        });
    }

    /**
     * The Object variant of handleOnResponse, for RequestJSONArrayListener. A null listener means
     * the result is dropped.
     */
    private static void handleOnObjectResponse(Response<Object> response, RequestJSONArrayListener listener) {
        if (listener != null) {
            // Only 200 counts as success, so a 201 or 204 reaches fail.
            if (response.code() == 200) {
                try {
                    Object jsonArray = response.body();
                    listener.success(jsonArray);
                }catch (Throwable thr){
                    // If success throws, the same listener is then also called with fail.
                    handleOnObjectFailure(thr, listener);
                }
            } else {
                String message = Utils.getString(R.string.gtsdk_network_response_error);
                Error error = new Error(message);
                listener.fail(error);
            }
        }
    }

    /**
     * Runs on the main thread through the callback executor. The body passed to success may be
     * whatever the converter produced for a 200 response.
     */
    private static void handleOnResponse(Response<JSONObject> response, RequestListener listener) {

        if (listener != null) {
            if (response.code() == 200) {
                try {
                    listener.success(response.body());
                }catch (Throwable thr){
                    // A throw inside listener.success is turned into a fail call on the same
                    // listener, so one response can produce both callbacks.
                    handleOnFailure(thr, listener);
                }
            } else {
                String message = Utils.getString(R.string.gtsdk_network_response_error);
                Error error = new Error(message);
                listener.fail(error);
            }
        }
    }

    private static void handleOnObjectFailure(Throwable t, RequestJSONArrayListener listener) {
        if (listener != null) {
            String message = Utils.getString(R.string.gtsdk_network_response_error);
            t.printStackTrace();
            Error error = new Error(message);
            listener.fail(error);
        }
    }

    /**
     * The Throwable is only printed. The listener gets a fixed localized message, not the cause.
     */
    private static void handleOnFailure(Throwable t, RequestListener listener) {
        if (listener != null) {
            String message = Utils.getString(R.string.gtsdk_network_response_error);
            t.printStackTrace();
            Error error = new Error(message);
            listener.fail(error);
        }
    }

}
