package jp.co.fenrovex.ic.camcomapp.cw.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

/**
 * Dialog manager
 */
public class DialogManager {
    private static boolean DEBUG = CmnUtil.getLogStatus();
    private static String TAG = "DialogManager";

    /** Dialog event listener */
    private DialogListener mListener = null;
    /** Displayed dialog */
    private AlertDialog mDialog = null;
    /**
     * Managed ID
     * Identification for a setting dialog is displayed.
     */
    private int mId = 0;

    /** The flag indicating the start and end */
    private boolean mIsRun = false;

    /** Buttons is pressed
     *
     * true : pushed button
     * false : not pushed button or finished dialog
     */
    private boolean mIsClick = false;

    /**
     * Dialog processing result
     * Processing result of the dialog is set.
     */
    private DialogResult mResult = DialogResult.UNKNOWN;


    /**
     * Constructor
     *
     * @param listener DialogManager.DialogListener
     */
    public DialogManager(DialogListener listener) {
        mListener = listener;
    }


    /**
     * Get ID value
     *
     * @return ID value
     */
    public int getId() {
        return mId;
    }


    /**
     * Set ID value
     *
     * @param id ID value
     */
    public void setId(int id) {
        mId = id;
    }


    /**
     * Create a dialog
     *
     * @param context The Context in which to create the dialog
     * @param view The content view to display in the dialog
     * @param title the title to display in the dialog
     * @param message the message to display in the dialog
     * @param positiveButtonId The positive (ok) button resource ID
     * @param negativeButtonId The negative (no) button resource ID
     * @param show Whether to visible
     * @return Dialog
     */
    public AlertDialog create(Context context, View view, CharSequence title, CharSequence message,
            int positiveButtonId, int negativeButtonId, boolean show) {

        if (DEBUG) Log.v(TAG, "create() mIsRun=" + mIsRun);

        // One dialog per manager. While one is running or showing, this returns null, so callers
        // must handle null.
        if (mIsRun || isShowing()) {
            // When running or being displayed it can not be created
            return null;
        }

        mIsRun = true;
        mIsClick = false;
        mResult = DialogResult.UNKNOWN;

        try {
            // Creating a dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            // View Settings
            if (view != null) {
                builder.setView(view);
            }

            // Title settings
            if (title != null) {
                builder.setTitle(title);
            }

            // Setting the Message
            if (message != null) {
                builder.setMessage(message);
            }

            // The Positive button settings
            if (positiveButtonId != 0) {
                builder.setPositiveButton(
                        positiveButtonId, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (DEBUG) Log.v(TAG, "setPositiveButton onClick");
                        // The first click wins, so a second click before dismissal cannot
                        // overwrite the recorded result.
                        if (!mIsClick) {
                            mIsClick = true;
                            mResult = DialogResult.OK;
                            mIsRun = false;
                        }
                    }
                });
            }

