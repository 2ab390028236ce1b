/*
 * Drives EOSCore and EOSCamera through connect, shoot, download, property, live view, error,
 * discovery and log paths. setUp writes one 1920x1080 JPEG into a temporary card folder and names
 * it in the camera.folder property. It then restarts the singleton core and registers one listener
 * that records every core and camera event. Calls return an immediate EOSError while their outcome
 * arrives later, as events or as callbacks appended to results. The await helper runs the main
 * looper until a wanted event shows up and removes it, so a later await for the same ID needs a
 * new event.
 */
package com.fenrovex.eos;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import com.fenrovex.eos.EOSCamera.EOSShootType;
import com.fenrovex.eos.EOSEvent.EventID;
import com.fenrovex.eos.EOSEvent.EventType;
import com.fenrovex.eos.EOSProperty.EOSDataType;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * EOSCore and EOSCamera driven as RC4CW and the remote-capture screen drive them, on the stand-in
 * camera whose card holds one 1920x1080 JPEG.
 */
@RunWith(RobolectricTestRunner.class)
public class EOSCoreTest {
    /**
     * Each test gets a fresh card folder, deleted after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The core is process-wide, so it keeps state from an earlier test unless setUp terminates it.
     */
    private final EOSCore core = EOSCore.getInstance();
    private final List<EOSEvent> events = new ArrayList<>();
    /**
     * Collects the EOSError that each asynchronous call passes to its callback; tests count these
     * and check their IDs.
     */
    private final List<EOSError> results = new ArrayList<>();
    private File shot;

    @Before
    public void setUp() throws Exception {
        File card = tmp.newFolder("card");
        shot = new File(card, "IMG_0001.JPG");
        ImageIO.write(new BufferedImage(1920, 1080, BufferedImage.TYPE_INT_RGB), "jpg", shot);
        // The downloaded image is later compared byte for byte with this file, and the error test
        // relies on it being the only file on the card.
        System.setProperty("camera.folder", card.getPath());
        // as ForDC_TheApp.InitEDSDK starts it
        if (core.isInitialized()) {
            core.terminate();
        }
        assertEquals(0, core.initialize(RuntimeEnvironment.getApplication()).getErrorID());
        // One listener serves both event types and keeps only the EOSEvent, ignoring type and
        // identifier.
        EOSEventListener listener = (type, identifier, event) -> events.add(event);
        EOSEventBroadcaster.getInstance().addEventListener(EventType.EOS_CORE_EVENT, listener);
        EOSEventBroadcaster.getInstance().addEventListener(EventType.EOS_CAMERA_EVENT, listener);
    }

    @After
    public void tearDown() {
        // The broadcaster outlives the test, so its listeners are removed here. Otherwise the next
        // test's events would also go into this test's list.
        core.terminate();
        EOSEventBroadcaster.getInstance().removeAllEventListener();
        System.clearProperty("camera.folder");
    }

