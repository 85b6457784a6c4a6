package vng.com.gtsdk.core.network.convert;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Retrofit converter factory that reads every response body as JSON (object or array). Void bodies
 * are left to Retrofit's built-in converters, which are asked first.
 */
public class JsonConvertFactory extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Answers for any type. Retrofit uses the first factory that returns a converter, so
        // factories added after this one are never reached for response bodies.
        return new JsonResponseBodyConverter<>();
    }
}
