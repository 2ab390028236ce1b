/*
 * Sends GPS log files through the image-link service, shows the transfer's progress and result,
 * then resumes or stops image pulling. checkAutoSendGpsInfo picks log files newer than the last
 * saved log number and opens a Yes/No dialog. Yes calls sendGpsInfo, which hands the files to
 * ImageLinkUtil and sends a request through RequestManager. Result messages come back to the inner
 * handler, which is given to GpsFunctionResultReceiver. The handler drives a horizontal progress
 * dialog, records a result code and shows a result alert, whose close (or absence) leads to
 * postProcess. The CmnUtil camera-block flag is set while the progress dialog is shown, and each
 * exit path clears it.
 */
package jp.co.fenrovex.ic.camcomapp.cw.function;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.util.ArrayList;

import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraStatusType;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataManager;
import jp.co.fenrovex.ic.camcomapp.cw.gpsloger.GpsLogFileAnalizer;
import jp.co.fenrovex.ic.camcomapp.cw.listener.GpsEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PullEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.service.ImageLinkUtil;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestCommand;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestManager;
import jp.co.fenrovex.ic.camcomapp.cw.ui.activity.R;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.DialogManager;
import jp.co.fenrovex.ic.camcomapp.cw.util.HorizontalProgressDialog;

public class GpsInfoSendFunction {
    // デバッグ用TAG
    private static final String TAG = "GpsInfoSendFunction";
    // デバッグログフラグ
    private static final Boolean DEBUG = CmnUtil.getLogStatus();

    /**
     * Result codes are kept below -1 so they cannot clash with 0, with the -1 default set when the
     * progress dialog opens, or with the positive counts the 1004 branch may store;
     * showAlertResult maps each one to its own message.
     */
    private static final int A_FEW_FAULTS = -2;
    private static final int CARD_LOCK = -3;
    private static final int NO_IMAGE = -4;

    // 処理結果
    private int result = 0;
    /**
     * Number of the newest log file found by checkAutoSendGpsInfo. When result is 0 or -1, the
     * progress dialog's dismiss listener saves it as the last log number, then sets it back to 0,
     * so a later check only offers newer files.
     */
    private long mLastFileNo = 0;
    public Context context;
    private DialogManager mConfirmSendDlg = null;
    /**
     * When true, the progress dialog's dismiss listener leaves the camera block set, because the
     * close paths that set it release the block themselves after the result alert or postProcess.
     */
    private boolean ignoreDismissReset = false;
    /**
     * Set when a result alert was deferred because the app was not shown; callers read it through
     * getNeedMessage and can call showAlertResult again later.
     */
    private boolean mMessage = false;
    /**
     * When set, a declined or unstarted send still asks the GPS notifier to start pulling.
     * postProcess also starts pulling after a failure, unless no images were found.
     */
    private boolean mStartPullWhenDone = false;

    // カメラの情報
    private static CameraInfo cameraInfo = CameraInfo.getInstance();

    public GpsInfoSendFunction(Context context) {
        this.context = context;
    }

    /**
     * Reads the first nine characters of the name as a number, e.g. a name starting with 123456789
     * gives 123456789. A null file, a null name or a name shorter than nine characters gives 0.
     * Those nine characters must be digits, or Long.parseLong throws NumberFormatException.
     */
    public static long getFileNo(File f) {
        long fileNo = 0;
        if(f != null && f.getName() != null){
            if (f.getName().length() >= 9) {
                fileNo = Long.parseLong(f.getName().substring(0, 9));
            }
        }

        return fileNo;
    }