    @Test
    public void shootsAndDownloadsTheShotsThumbnailAndImageThenDisconnects() throws Exception {
        EOSCamera camera = connect();

        // The call returns 0 at once; the new item arrives later as ITEM_ADDED.
        assertEquals(0, camera.shooting(EOSShootType.EOS_SHOOT_TYPE_COMPLETELY, true, false, results::add).getErrorID());
        EOSItem item = (EOSItem) await(EventID.EOS_EVENT_ITEM_ADDED).getEventArg();
        assertEquals("IMG_0001.JPG", item.getItemName());
        // The item has no thumbnail path until a thumbnail has been downloaded.
        assertNull(item.getThumbnailPath());

        camera.downloadThumbnail(item, false, results::add);
        EOSData.EOSDownloadThumbnail thumbnail =
                (EOSData.EOSDownloadThumbnail) await(EventID.EOS_EVENT_DOWNLOAD_THUMBNAIL).getEventArg();
        assertSame(item, thumbnail.getItem());
        // 160x90 keeps the 16:9 shape of the 1920x1080 card image, each side divided by 12.
        assertEquals(160, thumbnail.getImage().getWidth());
        assertEquals(90, thumbnail.getImage().getHeight());
        assertTrue(new File(item.getThumbnailPath()).isFile());
        assertEquals(1, item.getItemSupport());

        camera.downloadImage(item, false, results::add);
        assertSame(item, await(EventID.EOS_EVENT_DOWNLOAD_IMAGE).getEventArg());
        assertArrayEquals(Files.readAllBytes(shot.toPath()), Files.readAllBytes(new File(item.getImagePath()).toPath()));

        assertEquals(0, core.disconnectCamera(camera, EOSCore.EOS_DISCONNECT_OPTION_NORMAL).getErrorID());
        assertSame(camera, await(EventID.EOS_EVENT_CAMERA_DISCONNECTED).getEventArg());
        assertFalse(camera.isConnected());
        assertNull(core.getConnectedCamera());
        // There are three results, one each from shooting, downloadThumbnail and downloadImage.
        // Disconnect reports through its return value and an event instead.
        assertEquals(3, results.size());
        for (EOSError result : results) {
            assertEquals(0, result.getErrorID());
        }
    }

    @Test
    public void setsAPropertyAndTheSelfTimerThenDelaysTheShot() throws Exception {
        EOSCamera camera = connect();
        // The drive-mode property and its list of allowed values arrive some time after
        // connecting, so the test waits until the list is non-empty.
        idleUntil(() -> camera.getDriveMode() != null && camera.getDriveMode().getAvailListCount(-1) > 0);
        EOSProperty driveMode = camera.getDriveMode();
        assertEquals(0, driveMode.getData_asInt(-1));
        // The value 16, set below, sits at index 1 of the allowed list.
        assertEquals(1, driveMode.getIndexInAvailList(16));
        // Clearing here leaves only events caused by the set below for await to find.
        events.clear();

        // as the self-timer selector sets it through ForDC_AsyncUpdateOperation
        assertEquals(0, camera.setPropertyData(EOSProperty.newInstanceProperty(1025, EOSDataType.EOS_DATA_TYPE_UINT32, 16),
                true, null).getErrorID());
        // The change comes back as the same EOSProperty object the camera already holds, updated
        // in place.
        assertSame(driveMode, await(EventID.EOS_EVENT_PROPERTY_CHANGED).getEventArg());
        assertEquals(16, driveMode.getData_asInt(-1));

        camera.shooting(EOSShootType.EOS_SHOOT_TYPE_COMPLETELY, true, false, results::add);
        // With this drive mode the shot first reports display state 7. The state is 0 again once
        // the item is added.
        assertEquals(7, await(EventID.EOS_EVENT_DISPSTATE_CHANGED).getEventArg());
        assertEquals(7, camera.getDispInfoState());
        await(EventID.EOS_EVENT_ITEM_ADDED);
        assertEquals(0, camera.getDispInfoState());
    }

