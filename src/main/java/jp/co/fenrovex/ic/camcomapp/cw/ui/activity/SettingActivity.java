/*
 * Shows the wireless camera settings screen and also handles camera connection, image push,
 * battery and GPS callbacks while it is visible. checkSurface reads the launching intent's
 * "SurfaceType" extra into fromCheck (value 2) and waitCheck (value 3). Those flags, together with
 * the static homeFlg that onSaveInstanceState sets, decide where the Back key leads, whether the
 * Resize item is shown, and whether onResume and onPause restart or stop the image link service.
 * Push callbacks write progress and counters into CmnUtil only while CmnUtil reports a push in
 * progress. A push that ends while the app is in the background sets backPushEndFlg, and the next
 * onResume then opens PushReceptionActivity.
 */
package jp.co.fenrovex.ic.camcomapp.cw.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraStatusType;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataManager;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataType;
import jp.co.fenrovex.ic.camcomapp.cw.gpsloger.GpsLogerService;
import jp.co.fenrovex.ic.camcomapp.cw.listener.GpsEventListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.GpsEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ImageLinkConnectListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ImageLinkConnectionNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PushEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PushReceptionListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PushStartEndListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ReceptionThumbnailData;
import jp.co.fenrovex.ic.camcomapp.cw.service.ImageLinkUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;

