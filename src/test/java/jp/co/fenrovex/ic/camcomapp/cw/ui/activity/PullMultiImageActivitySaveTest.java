/*
 * Drives the app from launch to the pull grid with both card images selected, then checks what
 * Save, Share and a nearly full storage do. setUp writes a two-image card into a temporary folder
 * and points camera.folder at it. It stores the Resize preference, waits for the connected
 * surface, opens the grid and selects cells 0 and 1. It then records the files already in the save
 * folder, so saved() reports only what a test adds. Each test answers the dialogs through
 * host.press and inspects the save folder, HostMediaScanner.registered() and host.outside.
 */
package jp.co.fenrovex.ic.camcomapp.cw.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.fenrovex.ic.camcomapp.cw.AppHost;
import jp.co.fenrovex.ic.camcomapp.cw.CameraCard;
import jp.co.fenrovex.ic.camcomapp.cw.HostMediaScanner;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataDefine;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataManager;
import jp.co.fenrovex.ic.camcomapp.cw.util.HorizontalProgressDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * From the grid in save mode with the camera's two images selected, Save, Share and a
 * device with too little free storage. The user's setting asks for the size on each save.
 */
@RunWith(RobolectricTestRunner.class)
public class PullMultiImageActivitySaveTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final AppHost host = new AppHost();
    private File[] shots;
    /**
     * Save-folder contents before any test action; saved() subtracts them, and it is still null
     * during setUp's own call to saved(), so that call returns everything present.
     */
    private List<File> before;

    @Before
    public void selectTheCamerasTwoImagesInSaveMode() throws Exception {
        File card = tmp.newFolder("CARD");
        // Both are 800x600, the size the Share test expects to see reduced to 640x480.
        shots = new File[] {
            CameraCard.jpeg(card, "IMG_0001.JPG", 800, 600, "2026:03:04 05:06:07"),
            CameraCard.jpeg(card, "IMG_0002.JPG", 800, 600, "2026:03:04 05:07:00"),
        };
        // Set before the app starts and cleared in endTheProcess, so no later test sees this card.
        System.setProperty("camera.folder", card.getPath());
        // commit() writes synchronously, so the value is stored before startToWaitingScreen
        // launches the app.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("Resize", "-1").commit();
        SplashActivity splash = host.startToWaitingScreen();
        assertTrue(host.runUntil(() -> splash.getCurrentSurfaceType() == SplashActivity.SurfaceType.CONNECTED_VIEW, 8000));
        host.tap("topmenu_pull");
        // The grid only counts as ready once the second image's thumbnail path is set, so the taps
        // below hit loaded cells.
        assertTrue(host.runUntil(() -> host.top() instanceof PullMultiImageActivity
                && DataManager.getInstance().getImageObjectPosition(1).getThumbnailPath() != null, 8000));
        // MENU enters save mode, then cells 0 and 1 are tapped; the top bar must read the count
        // label followed by 2.
        host.key(KeyEvent.KEYCODE_MENU);
        host.tapItem("thumbnailGrid", 0);
        host.tapItem("thumbnailGrid", 1);
        assertEquals(host.app.getString(R.string.PullImage_NavigationBar_SelectImageCount) + " 2", topText());
        before = saved();
    }

    @After
    public void endTheProcess() {
        host.shutdown();
        System.clearProperty("camera.folder");
    }

    private String topText() {
        return ((TextView) host.top().findViewById(R.id.topText)).getText().toString();
    }

    /** The files in the app's folder that this test's save added, in name (capture time) order. */
    private List<File> saved() {
        // listFiles returns null when the folder does not exist yet, which the next line turns
        // into an empty array.
        File[] files = new File(DataDefine.getPathSave()).listFiles(File::isFile);
        List<File> added = new ArrayList<>(Arrays.asList(files == null ? new File[0] : files));
        if (before != null) {
            // removeAll compares File objects by path, so only files with new paths remain.
            added.removeAll(before);
        }
        added.sort(null);
        return added;
    }

    @Test
    public void savingWritesTheCamerasImagesAndRegistersThemWithTheGallery() throws Exception {
        host.tap("save_actionbutton");
        host.press(AlertDialog.BUTTON_POSITIVE); // the size asked for: "No resizing", as checked
        // The top text changing from the selection count back to the card folder's name is taken
        // as the end of the save, with a limit of 15000.
        assertTrue(host.runUntil(() -> topText().equals("CARD"), 15000));

        // getShownDialogs keeps dialogs already dismissed, so this holds even though the progress
        // dialog is gone by now.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof HorizontalProgressDialog));
        List<File> files = saved();
        assertEquals(2, files.size());
        for (int i = 0; i < 2; i++) {
            // With no resizing, each saved file must be a byte-for-byte copy of the card file at
            // the same index.
            assertArrayEquals(Files.readAllBytes(shots[i].toPath()), Files.readAllBytes(files.get(i).toPath()));
            // registered() maps each registered Uri to a path; the save must have added both new
            // paths.
            assertTrue(HostMediaScanner.registered().containsValue(files.get(i).getPath()));
        }
    }

    @Test
    public void sharingSendsTheSavedImagesUrisAtTheChosenSize() {
        host.tap("share_actionbutton");
        ShadowDialog.getLatestDialog().findViewById(R.id.resize_small).performClick();
        host.press(AlertDialog.BUTTON_POSITIVE);
        host.press(AlertDialog.BUTTON_POSITIVE); // the privacy notice
        assertTrue(host.runUntil(() -> !host.outside.isEmpty(), 15000));

        Intent send = host.outside.get(0);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        List<File> files = saved();
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        for (int i = 0; i < 2; i++) {
            // The Uri at index i in EXTRA_STREAM must be the one registered for saved file i, so
            // the share carries the saved copies in saved() order.
            assertEquals(files.get(i).getPath(), HostMediaScanner.registered().get(uris.get(i)));
            BitmapFactory.Options size = new BitmapFactory.Options();
            // inJustDecodeBounds fills only outWidth and outHeight without decoding any pixels.
            size.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(files.get(i).getPath(), size);
            // Small turns the 800x600 card images into 640x480, keeping their 4:3 shape.
            assertEquals(640, size.outWidth);
            assertEquals(480, size.outHeight);
        }
    }

    @Test
    public void tooLittleFreeStorageShowsItsMessageAndSavesNothing() {
        // 16 available blocks out of 1024 on the storage path is the low-space condition this test
        // sets up.
        ShadowStatFs.registerStats(DataDefine.getPathSdcard(), 1024, 16, 16);
        // Counted first, so the last check can show that the refused save registered nothing.
        int registered = HostMediaScanner.registered().size();
        host.tap("save_actionbutton");
        host.press(AlertDialog.BUTTON_POSITIVE);
        // A fixed second of runFor instead of runUntil; the latest dialog is read afterwards,
        // whatever it is.
        host.runFor(1000);

        AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(message.isShowing());
        assertEquals(host.app.getString(R.string.Message_UIAlert_NoStorage), shadowOf(message).getMessage().toString());
        assertEquals(0, saved().size());
        assertEquals(registered, HostMediaScanner.registered().size());
        host.press(AlertDialog.BUTTON_POSITIVE);
        host.key(KeyEvent.KEYCODE_BACK); // out of save mode, which outlives the screen
    }
}
