/*
 * Keeps one process-wide connected flag and at most one connection listener. Each public notify
 * method forwards to the registered listener and does nothing when none is set. Only the two
 * state-change methods also update the flag, which isConnect reports. Registering a new listener
 * replaces the previous one.
 */
package jp.co.fenrovex.ic.camcomapp.cw.listener;

/**
 * 接続状態管理クラス
 *
 */
public class ImageLinkConnectionNotifier {

    /**
     * Created lazily, and getInstance returns this same object on every later call.
     */
    private static ImageLinkConnectionNotifier imageLinkConnectManager;
    private boolean connect = false;
    private ImageLinkConnectListener listener;

    private ImageLinkConnectionNotifier(){
    }

    public static ImageLinkConnectionNotifier getInstance() {
        if(imageLinkConnectManager == null) {
            imageLinkConnectManager = new ImageLinkConnectionNotifier();
        }
        return imageLinkConnectManager;
    }

    public void changeStateConnect() {
        // The flag is set before the callback, so a listener that reads isConnect inside connect
        // already sees true. The flag is updated even when no listener is registered.
        connect = true;
        if (listener != null) {
            listener.connect();
        }
    }

    public void changeStateDisconnect() {
        connect = false;
        if (listener != null) {
            listener.disconnect();
        }
    }

    public void getVersionStatus() {
        if (listener != null) {
            listener.versionStatus();
        }
    }

    public void getCapabilityInfo() {
        if (listener != null) {
            listener.capabilityInfo();
        }
    }

    public void noticeDisconnect() {
        if (listener != null) {
            listener.noticeDisconnect();
        }
    }

    public void updateCameraName() {
        if (listener != null) {
            listener.updateCameraName();
        }
    }

    public boolean isConnect() {
        return connect;
    }

    public void setListener(ImageLinkConnectListener listener) {
        this.listener = listener;
    }

    public void removeListener() {
        this.listener = null;
    }

}
