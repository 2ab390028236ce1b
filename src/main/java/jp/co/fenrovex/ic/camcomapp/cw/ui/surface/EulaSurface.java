/*
 * Shows the EULA screen and acts on the user's answer. Agreeing stores the agreement and the
 * current version code, then switches to the splash surface. Declining stops any NFC and Wi-Fi
 * connection work that has left the waiting state, then finishes the activity. The lifecycle
 * overrides only delegate to BaseSurface and log.
 */
package jp.co.fenrovex.ic.camcomapp.cw.ui.surface;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import jp.co.fenrovex.ic.camcomapp.cw.nfc.NFCConnectionManager;
import jp.co.fenrovex.ic.camcomapp.cw.ui.activity.R;
import jp.co.fenrovex.ic.camcomapp.cw.ui.activity.SplashActivity;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.WifiConnectionManager;

/**
 * EULAに対して同意を得るための画面のSurfaceを管理します。
 *
 */
public class EulaSurface extends BaseSurface
{
    //***************************************
    // メンバ変数
    //***************************************
    /** デバッグ出力制御用 */
    private static boolean DEBUG = CmnUtil.getLogStatus();

    /** タグ名 */
    private static String TAG = "EulaSurface";

    //***************************************
    // Activityからコールされる
    //***************************************
    /**
     * Surfaceのアタッチ時に呼出
     * @param activity          メインActivity
     * @param oldSurfaceType    前画面のSurface種別
     * @param savedInstanceState    バンドルデータ
     */
    @Override
    public void onAttach(SplashActivity activity, int oldSurfaceType, Bundle savedInstanceState)
    {
        // super処理
        super.onAttach(activity, oldSurfaceType, savedInstanceState);

        if(DEBUG)
        {
            Log.v(TAG, "onAttach(oldSurfaceType:" + oldSurfaceType + ", savedInstanceState:" + savedInstanceState + ")");
        }

    }

    /**
     * Surfaceのデタッチ時に呼出
     *
     */
    @Override
    public void onDetach()
    {
        // super処理
        super.onDetach();

        if(DEBUG)
        {
            Log.v(TAG, "onDetach");
        }

    }

    /**
     * Surfaceのレジューム時に呼出
     *
     */
    @Override
    public void onResume()
    {
        // super処理
        super.onResume();

        if(DEBUG)
        {
            Log.v(TAG, "onResume");
        }

    }

    /**
     * Surfaceのポーズ時に呼出
     *
     * @param isNextRun 次画面の表示状態
     * @param isHome    ホーム判定
     */
    @Override
    public void onPause(boolean isNextRun, boolean isHome)
    {
        // super処理
        super.onPause(isNextRun, isHome);

        if(DEBUG)
        {
            Log.v(TAG, "onPause(isNextRun:" + isNextRun + ", isHome:" + isHome + ")");
        }

    }

    //***************************************
    // Viewイベントハンドラ
    //***************************************
    @Override
    public void onClickView(View view)
    {
        // The base class sees every click before the double-click guard below.
        super.onClickView(view);

        if(DEBUG)
        {
            Log.v(TAG, "onClickView");
        }

        // 二重クリック防止
        if ( mClickedFlg == true ){
            return;
        }

        // The flag is set before the view id is checked, so the first click on any view makes
        // every later click here return early; nothing in this class clears it.
        mClickedFlg = true;

        if ( view.getId() == R.id.eula_yes )
        {
            // EULA同意状態を設定
            CmnUtil.setAgreeEula(getActivity(), true);
            // Storing the current version code next to the agreement records which app version the
            // user agreed under.
            CmnUtil.setLastVersionCode(getActivity(), CmnUtil.getCurrentVersionCode(getActivity()));

            // スプラッシュ画面を表示
            SplashActivity.showSplashActivity(getActivity(), SplashActivity.SurfaceType.SPLASH_VIEW);

        }
        else if ( view.getId() == R.id.eula_no )
        {
            // NFCステータスが待機中以外の場合はWifi,NFCの接続を抜ける
            if ( CmnInfo.TouchConnectionStatus.nfcStatus != CmnInfo.TouchConnectionStatus.Status.WAITING )
            {
                // Wifi,NFC接続の停止
                NFCConnectionManager.getInstance().finishNFCAction();
                WifiConnectionManager.getInstance().finishWiFiAction();
            }
            // The activity is finished whether or not the connections had to be stopped.
            getActivity().finish();
        }

    }


    //***************************************
    // Surface種別
    //***************************************
    @Override
    public int getSurfaceType()
    {
        // EulaSurfaceを示す値を返す
        return 0;

    }

}
