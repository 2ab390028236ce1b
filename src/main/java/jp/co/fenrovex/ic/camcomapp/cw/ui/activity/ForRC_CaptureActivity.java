/*
 * Adds connection checks around CaptureActivity's remote-capture screen, calling each base
 * lifecycle step and then its matching Main method. onResume continues into onResumeMain only
 * while the camera status is RUN; otherwise it opens the connected-view splash and finishes.
 * onSaveInstanceState sets the static homeFlg and clears the app status. onPause then reports the
 * device as disappeared only when the camera is not running and the app status is still true. A
 * disconnect callback moves RC4CW into its camera-shutdown state instead of returning to the
 * splash screen.
 */
package jp.co.fenrovex.ic.camcomapp.cw.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraStatusType;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ImageLinkConnectListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ImageLinkConnectionNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.remotecapture.CaptureActivity;
import jp.co.fenrovex.ic.camcomapp.cw.remotecapture.RC4CW;
import jp.co.fenrovex.ic.camcomapp.cw.service.ImageLinkUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;

public class ForRC_CaptureActivity extends CaptureActivity implements ImageLinkConnectListener {

    private static final String TAG = "ForRC_CaptureActivity";
    private static final Boolean DEBUG = CmnUtil.getLogStatus();

    // プロパティ
    private CameraInfo m_camInfo;                   // カメラ情報
    private ImageLinkConnectionNotifier m_ilcNotifier; // 接続状態取得用

    /**
     * Static, so it is shared by all instances. Set when state is saved, and cleared once a resume
     * finds the camera running.
     */
    private static boolean homeFlg = false;

    // ------------------------------
    // アクティビティライフサイクル
    // ------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // 基底
        super.onCreate(savedInstanceState);
        // Base onCreate first, then CaptureActivity's onCreateMain. Resume, pause and
        // configuration changes follow the same order.
        super.onCreateMain(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 基底
        super.onSaveInstanceState(outState);
        if (DEBUG) {
            Log.v(TAG, "onSaveInstanceState");
        }
        homeFlg = true;
        CmnUtil.setAppStatus(false);
    }

    @Override
    protected void onResume() {

        // 基底
        super.onResume();
        CmnUtil.setContext(this);
        CmnUtil.setSettingStatus(false);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        // Unregistered in onPause; the two calls must stay paired.
        registerReceiver(mUserPresentReceiver, intentFilter);

        // カメラ接続状態判定
        m_camInfo = CameraInfo.getInstance();
        m_ilcNotifier = ImageLinkConnectionNotifier.getInstance();
        // m_camInfo is assigned here and read again in onPause.
        if (m_camInfo.getStatus() == CameraStatusType.RUN) {

            CmnUtil.setAppStatus(true);
            m_ilcNotifier.setListener(this);
            homeFlg = false;
            super.onResumeMain();

        }
        else {
            // カメラ接続が確認できなかった場合、SplashActivityを経由します。
            if (DEBUG) {
                Log.v(TAG, "onResume() not run camera status");
            }
            SplashActivity.showSplashActivity(this, SplashActivity.SurfaceType.CONNECTED_VIEW);
            finish();
        }
    }


    @Override
    protected void onPause() {
        // 基底
        super.onPause();
        super.onPauseMain();

        unregisterReceiver(mUserPresentReceiver);

        // When homeFlg is set, the app status is false before the check below, so the disconnect
        // report is skipped.
        if (homeFlg == true) {
            CmnUtil.setAppStatus(false);
        }

        // 未接続の場合は切断を通知
        if (m_camInfo.getStatus() != CameraStatusType.RUN && CmnUtil.getAppStatus()) {
            if (DEBUG) {
                Log.i(TAG, "onPause() dis connect");
            }
            ImageLinkUtil.setDeviceDisappeared(m_camInfo.getName());
        }
    }


    // 画面回転
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // 上部処理
        super.onConfigurationChanged(newConfig);
        super.onConfigurationChangedMain(newConfig);
    }


    // --------------------------------------------------
    // カメライベントリスナ
    // --------------------------------------------------

    /**
     * カメラとの接続
     */
    @Override
    public void connect() {
    }

    /**
     * カメラとの切断通知
     */
    @Override
    public void disconnect() {
        RC4CW rc = RC4CW.getInstance();
        // Unlike BaseActivity, no splash screen is shown; the remote-capture object is shifted to
        // its camera-shutdown state.
        rc.shiftStateCameraShutdown();
    }

    public void versionStatus() {
    }


    @Override
    public void capabilityInfo() {
    }

    /**
    * カメラとの切断通知
    */
    @Override
    public void noticeDisconnect() {
    }

    /**
    * カメラ名の確認コマンド応答
    */
    @Override
    public void updateCameraName() {
    }

    protected BroadcastReceiver mUserPresentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                ImageLinkUtil.onActivate();
            }
        }
    };

}
