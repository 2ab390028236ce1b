package jp.co.fenrovex.ic.camcomapp.cw.listener;

/**
 * Start and end of a push from the camera, delivered through PushEventNotifier.
 */
public interface PushStartEndListener {
    public void pushStart();
    /** endFlag is true when the last object arrived whole. */
    public void pushEnd(int total, int index, boolean endFlag);
}
