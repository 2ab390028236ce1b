/*
 * Drives the screen shown while a camera is connected. It reacts to clicks on its top-menu
 * buttons, receives connection, push, pull and GPS callbacks from the notifier singletons, and
 * sends pull, image-count and remote-capture requests to the image-link service through
 * RequestManager. onAttach resets the per-connection flags and redraws the buttons. On resume, any
 * remote capture session is torn down first; then onResumeMain chooses between staying, returning
 * to splash or search, or handing over to push reception, and registers this object as listener
 * only when it stays. mProcessingFlag is the shared busy guard: accepted clicks set it, while
 * dialog closes, pull end notifications and failures clear it.
 */
package jp.co.fenrovex.ic.camcomapp.cw.ui.surface;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.android.imagelink.ImageLinkService.GroupObjectIDType;
import jp.co.fenrovex.android.imagelink.ImageLinkService.ObjectIDType;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo.CameraStatus;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraStatusType;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataManager;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataType;
import jp.co.fenrovex.ic.camcomapp.cw.function.GpsInfoSendFunction;
import jp.co.fenrovex.ic.camcomapp.cw.gpsloger.GpsLogFileAnalizer;
import jp.co.fenrovex.ic.camcomapp.cw.gpsloger.GpsLogerService;
import jp.co.fenrovex.ic.camcomapp.cw.listener.GpsEventListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.GpsEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ImageLinkConnectListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ImageLinkConnectionNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PullEventListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PullEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PushEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PushReceptionListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PushStartEndListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.RcEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ReceptionThumbnailData;
import jp.co.fenrovex.ic.camcomapp.cw.remotecapture.RC4CW;
import jp.co.fenrovex.ic.camcomapp.cw.service.ImageLinkUtil;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestCommand;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestCommand.RequestSrcType;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestManager;
import jp.co.fenrovex.ic.camcomapp.cw.ui.activity.R;
import jp.co.fenrovex.ic.camcomapp.cw.ui.activity.SplashActivity;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.DestinationFlag;
import jp.co.fenrovex.ic.camcomapp.cw.util.DialogManager;
import jp.co.fenrovex.ic.camcomapp.cw.util.DialogManager.DialogListener;
import jp.co.fenrovex.ic.camcomapp.cw.util.DialogManager.DialogResult;
import jp.co.fenrovex.ic.camcomapp.cw.util.MyManualResetEventWithName;

/**
 * One instance serves as connection, push start/end, push reception, pull and GPS listener at
 * once, so onResumeMain can register the same object with every notifier. Many pull callbacks
 * further down only log or are empty; this screen acts on pull start, end, NG and image count.
 */
