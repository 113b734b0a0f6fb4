package pl.wm.mobilneapi.libraries.downloadmanager;

/**
 * Outcome of one download, called on the main thread. id is the one ThinDownloadManager.add
 * returned.
 */
public interface DownloadStatusListener {

    void onDownloadComplete(int id);

    /**
     * errorCode is the HTTP status of a refused download, or 0 when the transfer itself failed.
     */
    void onDownloadFailed(int id, int errorCode, String errorMessage);

    /**
     * progress is in percent, 0 while the size is unknown.
     */
    void onProgress(int id, long totalBytes, long downloadedBytes, int progress);
}
