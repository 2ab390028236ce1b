/*
 * Binds the zoom slider to a camera property. updateEOSProperty loads the property's available
 * range and current value into the slider. User drags and Wide/Tele taps send the new position
 * through ForDC_AsyncUpdateOperation.execAsyncPropValueChange, with this object as the callback.
 * Before sending, the target is range-checked; on failure this Runnable is posted, and its run
 * rereads the property's current value and puts the slider back there. m_nLastZoomMax and
 * m_nLastZoomProgress mirror what was last shown, and the inner listener keeps the progress mirror
 * in step with the seek bar.
 */
package jp.co.fenrovex.ic.camcomapp.cw.remotecapture.uiparts_zoom;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSProperty;

import jp.co.fenrovex.ic.camcomapp.cw.remotecapture.ForDC_AsyncUpdateOperation;
import jp.co.fenrovex.ic.camcomapp.cw.remotecapture.RC4CW;
import jp.co.fenrovex.ic.camcomapp.cw.remotecapture.TheApp;
import jp.co.fenrovex.ic.camcomapp.cw.remotecapture.debug.ZoomValueLabel;

//////////////////////////////////////////////////////////////////////////////////////////////
public class ForDC_ZoomSlider extends ZoomSlider implements Runnable, ForDC_AsyncUpdateOperation.ICallbacks {




    //////////////////////////////////////////////////////////////////////////////////////////////
    public static final int DEF_ZOOMVALUE_EMPTY = -1;
    private Handler m_handler;
    private Context m_ctx;
    /**
     * The property last passed to updateEOSProperty. It is read both when sending a new position
     * and when restoring after a failure, and may be null.
     */
    private EOSProperty m_eosProp;
    private ZSEventListener m_zsListener;
    private int m_nLastZoomMax;
    private int m_nLastZoomProgress;
    protected boolean m_bDisposed;
    /**
     * Overwritten by each constructor; the after and complete callbacks reach the context and the
     * recovery step through this static rather than through this.
     */
    public static ForDC_ZoomSlider g_This = null;




    //////////////////////////////////////////////////////////////////////////////////////////////
    public ForDC_ZoomSlider(Context context) {
        super(context);
        _init(context, null);
    }

