/*
 * Keeps the state of one selectable item: a select flag, a download status and a thumbnail bitmap.
 * Every read and write locks on the instance, so different threads can share it. The thumbnail is
 * held through a SoftReference, so the VM may reclaim it under memory pressure and getThumb can
 * then return null.
 */
package jp.co.fenrovex.ic.camcomapp.cw.remotecapture;

import android.graphics.Bitmap;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

public class AdditionalItemParameter {
    public static final Integer SW_PARAM_OFF = 0;
    public static final Integer SW_PARAM_ON = 1;

    private Integer mnSelect;
    private long mnLastChange;
    private Integer mnDownloadStatus;
    private Reference<Bitmap> mBmpThumbRef;

    public AdditionalItemParameter() {
        setSelect(SW_PARAM_OFF);
        setDownloadStatus(SW_PARAM_OFF);
        mnLastChange = 0;
        mBmpThumbRef = null;
    }

    public void setSelect(int inSelect) {
        synchronized (this) {
            mnSelect = inSelect;
            // Resetting the change time to 0 means the next setSelectWithTimerCheck call is not
            // held back by an earlier timed change.
            mnLastChange = 0;
        }
    }

    public void setSelectWithTimerCheck(int inSelect) {
        synchronized (this) {
            // Applies a change only when more than 300 ms have passed since the last recorded
            // change. A call inside the window just moves the window forward, so a rapid burst is
            // absorbed. Example: a change at t=1000 records 1000; a call at t=1200 is ignored and
            // records 1200; a call at t=1600 is applied because 1600 > 1500.
            if (System.currentTimeMillis() > mnLastChange + 300L) {
                // Setting the same value outside the window leaves the timer as it is.
                if (mnSelect != inSelect)
                {
                    mnSelect = inSelect;
                    mnLastChange = System.currentTimeMillis();
                }
            } else {
                mnLastChange = System.currentTimeMillis();
            }
        }
    }

    public int getSelect() {
        int nSelect;
        synchronized (this) {
            nSelect = mnSelect;
        }
        return nSelect;
    }

    public void setThumb(Bitmap ibmpThumb) {
        synchronized (this) {
            if ( ibmpThumb != null ) {
                mBmpThumbRef = new SoftReference<Bitmap>(ibmpThumb);
            } else {
                mBmpThumbRef = null;
            }
        }
    }

    public Bitmap getThumb() {
        Bitmap bmpThumb = null;
        synchronized (this) {
            if ( mBmpThumbRef != null ) {
                // get() returns null once the bitmap has been reclaimed, so callers must expect
                // null even after a non-null setThumb.
                bmpThumb = mBmpThumbRef.get();
            }
        }
        return bmpThumb;
    }

    public void setDownloadStatus(int inDownloadStatus) {
        synchronized (this) {
            mnDownloadStatus = inDownloadStatus;
        }
    }

    public int getDownloadStatus() {
        int downloadStatus;
        synchronized (this) {
            downloadStatus = mnDownloadStatus;
        }
        return downloadStatus;
    }
}
