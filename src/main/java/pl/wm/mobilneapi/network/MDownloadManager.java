/*
 * Downloads a database file for a given version into the external cache, then moves it into the
 * database directory, records the version and refreshes MobileApi. When a font request was
 * prepared, it then downloads the font, copies it into the fonts directory and reloads the API
 * font. Callers attach an MDownloadListener with setListener and then call start. Progress and
 * failure are reported only for the database download. A font failure still ends with onComplete.
 */
package pl.wm.mobilneapi.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.Locale;

import pl.wm.mobilneapi.Configuration;
import pl.wm.mobilneapi.DatabaseHelper;
import pl.wm.mobilneapi.MobileApi;
import pl.wm.mobilneapi.libraries.downloadmanager.DownloadRequest;
import pl.wm.mobilneapi.libraries.downloadmanager.DownloadStatusListener;
import pl.wm.mobilneapi.libraries.downloadmanager.ThinDownloadManager;
import pl.wm.mobilneapi.ui.helpers.FontFactory;
import pl.wm.mobilneapi.ui.helpers.MFontConfiguration;
import pl.wm.mobilneapi.util.FileHelpers;
import pl.wm.mobilneapi.util.Versions;

/**
 * The manager listens to its own database download, while the font download gets a separate
 * listener from getFontListener.
 */
public class MDownloadManager extends ThinDownloadManager implements DownloadStatusListener {

    private Context context;
    private MDownloadListener listener;
    private DownloadRequest downloadRequest;
    private int version;
    private DownloadRequest fontDownloadRequest;
    /**
     * Stays 0 when the database-only constructor is used.
     */
    private int fontVersion;

    /**
     * Prepares the request without starting it. The source is the server URL plus
     * /api/db/download/version/<version>, for example version 7 ends in /version/7. The
     * destination is <cache>/<databaseName>.sqlite. Authorization, build code and language headers
     * are added.
     */
    public MDownloadManager(Context context, int version) {
        this.context = context;
        this.version = version;

        Configuration c = new Configuration.Builder(context).create();
        Uri uriDownload = Uri.parse(MClient.serverUrl("https://api.example/") + "/api/db/download/version/" + version);
        Uri uriLocal = Uri.parse(context.getExternalCacheDir().toString() + "/" + c.getDatabaseName() + ".sqlite");
        this.downloadRequest = new DownloadRequest(uriDownload)
                .addCustomHeader("Authorization", MClient.AUTH)
                .addCustomHeader("Build", getBuildVersion())
                .addCustomHeader("Language", Locale.getDefault().getLanguage())
                .setDestinationURI(uriLocal)
                .setPriority(DownloadRequest.Priority.HIGH);
    }

    /**
     * Reuses the database setup, then prepares a NORMAL-priority font request saved under the API
     * font file name. No request is prepared when the check below fails.
     */
    public MDownloadManager(Context context, int version, int fontVersion, final String fontUrl) {
        this(context, version);

        this.fontVersion = fontVersion;

        boolean isNewFontInAssets = Versions.isNewestFontVersionInAssets(fontVersion);

        // The font is downloaded after the database only when this check passes
        if (!isNewFontInAssets)
            return;

        this.fontDownloadRequest = new DownloadRequest(Uri.parse(fontUrl))
                .addCustomHeader("Authorization", MClient.AUTH)
                .addCustomHeader("Build", getBuildVersion())
                .addCustomHeader("Language", Locale.getDefault().getLanguage())
                .setDestinationURI(
                        Uri.parse(context.getExternalCacheDir().toString() + "/" + MFontConfiguration.getApiFontFilename()))
                .setPriority(DownloadRequest.Priority.NORMAL);


    }


    public MDownloadManager setListener(MDownloadListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Returns the installed versionCode as text, or null when the package lookup fails.
     */
    private String getBuildVersion() {
        String buildVersion = null;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            buildVersion = Integer.toString(pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return buildVersion;
    }

    @Override
    public void onDownloadComplete(int id) {
        Configuration c = new Configuration.Builder(context).create();
        boolean result = FileHelpers.moveFile(
                context.getExternalCacheDir().toString() + "/" + c.getDatabaseName() + ".sqlite",
                DatabaseHelper.getDbPath(context) + c.getDatabaseName() + ".sqlite");
        if (!result) {
            if (listener != null) listener.onFailed("Error");
        } else {
            Versions.setDatabaseVersion(version, c.getDatabaseName());
            MobileApi.refresh();
            if (fontDownloadRequest != null) {
                addFont(fontDownloadRequest);
            } else if (listener != null) {
                listener.onComplete();
            }
        }
    }

    @Override
    public void onDownloadFailed(int id, int errorCode, String errorMessage) {
        if (listener != null) listener.onFailed(errorMessage);
    }

    @Override
    public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {
        if (listener != null) listener.onProgress(progress);
    }

    @Override
    public int add(DownloadRequest request) throws IllegalArgumentException {
        // Cancels everything queued before adding, so start on a reused manager drops any earlier
        // download before queueing the database again.
        cancelAll();
        request.setDownloadListener(this);
        return super.add(request);
    }

    /**
     * Bypasses the overridden add, so the finished database download is not cancelled and the font
     * gets its own listener.
     */
    public int addFont(DownloadRequest request) throws IllegalArgumentException {
        request.setDownloadListener(getFontListener());
        return super.add(request);
    }

    /**
     * Queues the database request. It returns this so that calls can be chained.
     */
    public MDownloadManager start() {
        add(this.downloadRequest);
        return this;
    }


    private DownloadStatusListener getFontListener() {
        return new DownloadStatusListener() {
            @Override
            public void onDownloadComplete(int id) {
                if (FileHelpers.copyFile(
                        context.getExternalCacheDir().toString() + "/" + MFontConfiguration.getApiFontFilename(),
                        MFontConfiguration.getFontsPath(context) + MFontConfiguration.getApiFontFilename()
                )) {
                    Versions.setFontVersion(fontVersion);
                }
                FontFactory.getInstance().updateApiFont(context);
                if (listener != null) listener.onComplete();
            }

            @Override
            public void onDownloadFailed(int id, int errorCode, String errorMessage) {
                // A failed font download is still reported as completion, so the already installed
                // database update counts as successful.
                if (listener != null) listener.onComplete();
            }

            @Override
            public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {

            }
        };
    }

    public interface MDownloadListener {
        void onProgress(int progress);

        void onFailed(String error);

        void onComplete();
    }
}
