/*
 * A Preference that edits a nickname string in a DialogManager dialog. A click builds a dialog
 * whose text field is prefilled with the current value and limited by input filters. Its positive
 * button gets its own listener, so empty input closes as CANCEL, input with an invalid leading
 * character raises an error dialog and keeps the editor open, and valid input closes as OK. The
 * close callback offers the value to change listeners and then calls setText, which normalizes,
 * stores and persists it and reports when dependents should change. Saved state carries the open
 * dialog's bundle and the text across recreation.
 */
package jp.co.fenrovex.ic.camcomapp.cw.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.fenrovex.ic.camcomapp.cw.ui.activity.R;
import jp.co.fenrovex.ic.camcomapp.cw.util.DialogManager.DialogListener;
import jp.co.fenrovex.ic.camcomapp.cw.util.DialogManager.DialogResult;

/**
 * デバイス名(ニックネーム)設定用Preferenceクラス
 * 
 */
public class NickNamePreference extends Preference {

    /**
     * One slot for the length limit and one for the character filter, filled in showDialog.
     */
    private final static int FILTER_NUM = 2;
    
    // デバッグ用
    private static boolean DEBUG = CmnUtil.getLogStatus();
    private static String TAG = "NickNamePreference";

    /**
     * Null until set; null or empty makes shouldDisableDependents return true.
     */
    private String mText; // ニックネームを保持する

    /**
     * Non-null while a nickname dialog is built; the positive-button handler sets it back to null
     * after dismissing.
     */
    private DialogManager mNicknameDlg = null; // デバイス名入力ダイアログ

    /**
     * One error dialog is shared by the leading-character check and the input filter; closing it
     * only logs.
     */
    private DialogManager mErrorDlg = new DialogManager(
            new DialogListener() {

                @Override
                public void onOpenDialog() {
                    if(DEBUG) {
                        Log.v(TAG, "DialogManager.onOpenDialog - ErrorDlg");
                    }
                }

                @Override
                public boolean onCloseDialog(DialogResult result) {
                    if(DEBUG) {
                        Log.v(TAG, "DialogManager.onCloseDialog(result:"
                                + result + ") - ErrorDlg");
                    }
                    return true;
                }
            });

    private InputFilter[] filters = new InputFilter[FILTER_NUM];