// ワイヤレスカメラ設定画面
public class SettingActivity extends PreferenceActivity implements
ImageLinkConnectListener, PushStartEndListener, PushReceptionListener, GpsEventListener {
    /**
     * Read once when the class loads; every Log call in this class is gated on it.
     */
    private static boolean DEBUG = CmnUtil.getLogStatus();
    private static String TAG = "SettingActivity";
    /**
     * Static, so it is shared by every instance: onCreate sets it, onDestroy clears it, and
     * isAlived() reports it.
     */
    private static boolean isAlived = false;
    private static CameraInfo cameraInfo = CameraInfo.getInstance();
    /**
     * Static, so it outlives the instance. It is set in onSaveInstanceState and cleared at the end
     * of onResume's normal path. onPause and onResume read it to tell leaving for the background
     * apart from ordinary navigation.
     */
    private static boolean homeFlg = false;// ホームボタン遷移
    /**
     * Recomputed by checkSurface on every onCreate and onStart, and in onResume's non-push branch.
     */
    private boolean fromCheck = false;
    private boolean waitCheck = false;    // 停止中画面制御
    private Context mContext;


    // データ管理
    DataManager dataManager = DataManager.getInstance();
    // バックグラウンド中のプッシュ終了フラグ
    private boolean backPushEndFlg = false;
    /**
     * Created on the thread that constructs the activity, so the Runnable that pushEnd posts runs
     * on that thread's looper.
     */
    private final Handler handlerPush = new Handler();

    public static boolean isAlived() {
        return isAlived;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DEBUG) {
            Log.v(TAG, "onCreate");
        }
        isAlived = true;
        CmnUtil.setApplicationContext(getApplicationContext());
        ImageLinkUtil.setApplicationContext(getApplicationContext());

        // タブレット以外の場合は縦向き固定とします
        CmnInfo mCmnInfo = CmnInfo.getInstance();
        if( ! mCmnInfo.isTabletDevice() ){
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 画面縦向き固定指定
        }

        mContext = this;

        // カメラ状態確認
        int cameraStatus = cameraInfo.getStatus();
        // For status -1 the preferences are never loaded and control goes straight to the splash
        // screen. checkSurface and updateResizeSettingItem are skipped in this branch.
        if (cameraStatus == -1) {
            if (DEBUG) {
                Log.i(TAG, "onResume() unknown camera status");
            }
            SplashActivity.showSplashActivity(this, SplashActivity.SurfaceType.SPLASH_VIEW);
        } else {
            addPreferencesFromResource(R.layout.setting);
            // Must run before the fromCheck test and updateResizeSettingItem below, because both
            // read the flags it sets.
            checkSurface();
            try {
                // Clearing the block lets pushStart process push events again; pushStart returns
                // early while the block is set.
                CmnUtil.setBlockCameraStatus(false);

                // パッケージ情報からバージョンを取得
                String pkgName = this.getPackageName();
                PackageManager pm = this.getPackageManager();
                PackageInfo pkgInfo = pm.getPackageInfo(pkgName, PackageManager.GET_META_DATA);
                String version = pkgInfo.versionName + "\n" + getString(R.string.Splash_UILabel_Copyright);
                Preference prefVersion = findPreference("Version");
                prefVersion.setSummary(version);

                // リサイズ設定の表示
                String ResizeString = CmnUtil.getResizeString(getApplicationContext());
                Preference checkResize = findPreference("Resize");
                checkResize.setSummary(ResizeString);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                if (DEBUG) {
                    Log.e(TAG, "onCreate NameNotFoundException message="+e.getLocalizedMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (DEBUG) {
                    Log.e(TAG, "onCreate exception message="+e.getLocalizedMessage());
                }
            }

            // When the screen was not opened from surface 2 and the camera is running, the app is
            // marked active. pushStart then opens the push screen at once instead of waiting for
            // onResume.
            if (!fromCheck && cameraInfo.getStatus() == CameraStatusType.RUN) {
                // 接続中の場合はアプリ状態を設定する
                CmnUtil.setAppStatus(true);
            }

            updateResizeSettingItem();
        }
    }

    /**
     * Decides whether Resize is enabled or removed. When fromCheck is false, only cameras at
     * VERSION_1301 or later enable it. An older camera disables it and removes it only if no
     * 1301-or-later model was ever connected. When fromCheck is true, the camera version is
     * ignored and only that connection history counts. Example: fromCheck false, an older camera
     * and history true leaves the item visible but greyed out.
     */
    private void updateResizeSettingItem() {
    	// 大容量ストレージ対応設定変更制御

        // 1301以後のモデルへの接続履歴の有無
        boolean has1301LaterModel = CmnUtil.getHasConnectedTo1301LaterModel(this);

        // 接続モデルから大容量ストレージ対応かを確認 1301以後か
        int ver_num = CmnUtil.parseCameraVersion(cameraInfo);

        // Resize is removed from this category, so the category must contain it for the removal to
        // take effect.
        PreferenceCategory preferenceRoot = (PreferenceCategory)findPreference("pref_category_top");

        Preference checkResize = findPreference("Resize");
        if( fromCheck == false ){
            if( CameraStatusType.VERSION_1301 <= ver_num ){
                checkResize.setEnabled(true);
                checkResize.setSelectable(true);
            }else{
                checkResize.setEnabled(false);
                checkResize.setSelectable(false);
                if (!has1301LaterModel) {
                    // 1301以後のモデルへの接続履歴がない場合は非表示とします
                    preferenceRoot.removePreference(checkResize);
                }
            }
        }else{
            if ( !has1301LaterModel) {
                checkResize.setEnabled(false);
                checkResize.setSelectable(false);
                // 1301以後のモデルへの接続履歴がない場合は非表示とします
                preferenceRoot.removePreference(checkResize);
            }else{
                checkResize.setEnabled(true);
                checkResize.setSelectable(true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (DEBUG) {
            Log.v(TAG, "onDestroy");
        }

        // Clears the push block here as well, so a destroyed screen does not leave pushStart
        // ignoring events.
        CmnUtil.setBlockCameraStatus(false);
        isAlived = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (DEBUG) {
            Log.v(TAG, "onStart");
        }

        // Re-reads the flags from the intent each time the screen becomes visible.
        checkSurface();

        try {
            // ニックネームの表示を更新
            this.setSummary("NickName");
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e(TAG, "onStart exception message="+e.getLocalizedMessage());
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (DEBUG) {
            Log.v(TAG, "onStop");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (DEBUG) {
            Log.v(TAG, "onResume() homeFlg=" + homeFlg);
        }
        CmnUtil.setContext(this);                           // アプリのコンテキストを設定

        // ロック解除検出
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        // Registered on each resume and unregistered in onPause. The calls must stay paired,
        // because unregistering a receiver that is not registered throws IllegalArgumentException.
        registerReceiver(mUserPresentReceiver, intentFilter);

        // アプリ動作フラグとプッシュ中フラグの状態を確認
        // プッシュ中またはバックグラウンドでプッシュが終了した場合は
        // プッシュ通知画面へ遷移
        if (CmnUtil.getAppStatus() == false && (CmnUtil.getDuringPush() || backPushEndFlg))
        {
            if (DEBUG) {
                Log.i(TAG, "onResume() during push");
            }
            // This branch runs when the app is inactive and a push is either still running or
            // ended in the background. showPushReceptionActivity finishes this activity, so the
            // listener registration below is skipped.
            showPushReceptionActivity(null);
        } else {
            // Setting status is cleared here; it is set to true only when Back is pressed with
            // fromCheck.
            CmnUtil.setSettingStatus(false);

            checkSurface();
            try {
                // リスナー登録
                this.getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(listener);
                // This activity becomes the listener of all four notifiers. onPause removes the
                // image link and push listeners only in the homeFlg-with-fromCheck case.
                ImageLinkConnectionNotifier.getInstance().setListener(this);
                PushEventNotifier.getInstance().setPushReceptionListener(this);
                PushEventNotifier.getInstance().setPushStartEndListener(this);
                GpsEventNotifier.getInstance().setGpsEventListener(this);

                // With fromCheck the app is marked active whatever the camera status. The service
                // is restarted only when returning after onSaveInstanceState had set homeFlg.
                if (fromCheck) {
                    CmnUtil.setAppStatus(true);
                    // ホームイベント実行した場合は再開
                    if (homeFlg) {
                        // サービスを開始
                        if (DEBUG) {
                            Log.i(TAG, "startService - ImageLinkThread");
                        }
                        ImageLinkUtil.startServiceContext();
                    }
                } else {
                    // 接続中以外はトップ画面に戻る
                    int cameraStatus = cameraInfo.getStatus();
                    // Any status other than 1, including -1, goes back to the splash screen. The
                    // early return skips the homeFlg reset below, so homeFlg is cleared here
                    // first.
                    if ( cameraStatus != 1 ) {
                        homeFlg = false;
                        if (DEBUG) {
                            Log.v(TAG, "onResume() not run camera status");
                        }
                        SplashActivity.showSplashActivity(this, SplashActivity.SurfaceType.SPLASH_VIEW);
                        return;
                    }
                    CmnUtil.setAppStatus(true); // アプリ状態を設定する(接続済み)
                }

            } catch (Exception e) {
                e.printStackTrace();
                if (DEBUG) {
                    Log.e(TAG, "onResume exception message="+e.getLocalizedMessage());
                }
            }
            // Cleared so that the next onPause treats leaving as normal navigation, unless
            // onSaveInstanceState sets it again.
            homeFlg = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (DEBUG) {
            Log.v(TAG, "onPause() homeFlg=" + homeFlg);
        }
        // Cleared on pause, so only a pushEnd that arrives after this pause can trigger the
        // redirect on the next resume.
        backPushEndFlg = false;
        // ロック解除検出解除
        unregisterReceiver(mUserPresentReceiver);
        try {
            // homeFlg is true here only if onSaveInstanceState ran since the last onResume. In
            // that case the app is marked inactive, and with fromCheck the listeners are removed
            // and the service is stopped, mirroring the restart in onResume. Otherwise only the
            // preference listener is removed, and the notifier listeners stay registered.
            if (homeFlg) {
                CmnUtil.setAppStatus(false);
                if (fromCheck) {
                    //  ホームイベント実行した場合は終了
                    // リスナー解除
                    this.getPreferenceScreen().getSharedPreferences()
                    .unregisterOnSharedPreferenceChangeListener(listener);
                    ImageLinkConnectionNotifier.getInstance().removeListener();
                    PushEventNotifier.getInstance().removePushReceptionListener();
                    PushEventNotifier.getInstance().removePushStartEndListener();
                    // サービスを停止
                    if (DEBUG) {
                        Log.i(TAG, "stopService - ImageLinkThread");
                    }
                    ImageLinkUtil.stopServiceContext();
                }
            } else {
                // リスナー解除
                this.getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e(TAG, "onPause exception message="+e.getLocalizedMessage());
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (DEBUG) {
            Log.v(TAG, "onSaveInstanceState");
        }
        // Marks that the screen is going to the background; onPause and the next onResume act on
        // this static flag.
        homeFlg = true;
    }

    @Override
    public boolean dispatchKeyEvent (KeyEvent event) {
        // Starts as true, so keys kept from super below are reported as handled.
        boolean isKeyHandled = true;
        if (DEBUG) {
            Log.v(TAG, "dispatchKeyEvent(keyCode = " + event.getKeyCode() + ")");
        }
        // Acts only on release. With fromCheck or waitCheck, Back goes to a splash view and
        // returns true without calling super. Otherwise Back falls through to the default
        // handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)    // 戻るボタン
        {
            if(fromCheck)
            {
                CmnUtil.setSettingStatus(true);
                // スプラッシュ画面へ
                SplashActivity.showSplashActivity(this, SplashActivity.SurfaceType.SEARCH_VIEW);
                return isKeyHandled;
            }
            else if(waitCheck)
            {
                // スプラッシュ画面へ
                SplashActivity.showSplashActivity(this, SplashActivity.SurfaceType.CONNECTED_VIEW);
                return isKeyHandled;
            }
        }
        // 「メニュー」長押しと「検索」ボタンは処理済みとして扱う
        if (((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) != KeyEvent.FLAG_LONG_PRESS
                || event.getKeyCode() != KeyEvent.KEYCODE_MENU) && event.getKeyCode() != KeyEvent.KEYCODE_SEARCH)
        {
            isKeyHandled = super.dispatchKeyEvent(event);
        }
        return isKeyHandled;
    }

    @Override
    public void connect() {
        if (DEBUG) {
            Log.v(TAG, "connect");
        }
        try {
            // Shows a short toast, then moves to the connected view of the splash screen;
            // disconnect mirrors this with the search view.
            String strConnect = getString(R.string.Message_UIAlert_Connect);
            CmnUtil.showToast(this, strConnect, Toast.LENGTH_SHORT, true);
            SplashActivity.showSplashActivity(this, SplashActivity.SurfaceType.CONNECTED_VIEW);
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e(TAG, "connect exception message="+e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void disconnect() {
        if (DEBUG) {
            Log.v(TAG, "disconnect");
        }
        try {
            String strConnect = getString(R.string.Message_UIAlert_Disconnect);
            CmnUtil.showToast(this, strConnect, Toast.LENGTH_SHORT, true);
            SplashActivity.showSplashActivity(this, SplashActivity.SurfaceType.SEARCH_VIEW);
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e(TAG, "disconnect exception message="+e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void noticeDisconnect() {
        if (DEBUG) {
            Log.v(TAG, "noticeDisconnect");
        }
    }

    @Override
    public void updateCameraName() {
        if (DEBUG) {
            Log.v(TAG, "updateCameraName");
        }
    }

    @Override
    public void versionStatus() {
        // カメラの世代を確認する
        if (DEBUG) {
            Log.v(TAG, "versionStatus");
        }
        try {
            // Uses mContext set in onCreate; an exception from the generation check is only
            // logged.
            CmnUtil.checkCameraGeneration(mContext, cameraInfo);
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e(TAG, "versionStatus exception message="+e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void capabilityInfo() {
        if (DEBUG) {
            Log.v(TAG, "capabilityInfo");
        }
    }

    @Override
    public void resultStatusNotify(boolean status) {
        if (DEBUG) {
            Log.v(TAG, "resultStatusNotify");
        }
    }

    @Override
    public void batteryStatusNotify() {
        if (DEBUG) {
            Log.v(TAG, "batteryStatusNotify");
        }
        // Acts only when CmnUtil reports both the battery flag and a running GPS logging service.
        if (CmnUtil.getBatteryStatus() && CmnUtil.getGpsServiceStatus()) {
            // new Handler() binds to the calling thread's Looper, so this callback must arrive on
            // a thread that has one. The service stop and the alert run after this method returns.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                        // GPSログ取得を停止
                        if (DEBUG) {
                            Log.i(TAG,  "stopService - GpsLogerService");
                        }
                        Intent intentStop = new Intent(SettingActivity.this, GpsLogerService.class);
                        stopService(intentStop);
                        CmnUtil.showMessage(SettingActivity.this, R.string.Message_UILabel_Alert_EndLocationLog, false, false);
                };
            });

        }
    }
    @Override
    public void needsStartPullNotify() {
        if (DEBUG) {
            Log.v(TAG, "needsStartPullNotify");
        }
    }
    @Override
    public void cancelSendGpsNotify() {
        if (DEBUG) {
            Log.v(TAG, "cancelSendGpsNotify");
        }
    }
    @Override
    public void flashedLogingFileNotify() {
    }
    /**
     * 値を取得し、表示を変更する。
     */
    private void setSummary(String key){
        //SharedPreferenceオブジェクトを取得
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        Preference pref = findPreference(key);
        // Missing values show as an empty summary. The key must name a preference on this screen.
        String strSet = sp.getString(key, "");
        pref.setSummary(strSet);
    }
    /**
     * SharedPreferenceの変更の待ち受けをするリスナー
     */
    private SharedPreferences.OnSharedPreferenceChangeListener listener
    = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (DEBUG) {
                Log.v(TAG, "onSharedPreferenceChanged(key:"+key+")");
            }

            if (key.equals("Resize")) {
                // The summary is rebuilt through getResizeString rather than from the changed
                // value.
                String ResizeString = CmnUtil.getResizeString(getApplicationContext());
                Preference prefResize = findPreference("Resize");
                prefResize.setSummary(ResizeString);
            }

            //NickNameの変更を検知
            if (key.equals("NickName")) {
                setSummary(key);
            }
        }
    };

    /**
     * 呼び出し元の画面種別からフラグを設定する
     */
    private void checkSurface()
    {
        // A missing extra yields -1, which clears both flags. Example: a value of 2 gives
        // fromCheck true and waitCheck false.
        int surface = getIntent().getIntExtra("SurfaceType", -1);
        fromCheck = (surface == 2);

        waitCheck = (surface == 3);
    }

    /**
     * ロック解除検出時の処理
     */
    protected BroadcastReceiver mUserPresentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_USER_PRESENT)) {
                // Runs only between onResume and onPause, the span in which the receiver is
                // registered.
                ImageLinkUtil.onActivate();
            }
        }
    };

    @Override
    public void receptionThumbnail(int saveNo, int pushSaveIndex, ReceptionThumbnailData data, String pushThumPath) {
        if (DEBUG) {
            Log.v(TAG, "receptionThumbnail(number:" + saveNo + ", index:" + pushSaveIndex + ", type:" + data.getType() + ", originalWidth:" + data.getOriginalWidth() + ", originailHeight:" + data.getOriginalHeight() + ", geotag:" + data.isGeotag() + ", captureTime:" + data.getCaptureTime() + ", path:" + pushThumPath + ")");
        }

        // プッシュ中でない場合は処理しない
        boolean isDuringPush = CmnUtil.getDuringPush();
        if (isDuringPush == false) {
            if( DEBUG ){
                Log.i(TAG,  "duringPush==false !!");
            }
            return;
        }

        boolean success;
        // A null or empty path counts as a failed save; any other path counts as a success.
        if(pushThumPath == null){
            success = false;
        }else if(pushThumPath.equals("")){
            success = false;
        }else{
            success = true;
        }

        boolean isMovie = false;
        int dataType = data.getType();
        // Both movie types are counted as movies. Example: an empty path with MP4_DATA calls
        // updateErrorSaveCount(false, true).
        if ((dataType == DataType.MOVIE_DATA) || (dataType == DataType.MP4_DATA)) {
            isMovie = true;
        }

        // Total, error count and path are written only after the push-in-progress check has
        // passed.
        CmnUtil.setTotalSaveCount(saveNo);
        CmnUtil.updateErrorSaveCount(success, isMovie);
        CmnUtil.setPushPath(pushThumPath);
    }

    @Override
    public void receptionOriginal(int saveNo, int pushSaveIndex, int saveTotalNum, int saveProgress, boolean preparing, String pushThumPath) {
        if (DEBUG) {
            Log.v(TAG, "receptionOriginal(number:"+saveNo+", index:"+pushSaveIndex+", total:"+saveTotalNum+", progress:"+saveProgress+", path:"+pushThumPath+")");
        }
        // プッシュ中でない場合は処理しない
        boolean isDuringPush = CmnUtil.getDuringPush();
        if (isDuringPush == false) {
            if( DEBUG ){
                Log.i(TAG,  "duringPush==false !!");
            }
            return;
        }
        // saveTotalNum and preparing are only logged; index, progress and the running total are
        // stored.
        CmnUtil.setPushIndex(pushSaveIndex);
        CmnUtil.setPushProgress(saveProgress);
        CmnUtil.setTotalSaveCount(saveNo);
    }

    @Override
    public void receptionTotalCount(int saveNo, int saveTotalNum) {
        if (DEBUG) {
            Log.v(TAG, "receptionTotalCount(number:"+saveNo+", index:"+saveTotalNum+")");
        }
        // プッシュ中でない場合は処理しない
        boolean isDuringPush = CmnUtil.getDuringPush();
        if (isDuringPush == false) {
            if( DEBUG ){
                Log.i(TAG,  "duringPush==false !!");
            }
            return;
        }


        // Starts a fresh count: index, progress and save counts are zeroed before the total is set
        // to saveNo. saveTotalNum is only logged.
        CmnUtil.setPushIndex(0);
        CmnUtil.setPushProgress(0);
        CmnUtil.resetSaveCount();
        CmnUtil.setTotalSaveCount(saveNo);

    }

    /**
     * プッシュ開始イベント
     */
    public void pushStart() {
        if (DEBUG) {
            Log.v(TAG, "pushStart");
        }
        // ブロック中は処理しない
        if (CmnUtil.getBlockCameraStatus()) {
            if( DEBUG ){
                Log.i(TAG,  "block push !!");
            }

            return;
        }
        // Marks the push as in progress, which enables the reception callbacks and pushEnd. The
        // save counters restart for the new transfer.
        CmnUtil.setDuringPush(true);
        CmnUtil.setNoSaveChange(false);
        // 保存情報の初期化
        CmnUtil.resetSaveCount();
        // ステータスバー制御
        CmnUtil.setStatusBarHeight(this);
        // When the app is inactive, no navigation happens here; onResume later sees the push flag
        // and redirects.
        if(CmnUtil.getAppStatus()){
            // プッシュ通知画面へ遷移
            showPushReceptionActivity(null);
        }
    }
    /**
     * プッシュ終了イベント
     * @param total　データ数
     * @param count　インデックス
     * @param endFlag　正常終了の場合true
     *
     */
    public void pushEnd(int total, int count, boolean endFlag) {
        if (DEBUG) {
            Log.v(TAG, "pushEnd(Total:"+total+", Index:"+count+", EndFlag:"+endFlag+")");
        }
        // Ignored unless pushStart set the push flag, so repeated end events are handled once.
        boolean isDuringPush = CmnUtil.getDuringPush();                 // プッシュイベント中?
        // 画像プッシュ中でない場合は処理しない
        if (isDuringPush == false) {
            if( DEBUG ){
                Log.i(TAG,  "duringPush==false !!");
            }
            return;
        }
        // プッシュ中フラグを降ろす
        CmnUtil.setDuringPush(false);
        // In the background, a normal end posts the save-end display and an error resets the
        // counts; either way backPushEndFlg is set for the next onResume. In the foreground the
        // counts reset and the flag stays false.
        if(CmnUtil.getAppStatus() == false){
            // アプリがバックグラウンドの場合
            if (endFlag) {
            // 正常終了の場合は保存終了を表示
            handlerPush.post(new Runnable() {
                @Override
                public void run(){
                    CmnUtil.showSaveEnd(SettingActivity.this, false, false, true, CmnUtil.SaveResultStatus.SUCCESS);
                };
                });
            }else{
                // エラー時は保存数をリセット
                CmnUtil.resetSaveCount();
            }
            // フォアグラウンド復帰時にプッシュ通知画面へ遷移するためフラグを保持
            backPushEndFlg = true;

        }else{
            CmnUtil.resetSaveCount();
            backPushEndFlg = false;
        }
    }

    /**
     * PushReceptionActivityへの遷移処理
     * @param target
     */
    public void showPushReceptionActivity(View target){
        if (DEBUG) {
            Log.v(TAG,"showPushReceptionActivity");
        }
        // target is not used. finish() removes this screen, so Back from the push screen does not
        // return here.
        Intent mIntent = new Intent(SettingActivity.this, PushReceptionActivity.class);
        startActivity(mIntent);
        finish();
    }

    /**
     * PushSingleImageActivityへの遷移処理
     */
    public void showPushSingleImageActivity(){
        if (DEBUG) {
            Log.v(TAG,"showPushSingleImageActivity");
        }
        // The preview position is the last index of pushThumpathList. Example: 3 entries give
        // position 2. An empty list stores -1 and shows the connected view instead.
        int imageCnt = DataManager.getInstance().pushThumpathList.size();
        imageCnt--;
        PushSingleImageActivity.setPreviewPosition(imageCnt);
        if(imageCnt < 0){
            SplashActivity.showSplashActivity(this, SplashActivity.SurfaceType.CONNECTED_VIEW);
        }else{
        Intent intent = new Intent(SettingActivity.this, PushSingleImageActivity.class);
        startActivity(intent);
            finish();
        }
    }
}
