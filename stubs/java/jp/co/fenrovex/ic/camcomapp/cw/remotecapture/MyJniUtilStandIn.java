package jp.co.fenrovex.ic.camcomapp.cw.remotecapture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the native library MyJniUtil (stubs/native/MyJniUtil.c forwards its JNI calls
 * here). It scales an image to the asked width and height, turns it clockwise by the asked
 * degrees and writes it as a JPEG file, with Android's Bitmap calls. Results: 0 success,
 * -1 failure.
 */
final class MyJniUtilStandIn {
    private static final int OK = 0;
    private static final int FAILED = -1;
    private static final int JPEG_QUALITY = 90;

    private MyJniUtilStandIn() {
    }

    /**
     * @param bitmap source image of swi x shi pixels, left as it is
     * @param path   file written
     * @param dwi    width before the rotation
     * @param dhi    height before the rotation
     * @param rot    clockwise degrees (0, 90, 180, 270)
     */
    static int resizeBitmapJNI(Bitmap bitmap, String path, int dwi, int dhi, int swi, int shi, int rot) {
        if (bitmap == null || bitmap.isRecycled() || path == null || dwi <= 0 || dhi <= 0
                || swi <= 0 || shi <= 0 || swi > bitmap.getWidth() || shi > bitmap.getHeight()) {
            return FAILED;
        }
        Bitmap src = bitmap;
        if (swi != bitmap.getWidth() || shi != bitmap.getHeight()) {
            src = Bitmap.createBitmap(bitmap, 0, 0, swi, shi);
        }
        return write(src, bitmap, path, dwi, dhi, rot);
    }

    static int resizeJpegJNI(String srcPath, String dstPath, int dwi, int dhi, int rot) {
        if (srcPath == null || dstPath == null || dwi <= 0 || dhi <= 0) {
            return FAILED;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return FAILED;
        }
        // Decodes at the largest power-of-two reduction that still covers the asked size.
        int sample = 1;
        while (options.outWidth / (sample * 2) >= dwi && options.outHeight / (sample * 2) >= dhi) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap src = BitmapFactory.decodeFile(srcPath, options);
        if (src == null) {
            return FAILED;
        }
        return write(src, null, dstPath, dwi, dhi, rot);
    }

    /** Scales and turns src, writes the JPEG, and recycles the bitmaps it made (not keep). */
    private static int write(Bitmap src, Bitmap keep, String path, int dwi, int dhi, int rot) {
        Bitmap scaled = Bitmap.createScaledBitmap(src, dwi, dhi, true);
        Bitmap out = scaled;
        if (rot % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rot);
            out = Bitmap.createBitmap(scaled, 0, 0, dwi, dhi, matrix, true);
        }
        try (FileOutputStream stream = new FileOutputStream(path)) {
            return out.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, stream) ? OK : FAILED;
        } catch (IOException e) {
            return FAILED;
        } finally {
            for (Bitmap b : new Bitmap[] {out, scaled, src}) {
                if (b != keep && !b.isRecycled()) {
                    b.recycle();
                }
            }
        }
    }
}
