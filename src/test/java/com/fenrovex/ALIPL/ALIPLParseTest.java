/*
 * Checks the ALIPL Exif parser against JPEG bytes. One test writes a real image with known Exif
 * tags and expects ParseByALCIOS to return those values. The other expects text and empty input to
 * fail with the library's packed error codes. Each parse goes through a fresh parser from the
 * factory.
 */
package com.fenrovex.ALIPL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.ExifInterface;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ALIPLParseTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * GetIParse fills a one-element out array. The assertion fails the test at once if the factory
     * reports an error, so callers always get a parser.
     */
    private static IALIPLParser parser() {
        IALIPLParser[] parser = new IALIPLParser[1];
        assertFalse(ALIPL.GetIParse(parser).IsError());
        return parser[0];
    }

    @Test
    public void parsesCaptureDateOrientationAndSizeOfAJpeg() throws Exception {
        File jpeg = tmp.newFile("IMG_0001.JPG");
        // ImageIO writes a plain 64x48 JPEG. ExifInterface then adds the tags to check, and
        // saveAttributes rewrites the file before its bytes are read back.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "2026:03:04 05:06:07");
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.setAttribute(ExifInterface.TAG_PIXEL_X_DIMENSION, "64");
        exif.setAttribute(ExifInterface.TAG_PIXEL_Y_DIMENSION, "48");
        exif.saveAttributes();
        byte[] data = Files.readAllBytes(jpeg.toPath());

        IALIPLExifData[] out = new IALIPLExifData[1];
        assertFalse(parser().ParseByALCIOS(data, out, data.length).IsError());

        // The expected Date is parsed in the JVM's default time zone, so this passes only if the
        // parser also reads the Exif time as local time.
        assertEquals(new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse("2026:03:04 05:06:07"),
                out[0].CaptureDate());
        // The parsed rotation must equal the orientation tag exactly as written above.
        assertEquals(6, out[0].RotationAngle());
        assertEquals(64, out[0].ImgWidth());
        assertEquals(48, out[0].ImgHeight());
    }

    @Test
    public void rejectsDataThatIsNotAJpegAndEmptyData() {
        IALIPLExifData[] out = new IALIPLExifData[1];
        byte[] text = "not an image".getBytes();
        ALIPLError err = parser().ParseByALCIOS(text, out, text.length);
        assertTrue(err.IsError());
        // The expected code holds the ALIPL module value in the upper 16 bits and the error kind
        // in the lower bits, built with the same shift and OR.
        assertEquals((carpErrorEnum.ALIPL << 16) | carpErrorEnum.NOT_SUPPORTED, err.m_errorCode);
        assertEquals(null, out[0]);

        // Zero-length input is reported as an invalid parameter rather than as an unsupported
        // format.
        err = parser().ParseByALCIOS(new byte[0], out, 0);
        assertEquals((carpErrorEnum.ALIPL << 16) | carpErrorEnum.INVALID_PARAMETER, err.m_errorCode);
    }
}
