/*
 * A Handler that drives a horizontal progress dialog while GPS records are removed from images,
 * dispatching on message codes 1001 (open), 1002 (close), 1003 (progress), 1004 (complete), 1005
 * (cancel) and 1006 (card lock). Opening reads the file count from CmnUtil and builds the dialog,
 * showing it only if hasProgress is set. Progress messages scale the count and clear the geotag
 * and selection of the image reported by CmnUtil. The close, complete, cancel and card-lock
 * messages each call ImageLinkUtil.onCameraReady, and complete, cancel and card lock also record
 * success or failure in GpsEventNotifier and may show an alert. resetStatus runs on open and on
 * every message except progress; it dismisses the dialog, writes the count back to CmnUtil, and
 * clears the cancel flag and file index.
 */
package jp.co.fenrovex.ic.camcomapp.cw.function;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import jp.co.fenrovex.ic.camcomapp.cw.data.DataManager;
import jp.co.fenrovex.ic.camcomapp.cw.data.ImageObject;
import jp.co.fenrovex.ic.camcomapp.cw.listener.GpsEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.service.ImageLinkUtil;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestManager;
import jp.co.fenrovex.ic.camcomapp.cw.ui.activity.R;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.DialogManager;
import jp.co.fenrovex.ic.camcomapp.cw.util.HorizontalProgressDialog;

/**
 * GPS記録解除プログレスダイアログハンドラ
 *
 * GPS記録解除時のプログレスダイアログの制御を行うクラスです。
 */
public class GpsInfoClearHandler extends Handler {

    static private final String TAG = "GpsInfoClearProgressHandler";                   // ログフィルタ

    /**
     * Every log call below is guarded by this flag, so logging is off unless CmnUtil enables it.
     */
    static private final Boolean DEBUG = CmnUtil.getLogStatus();                        // デバッグ用フラグ

    /**
     * Shared singleton that receives the true or false result of each run.
     */
    static private GpsEventNotifier gpsEvent = GpsEventNotifier.getInstance();

    /**
     * Read when 1001 arrives to decide whether the dialog is shown, and again at 1004 to decide
     * whether it is dismissed; set it before sending 1001.
     */
    private boolean hasProgress = false;

    /**
     * Limits each run to one cancel request; resetStatus clears it.
     */
    private boolean canceling = false;   // キャンセル中フラグ

    /**
     * File count read at open; it scales percentages into counts, and cancel is allowed only when
     * it is above 1.
     */
    private int totalNum;
    private HorizontalProgressDialog progressDialog;       // プログレスダイアログ
    private  Context context;

    /**
     * コンストラクタ
     */
    public GpsInfoClearHandler(Context obj){
        context = obj;
    }

    public boolean isHasProgress() {
        return hasProgress;
    }

    public void setHasProgress(boolean hasProgress) {
        this.hasProgress = hasProgress;
    }

