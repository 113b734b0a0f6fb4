package pl.wm.mobilneapi.network;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.util.CustomHeaderConfiguration;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit MService that MConnection calls. Every request carries the signed-in user's
 * token as Authorization, plus the Build and Language headers.
 */
public class MClient {

    /**
     * The Authorization value last sent: the stored user token (UserPreferences.getToken), or null
     * without a user. MDownloadManager sends it with its downloads.
     */
    public static String AUTH;

    private final OkHttpClient client;
    private String baseUrl;
    private MService service;

    public MClient(Context context) {
        updateAuth();
        this.client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request.Builder request = chain.request().newBuilder();
                        addHeader(request, "Authorization", updateAuth());
                        addHeader(request, "Build", CustomHeaderConfiguration.getBuild());
                        addHeader(request, "Language", CustomHeaderConfiguration.getLanguage());
                        return chain.proceed(request.build());
                    }
                })
                .build();
    }

    /**
     * The service for the server the setting names now; a changed setting gives a new one.
     */
    public synchronized MService getService() {
        String url = serverUrl("https://api.example/");
        if (service == null || !url.equals(baseUrl)) {
            baseUrl = url;
            service = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(MService.class);
        }
        return service;
    }

    /**
     * The server the app talks to: the system property "pl.wm.server.url" when it is set (a local
     * server for runs and tests), otherwise the code's own address codeDefault. Either ends in "/".
     */
    public static String serverUrl(String codeDefault) {
        return System.getProperty("pl.wm.server.url", codeDefault);
    }

    private static String updateAuth() {
        UserPreferences preferences = UserPreferences.getInstance();
        AUTH = preferences == null ? null : preferences.getToken();
        return AUTH;
    }

    private static void addHeader(Request.Builder request, String name, String value) {
        if (value != null) {
            request.header(name, value);
        }
    }
}
