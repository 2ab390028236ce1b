/*
 * Checks MyUtilLib.resizeBitmap against files in a temporary folder. A successful call returns 0
 * and writes a JPEG whose decoded bounds show the target size with the rotation applied. A path
 * whose directory does not exist returns non-zero and leaves the source bitmap unrecycled.
 */
package jp.co.fenrovex.ic.camcomapp.cw.remotecapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyUtilLibTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void resizeBitmapWritesAFileOfTheAskedSizeTurnedByTheAskedDegrees() {
        Bitmap source = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        File out = new File(tmp.getRoot(), "eosremote.jpg");

        // The target is 32x24 from a 64x48 source turned 90 degrees, so the written file reads
        // back 24 wide and 32 high.
        assertEquals(0, MyUtilLib.resizeBitmap(source, out.getPath(), 32, 24, 64, 48, 90));

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded: no pixels are loaded, but outWidth and outHeight are still
        // filled.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(out.getPath(), options);
        assertEquals(24, options.outWidth);
        assertEquals(32, options.outHeight);
    }

    @Test
    public void resizeBitmapReportsAFileItCannotWriteAndKeepsTheSource() {
        Bitmap source = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // Nothing creates the missing subdirectory, so the write cannot succeed.
        String noDir = new File(tmp.getRoot(), "missing/eosremote.jpg").getPath();

        assertNotEquals(0, MyUtilLib.resizeBitmap(source, noDir, 32, 24, 64, 48, 0));
        // On failure the caller shows the source as it is.
        assertFalse(source.isRecycled());
    }
}
