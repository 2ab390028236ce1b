package jp.co.fenrovex.ic.camcomapp.cw.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import jp.co.fenrovex.ic.camcomapp.cw.ui.activity.R;

/**
 * A progress dialog that is closed after a delay
 */
public class DismissDelayedDialog extends AlertDialog {

    /*** the waiting time for closing dialog (ms) */
    private final int DISMISS_WAIT_TIME = 1000;
    /** Handler */
    private Handler _handler = new Handler();
    /** The waiting time during execution of Runnable (ms) */
    private int _delayTime;
    /** not dismiss*/
    private boolean isNotDismiss;

    /**
     * Method of executing the closing during Runnable
     */
    private final Runnable _executeDismissRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the handler's looper thread after the delay and performs the real close.
            superDismiss();
        }
    };

    /**
     * Constructor
     * @param context context information
     */
    public DismissDelayedDialog(Context context) {
        // The Handler field binds to the constructing thread's Looper, so this must run on a
        // thread that has one.
        super(context);

        // Do not allow cancel by touching outside
        setCanceledOnTouchOutside(false);

        // Set the initial delay time
        _delayTime = DISMISS_WAIT_TIME;
        isNotDismiss = true;
    }

    /**
     * set the progress view on dialog
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Context context = getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.waitprogress_dialog, null);
        setView(view);
        super.onCreate(savedInstanceState);
    }

    /**
     * Dialog close process
     * The dialog is closed after the delay time has passed.
     */
    @Override
    public void dismiss() {
        // isNotDismiss turns false when the close is requested, not when the dialog actually
        // closes. Each call queues one more delayed close.
        isNotDismiss = false;
        _handler.postDelayed(_executeDismissRunnable, _delayTime);
    }

    /**
     * Processing key event
     * Only the Home, Volume down and Volume up keys are processed
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key except Home and Volume up/down is swallowed, including BACK, so the user
        // cannot close the dialog.
        return (event.getKeyCode() == KeyEvent.KEYCODE_HOME) ||
            (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) ||
            (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) ?
                super.dispatchKeyEvent(event) : true;
    }


    public boolean isNotDismiss() {
        return isNotDismiss;
    }

    public void setDelayTime(int delayTime) {
        // Zero or negative values become 0, which closes the dialog on the next handler pass. This
        // affects only later dismiss calls.
        if(delayTime > 0) {
            _delayTime = delayTime;
        } else {
            _delayTime = 0;
        }
    }

    /**
     * Super class dismiss method call
     */
    private void superDismiss() {
        super.dismiss();
    }

}
