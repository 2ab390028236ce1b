/*
 * Manages the shared top menu, the location-log toggle and the bottom status bar for the screens
 * shown inside SplashActivity, and defines lifecycle and dialog hooks that subclasses can
 * override. A screen receives its activity in onAttach, and every view lookup goes through
 * getActivity(), so helpers must not run before that call. The logger toggle runs through
 * LogerButtonManager.clicked, which starts or prepares to stop GpsLogerService. It records the
 * first log file number in the static mStartLogNo. The close handler of the shared
 * mClickedMessageDlg then compares that number against the newest list to choose which stop dialog
 * to show.
 */
package jp.co.fenrovex.ic.camcomapp.cw.ui.surface;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.util.ArrayList;

import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.function.GpsInfoSendFunction;
import jp.co.fenrovex.ic.camcomapp.cw.gpsloger.GpsLogFileAnalizer;
import jp.co.fenrovex.ic.camcomapp.cw.gpsloger.GpsLogerService;
import jp.co.fenrovex.ic.camcomapp.cw.ui.activity.R;
import jp.co.fenrovex.ic.camcomapp.cw.ui.activity.SplashActivity;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.DestinationFlag;
import jp.co.fenrovex.ic.camcomapp.cw.util.DialogManager;
import jp.co.fenrovex.ic.camcomapp.cw.util.DismissDelayedDialog;
import jp.co.fenrovex.ic.camcomapp.cw.util.MyManualResetEventWithName;

public class BaseSurface {
    /**
     * Placed between the Wi-Fi label and the SSID in the bottom bar text, giving "label : ssid".
     */
    private static final String SSID_SEP = " : ";

    private static final String LF = "\n";

    /* フラグ系 */
    private static final int CLICKED_MESSAGE_DLG_ID_STARTLOG = 1;
    /**
     * These IDs are stored on mClickedMessageDlg to choose a branch in its close handler. Zero
     * means no action, because the handler resets the ID to 0 after every close.
     */
    private static final int CLICKED_MESSAGE_DLG_ID_CONFIRMEND = 2;
    protected static final int CLICKED_MESSAGE_DLG_ID_ERR_OK = 3;
    protected static final int CLICKED_MESSAGE_DLG_ID_WIFI_DISABLE = 4;

    /**
     * Passed to setCompoundDrawablePadding, which takes pixels, only when the connected icon is
     * drawn in the bottom bar.
     */
    private static final int CONNECTED_ICON_PADDING = 12;

    /* 制御時間系 */
    protected static final int CONNECTED_TO_PULL_BLOCK_MS = 1200;
    protected static final int START_PULL_WAIT_MS = 150;
    protected static final int STOP_SERVICE_WAIT_MS = 800;

    /**
     * Sent to GpsLogerService as the String extra "DISTANCE", not as a number.
     */
    private static final String DISTANCE_FILTER = "10";

    /* Activity */
    private SplashActivity mActivity = null;

    /**
     * Read once when the class loads, so changing the log setting later does not affect these Log
     * calls.
     */
    private static boolean DEBUG = CmnUtil.getLogStatus();
    private static String TAG = "BaseSurface";

    /* Surfaceの種類 */
    private int mOldSurfaceType = -1;

    /* 前面表示フラグ */
    protected boolean isForeground = false;

    /* Dialog */
    private DialogManager mHasFileDlg = null;
    private DialogManager mNoFileDlg = null;

    protected DialogManager mFullChangeOverDlg = null;
    /**
     * Non-null only from creation until its dismiss listener runs. clicked() uses this to avoid a
     * second wait dialog and to refuse a stop request while waiting.
     */
    protected DismissDelayedDialog mGpsWaitDialog;

