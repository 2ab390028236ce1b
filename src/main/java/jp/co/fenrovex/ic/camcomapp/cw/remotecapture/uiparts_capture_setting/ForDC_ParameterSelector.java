/*
 * Reacts to the outcome of an asynchronous camera property change made through
 * ForDC_AsyncUpdateOperation. Before the change, it decides whether the requested value should be
 * sent. After a failure, it asks the capture screen to redraw its property selector. The failure
 * path does not touch views directly: it posts this object to a Handler, and run then calls
 * CaptureActivity.g_This.dispPropertyParameterSelector() on that handler's thread. Each
 * constructor stores itself in the static g_This, and the callbacks use g_This in place of this.
 */
package jp.co.fenrovex.ic.camcomapp.cw.remotecapture.uiparts_capture_setting;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSProperty;

import jp.co.fenrovex.ic.camcomapp.cw.remotecapture.CaptureActivity;
import jp.co.fenrovex.ic.camcomapp.cw.remotecapture.ForDC_AsyncUpdateOperation;
import jp.co.fenrovex.ic.camcomapp.cw.remotecapture.RC4CW;
import jp.co.fenrovex.ic.camcomapp.cw.remotecapture.TheApp;

//////////////////////////////////////////////////////////////////////////////////////////////
public class ForDC_ParameterSelector implements Runnable, ForDC_AsyncUpdateOperation.ICallbacks {




    //////////////////////////////////////////////////////////////////////////////////////////////
    public static final int DEF_VALUE_EMPTY = -1;
    private Context m_ctx;
    private Handler m_handler;
    protected boolean m_bDisposed;
    /**
     * Every constructor overwrites this, so it holds the most recently built instance. The after
     * and complete callbacks take their toast context and their recovery target from it.
     */
    public static ForDC_ParameterSelector g_This = null;




    //////////////////////////////////////////////////////////////////////////////////////////////
    public ForDC_ParameterSelector(Context context) {
        super();
        _init(context, null);
    }

    public ForDC_ParameterSelector(Context context, AttributeSet attrs) {
        super();
        _init(context, attrs);
    }




    //////////////////////////////////////////////////////////////////////////////////////////////
    private void _init(Context in_ctx, AttributeSet in_attrs) {
        g_This = this;
        m_ctx = in_ctx;
        // A no-argument Handler binds to the looper of the constructing thread, so run later
        // executes there, whatever thread the callbacks arrive on.
        m_handler = new Handler();
    }




    //////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean auoSetPropBeforeProcess(int in_nTargetValue, EOSProperty in_eosProp) {
        boolean bRet = false;
        // Returns true only when three things hold: the property has a current value, the target
        // differs from it, and the target is found in the property's available list. For example,
        // a current value of 3 with a target of 3 gives false.
        int nVauleInProp = in_eosProp.getData_asInt(DEF_VALUE_EMPTY);
        if(nVauleInProp != DEF_VALUE_EMPTY) {
            if(in_nTargetValue != nVauleInProp) {
                if(in_eosProp.getIndexInAvailList(in_nTargetValue) != Integer.MIN_VALUE) {
                    bRet = true;
                }
            }
        }
        return bRet;
    }

    @Override
    public void auoSetPropAfterProcess(EOSError in_eosErr, int in_nTargetValue, EOSProperty in_eosProp) {
        // Any nonzero error ID counts as failure. In debug builds the error, the property ID and
        // both the current and the target values are logged and shown as a toast.
        if(in_eosErr.getErrorID() != 0) {
            //【失敗】
            if(RC4CW.isDEBUG()) {
                String strLog = String.format(
                    "[FAILED]setPropertyData()に失敗\n" +
                    "  err=0x%08x, propID=0x%08x, propValue(now, tgt)=(%d, %d)",
                    in_eosErr.getErrorID(),
                    in_eosProp.getPropertyID(),
                    in_eosProp.getData_asInt(DEF_VALUE_EMPTY),
                    in_nTargetValue
                );
                RC4CW.putLogCat(strLog);
                TheApp.myToastDebugMessage(g_This.m_ctx, strLog);
            }
            // Recovery is posted to the handler rather than run here, so the selector is redrawn
            // on the handler's thread.
            g_This.recoverUI();
        }
    }

    @Override
    public void auoSetPropComplete(EOSError in_eosErr, int in_nTargetValue, EOSProperty in_eosProp) {
        // Repeats the failure test of the after callback, so a failure reported at completion also
        // leads to a redraw.
        if(in_eosErr.getErrorID() != 0) {
            g_This.recoverUI();
        }
    }

    @Override
    public void run() {
        CaptureActivity.g_This.dispPropertyParameterSelector();
    }

    private void recoverUI() {
        m_handler.post(this);
    }




    //////////////////////////////////////////////////////////////////////////////////////////////
    public void updateEOSProperty(EOSProperty in_iProperty) {

    }




}
//////////////////////////////////////////////////////////////////////////////////////////////
