package jp.co.fenrovex.ic.camcomapp.cw.util;

import android.util.Log;
import android.view.View;

import jp.co.fenrovex.ic.camcomapp.cw.ui.activity.R;
import jp.co.fenrovex.ic.camcomapp.cw.ui.activity.SplashActivity;

/**
 * Holds app-wide UI state. The dialog flags and connection status are static, so they are shared
 * even without an instance; only resizeSetInfo and isTabletDevice live on the singleton.
 */
public class CmnInfo {
    private static boolean DEBUG = CmnUtil.getLogStatus();
    private static String TAG = "CmnInfo";

    private static CmnInfo instance;

    // Nickname maximum length
    public static final int NICKNAME_MAX_LENGTH = 16;

    private int resizeSetInfo = 0x00;

    // Whether the saving movie message has been shown
    private static boolean hasShownSavingMovieMessage = false;

    private boolean isTabletDevice = false;

    // Whether the lens extends message has been shown
    private static boolean hasShownLensExtendsMessage = false;

    /**
     * Static and shared by every caller. Its setter stores the value without checking the current
     * one.
     */
    private static boolean isShownConnectedSurface = false;

    // Tablet device flag
    private static final String SMARTDEVICE_DIPLAYTYPE_TABLET = "tablet";

    private CmnInfo(){
        // private constructor
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static CmnInfo getInstance() {
        if (instance == null) {
            instance = new CmnInfo();
        }
        return instance;
    }

    public int getResizeSetInfo() {
        return resizeSetInfo;
    }

    public void setResizeSetInfo(int resizeInfo) {
        resizeSetInfo = resizeInfo;
    }

    /**
     * get MovieStatus
     *
     * @return MovieStatus
     */
    public static boolean isHasShownSavingMovieMessage() {
        return hasShownSavingMovieMessage;
    }

    /**
     * set MovieStatus
     *
     * @param hasShownMessage MovieStatus
     */
    public static void setHasShownSavingMovieMessage(boolean hasShownMessage) {
        CmnInfo.hasShownSavingMovieMessage = hasShownMessage;
    }

    public boolean isTabletDevice() {
        return isTabletDevice;
    }

    public void setIsTabletDevice(boolean isTablet) {
        this.isTabletDevice = isTablet;
    }

    public static boolean isHasShownLensExtendsMessage() {
        return hasShownLensExtendsMessage;
    }

    public static void setHasShownLensExtendsMessage(boolean hasShownMessage) {
        CmnInfo.hasShownLensExtendsMessage = hasShownMessage;
    }

    /**
     * get the flag that the connection check dialog is showing or not.
     *
     * @return true if the connection check dialog is showing
     */
    public static boolean isShownConnectedSurface() {
        return isShownConnectedSurface;
    }

    /**
     * set the flag that the connection check dialog is showing or not.
     *
     * @param isShown true if the connection check dialog is showing
     */
    public static void setShownConnectedSurface(boolean isShown) {
        CmnInfo.isShownConnectedSurface = isShown;
    }

    /**
     * Confirm the device type
     *
     * @return true tablet device
     */
    public boolean confirmTabletDeviceWithSplashActivity(SplashActivity splash) {
        // The splash layout must contain topactivitylayout with a non-null tag, otherwise this
        // throws NullPointerException.
        View view = splash.findViewById(R.id.topactivitylayout);
        String tag = view.getTag().toString();
        if (DEBUG) {
            Log.v(TAG, "confirmTabletDeviceWithSplashActivity : " + tag);
        }
        // Case-sensitive exact match, so any tag other than "tablet" counts as a phone.
        return SMARTDEVICE_DIPLAYTYPE_TABLET.equals(tag);
    }

    /**
     * check the connection status to waiting or not
     * @return true if both NFC and WiFi status are waiting
     */
    public static boolean isWaitingWirelessConnectionStatus() {
        // True only when NFC and WiFi are both WAITING. PROCESSING, SUCCESS, CANCEL or ERROR on
        // either side gives false.
        if (TouchConnectionStatus.nfcStatus == TouchConnectionStatus.Status.WAITING &&
                TouchConnectionStatus.wifiStatus == TouchConnectionStatus.Status.WAITING) {
            return true;
        }
        return false;
    }

    /**
     * Public static fields that any caller can overwrite. They start as WAITING, WAITING and
     * NO_ERROR.
     */
    public static class TouchConnectionStatus {

        // NFC Connection Status
        public static Status nfcStatus = Status.WAITING;

        // WiFi Connection Status
        public static Status wifiStatus = Status.WAITING;

        // error code
        public static ErrorCode errorcode = ErrorCode.NO_ERROR;

        public enum Status {
            WAITING,
            PROCESSING,
            SUCCESS,
            CANCEL,
            ERROR
        }

        public enum ErrorCode {
            NFC_TECH_DISCOVERED,
            NFC_TAG_DISCOVERD,
            NFC_REBOOT_CAMERA_NFCTOUCH,
            NFC_NOT_SUPPORTED_CAMERA,
            NFC_UNKNOWN_DEVICE,
            NFC_INCORRECT_PRODUCT_TYPE,
            NFC_INCORRECT_NDEF_DATA_4_WIFI,
            NFC_FAILED_GET_NDEF_DATA,
            NFC_FAILED_WRITE_NDEF_DATA,
            NFC_FAILED_MAKE_NDEF_MSG,
            NFC_FAILED_GET_SERV_INFO,
            NFC_CAMERA_STATE_NG,
            NFC_PASSIVE_CAMERA,
            NFC_NEXT_GEN_CAMERA,
            WIFI_FAILED_CONNECTION,
            WIFI_DISABLE,
            WIFI_CHANGE,
            WIFI_FAILED_GET_WIFI_MANAGER,
            WIFI_FAILED_SET_CONGFIG,
            WIFI_FAILED_VALIDATE_WIFIINFO,
            TIME_OUT,                           // Time out
            CAMERA_CONNECTED,                   // The camera is already connected.
            NO_ERROR
        }

    }
}
