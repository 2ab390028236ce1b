/*
 * Drives the screen shown while images arrive from the camera in push mode. In onResume it
 * registers itself with PushEventNotifier, then turns start, thumbnail, original-data, total-count
 * and end callbacks into updates of shared counters in CmnUtil and of the thumbnail, caption and
 * progress bar. Most callbacks do nothing unless CmnUtil's during-push flag is set; pushStart
 * raises it unless camera start is blocked, and pushEnd lowers it. Thumbnails are decoded from the
 * path stored in CmnUtil, tagged with overlay flags for ImageOverView and fitted to the display
 * with a surrounding DropShadowView. When a push ends, or when the app is neither running nor
 * receiving, control passes to the single-image screen or the splash screen.
 */
package jp.co.fenrovex.ic.camcomapp.cw.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraStatusType;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataManager;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PushEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PushReceptionListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PushStartEndListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ReceptionThumbnailData;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ViewEventListener;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestCommand;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.ImageOverView;

/**
 * Pushモード 受信中表示画面クラス
 * <pre>
 * CameraWirelessAppのPushモード 受信中表示画面を
 * 制御するクラス
 * </pre>
 */
public class PushReceptionActivity extends BaseActivity implements PushStartEndListener,
        PushReceptionListener, ViewEventListener {
    /**
     * Read once when the class is loaded, so a later change to the log setting does not reach this
     * screen until the class is loaded again.
     */
    private static boolean DEBUG = CmnUtil.getLogStatus();
    private static String TAG = "PushReceptionActivity";

    /**
     * Shared singleton; onCreate and onResume compare its status with CameraStatusType.RUN to
     * decide whether this screen may stay up and whether the app status flag is set.
     */
    private static CameraInfo cameraInfo = CameraInfo.getInstance();

    /**
     * Metadata of the most recent thumbnail; null means there is nothing to redraw. It is reset to
     * null on create and whenever control moves to the single-image screen.
     */
    private ReceptionThumbnailData currentReceptionThumbnailData;

    private TextView txt_reception;
    private ProgressBar prg_reception;
    private ProgressBar prg_wait;
    private ImageView img_picture;
    private ImageOverView img_over;

    /**
     * Static caption labels read by updateProgressState, so they must be loaded in onResume before
     * any caption is built.
     */
    private static String rp;
    private static String rpTranscode;

    /**
     * Static flag set by onSaveInstanceState and cleared by onResume; onPause reads it to tell a
     * stop caused from outside from an ordinary one.
     */
    private static boolean homeFlg;
    /**
     * Created with the activity instance, so runnables posted from push callbacks run on that
     * thread's looper, where the views may be changed.
     */
    private final Handler handlerPush = new Handler();

    /**
     * Getter of currentReceptionThumbnailData.</br>
     * @return currentReceptionThumbnailData
     */
    private ReceptionThumbnailData getCurrentReceptionThumbnailData() {
        return this.currentReceptionThumbnailData;
    }

    /**
     * 画面上の各表示部品の参照先を取得
     */
    private void findViews() {
        // img_over draws markers on top of img_picture. These references are used by onResume,
        // onConfigurationChanged and the push callbacks, so they must be looked up before any of
        // those run.
        img_picture = (ImageView)this.findViewById(R.id.img_picture);
        prg_wait = (ProgressBar)this.findViewById(R.id.prg_wait);
        txt_reception = (TextView)this.findViewById(R.id.txt_reception);
        prg_reception = (ProgressBar)this.findViewById(R.id.prg_reception);
        img_over = (ImageOverView) this.findViewById(R.id.img_picture_over);
    }

    /**
     * Setter of currentReceptionThumbnailData.</br>
     * @param currentReceptionThumbnailData Set to currentReceptionThumbnailData
     */
    private void setCurrentReceptionThumbnailData(ReceptionThumbnailData currentReceptionThumbnailData) {
        this.currentReceptionThumbnailData = currentReceptionThumbnailData;
    }

    /**
     * [ライフサイクル] onCreate.</br>
     * アクティビティの生成時処理を行う。
     *
     *  1)プッシュモード 受信中表示画面のリソースを設定
     *  2)デバイスがスマートフォンの場合は、縦画面に切り替え
     *  3)PUSH_WAIT_ACTIVITYが指定されて起動された場合は、
     *    SettingActivityを表示
     *  4)アプリが起動しておらず、プッシュ受信中でもない場合は、
     *    プッシュモード 受信済み表示画面(1枚表示)を表示
     *  5)カメラ状態がプッシュモード以外の場合は、
     *    スプラッシュ画面を表示
     *  6)画面上の各表示部品の参照先を取得
     *  7)自アクティビティのcurrentReceptionThumbnailDataを初期化
     *  8)プッシュ中画面の状態によって、保存終了表示
     * @param savedInstanceState Activityにて記録しているInstance状態
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (DEBUG) {
            Log.v(TAG, "onCreate");
        }
        // ApplicationContextの保存(この後にCmnUtilのメソッドを使用するため先頭)
        CmnUtil.setApplicationContext(this.getApplicationContext());

        // 1)プッシュモード 受信中表示画面のリソースを設定
        setContentView(R.layout.push_reception);

        // 2)デバイスがスマートフォンの場合は、縦画面に切り替え
        CmnInfo cmnInfo = CmnInfo.getInstance();
        // Tablets keep the orientation the system gives them; only phones are locked to portrait.
        if (!cmnInfo.isTabletDevice()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // 3)PUSH_WAIT_ACTIVITYが指定されて起動された場合は、
        //   SettingActivityを表示
        if (getIntent().getBooleanExtra("PUSH_WAIT_ACTIVITY", false)) {
            if (DEBUG) {
                Log.i(TAG, "onCreate() PUSH_WAIT_ACTIVITY is false");
            }
            // The extra is passed on so that SettingActivity also sees that it was opened through
            // the push-wait path.
            Intent intent = new Intent(this, SettingActivity.class);
            intent.putExtra("PUSH_WAIT_ACTIVITY", true);
            startActivity(intent);

            // OSが4.0未満(ICS未満)の場合
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // On ICS and later this activity is not finished and stays below the started
                // screen, so the views are looked up before returning.
                finish();
            }
            findViews();
            return;
        }

        // 4)アプリが起動しておらず、プッシュ受信中でもない場合は、プッシュ受信済み表示画面(1枚表示)を表示
        if (!CmnUtil.getAppStatus() && !CmnUtil.getDuringPush()) {
            if (DEBUG) {
                Log.i(TAG, "onCreate() during push");
            }
            // Hands over to the single-image or splash screen and returns before the views are
            // looked up, so img_picture stays null in this instance.
            showPushSingleImageActivity(null);
            return;
        }

        // 5)カメラ状態がプッシュモード以外の場合は、スプラッシュ画面を表示
        if (cameraInfo.getStatus() != CameraStatusType.RUN) {
            if (DEBUG) {
                Log.i(TAG, "onCreate() not run camera status");
            }
            // Cleared so that nothing stale is drawn if this instance is resumed later; the splash
            // is started without finishing this activity.
            setCurrentReceptionThumbnailData(null);
            SplashActivity.showSplashActivity(this, SplashActivity.SurfaceType.SPLASH_VIEW);

            return;
        }

        // 6)画面上の各表示部品の参照先を取得
        CmnUtil.setAppStatus(true);
        // setAppStatus(true) just above makes the first half of the step 8 condition always true
        // here. The save-end dialog therefore depends only on whether a push is running: with the
        // camera in RUN and no push active, it is shown as soon as the screen is created.
        findViews();

        // 7)自アクティビティのcurrentReceptionThumbnailDataを初期化
        setCurrentReceptionThumbnailData(null);

        // 8)プッシュ中画面の状態によって、保存終了表示
        if (CmnUtil.getAppStatus() && !CmnUtil.getDuringPush()) {
            // プッシュ中でない場合は、SaveEndsDialogを表示
            CmnUtil.showSaveEnd(this, false, false, false, CmnUtil.SaveResultStatus.SUCCESS);
        }
    }

    /**
     * [ライフサイクル] onResume.</br>
     * アクティビティの復帰時処理を行う。
     *
     * プッシュ中画面の状態を復帰
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (DEBUG) {
            Log.v(TAG, "onResume");
        }

        // アプリが起動しておらず、プッシュ受信中でもない場合は、プッシュ受信済み表示画面(1枚表示)を表示
        if (!CmnUtil.getAppStatus() && !CmnUtil.getDuringPush()) {
            if (DEBUG) {
                Log.i(TAG, "onResume() during push");
            }
            showPushSingleImageActivity(null);
            return;
        }

        // Points CmnUtil at this activity so that helpers needing an activity context use this
        // screen while it is in front.
        CmnUtil.setContext(this);
        try {
            // 設定画面表示中でないなら
            if (!CmnUtil.getSettingStatus()) {
                // プログレスバーを表示する
                prg_wait.setVisibility(android.view.View.VISIBLE);
                // While the settings screen is showing, both bars are left in whatever visibility
                // they already had.
                prg_reception.setVisibility(android.view.View.VISIBLE);
            }

            // 各文字列を参照
            rp = getResources().getString(R.string.PushImage_UILabel_ReceiveImageOnNow);
            // Loaded before updateProgressState below, which builds the caption from these two
            // labels.
            rpTranscode = getResources().getString(R.string.Common_UILabel_TranscodeOnNow2);

            // プッシュ中の場合
            if (CmnUtil.getDuringPush()) {
                // プログレスバーを更新
                updateProgressState();
            }

            // Cleared on every resume, so only an onSaveInstanceState after this point can mark
            // the next onPause as a stop from outside.
            homeFlg = false;

            // カメラ情報取得
            if (cameraInfo.getStatus() == CameraStatusType.RUN) {
                // Restores the app status after an outside stop. For example, Home sets homeFlg,
                // onPause clears the status, and on return this line sets it again if the camera
                // is still in RUN. The listener switch and thumbnail redraw that follow let this
                // instance receive callbacks again and repaint the picture released in onPause.
                CmnUtil.setAppStatus(true);
            }

            // Push系ListenerをActivityのものに切り替え
            PushEventNotifier.getInstance().setPushReceptionListener(this);
            // Push系Listenerの設定
            PushEventNotifier.getInstance().setPushStartEndListener(this);
            // プッシュモードのサムネイルの表示
            updateProgressThumbnail(getCurrentReceptionThumbnailData());
        } catch (Exception e) {
            // Any exception while resuming is only printed; the screen keeps whatever state was
            // reached before it.
            e.printStackTrace();
            if (DEBUG) {
                Log.e(TAG, "onResume exception message=" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * [ライフサイクル] onPause.</br>
     * アクティビティの停止時処理を行う。
     *
     * プッシュ受信中画面のリソースを解放
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (DEBUG) {
            Log.v(TAG, "onPause() homeFlg=" + homeFlg);
        }
        // 外的要因で停止される場合(homeFlgが立っている場合)は、アプリ起動フラグを落とす
        if (homeFlg) {
            // Only an outside stop clears the app status, and the next onResume then leaves for
            // the single-image screen unless a push is running or the camera is back in RUN.
            CmnUtil.setAppStatus(false);
        }
        // Releases the decoded bitmap every time the screen leaves the foreground; onResume
        // redraws it from the path kept in CmnUtil.
        clearPreviewPicture();
    }

    /**
     * [ライフサイクル] onSaveInstanceState.</br>
     * 外的要因でのアクティビティ一時停止時処理を行う。
     *
     * 外的要因での停止と判断し、homeFlgをオンにする。
     * @param outState 状態の保存先
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (DEBUG) {
            Log.v(TAG, "onSaveInstanceState");
        }

        // The flag stays set until the next onResume, so the onPause that follows treats this stop
        // as external.
        homeFlg = true;
    }

    /**
     * [ライフサイクル] onConfigurationChanged.</br>
     * Configurationの変更通知を受けて、プッシュ画像のサイズ調整と
     * レイアウトの調整を行う。
     * @param newConfig 新しいConfigurationの情報が通知されるためのインスタンス
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (DEBUG) {
            Log.v(TAG, "onConfigurationChanged");
        }

        // プッシュ画像のサイズ調整とレイアウトの調整
        if ((img_picture.getVisibility() == View.VISIBLE) && img_picture.getDrawable() != null) {
            // Resizing only makes sense when a picture is shown, because the new display width and
            // height feed the fit computation.
            adjustImageViewSize();
        }
    }

    /**
     * プッシュ系メッセージ受信中のActivity遷移についての状態を返す。
     * @return 現在のActivityの状態（FALSE = 設定等できない）
     */
    @Override
    protected boolean isPushKeepActivity() {
        return false;
    }

    /**
     * プレビュー画像のクリア.</br>
     * プレビュー画像のクリア処理を行う。
     */
    private void clearPreviewPicture() {
        // Guards calls made before findViews ran, for example onPause after onCreate returned
        // early through the splash or single-image branch.
        if (img_picture != null) {
            Drawable drawable = img_picture.getDrawable();
            if (drawable != null) {
                // プレビュー画像の解放
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                // The cast assumes a BitmapDrawable, which matches the images this class attaches
                // with setImageBitmap.
                if (bitmap != null) {
                    // Frees the pixel memory right away; the drawable is detached next so the view
                    // never draws a recycled bitmap.
                    bitmap.recycle();
                }
                img_picture.setImageDrawable(null);
            }
        }
    }

    /**
     * [ライフサイクル] dispatchKeyEvent.</br>
     * キーイベント処理を行う。
     *
     * @param event イベント情報
     * @return true: 処理済み（Keyの伝搬を行わない）, false: 未処理（どのコンポーネントも処理しない。Key伝搬はされる）
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Back is consumed only on release, so the user cannot leave this screen with it; the
        // press event still reaches normal dispatch. A long-pressed Menu and every Search event
        // are swallowed as well.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) // BACK キーが押された。
                && (event.getAction() == KeyEvent.ACTION_UP)) { // リリースイベント

            // 処理済み（Keyの伝搬を行わない）
            return true;

        } else if (((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS)
             && event.getKeyCode() == KeyEvent.KEYCODE_MENU) { // MENUキー長押し

            // 処理済み（Keyの伝搬を行わない）
            return true;

        } else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) { // SEARCHキーが押された。
            // 処理済み（Keyの伝搬を行わない）
            return true;
        }

        // All other keys, including the Back press event, follow normal dispatch.
        return super.dispatchKeyEvent(event);

    }

    /**
     * [CameraDisconnectListener] カメラ切断処理.</br>
     * 保存カウントをリセットする。
     */
    @Override
    public void disconnect() {
        // The base class handles the disconnect first; only the save count reset is added here.
        super.disconnect();

        if (DEBUG) {
            Log.v(TAG, "disconnect");
        }
        try {
            // Clears the save counts so that the next connection starts from zero; a failure is
            // only logged.
            CmnUtil.resetSaveCount();
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e(TAG, "disconnect exception message=" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * [CameraDisconnectListener] カメラ通知切断処理.</br>
     * ログ出力のみ行う。
     */
    @Override
    public void noticeDisconnect() {
        if (DEBUG) {
            Log.v(TAG, "noticeDisconnect");
        }
    }

    /**
     * [PushStartEndListener] Push処理開始通知処理.</br>
     * <ul>
     * <li>1)カメラからの開始がブロックされている場合は、無処理
     * <li>2)プッシュ実行フラグアサート(duringPushフラグを立てる）
     * <li>3)保存カウントの初期化
     * <li>4)保存遷移の設定を設定
     * </ul>
     */
    @Override
    public void pushStart() {
        if (DEBUG) {
            Log.v(TAG, "pushStart");
        }
        // When camera start is blocked, the during-push flag is not raised here, so unless it was
        // already set, the reception and end callbacks that follow for this push are all ignored.
        try {

            // 1)カメラからの開始がブロックされている場合は、無処理
            if (CmnUtil.getBlockCameraStatus()) {
                if (DEBUG) {
                    Log.i(TAG, "block push !!");
                }
            } else {
                // 2)プッシュ実行フラグアサート
                CmnUtil.setDuringPush(true);
                // 3)保存カウントの初期化
                CmnUtil.resetSaveCount();
                // 4)保存遷移の設定を設定
                CmnUtil.setNoSaveChange(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e(TAG, "pushStart exception message=" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * [PushStartEndListener] Push処理終了通知処理.</br>
     * <ul>
     * <li>1)Push実行中フラグの検査。もし、既にフラグが降りていたら処理してもしようがないので無処理
     * <li>2)Push実行フラグクリア(duringPushフラグを降ろす）
     * <li>3)UI上のプログレス表示をクリア
     * <li>4)アプリが停止中で正常終了フラグが立っているなら保存ダイアログ点灯
     * <li>5)SaveCountのクリア処理</br>
     * </ul>
     * @param total total count
     * @param index index
     * @param endFlag end flag
     */
    @Override
    public void pushEnd(int total, int index, boolean endFlag) {
        if (DEBUG) {
            Log.v(TAG, "pushEnd(Total:" + total + ", Index:" + index + ", EndFlag:"
                    + endFlag + ")");
        }

        // Each step is wrapped so that a failure in a push callback is logged and does not
        // propagate to the notifier.
        try {
            // 1)Push実行中フラグの検査。もし、既にフラグが降りていたら処理してもしようがないので無処理
            if (!CmnUtil.getDuringPush()) {
                if (DEBUG) {
                    Log.i(TAG, "duringPush==false !!");
                }
            } else {
                // Push実行フラグクリア
                CmnUtil.setDuringPush(false);

                // The anonymous Runnable can only capture a final local, so the parameter is
                // copied.
                final boolean fEndFlag = endFlag;
                // The flag is cleared before this post, so a second pushEnd arriving in the
                // meantime takes the early-exit branch instead of posting twice.
                handlerPush.post(new Runnable() {
                    @Override
                    public void run() {
                        // Fills the bar completely, however far progress had reached. With three
                        // items the max is 300 and the progress becomes 300.
                        int totalSaveCount = prg_reception.getMax();
                        prg_reception.setProgress(totalSaveCount);

                        // The app status is read when the runnable runs, not when pushEnd was
                        // called, so this branch sees any change made in between.
                        if (!CmnUtil.getAppStatus()) { // アクティビティの停止状態を検査
                            // 正常終了フラグが立っているなら保存ダイアログ点灯
                            if (fEndFlag) {
                                CmnUtil.showSaveEnd(PushReceptionActivity.this,
                                        false, false, true, CmnUtil.SaveResultStatus.SUCCESS);
                            } else {
                                // An abnormal end while the app is not running shows no dialog and
                                // only discards the counts.
                                CmnUtil.resetSaveCount();
                            }
                        }

                        // UI上のプログレス表示をクリア
                        prg_wait.setVisibility(android.view.View.INVISIBLE);
                        // Hides both bars after the final fill, whichever branch ran above.
                        prg_reception.setVisibility(android.view.View.INVISIBLE);
                    }
                });

                // With the app running, control moves to the single-image screen straight away;
                // the runnable posted above still runs later on this instance.
                if (CmnUtil.getAppStatus()) {
                    // On a normal end the save counts are kept; only an abnormal end resets them
                    // before the hand-over.
                    if (!fEndFlag) {
                        // 正常終了フラグが立っていないなら保存カウントをリセット
                        CmnUtil.resetSaveCount();
                    }
                    showPushSingleImageActivity(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e(TAG, "pushEnd exception message=" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * [PushReceptionListener] プッシュモードのサムネイル受信通知処理.</br>
     * <pre>
     * 1)Push実行中フラグの検査。もし、既にフラグが降りていたら処理してもしようがないので無処理
     * 2)カメラに於いて保存出来なかったフラグの処理
     * 3)総カウントの設定
     * 4)保存エラーのカウント設定
     * 5)プッシュモードサムネイルパスの設定
     * 6)サムネイルイメージの表示
     * </pre>
     * @param number Total registration number
     * @param index  Number of images selected on the camera
     * @param data ReceptionThumbnailDataクラス
     * @param path Path to the file
     */
    @Override
    public void receptionThumbnail(int number, int index, ReceptionThumbnailData data, String path) {
        if (DEBUG) {
            Log.v(TAG, "receptionThumbnail(number:" + number
                    + ", index:" + index
                    + ", type:" + data.getType()
                    + ", originalWidth:" + data.getOriginalWidth()
                    + ", originalHeight:" + data.getOriginalHeight()
                    + ", geotag:" + data.isGeotag()
                    + ", captureTime:" + data.getCaptureTime()
                    + ", path:" + path
                    + ")");
        }
        try {
            // 1)Push実行中フラグの検査。もし、既にフラグが降りていたら処理してもしようがないので無処理
            if (!CmnUtil.getDuringPush()) {
                if (DEBUG) {
                    Log.i(TAG, "duringPush==false !!");
                }
            } else {
                // pathが無いならカメラ本体上で保存が失敗したという事
                // 2)そのためErrorCountを加算
                boolean result = true;
                // A null or empty path means the camera could not save this item, and
                // updateErrorSaveCount receives false for it.
                if ((path == null) || path.equals("")) {
                    result = false;
                }

                // 動画の種別かどうか
                boolean supportMovie = false;
                // Types 2 and 128 count as movies for the error count; these are also the types
                // that get the RESOLUTION marker in updateProgressThumbnail.
                if (data.getType() == 2 || data.getType() == 128) {
                    supportMovie = true;
                }

                // 3)総カウントの設定
                CmnUtil.setTotalSaveCount(number);
                // 4)保存エラーのカウント設定
                CmnUtil.updateErrorSaveCount(result, supportMovie);
                // 5)プッシュモードサムネイルパスの設定
                CmnUtil.setPushPath(path);
                if (DEBUG) {
                    Log.v(TAG, "receptionThumbnail geotag=" + data.isGeotag());
                }
                // setPushPath must run before updateProgressThumbnail, which reads the path back
                // from CmnUtil rather than taking it as a parameter. The data is kept so that
                // onResume can redraw after onPause released the bitmap.
                setCurrentReceptionThumbnailData(data);
                // 6)サムネイルイメージの表示
                updateProgressThumbnail(getCurrentReceptionThumbnailData());
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e(TAG, "receptionThumbnail exception message=" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * [PushReceptionListener] オリジナルデータ受信通知処理.</br>
     * <pre>
     * 1)Push実行中フラグの検査。もし、既にフラグが降りていたら処理してもしようがないので無処理
     * 2)インデックスが前回と異なるなら、状態をNEUTRALに戻す
     * 3)ステータス画面表示の状態変更
     * 4)プッシュモードのインデックスを設定
     * 5)プッシュモードの進捗状況を設定
     * 6)保存数のカウント設定
     * 7)プッシュ状態の画面表示
     * </pre>
     * @param number Total sent quantity
     * @param index Index of data
     * @param total Total
     * @param progress Progress of data
     * @param preparing Whether it is preparing
     * @param path Save path
     */
    @Override
    public void receptionOriginal(int number, int index, int total, int progress,
            boolean preparing, String path) {
        if (DEBUG) {
            Log.v(TAG, "receptionOriginal(number:" + number
                    + ", index:" + index
                    + ", total:" + total
                    + ", progress:" + progress
                    + ", path:" + path
                    + ")");
        }
        try {
            // 1)Push実行中フラグの検査。もし、既にフラグが降りていたら
            //処理してもしようがないので無処理
            if (!CmnUtil.getDuringPush()) {
                if (DEBUG) {
                    Log.i(TAG, "duringPush==false !!");
                }
            } else {
                // 2)インデックスが前回と異なったら状態をNEUTRALに戻す
                int currentIndex = CmnUtil.getPushIndex();
                // The stored index is compared before setPushIndex overwrites it. Moving from item
                // 2 to item 3 resets the phase before updateGettingPhase(preparing) sets it again;
                // repeated calls for the same index keep the current phase.
                if (currentIndex != index) {
                    // gettingPhase is also read by updateProgressState, which picks the caption
                    // label from it.
                    gettingPhase = GettingPhase.NEUTRAL;
                }

                // 3)ステータス表記の設定
                updateGettingPhase(preparing);

                // 4)プッシュモードインデックスを設定
                CmnUtil.setPushIndex(index);
                // 5)プッシュ進捗を設定
                CmnUtil.setPushProgress(progress);
                //6)保存数のカウント設定
                CmnUtil.setTotalSaveCount(number);

                // UIスレッドで画面表示を更新
                handlerPush.post(new Runnable() {
                    // The view update is posted, so it runs on the handler's thread after the
                    // counters above have been stored.
                    @Override
                    public void run() {
                        // 7)プッシュ状態の画面表示
                        updateProgressState();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e(TAG, "receptionOriginal exception message=" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * [PushReceptionListener] 総タスク数変更通知処理.</br>
     * <pre>
     * 1)Push実行中フラグの検査。もし、既にフラグが降りていたら処理してもしようがないので無処理
     * 2)プッシュモードインデックスの設定
     * 3)プッシュモード進捗状態のリセット
     * 4)保存カウントのクリア
     * 5)保存数のカウント設定
     * 6)状態をGettingPhase.NEUTRALにする
     * 7)状態に応じたプログレスバー表示更新
     * </pre>
     * @param number Total sent quantity
     * @param index Index of data
     */
    @Override
    public void receptionTotalCount(int number, int index) {
        if (DEBUG) {
            Log.v(TAG, "receptionTotalCount(number:" + number
                    + ", index:" + index
                    + ")");
        }
        // The index is reset to 0, so updateProgressState below resizes the bar but leaves the
        // caption as it was until receptionOriginal supplies a positive index.
        try {
            // 1)Push実行中フラグの検査。もし、既にフラグが降りていたら処理してもしようがないので無処理
            if (!CmnUtil.getDuringPush()) {
                if (DEBUG) {
                    Log.i(TAG, "duringPush==false !!");
                }
            } else {
                // 2)プッシュモードインデックスの設定
                CmnUtil.setPushIndex(0);
                // 3)プッシュモード進捗状態のリセット
                CmnUtil.setPushProgress(0);
                // 4)保存カウントのクリア
                CmnUtil.resetSaveCount();
                // 5)保存数のカウント設定
                CmnUtil.setTotalSaveCount(number);
                // 6)状態をGettingPhase.NEUTRALにする
                gettingPhase = GettingPhase.NEUTRAL;
                // 7)状態に応じたプログレスバー表示更新
                updateProgressState();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e(TAG, "receptionTotalCount exception message=" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * 現在のプッシュイメージ(最新の送られてきたもの)の表示.</br>
     * 表示するビットマップはファイルシステムへのアクセスに依存する。また、拡張されている
     * Viewに対して状態も保持させるため、表示とともに拡張のための情報保存も行う。
     * @param data ReceptionThumbnailDataクラス
     */
    private void updateProgressThumbnail(ReceptionThumbnailData data) {
        // onResume passes null until a thumbnail has arrived, so returning here is the normal path
        // on first display.
        if (data == null) {
            if (DEBUG) {
                Log.v(TAG, "updateProgressThumbnail : thumbnailData is null.");
            }
            return;
        }

        // A null or empty path leaves the current picture and markers untouched.
        String path = CmnUtil.getPushPath();
        if ((path != null) && !path.equals("")) {
            // "Push Image Broken"以外
            if (!"Push Image Broken".equals(path)) {
                // The file is decoded at full size; the view is then fitted to its dimensions by
                // adjustImageViewSize.
                Bitmap bitmap = BitmapFactory.decodeFile(path);

                // The old bitmap is recycled only after the new one has been decoded and just
                // before it is attached.
                clearPreviewPicture();
                img_picture.setImageBitmap(bitmap);

                // イメージ上に表示されるオーバーの表示/非表示を計算
                int overViewFlg = 0;
                if (DEBUG) {
                    Log.v(TAG, "updateProgressThumbnail geotag=" + data.isGeotag());
                }
                // Flags are ORed together. A geotagged item of type 2 gets LOCATION, MOVIE and
                // RESOLUTION; type 4 gets RAW only; any type not listed gets only LOCATION, or no
                // flag at all.
                if (data.isGeotag()) {
                    //GPSの出力値が有効な場合
                    overViewFlg |= ImageOverView.OverViewFlg.LOCATION;
                }
                int type = data.getType();
                if (type == 4 || type == 8) {
                    overViewFlg |= ImageOverView.OverViewFlg.RAW;
                }
                if (type == 2 || type == 16 || type == 64 || type == 128) {
                    overViewFlg |= ImageOverView.OverViewFlg.MOVIE;
                    if (type == 2 || type == 128) {
                        overViewFlg |= ImageOverView.OverViewFlg.RESOLUTION;
                    }
                }

                // The overlay is refreshed with every new image, so its markers and sizes match
                // the thumbnail now shown.
                img_over.invalidateOver(bitmap.getWidth(), bitmap.getHeight(),
                    data.getOriginalWidth(), data.getOriginalHeight(),
                    data.getCaptureTime(), overViewFlg);

                adjustImageViewSize();
            // "Push Image Broken"の場合
            } else {
                // Placeholder image for the broken-image marker. The same size is passed as both
                // the decoded and the original size, with capture time -1.0 and no flags, so no
                // markers are requested.
                Bitmap broken = CmnUtil.getResourcesBitmap(getResources(),
                                R.drawable.acwcm_14, true);
                img_picture.setImageBitmap(broken);

                // イメージ上に表示されるオーバーの表示/非表示を計算
                int overViewFlg = 0;
                img_over.invalidateOver(broken.getWidth(), broken.getHeight(), broken.getWidth(),
                        broken.getHeight(), -1.0, overViewFlg);

                adjustImageViewSize();
            }
        }
    }

    /**
     * プッシュモード時のImageViewサイズの調整.</br>
     * Bitmapのサイズに合わせてImageViewのサイズを設定し、 レイアウトを調整する。
     */
    private void adjustImageViewSize() {
        // Uses the drawable's minimum size as the image size; a zero side means there is nothing
        // to fit.
        Drawable img = img_picture.getDrawable();
        if (img != null) {
            int imgWidth = img.getMinimumWidth();
            int imgHeight = img.getMinimumHeight();
            if (imgWidth == 0 || imgHeight == 0) {
                return;
            }

            // ウィンドウマネージャーのインスタンス取得
            WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
            // ディスプレイのインスタンス生成
            Display dp = wm.getDefaultDisplay();
            // 横幅取得
            int baseWidth = dp.getWidth();
            // 縦幅取得
            int baseHeight = dp.getHeight();
            // ステータスバーの高さを取得
            int statusBarHeight = CmnUtil.getStatusBarHeight();
            // キャプション文字列の高さを計算
            int textBarHeight = txt_reception.getHeight();
            // プログレスバーの高さを計算
            int progressBarHeight = prg_reception.getHeight();

            // The drop-shadow radius and colour come from resources; the radius sets both the
            // padding reserved here and the shadow drawn later.
            Resources res = getResources();
            int dropRadius = res.getDimensionPixelSize(R.dimen.dropShadow);
            int dropColor = res.getColor(R.color.PushSingleDropShadow);
            // The shadow extends on both sides, so it costs twice the radius. With a radius of 8
            // px, 16 px are taken from the available height and added to the shadow frame.
            int padding = dropRadius * 2;

            // ステータスバー等を高さから除く
            baseHeight -= (statusBarHeight + textBarHeight + progressBarHeight + padding);

            // width, heightの取得に失敗すると0が返される
            if (baseWidth == 0 || baseHeight == 0) {
                return;
            }

            // ドロップシャドウ付加範囲・方向の算出
            DropShadowView.Mode dropMode = DropShadowView.Mode.ALL;
            int xPos;
            int yPos;
            // Aspect ratios are compared by cross-multiplying, so no division is needed. With an
            // area of 1080x1500 and an image of 4000x3000, 1080*3000 = 3,240,000 is less than
            // 1500*4000 = 6,000,000, so the width is the limit.
            if (baseWidth * imgHeight < baseHeight * imgWidth) {
                xPos = baseWidth;
                // Continuing that example, yPos = 1080*3000/4000 = 810. Integer division drops any
                // fraction, so the height may be one pixel short of the exact ratio.
                yPos = xPos * imgHeight / imgWidth;
                dropMode = DropShadowView.Mode.VERTICAL;
            } else {
                yPos = baseHeight;
                // Height-limited case: a 3000x4000 image in 1080x1500 gives yPos 1500 and xPos
                // 1500*3000/4000 = 1125. This width can exceed the display width when the height
                // was the smaller limit only by rounding.
                xPos = yPos * imgWidth / imgHeight;
                dropMode = DropShadowView.Mode.HORIZONTAL;
            }

            // Centres the fitted image within its FrameLayout parent.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(xPos, yPos, Gravity.CENTER);

            // ImageViewの設定
            img_picture.setBackgroundColor(getResources().getColor(R.color.SingleBackground));
            img_picture.setLayoutParams(lp);
            img_picture.setVisibility(View.VISIBLE);

            // ドロップシャドウ領域の設定
            DropShadowView dropShadowView = (DropShadowView) this.findViewById(R.id.img_drop_shadow);
            // The shadow view is configured with the radius, colour and mode chosen above,
            // matching the side on which the image was limited.
            dropShadowView.setShadow(dropRadius, dropColor);
            dropShadowView.setMode(dropMode);

            // The shadow frame is larger than the image by the padding in each dimension and is
            // centred the same way, leaving a band of dropRadius around the image on every side.
            lp = new FrameLayout.LayoutParams(xPos + padding, yPos + padding, Gravity.CENTER);
            dropShadowView.setLayoutParams(lp);

            // 画像の再描画
            img_picture.invalidate();
        }
    }

    /**
     * [ViewEventListener] Viewの描画通知処理
     */
    @Override
    public void viewDrawnNotify(View view) {
        // Before layout, txt_reception and prg_reception report a height of 0, so the fit is
        // computed again once a view has been drawn and those heights are real.
        adjustImageViewSize();
    }

    /**
     * プッシュモード画面表示の状態最適化.</br>
     * 受け取ったプッシュ処理の進捗状態を正しくビューの状態に反映する。
     */
    private void updateProgressState() {
        // 分子と分母、進捗を取得
        int molecule = CmnUtil.getPushIndex();
        // Index, progress and total are the values stored in CmnUtil by the reception callbacks.
        int progress = CmnUtil.getPushProgress();
        int denominator = CmnUtil.getTotalSaveCount();

        // denominator が 0 のときは抜ける。
        if (denominator == 0) {
            if (DEBUG) {
                Log.i(TAG, "updateProgressState() denominator = 0");
            }
            // Leaves the bar and caption untouched until a total is known, so the bar's max is
            // never set to 0.
            return;
        }

        // プログレスバーの設定を行う。
        prg_reception.setMax(denominator * 100);
        // The max is 100 per item. With three items the max is 300, and a stored progress of 150
        // fills half the bar.
        prg_reception.setProgress(progress);

        // molecule が 0つまり PUSHが始まっていなければ、
        // reception の更新を行わない。
        if (molecule > 0) {
            // NEUTRAL shows only the counter; TRANSCORDING uses the transcode label; any other
            // phase uses the receiving label. An example result is "label ( 2 / 3 )".
            String dispMessage;
            if (gettingPhase == GettingPhase.NEUTRAL) {
                dispMessage = "";
            } else if (gettingPhase == GettingPhase.TRANSCORDING) {
                dispMessage = rpTranscode;
            } else {
                dispMessage = rp;
            }
            // txt_receptionの表示を更新
            txt_reception.setText(dispMessage + " ( " + molecule + " / " + denominator + " )");
        }
    }

    /**
     * プッシュ単一画像表示画面表示.</br>
     * プッシュリストの最終画像を表示する。リストが空の場合はスプラッシュ画面を表示する。
     * @param clickView クリックされたViewのインスタンス
     */
    public void showPushSingleImageActivity(View clickView) {
        if (DEBUG) {
            Log.v(TAG, "showPushSingleImageActivity");
        }
        // プッシュ単一画像へ移管
        CmnUtil.setStatusBarHeight(this);
        DataManager keepData = DataManager.getInstance();
        // An empty list gives -1, which is still passed to PushSingleImageActivity before the
        // splash decision is made.
        int lastPosition = keepData.pushThumpathList.size() - 1;
        PushSingleImageActivity.setPreviewPosition(lastPosition);
        if (lastPosition < 0) {
            // With no pushed images there is nothing to show, so the connected view of the splash
            // screen is used instead.
            SplashActivity.showSplashActivity(this, SplashActivity.SurfaceType.CONNECTED_VIEW);
        } else {
            Intent intent = new Intent(this, PushSingleImageActivity.class);
            startActivity(intent);
        }

        // OSが4.0未満(ICS未満)の場合
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // On ICS and later this activity is not finished, in the same way as in onCreate.
            finish();
        }

        // Cleared so that a later resume of this instance does not redraw the last thumbnail.
        setCurrentReceptionThumbnailData(null);
    }

    /**
     * [RequestSource] 画面種別を取得
     * @return 画面種別（RequestCommandのRequestSrcType）
     */
    @Override
    public RequestCommand.RequestSrcType getRequestSrcType() {
        // Identifies this screen as the source of requests built through RequestCommand.
        return RequestCommand.RequestSrcType.PUSHRECEPTION;
    }
}
