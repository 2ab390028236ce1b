/*
 * Hosts one screen object at a time, a BaseSurface subclass chosen by an integer surface type, and
 * forwards lifecycle, dialog, click and saved-state events to it. onCreate lets only one instance
 * run at a time through the static mCreated flag; any later instance finishes at once and sets
 * mCreateCancel, which makes the lifecycle handlers skip their work. switchSurface detaches the
 * old surface, attaches the new one and shows one of three containers. The type comes from EULA
 * state, saved state or the SURFACE_TYPE_EXTRA of an intent. onResume and onPause pair NFC
 * foreground dispatch, a user-present receiver and EDSDK init and exit, while mNextRun and
 * mHomeFlg tell the surface whether the user left for one of the app's own activities or for home.
 */
package jp.co.fenrovex.ic.camcomapp.cw.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;

import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraStatusType;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataDefine;
import jp.co.fenrovex.ic.camcomapp.cw.nfc.NFCConnectionManager;
import jp.co.fenrovex.ic.camcomapp.cw.remotecapture.ForDC_TheApp;
import jp.co.fenrovex.ic.camcomapp.cw.remotecapture.RC4CW;
import jp.co.fenrovex.ic.camcomapp.cw.service.ImageLinkUtil;
import jp.co.fenrovex.ic.camcomapp.cw.ui.surface.BaseSurface;
import jp.co.fenrovex.ic.camcomapp.cw.ui.surface.ConnectedSurface;
import jp.co.fenrovex.ic.camcomapp.cw.ui.surface.EulaSurface;
import jp.co.fenrovex.ic.camcomapp.cw.ui.surface.SearchSurface;
import jp.co.fenrovex.ic.camcomapp.cw.ui.surface.SplashSurface;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.WifiConnectionManager;

/**
 * Activityクラス
 */
public class SplashActivity extends Activity
{
    /**
     * Extra key that carries a SurfaceType value in intents and saved-state bundles; onCreate,
     * onNewIntent, onRestoreInstanceState and checkNfcStatus read it, and showSplashActivity,
     * showSettingActivity and onSaveInstanceState write it.
     */
    public static final String SURFACE_TYPE_EXTRA = "SurfaceType";
    private static String TAG = "SplashActivity";
    /**
     * Static so the static showSplashActivity can test it; each onCreate reloads it from
     * CmnUtil.getLogStatus, and while it is false every Log call here is skipped, though
     * printStackTrace still runs.
     */
    private static boolean DEBUG = false;

    private View mainContainer;
    private View splashContainer;
    private View eulaContainer;
    private View nfcMultiWaitContainer;
    /**
     * Shared camera state: onDestroy resets its status to -1 and isCameraConnected compares it
     * with CameraStatusType.RUN.
     */
    private static CameraInfo cameraInfo  = CameraInfo.getInstance();

    /**
     * The numeric order of these values is relied on: switchSurface keeps the largest attached
     * value in mDeepSurfaceType, and onDestroy compares that value against SEARCH_VIEW and
     * SPLASH_VIEW.
     */
    public class SurfaceType
    {
        /**
         * Returned by getCurrentSurfaceType when no surface is attached; switchSurface and
         * changeNfcTouchConnectedSurface treat it like any unknown value and show the splash
         * screen.
         */
        public static final int DUMMY_VIEW     = -1;
        public static final int EULA_VIEW      = 0;
        public static final int SPLASH_VIEW    = 1;
        public static final int SEARCH_VIEW    = 2;
        public static final int CONNECTED_VIEW = 3;
    }

    /**
     * Static, so it spans every instance in the process: it is set by the first accepted onCreate
     * and cleared only in that instance's onDestroy.
     */
    private static boolean mCreated = false;
    /**
     * True on an instance that finished itself in onCreate because another one was alive; every
     * later lifecycle handler checks it first and does nothing but log.
     */
    private boolean mCreateCancel;

    private BaseSurface mSurfaceInstance = null;
    /**
     * Type shown before the latest switch, handed to the new surface's onAttach.
     */
    private int mOldSurfaceType = -1;
    /**
     * Highest surface type attached during this instance's life; it only grows, and onDestroy uses
     * it to decide which services and connections to stop.
     */
    private int mDeepSurfaceType = -1;
    /**
     * Set after a show* method has started another of the app's activities, and cleared in
     * onCreate and onResume; while it is true, onSaveInstanceState and onUserLeaveHint do not set
     * mHomeFlg.
     */
    private boolean mNextRun = false;
    /**
     * Marks that the user left for home rather than for an own activity; onPause passes it to the
     * surface and, when it is set, clears the app status and stops the search service.
     */
    private boolean mHomeFlg = false;