    /**
     * Cleared on attach, detach, resume and after every close of mClickedMessageDlg. Besides those
     * resets, this class only clears it, when the start-log notice fails to build.
     */
    protected boolean mClickedFlg = false;
    /**
     * One manager shared by several flows. Each flow sets an ID before create(), and onCloseDialog
     * branches on that ID, so a flow that forgets setId falls through every branch and only runs
     * the common reset.
     */
    protected DialogManager mClickedMessageDlg = new DialogManager(
        new DialogManager.DialogListener() {
            @Override
            public void onOpenDialog() {
                if (DEBUG) Log.v(TAG, "DialogManager.onOpenDialog");
            }

            @Override
            public boolean onCloseDialog(DialogManager.DialogResult result) {
                if (DEBUG)
                    Log.v(TAG, "DialogManager.onCloseDialog(result:" + result + ")");
                // Starts true and becomes false only when a follow-up dialog was actually created.
                // The value is returned to DialogManager from this callback.
                boolean resetBlock = true;
                if (mClickedMessageDlg.getId() == CLICKED_MESSAGE_DLG_ID_STARTLOG) {
                    if (result == DialogManager.DialogResult.OK) {
                        CheckBox check = (CheckBox) mClickedMessageDlg
                            .getDialog().findViewById(R.id.check);
                        // The checkbox is read from the dialog's inflated view, so getDialog()
                        // must still return the start-log dialog at this point.
                        CmnUtil.setStartLogNodisplay(getActivity(), check.isChecked());
                    }
                } else
                if (mClickedMessageDlg.getId() == CLICKED_MESSAGE_DLG_ID_CONFIRMEND) {
                    if (result == DialogManager.DialogResult.OK) {
                        // サービス停止
                        if (DEBUG) Log.i(TAG,"stopService - GpsLogerService" );
                        Intent intentStop = new Intent(getActivity(), GpsLogerService.class);
                        // The service is stopped first, and then the toggle's icon and label are
                        // refreshed to match.
                        getActivity().stopService( intentStop );
                        updateLoggerButton();
                        // 位置ログファイル一覧取得
                        long lastNo = 0;
                        // The number of the first listed file is compared with mStartLogNo, which
                        // was saved at start. For example, a start at 7 and a stop seeing 8 shows
                        // the file-created notice, while 7 and 7 shows the no-location message. An
                        // empty or null list leaves lastNo at 0, which never exceeds a saved
                        // number.
                        ArrayList<File> fileList = GpsLogFileAnalizer.getLogFilePathList();
                        if ( ( fileList != null ) && ( !fileList.isEmpty() ) )  {
                            /** 位置ログファイル一覧の最初のファイルの番号を保持 */
                            lastNo = GpsInfoSendFunction.getFileNo( fileList.get(0) );
                        }                        
                        // 成功ダイアログ
                        if ( mStartLogNo < lastNo  ) {
                            // 位置情報のファイルが作成された
                            boolean bNoDisp = CmnUtil.getStopLogNodisplay(getActivity());
                            // If the user has chosen not to show this notice again, no dialog is
                            // created and resetBlock stays true.
                            if ( !bNoDisp ) {
                                String message = getActivity().getString(R.string.Message_UILabel_Alert_StopExplanationLocation);
                                LayoutInflater inflater = LayoutInflater.from(getActivity());
                                View dlgView = inflater.inflate(R.layout.nodisplay_dialog, null);
                                    
                                // メッセージをセット
                                TextView text = (TextView)dlgView.findViewById(R.id.text);
                                text.setText(message);
                                final CheckBox check = (CheckBox) dlgView.findViewById(R.id.check);

                                // A new manager is built on each stop. Its own close listener only
                                // saves the "don't show again" choice when the user presses OK.
                                mHasFileDlg = new DialogManager(
                                    new DialogManager.DialogListener() {
                                        @Override
                                        public void onOpenDialog() {
                                        }
                                        @Override
                                        public boolean onCloseDialog(DialogManager.DialogResult result) {
                                            if (result == DialogManager.DialogResult.OK) {
                                                CmnUtil.setStopLogNodisplay(getActivity(), check.isChecked());
                                            }
                                            return true;
                                        }
                                    });
                                // A non-null dialog means a follow-up is now open, so the return
                                // value tells the caller not to reset.
                                Dialog dialog = mHasFileDlg.create(getActivity(), dlgView, null, null, R.string.Common_AnyCtrl_OK, 0, true);
                                if (dialog != null) {
                                    resetBlock = false;
                                }
                                // Registers the follow-up through CmnUtil, replacing whatever
                                // dialog was registered there before.
                                CmnUtil.setDialogOnSearchSurface(mHasFileDlg);
                            }
                        }
                        else {
                            // 位置情報のファイルが無い
                            mNoFileDlg = new DialogManager(null);
                            String message = getActivity().getString(R.string.Message_UILabel_Alert_StopNoLocation);
                            // A plain message dialog with no custom view and no listener, built
                            // whenever the list shows no new file after the stop.
                            Dialog dialog = mNoFileDlg.create(getActivity(), null, null, message, R.string.Common_AnyCtrl_OK, 0, true);
                            if (dialog != null) {
                                resetBlock = false;
                            }
                            CmnUtil.setDialogOnSearchSurface(mNoFileDlg);
                        }
                    } else {
                        // A negative answer to the stop question flips the toggle back, so it
                        // again shows that logging is running.
                        ToggleButton btn = (ToggleButton) getActivity().findViewById(R.id.logger_button);
                        if (btn != null) {
                            btn.setChecked(!btn.isChecked());
                        }
                    }
                } else
                if (mClickedMessageDlg.getId() == CLICKED_MESSAGE_DLG_ID_ERR_OK) {
                    if (DEBUG) Log.e(TAG,"clicked!!!");
                    // finishNfcTouchConnection is empty here. Only subclasses that override it
                    // give this branch an effect.
                    finishNfcTouchConnection();
                } else
                if (mClickedMessageDlg.getId() == CLICKED_MESSAGE_DLG_ID_WIFI_DISABLE) {
                    if (result == DialogManager.DialogResult.OK) {
                        // Wi-Fiを有効化
                        WifiManager wm = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
                        // After Wi-Fi is enabled, the "WaitForWifiOn" event is set. Whatever waits
                        // on it resumes on both OK and Cancel, so neither answer leaves it
                        // blocked.
                        wm.setWifiEnabled(true);
                        // wifi有効になるまで待つ
                        MyManualResetEventWithName.getInstance().set("WaitForWifiOn");
                    } else if (result == DialogManager.DialogResult.CANCEL) {
                        // On Cancel, the touch connection is ended and cancelAndExecuteAlerm is
                        // called with false before the waiter is released.
                        finishNfcTouchConnection();
                        cancelAndExecuteAlerm(getActivity(), false);
                        MyManualResetEventWithName.getInstance().set("WaitForWifiOn");
                    }
                }
                // IDをリセット
                mClickedMessageDlg.setId(0);

                // The clicked flag is cleared on every close, and the onDialogClose hook runs
                // last, after all branch-specific work is done.
                mClickedFlg = false;

                onDialogClose();

                return resetBlock;
            }
        });

