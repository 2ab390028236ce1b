/*
 * Builds small JPEG files that look like camera shots for a card folder. noiseJpeg encodes seeded
 * random pixels. jpeg splices an Exif APP1 segment right after the main image's SOI marker, writes
 * the file, then lets ExifInterface add the capture date. The segment holds a fixed big-endian
 * TIFF block with an Orientation tag and a 160x120 thumbnail.
 */
package jp.co.fenrovex.ic.camcomapp.cw;

import android.media.ExifInterface;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Random;

import javax.imageio.ImageIO;

/** Camera-like JPEG files for the stand-in camera's card folder. */
public final class CameraCard {
    private CameraCard() {
    }

    private static byte[] noiseJpeg(int width, int height, long seed) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(seed);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /**
     * A camera-like JPEG: Exif with a 160x120 thumbnail (IFD1) and the capture date. Each name gets
     * its own picture and thumbnail.
     */
    public static File jpeg(File card, String name, int width, int height, String date) throws IOException {
        // Seeding from the name makes each file repeatable and different between names; the
        // thumbnail's seed is one more, so it differs from the main picture.
        byte[] main = noiseJpeg(width, height, name.hashCode());
        byte[] thumbnail = noiseJpeg(160, 120, name.hashCode() + 1L);
        ByteBuffer tiff = ByteBuffer.allocate(56 + thumbnail.length);
        // An 8-byte header points to IFD0 at 8. IFD0 has one Orientation entry (SHORT 1,
        // left-justified in its value field) and links to IFD1 at 26. IFD1's two entries give the
        // thumbnail's offset, 56, and its length.
        tiff.put(new byte[] {'M', 'M', 0, 42}).putInt(8);
        tiff.putShort((short) 1).putShort((short) 0x0112).putShort((short) 3).putInt(1).putInt(1 << 16).putInt(26);
        tiff.putShort((short) 2).putShort((short) 0x0201).putShort((short) 4).putInt(1).putInt(56);
        tiff.putShort((short) 0x0202).putShort((short) 4).putInt(1).putInt(thumbnail.length).putInt(0);
        tiff.put(thumbnail);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(main, 0, 2);
        file.write(new byte[] {(byte) 0xFF, (byte) 0xE1});
        // The length counts itself and the six-byte Exif header. A 5000-byte thumbnail gives 2 + 6
        // + 5056 = 5064, and the value must fit in two bytes.
        file.write(ByteBuffer.allocate(2).putShort((short) (2 + 6 + tiff.capacity())).array());
        file.write(new byte[] {'E', 'x', 'i', 'f', 0, 0});
        file.write(tiff.array());
        file.write(main, 2, main.length - 2);
        File jpeg = new File(card, name);
        Files.write(jpeg.toPath(), file.toByteArray());
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, date);
        exif.saveAttributes();
        return jpeg;
    }
}
