/*
 * Provides the common lifecycle, camera-connection handling and bottom menu bar helpers for the
 * app's screen activities. onCreate gives the application context to the utility classes and
 * records the orientation. onStart and onResume check the connection and camera state. Unless the
 * subclass's isPushKeepActivity keeps the screen while CameraInfo holds a last status other than
 * NONE, they open SplashActivity and finish. onResume registers an unlock receiver and makes this
 * activity the connection and GPS listener, and onPause unregisters the receiver, so the two calls
 * must stay paired. A disconnect notice drops push and pull listeners, shows a toast and returns
 * to the search splash screen.
 */
package jp.co.fenrovex.ic.camcomapp.cw.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraStatusType;
import jp.co.fenrovex.ic.camcomapp.cw.gpsloger.GpsLogerService;
import jp.co.fenrovex.ic.camcomapp.cw.listener.GpsEventListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.GpsEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ImageLinkConnectListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ImageLinkConnectionNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PullEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PushEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.service.ImageLinkUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;

/**
 * Baseクラス
 * 各ViewActivity共通の動作について記述
 */
public abstract class BaseActivity extends Activity implements ImageLinkConnectListener, GpsEventListener, ImageActivityInterface {

    /**
     * Read once when the class loads; every verbose log call in this class is gated on it.
     */
    private static boolean DEBUG = CmnUtil.getLogStatus();
    private static String TAG = "BaseActivity";

    // 画面の向き
    protected int currentOrientation = Configuration.ORIENTATION_UNDEFINED;
    // フォアグラウンドフラグ
    protected boolean isForeground = false;

    /**
     * onStart asks this singleton whether a link connection currently exists.
     */
    private ImageLinkConnectionNotifier ilcNotifier = ImageLinkConnectionNotifier.getInstance();    // 接続状態取得用通知クラス

    // 転送中.
    protected enum GettingPhase { NEUTRAL, TRANSCORDING, RECEIVING_WITHOUT_TRANSCORDING, RECEIVING_AFTER_TRANSCORDING }
    /**
     * Only updateGettingPhase advances this from NEUTRAL, and this class never sets it back to
     * NEUTRAL.
     */
    protected GettingPhase gettingPhase = GettingPhase.NEUTRAL;

    // ----------------------------------------------------
    // アクティビティライフサイクルのオーバーライド
    // ----------------------------------------------------

