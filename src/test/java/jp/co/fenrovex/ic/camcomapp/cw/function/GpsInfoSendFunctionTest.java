/*
 * Tests the location log sent to the camera. Each test puts JPEGs with chosen capture times in a
 * temporary card folder and writes an NMEA log into the app's log folder. It then connects and
 * starts the send from the dialog shown on connect or from the top menu. Finally it checks the
 * result message and each image's Exif position; afterwards the log files are deleted.
 */
package jp.co.fenrovex.ic.camcomapp.cw.function;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.fenrovex.ic.camcomapp.cw.AppHost;
import jp.co.fenrovex.ic.camcomapp.cw.CameraCard;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataDefine;
import jp.co.fenrovex.ic.camcomapp.cw.gpsloger.GpsLogFileAnalizer;
import jp.co.fenrovex.ic.camcomapp.cw.ui.activity.R;
import jp.co.fenrovex.ic.camcomapp.cw.ui.activity.SplashActivity;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The location log sent to the stand-in camera, which writes each position it takes into the
 * image's Exif. The camera clock is the phone's, and its capture times are the images' Exif dates.
 */
@RunWith(RobolectricTestRunner.class)
public class GpsInfoSendFunctionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final AppHost host = new AppHost();
    /**
     * One hour back, cut to whole seconds. Exif dates and fix times both step in seconds, so a
     * capture at start + 30_000 lies exactly 30 s after the first fix.
     */
    private final long start = (System.currentTimeMillis() / 1000 - 3600) * 1000;
    private File card;

    @Before
    public void aCameraCard() throws IOException {
        card = tmp.newFolder("CARD");
        System.setProperty("camera.folder", card.getPath());
        // The tests write log files straight into this folder, which may not exist yet.
        new File(DataDefine.PATH_LOG).mkdirs();
    }

    @After
    public void endTheProcess() {
        host.shutdown();
        System.clearProperty("camera.folder");
        for (File log : GpsLogFileAnalizer.getLogFilePathList()) {
            log.delete();
        }
    }

    /** A JPEG the camera took at that phone time (its clock shows local time). */
    private void shot(String name, long time) throws IOException {
        // This uses the JVM's default zone, since Exif dates carry none.
        CameraCard.jpeg(card, name, 64, 48, new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(new Date(time)));
    }

    /** A GGA+RMC pair as the logger writes it; the reader takes no checksum. */
    private static String fix(String position, long time) {
        // Fix times are written in UTC, while images carry local time; both name the same instant.
        SimpleDateFormat utc = new SimpleDateFormat("HHmmss.SSS,ddMMyy", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String[] t = utc.format(new Date(time)).split(",");
        // Positions are ddmm.mmmmm: 3506.00000,N is 35° 6' = 35.1 and 13930.00000,E is 139.5.
        return "$GPGGA," + t[0] + "," + position + ",1,6,0,0,M,0,M,,*00\r\n"
                + "$GPRMC," + t[0] + ",A," + position + ",,," + t[1] + ",0,A*00\r\n";
    }

    private void connect() {
        SplashActivity splash = host.startToWaitingScreen();
        assertTrue(host.runUntil(() -> splash.getCurrentSurfaceType() == SplashActivity.SurfaceType.CONNECTED_VIEW, 10000));
    }

    private String shownMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // This returns an empty string rather than null when no alert with a message shows, so
        // callers can compare with equals.
        return dialog instanceof AlertDialog && dialog.isShowing() && shadowOf((AlertDialog) dialog).getMessage() != null
                ? shadowOf((AlertDialog) dialog).getMessage().toString() : "";
    }

    private boolean resultShows(int message) {
        return host.runUntil(() -> shownMessage().equals(host.app.getString(message)), 10000);
    }

    private float[] geotag(String name) throws IOException {
        float[] position = new float[2];
        return new ExifInterface(new File(card, name).getPath()).getLatLong(position) ? position : null;
    }

    @Test
    public void theSendOnConnectGeotagsExactlyTheImagesWhoseTimesTheLogCovers() throws IOException {
        shot("IMG_0001.JPG", start - 600_000);
        shot("IMG_0002.JPG", start + 30_000);
        shot("IMG_0003.JPG", start + 90_000);
        shot("IMG_0004.JPG", start + 150_000);
        // The fixes lie at start, +60 s and +120 s. Each image between the first and last fix is
        // expected to take the fix at or before its time: IMG_0002 (+30 s) takes the first and
        // IMG_0003 (+90 s) the second. IMG_0001 (−600 s) and IMG_0004 (+150 s) get none, so the
        // southern fix only closes the span.
        Files.write(new File(DataDefine.PATH_LOG, "000000001.LOG").toPath(), (fix("3506.00000,N,13930.00000,E", start)
                + fix("3515.00000,N,13945.00000,E", start + 60_000)
                + fix("3330.00000,S,07037.50000,W", start + 120_000)).getBytes());

        connect();
        assertEquals(host.app.getString(R.string.Message_UILabel_Alert_ConfirmSendLog), shownMessage());
        host.press(Dialog.BUTTON_POSITIVE);

        assertTrue(resultShows(R.string.Message_UILabel_Alert_AddLocationSucceeded));
        assertEquals(null, geotag("IMG_0001.JPG"));
        assertArrayEquals(new float[] {35.1f, 139.5f}, geotag("IMG_0002.JPG"), 1e-4f);
        assertArrayEquals(new float[] {35.25f, 139.75f}, geotag("IMG_0003.JPG"), 1e-4f);
        assertEquals(null, geotag("IMG_0004.JPG"));
        // The 1 is the number in the log's file name.
        assertEquals(1, CmnUtil.getLastLogNo(host.app));
    }

    @Test
    public void aLogThatCoversNoCaptureTimeGivesTheNoneResult() throws IOException {
        shot("IMG_0001.JPG", start + 30_000);
        // Both fixes lie a day before start (86_340_000 is a day less 60 s), so the capture at
        // start + 30_000 lies outside the log.
        Files.write(new File(DataDefine.PATH_LOG, "000000001.LOG").toPath(), (fix("3506.00000,N,13930.00000,E", start - 86_400_000)
                + fix("3515.00000,N,13945.00000,E", start - 86_340_000)).getBytes());

        connect();
        // Declining the send offered on connect leaves the log unsent, so the top menu's send
        // button runs it.
        host.press(Dialog.BUTTON_NEGATIVE);
        host.tap("topmenu_send");

        assertTrue(resultShows(R.string.Message_UILabel_Alert_AddLocationNone));
        assertEquals(null, geotag("IMG_0001.JPG"));
    }
}
