/*
 * Lets GPS code reach the current screen without holding a reference to it: callers use
 * getInstance() and a set or cancel method, and whichever listener was set last receives the
 * matching callback.
 */
package jp.co.fenrovex.ic.camcomapp.cw.listener;

/**
 * GPS型リスナ処理クラス
 * One shared instance, created lazily, holding one listener. Each method forwards to it and does
 * nothing when none is registered.
 */
public class GpsEventNotifier {
    private static GpsEventNotifier gpsEventNotifier;
    /**
     * A single slot, not a list, so each setGpsEventListener call replaces the previous listener
     * and only the last one registered hears events.
     */
    private GpsEventListener gpsEventListener;

    private GpsEventNotifier() {
    }

    public static GpsEventNotifier getInstance() {
        if (gpsEventNotifier == null) {
            gpsEventNotifier = new GpsEventNotifier();
        }
        return gpsEventNotifier;
    }

    public void setGpsEventListener(GpsEventListener listener) {
        this.gpsEventListener = listener;
    }

    /**
     * Clears the slot whoever set it, so a screen that unregisters late can drop a listener
     * another screen registered after it.
     */
    public void removeGpsEventListener() {
        this.gpsEventListener = null;
    }

    public void setResultStatus(boolean result) {
        if (gpsEventListener != null) {
            gpsEventListener.resultStatusNotify(result);
        }
    }

    public void setBatteryStatus() {
        if (gpsEventListener != null) {
            gpsEventListener.batteryStatusNotify();
        }
    }

    public void setNeedsStartPull() {
        if (gpsEventListener != null) {
            gpsEventListener.needsStartPullNotify();
        }
    }

    public void cancelSendGps() {
        if (gpsEventListener != null) {
            gpsEventListener.cancelSendGpsNotify();
        }
    }

    public void flashedLogingFile() {
        if (gpsEventListener != null) {
            gpsEventListener.flashedLogingFileNotify();
        }
    }
}