    /**
     * 位置情報ログボタンの操作を管理.<br>
     */
    protected class LogerButtonManager {
        /**
         * Outputs of clicked(). They are set here for the caller to show through the getters, and
         * are cleared at the start of each click, so stale values from an earlier click are never
         * read.
         */
        private String mDlgMessage = null;
        private View   mDlgView = null;
        private int    mDlgNegativeButtonId = 0;

        /**
         * Clicks from any view other than logger_button are ignored. The toggle's checked state
         * has already flipped when this runs, so checked means the user asked to start logging.
         */
        public void clicked(View v) {
            if (v == null) {
                return;
            }

            if (v.getId() == R.id.logger_button) {
                final ToggleButton btn = (ToggleButton) v;

                // For the China destination, the branch below is empty, so all three outputs stay
                // cleared.
                this.mDlgMessage = null;
                this.mDlgView = null;
                this.mDlgNegativeButtonId = 0;

                // for China
                if (DestinationFlag.isForChina(getActivity().getApplicationContext())) {
                } else {
                    // not for China
                    // 位置情報ログ開始／送信
                    if (btn.isChecked()) {
                        // 位置情報状態取得
                        String strProvider = CmnUtil.getLoacationProviderAllowed(getActivity());
                        // An empty provider string leads to undoing the toggle and returning a
                        // message instead of starting the service.
                        if( strProvider.equals("") ) {
                            //　無効
                            btn.setChecked( !btn.isChecked() );
                            mDlgMessage = getActivity().getString(R.string.Message_UIAlert_LocationEnabled);
                        } else {
                            ArrayList<File> fileList = GpsLogFileAnalizer.getLogFilePathList();
                            // mStartLogNo is reset to 0, then set from the first listed file, so
                            // an empty list gives 0 for the later comparison.
                            mStartLogNo = 0;
                             if ( ( fileList != null ) && ( !fileList.isEmpty() ) )  {
                                /** 位置ログファイル一覧の最初のファイルの番号を保持 */
                                mStartLogNo = GpsInfoSendFunction.getFileNo( fileList.get(0) );
                             }
                            // 開始
                            if (DEBUG) Log.i(TAG,"startService - GpsLogerService" );
                            // The "GPS" extra is added only when the allowed-provider string
                            // contains the GPS provider name. The distance filter is always added.
                            Intent intentStart = new Intent(getActivity(), GpsLogerService.class);
                            // プロバイダ確認
                            if(CmnUtil.getLoacationProviderAllowed(getActivity()).indexOf( LocationManager.GPS_PROVIDER) >= 0){  // GPS取得可能状態の場合
                                intentStart.putExtra( "GPS", true );
                            }
                            intentStart.putExtra("DISTANCE", DISTANCE_FILTER);
                            getActivity().startService( intentStart );
                            // GPS待機ダイアログを表示
                            if( mGpsWaitDialog == null ) {
                                // Handlers are attached only when a new wait dialog is created, so
                                // a second start while one exists starts the service again but
                                // shows nothing new.
                                String title = getActivity().getString(R.string.Common_AnyCtrl_Cancel);
                                mGpsWaitDialog = new DismissDelayedDialog( getActivity() );
                                // Also attaches the wait dialog to the shared manager, so that
                                // manager's state may reflect this dialog.
                                mClickedMessageDlg.setDialog( mGpsWaitDialog );
                                mGpsWaitDialog.setButton( title , new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 位置情報取得キャンセル
                                        if (mGpsWaitDialog.isNotDismiss() ) {
                                            // Only takes effect while isNotDismiss() is true. The
                                            // delay is set to 0, and isClickedCancel is marked so
                                            // the dismiss listener skips the start notice. The
                                            // service is then stopped and the toggle unchecked.
                                            mGpsWaitDialog.setDelayTime(0);
                                            isClickedCancel = true;
                                            // サービス停止
                                            Intent intentStop = new Intent(getActivity(), GpsLogerService.class);
                                            getActivity().stopService( intentStop );
                                            btn.setChecked( false );
                                            updateLoggerButton();
                                        }
                                    }
                                });
                                // ブロック
                                mGpsWaitDialog.setOnShowListener( new DialogInterface.OnShowListener() {
                                    
                                    @Override
                                    public void onShow(DialogInterface dialog) {
                                        // The camera stays blocked from show until the dismiss
                                        // listener either clears the block or hands it over to the
                                        // start-log dialog.
                                        CmnUtil.setBlockCameraStatus(true);
                                    }
                                });
                                mGpsWaitDialog.setOnDismissListener( new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface arg0) {
                                        // キャンセルボタンクリック以外は説明ダイアログを表示
                                        boolean isNeedCancelBlockCamera = true;
                                        // Runs after both a normal dismiss and a cancel. Only a
                                        // normal dismiss can show the start-log notice through
                                        // mClickedMessageDlg with the STARTLOG ID.
                                        if(!isClickedCancel){
                                            // 表示の確認
                                            boolean bNoDisp = CmnUtil.getStartLogNodisplay(getActivity());
                                            if ( !bNoDisp ) {
                                                String message = getActivity().getString(R.string.Message_UILabel_Alert_StartLogLocation)
                                                               + getActivity().getString(R.string.Message_UILabel_Alert_StartExplanationLocation)
                                                                + getActivity().getString(R.string.Message_UILabel_Alert_StartLogLocation2);
                                                LayoutInflater inflater = LayoutInflater.from(getActivity());
                                                mDlgView = inflater.inflate(R.layout.nodisplay_dialog, null);
                                                mClickedMessageDlg.setId(CLICKED_MESSAGE_DLG_ID_STARTLOG);
                                                // メッセージをセット
                                                TextView text = (TextView)mDlgView.findViewById(R.id.text);
                                                text.setText(message);
                                                Dialog dialog = mClickedMessageDlg.create(getActivity(), mDlgView, null, null, R.string.Common_AnyCtrl_OK, 0, true);
                                                if (dialog == null) {
                                                    mClickedFlg = false;
                                                } else {
                                                    // When the notice was created, the camera block is
                                                    // left on while it is open. If the notice was
                                                    // suppressed or failed, the block is cleared below.
                                                    isNeedCancelBlockCamera = false;
                                                }
                                            }
                                        }
                                        if(isNeedCancelBlockCamera){
                                            CmnUtil.setBlockCameraStatus(false);
                                        }
                                        // キャンセルボタン状態戻す
                                        isClickedCancel = false;
                                        // ダイアログの廃棄
                                        mGpsWaitDialog = null;
                                    }
                                });
                                mGpsWaitDialog.show();
                            }
                            // This refresh runs right after the service starts, before any wait
                            // dialog is dismissed.
                            updateLoggerButton();
                        }
                    } else {
                        // GPS待機ダイアログ表示中でなければ
                        if(mGpsWaitDialog == null){
                            // 停止
                            mDlgMessage = getActivity().getString(R.string.Message_UILabel_Alert_ConfirmEndLocLog);
                            // The stop request only prepares the confirmation text, a No button
                            // and the CONFIRMEND ID. The service is stopped later, in the OK
                            // branch of onCloseDialog.
                            mDlgNegativeButtonId = R.string.Common_AnyCtrl_No;
                            mClickedMessageDlg.setId(CLICKED_MESSAGE_DLG_ID_CONFIRMEND);
                        }
                    }
                }
            }
        }

        /** ダイアログのメッセージを返す。 */
        public String getDlgMessage() {
            return this.mDlgMessage;
        }

        /** ダイアログのビューを返す。 */
        public View getDlgView() {
            return this.mDlgView;
        }

        /** ダイアログのネガティブボタンIDを返す。 */
        public int getDlgNegativeButtonId() {
            return this.mDlgNegativeButtonId;
        }

        /** GPSダイアログのキャンセルボタンが押下されたか */
        private boolean isClickedCancel = false;
    }

    /**
     * A static field, so a start number saved by one screen is still there when a different screen
     * handles the stop confirmation.
     */
    private static long mStartLogNo = 0;
    /**
     * アタッチ時のイベント
     * @param activity SplashActivity
     * @param oldSurfaceType 前のサーフェス種類
     */
    public void onAttach(SplashActivity activity, int oldSurfaceType, Bundle savedInstanceState) {
        // Registers the shared dialog manager and stores the activity. This call must come first,
        // because every other helper uses getActivity().
        CmnUtil.setDialogOnSearchSurface( mClickedMessageDlg );
        isForeground = false;
        mClickedFlg = false;
        mActivity = activity;
        mOldSurfaceType = oldSurfaceType;
    }

    public void onDetach() {
        // Unregisters any dialog and marks the screen as not in front. The activity reference is
        // kept.
        CmnUtil.setDialogOnSearchSurface( null );
        isForeground = false;
        mClickedFlg = false;
    }

    public void onResume() {
        // Only onResume sets isForeground to true. Attach, detach and pause all clear it.
        isForeground = true;
        mClickedFlg = false;
    }

    public void onPause(boolean isNextRun, boolean isHome) {
        isForeground = false;
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public Dialog onCreateDialog(int id, Bundle args) {
        return null;
    }

    public void onClickView(View v) {
    }

    /**
     * 各サーフェスで提供 <br>
     */
    public int getSurfaceType() {
        // The default -1 matches neither 2 nor 3, so updateBottomBar leaves the bar unchanged
        // unless a subclass returns one of those values.
        return -1;
    }

    /**
     * Called at the end of every close of mClickedMessageDlg, after the ID and clicked flag are
     * reset.
     */
    public void onDialogClose() {

    }

    /**
     * 表示中のダイアログが存在するかチェック。
     * 
     * @return false : 存在なし
     * @return true : 存在あり
     */
    public boolean isDialogShowing() {
        // The four managers are checked in order, and the first one showing gives true. A null
        // manager counts as not showing. Dialogs created outside these fields are not seen here.
        boolean ret = false;
        if (DEBUG)
            Log.w(TAG, "mClickedMessageDlg.isShowing(): " + mClickedMessageDlg.isShowing());
        if (mClickedMessageDlg == null || mClickedMessageDlg.isShowing() == false) {
            if (DEBUG)
                Log.w(TAG, "mHasFileDlg.isShowing(): " + (mHasFileDlg != null && mHasFileDlg.isShowing()));
            if (mHasFileDlg == null || mHasFileDlg.isShowing() == false) {
                if (DEBUG)
                    Log.w(TAG, "mNoFileDlg.isShowing(): " + (mNoFileDlg != null && mNoFileDlg.isShowing()));
                if (mNoFileDlg == null || mNoFileDlg.isShowing() == false) {
                    if (DEBUG)
                        Log.w(TAG, "mFullChangeOverDlg.isShowing(): "
                            + (mFullChangeOverDlg != null && mFullChangeOverDlg.isShowing()));
                    if (mFullChangeOverDlg == null || mFullChangeOverDlg.isShowing() == false) {
                    } else {
                        ret = true;
                    }
                } else {
                    ret = true;
                }
            } else {
                ret = true;
            }
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * 接続エラーメッセージを表示.<br>
     */
    public void showConnectionErrDialog(CmnInfo.TouchConnectionStatus.ErrorCode errorCode) {
    }

    protected void closeNwProgressDialog() {
    }

    /**
     * These hooks are empty here. The close handler and the Wi-Fi cancel path rely on subclasses
     * to give them behaviour.
     */
    protected void finishNfcTouchConnection() {
    }

    protected void cancelAndExecuteAlerm(Context context, boolean isAutomatic) {
    }

    protected void startTimer() {
    }

    protected int getOldSurfaceType() {
        return this.mOldSurfaceType;
    }

    protected final SplashActivity getActivity() {
        return this.mActivity;
    }

    @Override
    public String toString() {
        return "Surface {"
            + "mOldSurfaceType:" + mOldSurfaceType + ", "
            + "mClickedFlg:" + mClickedFlg + "}";
    }

    /**
     * 上部メニューの更新<br>
     */
    protected void updateTopMenu() {
        // 有効なカメラなし
        int flag = CmnUtil.getSaveCameraFlag(this.getActivity());
        // A flag of 0 hides the whole menu and the logger area, then returns before the per-bit
        // buttons are looked up.
        if (flag == 0) {
            this.getActivity().findViewById(R.id.menu_layout).setVisibility(View.GONE);
            this.getActivity().findViewById(R.id.logger_layout).setVisibility(View.INVISIBLE);
            return;
        } else {
            this.getActivity().findViewById(R.id.menu_layout).setVisibility(View.VISIBLE);
        }

        // 有効なカメラあり
        Button menuPull = (Button) this.getActivity().findViewById(R.id.topmenu_pull);
        Button menuSend = (Button) this.getActivity().findViewById(R.id.topmenu_send);
        
        // Bit 1 shows Pull, bit 2 shows Send and the logger, and bit 4 shows remote capture. For
        // example, flag 5 outside the China destination shows Pull and remote capture, hides Send
        // and makes the logger invisible.
        if ((flag & 1) != 0) {
            menuPull.setVisibility(View.VISIBLE);
        } else {
            menuPull.setVisibility(View.GONE);
        }

        Button menuRc = (Button) this.getActivity().findViewById(R.id.topmenu_rc);
        // Remote capture is also shown, whatever the bits say, when the camera reports
        // RemoteCapture_Operating as "TRUE".
        if ("TRUE".equals(CameraInfo.getInstance().getInfoStatus(
            "RemoteCapture_Operating"))
            || (flag & 4) != 0) {
            menuRc.setVisibility(View.VISIBLE);
        } else {
            menuRc.setVisibility(View.GONE);
        }

        // For the China destination, Send is always hidden and the logger area is invisible,
        // whatever bit 2 says.
        if (DestinationFlag.isForChina(this.getActivity().getApplicationContext())) {
            // For China
            menuSend.setVisibility(View.GONE);
            this.getActivity().findViewById(R.id.logger_layout).setVisibility(View.INVISIBLE);
        } else {
            // not FOR China
            if ((flag & 2) != 0) {
                menuSend.setVisibility(View.VISIBLE);
                this.getActivity().findViewById(R.id.logger_layout).setVisibility(View.VISIBLE);
            } else {
                menuSend.setVisibility(View.GONE);
                this.getActivity().findViewById(R.id.logger_layout).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * logger_button のイメージを更新
     */
    protected void updateLoggerButton() {
        // GPSログON/OFFボタン作成
        ToggleButton btn = (ToggleButton) getActivity().findViewById(R.id.logger_button);
        // ボタンテキスト等を状態に応じて更新
        Drawable drawable;
        String message;
        // The checked state, which may already have been changed by the caller, picks both the
        // icon and the label. The checked state pairs with the ConnectingOFF string.
        if( btn.isChecked() ){
            drawable = getActivity().getResources().getDrawable( R.drawable.acw0321_17 );
            message = getActivity().getString(R.string.TopMenu_UILabel_ConnectingOFF);
        } else {
            drawable = getActivity().getResources().getDrawable( R.drawable.acw0321_16 );
            message = getActivity().getString(R.string.TopMenu_UILabel_ConnectingON);
        }
        TextView text = (TextView) getActivity().findViewById(R.id.logger_text);
        text.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        text.setText( message );
    }
    

    protected void updateBottomBar() {
        SpannableStringBuilder messageBuilder = new SpannableStringBuilder();
        String message;
        Drawable drawable = null;
        int padding = 0;
        int gravity = Gravity.CENTER;

        // For type 2, the first line is the bold connect message. The second is "\n" plus "label :
        // ssid", or "\n " when the SSID is empty, so the bar keeps two lines.
        if (getSurfaceType() == 2) {
            message = getActivity().getString(R.string.Message_UILabel_OnceConnectMesssage);
            messageBuilder.append(message);
            messageBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (!"".equals(CmnUtil.getSsid())) {
                message = LF + getActivity().getString(R.string.Common_AnyCtrl_WiFi) + SSID_SEP + CmnUtil.getSsid();
                messageBuilder.append(message);
            } else {
                message = LF + " ";
                messageBuilder.append(message);
            }
        } else
        if (getSurfaceType() == 3) {
            // On NFC success, the camera name is set to an ideographic space and " \n" is added
            // first. Because that name is not empty, the bold branch below then runs.
            if (CmnInfo.TouchConnectionStatus.nfcStatus == CmnInfo.TouchConnectionStatus.Status.SUCCESS) {
                CmnUtil.setCameraName("\u3000");
                message = " " + LF;
                messageBuilder.append(message);
            }
            drawable = getActivity().getResources().getDrawable(R.drawable.acwcm_20);
            padding = CONNECTED_ICON_PADDING;
            gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            // The type-3 text is the camera name or a space, then a newline, then the Wi-Fi line
            // or a space, beside the connected icon aligned left.
            if (!"".equals(CmnUtil.getCameraName())) {
                message = CmnUtil.getCameraName() + LF;
                messageBuilder.append(message);
                messageBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                String cameraName = " ";
                message = cameraName + LF;
                messageBuilder.append(message);
            }
            if (!"".equals(CmnUtil.getSsid())) {
                message = getActivity().getString(R.string.Common_AnyCtrl_WiFi) + SSID_SEP + CmnUtil.getSsid();
                messageBuilder.append(message);
            } else {
                message = " ";
                messageBuilder.append(message);
            }
        }

        // For surface types other than 2 and 3, nothing is added, so the bottom bar keeps its
        // previous text, icon and gravity.
        if (messageBuilder.length() > 0) {
            TextView bottomBarTextView = (TextView) getActivity().findViewById(R.id.bottombar_text);
            bottomBarTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            bottomBarTextView.setCompoundDrawablePadding(padding);
            bottomBarTextView.setText(messageBuilder);
            bottomBarTextView.setGravity(gravity);
        }
    }

    /**
     * Hands off to CmnUtil.parseCameraVersion, so subclasses can call it without referring to
     * CmnUtil.
     */
    protected static int parseCameraVersion(CameraInfo info) {
        return CmnUtil.parseCameraVersion(info);
    }
}
