/*
 * Reads a JPEG's Exif, from a byte buffer or else a file path, and copies its orientation, capture
 * date, pixel size, geotag flag and thumbnail range into the ALIPLExifData setters; the start and
 * end calls do nothing and return 0. Each query opens its input twice: first to check the two-byte
 * JPEG start marker, then for ExifInterface.
 */
package com.fenrovex.ALIPL;

import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Stand-in for the native image library ALCIOS (stubs/native/ALCIOS.c forwards its JNI calls here).
 * It reads the Exif of a JPEG file or buffer with Android's ExifInterface into the
 * ALIPLExifData setters that the native library fills. Results are ALCIOS codes: 0 success,
 * 4 invalid parameter, 11 not supported (not a JPEG).
 */
final class ALCIOSStandIn {
    private static final int OK = 0;
    private static final int INVALID_PARAMETER = 4;
    private static final int NOT_SUPPORTED = 11;

    private ALCIOSStandIn() {
    }

    static int StartLCIOS() {
        return OK;
    }

    static int EndLCIOS() {
        return OK;
    }

    static int GetImagePropertiesForALIPL(String path, byte[] buf, long size, ALIPLExifData out) {
        if (out == null || (path == null && buf == null)) {
            return INVALID_PARAMETER;
        }
        try (InputStream head = open(path, buf, size)) {
            if (head.read() != 0xFF || head.read() != 0xD8) {
                return NOT_SUPPORTED;
            }
        } catch (IOException e) {
            return INVALID_PARAMETER;
        }
        try (InputStream in = open(path, buf, size)) {
            ExifInterface exif = new ExifInterface(in);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            out.IsRotationInfo(orientation != ExifInterface.ORIENTATION_UNDEFINED);
            out.RotationAngle(orientation);
            String date = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
            if (date == null) {
                date = exif.getAttribute(ExifInterface.TAG_DATETIME);
            }
            if (date != null) {
                try {
                    out.CaptureData(new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(date));
                    out.IsCaptureDate(true);
                } catch (ParseException e) {
                    out.IsCaptureDate(false);
                }
            }
            int width = exif.getAttributeInt(ExifInterface.TAG_PIXEL_X_DIMENSION,
                    exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0));
            int height = exif.getAttributeInt(ExifInterface.TAG_PIXEL_Y_DIMENSION,
                    exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0));
            out.ImgWidth((short) width);
            out.ImgHeight((short) height);
            out.IsGeoTag(exif.getLatLong(new float[2]));
            long[] thumb = exif.getThumbnailRange();
            if (thumb != null) {
                out.ThmOffset((int) thumb[0]);
                out.ThmSize((int) thumb[1]);
                out.ThmWidth((short) exif.getAttributeInt(ExifInterface.TAG_THUMBNAIL_IMAGE_WIDTH, 160));
                out.ThmHeight((short) exif.getAttributeInt(ExifInterface.TAG_THUMBNAIL_IMAGE_LENGTH, 120));
            }
            out.IsValidData(true);
            return OK;
        } catch (IOException | RuntimeException e) {
            return NOT_SUPPORTED;
        }
    }

    private static InputStream open(String path, byte[] buf, long size) throws IOException {
        if (buf != null) {
            return new ByteArrayInputStream(buf, 0, (int) Math.min(buf.length, size > 0 ? size : buf.length));
        }
        return new FileInputStream(path);
    }
}
