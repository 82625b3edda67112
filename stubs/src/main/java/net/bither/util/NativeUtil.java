/*
 * Stand-in for bither's NativeUtil (net.bither.util, a libjpeg JNI wrapper), because no registry
 * serves it: compressBitmap writes the bitmap as a JPEG (quality 50) to the path before it returns.
 */
package net.bither.util;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public class NativeUtil {

    public static void compressBitmap(Bitmap bitmap, String fileName) {
        try (FileOutputStream out = new FileOutputStream(fileName)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
