/*
 * Starts each test with a two-image card folder named in camera.folder and waits for
 * SplashActivity's connected surface. One test ends the connection with the disconnect button,
 * checking that No keeps it and Yes returns to the searching surface. The other renames the card
 * folder away and back. Both read the surface type, the latest toast and the latest dialog's
 * message.
 */
package jp.co.fenrovex.ic.camcomapp.cw.ui.surface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import jp.co.fenrovex.ic.camcomapp.cw.AppHost;
import jp.co.fenrovex.ic.camcomapp.cw.CameraCard;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ImageLinkConnectionNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.ui.activity.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The stand-in camera connects from the waiting screen; the connection ends by the disconnect
 * button or as the camera leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectedSurfaceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final AppHost host = new AppHost();
    private File card;

    @Before
    public void startWithACamera() throws Exception {
        card = tmp.newFolder("CARD");
        CameraCard.jpeg(card, "IMG_0001.JPG", 64, 48, "2026:03:04 05:06:07");
        CameraCard.jpeg(card, "IMG_0002.JPG", 64, 48, "2026:03:04 05:07:00");
        System.setProperty("camera.folder", card.getPath());
        host.startToWaitingScreen();
        // Every test begins connected; setUp fails if that takes longer than the 8000 limit.
        assertTrue(host.runUntil(() -> surface() == SplashActivity.SurfaceType.CONNECTED_VIEW, 8000));
    }

    @After
    public void endTheProcess() {
        host.shutdown();
        System.clearProperty("camera.folder");
    }

    private int surface() {
        return ((SplashActivity) host.top()).getCurrentSurfaceType();
    }

    private View view(String idName) {
        // Looks views up by resource name, so the loop below can iterate over id names.
        return host.top().findViewById(host.app.getResources().getIdentifier(idName, "id", host.app.getPackageName()));
    }

    private static String dialogMessage() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void theCameraConnectsAndTheDisconnectButtonEndsTheSessionOnYes() {
        for (String menu : new String[] {"topmenu_pull", "topmenu_rc", "topmenu_send", "logger_button",
                "topbar_disconnect"}) {
            assertTrue(menu, view(menu).isShown());
        }
        // The bottom bar starts with the card folder's name followed by a line break.
        assertTrue(((TextView) view("bottombar_text")).getText().toString().startsWith("CARD\n"));

        host.tap("topbar_disconnect");
        assertEquals("Disconnect from the camera?", dialogMessage());
        host.press(AlertDialog.BUTTON_NEGATIVE);
        // 1000 more after No shows the connection is not ended later either.
        host.runFor(1000);
        assertEquals(SplashActivity.SurfaceType.CONNECTED_VIEW, surface());

        host.tap("topbar_disconnect");
        host.press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(host.runUntil(() -> surface() == SplashActivity.SurfaceType.SEARCH_VIEW, 8000));
        assertEquals("Disconnected from the camera.", ShadowToast.getTextOfLatestToast());
        // The shared notifier's connection flag is down as well, not only the surface.
        assertFalse(ImageLinkConnectionNotifier.getInstance().isConnect());

        // The camera has left: the app stays waiting, and the menu asks for a camera first.
        host.runFor(2000);
        assertEquals(SplashActivity.SurfaceType.SEARCH_VIEW, surface());
        host.tap("topmenu_pull");
        assertEquals("Connect to the camera", dialogMessage());
    }

    @Test
    public void theCameraLeavingReturnsToTheWaitingScreenWithTheDisconnectMessageAndItConnectsWhenBack() {
        File away = new File(card.getParentFile(), "CARD.away");
        // Renaming the folder away from the camera.folder path is how this test makes the camera
        // leave.
        assertTrue(card.renameTo(away));
        assertTrue(host.runUntil(() -> surface() == SplashActivity.SurfaceType.SEARCH_VIEW, 8000));
        assertEquals("Disconnected from the camera.", ShadowToast.getTextOfLatestToast());

        host.runFor(2000);
        // Two more seconds without the folder must not bring the connected surface back.
        assertEquals(SplashActivity.SurfaceType.SEARCH_VIEW, surface());
        assertTrue(away.renameTo(card));
        // Renaming it back restores the path, and the connection must return within 10000.
        assertTrue(host.runUntil(() -> surface() == SplashActivity.SurfaceType.CONNECTED_VIEW, 10000));
    }
}