public class ConnectedSurface extends BaseSurface implements ImageLinkConnectListener, PushStartEndListener,
        PushReceptionListener, PullEventListener, GpsEventListener {
    
    // DEBUG表示
    private static boolean DEBUG = CmnUtil.getLogStatus();
    
    private static String TAG = "ConnectedSurface";

    /**
     * Shared camera state singleton that supplies run status, version and info-status keys such as
     * Pull_Operating, CardProtect and GPS_Operating. Because it is static, the anonymous runnables
     * and dialog listeners below read the same instance as the methods.
     */
    private static CameraInfo cameraInfo = CameraInfo.getInstance();
    
    /**
     * Consulted in onResumeMain through isConnect to decide whether the camera link is still up
     * before anything else is done on resume.
     */
    private ImageLinkConnectionNotifier ilcNotifier = ImageLinkConnectionNotifier.getInstance();

    // カメラの機能情報を反映済みかどうかのフラグ
    private boolean mInitializedCapability = false;
    
    // Pullモードフラグ
    private boolean mPullOpen = false;
    
    // GPS情報送信可否フラグ
    private boolean mValidSend = false;
    
    // Pushイベント終了時のバックグランドフラグ
    private static boolean mBackPushEndFlg = false;
    
    // 接続解除時にカメラの電源を切るかどうか
    private boolean mPowerOff = false;
    
    // 処理実行中フラグ
    protected boolean mProcessingFlag = false;
    
    // GPSクラス
    private static GpsInfoSendFunction gpsInfoSend = null;
    
    // 画面の操作状態を表す列挙値
    public enum SurfaceStatus {
        /**
         * onResumeMain puts the status back to NEUTRAL. Each TRANSITIONING value is set right
         * after the matching screen is requested, so the delayed NFC message can see that the
         * screen is leaving and skip its work.
         */
        NEUTRAL, // 通常
        TRANSITIONING_SPLASH, // スプラッシュ画面へ遷移中
        TRANSITIONING_SEARCH, // カメラ検索画面へ遷移中
        TRANSITIONING_SETTING, // 設定中
        TRANSITIONING_PUSH, // Push受信画面へ遷移中
        TRANSITIONING_PULL,    // マルチPull中
        /**
         * When onResume_preProc finds this value, the remote capture link is torn down and
         * onResumeMain is not called directly from that path.
         */
        REMOTECAPTURE          // リモートキャプチャモード
    }
    
    // 状態変数メンバ
    private SurfaceStatus currentSurfaceStatus;

    public SurfaceStatus getCurrentSurfaceStatus() {
        return currentSurfaceStatus;
    }

    /**
     * No transition rules are checked; any value simply replaces the current one.
     */
    public void setCurrentSurfaceStatus(SurfaceStatus currentSurfaceStatus) {
        this.currentSurfaceStatus = currentSurfaceStatus;
    }

    // RCデータ受信ハンドラ
    private Handler rcEventHandler;

    /**
     * Stays null until click4LiveView or setRcEventHandler assigns it; click4LiveView replaces it
     * with a new Handler on every remote capture click.
     */
    public Handler getRcEventHandler() {
        return rcEventHandler;
    }

    public void setRcEventHandler(Handler rcEventHandler) {
    	this.rcEventHandler = rcEventHandler;
    }
    
    @Override
    public void onAttach(SplashActivity activity, int oldSurfaceType, Bundle savedInstanceState) {
        super.onAttach(activity, oldSurfaceType, savedInstanceState);
        if (DEBUG) {
            Log.v(TAG, "onAttach(oldSurfaceType:" + oldSurfaceType + ", savedInstanceState:"
                    + savedInstanceState + ")");
        }
        
        // A fresh GpsInfoSendFunction is built on each attach and stored in the static field, so
        // onResumeMain, the click handlers and sendAutoSendLocation use the one tied to the most
        // recently attached activity.
        gpsInfoSend = new GpsInfoSendFunction(activity);
        
      //背景
        final BackgroundForTopView bgView =
            (BackgroundForTopView) activity.findViewById(R.id.backgroundView);
        // Tablet devices get the _tab bitmap pair, other devices the normal pair; onDetach
        // releases the bitmaps again through clearBitmap.
        CmnInfo info = CmnInfo.getInstance();
        if (info.isTabletDevice()) {
            bgView.setBitmapId(R.drawable.acw0321_13_1_tab, R.drawable.acw0321_13_2_tab);
        } else {
            bgView.setBitmapId(R.drawable.acw0321_13_1, R.drawable.acw0321_13_2);
        }

        // カメラ接続済みのフラグを立てる
        int status = CmnUtil.getSaveCameraFlag(activity);
        // Bit 1 of the saved camera flag marks that a camera has been connected. OR-ing keeps the
        // bits 2 and 4 that updateCapability sets for GPS and remote capture. Example: a stored
        // value of 4 becomes 5, and a stored 5 stays 5.
        status |= 1;
        CmnUtil.setSaveCameraFlag(activity, status);
        
        // 1301以降のモデルに接続したことを記録する
        int modelNumber = CmnUtil.parseCameraVersion(cameraInfo);
        // parseCameraVersion yields a comparable model number, and any value at or above
        // VERSION_1301 records that a newer model was seen. updateCapability repeats this check
        // once the camera's info status has arrived.
        if (CameraStatusType.VERSION_1301 <= modelNumber) {
            CmnUtil.setHasConnectedTo1301LaterModel(activity, true);  
        } 
        
        // Pushフラグをfalseに設定
        CmnUtil.setDuringPush(false);
        
        // Gpsの実行状態をfalseに設定
        CmnUtil.setGpsListSendStatus(false);
        
        // フラグ類は再取得が必要なので初期化
        mInitializedCapability = false;
        // These capability flags are only ever switched to true, lazily, from the camera's info
        // status, so they must be cleared here or the previous camera's support would carry over
        // to this connection.
        mPullOpen = false;
        mValidSend = false;
        // Clearing the busy flag here means a click left pending by an earlier session cannot
        // block input on the new one.
        mProcessingFlag = false;

        // ステータス遷移
        setCurrentSurfaceStatus(SurfaceStatus.NEUTRAL);

        // 上部ボタンの更新
        updateCapability();
        // updateCapability runs first because it may add flag bits; the top menu, logger button
        // and bottom bar are then redrawn from the updated state.
        updateTopMenu();
        updateLoggerButton();
        updateBottomBar();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (DEBUG) {
            Log.v(TAG, "onDetach");
        }
        
        //背景の解放
        final BackgroundForTopView bgView =
            (BackgroundForTopView) getActivity().findViewById(R.id.backgroundView);
        // Frees the background bitmaps that onAttach selected, then drops the busy flag so a later
        // attach starts with input open.
        bgView.clearBitmap();

        mProcessingFlag = false;
    }

    /**
     * Handler bound to the thread that constructs the surface. Notifier callbacks post view work
     * through it, and the delayed NFC hint in onResumeMain also runs on it.
     */
    private final Handler mHandlerUI = new Handler();
    
    @Override
    public void onResume() {
        super.onResume();
        if (DEBUG) {
            Log.v(TAG, "onResume");
        }
        // The remote capture teardown in onResume_preProc has to run before the normal resume
        // flow; when remote capture was active, onResumeMain is not reached from here.
        onResume_preProc(); //リモートキャプチャの切断処理をonResumeMain より先行させる
    }
    
    /**
     * Public so the resume can be finished after a remote capture teardown. Exactly one of four
     * branches runs, checked in order: link lost, camera not in RUN, app backgrounded with a push
     * running or just ended, or normal operation.
     */
    public void onResumeMain() {
        if (DEBUG) {
            Log.v(TAG, "onResumeMain");
        }
        
        // The pending GPS-send result flag is read and cleared at once, so its alert appears on
        // only one resume even if the screen resumes again.
        boolean showResultGpsInfoSend = gpsInfoSend.getNeedMessage();
        gpsInfoSend.setNeedMessage(false);
        
        // ボタンの非表示
        View disconnectButton = getActivity().findViewById(R.id.topbar_disconnect);
        // Hidden at the start of every resume and made visible again only in the normal branch,
        // and only for models at or above VERSION_1301.
        disconnectButton.setVisibility(View.INVISIBLE);
        
        // プログレスの無効化
        if (currentSurfaceStatus != SurfaceStatus.NEUTRAL) {
            // Any status other than NEUTRAL means the screen left for a transition, so the busy
            // flag from the click that caused it is dropped before returning to NEUTRAL.
            mProcessingFlag = false;
        }
        setCurrentSurfaceStatus(SurfaceStatus.NEUTRAL);

        if (!ilcNotifier.isConnect()) {
            // 切断されている
            if (DEBUG) {
                Log.i(TAG, "onResume() not connect");
            }
            // リスナ等無効化
            PushEventNotifier.getInstance().removePushStartEndListener();
            PushEventNotifier.getInstance().removePushReceptionListener();
            PullEventNotifier.getInstance().removePullEventListener();
            RcEventNotifier.getInstance().removeRcEventListener();
            GpsEventNotifier.getInstance().removeGpsEventListener();
            // getAppStatus picks the destination: true goes to camera search with
            // TRANSITIONING_SEARCH, false goes back to the splash screen with
            // TRANSITIONING_SPLASH.
            if(CmnUtil.getAppStatus()) {
                SplashActivity.showSplashActivity(getActivity(), SplashActivity.SurfaceType.SEARCH_VIEW);
                setCurrentSurfaceStatus(SurfaceStatus.TRANSITIONING_SEARCH);
            } else {
                SplashActivity.showSplashActivity(getActivity(), SplashActivity.SurfaceType.SPLASH_VIEW);
                setCurrentSurfaceStatus(SurfaceStatus.TRANSITIONING_SPLASH);
            }
            
        } else if (cameraInfo.getStatus() != CameraStatusType.RUN) {
            // 原因不明
            if (DEBUG) {
                Log.i(TAG, "onResume() unknown camera status");
            }
            // A live link whose camera status is not RUN is handled like a lost camera and returns
            // to camera search.
            SplashActivity.showSplashActivity(getActivity(), SplashActivity.SurfaceType.SEARCH_VIEW);
            setCurrentSurfaceStatus(SurfaceStatus.TRANSITIONING_SEARCH);
            
        } else if (!CmnUtil.getAppStatus()
                && (CmnUtil.getDuringPush() || mBackPushEndFlg)) {
            // Reached only while getAppStatus is false and either a push is still running or
            // pushEnd set mBackPushEndFlg while the app was away; the push reception screen is
            // opened in both cases.
            if (DEBUG) {
                Log.i(TAG, "onResume() during push");
            }
            // バックグラウンド中にPushされた場合はPush受信画面へ
            getActivity().showPushReceptionActivity();
            setCurrentSurfaceStatus(SurfaceStatus.TRANSITIONING_PUSH);

        } else {
            // Models at or above VERSION_1301 get the disconnect button that was hidden at the top
            // of this method.
            if (parseCameraVersion(cameraInfo) >= CameraStatusType.VERSION_1301) {
                //接続解除ボタン
                disconnectButton.setVisibility(View.VISIBLE);
            }

            ToggleButton loggerButton = (ToggleButton) getActivity().findViewById(
                    R.id.logger_button);
            // If the logging service stopped while the screen was away, the toggle is unchecked
            // and redrawn so it matches the real service state.
            if (!CmnUtil.getGpsServiceStatus() && loggerButton.isChecked()) {
                // GPSのログが止まってる時は強制的にボタンを切る
                loggerButton.setChecked(false);
                updateLoggerButton();
            }
            
            // リスナの登録
            ImageLinkConnectionNotifier.getInstance().setListener(this);
            PushEventNotifier.getInstance().setPushReceptionListener(this);
            PushEventNotifier.getInstance().setPushStartEndListener(this);
            PullEventNotifier.getInstance().setPullEventListener(this);
            RcEventNotifier.getInstance().setRcEventListener(m_listener4RcEvent); // リモートキャプチャ用は専用リスナを登録
            GpsEventNotifier.getInstance().setGpsEventListener(this);

            // Marks the setting page as ready and turns single pull on each time the screen
            // becomes usable again.
            CmnUtil.setSettingStatus(false); // 設定ページ準備完了
            CmnUtil.setPullSingleFlag(true); // シングルPull有効に
            
            // Marks the app as foreground again; pushStart and pushEnd read this through
            // getAppStatus to choose between switching screens now and deferring.
            if (cameraInfo.getStatus() == CameraStatusType.RUN) {
                // カメラがオンに戻っているときここのフラグをオンにする。
                CmnUtil.setAppStatus(true);
            }
            
            // After a temporary loss of the camera's access point, the sharing temporary folder is
            // reinitialised and the flag is cleared so this happens once per loss.
            if (CmnUtil.isDisconnectedCameraAP()) {
                // カメラのAPが一時的に切断されていた場合は共有用一時フォルダを初期化する
                CmnUtil.initializeSharingTemporaryFolder(true);
                CmnUtil.setDisconnectedCameraAP(false);
            }
            
            // 前の画面での結果メッセージを出す
            if (! CmnUtil.getBlockCameraStatus()) {
                if (showResultGpsInfoSend) {
                    gpsInfoSend.showAlertResult();
                } else if (CmnUtil.getNoStorage()) {
                    // ストレージ無し
                    CmnUtil.setNoStorage(false);
                    // The no-storage flag is cleared and the save count reset before the message,
                    // so the same failure is not reported again on the next resume.
                    CmnUtil.resetSaveCount();
                    CmnUtil.showMessage(getActivity(),
                                        R.string.Message_UIAlert_NoStorage,
                                        true, false);
                } else if (CmnUtil.getNoSave()) {
                    // 全画像の保存失敗
                    CmnUtil.resetSaveCount();
                    CmnUtil.showMessage(getActivity(),
                                        R.string.Message_UIAlert_SaveImageFailedAll,
                                        true, true);
                } else {
                    CmnUtil.showSaveEnd(getActivity(), false, false, false,
                            CmnUtil.SaveResultStatus.SUCCESS);
                }
            }
            
            // Called again because info status may have arrived after onAttach; the
            // mInitializedCapability guard makes the real work happen once per attach. The named
            // event WaitForConnectSurfaceAlive is then set, and onPause resets it.
            updateCapability();
            // 接続画面が有効になったことを通知する
            MyManualResetEventWithName.getInstance().set("WaitForConnectSurfaceAlive");
            
            // In MULTI mode the NFC hint shows at once. In SINGLE mode it is hidden and shown
            // after NFC_CAMERA_OPERATION_MESSAGE_WAIT_TIME, 1000 ms. Any other mode leaves the
            // hint as it was.
            CameraStatus camStatus = cameraInfo.getCameraStatus();
            if (camStatus == CameraStatus.MULTI) {
                // NFCのメッセージ表示
                final TextView text = (TextView) getActivity().findViewById(R.id.top_nfc_wait_msg_textView);
                text.setVisibility(View.VISIBLE);
                getActivity().changeNfcTouchConnectedSurface(true);
            } else if (camStatus == CameraStatus.SINGLE) {
                // NFCのメッセージは一定時間後に表示
                final TextView text = (TextView) getActivity().findViewById(R.id.top_nfc_wait_msg_textView);
                text.setVisibility(View.INVISIBLE);
                getActivity().changeNfcTouchConnectedSurface(true);
                mHandlerUI.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed runnable rechecks that the camera still runs and that the screen
                    // is still NEUTRAL, because a transition or loss may have happened during the
                    // wait.
                    if (cameraInfo.getStatus() == CameraStatusType.RUN) {
                        if (ConnectedSurface.this.currentSurfaceStatus == ConnectedSurface.SurfaceStatus.NEUTRAL) {
                            TextView text = (TextView) ConnectedSurface.this.getActivity().findViewById(R.id.top_nfc_wait_msg_textView);
                            text.setVisibility(View.VISIBLE);
                        }
                    }
                }
                }, NFC_CAMERA_OPERATION_MESSAGE_WAIT_TIME);
            }
        }
    }

    /**
     * Delay in milliseconds passed to postDelayed for the SINGLE mode NFC hint.
     */
    private static final int NFC_CAMERA_OPERATION_MESSAGE_WAIT_TIME = 1000;
    
    @Override
    public void onPause(boolean isNextRun, boolean isHome) {
        // mBackPushEndFlg is cleared right after this on every pause, so only a pushEnd that
        // arrives while the app is away leaves it true for the next onResumeMain.
        super.onPause(isNextRun, isHome);
        if (DEBUG) {
            Log.v(TAG, "onPause(isNextRun:" + isNextRun + ", isHome:" + isHome + ")");
        }
        
        // Pushモード終了時からの遷移判断用フラグ
        mBackPushEndFlg = false;
        
        // ホーム画面に移動した時のみ
        if (isHome) {
            // Only a move to the home screen marks the app as backgrounded; other pauses, such as
            // opening another screen of the app, keep getAppStatus true.
            CmnUtil.setAppStatus(false); // ホーム画面状態
        }
        // Resets the event set in onResumeMain, so code waiting on WaitForConnectSurfaceAlive
        // waits until this screen is live again.
        MyManualResetEventWithName.getInstance().reset("WaitForConnectSurfaceAlive");
    }
    
    /**
     * Clicks are ignored while the surface is in background. A click is accepted only when nothing
     * is processing, the shared message dialog is closed and the camera status is not blocked;
     * otherwise only the logger toggle is undone.
     */
    @Override
    public void onClickView(View view) {
        super.onClickView(view);
        if (DEBUG) {
            Log.v(TAG, "onClickView mProcessingFlag=" + mProcessingFlag);
        }
        
        
        if (! isForeground) {
            // バックグラウンドのときクリックされた
            if (DEBUG) {
                Log.v(TAG, "onClickView() is background.");
            }
            return;

        } else if (! mProcessingFlag && ! mClickedMessageDlg.isShowing()
                && ! CmnUtil.getBlockCameraStatus()) {
            // 通常時
            String dlgMessage = null;
            View   dlgView = null;
            // Defaults give an OK positive button and 0 for the negative id; only the logger
            // branch replaces the negative id.
            int dlgPosiBtn = R.string.Common_AnyCtrl_OK;
            int dlgNegaBtn = 0;
            mProcessingFlag = true;

            if (view.getId() == R.id.topbar_button) {
                // 設定ボタン
                CmnUtil.setSettingStatus(true);
                if (mClickedMessageDlg.isShowing()) {
                    mClickedMessageDlg.dismiss();
                }
                // Sets the setting status before opening the setting screen and records
                // TRANSITIONING_SETTING, so onResumeMain drops the busy flag on return.
                getActivity().showSettingActivity();
                setCurrentSurfaceStatus(SurfaceStatus.TRANSITIONING_SETTING);

            } else if (view.getId() == R.id.topmenu_pull) {
                // マルチPullボタン
                if (! mPullOpen) {
                    // Pull support is looked up lazily from the info-status key Pull_Operating and
                    // cached in mPullOpen. Only the exact string TRUE enables it, and an empty
                    // info status leaves it false.
                    if (cameraInfo.getInfoStatusSize() > 0) {
                        // PULL接続可否
                        String iStatus = cameraInfo.getInfoStatus("Pull_Operating");
                        if (iStatus != null
                                && "TRUE".equals(iStatus)) {
                            mPullOpen = true;
                        }
                    }
                }
                // startPull's return becomes the busy flag, so a request that could not be sent
                // leaves the screen free for another click.
                if (mPullOpen) {
                    // Pullを開始してカメラに要求する
                    mProcessingFlag = startPull();
                } else {
                    dlgMessage = getActivity().getString(
                            R.string.Message_UILabel_Alert_NotSupportFuncByCamSetting);
                }

            } else if (view.getId() == R.id.topmenu_rc) {
                //リモートキャプチャボタン
                String cardLockStatus = cameraInfo.getInfoStatus("CardProtect");
                // Card lock comes from CardProtect and remote capture support from
                // RemoteCapture_Operating; each is true only for the exact string TRUE, so a
                // missing key counts as false.
                boolean lockStatus = false;
                if (cardLockStatus != null) {
                    lockStatus = "TRUE".equals(cardLockStatus);
                }
                boolean rcOpen = false;
                String iStatus = cameraInfo.getInfoStatus("RemoteCapture_Operating");
                if (iStatus != null) {
                    rcOpen = "TRUE".equals(iStatus);
                }

                if (! mPullOpen) {
                    if (cameraInfo.getInfoStatusSize() > 0) {
                        // PULL接続可否
                        iStatus = cameraInfo.getInfoStatus("Pull_Operating");
                        if (iStatus != null
                                && "TRUE".equals(iStatus)) {
                            mPullOpen = true;
                        }
                    }
                }
                // Checks in order: pull support with an unlocked card leads to the remote capture
                // test; no pull support reports the camera setting; otherwise the card is locked.
                // Example: Pull_Operating TRUE with CardProtect TRUE gives the locked-card
                // message.
                if (mPullOpen && ! lockStatus) {
                    //項目が存在=リモートキャプチャ可能なカメラ判別
                    if (rcOpen) {
                        // click4LiveView either shows the lens confirmation or goes straight to
                        // live view; the busy flag stays set so no other click is taken while the
                        // transition runs.
                        click4LiveView();
                        mProcessingFlag = true; //プログレスのキャンセルは受け付けない
                        dlgMessage = null;
                    } else {
                        dlgMessage = getActivity().getString(
                                R.string.Message_UILabel_Alert_NotSupportFuncByCamera);
                    }
                } else if (! mPullOpen) {
                    dlgMessage = getActivity().getString(
                            R.string.Message_UILabel_Alert_NotSupportFuncByCamSetting);
                } else if (lockStatus) {
                    dlgMessage = getActivity().getString(R.string.Message_UIAlert_LockedCard);
                }

            } else if (view.getId() == R.id.topmenu_send) {
                //位置情報送信ボタン
                if (DestinationFlag.isForChina(getActivity().getApplicationContext())) {
                    // 中国向けでは位置情報送信なし
                } else {
                    // The GPS send button uses the same pull-support and card-lock gate as the
                    // remote capture button, read again from the info status.
                    String cardLockStatus = cameraInfo.getInfoStatus("CardProtect");
                    boolean lockStatus = false;
                    if (cardLockStatus != null) {
                        lockStatus = "TRUE".equals(cardLockStatus);
                    }
                    if (! mPullOpen) {
                        if (cameraInfo.getInfoStatusSize() > 0) {
                            // PULL接続可否
                            String iStatus = cameraInfo.getInfoStatus("Pull_Operating");
                            if (iStatus != null
                                    && "TRUE".equals(iStatus)) {
                                mPullOpen = true;
                            }
                        }
                    }
                    if (mPullOpen && ! lockStatus) {
                        // GPS send support is cached in mValidSend from GPS_Operating, again only
                        // for the exact string TRUE.
                        if (! mValidSend) {
                            // 位置情報送信可否
                            String iStatus = cameraInfo.getInfoStatus("GPS_Operating");
                            if (iStatus != null
                                    && "TRUE".equals(iStatus)) {
                                mValidSend = true;
                            }
                        }
                        
                        // If the logging service runs, an empty Message from Message.obtain is
                        // sent to its messenger before the log files are read; a RemoteException
                        // is only printed and sending continues.
                        if (mValidSend) {
                            // ログサービス起動されている停止させる
                            if (CmnUtil.getGpsServiceStatus()) {
                                // MessengerにMessageを送る
                                Messenger msg = CmnUtil.getServiceMessenger();
                                Message sendMsg = Message.obtain();
                                try {
                                    msg.send(sendMsg);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                            
                            // A null or empty log list shows the all-failed location message
                            // instead of sending. Otherwise the send runs with startPullWhenDone
                            // false, so no pull follows it.
                            ArrayList<File> logFileList = GpsLogFileAnalizer.getLogFilePathList();
                            if (logFileList != null && ! logFileList.isEmpty()) {
                                // 位置情報送信
                                gpsInfoSend.setStartPullWhenDone(false);
                                gpsInfoSend.sendGpsInfo(logFileList, getActivity(),
                                        RequestSrcType.PUSHWAIT);
                            } else {
                                dlgMessage = getActivity().getString(
                                        R.string.Message_UILabel_Alert_AddLocationFailedAll);
                            }
                        } else {
                            dlgMessage = getActivity().getString(
                                    R.string.Message_UILabel_Alert_NotSupportFuncByCamera);
                        }
                    } else if (! mPullOpen) {
                        dlgMessage = getActivity().getString(
                                R.string.Message_UILabel_Alert_NotSupportFuncByCamSetting);
                    } else if (lockStatus) {
                        dlgMessage = getActivity().getString(R.string.Message_UIAlert_LockedCard);
                    }
                }

            } else if (view.getId() == R.id.logger_button) {
                // Logボタン
                LogerButtonManager loger = new LogerButtonManager();
                // LogerButtonManager supplies the confirmation view, message and negative button;
                // when it gives neither a view nor a message no dialog follows, so the busy flag
                // is released here.
                loger.clicked(view);
                dlgMessage = loger.getDlgMessage();
                dlgView = loger.getDlgView();
                dlgNegaBtn = loger.getDlgNegativeButtonId();
                if (dlgView == null && dlgMessage == null) {
                    // 確認画面を表示しないときは処理中を解除
                    mProcessingFlag = false;
                }
                
            } else if (view.getId() == R.id.topbar_disconnect) {
                // 接続解除ボタン
                if (DEBUG) {
                    Log.v(TAG, "onClickView() disconnect clicked mProcessingFlag:"
                            + mProcessingFlag);
                }
                String msg;
                // hasModeA selects the power-off wording and sets mPowerOff, which the dialog's OK
                // handler passes on to requestDisconnect.
                if (cameraInfo.hasModeA()) {
                    msg = getActivity().getString(R.string.Message_UILabel_Alert_PowerOffCamera);
                    mPowerOff = true;
                } else {
                    msg = getActivity().getString(R.string.Message_UILabel_Alert_DisconnectCamera);
                    mPowerOff = false;
                }
                DialogManager disconnectDlg = new DialogManager(
                        new DialogManager.DialogListener() {

                            @Override
                            public void onOpenDialog() {
                            }

                            @Override
                            public boolean onCloseDialog(DialogResult result) {
                                // OK sends the disconnect request and leaves the busy flag set;
                                // disconnectRspNotify clears it if the request ends in error. Any
                                // other result cancels and releases the flag.
                                if (result == DialogResult.OK) {
                                    // カメラ電源断、切断要求
                                    CmnUtil.requestDisconnect(mPowerOff, getActivity(),
                                            RequestSrcType.PUSHWAIT);
                                } else {
                                    // 接続解除をキャンセル
                                    mProcessingFlag = false;
                                }
                                return true;
                            }

                        });
                AlertDialog dlg = disconnectDlg.create(getActivity(), null, null, msg,
                        R.string.Common_AnyCtrl_Yes, R.string.Common_AnyCtrl_No, true);
                // A null dialog from create means nothing was shown, so the busy flag is released
                // or input would stay blocked.
                if (dlg == null) {
                    mProcessingFlag = false;
                }
            }

            // 確認画面表示
            if (dlgView != null || dlgMessage != null) {
                // A No negative button is paired with a Yes positive button; any other negative id
                // keeps OK as the positive button.
                if (dlgNegaBtn == R.string.Common_AnyCtrl_No) {
                    dlgPosiBtn = R.string.Common_AnyCtrl_Yes;
                }
                // The message dialog is shared across clicks, which is why the outer condition
                // refuses clicks while it is showing.
                AlertDialog dlg = mClickedMessageDlg.create(getActivity(), dlgView, null,
                        dlgMessage, dlgPosiBtn, dlgNegaBtn, true);
                if (dlg == null) {
                    mProcessingFlag = false;
                }
            }
        } else {
            // 処理実行中・別のダイアログ表示中
            if (DEBUG) {
                Log.i(TAG, "onClickView() already clicked");
            }
            // A ToggleButton has already flipped its checked state when the click arrives, so a
            // rejected click flips it back to undo the change.
            if (view.getId() == R.id.logger_button) {
                // Logボタンが押されたときのみトグルボタンを逆の状態に戻す
                ToggleButton loggerButton = (ToggleButton) view;
                loggerButton.setChecked(!loggerButton.isChecked());
            }
        }
    }

    /**
     * Releases the busy flag whenever a dialog reports that it closed.
     */
    @Override
    public void onDialogClose() {
        if (DEBUG) {
            Log.v(TAG, "onDialogClose");
        }
        mProcessingFlag = false;
    }

    @Override
    public int getSurfaceType() {
        // Returns the constant 3 as this surface's type id.
        return 3;
    }

    @Override
    public void connect() {
        if (DEBUG) {
            Log.v(TAG, "connect");
        }
    }

    /**
     * Called when the link drops. Listener removal and the toast sit inside a try block, so a
     * failure there still lets the save count reset and the return to camera search happen.
     */
    @Override
    public void disconnect() {
        if (DEBUG) {
            Log.v(TAG, "disconnect");
        }
        try {
            PushEventNotifier.getInstance().removePushStartEndListener();
            PushEventNotifier.getInstance().removePushReceptionListener();
            PullEventNotifier.getInstance().removePullEventListener();
            RcEventNotifier.getInstance().removeRcEventListener();
            // 切断のメッセージを表示する
            String strDisConnect = getActivity().getString(R.string.Message_UIAlert_Disconnect);
            CmnUtil.showToast(getActivity(), strDisConnect, Toast.LENGTH_SHORT,
                                    true);
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e(TAG, "disconnect exception message=" + e.getLocalizedMessage());
            }
        }
        
        // 保存カウントをリセット
        CmnUtil.resetSaveCount();
        // 接続の画面を復帰
        SplashActivity.showSplashActivity(getActivity(), SplashActivity.SurfaceType.SEARCH_VIEW);
        
        setCurrentSurfaceStatus(SurfaceStatus.TRANSITIONING_SEARCH);
    }

    @Override
    public void noticeDisconnect() {
        if (DEBUG) {
            Log.v(TAG, "noticeDisconnect");
        }
    }

    @Override
    public void updateCameraName() {
        // A camera name change only needs the bottom bar redrawn.
        updateBottomBar();
    }

    @Override
    public void versionStatus() {
        if (DEBUG) {
            Log.v(TAG, "versionStatus");
        }
        try {
            // Exceptions from the generation check are caught and logged so they do not propagate
            // out of the notifier callback.
            CmnUtil.checkCameraGeneration(getActivity(), cameraInfo);
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e(TAG, "versionStatus exception message=" + e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void capabilityInfo() {
        if (DEBUG) {
            Log.v(TAG, "capabilityInfo");
        }
        try {
            // The capability refresh is posted to mHandlerUI so its view updates run on that
            // handler's thread rather than the callback's.
            mHandlerUI.post(new Runnable() {

                @Override
                public void run() {
                    updateCapability();
                }
                
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e(TAG, "capabilityInfo exception message=" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Ignored while the camera status is blocked. Otherwise it marks push mode, resets save counts
     * and keeps the status bar height; only a foreground app opens the push reception screen now,
     * while a backgrounded one is sent there later by onResumeMain's getDuringPush check.
     */
    @Override
    public void pushStart() {
        if (DEBUG)
            Log.v(TAG, "pushStart");
        try {
            if (CmnUtil.getBlockCameraStatus()) {
                if (DEBUG) {
                    Log.i(TAG, "block push !!");
                }
                return;
            }
            
            // Pushモードへ設定
            CmnUtil.setDuringPush(true); 
            CmnUtil.setNoSaveChange(false);
            // 保存カウントのリセット
            CmnUtil.resetSaveCount();
            // ステータスバーの高さを保持
            CmnUtil.setStatusBarHeight(getActivity());

            if (CmnUtil.getAppStatus()) {
                getActivity().showPushReceptionActivity();
                setCurrentSurfaceStatus(SurfaceStatus.TRANSITIONING_PUSH);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e(TAG, "pushStart exception message=" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Example: when a push ends with endFlag true while backgrounded, the save-end message is
     * posted and mBackPushEndFlg is set, so the next onResumeMain opens push reception; endFlag
     * false resets counts instead. In foreground the counts reset and the flag is cleared.
     */
    @Override
    public void pushEnd(int total, int index, boolean endFlag) {
        if (DEBUG)
            Log.v(TAG, "pushEnd(Total:" + total + ", Index:" + index + ", EndFlag:" + endFlag
                    + ")");
        try {
            CmnUtil.setDuringPush(false);
            if (! CmnUtil.getAppStatus()) {
                // バックグラウンド時は転送完了メッセージ表示
                if (endFlag) {
                    mHandlerUI.post(new Runnable() {
                        @Override
                        public void run() {
                            CmnUtil.showSaveEnd(getActivity(), false, false,
                                    true, CmnUtil.SaveResultStatus.SUCCESS);
                        }
                        
                    });
                } else {
                    CmnUtil.resetSaveCount();
                }
                // Push終了後に戻ってきたことをonResume()の中で判断する
                mBackPushEndFlg = true;
            } else {
                CmnUtil.resetSaveCount();
                mBackPushEndFlg = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e(TAG, "pushEnd exception message=" + e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void receptionThumbnail(int number, int index,
            ReceptionThumbnailData thumbnailData, String path) {
        if (DEBUG) {
            Log.v(TAG, "receptionThumbnail(number:" + number + ", index:" + index + ", type:"
                    + thumbnailData.getType() + ", originalWidth:" + thumbnailData.getOriginalWidth()
                    + ", originailHeight:" + thumbnailData.getOriginalHeight() + ", geotag:"
                    + thumbnailData.isGeotag() + ", captureTime:" + thumbnailData.getCaptureTime()
                    + ", path:" + path + ")");
        }
        try {
            // Thumbnails arriving outside a push are dropped, so stray events after pushEnd do not
            // change the save counts.
            if (! CmnUtil.getDuringPush()) {
                if (DEBUG) {
                    Log.i(TAG, "duringPush==false !!");
                }
                return;
            }

            // まず成功か失敗か確認
            boolean retFlg = true;
            // A null or empty path counts as a failed save. Types 2 and 128 set movFlg, and both
            // flags feed updateErrorSaveCount, while the stored path lets later code tell
            // all-failed from partly saved.
            if (path == null || path.equals("")) {
                retFlg = false;
            }
            
            // 動画か写真か確認
            boolean movFlg = false;
            if (thumbnailData.getType() == 2 || 
                    thumbnailData.getType() == 128) {
                movFlg = true;
            }
            
            // 最大数を設定のため保持
            CmnUtil.setTotalSaveCount(number);
            // エラーカウント更新
            CmnUtil.updateErrorSaveCount(retFlg, movFlg);
            // 全エラーなのか一つでも成功しているか判断のため
            CmnUtil.setPushPath(path);
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e(TAG, "receptionThumbnail exception message=" + e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void receptionOriginal(int number, int index, int total,
            int progress, boolean preparing, String path) {
        if (DEBUG) {
            Log.v(TAG, "receptionOriginal(number:" + number + ", index:" + index + ", total:"
                    + total + ", progress:" + progress + ", path:" + path + ")");
        }
        try {
            // Outside a push nothing is stored; otherwise index, progress and the total count are
            // kept in CmnUtil for display.
            if (! CmnUtil.getDuringPush()) {
                if (DEBUG) {
                    Log.i(TAG, "duringPush==false !!");
                }
                return;
            }
        
            // インデックスを保持
            CmnUtil.setPushIndex(index);
            // Progressを設定のために保持
            CmnUtil.setPushProgress(progress);
            // 最大数を設定のため保持
            CmnUtil.setTotalSaveCount(number);
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e(TAG, "receptionOriginal exception message=" + e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void receptionTotalCount(int number, int index) {
        if (DEBUG) {
            Log.v(TAG, "receptionTotalCount(number:" + number + ", index:" + index + ")");
        }
        try {
            // Marks the start of a new batch: index and progress go back to 0 and error counts are
            // reset before the new total is stored.
            if (! CmnUtil.getDuringPush()) {
                if (DEBUG) {
                    Log.i(TAG, "duringPush==false !!");
                }
                return;
            }

            // Index, Progress初期化
            CmnUtil.setPushIndex(0);
            CmnUtil.setPushProgress(0);
            // エラーカウントリセット
            CmnUtil.resetSaveCount();
            // 最大数を設定のため保持
            CmnUtil.setTotalSaveCount(number);
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e(TAG, "receptionTotalCount exception message=" + e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void pullStartNotify(RequestCommand request) {
        if (DEBUG) {
            Log.v(TAG, "pullStartNotify");
        }
        if (request != null) {
            // Requests whose source is neither PUSHWAIT nor OTHERS are dropped; a null request
            // skips this filter and is handled like a valid one.
            RequestSrcType requestType = request.getRequestSrc();
            if ((requestType != RequestSrcType.PUSHWAIT)
                    && (requestType != RequestSrcType.OTHERS)) {
                if (DEBUG) {
                    Log.e(TAG, "pullStartNotify request src is invalid. : "
                            + requestType);
                }
                return;
            }
        } else {
            if (DEBUG) {
                Log.v(TAG, "pullStartNotify : request is null.");
            }
        }
        try {
            // Outside a push the image count is requested, and if that request cannot be sent,
            // pull mode is released again with stopPull.
            if (! CmnUtil.getDuringPush()) {
                if (DEBUG) {
                    Log.i(TAG, "duringPush=false");
                }
                // 画像数を要求し、要求できなければPullを解除
                if (! getImageCount()) {
                    stopPull();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e(TAG, "pullStartNotify exception message=" + e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void pullEndNotify(RequestCommand request) {
        if (DEBUG) {
            Log.v(TAG, "pullEndNotify");
        }
        // Same source filter as pullStartNotify, after which the busy flag is cleared because the
        // pull has ended.
        RequestSrcType requestType = request.getRequestSrc();
        if ((requestType != RequestSrcType.PUSHWAIT)
                && (requestType != RequestSrcType.OTHERS)) {
            if (DEBUG) {
                Log.e(TAG, "pullEndNotify request src is invalid. : "
                        + requestType);
            }
            return;
        }
        
        // プログレスの無効化
        mProcessingFlag = false;
    }

    @Override
    public void pullModeNGNotify(RequestCommand request) {
        if (DEBUG) {
            Log.v(TAG, "pullModeNGNotify");
        }
        // A rejected pull mode from an accepted source releases the busy flag so the buttons work
        // again.
        RequestSrcType requestType = request.getRequestSrc();
        if ((requestType != RequestSrcType.PUSHWAIT)
                && (requestType != RequestSrcType.OTHERS)) {
            if (DEBUG) {
                Log.e(TAG, "pullModeNGNotify request src is invalid. : "
                        + requestType);
            }
            return;
        }
        
        // プログレスの無効化
        mProcessingFlag = false;
    }

    @Override
    public void imageCountNotify(RequestCommand request, int count) {
        if (DEBUG) {
            Log.v(TAG, "imageCountNotify(count:" + count + ")");
        }
        // A positive count sets GET_ALL_IMAGE and opens the multi-image pull screen. Zero or a
        // negative count shows a no-image dialog whose close, whatever the result, stops pull.
        if (count > 0) {
            // PullMultiImageActivityへ遷移
            DataManager.getInstance().setGroupedObjIdActionInfo(DataType.GET_ALL_IMAGE);
            getActivity().showPullMultiImageActivity();
            setCurrentSurfaceStatus(SurfaceStatus.TRANSITIONING_PULL);
        } else {
            // 画像が0枚のとき
            DialogManager disconnectDlg = new DialogManager(
                    new DialogManager.DialogListener() {

                        @Override
                        public void onOpenDialog() {
                        }

                        @Override
                        public boolean onCloseDialog(DialogResult result) {
                            // Pull切断
                            stopPull();
                            return true;
                        }
            
            });
            String msg = getActivity().getString(R.string.Message_UIAlert_NoImage);
            disconnectDlg.create(getActivity(), null, null, msg,
                    R.string.Common_AnyCtrl_OK, 0, true);
        }
    }

    /**
     * This and the following list, thumbnail, image, progress and ready callbacks only log or do
     * nothing on this screen; they exist to satisfy the implemented listener interfaces.
     */
    @Override
    public void idtypeListNotify(RequestCommand request,
            List<ObjectIDType> idtypeList, int startIndex) {
        if (DEBUG) {
            Log.v(TAG, "idtypeListNotify(startIndex:" + startIndex + ")");
        }
    }
    
    @Override
    public void idtypeListEndNotify(RequestCommand request) {
        if (DEBUG) {
            Log.v(TAG, "idtypeListEndNotify");
        }
    }

    @Override
    public void thumbnailListNotify(RequestCommand request,
            ArrayList<String> thumbPathList, int startIndex,
            ArrayList<Integer> objIdList,
            ArrayList<Integer> flagRotationList,
            ArrayList<Boolean> flagGpsList,
            ArrayList<Boolean> flagSummaryList) {
        if (DEBUG) {
            Log.v(TAG, "thumbnailListNotify(startIndex:" + startIndex + ")");
        }
    }

    @Override
    public void thumbnailDataNotify(RequestCommand request,
            ArrayList<String> originalPathList, int startDataIndex,
            ArrayList<Integer> objDataIdList,
            ArrayList<Integer> actualDataRotationList,
            ArrayList<Boolean> flagDataGpsList,
            ArrayList<Boolean> flagDataSummaryList) {
        if (DEBUG) {
            Log.v(TAG, "thumbnailDataNotify(startIndex:" + startDataIndex + ")");
        }
    }

    @Override
    public void largeThumbnailNotify(RequestCommand request, String path, int index,
            long objId) {
        if (DEBUG) {
            Log.v(TAG, "largeThumbnailNotify(path:"
                    + path + ", index:" + index + ", objId:" + objId + ")");
        }
    }

    @Override
    public void originalImageNotify(RequestCommand request, String path) {
        if (DEBUG) {
            Log.v(TAG, "originalImageNotify(path:" + path + ")");
        }
    }

    @Override
    public void groupedImageCountNotify(RequestCommand request, int count) {
    }

    @Override
    public void groupedIdtypeListNotify(RequestCommand request,
            List<GroupObjectIDType> idtypeList, int startIndex) {
    }

    @Override
    public void progressStatusNotify(int status, boolean preparing, int transCodeProgress) {
        if (DEBUG) {
            Log.v(TAG, "progressStatusNotify(status:" + status + ")");
        }
    }

    @Override
    public void resultStatusNotify(boolean status) {
        if (DEBUG) {
            Log.v(TAG, "resultStatusNotify");
        }
    }

    @Override
    public void cameraReadyNotify() {
    }

    @Override
    public void needsStartPullNotify() {
        if (DEBUG) {
            Log.v(TAG, "needsStartPullNotify");
        }
        // startPull's result becomes the busy flag, so a request that could not be sent leaves
        // input open.
        mProcessingFlag = startPull();
    }

    @Override
    public void cancelSendGpsNotify() {
        if (DEBUG) {
            Log.v(TAG, "cancelSendGpsNotify");
        }
        
        // プログレスの無効化
        mProcessingFlag = false;
    }

    @Override
    public void batteryStatusNotify() {
        if (DEBUG) {
            Log.v(TAG, "batteryStatusNotify");
        }
        
        // ログ取得中の場合ログ終了処理
        if (CmnUtil.getBatteryStatus() && CmnUtil.getGpsServiceStatus()) {
            // GPSのログが継続できない状態
            
            mHandlerUI.post(new Runnable() {

                @Override
                public void run() {
                    if (DEBUG) {
                        Log.i(TAG, "stopService - GpsLogerService");
                    }
                    Intent intentStop = new Intent(getActivity(), GpsLogerService.class);
                    getActivity().stopService(intentStop);

                    ToggleButton loggerButton = (ToggleButton)
                    getActivity().findViewById(R.id.logger_button);
                    if (loggerButton.isChecked()) {
                        loggerButton.setChecked(false);
                    }
                    updateLoggerButton();
                    CmnUtil.showMessage(getActivity(),
                            R.string.Message_UILabel_Alert_EndLocationLog,
                            false, false);
                }
                
            });
        }
    }

    @Override
    public void flashedLogingFileNotify() {
        // The GPS wait dialog is dismissed only if present; the field keeps its reference.
        if (mGpsWaitDialog != null) {
            mGpsWaitDialog.dismiss();
        }
    }

    @Override
    public void disconnectRspNotify(RequestCommand request, int result) {
        if (DEBUG) {
            Log.e(TAG, "disconnectRspNotify() mProcessingFlag:" + mProcessingFlag);
        }
        
        // Responses from sources other than PUSHWAIT or OTHERS are ignored, matching the filter
        // used by the pull callbacks.
        RequestSrcType requestType = request.getRequestSrc();
        if ((requestType != RequestSrcType.PUSHWAIT)
                && (requestType != RequestSrcType.OTHERS)) {
            if (DEBUG) {
                Log.e(TAG, "disconnectRspNotify request src is invalid. : "
                        + requestType);
            }
            return;
        }
        
        // Result 0 does nothing here, so the busy flag stays set while the disconnect proceeds.
        // Any other result shows an error and releases the flag on the UI thread; the log below
        // may still print the old flag because the posted runnable has not run yet.
        if (result != 0) {
            // 切断要求がエラーで終わった
            mHandlerUI.post(new Runnable() {

                @Override
                public void run() {
                    CmnUtil.showMessage(getActivity(), R.string.Message_UIAlert_Error,
                                        true, false);
                    mProcessingFlag = false;
                }
                
            });
        }
        if (DEBUG) {
            Log.e(TAG, "disconnectRspNotify() mProcessingFlag2:" + mProcessingFlag);
        }
    }

    //===================================================
    // Private Methods
    //===================================================

    /**
     * Pull開始要求
     * 
     * @return true:要求OK　false:たたけなかった
     */
    private boolean startPull() {
        // 画像リンクサービスへの要求前に少し待つ
        try {
            // The calling thread sleeps START_PULL_WAIT_MS before the request; an interruption
            // only prints the trace and the request is still sent.
            Thread.sleep(START_PULL_WAIT_MS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // MessengerにMessageを送る
        Messenger msg = ImageLinkUtil.getServiceMessenger();
        Message sendMsg = Message.obtain();
        // startPull sends arg1 1 and stopPull sends arg1 2 with the same SET_USECASE_STATUS code;
        // the return reports whether RequestManager could send the request.
        sendMsg.what = ImageLinkUtil.SET_USECASE_STATUS;
        sendMsg.arg1 = 1;
        return RequestManager.sendRequestForImageLink(msg, getActivity(),
                RequestSrcType.PUSHWAIT, sendMsg);
    }
    
    /**
     * Pull解除要求
     */
    private void stopPull() {
        // 画像リンクサービスへの要求前に少し待つ
        try {
            // Same wait-then-send pattern as startPull but with a fixed 150 ms sleep, and the send
            // result is not returned.
            Thread.sleep(150L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // MessengerにMessageを送る
        Messenger msg = ImageLinkUtil.getServiceMessenger();
        Message sendMsg = Message.obtain();
        sendMsg.what = ImageLinkUtil.SET_USECASE_STATUS;
        sendMsg.arg1 = 2;
        RequestManager.sendRequestForImageLink(msg, getActivity(),
                RequestSrcType.PUSHWAIT, sendMsg);
    }

    /**
     * 画像数の取得要求
     * 
     * @return true:要求OK　false:たたけなかった
     */
    private boolean getImageCount() {
        // MessengerにMessageを送る
        Messenger msg = ImageLinkUtil.getServiceMessenger();
        Message sendMsg = Message.obtain();
        // GET_OBJID_LIST_TOP with arg1 1; the boolean only tells whether the request could be
        // sent, not the image count itself.
        sendMsg.what = ImageLinkUtil.GET_OBJID_LIST_TOP;
        sendMsg.arg1 = 1;
        return RequestManager.sendRequestForImageLink(msg, getActivity(),
                RequestSrcType.PUSHWAIT, sendMsg);
    }
    
    /**
     * 上部ボタンを状態に即して更新
     */
    private void updateCapability() {
        if (DEBUG) {
            Log.v(TAG, "updateCapability() mInitializedCapability=" + mInitializedCapability);
        }
        try {
            // The body runs once per attach: it waits until info status is non-empty, and
            // afterwards mInitializedCapability blocks repeats. An exception before the flag is
            // set leaves it false, so the next call tries again.
            if (! mInitializedCapability) {
                if (cameraInfo.getInfoStatusSize() > 0) {

                    // リモートキャプチャ対応カメラならフラグを立てる
                    String rcAbleFlg = CameraInfo.getInstance().getInfoStatus(
                            "RemoteCapture_Operating");
                    if (rcAbleFlg != null) {
                        int rcStatus = CmnUtil.getSaveCameraFlag(getActivity());
                        // Bit 4 records remote capture support. It is set when
                        // RemoteCapture_Operating exists with any value, and the menu is redrawn
                        // only when the bit is newly added.
                        if ((rcStatus & 4) == 0) {
                            // リモートキャプチャステータスを有効に
                            rcStatus = rcStatus | 4;
                            CmnUtil.setSaveCameraFlag(getActivity(), rcStatus);
                            updateTopMenu();
                            updateLoggerButton();
                        }
                    }
                    
                    // GPS情報送信は中国向け以外で有効
                    if (DestinationFlag.isForChina(getActivity().getApplicationContext())) {
                        // 中国向けでは何もしない
                    } else {
                        if (CmnUtil.getGpsOperatingStatus()) {
                            int gpsStatus = CmnUtil.getSaveCameraFlag(getActivity());
                            // Bit 2 records GPS send support from getGpsOperatingStatus and is
                            // skipped when isForChina is true. Example: a stored 5 becomes 7, and
                            // a stored 7 is left unchanged without a redraw.
                            if ((gpsStatus & 2) == 0) {
                                // GPSステータスを有効に
                                gpsStatus = gpsStatus | 2;
                                CmnUtil.setSaveCameraFlag(getActivity(), gpsStatus);
                                updateTopMenu();
                                updateLoggerButton();
                            }
                        }
                    }

                    // 1301以降のモデルに接続したことを記録する
                    int modelNumber = CmnUtil.parseCameraVersion(cameraInfo);
                    if (CameraStatusType.VERSION_1301 <= modelNumber) {
                        CmnUtil.setHasConnectedTo1301LaterModel(getActivity(), true);  
                    }

                    // needsChange becomes true only when mValidSend or mPullOpen flips to true in
                    // this call; isPullAvailable also needs hasModeA, and only when pull support
                    // is new here.
                    boolean needsChange = false;
                    boolean isPullAvailable = false;
                    // GPS情報送信に対応しているかどうか
                    if (DestinationFlag.isForChina(getActivity().getApplicationContext())) {
                        // 中国向けでは何もしない
                    } else {
                        if (! mValidSend) {
                            String iStatus = cameraInfo.getInfoStatus("GPS_Operating");
                            if (iStatus != null
                                    && "TRUE".equals(iStatus)) {
                                mValidSend = true;
                                needsChange = true;
                            }
                        }
                    }
                    // Pullに対応しているかどうか
                    if (! mPullOpen) {
                        String iStatus = cameraInfo.getInfoStatus("Pull_Operating");
                        if (iStatus != null
                                && "TRUE".equals(iStatus)) {
                            mPullOpen = true;
                            needsChange = true;
                            if(cameraInfo.hasModeA()){
                                isPullAvailable = true;
                            }
                        }
                    }
                    
                    boolean isLocked = false;
                    // When the keyguard restricts input, the power-off timer in ImageLinkUtil is
                    // started; a missing KeyguardManager counts as unlocked.
                    KeyguardManager km = (KeyguardManager)getActivity().getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
                    //画面ロック状態ならtrue
                    if ( km != null ) {
                        isLocked = km.inKeyguardRestrictedInputMode();
                    }
                    if (isLocked) {
                        //ワンタッチスマートフォンならPowerOff監視スレッドを動かす
                        ImageLinkUtil.startPowerOffTimerForOneTouchSmapho();
                    }
                    
                    // 送信やPull可能な状態で
                    if (needsChange && ! CmnUtil.getBlockCameraStatus()) {
                        // 自動送信可否状態チェック
                        boolean flag = sendAutoSendLocation(isPullAvailable);
                        // If the automatic GPS send starts, it takes over: pull is not started
                        // here because the send was given isPullAvailable to start pull when done,
                        // and the screen stays busy meanwhile.
                        if (flag) {
                            isPullAvailable = false;
                            // 位置情報送信中は操作を受け付けない
                            mProcessingFlag = true;
                        }
                    }
                    // Set before the optional pull, so a failure while starting pull still counts
                    // the capability step as done for this attach.
                    mInitializedCapability = true;    
                    // マルチ接続ならPull自動接続
                    if (isPullAvailable) {
                        mProcessingFlag = startPull();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e(TAG, "updateCapability exception message=" + e.getLocalizedMessage());
            }
        }
    }
    
    /**
     * 設定の自動位置情報送信の可否で送信開始へ
     * 
     * @param pull trueのとき送信実行終了後Pull開始
     * @return true:送信可能 false:不可
     */
    private boolean sendAutoSendLocation(boolean pull) {
        boolean retFlg = false;
        try {
            // Returns true only when pull and GPS send are both supported and checkAutoSendGpsInfo
            // agrees. The pull argument is stored first so the send knows whether to start pull
            // afterwards; any exception gives false.
            if (mPullOpen && mValidSend) {
                // ログサービス起動されている停止させる
                if (CmnUtil.getGpsServiceStatus()) {
                    // MessengerにMessageを送る
                    Messenger msg = CmnUtil.getServiceMessenger();
                    Message sendMsg = Message.obtain();
                    try {
                        msg.send(sendMsg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                
                gpsInfoSend.setStartPullWhenDone(pull);
                retFlg = gpsInfoSend.checkAutoSendGpsInfo(getActivity(),
                        RequestSrcType.PUSHWAIT);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e(TAG, "sendAutoSendLocation exception message=" + e.getLocalizedMessage());
            }
        }
        return retFlg;
    }

    // リモートキャプチャイベント用リスナ
    private ConnectedSurface_miscClass.Listener4RcEvent m_listener4RcEvent = null;

    private void onResume_preProc() {
        if (DEBUG) {
			Log.v(TAG, "onResume_preProc");
		}
        // Publishes this instance as ConnectedSurface_miscClass.g_CSInst and creates the remote
        // capture listener once, so it exists before onResumeMain registers it.
        ConnectedSurface_miscClass.g_CSInst = this;

        if (null == m_listener4RcEvent) {
            m_listener4RcEvent = new ConnectedSurface_miscClass.Listener4RcEvent();
        }

        // リモートキャプチャ中から戻ってきた場合はカメラとの接続を切ってから復帰する
        if (getCurrentSurfaceStatus() == SurfaceStatus.REMOTECAPTURE) {
            if (DEBUG) Log.v(TAG, "◇Ptpip 切断処理実行");
            // Both busy flags are raised so no click is taken during teardown;
            // exitRemoteCaptureMode then sets them from the result of the stop request.
            mClickedFlg = true;
            mProcessingFlag = true;
            RC4CW rc4cw = RC4CW.getInstance();
            if (rc4cw.isConnectedCamera()) {
                // A failed camera disconnect is only logged with the last error id; the remote
                // capture use case is stopped either way.
                boolean bRet = rc4cw.disconnectCamera();
                if (!bRet) {
					if (DEBUG) {
						String strLog = String.format("[FAILED]■EDSDK■EOSCore#disconnectCamera()に失敗  errID=0x%04x\n", rc4cw.getLastErrorID());
						Log.v(TAG, strLog);
					}
				}
                exitRemoteCaptureMode();
            } else {
                if (DEBUG) Log.v(TAG, "EOSCore disconnected Camera");
                // The camera link is already closed, so resume continues through
                // RcEventHandler.callResumeMain.
                ConnectedSurface_miscClass.RcEventHandler.callResumeMain();
            }
        } else {
            // 通常の onResume() のフロー
            onResumeMain();
        }
    }

    
    /**
     * OK while the camera runs records that the lens message was shown and moves to live view with
     * requestRemoteUsecaseHandler. Cancel, or a camera no longer in RUN, releases both busy flags.
     */
    public void dispMsgBox_RemoteCaptureConfirmation() {
        if (DEBUG) {
            Log.v(TAG, "dispMsgBox_RemoteCaptureConfirmation");
        }
        Activity activity = getActivity();
        String strMsg = activity.getString(R.string.Message_UIAlert_LensBarrelExtends);
        DialogListener dlgListener = new DialogListener() {
            
            @Override
            public void onOpenDialog() {
            }
            
            @Override
            public boolean onCloseDialog(DialogResult result) {
                if ((result == DialogResult.OK)&&(cameraInfo.getStatus() == CameraStatusType.RUN)) {
                    CmnInfo.setHasShownLensExtendsMessage(true);
                    ConnectedSurface_miscClass.transitionToRemoteCaptureLiveView(requestRemoteUsecaseHandler);
                } else {
                    mClickedFlg = false;
                    mProcessingFlag = false;
                }
                return true;
            }
        };
        DialogManager lensExtendsMessage = new DialogManager(dlgListener);
        lensExtendsMessage.create(activity, null, null, strMsg, R.string.Common_AnyCtrl_OK,
                R.string.Common_AnyCtrl_Cancel, true);
    }
    
    public boolean startRemoteCaptureUseCase() {
        if (DEBUG) {
            Log.v(TAG, "startRemoteCaptureUseCase");
        }
        return remoteCaptureUseCase_sub( true );
    }

    public boolean stopRemoteCaptureUseCase() {
        if (DEBUG) {
            Log.v(TAG, "stopRemoteCaptureUseCase");
        }
        return remoteCaptureUseCase_sub( false );
    }

    /**
     * Sends SET_REMOTE_CAPTURE_USECASE with arg1 1 to start and 0 to stop; the return tells
     * whether the request could be sent.
     */
    private boolean remoteCaptureUseCase_sub(boolean in_bStart) {
        Messenger msg = ImageLinkUtil.getServiceMessenger();
        Message sendMsg = Message.obtain();
        sendMsg.what = ImageLinkUtil.SET_REMOTE_CAPTURE_USECASE;
        if (in_bStart) {
            sendMsg.arg1 = 1;
        } else {
            sendMsg.arg1 = 0;
        }
        if (DEBUG) {
            Log.v(TAG, "remoteCaptureUseCase_sub : ImageLink SetUsecaseStatus(RemoteCapture:%s) 処理実行 : " +(in_bStart ? "Start" : "Stop"));
        }
        return RequestManager.sendRequestForImageLink(msg, getActivity(), RequestSrcType.PUSHWAIT, sendMsg);
    }

    public void connectRemoteCamera() {
        if (DEBUG) {
            Log.v(TAG, "connectRemoteCamera");
        }

        // Connects to the camera's IP address with a completion listener. If connectCamera returns
        // false, an error dialog is shown and closing it, with any result, leaves remote capture
        // mode.
        String strIPAddr = cameraInfo.getIPAddr();
        if (DEBUG) {
			String strLog = String.format("CamIP ---> \"%s\"\n", strIPAddr);
			Log.v(TAG, strLog);
		}

        ConnectedSurface_miscClass.Listener4CompleteConnection itfCmpl = new ConnectedSurface_miscClass.Listener4CompleteConnection();
        RC4CW rc4cw = RC4CW.getInstance();
        boolean bRet = rc4cw.connectCamera(strIPAddr,itfCmpl);
        if (!bRet) {
            //接続に失敗したら遷移失敗のエラーメッセージを表示し、閉じたらリモートキャプチャを終了する
        	DialogListener dialogListener = new DialogListener() {
        		
        		@Override
        		public void onOpenDialog() {
        		}
        		
        		@Override
        		public boolean onCloseDialog(DialogResult result) {
        			exitRemoteCaptureMode();
        			return true;
        		}
        	};
        	displayRemoteCaptureTransitionErrorMessage(dialogListener);
        }
        if (DEBUG) {
			String strLog = String.format("■EDSDK■connectCamera(IP指定)  errID=0x%04x\n", rc4cw.getLastErrorID());
			Log.v(TAG, strLog);
		}
    }

    /**
     * Both busy flags mirror the stop request: if it was sent they stay set; if sending failed
     * they drop to false so input is accepted again.
     */
    public boolean exitRemoteCaptureMode() {
        boolean ret = stopRemoteCaptureUseCase();
        mClickedFlg = ret;
        mProcessingFlag = mClickedFlg;
        return ret;
    }
    /**
     * Created in click4LiveView and passed to transitionToRemoteCaptureLiveView on both the direct
     * path and the lens-confirmation path.
     */
    private Handler requestRemoteUsecaseHandler;
    /**
     * Shows the remote capture failure message with a single OK button and returns whatever
     * DialogManager.create returned.
     */
    protected AlertDialog displayRemoteCaptureTransitionErrorMessage(DialogListener dialogListener) {
        DialogManager messageDlg = new DialogManager(dialogListener);
        String dispMessage = getActivity().getString(R.string.Message_UIAlert_FailedToShowRemoteCapture);
        AlertDialog shownDlg = messageDlg.create(getActivity(), null, null, dispMessage, R.string.Common_AnyCtrl_OK, 0,
                true);
        return shownDlg;
    }
    private void click4LiveView() {
        if (DEBUG) {
			Log.v(TAG, "click4LiveView");
		}

        // New handlers are made on every remote capture click, on the thread handling the click,
        // before either path to live view uses them.
        requestRemoteUsecaseHandler = new Handler();
        rcEventHandler = new Handler();
        if (CmnInfo.isHasShownLensExtendsMessage()) {
            ConnectedSurface_miscClass.transitionToRemoteCaptureLiveView(requestRemoteUsecaseHandler);
        } else {
            // レンズ動作の説明を表示
            dispMsgBox_RemoteCaptureConfirmation();
        }

    }
    
    @Override
    public void showConnectionErrDialog(CmnInfo.TouchConnectionStatus.ErrorCode errorCode) {
        String text = getActivity().getString(R.string.Message_UIAlert_CameraConectedNfcTouch);
        CmnUtil.showToast(getActivity(), text, Toast.LENGTH_LONG, true);
    }
}
