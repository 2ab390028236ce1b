/*
 * A Preference that stores the resize setting as a decimal string and keeps the shared CmnInfo
 * setting equal to it. Clicking it opens a ResizeDialogManager dialog with only an OK button. That
 * dialog writes the choice to CmnInfo, and on an OK result the close callback reads it back,
 * offers it to the change listener and, if accepted, persists it through setText. Saved state
 * records whether the dialog was open, so a restore can reopen it and reapply the text.
 */
package jp.co.fenrovex.ic.camcomapp.cw.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import jp.co.fenrovex.ic.camcomapp.cw.ui.activity.R;

//======================================================
// ResizePreference
//======================================================

public class ResizePreference extends Preference {
    //----------------------------------------------------
    // インナークラス
    //----------------------------------------------------
    private static class SavedState extends BaseSavedState {
        // ダイアログの表示状態
        boolean isDialogShowing = false;
        // ダイアログ保存領域
        Bundle dialogBundle = null;
        // テキスト状態
        String text = null;

        public SavedState(Parcel source) {
            super(source);

            // Reads the fields in the same order writeToParcel writes them: flag as int, then
            // bundle, then text.
            isDialogShowing = (source.readInt() == 1 ? true : false);
            dialogBundle = source.readBundle();
            text = source.readString();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

            super.writeToParcel(dest, flags);

            // The flag travels as 1 or 0.
            dest.writeInt(isDialogShowing ? 1 : 0);
            dest.writeBundle(dialogBundle);
            dest.writeString(text);
        }

        /**
         * Parcelable requires this creator to rebuild a SavedState from a parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    //----------------------------------------------------
    // クラス変数
    //----------------------------------------------------
    // デバッグフラグ
    private static boolean DEBUG = CmnUtil.getLogStatus();
    // デバッグ用タグ
    private static String TAG = "ResizePreference";
    // 共有データ
    private static CmnInfo cmnInfo = CmnInfo.getInstance();

    //----------------------------------------------------
    // メンバ変数
    //----------------------------------------------------
    // ダイアログ 
    private ResizeDialogManager mResizeDlg = null;
    // テキスト
    private String mText = "";

    //----------------------------------------------------
    // コンストラクタ
    //----------------------------------------------------
    public ResizePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public ResizePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //----------------------------------------------------
    // オーバー・ライド
    //----------------------------------------------------
    protected void onClick() {
        // Opens a fresh dialog with no saved state.
        showDialog(null);
    }

    protected void showDialog(Bundle state) {
        if (DEBUG) {
            Log.v(TAG, "showDialog(state:" + state + ")");
        }
        // Builds a new manager and dialog only when none is showing, so repeated clicks do not
        // stack dialogs.
        if (mResizeDlg == null || !mResizeDlg.isShowing()) {
            Context context = getContext();
            // リサイズ
            View inputView = LayoutInflater.from(context).inflate(R.layout.resize_dialog, null);

            mResizeDlg = new ResizeDialogManager(new ResizeDialogManager.DialogListener() {
                // ダイアログの表示時イベント受付
                public void onOpenDialog() {
                    if (DEBUG) {
                        Log.v(TAG, "DialogManager.onOpenDialog");
                    }
                }

                // ダイアログの終了時イベント受付
                public boolean onCloseDialog(ResizeDialogManager.DialogResult result) {
                    if (DEBUG) {
                        Log.v(TAG, "ResizeDialogManager.onCloseDialog(result:" + result + ")");
                    }
                    // ダイアログ結果
                    if (result == ResizeDialogManager.DialogResult.OK) {
                        // The dialog's OK handler has already written the choice to CmnInfo,
                        // because create receives saveCheck false. The value is read back as a
                        // string; for example, a stored 2 becomes "2".
                        String textValue = Integer.toString(cmnInfo.getResizeSetInfo());
                        // The value is persisted only when the change listener accepts it.
                        if (callChangeListener(textValue)) {
                            setText(textValue);
                        }
                    }
                    // Always lets the camera be unblocked.
                    return true;
                }
            });
            if (state != null) {
                mResizeDlg.onRestoreInstanceState(state);
            }
            String title = context.getString(R.string.UploadFacebook_UILabel_Resize);
            // Passes 0 for the cancel label, so no cancel button is added, and true so the dialog
            // is shown at once.
            mResizeDlg.create(context, inputView, title, null, R.string.Common_AnyCtrl_OK, 0,
                    true, false);
        }
    }

    public String getText() {
        return mText;
    }

    /**
     * The text must be empty or a decimal integer. "" stores 0 in CmnInfo and "3" stores 3;
     * anything else makes parseInt throw before the value reaches CmnInfo or storage.
     */
    public void setText(String text) {
        if (DEBUG) {
            Log.v(TAG, "setText(text:" + text + ")");
        }
        int pref = 0;
        mText = text;
        if (!text.equals("")) {
            pref = Integer.parseInt(text);
        } 
        cmnInfo.setResizeSetInfo(pref);
        // Persists the string as given, so an empty text is stored empty while CmnInfo holds 0.
        persistString(text);
        notifyDependencyChange(false);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Reads the default attribute as a string so it can go straight to setText.
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        if (DEBUG) {
            Log.v(TAG, "onSetInitialValue(restoreValue:" + restoreValue + ", defaultValue:"
                    + (String) defaultValue + ")");
        }
        String text = null;
        if (restoreValue) {
            // mText, initially empty, is the fallback when nothing is persisted, and setText turns
            // that into 0.
            text = getPersistedString(mText);
            setText(text);
        } else {
            text = (String) defaultValue;
            setText(text);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // Wraps the state only when the dialog is showing; otherwise the plain superclass state is
        // returned, and restore takes its early branch.
        if (mResizeDlg != null && mResizeDlg.isShowing()) {
            SavedState myState = new SavedState(superState);
            myState.isDialogShowing = true;
            myState.dialogBundle = mResizeDlg.onSaveInstanceState();
            myState.text = getText();
            superState = myState;
        }
        return superState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (DEBUG) {
            Log.v(TAG, "onRestoreInstanceState(state:" + state + ")");
        }
        // Requires an exact class match, so any other state, including null, is restored by the
        // superclass alone.
        if (state == null || !state.getClass().equals(SavedState.class)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());

        if (myState.isDialogShowing) {
            // Reopens the dialog and passes it the saved bundle.
            showDialog(myState.dialogBundle);
        }
        
        if (DEBUG) {
            Log.v(TAG, "onRestoreInstanceState myState.text = " + myState.text);
        }

        // Reapplies the saved text, which rewrites both CmnInfo and the persisted value.
        setText(myState.text);
    }

}
