/*
 * Shows a scrollable grid of the thumbnails received from the camera by push transfer. It reads
 * the paths and metadata from the shared DataManager lists, and it switches to other screens: the
 * single-image screen on a tap or back, the reception screen when a push starts, and the splash
 * screen when the camera is not usable. onCreate checks the connection state and builds the grid
 * along with a drop-shadow bitmap that the adapter puts behind each new cell. onResume registers
 * this instance with PushEventNotifier, so the push start, end and reception callbacks arrive
 * here. Those callbacks write the push state kept in CmnUtil, and each one does nothing unless
 * pushStart has set the during-push flag.
 */
package jp.co.fenrovex.ic.camcomapp.cw.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraStatusType;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataManager;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataType;
import jp.co.fenrovex.ic.camcomapp.cw.data.PushImageObject;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PushEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PushReceptionListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PushStartEndListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ReceptionThumbnailData;
import jp.co.fenrovex.ic.camcomapp.cw.service.ImageLinkUtil;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestCommand;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.DestinationFlag;

public class PushMultiImageActivity extends BaseActivity implements
        PushStartEndListener, PushReceptionListener {

    /**
     * Intent extra key for the index the single-image screen was showing. onCreate reads it, and
     * the back key and onBack pass it back, so that screen reopens at the same item.
     */
    public static final String EXTRA_DISPLAYEDINDEX = "EXTRA_DISPLAYEDINDEX";
    /** カメラ情報 */
    private static CameraInfo cameraInfo = CameraInfo.getInstance();

    /**
     * Read once when the class loads. Every Log call in this class is guarded by it, so logging
     * cannot be switched on or off while the app runs.
     */
    private static boolean DEBUG = CmnUtil.getLogStatus();
    private static String TAG = "PushMultiImageActivity";

    /**
     * Static, so it outlives a single instance. pushEnd sets it when a push finishes while the app
     * status is false. onResume then sends the user to the reception screen. Each onPause clears
     * it, and so does a push end in the foreground.
     */
    private static boolean backPushEndFlg = false;

    /**
     * True only while the last onScroll saw the final grid item on screen. The idle-scroll handler
     * and onResume use it to show the image-count toast only when the user is at the bottom.
     */
    private boolean countToastShowFlag = false;

    /**
     * Set by the first fling and not cleared by later scrolling. Only onCreate and an orientation
     * change reset it, so after one fling, every stop at the bottom shows the count toast.
     */
    private boolean scrollFlingFlag = false;

    private GridView gridView;

    /**
     * Built by setLayoutGridView and set as the base image of every newly inflated grid cell.
     * Cells that are reused keep the bitmap they got when they were inflated.
     */
    private Bitmap dropShadowBitmap;

    /**
     * Static. onSaveInstanceState sets it and onResume clears it. While it is set, onPause marks
     * the app as not in the foreground.
     */
    private static boolean homeFlg;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, the
     * main thread. pushEnd posts the save-end dialog through it instead of showing the dialog from
     * its caller's thread.
     */
    final private Handler handlerPush = new Handler();

    /**
     * Static label text loaded in onCreate. It is the prefix of every image-count toast, which is
     * followed by a space and the grid count.
     */
    private static String str_imageCount;

    /**
     * Index to reopen in the single-image screen when leaving by back. It is 0 unless the starting
     * intent carries EXTRA_DISPLAYEDINDEX.
     */
    private int displayedIndexInPushMulti = 0;

    /**
     * 画面の作成
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DEBUG) {
            Log.v(TAG, "onCreate");
        }
        // Set before any other CmnUtil call. The grid is built only if the camera is running, or
        // the last status was MULTI, or it was SINGLE with more than one thumbnail path. Otherwise
        // the splash screen is opened to reconnect.
        CmnUtil.setApplicationContext(getApplicationContext());
        // Cameraの接続状態のチェック
        if ((cameraInfo.getStatus() != CameraStatusType.RUN) //
                && (CameraInfo.getLastStatus() != CameraInfo.CameraStatus.MULTI) //
                && !((CameraInfo.getLastStatus() == CameraInfo.CameraStatus.SINGLE) && (DataManager.getInstance().pushThumpathList.size() > 1))) {
            // カメラ未接続は再接続
            if (DEBUG) {
                Log.i(TAG, "onCreate() not run camera status");
            }
            // SplashActivityへ遷移
            SplashActivity.showSplashActivity(this, SplashActivity.SurfaceType.SPLASH_VIEW);
        } else {
            // View設定
            CmnUtil.setAppStatus(true);
            // The app status was set to true just before this, so the save-end check further down
            // depends only on whether a push is in progress.
            setContentView(R.layout.push_multiimage);
            CmnInfo cmnInfo = CmnInfo.getInstance();
            // Only phones are locked to portrait. Tablets may rotate, which is why
            // onConfigurationChanged resets the fling flag.
            if (!cmnInfo.isTabletDevice()) {
                // スマートフォンのときは画面の向きを縦固定にする
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // Starts each new screen without a fling recorded, so the idle handler shows no toast
            // until the user flings.
            scrollFlingFlag = false;
            try {
                gridView = (GridView) findViewById(R.id.thumbnailGrid);
                // The adapter reads DataManager at draw time, so the grid reflects the lists as
                // they are when each cell is drawn. setLayoutGridView must finish before any cell
                // is inflated, because new cells take the drop-shadow bitmap from the field.
                gridView.setAdapter(new ImageAdapter(this));
                // ドロップシャドウBitmapの作成
                setLayoutGridView();
                gridView.setOnItemClickListener(gridViewItemClickListener);
                gridView.setOnScrollListener(new OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view,
                            int scrollState) {
                        // When scrolling stops, the count toast is shown only if a fling happened
                        // earlier and the last item is visible. A plain touch scroll to the bottom
                        // shows nothing until some fling has occurred.
                        switch (scrollState) {
                        case OnScrollListener.SCROLL_STATE_IDLE: // 通常状態
                            if (scrollFlingFlag && countToastShowFlag) {
                                CmnUtil
                                        .showToast(
                                                PushMultiImageActivity.this,
                                                new StringBuilder(String.valueOf(str_imageCount))
                                                        .append(" ")
                                                        .append(
                                                                gridView
                                                                        .getCount())
                                                        .toString(), 0, false);
                            }
                            break;
                        case OnScrollListener.SCROLL_STATE_FLING: // 放り投げ中
                            scrollFlingFlag = true;
                            break;
                        case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: // タッチ中
                            break;
                        default:
                            break;
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view,
                            int firstVisibleItem, int visibleItemCount,
                            int totalItemCount) {
                        // 最下部までスクロールしたら通知する
                        if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                            // Example: with 12 items, first visible 6 and 6 visible, 6 + 6 == 12,
                            // so the flag turns true. Scrolling up one row makes the sum smaller
                            // than 12 and clears it.
                            countToastShowFlag = true;
                        } else {
                            countToastShowFlag = false;
                        }
                    }

                });
                // Asks for a selection at the item count, which is one past the last index, to
                // start the grid at its end.
                gridView.setSelection(gridView.getCount());

                // Reset before reading the extra, so a missing intent, bundle or key all give 0.
                displayedIndexInPushMulti = 0;
                Intent intent = getIntent();
                if (intent != null) {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        displayedIndexInPushMulti = bundle.getInt(EXTRA_DISPLAYEDINDEX, 0);
                    }
                }

                // Loaded before the first toast below, because the scroll handler and onResume
                // also use it as the toast prefix.
                str_imageCount = getString(R.string.PullImage_UILabel_ImageCount);
                // Example: with 12 thumbnail paths the toast reads the label, a space and 12.
                CmnUtil.showToast(this, new StringBuilder(String.valueOf(str_imageCount)).append(" ").append(
                        gridView.getCount()).toString(), 0, false);

                // 保存終了ダイアログの表示
                if (CmnUtil.getAppStatus() && !CmnUtil.getDuringPush()) {
                    // Shown only when no push is running. During a push, the reception screen
                    // takes over instead.
                    CmnUtil.showSaveEnd(PushMultiImageActivity.this, false,
                            false, false, CmnUtil.SaveResultStatus.SUCCESS);
                }
            } catch (Exception e) {
                // Any failure during setup is swallowed, so the screen can stay with a partly
                // configured grid.
                e.printStackTrace();
                if (DEBUG) {
                    Log.e(TAG, "onCreate exception message="
                            + e.getLocalizedMessage());
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (DEBUG) {
            Log.v(TAG, "onResume");
        }

        // A push still running or just ended while the app was in the background sends the user to
        // the reception screen instead of resuming this grid.
        if (!CmnUtil.getAppStatus()
                && (CmnUtil.getDuringPush() || backPushEndFlg)) {
            // 裏画面へ移行処理中
            if (DEBUG) {
                Log.i(TAG, "onResume() during push");
            }
            // 画像受信中画面を表示
            showPushReceptionActivity();
        } else {
            // The current context and setting state live in CmnUtil and are shared with other
            // screens, so each resume claims them again.
            CmnUtil.setContext(this);
            CmnUtil.setSettingStatus(false);
            // A resume means the earlier background marking is over, so onPause will not mark the
            // app as in the background again unless onSaveInstanceState runs first.
            homeFlg = false;
            try {
                // The foreground status is restored only while the camera is running or was last
                // in MULTI mode. Otherwise it keeps its earlier value.
                if ((cameraInfo.getStatus() == CameraStatusType.RUN)
                        || (CameraInfo.getLastStatus() == CameraInfo.CameraStatus.MULTI)) {
                    CmnUtil.setAppStatus(true);
                }
                // Push callbacks are routed to this instance only from this point on. pushStart,
                // pushEnd and the reception methods depend on this registration.
                PushEventNotifier.getInstance()
                        .setPushReceptionListener(this);
                PushEventNotifier.getInstance().setPushStartEndListener(this);
                // Repeats the count toast on return only if the user was at the bottom of the grid
                // when they left.
                if (countToastShowFlag) {
                    if (CmnUtil.getAppStatus()) {
                        CmnUtil
                                .showToast(
                                        this,
                                        new StringBuilder(String.valueOf(str_imageCount))
                                                .append(" ").append(
                                                        gridView.getCount())
                                                .toString(), 0, false);
                    }
                }
                // The flag is cleared and then existsAllDirectory may set it. If it comes back
                // true, the linked device is reported as gone and the top bar is not updated.
                CmnUtil.setNoSaveChange(false);
                CmnUtil.existsAllDirectory();
                if (CmnUtil.getNoSaveChange()) {
                    // 連携中の端末が未登録になった
                    if (DEBUG) {
                        Log.i(TAG, "onResume() no save change");
                    }
                    ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
                    return;
                }
            } catch (Exception e) {
                // The top bar is still updated after an exception, but not after the early return
                // for a device that disappeared.
                e.printStackTrace();
                if (DEBUG) {
                    Log.e(TAG, "onResume exception message="
                            + e.getLocalizedMessage());
                }
            }

            // タイトルバー更新
            updateTopBar();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (DEBUG) {
            Log.v(TAG, "onPause() homeFlg=" + homeFlg);
        }
        // Clearing this on each pause means a finished background push redirects only at the next
        // resume after pushEnd set the flag.
        backPushEndFlg = false;
        // homeFlg is set only by onSaveInstanceState, so an ordinary pause with no saved state
        // leaves the app status unchanged.
        if (homeFlg) {
            CmnUtil.setAppStatus(false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saving state is treated as the app going to the background. The flag makes the next
        // onPause mark the app status false again.
        super.onSaveInstanceState(outState);
        if (DEBUG) {
            Log.v(TAG, "onSaveInstanceState");
        }
        // 画面退避フラグON
        homeFlg = true;
        // App background transition
        CmnUtil.setAppStatus(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // An orientation change resets the fling flag, so the next count toast again needs a fresh
        // fling. The check runs before the superclass updates its own state.
        if (newConfig.orientation != currentOrientation) {
            // 画面の向きが変わったらフリック状態フラグを落とす
            scrollFlingFlag = false;
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = true;
        // Only the release of the back key is intercepted. It opens the single-image screen at the
        // stored index and returns false. The press of the key goes to the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // 戻るキー押下
            showPushSingleImageActivity(displayedIndexInPushMulti);
            // Long-pressed menu and the search key fall into the empty branch. The result stays
            // true and they are never dispatched.
            result = false;
        } else if (((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS && event
                .getKeyCode() == KeyEvent.KEYCODE_MENU)
                || event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            // 長押し
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    /**
     * アプリ終了時にも物理プッシュダイアログ(転送確認画面)を維持
     *
     * @return true: アプリ終了時にも物理プッシュダイアログ(転送確認画面)を維持. false: 維持しない.
     */
    @Override
    protected boolean isPushKeepActivity() {
        // Returning true tells BaseActivity to keep the physical-push dialog while this screen is
        // shown, even when the app ends.
        return true;
    }

    /**
     * Cameraの切断を受信する処理
     */
    @Override
    public void noticeDisconnect() {
        // This screen always closes on disconnect. The search screen is opened only when the app
        // is in the foreground, so a background disconnect just finishes the activity.
        if (DEBUG) {
            Log.v(TAG, "noticeDisconnect");
        }
        if (CmnUtil.getAppStatus()) {
            // SplashActivityへ遷移
            SplashActivity.showSplashActivity(this, SplashActivity.SurfaceType.SEARCH_VIEW);
        }
        finish();
    }

    /**
     * 画像受信開始を受ける処理
     */
    @Override
    public void pushStart() {
        if (DEBUG) {
            Log.v(TAG, "pushStart");
        }
        try {
            // While the camera status is blocked, a push start is ignored. The during-push flag
            // then stays false, so the later reception and end callbacks do nothing as well.
            if (CmnUtil.getBlockCameraStatus()) {
                if (DEBUG) {
                    Log.i(TAG, "block push !!");
                }
            } else {
                // 画像転送中管理変数ON
                CmnUtil.setDuringPush(true);
                // The during-push flag is set first because every other callback checks it. The
                // counts are reset so that a new push does not add to the totals of an earlier
                // one.
                CmnUtil.setNoSaveChange(false);
                // 処理中カウントの初期化
                CmnUtil.resetSaveCount();
                // ステータスバーの高さを保持
                CmnUtil.setStatusBarHeight(this);
                // 画面変更
                if (CmnUtil.getAppStatus()) {
                    // Switches to the reception screen only in the foreground. In the background,
                    // onResume makes the switch later because the during-push flag is now set.
                    showPushReceptionActivity();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e(TAG, "pushStart exception message="
                        + e.getLocalizedMessage());
            }
        }
    }

    /**
     * 画像受信終了を受ける処理
     *
     * @param number
     *            総枚数
     * @param index
     *            現在の取得枚数
     * @param endFlag
     *            最終画像フラグ
     */
    @Override
    public void pushEnd(final int number, final int index,
            final boolean endFlag) {
        if (DEBUG) {
            Log.v(TAG, "pushEnd(Total:" + number + ", Index:" + index + ", EndFlag:"
                    + endFlag + ")");
        }
        try {
            // A push end without a matching started push, for example after a blocked start, is
            // dropped.
            if (!CmnUtil.getDuringPush()) {
                // 画像転送中フラグOFFなら処理無し
                if (DEBUG) {
                    Log.i(TAG, "duringPush==false !!");
                }
            } else {
                // 画像転送中フラグOFF
                CmnUtil.setDuringPush(false);
                // In the background, the end of the last image posts the save-end dialog with its
                // fourth argument set to true. Any other end only resets the counts. Either way
                // the flag makes the next resume open the reception screen.
                if (!CmnUtil.getAppStatus()) {
                    if (endFlag) {
                        // 保存終了ダイアログの表示
                        handlerPush.post(new Runnable() {

                            public void run() {
                                CmnUtil.showSaveEnd(PushMultiImageActivity.this,
                                        false, false, true,
                                        CmnUtil.SaveResultStatus.SUCCESS);
                            }
                        });
                    } else {
                        // 処理中カウントの初期化
                        CmnUtil.resetSaveCount();
                    }
                    // Read by onResume together with the app status. onPause clears it, so it
                    // lasts only until the next pause.
                    backPushEndFlg = true;
                } else {
                    // 処理中カウントの初期化
                    CmnUtil.resetSaveCount();
                    // In the foreground the counts are reset, and any earlier background-end flag
                    // is cleared so that resume does not redirect.
                    backPushEndFlg = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e(TAG, "pushEnd exception message="
                        + e.getLocalizedMessage());
            }
        }
    }

    /**
     * 縮小画像受信状況を受ける処理
     *
     * @param number
     *            総枚数
     * @param index
     *            現在の取得枚数
     * @param listener
     *            縮小画像データ
     * @param path
     *            保存先パス
     */
    @Override
    public void receptionThumbnail(int number,
            int index,
            final ReceptionThumbnailData listener,
            final String path) {
        if (DEBUG) {
            Log.v(TAG, "receptionThumbnail(number:" + number + ", index:" + index
                    + ", type:" + listener.getType() + ", originalWidth:"
                    + listener.getOriginalWidth() + ", originailHeight:"
                    + listener.getOriginalHeight() + ", geotag:"
                    + listener.isGeotag() + ", captureTime:"
                    + listener.getCaptureTime() + ", path:" + path + ")");
        }
        try {
            if (!CmnUtil.getDuringPush()) {
                // 画像転送中フラグOFFなら処理無し
                if (DEBUG) {
                    Log.i(TAG, "duringPush==false !!");
                }
            } else {
                // An empty or null path counts as a failed save. Types 2 and 128 are counted as
                // movies. Both results go into the error count that CmnUtil keeps.
                boolean isSuccess = true;
                if ((path == null) || path.equals("")) {
                    isSuccess = false;
                }
                boolean isMovie = false;
                // 動画形式の判定
                if ((listener.getType() == 2)
                        || (listener.getType() == 128)) {
                    isMovie = true;
                }
                // The total is overwritten from each callback's number rather than added up, so
                // the last reported total wins.
                CmnUtil.setTotalSaveCount(number);
                CmnUtil.updateErrorSaveCount(isSuccess, isMovie);
                CmnUtil.setPushPath(path);

            }
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e(TAG, "receptionThumbnail exception message="
                        + e.getLocalizedMessage());
            }
        }
    }

    /**
     * 原寸画像受信状況を受ける処理
     *
     * @param number
     *            総枚数
     * @param index
     *            受信順序番号(0-(n-1))
     * @param fileSize
     *            ファイルサイズ
     * @param progress
     *            受信済みファイルサイズ
     * @param path
     *            保存先フルパス
     */
    @Override
    public void receptionOriginal(int number,
            final int index,
            int fileSize,
            final int progress,
            boolean preparing,
            final String path) {
        if (DEBUG) {
            Log.v(TAG, "receptionOriginal(number:" + number + ", index:" + index
                    + ", total:" + fileSize + ", progress:" + progress
                    + ", path:" + path + ")");
        }
        try {
            if (!CmnUtil.getDuringPush()) {
                // 画像転送中フラグOFFなら処理無し
                if (DEBUG) {
                    Log.i(TAG, "duringPush==false !!");
                }
            } else {
                // Stores the position and bytes received for the current original so that the
                // reception screen can read the progress from CmnUtil.
                CmnUtil.setPushIndex(index);
                CmnUtil.setPushProgress(progress);
                CmnUtil.setTotalSaveCount(number);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e(TAG, "receptionOriginal exception message="
                        + e.getLocalizedMessage());
            }
        }
    }

    /**
     * 画像リストのサイズを得る処理
     */
    @Override
    public void receptionTotalCount(int number, int index) {
        if (DEBUG) {
            Log.v(TAG, "receptionTotalCount(number:" + number + ", index:"
                    + index + ")");
        }
        try {
            if (!CmnUtil.getDuringPush()) {
                // 画像転送中フラグOFFなら処理無し
                if (DEBUG) {
                    Log.i(TAG, "duringPush==false !!");
                }
            } else {
                // A new total count starts a fresh list: index, progress and counts go back to
                // zero before the new total is stored.
                CmnUtil.setPushIndex(0);
                CmnUtil.setPushProgress(0);
                // 処理中カウントの初期化
                CmnUtil.resetSaveCount();
                CmnUtil.setTotalSaveCount(number);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e(TAG, "receptionTotalCount exception message="
                        + e.getLocalizedMessage());
            }
        }
    }

    /**
     * GridView用のドロップシャドウBitmapを作成
     */
    private void setLayoutGridView() {

        // Both sizes start at 0 and are replaced from the phone or tablet dimension resources
        // below.
        int thumbnailShadowWidth = 0;
        int thumbnailShadowHeight = 0;

        Resources res = getResources();
        CmnInfo cmnInfo = CmnInfo.getInstance();

        // スマートフォン用
        if (!cmnInfo.isTabletDevice()) {
            thumbnailShadowWidth = res
                    .getDimensionPixelSize(R.dimen.thumbnailShadowWidth);
            thumbnailShadowHeight = res
                    .getDimensionPixelSize(R.dimen.thumbnailShadowHeight);
        } else {
            thumbnailShadowWidth = res
                    .getDimensionPixelSize(R.dimen.thumbnailShadowWidth_tablet);
            thumbnailShadowHeight = res
                    .getDimensionPixelSize(R.dimen.thumbnailShadowHeight_tablet);
        }

        // ドロップシャドウ半径(px)
        int thumbnailDropRadius = res
                .getDimensionPixelSize(R.dimen.thumbnailDropRadius);

        // ドロップシャドウBitmap破棄
        if (dropShadowBitmap != null) {
            // The old bitmap is recycled before it is replaced. Grid cells already inflated still
            // point at the recycled bitmap.
            dropShadowBitmap.recycle();
            dropShadowBitmap = null;
        }
        // ドロップシャドウ色を取得
        int color = res.getColor(R.color.PullMultiDropShadow);

        // Bitmap再作成
        dropShadowBitmap = createDropShadowBitmap(thumbnailShadowWidth, thumbnailShadowHeight, thumbnailDropRadius, color);
    }

    /**
     * Takes a View, so it fits a click handler. It opens the splash screen in its connected view.
     */
    public void showPushWaitActivity(View view) {
        if (DEBUG) {
            Log.v(TAG, "showPushWaitActivity");
        }
        SplashActivity.showSplashActivity(this, SplashActivity.SurfaceType.CONNECTED_VIEW);
    }

    /**
     * GridViewがItemがタッチされた時の処理
     */
    private OnItemClickListener gridViewItemClickListener = new OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            if (DEBUG) {
                Log.v(TAG, "gridViewItemClickListener.onItemClick(position:" + position
                        + ", id:" + id + ")");
            }
            try {
                // A tapped cell opens the single-image screen at that grid position, and this grid
                // is finished.
                showPushSingleImageActivity(position);
            } catch (Exception e) {
                e.printStackTrace();
                if (DEBUG) {
                    Log.e(TAG, "gridViewItemClickListener.onItemClick exception message="
                            + e.getLocalizedMessage());
                }
            }
        }
    };

    /**
     * 一枚表示画面を表示する
     *
     * @param position
     *            表示するインデックス
     */
    public void showPushSingleImageActivity(int position) {
        if (DEBUG) {
            Log.v(TAG, "showPushSingleImageActivity(position:" + position + ")");
        }
        try {
            // The position is handed over through a static setter on PushSingleImageActivity, not
            // as an intent extra, and it is set before the activity starts.
            PushSingleImageActivity.setPreviewPosition(position);
            Intent intent = new Intent(this, PushSingleImageActivity.class);
            startActivity(intent);
            // Finishing means that returning from the single-image screen builds a new grid
            // instead of resuming this one.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e(TAG, "showPushSingleImageActivity exception message="
                        + e.getLocalizedMessage());
            }
        }
    }

    /**
     * 画像受信中画面の表示
     */
    private void showPushReceptionActivity() {
        // Finishing here keeps a single screen on the stack while the push is received.
        Intent intent = new Intent(this, PushReceptionActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * タイトルバーを更新する処理
     *
     */
    private void updateTopBar() {
        // If the layout has no title view, the method does nothing.
        TextView topText = (TextView) findViewById(R.id.topText);
        if (topText == null) {
            return;
        }
        // タイトルには画像一覧画面に表示されている画像数を表示する。
        int num = DataManager.getInstance().pushImageList.size();
        topText.setText(new StringBuilder(getString(R.string.PushImage_NavigationBar_SaveImageCount)).append(" ").append(num).toString());
    }

    /**
     * グリッド（サムネイル一覧）のアダプター
     */
    public class ImageAdapter extends BaseAdapter {
        /**
         * Obtained once in the constructor from the given context and reused for every cell
         * inflated.
         */
        private LayoutInflater inflater;

        /**
         * コンストラクタ
         *
         * @param c
         *            コンテキスト
         */
        public ImageAdapter(Context c) {
            inflater = (LayoutInflater) c
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Adapterのサイズを得る
         *
         * @return 現在読み込まれている画像枚数を戻す。
         */
        @Override
        public int getCount() {
            // 現在読み込まれている画像枚数を戻す。
            return DataManager.getInstance().pushThumpathList.size();
        }

        /**
         * Adapterに関わるitemの設定
         *
         * @param position
         *            位置
         * @return position
         */
        public Object getItem(int position) {
            // Items carry no object. The position itself is returned as both item and ID.
            return position;
        }

        /**
         * Adapterに関わるitemIDの設定
         *
         * @param position
         *            位置
         * @return positon
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Gridに乗せるViewの作成（positon位置に、Imagアイコンを乗せる）
         *
         * @param position
         *            位置
         * @param convertView
         *            再利用するView
         * @param parent
         *            親ViewGroup
         * @return imageview
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (DEBUG) {
                Log.v(TAG, "ImageAdapter getView");
            }
            try {
                ViewHolder holder;

                // A new cell gets its holder and shadow base once. Reused cells get their child
                // views back from the tag without calling findViewById again.
                if (convertView == null) {
                    convertView = inflater.inflate(
                            R.layout.push_multiimage_griditem, null);
                    holder = new ViewHolder();
                    holder.img_base = (ImageView) convertView
                            .findViewById(R.id.img_base);
                    // Set only when a cell is inflated, so it uses the shadow bitmap that existed
                    // at that moment.
                    holder.img_base.setImageBitmap(dropShadowBitmap);
                    holder.img_picture = (ImageView) convertView
                            .findViewById(R.id.img_picture);
                    holder.img_location = (ImageView) convertView
                            .findViewById(R.id.img_location);
                    holder.img_movie = (ImageView) convertView
                            .findViewById(R.id.img_movie);
                    holder.img_movie_base = (TextView) convertView
                            .findViewById(R.id.img_movie_base);
                    holder.resolutionIconView = (ImageView) convertView.findViewById(R.id.img_resolution);
                    holder.dropShadowView = (DropShadowView) convertView.findViewById(R.id.img_drop_shadow);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // The thumbnail is decoded from its file on every getView call. The same position
                // indexes both pushThumpathList and pushImageList, so the two lists must stay
                // aligned by index.
                Bitmap originalBitmap = BitmapFactory
                        .decodeFile(DataManager.getInstance().pushThumpathList
                                .get(position));
                // サムネのBitmapがない場合はプレースホルダーを表示
                if (originalBitmap == null) {
                    // A thumbnail that cannot be decoded is shown as the placeholder drawable
                    // instead of leaving the previous image in a reused cell.
                    originalBitmap = CmnUtil.getResourcesBitmap(getResources(),
                            R.drawable.acwcm_13, true);
                }
                holder.img_picture.setImageBitmap(originalBitmap);
                // The location icon appears only when the image has a geotag and the destination
                // flag is not for China. Otherwise it is set to invisible, so it still takes up
                // layout space.
                if (!DestinationFlag.isForChina(getApplicationContext())
                        && DataManager.getInstance().pushImageList.get(position)
                                .isGeotag()) {
                    if (DEBUG) {
                        Log.v(TAG, "ImageAdapter Location info");
                    }
                    holder.img_location.setVisibility(View.VISIBLE);
                } else {
                    if (DEBUG) {
                        Log.v(TAG, "ImageAdapter No Location info");
                    }
                    holder.img_location.setVisibility(View.INVISIBLE);
                }
                // Four data types count as movies. Only these cells show the movie icon, the
                // formatted capture time and a resolution icon.
                PushImageObject imgObj = DataManager.getInstance().pushImageList
                        .get(position);
                // 動画形式の判定
                if ((imgObj.getDataType() == DataType.MOVIE_DATA)
                        || (imgObj.getDataType() == DataType.AVI_DATA)
                        || (imgObj.getDataType() == DataType.MOVTHM_DATA)
                        || (imgObj.getDataType() == DataType.MP4_DATA)) {
                    if (DEBUG) {
                        Log.v(TAG, "ImageAdapter movie file");
                    }
                    holder.img_movie.setVisibility(View.VISIBLE);
                    holder.img_movie_base.setVisibility(View.VISIBLE);
                    String time = CmnUtil.getFormattedCaptureTime(imgObj
                            .getCaptureTime());
                    holder.img_movie_base.setText(time);
                    // The resolution icon is chosen from the original width. A null result hides
                    // the icon rather than keeping one from a reused cell.
                    Bitmap resolutionIcon = CmnUtil.getMovieResolutionBitmap(
                            getApplicationContext(), imgObj.getOriginalWidth());
                    if(resolutionIcon != null) {
                        holder.resolutionIconView.setVisibility(View.VISIBLE);
                        holder.resolutionIconView.setImageBitmap(resolutionIcon);
                    } else {
                        holder.resolutionIconView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (DEBUG) {
                        Log.v(TAG, "ImageAdapter image file");
                    }
                    // Every movie overlay is hidden explicitly, because a reused cell may have
                    // shown a movie before.
                    holder.img_movie.setVisibility(View.INVISIBLE);
                    holder.img_movie_base.setVisibility(View.INVISIBLE);
                    holder.resolutionIconView.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (DEBUG) {
                    Log.e(TAG, "ImageAdapter.getView exception message="
                            + e.getLocalizedMessage());
                }
            }
            // After an exception, the cell is returned in whatever state it was left, possibly
            // still showing data from an earlier position.
            return convertView;
        }
    }

    /**
     * Holds the child views of a single cell so that reused cells skip the lookups. dropShadowView
     * is filled but not read in this class.
     */
    static class ViewHolder {
        ImageView img_base;
        ImageView img_picture;
        ImageView img_location;
        ImageView img_movie;
        TextView img_movie_base;
        ImageView resolutionIconView;
        DropShadowView dropShadowView;
    }

    /**
     * 前へボタンが押された時の処理
     */
    public void onBack(View v) {
        // 一枚表示画面を表示する
        showPushSingleImageActivity(displayedIndexInPushMulti);
    }

    /**
     * リクエストソースのタイプを返す.
     *
     * @return PUSHMULTI
     */
    @Override
    public RequestCommand.RequestSrcType getRequestSrcType() {
        // Marks requests made from this screen as coming from the push multi-image view.
        return RequestCommand.RequestSrcType.PUSHMULTI;
    }
}
