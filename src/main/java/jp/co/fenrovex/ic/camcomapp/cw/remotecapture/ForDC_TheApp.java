/*
 * Application class that sets up the EOSCore SDK and handles uncaught exceptions. The constructor
 * installs the instance as the default uncaught-exception handler and keeps the previous handler.
 * uncaughtException logs the throwable, passes it to RC4CW.putExceptionLogAndAssert, then hands it
 * to that saved handler. InitEDSDK initializes EOSCore if needed, registers the given context for
 * core and camera events, then applies SDK log options read from shared preferences through
 * _setOpt_debugLog.
 */
package jp.co.fenrovex.ic.camcomapp.cw.remotecapture;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSEventBroadcaster;
import com.fenrovex.eos.EOSEventListener;

import java.util.HashMap;

public class ForDC_TheApp extends TheApp implements Thread.UncaughtExceptionHandler {



    /**
     * コンストラクタ
     */
    public ForDC_TheApp() {
        super();

        /// ユーザーのキャッチしてないExceptionをとれるようにする処理
        if(m_savedUncaughtExceptionHandler == null) {
            // The handler installed before this one is kept so that uncaughtException can pass
            // each throwable on after logging it.
            m_savedUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }


    /**
     * AESDK初期化
     */
    @Override
    public synchronized void InitEDSDK(Context context) {
        Boolean bEnableKasagoLog = true;

        // Passing the application itself restarts the SDK: an initialized EOSCore is terminated so
        // that the block below initializes it again.
        if (context == this) {
            /// Terminate the session first
            EOSCore eosCore = EOSCore.getInstance();

            if (eosCore.isInitialized() == true) {
                eosCore.terminate();
            }
        }

        if (context != null) {
            EOSCore eosCore = EOSCore.getInstance();

            // Options are set only when this call initializes the core; a call that finds it
            // initialized only adds the listeners.
            if (eosCore.isInitialized() == false) {
                eosCore.initialize(context);

                if( bEnableKasagoLog == false ) {
                    EOSCore.setOption(268435456, 0);
                }
                EOSCore.setOption(268470569, null);

                // The option receives 1 when RC4CW.isDEBUG() is true and 0 otherwise.
                EOSCore.setOption(268435459, (RC4CW.isDEBUG() == false) ? 0 : 1);
            }

            // The context must implement EOSEventListener, or this cast throws ClassCastException.
            // Each non-null call registers it for both event types and increments
            // nSdkConnectCounter.
            EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CORE_EVENT, (EOSEventListener) context);
            EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CAMERA_EVENT, (EOSEventListener) context);
            nSdkConnectCounter++;
        }

        // デバッグログ設定
        if( bEnableKasagoLog ) {
            // bEnableKasagoLog is fixed to true above, so the log options are applied again on
            // every call, even when context is null.
            _setOpt_debugLog();
        }
    }


    /**
     * ログ関連設定
     */
    private void _setOpt_debugLog() {
        HashMap<String, Integer> mapLogOpt = new HashMap<String, Integer>();
        Boolean bPutLog = true;

        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // This is true only when the preference exists and is true, since _checkLogPut returns 1
        // for a stored true and 0 for false or a missing key.
        bPutLog = (_checkLogPut(sPref, "kasago_keyPutLog_enable", 1) == 1)?true:false;

        int nLogOutFormat_OnOff = 1;
        int nLogOutFormat_Direction = 1;
        int nLogSize = -1;

        // The value is -1 when logging is on and 0 when it is off; it is stored under
        // LOG_OUTPUT_FORMAT in both branches.
        nLogSize = (bPutLog)?-1:0;

        if(bPutLog) {
            mapLogOpt.put("LOG_OUTPUT_ON_OFF", nLogOutFormat_OnOff);
            mapLogOpt.put("LOG_OUTPUT_FORMAT", nLogSize);
            mapLogOpt.put("LOG_OUTPUT_DIRECTION", nLogOutFormat_Direction);
        } else {
            mapLogOpt.put("LOG_OUTPUT_ON_OFF", 1);
            mapLogOpt.put("LOG_OUTPUT_FORMAT", nLogSize);
            mapLogOpt.put("LOG_OUTPUT_DIRECTION", 0);
        }

        EOSCore.setOption(268435456, mapLogOpt);

        // When logging is on, a banner with the RC and SDK version strings is written through
        // RC4CW.putLogCat.
        if(bPutLog) {
            String strRCVer = RC4CW.getRCVersion();
            String strAESDKVer = EOSCore.getSdkVersion();
            String str = String.format("\n"+
                            "********************************\n" +
                            "* [RC    Ver]%s\n" +
                            "* [AESDK Ver]%s\n" +
                            "********************************\n",
                    strRCVer,
                    strAESDKVer);
            RC4CW.putLogCat(str);
        }
    }


    /**
     * log出力 チェック
     * @param in_sPref      参照する SharedPreferences
     * @param in_strKeyName キー名
     * @param in_addFlag    ログ出力する場合に返す値
     * @return  ログ出力しない場合は 0、する場合は in_addFlag
     */
    private int _checkLogPut(SharedPreferences in_sPref, String in_strKeyName, int in_addFlag) {
        Boolean bPutLog = in_sPref.getBoolean(in_strKeyName, false);
        if(!bPutLog) {
            return 0;
        } else {
            return in_addFlag;
        }
    }



    // ==================================================================
    // [] 例外管理
    // ==================================================================

    /// メンバ変数
    private Thread.UncaughtExceptionHandler m_savedUncaughtExceptionHandler = null; // システムのデフォルトの uncaughtExceptionHandler を保持しておく


    /**
     * 未処理の例外オブジェクトを捕捉して処理する。
     * @param th     例外が発生したスレッド。
     * @param ex     未処理の例外オブジェクト。
     */
    @Override
    public void uncaughtException(Thread th, Throwable ex) {
        // The throwable is recorded through Log.e, printStackTrace and RC4CW before control passes
        // to the saved handler.
        Log.e("kasago-test", "★ キャッチされなかった例外を捕捉 ★", ex);
        ex.printStackTrace();

        /// ログ登録　＆　assert
        RC4CW.putExceptionLogAndAssert(ex);

        /** キャッチしなかった例外は、デフォルトのハンドラに処理を委譲します。*/
        m_savedUncaughtExceptionHandler.uncaughtException(th, ex);

    }


}
