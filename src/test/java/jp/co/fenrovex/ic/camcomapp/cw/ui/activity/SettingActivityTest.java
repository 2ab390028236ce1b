/*
 * Opens the settings screen from the waiting screen's top bar button and drives its preferences as
 * a user would. tapPreference() finds a row by preference key and clicks it, and retype() enters
 * text one key at a time. pressOk() and back() close a dialog or the screen, and like
 * tapPreference() they call host.run() so the checks see the result. Results are read from
 * CmnUtil, CmnInfo and each preference's summary.
 */
package jp.co.fenrovex.ic.camcomapp.cw.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.preference.Preference;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;

import jp.co.fenrovex.ic.camcomapp.cw.AppHost;
import jp.co.fenrovex.ic.camcomapp.cw.CameraCard;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen from the waiting screens: nickname, resize, version, back. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final AppHost host = new AppHost();

    @After
    public void endTheProcess() {
        host.shutdown();
        System.clearProperty("camera.folder");
        // CmnInfo.getInstance() is shared across tests, so the resize value set by the third test
        // is put back to 0.
        CmnInfo.getInstance().setResizeSetInfo(0);
    }

    private SettingActivity settings() {
        return (SettingActivity) host.top();
    }

    private String summary(String key) {
        // String.valueOf turns a null summary into the text null instead of throwing.
        return String.valueOf(settings().findPreference(key).getSummary());
    }

    /** Taps the row of that preference in the settings list; returns the dialog it opens. */
    private Dialog tapPreference(String key) {
        ListView list = settings().getListView();
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof Preference && key.equals(((Preference) rows.getItem(i)).getKey())) {
                // The child index is the adapter position minus the first visible one, so the row
                // has to be on screen.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, rows.getItemId(i));
            }
        }
        host.run();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails if the click opened no dialog that is still showing.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Clears the field and types the keys one at a time, as on the keyboard. */
    private static void retype(EditText field, String keys) {
        // Appending one character at a time lets anything watching the text see each step.
        field.getText().clear();
        for (char key : keys.toCharArray()) {
            field.getText().append(key);
        }
    }

    private void pressOk(Dialog dialog) {
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run();
    }

    private void back() {
        // Both the down and the up event are sent, as a real key press does.
        settings().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settings().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        host.run();
    }

    private void assertTheInvalidLeadingCharacterErrorShows() {
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals(host.app.getString(R.string.Message_UIAlert_NicknameTopInvalid),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        pressOk(error);
        assertFalse(error.isShowing());
    }

    @Test
    public void theNicknameTypedInItsDialogIsKeptAndBackLeadsToTheWaitingScreen() {
        SplashActivity splash = host.startToWaitingScreen();
        host.tap("topbar_button");
        assertTrue(summary("Version").startsWith("1.0\n"));

        Dialog nickname = tapPreference("NickName");
        // 18 characters are typed; the assertions below expect only the first 16.
        retype(nickname.findViewById(R.id.edit), "Camera-Phone-12345");
        pressOk(nickname);

        // The name the phone gives the camera (ImageLinkThread, NFC) is cut to 16 characters.
        assertFalse(nickname.isShowing());
        assertEquals("Camera-Phone-123", CmnUtil.getNickName(host.app));
        assertEquals("Camera-Phone-123", summary("NickName"));

        // No camera.folder is set in this test, so back lands on the searching surface.
        back();
        assertEquals(splash, host.top());
        assertEquals(SplashActivity.SurfaceType.SEARCH_VIEW, splash.getCurrentSurfaceType());
    }

    @Test
    public void aNicknameWithAnInvalidLeadingCharacterIsRefusedAndAnEmptyOneLeavesTheName() {
        host.startToWaitingScreen();
        host.tap("topbar_button");
        String before = CmnUtil.getNickName(host.app);
        Dialog nickname = tapPreference("NickName");
        EditText field = nickname.findViewById(R.id.edit);

        // Typed first, a sign is refused at once.
        retype(field, "-");
        // A new dialog over the nickname dialog shows the refusal came while typing, before any
        // OK.
        assertNotSame(nickname, ShadowDialog.getLatestDialog());
        assertTheInvalidLeadingCharacterErrorShows();
        // The refused sign is also removed from the field.
        assertEquals("", field.getText().toString());

        // Left first by a deletion, OK refuses it and the dialog stays.
        retype(field, "a-b");
        // Deleting the a leaves -b, a sign in first place that typing never put there.
        field.getText().delete(0, 1);
        pressOk(nickname);
        assertTheInvalidLeadingCharacterErrorShows();
        assertTrue(nickname.isShowing());
        assertEquals(before, CmnUtil.getNickName(host.app));

        // An empty field closes the dialog on OK but keeps the previous name and summary.
        retype(field, "");
        pressOk(nickname);
        assertFalse(nickname.isShowing());
        assertEquals(before, CmnUtil.getNickName(host.app));
        assertEquals(before, summary("NickName"));
    }

    @Test
    public void theResizeChoiceIsKeptForTheSavePathAndBackLeadsToTheConnectedScreen() throws Exception {
        File card = tmp.newFolder("CARD");
        CameraCard.jpeg(card, "IMG_0001.JPG", 64, 48, "2026:03:04 05:06:07");
        System.setProperty("camera.folder", card.getPath());
        SplashActivity splash = host.startToWaitingScreen();
        assertTrue(host.runUntil(() -> splash.getCurrentSurfaceType() == SplashActivity.SurfaceType.CONNECTED_VIEW, 10000));
        host.tap("topbar_button");

        Dialog resize = tapPreference("Resize");
        ((RadioButton) resize.findViewById(R.id.resize_small)).performClick();
        // Small is stored as 2 in CmnInfo and, as text, in the app's saved settings.
        host.press(AlertDialog.BUTTON_POSITIVE);

        // Where the save path reads it, and where the next start loads it from.
        assertEquals(2, CmnInfo.getInstance().getResizeSetInfo());
        assertEquals("2", CmnUtil.getAppSetResize(host.app));
        assertEquals(host.app.getString(R.string.Common_AnyCtrl_Small), summary("Resize"));

        // A camera is connected in this test, so back returns to the connected surface.
        back();
        assertEquals(splash, host.top());
        assertEquals(SplashActivity.SurfaceType.CONNECTED_VIEW, splash.getCurrentSurfaceType());
    }
}
