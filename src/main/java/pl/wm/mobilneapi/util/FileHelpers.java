package pl.wm.mobilneapi.util;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File utilities of the library: text of an asset, and copying or moving downloaded files.
 */
public final class FileHelpers {

    private FileHelpers() {}

    /**
     * The whole asset as UTF-8 text, or null when it cannot be read.
     */
    public static String readAsset(AssetManager assetManager, String path) {
        try {
            InputStream in = assetManager.open(path);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(in, out);
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Copies source over destination, creating the destination's folder. False when it failed.
     */
    public static boolean copyFile(String source, String destination) {
        File target = new File(destination);
        if (target.getParentFile() != null) target.getParentFile().mkdirs();
        try {
            InputStream in = new FileInputStream(source);
            try {
                OutputStream out = new FileOutputStream(target);
                try {
                    copy(in, out);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Renames source to destination, replacing it; copies and deletes when a rename is not
     * possible (another file system). False when the file is not in place afterwards.
     */
    public static boolean moveFile(String source, String destination) {
        File from = new File(source);
        File to = new File(destination);
        if (!from.isFile()) return false;
        if (to.getParentFile() != null) to.getParentFile().mkdirs();
        if (from.renameTo(to)) return true;
        return copyFile(source, destination) && from.delete();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) > 0) {
            out.write(buffer, 0, length);
        }
    }
}
