package pl.wm.coreguide.helper;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

import pl.wm.mobilneapi.network.MClient;
import pl.wm.mobilneapi.util.CustomHeaderConfiguration;

/**
 * Image downloader that sends the API headers (Authorization, Build, Language) with every image
 * request, as MClient does for API calls. A header without a value is left out.
 */
public class AuthImageDownloader extends BaseImageDownloader {

    public AuthImageDownloader(Context context, int connectTimeout, int readTimeout) {
        super(context, connectTimeout, readTimeout);
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        HttpURLConnection connection = super.createConnection(url, extra);
        setHeader(connection, "Authorization", MClient.AUTH);
        setHeader(connection, "Build", CustomHeaderConfiguration.getBuild());
        setHeader(connection, "Language", CustomHeaderConfiguration.getLanguage());
        return connection;
    }

    private static void setHeader(HttpURLConnection connection, String name, String value) {
        if (value != null) {
            connection.setRequestProperty(name, value);
        }
    }
}