    // GPS情報送信するかどうかをチェックする
    // GPS情報未送信のファイルがあれば確認ダイアログを開く
    // 前回の保持最終ファイル名以降が対象のファイル
    public boolean checkAutoSendGpsInfo(Activity requestSrc, RequestCommand.RequestSrcType srcType) {

        boolean ret = false;

        if (DEBUG) {
            Log.v(TAG, "checkAutoSendGpsInfo");
        }
        
        // Index 0 is taken as the newest file, and the loop below stops at the first file not
        // newer than the saved number, so the list must be ordered by file number, highest first.
        ArrayList<File> fileArray = GpsLogFileAnalizer.getLogFilePathList();
        if (!fileArray.isEmpty() && context != null) {
            // 最新のログファイル名
            mLastFileNo = getFileNo(fileArray.get(0));

            // 前回の最後の名前
            long lastGpsLogNo = CmnUtil.getLastLogNo(context);
            if (DEBUG) Log.i(TAG, "mLastFileNo=" + mLastFileNo + ", lastNo=" + lastGpsLogNo);

            // A saved number of 0 or less means no upload was recorded, so every log file is
            // offered. Example: with 100000005 saved and files 100000007, 100000006, 100000005,
            // 100000004, the targets are 100000007 and 100000006.
            if (lastGpsLogNo > 0) {
                // 前回の保持最終ファイル名以降を選択する
                ArrayList<File> targetFileArray = new ArrayList<File>();
                for (int i = 0; i < fileArray.size(); i++) {
                    long fileNo = getFileNo(fileArray.get(i));
                    if (fileNo <= lastGpsLogNo) {
                        break;
                    }
                    targetFileArray.add(fileArray.get(i));
                }

                // 対象のファイルがある場合は確認アラートを出す
                if (!targetFileArray.isEmpty()) {
                    showConfirmSendDialog(targetFileArray, requestSrc, srcType);
                    ret = true;
                }
            } else {
                showConfirmSendDialog(fileArray, requestSrc, srcType);
                ret = true;
            }
        }

        // Returns true once the confirm dialog was requested, even when showConfirmSendDialog then
        // returns early because context is null or the camera is blocked.
        return ret;
    }

    // GPS情報アップロードの確認ダイアログ
    private void showConfirmSendDialog(
            final ArrayList<File> targetFileArray, final Activity requestSrc, final RequestCommand.RequestSrcType srcType) {
        
        if (context == null) {
            return;
        }
        
        // No dialog opens while the camera block is held; the progress dialog also holds that
        // block while it is shown.
        if (CmnUtil.getBlockCameraStatus()) {
            return;
        }

        // YES/NOダイアログ
        String msg = context.getString(R.string.Message_UILabel_Alert_ConfirmSendLog);
        mConfirmSendDlg = new DialogManager(new DialogManager.DialogListener() {
            @Override
            public void onOpenDialog() {
            }

            @Override
            public boolean onCloseDialog(DialogManager.DialogResult result) {

                boolean isAlreadySend = false;
                // Outside the RUN state the button choice has no effect: nothing is sent and no
                // cancel is reported.
                if (cameraInfo.getStatus() == CameraStatusType.RUN) {
                    boolean isYesBtnPushed = false;
                    if (result == DialogManager.DialogResult.OK) {
                        isYesBtnPushed = true;
                        isAlreadySend = sendGpsInfo(targetFileArray, requestSrc, srcType) ? true : false;
                    }
                    
                    // On No, or when sendGpsInfo started no request, the notifier is told the GPS
                    // send is off. With mStartPullWhenDone set, it is also asked to start pulling.
                    if (isYesBtnPushed == false || isAlreadySend == false) {
                        GpsEventNotifier gen = GpsEventNotifier.getInstance();
                        gen.cancelSendGps();
                        if (mStartPullWhenDone) {
                            gen.setNeedsStartPull();
                        }
                    }
                }
                // Returns false only when a send was started.
                return (isAlreadySend == false) ? true : false;
            }
        });

        mConfirmSendDlg.create(context, null, null, msg, R.string.Common_AnyCtrl_Yes, R.string.Common_AnyCtrl_No, true);
    }

