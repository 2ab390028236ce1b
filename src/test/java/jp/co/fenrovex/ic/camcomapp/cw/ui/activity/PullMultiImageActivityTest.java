/*
 * Builds camera cards of small JPEGs in a temporary folder, connects, and checks the pull grid and
 * the single view against the pictures themselves. same() compares two bitmaps by summed luma
 * difference. shows() applies it to an ImageView's bitmap, gridShows() to every grid cell, and
 * singleViewShows() adds the position text. pictureUncovered() checks that nothing is drawn over
 * the picture. connect() runs before any tap on topmenu_pull, and grid() returns null off the grid
 * screen, which the wait conditions rely on.
 */
package jp.co.fenrovex.ic.camcomapp.cw.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import jp.co.fenrovex.ic.camcomapp.cw.AppHost;
import jp.co.fenrovex.ic.camcomapp.cw.CameraCard;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Browsing the camera's images from the connected screen. The phone is 360x640 dp, so the grid
 * shows the whole card at once and its thumbnails come in more than one 20-item page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PullMultiImageActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final AppHost host = new AppHost();
    private File card;

    @Before
    public void aCardForTheCamera() throws Exception {
        card = tmp.newFolder("CARD");
        System.setProperty("camera.folder", card.getPath());
    }

    @After
    public void endTheProcess() {
        host.shutdown();
        System.clearProperty("camera.folder");
    }

    /**
     * Waits up to 10000 for the connected surface, then a further 1000 before checking that the
     * pull menu is shown.
     */
    private void connect() {
        host.startToWaitingScreen();
        assertTrue(host.runUntil(this::onConnectedScreen, 10000));
        host.runFor(1000);
        assertTrue(host.top().findViewById(R.id.topmenu_pull).isShown());
    }

    private boolean onConnectedScreen() {
        // The instanceof check comes first, so the cast never runs on another activity and wait
        // loops can call this at any time.
        return host.top() instanceof SplashActivity
                && ((SplashActivity) host.top()).getCurrentSurfaceType() == SplashActivity.SurfaceType.CONNECTED_VIEW;
    }

    private GridView grid() {
        // The wait conditions that call this check for null before using the grid.
        return host.top() instanceof PullMultiImageActivity ? host.top().findViewById(R.id.thumbnailGrid) : null;
    }

    private static int luma(int pixel) {
        // Integer luma with weights of 299, 587 and 114 per thousand; white (255, 255, 255) gives
        // 255000 / 1000 = 255, black gives 0.
        return (299 * Color.red(pixel) + 587 * Color.green(pixel) + 114 * Color.blue(pixel)) / 1000;
    }

    /** Whether the two bitmaps show the same picture, give or take the app's JPEG re-encoding. */
    private static boolean same(Bitmap bitmap, Bitmap expected) {
        if (bitmap.getWidth() != expected.getWidth() || bitmap.getHeight() != expected.getHeight()) {
            return false;
        }
        // A long sum, since differences of up to 255 per pixel add up over every pixel.
        long difference = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                difference += Math.abs(luma(bitmap.getPixel(x, y)) - luma(expected.getPixel(x, y)));
            }
        }
        // The mean luma difference must stay under 8 per pixel; for a 32x24 thumbnail the total
        // must be below 8 * 768 = 6144.
        return difference < 8L * bitmap.getWidth() * bitmap.getHeight();
    }

    /** Whether img_picture in that view shows the picture. */
    private static boolean shows(View view, Bitmap expected) {
        Drawable shown = ((ImageView) view.findViewById(R.id.img_picture)).getDrawable();
        // Anything but a BitmapDrawable, including no drawable at all, counts as not showing the
        // picture.
        return shown instanceof BitmapDrawable && same(((BitmapDrawable) shown).getBitmap(), expected);
    }

    private boolean singleViewShows(String position, File image) {
        // All three must hold at once: the single-image screen, the position text and the decoded
        // card file shown in img_picture.
        return host.top() instanceof PullSingleImageActivity
                && position.equals(((TextView) host.top().findViewById(R.id.topbar_pos_text)).getText().toString())
                && shows(host.top().getWindow().getDecorView(), BitmapFactory.decodeFile(image.getPath()));
    }

    /** Whether the window, drawn as the display draws it, shows img_picture's picture uncovered. */
    private boolean pictureUncovered() {
        View window = host.top().getWindow().getDecorView();
        View picture = window.findViewById(R.id.img_picture);
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // All 30 passes draw onto the same bitmap with runFor(20) after each, so the last pass
        // shows the window after about 600 of host time.
        for (int i = 0; i < 30; i++) {
            window.draw(new Canvas(screen));
            host.runFor(20);
        }
        int[] at = new int[2];
        // The picture's offset in the window picks out the part of the screen bitmap it occupies.
        picture.getLocationInWindow(at);
        Bitmap seen = Bitmap.createBitmap(screen, at[0], at[1], picture.getWidth(), picture.getHeight());
        // A mutable copy of what the screen shows there gets the picture alone drawn over it; if
        // no other view covered the picture, this changes nothing and same() holds.
        Bitmap uncovered = seen.copy(Bitmap.Config.ARGB_8888, true);
        picture.draw(new Canvas(uncovered));
        return same(seen, uncovered);
    }

    private boolean gridShows(Bitmap[] thumbnails) {
        GridView grid = grid();
        // The whole card must be on screen at once, so the child count has to equal the number of
        // expected thumbnails.
        if (grid == null || grid.getChildCount() != thumbnails.length) {
            return false;
        }
        for (int i = 0; i < thumbnails.length; i++) {
            if (!shows(grid.getChildAt(i), thumbnails[i])) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void theGridShowsTheCardsThumbnailsAndATapOpensThatImage() throws Exception {
        // 25 shots and a group of two: 26 cells, the group last.
        Bitmap[] thumbnails = new Bitmap[26];
        // Names run IMG_0001 to IMG_0025 with capture seconds 01 to 25, so thumbnails[i - 1] holds
        // the EXIF thumbnail of the i-th shot.
        for (int i = 1; i <= 25; i++) {
            File shot = CameraCard.jpeg(card, String.format("IMG_%04d.JPG", i), 32, 24,
                    String.format("2026:03:04 05:06:%02d", i));
            thumbnails[i - 1] = new ExifInterface(shot.getPath()).getThumbnailBitmap();
        }
        File group = new File(card, "SET");
        group.mkdir();
        File first = CameraCard.jpeg(group, "IMG_0101.JPG", 48, 32, "2026:03:04 05:07:01");
        CameraCard.jpeg(group, "IMG_0102.JPG", 48, 32, "2026:03:04 05:07:02");
        // The group's cell must show the thumbnail of its first image.
        thumbnails[25] = new ExifInterface(first.getPath()).getThumbnailBitmap();
        connect();

        host.tap("topmenu_pull");
        assertTrue(host.runUntil(() -> gridShows(thumbnails), 10000));
        // 26 is the 25 shots plus the one group cell.
        assertEquals(26, grid().getCount());

        // Child 5 is the sixth cell, which must open IMG_0006 at position 6 / 26.
        host.touch(grid().getChildAt(5));
        assertTrue(host.runUntil(() -> singleViewShows("6 / 26", new File(card, "IMG_0006.JPG")), 5000));
        assertTrue(pictureUncovered());
        host.tap("btn_next");
        assertTrue(host.runUntil(() -> singleViewShows("7 / 26", new File(card, "IMG_0007.JPG")), 5000));

        host.tap("pullmulti_back");
        assertTrue(host.top() instanceof PullMultiImageActivity);
        // Child 25 is the group; opening it shows a grid of its two images, and back returns to
        // all 26 cells.
        host.touch(grid().getChildAt(25));
        assertTrue(host.runUntil(() -> grid() != null && grid().getCount() == 2, 5000));
        host.tap("pullmulti_back");
        assertTrue(host.runUntil(() -> grid() != null && grid().getCount() == 26, 5000));

        host.runFor(1000);
        host.tap("pullmulti_back");
        assertTrue(host.runUntil(this::onConnectedScreen, 5000));
    }

    @Test
    public void aGroupOfSevenShowsSixOfItsImagesStackedInTheSingleView() throws Exception {
        CameraCard.jpeg(card, "IMG_0001.JPG", 32, 24, "2026:03:04 05:06:01");
        File group = new File(card, "SET");
        group.mkdir();
        for (int i = 1; i <= 7; i++) {
            CameraCard.jpeg(group, String.format("IMG_%04d.JPG", 100 + i), 48, 32, String.format("2026:03:04 05:07:%02d", i));
        }
        connect();
        host.tap("topmenu_pull");
        // One shot and one group of seven make two cells.
        assertTrue(host.runUntil(() -> grid() != null && grid().getChildCount() == 2, 10000));
        host.touch(grid().getChildAt(0));
        assertTrue(host.runUntil(() -> singleViewShows("1 / 2", new File(card, "IMG_0001.JPG")), 5000));

        host.tap("btn_next");
        // All six stacked views must have a drawable once the view reaches position 2 / 2.
        int[] stacked = { R.id.img_picture1, R.id.img_picture2, R.id.img_picture3, R.id.img_picture4,
                R.id.img_picture5, R.id.img_picture6 };
        assertTrue(host.runUntil(() -> "2 / 2".equals(((TextView) host.top().findViewById(R.id.topbar_pos_text)).getText().toString())
                && Arrays.stream(stacked).allMatch(id -> ((ImageView) host.top().findViewById(id)).getDrawable() != null), 5000));
        host.tap("pullmulti_back");
        assertTrue(host.top() instanceof PullMultiImageActivity);
    }

    @Test
    public void aCameraWithoutImagesSaysSoAndStaysConnected() {
        connect();
        host.tap("topmenu_pull");
        // With no images, the app shows a dialog instead of the grid, so the wait is for a showing
        // dialog.
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(host.app.getString(R.string.Message_UIAlert_NoImage),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // OK closes the message, and 500 later the connected surface must still be on top.
        host.press(AlertDialog.BUTTON_POSITIVE);
        host.runFor(500);
        assertTrue(onConnectedScreen());
    }
}