    // ダイアログの入力検証
    private View.OnClickListener positiveButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // After a dismiss the field is null, so a repeated click does nothing.
            if(mNicknameDlg != null) {

                Dialog dlg = mNicknameDlg.getDialog();
                EditText text = (EditText) dlg.findViewById(R.id.edit);
                String st = text.getText().toString();

                // Empty input closes as CANCEL, so the close callback saves nothing and the stored
                // nickname cannot be cleared through OK.
                if (!TextUtils.isEmpty(st)) {
                    if (CmnUtil.isValidLeadingCharNickname(st)) {
                        // 有効な入力の場合は閉じる
                        mNicknameDlg.setResult(DialogResult.OK);
                        mNicknameDlg.dismiss();
                        // Cleared so the next showDialog builds a fresh dialog.
                        mNicknameDlg = null;
                    } else {
                        // エラーを通知
                        String str = getContext().getString(
                                R.string.Message_UIAlert_NicknameTopInvalid);
                        // The nickname dialog stays open under the error so the entry can be
                        // corrected.
                        mErrorDlg.create(getContext(), null, null, str,
                                R.string.Common_AnyCtrl_OK, 0, true);
                    }
                } else {
                    // nullや空の場合は通知せずに閉じる
                    mNicknameDlg.setResult(DialogResult.CANCEL);
                    mNicknameDlg.dismiss();
                    mNicknameDlg = null;
                }
            }
        }
    };

    /**
     * コンストラクタ
     * 
     * @param context
     * @param attrs
     */
    public NickNamePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * コンストラクタ
     * 
     * @param context
     * @param attrs
     * @param defStyle
     */
    public NickNamePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Preferenceクリック処理を行う
     */
    @Override
    protected void onClick() {
        // A click always opens a new dialog with no saved state.
        showDialog(null);
    }

    /**
     * ダイアログの表示を行う
     * 
     * @param state
     */
    protected void showDialog(Bundle state) {

        if(DEBUG) {
            Log.v(TAG, "showDialog(state:" + state + ")");
        }
        
        // Skips building another dialog while one is still showing.
        if (mNicknameDlg == null || !mNicknameDlg.isShowing()) {

            Context context = getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            // ダイアログの表示を変更し、管理クラスに追加
            View v = inflater.inflate(R.layout.nickname_dialog, null /*
                                                                      * root
                                                                      */);
            TextView tv = (TextView) v.findViewById(R.id.text);
            tv.setText(context
                    .getString(R.string.WaitCamera_UILabel_InputDevName));

            final EditText editText = (EditText) v.findViewById(R.id.edit);
            // Prefilled with the current nickname, with the cursor moved to the end.
            editText.setText(getText());

            int end = editText.length();
            editText.setSelection(end);

            mNicknameDlg = new DialogManager(new DialogListener() {

                @Override
                public void onOpenDialog() {
                    if (DEBUG) {
                        Log.v(TAG, "DialogManager.onOpenDialog - NicknameDlg");
                    }
                }

                @Override
                public boolean onCloseDialog(DialogResult result) {
                    if (DEBUG) {
                        Log.v(TAG, "DialogManager.onCloseDialog(result:"
                                + result + ") - NicknameDlg");
                    }
                    // Only OK saves; callChangeListener returning false vetoes the new value.
                    if (result == DialogResult.OK) {
                        String value = editText.getText().toString();
                        if (callChangeListener(value)) {
                            setText(value);
                        }
                    }
                    return true;

                }
            });

            // state is non-null only when onRestoreInstanceState passes the bundle of a dialog
            // that was open.
            if (state != null) {
                mNicknameDlg.onRestoreInstanceState(state);
            }

            // ダイアログを作成
            String title = context
                    .getString(R.string.WaitCamera_NavigationBar_InputDevName);

            mNicknameDlg.create(context, v, title, null,
                    R.string.Common_AnyCtrl_OK, R.string.Common_AnyCtrl_Cancel,
                    true);

            // Obtained after create because the button comes from the created dialog.
            Button positiveButton = mNicknameDlg.getDialog().getButton(
                    DialogInterface.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(positiveButtonClickListener);
            positiveButton.setEnabled(true);

            // The filters are set after the prefill, so the restriction applies to later edits;
            // the character filter reports rejected input through the shared error dialog.
            filters[0] = new InputFilter.LengthFilter(CmnInfo.NICKNAME_MAX_LENGTH);
            filters[1] = new CmnUtil.NicknameFilter(
                    new CmnUtil.NotifyInvalidNicknameListener() {

                        @Override
                        public void notifyInvalidNicknameInput() {
                            String str = getContext().getString(
                                    R.string.Message_UIAlert_NicknameTopInvalid);
                            mErrorDlg.create(getContext(), null, null, str,
                                    R.string.Common_AnyCtrl_OK, 0, true);
                        }
                    });

            editText.setFilters(filters);
        }
    }

    /**
     * Textを設定する
     * 
     * @param text
     *            ニックネーム文字列
     */
    public void setText(String text) {

        // Captured before the change so a flip in blocking can be detected below.
        final boolean wasBlocking = shouldDisableDependents();
        String st = null;

        // nullであれば何もしない
        if (text != null) {
            // The normalized string, not the raw input, is kept and persisted.
            st = CmnUtil.changeAsciiCode(text);
            mText = st;
            persistString(st);
        }

        final boolean isBlocking = shouldDisableDependents();

        if (DEBUG) {
            Log.v(TAG, "setText(text:" + st + ")");
        }
        if (DEBUG) {
            Log.v(TAG, "setText wasBlocking = " + wasBlocking);
        }
        if (DEBUG) {
            Log.v(TAG, "setText isBlocking = " + isBlocking);
        }

        // Dependents are told only on a flip, such as going from empty to "abc", which turns
        // blocking from true to false.
        if (isBlocking != wasBlocking) {
            notifyDependencyChange(isBlocking);
        }
    }

    /**
     * Textを取得する
     * 
     * @return ニックネーム文字列
     */
    public String getText() {

        return mText;
    }

    /**
     * 依存するPreferenceを無効にするかを返す
     * 
     * @return true=無効にする false=無効にしない
     */
    @Override
    public boolean shouldDisableDependents() {

        // Blocking when the nickname is null or empty, or whenever the base class says so.
        return TextUtils.isEmpty(mText) || super.shouldDisableDependents();
    }

    /**
     * プリファレンスのデフォルト値を取得する
     * 
     * @param a
     * @param index
     * @return 値
     */
    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {

        // The XML default is read as a string.
        return a.getString(index);
    }

    /**
     * 初期値設定を行う
     * 
     * @param restoreValue
     *            true=復元値 false=デフォルト値
     * @param defaultValue
     *            デフォルト値
     */
    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {

        if (DEBUG) {
            Log.v(TAG, "onSetInitialValue(restoreValue:" + restoreValue
                    + ", defaultValue:" + (String) defaultValue + ")");
        }
        if (DEBUG) {
            Log.v(TAG, "onSetInitialValue mText = " + mText);
        }

        if (restoreValue) {
            // The persisted value is used, falling back to the current mText when none is stored.
            setText(getPersistedString(mText));

        } else {
            setText((String) defaultValue);
        }
    }

    /**
     * インスタンスの状態を保持する
     * 
     * @return SavedState
     */
    @Override
    protected Parcelable onSaveInstanceState() {

        final Parcelable superState = super.onSaveInstanceState();

        // Custom state is saved only while the dialog is open; otherwise the text is already
        // persisted by setText.
        if (mNicknameDlg != null && mNicknameDlg.isShowing()) {

            final SavedState myState = new SavedState(superState);
            myState.isDialogShowing = true;
            myState.dialogBundle = mNicknameDlg.onSaveInstanceState();

            // ニックネームも保存する
            myState.text = getText();

            return myState;
        }

        return superState;
    }

    /**
     * インスタンスの状態復元処理を行う
     * 
     * @param state
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {

        if (DEBUG) {
            Log.v(TAG, "onRestoreInstanceState(state:" + state + ")");
        }

        // Only an exact SavedState is unpacked; any other state, or null, goes to the base class
        // unchanged.
        if (state == null || !state.getClass().equals(SavedState.class)) {
            super.onRestoreInstanceState(state);
            return;
        }

        final SavedState myState = (SavedState) state;
        // The base state is restored first, then the dialog is reopened with its bundle, then the
        // saved text is applied.
        super.onRestoreInstanceState(myState.getSuperState());

        if (myState.isDialogShowing) {
            showDialog(myState.dialogBundle);
        }

        if (DEBUG) {
            Log.v(TAG, "onRestoreInstanceState text = " + myState.text);
        }

        // 復元データを設定する
        setText(myState.text);
    }

    /**
     * 独自のsavedStateクラス
     * 
     */
    private static class SavedState extends BaseSavedState {

        boolean isDialogShowing = false;
        Bundle dialogBundle = null;
        String text = null;

        /**
         * コンストラクタ
         * 
         * @param source
         */
        public SavedState(Parcel source) {

            super(source);

            // Fields are read in the order writeToParcel writes them: flag, bundle, text.
            isDialogShowing = source.readInt() == 1;
            dialogBundle = source.readBundle();

            text = source.readString();
        }

        /**
         * コンストラクタ
         * 
         * @param superState
         */
        public SavedState(Parcelable superState) {

            super(superState);
        }

        /**
         * ダイアログの表示状態などを保持する
         * 
         * @param dest
         * @param flags
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {

            super.writeToParcel(dest, flags);

            // The boolean is written as 1 or 0 and read back by comparing with 1.
            dest.writeInt(isDialogShowing ? 1 : 0);
            dest.writeBundle(dialogBundle);

            dest.writeString(text);
        }

        /**
         * SavedState化するためのCREATORクラス
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel in) {

                // Reads the state back through the Parcel constructor in the same field order.
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {

                return new SavedState[size];
            }
        };
    }
}