    // GPS情報アップロード
    public boolean sendGpsInfo(final ArrayList<File> targetFileArray,final Activity requestSrc,
            final RequestCommand.RequestSrcType srcType) {

        boolean ret = false;

        // DEBUG//
        if (DEBUG) {
            Log.v(TAG, "sendGpsInfo");
        }
        
        // This is done before the empty-list return, so even an empty call registers this handler.
        GpsFunctionResultReceiver ggfrr = GpsFunctionResultReceiver.getInstance();
        ggfrr.setHandler(handler);

        if (targetFileArray.size() == 0) {
            return ret;
        }
        mMessage = false;

        ImageLinkUtil.setGpsLogFilePath(targetFileArray);

        // ログファイル番号
        int fileNo = 0;
        // The number comes from the first target file, the newest: the part of its name before the
        // first dot, e.g. 123456789 from 123456789.x. Integer.parseInt needs that part to be
        // digits within int range.
        String fileNoStr = targetFileArray.get(0).getName();
        fileNoStr = fileNoStr.split("\\.")[0];
        fileNo = Integer.parseInt(fileNoStr);
        int fileCount = targetFileArray.size();
        CmnUtil.setGpsfileCount(fileCount);
        CmnUtil.setGpsfileIndex(0);
        // GPS情報アップロード処理実行
        // DEBUG//
        if (DEBUG) {
            Log.v(TAG, "sendGpsInfo CameraStatus = " + cameraInfo.getStatus());
        }
        if (cameraInfo.getStatus() == CameraStatusType.RUN) {
            lastFileNo = fileNo;
            // ret becomes true before the request is sent, so the method returns true even if
            // sending throws. In that case the catch marks the camera ready again.
            ret = true;
            Messenger myMessenger = ImageLinkUtil.getServiceMessenger();
            Message msg = Message.obtain();
            msg.what = ImageLinkUtil.SET_USECASE_STATUS_FOR_GPS_SET;
            msg.arg1 = 1;
            try {
                // The camera is marked busy before the request; the handler's close, cancel,
                // card-lock and no-image paths mark it ready again.
                ImageLinkUtil.onCameraBusy();
                RequestManager.sendRequestForImageLink(myMessenger,
                        // 親Activity
                        requestSrc,
                        // リクエスト元種別
                        srcType,
                        // リクエストコマンド情報
                        msg);
            } catch (Exception e) {
                e.printStackTrace();
                // DEBUG//
                if (DEBUG) {
                    Log.e(TAG, "sendGpsInfo " + e.getMessage());
                }
                ImageLinkUtil.onCameraReady();
            }
        }
        return ret;
    }

    /**
     * Int copy of the first target file's number, passed as arg2 of the 1001 message that opens
     * the progress dialog.
     */
    private int lastFileNo;
    // 結果返問用ハンドラ
    private Handler handler = new Handler() {

        // The no-argument Handler constructor binds to the Looper of the creating thread, so
        // messages run there. The branches follow one transfer: 1007 gives the count, 1001 opens
        // the dialog, 1003 moves the bar, 1004 completes, 1002 closes and reports, 1005 cancels
        // and 1006 reports card lock.
        @Override
        public void handleMessage(Message msg) {
            if (context == null) {
                return;
            }
            // A positive count is re-posted as a 1001 message to this same handler, so the dialog
            // opens on a later pass. A count of 0 or less ends the run with NO_IMAGE and opens no
            // progress dialog.
            if (msg.what == 1007) {
                // 対象画像数の通知
                if (msg.arg1 > 0) {
                    totalNum = msg.arg1;
                    Message message = Message.obtain();
                    message.what = 1001;
                    message.arg1 = totalNum;
                    message.arg2 = lastFileNo;
                    handler.sendMessage(message);
                } else {
                    result = NO_IMAGE;
                    ImageLinkUtil.onCameraReady();
                    ignoreDismissReset = true;
                    // showAlertResult returns false only when no alert could be created, so
                    // pulling and the block release are then handled here directly.
                    if (!showAlertResult()) {
                        // アラート表示しない場合は受信開始する
                        postProcess();
                        CmnUtil.setBlockCameraStatus(false);
                    }
                    // アラートメッセージは終了時向け
                    if (mMessage) {
                        // A deferred alert (app not shown) leaves no dialog whose close would
                        // release the block, so it is released here.
                        CmnUtil.setBlockCameraStatus(false);
                    }
                }
            } else if (msg.what == 1001) {
                // DEBUG//
                if (DEBUG) {
                    Log.v(TAG, "DIALOG_SHOW totalNum=" + msg.arg1);
                }
                // Clearing the time-difference flag here means the time-setting alert after this
                // run only appears if the flag is raised again in the meantime. result starts at
                // -1, the value reported when no 1004 message arrives.
                try {
                    // 時刻情報解除
                    CmnUtil.setDiffTimeStatus(false);

                    // デフォルト失敗
                    result = -1;

                    // 進捗合計
                    totalNum = msg.arg1;
                    // ダイアログ終了
                    if (progressDialog != null) {
                        // A dialog left from an earlier 1001 message is closed first, so only one
                        // is kept.
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    // ダイアログ開始
                    progressDialog = new HorizontalProgressDialog(context);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setMessage(context.getString(R.string.LocLog_UILabel_Progress));
                    progressDialog.setCanceledOnTouchOutside(false);
                    // 開始
                    progressDialog.setMax(100);
                    progressDialog.setProgress(0);
                    progressDialog.setTextVisibility(View.INVISIBLE);
                    progressDialog.setCancelable(false);

                    progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,
                            context.getString(R.string.Common_AnyCtrl_Cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // In the RUN state, the dismiss that follows must not release
                                    // the block. The cancel request is sent either way, and the
                                    // 1005 branch marks the camera ready and releases the block.
                                    if (cameraInfo.getStatus() == CameraStatusType.RUN) {
                                        ignoreDismissReset = true;
                                    }
                                    RequestManager.cancelRequestForImageLink(ImageLinkUtil.getServiceMessenger());
                                }
                            });

                    progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            // Each showing resets ignoreDismissReset and holds the camera block
                            // for as long as the dialog is up.
                            ignoreDismissReset = false;
                            CmnUtil.setBlockCameraStatus(true);
                        }
                    });

