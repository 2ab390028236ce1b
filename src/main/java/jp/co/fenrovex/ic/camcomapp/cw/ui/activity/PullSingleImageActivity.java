package jp.co.fenrovex.ic.camcomapp.cw.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.android.imagelink.ImageLinkService;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraStatusType;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataDefine;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataManager;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataType;
import jp.co.fenrovex.ic.camcomapp.cw.data.GalleyRegistResult;
import jp.co.fenrovex.ic.camcomapp.cw.data.ImageObject;
import jp.co.fenrovex.ic.camcomapp.cw.function.GpsFunctionResultReceiver;
import jp.co.fenrovex.ic.camcomapp.cw.function.GpsInfoClearHandler;
import jp.co.fenrovex.ic.camcomapp.cw.function.OPAFunction;
import jp.co.fenrovex.ic.camcomapp.cw.function.SharingFunction;
import jp.co.fenrovex.ic.camcomapp.cw.listener.GpsEventListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.GpsEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ImageLinkConnectListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PullEventListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PullEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ViewEventListener;
import jp.co.fenrovex.ic.camcomapp.cw.service.ImageLinkUtil;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestCommand;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestManager;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.DestinationFlag;
import jp.co.fenrovex.ic.camcomapp.cw.util.DialogManager;
import jp.co.fenrovex.ic.camcomapp.cw.util.HorizontalProgressDialog;
import jp.co.fenrovex.ic.camcomapp.cw.util.ImageOverView;
import jp.co.fenrovex.ic.camcomapp.cw.util.ResizeDialogManager;

/**
 * Implements the connection, pull, GPS and view listener interfaces; onResume registers this
 * instance with the pull and GPS notifiers, and onCreate hands it to both overlay views so their
 * events come back here.
 */
