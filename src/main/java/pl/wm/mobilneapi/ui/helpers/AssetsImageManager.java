/*
 * Copies a bundled pictures archive into the image loader's disk cache so images can be shown
 * without downloading them. init checks that the assets carry the newest database version and that
 * the archive exists, then starts a background task. The task first writes the archive from assets
 * to the app data folder, because ZipFile needs a real file path. It then opens that copy and
 * saves each entry into the shared ImageLoader disk cache under its URL-decoded name. A static
 * flag stops a second task from copying while one is already running.
 */
package pl.wm.mobilneapi.ui.helpers;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import pl.wm.mobilneapi.Configuration;
import pl.wm.mobilneapi.util.Versions;

public class AssetsImageManager {
    private final static String FILENAME = "pictures.zip";

    /**
     * Copies the pictures archive from assets into the image disk cache
     * when the assets hold the newest database version.
     */
    public static void init(final Context context, final Configuration configuration) {
        if (Versions.isNewestVersionInAssets(configuration.getDatabaseVersion(), configuration.getDatabaseName())) {
            if (hasAssetsFile(context)) {
                copyAssetsFile(context);
            }
        }
    }

    /**
     * Probes for the archive by opening it and closing it at once; a missing asset throws
     * IOException, which is logged, and the method returns false.
     */
    private static boolean hasAssetsFile(final Context context) {
        boolean fileExist = false;
        try {
            context.getResources().getAssets().open(FILENAME).close();
            fileExist = true;
        } catch (final IOException eia) {
            eia.printStackTrace();
        }
        return fileExist;
    }

    public static void copyAssetsFile(final Context context) {
        // Runs off the main thread through AsyncTask, so this returns before any copying is done.
        new CopyTask(context).execute();
    }

    private static class CopyTask extends AsyncTask<Void, Void, Void> {

        private Context context;
        /**
         * Read from the ImageLoader singleton when the task is built, on the calling thread, and
         * used later on the background thread.
         */
        private DiskCache diskCache;
        /**
         * Shared by every task instance; while a copy runs, an overlapping task skips all work and
         * returns at once.
         */
        private static boolean isCopying = false;

        public CopyTask(final Context context) {
            this.context = context;
            diskCache = ImageLoader.getInstance().getDiskCache();
        }

        @Override
        protected Void doInBackground(final Void... params) {
            if (!isCopying) {
                isCopying = true;
                // The order matters: copyZipAssets opens the file that copyZipFile has just
                // written.
                copyZipFile(context);
                copyZipAssets(context, diskCache);
                isCopying = false;
            }
            return null;
        }

        /**
         * Copies the pictures archive from the assets folder to the application data folder.
         */
        public static void copyZipFile(final Context context) {
            // Copies in 1 KB chunks; read returns -1 at end of stream, which ends the loop.
            final byte[] buffer = new byte[1024];
            int length;
            InputStream zipInputFile = null;
            OutputStream zipOutputFile = null;
            try {
                zipInputFile = context.getAssets().open(FILENAME);
                zipOutputFile = new FileOutputStream(getPath(context) + File.separator + FILENAME);
                // transfer bytes from the inputfile to the outputfile
                while ((length = zipInputFile.read(buffer)) > 0) {
                    zipOutputFile.write(buffer, 0, length);
                    zipOutputFile.flush();
                }
                // Close the streams
                zipInputFile.close();
                zipOutputFile.close();
            } catch (final IOException e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeSilently(zipInputFile);
                IoUtils.closeSilently(zipOutputFile);
            }
        }

        public static String getPath(final Context context) {
            // API 17 and later take the data directory from ApplicationInfo; older builds use the
            // conventional /data/data/<package>/ path. Both results end in a slash.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return context.getApplicationInfo().dataDir + "/";
            } else {
                return "/data/data/" + context.getPackageName() + "/";
            }
        }

        private static void copyZipAssets(final Context context, final DiskCache diskCache) {
            ZipEntry zipEntry;
            ZipFile zipFile = null;
            Enumeration<? extends ZipEntry> entries = null;
            try {
                // If the copied archive is missing or unreadable, the error is logged, entries
                // stays null and nothing is cached.
                zipFile = new ZipFile(getPath(context) + File.separator + FILENAME);
                entries = zipFile.entries();
            } catch (final IOException e) {
                e.printStackTrace();
            }
            if (entries != null) {
                while (entries.hasMoreElements()) {
                    InputStream sis = null;
                    OutputStream sos = null;
                    boolean isOpen = false;
                    try {
                        zipEntry = entries.nextElement();
                        sis = zipFile.getInputStream(zipEntry);
                        copyFile(sis, diskCache, URLDecoder.decode(zipEntry.getName(), "UTF-8"));
                    } catch (final IOException e) {

                    } finally {
                        if (sis != null) {
                            try {
                                sis.close();
                            } catch (final IOException e) {
                            }
                        }

                        if (isOpen) {
                            try {
                                sos.close();
                            } catch (final IOException e) {
                            }

                        }
                    }

                }
            }
            IoUtils.closeSilently(zipFile);
        }

        private static void copyFile(final InputStream sourceInputStream, final DiskCache diskCache, final String name)
                throws IOException {
            // The listener always returns true, which lets the copy run to the end.
            diskCache.save(name, sourceInputStream, new IoUtils.CopyListener() {
                @Override
                public boolean onBytesCopied(int current, int total) {
                    return true;
                }
            });
        }

    }
}
