/*
 * Chooses a folder for app pictures and saves bitmaps there as PNG. It prefers the app's external
 * files folder and falls back to internal storage.
 */
package com.mirazo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's folder for pictures (avatar), on external storage when it is mounted.
 */
public class SDCardUtils {

    public static String getSavePath(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalFilesDir(null);
        }
        // getExternalFilesDir can return null even when storage is mounted, so this check covers
        // that case as well as unmounted storage.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Writes the bitmap as PNG into getSavePath under the given name.
     */
    public static boolean saveBitmap(Context context, String name, Bitmap bitmap) {
        File dir = new File(getSavePath(context));
        if (!dir.exists()) {
            // The result of mkdirs is ignored. If the folder cannot be made, opening the stream
            // throws and false is returned.
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, name));
            // The quality value does not matter for lossless PNG; the result is compress's success
            // flag. An existing file with the same name is overwritten.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // The stream is closed on every path, and a failed close is only printed without
            // changing the returned value.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
