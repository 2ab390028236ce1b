/*
 * Static callback classes that move the shared ConnectedSurface held in g_CSInst into and out of
 * remote capture. That field must be set before any of them runs, because every path dereferences
 * it without a null check. transitionToRemoteCaptureLiveView posts a start request, and RC event
 * notifications are turned into Runnable handlers posted to the surface's RC event Handler. A
 * connection-completion callback opens the remote capture activity on success. The surface's
 * mClickedFlg and mProcessingFlag are raised while a request is pending and cleared on failure
 * paths or when the main screen is resumed.
 */
package jp.co.fenrovex.ic.camcomapp.cw.ui.surface;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import jp.co.fenrovex.ic.camcomapp.cw.listener.RcEventListener;
import jp.co.fenrovex.ic.camcomapp.cw.remotecapture.RC4CW;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestCommand;
import jp.co.fenrovex.ic.camcomapp.cw.ui.activity.SplashActivity;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.DialogManager;

class ConnectedSurface_miscClass
{
    /**
     * Shared surface that every nested class reads and writes; nothing in this class assigns it.
     */
    public static ConnectedSurface g_CSInst;

    private static final Boolean DEBUG = CmnUtil.getLogStatus();
    private static String TAG = "ConnectedSurface_misc";

    /**
     * Private and never called here, so the class only serves as a holder of static members.
     */
    private ConnectedSurface_miscClass()
    { }

    // 接続完了リスナクラス
    public static class Listener4CompleteConnection implements RC4CW.IEvent4Completion
    {
        @Override
        public void onCompleteConnection(boolean in_bSuccess, int in_nErrorID)
        {
            if (DEBUG) Log.v(TAG, "handleComplete");

            boolean bSuccess = in_bSuccess;

            // Fetched before the branch but used only on the success path.
            SplashActivity activity = g_CSInst.getActivity();
            if (DEBUG)
            {
                String strLog = String.format(
                        "■EDSDK■IP指定接続完了コールバック受信  errID=0x%08x\n", in_nErrorID);
                Log.v(TAG, strLog);
            }

            if (!bSuccess)
            {
                // On failure, the outcome depends on the current status: in REMOTECAPTURE an error
                // dialog is shown, and otherwise only the click guards are released.
                if (g_CSInst.getCurrentSurfaceStatus() == ConnectedSurface.SurfaceStatus.REMOTECAPTURE)
                {
                    DialogManager.DialogListener listener = new DialogManager.DialogListener() {
                        @Override
                        public void onOpenDialog() {
                        }

                        @Override
                        public boolean onCloseDialog(DialogManager.DialogResult result)
                        {
                            // Any dialog result, whichever button closed it, leads to leaving
                            // remote capture mode.
                            g_CSInst.exitRemoteCaptureMode();
                            return true;
                        }
                    };

                    g_CSInst.displayRemoteCaptureTransitionErrorMessage(listener);

                }else{
                    // Outside remote capture, clearing both flags is enough to let the user try
                    // the transition again.
                    g_CSInst.mClickedFlg = false;
                    g_CSInst.mProcessingFlag = false;
                }
            }else{

                // The activity is shown first and the status is set afterwards, so REMOTECAPTURE
                // is recorded only after a successful connection.
                activity.showRemoteCaptureActivity();
                g_CSInst.setCurrentSurfaceStatus(ConnectedSurface.SurfaceStatus.REMOTECAPTURE);
            }
        }
    }

    // RcEvent リスナクラス
    public static class Listener4RcEvent implements RcEventListener {

        // start処理通知
        @Override
        public void rcStartNotify(RequestCommand in_request) {
            if (DEBUG) Log.v(TAG, "rcStartNotify");

            // リクエスト元の確認 (PUSHWAIT/OTHERSのみ)
            RequestCommand.RequestSrcType requestSrc = in_request.getRequestSrc();
            // Only PUSHWAIT and OTHERS requests reach the UI; any other source is logged when
            // DEBUG is on and otherwise ignored.
            if (requestSrc == RequestCommand.RequestSrcType.PUSHWAIT || requestSrc == RequestCommand.RequestSrcType.OTHERS) {
                // UI処理を開始
                commonProc(new RcEventHandler4Start());
            } else {
                if (DEBUG) Log.e(TAG, "rcStartNotify request src is invalid. : " + requestSrc);
            }
        }

        // start処理終了通知
        @Override
        public void rcEndNotify(RequestCommand in_request) {
            if (DEBUG) Log.v(TAG, "rcEndNotify");

            //リクエストをチェック
            RequestCommand.RequestSrcType requestSrc = in_request.getRequestSrc();
            // Same source filter as the start notification, so end events from other sources never
            // return to the main screen.
            if (requestSrc == RequestCommand.RequestSrcType.PUSHWAIT || requestSrc == RequestCommand.RequestSrcType.OTHERS) {
                //UI処理を終了
                commonProc(new RcEventHandler4End());
            } else {
                if (DEBUG) Log.e(TAG, "rcStartNotify request src is invalid. : " + requestSrc);
            }
        }

        // 動作モードNG Notify
        @Override
        public void rcModeNGNotify(RequestCommand in_request, boolean in_bRun) {
            if (DEBUG) Log.v(TAG, "rcModeNGNotify");

            //リクエストをチェック
            RequestCommand.RequestSrcType requestSrc = in_request.getRequestSrc();
            // in_bRun is passed through so the handler can tell a failed start from a failed stop.
            if (requestSrc == RequestCommand.RequestSrcType.PUSHWAIT || requestSrc == RequestCommand.RequestSrcType.OTHERS) {
                ///UI処理
                commonProc(new RcEventHandler4ModeNG(in_bRun));
            } else {
                if (DEBUG) Log.e(TAG, "rcStartNotify request src is invalid. : " + requestSrc);
            }
        }

