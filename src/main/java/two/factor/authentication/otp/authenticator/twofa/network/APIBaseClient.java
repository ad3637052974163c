package two.factor.authentication.otp.authenticator.twofa.network;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client behind InterfaceAPI. The base URL is read from the "api.base.url" system
 * property, falling back to DEFAULT_BASE_URL; it must end in "/".
 */
public class APIBaseClient {

    public static final String BASE_URL_PROPERTY = "api.base.url";
    public static final String DEFAULT_BASE_URL = "http://guides.example/api/";

    private static Retrofit retrofit = null;

    /**
     * Built once and rebuilt only when the base URL setting changes. Callbacks are delivered on
     * the main thread, as the screens update their views in them.
     */
    public static synchronized Retrofit getClient() {
        String baseUrl = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .callbackExecutor(mainHandler::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
