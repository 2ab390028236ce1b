/*
 * Builds and tracks one modal AlertDialog whose supplied view holds a radio group of resize
 * choices, preselected from the shared resize setting in CmnInfo. create wires button, show,
 * dismiss and key listeners that share mIsRun, mIsClick and mResult. A button click records OK or
 * CANCEL. The show listener resets that state and blocks the camera through CmnUtil, and the
 * dismiss listener hands mResult to the DialogListener and unblocks the camera when it returns
 * true. On OK the checked button is stored either as the pull resize or as the shared resize
 * setting, chosen by the saveCheck flag.
 */
package jp.co.fenrovex.ic.camcomapp.cw.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import jp.co.fenrovex.ic.camcomapp.cw.data.DataType;
import jp.co.fenrovex.ic.camcomapp.cw.ui.activity.R;

//======================================================
// ResizeDialogManager
//======================================================
public class ResizeDialogManager {

    //----------------------------------------------------
    // インナークラス
    //----------------------------------------------------
    // リスナー
    public interface DialogListener {
        /**
         * Called from the dialog's show listener, after the run state is reset and before the
         * camera is blocked.
         */
        public abstract void onOpenDialog();
        /**
         * Receives the recorded result when the dialog is dismissed; returning true lets the
         * camera be unblocked, false keeps it blocked.
         */
        public abstract boolean onCloseDialog(DialogResult result);
    }
    // ダイアログの実行結果
    public enum DialogResult {
        /**
         * UNKNOWN holds between runs and when the dialog closes with no button click and no back
         * key release.
         */
        CANCEL, OK, UNKNOWN
    }

    //----------------------------------------------------
    // クラス変数
    //----------------------------------------------------
    // デバッグフラグ
    private static boolean DEBUG = CmnUtil.getLogStatus();
    // デバッグ用タグ
    private static String TAG = "ResizeDialogManager";
    // 共有データ
    private static CmnInfo cmnInfo = CmnInfo.getInstance();

    //----------------------------------------------------
    // メンバ変数
    //----------------------------------------------------
    // リスナ
    private DialogListener mListener = null;
    // 警告ダイアログ
    private AlertDialog mDialog = null;

    // リサイズ値
    private int mResize = 0 ;
    // コンテンツ用View
    private View mView = null;
    // ダイアログ実行中
    private boolean mIsRun = false;
    // ボタンのクリック動作
    private boolean mIsClick = false;
    // 実行結果
    private DialogResult mResult = DialogResult.UNKNOWN;

    // プルのリサイズ情報保持用
    private boolean mSaveCheck = false;

    //----------------------------------------------------
    // コンストラクタ
    //----------------------------------------------------
    public ResizeDialogManager(DialogListener listener) {
        // The listener may be null; every callback site checks it before use.
        mListener = listener;
    }

    //----------------------------------------------------
    // パブリック メソッド
    //----------------------------------------------------
    public int getResize() {
        return mResize;
    }
    public void setResize(int resize) {
        mResize = resize;
    }
    
