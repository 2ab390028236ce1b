package jp.co.fenrovex.ic.camcomapp.cw.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import jp.co.fenrovex.android.imagelink.ImageLinkService;
import jp.co.fenrovex.android.nfc.NfcService;
import jp.co.fenrovex.ic.camcomapp.cw.AppHost;
import jp.co.fenrovex.ic.camcomapp.cw.nfc.NFCConnectionManager;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** An NFC touch of the camera's tag on the waiting screen joins the camera's Wi-Fi and connects. */
@RunWith(RobolectricTestRunner.class)
public class NfcDiscoveredActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final AppHost host = new AppHost();

    @Before
    public void phoneWithNfc() {
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    }

    @After
    public void endTheProcess() {
        host.shutdown();
        System.clearProperty("camera.folder");
    }

    private int surface() {
        return ((SplashActivity) host.top()).getCurrentSurfaceType();
    }

    /** The scheme the app's NFC foreground dispatch asks the system for first: its cameras' tags. */
    private String cameraScheme() {
        return shadowOf(NfcAdapter.getDefaultAdapter(host.top())).getFilters()[1].getDataScheme(0);
    }

    /**
     * The tag of the stand-in camera of that card as such a camera writes it: its URI with its
     * Wi-Fi access point, the app's record, its link service and its address and UUID (the stand-in
     * camera's UUID comes from its card's path).
     */
    private NdefMessage cameraTag(File card) {
        String uuid = UUID.nameUUIDFromBytes(card.getAbsolutePath().getBytes(StandardCharsets.UTF_8)).toString();
        NfcService records = new NfcService();
        return new NdefMessage(
                NdefRecord.createUri(cameraScheme() + "://camera?pdt=dsc&gen=1403&mn=Camera&_id=0011223344AA"
                        + "&_st=1&_ng=0&_ssid=CAMERA-AP&_nkey=k3yk3yk3y&_wtime=500"),
                NdefRecord.createApplicationRecord(host.app.getPackageName()),
                records.createRecord(0x030001L, new ImageLinkService.DevSrvInfo(15740, 0x030001L, 1L, 1L, 0L, "1-1403.0.0.0")),
                records.createRecord(0x030002L, new NfcService.NfcNiInfo("127.0.0.1", uuid, "Camera")));
    }

    private Intent touch(AppHost.NfcTag tag) {
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setClass(host.app, NfcDiscoveredActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(NfcAdapter.EXTRA_TAG, tag.tag)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {tag.message});
    }

    @Test
    public void touchingTheCameraJoinsItsNetworkAndConnects() throws Exception {
        host.startToWaitingScreen();
        File card = tmp.newFolder("card");
        AppHost.NfcTag tag = new AppHost.NfcTag(cameraTag(card));

        host.deliver(touch(tag));
        // The touch brings up the camera's access point, where the stand-in camera answers once
        // the phone has joined it.
        System.setProperty("camera.folder", card.getPath());
        assertTrue(host.runUntil(host::joinWifi, 10000));
        assertTrue(host.runUntil(() -> surface() == SplashActivity.SurfaceType.CONNECTED_VIEW, 10000));

        WifiManager wifi = (WifiManager) host.app.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration camera = wifi.getConfiguredNetworks().get(0);
        assertEquals("\"CAMERA-AP\"", camera.SSID);
        assertEquals("00:11:22:33:44:AA", camera.BSSID);
        NfcService.NfcNiInfo phone = (NfcService.NfcNiInfo) new NfcService().parseRecord(0x030002L, tag.message.getRecords()[2]);
        assertEquals(CmnUtil.getSelfDeviceUuid(host.app), phone.getUUID());
    }

    /** Whether the app comes to show that message in a dialog (within 5 s). */
    private boolean shows(int message) {
        String text = host.app.getString(message);
        return host.runUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView shown = dialog.findViewById(android.R.id.message);
            return dialog.isShowing() && shown != null && text.contentEquals(shown.getText());
        }, 5000);
    }

    @Test
    public void anUnreadableTagOrAFailedJoinShowsItsErrorAndTheAppKeepsWaiting() throws Exception {
        host.startToWaitingScreen();
        host.deliver(touch(new AppHost.NfcTag(new NdefMessage(NdefRecord.createUri("http://www.example.com/")))));
        assertTrue(shows(R.string.Message_UIAlert_UnknownDevice));
        host.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(SplashActivity.SurfaceType.SEARCH_VIEW, surface());

        // a URI record with an empty payload
        host.deliver(touch(new AppHost.NfcTag(new NdefMessage(
                new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_URI, new byte[0], new byte[0])))));
        assertTrue(shows(R.string.Message_UIAlert_UnknownDevice));
        host.press(AlertDialog.BUTTON_POSITIVE);

        shadowOf((WifiManager) host.app.getSystemService(Context.WIFI_SERVICE)).setAddNetworkFailure();
        host.deliver(touch(new AppHost.NfcTag(cameraTag(tmp.newFolder("card")))));
        assertTrue(shows(R.string.Message_UIAlert_ErrorNfcTouchConection));
        host.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(SplashActivity.SurfaceType.SEARCH_VIEW, surface());
    }

    @Test
    public void aTouchConnectionEndedWhileTheTagIsStillReadLeavesTheAppReadyForTheNextTouch() throws Exception {
        host.startToWaitingScreen();
        AppHost.NfcTag slow = new AppHost.NfcTag(new NdefMessage(NdefRecord.createUri("http://www.example.com/")));
        slow.readTime = 6000;
        // The app stops waiting for the read after 5 s and ends the touch connection, as its
        // cancel does.
        host.deliver(touch(slow));
        NFCConnectionManager.getInstance().finishNFCAction();
        Thread.sleep(2000);
        // Only a WAITING status lets the next tag in.
        assertEquals(CmnInfo.TouchConnectionStatus.Status.WAITING, CmnInfo.TouchConnectionStatus.nfcStatus);
    }
}
