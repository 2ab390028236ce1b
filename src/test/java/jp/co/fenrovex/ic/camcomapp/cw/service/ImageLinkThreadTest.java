/*
 * Runs ImageLinkThread against a camera whose card is a temporary folder and talks to it the way
 * the app does. Setup writes two JPEGs, points the camera.folder property at the folder,
 * initialises the CmnUtil and ImageLinkUtil contexts and registers a connect listener. It then
 * starts the service through ImageLinkUtil, builds the recorded intent with Robolectric, and
 * returns only once the listener hears the connection. Each test sends messages through
 * RequestManager to the service messenger and waits for the matching notifier callback. Teardown
 * stops and destroys the service and clears the property.
 */
package jp.co.fenrovex.ic.camcomapp.cw.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.co.fenrovex.android.imagelink.ImageLinkService;
import jp.co.fenrovex.ic.camcomapp.cw.CameraCard;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataManager;
import jp.co.fenrovex.ic.camcomapp.cw.function.GpsFunctionResultReceiver;
import jp.co.fenrovex.ic.camcomapp.cw.function.GpsInfoClearHandler;
import jp.co.fenrovex.ic.camcomapp.cw.listener.GpsEventListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.GpsEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ImageLinkConnectListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ImageLinkConnectionNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PullEventListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PullEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.MyManualResetEventWithName;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The camera link as the app drives it: ImageLinkThread started as the search screen starts it,
 * the stand-in camera of a folder, and requests sent through RequestManager.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageLinkThreadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The card folder, which tests read to compare downloaded bytes or make read-only.
     */
    private File card;
    private ServiceController<ImageLinkThread> service;
    /**
     * Set by the connect listener; setup polls it, so it is true before any test body runs.
     */
    private boolean connected;

    /** Fills DataManager from the pull events as PullMultiImageActivity does, and keeps the results. */
    private static class PullScreen implements PullEventListener {
        /**
         * Stays -1 until imageCountNotify runs, so a reported count of 0 can be told apart from no
         * report at all.
         */
        int count = -1;
        /**
         * Grows with every idtypeListNotify call, so a list sent in several chunks ends up here
         * whole, in arrival order.
         */
        List<Integer> ids = new ArrayList<>();
        boolean listEnd;
        /**
         * thumbnailIds and original stay null until their notifications arrive, and the tests wait
         * for them to become non-null.
         */
        List<Integer> thumbnailIds;
        String original;

        public void imageCountNotify(RequestCommand r, int c) {
            count = c;
            // DataManager is sized here, before idtypeListNotify adds the IDs at their start
            // offset.
            DataManager.getInstance().prepareEmptyImageObject(c);
        }
        public void idtypeListNotify(RequestCommand r, List<ImageLinkService.ObjectIDType> list, int start) {
            for (ImageLinkService.ObjectIDType id : list) {
                ids.add(id.getObjectID());
            }
            DataManager.getInstance().addIDList(list, start);
        }
        public void idtypeListEndNotify(RequestCommand r) {
            listEnd = true;
        }
        public void thumbnailListNotify(RequestCommand r, ArrayList<String> paths, int start, ArrayList<Integer> ids,
                ArrayList<Integer> angles, ArrayList<Boolean> geotags, ArrayList<Boolean> resources) {
            thumbnailIds = ids;
        }
        public void originalImageNotify(RequestCommand r, String path) {
            original = path;
        }
        public void pullStartNotify(RequestCommand r) {}
        public void pullEndNotify(RequestCommand r) {}
        public void pullModeNGNotify(RequestCommand r) {}
        public void groupedImageCountNotify(RequestCommand r, int c) {}
        public void groupedIdtypeListNotify(RequestCommand r, List<ImageLinkService.GroupObjectIDType> l, int s) {}
        public void largeThumbnailNotify(RequestCommand r, String p, int s, long o) {}
        public void thumbnailDataNotify(RequestCommand r, ArrayList<String> p, int i, ArrayList<Integer> o,
                ArrayList<Integer> a, ArrayList<Boolean> e, ArrayList<Boolean> s) {}
        public void progressStatusNotify(int phase, boolean progressing, int completion) {}
        public void disconnectRspNotify(RequestCommand r, int e) {}
        public void cameraReadyNotify() {}
    }

    /**
     * Polls the condition for up to 20 s. Each round idles the paused main looper by 100 ms so
     * anything posted to it runs, then sleeps briefly so the service's other threads can progress.
     * The assertion fails the test once the deadline has passed.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /**
     * Packs the request code and two arguments into a Message and sends it as a PULLMULTI request
     * to the service messenger. The test fails if RequestManager reports that the send did not go
     * out.
     */
    private static void send(int what, int arg1, int arg2) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        assertTrue(RequestManager.sendRequestForImageLink(ImageLinkUtil.getServiceMessenger(), null,
                RequestCommand.RequestSrcType.PULLMULTI, msg));
    }

    @Before
    public void startTheAppWithACamera() throws Exception {
        card = tmp.newFolder("CARD");
        CameraCard.jpeg(card, "IMG_0001.JPG", 64, 48, "2026:03:04 05:06:07");
        CameraCard.jpeg(card, "IMG_0002.JPG", 400, 300, "2026:03:04 05:07:00");
        // Points the camera at the card folder before the service starts; teardown clears it
        // again.
        System.setProperty("camera.folder", card.getPath());

        // What SplashActivity and SearchSurface do before the search screen starts the service.
        Application app = RuntimeEnvironment.getApplication();
        CmnUtil.setApplicationContext(app);
        CmnUtil.setContext(app);
        ImageLinkUtil.setApplicationContext(app);
        CmnUtil.setHostData(app);
        CmnUtil.existsAllDirectory();
        // ConnectedSurface is up when the camera reports its capabilities.
        MyManualResetEventWithName.getInstance().set("WaitForConnectSurfaceAlive");
        // Registered before the service starts, so the connect event cannot arrive while no
        // listener is set.
        ImageLinkConnectionNotifier.getInstance().setListener(new ImageLinkConnectListener() {
            public void connect() {
                connected = true;
            }
            public void disconnect() {}
            public void versionStatus() {}
            public void capabilityInfo() {}
            public void noticeDisconnect() {}
            public void updateCameraName() {}
        });

        // Under Robolectric, starting a service only records the intent. The next lines take that
        // intent and build the service from it, with start flags 0 and start id 1.
        ImageLinkUtil.startServiceContext();
        Intent start = shadowOf(app).getNextStartedService();
        service = Robolectric.buildService(ImageLinkThread.class, start).create().startCommand(0, 1);
        waitFor(() -> connected);
    }

    @After
    public void stopTheService() throws Exception {
        // Stops through ImageLinkUtil first and idles the main looper so work it posts runs before
        // the service is destroyed; the second idle drains whatever destruction posts.
        ImageLinkUtil.stopServiceContext();
        shadowOf(Looper.getMainLooper()).idle();
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        System.clearProperty("camera.folder");
    }

    @Test
    public void theCameraOfTheFolderConnectsAndTheConnectListenerHearsIt() {
        assertTrue(ImageLinkConnectionNotifier.getInstance().isConnect());
        // Status 1 and the loopback address are what the connection from setup reports, and the
        // camera name matches the card folder's name, CARD.
        assertEquals(1, CameraInfo.getInstance().getStatus());
        assertEquals("127.0.0.1", CameraInfo.getInstance().getIPAddr());
        assertEquals("CARD", CmnUtil.getCameraName());
        assertEquals("FALSE", CameraInfo.getInstance().getInfoStatus("CardProtect"));
    }

    @Test
    public void theImageListAndAnObjectsDataArriveThroughRequestManager() throws Exception {
        PullScreen screen = new PullScreen();
        // The screen is registered before the first request so that no notification is missed.
        PullEventNotifier.getInstance().setPullEventListener(screen);

        // After request 3 the test expects a count of two and IDs 1 and 2, one per JPEG on the
        // card, followed by the list-end notice it waits on.
        send(3, 0, 0);
        waitFor(() -> screen.listEnd);
        assertEquals(2, screen.count);
        assertEquals(Arrays.asList(1, 2), screen.ids);

        // With arguments 1 and 2, the thumbnail notification is expected to carry IDs 1 and 2.
        send(8, 1, 2);
        waitFor(() -> screen.thumbnailIds != null);
        assertEquals(Arrays.asList(1, 2), screen.thumbnailIds);

        // The original fetched with arguments 0 and 2 must be byte-identical to IMG_0002.JPG, the
        // 400x300 file.
        send(10, 0, 2);
        waitFor(() -> screen.original != null);
        assertArrayEquals(Files.readAllBytes(new File(card, "IMG_0002.JPG").toPath()),
                Files.readAllBytes(new File(screen.original).toPath()));
    }

    @Test
    public void clearingGeotagsOnAWriteProtectedCardReachesTheCardLockBranch() throws Exception {
        // With the card folder read-only, the clear request cannot change the card, and the
        // listener below is expected to hear a false result.
        Files.setPosixFilePermissions(card.toPath(), PosixFilePermissions.fromString("r-xr-xr-x"));
        List<Boolean> results = new ArrayList<>();
        GpsEventNotifier.getInstance().setGpsEventListener(new GpsEventListener() {
            public void resultStatusNotify(boolean result) {
                results.add(result);
            }
            public void batteryStatusNotify() {}
            public void needsStartPullNotify() {}
            public void cancelSendGpsNotify() {}
            public void flashedLogingFileNotify() {}
        });
        List<Integer> handled = new ArrayList<>();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Records every message code the handler sees, then passes the message on to
        // GpsInfoClearHandler's own handling.
        GpsInfoClearHandler handler = new GpsInfoClearHandler(screen) {
            @Override
            public void handleMessage(Message msg) {
                handled.add(msg.what);
                super.handleMessage(msg);
            }
        };

        // As PullMultiImageActivity's "delete location" does.
        ImageLinkUtil.setGpsInfoClaerObjIDList(new ArrayList<>(Arrays.asList(1)));
        // One file to process, starting at index 0; these are set before the request, like the
        // object-ID list above.
        CmnUtil.setGpsfileCount(1);
        CmnUtil.setGpsfileIndex(0);
        GpsFunctionResultReceiver.getInstance().setHandler(handler);
        send(31, 1, 0);
        waitFor(() -> !results.isEmpty());

        // Exactly one message reaches the handler, and the listener hears a single false result.
        assertEquals(Arrays.asList(1006), handled);
        assertEquals(Arrays.asList(false), results);
    }
}