        //-----------------------------------------------------------
        // 処理全体の共通処理
        //-----------------------------------------------------------
        private void commonProc(RcEventHandler in_handler) {
            if (DEBUG) Log.v(TAG, "commonProc");

            Handler handler = g_CSInst.getRcEventHandler();
            // Posting defers the UI work to the Looper of the surface's RC event handler instead
            // of running it inside the notification callback.
            handler.post(in_handler);
        }
    }

    // RcEventのハンドラーインスタンス
    public static abstract class RcEventHandler implements Runnable {
        /**
         * True for a start and false for a stop; besides logging, only the ModeNG handler branches
         * on it.
         */
        protected boolean m_bRun;
        public RcEventHandler(boolean in_bRun) {
            m_bRun = in_bRun;
        }

        //MainActivity復帰
        public static void callResumeMain() {
            // Resumes the main screen first and then clears both flags, so clicks are accepted
            // again only after the resume call returns.
            if (DEBUG) Log.v(TAG, "callResumeMain");
            g_CSInst.onResumeMain();
            g_CSInst.mClickedFlg = false;
            g_CSInst.mProcessingFlag = false;
        }
    }

    // RcEventのハンドラー(start)
    public static class RcEventHandler4Start extends RcEventHandler {
        public RcEventHandler4Start() { super(true); }

        @Override
        public void run() {
            // Connects to the remote camera and marks the activity result as RESULT_OK without
            // waiting for the connection outcome.
            if (DEBUG) Log.v(TAG, "ImageLink SetUsecaseStatus RemoteCapture 処理成功:" + (m_bRun ? "Start" : "Stop"));

            //リモートカメラへ接続
            g_CSInst.connectRemoteCamera();

            //結果を設定
            g_CSInst.getActivity().setResult(Activity.RESULT_OK);
        }
    }

    // RcEventのハンドラー(end)
    public static class RcEventHandler4End extends RcEventHandler {
        public RcEventHandler4End() { super(false); }

        @Override
        public void run() {
            if (DEBUG) Log.v(TAG, "ImageLink SetUsecaseStatus RemoteCapture 処理成功:" + (m_bRun ? "Start" : "Stop"));

            // An end event always returns to the main screen, whatever the surface status is.
            callResumeMain();
        }
    }

    // RcEventのハンドラー(ModeNG)
    public static class RcEventHandler4ModeNG extends RcEventHandler {
        public RcEventHandler4ModeNG(boolean in_bRun) { super(in_bRun); }

        @Override
        public void run() {
            // Trace: m_bRun=true in REMOTECAPTURE resumes main, clearing the flags, and then still
            // shows the error dialog; m_bRun=false outside REMOTECAPTURE only clears the flags.
            if (DEBUG) Log.v(TAG, "[FAILED]ImageLink SetUsecaseStatus RemoteCapture:" + (m_bRun ? "Start" : "Stop"));

            //リモートキャプチャ画面の場合のみ
            if (g_CSInst.getCurrentSurfaceStatus() == ConnectedSurface.SurfaceStatus.REMOTECAPTURE)
                callResumeMain();

            if (!m_bRun) {
                //停止操作の場合はフラグのみリセット
                g_CSInst.mClickedFlg = false;
                g_CSInst.mProcessingFlag = false;

            } else {
                //エラーメッセージ表示
                DialogManager.DialogListener listener = new DialogManager.DialogListener() {
                    @Override
                    public void onOpenDialog() {
                    }

                    @Override
                    public boolean onCloseDialog(DialogManager.DialogResult result) {
                        g_CSInst.mClickedFlg = false;
                        g_CSInst.mProcessingFlag = false;
                        return true;
                    }
                };

                // While this dialog is open the flags stay as they were, so other clicks stay
                // blocked until it closes, unless callResumeMain already cleared them above.
                g_CSInst.displayRemoteCaptureTransitionErrorMessage(listener);
            }
        }
    }

    //-----------------------------
    // CTransition2LiveView_StartUsecaseRequest
    //-----------------------------
    public static class Transition2LiveView_StartUsecaseRequest implements Runnable {
        @Override
        public void run() {

            if (DEBUG) Log.v(TAG, "CTransition2LiveView_StartUsecaseRequest : run");

            //RemoteCaptureユースケースを開始要求する
            boolean ret = g_CSInst.startRemoteCaptureUseCase();
            // A false return shows an error dialog that releases the flags when it closes; true
            // sets both flags to block input while the start result is awaited.
            if (!ret) {
                DialogManager.DialogListener listener = new DialogManager.DialogListener() {
                    @Override
                    public void onOpenDialog() {
                    }

                    @Override
                    public boolean onCloseDialog(DialogManager.DialogResult result) {
                        g_CSInst.mClickedFlg = false;
                        g_CSInst.mProcessingFlag = false;
                        return true;
                    }
                };

                g_CSInst.displayRemoteCaptureTransitionErrorMessage(listener);
            } else {
                //RemoteCaptureユースケースを開始要求の結果待ち
                g_CSInst.mClickedFlg = true;
                g_CSInst.mProcessingFlag = true;
            }

        }
    }

    //RemoteCaptureへのトランジション
    public static void transitionToRemoteCaptureLiveView( final Handler requestRemoteUsecaseHandler ){

        // post returns at once, so RESULT_OK below is set before the request runs and regardless
        // of whether the use case start succeeds.
        requestRemoteUsecaseHandler.post( new Transition2LiveView_StartUsecaseRequest() );
        g_CSInst.getActivity().setResult(Activity.RESULT_OK);
    }
}
