/*
 * Relays push-transfer progress to the screen over two independent slots: pushStart and pushEnd go
 * to the start/end listener, and the three reception calls go to the reception listener, so either
 * kind can be registered without the other.
 */
package jp.co.fenrovex.ic.camcomapp.cw.listener;

/**
 * PUSH型リスナ処理クラス
 * One shared instance, created lazily, holding one listener of each kind. Each method forwards
 * its arguments unchanged and does nothing when no listener is registered.
 */
public class PushEventNotifier {
    private static PushEventNotifier pushEventNotifier;
    /**
     * Each slot holds one listener; a later set call replaces the earlier listener instead of
     * adding to it.
     */
    private PushStartEndListener pushStartEndListener;
    private PushReceptionListener pushReceptionListener;

    private PushEventNotifier() {
    }

    public static PushEventNotifier getInstance() {
        if (pushEventNotifier == null) {
            pushEventNotifier = new PushEventNotifier();
        }
        return pushEventNotifier;
    }

    public void setPushStartEndListener(PushStartEndListener listener) {
        this.pushStartEndListener = listener;
    }

    /**
     * Clears only the start/end slot; a registered reception listener keeps receiving.
     */
    public void removePushStartEndListener() {
        this.pushStartEndListener = null;
    }

    public void setPushReceptionListener(PushReceptionListener listener) {
        this.pushReceptionListener = listener;
    }

    public void removePushReceptionListener() {
        this.pushReceptionListener = null;
    }

    public void pushStart() {
        if (pushStartEndListener != null) {
            pushStartEndListener.pushStart();
        }
    }

    /**
     * total, index and endFlag are forwarded as given, with no range check here.
     */
    public void pushEnd(int total, int index, boolean endFlag) {
        if (pushStartEndListener != null) {
            pushStartEndListener.pushEnd(total, index, endFlag);
        }
    }

    public void receptionTotalCount(int number, int index) {
        if (pushReceptionListener != null) {
            pushReceptionListener.receptionTotalCount(number, index);
        }
    }

    /**
     * data and path are handed over by reference, with no null check here.
     */
    public void receptionThumbnail(int number, int index, ReceptionThumbnailData data, String path) {
        if (pushReceptionListener != null) {
            pushReceptionListener.receptionThumbnail(number, index, data, path);
        }
    }

    /**
     * All six arguments reach receptionOriginal in the same order, unchecked.
     */
    public void receptionOriginal(int number, int index, int total, int progress, boolean preparing, String path) {
        if (pushReceptionListener != null) {
            pushReceptionListener.receptionOriginal(number, index, total, progress, preparing, path);
        }
    }
}
