/*
 * Callbacks an implementor receives for connection changes and status updates; every method takes
 * no arguments and returns nothing.
 */
package jp.co.fenrovex.ic.camcomapp.cw.listener;

public interface ImageLinkConnectListener {

    public abstract void connect();
    public abstract void disconnect();
    public abstract void versionStatus();
    public abstract void capabilityInfo();
    public abstract void noticeDisconnect();
    public abstract void updateCameraName();
}