    @Test
    public void aNewerValueReplacesTheOneOfTheSamePropertyStillQueued() throws Exception {
        EOSCamera camera = connect();
        idleUntil(() -> camera.getDriveMode() != null && camera.getDriveMode().getAvailListCount(-1) > 0);
        events.clear();
        // The posted command blocks on this latch and holds the processor's queue, so both
        // setPropertyData calls below wait behind it.
        CountDownLatch busy = new CountDownLatch(1);
        EOSCommandProcessor.getInstance().postCommand(new EOSCommand() {
            @Override
            public void executeCommand() {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });

        // two values asked for while the camera is busy: the second is the one that counts
        camera.setPropertyData(EOSProperty.newInstanceProperty(1025, EOSDataType.EOS_DATA_TYPE_UINT32, 16), false, results::add);
        // Both values target the same property. After the queue is released, the property reads
        // 17, the later value.
        camera.setPropertyData(EOSProperty.newInstanceProperty(1025, EOSDataType.EOS_DATA_TYPE_UINT32, 17), false, results::add);
        // Releasing the latch lets the processor run what was queued behind the blocking command.
        busy.countDown();
        await(EventID.EOS_EVENT_PROPERTY_CHANGED);
        assertEquals(17, camera.getDriveMode().getData_asInt(-1));
    }

    @Test
    public void liveViewDeliversScaledFramesUntilItIsSwitchedOff() throws Exception {
        EOSCamera camera = connect();

        // The first result is the callback from switching live view on; the frame itself comes as
        // a LIVE_VIEW_UPDATE event.
        camera.liveView(true, 8, true, false, results::add);
        EOSData.EOSLiveViewData frame = (EOSData.EOSLiveViewData) await(EventID.EOS_EVENT_LIVE_VIEW_UPDATE).getEventArg();
        assertEquals(0, results.get(0).getErrorID());
        assertEquals(1, camera.getLiveViewState().getRemoteState());
        // The frame is 960x540, half the coordinate system's 1920x1080 on each side, so a frame
        // position maps to the coordinate system by a factor of 2.
        assertEquals(960, frame.getLiveViewImage().getWidth());
        assertEquals(540, frame.getLiveViewImage().getHeight());
        assertEquals(1920, frame.getCoordinateSystem().getWidth());
        assertEquals(1080, frame.getCoordinateSystem().getHeight());

        camera.liveView(false, 8, true, false, results::add);
        // The test waits for no event when live view is switched off, so it waits for the second
        // callback result instead.
        idleUntil(() -> results.size() == 2);
        assertEquals(0, results.get(1).getErrorID());
        assertEquals(0, camera.getLiveViewState().getRemoteState());
    }

    @Test
    public void errorsComeBackWithTheSDKsCodeAndCommandsOnAClosedCameraFail() throws Exception {
        EOSCamera camera = connect();
        // The first shot uses the card's only file and succeeds.
        assertEquals(0, camera.shooting(EOSShootType.EOS_SHOOT_TYPE_COMPLETELY, true, true, null).getErrorID());

        // the card holds no further file to shoot
        EOSError error = camera.shooting(EOSShootType.EOS_SHOOT_TYPE_COMPLETELY, true, true, null);
        // The second shot fails with an SDK-type error. Its ID is both returned and broadcast as a
        // CAMERA_ERROR event.
        assertEquals(EOSError.ErrorType.EOS_ERR_TYPE_SDK, error.getErrorType());
        assertEquals(36102, error.getErrorID());
        assertEquals(36102, ((EOSError) await(EventID.EOS_EVENT_CAMERA_ERROR).getEventArg()).getErrorID());

        core.disconnectCamera(camera, EOSCore.EOS_DISCONNECT_OPTION_NORMAL);
        // After disconnecting, the set fails with an SDK error; only a non-zero ID is required.
        error = camera.setPropertyData(EOSProperty.newInstanceProperty(1537, EOSDataType.EOS_DATA_TYPE_UINT32, 3), true, null);
        assertEquals(EOSError.ErrorType.EOS_ERR_TYPE_SDK, error.getErrorType());
        assertTrue(error.getErrorID() != 0);
    }

    @Test
    public void detectsTheCameraOverUPnPAndPairsWithIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // These broadcasts report Wi-Fi enabled and a connected Wi-Fi network before searching
        // starts.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED)));
        // The search returns 0 at once; detection arrives as a CAMERA_DETECTED event carrying a
        // list of maps.
        assertEquals(0, core.searchCamera(true).getErrorID());

        Map<String, Object> detected = detectedCamera();
        assertEquals("127.0.0.1", detected.get(EOSCore.EOS_DETECT_CAMERA_IP_ADDRESS));
        // The PAREING entry is true on first detection and false after discoverCamera once the
        // camera has been connected.
        assertEquals(true, detected.get(EOSCore.EOS_DETECT_CAMERA_PAREING));
        assertEquals(1, core.getDetectCameraList().size());

        // With direct connect off, connectCamera is given the MAC from the detection map instead
        // of an IP address as in connect().
        EOSCore.setOption(EOSCore.EOS_DIRECT_CONNECT_CAMERA, false);
        String mac = (String) detected.get(EOSCore.EOS_DETECT_CAMERA_MAC_ADDRESS);
        core.connectCamera(mac, false, results::add);
        assertTrue(((EOSCamera) await(EventID.EOS_EVENT_CAMERA_CONNECTED).getEventArg()).isConnected());
        assertEquals(0, results.get(0).getErrorID());
        // The first history entry records the MAC just used.
        assertEquals(mac, core.getConnectedCameraHistory().get(0).get(EOSCore.EOS_CONNECTED_CAMERA_MAC_ADDRESS));

        // discoverCamera raises a new CAMERA_DETECTED event. The earlier one was already removed
        // by await, so detectedCamera reads the new one.
        core.discoverCamera();
        assertEquals(false, detectedCamera().get(EOSCore.EOS_DETECT_CAMERA_PAREING));
    }

