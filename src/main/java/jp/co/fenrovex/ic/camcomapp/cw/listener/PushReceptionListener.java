package jp.co.fenrovex.ic.camcomapp.cw.listener;

/**
 * Progress of the objects the camera pushes, delivered through PushEventNotifier.
 */
public interface PushReceptionListener {
    public void receptionThumbnail(int number, int index, ReceptionThumbnailData data, String path);
    /** total and progress are in hundredths of an object; preparing is true while the camera converts. */
    public void receptionOriginal(int number, int index, int total, int progress, boolean preparing, String path);
    public void receptionTotalCount(int number, int index);
}