    /**
     * ハンドラー
     *
     * @param msg アクティビティからの通知
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1001) {  // DIALOG_OPEN
            // ステータスリセット
            resetStatus(true);

            // Read before the dialog is built, so the count shown and the cancel rule use this
            // run's total.
            totalNum = CmnUtil.getGpsfileCount();

            progressDialog = new HorizontalProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage(context.getString(R.string.PullImage_UILabel_DeleteLocationOnNow));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMax(100);
            progressDialog.setProgress(0);
            progressDialog.setTextMax(totalNum);
            progressDialog.setTextProgress(0);

            // Back and outside touches do not close the dialog; cancel goes through the button and
            // key listener below, which send a request and wait for a result message.
            progressDialog.setCancelable(false);

            progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,context.getString(R.string.Common_AnyCtrl_Cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (DEBUG)
                            Log.i(TAG, "progressDialog.onClick(whichButton:" + whichButton + ")");
                        // With one file or fewer, cancel is ignored and the run finishes on its
                        // own.
                        if (totalNum > 1) {
                            requestCancel();
                        }
                    }
                });

            // システムキー処理
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dlg, int keyCode, KeyEvent event) {
                    if (DEBUG)
                        Log.i(TAG, "progressDialog.onKey(keyCode:" + keyCode + ")");
                    // ＢＡＣＫキーダウン時処理
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Acting on key-up only makes one press send one request; returning false
                        // hands the key on, but the dialog is not cancelable so it stays open.
                        if (event.getAction() == KeyEvent.ACTION_UP) { // キーアップ時のみ
                            if (totalNum > 1) {
                                requestCancel();
                            }
                        }
                        return false;
                    }

                    return false;
                }
            });

            // ダイアログDissmiss処理
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (DEBUG)
                        Log.v(TAG, "onDismiss");
                    // Only the current dialog resets state, so a late dismiss of an older dialog
                    // cannot reset a newer run; false is passed because this dialog is already
                    // closing.
                    if (dialog == progressDialog) {
                        resetStatus(false);
                    }
                }
            });

            // The dialog is built even when hidden, so progress messages still update it and
            // resetStatus can dismiss it.
            if (hasProgress) {
                progressDialog.show();
            }
        } else if (msg.what == 1002) {   //DIALOG_CLOSE
            if (DEBUG)
                Log.v(TAG, "DIALOG_CLOSE");
            ImageLinkUtil.onCameraReady();
            //ダイアログクローズ
            resetStatus(true);
        } else if (msg.what == 1003) {   //DIALOG_PROGRESS
            // arg1 is the percentage and arg2 decides whether the current image's flags are
            // cleared.
            if (DEBUG)
                Log.v(TAG, "DIALOG_PROGRESS");
            // ダイアログ進捗更新
            progress(msg.arg1, msg.arg2);
        } else if (msg.what == 1005) {   //DIALOG_CANCEL
            if (DEBUG)
                Log.v(TAG, "DIALOG_CANCEL");
            ImageLinkUtil.onCameraReady();
            // A cancelled run is reported as failure.
            gpsEvent.setResultStatus(false);

            //ダイアログクローズ
            resetStatus(true);

        } else if (msg.what == 1006) {   //DIALOG_CARDLOCK
            if (DEBUG)
                Log.v(TAG, "DIALOG_CARDLOCK");

            ImageLinkUtil.onCameraReady();
            gpsEvent.setResultStatus(false);


            // ＶＩＥＷ表示
            String chkMsg =  context.getString(R.string.Message_UIAlert_LockedCard);
            // The alert is created before the progress dialog is dismissed, and its OK button only
            // closes it.
            DialogManager chkDlg = new DialogManager(null);
            chkDlg.create(context, null, null, chkMsg, R.string.Common_AnyCtrl_OK,
                                                                          0, true);

            //ダイアログクローズ
            resetStatus(true);

        } else if (msg.what == 1004) {   //DIALOG_COMPLETE
            if (DEBUG)
                Log.v(TAG, "DIALOG_COMPLETE");
            ImageLinkUtil.onCameraReady();

            String mes;
            // arg1 of 0 means success; any other value is failure.
            int result = msg.arg1;
            if (result == 0) {
                mes = "GPS_LIST_CLEAR OK";
                gpsEvent.setResultStatus(true);
            } else {
                mes = "GPS_LIST_CLEAR NG";

                // The alert appears only when a context exists and the camera is not blocked; the
                // call after this block records failure even when no alert is shown.
                if (context != null
                        && !CmnUtil.getBlockCameraStatus()) {
                    if (DEBUG)
                        Log.v(TAG, mes + " UI通知");
                    gpsEvent.setResultStatus(false);

                    String chkMsg =  context.getString(R.string.Message_UILabel_Alert_DeleteLocationFailed);
                    DialogManager chkDlg = new DialogManager(null);
                    chkDlg.create(context, null, null, chkMsg, R.string.Common_AnyCtrl_OK,
                                                                                  0, true);
                }

                gpsEvent.setResultStatus(false);
            }

            if (DEBUG)
                Log.v(TAG, mes + " hasProgress = " + hasProgress);
            // The dialog is dismissed only if it was shown, but the reference is cleared either
            // way.
            resetStatus(hasProgress);
            if (DEBUG)
                Log.v(TAG, mes);
        }
    }



    /**
     * 進捗表示の処理を実施
     *
     * @param percent 進捗率
     * @param access 進捗判定
     */
    private void progress(int percent, int access) {

        // ダイアログが作成済みの場合のみ進捗表示を更新
        if (progressDialog != null) {
            if (DEBUG)
                Log.d(TAG,"progress() percentage = " + percent);

            // Integer arithmetic: 8 files at 50% gives 8*50/100 = 4, and 3 files at 50% gives 1
            // because the fraction is dropped.
            int rc = totalNum * percent /100;
            progressDialog.setTextProgress(rc);
            progressDialog.setProgress(percent);

            if (DEBUG)
                Log.d(TAG,"progress() setTextProgress = " + progressDialog.getTextProgress());
            if (DEBUG)
                Log.d(TAG,"progress() setProgress = " + progressDialog.getProgress());
        }

        // GPS記録を削除したImageObjectを取得
        long objId = CmnUtil.getClearGpsImaObjId();
        // This lookup runs even when no dialog exists, so image state is updated whether or not
        // the dialog was shown.
        ImageObject object = DataManager.getInstance()
                .getImageObjectMultiSearch(objId);
        // Only an access value of 0 clears the geotag and selection; a missing object is skipped.
        if(object != null && access == 0){
            object.setGeotag(false);
            object.setSelected(false);

            // 代表画像のジオタグを更新
            DataManager.getInstance().updataRepresentativeImageGeotag(objId);
        }
    }

    /**
     * キャンセル指示を送信
     */
    private void requestCancel() {
        if (DEBUG)
            Log.i(TAG,"requestCancel()");
        if (DEBUG)
            Log.i(TAG,"requestCancel() canceling = " + canceling);

        // The first request sends a cancel to the service; later presses do nothing until
        // resetStatus clears the flag.
        if (!canceling) {
            RequestManager.cancelRequestForImageLink(ImageLinkUtil.getServiceMessenger());
            canceling = true;
        }
    }

    /**
     * 本IFの制御情報をリセット
     *
     * @param dialogClose ダイアログ閉指示
     */
    private void resetStatus(boolean dialogClose) {
        if (DEBUG)
            Log.i(TAG,"resetStatus(" + dialogClose + ")");
        if (DEBUG)
            Log.i(TAG,"resetStatus progressDialog" +  progressDialog);

        if (dialogClose && progressDialog != null) {
            progressDialog.dismiss();
        }
        // Cleared even when not dismissed, so later progress messages update only the image
        // objects.
        progressDialog = null;

        // Writes this run's file count back to CmnUtil on every reset, including at open.
        CmnUtil.setClearGpsCount(totalNum);

        canceling = false;

        // Resets the shared file index to 0 so the next run starts from the first file.
        CmnUtil.setGpsfileIndex(0);
    }
}
