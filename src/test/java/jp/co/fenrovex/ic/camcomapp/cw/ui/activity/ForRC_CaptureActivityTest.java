/*
 * Drives remote capture from launch through AppHost, with the camera's card set to a temporary
 * folder. Each test opens ForRC_CaptureActivity the way a user does and waits until the
 * available-shots text is filled. It then presses the shutter, opens the picture view, moves the
 * zoom slider or goes home, and checks the views, the EOS camera library and the notifier state.
 * Views are looked up by resource-id name on whichever activity is on top, so the helpers act on
 * the current screen.
 */
package jp.co.fenrovex.ic.camcomapp.cw.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSItem;

import java.io.File;
import java.lang.reflect.Field;

import jp.co.fenrovex.ic.camcomapp.cw.AppHost;
import jp.co.fenrovex.ic.camcomapp.cw.CameraCard;
import jp.co.fenrovex.ic.camcomapp.cw.listener.RcEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.remotecapture.PictureViewSlideView;
import jp.co.fenrovex.ic.camcomapp.cw.remotecapture.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Remote shooting from the connected screen: topmenu_rc, the lens notice, RC4CW connecting the
 * camera library to the stand-in camera, and ForRC_CaptureActivity with its shutter, thumbnail
 * list, picture view and zoom slider.
 */
