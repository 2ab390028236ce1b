/*
 * Puts three geotagged JPEGs in a camera card folder, connects the app and opens the pull grid. It
 * selects the first and third images in save mode and runs the location delete. It then checks
 * that only those two lost their geotags and that the progress dialog counted two of two.
 */
package jp.co.fenrovex.ic.camcomapp.cw.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.ExifInterface;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import jp.co.fenrovex.ic.camcomapp.cw.AppHost;
import jp.co.fenrovex.ic.camcomapp.cw.CameraCard;
import jp.co.fenrovex.ic.camcomapp.cw.ui.activity.PullMultiImageActivity;
import jp.co.fenrovex.ic.camcomapp.cw.ui.activity.R;
import jp.co.fenrovex.ic.camcomapp.cw.ui.activity.SplashActivity;
import jp.co.fenrovex.ic.camcomapp.cw.util.HorizontalProgressDialog;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The "delete location" of the pull grid's save mode clears the selected images' geotags on the camera. */
@RunWith(RobolectricTestRunner.class)
public class GpsInfoClearHandlerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final AppHost host = new AppHost();

    @After
    public void endTheProcess() {
        // Ending every activity and service, and clearing the card property, keeps this run's app
        // and camera folder out of the next test.
        host.shutdown();
        System.clearProperty("camera.folder");
    }

    private static boolean geotagged(File image) throws IOException {
        // getLatLong answers true only when the Exif holds a usable latitude and longitude.
        return new ExifInterface(image.getPath()).getLatLong(new float[2]);
    }

    @Test
    public void deleteLocationClearsTheSelectedImagesGeotags() throws IOException {
        File card = tmp.newFolder("CARD");
        File[] images = new File[3];
        for (int i = 0; i < images.length; i++) {
            images[i] = CameraCard.jpeg(card, "IMG_000" + (i + 1) + ".JPG", 64, 48, "2026:03:04 05:0" + i + ":00");
            ExifInterface exif = new ExifInterface(images[i].getPath());
            // Degree, minute and second rationals: 35/1,6/1,0/1 is 35° 6'. Every image gets the
            // same position.
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "35/1,6/1,0/1");
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "139/1,30/1,0/1");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
            exif.saveAttributes();
        }
        // The camera reads its card folder from this property, so it is set before the app starts.
        System.setProperty("camera.folder", card.getPath());
        SplashActivity splash = host.startToWaitingScreen();
        assertTrue(host.runUntil(() -> splash.getCurrentSurfaceType() == SplashActivity.SurfaceType.CONNECTED_VIEW, 10000));
        host.tap("topmenu_pull");
        // Three children means all three thumbnails show, so positions 0 and 2 below exist.
        assertTrue(host.runUntil(() -> host.top() instanceof PullMultiImageActivity
                && ((GridView) host.top().findViewById(R.id.thumbnailGrid)).getChildCount() == 3, 10000));

        // The menu key enters save mode, where item taps select images. The asserts expect
        // positions 0 and 2 to be IMG_0001 and IMG_0003.
        host.key(KeyEvent.KEYCODE_MENU);
        host.tapItem("thumbnailGrid", 0);
        host.tapItem("thumbnailGrid", 2);
        host.tap("location_actionbutton");
        TextView title = host.top().findViewById(R.id.topText);
        // The test waits for the title to show the folder name before it reads the progress dialog
        // and the files.
        assertTrue(host.runUntil(() -> "CARD".equals(title.getText().toString()), 10000));

        HorizontalProgressDialog progress = (HorizontalProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, progress.getTextMax());
        assertEquals(2, progress.getTextProgress());
        assertFalse(geotagged(images[0]));
        assertTrue(geotagged(images[1]));
        assertFalse(geotagged(images[2]));
    }
}