    /**
     * Returns the new dialog, or null when a run is already active, the current dialog is showing,
     * or building fails. With isShow false the caller must show the returned dialog itself, and
     * every later call returns null until a button click or dismissal clears mIsRun. The view is
     * expected to contain the radio group R.id.resize and its buttons, because both the
     * preselection and the OK handler look them up.
     */
    public AlertDialog create(Context context, View view, CharSequence title, CharSequence message, 
        int btnYesLabel, int btnNoLabel, boolean isShow, boolean saveCheck)
    {
        if (DEBUG) {
            Log.v(TAG, "create() mIsRun="+mIsRun);
        }

        AlertDialog dialog = null;
        // ダイアログが既に表示中の場合は何もしない
        if (!mIsRun && !isShowing()) {
            // Marks the run active at once so a second call made before the dialog appears is
            // refused; the show listener later sets the same values again.
            mIsRun = true;
            mIsClick = false;
            mResult = DialogResult.UNKNOWN;
            mView = view;
            // Kept in fields because the button listener runs later and reads mView and mSaveCheck
            // rather than these parameters.
            mSaveCheck = saveCheck;
            try {
                // ダイアログを作成
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                if (view != null) {
                    // レイアウトを設定
                    builder.setView(view);
                }
                if (title != null) {
                    // タイトルを設定
                    builder.setTitle(title);
                }
                if (message != null) {
                    // メッセージを設定
                    builder.setMessage(message);
                }
                
                // 現在のリサイズ設定をラジオボタンに反映
                int resizeValue = cmnInfo.getResizeSetInfo();
                // Preselects the button that matches the stored setting; a value matching no case
                // leaves the view's own default checked.
                switch (resizeValue) {
                    case DataType.SET_RESIZE:
                    {
                        // When saveCheck is set, a stored SET_RESIZE is shown as the no-resize
                        // button rather than the set-resize button.
                        if (saveCheck) {
                            ((RadioButton) view.findViewById(R.id.resize_noresize)).setChecked(true);
                        } else {
                            ((RadioButton) view.findViewById(R.id.resize_setresize)).setChecked(true);
                        }
                        break;
                    }
                    
                    case DataType.NO_RESIZE:
                    {
                        // リサイズなし
                        ((RadioButton) view.findViewById(R.id.resize_noresize)).setChecked(true);
                        break;
                    }
                    case DataType.RESIZE_MEDIUM:
                    {
                        // 中サイズ
                        ((RadioButton) view.findViewById(R.id.resize_medium)).setChecked(true);
                        break;
                    }
                    case DataType.RESIZE_SMALL:
                    {
                        // 小サイズ
                        ((RadioButton) view.findViewById(R.id.resize_small)).setChecked(true);
                        break;
                    }
                }
                
                // OKボタンのラベルを指定した場合
                if (btnYesLabel != 0) {
                    // Yesボタンのリスナー処理
                    builder.setPositiveButton(btnYesLabel, new DialogInterface.OnClickListener() {
                        // Handles only the first click of a run: the mIsClick guard ignores
                        // further clicks until the show or dismiss listener clears it.
                        public void onClick(DialogInterface dialog, int id) {
                            if (DEBUG) {
                                Log.v(TAG, "setPositiveButton onClick");
                            }
                            // クリックされているか
                            if (!mIsClick) {
                                // Maps the checked button to a DataType value. For example,
                                // resize_medium gives RESIZE_MEDIUM, and when no button is checked
                                // (id -1) the value falls to NO_RESIZE.
                                RadioGroup resizeGp =  (RadioGroup) mView.findViewById(R.id.resize);
                                int getResizeId = DataType.NO_RESIZE;
                                if (resizeGp.getCheckedRadioButtonId() == R.id.resize_small) {
                                    getResizeId = DataType.RESIZE_SMALL;    
                                } else if (resizeGp.getCheckedRadioButtonId() == R.id.resize_medium) {
                                    getResizeId = DataType.RESIZE_MEDIUM;    
                                } else if (resizeGp.getCheckedRadioButtonId() == R.id.resize_setresize) {
                                    getResizeId = DataType.SET_RESIZE;    
                                } else {
                                    getResizeId = DataType.NO_RESIZE;    
                                }
                                
                               if (DEBUG) {
                                   Log.v(TAG, "onClick getResizeId = " + getResizeId);
                               }
                               
                               // With saveCheck the choice goes only to the pull resize through
                               // CmnUtil and the shared setting is left untouched; otherwise it
                               // replaces the shared setting, which ResizePreference reads back
                               // after OK.
                               if (mSaveCheck) {
                                   CmnUtil.setPullResize(getResizeId);
                               } else {
                                   // リサイズの情報
                                   cmnInfo.setResizeSetInfo(getResizeId);
                               }

                                // 結果を設定
                                mIsClick = true;
                                // The OK result is kept until the dismiss listener passes it on.
                                // Clearing mIsRun here allows create to run again, though it still
                                // refuses while isShowing is true.
                                mResult = DialogResult.OK;
                                mIsRun = false;
                            }
                        }
                    });
                }
                // Noボタンのラベルを指定した場合
                if (btnNoLabel != 0) {
                    // Noボタンのリスナー処理
                    builder.setNegativeButton(btnNoLabel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (DEBUG) {
                                Log.v(TAG, "setNegativeButton onClick");
                            }
                            // クリックされているか
                            if (!mIsClick) {
                                // 結果を設定
                                mIsClick = true;
                                // Cancel writes no setting; only the recorded result changes.
                                mResult = DialogResult.CANCEL;
                                mIsRun = false;
                            }
                        }
                    });
                }
                // ダイアログの作成
                mDialog = builder.create();

                // ダイアログ表示のリスナー処理
                mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    public void onShow(DialogInterface dialog) {
                        if (DEBUG) {
                            Log.v(TAG, "setOnShowListener onShow");
                        }
                        // Resets the run state each time the dialog appears, so showing the same
                        // dialog again starts from UNKNOWN. After notifying the listener it blocks
                        // the camera until dismissal.
                        mIsRun = true;
                        mIsClick = false;
                        mResult = DialogResult.UNKNOWN;

                        // リスナーの通知
                        if (mListener != null) {
                            mListener.onOpenDialog();
                        }
                        // モードダイアログ表示
                        CmnUtil.setBlockCameraStatus(true);
                    }
                });
                // ダイアログ終了のリスナー処理
                mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        if (DEBUG) {
                            Log.v(TAG, "setOnDismissListener onDismiss");
                        }
                        // Defaults to unblocking when no listener is set. With a listener, its
                        // answer decides: true unblocks and false leaves the camera blocked.
                        boolean isUnblock = true;
                        // リスナーの通知
                        if (mListener != null) {
                            isUnblock = mListener.onCloseDialog(mResult);
                        }
                        // モードダイアログ解除
                        CmnUtil.setBlockCameraStatus(!isUnblock);

                        // Cleared only after the listener has read mResult, so the next run starts
                        // inactive and UNKNOWN.
                        mIsRun = false;
                        mIsClick = false;
                        mResult = DialogResult.UNKNOWN;
                    }
                });
                // ダイアログイベントのリスナー処理
                mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    // Returning true consumes the key; only a long-press MENU and SEARCH are
                    // consumed here.
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
                        if (DEBUG) {
                            Log.v(TAG, "setOnKeyListener onKey(keyCode = "+keyCode+")");
                        }
                        boolean consume = false;
                        // MENUキーの長押しとSEARCHキーは抑止する
                        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_MENU && 
                            (keyEvent.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS) 
                        {
                            // A MENU event counts as a long press only when FLAG_LONG_PRESS is set
                            // in its flags.
                            consume = true;
                        } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
                            consume = true;
                        } else 
                        // 戻るキーが押された場合
                        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && 
                            keyEvent.getAction() == KeyEvent.ACTION_UP) 
                        {
                            // 結果の設定
                            mResult = DialogResult.CANCEL;
                        }
                        // The back key is not consumed, so the dialog's own back handling still
                        // closes it, and the dismiss listener then reports the CANCEL recorded on
                        // key release.
                        return consume;
                    }
                });
                // ダイアログ外アクションでキャンセルさせない
                mDialog.setCanceledOnTouchOutside(false);
                // ダイアログ表示
                if (isShow) {
                        // Showing fires the show listener, which blocks the camera.
                        mDialog.show();
                }
                dialog = mDialog;

            } catch (Exception e) {
                // Any failure while building or showing returns null and clears mIsRun so a later
                // call can try again; mDialog may still refer to a dialog built before the
                // failure.
                e.printStackTrace();
                if (DEBUG) {
                    Log.e(TAG, "create exception message=" + e.getLocalizedMessage());
                }
                dialog = null;
                mIsRun = false;
            }
        }
        return dialog;
    }

    // ダイアログを取得
    public AlertDialog getDialog() {
        return mDialog;
    }

    // ダイアログの表示状態を取得
    public boolean isShowing() {
        boolean isShowing = false;
        // False when create has never produced a dialog.
        if (mDialog != null) {
            isShowing = mDialog.isShowing();
        }
        return isShowing;
    }

    // 処理のキャンセル
    public void cancel() {
        if (DEBUG) {
            Log.v(TAG, "cancel()");
        }
        if (mDialog != null) {
            // If the dialog is showing, cancelling closes it, and the dismiss listener reports
            // whatever result is recorded (UNKNOWN if no button was pressed).
            mDialog.cancel();
        }
    }

    // ダイアログの終了
    public void dismiss() {
        if (DEBUG) {
            Log.v(TAG, "dismiss()");
        }
        // ダイアログの表示終了
        if (mDialog != null) {
            // Dismissing a showing dialog also reports the recorded result through the dismiss
            // listener.
            mDialog.dismiss();
        }
    }

    // ダイアログの画面情報保存
    public Bundle onSaveInstanceState() {
        if (DEBUG) {
            Log.v(TAG, "onSaveInstanceState()");
        }
        Bundle state = null;
        if (mDialog != null) {
            // Null when no dialog exists, so callers must accept a null bundle.
            state = mDialog.onSaveInstanceState();
        }
        return state;
    }
    // ダイアログの画面情報復元
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (DEBUG) {
            Log.v(TAG, "onRestoreInstanceState()");
        }
        if (mDialog != null) {
            // Has no effect until create has built a dialog.
            mDialog.onRestoreInstanceState(savedInstanceState);
        }
    }

}