    /**
     * Activityクラス　onCreate()を上書きします.
     * プロセスが完全に破棄された場合も初期化処理が実行されます.
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DEBUG) {
            Log.v(TAG, "onCreate(savedInstanceState:" + savedInstanceState + ")");
        }
        // 共通設定の初期化
        CmnUtil.setApplicationContext(getApplicationContext());
        // Both utility classes get the application context rather than this activity.
        ImageLinkUtil.setApplicationContext(getApplicationContext());
        
		// ブロックカメラ解除
		CmnUtil.setBlockCameraStatus(false);

        // 向きの初期化処理
        Configuration config = getResources().getConfiguration();
        // Captured here so currentOrientation is valid before onResume refreshes it;
        // onConfigurationChanged keeps it current afterwards.
        currentOrientation = config.orientation;
        isForeground = false;
    }

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if (DEBUG) {
			Log.v(TAG, "onDestroy");
		}

		isForeground = false;
        // 復帰回避フラグを解除  
        CmnUtil.setBlockCameraStatus(false);		
	}

    /**
     * アクティビティ開始
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (DEBUG) Log.v(TAG, "onStart");
        
        try {
            boolean keepActivityFlg = isPushKeepActivity();
            // The keep flag survives only when the subclass asks for it and the last camera status
            // is not NONE. For example, a keep request with last status NONE becomes false, so the
            // splash check below applies.
            if (((keepActivityFlg == true) && (CameraInfo.getLastStatus() != CameraInfo.CameraStatus.NONE)) == false) {
            		keepActivityFlg = false;
            }

            // With no link connection and no keep, the push and pull listeners are removed before
            // this activity is replaced by the splash screen.
            if (ilcNotifier.isConnect()==false && keepActivityFlg==false) {
                // スプラッシュ表示
                PushEventNotifier.getInstance().removePushStartEndListener();
                PushEventNotifier.getInstance().removePushReceptionListener();
                PullEventNotifier.getInstance().removePullEventListener();
                
                // The app status picks the splash mode: true opens the search view, false opens
                // the plain splash view.
                if (CmnUtil.getAppStatus()) {
                    SplashActivity.showSplashActivity(this, SplashActivity.SurfaceType.SEARCH_VIEW);
                }
                else {
                    SplashActivity.showSplashActivity(this, SplashActivity.SurfaceType.SPLASH_VIEW);
                }
                // 自身をfinish
                finish();
            }
        }
        catch (Exception e){
            // Exceptions are caught and logged, so onStart still returns normally and the activity
            // stays open.
            e.printStackTrace();
            if (DEBUG) Log.e(TAG, "onStart exception message=" + e.getLocalizedMessage());
        }
    }

    /**
     * アクティビティ停止
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (DEBUG) {
            Log.v(TAG, "onStop");
        }

        isForeground = false;
    }

    /**
     * アクティビティ再開
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (DEBUG) {
            Log.v(TAG, "onResume");
        }

        try {

            // Registered on every resume and unregistered in onPause; each registration needs that
            // matching unregister.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            registerReceiver(mUserPresentReceiver, intentFilter);

            //カメラ接続状態判定.
            CameraInfo info = CameraInfo.getInstance();
            
            boolean keepActivityFlg = isPushKeepActivity();
            if (((keepActivityFlg == true) && (CameraInfo.getLastStatus() != CameraInfo.CameraStatus.NONE)) == false) {
            		keepActivityFlg = false;
            }
            
            // Unlike onStart, this tests the camera status RUN rather than the link connection,
            // with the same keep rule.
            if (info.getStatus() != CameraStatusType.RUN && keepActivityFlg==false) {
                if (DEBUG) {
                    Log.v(TAG, "onResume() not run camera status");
                }
                // カメラから切断されている場合SplashActivityを表示して終了
                SplashActivity.showSplashActivity(this, SplashActivity.SurfaceType.SPLASH_VIEW);
                // The early return skips listener registration and leaves isForeground false.
                finish();
                return;
            }

            // From here on, connection and GPS events are delivered to this activity, for example
            // disconnect or batteryStatusNotify overrides in subclasses.
            ImageLinkConnectionNotifier.getInstance().setListener(this);
            GpsEventNotifier.getInstance().setGpsEventListener(this);
        }
        catch (Exception e){
            e.printStackTrace();
            if (DEBUG) Log.e(TAG, "onResume exception message=" + e.getLocalizedMessage());
        }

        // 向きの初期化処理
        Configuration config = getResources().getConfiguration();
        currentOrientation = config.orientation;

        // Also reached when the try block threw, because the exception is caught above.
        isForeground = true;
    }

    /**
     * When the device is unlocked (ACTION_USER_PRESENT), calls ImageLinkUtil.onActivate.
     */
    protected BroadcastReceiver mUserPresentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                ImageLinkUtil.onActivate();
            }
        }
    };

    /**
     * アクティビティ休止
     */
    @Override
    protected void onPause() {
        super.onPause();
        
        if (DEBUG) {
            Log.v(TAG, "onPause");
        }

        isForeground = false;

        // Pairs with the registerReceiver call in onResume.
        unregisterReceiver(mUserPresentReceiver);
    }

    // ----------------------------------------------------
    // 向き変更時の処理
    // ----------------------------------------------------

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // 上部処理
        super.onConfigurationChanged(newConfig);

        // 向きのセット
        currentOrientation = newConfig.orientation;
    }
    // ----------------------------------------------------
    // イベントリスナー
    // ----------------------------------------------------

    /**
     * カメラとの接続
     */
    public void connect() {
        if (DEBUG) {
            Log.v(TAG, "connect");
        }
    }

    /**
     * versionStatus, capabilityInfo and the similar callbacks below only log here; subclasses
     * override them when they need the event.
     */
    public void versionStatus() {
        if (DEBUG) {
            Log.v(TAG, "versionStatus");
        }
    }

    public void capabilityInfo() {
        if (DEBUG) {
            Log.v(TAG, "capabilityInfo");
        }
    }

    /**
    * カメラとの切断通知
    */
    public void disconnect() {

        if (DEBUG) {
            Log.v(TAG, "disconnect");
        }

        // Listener removal and the toast share one try block, so a failure skips whatever follows
        // it. The save count reset and the search splash still run afterwards.
        try {
            PushEventNotifier.getInstance().removePushStartEndListener();

            PushEventNotifier.getInstance().removePushReceptionListener();

            PullEventNotifier.getInstance().removePullEventListener();
            
            // カメラとの接続が切断されました。
            String strDisConnect = getString(R.string.Message_UIAlert_Disconnect);
            CmnUtil.showToast(this, strDisConnect, Toast.LENGTH_SHORT, true);
        }
        catch (Exception e){
            e.printStackTrace();
            if (DEBUG) Log.e(TAG, "disconnect exception message=" + e.getLocalizedMessage());
        }

        CmnUtil.resetSaveCount();

        // スプラッシュ表示
        SplashActivity.showSplashActivity(this, SplashActivity.SurfaceType.SEARCH_VIEW);
    }

    /**
    * カメラの認証結果通知
    */
    public void resultStatusNotify(boolean result)
    {
    }
    
    /**
    * カメラ名の確認コマンド応答
    */
    public void updateCameraName() {
        if (DEBUG) {
            Log.v(TAG, "updateCameraName");
        }
    }

    /**
    * バッテリー残量と操作選択情報通知
    */
    public void batteryStatusNotify() {
        if (DEBUG) {
            Log.v(TAG, "batteryStatusNotify");
        }

        // 位置情報ログ自動取得
        if (CmnUtil.getBatteryStatus() && CmnUtil.getGpsServiceStatus()) {
            // 内部処理をメインスレッドと同期させるため
            // オーナースレッドのMessageQueueに要求をポストして実行させる
            Handler handler = new Handler();
            // Runs only when both the battery status and the GPS service status are true. new
            // Handler() binds to the calling thread's Looper, so the stop of GpsLogerService and
            // the end-of-log message run later on that thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (DEBUG) Log.i(TAG, "stopService - GpsLogerService");
                    Intent intent = new Intent(BaseActivity.this, GpsLogerService.class);
                    stopService(intent);
                    CmnUtil.showMessage(BaseActivity.this, R.string.Message_UILabel_Alert_EndLocationLog, false, false);
                }
            });
        }
    }

    /**
    * 送信要求通知
    */
    public void needsStartPullNotify() {
        if (DEBUG) {
            Log.v(TAG, "needsStartPullNotify");
        }
    }

    public void cancelSendGpsNotify() {
        if (DEBUG) {
            Log.v(TAG, "cancelSendGpsNotify");
        }
    }

    /**
     * Empty hook for subclasses.
     */
    public void flashedLogingFileNotify() {
    }

    /**
     * メニューバーをセットする
     *
     * @param holder
     * @param menuBarId
     * @return menu
     */
    protected View makeMenuBar(ViewGroup holder, int menuBarId){

        // Clearing first leaves only the new bar in the holder. inflate with a root attaches the
        // layout and returns that root, so the holder itself is returned.
        holder.removeAllViews();

        View menu = this.getLayoutInflater().inflate(menuBarId, holder);

        return menu;
    }

    /**
     * メニューバーのボタンアイコンのサイズを指定サイズ分のサイズに変更する
     * (values-hdpi,values-mdpiでの差分吸収用)
     *
     * @param button ボタンオブジェクト
     * @param resizeWidth 幅
     * @param resizeHeight 高さ
     */
    protected void resizeActionButtonImage(Button button, int resizeWidth, int resizeHeight) {

        if (button == null) return;

        // The array is ordered left, top, right, bottom. The loop keeps the last non-null entry.
        // For example, icons at left and top leave index 1, and the left icon is dropped by
        // setCompoundDrawables below. The button is expected to have at least one compound
        // drawable.
        Drawable[] drawables = button.getCompoundDrawables();
        Drawable targetDrawable = null;
        int targetPos = 0, i = 0;
        // ボタンから画像データ取得
        for (Drawable d : drawables) {
            if (d != null) {
                // Detaches each drawable from the button before it is re-set.
                d.setCallback(null);
                targetPos = i;
                targetDrawable = d;
            }
            i++;
        }

        // setBounds combined with setCompoundDrawables, rather than the intrinsic-bounds variant,
        // makes the given size take effect.
        targetDrawable.setBounds(0, 0, resizeWidth, resizeHeight);
        button.setCompoundDrawables(
                targetPos == 0 ? targetDrawable:null,
                targetPos == 1 ? targetDrawable:null,
                targetPos == 2 ? targetDrawable:null,
                targetPos == 3 ? targetDrawable:null);
    }

    /**
     * 下部バーを選択バーに切り替えます
     * 子クラスのhideBottonBarオーバーライド後に下記のメソッドを呼ぶようにしてください
     * 
     * @param bottomBarId
     */
    protected void openMenuBar(int bottomBarId){
        // A negative id skips hiding, for screens without a separate bottom bar.
        if(bottomBarId>=0){
            View bottomBar = findViewById(bottomBarId);
            if(bottomBar!=null) bottomBar.setVisibility(View.GONE);
        }
        
        LinearLayout bottomSelectedBar = (LinearLayout)findViewById(R.id.menuBarHolder);
        // Runs only when the holder exists and is hidden, so repeated calls don't rebuild an open
        // bar.
        if(bottomSelectedBar!=null && bottomSelectedBar.getVisibility()!=View.VISIBLE){

            bottomSelectedBar.setVisibility(View.VISIBLE);
            
            // Subclasses first fill the holder through updateMenuBar, then set the button states
            // on those buttons.
            updateMenuBar(bottomSelectedBar);
            updateMenuBarButtonStatus();
        }
    }

    /**
     * 下部メニューバーを選択バーを非表示にします。
     * 下部メニューバーがない場合は２つ目の引数を指定した上で実行してください。
     * 
     * @param bottomBarId
     * @param isBottombarInvisible
     */
    protected void closeMenuBar(int bottomBarId, boolean isBottombarInvisible){

        // isBottombarInvisible true keeps the bottom bar hidden instead of restoring it.
        if (bottomBarId >= 0) {

            View bottomBar = findViewById(bottomBarId);
            if (bottomBar != null) {
                if (isBottombarInvisible) {
                    bottomBar.setVisibility(View.GONE);
                } else {
                    bottomBar.setVisibility(View.VISIBLE);
                }
            }
        }

        LinearLayout bottomSelectedBar = (LinearLayout)findViewById(R.id.menuBarHolder);
        // The holder is emptied as well as hidden, so the next openMenuBar rebuilds it through
        // updateMenuBar.
        if( bottomSelectedBar.getVisibility()==View.VISIBLE ){
            bottomSelectedBar.removeAllViews();
            bottomSelectedBar.setVisibility(View.GONE);
        }

    }

    /**
     * メニューバーのボタンの状態を制御します
     * 
     * @param aEnabled
     * @param aButton
     * @param aParentFrameLayoutId
     */
    protected void setEnabledForMenuBarButton(boolean aEnabled, Button aButton, int aParentFrameLayoutId){

        if(aButton!=null){
            aButton.setEnabled(aEnabled);
        }

        // Both overloads differ only in the button type and share this frame update.
        setEnabledFrameLayoutForMenuBarButton(aEnabled, aParentFrameLayoutId);
    }

    /**
     * メニューバーのボタンの状態を制御します
     * 
     * @param aEnabled
     * @param aButton
     * @param aParentFrameLayoutId
     */
    protected void setEnabledForMenuBarButton(boolean aEnabled, ImageButton aButton, int aParentFrameLayoutId){

        if(aButton!=null){
            aButton.setEnabled(aEnabled);
        }

        setEnabledFrameLayoutForMenuBarButton(aEnabled, aParentFrameLayoutId);
    }

    /**
     * メニューバーのボタンの状態を制御します
     * 
     * @param aEnabled
     * @param aParentFrameLayoutId
     */
    private void setEnabledFrameLayoutForMenuBarButton(boolean aEnabled, int aParentFrameLayoutId){

        FrameLayout frame = (FrameLayout)findViewById(aParentFrameLayoutId);

        if(frame!=null){
            frame.setEnabled(aEnabled);
            Drawable drawable = frame.getForeground();
            if(drawable!=null){
                // Alpha runs from 0 to 255. Enabled gives 0, which hides the foreground overlay.
                // Disabled gives 153, drawing it about 60% opaque over the button.
                int alpha = ( aEnabled ? 0 : 153 );
                drawable.setAlpha(alpha);
            }
        }
    }

    /**
     * 子クラスのメニューバーボタン状態更新メソッド
     * 【仕様】
     * 子クラスごとに選択バーの構成が異なる為、選択バーのボタンは上記のメソッドのパラメータを指定して
     * ポリモーフィズムの概念で状態を更新します。
     * 
     * @param aContainer
     * @return
     */
    protected View updateMenuBar(ViewGroup aContainer){
        // Default returns null; openMenuBar ignores the return value.
        return null;
    }

    /**
     * 子クラスのメニューバーボタン状態更新メソッド
     * 【仕様】
     * 各画面毎にボタン状態が異なる為、上記のメソッドよりも紐づく
     * 
     *
     */
    protected void updateMenuBarButtonStatus(){ }

	/**
	 * プッシュのKeepActivity判別用
	 */
	abstract protected boolean isPushKeepActivity() ;
    
    /**
     * ステートのセット
     *
     * @param aToBeTransCoding
     */
    protected void updateGettingPhase(boolean aToBeTransCoding) {

        // NEUTRAL with true becomes TRANSCORDING, and NEUTRAL with false becomes
        // RECEIVING_WITHOUT_TRANSCORDING. TRANSCORDING with false becomes
        // RECEIVING_AFTER_TRANSCORDING. For example, the calls true, true, false end in
        // RECEIVING_AFTER_TRANSCORDING.
        if (gettingPhase==GettingPhase.NEUTRAL){
            if (aToBeTransCoding) gettingPhase = GettingPhase.TRANSCORDING;
            else gettingPhase = GettingPhase.RECEIVING_WITHOUT_TRANSCORDING;
        }
        else if (gettingPhase == GettingPhase.TRANSCORDING){
            if(aToBeTransCoding==false) gettingPhase = GettingPhase.RECEIVING_AFTER_TRANSCORDING;
        }
        // それ以外はステートを更新しない
    }

    /**
     * ドロップシャドウ用のビットマップを作成する。
     * アニメーションでビットマップを取り扱う場合、アニメーション中レイヤーの一番上に表示を
     * するので、同じビットマップイメージのドロップシャドウ付きを使わないと表現が崩れる。
     * 
     * @param width  生成ビットマップの幅
     * @param height 生成ビットマップの高さ
     * @param dropShadowRadius ドロップシャドウの幅　ピクセル単位
     * @param dropShadowColor ドロップシャドウの色
     */
    protected Bitmap createDropShadowBitmap(int width, int height, int dropShadowRadius, int dropShadowColor) {
        
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(dropShadowColor); 
        // The shadow has zero offset and the fill's own color, so the blur spreads evenly on every
        // side.
        paint.setShadowLayer(dropShadowRadius, 0, 0, dropShadowColor);
        
        // A new ARGB_8888 bitmap starts fully transparent, so only the rectangle and its shadow
        // are visible.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The rectangle is inset by the radius so the blur fits inside the bitmap. For example,
        // 100x80 with radius 10 draws from (10,10) to (90,70).
        Rect shadowRect = new Rect(dropShadowRadius, dropShadowRadius,
            width - dropShadowRadius, height - dropShadowRadius);
        canvas.drawRect(shadowRect, paint);
        
        return bitmap;
    }

    // ----------------------------
    //  メニュータップ処理
    // ----------------------------
    public void onSelectAllImages(final View button) {
        // These menu tap handlers only log; subclasses with the matching buttons override them.
        if (DEBUG) {
            Log.i(TAG, "onSelectAllImages - super method called");
        }
    }

    public void onEditClicked(View view) {
        if (DEBUG) {
            Log.i(TAG, "onEditClicked - super method called");
        }
    }

    public void onShareClicked(View view) {
        if (DEBUG) {
            Log.i(TAG, "onShareClicked - super method called");
        }
    }

    public void onOpaClicked(View view) {
        if (DEBUG) {
            Log.i(TAG, "onOpaClicked - super method called");
        }
    }

    public void onSaveClicked(View view) {
        if (DEBUG) {
            Log.i(TAG, "onSaveClicked - super method called");
        }
    }
}