    public ForDC_ZoomSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init(context, attrs);
    }




    //////////////////////////////////////////////////////////////////////////////////////////////
    private void _init(Context in_ctx, AttributeSet in_attrs) {
        if(ZoomSlider.get__DebugLogFlag()) {
            Log.v(LOGTAG, ">>> ForDC_ZoomSlider() 生成");
        }
        g_This = this;
        m_ctx = in_ctx;
        m_eosProp = null;
        m_nLastZoomMax = 0;
        m_nLastZoomProgress = 0;
        m_zsListener = new ZSEventListener();
        m_handler = new Handler();
        // The base class shares a single notifier among all ZoomSlider instances. Setting the
        // listener here therefore makes this slider's listener receive events from every slider
        // built so far.
        super.setEventListener(m_zsListener);
    }




    //////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean auoSetPropBeforeProcess(int in_nTargetValue, EOSProperty in_eosProp) {
        super._assert4DisposedException();
        boolean bRet = false;
        int nVauleInProp = in_eosProp.getData_asInt(DEF_ZOOMVALUE_EMPTY);
        if(nVauleInProp != DEF_ZOOMVALUE_EMPTY) {
            if(in_nTargetValue != nVauleInProp) {
                // The last available value minus one is the highest slider position; for example,
                // a last value of 11 allows targets 0 through 10. A last value of 0 yields -1 and
                // is treated as no range. An absent value yields -2, which the range test below
                // then rejects.
                int nMax = in_eosProp.getAvailDataAtTail_asInt(DEF_ZOOMVALUE_EMPTY) - 1;
                if(nMax != DEF_ZOOMVALUE_EMPTY) {
                    if(in_nTargetValue >= 0 && nMax >= in_nTargetValue) {
                        bRet = true;
                    }
                }
            }
        }
        return bRet;
    }

    @Override
    public void auoSetPropAfterProcess(EOSError in_eosErr, int in_nTargetValue, EOSProperty in_eosProp) {
        super._assert4DisposedException();
        if(in_eosErr.getErrorID() != 0) {
            //【失敗】
            if(RC4CW.isDEBUG()) {
                String strLog = String.format(
                    "[FAILED]setPropertyData(Zoom)に失敗\n" +
                    "  err=0x%08x, ZoomProgress(now, tgt)=(%d, %d)",
                    in_eosErr.getErrorID(),
                    in_eosProp.getData_asInt(DEF_ZOOMVALUE_EMPTY),
                    in_nTargetValue
                );
                RC4CW.putLogCat(strLog);
                TheApp.myToastDebugMessage(g_This.m_ctx, strLog);
            }
            // The slider already shows the rejected position, so it is restored from the property
            // on the handler's thread.
            g_This.recoverSlider();
        } else {
            //【成功】
            if(RC4CW.isDEBUG()) {
                // On success, debug builds show the accepted target in ZoomValueLabel.
                ZoomValueLabel.setDispData_TargetPropValue(in_nTargetValue);
            }
        }
    }

    @Override
    public void auoSetPropComplete(EOSError in_eosErr, int in_nTargetValue, EOSProperty in_eosProp) {
        super._assert4DisposedException();
        if(in_eosErr.getErrorID() != 0) {
            g_This.recoverSlider();
        }
    }




    //////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void run() {
        super._assert4DisposedException();

        // Rereads the property's current value so the slider returns to the camera's actual
        // position. Nothing happens if no property is bound or it reports no value.
        int nZoomProgressInProp = (m_eosProp != null) ? m_eosProp.getData_asInt(DEF_ZOOMVALUE_EMPTY) : DEF_ZOOMVALUE_EMPTY;
        if(nZoomProgressInProp != DEF_ZOOMVALUE_EMPTY) {
            setZoomProgress(nZoomProgressInProp);
        }
    }




    //////////////////////////////////////////////////////////////////////////////////////////////
    public void updateEOSProperty(EOSProperty in_iProperty) {
        super._assert4DisposedException();

        boolean bEnable = false;

        m_eosProp = in_iProperty;
        if(in_iProperty != null) {
            // Only property ID 1536 enables the slider. A null property, any other ID, or a
            // missing range or value leaves every part disabled. m_eosProp is replaced in every
            // case.
            if(in_iProperty.getPropertyID() == 1536) {
                int nMax = in_iProperty.getAvailDataAtTail_asInt(DEF_ZOOMVALUE_EMPTY) - 1;
                if(nMax != DEF_ZOOMVALUE_EMPTY) {
                    int nZoomProgressInProp = in_iProperty.getData_asInt(DEF_ZOOMVALUE_EMPTY);
                    if(nZoomProgressInProp != DEF_ZOOMVALUE_EMPTY) {
                        bEnable = true;
                        // Max must come before progress, because setZoomMax resets the position to
                        // 0.
                        setZoomMax(nMax);
                        setZoomProgress(nZoomProgressInProp);
                    }
                }
            }
        }
        setEnableAll(bEnable);
    }




    //////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void setZoomMax(int in_nValue) {
        super._assert4DisposedException();

        // The base setZoomMax calls the overridden setZoomProgress(0), so m_nLastZoomProgress is
        // already 0 when the following step reapplies it. The slider therefore sits at 0 until a
        // later setZoomProgress.
        m_nLastZoomMax = in_nValue;
        super.setZoomMax(in_nValue);
        super.setZoomProgress(m_nLastZoomProgress);
    }




    //////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void setZoomProgress(int in_nValue) {
        super._assert4DisposedException();

        // The mirror takes the requested value before the base clamps it. When the seek bar's
        // progress actually changes, the listener then overwrites the mirror with the clamped
        // value.
        m_nLastZoomProgress = in_nValue;
        super.setZoomProgress(in_nValue);
    }




    //////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public int addZoomProgress(int in_nAddValue) {
        super._assert4DisposedException();

        int nProgress = super.addZoomProgress(in_nAddValue);
        // Stores the clamped result. For example, progress 10 at max 10 plus 1 stays 10 and is
        // returned as 10.
        m_nLastZoomProgress = nProgress;
        return nProgress;
    }




    //////////////////////////////////////////////////////////////////////////////////////////////
    private void recoverSlider() {
        super._assert4DisposedException();
        // Runs run() on the constructing thread's looper.
        m_handler.post(this);
    }




    //////////////////////////////////////////////////////////////////////////////////////////////
    private class ZSEventListener implements ZoomSlider.IEvent4ZoomSlider {

        public ZSEventListener() {}

        @Override
        public void onProgressChanged(SeekBar in_seekBar, int in_nProgress, boolean in_bFromUser) {
            // Records every change, whether from the user or from code, so the release handler can
            // send the final position.
            ForDC_ZoomSlider.this.m_nLastZoomProgress = in_nProgress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar in_seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar in_seekBar) {
            // Sends only on release, so a drag produces one request instead of one per step.
            execAsyncPositionChange(ForDC_ZoomSlider.this.m_nLastZoomProgress);
        }

        @Override
        public void onClick_Wide(View in_view) {
            onClick_WT_sub(-1);
        }
        private void onClick_WT_sub(int in_nAddValue) {
            // Wide steps by -1 and Tele by +1; the base clamps the step to the range 0 to max
            // before the result is sent.
            int nProgress = ForDC_ZoomSlider.this.addZoomProgress(in_nAddValue);
            execAsyncPositionChange(nProgress);
        }
        @Override
        public void onClick_Tele(View in_view) {
            onClick_WT_sub(1);
        }

        private void execAsyncPositionChange(int in_nProgress) {
            // Passes the bound property and this slider, so the before, after and complete
            // callbacks above receive the outcome.
            ForDC_AsyncUpdateOperation.execAsyncPropValueChange(in_nProgress, ForDC_ZoomSlider.this.m_eosProp, ForDC_ZoomSlider.this);
        }


    }


}
//////////////////////////////////////////////////////////////////////////////////////////////
