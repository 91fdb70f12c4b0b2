package com.prirerix.meucodigoaberto.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap to file helpers.
 */
public class ImageResizer {

    /**
     * Writes the bitmap as a JPEG (quality 90) to name.jpg in the cache folder; null on failure.
     */
    public static File img2File(Context context, Bitmap bitmap, String name) {
        File file = new File(context.getCacheDir(), name + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            return file;
        } catch (IOException e) {
            Log.e("ImageResizer", "Could not write " + file, e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