                    progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // 最後のGPSログ番号保存
                            if (context != null) {
                                // Only result 0 or -1 saves the number, so partial-failure and
                                // card-lock runs offer the same files again next time. While the
                                // GPS service is running, the saved number comes from
                                // CmnUtil.getGpsLastFileName instead.
                                if (result == 0 || result == -1) {
                                    if (mLastFileNo > 0) {
                                        if (CmnUtil.getGpsServiceStatus()) {
                                            mLastFileNo = CmnUtil.getGpsLastFileName();
                                        }
                                        if (DEBUG) {
                                            Log.i(TAG, "last log no=" + mLastFileNo);
                                        }
                                        CmnUtil.setLastLogNo(context, mLastFileNo);
                                    }
                                }
                                // Reset even when nothing was saved, so the next save needs a
                                // fresh checkAutoSendGpsInfo call.
                                mLastFileNo = 0;
                            }
                            
                            // The block is released here only for a plain dismiss; close paths set
                            // ignoreDismissReset and release it themselves.
                            if (!ignoreDismissReset) {
                                CmnUtil.setBlockCameraStatus(false);
                            }
                        }
                    });

                    progressDialog.show();

                } catch (Exception e) {
                    e.printStackTrace();
                    if (DEBUG) {
                        Log.e(TAG, "DIALOG_SHOW exception message=" + e.getLocalizedMessage());
                    }
                    CmnUtil.setBlockCameraStatus(false);
                }

            } else if (msg.what == 1002) {
                // DEBUG//
                if (DEBUG) {
                    Log.v(TAG, "DIALOG_CLOSE");
                }
                // Reached 1.5 s after 1004 through the delayed message. ignoreDismissReset is set
                // before dismiss, so the listener keeps the block until the result alert or
                // postProcess deals with it.
                ImageLinkUtil.onCameraReady();
                ignoreDismissReset = true;
                // ダイアログ終了
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                if (!showAlertResult()) {
                    // アラート表示しない場合は受信開始する
                    postProcess();
                    CmnUtil.setBlockCameraStatus(false);
                }

                // アラートメッセージは終了時向け
                if (mMessage) {
                    CmnUtil.setBlockCameraStatus(false);
                }

            } else if (msg.what == 1003) {
                // ダイアログ進捗
                if (progressDialog != null) {
                    // DEBUG//
                    if (DEBUG) {
                        Log.v(TAG, "DIALOG_PROGRESS setProgress=" + msg.arg1);
                    }
                    progressDialog.setProgress(msg.arg1);
                }
            } else if (msg.what == 1004) {
                // 全転送完了
                // DEBUG//
                if (DEBUG) {
                    Log.v(TAG, "DIALOG_COMPLETE result=" + msg.arg1);
                }
                // A 1004 message that arrives with no dialog open is ignored.
                if (progressDialog != null) {

                    result = msg.arg1;
                    
                    // Example: totalNum 10 and arg1 3 give A_FEW_FAULTS. An arg1 of 0 stays 0 and
                    // shows the success message. An arg1 equal to totalNum stays positive and
                    // falls to the final else message in showAlertResult.
                    if (result > 0 && result != totalNum) {
                        result = A_FEW_FAULTS;
                    }

                    progressDialog.setProgress(100);
                    
                    Message message = new Message();
                    message.what = 1002;
                    // The bar stays at 100 for 1500 ms before the 1002 branch closes it.
                    sendMessageDelayed(message, 1500);
                }
            } else if (msg.what == 1005) {
                // キャンセル時
                // DEBUG//
                if (DEBUG) {
                    Log.v(TAG, "DIALOG_CANCEL");
                }
                // This branch leaves the progress dialog alone and shows no alert; it only marks
                // the camera ready and releases the block.
                ImageLinkUtil.onCameraReady();
                CmnUtil.setBlockCameraStatus(false);
            } else if (msg.what == 1006) {
                // カードロック時
                // DEBUG//
                if (DEBUG) {
                    Log.v(TAG, "DIALOG_CARDLOCK");
                }
                // Card lock goes through the same close sequence as 1002, with CARD_LOCK as the
                // result.
                result = CARD_LOCK;
                ImageLinkUtil.onCameraReady();
                ignoreDismissReset = true;
                // ダイアログ終了
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                if (!showAlertResult()) {
                    // アラート表示しない場合は受信開始する
                    postProcess();
                    CmnUtil.setBlockCameraStatus(false);
                }

                // アラートメッセージは終了時向け
                if (mMessage) {
                    CmnUtil.setBlockCameraStatus(false);
                }
            } else {
                // DEBUG//
                if (DEBUG) {
                    Log.v(TAG, "DIALOG_*");
                }
            }
        }

        // 合計
        private int totalNum = 0;
        // 進捗ダイアログ
        private HorizontalProgressDialog progressDialog = null;
    };

    public boolean getNeedMessage() {
        return mMessage;
    }

    public void setNeedMessage(boolean needMessage) {
        mMessage = needMessage;
    }

    // 結果を表すアラートを表示する
    public boolean showAlertResult() {

        boolean ret = false;
        if (context == null) {
            return ret;
        }

        // アプリ非表示時はメッセージを後で表示する
        if (CmnUtil.getAppStatus() == false) {
            // While the app is not shown, no dialog is built. mMessage records the pending alert,
            // and returning true makes the handler skip postProcess, which then runs when the
            // later alert closes.
            mMessage = true;
            return true;
        }

        String msg;
        if (result == 0) {
            // 付加成功
            msg = context.getString(R.string.Message_UILabel_Alert_AddLocationSucceeded);
        } else if (result == -1) {
            // 該当なし
            msg = context.getString(R.string.Message_UILabel_Alert_AddLocationNone);
        } else if (result == A_FEW_FAULTS) {
            // 一部付加失敗
            msg = context.getString(R.string.Message_UILabel_Alert_AddLocationFailedParts);
        } else if (result == CARD_LOCK) {
            // カードロック
            msg = context.getString(R.string.Message_UIAlert_LockedCard);
        } else if (result == NO_IMAGE) {
            // 画像ファイルなし(カードなし)
            msg = context.getString(R.string.Message_UIAlert_NoImage);
        } else {
            // 付加失敗(全て)
            msg = context.getString(R.string.Message_UILabel_Alert_AddLocationFailedAll);
        }

        // OKボタンのみアラート
        mMessage = false;
        // When this alert closes, a time-setting alert follows if the camera is in RUN and the
        // time-difference flag is set; that alert's own close runs postProcess. Otherwise
        // postProcess runs at once. Returns false when the second alert took over.
        DialogManager alertDlg = new DialogManager(new DialogManager.DialogListener() {
            @Override
            public void onOpenDialog() {
            }

            @Override
            public boolean onCloseDialog(DialogManager.DialogResult result) {
                
                boolean isAlreadyShowAlert = false;
                if (cameraInfo.getStatus() == CameraStatusType.RUN
                        && CmnUtil.getDiffTimeStatus()) {
                    isAlreadyShowAlert = showAlertTimeSetting();
                }
                if (!isAlreadyShowAlert) {
                    postProcess();
                }
                return (isAlreadyShowAlert == false) ? true : false;
            }
        });

        // True only when DialogManager.create returned a dialog; false tells the handler to run
        // postProcess itself.
        ret = (alertDlg.create(context, null, null, msg, R.string.Common_AnyCtrl_OK, 0,
                true) != null) ? true : false;

        return ret;
    }
    
    public void setStartPullWhenDone(boolean startPullWhenDone) {
        mStartPullWhenDone = startPullWhenDone;
    }

    // 時刻情報アラートを表示する
    private boolean showAlertTimeSetting() {
        
        // Returns whether the alert was created; false makes the caller run postProcess at once.
        boolean isShowAlert = false;

        if (context == null) {
            
            return isShowAlert;
        }

        String msg = context.getString(R.string.Message_UILabel_Alert_TimeSetting);
        DialogManager alertTimeDlg = new DialogManager(new DialogManager.DialogListener() {
            @Override
            public void onOpenDialog() {
            }

            @Override
            public boolean onCloseDialog(DialogManager.DialogResult result) {
                postProcess();
                return true;
            }
        });
        isShowAlert = (alertTimeDlg.create(context, null, null, msg, R.string.Common_AnyCtrl_OK, 0,
                true) != null) ? true : false;
        
        return isShowAlert;
    }

    private void postProcess() {
        if (DEBUG) {
            Log.v(TAG, "postProcess");
        }

        // The block is always released first, and outside RUN nothing else happens. Result 0 or
        // A_FEW_FAULTS clears the pull list, reinitializes the cache folder and starts pulling.
        // Any other result starts pulling only with mStartPullWhenDone set and a result other than
        // NO_IMAGE; otherwise a forced pull stop is sent.
        try {
            // タイマーはまずこちらで設定可とする
            CmnUtil.setBlockCameraStatus(false);
            if (cameraInfo.getStatus() == CameraStatusType.RUN) {
            	if(result != 0 && result != A_FEW_FAULTS){
            		if (mStartPullWhenDone && result != NO_IMAGE) {
            			setPullStart();
            		} else {
            			sendFourcePullStop(null, RequestCommand.RequestSrcType.OTHERS);
            		}
            	} else{
            		DataManager dm = DataManager.getInstance();
            		dm.clearPullList();
            		CmnUtil.initializeCacheFolder(!CmnUtil.isDisconnectedCameraAP());
            		setPullStart();
            	}
            }
        } catch (Exception e) {
            e.printStackTrace();
            // DEBUG//
            if (DEBUG) {
                Log.e(TAG, "progressDialog.onDismiss exception message=" + e.getLocalizedMessage());
            }
        }
    }

    // 転送開始設定
    private void setPullStart() {
        // DEBUG//
        if (DEBUG) {
            Log.v(TAG, "setPullStart");
        }
        PullEventNotifier notifier = PullEventNotifier.getInstance();
        notifier.setPullStart(null);
    }

    // 強制転送停止設定
    private void sendFourcePullStop(final Activity requestSrc, final RequestCommand.RequestSrcType srcType) {
        // DEBUG//
        if (DEBUG) {
            Log.v(TAG, "sendFourcePullStop");
        }

        Messenger myMessenger = ImageLinkUtil.getServiceMessenger();
        Message msg = new Message();
        msg.what = ImageLinkUtil.SET_USECASE_STATUS;
        msg.arg1 = 2;
        // A failed send is only logged; postProcess has already released the block by this point.
        try {
            RequestManager.sendRequestForImageLink(myMessenger,
                 // 親Activity
                 requestSrc,
                 // リクエスト元種別
                 srcType,
                 // リクエストコマンド情報
                 msg);
        } catch (Exception e) {
            e.printStackTrace();
            // DEBUG//
            if (DEBUG) {
                Log.v(TAG, "sendFourcePullStop " + e.getMessage());
            }
        }
    }
}