public class PullSingleImageActivity extends BaseActivity
        implements ImageLinkConnectListener, PullEventListener, GpsEventListener, ViewEventListener {

    /**
     * PullSingleImageActivity用 処理フェーズ
     */
    enum PullSingleProcessPhase{
        /**
         * checkProcessPhase derives the starting phase from what the DataManager already holds;
         * requestThum, idtypeListEndNotify, thumbnailListNotify and previewPicture then move it
         * on, and a tap on a grouped picture is ignored while the phase is OBTAIN_GROUP_IDTYPE.
         */
        OBTAIN_GROUP_THUMBNAIL,         // グループ画像のthumbnailデータの取得
        OBTAIN_GROUP_LARGETHUMBNAIL,    // グループ画像のlaegethumbnailデータの取得
        OBTAIN_GROUP_IDTYPE             // グループの構成objIDリストの取得
    };


    /** デバッグ */
    private static boolean DEBUG = CmnUtil.getLogStatus();
    private static String TAG = "PullSingleImageActivity";

    /**
     * Number of stacked view slots for a group; every per-slot array below has this length and
     * members past the sixth are never drawn.
     */
    private static final int MAX_CHILD_NUM = 6;
    /**
     * Tap tolerance in touch-event pixels: a down/up pair counts as a tap only if both the
     * horizontal and the vertical movement are under 50, so down at (100,100) and up at (140,130)
     * is a tap, while up at (160,100) gives a horizontal movement of 60 and is not.
     */
    private static final int EFFECTIVELY_DISTANCE = 50;

    /**
     * Values for menuMode. SAVE, SHARE and OPA mark an action in progress: the click handlers
     * refuse to start another one and updateMenuBarButtonStatus leaves the buttons alone until the
     * progress handler or a cancelled dialog sets NONE again. DELETE_LOCATION does not take part
     * in that guard.
     */
    private static final int MENU_NONE	      = 0;
    private static final int MENU_SAVE		  = 1;
    private static final int MENU_SHARE       = 2;
    private static final int MENU_DELETE_LOCATION = 3;
    private static final int MENU_OPA		  = 4;
    /**
     * Values for thumGetMode: requestThum, requestLargeThum and idtypeListEndNotify set GETTING
     * when they send, and largeThumbnailNotify and showPreviewPicture set NONE after drawing;
     * while GETTING the menu key does not open the bar and previewPicture keeps the menu locked.
     */
    private static final int THUM_NONE		  = 0;
    private static final int THUM_GETTING	  = 1;

    private Context mContext;

    private ImageButton btnPrevious;
    private ImageButton btnNext;
    private ProgressBar progress;
    private ImageView imgPicture;
    private ImageOverView imageOverView;
    private View baseView;
    /**
     * Pixel size of the bitmap last shown in the main view or in the first group slot;
     * adjustSingleImageViewSize fits it to the screen, and setDrawIcon does nothing while either
     * value is zero.
     */
    private int imgWidth   = 0;
    private int imgHeight  = 0;
    /**
     * Whether the current picture carries location data; it drives the location icon in
     * setDrawIcon and the enabled state of the location button, and clearGpsInfo clears it before
     * the camera confirms the removal.
     */
    private boolean isGeo      = false;
    private DropShadowView dropShadowView;

    // ------ グループ画像対応 ------
    private ImageView[] groupedImgPictures = new ImageView[MAX_CHILD_NUM];
    /**
     * Per-slot views for a group: index i of the image, shadow and outline arrays always get the
     * same transform and size, so the shadow and outline follow the image in that slot.
     */
    private DropShadowView[] dropShadowViews = new DropShadowView[MAX_CHILD_NUM];
    private OutlineView[] outLineViews = new OutlineView[MAX_CHILD_NUM];
    /**
     * Fixed translation and rotation of each slot, read once from dimension resources in onCreate
     * and applied through rotateImage.
     */
    private int[] groupedImgOffsetX = new int[MAX_CHILD_NUM];
    private int[] groupedImgOffsetY = new int[MAX_CHILD_NUM];
    private int[] groupedImgAngle = new int[MAX_CHILD_NUM];

    // ------ タッチイベント対応 -------
    private float down_x = 0.0f;
    /**
     * Position of the last ACTION_DOWN on the base view, compared with the ACTION_UP position to
     * decide whether the gesture was a tap.
     */
    private float down_y = 0.0f;

    /**
     * True while the window is in full screen; it decides whether the status bar height is
     * subtracted when fitting a single picture and is passed to every closeMenuBar call.
     */
    private boolean fullScreenFlag = false;
    /**
     * Set by previewPicture from the current picture's data type; save, share and editing do
     * nothing while it is false, and the save and share buttons are shown disabled.
     */
    private boolean saveFlag = true;
    /**
     * Static flag set in onSaveInstanceState and cleared in onResume; onPause drops the app status
     * while it is set, and the progress handler uses it to tell a background disconnect from a
     * foreground one.
     */
    private static boolean homeFlg;

    /**
     * Index of the shown picture in the list the DataManager is browsing; lookups go through
     * getImageObjectPosition with this value, and the previous and next buttons keep it between 0
     * and previewCount.
     */
    private int previewPosition = 0;
    /**
     * Last valid index of the browsed list, that is its size minus one; a list of ten pictures
     * gives 9.
     */
    private int previewCount = 0;

    /**
     * Created anew by showProgressDialog for each save, share or editing run, then updated by
     * progressStatusNotify and by the gallery scan listener.
     */
    private HorizontalProgressDialog progressDialog;
    /**
     * When true, the dismiss listener leaves the camera status block in place; the progress
     * handler sets it before dismissing so that the branch handling the result decides when to
     * release the block.
     */
    private boolean ignoreDismissReset;
    /**
     * Receives the arg1 0 message that originalImageNotify or its scan listener sends once the
     * original is saved or has failed.
     */
    private Handler progressHandler;
    private Message handlerMsg;
    /**
     * Shared DataManager singleton holding the picture list, the group lists and the cached file
     * paths that every method here reads.
     */
    private static DataManager dataManager;

    /**
     * Id of the picture to open, taken from the launching intent; onCreate turns it into
     * previewPosition.
     */
    private static long imageId;
    /**
     * Static flag that becomes true once the large thumbnail or original for the current picture
     * has arrived; taps on a single picture are ignored, and the back key cancels the pending
     * request, while it is false.
     */
    private static boolean objDataFlg = false;
    /**
     * Current menu action, one of the MENU_ constants; because it is static it survives a
     * recreated instance, and onResume resets it only when no warning or progress dialog is
     * showing.
     */
    private static int menuMode = MENU_NONE;
    /**
     * Static, so a fetch started before a recreation still blocks the menu key until a large
     * thumbnail is drawn.
     */
    private static int thumGetMode = THUM_NONE;
    /**
     * Outcome of the last original fetch: either a saved file path or one of the marker strings
     * such as NoMemory, NoDir, ConvertFail or NoSave that the progress handler switches on.
     */
    private static String oriPath = "";

    /**
     * Shared singletons for the app settings and for the connected camera's status, name, version
     * and resize setting.
     */
    private static CmnInfo cmnInfo = CmnInfo.getInstance();
    private static CameraInfo cameraInfo = CameraInfo.getInstance();

    /**
     * Created on the thread that builds the activity; previewPicture posts its work here so view
     * updates run on that thread even when called from the onResume worker thread or a callback.
     */
    private final Handler handlerPull = new Handler();

    /**
     * Privacy and network warning dialog shown before share or editing; onResume checks whether it
     * is showing before resetting menuMode.
     */
    private DialogManager mShareDlg = null;
    /**
     * True while a large-thumbnail request is outstanding, so requestLargeThum does not send a
     * second one; the result callbacks and navigation clear it.
     */
    private boolean requestCommand = false;

    /**
     * Resize choice dialog; showResizeDialog builds a new one only when none is showing.
     */
    private ResizeDialogManager mSetResizeDlg = null;

    /**
     * Used by disconnectRspNotify to show its error message through this handler.
     */
    private final Handler mHandlerUI = new Handler();

    /**
     * Set by requestThum when the requested picture belongs to a group, so that
     * thumbnailListNotify takes the group branch; cleared on resume and on every previous or next
     * step.
     */
    private boolean groupedFlag = false;

    /**
     * Whether the menu key may toggle the menu bar; only setEnabledMenu changes it.
     */
    private boolean canOpenMenu = true;

    // ------ グループ画像対応 ------
    private PullSingleProcessPhase mProcessPhase = PullSingleProcessPhase.OBTAIN_GROUP_THUMBNAIL;

    // ------------------------------------------------------------------------
    // イベントメソッド
    // ------------------------------------------------------------------------
    /**
     * 画面生成時
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DEBUG) {
            Log.v(TAG, "onCreate");
        }

        // Hands the application context to CmnUtil before any other CmnUtil call in this method.
        CmnUtil.setApplicationContext(this.getApplicationContext());

        // View binding and state setup happen only while the camera link is in RUN; otherwise no
        // layout is set and the camera is reported as disappeared.
        if(cameraInfo.getStatus() == CameraStatusType.RUN) {
            CmnUtil.setAppStatus(true);

            mContext = this;

            setContentView(R.layout.pull_singleimage);
            //タッチイベントの取得のためVIEWを変更
            btnPrevious = (ImageButton)findViewById(R.id.btn_previous);
            btnNext = (ImageButton)findViewById(R.id.btn_next);
            progress   = (ProgressBar)findViewById(R.id.prg_wait);
            imgPicture = (ImageView)findViewById(R.id.img_picture);
            dropShadowView = (DropShadowView)findViewById(R.id.img_drop_shadow);

            // Two overlay views exist: img_picture_over is used for a single picture and
            // img_picture_over1 for a group, and previewPicture shows one and hides the other.
            ImageOverView imgOver = (ImageOverView)findViewById(R.id.img_picture_over);
            imgOver.setListener(this);
            ImageOverView imgOver1 = (ImageOverView)findViewById(R.id.img_picture_over1);
            imgOver1.setListener(this);

            // ------ グループ画像対応 ------

            groupedImgPictures[0] = (ImageView)findViewById(R.id.img_picture1);
            groupedImgPictures[1] = (ImageView)findViewById(R.id.img_picture2);
            groupedImgPictures[2] = (ImageView)findViewById(R.id.img_picture3);
            groupedImgPictures[3] = (ImageView)findViewById(R.id.img_picture4);
            groupedImgPictures[4] = (ImageView)findViewById(R.id.img_picture5);
            groupedImgPictures[5] = (ImageView)findViewById(R.id.img_picture6);

            dropShadowViews[0] = (DropShadowView)findViewById(R.id.img_drop_shadow1);
            dropShadowViews[1] = (DropShadowView)findViewById(R.id.img_drop_shadow2);
            dropShadowViews[2] = (DropShadowView)findViewById(R.id.img_drop_shadow3);
            dropShadowViews[3] = (DropShadowView)findViewById(R.id.img_drop_shadow4);
            dropShadowViews[4] = (DropShadowView)findViewById(R.id.img_drop_shadow5);
            dropShadowViews[5] = (DropShadowView)findViewById(R.id.img_drop_shadow6);

            outLineViews[0] = (OutlineView)findViewById(R.id.img_outline1);
            outLineViews[1] = (OutlineView)findViewById(R.id.img_outline2);
            outLineViews[2] = (OutlineView)findViewById(R.id.img_outline3);
            outLineViews[3] = (OutlineView)findViewById(R.id.img_outline4);
            outLineViews[4] = (OutlineView)findViewById(R.id.img_outline5);
            outLineViews[5] = (OutlineView)findViewById(R.id.img_outline6);

            Resources res = getResources();
            // Each slot gets a fixed offset and angle from dimension resources; the angle is read
            // with getDimensionPixelOffset and later passed to rotateImage as degrees.
            groupedImgOffsetX[0] = res.getDimensionPixelOffset(R.dimen.groupedPreview1OffsetX);
            groupedImgOffsetY[0] = res.getDimensionPixelOffset(R.dimen.groupedPreview1OffsetY);
            groupedImgAngle[0] = res.getDimensionPixelOffset(R.dimen.groupedPreview1Angle);

            groupedImgOffsetX[1] = res.getDimensionPixelOffset(R.dimen.groupedPreview2OffsetX);
            groupedImgOffsetY[1] = res.getDimensionPixelOffset(R.dimen.groupedPreview2OffsetY);
            groupedImgAngle[1] = res.getDimensionPixelOffset(R.dimen.groupedPreview2Angle);

            groupedImgOffsetX[2] = res.getDimensionPixelOffset(R.dimen.groupedPreview3OffsetX);
            groupedImgOffsetY[2] = res.getDimensionPixelOffset(R.dimen.groupedPreview3OffsetY);
            groupedImgAngle[2] = res.getDimensionPixelOffset(R.dimen.groupedPreview3Angle);

            groupedImgOffsetX[3] = res.getDimensionPixelOffset(R.dimen.groupedPreview4OffsetX);
            groupedImgOffsetY[3] = res.getDimensionPixelOffset(R.dimen.groupedPreview4OffsetY);
            groupedImgAngle[3] = res.getDimensionPixelOffset(R.dimen.groupedPreview4Angle);

            groupedImgOffsetX[4] = res.getDimensionPixelOffset(R.dimen.groupedPreview5OffsetX);
            groupedImgOffsetY[4] = res.getDimensionPixelOffset(R.dimen.groupedPreview5OffsetY);
            groupedImgAngle[4] = res.getDimensionPixelOffset(R.dimen.groupedPreview5Angle);

            groupedImgOffsetX[5] = res.getDimensionPixelOffset(R.dimen.groupedPreview6OffsetX);
            groupedImgOffsetY[5] = res.getDimensionPixelOffset(R.dimen.groupedPreview6OffsetY);
            groupedImgAngle[5] = res.getDimensionPixelOffset(R.dimen.groupedPreview6Angle);

            DisplayMetrics dm = res.getDisplayMetrics();
            // One density-independent pixel, truncated to whole pixels: a density of 2.75 gives an
            // outline 2 pixels thick.
            int outlineThickness = (int)(dm.density * 1.0);
            int outlineColor= res.getColor(R.color.GrayOutline);
            int dropRadius = res.getDimensionPixelSize(R.dimen.dropShadow);
            int dropColor = res.getColor(R.color.PullSingleDropShadow);
            // Every slot starts hidden, gets its shadow and outline style, and receives its fixed
            // pose once; the same offset and angle go to the image, shadow and outline of a slot
            // so the three line up when shown.
            for (int cnt = 0; cnt < MAX_CHILD_NUM; cnt++) {
                groupedImgPictures[cnt].setVisibility(View.INVISIBLE);
                rotateImage(groupedImgPictures[cnt], groupedImgOffsetX[cnt], groupedImgOffsetY[cnt], groupedImgAngle[cnt]);
                dropShadowViews[cnt].setVisibility(View.INVISIBLE);
                dropShadowViews[cnt].setShadow(dropRadius, dropColor);
                rotateImage(dropShadowViews[cnt], groupedImgOffsetX[cnt], groupedImgOffsetY[cnt], groupedImgAngle[cnt]);
                outLineViews[cnt].setVisibility(View.INVISIBLE);
                outLineViews[cnt].setOutline(outlineThickness, outlineColor);
                rotateImage(outLineViews[cnt], groupedImgOffsetX[cnt], groupedImgOffsetY[cnt], groupedImgAngle[cnt]);
            }
            // The single-picture shadow stays hidden until adjustSingleImageViewSize sizes it to a
            // decoded bitmap.
            dropShadowView.setVisibility(View.INVISIBLE);
            dropShadowView.setShadow(dropRadius, dropColor);

            // ------ グループ画像対応 ------

            // 初期化
            dataManager = DataManager.getInstance();
            Intent intent = getIntent();
            // A missing extra yields id 0, which is passed to imageIdToPoisition as is.
            imageId = intent.getLongExtra("imageId", 0);

            try {
                previewPosition = dataManager.imageIdToPoisition(imageId);

                // ------ グループ画像対応 ------
                mProcessPhase = checkProcessPhase();

                ImageButton delButton;
                // Chooses the list being browsed: the whole picture list when the action info is
                // GET_ALL_IMAGE, otherwise the group at the pull multi index; previewCount becomes
                // that list's last index and the matching back button is made visible.
                if (dataManager.getGroupedObjIdActionInfo() == DataType.GET_ALL_IMAGE) {
                    previewCount = dataManager.getSize() - 1;
                    delButton = (ImageButton)findViewById(R.id.pullmulti_multi);
                } else {
                    previewCount = dataManager.getGroupedImageObjectArrayList(dataManager.getPullMultiIndex()).size() - 1;
                    delButton = (ImageButton)findViewById(R.id.pullmulti_back);
                }
                // ------ グループ画像対応 ------
                delButton.setVisibility(View.VISIBLE);

                // Sets the previous and next arrows for the starting position before any image has
                // loaded.
                refreshButtonState();
                CmnUtil.setAppStatus(true);

                // Reset because the field is static and may still hold an earlier instance's
                // state; taps on a single picture stay ignored until data for this one arrives.
                objDataFlg = false;

                requestCommand = false;

                canOpenMenu = true;
                baseView = findViewById(R.id.img_base);
                // Records the down position and acts on the up event; every path returns false, so
                // the touch is never consumed here.
                baseView.setOnTouchListener(new View.OnTouchListener(){

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        try {
                            // Touches are ignored while the activity is not in the foreground.
                            if (!isForeground) {
                                if (DEBUG) {
                                    Log.v(TAG, "onTouch : background.");
                                }
                            } else {

                                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                                    down_x = event.getX();
                                    down_y = event.getY();

                                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                                    // ------ グループ画像対応 ------
                                    boolean grouped = false;
                                    // Grouped means the action info is 1 and the picture holds
                                    // more than one member; the same test is repeated in
                                    // onConfigurationChanged, thumbnailListNotify,
                                    // largeThumbnailNotify and checkProcessPhase.
                                    ImageObject imageObject = dataManager.getImageObjectPosition(previewPosition);

                                    if (imageObject == null) {
                                        if(DEBUG) Log.v(TAG, "onTouch() imageObject is null");
                                        return false;
                                    }
                                    int groupedNum = imageObject.getGroupedNum();
                                    int action = dataManager.getGroupedObjIdActionInfo();
                                    if (action == 1 && groupedNum > 1 ) {
                                        grouped = true;
                                    }
                                    // A single picture reacts only after its large data arrived; a
                                    // group reacts in any phase except while its member id list is
                                    // still being fetched.
                                    if ( !grouped) {
                                        // 非グループ画像時
                                        if (!objDataFlg) {
                                            // データ取得中
                                            return false;
                                        }
                                    } else {
                                        // グループ画像時
                                        // ------ グループ画像対応 ------
                                        if(DEBUG){
                                            Log.v(TAG, "onTouch() mProcessPhase is "+mProcessPhase);
                                        }
                                        if(mProcessPhase == PullSingleProcessPhase.OBTAIN_GROUP_IDTYPE) {
                                            // グループIDリスト取得中
                                            return false;
                                        }
                                    }

                                    // 近接タップチェック
                                    float w_x = Math.abs(event.getX() - down_x);
                                    float w_y = Math.abs(event.getY() - down_y);
                                    // Tap test against EFFECTIVELY_DISTANCE on both axes; a larger
                                    // movement is treated as a drag and does nothing.
                                    if (w_x < EFFECTIVELY_DISTANCE && w_y < EFFECTIVELY_DISTANCE) {

                                        // A tap on a single picture toggles full screen; a tap on
                                        // a group stops the pending fetch, resets the save count
                                        // and thumbnail flag, hides the spinner, switches the
                                        // action info to GET_GROUPED_IMAGE and opens
                                        // PullMultiImageActivity.
                                        if ( !grouped ) {
                                            // 非グループ画像時
                                            changeScreenMode(v);
                                        } else {
                                            // グループ画像時
                                            // GetImageStop
                                            RequestManager.cancelRequestForImageLink(ImageLinkUtil.getServiceMessenger());

                                            // フラグを解除
                                            CmnUtil.resetSaveCount();
                                            // Setting the thumbnail flag lets the previous and
                                            // next handlers and the onResume polling loop proceed
                                            // again.
                                            CmnUtil.setThmFlag(true);

                                            // Progress非表示
                                            progress.setVisibility(View.INVISIBLE);

                                            // まとめて取り込み画面表示
                                            dataManager.setGroupedObjIdActionInfo(DataType.GET_GROUPED_IMAGE);
                                            Intent intent = new Intent(PullSingleImageActivity.this, PullMultiImageActivity.class);
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.fade_in,
                                                    R.anim.fade_out);
                                        }
                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            if(DEBUG) Log.e(TAG, "imgPicture.onTouch exception message=" + e.getLocalizedMessage());
                        }
                        return false; //イベントを処理せずにスルーする
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                if(DEBUG) Log.e(TAG, "onCreate exception message=" + e.getLocalizedMessage());
            }
        } else {
            if(DEBUG) Log.i(TAG, "onCreate() not run camera status");
            ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
        }
 }
    /**
     * 画面破棄時
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (DEBUG) {
            Log.v(TAG, "onDestroy");
        }

        try {
            // リスナー解除
            ((ImageOverView)findViewById(R.id.img_picture_over)).setListener(null);
            ((ImageOverView)findViewById(R.id.img_picture_over1)).setListener(null);

            // The image views are bound only when onCreate found the camera running, so the
            // bitmaps are released under the same status check.
            if(cameraInfo.getStatus() == CameraStatusType.RUN) {
                imgPicture.setImageDrawable(null);

                // ------ グループ画像対応 ------
                for (int cnt = 0; cnt < MAX_CHILD_NUM; cnt++) {
                    groupedImgPictures[cnt].setImageDrawable(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(DEBUG) Log.e(TAG, "onDestroy exception message=" + e.getLocalizedMessage());
        }
    }

    /**
     * 画面復帰時
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(DEBUG) Log.v(TAG, "onResume");

        try {
            if(cameraInfo.getStatus() == CameraStatusType.RUN) {
                CmnUtil.setAppStatus(true);
            }

            // Registers this instance for pull and GPS results each time it comes to the front.
            PullEventNotifier pullEvent = PullEventNotifier.getInstance();
            pullEvent.setPullEventListener(this);

            GpsEventNotifier gpsEvent = GpsEventNotifier.getInstance();
            gpsEvent.setGpsEventListener(this);
            CmnUtil.setContext(this);

            // Returning to the foreground clears homeFlg, so onPause no longer drops the app
            // status.
            homeFlg  = false;

            // ------ グループ画像対応 ------
            groupedFlag = false;

            dataManager.setViewingSingleImageFlag(true);
            // The phase is recomputed because the DataManager may have gained thumbnails or group
            // data while another screen was in front.
            mProcessPhase = checkProcessPhase();
            // menuMode is reset only when neither the warning dialog nor the progress dialog is
            // showing, so an action still running across a pause keeps its busy mode.
            if(((mShareDlg == null) || !mShareDlg.isShowing())
            && ((progressDialog == null) || !progressDialog.isShowing())) {
                menuMode = MENU_NONE;
            }

            // 保存領域変更チェック
            CmnUtil.setNoSaveChange(false);
            // The no-save-change flag is cleared, the directories are checked, and the flag is
            // read again; when the check has set it, the camera is reported disappeared instead of
            // loading a preview.
            CmnUtil.existsAllDirectory();
            if(CmnUtil.getNoSaveChange()){
                if(DEBUG) Log.i(TAG, "onResume() no save change");
                ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
            }else{

                // The menu stays locked until previewPicture decides whether this picture can be
                // acted on.
                setEnabledMenu(false);

                // Worker thread that polls, without pausing, until the thumbnail flag is set and
                // then loads the preview; it stops early when the camera leaves RUN.
                new Thread(new Runnable(){
                    @Override
                    public void run() {
                        try {
                            boolean fin = false;
                            while(!fin) {
                                if(CmnUtil.getThmFlag()) {
                                    // previewPicture only posts to handlerPull, so calling it from
                                    // this worker thread keeps the view work on the handler's
                                    // thread.
                                    previewPicture(previewPosition);
                                    fin = true;
                                } else {
                                    if(cameraInfo.getStatus() != CameraStatusType.RUN) {
                                        if(DEBUG) Log.i(TAG, "onCreate.run() dis connect");
                                        ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
                                        fin = true;
                                    } else if(cameraInfo.getStatus() == CameraStatusType.STOP) {
                                        if(DEBUG) Log.i(TAG, "onCreate.run() CameraStatusType.STOP");
                                        fin = true;
                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            if(DEBUG) Log.e(TAG, "Thread.run exception message=" + e.getLocalizedMessage());
                        }
                    }
                }).start();
            }

        } catch (Exception e) {
            e.printStackTrace();
            if(DEBUG) Log.e(TAG, "onResume exception message=" + e.getLocalizedMessage());
        }

    }

    /**
     * 画面停止時
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(DEBUG) Log.v(TAG, "onPause() homeFlg=" + homeFlg);

        // homeFlg is set only by onSaveInstanceState, so the app status is dropped only when the
        // system saved state for this activity.
        if(homeFlg){
            CmnUtil.setAppStatus(false);
        }
    }

    /**
     * Activityの構成が変更された場合
     * 　（画面の向きが変わった場合など）
     */
    @Override
    public void onConfigurationChanged (Configuration newConfig){
        super.onConfigurationChanged(newConfig);

        ImageObject imageObject = dataManager.getImageObjectPosition(previewPosition);

        if (imageObject != null) {

            // ------ グループ画像対応 ------
            int groupedNum = imageObject.getGroupedNum();
            int action = dataManager.getGroupedObjIdActionInfo();
            // A group is redrawn completely because its slot sizes depend on the display size; a
            // single picture is refitted only when one is already visible.
            if( action == 1 && groupedNum > 1 ) {
                adjustGroupedImageViewSizeForAllGroupedImage();
            } else {

                // ------ グループ画像対応 ------
                // 画面回転に対応
                if( (imgPicture.getVisibility() == View.VISIBLE) && (imgPicture.getDrawable() != null)) {
                    adjustSingleImageViewSize();
                }
            }
        }
    }

    /**
     * バックガード判定用
     * @return falseに設定します
     */
    @Override
    protected boolean isPushKeepActivity(){
        return false;
    }

    // ------------------------------------------------------------------------
    // リスナー：電源OFF/切断
    // ------------------------------------------------------------------------
    /**
     * 通信切断要求
     */
    @Override
    public void disconnect() {
        super.disconnect();
        if(DEBUG) Log.v(TAG, "disconnect");

        // Stops whatever ImageLink request is pending before the connection goes away.
        RequestManager.cancelRequestForImageLink(ImageLinkUtil.getServiceMessenger());
    }

    /**
     * 通信切断通知
     */
    @Override
    public void noticeDisconnect() {
        if(DEBUG) Log.v(TAG, "noticeDisconnect");

        // The search screen is shown only while the app status is on; the activity finishes either
        // way.
        if(CmnUtil.getAppStatus()) {
            SplashActivity.showSplashActivity(this, SplashActivity.SurfaceType.SEARCH_VIEW);
        }
        finish();
    }

    // ------------------------------------------------------------------------
    // リスナー：画面再起動
    // ------------------------------------------------------------------------
    /**
     * アプリ再起動時の状態の保存
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(DEBUG) Log.v(TAG, "onSaveInstanceState");

        // Marks the screen as going to the background; onPause and the progress handler read this
        // flag.
        homeFlg  = true;
    }

    // ------------------------------------------------------------------------
    // リスナー：キー押下
    // ------------------------------------------------------------------------
    /**
     * キーイベント
     * （コンテキストメニュ対応）
     */
    @Override
    public boolean dispatchKeyEvent (KeyEvent event){
        // Defaults to consumed: the menu key release and the swallowed keys below return true
        // without reaching the superclass, other keys return the superclass result.
        boolean ret = true;
        if (!isForeground) {
            if (DEBUG) {
                Log.v(TAG, "dispatchKeyEvent() :is not foreground.");
            }
        }

        // ------ バー展開・クローズ対応 ------
        if (isForeground && event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP) {
            // Menu key release toggles the bar when canOpenMenu allows it; the bar opens only
            // while no thumbnail fetch is pending, and it closes with the current full-screen
            // state.
            if (canOpenMenu == true) {
                View menuBar = findViewById(R.id.menuBarHolder);
                // ------ バー展開・クローズ対応 ------
                if (menuBar.getVisibility() == View.VISIBLE) {
                    closeMenuBar(R.id.bottomber, fullScreenFlag);
                } else {
                    // ------ グループ画像対応 ------
                    if(thumGetMode == THUM_NONE) {
                        openMenuBar(R.id.bottomber);
                    }
                }
            }
        } else {
            // Back key release first closes an open bar and consumes the key; otherwise it cancels
            // a pending fetch when no data has arrived, resets the save count and thumbnail flag,
            // hides the spinner and lets the key continue to the superclass.
            if (isForeground && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                // バックキーによるバー非表示に対応
                View menuBar = findViewById(R.id.menuBarHolder);
                // ------ バー展開・クローズ対応 ------
                if (menuBar.getVisibility() == View.VISIBLE ) {
                    closeMenuBar(R.id.bottomber, fullScreenFlag);
                    return true;
                }

                // グループ画像取り込み対応
                if (!objDataFlg) {
                    // GetImageStop
                    RequestManager.cancelRequestForImageLink(ImageLinkUtil.getServiceMessenger());
                }

                // フラグを解除
                CmnUtil.resetSaveCount();
                CmnUtil.setThmFlag(true);

                // Progress非表示
                progress.setVisibility(View.INVISIBLE);

                if(DEBUG) Log.d(TAG, "dispatchKeyEvent() : KEYCODE_BACK");
            }

            // メニューキー長押しと検索キーは処理しない
            if(((event.getFlags() & 0x80) == 128 && event.getKeyCode() == KeyEvent.KEYCODE_MENU) || event.getKeyCode() == KeyEvent.KEYCODE_SEARCH){
                // A menu key carrying flag 0x80, the value of KeyEvent.FLAG_LONG_PRESS, and the
                // search key are consumed without any action.
                ret = true;
            } else {
                ret = super.dispatchKeyEvent(event);
            }
        }
        return ret;
    }

    // ------------------------------------------------------------------------
    // メニュー操作
    // ------------------------------------------------------------------------
    /**
     * 下部メニューバー構築
     */
    @Override
    protected View updateMenuBar(ViewGroup holder) {
        // Picks one of four bar layouts: the China build never offers the location button, the
        // editing button appears when the OPA app is installed, the location button when GPS is
        // operating, and only the non-China case with both uses the four-button layout with its
        // smaller icon size.
        boolean is4butons = false;
        View bar;
        if (DestinationFlag.isForChina(getApplicationContext())) {
            //中国向けは常に"位置情報削除"ボタンは表示させない
            if(!OPAFunction.isOPAAppliInstalled(this)) {
                bar = makeMenuBar(holder, R.layout.parts_bottom_menubar_share_save);
            }else{
				bar = makeMenuBar(holder, R.layout.parts_bottom_menubar_share_opa_save);
            }
        }else{
            if (!OPAFunction.isOPAAppliInstalled(this)) {
                if (CmnUtil.getGpsOperatingStatus()) {
                        bar = makeMenuBar(holder, R.layout.parts_bottom_menubar_share_location_save);
                } else {
                    bar = makeMenuBar(holder, R.layout.parts_bottom_menubar_share_save);
                }
            } else {
                if (CmnUtil.getGpsOperatingStatus()) {
                    bar = makeMenuBar(holder, R.layout.parts_bottom_menubar4);
                    is4butons = true;
                } else {
                    bar = makeMenuBar(holder, R.layout.parts_bottom_menubar_share_opa_save);
                }
            }
        }

        int px;
        if(is4butons == true) {
            px = (int) getResources().getDimension(R.dimen.menuBarButtonImageHeight4ButtonCase);
        } else {
            px = (int) getResources().getDimension(R.dimen.menuBarButtonImageHeight);
        }
        // Buttons are looked up in the whole activity after the bar is built, and each icon is
        // scaled to a square of px pixels.
        Button saveBtn = (Button)findViewById(R.id.save_actionbutton);
        resizeActionButtonImage(saveBtn, px, px);
        Button locationBtn = (Button)findViewById(R.id.location_actionbutton);
        resizeActionButtonImage(locationBtn, px, px);
        Button shareBtn = (Button)findViewById(R.id.share_actionbutton);
        resizeActionButtonImage(shareBtn, px, px);
        return bar;
    }

    /**
     * メニューバーのそれぞれのボタンの
     * 「有効」「無効」を切り替える。
     */
    @Override
    protected void updateMenuBarButtonStatus() {
        if(DEBUG) {
            Log.v(TAG, "updateMenuBarButtonStatus()");
        }

        // While save, share or editing runs the buttons are frozen; the progress handler calls
        // this again after resetting menuMode.
        if((menuMode == MENU_SHARE) || (menuMode == MENU_OPA) || (menuMode == MENU_SAVE)) {
            // 保存・共有・編集の処理中は更新しない
            return;
        }

        // Buttons are only updated while the bar is visible; a missing picture leaves them as they
        // are.
        if(findViewById(R.id.menuBarHolder).getVisibility() == View.VISIBLE ) {
            Button shareActionButton = (Button) findViewById(R.id.share_actionbutton);
            ImageButton opaActionButton = (ImageButton) findViewById(R.id.opa_actionbutton);
            View saveActionButton = findViewById(R.id.save_actionbutton);

            ImageObject imgObj = dataManager.getImageObjectPosition(previewPosition);
            if (imgObj == null) {
                if(DEBUG) Log.v(TAG, "updateMenuBarButtonStatus() imageObject is null");
                return;
            }

            // A MOV or MP4 clip is too long when its capture time, cast to int, exceeds the
            // camera's limit: with a limit of 30, a capture time of 30.9 becomes 30 and passes
            // while 31.0 fails. Digest movies on cameras with mode B or C are never too long.
            boolean isMoviedTooLong = false;
            boolean newDuke = cameraInfo.hasModeC();
            boolean valueDuke = cameraInfo.hasModeB();
            int maxMovieCaptureTime;
            if (newDuke) {
                maxMovieCaptureTime = DataDefine.MAX_13S2_DUKE_MOVIECAPTURETIME;
            } else {
                maxMovieCaptureTime = DataDefine.MAX_SELECT_MOVIECAPTURETIME;
            }
            boolean digestMovie = imgObj.getDigestMovie();
            if(DEBUG) Log.e(TAG, "updateMenuBarButtonStatus() digestMovie="+digestMovie);

            if((digestMovie && (newDuke || valueDuke))) {
                isMoviedTooLong = false;
            } else if (   (CmnUtil.isMOVAvailable(this) && imgObj.getDataType() == DataType.MOVIE_DATA)
                    || (CmnUtil.isMP4Available(cameraInfo) && imgObj.getDataType() == DataType.MP4_DATA) ) {
                if ((int) imgObj.getCaptureTime() > maxMovieCaptureTime) {
                    isMoviedTooLong = true;
                } else {
                    isMoviedTooLong = false;
                }
            }

            if ( saveActionButton != null ){
                // Save needs a saveable type and a clip within the length limit.
                setEnabledForMenuBarButton(saveFlag && !isMoviedTooLong, (Button) saveActionButton, R.id.save_actionbutton_frame);
            }

            if ( shareActionButton != null ){
                // Share also excludes MOVIE_DATA, so such a clip can be saved but not shared.
                setEnabledForMenuBarButton(saveFlag && !isMoviedTooLong && (imgObj.getDataType() != DataType.MOVIE_DATA), shareActionButton, R.id.share_actionbutton_frame);
            }

            if ( opaActionButton != null) {
                // Editing is offered only for JPEG and JPEG with CR2 pictures.
                if( imgObj.getDataType() == DataType.JPEG_DATA ||
                        imgObj.getDataType() == DataType.JPEG_CR2_DATA) {
                    setEnabledForMenuBarButton(true, opaActionButton, R.id.opa_actionbutton_frame);
                } else {
                    setEnabledForMenuBarButton(false, opaActionButton, R.id.opa_actionbutton_frame);
                }
            }

            View locationActionButton = findViewById(R.id.location_actionbutton);
            if (locationActionButton != null) {
                // The location button is always disabled in the China build and otherwise follows
                // isGeo while GPS is operating.
                if(DestinationFlag.isForChina(getApplicationContext())){
                    setEnabledForMenuBarButton(false, (Button) locationActionButton, R.id.location_actionbutton_frame);
                }else {
                    if (CmnUtil.getGpsOperatingStatus()) {
                        setEnabledForMenuBarButton(isGeo, (Button) locationActionButton, R.id.location_actionbutton_frame);
                    } else {
                        setEnabledForMenuBarButton(false, (Button) locationActionButton, R.id.location_actionbutton_frame);
                    }
                }
            }
        }
    }

    /**
     * Last check before the progress dialog: for a save of a usable movie type it shows the movie
     * warning until CmnInfo records that it was accepted, OK continuing and Cancel resetting
     * menuMode; share and editing go straight to runSaveProgressDialog.
     */
    private void messageForPreSave(boolean noExemptionMessage) {

        if (DEBUG) {
            Log.v(TAG, "messageForPreSave(Handler)");
        }
        boolean shouldShow = false;

        if (menuMode == MENU_SAVE) {
            ImageObject imageObject = dataManager.getImageObjectPosition(previewPosition);
            // 動画保存の注意表示チェック
            if (CmnInfo.isHasShownSavingMovieMessage() == false) {
                int type = imageObject.getDataType();
                if ((type == 2 && CmnUtil.isMOVAvailable(mContext))
                        || (type == 128 && CmnUtil.isMP4Available(cameraInfo))) {
                    shouldShow = true;
                }
            }

            /*
              If a message should be shown before running "Save" action,
                a dialog will be opened.
              If not, the "Save" action will be run.
             */
            if (shouldShow) {
                String msg = getString(R.string.Message_UIAlert_MovieWarning);
                DialogManager disconnectDlg = new DialogManager(new DialogManager.DialogListener() {
                    @Override
                    public void onOpenDialog() {
                    }

                    @Override
                    public boolean onCloseDialog(DialogManager.DialogResult result) {
                        if(result == DialogManager.DialogResult.OK){
                            CmnInfo.setHasShownSavingMovieMessage(true);
                            // OK records that the warning was shown, so later saves skip it, and
                            // keeps menuMode at SAVE for the progress handler.
                            runSaveProgressDialog(noExemptionMessage);
                            menuMode = MENU_SAVE;
                        }else{
                            menuMode = MENU_NONE;
                        }
                        return true;
                    }
                });
                disconnectDlg.create(this, null, null,
                        msg,
                        R.string.Common_AnyCtrl_OK, R.string.Common_AnyCtrl_Cancel,
                        true);
            } else {
                runSaveProgressDialog(noExemptionMessage);
            }
        }else {
            runSaveProgressDialog(noExemptionMessage);
        }
    }

    /**
     * ImageLink経由で画像を保存する
     *
     * @param view
     */
    @Override
    public void onSaveClicked(View view) {
        // Save button: after the storage check and the busy and saveFlag guards, menuMode becomes
        // SAVE and the rest of the chain runs from SaveImageOperationHandler on a later message.
        try {

            // Resizeのセット情報
            CmnUtil.setPullResize(cameraInfo.getResize());

            // 保存領域変更チェック 処理後保存ボタン押下可否チェック
            CmnUtil.setNoSaveChange(false);
            // The no-save-change flag is cleared and then read again after checking the thumbnail,
            // preview and original directories; if any check set it, the camera is reported
            // disappeared and nothing is saved.
            CmnUtil.existsDirectory(DataDefine.getPathThumbnail());
            CmnUtil.existsDirectory(DataDefine.getPathPreview());
            CmnUtil.existsDirectory(DataDefine.getPathOriginal());

            if(CmnUtil.getNoSaveChange()){
                if(DEBUG) Log.i(TAG, "onMenuItemSelected() no save change");
                ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
            }else{
                // A running save, share or editing action blocks a second one.
                if (menuMode == MENU_SHARE || menuMode == MENU_OPA || menuMode == MENU_SAVE) {
                    // 処理中のため処理不可
                    if(DEBUG) Log.i(TAG, "onMenuItemSelected() menuMode=" + menuMode);
                }else{
                    if (!saveFlag) {
                        // 保存ボタン押下不可
                        if(DEBUG) Log.i(TAG, "onMenuItemSelected() saveFlag is false");
                    } else {
                        ImageObject imageObject = dataManager.getImageObjectPosition(previewPosition);
                        if (imageObject == null) {
                            if(DEBUG) Log.v(TAG, "onMenuItemSelected() imageObject is null");
                        } else {

                            // menuMode is set before posting, so a repeated tap is refused by the
                            // guard above while the message is still pending.
                            menuMode = MENU_SAVE;

                            SaveImageOperationHandler operation = new SaveImageOperationHandler(this);
                            Message dlgMsg = operation.obtainMessage();
                            operation.sendMessage(dlgMsg);
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            if(DEBUG) Log.e(TAG, "onMenuItemSelected exception message=" + e.getLocalizedMessage());
        }
    }

    /**
     * Shows a no-storage dialog, which resets menuMode on close, when the picture will not fit;
     * otherwise continues to messageForPreSave.
     */
    private void messageForMemorySpace(boolean noExemptionMessage) {

        if (DEBUG) {
            Log.v(TAG, "messageForMemorySpace(boolean)");
        }


        if (isShowMemorySpaceMessage()) {
            String msg = getString(R.string.Message_UIAlert_NoStorage);

            DialogManager disconnectDlg = new DialogManager(new DialogManager.DialogListener(){
                @Override
                public void onOpenDialog(){
                }
                @Override
                public boolean onCloseDialog(DialogManager.DialogResult result){
                    menuMode = MENU_NONE;
                    return true;
                }
            });
            disconnectDlg.create(this, null, null,
                    msg,
                    R.string.Common_AnyCtrl_OK, 0,
                    true);
        } else {
            messageForPreSave(noExemptionMessage);
        }
    }

    /**
     * True only for a positive estimated size larger than the free space reported for the SD card
     * path; 8,000,000 needed with 5,000,000 free warns, and a size of 0 never warns.
     */
    private boolean isShowMemorySpaceMessage() {
        boolean result = false;
        long calcDataSize = calcSelectedDataSize();
        if (DEBUG) {
            Log.v(TAG, "isShowMemorySpaceMessage() calcDataSize=" + calcDataSize);
        }
        if (calcDataSize > 0) {
            long memorySpace = CmnUtil.checkMemory(DataDefine.getPathSdcard());
            if (memorySpace < calcDataSize) {
                result = true;
            }
        }
        return result;
    }

    /**
     * For a usable MOV or MP4 clip the approximate size is preferred when positive, so an
     * approximate size of 0 falls back to the reported data size; stills always use the data size.
     */
    private long calcSelectedDataSize() {
        ImageObject imageObject = dataManager.getImageObjectPosition(previewPosition);
        long calcDataSize;

        if (isMovie(imageObject)) {
            if (imageObject.getApproxDataSize() > 0) {
                calcDataSize = imageObject.getApproxDataSize();
            } else {
                calcDataSize = imageObject.getDataSize();
            }
        } else {
            calcDataSize = imageObject.getDataSize();
        }
        return calcDataSize;
    }

    // 掲示ダイアログ表示チェック追加
    private void runSaveProgressDialog(boolean noExemptionMessage) {
        // Save goes straight to the progress dialog; share and editing first show the privacy and
        // network warning unless noExemptionMessage is set, which no call in this class does.
        if( (menuMode != MENU_SHARE && menuMode != MENU_OPA) || noExemptionMessage) {
            // 流れ
            showProgressDialog( getString(R.string.PushImage_UILabel_SaveImageOnNow) );
        }
        else {
            // 共有・編集時はワイヤレスネットワークについて表示
            mShareDlg = new DialogManager(new DialogManager.DialogListener(){
                @Override
                public void onOpenDialog(){
                }
                @Override
                public boolean onCloseDialog(DialogManager.DialogResult result){
                    // OK while the camera runs opens the progress dialog and returns false; any
                    // other close resets menuMode and returns true.
                    boolean resetBlock = true;
                    if(cameraInfo.getStatus() == CameraStatusType.RUN && result == DialogManager.DialogResult.OK) {
                        showProgressDialog(getString(R.string.Common_AnyCtrl_InReady));
                        resetBlock = false;
                    }else {
                        menuMode = MENU_NONE;
                    }
                    return resetBlock;
                }
            });
            String message = getString(R.string.Message_UIAlert_PrivacyPolicy);                 // プライバシーに関する警告
            message += "\n\n";

            /* 「ワイヤレスネットワークについて」 */
            message += getString(R.string.Message_UIAlert_PacketComm_Android_3G);        // パケット通信に関する警告（Android用）
            int negativeButtonId = R.string.Common_AnyCtrl_Cancel;

            mShareDlg.create(this, null, null,
                    message,
                    R.string.Common_AnyCtrl_OK, negativeButtonId,
                    true);
        }
    }

    /**
     * ImageLink経由で画像を共有する
     *
     * @param view
     */
    @Override
    public void onShareClicked(View view)
    {
        // Share button: the same storage, busy and saveFlag checks as save, then the pull-save
        // flag is set and menuMode becomes SHARE before the chain starts.
        try {

            // Resizeのセット情報
            CmnUtil.setPullResize(cameraInfo.getResize());

            // 保存領域変更チェック 処理後保存ボタン押下可否チェック
            CmnUtil.setNoSaveChange(false);
            CmnUtil.existsDirectory(DataDefine.getPathThumbnail());
            CmnUtil.existsDirectory(DataDefine.getPathPreview());
            CmnUtil.existsDirectory(DataDefine.getPathOriginal());

            if(CmnUtil.getNoSaveChange()){
                if(DEBUG) Log.i(TAG, "onMenuItemSelected() no save change");
                ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
            }else{
                if (menuMode == MENU_SHARE || menuMode == MENU_OPA || menuMode == MENU_SAVE) {
                    // 処理中のため処理不可
                    if(DEBUG) Log.i(TAG, "onMenuItemSelected() menuMode=" + menuMode);
                }else{
                    if (!saveFlag) {
                        // 保存ボタン押下不可
                        if(DEBUG) Log.i(TAG, "onMenuItemSelected() saveFlag is false");
                    } else {
                        CmnUtil.setPullSave(true);
                        menuMode = MENU_SHARE;

                        SaveImageOperationHandler operation = new SaveImageOperationHandler(this);
                        Message dlgMsg = operation.obtainMessage();
                        operation.sendMessage(dlgMsg);
                    }
                }
            }



        } catch (Exception e) {
            e.printStackTrace();
            if(DEBUG) Log.e(TAG, "onMenuItemSelected exception message=" + e.getLocalizedMessage());
        }
    }


    /**
     * ImageLink経由で画像を編集アプリで開くための処理
     */
    @Override
    public void onOpaClicked(View view){
        // Editing button: identical to share except that menuMode OPA makes the progress handler
        // pass the saved file to the editing app.
        try {

            // Resizeのセット情報
            CmnUtil.setPullResize(cameraInfo.getResize());

            // 保存領域変更チェック 処理後保存ボタン押下可否チェック
            CmnUtil.setNoSaveChange(false);
            CmnUtil.existsDirectory(DataDefine.getPathThumbnail());
            CmnUtil.existsDirectory(DataDefine.getPathPreview());
            CmnUtil.existsDirectory(DataDefine.getPathOriginal());

            if(CmnUtil.getNoSaveChange()){
                if(DEBUG) Log.i(TAG, "onMenuItemSelected() no save change");
                ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
            }else{
                if (menuMode == MENU_SHARE || menuMode == MENU_OPA || menuMode == MENU_SAVE) {
                    // 処理中のため処理不可
                    if(DEBUG) Log.i(TAG, "onMenuItemSelected() menuMode=" + menuMode);
                }else{
                    if (!saveFlag) {
                        // 保存ボタン押下不可
                        if(DEBUG) Log.i(TAG, "onMenuItemSelected() saveFlag is false");
                    } else {
                        CmnUtil.setPullSave(true);
                        menuMode = MENU_OPA;

                        SaveImageOperationHandler operation = new SaveImageOperationHandler(this);
                        Message endMsg = operation.obtainMessage();
                        operation.sendMessage(endMsg);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            if(DEBUG) Log.e(TAG, "onMenuItemSelected exception message=" + e.getLocalizedMessage());
        }
    }

    /**
     * ImageLink経由で位置情報の削除処理
     */
    @Override
    public void onEditClicked(View view) {
        // Location removal button: it needs no saveFlag, and MENU_DELETE_LOCATION is outside the
        // busy set, so other actions are not blocked while the removal runs.
        try {

            // Resizeのセット情報
            CmnUtil.setPullResize(cameraInfo.getResize());

            // 保存領域変更チェック 処理後保存ボタン押下可否チェック
            CmnUtil.setNoSaveChange(false);
            CmnUtil.existsDirectory(DataDefine.getPathThumbnail());
            CmnUtil.existsDirectory(DataDefine.getPathPreview());
            CmnUtil.existsDirectory(DataDefine.getPathOriginal());

            if (CmnUtil.getNoSaveChange()) {
                if (DEBUG) Log.i(TAG, "onMenuItemSelected() no save change");
                ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
            } else {
                if (menuMode == MENU_SHARE || menuMode == MENU_OPA || menuMode == MENU_SAVE) {
                    // 処理中のため処理不可
                    if (DEBUG) Log.i(TAG, "onMenuItemSelected() menuMode=" + menuMode);
                } else {
                    menuMode = MENU_DELETE_LOCATION;
                    clearGpsInfo();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) Log.e(TAG, "onMenuItemSelected exception message=" + e.getLocalizedMessage());
        }
    }

    /**
     * Resizeダイアログ表示
     */

    private void showResizeDialog(final int mode) {
        // Opens the resize choice dialog; OK stores the mode captured when the dialog was opened
        // and continues to the free-space check, Cancel resets menuMode.
        try {
            if (DEBUG) Log.v(TAG, "showResizeDialog()");

            if(mSetResizeDlg == null || !mSetResizeDlg.isShowing()) {

                // リサイズ指定のラジオを削除する
                LayoutInflater inflater = LayoutInflater.from(mContext);
                View inputView = inflater.inflate(R.layout.resize_dialog, null);
                RadioGroup resizeGp = (RadioGroup) inputView.findViewById(R.id.resize);
                RadioButton setResize = (RadioButton) inputView.findViewById(R.id.resize_setresize);
                // The set-resize option is removed from the inflated layout before the dialog is
                // built.
                resizeGp.removeView(setResize);

                mSetResizeDlg = new ResizeDialogManager(new ResizeDialogManager.DialogListener() {
                    @Override
                    public void onOpenDialog() {
                        if (DEBUG) Log.v(TAG, "DialogManager.onOpenDialog");
                    }

                    @Override
                    public boolean onCloseDialog(ResizeDialogManager.DialogResult result) {
                        if (DEBUG)
                            Log.v(TAG, "ResizeDialogManager.onCloseDialog(result:" + result + ")");

                        if (result == ResizeDialogManager.DialogResult.OK) {
                            menuMode = mode;
                            messageForMemorySpace(false);
                        } else {
                            menuMode = MENU_NONE;
                        }
                        return true;
                    }
                });

                mSetResizeDlg.create(mContext, inputView, null,
                        null,
                        R.string.Common_AnyCtrl_OK, R.string.Common_AnyCtrl_Cancel,
                        true, true);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) Log.e(TAG, "showResizeDialog exception message=" + e.getLocalizedMessage());
        }
    }

    /**
     * A MOV or MP4 picture counts as a movie only when that format is available for the connected
     * camera; otherwise it is sized like a still.
     */
    private boolean isMovie(ImageObject imageObject) {
        boolean movie = false;
        int dataType = imageObject.getDataType();
        if ( (dataType == DataType.MOVIE_DATA && CmnUtil.isMOVAvailable(mContext))
                || (dataType == DataType.MP4_DATA && CmnUtil.isMP4Available(cameraInfo))) {
            movie = true;
        }
        return movie;
    }

    // ------------------------------------------------------------------------
    // リスナー：PullEventListener
    // ------------------------------------------------------------------------
    /**
     * Pull Start通知
     */
    @Override
    public void pullStartNotify(RequestCommand request) {
        // Only logs; this screen acts on id list completion, thumbnails, large thumbnails and
        // originals, not on start, end, NG, count or partial id list notifications.
        if(DEBUG) Log.v(TAG, "pullStartNotify");

    }

    /**
     * Pull End通知
     */
    @Override
    public void pullEndNotify(RequestCommand request) {
        if(DEBUG) Log.v(TAG, "pullEndNotify");

    }

    /**
     * Pull不可通知
     */
    @Override
    public void pullModeNGNotify(RequestCommand request) {
        if(DEBUG) Log.v(TAG, "pullModeNGNotify");

    }

    /**
     * 画像数通知
     */
    @Override
    public void imageCountNotify(RequestCommand request, int count) {
        if(DEBUG) Log.v(TAG, "imageCountNotify(count:" + count + ")");

    }

    /**
     * オブジェクトIDタイプリスト通知
     */
    @Override
    public void idtypeListNotify(RequestCommand request, List<ImageLinkService.ObjectIDType> idtypeList, int startIndex) {
        if(DEBUG) Log.v(TAG, "idtypeListNotify(startIndex:" + startIndex + ")");

    }

    /**
     * オブジェクトIDタイプリスト取得完了通知
     */

    @Override
    public void idtypeListEndNotify(RequestCommand request) {
        // Group member ids are complete: the phase returns to thumbnails and thumbnails are
        // requested with arg1 1 and arg2 the group list size.
        if (DEBUG)
            Log.v(TAG, "idtypeListEndNotify");

        // ------ グループ画像対応 ------
        RequestCommand.RequestSrcType srcType = request.getRequestSrc();
        // Results of requests made for another source type are dropped; the other callbacks that
        // receive a request repeat this test, disconnectRspNotify also accepting OTHERS.
        if (srcType != getRequestSrcType()) {
            if (DEBUG) Log.e(TAG, "idtypeListEndNotify request src is invalid. : " + srcType);
            return;
        }
        // ------ グループ画像対応 ------
        mProcessPhase = PullSingleProcessPhase.OBTAIN_GROUP_THUMBNAIL;

        // ThumnailDataの取得
        Message msg = Message.obtain();
        msg.what = ImageLinkUtil.GET_THUMBNAIL_DATA_LIST_FIRST;
        msg.arg1 = 1;
        msg.arg2 = dataManager.getGroupedMultiListSize();
        // Marks a fetch in progress so the menu key cannot open the bar until a large thumbnail
        // arrives.
        thumGetMode = THUM_GETTING;

        Messenger mServiceMessenger = ImageLinkUtil.getServiceMessenger();
        RequestCommand.RequestSrcType requestSrcType = getRequestSrcType();

        // The request carries this screen's source type, so its replies pass the source check.
        RequestManager.sendRequestForImageLink(mServiceMessenger, this, requestSrcType, msg);
    }

    /**
     * Thumbnailファイルパスリスト通知
     */
    @Override
    public void thumbnailListNotify(RequestCommand request, ArrayList<String> pathList, int startIndex,
                                    ArrayList<Integer> objIds, ArrayList<Integer> objRotationInfos,
                                    ArrayList<Boolean> geotagInfos, ArrayList<Boolean> resourceInfos) {
        if (DEBUG)
            Log.v(TAG, "thumbnailListNotify(startIndex:" + startIndex + ")");

        // ------ グループ画像対応 ------
        RequestCommand.RequestSrcType srcType = request.getRequestSrc();
        if (srcType != getRequestSrcType()) {
            if (DEBUG) Log.e(TAG, "thumbnailListNotify request src is invalid. : " + srcType);
            return;
        }
        if (cameraInfo.getStatus() != CameraStatusType.RUN) {
            if (DEBUG) Log.i(TAG, "thumbnailListNotify() dis connect");
            ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
            return;
        }

        RequestCommand.RequestCommandStatusType statusType = request.getStatus();
        // A cancelled request, such as one stopped when the user moved to another picture, is
        // ignored.
        if (statusType == RequestCommand.RequestCommandStatusType.CANCELED) {
            if (DEBUG)
                Log.e(TAG, "thumbnailListNotify request status is invalid. : " + request.getStatus());
            return;
        }
        // ------ グループ画像対応 ------

        // ------ グループ画像対応 ------
        if (groupedFlag) {
            // グループ画像のthumnailデータ取得

            if (startIndex == ImageLinkUtil.mIndexErr)
            {
                // An index error resets the save count and restarts loading the current picture
                // from scratch.
                if (DEBUG) Log.i(TAG, "thumbnailListNotify() index error");

                // GetImageError
                CmnUtil.resetSaveCount();

                // preview表示
                previewPicture(previewPosition);
            }
            else {
                // Everything except an index error moves the phase on to large thumbnails,
                // including the storage and directory failures below.
                mProcessPhase = PullSingleProcessPhase.OBTAIN_GROUP_LARGETHUMBNAIL;
                if(DEBUG){
                    Log.v(TAG, "thumbnailListNotify : mProcessPhase = "+mProcessPhase);
                }
                if( startIndex == ImageLinkUtil.mNoStorage) {
                    // NoStorage
                    if (DEBUG) Log.i(TAG, "thumbnailListNotify() no strage");

                    CmnUtil.resetSaveCount();

                    CmnUtil.showMessage(this, R.string.Message_UIAlert_NoStorage, true, true);
                } else if (startIndex == ImageLinkUtil.mNoDirectory) {
                    // Directoryなくなった
                    if (DEBUG) Log.i(TAG, "thumbnailListNotify() no directory");

                    CmnUtil.resetSaveCount();

                    CmnUtil.showMessage(this, R.string.Message_UIAlert_SaveImageFailedAll, true, true);
                } else {
                    ImageObject imageObject = dataManager.getImageObjectPosition(previewPosition);
                    if(imageObject != null) {
                        int groupedNum = imageObject.getGroupedNum();
                        int action = dataManager.getGroupedObjIdActionInfo();
                        // The group test is repeated in case the position changed; when the first
                        // member has a thumbnail, the geotag is taken, the stacked thumbnails are
                        // drawn and the first member's large thumbnail is requested.
                        if (action == 1 && groupedNum > 1) {
                            if(checkGroupedThumbnailPath() == true) {
                                updateGeotagForGroupedImages();
                                showGroupedThumbnailImage();
                                getGroupedLargeThumbnail();
                            }
                        }
                    }
                }
            }
            return;
        }
        // ------ グループ画像対応 ------

            if(DEBUG) Log.v(TAG, "thumbnailListNotify() previewPosition:" + previewPosition);

            // A single-picture list for another index means the user moved meanwhile: a reply for
            // 3 while showing 4 triggers a new request for 4.
            if(startIndex != previewPosition){
                if(DEBUG) Log.i(TAG, "thumbnailListNotify() request thumnail");
                requestThum(previewPosition);
            }
        }

    /**
     * Thumbnailファイルデータ通知
     */
    @Override
    public void thumbnailDataNotify(RequestCommand request,ArrayList<String> pathList, int startIndex,
                                    ArrayList<Integer> objIds, ArrayList<Integer> objRotationInfos,
                                    ArrayList<Boolean> geotagInfos, ArrayList<Boolean> resourceInfos) {
        if(DEBUG) Log.v(TAG, "thumbnailDataNotify(startIndex:" + startIndex
                + ") previewPosition=" + previewPosition);

        // ------ グループ画像対応 ------
        RequestCommand.RequestSrcType srcType = request.getRequestSrc();
        if (srcType != getRequestSrcType()) {
            if (DEBUG) Log.e(TAG, "thumbnailDataNotify request src is invalid. : " + srcType);
            return;
        }
        // ------ グループ画像対応 ------

        try {

            // Handled only while the camera runs and the index is not -1; anything else reports
            // the camera as disappeared.
            if(cameraInfo.getStatus() == CameraStatusType.RUN && startIndex != -1) {
                if(cameraInfo.getStatus() == CameraStatusType.STOP) {
                    if (DEBUG) Log.i(TAG, "thumbnailDataNotify() CameraStatusType.STOP");
                    ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
                } else if(startIndex == ImageLinkUtil.mIndexErr) {
                    if (DEBUG) Log.i(TAG, "thumbnailListNotify() index error");

                    CmnUtil.resetSaveCount();

                    previewPicture(previewPosition);
                } else if(startIndex == ImageLinkUtil.mNoStorage) {
                    // NoStorage
                    if(DEBUG) Log.i(TAG, "thumbnailDataNotify() no storage");

                    CmnUtil.resetSaveCount();

                    // Storage and directory failures show their message and also report the camera
                    // as disappeared.
                    CmnUtil.showMessage(this, R.string.Message_UIAlert_NoStorage, true, true);
                    ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
                } else if(startIndex == ImageLinkUtil.mNoDirectory) {
                    // Directoryなくなった
                    if(DEBUG) Log.i(TAG, "thumbnailDataNotify() no directory");

                    CmnUtil.resetSaveCount();

                    CmnUtil.showMessage(this, R.string.Message_UIAlert_SaveImageFailedAll, true, true);
                    ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
                } else if ( pathList != null && pathList.size() != 0 && pathList.get(0) != null && startIndex == previewPosition) {
                    ImageObject imgObj = dataManager.getImageObjectPosition(previewPosition);

                    if(imgObj == null) {
                        if(DEBUG) Log.v(TAG, "thumbnailDataNotify() imageObject is null");
                    } else {
                        imgObj.getDataType();
                        // Thumnail保存失敗
                        Bitmap bmp = BitmapFactory.decodeFile(pathList.get(0));
                        if (bmp == null) {
                            // The type is changed through the id of the first returned object.
                            dataManager.setImageObjectType(DataType.UNKNOWN_DATA, objIds.get(0).intValue());
                            bmp = CmnUtil.getResourcesBitmap(getResources(), R.drawable.acwcm_14, true);
                        }
                        imgWidth = bmp.getWidth();
                        imgHeight = bmp.getHeight();
                        setImageBitmapToImageView(imgPicture, bmp, true);

                        adjustSingleImageViewSize();

                        setShowPos();
                        setDrawIcon();

                        previewPicture(previewPosition);
                    }
                } else {
                    // Data for another index: a new thumbnail request is sent only when the shown
                    // picture has no valid preview file yet.
                    ImageObject imgObj = dataManager.getImageObjectPosition(previewPosition);

                    if(imgObj != null) {
                        String previewPath =imgObj.getPreviewPath();

                        // 保存ファイルチェック
                        if (!CmnUtil.checkImagePath(previewPath)) {
                            if (DEBUG) Log.i(TAG, "thumbnailDataNotify() request thumnail");
                            requestThum(previewPosition);
                        } else {
                            if(DEBUG) Log.v(TAG, "thumbnailDataNotify() previewPath : checkImagePath = true");
                        }
                    }
                }
            } else {
                if(DEBUG) Log.i(TAG, "thumbnailDataNotify() dis connect");
                ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(DEBUG) Log.e(TAG, "thumbnailDataNotify exception message=" + e.getLocalizedMessage());
        }

    }

    /**
     * Large Thumbnailファイルパス通知
     */
    @Override
    public void largeThumbnailNotify(RequestCommand request, String path, int index, long objId) {
        if(DEBUG) Log.v(TAG, "largeThumbnailNotify(path:" + path + ", index:" + index + ", objId:" + objId
                + ") previewPosition=" + previewPosition);

        // ------ グループ画像対応 ------
        RequestCommand.RequestSrcType srcType = request.getRequestSrc();
        if (srcType != getRequestSrcType()) {
            if (DEBUG) Log.e(TAG, "largeThumbnailNotify request src is invalid. : " + srcType);
            return;
        }
        // ------ グループ画像対応 ------

        try {
            // Whatever the outcome, the large-thumbnail request is finished, so requestLargeThum
            // may send again.
            requestCommand = false;
            if(cameraInfo.getStatus() != CameraStatusType.RUN) {
                if(DEBUG) Log.i(TAG, "largeThumbnailNotify() dis connect");
                ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
            } else if(cameraInfo.getStatus() == CameraStatusType.STOP) {
                if(DEBUG) Log.i(TAG, "largeThumbnailNotify() CameraStatusType.STOP");

            } else if(path.equals("PullCancel")) {
                if(DEBUG) Log.i(TAG, "largeThumbnailNotify() cancel");

            } else if(previewPosition < 0) {
                if(DEBUG) Log.v(TAG, "largeThumbnailNotify() previewPosition is error");
            } else {
                ImageObject imgObj = dataManager.getImageObjectPosition(previewPosition);

                // ------ グループ画像対応 ------
                if (imgObj == null) {
                    if (DEBUG) Log.v(TAG, "largeThumbnailNotify() headImageObject is null");
                    return;
                }
                boolean grouped = false;

                int groupedNum = imgObj.getGroupedNum();
                int action = dataManager.getGroupedObjIdActionInfo();
                if (action == 1 && groupedNum > 1) {
                    grouped = true;
                }

                ImageObject childImgObj = null;
                int childIdx = 0;
                // For a group the reply must belong to the shown position and its object id must
                // be in the group list; childIdx counts the members before it, so ids [11, 12, 13]
                // with objId 13 give 2.
                if (grouped) {
                    // ------ グループ画像対応 ------
                    int getObjIdPosition = dataManager.getImageObjectMultiPosition(objId);
                    if (getObjIdPosition != previewPosition) {
                        previewPicture(previewPosition);
                        return;
                    }
                    // 取り込み中の指定objIdの親イメージオブジェクトからイメージオブジェクトリストを取得
                    ArrayList<ImageObject> imageArray = dataManager.getGroupedMultiList();
                    if (imageArray == null) {
                        if (DEBUG) {
                            Log.v(TAG, "largeThumbnailNotify() imageArray is null");
                        }
                        previewPicture(previewPosition);
                        return;
                    }
                    for (ImageObject image : imageArray) {
                        if (image.getId() == objId) {
                            childImgObj = image;
                            break;
                        }
                        childIdx++;
                    }
                    if (childImgObj == null) {
                        if (DEBUG) {
                            Log.v(TAG, "largeThumbnailNotify() check objId");
                        }
                        previewPicture(previewPosition);
                        return;
                    }
                    // ------ グループ画像対応 ------
                } else {
                    // For a single picture the reply must name an existing object and match the
                    // shown picture's id; a stale reply reloads the current picture instead.
                    childImgObj = dataManager.getImageObject(objId);
                    if (childImgObj == null) {
                        if (DEBUG) Log.v(TAG, "largeThumbnailNotify() imageObject is null");
                        previewPicture(previewPosition);
                        return;
                    }

                    if (imgObj.getId() != objId) {
                        if (DEBUG) Log.v(TAG, "largeThumbnailNotify() check objId");
                        previewPicture(previewPosition);
                        return;
                    }

                    // A single picture's menu is unlocked as soon as its large data arrives; a
                    // group's is left locked.
                    setEnabledMenu(true);
                }
                // objDataFlg is set before the marker checks, so taps work even when no image
                // could be stored.
                objDataFlg = true;
                // Empty, NoDir and NoMemory store nothing; the messages for the last two follow
                // below.
                if (path.equals("") || path.equals("NoDir") || path.equals("NoMemory")) {
                } else if (!grouped) {
                    // The path is recorded through addPrevImageObject before the marker cases, so
                    // ConvertFail and NoSave are recorded as well.
                    dataManager.addPrevImageObject(path, index - 1, objId);
                    if (path.equals("ConvertFail")) {
                        // 画像なし
                    } else if (path.equals("NoSave")) {
                        if (childImgObj.getResource() == true) {
                            // Resource画像
                            Bitmap bmp = CmnUtil.getResourcesBitmap(getResources(), R.drawable.acwcm_14, true);
                            imgWidth = bmp.getWidth();
                            imgHeight = bmp.getHeight();
                            setImageBitmapToImageView(imgPicture, bmp, true);
                            adjustSingleImageViewSize();
                        }
                    } else {
                        Bitmap bmp = BitmapFactory.decodeFile(path);
                        if (bmp == null) {
                            dataManager.setImageObjectType(DataType.UNKNOWN_DATA, objId);
                            bmp = CmnUtil.getResourcesBitmap(getResources(), R.drawable.acwcm_14, true);
                        }
                        imgWidth = bmp.getWidth();
                        imgHeight = bmp.getHeight();
                        setImageBitmapToImageView(imgPicture, bmp, true);
                        adjustSingleImageViewSize();
                    }
                } else {
                    // Only members that have a slot and lie within the group count are recorded
                    // and drawn.
                    if (childIdx < MAX_CHILD_NUM && childIdx < groupedNum) {
                        dataManager.addPrevImageObject(path, childImgObj);
                        showGroupedLargeThumbnailImage(childIdx, childImgObj);
                    }
                }

                // ------ グループ画像対応 ------

                if (path.equals("NoMemory")) {
                    // NoStorage
                    CmnUtil.resetSaveCount();

                    // NoMemory and NoDir show their message after the preview state was updated
                    // above.
                    CmnUtil.showMessage(this, R.string.Message_UIAlert_NoStorage, true, true);
                }

                // Directoryがない場合
                if (path.equals("NoDir")) {
                    CmnUtil.resetSaveCount();

                    CmnUtil.showMessage(this, R.string.Message_UIAlert_SaveImageFailedAll, true, true);
                }


                // For every accepted reply the position label, icons and arrows are refreshed, the
                // fetch mode ends, the bar is closed and the spinner hidden.
                setShowPos();
                setDrawIcon();

                refreshButtonState();
                thumGetMode = THUM_NONE;

                closeMenuBar(R.id.bottomber, fullScreenFlag);

                progress.setVisibility(View.INVISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
            if(DEBUG) Log.e(TAG, "largeThumbnailNotify exception message=" + e.getLocalizedMessage());
        }

    }

    /**
     * プログレスステータス通知（ダイアログ更新用）
     */
    @Override
    public void progressStatusNotify(int status, boolean preparing, int transCodeProgress) {
        if(DEBUG) Log.v(TAG, "progressStatusNotify(status:" + status + ") menuMode=" + menuMode);

        try {
            // Progress is shown only for save, share and editing on a 0 to 100 bar: reception
            // without transcoding maps directly, transcoding fills 0 to 50 as half its progress,
            // and reception after transcoding fills 50 to 100, so transcoding at 60 shows 30 and
            // later reception at 40 shows 70.
            if(menuMode == MENU_SHARE || menuMode == MENU_OPA || menuMode == MENU_SAVE ) {
                if(preparing) {
                    progressDialog.setMessage(getString(R.string.Common_UILabel_TranscodeOnNow2));
                } else if (menuMode == MENU_SAVE) {
                    progressDialog.setMessage(getString(R.string.PushImage_UILabel_SaveImageOnNow));
                } else {
                    progressDialog.setMessage(getString(R.string.Common_AnyCtrl_InReady));
                }
                // updateGettingPhase, given the preparing flag, sets the gettingPhase read below;
                // a phase other than the three listed leaves the bar at 0.
                updateGettingPhase(preparing);
                int progress = 0;
                if (gettingPhase == BaseActivity.GettingPhase.RECEIVING_WITHOUT_TRANSCORDING) {
                    progress = status;
                } else if (gettingPhase == BaseActivity.GettingPhase.TRANSCORDING) {
                    progress = transCodeProgress / 2;
                } else if (gettingPhase == BaseActivity.GettingPhase.RECEIVING_AFTER_TRANSCORDING) {
                    progress = status / 2 + 50;
                }
                progressDialog.setProgress(progress);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            if(DEBUG) Log.e(TAG, "progressStatusNotify exception message=" + e.getLocalizedMessage());
        }
    }

    /**
     * Originalファイルパス通知
     */
    @Override
    public void originalImageNotify(RequestCommand request, String path) {
        if(DEBUG) Log.v(TAG, "originalImageNotify(path:" + path  +") menuMode=" + menuMode);

        // ------ グループ画像対応 ------
        RequestCommand.RequestSrcType srcType = request.getRequestSrc();
        if (srcType != getRequestSrcType()) {
            if (DEBUG) Log.e(TAG, "originalImageNotify request src is invalid. : " + srcType);
            return;
        }
        // ------ グループ画像対応 ------

        try {
            // Stored in the static field so the progress handler can read the outcome; objDataFlg
            // and requestCommand are released at the same time.
            oriPath = path;
            objDataFlg = true;
            requestCommand = false;
            // An empty path while the camera runs is ignored and the dialog stays open; after a
            // disconnect it is treated as NoSave.
            if(path.equals("")) {
                if(cameraInfo.getStatus() == CameraStatusType.RUN) {
                    return;
                }
                ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
                oriPath = "NoSave";
            }

            // Runs after the saved file is registered with the gallery: fills the bar, waits 300
            // ms so the full bar can be seen, then hands the path and URI to progressHandler.
            MediaScannerConnection.OnScanCompletedListener scanCompeledListener = new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(final String path, final Uri uri){
                    GalleyRegistResult savedFile = new GalleyRegistResult(path, uri);
                    progressDialog.setProgress(100);
                    try { Thread.sleep(300); } catch (InterruptedException e) {
                        e.printStackTrace();
                        if (DEBUG) Log.e(TAG,"originalImageNotify InterruptedException message="+e.getLocalizedMessage());
                    }
                    handlerMsg = Message.obtain();
                    handlerMsg.arg1 = 0;
                    handlerMsg.obj = savedFile;
                    progressHandler.sendMessage(handlerMsg);
                }
            };

            // Any of these markers skips saving and sends progressHandler a message without an
            // object; the handler picks its message from oriPath.
            boolean isError = oriPath.equals("NoMemory")
                    || oriPath.equals("NoDir")
                    || oriPath.equals("ConvertFail")
                    || oriPath.equals("NoSave")
                    || oriPath.equals("OverTime")
                    || oriPath.equals("CardLockError")
                    || oriPath.equals("NotEnoughCameraStorageError")
                    || oriPath.equals("NotSupportedError");
            if (isError) {
                handlerMsg = Message.obtain();
                handlerMsg.arg1 = 0;
                handlerMsg.obj = null;
                progressHandler.sendMessage(handlerMsg);
            } else {
                // CmnUtil.saveFile returns the path to register with the gallery; an empty result
                // is treated as NoSave.
                oriPath = CmnUtil.saveFile(oriPath, getApplicationContext());
                if (!TextUtils.isEmpty(oriPath)) {
                    dataManager.addGalleyForMainThread(getApplicationContext(), oriPath, scanCompeledListener);
                } else {
                    oriPath = "NoSave";
                    handlerMsg = Message.obtain();
                    handlerMsg.arg1 = 0;
                    handlerMsg.obj = null;
                    progressHandler.sendMessage(handlerMsg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(DEBUG) Log.e(TAG, "originalImageNotify exception message=" + e.getLocalizedMessage());
        }
    }

    /**
     * 状態通知
     */
    @Override
    public void resultStatusNotify(boolean result) {
        super.resultStatusNotify(result);
        if(DEBUG) Log.v(TAG, "resultStatusNotify()");

        if(DEBUG) Log.v(TAG, "resultStatusNotify() previewPosition = " + previewPosition);

        // Position of the picture whose location was last cleared; the result updates the screen
        // only if that picture is still shown.
        int clearGpsPostion = dataManager.imageIdToPoisition(CmnUtil.getClearGpsImaObjId());
        if(DEBUG) Log.v(TAG, "resultStatusNotify() clearGpsPosition = " + clearGpsPostion);

        if (clearGpsPostion == previewPosition) {
            progress.setVisibility(View.INVISIBLE);

            // Success keeps the location icon off and redraws the icons; failure restores isGeo,
            // which clearGpsInfo had cleared before sending.
            if (result) {
                if (isGeo) {
                    isGeo = false;
                    closeMenuBar(R.id.bottomber, fullScreenFlag);
                }
                setDrawIcon();
            } else {
                isGeo = true;
                closeMenuBar(R.id.bottomber, fullScreenFlag);
            }
        }
        else {
            // GetImageStop
            RequestManager.cancelRequestForImageLink(ImageLinkUtil.getServiceMessenger());

            // The user has moved on: the pending fetch was cancelled, the flags are reset and the
            // current picture is reloaded.
            objDataFlg = false;
            requestCommand = false;

            previewPicture(previewPosition);
        }
    }

    /**
     *  切断コマンド応答通知
     */
    @Override
    public void disconnectRspNotify(RequestCommand request, int result) {

        RequestCommand.RequestSrcType srcType = request.getRequestSrc();
        // Accepts this screen's source and OTHERS; a non-zero result shows an error through
        // mHandlerUI.
        if (srcType != getRequestSrcType() && srcType != RequestCommand.RequestSrcType.OTHERS) {
            if (DEBUG) Log.e(TAG, "disconnectRspNotify request src is invalid. : " + srcType);
            return;
        }

        if(result != 0) {
            mHandlerUI.post(new Runnable() {
                @Override
                public void run() {
                    CmnUtil.showMessage(PullSingleImageActivity.this, R.string.Message_UIAlert_Error, true, false);
                }
            });
        }
    }

    /**
     * カメラ準備完了通知
     */
    @Override
    public void cameraReadyNotify() {
    }

    /**
     * 画面描画時通知
     */
    @Override
    public void viewDrawnNotify(View view) {
    }

    // ------------------------------------------------------------------------
    // リスナー：画面表示
    // ------------------------------------------------------------------------
    /**
     * 画面表示モード変更
     * （画面タッチ時）
     * @param view
     */
    public void changeScreenMode(View view){
        if(DEBUG) Log.v(TAG, "changeScreenMode() fullScreenFlag=" + fullScreenFlag);

        try {
            // Toggles full screen: the window flag and top bar change together, the bar is closed
            // for the new mode, and the picture is refitted because the available height now
            // includes or excludes the status bar.
            if(fullScreenFlag == true) {
                // 通常表示に戻す
                fullScreenFlag = false;

                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                findViewById(R.id.topber).setVisibility(View.VISIBLE);
                closeMenuBar(R.id.bottomber, fullScreenFlag);
            } else {
                // フルスクリーンに変更
                fullScreenFlag = true;

                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                findViewById(R.id.topber).setVisibility(View.INVISIBLE);
                closeMenuBar(R.id.bottomber, fullScreenFlag);
            }
            adjustSingleImageViewSize();

        } catch (Exception e) {
            e.printStackTrace();
            if(DEBUG) Log.e(TAG, "changeScreenMode exception message=" + e.getLocalizedMessage());
        }
    }

    // ------------------------------------------------------------------------
    // 内部処理群
    // ------------------------------------------------------------------------
    /**
     * プレビュー画像表示処理
     * @param pos
     */
    private void previewPicture(final int pos){
        if(DEBUG) Log.v(TAG, "previewPicture(pos:" + pos + ")");

        // 直前に前画面の画像を表示していた場合に残っていた画像の削除のためpostにする
        handlerPull.post(new Runnable(){
            @Override
            public void run() {

                // Runs later on handlerPull's thread; nothing is loaded unless the camera is
                // running.
                if(cameraInfo.getStatus() != CameraStatusType.RUN) {
                    if(DEBUG) Log.i(TAG, "handlerPull.post() dis connect");
                    ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
                    return;
                } else if(cameraInfo.getStatus() == CameraStatusType.STOP) {
                    if(DEBUG) Log.i(TAG, "handlerPull.post() CameraStatusType.STOP");
                    return;
                }

                try {
                    // Uses the latest previewPosition, so a load posted for 3 draws 4 if the user
                    // pressed next before it ran.
                    int posion = pos;
                    if( posion != previewPosition ) {
                        posion = previewPosition;
                    }
                    ImageObject imageObject = dataManager.getImageObjectPosition(posion);

                    if (imageObject != null) {
                        // All views are cleared and hidden first so no image from the previous
                        // picture remains.
                        imgPicture.setImageBitmap(null);
                        imgPicture.setVisibility(View.INVISIBLE);
                        dropShadowView.setVisibility(View.INVISIBLE);
                        dropShadowView.invalidate();

                        // ------ グループ画像対応 ------
                        for (int cnt = 0; cnt < MAX_CHILD_NUM; cnt++) {
                            groupedImgPictures[cnt].setImageBitmap(null);
                            groupedImgPictures[cnt].setVisibility(View.INVISIBLE);
                            dropShadowViews[cnt].setVisibility(View.INVISIBLE);
                            dropShadowViews[cnt].invalidate();
                            outLineViews[cnt].setVisibility(View.INVISIBLE);
                        }

                        // Types 1 and 5 and usable types 2 and 128 can be saved; types 4 and 8 and
                        // any other type cannot.
                        int datatype = imageObject.getDataType();
                        if ( datatype == 1 || datatype == 5
                                || (datatype == 2 && CmnUtil.isMOVAvailable(mContext))
                                || (datatype == 128 && CmnUtil.isMP4Available(cameraInfo)) ) {
                            // 静止画と利用可能な動画は保存可能
                            saveFlag = true;
                        } else if(datatype == 4 || datatype ==  8) {
                            // RAWは保存不可
                            saveFlag = false;
                        } else {
                            saveFlag = false;
                        }

                        // ------ グループ画像対応 ------
                        int groupedNum = imageObject.getGroupedNum();
                        // Group path: the menu is locked, the group overlay replaces the single
                        // one, the geotag is chosen, and the stacked thumbnails are drawn at once
                        // from what is cached while the spinner runs.
                        if( dataManager.getGroupedObjIdActionInfo() == DataType.GET_ALL_IMAGE && groupedNum > 1 ) {
                            // グループ画像対応

                            // ボタンを押せないようにする
                            setEnabledMenu(false);

                            ImageOverView imgOver = (ImageOverView)findViewById(R.id.img_picture_over);
                            imgOver.invalidateOver(0, 0, 0, 0, 0.0, 0);
                            imgOver.setVisibility(View.INVISIBLE);

                            imageOverView = (ImageOverView)findViewById(R.id.img_picture_over1);
                            imageOverView.setVisibility(View.VISIBLE);

                            updateGeotagForGroupedImages();
                            showGroupedThumbnailImage();

                            // Progress表示
                            progress.setVisibility(View.VISIBLE);

                            // Largethumbnailデータの取得処理

                            ArrayList<ImageObject> imageList = dataManager.getGroupedMultiList();

                            // If the group list is complete and every member has a thumbnail, the
                            // loop ends with a non-null path and the first member's large
                            // thumbnail is fetched; a member without one, or an incomplete list,
                            // goes through requestThum instead.
                            if( imageList != null && imageList.size() == groupedNum) {
                                String thumbnailPath = null;
                                for (ImageObject groupedImage : imageList) {
                                    thumbnailPath = groupedImage.getThumbnailPath();
                                    if(thumbnailPath == null) {
                                        break;
                                    }
                                }
                                if( thumbnailPath == null ) {
                                    requestThum(posion);
                                } else {
                                    mProcessPhase = PullSingleProcessPhase.OBTAIN_GROUP_LARGETHUMBNAIL;
                                    if(DEBUG) Log.v(TAG, "previewPicture run : mProcessPhase = "+mProcessPhase);

                                    getGroupedLargeThumbnail();
                                }
                            } else {
                                requestThum(posion);
                            }

                        } else {
                            // Single path: the location flag comes from the object, the single
                            // overlay is shown, and a missing thumbnail is requested while a
                            // cached one is drawn and followed by a large-thumbnail request.
                            if(imageObject.getGeotag()) {
                                isGeo = true;
                            } else {
                                isGeo = false;
                            }
                            ImageOverView imgOver = (ImageOverView)findViewById(R.id.img_picture_over1);
                            imgOver.setVisibility(View.INVISIBLE);
                            imgOver.invalidateOver(0, 0, 0, 0, 0.0, 0);

                            imageOverView = (ImageOverView)findViewById(R.id.img_picture_over);
                            imageOverView.setVisibility(View.VISIBLE);

                            String thumbnailPath = imageObject.getThumbnailPath();
                            if(DEBUG) Log.i(TAG, "handlerPull.run() thumbnailPath=" + thumbnailPath);

                            if (thumbnailPath == null) {
                                // thumbnail取得
                                requestThum(posion);
                            } else {
                                // thumbnail表示
                                Bitmap bmp = BitmapFactory.decodeFile(thumbnailPath);
                                if (bmp == null) {
                                    // When the thumbnail file cannot be decoded, the object is
                                    // marked UNKNOWN by its id and the placeholder is shown.
                                    dataManager.setImageObjectType(DataType.UNKNOWN_DATA, (int)dataManager.poisitionToImageId(posion));
                                    bmp = CmnUtil.getResourcesBitmap(getResources(), R.drawable.acwcm_14, true);
                                }
                                imgWidth = bmp.getWidth();
                                imgHeight = bmp.getHeight();
                                setImageBitmapToImageView(imgPicture, bmp, true);

                                adjustSingleImageViewSize();

                                setShowPos();
                                setDrawIcon();

                                // thumbnailを表示したら、大きい画像を要求する
                                requestLargeThum(posion);
                            }

                            // ボタンを押せるようにする
                            if(thumGetMode == THUM_NONE) {
                                // requestLargeThum may have just set GETTING, in which case the
                                // menu stays locked until the large thumbnail arrives.
                                setEnabledMenu(true);
                            } else {
                                setEnabledMenu(false);
                            }
                        }
                    } else {
                        if(DEBUG) Log.v(TAG, "previewPicture() imageObject is null");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if(DEBUG) Log.e(TAG, "handlerPull.run exception message=" + e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * ボタンを押せたり押せなくしたりする共通処理
     * @param setEnabled
     */
    private void setEnabledMenu(boolean setEnabled) {
        if(DEBUG) Log.v(TAG, "setEnabledMenu(setEnabled:" + setEnabled + ")");
        // The flag only gates the menu key; the bar's own buttons are handled by
        // updateMenuBarButtonStatus.
        canOpenMenu = setEnabled;
    }

    /**
     * 高速Thumnail情報要求
     */
    private void requestThum(int pos){
        if(DEBUG) Log.v(TAG, "requestThum(pos:" + pos + ")");
        // Every request starts in the thumbnail phase; a group without a complete member list
        // switches to OBTAIN_GROUP_IDTYPE below.
        mProcessPhase = PullSingleProcessPhase.OBTAIN_GROUP_THUMBNAIL;
        if(DEBUG) Log.v(TAG, "requestThum : mProcessPhase = OBTAIN_GROUP_THUMBNAIL");

        // No request is sent unless the camera runs.
        if(cameraInfo.getStatus() != CameraStatusType.RUN) {
            if(DEBUG) Log.i(TAG, "requestThum() dis connect");
            ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
        } else if(cameraInfo.getStatus() == CameraStatusType.STOP) {
            if(DEBUG) Log.i(TAG, "requestThum() CameraStatusType.STOP");

        } else {
            Message msg = Message.obtain();

            ImageObject imageObject = dataManager.getImageObjectPosition(pos);

            if(imageObject == null) {
                if(DEBUG) Log.v(TAG, "requestThum() imageObject is null");
            } else {

                // ------ グループ画像対応 ------
                int groupedNum = imageObject.getGroupedNum();
                // A group is fetched as a whole: with a complete member list the thumbnail list is
                // requested with arg1 1 and arg2 the list size; otherwise the member id list is
                // requested with arg1 2 and the head's id, and grouped taps are ignored in that
                // phase.
                if( groupedNum > 1 ) {
                    groupedFlag = true;
                    ArrayList<ImageObject> imageList = dataManager.getGroupedMultiList();
                    if( imageList != null && imageList.size() == groupedNum) {
                        if(DEBUG) Log.e(TAG, "requestThum : mProcessPhase = GET_THUMBNAIL_DATA_LIST_FIRST");
                        msg.what = ImageLinkUtil.GET_THUMBNAIL_DATA_LIST_FIRST;
                        msg.arg1 = 1;
                        msg.arg2 = dataManager.getGroupedMultiListSize();
                    } else {
                        mProcessPhase = PullSingleProcessPhase.OBTAIN_GROUP_IDTYPE;
                        if(DEBUG) Log.e(TAG, "requestThum : mProcessPhase = GET_GROUPED_OBJID_LIST_START");
                        // グループの構成objIDリストを取得
                        msg.what = ImageLinkUtil.GET_GROUPED_OBJID_LIST_START;
                        msg.arg1 = 2;
                        msg.arg2 = imageObject.getId();
                    }
                } else {

                    // A single picture requests a one-item range with both bounds set to pos + 1,
                    // so position 4 sends 5 and 5.
                    msg.what = ImageLinkUtil.GET_THUMDATA;
                    msg.arg1 = pos + 1;
                    msg.arg2 = pos + 1;
                }
                // Marks a fetch in progress, which keeps the menu key from opening the bar.
                thumGetMode = THUM_GETTING;

                Messenger mServiceMessenger = ImageLinkUtil.getServiceMessenger();
                RequestCommand.RequestSrcType requestSrcType = getRequestSrcType();

                RequestManager.sendRequestForImageLink(mServiceMessenger, this, requestSrcType, msg);
            }
        }
    }

    /**
     * 大きい画像のThumnail情報要求
     */
    private void requestLargeThum(int pos){
        if(DEBUG) Log.v(TAG, "requestLargeThum(pos:" + pos + ")");

        if(cameraInfo.getStatus() != CameraStatusType.RUN) {
            if(DEBUG) Log.i(TAG, "requestLargeThum() dis connect");
            ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
            return;
        } else if(cameraInfo.getStatus() == CameraStatusType.STOP) {
            if(DEBUG) Log.i(TAG, "requestLargeThum() CameraStatusType.STOP");
            return;
        }

        ImageObject imgObj = dataManager.getImageObjectPosition(pos);

        if(imgObj == null) {
            if(DEBUG) Log.v(TAG, "requestLargeThum() imageObject is null");
            return;
        } else {
            String largeThumPath = imgObj.getPreviewPath();

            if(DEBUG) Log.i(TAG, "requestLargeThum() largeThumPath=" + largeThumPath);

            int objId = imgObj.getId();
            // No cached preview: GET_OBJDATA_START is sent with arg1 3 and the object id unless a
            // request is already outstanding, with the pull-save and pull-single flags cleared and
            // the spinner shown.
            if (largeThumPath == null) {
                // 大きい画像取得中ではない場合
                if(!requestCommand) {

                    requestCommand = true;
                    CmnUtil.setPullSave(false);
                    CmnUtil.setPullSingleFlag(false);

                    Message msg = Message.obtain();
                    msg.what = ImageLinkUtil.GET_OBJDATA_START;
                    msg.arg1 = 3;
                    msg.arg2 = objId;
                    thumGetMode = THUM_GETTING;

                    progress.setVisibility(View.VISIBLE);

                    Messenger mServiceMessenger = ImageLinkUtil.getServiceMessenger();
                    RequestCommand.RequestSrcType requestSrcType = getRequestSrcType();

                    RequestManager.sendRequestForImageLink(mServiceMessenger, this, requestSrcType, msg);
                }

            } else {
                // A cached preview counts as received data and is shown at once.
                objDataFlg = true;

                // ボタンを押せるようにする
                setEnabledMenu(true);

                showPreviewPicture(pos, largeThumPath);
            }
        }
    }

    /**
     * 大きい画像の表示
     * @param pos
     * @param path
     */
    private void showPreviewPicture(int pos, String path) {
        if(DEBUG) Log.v(TAG, "showPreviewPicture(pos:" + pos + ", path:" + path + ")");

        ImageObject imgObj = dataManager.getImageObjectPosition(pos);

        if(imgObj == null) {
            if(DEBUG) Log.v(TAG, "showPreviewPicture() imageObject is null");
        } else {

            // Marker paths: empty, NoDir, NoMemory and ConvertFail draw nothing, NoSave draws the
            // placeholder only for resource objects, and any other value is decoded as a file.
            if (path.equals("") || path.equals("NoDir") || path.equals("NoMemory") || path.equals("ConvertFail")) {
                // 画像なし
            } else if (path.equals("NoSave")) {
                if (imgObj.getResource() == true) {
                    // resourceから呼び出し
                    Bitmap bmp = CmnUtil.getResourcesBitmap(getResources(), R.drawable.acwcm_14, true);
                    imgWidth = bmp.getWidth();
                    imgHeight = bmp.getHeight();
                    setImageBitmapToImageView(imgPicture, bmp, true);
                    adjustSingleImageViewSize();
                }
            } else {
                Bitmap bmp = BitmapFactory.decodeFile(path);
                if (bmp == null) {
                    // A file that cannot be decoded marks the object at pos as UNKNOWN and shows
                    // the placeholder.
                    dataManager.setImageObjectType(DataType.UNKNOWN_DATA, (int)dataManager.poisitionToImageId(pos));
                    bmp = CmnUtil.getResourcesBitmap(getResources(), R.drawable.acwcm_14, true);
                }
                imgWidth = bmp.getWidth();
                imgHeight = bmp.getHeight();
                setImageBitmapToImageView(imgPicture, bmp, true);
                adjustSingleImageViewSize();
            }

            // Refreshes the label, icons and arrows, ends the fetch and, when this picture's
            // location was the last one cleared, closes the bar.
            setShowPos();
            setDrawIcon();

            refreshButtonState();
            thumGetMode = THUM_NONE;

            progress.setVisibility(View.INVISIBLE);

            int clearGpsPostion = dataManager.imageIdToPoisition(CmnUtil.getClearGpsImaObjId());
            if(DEBUG) Log.v(TAG, "showPreviewPicture() clearGpsPosition = " + clearGpsPostion);

            if (clearGpsPostion == previewPosition) {
                closeMenuBar(R.id.bottomber, fullScreenFlag);
            }
        }
    }

    /**
     * 前へボタン処理
     */
    public void showPreviousPicture(View view)
    {
        if(DEBUG) Log.v(TAG, "showPreviousPicture() previewPosition=" + previewPosition);
        if(cameraInfo.getStatus() != CameraStatusType.RUN) {
            if(DEBUG) Log.i(TAG, "showPreviousPicture() dis connect");
            ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
            return;
        } else if(cameraInfo.getStatus() == CameraStatusType.STOP) {
            if(DEBUG) Log.i(TAG, "showPreviousPicture() CameraStatusType.STOP");
            return;
        }

        try {
            // Navigation waits while the thumbnail flag is off.
            if(!CmnUtil.getThmFlag()) {
                if(DEBUG) Log.i(TAG, "showPreviousPicture() thmFlag on");

                return;
            } else {

                // Clamped at the first picture, so pressing previous at 0 stays at 0 but still
                // reloads it.
                if (previewPosition <= 0) {
                    previewPosition = 0;
                } else {
                    previewPosition--;
                }

                // ------ グループ画像対応 ------
                int action = dataManager.getGroupedObjIdActionInfo();
                // When the action info is 1 the new position is also stored as the pull multi
                // index.
                if( action == 1 ) {
                    dataManager.setPullMultiIndex(previewPosition);
                }

                // GetImageStop
                RequestManager.cancelRequestForImageLink(ImageLinkUtil.getServiceMessenger());

                // The old picture's request was cancelled and its flags are cleared before the new
                // one loads.
                objDataFlg = false;
                requestCommand = false;
                groupedFlag = false;
                refreshButtonState();

                // 保存領域変更チェック 処理後保存ボタン押下可否チェック
                CmnUtil.setNoSaveChange(false);
                CmnUtil.existsDirectory(DataDefine.getPathThumbnail());
                CmnUtil.existsDirectory(DataDefine.getPathPreview());
                CmnUtil.existsDirectory(DataDefine.getPathOriginal());

                if(CmnUtil.getNoSaveChange()){
                    if(DEBUG) Log.i(TAG, "showPreviousPicture() no save change");
                    ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
                }else{
                    // 全てのボタンを押せないようにする
                    setEnabledMenu(false);
                    previewPicture(previewPosition);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            if(DEBUG) Log.e(TAG, "showPreviousPicture exception message=" + e.getLocalizedMessage());
        }
    }

    /**
     * 次へボタン処理
     */
    public void showNextPicture(View view)
    {
        if(DEBUG) Log.v(TAG, "showNextPicture() previewPosition=" + previewPosition);
        if(cameraInfo.getStatus() != CameraStatusType.RUN) {
            if(DEBUG) Log.i(TAG, "showNextPicture() dis connect");
            ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
            return;
        } else if(cameraInfo.getStatus() == CameraStatusType.STOP) {
            if(DEBUG) Log.i(TAG, "showNextPicture() CameraStatusType.STOP");
            return;
        }

        try {
            if(!CmnUtil.getThmFlag()) {
                if(DEBUG) Log.i(TAG, "showNextPicture() thmFlag on");

                return ;
            } else {

                // Clamped at previewCount: with ten pictures, next at 9 stays at 9 and reloads it.
                if (previewPosition >= previewCount) {
                    previewPosition = previewCount;
                } else {
                    previewPosition++;
                }

                // ------ グループ画像対応 ------
                int action = dataManager.getGroupedObjIdActionInfo();
                if( action == 1 ) {
                    dataManager.setPullMultiIndex(previewPosition);
                }

                // GetImageStop
                RequestManager.cancelRequestForImageLink(ImageLinkUtil.getServiceMessenger());

                objDataFlg = false;
                requestCommand = false;
                groupedFlag = false;
                refreshButtonState();

                // 保存領域変更チェック 処理後保存ボタン押下可否チェック
                CmnUtil.setNoSaveChange(false);
                CmnUtil.existsDirectory(DataDefine.getPathThumbnail());
                CmnUtil.existsDirectory(DataDefine.getPathPreview());
                CmnUtil.existsDirectory(DataDefine.getPathOriginal());

                if(CmnUtil.getNoSaveChange()){
                    if(DEBUG) Log.i(TAG, "showNextPicture() no save change");
                    ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
                }else{
                    // 全てのボタンを押せないようにする
                    setEnabledMenu(false);
                    previewPicture(previewPosition);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            if(DEBUG) Log.e(TAG, "showPreviousPicture exception message=" + e.getLocalizedMessage());
        }
    }

    /**
     * 前へ・次へボタン表示
     * 又は、非表示、選択不可表示等を制御する
     */
    private void refreshButtonState() {
        // When the action info is 1 the DataManager is asked whether the picture is the only,
        // first or last one; otherwise the same is asked of the group list, where being both first
        // and last disables both arrows.
        if(DEBUG) Log.v(TAG, "refreshButtonState() previewPosition=" + previewPosition);

        // This local id shadows the static imageId field.
        long imageId = dataManager.poisitionToImageId(previewPosition);
        // ------ グループ画像対応 ------
        int action = dataManager.getGroupedObjIdActionInfo();
        if( action == 1 ) {
            if (dataManager.isOneData()) {
                btnPrevious.setEnabled(false);
                btnNext.setEnabled(false);
            } else if (dataManager.isTop(imageId)) {
                btnPrevious.setEnabled(false);
                btnNext.setEnabled(true);
            } else if (dataManager.isLast(imageId)) {
                btnPrevious.setEnabled(true);
                btnNext.setEnabled(false);
            } else {
                btnPrevious.setEnabled(true);
                btnNext.setEnabled(true);
            }
        } else {
            if (dataManager.isGroupedListTop(imageId) && dataManager.isGroupedListLast(imageId)) {
                btnPrevious.setEnabled(false);
                btnNext.setEnabled(false);
            } else if (dataManager.isGroupedListTop(imageId)) {
                btnPrevious.setEnabled(false);
                btnNext.setEnabled(true);
            } else if (dataManager.isGroupedListLast(imageId)) {
                btnPrevious.setEnabled(true);
                btnNext.setEnabled(false);
            } else {
                btnPrevious.setEnabled(true);
                btnNext.setEnabled(true);
            }
        }
    }

    /**
     * Progressダイアログ表示
     * @param dialogMsg
     */
    private void showProgressDialog(String dialogMsg) {

        // Builds a 0 to 100 horizontal dialog, sends the data request for the shown picture and
        // wires cancel, back, show, dismiss and result handling; the dialog is shown last, after
        // every listener is set.
        progressDialog = new HorizontalProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("");
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        progressDialog.setTextMax(1);
        progressDialog.setTextProgress(1);

        // Cleared so taps on a single picture wait until originalImageNotify reports the result.
        objDataFlg = false;

        ImageObject imgObj = dataManager.getImageObjectPosition(previewPosition);

        if(imgObj == null) {
            if(DEBUG) Log.v(TAG, "showProgressDialog() imageObject is null");

        }else {
            int objId = imgObj.getId();

            // Progress restarts from the neutral phase, so progressStatusNotify shows 0 until a
            // phase is set.
            gettingPhase = BaseActivity.GettingPhase.NEUTRAL;
            Message msg = Message.obtain();

            // arg1 is 0 here, while the large-thumbnail request uses 3 with the same command.
            msg.what = ImageLinkUtil.GET_OBJDATA_START;
            msg.arg1 = 0;
            msg.arg2 = objId;

            // The camera is marked busy for the transfer and ready again if the request could not
            // be queued.
            ImageLinkUtil.onCameraBusy();
            Messenger mServiceMessenger = ImageLinkUtil.getServiceMessenger();
            RequestCommand.RequestSrcType requestSrcType = getRequestSrcType();

            if (!RequestManager.sendRequestForImageLink(mServiceMessenger, this, requestSrcType, msg)) {
                ImageLinkUtil.onCameraReady();
                if(DEBUG) Log.e(TAG, "showProgressDialog sendRequestForImageLink error");
            }

            progressDialog.setButton(getString(R.string.Common_AnyCtrl_Cancel), new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int whichButton){

                    if(DEBUG) Log.i(TAG, "progressDialog.onClick(whichButton:" + whichButton + ")");
                    // The cancel button and the back key both reset menuMode, stop the request,
                    // reset the save count and cancel the dialog.
                    menuMode = MENU_NONE;

                    RequestManager.cancelRequestForImageLink(ImageLinkUtil.getServiceMessenger());

                    CmnUtil.resetSaveCount();

                    progressDialog.cancel();
                }
            });

            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dlg, int keyCode, KeyEvent event ) {

                    if(DEBUG) Log.i(TAG, "progressDialog.onKey(keyCode:" + keyCode + ")");

                    // KEYCODE_BACKに対応
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        menuMode = MENU_NONE;

                        RequestManager.cancelRequestForImageLink(ImageLinkUtil.getServiceMessenger());
                        CmnUtil.resetSaveCount();

                        progressDialog.cancel();
                    }

                    // Returns false so the dialog still processes the key itself.
                    return false;
                }
            });

            progressDialog.setOnShowListener(new DialogInterface.OnShowListener(){
                @Override
                public void onShow(DialogInterface dialog) {
                    if(DEBUG) Log.i(TAG, "progressDialog.onShow()");
                    // Showing the dialog blocks camera status handling; dismissing releases the
                    // block unless ignoreDismissReset is true.
                    ignoreDismissReset = false;
                    CmnUtil.setBlockCameraStatus(true);
                }
            });

            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if(DEBUG) Log.i(TAG, "progressDialog.onDismiss()");
                    if (!ignoreDismissReset) {
                        CmnUtil.setBlockCameraStatus(false);
                    }
                    // After dismissal the camera is either reported gone or marked ready again.
                    if(cameraInfo.getStatus() != CameraStatusType.RUN) {
                        if(DEBUG) Log.i(TAG, "showProgressDialog.onDismiss() disconnect");
                        ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
                    } else {
                        ImageLinkUtil.onCameraReady();
                    }
                }
            });

            progressHandler = new Handler(){
                @Override
                public void handleMessage(Message msg){
                    if(msg.arg1 == 0){
                        // Disconnected while in the background: the dialog is dismissed with the
                        // block release allowed and nothing else is done.
                        if(cameraInfo.getStatus() != CameraStatusType.RUN && homeFlg == true) { //切断時だったらこのMessage処理を終了する
                            ignoreDismissReset = false;
                            progressDialog.dismiss();
                            return;
                        } else {
                            // From here the dismiss keeps the block, and each result branch
                            // releases it where it calls setBlockCameraStatus(false).
                            ignoreDismissReset = true;
                        }
                        if(DEBUG) Log.i(TAG, "progressHandler.handleMessage() oriPath=" + oriPath + ", menuMode=" + menuMode);
                        try {
                            progressDialog.dismiss();
                            // Each failure marker shows its own message; any other value means a
                            // saved file described by msg.obj.
                            if(oriPath.equals("NoMemory")){
                                // NoStorage
                                CmnUtil.resetSaveCount();

                                CmnUtil.showMessage(PullSingleImageActivity.this, R.string.Message_UIAlert_NoStorage, true, true);
                            }else if(oriPath.equals("NoDir")){
                                // Directoryなし
                                CmnUtil.resetSaveCount();

                                CmnUtil.showMessage(PullSingleImageActivity.this, R.string.Message_UIAlert_SaveImageFailedAll, true, true);
                            }else if(oriPath.equals("ConvertFail")){
                                // GetImage失敗
                                CmnUtil.setBlockCameraStatus(false);
                            }else if(oriPath.equals("NoSave")) {
                                CmnUtil.resetSaveCount();

                                // A failed save shows its message only in the foreground; in the
                                // background it just releases the block.
                                if (homeFlg == false) {
                                    // 保存失敗
                                    CmnUtil.showMessage(PullSingleImageActivity.this, R.string.Message_UIAlert_SaveImageFailedAll, true, false);
                                } else {
                                    CmnUtil.setBlockCameraStatus(false);
                                }
                            } else if (oriPath.equals("CardLockError")) {
                                //ErrorCardLock
                                CmnUtil.resetSaveCount();

                                CmnUtil.showMessage(PullSingleImageActivity.this, R.string.Message_UIAlert_LockedCard, true, false);
                            } else if (oriPath.equals("NotSupportedError")) {
                                //ErrorMemoryFileNotSupport
                                CmnUtil.resetSaveCount();

                                CmnUtil.showMessage(PullSingleImageActivity.this, R.string.Message_UIAlert_SelectedImageNotSupport2, true, false);
                            } else if (oriPath.equals("NotEnoughCameraStorageError")) {
                                //ErrorMemoryFull
                                CmnUtil.resetSaveCount();

                                CmnUtil.showMessage(PullSingleImageActivity.this, R.string.Message_UIAlert_NotEnoughCard, true, false);
                            } else {
                                // Success: share sends the gallery URI to a share intent and drops
                                // the access-point session if sharing started, editing passes the
                                // saved path to the OPA app the same way, and save records one
                                // saved file and reports the end in a form chosen by the app
                                // status.
                                GalleyRegistResult savedFile = (GalleyRegistResult)msg.obj;
                                // 保存成功
                                if(menuMode == MENU_SHARE){
                                    ImageObject imgObj = dataManager.getImageObjectPosition(previewPosition);

                                    if(imgObj == null) {
                                        if(DEBUG) Log.e(TAG, "handleMessage ImageObject is null");
                                        ignoreDismissReset = false;
                                        return;
                                    }

                                    // 共有のIntent
                                    if(SharingFunction.shareFile(PullSingleImageActivity.this, cameraInfo, savedFile.getUri(), imgObj.getDataType())){
                                        // セッションを切る
                                        SharingFunction.disconnectEasyAPConnectionForSharing(cameraInfo, false, PullSingleImageActivity.this);
                                    }

                                    CmnUtil.setBlockCameraStatus(false);
                                } else if(menuMode == MENU_OPA) {
                                    ArrayList<String> pathArray = new ArrayList<String>();
                                    pathArray.add(savedFile.getPath());
                                    if(OPAFunction.startActivity(PullSingleImageActivity.this, cameraInfo, pathArray)) {
                                        // セッションを切る
                                        SharingFunction.disconnectEasyAPConnectionForSharing(cameraInfo, false, PullSingleImageActivity.this);
                                    }
                                    CmnUtil.setBlockCameraStatus(false);
                                } else if(menuMode == MENU_SAVE){

                                    CmnUtil.setTotalSaveCount(1);

                                    if (!CmnUtil.getAppStatus()) {
                                        CmnUtil.showSaveEnd(PullSingleImageActivity.this,false, false, true, CmnUtil.SaveResultStatus.SUCCESS);
                                        CmnUtil.setBlockCameraStatus(false);
                                    } else {
                                        CmnUtil.showSaveEnd(PullSingleImageActivity.this,true, false, false, CmnUtil.SaveResultStatus.SUCCESS);
                                    }
                                    CmnUtil.resetSaveCount();
                                }
                                // Only a successful result closes the menu bar.
                                closeMenuBar(R.id.bottomber, fullScreenFlag);
                            }

                            // Back to idle, and the buttons frozen while busy are refreshed.
                            menuMode = MENU_NONE;
                            updateMenuBarButtonStatus();

                        } catch (Exception e) {
                            e.printStackTrace();
                            if(DEBUG) Log.e(TAG, "progressHandler.handleMessage exception message=" + e.getLocalizedMessage());
                            CmnUtil.setBlockCameraStatus(false);
                        }
                    }
                }
            };
            progressDialog.show();
        }
    }

    public void showPullMultiImageActivity(View view) {
        if(DEBUG) Log.v(TAG, "showPullMultiImageActivity()");

        // Returns to the list screen: cancels a pending fetch if data has not arrived, resets the
        // save count and thumbnail flag, hides the spinner and finishes.
        if (!objDataFlg) {
            // GetImageStop
            RequestManager.cancelRequestForImageLink(ImageLinkUtil.getServiceMessenger());
        }

        // フラグを解除
        CmnUtil.resetSaveCount();
        CmnUtil.setThmFlag(true);

        // Progress非表示
        progress.setVisibility(View.INVISIBLE);

        // 現在のactivityを破棄 ---> PullMultiImageActivityへ
        finish();
    }

    /**
     * 画面トップの画像位置表示
     */
    private void setShowPos() {
        if(DEBUG) Log.v(TAG, "setShowPos() previewPosition=" + previewPosition + ", previewCount=" + previewCount);

        // Builds a one-based "n / m" label: position 2 with previewCount 9 shows 3 / 10; a
        // negative position shows 1, and an end below the start is raised to it, so previewCount
        // -1 at position 0 shows 1 / 1.
        int posStart = previewPosition + 1;
        int posEnd   = previewCount + 1;

        if (posStart <= 0) {
            posStart = 1;
        }

        if (posEnd < posStart) {
            posEnd = posStart;
        }

        String pos = Integer.toString(posStart) + " / " + Integer.toString(posEnd);

        TextView view = (TextView)findViewById(R.id.topbar_pos_text);
        view.setText(pos);
    }

    /**
     * 画像左上のアイコン表示
     */
    private void setDrawIcon() {
        // Thumnailで取得した情報のみ処理する。
        if(imgWidth == 0 || imgHeight == 0) {
            // imageObjectパラメータはThumnailデータ未取得の状態
            return;
        }

        // Runs only after a bitmap size is known; the overlay flags combine, so an MP4 with
        // location data gets MOVIE, RESOLUTION and LOCATION, a CR2 gets RAW, and AVI or MOVTHM get
        // MOVIE only.
        ImageObject imgObj = dataManager.getImageObjectPosition(previewPosition);

        if(imgObj == null) {
            if(DEBUG) Log.v(TAG, "setDrawIcon() imageObject is null");
        }else {

            int overViewFlg = 0;

            int dataType = imgObj.getDataType();

            boolean isMark = (dataType == DataType.MOVIE_DATA) ||
                    (dataType == DataType.MP4_DATA) ||
                    (dataType == DataType.AVI_DATA) ||
                    (dataType == DataType.MOVTHM_DATA);

            if (isMark == true) {
                overViewFlg |= ImageOverView.OverViewFlg.MOVIE;

                // 動画の場合は動画アイコンも表示
                if ((dataType == DataType.MOVIE_DATA) ||
                        (dataType == DataType.MP4_DATA)) {
                    overViewFlg |= ImageOverView.OverViewFlg.RESOLUTION;
                }
            }
            boolean isRaw = (dataType == DataType.CR2_DATA || dataType == DataType.CRW_DATA);
            if (isRaw == true) {
                overViewFlg |= ImageOverView.OverViewFlg.RAW;
            }

            if (isGeo == true) {
                overViewFlg |= ImageOverView.OverViewFlg.LOCATION;
            }

            // Drawn on whichever overlay previewPicture last made current.
            imageOverView.invalidateOver(imgWidth, imgHeight, imgObj.getOriginalWidth(), imgObj.getOriginalHeight(), imgObj.getCaptureTime(), overViewFlg);
        }
    }

    /**
     * GPS情報削除
     */
    private void clearGpsInfo() {
        // Removes location data from the shown picture: the icon is dropped and the bar closed at
        // once, the id is queued as a one-item clear list, a GpsInfoClearHandler is registered and
        // sent message 1001 with the list size, then the clear request goes out;
        // resultStatusNotify handles the outcome.
        if(DEBUG) Log.v(TAG, "ClearGpsInfo()");

        ImageObject imgObj = dataManager.getImageObjectPosition(previewPosition);

        if(imgObj == null) {
            if(DEBUG) Log.v(TAG, "ClearGpsInfo() imageObject is null");

        }else {

            // GPSアイコンを削除
            isGeo = false;

            closeMenuBar(R.id.bottomber, fullScreenFlag);

            ArrayList<Integer> clearList = new ArrayList<Integer>();
            clearList.add(imgObj.getId());
            ImageLinkUtil.setGpsInfoClaerObjIDList(clearList);

            progress.setVisibility(View.VISIBLE);

            GpsInfoClearHandler dialogHandler = new GpsInfoClearHandler(this);
            GpsFunctionResultReceiver.getInstance().setHandler(dialogHandler);

            // handlerに通知メッセージを送る
            android.os.Message dialogMsg = Message.obtain();
            dialogMsg.what = 1001;
            dialogMsg.arg1 = ImageLinkUtil.getGpsInfoClearObjIDList().size();
            dialogHandler.sendMessage(dialogMsg);

            Message msg = Message.obtain();
            msg.what = ImageLinkUtil.SET_USECASE_STATUS_FOR_GPS_CLR;
            msg.arg1 = 1;

            ImageLinkUtil.onCameraBusy();
            RequestCommand.RequestSrcType requestSrcType = getRequestSrcType();

            // The camera is marked ready again if the request could not be queued.
            if (!RequestManager.sendRequestForImageLink(ImageLinkUtil.getServiceMessenger(), this, requestSrcType, msg)) {
                ImageLinkUtil.onCameraReady();
            }
        }
	}

    // ------ グループ画像対応 ------
    /**
     * グループ画像数通知
     */
    @Override
    public void groupedImageCountNotify(RequestCommand request, int count) {
        if (DEBUG) Log.v(TAG, "groupedImageCountNotify(count:" + count + ")");

        // ------ グループ画像対応 ------
        RequestCommand.RequestSrcType srcType = request.getRequestSrc();
        if (srcType != getRequestSrcType()) {
            if (DEBUG) Log.e(TAG, "groupedImageCountNotify request src is invalid. : " + srcType);
            return;
        }
        // ------ グループ画像対応 ------

        try {
            // Prepares a group list with count empty slots that groupedIdtypeListNotify fills.
            dataManager.createEmptyGroupedMultiList(count);
        }
        catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) Log.e(TAG, "groupedImageCountNotify exception message=" + e.getLocalizedMessage());
        }
    }

    /**
     * グループ画像オブジェクトイメージIDリスト通知
     */
    @Override
    public void groupedIdtypeListNotify(RequestCommand request, List<ImageLinkService.GroupObjectIDType> idtypeList, int startIndex) {
        if (DEBUG) Log.v(TAG, "getGroupedImage()");

        // ------ グループ画像対応 ------
        RequestCommand.RequestSrcType srcType = request.getRequestSrc();
        if (srcType != getRequestSrcType()) {
            if (DEBUG) Log.e(TAG, "groupedIdtypeListNotify request src is invalid. : " + srcType);
            return;
        }
        // ------ グループ画像対応 ------

        try {
            // Stores a chunk of member ids starting at startIndex.
            dataManager.addGroupedMultiList(idtypeList, startIndex);
        }
        catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) Log.e(TAG, "groupedIdtypeListNotify exception message=" + e.getLocalizedMessage());
        }
    }

    // ------ グループ画像対応 ------

    /**
     * グループ画像のLargeThumb取得送信処理
     */
    private void getGroupedLargeThumbnail() {

        // Only the first member's large thumbnail is fetched; the other slots keep their
        // thumbnails.
        if (DEBUG) Log.v(TAG, "getGroupedLargeThumbnail()");

        boolean needsGet = false;

        ArrayList<ImageObject> groupedList = dataManager.getGroupedMultiList();

        // An empty group list restarts loading the current picture.
        if (groupedList == null || groupedList.size() == 0){
            if (DEBUG) Log.v(TAG, "getGroupedLargeThumbnail() : groupedList is empty.");
            previewPicture(previewPosition);
            return;
        }

        ImageObject imgObj = groupedList.get(0);

        if (imgObj == null) {
            if (DEBUG) Log.v(TAG, "run() ImageObject is Null[0]");
            initGetGroupedImageStaus();
        } else {
            String previewPath = imgObj.getPreviewPath();

            // A preview left as PullCancel by an interrupted fetch is cleared so it is fetched
            // again.
            if( previewPath != null && previewPath.equals("PullCancel") ){
                dataManager.addPrevImageObject(null, imgObj);
                previewPath = null;
            }
            if (previewPath != null) {
                showGroupedLargeThumbnailImage(0, imgObj);
            } else {
                needsGet = true;
            }

            if (!needsGet) {
                progress.setVisibility(View.INVISIBLE);
            } else {

                // Pull中ファイル 存在チェック
                CmnUtil.existsDirectory(DataDefine.getPathThumbnail());
                CmnUtil.existsDirectory(DataDefine.getPathPreview());
                CmnUtil.existsDirectory(DataDefine.getPathOriginal());

                // The directories are checked before fetching; when the no-save-change flag is set
                // the camera is reported gone instead.
                if (CmnUtil.getNoSaveChange()) {
                    if (DEBUG) Log.v(TAG, "getGroupedLargeThumbnail() dis connect");
                    ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
                } else {
                    Messenger mServiceMessenger = ImageLinkUtil.getServiceMessenger();

                    if ( imgObj.getPreviewPath() == null ) {
                        Message getImageMsg = Message.obtain();
                        getImageMsg.what = ImageLinkUtil.GET_OBJDATA_START;
                        getImageMsg.arg1 = 3;
                        getImageMsg.arg2 = imgObj.getId();
                        if (DEBUG) Log.v(TAG, "run() getGroupedLargeThumbnail start getImageMsg.arg2=" + getImageMsg.arg2);

                        RequestCommand.RequestSrcType requestSrcType = getRequestSrcType();

                        // objDataFlg goes false while the fetch runs; a failed send stops
                        // everything and sets it true again.
                        if ( RequestManager.sendRequestForImageLink(mServiceMessenger, this, requestSrcType, getImageMsg)) {
                            objDataFlg = false;
                        } else {
                            if (DEBUG) Log.e(TAG, "getGroupedLargeThumbnail sendRequestForImageLink error");
                            initGetGroupedImageStaus();
                        }
                    }
                }
            }
        }
    }

    /**
     * Stops the pending request and clears the pull-save flag, then marks data as received so taps
     * and the back key no longer wait for it.
     */
    public void initGetGroupedImageStaus() {

        // GetImageStop
        RequestManager.cancelRequestForImageLink(ImageLinkUtil.getServiceMessenger());

        CmnUtil.setPullSave(false);

        objDataFlg = true;
    }

    // ------ グループ画像対応 ------
    /**
     * グループ画像のthumnail情報を持つリストをチェックするメソッド
     */
    private boolean checkGroupedThumbnailPath() {
        if(DEBUG){
            Log.v(TAG, "checkGroupedThumbnailPath()");
        }

        // True only when the first member has a non-empty thumbnail path; a null or empty list
        // gives false.
        boolean result = false;

        ArrayList<ImageObject> groupedList = dataManager.getGroupedMultiList();
        if (groupedList == null || groupedList.size() <= 0){
            if (DEBUG) Log.e(TAG, "checkGroupedThumbnailPath() : groupedList is empty.");
            return result;
        }

        ImageObject imgObj = groupedList.get(0);
        if (imgObj == null) {
            if (DEBUG) Log.e(TAG, "checkGroupedThumbnailPath() ImageObject is Null");
        } else {
            if (imgObj.getThumbnailPath() == null || imgObj.getThumbnailPath().length() == 0) {
                if (DEBUG) Log.e(TAG, "checkGroupedThumbnailPath() imageObject.getThumbnailPath() is null!!!!!!!!!!!!!!!!!!!");
            } else {
                result = true;
            }

        }
       return result;
    }
    // ------ グループ画像対応 ------

    /***
     * ImageViewに設定されているDrawableを一度破棄してからビットマップを配置する
     */
    private void setImageBitmapToImageView(ImageView imageView, Bitmap bitmap, boolean antiAlias){
        //以前のDrawableを削除することで、設定されているbitmapをunmapする。
        imageView.setImageDrawable(null);
        //新しいbitmapを設定
        imageView.setImageBitmap(bitmap);
        //アンチエイリアス調整
        BitmapDrawable drawable = (BitmapDrawable)imageView.getDrawable();
        // Anti-aliasing is set on the drawable the view created for the bitmap, when there is one.
        if(drawable != null){
            drawable.setAntiAlias(antiAlias);
        }

    }

    // ------ グループ画像対応 ------
    /**
     * グループ画像のthumnail表示
     */
    private void showGroupedThumbnailImage() {
        if(DEBUG){
            Log.v(TAG, "showGroupedThumbnailImage()");
        }

        // Draws the stacked group from cached thumbnails: slot 0 uses the first member or a gray
        // placeholder, and slots 1 up to min(groupedNum, 6) - 1 use later members or the same gray
        // bitmap, loaded at most once; with groupedNum 5 and three members listed, slots 3 and 4
        // are gray.
        ImageObject headImage = dataManager.getImageObjectPosition(previewPosition);
        ArrayList<ImageObject> imageList = dataManager.getGroupedImageObjectArrayList(previewPosition);
        if (headImage == null || imageList == null) {
            if (DEBUG) Log.e(TAG, "showGroupedThumbnailImage() imageObject is null");
            return;
        }

        String firstImagePath = null;
        if (imageList != null && imageList.size() >= 1) {
            ImageObject firstImage = imageList.get(0);
            firstImagePath = firstImage.getThumbnailPath();
        }

        Bitmap grayBmp = null;
        Resources res = getResources();

        //1枚目を描画する
        Bitmap firstBmp;
        if(firstImagePath != null){
            firstBmp = BitmapFactory.decodeFile(firstImagePath);
            if(firstBmp == null){
                // A broken first thumbnail marks the picture at previewPosition as UNKNOWN and
                // shows the placeholder.
                dataManager.setImageObjectType(DataType.UNKNOWN_DATA, (int)dataManager.poisitionToImageId(previewPosition));
                firstBmp = CmnUtil.getResourcesBitmap(res, R.drawable.acwcm_14, true);
            }
        }else{
            grayBmp = CmnUtil.getResourcesBitmap(res, R.drawable.acwcm_18, true);
            firstBmp = grayBmp;
        }
        // The first slot's size feeds setDrawIcon for the group overlay.
        imgWidth = firstBmp.getWidth();
        imgHeight = firstBmp.getHeight();
        setImageBitmapToImageView(groupedImgPictures[0], firstBmp, true);
        adjustGroupedImageViewSize(0, imgWidth, imgHeight);

        //2枚目以降を描画する
        int groupedNum = headImage.getGroupedNum();
        int imageListCnt = imageList.size();
        for (int cnt = 1; cnt < groupedNum && cnt < MAX_CHILD_NUM; cnt++) {
            String backImagePath = null;
            if(cnt < imageListCnt){
                ImageObject backImage = imageList.get(cnt);
                if(backImage != null){
                    backImagePath = backImage.getThumbnailPath();
                }
            }
            Bitmap backBmp = null;
            if(backImagePath != null) {
                backBmp = BitmapFactory.decodeFile(backImagePath);
            }
            if(backBmp == null){
                if(grayBmp == null){
                    //グレー画像が未取得であれば読み込む
                    grayBmp = CmnUtil.getResourcesBitmap(res, R.drawable.acwcm_18, true);
                }
                backBmp = grayBmp;
            }

            setImageBitmapToImageView(groupedImgPictures[cnt], backBmp, true);
            adjustGroupedImageViewSize(cnt, backBmp.getWidth(), backBmp.getHeight());
        }

        baseView.invalidate();

        setShowPos();
        setDrawIcon();
    }
    // ------ グループ画像対応 ------

    /**
     * グループ画像のLargeThumbnail表示
     */
    private void showGroupedLargeThumbnailImage(int imageViewIndex, ImageObject imageObject) {
        if(DEBUG){
            Log.v(TAG, "showGroupedLargeThumbnailImage() imageViewIndex:"+imageViewIndex);
        }

        ImageView imageView = groupedImgPictures[imageViewIndex];
        String path = imageObject.getPreviewPath();
        // A null or ConvertFail preview leaves the slot's thumbnail in place; NoSave draws the
        // placeholder only for resource objects; a file that fails to decode marks the member
        // UNKNOWN and shows the placeholder.
        if (path != null && !path.equals("ConvertFail")) {
            Bitmap bmp = null;
            if (!path.equals("NoSave")) {
                bmp = BitmapFactory.decodeFile(path);
                if (bmp == null) {
                    imageObject.setDataType(DataType.UNKNOWN_DATA);
                    bmp = CmnUtil.getResourcesBitmap(getResources(), R.drawable.acwcm_14, true);
                }
            } else if (imageObject.getResource() == true) {
                bmp = CmnUtil.getResourcesBitmap(getResources(), R.drawable.acwcm_14, true);
            }
            if(bmp != null) {
                int w = bmp.getWidth();
                int h = bmp.getHeight();
                // Slot 0 also updates the size used for the overlay icons.
                if (imageViewIndex == 0) {
                    imgWidth = w;
                    imgHeight = h;
                    setDrawIcon();
                }
                adjustGroupedImageViewSize(imageViewIndex, w, h);
                setImageBitmapToImageView(imageView, bmp, true);
            }

            baseView.invalidate();
        }
    }

    /**
     * シングル画像のサイズ調整
     */
    private void adjustSingleImageViewSize() {
        if(DEBUG){
            Log.v(TAG, "adjustSingleImageViewSize");
        }
        // BaseViewのwidth、heightを画面サイズから取得しなおす
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display dp = wm.getDefaultDisplay();
        // Uses the full display size, minus the status bar unless in full screen.
        int baseWidth  = dp.getWidth();
        int baseHeight = dp.getHeight();
        if(!fullScreenFlag){
            int statusBarHeight = CmnUtil.getStatusBarHeight();
            baseHeight -= statusBarHeight;
        }
        if(baseWidth != 0 && baseHeight != 0) {
            int dispWidth;
            int dispHeight;
            DropShadowView.Mode shadowMode = DropShadowView.Mode.ALL;
            // Aspect fit by cross-multiplying: a 4000 by 3000 picture on a 1080 by 1860 area gives
            // 3,240,000 < 7,440,000, so it is width-limited at 1080 by 810 with the vertical
            // shadow; otherwise it is height-limited with the horizontal shadow.
            if(imgHeight * baseWidth < imgWidth * baseHeight) {
                dispWidth = baseWidth;
                dispHeight = (imgHeight * dispWidth) / imgWidth;
                shadowMode = DropShadowView.Mode.VERTICAL;
            } else {
                dispHeight = baseHeight;
                dispWidth = (imgWidth * dispHeight) / imgHeight;
                shadowMode = DropShadowView.Mode.HORIZONTAL;
            }
            FrameLayout.LayoutParams imgLayout = new FrameLayout.LayoutParams(dispWidth, dispHeight, Gravity.CENTER);
            imgPicture.setLayoutParams(imgLayout);
            imgPicture.setVisibility(View.VISIBLE);

            Resources res = getResources();
            int dropRadius = res.getDimensionPixelSize(R.dimen.dropShadow);
            dropShadowView.setMode(shadowMode);
            // The shadow view is larger than the picture by the shadow radius on every side.
            int shadowSize = dropRadius * 2;
            FrameLayout.LayoutParams dropLayout = new FrameLayout.LayoutParams(dispWidth + shadowSize, dispHeight + shadowSize, Gravity.CENTER);
            dropShadowView.setLayoutParams(dropLayout);
            dropShadowView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * グループ画像全体のサイズ調整
     */
    // ------ グループ画像対応 ------
    private void adjustGroupedImageViewSizeForAllGroupedImage() {
        // 全ての画像を読み直す。
        showGroupedThumbnailImage();

        // After redrawing all thumbnails, the first member's large thumbnail is redrawn when one
        // is cached and is not PullCancel.
        ArrayList<ImageObject> groupedList = dataManager.getGroupedMultiList();
        if (groupedList == null || groupedList.size() <= 0) {
            if (DEBUG) Log.v(TAG, "adjustGroupedImageViewSizeForAllGroupedImage : groupedList is not ready.");
            return;
        } else {
            ImageObject imgObj = groupedList.get(0);
            if (imgObj != null) {
                if (DEBUG) Log.v(TAG, "adjustGroupedImageViewSizeForAllGroupedImage : ImageObject is Null[0]");

                String previewPath = imgObj.getPreviewPath();
                if( previewPath != null && !previewPath.equals("PullCancel") ){
                    showGroupedLargeThumbnailImage(0, imgObj);
                }
            }
        }

    }
    // ------ グループ画像対応 ------

    private void adjustGroupedImageViewSize(int imageViewIndex, int width, int height){
        if(DEBUG){
            Log.v(TAG, "adjustGroupedImageViewSize() imageViewIndex:"+imageViewIndex);
        }

        int longSide;
        int shortSide;
        if(width > height){
            longSide = width;
            shortSide = height;
        }else{
            longSide = height;
            shortSide = width;
        }

        Resources res = getResources();
        int groupedSingleWidth;

        // Near-square pictures, with a short to long ratio above 3:4, use the smaller slot width:
        // 1:1 gives 4 > 3, while 4:3 gives 12, not above 12, and uses the normal width.
        if(shortSide * 4 > longSide * 3) {
            groupedSingleWidth = res.getDimensionPixelSize(R.dimen.groupedSingleSmallWidthPx);
        } else {
            groupedSingleWidth = res.getDimensionPixelSize(R.dimen.groupedSingleWidthPx);
        }
        int baseDisplayPixelSize = res.getDimensionPixelSize(R.dimen.basePxForGroupedSingleWidth);
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int displayWidth = display.getWidth();
        int displayHeight = display.getHeight();
        int outWidth;
        // The width is scaled by the display's shorter side against a base size, so 300 on a base
        // of 720 becomes 450 on a 1080 by 1920 display.
        if(displayWidth > displayHeight){
            outWidth = (groupedSingleWidth * displayHeight) / baseDisplayPixelSize;
        } else {
            outWidth = (groupedSingleWidth * displayWidth) / baseDisplayPixelSize;
        }

        int dispWidth;
        int dispHeight;
        // The long side gets that size and the other side keeps the ratio: 4000 by 3000 at 450
        // becomes 450 by 337.
        if(width > height){
            dispWidth = outWidth;
            dispHeight = (dispWidth * height) / width;
        }else{
            dispHeight = outWidth;
            dispWidth = (dispHeight * width) / height;
        }

        FrameLayout.LayoutParams imgLayout = new FrameLayout.LayoutParams(dispWidth, dispHeight, Gravity.CENTER);
        groupedImgPictures[imageViewIndex].setLayoutParams(imgLayout);
        groupedImgPictures[imageViewIndex].setVisibility(View.VISIBLE);

        // Image and outline share one layout, the group overlay follows slot 0, and the shadow is
        // larger by the radius on each side.
        outLineViews[imageViewIndex].setLayoutParams(imgLayout);
        outLineViews[imageViewIndex].setVisibility(View.VISIBLE);

        if(imageViewIndex == 0) {
            ImageOverView imgOver1 = (ImageOverView)findViewById(R.id.img_picture_over1);
            imgOver1.setLayoutParams(imgLayout);
        }

        Resources resources = getResources();
        int dropRadius = resources.getDimensionPixelSize(R.dimen.dropShadow);
        int dropSize = dropRadius * 2;
        FrameLayout.LayoutParams dropLayout = new FrameLayout.LayoutParams(dispWidth + dropSize, dispHeight + dropSize, Gravity.CENTER);
        dropShadowViews[imageViewIndex].setLayoutParams(dropLayout);
        dropShadowViews[imageViewIndex].setVisibility(View.VISIBLE);
    }

    // ------ グループ画像対応 ------
    /**
     * 画像回転
     * @param imageView 対象のView
     * @param xOffset X軸方向への移動距離
     * @param yOffset Y軸方向への移動距離
     * @param degree 中心を軸にした回転角度
     */
    public void rotateImage(View imageView, int xOffset, int yOffset, float degree) {
        // A zero-length animation that keeps its end state: rotation about the view's centre plus
        // translation, used once per slot to fix its pose without changing its layout.
        AnimationSet set = new AnimationSet(true);

        // 回転
        RotateAnimation rotate = new RotateAnimation( 0, ( float ) degree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f );
        // 移動
        TranslateAnimation translate = new TranslateAnimation( 0, ( float ) xOffset, 0, ( float ) yOffset );

        set.addAnimation( rotate );
        set.addAnimation( translate );

        // Fill-after with fill enabled keeps the final transform once the zero-duration animation
        // ends.
        set.setFillAfter( true );
        set.setFillEnabled( true );

        set.setDuration( 0 );

        imageView.startAnimation( set );
    }
    // ------ グループ画像対応 ------

    // PullRequest取得用のSrcTypeを取得する
    @Override
    public RequestCommand.RequestSrcType getRequestSrcType() {

        // Browsing with action info GET_ALL_IMAGE uses PULLSINGLE and any other action
        // PULLGROUPSINGLE; the callbacks compare replies against this value.
        return (dataManager.getGroupedObjIdActionInfo() == DataType.GET_ALL_IMAGE ) ? RequestCommand.RequestSrcType.PULLSINGLE : RequestCommand.RequestSrcType.PULLGROUPSINGLE;
    }


    public void updateGeotagForGroupedImages() {
        if (DEBUG) Log.v(TAG, "updateGeotagForGroupedImages()");

        // Takes location from the head when its thumbnail is cached, else from the first member;
        // with neither available, isGeo keeps its value.
        ImageObject headImage = dataManager.getImageObjectPosition(previewPosition);
        ArrayList<ImageObject> imageList = dataManager.getGroupedImageObjectArrayList(previewPosition);
        if (headImage == null || imageList == null) {
            if (DEBUG) Log.e(TAG, "updateGeotagForGroupedImages() imageObject is null");
            return;
        }

        //Thumbnailが取得済みであればHeadImageのGeotagを利用する。
        if (headImage.getThumbnailPath() != null && headImage.getThumbnailPath().length() > 0) {
            isGeo = headImage.getGeotag();
        }else if (imageList != null && imageList.size() >= 1) {
            //Thumbnailが未取得であれば1枚目の画像のGeotagを利用する。
            ImageObject firstImage = imageList.get(0);
            isGeo = firstImage.getGeotag();
        }
    }


    /**
     * 複数画像の情報をもとに、ProcessPhaseのチェックを行う。
     */

     public PullSingleProcessPhase checkProcessPhase(){

        if(DEBUG){
            Log.v(TAG, "checkProcessPhase()");
        }

        // Defaults to OBTAIN_GROUP_IDTYPE, which is returned for a missing object or for a group
        // whose member list is not complete, such as four members expected and three listed.
        PullSingleProcessPhase processPhase = PullSingleProcessPhase.OBTAIN_GROUP_IDTYPE;
         ImageObject imageObject = dataManager.getImageObjectPosition(previewPosition);

         if(imageObject == null) {
            if(DEBUG) Log.e(TAG, "checkProcessPhase() imageObject is null");
            return processPhase;
         }

        int action = dataManager.getGroupedObjIdActionInfo();
        int groupedNum = imageObject.getGroupedNum();


        if( action == 1 && groupedNum > 1 ) {

            ArrayList<ImageObject> imageList = dataManager.getGroupedMultiList();

            // A complete group is in THUMBNAIL while any member lacks a thumbnail and in
            // LARGETHUMBNAIL otherwise; a single picture chooses the same way from its own
            // thumbnail.
            if( imageList != null && imageList.size() == groupedNum) {
                String thumbnailPath = null;
                for (ImageObject groupedImage : imageList) {
                    thumbnailPath = groupedImage.getThumbnailPath();
                    if(thumbnailPath == null) {
                        break;
                    }
                }
                // thumbnailPathの有無を参照して次の処理を判定する。
                if( thumbnailPath == null ) {

                    if(DEBUG){
                        Log.v(TAG, "checkProcessPhase.grouped : mProcessPhase = OBTAIN_GROUP_THUMBNAIL");
                    }
                    processPhase = PullSingleProcessPhase.OBTAIN_GROUP_THUMBNAIL;
                } else {
                    if(DEBUG){
                        Log.v(TAG, "checkProcessPhase.grouped : mProcessPhase = OBTAIN_GROUP_LARGETHUMBNAIL");
                    }
                    processPhase = PullSingleProcessPhase.OBTAIN_GROUP_LARGETHUMBNAIL;
                }
            } else {
                if(DEBUG){
                    Log.v(TAG, "checkProcessPhase.grouped : mProcessPhase = OBTAIN_GROUP_IDTYPE");
                }
            }
        } else {
            // ------シングル画像のケース------
            if(imageObject.getThumbnailPath() == null ){
                if(DEBUG){
                    Log.v(TAG, "checkProcessPhase.single : mProcessPhase = OBTAIN_GROUP_THUMBNAIL");
                }
                processPhase = PullSingleProcessPhase.OBTAIN_GROUP_THUMBNAIL;

            } else {
                if(DEBUG){
                    Log.v(TAG, "checkProcessPhase.single : mProcessPhase = OBTAIN_GROUP_LARGETHUMBNAIL");
                }
                processPhase = PullSingleProcessPhase.OBTAIN_GROUP_LARGETHUMBNAIL;
            }
        }

        return processPhase;
    }

    /**
     * Holds the activity weakly so a pending message does not keep a finished activity alive; with
     * the activity gone the message does nothing.
     */
    private static class SaveImageOperationHandler extends Handler {
        private final WeakReference<PullSingleImageActivity> mActivity;

        SaveImageOperationHandler(PullSingleImageActivity activity){
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(final Message msg){
            PullSingleImageActivity activity = mActivity.get();
            if(activity != null){
                // 保存のサイズ設定表示チェック
                boolean isPicture = false;
                // Reads the static menuMode and dataManager directly; only JPEG and JPEG with CR2
                // count as pictures for resizing.
                ImageObject imgObj = dataManager.getImageObjectPosition(activity.previewPosition);
                if((imgObj.getDataType() == DataType.JPEG_DATA) ||
                        (imgObj.getDataType() == DataType.JPEG_CR2_DATA)) {
                    isPicture = true;
                }

                // Resizeのセット情報取得
                CmnUtil.setPullResize(cameraInfo.getResize());

                // Resizeの設定するか否かのフラグ取得
                int version = CmnUtil.parseCameraVersion(cameraInfo);
                // The resize dialog appears only for pictures on cameras at VERSION_1301 or later
                // and only while the stored resize setting is -1; a stored setting is applied and
                // the chain goes straight to the free-space check.
                if(!isPicture || CameraStatusType.VERSION_1301 > version) {
                    // 対象外のカメラバージョンか、静止画でない場合
                    activity.messageForMemorySpace(false);
                } else {
                    // 保存のサイズ設定を表示する
                    if (cmnInfo.getResizeSetInfo() == -1) {
                        // The dialog captures the current menuMode and sets it again on OK.
                        activity.showResizeDialog(menuMode);
                    } else {
                        CmnUtil.setPullResize(cmnInfo.getResizeSetInfo());
                        activity.messageForMemorySpace(false);
                    }
                }
            }
        }
    }
}
