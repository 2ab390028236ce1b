package jp.co.fenrovex.ic.camcomapp.cw.ui.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataManager;
import jp.co.fenrovex.ic.camcomapp.cw.data.ImageObject;
import jp.co.fenrovex.ic.camcomapp.cw.listener.GpsEventListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.GpsEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PullEventListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PullEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.service.ImageLinkUtil;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestCommand;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestManager;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.HorizontalProgressDialog;

/**
 * サムネイルグリッド画面
 *
 */
public class PullMultiImageActivity extends BaseActivity implements PullEventListener, GpsEventListener {

    /**
     * Static through viewStatus, so the value carries from one instance of this screen to the
     * next.
     */
    public static enum ViewStatus {
        NEUTRAL,            // 生成前 or グループ登録操作後
        FROM_MULTI,            // マルチ画面から登録操作からの復帰
        FROM_SAVING_MULTI,    // 保存モードからの登録操作からの復帰
        FROM_GROPUED_MULTI,    // グループ画面の登録操作からの復帰
        FROM_SINGLE;        // シングルモードからのグループ登録操作からの復帰
    }

    enum ActivityStatus {
        NEUTRAL,                // 非遷移中
        TRANSITIONING_BACK        // 戻る操作で遷移中
    }

    /** デバッグ用ログ出力フラグ */
    private static final Boolean DEBUG = CmnUtil.getLogStatus();

    /** データマネージャ */
    DataManager dataManager = DataManager.getInstance();

    /** グリッドビュー */
    private GridView gridView;
    /** タイトルバーの情報テキスト  */
    private TextView topText;

    /** カメラ情報 */
    private static CameraInfo cameraInfo = CameraInfo.getInstance();
    /** context */
    private Context mContext;

    /** プログレスダイアログ */
    private HorizontalProgressDialog progressDialog;

    /** 保存モード判別 */
    private static boolean saveMode = false;
    // マルチからグループ画面遷移時のひきつぎ情報
    private static int savePullMultiFirstVisibleItem = 0;
    private static int savePullMultiVisibleItemCount = 0;
    /**
     * Row width used when restoring the scroll position; 4 until another value is stored.
     */
    private static int columnsNumForRestore = 4;
    // ステータス
    // NEUTRAL:一度もReStart or Startされていない状態
    // FROM_MULTI: マルチ画面からのイメージリンク要求操作からの復帰
    // FROM_SAVING_MULTI: 保存モード(ActionBar)からのイメージリンク要求操作からの復帰
    // FROM_GROPUED_MULTI: グループ画面からのイメージリンク要求操作からの復帰
    // FROM_SINGLE: シングルからのイメージリンク要求操作からの復帰
    private static ViewStatus viewStatus = ViewStatus.NEUTRAL;

    /** 件数トースト表示フラグ */
    private boolean countToastShowFlag = false;
    /** スクロールのフリング中フラグ */
    private boolean scrollFlingFlag = false;
    /** ボタン押下済みフラグ */
    private boolean clickedButtonFlg = false;

    /** onCreate()フラグ */
    private boolean createFlg = false;
    /** ホームキー選択時のonSaveInstanceState()の呼び出しがあったかの判定用 */
    private static boolean homeFlg = false;

    /** サムネイルのドロップシャドウ画像 */
    private Bitmap dropShadowBitmap;

    /** メッセージ文字列 */
    private static String str_imageCount;
    private static String str_TooManyImages;
    private static String str_NotSupportImage;

    /** Activity状態 */
    private ActivityStatus currentActivityStatus;

    /** IDタイプリスト取得中フラグ */
    private boolean obtainingIdtypeListFlag = false;

    /** サービスのMessenger */
    private Messenger mServiceMessenger;

    /** 表示中の先頭アイテム位置 */
    private int saveFirstVisibleItem = 0;
    /** 表示中のアイテム数 */
    private int saveVisibleItemCount = 0;
    ImageAdapter imageAdapter;

