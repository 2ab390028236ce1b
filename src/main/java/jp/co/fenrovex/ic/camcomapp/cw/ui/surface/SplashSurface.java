/*
 * Runs the splash screen. On attach it sets up artwork for phone or tablet, marks the camera
 * connection as stopped, and loads host data and the resize setting into shared info. The first
 * resume starts a SplashManager and a logo animation, and when the splash ends without being
 * cancelled the search view is shown. A pause cancels the splash, and a later resume skips
 * straight to the search view. Tapping the background stops the splash early, and detach drops
 * both drawables.
 */
package jp.co.fenrovex.ic.camcomapp.cw.ui.surface;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraStatusType;
import jp.co.fenrovex.ic.camcomapp.cw.ui.activity.R;
import jp.co.fenrovex.ic.camcomapp.cw.ui.activity.SplashActivity;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.SplashManager;

/**
 * スプラッシュ画面のSurfaceを管理します。
 *
 */
public class SplashSurface extends BaseSurface
{
    //***************************************
    // メンバ変数
    //***************************************
    /** デバッグ出力制御用 */
    private static boolean DEBUG = CmnUtil.getLogStatus();

    /** タグ名 */
    private static String TAG = "SplashSurface";

    /** 共通情報 */
    private static CmnInfo cmnInfo = CmnInfo.getInstance();

    /** カメラ情報 */
    private static CameraInfo cameraInfo = CameraInfo.getInstance();

    /** スプラッシュ管理クラス */
    private SplashManager   mSplash = null;

    //***************************************
    // コンストラクタ
    //***************************************
    public SplashSurface()
    {
    }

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

        // 画像設定
        int backId  = R.drawable.acw0311_01;
        // Phone drawables are the default and are swapped for the _tab variants only on tablet
        // devices.
        int logoId  = R.drawable.acw0311_02;
        // タブレット表示の場合
        if ( cmnInfo.isTabletDevice() == true )
        {
            backId  = R.drawable.acw0311_01_tab;
            logoId  = R.drawable.acw0311_02_tab;
        }
        // 背景設定
        ImageView back  = (ImageView)activity.findViewById(R.id.splash_back);
        back.setImageDrawable(activity.getResources().getDrawable(backId));

        // ロゴ設定
        ImageView logo  = (ImageView)activity.findViewById(R.id.splash_logo);
        logo.setImageDrawable(activity.getResources().getDrawable(logoId));

        // 現在カメラとの接続を無効にしておく
        cameraInfo.setStatus(CameraStatusType.STOP);

        // ホスト情報を設定
        CmnUtil.setHostData(getActivity());

        // CmnInfoにリサイズ設定を設定
        String resizeSet = CmnUtil.getAppSetResize(getActivity().getApplicationContext());
        // An empty stored setting means 0; any other value is parsed, so a non-numeric string
        // would throw NumberFormatException.
        int resize = 0;
        if ( ! resizeSet.equals("") )
        {
            // Example: a stored "2" becomes 2 and is written to CmnInfo below.
            resize = Integer.parseInt(resizeSet);
        }
        cmnInfo.setResizeSetInfo(resize);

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

        // ##########################################
        // 画像の開放
        // ##########################################
        // 背景削除
        SplashActivity activity = getActivity();
        ImageView back  = (ImageView)activity.findViewById(R.id.splash_back);
        // Clearing the drawables on detach drops the image references held by the views.
        back.setImageDrawable(null);

        // ロゴ削除
        ImageView logo  = (ImageView)activity.findViewById(R.id.splash_logo);
        // The splash_logo view is still looked up by id here, so it must exist in the layout at
        // detach time.
        logo.setImageDrawable(null);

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

        // pauseから復帰した場合
        if ( mSplash != null )
        {
            // After a pause the splash was cancelled, so a resume moves straight to the search
            // view instead of restarting it.
            SplashActivity.showSplashActivity(getActivity(), SplashActivity.SurfaceType.SEARCH_VIEW);
        }
        else
        {
            // 初回起動の場合はスプラッシュ起動
            mSplash = new SplashManager(new SplashManager.SplashListener(){
                @Override
                public void onStartingSplash()
                {
                    // 何もしない
                    if(DEBUG)
                    {
                        Log.v(TAG, "SplashManager.onStartingSplash");
                    }

                }
                @Override
                public void onStopedSplash(boolean isCancelled)
                {
                    if(DEBUG)
                    {
                        Log.v(TAG, "SplashManager.onStopedSplash(isCancelled:" + isCancelled + ")");
                    }

                    // キャンセルされていない場合
                    if ( isCancelled == false )
                    {
                        SplashActivity.showSplashActivity(SplashSurface.this.getActivity(), SplashActivity.SurfaceType.SEARCH_VIEW);
                    }

                }
            });
            // Started before the animation is loaded, so the splash timing does not wait on
            // animation setup.
            mSplash.start();

            // ロゴアニメーション開始
            Animation anime = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.splash_logo);
            // アニメーション指定
            ImageView logo  = (ImageView)getActivity().findViewById(R.id.splash_logo);
            // The animation runs only on the first resume, not when returning from a pause.
            logo.startAnimation(anime);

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

        // The null check covers a pause that arrives before any resume has created the manager.
        if ( mSplash != null )
        {
            mSplash.cancel();
        }

    }

    //***************************************
    // Viewイベントハンドラ
    //***************************************
    @Override
    public void onClickView(View view)
    {
        super.onClickView(view);

        if(DEBUG)
        {
            Log.v(TAG, "onClickView");
        }

        // A tap on the background ends the splash early through stop(), unlike the cancel() used
        // on pause.
        if(view.getId() == R.id.splash_back)
        {
            // スプラッシュ管理クラスがNULLでない場合
            if ( mSplash != null )
            {
                // splash を閉じる
                mSplash.stop();
            }

        }

    }

    //***************************************
    // Surface種別
    //***************************************
    @Override
    public int getSurfaceType()
    {
        // SplashSurfaceを示す値を返す
        return 1;

    }

}
