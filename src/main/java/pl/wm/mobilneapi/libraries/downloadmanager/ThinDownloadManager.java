/*
 * Keeps a first-in, first-out queue that a single daemon thread drains; add creates that thread on
 * its first call. While the worker runs a request it publishes it in current, so cancelAll can
 * flag it as well as the queued ones. download opens the connection, rejects non-2xx replies,
 * streams the body into the destination file and then reports. Every report goes through post,
 * which checks the listener and the cancelled flag again on the main thread.
 */
package pl.wm.mobilneapi.libraries.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Download queue with one worker thread: requests run one at a time, in the order added. Each is
 * fetched with HttpURLConnection into its destination file; progress, completion and failure reach
 * the request's listener on the main thread. A cancelled download stops, leaves no file and
 * reports nothing.
 */
public class ThinDownloadManager {

    /**
     * Used for both the connect and the read timeout: 20 * 1000 = 20000 ms, so each is 20 seconds.
     */
    private static final int CONNECT_TIMEOUT_MS = 20 * 1000;

    /**
     * Static, so ids are unique across all manager instances; incrementAndGet starts from 0, so
     * the first id is 1.
     */
    private static final AtomicInteger ids = new AtomicInteger();
    private final LinkedBlockingQueue<DownloadRequest> queue = new LinkedBlockingQueue<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Written by the worker thread and read by cancelAll on the caller's thread, hence volatile.
     */
    private volatile DownloadRequest current;
    private Thread worker;

    /**
     * Queues the request and returns its id.
     */
    public int add(DownloadRequest request) throws IllegalArgumentException {
        // Checked before an id is assigned, so a rejected request takes no id.
        if (request == null || request.getDestinationURI() == null) {
            throw new IllegalArgumentException("DownloadRequest needs a destination");
        }
        request.downloadId = ids.incrementAndGet();
        // Reset so that a request object re-added after a cancellation runs again.
        request.cancelled = false;
        queue.add(request);
        startWorker();
        return request.downloadId;
    }

    /**
     * Drops every queued request and stops the one running.
     */
    public void cancelAll() {
        // Flags each queued request before clearing the queue, so progress callbacks already
        // posted for it are dropped as well.
        for (DownloadRequest request : queue.toArray(new DownloadRequest[0])) {
            request.cancelled = true;
        }
        queue.clear();
        DownloadRequest running = current;
        if (running != null) {
            running.cancelled = true;
        }
    }

    /**
     * Synchronized so that two concurrent add calls start only one worker.
     */
    private synchronized void startWorker() {
        if (worker == null) {
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            // Blocks while the queue is empty; the daemon flag keeps this idle
                            // thread from holding the process open.
                            DownloadRequest request = queue.take();
                            current = request;
                            download(request);
                            current = null;
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }, "ThinDownloadManager");
            worker.setDaemon(true);
            worker.start();
        }
    }

    private void download(final DownloadRequest request) {
        File destination = new File(request.getDestinationURI().getPath());
        HttpURLConnection connection = null;
        try {
            // The cast holds because DownloadRequest accepts only http and https addresses.
            connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(CONNECT_TIMEOUT_MS);
            for (Map.Entry<String, String> header : request.getCustomHeaders().entrySet()) {
                if (header.getValue() != null) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            int status = connection.getResponseCode();
            // Any status outside 200..299, for example 404, is reported with that status as
            // errorCode, and no file is written.
            if (status < 200 || status >= 300) {
                postFailed(request, status, "HTTP " + status + " " + connection.getResponseMessage());
                return;
            }
            // -1 when the server sends no length; the total > 0 check below then keeps progress at
            // 0.
            long total = connection.getContentLength();
            if (destination.getParentFile() != null) destination.getParentFile().mkdirs();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(destination);
            long done = 0;
            int lastProgress = -1;
            try {
                byte[] buffer = new byte[8192];
                int length;
                // The flag is checked before each read, so a cancel takes effect after at most one
                // more 8192-byte chunk, or after a read that is blocked until it times out.
                while (!request.cancelled && (length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                    done += length;
                    // The multiplication is done in long. Example: total 100000, first chunk done
                    // 8192 gives 819200 / 100000 = 8 percent.
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    // Posts only when the percent changes, so there are at most 101 progress
                    // reports per file, and just one (0) when the size is unknown.
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        postProgress(request, total, done, progress);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // A cancelled download deletes the partial file and reports nothing.
            if (request.cancelled) {
                destination.delete();
            } else {
                post(request, new Runnable() {
                    @Override
                    public void run() {
                        request.getListener().onDownloadComplete(request.downloadId);
                    }
                });
            }
        } catch (IOException e) {
            // An I/O failure also removes any partial file and reports errorCode 0.
            destination.delete();
            postFailed(request, 0, e.toString());
        } finally {
            // Runs on every path, including the early return for a refused status.
            if (connection != null) connection.disconnect();
        }
    }

    private void postProgress(final DownloadRequest request, final long total, final long done, final int progress) {
        post(request, new Runnable() {
            @Override
            public void run() {
                request.getListener().onProgress(request.downloadId, total, done, progress);
            }
        });
    }

    private void postFailed(final DownloadRequest request, final int errorCode, final String message) {
        post(request, new Runnable() {
            @Override
            public void run() {
                request.getListener().onDownloadFailed(request.downloadId, errorCode, message);
            }
        });
    }

    /**
     * Nothing is reported for a request without a listener or one cancelled in the meantime.
     */
    private void post(final DownloadRequest request, final Runnable callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the callback runs rather than when it is posted, so a cancel in
                // between still silences it.
                if (request.getListener() != null && !request.cancelled) {
                    callback.run();
                }
            }
        });
    }
}
