package pl.wm.mobilneapi.libraries.downloadmanager;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One file to download: the http(s) address, extra request headers, the file it is written to
 * and the listener told about it.
 */
public class DownloadRequest {

    public enum Priority {
        LOW, NORMAL, HIGH
    }

    private final Uri uri;
    private final Map<String, String> customHeaders = new LinkedHashMap<>();
    private Uri destinationURI;
    private DownloadStatusListener listener;

    int downloadId;
    volatile boolean cancelled;

    /**
     * Only http and https addresses are accepted.
     */
    public DownloadRequest(Uri uri) {
        String scheme = uri.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            throw new IllegalArgumentException("Can only download HTTP/HTTPS URIs: " + uri);
        }
        this.uri = uri;
    }

    /**
     * A null value sends no such header.
     */
    public DownloadRequest addCustomHeader(String name, String value) {
        customHeaders.put(name, value);
        return this;
    }

    public DownloadRequest setDestinationURI(Uri destinationURI) {
        this.destinationURI = destinationURI;
        return this;
    }

    /**
     * Accepted for callers; the queue runs requests in the order added.
     */
    public DownloadRequest setPriority(Priority priority) {
        return this;
    }

    public DownloadRequest setDownloadListener(DownloadStatusListener listener) {
        this.listener = listener;
        return this;
    }

    Uri getUri() {
        return uri;
    }

    Map<String, String> getCustomHeaders() {
        return customHeaders;
    }

    Uri getDestinationURI() {
        return destinationURI;
    }

    DownloadStatusListener getListener() {
        return listener;
    }
}