    @Test
    public void writesTheLogWhereTheLogOptionSays() throws Exception {
        // The log option is one map of integer settings passed to setOption as a single value.
        HashMap<String, Integer> option = new HashMap<>();
        option.put(EOSCore.LOG_OUTPUT_ON_OFF, 1);
        option.put(EOSCore.LOG_OUTPUT_FORMAT, -1);
        option.put(EOSCore.LOG_OUTPUT_DIRECTION, 1);
        option.put(EOSCore.LOG_OUTPUT_INIT, 1);
        assertEquals(0, EOSCore.setOption(EOSCore.EOS_OPTION_LOG, option).getErrorID());
        assertEquals(0, EOSCore.outputLog("shutter pressed\n").getErrorID());

        // The log is read from external storage when it is mounted, else from the app's cache
        // directory. Only the file's end is checked, against the line just written.
        File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : RuntimeEnvironment.getApplication().getCacheDir();
        String log = new String(Files.readAllBytes(new File(dir, "AESDKLog4CW1_5.txt").toPath()));
        assertTrue(log, log.endsWith("shutter pressed\n"));
    }

    /** Connects as RC4CW.connectCamera does: direct, asynchronous, to the camera's address. */
    private EOSCamera connect() throws Exception {
        // With direct connect on, connectCamera takes an IP address.
        EOSCore.setOption(EOSCore.EOS_DIRECT_CONNECT_CAMERA, true);
        List<EOSError> connected = new ArrayList<>();
        // The call returns 0 at once; its callback result and the CAMERA_CONNECTED event arrive
        // later.
        assertEquals(0, core.connectCamera("127.0.0.1", false, connected::add).getErrorID());
        EOSCamera camera = (EOSCamera) await(EventID.EOS_EVENT_CAMERA_CONNECTED).getEventArg();
        assertEquals(0, connected.get(0).getErrorID());
        assertSame(camera, core.getConnectedCamera());
        return camera;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> detectedCamera() throws Exception {
        // Each detection list must hold exactly one camera.
        List<Map<String, Object>> list = (List<Map<String, Object>>) await(EventID.EOS_EVENT_CAMERA_DETECTED).getEventArg();
        assertEquals(1, list.size());
        return list.get(0);
    }

    /** Runs the main looper, which the library's workers post to, until done. */
    private void idleUntil(BooleanSupplier done) throws Exception {
        // Runs up to 1000 rounds of 50 ms looper time plus a 5 ms real sleep, about 50 s of looper
        // time and at least 5 s of real time. It then fails with "timed out". The sleep gives the
        // library's worker threads time to post.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Waits for the event and takes it. */
    private EOSEvent await(EventID id) throws Exception {
        idleUntil(() -> events.stream().anyMatch(e -> e.getEventID() == id));
        // Takes the oldest matching event and removes only it, so other events stay for later
        // awaits and a second await for the same ID needs a newer event.
        EOSEvent event = events.stream().filter(e -> e.getEventID() == id).findFirst().get();
        events.remove(event);
        return event;
    }
}