    /** 画面メトリクス */
    private DisplayMetrics metrics = new DisplayMetrics();

    /** サムネイル更新状態 */
    private boolean firstScrollFlag = true;

    /** 画面向き変更検知 */
    private boolean isOrientationChanged = false;

    /** サムネイル取得完了フラグ */
    private boolean thumChacheCompleted = false;

    /** 通信切断フラグ */
    private boolean disConnectInGetView = false;
    /** onResume()の時刻 */
	private long onResumeTime = -1;

    /** プル完了フラグ */
    private boolean mPullEnd = false;

    /** クリック済みフラグ */
    private boolean mClickedFlg = false;

    // プルフラグを立てた項目のマルチでの選択番号
    private int prevPullMultiIndex = 0;

    /** イメージリンク要求の送信結果 */
    private boolean waitResizeProperty = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DEBUG) {
            Log.v("PullMultiImageActivity", "onCreate");
        }

        CmnUtil.setApplicationContext(getApplicationContext());

        setContentView(R.layout.pull_multiimage);

        // タブレット以外は縦画面に固定する.
        CmnInfo settings = CmnInfo.getInstance();
        if (!settings.isTabletDevice()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (cameraInfo.getStatus() == 1) {
            // 通信状態
            CmnUtil.setAppStatus(true);

            createFlg = true;

            // プル完了フラグ
            mPullEnd = false;

            // 非遷移中
            currentActivityStatus = ActivityStatus.NEUTRAL;

            // viewStatus is static, so this test sees the value left by earlier instances. The
            // index is captured before the status is changed to FROM_SINGLE.
            if (((viewStatus == ViewStatus.NEUTRAL) || viewStatus == ViewStatus.FROM_GROPUED_MULTI) && dataManager.getGroupedObjIdActionInfo() == 2) {
                prevPullMultiIndex = dataManager.getPullMultiIndex();

                // グループ画面から、要求→シングルから要求への遷移
                viewStatus = ViewStatus.FROM_SINGLE;
                if (DEBUG) {
                    Log.i("PullMultiImageActivity", "onCreate viewStatus = ViewStatus.FROM_SINGLE");
                }
            }

            str_imageCount = getString(R.string.PullImage_UILabel_ImageCount);

            if (CmnUtil.isMOVAvailable(this)) {

                if (isTranscodeAvailable()) {
                    str_TooManyImages = getString(R.string.Message_UIAlert_SelectedImageTooManyImages);
                } else {
                    str_TooManyImages = getString(R.string.Message_UIAlert_SelectedImageTooManyImages);
                }
            } else {
                str_TooManyImages = getString(R.string.Message_UIAlert_SelectedImageTooManyImages);
            }
            str_NotSupportImage = getString(R.string.Message_UIAlert_SelectedImageNotSupported);

            topText = (TextView) findViewById(R.id.topText);

            // グリッドビューを設定
            gridView = (GridView) findViewById(R.id.thumbnailGrid);

            // 以降でGridViewのサイズが決まるまでは非表示にする.
            gridView.setVisibility(View.INVISIBLE);

            // Resize情報を受け取るlistenerを登録する
            ThumbnailGridBaseView thumbGridBase = (ThumbnailGridBaseView) findViewById(R.id.thumbnailGrid_base);
            thumbGridBase.setListener(resizeLister);

            // グループ表示でない場合
            if (dataManager.getGroupedObjIdActionInfo() != 2) {
                setPaddingGridView();
            } else {
                // グループ表示時は画面の向きに応じた高さで余白を設定する.
                if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    setPaddingGroupedGridView(CmnUtil.getHeightPortraitGridView());
                } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setPaddingGroupedGridView(CmnUtil.getHeightLandscapeGridView());
                }
            }

            // Failures in this block are only logged; the flag resets after the catch still run.
            try {
                // Pullリクエストの送信
                mServiceMessenger = ImageLinkUtil.getServiceMessenger();

                ArrayList<ImageObject> imageList = this.getCurrentImageList();

                RequestCommand.RequestSrcType requestSrcType = getRequestSrcType();

                // The list is reused only when it is non-empty and the screen is returning from a
                // registration flow; a first entry (NEUTRAL) always takes the full request branch
                // below.
                if (imageList.size() != 0 && viewStatus != ViewStatus.NEUTRAL) {
                    // 一度取得したことのあるリストが存在する場合
                    obtainingIdtypeListFlag = false;

                    Message msg = Message.obtain();
                    msg.what = 2;
                    // waitResizeProperty keeps the result of this send; the reuse branch is the
                    // only one that records it.
                    waitResizeProperty = RequestManager.sendRequestForImageLink(mServiceMessenger, this, requestSrcType, msg);

                    // ImageAdapterの設定
                    imageAdapter = new ImageAdapter(this);
                    gridView.setAdapter(imageAdapter);

                    boolean toastFlag = true;

                    // グループ画面からの登録操作からの復帰の場合
                    if (viewStatus == ViewStatus.FROM_GROPUED_MULTI) {

                        // 復帰処理の終了でNEUTRALに戻す
                        viewStatus = ViewStatus.NEUTRAL;
                        if (DEBUG) {
                            Log.i("PullMultiImageActivity", "onCreate viewStatus = ViewStatus.NEUTRAL");
                        }

                        int setIndex = 0;
                        // 選択位置が先頭行の範囲外の場合は1行下から表示する
                        if ((savePullMultiFirstVisibleItem != 0) && ((savePullMultiFirstVisibleItem > dataManager.getPullMultiIndex()) || (dataManager.getPullMultiIndex() > (savePullMultiFirstVisibleItem+(columnsNumForRestore-1))))) {
                            setIndex = columnsNumForRestore;
                        }
                        gridView.setSelection(savePullMultiFirstVisibleItem + setIndex);
                        // グリッドの最下部まで戻ってるかどうか
                        if ((savePullMultiFirstVisibleItem + savePullMultiVisibleItemCount) < gridView.getCount()) {
                            // 最下部まで戻っていない場合
                            toastFlag = false;
                        }

                        if (DEBUG) {
                            Log.v("PullMultiImageActivity", "onCreate() savePullMultiFirstVisibleItem = " + savePullMultiFirstVisibleItem);
                        }
                        if (DEBUG) {
                            Log.v("PullMultiImageActivity", "onCreate() savePullMultiVisibleItemCount = " + savePullMultiVisibleItemCount);
                        }
                        if (DEBUG) {
                            Log.v("PullMultiImageActivity", "onCreate() setIndex = " + setIndex);
                        }
                        if (DEBUG) {
                            Log.v("PullMultiImageActivity", "onCreate() gridView.getCount() = " + gridView.getCount());
                        }
                    } else {
                        // それ以外は一番下を表示する
                        gridView.setSelection(gridView.getCount());
                    }

                    // toastの表示
                    if (!saveMode) {
                        if (toastFlag) {
                            CmnUtil.showToast(this, str_imageCount + " " + getCurrentImageList().size(), Toast.LENGTH_SHORT, false);
                        }
                    }
                    updateMenuBarButtonStatus();

                    setListeners();

                    imageAdapter.notifyDataSetChanged();
                } else {
                    CmnUtil.setThmFlag(false);

                    obtainingIdtypeListFlag = true;

                    Message msg = Message.obtain();
                    if ("Basic".equals(this.cameraInfo.getInfoStatus("GroupType"))) {
                        // グループ表示タイプを引数に入れる
                        msg.what = 12;
                        msg.arg1 = dataManager.getGroupedObjIdActionInfo();

                        // arg2 carries 0 when arg1 is 1; otherwise it is the id of the item at the
                        // stored pull index.
                        if (msg.arg1 == 1) {
                            msg.arg2 = 0;
                        } else {
                            ImageObject imageObject = dataManager.list.get(dataManager.getPullMultiIndex());
                            if (imageObject == null) {
                                // This returns from onCreate at once, so the save-mode bar, the
                                // bar state and the flag resets further down are not applied for
                                // this instance.
                                return;
                            }
                            msg.arg2 = imageObject.getId();
                        }
                    } else {
                        msg.what = 3;
                    }
                    RequestManager.sendRequestForImageLink(mServiceMessenger, this, requestSrcType, msg);
                }

                if (saveMode) {
                    LinearLayout bottomSelectedActionBar = (LinearLayout)findViewById(R.id.menuBarHolder);
                    bottomSelectedActionBar.setVisibility(View.VISIBLE);
                    this.updateMenuBar(bottomSelectedActionBar);
                    this.updateMenuBarButtonStatus();
                }
                // Actionbar状態を選択数に合わせる
                setBarState(dataManager.getSelectCount());
            } catch (Exception e) {
                e.printStackTrace();
                if (DEBUG) {
                    Log.e("PullMultiImageActivity", "onCreate exception message=" + e.getLocalizedMessage());
                }
            }
            // These flags are reset on every creation, whichever branch above was taken.
            mContext = this;
            clickedButtonFlg = false;

            firstScrollFlag = true;
            thumChacheCompleted = false;
            isOrientationChanged = false;
            scrollFlingFlag = false;

            mClickedFlg = false;
        } else {
            if (DEBUG) {
                Log.v("PullMultiImageActivity", "onCreate() not run camera status");
            }

            // 現在の状態をリセットする
            resetState();

            // Without a camera connection the screen shows nothing itself and hands over to the
            // splash screen.
            SplashActivity.showSplashActivity(this, 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (DEBUG) {
            Log.v("PullMultiImageActivity", "onResume");
        }
        try {
			onResumeTime = System.currentTimeMillis();
            PullEventNotifier.getInstance().setPullEventListener(this);
            GpsEventNotifier.getInstance().setGpsEventListener(this);
            CmnUtil.setContext(this);

            // createFlg is true only for the onResume that directly follows onCreate, which has
            // already sent its request. Later resumes take this branch, and clearing the flag
            // below keeps it so.
            if(!createFlg) {
                if(saveMode && (dataManager.getSelectCount() == 0)) {
                    setBarState(dataManager.getSelectCount());
                }

                // グループ表示の場合はサムネイル取得を続ける
                if (dataManager.getGroupedObjIdActionInfo() == 2) {
                    requestNextLargeThumbnail();
                }
            }

            disConnectInGetView = false;

            createFlg = false;
            homeFlg = false;

            dataManager.setViewingSingleImageFlag(false);

            // Buttons are shown only outside save mode.
            displayButtons((!saveMode));

            if (cameraInfo.getStatus() == 1) {
                CmnUtil.setAppStatus(true);

                // The flag is cleared first so that a true value afterwards can only come from
                // existsAllDirectory; when it is true the device is reported as disappeared and no
                // toast or resume follows.
                CmnUtil.setNoSaveChange(false);

                CmnUtil.existsAllDirectory();
                if (CmnUtil.getNoSaveChange()) {
                    if (DEBUG) {
                        Log.i("PullMultiImageActivity", "onResume() no save change");
                    }
                    ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
                } else {
                    if (!saveMode) {
                        if (countToastShowFlag && CmnUtil.getAppStatus()) {
                            CmnUtil.showToast(this, str_imageCount + " " + getCurrentImageList().size(), Toast.LENGTH_SHORT, false);
                        }
                    }
                    if ((saveFirstVisibleItem != 0) || (saveVisibleItemCount != 0)) {
                        // 保存していた表示範囲で取得を再開する
                        if (CmnUtil.getPullSingleFlag()) {
                            // The end index is inclusive. Example: first 12 and count 20 resume
                            // items 12..31. This is skipped while both values are 0, before any
                            // range has been saved.
                            callPullCancelWait(saveFirstVisibleItem, saveFirstVisibleItem + saveVisibleItemCount-1);
                            imageAdapter.notifyDataSetChanged();
                        } else {
                            callPullCancelWait(saveFirstVisibleItem, saveFirstVisibleItem + saveVisibleItemCount-1);
                        }
                    }
                }
            } else {
                if (DEBUG) {
                    Log.v("PullMultiImageActivity", "onResume() not run camera status");
                }

                // 現在の状態をリセットする
                resetState();

                SplashActivity.showSplashActivity(this, 1);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e("PullMultiImageActivity", "onResume exception message=" + e.getLocalizedMessage());
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (DEBUG) {
            Log.v("PullMultiImageActivity", "onPause() homeFlg=" + homeFlg);
        }
        try {
            // homeFlg is true here only if onSaveInstanceState ran before this onPause; it is
            // static and is cleared again in onResume.
            if (homeFlg) {
                CmnUtil.setAppStatus(false);
            }
            // The disappearance is reported only when the camera status is not 1 and the app
            // status is still true, so a pause after the Home path, which cleared the status
            // above, skips it.
            if (cameraInfo.getStatus() != 1) {
                if (CmnUtil.getAppStatus()) {
                    if (DEBUG) {
                        Log.i("PullMultiImageActivity", "onPause() dis connect");
                    }
                    ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e("PullMultiImageActivity", "onPause exception message=" + e.getLocalizedMessage());
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (DEBUG) {
            Log.v("PullMultiImageActivity", "onSaveInstanceState");
        }
        homeFlg = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (DEBUG) {
            Log.v("PullMultiImageActivity", "onDestroy");
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        mClickedFlg = false;

        cleanupView(findViewById(R.id.pullmultiimage));

        if (dropShadowBitmap != null) {
            dropShadowBitmap.recycle();
            dropShadowBitmap = null;
        }

        GridView grid = (GridView) findViewById(R.id.thumbnailGrid);
        if (grid != null) {
            ImageAdapter adapter = (ImageAdapter) grid.getAdapter();
            if (adapter != null) {
                // The adapter is cleaned up before it is detached, while the grid can still return
                // it.
                adapter.cleanup();
                grid.setAdapter(null);
            }
        }
        gridView = null;
        imageAdapter = null;

        ThumbnailGridBaseView thumbGridBase = (ThumbnailGridBaseView) findViewById(R.id.thumbnailGrid_base);
        // Pairs with setListener in onCreate.
        thumbGridBase.removeListener();
    }

    @Override
    protected boolean isPushKeepActivity() {
        return false;
    }

    /**
     * Walks the view tree recursively, clearing image drawables and every background so the views
     * no longer reference bitmaps after destruction.
     */
    private void cleanupView(View view) {
        if (view instanceof ImageButton) {
            ImageButton imageButton = (ImageButton) view;
            imageButton.setImageDrawable(null);
        } else if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            imageView.setImageDrawable(null);
        }
        view.setBackgroundDrawable(null);
        if (view instanceof ViewGroup ) {
            ViewGroup viewGroup = (ViewGroup) view;
            int size = viewGroup.getChildCount();
            for (int i = 0; i < size; i++) {
                cleanupView(viewGroup.getChildAt(i));
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // orientation値が変化している場合はtrueに設定
        if (newConfig.orientation != currentOrientation) {
            // Set only when the orientation value differs; other configuration changes leave the
            // flags as they are.
            isOrientationChanged = true;
            scrollFlingFlag = false;

            // グループ表示の場合は表示を変えるまで、無効にする.
            if (dataManager.getGroupedObjIdActionInfo() == 2) {
                // In the grouped layout the grid stays hidden until it is laid out again for the
                // new orientation.
                gridView.setVisibility(View.INVISIBLE);
            }
        }

        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void disconnect() {
        super.disconnect();
        if (DEBUG) {
            Log.v("PullMultiImageActivity", "disconnect");
        }

        try {
            PullEventNotifier.getInstance().removePullEventListener();
            GpsEventNotifier.getInstance().removeGpsEventListener();
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e("PullMultiImageActivity", "disconnect exception message=" + e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void noticeDisconnect() {
        if (DEBUG) {
            Log.v("PullMultiImageActivity", "noticeDisconnect");
        }
        // Reset and the splash screen happen only while the app status is true; the activity is
        // finished in either case.
        if (CmnUtil.getAppStatus()) {
            // 現在の状態をリセットする
            resetState();

            SplashActivity.showSplashActivity(this, 2);
        }
        finish();
    }

    /**
     * グリッドの余白設定
     */
    private void setPaddingGridView() {
        Resources res = getResources();
        CmnInfo settings = CmnInfo.getInstance();

        int dropRadius = res.getDimensionPixelSize(R.dimen.thumbnailDropRadius);
        int thumbnailShadowWidth;
        int thumbnailShadowHeight;
        int paddingTop;
        int paddingBottom;
        int paddingLeft;
        int paddingRight;
        int verticalspacing;
        int horizontalspacing;

        if (!settings.isTabletDevice()) {
            thumbnailShadowWidth = res.getDimensionPixelSize(R.dimen.thumbnailShadowWidth);
            // Cells are square: the shadow height always equals its width.
            thumbnailShadowHeight = thumbnailShadowWidth;

            paddingTop = res.getDimensionPixelSize(R.dimen.multiGridPaddingTop);
            paddingBottom = res.getDimensionPixelSize(R.dimen.multiGridPaddingBottom);
            paddingLeft = res.getDimensionPixelSize(R.dimen.multiGridPaddingLeft);
            paddingRight = res.getDimensionPixelSize(R.dimen.multiGridPaddingRight);

            verticalspacing = res.getDimensionPixelSize(R.dimen.multiGridVerticalSpacing);
            horizontalspacing = res.getDimensionPixelSize(R.dimen.multiGridHorizontalSpacing);

        } else {
            thumbnailShadowWidth = res.getDimensionPixelSize(R.dimen.thumbnailShadowWidth_tablet);
            thumbnailShadowHeight = thumbnailShadowWidth;

            paddingTop = res.getDimensionPixelSize(R.dimen.multiGridPaddingTop_tablet);
            paddingBottom = res.getDimensionPixelSize(R.dimen.multiGridPaddingBottom_tablet);
            paddingLeft = res.getDimensionPixelSize(R.dimen.multiGridPaddingLeft_tablet);
            paddingRight = res.getDimensionPixelSize(R.dimen.multiGridPaddingRight_tablet);

            verticalspacing = res.getDimensionPixelSize(R.dimen.multiGridVerticalSpacing_tablet);
            horizontalspacing = res.getDimensionPixelSize(R.dimen.multiGridHorizontalSpacing_tablet);
        }

        gridView.setColumnWidth(thumbnailShadowWidth);

        // 背景色設定
        int color = res.getColor(R.color.MultiBackground); // ID指定
        gridView.setBackgroundColor(color);

        gridView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        gridView.setVerticalSpacing(verticalspacing);
        gridView.setHorizontalSpacing(horizontalspacing);

        // 必要であるならDropShadowBitmap作り直し
        if (dropShadowBitmap != null) {
            dropShadowBitmap.recycle();
            dropShadowBitmap = null;
        }
        // ドロップシャドウ画像の生成
        int dropColor = res.getColor(R.color.PullMultiDropShadow); // ID指定
        dropShadowBitmap = createDropShadowBitmap(thumbnailShadowWidth, thumbnailShadowHeight, dropRadius, dropColor);
    }

    /**
     * グリッドの縦の余白設定
     * @param height グリッド表示領域の高さ 単位:px
     */
    private void setPaddingGroupedGridView(int height) {
        // A height of 0 or less leaves the grid's spacing and padding unchanged.
        if (height > 0) {
            Resources res = getResources();
            int thumbWidth = res.getDimensionPixelSize(R.dimen.largeGridWidth);
            gridView.setColumnWidth(thumbWidth);

            // 背景色設定
            int color = res.getColor(R.color.GroupBackground);
            gridView.setBackgroundColor(color);

            // 縦の間隔を設定
            int verticalSpacing = res.getDimensionPixelSize(R.dimen.groupedGridVerticalSpacing);
            gridView.setVerticalSpacing(verticalSpacing);
            // 横の間隔を設定
            int holizontalSpacing = res.getDimensionPixelSize(R.dimen.groupedGridHorizontalSpacing);
            gridView.setHorizontalSpacing(holizontalSpacing);

            int gridItemWidth = 0;
            int largeGridRowAmt = 0;

            this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Portrait lays out 2 columns by 3 rows and landscape 3 by 2; largeGridRowAmt must
            // match the visible row count for the padding below.
            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                // 1列あたりのアイテムの数を設定する
                gridView.setNumColumns(2);
                largeGridRowAmt = 3;
                // 480x800を基準に画面に収まるアイテムサイズを計算
                int width1 = 0;
                // Fit a 165 px item from a 480x800 reference to the screen, scaling by whichever
                // of width/480 or height/800 is smaller. Example: 1080x1920 gives 864000 < 921600,
                // so 1080*165/480 = 371; 1080x1600 gives 864000 > 768000, so 1600*165/800 = 330.
                if ((metrics.widthPixels * (480 + 320)) > (metrics.heightPixels * 480)) {
                    width1 = (metrics.heightPixels * 165) / (480 + 320);
                } else {
                    width1 = (metrics.widthPixels * 165) / 480;
                }
                gridItemWidth = width1;
            } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                // 1列あたりのアイテムの数を設定する
                gridView.setNumColumns(3);
                largeGridRowAmt = 2;
                // アイテムサイズを計算
                int width1 = 0;
                // Landscape uses the same reference turned sideways: the smaller of height/480 and
                // width/800 wins. Example: 1920x1080 gives 921600 > 864000, so 1080*165/480 = 371.
                if ((metrics.widthPixels * 480) > (metrics.heightPixels * (480 + 320))) {
                    width1 = (metrics.heightPixels * 165) / 480;
                } else {
                    width1 = (metrics.widthPixels * 165) / (480 + 320);
                }
                gridItemWidth = width1;
            }
            int dropShadow = res.getDimensionPixelSize(R.dimen.dropShadow);
            int thumbnailHeight = gridItemWidth + (dropShadow * 2);
            // Space left after the rows and the gaps between them. Example: height 1200, item 371,
            // dropShadow 4, 3 rows, spacing 10: thumbnailHeight 379, so 1200 - 1137 - 20 = 43, and
            // paddingTop becomes 21.
            int availableVerticalPadding = height - (thumbnailHeight * largeGridRowAmt) - (verticalSpacing * (largeGridRowAmt - 1));
            int paddingTop = availableVerticalPadding / 2;
            int paddingBottom = res.getDimensionPixelSize(R.dimen.groupedGridPaddingBottom);
            View v = findViewById(R.id.menuBarHolder);
            if (v.getVisibility() == View.VISIBLE) {
                int menuBarHeight = res.getDimensionPixelSize(R.dimen.menuBarHeight);
                menuBarHeight += paddingBottom;
                // When the visible menu bar plus bottom padding is taller than the centred top
                // padding, the top padding takes what remains below the bar instead, clamped at 0.
                // Example: 43 left and a 60 px bar with padding gives 43 - 60 = -17, so 0.
                if (menuBarHeight > paddingTop) {
                    paddingTop = availableVerticalPadding - menuBarHeight;
                    if (paddingTop < 0) {
                        paddingTop = 0;
                    }
                }
            }
            int paddingLeft = res.getDimensionPixelSize(R.dimen.groupedGridPaddingLeft);
            int paddingRight = res.getDimensionPixelSize(R.dimen.groupedGridPaddingRight);

            gridView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }

    public void onBack(View view) {
        // Back is handled only while the activity is in the foreground.
        if (isForeground) {
            this.back();
        }
    }

}