            // Setting the Negative button
            if (negativeButtonId != 0) {
                builder.setNegativeButton(
                        negativeButtonId, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (DEBUG) Log.v(TAG, "setNegativeButton onClick");
                        if (!mIsClick) {
                            mIsClick = true;
                            mResult = DialogResult.CANCEL;
                            mIsRun = false;
                        }
                    }
                });
            }

            // Dialog creation
            mDialog = builder.create();

            // Listener set
            mDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {
                    if (DEBUG) Log.v(TAG, "setOnShowListener onShow");
                    // Resets the state when the dialog appears, so a dialog built with show=false
                    // and shown later starts fresh.
                    mIsRun = true;
                    mIsClick = false;
                    mResult = DialogResult.UNKNOWN;

                    if (mListener != null) {
                        mListener.onOpenDialog();
                    }
                    // block camera connect
                    CmnUtil.setBlockCameraStatus(true);
                }
            });
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (DEBUG) Log.v(TAG, "setOnDismissListener onDismiss");

                    // Dialogue closed
                    boolean resetBlock = true;
                    if (mListener != null) {
                        // The listener decides: true releases the camera block and false keeps it.
                        // With no listener the block is always released.
                        resetBlock = mListener.onCloseDialog(mResult);
                    }
                    // Reset the block
                    CmnUtil.setBlockCameraStatus(!resetBlock);

                    // Return to the default value
                    mIsRun = false;
                    mIsClick = false;
                    mResult = DialogResult.UNKNOWN;
                }
            });
            mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (DEBUG) Log.v(TAG, "setOnKeyListener onKey(keyCode = " + keyCode + ")");
                    // Long-press MENU and SEARCH are swallowed while the dialog is up. BACK on
                    // key-up records CANCEL but returns false, so the default back handling still
                    // closes the dialog and onDismiss reports CANCEL.
                    if ((event.getKeyCode() == KeyEvent.KEYCODE_MENU &&
                                    (event.getFlags() & KeyEvent.FLAG_LONG_PRESS)
                                    == KeyEvent.FLAG_LONG_PRESS) ||
                            (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
                        // The long pressing of the menu button
                        //   or The search button
                        return true;

                    } else if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) &&
                            (event.getAction() == KeyEvent.ACTION_UP)) {
                        // The return button
                        mResult = DialogResult.CANCEL;
                    }

                    return false;
                }
            });

            // Only outside touches are blocked. BACK can still close the dialog.
            mDialog.setCanceledOnTouchOutside(false);

            if (show) {
                // Showing a dialogue
                mDialog.show();
            }

            return mDialog;

        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e(TAG, "create exception message=" + e.getLocalizedMessage());
            }
            mIsRun = false;
        }
        return null;
    }


    /**
     * Gets the dialog instances
     *
     * @return dialog
     */
    public AlertDialog getDialog() {
        return mDialog;
    }


    /**
     * Sets the dialog instance
     *
     * @param dialog dialog
     */
    public void setDialog(AlertDialog dialog) {
        // A dialog set here gets none of the listeners that create() installs, so it neither
        // blocks camera connection nor calls the listener.
        mDialog = dialog;
    }


    /**
     * Display flag of the dialog
     *
     * @return true: is displaying, false: is not displaying
     */
    public boolean isShowing() {
        boolean ret = false;
        if (mDialog != null) {
            ret = mDialog.isShowing();
        }
        return ret;
    }


    /**
     * Cancel dialog
     */
    public void cancel() {
        if (DEBUG) Log.v(TAG, "cancel()");
        if (mDialog != null) {
            // Cancelling also runs onDismiss. mResult is left as it is, UNKNOWN unless setResult
            // or a button changed it.
            mDialog.cancel();
        }
    }


    /**
     * Hide dialog
     */
    public void dismiss() {
        if (DEBUG) Log.v(TAG, "dismiss()");
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }


    /**
     * Save the status of the dialog
     *
     * @return the saved state, or null if there is no dialog
     */
    public Bundle onSaveInstanceState() {
        if (DEBUG) Log.v(TAG, "onSaveInstanceState()");
        Bundle ret = null;
        if (mDialog != null) {
            ret = mDialog.onSaveInstanceState();
        }
        return ret;
    }


    /**
     * Restore the status of the dialog
     *
     * @param savedInstanceState the saved bundle
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (DEBUG) Log.v(TAG, "onRestoreInstanceState()");
        if (mDialog != null) {
            mDialog.onRestoreInstanceState(savedInstanceState);
        }
    }


    /**
     * Set processing result of a dialog
     *
     * @param result Processing result of the dialog
     */
    public void setResult(DialogResult result) {
        // Call this before dismiss or cancel so onCloseDialog receives the value. onDismiss resets
        // it to UNKNOWN afterwards.
        mResult = result;
    }


    /**
     * Processing dialog result
     *
     */
    public static enum DialogResult {
        /**
         * Cancel button
         */
        CANCEL,

        /**
         * Ok button
         */
        OK,

        /**
         * Unknown state
         */
        UNKNOWN
    }


    /**
     * Dialog event listener
     *
     * Event listener for the dialog performed in the call by the return.
     */
    public interface DialogListener {
        /**
         * Opened the dialog
         */
        public void onOpenDialog();

        /**
        * Closed the dialog
        *
        * @param result Processing result of the dialog
        * @return Change the operation of the blocking camera connection
        */
        public boolean onCloseDialog(DialogResult result);
    }
}
