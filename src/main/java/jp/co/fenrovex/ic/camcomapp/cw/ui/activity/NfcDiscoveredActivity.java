/*
 * Receives NFC tag intents and always hands over to SplashActivity afterwards. Connection starts
 * only when no dialog is showing, the change-over message has been displayed and the intent is
 * NDEF-discovered. In that case the intent goes to NFCConnectionManager, which reads and writes
 * the tag if it reports it can start. Splash is then launched as a launcher main intent in a new
 * task, and this activity finishes.
 */
package jp.co.fenrovex.ic.camcomapp.cw.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraStatusType;
import jp.co.fenrovex.ic.camcomapp.cw.nfc.NFCConnectionManager;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;

/**
 * NFCタグ読み込み用Intent受信Activity
 */
public class NfcDiscoveredActivity extends Activity {

    private static final String TAG = "NfcDiscoveredActivity";
    private static final Boolean DEBUG = CmnUtil.getLogStatus();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (DEBUG) {
            Log.v(TAG, "onCreate");
        }

        CmnUtil.setDefaultNickName(this.getApplicationContext());

        NFCConnectionManager mNfcCon = NFCConnectionManager.getInstance();
        boolean isDlgShowing = CmnUtil.isShowingDialogOnSearchSurface();

        // do/while(false) is a block that each guard can leave with break, skipping the rest of
        // the NFC handling.
        do {
            // 他の画面で、カメラ接続開始の何らかのアラート（ステータスアラート・操作アラート等）を表示しているなら、何もしない
            if (isDlgShowing) {
                break;
            }

            // 表示用情報未取得時は処理をしない
            if (!CmnUtil.isDisplayedFullChangeOverMessage()) {
                break;
            }

            // Nfcと関連しないIntentは無視する
            if (!mNfcCon.isNdefDiscoveredIntent(getIntent())) {

                break;
            }
            // The intent and application context must be set before isEnableStart and nfcReadWrite
            // use the manager.
            mNfcCon.setNfcIntent(getIntent());
            mNfcCon.setContext(this.getApplicationContext());

            // 通信可能なら接続処理開始
            if (mNfcCon.isEnableStart()) {
                mNfcCon.nfcReadWrite();
            }
        } while (false);

        Intent intent = new Intent(this, SplashActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        int flags = Intent.FLAG_ACTIVITY_NEW_TASK;

         // カメラ未接続の場合
         if (CameraInfo.getInstance().getStatus() != CameraStatusType.RUN) {
            // 全起動対象Activityをfinish
            if (SettingActivity.isAlived()) {
                // CLEAR_TOP is added only while SettingActivity is alive, so activities above
                // SplashActivity in the task are cleared.
                flags |= Intent.FLAG_ACTIVITY_CLEAR_TOP;
            }

            // Resetting the last status to NONE makes BaseActivity's keep check fail, so no kept
            // screen stays open without a camera.
            CameraInfo.setLastStatus( CameraInfo.CameraStatus.NONE );
        }

        intent.setFlags(flags);
        startActivity(intent);

        // 自身をfinish
        finish();

    }

}
