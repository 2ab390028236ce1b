/*
 * Holds what a reception screen shows for one pushed object. The constructor sets every field at
 * once, and each field can then be replaced through its own setter. No value is checked or
 * range-limited, so the class keeps whatever the caller passes.
 */
package jp.co.fenrovex.ic.camcomapp.cw.listener;

/**
 * What the reception screens show of a pushed object: its data type, original size, geotag and
 * capture time (the play time in seconds for a movie).
 */
public class ReceptionThumbnailData {
    private int type;
    private int originalWidth;
    private int originalHeight;
    private boolean geotag;
    private double captureTime;

    /**
     * Width and height are stored as the original size that getOriginalWidth and getOriginalHeight
     * return; they are not the size of any thumbnail bitmap.
     */
    public ReceptionThumbnailData(int type, int width, int height, boolean geotag, double captureTime) {
        this.type = type;
        this.originalWidth = width;
        this.originalHeight = height;
        this.geotag = geotag;
        this.captureTime = captureTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOriginalWidth() {
        return originalWidth;
    }

    public void setOriginalWidth(int width) {
        this.originalWidth = width;
    }

    public int getOriginalHeight() {
        return originalHeight;
    }

    public void setOriginalHeight(int height) {
        this.originalHeight = height;
    }

    public boolean isGeotag() {
        return geotag;
    }

    public void setGeotag(boolean geotag) {
        this.geotag = geotag;
    }

    public double getCaptureTime() {
        return captureTime;
    }

    /**
     * The same double carries either meaning, so a reader must look at type to know how to read
     * it.
     */
    public void setCaptureTime(double captureTime) {
        this.captureTime = captureTime;
    }
}
