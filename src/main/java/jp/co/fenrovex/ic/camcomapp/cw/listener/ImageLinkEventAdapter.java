package jp.co.fenrovex.ic.camcomapp.cw.listener;

/**
 * Receives the events registered with ImageLinkThread.addImageLinkEventListener.
 */
public interface ImageLinkEventAdapter {
    public void eventNotify(ImageLinkEvent event);
}
