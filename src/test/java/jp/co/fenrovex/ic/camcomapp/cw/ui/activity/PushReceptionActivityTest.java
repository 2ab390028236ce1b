/*
 * Sets up a card in a temporary folder and a push-mode camera through system properties. It then
 * follows the app from the waiting screen through reception to the push single and multi views. In
 * both tests, pushingCamera() is called before startToWaitingScreen, and endTheProcess clears both
 * properties. The first test checks DataManager's push lists, stepping between images, the grid
 * and Share. The second makes one card file unreadable and checks that the push stops.
 */
package jp.co.fenrovex.ic.camcomapp.cw.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import jp.co.fenrovex.ic.camcomapp.cw.AppHost;
import jp.co.fenrovex.ic.camcomapp.cw.CameraCard;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The camera pushes its images; reception, then the single and multi views of them. */
@RunWith(RobolectricTestRunner.class)
public class PushReceptionActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final AppHost host = new AppHost();

    @After
    public void endTheProcess() {
        host.shutdown();
        System.clearProperty("camera.folder");
        System.clearProperty("camera.mode");
    }

    private File[] pushingCamera(String... names) throws Exception {
        File card = tmp.newFolder("card");
        File[] files = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            // Image i is (640 + 160i) x (480 + 120i), taken on day i + 1; the three shots here are
            // 640x480, 800x600 and 960x720, dated 2024:05:01 to 2024:05:03.
            files[i] = CameraCard.jpeg(card, names[i], 640 + 160 * i, 480 + 120 * i, "2024:05:0" + (i + 1) + " 10:00:00");
        }
        System.setProperty("camera.folder", card.getPath());
        System.setProperty("camera.mode", "push");
        return files;
    }

    private String text(String idName) {
        // Resolves the view id from its resource name through getIdentifier, so callers pass names
        // such as topbar_pos_text.
        return ((TextView) host.top().findViewById(
                host.app.getResources().getIdentifier(idName, "id", host.app.getPackageName()))).getText().toString();
    }

    @Test
    public void threePushedImagesAreSavedAndShownOneByOneAndAsAGrid() throws Exception {
        File[] camera = pushingCamera("IMG_0001.JPG", "IMG_0002.JPG", "IMG_0003.JPG");
        host.startToWaitingScreen();

        // Reception counts as done when the counter ends in ( 3 / 3 ) and the picture has a
        // drawable; the single view must then come up without any tap.
        assertTrue(host.runUntil(() -> host.top() instanceof PushReceptionActivity
                && text("txt_reception").endsWith("( 3 / 3 )")
                && ((ImageView) host.top().findViewById(R.id.img_picture)).getDrawable() != null, 20000));
        assertTrue(host.runUntil(() -> host.top() instanceof PushSingleImageActivity, 10000));
        assertEquals("3 / 3", text("topbar_pos_text"));
        assertTrue(ShadowToast.showedToast(host.app.getString(R.string.Message_UIAlert_SaveImageSucceeded)));

        DataManager data = DataManager.getInstance();
        // pushObjpathList and pushImageList are indexed alike: entry i belongs to card image i.
        assertEquals(3, data.pushImageList.size());
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(Files.readAllBytes(camera[i].toPath()),
                    Files.readAllBytes(new File(data.pushObjpathList.get(i)).toPath()));
            assertNotNull(data.pushImageList.get(i).getRegisteredUri());
        }

        // From 3 / 3, two previous taps reach 1 / 3 and one next returns to 2 / 3.
        host.tap("btn_previous");
        host.tap("btn_previous");
        assertEquals("1 / 3", text("topbar_pos_text"));
        host.tap("btn_next");
        assertEquals("2 / 3", text("topbar_pos_text"));

        host.tap("push_singleimage_multithumbnail_button");
        assertTrue(host.top() instanceof PushMultiImageActivity);
        GridView grid = host.top().findViewById(R.id.thumbnailGrid);
        assertEquals(3, grid.getCount());
        for (int i = 0; i < 3; i++) {
            // A width above zero shows that each cell has been laid out, not only created.
            assertTrue(grid.getChildAt(i).findViewById(R.id.img_picture).getWidth() > 0);
            assertNotNull(((ImageView) grid.getChildAt(i).findViewById(R.id.img_picture)).getDrawable());
        }
        host.tapItem("thumbnailGrid", 0);
        assertTrue(host.top() instanceof PushSingleImageActivity);
        assertEquals("1 / 3", text("topbar_pos_text"));

        // Only the key-up half of MENU is dispatched before the Share tap.
        host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        host.tap("share_actionbutton");
        host.press(AlertDialog.BUTTON_POSITIVE);
        Intent send = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The view is at 1 / 3, so the share must carry the first image's registered Uri.
        assertEquals(data.pushImageList.get(0).getRegisteredUri(), send.getParcelableExtra(Intent.EXTRA_STREAM));

        host.tap("push_close_button");
        assertTrue(host.top() instanceof SplashActivity);
        assertEquals(SplashActivity.SurfaceType.CONNECTED_VIEW, ((SplashActivity) host.top()).getCurrentSurfaceType());
    }

    @Test
    public void aFileTheCameraCannotReadStopsThePushWithTheDisconnectMessage() throws Exception {
        File[] camera = pushingCamera("IMG_0001.JPG", "IMG_0002.JPG", "IMG_0003.JPG");
        // Owner write only: the second card file can no longer be read.
        Files.setPosixFilePermissions(camera[1].toPath(), PosixFilePermissions.fromString("-w-------"));
        host.startToWaitingScreen();

        assertTrue(host.runUntil(() -> host.top() instanceof SplashActivity
                && ((SplashActivity) host.top()).getCurrentSurfaceType() == SplashActivity.SurfaceType.SEARCH_VIEW
                && ShadowToast.showedToast(host.app.getString(R.string.Message_UIAlert_Disconnect)), 20000));
        // Exactly one path is kept: the first image was saved before the unreadable second one
        // ended the push.
        assertEquals(1, DataManager.getInstance().pushObjpathList.size());
    }
}
