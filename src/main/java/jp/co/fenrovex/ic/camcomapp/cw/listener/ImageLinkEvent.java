package jp.co.fenrovex.ic.camcomapp.cw.listener;

/**
 * An event that ImageLinkThread.fireImageLinkEventNotify hands to each registered adapter.
 */
public class ImageLinkEvent {
}
