/*
 * Builds Retrofit service proxies for any base URL, using a lenient Gson converter so that
 * slightly malformed JSON still parses.
 */
package vng.com.gtsdk.core.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class GTAPIClient  {
    private static Retrofit retrofit;

    private static Retrofit init(String url) {
        retrofit = null;
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        return retrofit;
    }

    public static <T> T getService(String rootUrl, Class<T> apiservice) {
        // Each call builds a new Retrofit for rootUrl and overwrites the shared static field.
        // Calls with different URLs therefore do not reuse a client.
        return init(rootUrl).create(apiservice);
    }

}
