/*
 * Five GPS callbacks; GpsEventNotifier holds at most one implementation and forwards each call to
 * its matching method.
 */
package jp.co.fenrovex.ic.camcomapp.cw.listener;

/**
 * GPS events, delivered through GpsEventNotifier.
 */
public interface GpsEventListener {
    public void resultStatusNotify(boolean result);
    public void batteryStatusNotify();
    public void needsStartPullNotify();
    public void cancelSendGpsNotify();
    public void flashedLogingFileNotify();
}