    private NFCConnectionManager mNfcCon = NFCConnectionManager.getInstance();
    private WifiConnectionManager mWifiCon = WifiConnectionManager.getInstance();
    
    /**
     * Written only in onPause: false after a home leave, true after any other pause;
     * isCameraConnected reports an error only while it is true.
     */
    private boolean isEnabledErrorMessage = false;

    AlertDialog.Builder mNfcErrBuilder = null;
    AlertDialog mNfcErrDialog = null;

    /**
     * Activity実行開始
     *
     * @param  savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        CmnUtil.setDebug(getApplicationContext());
        DEBUG = CmnUtil.getLogStatus();

        if (DEBUG) Log.v(TAG, "onCreate");

        // mCreated is still true, so another instance is alive; this one finishes immediately and
        // flags itself so the callbacks that still follow finish() do nothing.
        if (mCreated) {
            mCreateCancel = true;
            finish();
            if (DEBUG) Log.v(TAG, "onCreate - finish");
        } else {
            mCreateCancel = false;
            mCreated = true;
            // Foreground dispatch is set up once per accepted instance; onResume enables it and
            // onPause disables it.
            mNfcCon.initializeForegroundDispatch(this);

            setContentView( R.layout.top );
            if(DEBUG) Log.v(TAG, "onCreate(savedInstanceState:" + savedInstanceState + ")");

            CmnUtil.setApplicationContext(getApplicationContext());

            CmnInfo comInfo = CmnInfo.getInstance();
            comInfo.setIsTabletDevice(
                    comInfo.confirmTabletDeviceWithSplashActivity(this));
            // Phones are locked to portrait; tablets keep the orientation the system chooses.
            if (!comInfo.isTabletDevice()) {
                this.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
            }

            mNextRun = false;

            // These containers are shown and hidden by switchSurface and
            // changeNfcTouchConnectedSurface, and onResume reads the wait container's visibility.
            mainContainer = findViewById(R.id.main_container);
            splashContainer = findViewById(R.id.splash_container);
            eulaContainer = findViewById(R.id.eula_container);
            nfcMultiWaitContainer = findViewById(R.id.top_nfc_wait_wall);

            ImageLinkUtil.setApplicationContext(getApplicationContext());

            try {
                // Camera blocking is cleared on every fresh start, so onNewIntent does not drop an
                // NFC intent because of an earlier blocked state.
                CmnUtil.setBlockCameraStatus(false);
                int lastVersion = CmnUtil.getLastVersionCode(this);
                int currentVersion = CmnUtil.getCurrentVersionCode(
                        getApplicationContext());

                // Later rules override earlier ones: splash by default, EULA when it was never
                // agreed or the app was updated (last 5, current 6 gives EULA), then the saved
                // state, then an intent extra. Bundle.getInt yields 0, EULA_VIEW, when the saved
                // key is absent.
                int nextSurface = SurfaceType.SPLASH_VIEW;
                if (!CmnUtil.getAgreeEula(this) || lastVersion < currentVersion) {
                    nextSurface = SurfaceType.EULA_VIEW;
                }
                if (savedInstanceState != null) {
                    nextSurface = savedInstanceState.getInt(
                            SplashActivity.SURFACE_TYPE_EXTRA);
                }

                Intent intent = getIntent();
                nextSurface = intent.getIntExtra(
                        SplashActivity.SURFACE_TYPE_EXTRA, nextSurface);
                // With a non-null bundle, switchSurface attaches a surface even if the type
                // matches, so the surface can restore from it.
                switchSurface(nextSurface, savedInstanceState);
            } catch (Exception e) {
                // If this fails before a surface is attached, mSurfaceInstance stays null and
                // onResume takes its else branch, which shows the splash container for DUMMY_VIEW.
                e.printStackTrace();
                if (DEBUG) Log.e(TAG, "onCreate exception message=" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * 新規インテント対応処理
     *
     * @param  intent
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        if(DEBUG) Log.v(TAG, "onNewIntent");
        // The default nickname is set on every new intent, before the intent is examined.
        CmnUtil.setDefaultNickName(getApplicationContext());

        //  NFCのActionでActivityが起動されたかの判定
        if (mNfcCon.isNdefDiscoveredIntent(intent) == true){
            //アプリのActivityを再表示されるケースは、NFC以外からも来ることが予想出来るので
            //フラグ化しておく必要(このとき戻すため）がある。
            mNfcCon.setNfcIntent(intent);
            //Dialogを表示している場合、または動画記録中の場合はNFCインテントを破棄する
            if (mSurfaceInstance.isDialogShowing() == true || CmnUtil.getBlockCameraStatus() == true) {
                //失敗の場合はnullに。
                mNfcCon.setNfcIntent(null);
            }
            // At this point the manager holds the NFC intent, or null when a dialog was showing or
            // camera status was blocked; nfcReadWrite runs only when isEnableStart returns true.
            mNfcCon.setContext(getApplicationContext());

            if (mNfcCon.isEnableStart() == true ) {
                mNfcCon.nfcReadWrite();
            }
        }

        // A running instance switches only when the intent carries a different type. The extra
        // defaults to the current type, so intents without it, such as NFC ones, keep the screen;
        // showSplashActivity(ctx, CONNECTED_VIEW) arriving while SEARCH_VIEW is shown switches to
        // ConnectedSurface.
        if (mCreateCancel) {
            if(DEBUG) Log.v(TAG, "onNewIntent - mCreateCancel:" + mCreateCancel);
        } else if (intent == null) {
            //  処理なし
        } else {
            try {
                final int currentSurfaceType = getCurrentSurfaceType();
                int nextSurfaceType = intent.getIntExtra(
                        SplashActivity.SURFACE_TYPE_EXTRA, currentSurfaceType);
                if (nextSurfaceType != currentSurfaceType) {
                    switchSurface(nextSurfaceType, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (DEBUG) Log.e(TAG, "onNewIntent exception message=" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Activity実行終了
     */
    //public void onDestroy() override super class method
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if(DEBUG) Log.v(TAG, "onDestroy");
        if (mCreateCancel) {
            if(DEBUG) Log.v(TAG, "onDestroy - mCreateCancel:" + mCreateCancel);
        } else {
            // Cleared so the next launch is accepted instead of being finished as a duplicate.
            mCreated = false;

            try {
                CmnUtil.setBlockCameraStatus(false);
                if (mSurfaceInstance != null) {
                    // The surface is detached before services and connections are torn down.
                    mSurfaceInstance.onDetach();
                    mSurfaceInstance = null;
                }

                cameraInfo.setStatus( -1 );
                // Deepest type 2 or 3 (search or connected reached at some point): stop the image
                // link service and finish only the NFC or Wi-Fi action whose status is SUCCESS.
                // Deepest 1 (splash): finish both unconditionally. Deepest 0 or -1: neither.
                if (mDeepSurfaceType >= SurfaceType.SEARCH_VIEW) {

                    if(DEBUG) Log.i(TAG, "onDestroy stop service.");
                    ImageLinkUtil.stopServiceContext();
                    if( CmnInfo.TouchConnectionStatus.nfcStatus == CmnInfo.TouchConnectionStatus.Status.SUCCESS ) {
                        mNfcCon.finishNFCAction();
                    }
                    if ( CmnInfo.TouchConnectionStatus.wifiStatus == CmnInfo.TouchConnectionStatus.Status.SUCCESS ) {
                        mWifiCon.finishWiFiAction();
                    }
                } else if (mDeepSurfaceType == SurfaceType.SPLASH_VIEW) {
                    mNfcCon.finishNFCAction();
                    mWifiCon.finishWiFiAction();
                }
                CmnUtil.setAppStatus(false);

                // The thumbnail, preview and original directories are deleted on each teardown;
                // they share the try block, so an exception in an earlier step skips the deletion.
                File dir;
                dir = new File(DataDefine.getPathThumbnail());
                CmnUtil.deleteDirectory(dir);
                dir = new File(DataDefine.getPathPreview());
                CmnUtil.deleteDirectory(dir);
                dir = new File(DataDefine.getPathOriginal());
                CmnUtil.deleteDirectory(dir);
                if(DEBUG) Log.i(TAG, "onDestroy deleted directory.");

            } catch (Exception e) {
                e.printStackTrace();
                if(DEBUG) Log.e(TAG, "onDestry exception message=" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Activity 再開時
     */
    //public void onResume() override super class method
    @Override
    public void onResume()
    {
        super.onResume();

        if (DEBUG) Log.v(TAG, "onResume");
        if (mCreateCancel) {
            if(DEBUG) Log.v(TAG, "onResume - mCreateCancel:" + mCreateCancel);
        } else {

            try {
                if (mSurfaceInstance != null) {

                    // The NFC result is handled before the surface resumes; on SUCCESS it may
                    // replace mSurfaceInstance, so the onResume below reaches the new surface.
                    checkNfcStatus(CmnInfo.TouchConnectionStatus.nfcStatus);

                    // True when the wait container exists and is hidden, meaning no
                    // touch-connection overlay is showing; the camera error dialog needs this and
                    // isCameraConnected to both be true.
                    boolean isEulaView = ((nfcMultiWaitContainer != null) &&
                                (nfcMultiWaitContainer.getVisibility() == View.INVISIBLE));
                    boolean showCameraErr = isCameraConnected() && isEulaView;
                    if (showCameraErr) {
                        CmnInfo.TouchConnectionStatus.errorcode = CmnInfo.TouchConnectionStatus.ErrorCode.CAMERA_CONNECTED;
                        if (DEBUG) Log.e(TAG,"ERROR : " + CmnInfo.TouchConnectionStatus.errorcode);
                        mSurfaceInstance.showConnectionErrDialog(CmnInfo.TouchConnectionStatus.errorcode);

                    }
                    mSurfaceInstance.onResume();

                }

                else {
                    // No surface is attached, so visibility is rebuilt from the current type; with
                    // DUMMY_VIEW the splash container is shown.
                    changeNfcTouchConnectedSurface( false );
                }
            }

            catch (Exception e)
            {
                e.printStackTrace();
                if (DEBUG) Log.e(TAG,"onResume exception message="+e.getLocalizedMessage());
            }

            CmnUtil.setContext(this);   //登録してアプリが動いている事を保証する
            CmnUtil.setAppStatus(true);
            // Any earlier show* launch has now returned, so the next leave may count as home
            // again.
            mNextRun = false;

            // ユーザープレゼント受信リスナ登録
            mHomeFlg = false;
            // Registered on each resume and unregistered in onPause; the pairing matters because
            // unregistering a receiver that is not registered throws IllegalArgumentException.
            IntentFilter userPresentFilter = new IntentFilter();
            userPresentFilter.addAction(Intent.ACTION_USER_PRESENT);  //スリープ復帰
            registerReceiver(mUserPresentReceiver, userPresentFilter);

            // Paired with disableForegroundDispatch in onPause, so NFC intents reach this activity
            // only while it is in the foreground.
            mNfcCon.enableForegroundDispatch();

            // EDSDK is initialised on every resume and shut down by deinitialER at the start of
            // onPause.
            initialER();
        }
    }

    /**
     * Activity 一時停止中
     */
    //public void onPause() override super class method
    @Override
    public void onPause()
    {
        super.onPause();

        if(DEBUG) Log.v(TAG, "onPause");
        if (mCreateCancel) {
            if(DEBUG) Log.v(TAG, "onPause - mCreateCancel:" + mCreateCancel);
        } else {

            // The SDK is shut down before the surface pauses.
            deinitialER();

            try {
                if (mSurfaceInstance != null) {
                    // The surface receives both flags, so it can tell a switch to an own activity
                    // from a home leave.
                    mSurfaceInstance.onPause(mNextRun, mHomeFlg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if(DEBUG) Log.e(TAG, "onPause exception message=" + e.getLocalizedMessage());
            }

            // On a home leave the app is marked inactive, the search service stops if the search
            // screen is shown, and camera errors are suppressed on the next resume; any other
            // pause lets isCameraConnected report them.
            if (mHomeFlg) {
                CmnUtil.setAppStatus(false);

                if (getCurrentSurfaceType() == SurfaceType.SEARCH_VIEW) {
                    ImageLinkUtil.stopServiceContext();
                }

                isEnabledErrorMessage = false;
                
            } else {
                isEnabledErrorMessage = true;
            }

            // ユーザープレゼント受信リスナ解除
            unregisterReceiver(mUserPresentReceiver);

            // Pairs with enableForegroundDispatch in onResume.
            mNfcCon.disableForegroundDispatch();

        }
    }

    /**
     * Activity 開始
     */
    //public void onStart() override super class method
    @Override
    protected void onStart()
    {
        super.onStart();
        if(DEBUG) Log.v(TAG, "onStart");
        // Only logging here; start and stop carry no work even for accepted instances.
        if (mCreateCancel && DEBUG) {
                Log.v(TAG, "onStart - mCreateCancel:" + mCreateCancel);
        }
    }

    /**
     * Activity 終了
     */
    //public void onStop() override super class method
    @Override
    protected void onStop()
    {
        super.onStop();
        if(DEBUG) Log.v(TAG, "onStop");
        if (mCreateCancel && DEBUG) {
            Log.v(TAG, "onStop - mCreateCancel:" + mCreateCancel);
        }
    }


    /**
     * インスタンス保存時
     *
     * @param  outState
     */
    //public void onSaveInstanceState(Bundle outState) override super class method
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if(DEBUG) Log.v(TAG, "onSaveInstanceState(outState:" + outState + ")");
        if (mCreateCancel) {
            if(DEBUG) Log.v(TAG, "onSaveInstanceState - mCreateCancel:" + mCreateCancel);
        } else {
            try {
                if (mSurfaceInstance != null) {
                    // The surface writes its own state first; the type is added after, so onCreate
                    // and onRestoreInstanceState can rebuild the same surface.
                    mSurfaceInstance.onSaveInstanceState(outState);
                }
                // With no surface this stores DUMMY_VIEW (-1), which switchSurface later maps to
                // SplashSurface through its default case.
                outState.putInt(SplashActivity.SURFACE_TYPE_EXTRA, getCurrentSurfaceType());
            } catch (Exception e) {
                e.printStackTrace();
                if(DEBUG) Log.e(TAG, "onSaveInstanceState exception message=" + e.getLocalizedMessage());
            } finally {
                // mHomeFlg is set only when no own activity was started through a show* method.
                // onUserLeaveHint sets it the same way before onPause, which then treats the leave
                // as going home, and onResume clears the flag again.
                if(!mNextRun){
                    mHomeFlg = true;
                }
            }
        }
    }

    /**
     * ユーザー操作による離脱時
     */
    @Override
    protected void onUserLeaveHint()
    {
        super.onUserLeaveHint();
        // This runs before onPause, so the home leave is known there on every platform.
        if (!mCreateCancel && !mNextRun) {
            mHomeFlg = true;
        }
    }

    /**
     * インスタンス復元時
     *
     * @param  savedInstanceState
     */
    //public void onRestoreInstanceState(Bundle savedInstanceState) override super class method
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        if(DEBUG) Log.v(TAG, "onRestoreInstanceState(savedInstanceState:" + savedInstanceState + ")");
        if (mCreateCancel) {
            if(DEBUG) Log.v(TAG, "onRestoreInstanceState - mCreateCancel:" + mCreateCancel);
        } else {
            if (savedInstanceState == null) {
                if(DEBUG) Log.i(TAG, "onRestoreInstanceState savedInstanceState=null.");
                return;
            }
            try {
                // Bundle.getInt gives 0, EULA_VIEW, if the key is missing. onCreate has usually
                // attached this same type already, so a switch happens only when they differ, and
                // the surface then restores from the bundle.
                int surface = savedInstanceState.getInt(SplashActivity.SURFACE_TYPE_EXTRA);
                if (surface != getCurrentSurfaceType()) {
                    switchSurface(surface, null);
                }
                if (mSurfaceInstance != null) {
                    mSurfaceInstance.onRestoreInstanceState(savedInstanceState);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if(DEBUG) Log.e(TAG, "onRestoreInstanceState exception message=" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * キーイベント
     *
     * @param  event
     * @return boolean
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if (DEBUG) Log.v(TAG, "dispatchKeyEvent(keyCode = " + event.getKeyCode() + ")");
        // Returning true consumes the key: a long-pressed menu key, any search key, and back while
        // the connected view is shown never reach the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
                 && (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS) {  // メニューキー長押し
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {   // 長押しも含め、検索キーは処理しない
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && getCurrentSurfaceType() == SurfaceType.CONNECTED_VIEW) { //接続後の戻るは処理しない
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * ダイアログ生成時
     *
     * @param  id
     * @param  args
     * @return dialog
     */
    // public Dialog onCreateDialog(int id, Bundle args) override super class method
    @Override
    protected Dialog onCreateDialog(int id, Bundle args)
    {
        if (DEBUG) Log.v(TAG, "onCreateDialog(id:" + id + ")");
        Dialog dialog = null;

        try {
            if (mSurfaceInstance != null) {
                // The surface gets the first chance to build a dialog for this id.
                dialog = mSurfaceInstance.onCreateDialog(id, args);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) Log.e(TAG, "onCreateDialog exception message=" + e.getLocalizedMessage());
        }

        // When the surface returns null, throws or is absent, the platform's default is used.
        if (dialog == null) {
            dialog = super.onCreateDialog(id, args);
        }
        return dialog;
    }

    /**
     * スリープ復帰受信リスナ
     */
    protected BroadcastReceiver mUserPresentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // Only ACTION_USER_PRESENT is registered, so this fires when the device is unlocked
            // and tells ImageLinkUtil to reactivate.
            if (action.equals(Intent.ACTION_USER_PRESENT)) { //スリープ復帰
                ImageLinkUtil.onActivate();
            }
        }
    };

    //////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////
    //////////////////////////// ここから他文脈 //////////////////////////////
    //////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////

    /**
     * スプラッシュActivity表示
     *
     * @param  context
     * @param  surfacetype
     */
    public static void showSplashActivity(Context context, int surfacetype)
    {
        // Static, so any context can ask for a surface type; DEBUG is static for this reason.
        if(DEBUG) Log.v(TAG, "showSplashActivity(surfaceType:" + surfacetype + ")");

        try{
            Intent intent = new Intent(context, SplashActivity.class);
            // The target type travels in the extra: a running instance reads it in onNewIntent and
            // a new instance reads it in onCreate.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(SplashActivity.SURFACE_TYPE_EXTRA, surfacetype);
            context.startActivity(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if(DEBUG) Log.e(TAG, "showSplashActivity exception message=" + e.getLocalizedMessage());
        }

    }

    /**
     * 本体設定Activity表示
     */
    public void showSettingActivity()
    {
        if(DEBUG) Log.v(TAG, "showSettingActivity");

        try{
            Intent intent = new Intent( SplashActivity.this,
                                SettingActivity.class );
            // The settings activity receives the surface type shown right now.
            intent.putExtra( SURFACE_TYPE_EXTRA, getCurrentSurfaceType() );
            startActivity(intent);
            // Set only after startActivity returns, so a failed launch leaves mNextRun false and
            // the next leave still counts as home.
            mNextRun = true;
        }

        catch (Exception e)
        {
            e.printStackTrace();
            if(DEBUG) Log.e(TAG,"showSettingActivity exception message="+e.getLocalizedMessage());
        }

    }

    /**
     * プッシュ受信Activity表示
     */
    public void showPushReceptionActivity()
    {
        if(DEBUG) Log.v(TAG, "showPushReceptionActivity");

        try{
            Intent intent = new Intent( SplashActivity.this,
						PushReceptionActivity.class );
            startActivity(intent);
            // As in the other show* methods, mNextRun keeps the coming pause from being treated as
            // a home leave.
            mNextRun = true;
        }

        catch (Exception e)
        {
            e.printStackTrace();
            if(DEBUG) Log.e(TAG,"showPushReceptionActivity exception message="+e.getLocalizedMessage());
        }

    }

    /**
     * 一括選択画像取り出し画面Activity表示
     */
    public void showPullMultiImageActivity()
    {
        if(DEBUG) Log.v(TAG, "showPullMultiImageActivity");

        try{
            Intent intent = new Intent( SplashActivity.this,
                                PullMultiImageActivity.class );
            startActivity(intent);
            mNextRun = true;
        }

        catch (Exception e)
        {
            e.printStackTrace();
            if(DEBUG) Log.e(TAG,"showPullMultiImageActivity exception message="+e.getLocalizedMessage());
        }
    }

    /**
     *RC窓口画面Activity表示
     */
    public void showRemoteCaptureActivity(){
        if(DEBUG) Log.v(TAG, "showRemoteCaptureActivity");

        try{
            Intent intent = new Intent( SplashActivity.this,
                               ForRC_CaptureActivity.class );
            startActivity(intent);
            mNextRun = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if(DEBUG) Log.e(TAG,"showRemoteCaptureActivity exception message="+e.getLocalizedMessage());
        }
    }



    /**
     * ViewでTapされたときに呼ばれるメソッド
     *
     * @param  view
     */
    public void clickedView( View view )
    {
        if (DEBUG) Log.v(TAG, "clickedView() mSurfaceType=" + getCurrentSurfaceType());

        try {
            if (mSurfaceInstance != null){
                // Each tap is forwarded to the current surface; taps made with no surface attached
                // are ignored.
                mSurfaceInstance.onClickView(view);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (DEBUG) Log.e(TAG, "clickedView exception message=" + e.getLocalizedMessage());
        }

    }

    /**
     * 表示中の画面タイプ取得
     *
     * @return  画面タイプ
     */
    public int getCurrentSurfaceType()
    {
        // DUMMY_VIEW is returned both when no surface is attached and when asking the surface
        // throws.
        int surfaceType = SurfaceType.DUMMY_VIEW;
        try {
            if (mSurfaceInstance != null) {
                surfaceType = mSurfaceInstance.getSurfaceType();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) Log.e(TAG, "getCurrentSurfaceType exception message=" + e.getLocalizedMessage());
        }
        return surfaceType;
    }

    /**
     * タッチ接続中表示の切り替え
     * Visibilityの設定を伴う
     *
     * @param  tatchNow
     */
    public void changeNfcTouchConnectedSurface(boolean tatchNow ) {

        // true shows the wait overlay and hides all three containers; false hides the overlay and
        // shows only the container that matches the current type, splash for unknown types.
        int eulaVisibility = View.INVISIBLE ;
        int splashVisibility = View.INVISIBLE ;
        int mainVisibility = View.INVISIBLE ;

        if( tatchNow ) {
            // タッチ接続実行とともの処理
            // NFC接続中、カメライメージ表示を無効化し、砂時計画像を表示する
            nfcMultiWaitContainer.setVisibility(View.VISIBLE);

        } else {
            nfcMultiWaitContainer.setVisibility(View.INVISIBLE);

            switch (getCurrentSurfaceType()) {
                case SurfaceType.EULA_VIEW:
                    eulaVisibility = View.VISIBLE;
                    break;

                case SurfaceType.SPLASH_VIEW:
                    splashVisibility = View.VISIBLE ;
                    break;

                case SurfaceType.SEARCH_VIEW:
                case SurfaceType.CONNECTED_VIEW:
                    mainVisibility = View.VISIBLE ;
                    break;

                default:
                    splashVisibility = View.VISIBLE ;
                    break;
            }
        }

        mainContainer.setVisibility(mainVisibility);
        splashContainer.setVisibility(splashVisibility);
        eulaContainer.setVisibility(eulaVisibility);
    }

    private void switchSurface(int surfaceType, Bundle bundle) {
        // Runs when a bundle is supplied (restoring state) or the type differs; asking for the
        // type already shown with no bundle does nothing.
        if ((bundle != null) || (getCurrentSurfaceType() != surfaceType)) {
            // Captured before the old surface is detached, so the new surface learns where it came
            // from.
            mOldSurfaceType = getCurrentSurfaceType();
            int mainVisibility = View.INVISIBLE ;
            int splashVisibility = View.INVISIBLE ;
            int eulaVisibility = View.INVISIBLE ;
            if (mSurfaceInstance != null) {
                mSurfaceInstance.onDetach();
                mSurfaceInstance = null;
            }
            switch (surfaceType) {
                case SurfaceType.EULA_VIEW:
                    mSurfaceInstance = new EulaSurface();
                    eulaVisibility = View.VISIBLE;
                    break;
                case SurfaceType.SPLASH_VIEW:
                    mSurfaceInstance = new SplashSurface();
                    splashVisibility = View.VISIBLE;
                    break;
                case SurfaceType.SEARCH_VIEW:
                    mSurfaceInstance = new SearchSurface();
                    mainVisibility = View.VISIBLE ;
                    break;
                case SurfaceType.CONNECTED_VIEW:
                    mSurfaceInstance = new ConnectedSurface();
                    mainVisibility = View.VISIBLE ;
                    break;
                // Unknown values, DUMMY_VIEW included, get a splash surface, while
                // mDeepSurfaceType below is compared with the raw value, so -1 never raises it.
                default:
                    mSurfaceInstance = new SplashSurface();
                    splashVisibility = View.VISIBLE;
                    break;
            }
            // Attach runs after the surface is built and before the containers change, passing the
            // previous type and any saved bundle.
            mSurfaceInstance.onAttach(this, mOldSurfaceType, bundle);
            // Only grows: EULA then splash then search leaves it at 2, and going back to splash
            // keeps 2.
            if (mDeepSurfaceType < surfaceType) {
                mDeepSurfaceType = surfaceType;
            }

            // Exactly one container becomes visible, chosen by the switch above.
            mainContainer.setVisibility(mainVisibility);
            splashContainer.setVisibility(splashVisibility);
            eulaContainer.setVisibility(eulaVisibility);

            // 画面遷移して、タッチ接続関連の表示にはなってないものとする
            nfcMultiWaitContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Initialises the EDSDK through the application object and logs app, RC and SDK versions;
     * failures are printed and otherwise ignored.
     */
    private void initialER(){
        if (DEBUG) Log.v(TAG, "initialER");

        ///////////////////////////////////////////////////////
        //EDSDK初期化
        try {
            ((ForDC_TheApp) getApplication()).InitEDSDK(null);
        }
        catch( Exception e ) {
            e.printStackTrace();
        }

        ///////////////////////////////////////////////////////
        //SDK/RC/CWのバージョン情報をログに吐く
        String packegeName = getPackageName();
        // Kept as the logged app version when the package lookup fails.
        String strCwVersion = "[FAILED]obtain version.";
        PackageInfo packegeInfo = null;
        try {
            packegeInfo = getPackageManager().getPackageInfo(packegeName,
                PackageManager.GET_META_DATA);
            strCwVersion = packegeInfo.versionName;
        }
        catch(PackageManager.NameNotFoundException e) {
        }

        String strRcVersion = RC4CW.getRCVersion();
        String strAESdkVersion = RC4CW.getSDKVersion();

        // The string is built on every resume but written to the log only when DEBUG is on.
        String strVersionLog = String.format(
                "\n" +
                "********************************\n"+
                "* [CW    Ver]%s\n" +
                "* [RC    Ver]%s\n" +
                "* [AESDK Ver]%s\n" +
                "********************************\n"
                ,
                strCwVersion, strRcVersion, strAESdkVersion);

        if( DEBUG == true) {
            Log.v( TAG, strVersionLog );
        }
    }

    /**
     * Counterpart of initialERt, called at the start of onPause; an exception is only printed.
     */
    private void deinitialER(){
        if (DEBUG) Log.v(TAG, "deinitialER");

        ///////////////////////////////////////////////////////
        //EDSDK終了
        try {
            ((ForDC_TheApp) getApplication()).ExitEDSDK(null);
        }
        catch( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onResume only while a surface exists. ERROR shows the surface's error dialog for
     * the shared error code; SUCCESS switches to the type in the stored NFC intent's extra,
     * defaulting to the current type; any other status does nothing.
     */
    private void checkNfcStatus(CmnInfo.TouchConnectionStatus.Status nfcStatus){
        if( nfcStatus == CmnInfo.TouchConnectionStatus.Status.ERROR ) {
            if( CmnInfo.TouchConnectionStatus.errorcode == CmnInfo.TouchConnectionStatus.ErrorCode.NFC_PASSIVE_CAMERA ){
                if(DEBUG) Log.w(TAG,"14S1 Camera");
            }
            if(DEBUG) Log.w(TAG,"ERROR : " + CmnInfo.TouchConnectionStatus.errorcode );

            mSurfaceInstance.showConnectionErrDialog( CmnInfo.TouchConnectionStatus.errorcode );

        } else if (nfcStatus == CmnInfo.TouchConnectionStatus.Status.SUCCESS) {
            if(DEBUG) Log.e(TAG, "SUCCESS" );

            final int currentSurfaceType = getCurrentSurfaceType();
            int nextSurfaceType = mNfcCon.getNfcIntent().getIntExtra(
                    SplashActivity.SURFACE_TYPE_EXTRA, currentSurfaceType);
            if (nextSurfaceType != currentSurfaceType) {
                switchSurface(nextSurfaceType, null);
            }
        }
    }

    /**
     * Reports an error only on a later resume of the connected view. Trace: first resume on it
     * sets the shown flag and returns false; a non-home pause sets isEnabledErrorMessage; the next
     * resume with the camera RUN and the surface NEUTRAL returns true. Any other screen resets the
     * flag.
     */
    private boolean isCameraConnected() {
        boolean showError = false;
        if (getCurrentSurfaceType() != SurfaceType.CONNECTED_VIEW) {
            CmnInfo.setShownConnectedSurface( false );
        } else if (!CmnInfo.isShownConnectedSurface()) {
            CmnInfo.setShownConnectedSurface( true );
        } else if (cameraInfo.getStatus() == CameraStatusType.RUN) {
            // The cast depends on the current type being CONNECTED_VIEW, which switchSurface
            // always pairs with a ConnectedSurface.
            ConnectedSurface _connectedSurface = (ConnectedSurface) mSurfaceInstance;
            if ((_connectedSurface.getCurrentSurfaceStatus() ==
                ConnectedSurface.SurfaceStatus.NEUTRAL) && isEnabledErrorMessage) {
                 showError = true;
            }
        }
        return showError;
    }

}