@RunWith(RobolectricTestRunner.class)
public class ForRC_CaptureActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Runs the app's activities and main looper; it is shut down after each test, and the camera
     * property is cleared at the same time.
     */
    private final AppHost host = new AppHost();

    @After
    public void endTheProcess() {
        host.shutdown();
        System.clearProperty("camera.folder");
    }

    /**
     * Resolves the id by its name in the app package. The result is cast to whatever view type the
     * caller assigns, so a wrong type fails only at that assignment.
     */
    private <T extends View> T view(String idName) {
        return host.top().findViewById(host.app.getResources().getIdentifier(idName, "id", host.app.getPackageName()));
    }

    private String text(String idName) {
        return ((TextView) view(idName)).getText().toString();
    }

    /**
     * From the start with the camera of that card to the remote capture screen, as the user goes,
     * until the camera's properties show.
     */
    private void openRemoteCapture(File card) {
        System.setProperty("camera.folder", card.getPath());
        SplashActivity splash = host.startToWaitingScreen();
        // Allows up to 8 s for the camera to connect, then goes through the rc menu and its
        // notice, then allows up to 8 s more for the capture screen.
        assertTrue(host.runUntil(() -> splash.getCurrentSurfaceType() == SplashActivity.SurfaceType.CONNECTED_VIEW, 8000));
        host.tap("topmenu_rc");
        host.press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(host.runUntil(() -> host.top() instanceof ForRC_CaptureActivity, 8000));
        // The shots text stays empty until the camera's properties arrive, so a filled text marks
        // the screen as ready.
        assertTrue(host.runUntil(() -> !text("capture_property_available_shots_text").isEmpty(), 5000));
    }

    /** A press of the shutter: finger down, then up. */
    private void pressShutter() {
        View shutter = view("capture_release_sw");
        // Each action is dispatched and then the looper is run, so the down is handled before the
        // up arrives.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            shutter.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
            host.run();
        }
    }

    /** The picture the picture view holds in its one slot. */
    private Bitmap shownPicture() {
        try {
            // Reads the private mBitmaps array of the PictureViewSlideView that is the frame
            // layout's first child; slot 0 holds the picture on show. A missing field becomes a
            // test failure.
            Field slots = PictureViewSlideView.class.getDeclaredField("mBitmaps");
            slots.setAccessible(true);
            return ((Bitmap[]) slots.get(((ViewGroup) view("capture_pictureview_frame_layout")).getChildAt(0)))[0];
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aShotShowsTheCameraNextFileAsThumbnailAndPictureAndExitReturnsToTheConnectedScreen() throws Exception {
        File card = tmp.newFolder("card");
        File next = CameraCard.jpeg(card, "IMG_0001.JPG", 640, 480, "2024:05:01 10:00:00");
        ExifInterface exif = new ExifInterface(next.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");   // held upright: shown turned a quarter
        exif.saveAttributes();
        CameraCard.jpeg(card, "IMG_0002.JPG", 480, 320, "2024:05:01 10:01:00");
        openRemoteCapture(card);
        // Two files on the card give two available shots.
        assertEquals("[ 2 ]", text("capture_property_available_shots_text"));

        pressShutter();
        Gallery thumbnails = view("capture_thumbnail_gallery");
        assertTrue(host.runUntil(() -> thumbnails.getCount() == 1, 5000));
        // The shot takes the first card file, IMG_0001.JPG, and afterwards one fewer shot remains.
        EOSItem shot = (EOSItem) thumbnails.getItemAtPosition(0);
        assertEquals("IMG_0001.JPG", shot.getItemName());
        assertTrue(host.runUntil(() -> "[ 1 ]".equals(text("capture_property_available_shots_text")), 5000));
        host.tap("capture_thumbnail_button");
        // Tapping the thumbnail button is what fills in the shot's thumbnail path.
        assertTrue(host.runUntil(() -> shot.getThumbnailPath() != null, 5000));

        thumbnails.performItemClick(thumbnails.getChildAt(0), 0, 0);
        assertTrue(view("capture_pictureview_layout").isShown());
        // The shot's thumbnail first, then its picture, downloaded and turned upright.
        assertEquals(120, shownPicture().getWidth());
        assertEquals(160, shownPicture().getHeight());
        assertTrue(host.runUntil(() -> shownPicture().getWidth() == 480 && shownPicture().getHeight() == 640, 8000));

        host.tap("capture_pictureview_close_button");
        host.tap("capture_home_button");
        assertTrue(host.runUntil(() -> host.top() instanceof SplashActivity, 5000));
        assertEquals(SplashActivity.SurfaceType.CONNECTED_VIEW, ((SplashActivity) host.top()).getCurrentSurfaceType());
        // Going home disconnects the camera library within 3 s and stops the remote-capture event
        // notifier.
        assertTrue(host.runUntil(() -> EOSCore.getInstance().getConnectedCamera() == null, 3000));
        assertFalse(RcEventNotifier.getInstance().get__isRun());
    }

    @Test
    public void theZoomSliderSetsTheCameraZoomAfterItsDelay() throws Exception {
        File card = tmp.newFolder("card");
        CameraCard.jpeg(card, "IMG_0001.JPG", 640, 480, "2024:05:01 10:00:00");
        openRemoteCapture(card);
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        SeekBar slider = view("rcuipartsZoomSlider__seekBar4Zoom");

        // Each tele tap moves the slider by one at once. The camera zoom stays 0 until the
        // slider's delay has passed, then reaches 2 within 3 s, and the slider still reads 2
        // afterwards.
        host.tap("rcuipartsZoomSlider__btn4Tele");
        host.tap("rcuipartsZoomSlider__btn4Tele");
        assertEquals(2, slider.getProgress());
        assertEquals(0, camera.getDCZoom().getData_asInt(-1));
        assertTrue(host.runUntil(() -> camera.getDCZoom().getData_asInt(-1) == 2, 3000));
        assertEquals(2, slider.getProgress());
    }

    @Test
    public void aShotTheCameraRefusesShowsTheAppsError() throws Exception {
        // An empty card gives zero available shots. The shutter then brings up the app's
        // capture-failed toast, no thumbnail is added, and the capture screen stays on top.
        openRemoteCapture(tmp.newFolder("card"));
        assertEquals("[ 0 ]", text("capture_property_available_shots_text"));

        pressShutter();
        String failed = host.app.getString(R.string.msg_capture_failed);
        assertTrue(host.runUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(0, ((Gallery) view("capture_thumbnail_gallery")).getCount());
        assertTrue(host.top() instanceof ForRC_CaptureActivity);
    }
}
