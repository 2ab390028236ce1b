/*
 * Shows the camera's images as a thumbnail grid, either the whole list or the members of one
 * group, and offers a selection mode whose chosen images can be saved, shared or passed to another
 * app. Requests go to the image-link service through RequestManager, and answers come back through
 * the PullEventListener callbacks, which fill DataManager and refresh ImageAdapter. Static fields
 * such as viewStatus, saveMode and the saved scroll position outlive each instance, because the
 * screen restarts itself with FLAG_ACTIVITY_CLEAR_TOP to enter or leave a group. Saving runs on a
 * worker thread that requests one object at a time and waits for originalImageNotify to set
 * nextSave before it moves on.
 */
package jp.co.fenrovex.ic.camcomapp.cw.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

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
import jp.co.fenrovex.ic.camcomapp.cw.listener.PullEventListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PullEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.service.ImageLinkThread;
import jp.co.fenrovex.ic.camcomapp.cw.service.ImageLinkUtil;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestCommand;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestManager;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.DestinationFlag;
import jp.co.fenrovex.ic.camcomapp.cw.util.DialogManager;
import jp.co.fenrovex.ic.camcomapp.cw.util.HorizontalProgressDialog;
import jp.co.fenrovex.ic.camcomapp.cw.util.ResizeDialogManager;

/**
 * サムネイルグリッド画面
 * サムネイル画像一覧画面のアクティビティクラス
 */
public class PullMultiImageActivity extends BaseActivity implements PullEventListener, GpsEventListener{
	static final private String TAG = "PullMultiImageActivity";

	/**
	 * 画面の状態を格納する変数
	 * @param NEUTRAL
	 *            通常状態
	 * @param TRANSITIONING_BACK
	 *            戻り遷移中の状態
	 */
	enum ActivityStatus {
		NEUTRAL,
		/**
		 * Set by showPushWaitActivity after it cancels requests. While this value holds,
		 * callGetThumbnailList sends no more thumbnail requests, so the grid stops loading while
		 * the screen is leaving.
		 */
		TRANSITIONING_BACK
	};

	//**************************************************
	//Cancel Operation Handler
	//**************************************************
	private static class CancelOperationHandler extends Handler {
		/**
		 * Held weakly so that a message still queued after the screen is destroyed does not keep
		 * the activity alive. handleMessage does nothing once the reference has been cleared.
		 */
		private final WeakReference<PullMultiImageActivity> mActivity;
		CancelOperationHandler(PullMultiImageActivity activity) {
			mActivity = new WeakReference<PullMultiImageActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			PullMultiImageActivity activity = mActivity.get();
			if (activity != null) {
				// An arg1 of 0 clears the click guard so that taps and buttons work again, and any
				// other value keeps it set. The save worker sends 0 after a cancelled save.
				if(msg.arg1 == 0){
					activity.mClickedFlg = false;
				}else{
					activity.mClickedFlg = true;
				}

				// The title, menu buttons and cells are refreshed because the save loop deselects
				// each object it finishes. The selection count and the check marks have therefore
				// changed since they were last drawn.
				activity.setBarState(activity.dataManager.getSelectCount());

				activity.updateMenuBarButtonStatus();

				activity.imageAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * 保存処理の種別
	 * @param SAVE
	 *            端末保存
	 * @param SHARING
	 *            シェア
	 * @param CIG
	 *            CIG用
	 */
	enum SaveFunctionType {
		/**
		 * runSaveProgressDialog sends SAVE straight to saveImage. SHARING and CIG first pass the
		 * confirmation in shareImages. After saving, the result handler hands SHARING results on
		 * as URIs and CIG results as file paths, and SAVE results go nowhere further.
		 */
		SAVE,
		SHARING,
		CIG
	};

	/**
	 * Save result type
	 */
	/**
	 * 保存結果を格納する変数
	 * @param SUCCESS
	 *            全画像成功
	 * @param NO_SAVE
	 *            全画像保存失敗
	 * @param NO_STRAGE
	 *            指定フォルダにアクセス不可
	 * @param CARD_LOCK
	 *            カードロック状態
	 * @param NOT_ENOUGH_CAMERA_STORAGE
	 *            カメラ空き不足
	 * @param NOT_SUPPORTED_OBJECT_FORMAT
	 *            保存画像がサポート外フォーマット
	 */
	enum SaveResultType {
		/**
		 * saveImage and every thumbnailListNotify reset this to SUCCESS. originalImageNotify and
		 * thumbnailListNotify store the failure values, and the save result handler,
		 * savePostprocess and showPullSingleImageActivity turn them into messages.
		 */
		SUCCESS,
		NO_SAVE,
		NO_STRAGE,
		CARD_LOCK,
		NOT_ENOUGH_CAMERA_STORAGE,
		NOT_SUPPORTED_OBJECT_FORMAT
	}

	/** 直前に表示していた画面 */
	public enum ViewStatus{
		/**
		 * NEUTRAL also means the top grid. Only in NEUTRAL does onScroll record the position used
		 * to restore the grid, and only there does displayButtons show the disconnect button.
		 */
		NEUTRAL,
		FROM_MULTI,
		FROM_SAVING_MULTI,
		FROM_GROPUED_MULTI,
		FROM_SINGLE
	};

	/** デバッグ用ログ出力フラグ */
	private static final Boolean DEBUG = CmnUtil.getLogStatus();
	/**
	 * These singletons are fetched once when the class loads and are shared by every instance. The
	 * static SaveImageOperationHandler reaches the camera and settings through these fields rather
	 * than through an activity.
	 */
	private static CmnInfo cmnInfo = CmnInfo.getInstance();
	/** カメラ情報 */
	private static CameraInfo cameraInfo = CameraInfo.getInstance();
	// save
	/** 保存モード判別 */
	/** 表示モード(閲覧モード/保存モード) */
	private static boolean saveMode=false;
	// マルチからグループ画面遷移時のひきつぎ情報
	/** 一時保存用 先頭表示アイテム位置 */
	private static int savePullMultiFirstVisibleItem=0;
	/** 一時保存用 表示アイテム数 */
	private static int savePullMultiVisibleItemCount=0;
	/** メッセージ文字列 */
	private static String str_imageCount;
	/**
	 * The message strings are static and loaded in onCreate only when the camera is running. The
	 * item-click and select-all paths read them, so they hold the text loaded by the most recently
	 * created instance.
	 */
	private static String str_NotSupportImage;
	private static String str_TooManyImages;
	/** 一時保存用 列数 */
	private static int columnsNumForRestore = 4;
	/**
	 * Time of the last thumbnail-list request. Together with saveStartIndex and saveEndIndex, it
	 * drops a request for the same range that repeats within GET_THUMNAIL_INTERVAL. The starting
	 * value of -1 makes the first comparison always pass, and the field is static, so it carries
	 * across restarts of this screen.
	 */
	private static long lastSnedTime = -1;
	/** ホームキー選択時のonSaveInstanceState()の呼び出しがあったかの判定用 */
	private static boolean homeFlg;
	// ステータス
	// NEUTRAL:一度もReStart or Startされていない状態
	// FROM_MULTI: マルチ画面からのイメージリンク要求操作からの復帰
	// FROM_SAVING_MULTI: 保存モード(ActionBar)からのイメージリンク要求操作からの復帰
	// FROM_GROPUED_MULTI: グループ画面からのイメージリンク要求操作からの復帰
	// FROM_SINGLE: シングルからのイメージリンク要求操作からの復帰
	/** 直前に表示していた画面情報 */
	private static ViewStatus viewStatus = ViewStatus.NEUTRAL;

	/**
	 * A reference screen of 800 by 480 pixels, on which a grouped item is 165 pixels wide.
	 * setPaddingGroupedGridView scales 165 by the ratio of the real screen to this reference.
	 */
	private static final int VERTICAL_STANDARD_RESOLUTION = 800;
	private static final int HORIZONTAL_STANDARD_RESOLUTION = 480;
	private static final int GROUPED_THUMBNAIL_STANDARD_PIXEL = 165;
	/**
	 * The cap on selection in save mode. A tap that would select a new item when 50 are already
	 * selected shows the too-many dialog instead. Sharing is enabled only for a selection of up to
	 * MAX_SELECT_IMAGES_SHARING items.
	 */
	private static final int MAX_SELECT_IMAGES = 50;
	private static final int MAX_SELECT_IMAGES_SHARING = 30;
	/**
	 * Column and row counts of the grouped grid for each orientation. The row count sets how many
	 * rows setPaddingGroupedGridView centres vertically: three in portrait and two in landscape.
	 */
	private static final int LANDSCAPE_COLUMNNUMBER_LARGEGRIDVIEW = 3;
	private static final int LANDSCAPE_ROWNUMBER_LARGEGRIDVIEW = 2;
	private static final int PORTRAIT_COLUMNNUMBER_LARGEGRIDVIEW = 2;
	private static final int PORTRAIT_ROWNUMBER_LARGEGRIDVIEW = 3;
	/**
	 * Minimum gap, in milliseconds, between two requests for the same one-based thumbnail range.
	 */
	private static final long GET_THUMNAIL_INTERVAL = 800;

	/** データマネージャ */
	/** データ管理 */
	DataManager dataManager = DataManager.getInstance();
	/** ImageAdapterのオブジェクト */
	ImageAdapter imageAdapter;
	/** グリッドビュー */
	/** GridViewオブジェクト */
	private GridView gridView;

	/** タイトルバーの情報テキスト  */
	private TextView topText;
	//For Handler
	/** context */
	private Context mContext;
	/** サービスのMessenger */
	/** バインドしたサービスからのメッセージを受け取るためのメッセンジャ */
	private Messenger mServiceMessenger;
	/** ボタン押下済みフラグ */
	private boolean clickedButtonFlg;
	/** Activity状態 */
	/** アクティビティステータス  */
	private ActivityStatus currentActivityStatus;
	/**
	 * Set when the save result handler dismisses the dialog itself, or when savePostprocess shows
	 * a storage error. savePostprocess then leaves the camera-status block as the handler set it.
	 * onShow clears it for each new showing of the dialog.
	 */
	private boolean ignoreDismissReset = false;
	/** 件数トースト表示フラグ */
	/** カウントトースト表示フラグ */
	private boolean countToastShowFlag = false;
	/** スクロールのフリング中フラグ */
	/** スクロール時フラグ */
	private boolean scrollFlingFlag = false;
	/** onCreate()フラグ */
	private boolean createFlg = false;
	/**
	 * 画像保存中の調整用変数
	 */
	private String lastSavedPath;
	/** サムネイルのドロップシャドウ画像 */
	private Bitmap dropShadowBitmap;
	/** 保存/シェア関数識別 */
	private SaveFunctionType currentSaveFunctionType;
	private SaveResultType saveResultType;
	/** プログレスダイアログ */
	private HorizontalProgressDialog progressDialog;
	/** IDタイプリスト取得中フラグ */
	/** アイテム表示処理実行中フラグ */
	/** obtaining of an idtype list flag */
	private boolean obtainingIdtypeListFlag = false;
	// Save Image
	private boolean canceled = false;
	/**
	 * Set by originalImageNotify for the current object only. While it is true, the save loop
	 * neither stores the file nor records the object as saved, leaves it selected, and counts it
	 * as a failure.
	 */
	private boolean errorData = false;

	/**
	 * One-based number of the object being saved. progressStatusNotify uses (progressCnt - 1) *
	 * 100 as the base of the dialog's progress, whose maximum is the selected count times 100.
	 */
	private int progressCnt = 1;
	/** 表示中の先頭アイテム位置 */
	private int saveFirstVisibleItem = 0;
	/** 表示中のアイテム数 */
	private int saveVisibleItemCount = 0;
	/**
	 * A handshake between threads. originalImageNotify sets it once an object's outcome is known,
	 * and the save worker spins until it is true and clears it before the next object. Being
	 * volatile, the write made on another thread becomes visible to the spinning worker.
	 */
	private volatile boolean nextSave = false;
	/**
	 * onResize posts its work through this handler, so it runs after onResize returns rather than
	 * inside the size-change call.
	 */
	private final Handler gridHandler = new Handler();

    /** 画面メトリクス */
    private DisplayMetrics metrics = new DisplayMetrics();
    /** サムネイル更新状態 */
    private boolean firstScrollFlag = true;

	/** 画面向き変更検知 */
	/** 画面の向きが変化した時の処理をを実行して良いかのフラグ */
	private boolean isOrientationChanged = false;

	/**
	 * Filled by the save worker. savedPathList gets the gallery result of each stored file, and
	 * savedImgObjList gets every object saved without error, even one with no file path. saveImage
	 * clears both, and the result handler reads them to build the share list and the data-type
	 * list.
	 */
	private ArrayList<GalleyRegistResult> savedPathList = new ArrayList<GalleyRegistResult>();
	private ArrayList<ImageObject> savedImgObjList = new ArrayList<ImageObject>();


	/** サムネイル取得完了フラグ */
	private boolean thumChacheCompleted = false;

	/**
	 * Both handlers bind to the looper of the thread that built the activity. getThumbnail posts
	 * through handlerPull, so the request and adapter refresh run there instead of on the waiting
	 * worker thread. disconnectRspNotify uses mHandlerUI the same way for its error message.
	 */
	private final Handler handlerPull = new Handler();
	private  final Handler mHandlerUI = new Handler();

	/**
	 * Created on the first save and reused afterwards. The save worker posts an arg1 of 0 to it
	 * after a cancelled save, so the refresh of the title, buttons and grid runs on the handler's
	 * thread.
	 */
	private CancelOperationHandler mCancelHandler = null;
	/** 通信切断フラグ */
	private boolean disConnectInGetView = false;
	/**
	 * Kept so that showResizeDialog does not open a second resize dialog while one is showing.
	 */
	private ResizeDialogManager mSetResizeDlg = null;

	/** サムネイル取得スタートインデックス */
	private int saveStartIndex = -1;
	/** サムネイル取得エンドインデックス */
	private int saveEndIndex = -1;

	/** onResume()の時刻 */
	private long onResumeTime = -1;
	
	/** タッチを離したときのX座標  */
	private float touchUpX = -1;
	/** タッチを離したときのY座標  */
	private float touchUpY = -1;
	
	/** プル完了フラグ */
	// フォトビューワー表示完了フラグ
	private boolean mPullEnd = false;
	
	// Progress control
	/** クリック済みフラグ */
	/** アイテムクリックフラグ */
	// イベント 処理の重複防止用フラグ
	private boolean mClickedFlg = false;
	/**
	 * onShow of the progress dialog sets it, and the first cancel press clears it. The cancel work
	 * therefore runs at most once for each showing of the dialog.
	 */
	private boolean mCancelClickedFlg = false;

	/**
	 * The most recent limit or unsupported-type dialog. Closing it clears mClickedFlg, which the
	 * tap that opened it had set.
	 */
	private DialogManager mClickedMessageDlg = null;

	/**
	 * Chosen when the disconnect dialog is built, from hasModeA, and passed to
	 * CmnUtil.requestDisconnect when the user confirms.
	 */
	private boolean mPowerOff = false;

	/**
	 * The share confirmation dialog. A true result leads to saveImage, and any other result
	 * releases the click guard.
	 */
	private DialogManager confirmShareDlg = null;

	// プルフラグを立てた項目のマルチでの選択番号
	private int prevPullMultiIndex = 0;
	/** イメージリンク要求の送信結果 */
	private boolean waitResizeProperty = false;

	/**
	 * Handles taps while browsing. After the guards, a group cell on the top grid restarts this
	 * screen on that group, and any other cell opens the single-image screen for its object id.
	 * Inside a group, every cell opens the single-image screen.
	 */
	private AdapterView.OnItemClickListener gridViewItemClickListener_viewMode = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
			if(DEBUG){
				Log.v(TAG, "gridViewItemClickListener_viewMode.onItemClick(position:" + position + ", id:" + id + ")");
			}

			if(position < 0){
				if(DEBUG){
					Log.v(TAG, "onItemClick() position is error");
				}
				return;
			}

			if(!isForeground){
				if(DEBUG){
					Log.v(TAG, "onItemClick() is background.");
				}
				return;
			}

			// Another screen change or dialog is still in progress, so the tap is ignored.
			if(mClickedFlg){
				if(DEBUG){
					Log.i(TAG, "gridViewItemClickListener_viewMode.onItemClick() : mClickedFlg=true");
				}
				return;
			}
			// touchUpX and touchUpY come from the grid's touch listener on ACTION_UP in grid
			// coordinates. The cell's left, top, right and bottom are in the same coordinate
			// space, so they can be compared directly.
			try {
				// ignore the click when the touch was released outside the tapped cell
				if(touchUpX < view.getLeft() || view.getRight() < touchUpX || touchUpY < view.getTop() || view.getBottom() < touchUpY){
					if(DEBUG){
						Log.i(TAG,"gridViewItemClickListener_viewMode.onItemClick() for S2 return");
					}
					return;
				}
				
				// The tapped object is looked up by position in DataManager. A slot whose object
				// has not been created yet gives null and is ignored.
				ImageObject imageObject = dataManager.getImageObjectPosition( position );
				if(imageObject == null){
					if(DEBUG){
						Log.v(TAG,"onItemClick() imageObject is null");
					}
					return;
				}
				if(DEBUG){
					Log.v(TAG,"gridViewItemClickListener_viewMode:"+this+", isForeground:"+isForeground+", GET_ALL_IMAGE?"+(dataManager.getGroupedObjIdActionInfo() == DataType.GET_ALL_IMAGE));
				}
				if( dataManager.getGroupedObjIdActionInfo() == DataType.GET_ALL_IMAGE ) {
					if(imageObject.getGroupedNum() > 1) {
						// Entering a group follows a fixed order. Pending requests are cancelled,
						// the group's position is stored, grouped mode is set, and
						// FLAG_ACTIVITY_CLEAR_TOP restarts this activity. The new instance's
						// onCreate then requests the group list using getPullMultiIndex.
						RequestManager.cancelRequestForImageLink(mServiceMessenger);

						dataManager.setPullMultiIndex(position);
						dataManager.setGroupedObjIdActionInfo(DataType.GET_GROUPED_IMAGE);
						// The value is static, so the restarted instance sees FROM_MULTI. Its
						// back() then returns to the top grid instead of leaving the screen.
						viewStatus = ViewStatus.FROM_MULTI;
						if(DEBUG){
							Log.i(TAG, "gridViewItemClickListener_viewMode.onItemClick viewStatus = ViewStatus.FROM_MULTI");
						}
						Intent intent = new Intent(PullMultiImageActivity.this, PullMultiImageActivity.class);
						intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
						startActivity( intent );
						overridePendingTransition( R.anim.from_right, R.anim.to_left );

					} else {
						showPullSingleImageActivity(imageObject.getId());
					}
				} else {
					showPullSingleImageActivity(imageObject.getId());
				}
			} catch (Exception e) {
				e.printStackTrace();
				if(DEBUG){
					Log.e(TAG,"gridViewItemClickListener_viewMode.onItemClick exception message="+e.getLocalizedMessage());
				}
			}
		}
	};

	/**
	 * Called when the grid's container changes size. The grid is hidden in onCreate, and on
	 * rotation in grouped mode, until this has stored the new height.
	 */
	private ThumbnailGridBaseView.ResizeListenerInterface resizeLister = new ThumbnailGridBaseView.ResizeListenerInterface(){

		@Override
		public void onResize() {


			gridHandler.post(new Runnable() {
				@Override
				public void run() {
					// The grid height is taken after layout. In save mode the menu bar's height is
					// added, and the total is stored for the current orientation so that grouped
					// padding can later be computed from it. The grid is made visible only at the
					// end.
					int height = gridView.getHeight();

					if( saveMode ) {
						View menuBarHolder = findViewById( R.id.menuBarHolder );
						height += menuBarHolder.getHeight();
					}

					if ( currentOrientation == Configuration.ORIENTATION_PORTRAIT ) {
						CmnUtil.setHeightPortraitGridView( height );
					} else if( currentOrientation == Configuration.ORIENTATION_LANDSCAPE ) {
						CmnUtil.setHeightLandscapeGridView( height );
					}

					if( dataManager.getGroupedObjIdActionInfo() == DataType.GET_GROUPED_IMAGE ) {
						setPaddingGroupedGridView( height );
					}

					// This is the point where the grid first becomes visible after onCreate or a
					// rotation in grouped mode hid it.
					gridView.setVisibility( View.VISIBLE );
				}
			});

		}
	};
	/**
	 * Handles taps in selection mode. A group cell on the top grid opens the group as in view
	 * mode. Any other cell toggles its selection, subject to the 50-item cap, the movie limits and
	 * the type check, and every refusal shows a one-button dialog whose close clears mClickedFlg.
	 */
	private AdapterView.OnItemClickListener gridViewItemClickListener_saveMode = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(DEBUG){
				Log.v(TAG, "gridViewItemClickListener_saveMode.onItemClick(position:" + position + ", id:" + id + ")");
			}

			if(position < 0){
				if(DEBUG){
					Log.v(TAG, "onItemClick() position is error");
				}
				return;
			}

			if(!isForeground){
				if(DEBUG){
					Log.v(TAG, "onItemClick() is background.");
				}
				return;
			}

			try {
				// ignore the click when the touch was released outside the tapped cell
				if(touchUpX < view.getLeft() || view.getRight() < touchUpX || touchUpY < view.getTop() || view.getBottom() < touchUpY){
					if(DEBUG){
						Log.i(TAG,"gridViewItemClickListener_saveMode.onItemClick() for S2 return");
					}
					return;
				}

				ImageObject imageObject = dataManager.getImageObjectPosition( position );
				if(imageObject == null){
					if(DEBUG){
						Log.v(TAG,"onItemClick() imageObject is null");
					}
					return;
				}
				// A cell whose thumbnail has not arrived yet can be neither selected nor opened.
				if(imageObject.getThumbnailPath() == null){
					if(DEBUG){
						Log.i(TAG,"gridViewItemClickListener_saveMode.onItemClick() thumnail path is null");
					}
					return;
				}

				if(mClickedFlg){
					if(DEBUG){
						Log.i(TAG, "gridViewItemClickListener_saveMode.onItemClick() : mClickedFlg=true");
					}
					return;
				}

				int dataType = imageObject.getDataType();
				
				if(DEBUG){
					Log.i(TAG, "gridViewItemClickListener_saveMode.onItemClick() dataType=" + dataType);
				}
				// getView marks an object UNKNOWN_DATA when neither its preview nor its thumbnail
				// could be decoded. Taps on such cells are ignored.
				if (dataType == DataType.UNKNOWN_DATA) {
					return;
				}
				
				
				// The same group-entry sequence as in view mode, but FROM_SAVING_MULTI tells the
				// group screen that it was entered from selection mode. That screen then hides the
				// menu bar and ignores the menu key.
				if( dataManager.getGroupedObjIdActionInfo() == DataType.GET_ALL_IMAGE
						&& imageObject.getGroupedNum() > 1) {

					RequestManager.cancelRequestForImageLink(mServiceMessenger);

					dataManager.setPullMultiIndex(position);
					dataManager.setGroupedObjIdActionInfo(DataType.GET_GROUPED_IMAGE);

					viewStatus = ViewStatus.FROM_SAVING_MULTI;
					if(DEBUG){
						Log.i(TAG, "gridViewItemClickListener_saveMode.onItemClick viewStatus = ViewStatus.FROM_SAVING_MULTI");
					}
					Intent intent = new Intent(PullMultiImageActivity.this, PullMultiImageActivity.class);
					intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
					startActivity( intent );
					overridePendingTransition( R.anim.from_right, R.anim.to_left );

				} else {
					ArrayList<ImageObject> selectedArray = dataManager.getSelectedImageObject();
					int totalCaptureTime = 0;
					boolean selectedMovies = false;
					// The limits are computed only when the tap would select an item, not when it
					// would deselect one. Without transcoding, the capture times of all usable
					// selected movies plus this one are summed. With transcoding, choosing a movie
					// while another usable movie is already selected sets selectedMovies. Example:
					// without transcoding, movies of 100 and 150 already selected plus a tapped 60
					// give a total of 310.
					if (!imageObject.isSelected()) {
						if (!isTranscodeAvailable()) {
							for( ImageObject selectedImage : selectedArray) {
								if (isMovie(selectedImage)) {
									totalCaptureTime += (int) selectedImage.getCaptureTime();
								}
							}
							if (isMovie(imageObject)) {
								totalCaptureTime += (int) imageObject.getCaptureTime();
							}
						} else {
							if (isMovie(imageObject)) {
								for (ImageObject selectedImage : selectedArray) {
									if (isMovie(selectedImage)) {
										selectedMovies = true;
									}
								}
							}
						}
					}
					// The movie limit is replaced by the ModeC constant when the camera reports
					// ModeC.
					int maxMovieTime = DataDefine.MAX_SELECT_MOVIECAPTURETIME;
					boolean modeBOver =false;
					boolean hasModeB = cameraInfo.hasModeB();
					boolean hasModeC = cameraInfo.hasModeC();
					if(hasModeC){
						maxMovieTime = DataDefine.MAX_13S2_DUKE_MOVIECAPTURETIME;
					}
					boolean digestMovie = imageObject.getDigestMovie();
					if(DEBUG){
						Log.v(TAG,"gridViewItemClickListener_saveMode.onItemClick() digestMovie="+digestMovie);
					}
					if(DEBUG){
						Log.v(TAG,"gridViewItemClickListener_saveMode.onItemClick() approxDataSize="+imageObject.getApproxDataSize());
					}
					// With ModeB or ModeC, a single usable non-digest movie longer than the limit
					// also counts as over, whatever else is selected.
					if( (hasModeB||hasModeC) && isMovie(imageObject) ){
						if(!digestMovie){
							int time=(int)imageObject.getCaptureTime();
							if(DEBUG){
								Log.v(TAG,"gridViewItemClickListener_saveMode.onItemClick() captureTime="+time);
							}
							if(time > maxMovieTime) {
								modeBOver = true;
							}
						}
					}
						
					// Any one of four conditions refuses the tap: 50 already selected while this
					// item is unselected, the summed time over the limit, a second movie while
					// transcoding, or an over-long single movie. Example: with 50 selected,
					// tapping a selected item still deselects it, because the count test needs the
					// item to be unselected.
					if ((dataManager.getSelectCount() >= MAX_SELECT_IMAGES && !imageObject.isSelected())
							|| totalCaptureTime > maxMovieTime || selectedMovies || modeBOver) {
						if(DEBUG){
							Log.i(TAG, "gridViewItemClickListener_saveMode.onItemClick() over "+MAX_SELECT_IMAGES);
						}
						mClickedMessageDlg = new
								DialogManager(new DialogManager.DialogListener() {
									@Override
									public void onOpenDialog() {
									}

									@Override
									public boolean onCloseDialog(DialogManager.DialogResult result) {
										mClickedFlg = false;
										return true;
									}
								});
						// The message is chosen last-wins. The generic text is replaced by the
						// ModeC text when the count or single-movie limit was hit on a ModeC
						// camera, and that in turn is replaced by the movie-count text when
						// selectedMovies is set.
						String dispMessage = str_TooManyImages;
						if( (dataManager.getSelectCount() >= MAX_SELECT_IMAGES||modeBOver) && hasModeC) {
							dispMessage = getString(R.string.Message_UIAlert_SelectedImageTooManyImagesModeC);
						}
						if( selectedMovies ) {
							dispMessage = getString(R.string.Message_UIAlert_SelectedMovieTooMany);
						}

						// mClickedFlg is set only if the dialog was created, so a failed create
						// leaves taps enabled. The dialog's close callback clears the flag again.
						if (mClickedMessageDlg.create(PullMultiImageActivity.this,
										null,
										null, dispMessage, R.string.Common_AnyCtrl_OK, 0, true) != null) {
							mClickedFlg = true;
							if(DEBUG){
								Log.i(TAG, "gridViewItemClickListener_saveMode.onItemClick() : mClickedFlg ON");
							}
						}

					} else {

						// Toggling needs a JPEG or JPEG with CR2 object, or a MOV or MP4 that
						// CmnUtil reports usable. The selection lives on the ImageObject, and the
						// check mark on this cell is updated at once, before the full refresh
						// below.
						ThumbnailDecorationView decorationLayer = (ThumbnailDecorationView)view.findViewById( R.id.decorationLayer );
						if (dataType == DataType.JPEG_DATA || dataType == DataType.JPEG_CR2_DATA ||
								(dataType == DataType.MOVIE_DATA && CmnUtil.isMOVAvailable(mContext)) ||
								(dataType == DataType.MP4_DATA && CmnUtil.isMP4Available(cameraInfo))) {
							if (imageObject.isSelected()) {
	
								imageObject.setSelected(false);
	
								decorationLayer.setChecked(false);
	
							} else {
	
								imageObject.setSelected(true);
	
								decorationLayer.setChecked(true);
	
							}
							view.invalidate();
	
						} else {
	
							mClickedMessageDlg = new
									DialogManager(new DialogManager.DialogListener() {
										@Override
										public void onOpenDialog() {
										}
	
										@Override
										public boolean onCloseDialog(DialogManager.DialogResult result) {
											mClickedFlg = false;
											return true;
										}
									});
							if (mClickedMessageDlg.create(PullMultiImageActivity.this,
											null,
											null, str_NotSupportImage, R.string.Common_AnyCtrl_OK, 0, true) != null) {
								mClickedFlg = true;
								if(DEBUG){
									Log.i(TAG, "gridViewItemClickListener_saveMode.onItemClick() : mClickedFlg ON");
								}
							}
	
						}
						// The title count, the menu buttons and every cell are refreshed, because
						// the count, button enabling and group badges depend on this change.
						setBarState(dataManager.getSelectCount());

						updateMenuBarButtonStatus();
	
						imageAdapter.notifyDataSetChanged();

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if(DEBUG){
					Log.e(TAG,"gridViewItemClickListener_saveMode.onItemClick exception message="+e.getLocalizedMessage());
				}
			}
		}
	};

    /**
     * Builds the resize-choice dialog from its layout after removing the set-resize radio button.
     * OK continues to the storage check and on to saving, and Cancel clears mClickedFlg so the
     * save buttons work again. Nothing happens while the dialog is already showing.
     */
    private void showResizeDialog() {
        try {
            if (DEBUG) {
                Log.v("PullMultiImageActivity", "showResizeDialog()");
            }
            // ダイアログを表示
            if (mSetResizeDlg == null || !mSetResizeDlg.isShowing()) {
                View inputView = LayoutInflater.from(mContext).inflate(R.layout.resize_dialog, null);
                final RadioGroup resizeGp = inputView.findViewById(R.id.resize);
                final RadioButton setResize = inputView.findViewById(R.id.resize_setresize);
                // The set-resize option is taken out of the group before the dialog is created, so
                // the choice is offered without it.
                resizeGp.removeView(setResize);
                mSetResizeDlg = new ResizeDialogManager(new ResizeDialogManager.DialogListener() {
                    @Override
                    public void onOpenDialog() {
                        if (DEBUG) {
                            Log.v("PullMultiImageActivity", "DialogManager.onOpenDialog");
                        }
                    }

                    @Override
                    public boolean onCloseDialog(ResizeDialogManager.DialogResult result) {
                        if (DEBUG) {
                            Log.v("PullMultiImageActivity", "ResizeDialogManager.onCloseDialog(result:" + result + ")");
                        }
                        if (result == ResizeDialogManager.DialogResult.OK) {
                            messageForMemorySpace();
                        } else {
                            mClickedFlg = false;
                        }
                        return true;
                    }
                });
                mSetResizeDlg.create(mContext, inputView, null, null, R.string.Common_AnyCtrl_OK, R.string.Common_AnyCtrl_Cancel, true, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e("PullMultiImageActivity", "showResizeDialog exception message=" + e.getLocalizedMessage());
            }
        }
    }

    //**************************************************
    //[Save] save Image
    //**************************************************
    private void saveImage() {

        // Saves every selected object. This thread builds a progress dialog and a result handler,
        // and a worker thread then requests each object in turn and waits for nextSave, which
        // originalImageNotify sets. Only save mode acts here, and clickedButtonFlg blocks a second
        // start until savePostprocess clears it.
        if (saveMode) {

            // Results of the previous save are dropped before this save begins.
            savedPathList.clear();
            savedImgObjList.clear();
            try{

                if (clickedButtonFlg) {
                    if(DEBUG){
                        Log.i("PullMultiImageActivity", "saveImage() clickedButtonFlg=true");
                    }
                    return;
                }

                clickedButtonFlg = true;

                // The thumbnail, preview and original folders are checked here. If the following
                // getNoSaveChange check is true, the camera is reported as disappeared instead of
                // saving, and the busy flag is released.
                CmnUtil.existsDirectory(DataDefine.getPathThumbnail());
                CmnUtil.existsDirectory(DataDefine.getPathPreview());
                CmnUtil.existsDirectory(DataDefine.getPathOriginal());

                if (CmnUtil.getNoSaveChange()){
                    if(DEBUG){
                        Log.i("PullMultiImageActivity", "saveImage() dis connect");
                    }
                    clickedButtonFlg = false;
                    ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
                    return;
                }

                //Do camera operation blocking.
                ImageLinkUtil.onCameraBusy();

                // Progress is counted in hundredths per object. The maximum is the selected count
                // times 100, so three objects give 300, and the second object at half done shows
                // 150. The text counter is a separate one-based object number.
                progressDialog = new HorizontalProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMessage("");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setMax(dataManager.getSelectCount() * 100);
                progressDialog.setProgress(0);
                progressDialog.setTextMax(dataManager.getSelectCount());
                progressDialog.setTextProgress(1);
                progressDialog.setButton(	getString(R.string.Common_AnyCtrl_Cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        if(DEBUG){
                            Log.i("PullMultiImageActivity", "progressDialog.onClick(whichButton:" + whichButton + ")");
                        }

                        // The cancel work runs only once for each showing of the dialog. If a
                        // matching request is still queued, originalImageNotify is called at once
                        // with an empty path. That marks the save cancelled and sets nextSave, so
                        // the waiting worker wakes. Otherwise, thumbnail loading is restarted for
                        // the visible range.
                        if(mCancelClickedFlg){
                            if(DEBUG){
                                Log.i("PullMultiImageActivity", "progressDialog.onClick() Cancel!!!");
                            }
                            RequestCommand searchCommand = ImageLinkThread.getmRequestManager().searchQueuedMessage(10, 0);

                            // Save Image Cancel
                            RequestManager.cancelRequestForImageLink(mServiceMessenger);

                            if(searchCommand != null){
                                if(DEBUG){
                                    Log.e("PullMultiImageActivity", "originalImageNotify will not be called.");
                                }
                                originalImageNotify(searchCommand, "");
                            }
                            else{
                                callPullCancelWait(saveFirstVisibleItem, (saveFirstVisibleItem + saveVisibleItemCount) - 1);
                            }

                            // Save Image Flag Change
                            canceled = true;
                            mCancelClickedFlg = false;
                        }
                    }
                });

                // Make movable back key
                progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dlg, int keyCode, KeyEvent event) {

                        if(DEBUG){
                            Log.i("PullMultiImageActivity", "progressDialog.onKey(keyCode:" + keyCode + ")");
                        }
                        // On release of the back key in save mode, outstanding requests are
                        // cancelled and the save is marked cancelled. Returning false lets the
                        // dialog carry on with its own back-key handling.
                        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {

                            if (saveMode) {

                                // Save Image Cancel
                                RequestManager.cancelRequestForImageLink(mServiceMessenger);

                                // Save Image Flag Change
                                canceled = true;
                            }
                        }

                        return false;
                    }
                });

                {
                // Dismiss ProgressDialog(for Save Operation)
                progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                	@Override
                	public void onDismiss(DialogInterface dialog) {

                		if(DEBUG){
                			Log.i("PullMultiImageActivity", "progressDialog.onDismiss()");
                		}
                		// Any dismissal of the dialog runs savePostprocess, which releases the
                		// busy state taken by saveImage.
                		savePostprocess();
                    }
                });

                // Called when the ProgressDialog is shown
                progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                	@Override
                	public void onShow(DialogInterface dialog) {

                		if(DEBUG){
                			Log.i("PullMultiImageActivity", "progressDialog.onShow()");
                		}
                		// Each showing resets ignoreDismissReset, blocks camera-status handling
                		// for the duration of the save, and arms the cancel button.
                		ignoreDismissReset = false;
                		CmnUtil.setBlockCameraStatus(true);
                		mCancelClickedFlg = true;
                	}
                });
                }

                // Runs when the worker reports the end of a save or a lost camera. Storage errors
                // are shown first. With arg1 0, the dialog is dismissed, the completion message is
                // shown, and for SHARING or CIG the saved files are handed on. The worker always
                // sends arg1 0 here.
                final Handler handler = new Handler() {

                    @Override
                    public void handleMessage(Message msg) {

                        if(DEBUG)Log.v("PullMultiImageActivity", "handler.handleMessage(msg.arg1:" + msg.arg1 + ") saveResult=" + String.valueOf(saveResultType) + ", canceled=" + canceled);

                        try {

                        // NO_STRAGE and NO_SAVE are shown here, before the dialog is closed, and
                        // the save counts are reset.
                        if (saveResultType == SaveResultType.NO_STRAGE) {
                            CmnUtil.showMessage(PullMultiImageActivity.this, R.string.Message_UIAlert_NoStorage, true, true);
                            CmnUtil.resetSaveCount();
                        }

                        else if (saveResultType == SaveResultType.NO_SAVE) {
                            CmnUtil.showMessage(PullMultiImageActivity.this, R.string.Message_UIAlert_SaveImageFailedAll, true, true);
                            CmnUtil.resetSaveCount();
                        }

                        if (msg.arg1 == 0) {

                            setBarState(PullMultiImageActivity.this.dataManager.getSelectCount());
                            updateMenuBarButtonStatus();
                            imageAdapter.notifyDataSetChanged();

                            // Set before dismiss, so the dismiss listener's savePostprocess leaves
                            // the camera-status block to this handler, which sets and clears it
                            // below.
                            ignoreDismissReset = true;
                            try {

                            progressDialog.dismiss();

                            // Only CARD_LOCK, NOT_ENOUGH_CAMERA_STORAGE and
                            // NOT_SUPPORTED_OBJECT_FORMAT change the reported status. NO_SAVE and
                            // NO_STRAGE map to SUCCESS here, because their messages were already
                            // shown above.
                            CmnUtil.SaveResultStatus resStatus = CmnUtil.SaveResultStatus.SUCCESS;
                            if (saveResultType == SaveResultType.CARD_LOCK) {
                                resStatus = CmnUtil.SaveResultStatus.CARD_LOCK;
                            }
                            else if(saveResultType == SaveResultType.NOT_ENOUGH_CAMERA_STORAGE){
                                resStatus = CmnUtil.SaveResultStatus.NOT_ENOUGH_CAMERA_STORAGE;
                            }
                            else if(saveResultType == SaveResultType.NOT_SUPPORTED_OBJECT_FORMAT){
                            	resStatus = CmnUtil.SaveResultStatus.NOT_SUPPORTED_OBJECT_FORMAT;
                            }


                            boolean result;
                            // Which showSaveEnd flags are passed depends on whether the app status
                            // is active and, if it is not, on whether this was a plain save. When
                            // the app is active, thumbnail loading for the visible range is also
                            // restarted.
                            if (!CmnUtil.getAppStatus()) {
                                if(currentSaveFunctionType == SaveFunctionType.SAVE) {
                                    result = CmnUtil.showSaveEnd(PullMultiImageActivity.this, false, false, true, resStatus);
                                } else {
                                    result = CmnUtil.showSaveEnd(PullMultiImageActivity.this, false, false, false, resStatus);
                                }
                                CmnUtil.setBlockCameraStatus(false);
                            }
                            else {
                                result = CmnUtil.showSaveEnd(PullMultiImageActivity.this, true, false, false, resStatus);
                                callPullCancelWait(saveFirstVisibleItem, (saveFirstVisibleItem + saveVisibleItemCount) - 1);
                            }
                            // Camera-status handling stays blocked while files are handed to the
                            // share or app call, and is unblocked afterwards on both the normal
                            // and the exception path.
                            CmnUtil.setBlockCameraStatus(true);

                            // The result comes from showSaveEnd. Only when it is true are the
                            // saved files handed on and the screen returned to view mode.
                            if (result) {

                                // Data types are listed in the order the objects were saved, next
                                // to the URI or path list for the receiving call.
                                ArrayList<Integer> typeList = new ArrayList<Integer>();
                                int savedimgObjListSize = savedImgObjList.size();
                                for(int i = 0 ; i < savedimgObjListSize; i++){
                                	Integer dataType = savedImgObjList.get(i).getDataType();
                                	typeList.add(dataType);
                                }

                                if (currentSaveFunctionType == SaveFunctionType.SHARING) {
                                    final ArrayList<Uri> savePathList = new ArrayList<Uri>();
                                    for (GalleyRegistResult realPath : savedPathList) {
                                        savePathList.add(realPath.getUri());
                                    }
                                    // The camera connection used for sharing is released only when
                                    // the share call returns true.
                                    if (SharingFunction.shareFile(PullMultiImageActivity.this, cameraInfo, savePathList, typeList)) {
                                        SharingFunction.disconnectEasyAPConnectionForSharing(cameraInfo, false, PullMultiImageActivity.this);
                                    }
                                } else if (currentSaveFunctionType == SaveFunctionType.CIG) {
                                    final ArrayList<String> savePathList = new ArrayList<String>();
                                    for (GalleyRegistResult realPath : savedPathList) {
                                        savePathList.add(realPath.getPath());
                                    }
                                    // CIG receives plain file paths rather than URIs, and the
                                    // connection is again released only on a true result.
                                    if (OPAFunction.startActivity(PullMultiImageActivity.this, cameraInfo, savePathList)) {
                                        SharingFunction.disconnectEasyAPConnectionForSharing(cameraInfo, false, PullMultiImageActivity.this);
                                    }
                                }

                            }
                            CmnUtil.setBlockCameraStatus(false);
                            if (result) {
                                changeViewMode();
                            }
                            } catch(Exception e) {
                                e.printStackTrace();

                                if (DEBUG) {
                                    Log.e("PullMultiImageActivity", "handler.handleMessage(dismiss) exception message=" + e.getLocalizedMessage());
                                }
                                CmnUtil.setBlockCameraStatus(false);
                            }
                        }

                        // This check runs after every message, whatever arg1 holds, and reports
                        // the camera as disappeared if the destination flag is set.
                        if(CmnUtil.getNoSaveChange()){

                            if(DEBUG){
                                Log.i("PullMultiImageActivity", "handler.handleMessage() no save change");
                            }

                            ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
                        }
                        } catch(Exception e) {
                            e.printStackTrace();

                            if (DEBUG) {
                                Log.e("PullMultiImageActivity", "handler.handleMessage exception message=" + e.getLocalizedMessage());
                            }
                        }

                        // The click guard is cleared at the end of each handled message, so
                        // buttons and taps work again after a save.
                        mClickedFlg = false;
                    }
                };
 
                // Resets the shared flags for this run: no destination change, pull-save on, not
                // cancelled, and an empty nextSave handshake. The result is assumed to be SUCCESS
                // until a callback says otherwise.
                CmnUtil.setNoSaveChange(false);
                CmnUtil.setPullSave(true);

                canceled = false;
                nextSave = false;

                saveResultType = SaveResultType.SUCCESS;

                try{
                    if (mCancelHandler == null) {
                        mCancelHandler = new CancelOperationHandler(this);                    
                    }
                } catch(Exception e) {
                    e.printStackTrace();

                    if (DEBUG) {
                        Log.e("PullMultiImageActivity", "CancelOperationHandler exception message=" + e.getLocalizedMessage());
                    }
                }

                // Runs off the UI thread because it blocks. For each object it waits for
                // getThmFlag, sends a get-object request, then spins until nextSave. After each
                // object it checks for a lost camera and for cancellation before storing the file.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if(DEBUG){
                            Log.v("PullMultiImageActivity", "run");
                        }
                        try{
                            CmnUtil.resetSaveCount();

                            progressCnt = 1;

                            gettingPhase = GettingPhase.NEUTRAL;

                            Messenger messenger = ImageLinkUtil.getServiceMessenger();

                            ArrayList<ImageObject> imageObjectList = dataManager.getSelectedImageObject();

                            // CmnUtil receives the total before any per-object count update.
                            CmnUtil.setTotalSaveCount(imageObjectList.size());
                            for (int i = 0; i < imageObjectList.size(); i++) {
                                // A fresh message is made for each object, always with arg1 0. It
                                // is sent only on a lost camera or after the last object.
                                Message obtainMessage = handler.obtainMessage();
                                obtainMessage.arg1 = 0;

                                // Wait until saving is allowed; give up when the camera is disconnected
                                while (!CmnUtil.getThmFlag()) {
                                    if (cameraInfo.getStatus() != CameraStatusType.RUN) {

                                        CmnUtil.updateErrorSaveCount(false, false);

                                        if(DEBUG){
                                            Log.v("PullMultiImageActivity", "run() get thumbnail disconnect");
                                        }

                                        handler.sendMessage(obtainMessage);
                                        return;
                                    }
                                }

                                // GET_OBJDATA_START with arg1 0 and the object id in arg2.
                                // requestNextLargeThumbnail sends the same message type with arg1
                                // 3.
                                Message getImageMsg = Message.obtain();
                                getImageMsg.what = ImageLinkUtil.GET_OBJDATA_START;
                                getImageMsg.arg1 = 0;
                                getImageMsg.arg2 = imageObjectList.get(i).getId();

                                if(DEBUG){
                                    Log.i("PullMultiImageActivity", "run() save start[" + i + "] getImageMsg.arg2=" + getImageMsg.arg2);
                                }

                                try {
                                    RequestCommand.RequestSrcType requestSrcType = getRequestSrcType();
                                    RequestManager.sendRequestForImageLink(messenger, PullMultiImageActivity.this,requestSrcType,getImageMsg);

                                    // The text counter advances as soon as the request is sent, so
                                    // the text shows which object is being fetched.
                                    progressCnt = i + 1;

                                    progressDialog.setTextProgress(progressCnt);

                                    // Spins until originalImageNotify sets nextSave, whether for
                                    // the object's result or through the cancel button. The field
                                    // is volatile, so a write from another thread is seen here.
                                    while (!nextSave) {
                                        // wait
                                    }

                                    // A lost camera resets the counts, and the final message then
                                    // makes the handler close the dialog.
                                    if (cameraInfo.getStatus() != CameraStatusType.RUN) {

                                        if(DEBUG){
                                            Log.v("PullMultiImageActivity", "run() disconnect");
                                        }

                                        CmnUtil.resetSaveCount();
                                        handler.sendMessage(obtainMessage);
                                        return;
                                    }

                                    // Save operation has been cancelled
                                    if(canceled){

                                        if(DEBUG){
                                            Log.i("PullMultiImageActivity", "run() canceled[" + i + " + 1]");
                                        }

                                        // NO_SAVE or NO_STRAGE from originalImageNotify dismisses
                                        // the dialog, and its listener runs savePostprocess. On
                                        // SUCCESS, savePostprocess is called directly instead.
                                        if(saveResultType != SaveResultType.SUCCESS){
                                            progressDialog.dismiss();
                                        }
                                        else
                                        {
                                            savePostprocess();
                                        }

                                        // mCancelHandler then refreshes the title, buttons and
                                        // grid with arg1 0, which also clears mClickedFlg.
                                        if(mCancelHandler != null){
                                            Message teMsg = Message.obtain();
                                            teMsg.arg1 = 0;
                                            mCancelHandler.sendMessage(teMsg);
                                        }

                                        return;
                                    }

                                    // Only an error-free object has its file stored and registered
                                    // with the gallery, and is then deselected. A null saved path
                                    // still counts the object in savedImgObjList.
                                    if (!errorData) {
                                    	if (lastSavedPath != null) {
                                    		String savedPath = CmnUtil.saveFile(lastSavedPath, mContext);
											if (!TextUtils.isEmpty(savedPath)) {
											    GalleyRegistResult galleryPath = dataManager.addGalleyForSubThread(mContext, savedPath);
												savedPathList.add(galleryPath);
											}
										} else {
											if (DEBUG) {
												Log.i("PullMultiImageActivity", "errorData is false or lastSavedPath is null");
											}
										}
                                        savedImgObjList.add(imageObjectList.get(i));
                                        // Deselecting as each object finishes means a cancelled
                                        // save leaves the unsaved objects still selected.
                                        imageObjectList.get(i).setSelected(false);
                                    }

                                    gettingPhase = GettingPhase.NEUTRAL;
                                    boolean isMovie = false;

                                    ImageObject imageObj = imageObjectList.get(i);
                                    isMovie = ((imageObj.getDataType() == DataType.MOVIE_DATA) ||
                                              (imageObj.getDataType() == DataType.MP4_DATA));
									// Counts this object as a success or a failure, with MOV and
									// MP4 objects flagged separately.
									CmnUtil.updateErrorSaveCount(!errorData, isMovie);

									// After the last object, the worker sleeps 300 ms before
									// sending the final message to the handler.
									if(progressCnt == imageObjectList.size()){
                                    // final message 
										Thread.sleep(300);
										handler.sendMessage(obtainMessage);
									}
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								// Cleared after the object has been handled, so the next wait
								// blocks until the next callback. An interruption while sleeping
								// also lands here.
								nextSave = false;

                                if(DEBUG){
                                    Log.i("PullMultiImageActivity", "run() save end[" + i + "] CmnUtil.getThmFlag()=" + CmnUtil.getThmFlag());
                                }
                            }
                        } catch(Exception e) {
                            e.printStackTrace();

                            if (DEBUG) {
                                Log.e("PullMultiImageActivity", "run exception message=" + e.getLocalizedMessage());
                            }
                        }
                    }
                }).start();

                // The dialog is shown after the worker has started. Its onShow arms the cancel
                // button and blocks camera-status handling.
                progressDialog.show();
            } catch(Exception e) {
                // An exception during setup releases the busy flag so that saving can be tried
                // again.
                clickedButtonFlg = false;

                e.printStackTrace();

                if (DEBUG) {
                    Log.e("PullMultiImageActivity", "saveImage exception message=" + e.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * Releases what saveImage took. It shows any storage error, unblocks camera status unless the
     * result handler kept the block, frees clickedButtonFlg, reports a lost camera, and ends the
     * camera-busy state. It is reached from the dismiss listener and from the worker's cancel
     * path.
     */
    private void savePostprocess() {
		if (DEBUG) {
			Log.v("PullMultiImageActivity", "savePostprocess()");
		}

	    // NO_STRAGE and NO_SAVE also set ignoreDismissReset, so the camera-status block is not
	    // released here in those cases.
	    if (saveResultType == SaveResultType.NO_STRAGE) {
	        CmnUtil.showMessage(this, R.string.Message_UIAlert_NoStorage, true, false);
	        CmnUtil.resetSaveCount();
	        ignoreDismissReset = true;
		} 
	    else if (saveResultType == SaveResultType.NO_SAVE) {
			CmnUtil.showMessage(this, R.string.Message_UIAlert_SaveImageFailedAll, true, false);
			CmnUtil.resetSaveCount();
			ignoreDismissReset = true;
		}
	
		// The block is released here only when the result handler did not take over the dialog's
		// dismissal.
		if (!ignoreDismissReset) {
			CmnUtil.setBlockCameraStatus(false);
		}
		clickedButtonFlg = false;
	
		// カメラの接続が切れていれば、接続が切れたことを認識させる
		if (cameraInfo.getStatus() != CameraStatusType.RUN) {
		
		    if(DEBUG){
		        Log.v("PullMultiImageActivity", "progressDialog.setOnDismissListener dis connect");
		    }
		
		    ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
		}

		// Release the blocking of camera operation
	    ImageLinkUtil.onCameraReady();		
	}

    /**
     * Builds the screen only when the camera is running. Otherwise it resets the static state and
     * shows the splash screen. Because this activity restarts itself to enter or leave a group,
     * onCreate reads the static viewStatus to choose between reusing cached lists and requesting a
     * fresh id list.
     */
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
        if (cameraInfo.getStatus() == CameraStatusType.RUN) {
            // 通信状態
            CmnUtil.setAppStatus(true);

            createFlg = true;

            // プル完了フラグ
            mPullEnd = false;

            // 非遷移中
            currentActivityStatus = ActivityStatus.NEUTRAL;

            // A grouped start with viewStatus NEUTRAL or FROM_GROPUED_MULTI is taken as a return
            // from the single-image screen. The group index is remembered in prevPullMultiIndex so
            // that back() can restore it.
            if (((viewStatus == ViewStatus.NEUTRAL) || viewStatus == ViewStatus.FROM_GROPUED_MULTI) && dataManager.getGroupedObjIdActionInfo() == DataType.GET_GROUPED_IMAGE) {
                prevPullMultiIndex = dataManager.getPullMultiIndex();

                // グループ画面から、要求→シングルから要求への遷移
                viewStatus = ViewStatus.FROM_SINGLE;
                if (DEBUG) {
                    Log.i("PullMultiImageActivity", "onCreate viewStatus = ViewStatus.FROM_SINGLE");
                }
            }

            // The labels are loaded into static fields, which the click listeners and select-all
            // use later.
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
            if (dataManager.getGroupedObjIdActionInfo() != DataType.GET_GROUPED_IMAGE) {
                // A grouped screen pads from the height that resizeLister stored earlier for the
                // current orientation. The normal grid uses fixed dimensions.
                setPaddingGridView();
            } else {
                // グループ表示時は画面の向きに応じた高さで余白を設定する.
                if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    setPaddingGroupedGridView(CmnUtil.getHeightPortraitGridView());
                } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setPaddingGroupedGridView(CmnUtil.getHeightLandscapeGridView());
                }
            }

            try {
                // Pullリクエストの送信
                mServiceMessenger = ImageLinkUtil.getServiceMessenger();

                // getCurrentImageList returns the whole list or the selected group's list,
                // depending on the grouped mode.
                ArrayList<ImageObject> imageList = this.getCurrentImageList();

                RequestCommand.RequestSrcType requestSrcType = getRequestSrcType();

                // Cached path. A non-empty list together with a viewStatus other than NEUTRAL
                // means a restart with data already loaded, so only the resize property is
                // requested and the adapter is built at once.
                if (imageList.size() != 0 && viewStatus != ViewStatus.NEUTRAL) {
                    // 一度取得したことのあるリストが存在する場合
                    obtainingIdtypeListFlag = false;

                    Message msg = Message.obtain();
                    msg.what = ImageLinkUtil.GET_RESIZE_PROPERTY;
                    // waitResizeProperty records whether the request was sent. idtypeListEndNotify
                    // uses it to start loading large thumbnails.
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

                        // Restores the top grid near where the user left it. If the saved first
                        // item is not 0 and the entered group's index lies outside the first saved
                        // row, the grid starts one row lower. Example: first visible 20, 4 columns
                        // and group index 30 give 24, while group index 22 keeps 20.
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
                    // Fresh path. The thumbnail-ready flag is cleared and the id list is
                    // requested, using the grouped variant when the camera reports the Basic group
                    // type. obtainingIdtypeListFlag blocks mode switching and back until
                    // idtypeListEndNotify arrives.
                    CmnUtil.setThmFlag(false);

                    obtainingIdtypeListFlag = true;

                    Message msg = Message.obtain();
                    if ("Basic".equals(this.cameraInfo.getInfoStatus("GroupType"))) {
                        // グループ表示タイプを引数に入れる
                        msg.what = ImageLinkUtil.GET_GROUPED_OBJID_LIST_START;
                        // arg1 carries the grouped mode value. When it equals 1, arg2 is 0;
                        // otherwise arg2 is the id of the group object at the stored index, and a
                        // null slot there returns from onCreate at once.
                        msg.arg1 = dataManager.getGroupedObjIdActionInfo();

                        if (msg.arg1 == 1) {
                            msg.arg2 = 0;
                        } else {
                            ImageObject imageObject = dataManager.list.get(dataManager.getPullMultiIndex());
                            if (imageObject == null) {
                                return;
                            }
                            msg.arg2 = imageObject.getId();
                        }
                    } else {
                        msg.what = ImageLinkUtil.GET_OBJID_LIST;
                    }
                    RequestManager.sendRequestForImageLink(mServiceMessenger, this, requestSrcType, msg);
                }

                // In save mode, the bottom bar is shown and rebuilt, because the static saveMode
                // survives the restart.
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
            mContext = this;
            clickedButtonFlg = false;

            // Per-instance flags are reset for the new screen. firstScrollFlag makes the first
            // onScroll with a non-empty range request thumbnails.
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

            SplashActivity.showSplashActivity(this, SplashActivity.SurfaceType.SPLASH_VIEW);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (DEBUG) {
            Log.v("PullMultiImageActivity", "onResume");
        }
        try {
			// Registers this instance for pull and GPS events, so callbacks go to the screen in
			// front. onResumeTime feeds the one-second guard in showPushWaitActivity.
			onResumeTime = System.currentTimeMillis();
            PullEventNotifier.getInstance().setPullEventListener(this);
            GpsEventNotifier.getInstance().setGpsEventListener(this);
            CmnUtil.setContext(this);

            // createFlg is true only on the resume right after onCreate. Later resumes refresh the
            // title of an empty selection and keep large thumbnails coming in grouped mode.
            if(!createFlg) {
                if(saveMode && (dataManager.getSelectCount() == 0)) {
                    setBarState(dataManager.getSelectCount());
                }

                // グループ表示の場合はサムネイル取得を続ける
                if (dataManager.getGroupedObjIdActionInfo() == DataType.GET_GROUPED_IMAGE) {
                    requestNextLargeThumbnail();
                }
            }

            disConnectInGetView = false;

            createFlg = false;
            // homeFlg is cleared here and set again only by onSaveInstanceState.
            homeFlg = false;

            dataManager.setViewingSingleImageFlag(false);

            displayButtons((!saveMode));

            if (cameraInfo.getStatus() == CameraStatusType.RUN) {
                CmnUtil.setAppStatus(true);

                // The no-save-change flag is cleared before all folders are checked. If the check
                // sets it, the camera is reported as disappeared instead of resuming loading.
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
                    // Resumes thumbnail loading for the range last seen in onScroll. Both branches
                    // make the same call, and the pull-single branch also refreshes the adapter.
                    if ((saveFirstVisibleItem != 0) || (saveVisibleItemCount != 0)) {
                        // 保存していた表示範囲で取得を再開する
                        if (CmnUtil.getPullSingleFlag()) {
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

                SplashActivity.showSplashActivity(this, SplashActivity.SurfaceType.SPLASH_VIEW);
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
            // When onSaveInstanceState has run since the last onResume, the pause marks the app
            // status inactive. An inactive status changes how disconnects and save completions are
            // handled.
            if (homeFlg) {
                CmnUtil.setAppStatus(false);
            }
            // A lost camera is reported only while the app status is active.
            if (cameraInfo.getStatus() != CameraStatusType.RUN) {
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
        // Read in onPause and cleared in onResume.
        homeFlg = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (DEBUG) {
            Log.v("PullMultiImageActivity", "onDestroy");
        }

        // Resources are released in order: the progress dialog, the click guard, the drawables of
        // every view, the shared drop-shadow bitmap, and then the adapter's bitmaps before it is
        // detached. The resize listener is removed last.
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
                adapter.cleanup();
                grid.setAdapter(null);
            }
        }
        gridView = null;
        imageAdapter = null;

        ThumbnailGridBaseView thumbGridBase = (ThumbnailGridBaseView) findViewById(R.id.thumbnailGrid_base);
        thumbGridBase.removeListener();
    }

    @Override
    protected boolean isPushKeepActivity() {
        return false;
    }

    /**
     * Walks the view tree depth-first, clearing the image of each ImageView and ImageButton and
     * the background of every view, so the views no longer reference bitmaps that are recycled
     * next.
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
            // A real orientation change arms isOrientationChanged, so the next onScroll with a
            // different range requests thumbnails, and resets the fling state for the count toast.
            // In grouped mode the grid is hidden until resizeLister shows it again.
            isOrientationChanged = true;
            scrollFlingFlag = false;

            // グループ表示の場合は表示を変えるまで、無効にする.
            if (dataManager.getGroupedObjIdActionInfo() == DataType.GET_GROUPED_IMAGE) {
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

        // Unregisters from both notifiers, so no further callbacks reach this screen.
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
        // Only an active app resets its state and shows the search screen. The activity finishes
        // either way.
        if (CmnUtil.getAppStatus()) {
            // 現在の状態をリセットする
            resetState();

            SplashActivity.showSplashActivity(this, SplashActivity.SurfaceType.SEARCH_VIEW);
        }
        finish();
    }

    /**
     * グリッドの余白設定
     */
    private void setPaddingGridView() {
        // Lays out the top grid from phone or tablet dimensions. dropShadowBitmap is rebuilt at
        // the column width, and setupNormalGridItem puts it behind every normal cell.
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
        // The previous bitmap was recycled just above, so exactly one shadow bitmap is alive after
        // this call.
        dropShadowBitmap = createDropShadowBitmap(thumbnailShadowWidth, thumbnailShadowHeight, dropRadius, dropColor);
    }

    /**
     * グリッドの縦の余白設定
     * @param height グリッド表示領域の高さ 単位:px
     */
    private void setPaddingGroupedGridView(int height) {
        // A height of 0 or less, as before resizeLister has stored one, leaves the grid unchanged.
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

            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                // 1列あたりのアイテムの数を設定する
                gridView.setNumColumns(PORTRAIT_COLUMNNUMBER_LARGEGRIDVIEW);
                largeGridRowAmt = PORTRAIT_ROWNUMBER_LARGEGRIDVIEW;
                // 480x800を基準に画面に収まるアイテムサイズを計算
                int width1 = 0;
                // The item width is 165 scaled by the tighter of the width and height ratios to
                // 480 by 800. Example: a 600 by 800 display gives 480000 > 384000, so the width is
                // 800*165/800 = 165. A 720 by 1280 display gives 576000, not above 614400, so the
                // width is 720*165/480 = 247.
                if ((metrics.widthPixels * VERTICAL_STANDARD_RESOLUTION) > (metrics.heightPixels * HORIZONTAL_STANDARD_RESOLUTION)) {
                    width1 = (metrics.heightPixels * GROUPED_THUMBNAIL_STANDARD_PIXEL) / VERTICAL_STANDARD_RESOLUTION;
                } else {
                    width1 = (metrics.widthPixels * GROUPED_THUMBNAIL_STANDARD_PIXEL) / HORIZONTAL_STANDARD_RESOLUTION;
                }
                gridItemWidth = width1;
            } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                // 1列あたりのアイテムの数を設定する
                gridView.setNumColumns(LANDSCAPE_COLUMNNUMBER_LARGEGRIDVIEW);
                largeGridRowAmt = LANDSCAPE_ROWNUMBER_LARGEGRIDVIEW;
                // アイテムサイズを計算
                int width1 = 0;
                if ((metrics.widthPixels * HORIZONTAL_STANDARD_RESOLUTION) > (metrics.heightPixels * VERTICAL_STANDARD_RESOLUTION)) {
                    width1 = (metrics.heightPixels * GROUPED_THUMBNAIL_STANDARD_PIXEL) / HORIZONTAL_STANDARD_RESOLUTION;
                } else {
                    width1 = (metrics.widthPixels * GROUPED_THUMBNAIL_STANDARD_PIXEL) / VERTICAL_STANDARD_RESOLUTION;
                }
                gridItemWidth = width1;
            }
            int dropShadow = res.getDimensionPixelSize(R.dimen.dropShadow);
            int thumbnailHeight = gridItemWidth + (dropShadow * 2);
            // The vertical room left after the rows is the height minus the rows, each one item
            // width plus two shadows tall, minus the gaps between rows, and the top padding takes
            // half of it. Example: height 1000, item 247, shadow 5, spacing 10 and 3 rows give
            // 1000 - 771 - 20 = 209, so the top padding is 104.
            int availableVerticalPadding = height - (thumbnailHeight * largeGridRowAmt) - (verticalSpacing * (largeGridRowAmt - 1));
            int paddingTop = availableVerticalPadding / 2;
            int paddingBottom = res.getDimensionPixelSize(R.dimen.groupedGridPaddingBottom);
            View v = findViewById(R.id.menuBarHolder);
            // When the menu bar is visible and its height plus the bottom padding exceeds that
            // half, the top padding becomes the room minus that sum, clamped at 0.
            if (v.getVisibility() == View.VISIBLE) {
                int menuBarHeight = res.getDimensionPixelSize(R.dimen.menuBarHeight);
                menuBarHeight += paddingBottom;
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

    /**
     * View click handler. It acts like the back key, but only while the screen is in the
     * foreground.
     */
    public void onBack(View view) {
        if (isForeground) {
            this.back();
        }
    }


    /**
     * Disconnectボタン
     * @param view
     */
    public void onDisconnectClicked(final View view) {

        // mClickedFlg stays set while the confirmation is open. No, or a dialog that could not be
        // created, clears it. Yes sends the disconnect request, passing power-off when the camera
        // reports hasModeA.
        if (isForeground) {
            if (mClickedFlg) {
                if (DEBUG) {
                    Log.i("PullMultiImageActivity", "onDisconnectClicked() : mClickedFlg=true");
                }
            } else {
                mClickedFlg = true;

                String title = null;
                if (cameraInfo.hasModeA()) {
                    title = getString(R.string.Message_UILabel_Alert_PowerOffCamera);
                    mPowerOff = true;
                } else {
                    title = getString(R.string.Message_UILabel_Alert_DisconnectCamera);
                    mPowerOff = false;
                }

                // カメラとの接続切断
                DialogManager disconnectDlg = new DialogManager(new DialogManager.DialogListener() {

                    @Override
                    public void onOpenDialog() {

                    }

                    @Override
                    public boolean onCloseDialog(DialogManager.DialogResult result) {
                        if (result == DialogManager.DialogResult.OK) {
                            RequestCommand.RequestSrcType requestSrcType = getRequestSrcType();
                            CmnUtil.requestDisconnect(mPowerOff, PullMultiImageActivity.this, requestSrcType);
                        } else {
                            mClickedFlg = false;
                        }
                        return true;
                    }
                });

                if (disconnectDlg.create(this,
                        null, null, title,
                        R.string.Common_AnyCtrl_Yes,
                        R.string.Common_AnyCtrl_No,
                        true) == null) {
                    mClickedFlg = false;
                }
            }
        }
    }

    /**
     * CemcelSelect(Multi)ボタン
     * @param view
     */
    public void onCancelSelectClicked(View view) {
        if (DEBUG) {
            Log.v("PullMultiImageActivity", "onCancelSelectClicked(view:)");
        }

        if (isForeground) {
            if (mClickedFlg) {
                if (DEBUG) {
                    Log.i("PullMultiImageActivity", "onCancelSelectClicked() : mClickedFlg=true");
                }
            } else {
                // Cancelling a selection is the same as leaving save mode. The guard is set and
                // cleared around the synchronous changeViewMode call.
                mClickedFlg = true;

                // 表示モードを切替(キャンセル処理は、閲覧モードに戻るの処理と同じ)
                changeViewMode();

                mClickedFlg = false;
            }
        }
    }

    /**
     * Shareボタン
     * @param view
     */
    @Override
    public void onShareClicked(View view) {
        if (DEBUG) {
            Log.v("PullMultiImageActivity", "onShareClicked(view:)");
        }

        if (isForeground) {
            if (mClickedFlg) {
                if (DEBUG) {
                    Log.i("PullMultiImageActivity", "onShareClicked() : mClickedFlg=true");
                }
            } else {
                // The save kind is recorded first, and a message to SaveImageOperationHandler then
                // runs the resize and storage checks on a later turn of the message loop.
                // mClickedFlg stays set until a dialog is cancelled or the save ends.
                mClickedFlg = true;
                currentSaveFunctionType = SaveFunctionType.SHARING;

                SaveImageOperationHandler saveHandler = new SaveImageOperationHandler(this);
                Message endMsg = saveHandler.obtainMessage();
                endMsg.arg1 = 0;
                saveHandler.sendMessage(endMsg);
            }
        }
    }

    /**
     * Opaボタン
     * @param view
     */
    @Override
    public void onOpaClicked(View view) {
        if (DEBUG) {
            Log.v("PullMultiImageActivity", "onOpaClicked(view:)");
        }

        if (isForeground) {
            if (mClickedFlg) {
                if (DEBUG) {
                    Log.i("PullMultiImageActivity", "onOpaClicked() : mClickedFlg=true");
                }
            } else {
                // Same flow as sharing, but with CIG, which after saving passes file paths instead
                // of URIs to the other app.
                mClickedFlg = true;
                currentSaveFunctionType = SaveFunctionType.CIG;

                SaveImageOperationHandler savehandle = new SaveImageOperationHandler(this);
                Message endMsg = savehandle.obtainMessage();
                endMsg.arg1 = 0;
                savehandle.sendMessage(endMsg);
            }
        }
    }

    /**
     * Editボタン
     * @param view
     */
    @Override
    public void onEditClicked(View view) {
        if (DEBUG) {
            Log.v("PullMultiImageActivity", "onEditClicked(view:)");
        }

        if (isForeground) {
            if (mClickedFlg) {
                if (DEBUG) {
                    Log.i("PullMultiImageActivity", "onEditClicked() : mClickedFlg=true");
                }
            } else {
                // The guard is set before deleteGeoTag starts removing location data from the
                // selected images.
                mClickedFlg = true;

                deleteGeoTag();
            }
        }
    }

    /**
     * プログレスダイアログ表示関数
     */
    private void runSaveProgressDialog() {

        // SHARING and CIG first ask for consent in shareImages, which calls saveImage on OK. A
        // plain save starts at once.
        if ((currentSaveFunctionType == SaveFunctionType.CIG)
                || (currentSaveFunctionType == SaveFunctionType.SHARING)) {
            // シェア処理
            shareImages();
        } else {
            // 保存処理
            saveImage();
        }
    }

    /**
     * メモリ容量アラートメッセージ表示
     */
    private void messageForMemorySpace() {
        if (DEBUG) {
            Log.v("PullMultiImageActivity", "messageForMemorySpace()");
        }

        // When the selection would not fit, the no-storage dialog ends the flow and its close
        // clears mClickedFlg. Otherwise the movie-warning step follows.
        if (isShowMemorySpaceMessage()) {
            String msg = getString(R.string.Message_UIAlert_NoStorage);

            DialogManager disconnectDlg = new DialogManager(new DialogManager.DialogListener() {

                @Override
                public void onOpenDialog() {

                }

                @Override
                public boolean onCloseDialog(DialogManager.DialogResult result) {
                    mClickedFlg = false;

                    return true;
                }
            });
            disconnectDlg.create(this, null, null, msg, R.string.Common_AnyCtrl_OK, 0, true);
        } else {
            messageForPreSave();
        }
    }

    /**
     * 空き容量アラートを表示するかどうかを判定
     * @return true:表示する false:表示しない
     */
    private boolean isShowMemorySpaceMessage() {
        boolean result = false;

        long calcDataSize = calcSelectedDataSize();
        if (DEBUG) {
            Log.v("PullMultiImageActivity", "isShowMemorySpaceMessage() calcDataSize=" + calcDataSize);
        }

        // A total of 0, as with no selection, never warns. Example: 300 MB selected against 200 MB
        // free returns true.
        if (calcDataSize > 0) {
            long memorySpace = CmnUtil.checkMemory(DataDefine.getPathSdcard());
            if (memorySpace < calcDataSize) {
                result = true;
            }
        }

        return result;
    }

    /**
     * 選択されたイメージのデータサイズを取得
     * @return
     */
    private long calcSelectedDataSize() {
        long calcDataSize = 0;

        ArrayList<ImageObject> selectedObjs = dataManager.getSelectedImageObject();
        for (ImageObject selected : selectedObjs) {
            // A usable movie counts its approximate size when the camera gave one above 0, and its
            // data size otherwise. Every other object counts its data size.
            if (isMovie(selected)) {
                if (selected.getApproxDataSize() > 0) {
                    calcDataSize += selected.getApproxDataSize();
                } else {
                    calcDataSize += selected.getDataSize();
                }
            } else {
                calcDataSize += selected.getDataSize();
            }
        }

        return calcDataSize;
    }

    /**
     * Saveボタン
     * @param view
     */
    @Override
    public void onSaveClicked(View view) {
        if (DEBUG) {
            Log.v("PullMultiImageActivity", "onSaveClicked(view:)");
        }

        if (isForeground) {
            if (mClickedFlg) {
                if (DEBUG) {
                    Log.i("PullMultiImageActivity", "onSaveClicked() : mClickedFlg=true");
                }
            } else {
                // Same flow as sharing with SAVE, which skips the share consent and, for a
                // selection that includes a movie, may show the movie warning.
                mClickedFlg = true;
                currentSaveFunctionType = SaveFunctionType.SAVE;

                SaveImageOperationHandler saveHandler = new SaveImageOperationHandler(this);
                Message endMsg = saveHandler.obtainMessage();
                endMsg.arg1 = 0;
                saveHandler.sendMessage(endMsg);
            }
        }
    }

    private void setListeners() {

        // Records the release point that both click listeners compare with the tapped cell's
        // bounds. A lost camera is reported instead.
        gridView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (cameraInfo.getStatus() != CameraStatusType.RUN) {
                    if (DEBUG) {
                        Log.i("PullMultiImageActivity", "gridView.onTouch() dis connect");
                    }

                    ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());

                } else {

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        touchUpX = event.getX();
                        touchUpY = event.getY();
                    }
                }

                // Returning false leaves the touch to the grid's own scrolling and click handling.
                return false;
            }
        });

        /** GridView表示スクロールリスナの追加 */
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {

                if (cameraInfo.getStatus() != CameraStatusType.RUN) {
                    if (DEBUG) {
                        Log.i("PullMultiImageActivity", "gridView.onScroll() dis connect");
                    }

                    ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());

                } else {
                    // 画面の向きが変化
                    if (isOrientationChanged) {

                        // After a rotation, the first scroll whose range differs from the stored
                        // one requests thumbnails for the new range.
                        if (firstVisibleItem != saveFirstVisibleItem
                                || visibleItemCount != saveVisibleItemCount) {

                            isOrientationChanged = false;

                            callPullCancelWait(firstVisibleItem,
                                    (firstVisibleItem + visibleItemCount - 1));
                        }
                    }

                    saveFirstVisibleItem = firstVisibleItem;
                    saveVisibleItemCount = visibleItemCount;

                    // The scroll position used when returning from a group is tracked only on the
                    // top grid. columnsNumForRestore keeps the last positive column count.
                    if (viewStatus == ViewStatus.NEUTRAL) {
                        savePullMultiFirstVisibleItem = firstVisibleItem;
                        savePullMultiVisibleItemCount = visibleItemCount;
                        int columnsNum = calcColumnsNum();
                        if (columnsNum > 0) {
                            columnsNumForRestore = columnsNum;
                        }
                    }

                    if (firstScrollFlag) {
                        // 1画面表示で取得開始位置と取得数が0以外の場合、サムネイル取得
                        if (!(saveFirstVisibleItem == 0 && saveVisibleItemCount == 0)) {
                            // The ready flag is cleared and firstScrollFlag dropped, so this
                            // initial request happens only once for each screen.
                            CmnUtil.setThmFlag(false);
                            firstScrollFlag = false;
                            callPullCancelWait(saveFirstVisibleItem, saveFirstVisibleItem
                                    + saveVisibleItemCount - 1);
                        }
                    }

                    // True when the last item is visible. Example: 100 items with first 88 and
                    // count 12 gives true, which lets a fling stop or a resume show the count
                    // toast.
                    if (totalItemCount == firstVisibleItem + visibleItemCount) {
                        countToastShowFlag = true;
                    } else {
                        countToastShowFlag = false;
                    }
                }

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if (cameraInfo.getStatus() != CameraStatusType.RUN) {
                    if (DEBUG) {
                        Log.i("PullMultiImageActivity", "gridView.onScrollStateChanged() dis connect");
                    }

                    ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());

                } else {

                    // Every scroll state change clears the thumbnail-ready flag that the save
                    // worker waits on. An idle state re-requests the visible range, so a scroll
                    // during a save holds the worker until that request completes.
                    CmnUtil.setThmFlag(false);

                    switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        // フラグ設定のみ
                        scrollFlingFlag = true;
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

                        // スクロール経過を表示（保存表示モードの場合以外）
                        if (!saveMode) {

                            if (scrollFlingFlag && countToastShowFlag) {
                                CmnUtil.showToast(PullMultiImageActivity.this,
                                        str_imageCount + " " + getCurrentImageList().size(), 0,
                                        false);
                            }
                        }

                        // サムネイル取得
                        callPullCancelWait(saveFirstVisibleItem, saveFirstVisibleItem
                                + saveVisibleItemCount - 1);

                        break;
                    default:
                        break;

                    }
                }
            }
        });

        // The item-click listener is chosen from saveMode at the time of the call, which is why
        // every mode switch calls setListeners again.
        if (cameraInfo.getStatus() != CameraStatusType.RUN) {
            if (DEBUG) {
                Log.i("PullMultiImageActivity", "setListener() dis connect");
            }

            ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());

        } else if (saveMode) {
            gridView.setOnItemClickListener(gridViewItemClickListener_saveMode);
        } else {
            gridView.setOnItemClickListener(gridViewItemClickListener_viewMode);
        }
    }

    /**
     * サムネイルリスト取得要求
     *
     * @param fromIndex
     *            表示イメージの先頭位置
     * @param toIndex
     *            表示イメージの最終位置
     */
    private void callGetThumbnailList(int fromIndex, int toIndex) {
        if (DEBUG) {
            Log.v("PullMultiImageActivity", "callGetThumbnailList(fromIndex:" + fromIndex
                    + ", toIndex:" + toIndex + ")");
        }

        try {
            // Asks for thumbnails of the uncached part of the range fromIndex to toIndex. ThmFlag
            // is set whenever nothing needs fetching, which also releases a save worker waiting on
            // it.
            CmnUtil.setNoSaveChange(false);

            if(currentActivityStatus == ActivityStatus.TRANSITIONING_BACK) {
                if (DEBUG) {
                    Log.i("PullMultiImageActivity", "callGetThumbnailList() currentActivityStatus="
                            + currentActivityStatus);
                }
            } else if(thumChacheCompleted) {
                if (DEBUG) {
                    Log.i("PullMultiImageActivity", "callGetThumbnailList() thumChacheCompleted=true");
                }
                CmnUtil.setThmFlag(true);
            } else {
                // Once DataManager reports the whole cache complete, later calls take the short
                // path of setting ThmFlag.
                if(dataManager.isCacheCompleted()) {
                    thumChacheCompleted = true;
                }

                if (cameraInfo.getStatus() != CameraStatusType.RUN) {
                    if (DEBUG) {
                        Log.i("PullMultiImageActivity", "callGetThumbnailList() dis connect");
                    }
                    CmnUtil.setThmFlag(true);

                    ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());

                } else {
                    int fIdx, tIdx;

                        // グループ化モードの場合
                        if(dataManager.getGroupedObjIdActionInfo() == DataType.GET_GROUPED_IMAGE) {
                            // The grouped list and the top list keep separate caches, so the
                            // uncached indices come from the matching list.
                            ArrayList<Integer> noCacheIndexList
                                = dataManager.getGroupedNoCacheIndexList(fromIndex, toIndex);
                            // 表示範囲のサムネイルがすべてキャッシュ済みの場合
                            if(noCacheIndexList.size() == 0) {
                                if (DEBUG) {
                                    Log.i("PullMultiImageActivity", "callGetThumbnailList() range groupedChached all");
                                }
                                CmnUtil.setThmFlag(true);

                                return;
                            }

                            // The request spans from the first to the last uncached index, so
                            // cached items between them are asked for again. Example: visible 0 to
                            // 11 with 3 and 9 uncached asks for 3 to 9.
                            fIdx = noCacheIndexList.get(0);
                            tIdx = noCacheIndexList.get(noCacheIndexList.size() - 1);

                        } else {

                            ArrayList<Integer> noCacheIndexList
                                = dataManager.getNoCacheIndexList(fromIndex, toIndex);
                            // 表示範囲のサムネイルがすべてキャッシュ済みの場合
                            if(noCacheIndexList.size() == 0) {
                                if (DEBUG) {
                                    Log.i("PullMultiImageActivity", "callGetThumbnailList() range chached all");
                                }
                                CmnUtil.setThmFlag(true);

                                return;
                            }
                            fIdx = noCacheIndexList.get(0);
                            tIdx = noCacheIndexList.get(noCacheIndexList.size() - 1);
                        }

                        RequestCommand.RequestSrcType requestSrcType;
                        Message msg = Message.obtain();
                        msg.what = ImageLinkUtil.GET_THUMBNAIL_DATA_LIST_FIRST;

                        // RequestManagerに返却するための情報
                        msg.arg1 = fIdx + 1;
                        // Indices go out one-based, so the range 3 to 9 is sent as 4 to 10.
                        msg.arg2 = tIdx + 1;
                        if (DEBUG) {
                            Log.i("PullMultiImageActivity", "callGetThumbnailList() msg.arg1=" + msg.arg1
                                    + ", msg.arg2=" + msg.arg2
                                    + ", saveStartIndex=" + saveStartIndex);
                        }

                        // 同じ範囲の要求が800ms以内に続いた場合は送信しない
                        if(msg.arg1 == saveStartIndex
                                && msg.arg2 == saveEndIndex) {
                            long now = System.currentTimeMillis();
                            if((now - lastSnedTime) <= GET_THUMNAIL_INTERVAL) {
                                if (DEBUG) {
                                    Log.i("PullMultiImageActivity", "callGetThumbnailList() range chached all");
                                }
                                return;
                            }
                        }
                        // Remembered for the next duplicate check. The time field is static, so
                        // the check also spans a restart.
                        saveStartIndex = msg.arg1;
                        saveEndIndex = msg.arg2;
                        lastSnedTime = System.currentTimeMillis();

                        requestSrcType = getRequestSrcType();

                        RequestManager.sendRequestForImageLink(mServiceMessenger, this, requestSrcType, msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e("PullMultiImageActivity", "callGetThumbnailList exception message="
                        + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Waits on a new thread until getPullSingleFlag is true, then posts the thumbnail request. A
     * lost camera ends the wait instead. The loop polls without sleeping.
     */
    private void callPullCancelWait(final int fromIndex, final int toIndex) {
        if (DEBUG) {
            Log.v("PullMultiImageActivity", "callPullCancelWait()");
        }

        new Thread(new Runnable() {

            @Override
            public void run() {

                if (DEBUG) {
                    Log.d("PullMultiImageActivity", "callPullCancelWait() : ラージサムネイルキャンセル待ち");
                }

                try {

                    do {
                        if (CmnUtil.getPullSingleFlag()) {

                            if (DEBUG) {
                                Log.d("PullMultiImageActivity", "callPullCancelWait() : サムネイル取得要求");
                            }

                            getThumbnail(fromIndex, toIndex);
                            break;
                        }

                        // 接続先が切れた場合は、ループを抜ける。
                        if (cameraInfo.getStatus() != CameraStatusType.RUN) {

                            if (DEBUG) {
                                Log.i("PullMultiImageActivity", "callPullCancelWait() dis connect");
                            }
                            ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
                            break;
                        }
                    } while (true);

                } catch (Exception e) {
                    e.printStackTrace();

                    if (DEBUG) {
                        Log.e("PullMultiImageActivity", "callGetThumbnailList run exception message="
                                + e.getLocalizedMessage());
                    }
                }
            }
        }).start();
    }

    /**
     * Runs the request and the adapter refresh through handlerPull, so they happen on the thread
     * that created the activity and not on the waiting thread.
     */
    private void getThumbnail(final int fromIndex, final int toIndex) {
        if (DEBUG) {
            Log.d("PullMultiImageActivity", "getThumbnail()");
        }

        handlerPull.post(new Runnable() {
            @Override
            public void run() {

                if (DEBUG) {
                    Log.d("PullMultiImageActivity", "getThumbnail():サムネイル取得");
                }

                try {

                    callGetThumbnailList(fromIndex, toIndex);

                    imageAdapter.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();

                    if (DEBUG) {
                        Log.e("PullMultiImageActivity", "getThumbnail run exception message="
                                + e.getLocalizedMessage());
                    }
                }
            }
        });
    }

    /**
     * 表示モード → 保存モードに切り替える。
     */
    private void changeSaveMode() {
        if (DEBUG) {
            Log.v("PullMultiImageActivity", "changeSaveMode()");
        }

        // Refused while the id list is still arriving, or when save mode is already on. Otherwise
        // the listeners are switched, the title is reset to the select prompt, and
        // displayButtons(false) opens the menu bar.
        if (obtainingIdtypeListFlag) {
            if (DEBUG) {
                Log.i("PullMultiImageActivity", "changeSaveMode() already idtypeList");
            }
        } else if (saveMode) {
            if (DEBUG) {
                Log.i("PullMultiImageActivity", "changeSaveMode() already save-mode");
            }
        } else {
            try {
                if (cameraInfo.getStatus() != CameraStatusType.RUN) {
                    if (DEBUG) {
                        Log.i("PullMultiImageActivity", "changeSaveMode() dis connect");
                    }

                    ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());

                } else {

                    saveMode = true;

                    setListeners();

                    setBarState(0);

                    displayButtons(false);
                }

            } catch (Exception e) {
                e.printStackTrace();
                if (DEBUG) {
                    Log.e("PullMultiImageActivity",
                            "changeSaveMode exception message=" + e.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * 保存モード → 表示モードに切り替える。
     */
    private void changeViewMode() {

        // Leaves save mode. The title and buttons are reset, the listeners are switched back, and
        // the selection state in DataManager is reset before the grid redraws.
        if (!saveMode) {

            if (DEBUG) {
                Log.i("PullMultiImageActivity", "changeViewMode() already view-mode");
            }

        } else {
            try {
                if (cameraInfo.getStatus() != CameraStatusType.RUN) {
                    if (DEBUG) {
                        Log.i("PullMultiImageActivity", "changeViewMode() dis connect");
                    }

                    ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());

                } else {

                    saveMode = false;

                    setBarState(0);
                    displayButtons(true);

                    setListeners();

                    dataManager.resetSelectState();

                    imageAdapter.notifyDataSetChanged();
                }

            } catch (Exception e) {
                e.printStackTrace();
                if (DEBUG) {
                    Log.e("PullMultiImageActivity",
                            "changeViewMode exception message=" + e.getLocalizedMessage());
                }
            }
        }
    }

	/**
	 * Display buttons for OpenSaveDialog
	 * @param checked true for view mode, false for selection (save) mode
	 */
	private void displayButtons(boolean checked) {
		// When the screen came from the saving multi screen, visibility is forced to the view-mode
		// layout, with Back shown and Cancel hidden, whatever checked says.
		boolean visible = checked;
		boolean from_saving_multi = false;
		if(viewStatus == ViewStatus.FROM_SAVING_MULTI) {
			from_saving_multi = true;
			visible = true;
		}

		int visibility;
		int invisibility;
		if (visible) {
			visibility = View.VISIBLE;
			invisibility = View.GONE;
		} else {
			visibility = View.GONE;
			invisibility = View.VISIBLE;
		}

		View disconnectButton = findViewById(R.id.pullmulti_disconnect);
		if (checked) {
			// Disconnect is shown only in view mode, on camera versions from VERSION_1301, and
			// only on the top grid. INVISIBLE keeps the button's space in the layout.
			if (CmnUtil.parseCameraVersion(cameraInfo) >= CameraStatusType.VERSION_1301) {
				if(viewStatus == ViewStatus.NEUTRAL) {
					disconnectButton.setVisibility(View.VISIBLE);
				} else {
					disconnectButton.setVisibility(View.INVISIBLE);
				}
			} else {
				disconnectButton.setVisibility(View.INVISIBLE);
			}
		} else {
			disconnectButton.setVisibility(View.INVISIBLE);
		}

		View backButton = findViewById(R.id.pullmulti_back);
		backButton.setVisibility(visibility);

		View cancelButton = findViewById(R.id.pullmulti_cancelselect);
		cancelButton.setVisibility(invisibility);

		// The menu bar is closed for that screen, and the openMenuBar override below also refuses
		// to open it there.
		if (from_saving_multi == true) {
			closeMenuBar( -1, false);
		}
		if (checked) {
			closeMenuBar(-1, false);
		} else {
			openMenuBar(-1);
		}

		// Opening or closing the bar changes the room for rows, so the grouped padding is
		// recomputed from the stored height.
		if (dataManager.getGroupedObjIdActionInfo() == DataType.GET_GROUPED_IMAGE) {
			if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
				setPaddingGroupedGridView(CmnUtil.getHeightPortraitGridView());
			} else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				setPaddingGroupedGridView(CmnUtil.getHeightLandscapeGridView());
			}
		}

	}


	/**
	 * Open the menu bar unless coming from the saving multi view
	 * @param bottombar is passed on to the base implementation
	 */
	@Override
	protected void openMenuBar(int bottombar) {
		// A grouped screen entered from selection mode never opens the bar, so it stays a
		// browse-only view.
		if(viewStatus != ViewStatus.FROM_SAVING_MULTI){
			super.openMenuBar(bottombar);
		}
	}

	/**
	 * Enable or disable the menu bar buttons depending on the current selection
	 */
	@Override
	protected void updateMenuBarButtonStatus() {
		// Enables the buttons from the current selection. Save needs one item. Share needs 1 to 30
		// items, no MOVIE_DATA and no mixed type families. The other app's button needs every item
		// to be JPEG or JPEG with CR2. Example: 31 JPEGs enable Save and the other app's button,
		// but not Share.
		int selectCount = 0;
		if(DEBUG) Log.v("PullMultiImageActivity","updateSaveModeButtonStatus SelectCount = " + dataManager.getSelectCount());
	
		try {
			selectCount = dataManager.getSelectCount();
			boolean state = (selectCount > 0);

			ArrayList<ImageObject> checkObj = dataManager.getSelectedImageObject();
			
			Button shareSingle = (Button) findViewById(R.id.share_actionbutton);
			if (null != shareSingle) {
				boolean isIncludingMOV = false;
				for( ImageObject obj : checkObj ){
					if( obj.getDataType() == DataType.MOVIE_DATA ){
						isIncludingMOV = true;
						break;
					}
				}
				setEnabledForMenuBarButton((state && !checkMixedDataTypeSelection() && !isIncludingMOV && selectCount <= MAX_SELECT_IMAGES_SHARING), shareSingle, R.id.share_actionbutton_frame);
			}

			ImageButton opaActionButton = (ImageButton) findViewById(R.id.opa_actionbutton);
			if (null != opaActionButton) {
				boolean opaEnabled = state;
				if( opaEnabled ){
					// enabled only when every selected object is of data type 1 or 5
					for( ImageObject obj : checkObj ){
						if( obj.getDataType() != DataType.JPEG_DATA && obj.getDataType() != DataType.JPEG_CR2_DATA ){
							opaEnabled = false;
							break;
						}
					}
				}
				setEnabledForMenuBarButton(opaEnabled, opaActionButton, R.id.opa_actionbutton_frame);
			}
			
			View button = findViewById(R.id.save_actionbutton);
			if (null != button) {
				setEnabledForMenuBarButton(state, (Button) button, R.id.save_actionbutton_frame);
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (DEBUG)Log.e("PullMultiImageActivity", "updateSaveModeButtonStatus exception message=" +e.getLocalizedMessage()); 
		}
	}

	/**
	 * Update MenuBar
	 * MenuBar is updated depend on saveMode.
	 * @param holder is used to get a layout of MenuBar
	 */
	@Override
	protected View updateMenuBar(ViewGroup holder) {

		// Only save mode builds a bar, choosing the layout from the region, whether the other app
		// is installed and the GPS status. Outside save mode, menubar stays null.
		View menubar = null;
		int layoutId;

		boolean is4butons = false;

		// The layout depends on whether the OPA app is installed and, outside China, on GPS
		// status, which adds the "delete location" button.
		if (saveMode) {
			if (DestinationFlag.isForChina(getApplicationContext())) {
				// for China
				if (!OPAFunction.isOPAAppliInstalled(this)) {
					layoutId = R.layout.parts_bottom_menubar_share_save;
					menubar = makeMenuBar(holder, layoutId);
				} else {
					layoutId = R.layout.parts_bottom_menubar_share_opa_save;
					menubar = makeMenuBar(holder, layoutId);
				}
			} else{
				// other than the above
				if (!OPAFunction.isOPAAppliInstalled(this)) {
					layoutId = CmnUtil.getGpsOperatingStatus() ? R.layout.parts_bottom_menubar_share_location_save : R.layout.parts_bottom_menubar_share_save;
					menubar = makeMenuBar(holder, layoutId);
				} else {
					is4butons = CmnUtil.getGpsOperatingStatus();
					layoutId = is4butons ? R.layout.parts_bottom_menubar4 : R.layout.parts_bottom_menubar_share_opa_save;
					menubar = makeMenuBar(holder, layoutId);
				}
			}
		} 

		int buttonImageHeight;

		// The four-button layout has its own button image height, and every present action button
		// is resized to it.
		if (is4butons) {
			buttonImageHeight = (int) getResources().getDimension(R.dimen.menuBarButtonImageHeight4ButtonCase);
		} else {
			buttonImageHeight = (int) getResources().getDimension(R.dimen.menuBarButtonImageHeight);
		}
		Button button = (Button) findViewById(R.id.save_actionbutton);
		resizeActionButtonImage(button, buttonImageHeight, buttonImageHeight);
		button = (Button) findViewById(R.id.location_actionbutton);
		resizeActionButtonImage(button, buttonImageHeight, buttonImageHeight);
		button = (Button) findViewById(R.id.share_actionbutton);
		resizeActionButtonImage(button, buttonImageHeight, buttonImageHeight);

		return menubar;
	}

	/**
	 * Set MenuBar state depend on the number of items selected
	 * @param selectCount is Number of items selected
	 */
	private void setBarState(int selectCount) {
		// In save mode the title shows the select prompt, or the count label and n. Otherwise it
		// shows the camera name on the top grid and the group title inside a group.
		try {
			if (saveMode) {
				if (selectCount == 0) {
					topText.setText(R.string.PullImage_NavigationBar_SelectImageTitle);
				} else {
					String wk = getString(R.string.PullImage_NavigationBar_SelectImageCount) + " " + selectCount;
					topText.setText(wk);
				}
			} else {
				if (dataManager.getGroupedObjIdActionInfo() == DataType.GET_ALL_IMAGE) {
					topText.setText(CmnUtil.getCameraName());
				} else {
					topText.setText(R.string.PullImage_NavigationBar_GroupTitle);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (DEBUG)Log.e("PullMultiImageActivity", "setBarState exception message=" +e.getLocalizedMessage()); 
		}
	}

	/**
	 * Handle Press Key on displayed
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Menu release toggles the mode, except on a grouped screen entered from selection mode.
		// Back release calls back(). Long-press Menu and Search are consumed. Every other key goes
		// to the base class, and true is returned for each key handled here.
		boolean ret = true;

		if (DEBUG) Log.i("PullMultiImageActivity", "dispatchKeyEvent()");

		if (isForeground && event.getKeyCode() == KeyEvent.KEYCODE_MENU
				&& event.getAction() == KeyEvent.ACTION_UP) {
			if (viewStatus != ViewStatus.FROM_SAVING_MULTI) {
				if (saveMode) {
					changeViewMode();
				} else {
					changeSaveMode();
				}
			}

		} else if (isForeground && event.getKeyCode() == KeyEvent.KEYCODE_BACK 
				&& event.getAction() == KeyEvent.ACTION_UP) {
			back();

		} 
		else if ((((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS)
				&& (event.getKeyCode() == KeyEvent.KEYCODE_MENU) )
				|| event.getKeyCode() == KeyEvent.KEYCODE_SEARCH){
			// long-pressed menu key and search key are consumed
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;

	}

	/**
	 * When the request command is started.
	 * @param request is Running request object
	 */
	@Override
	public void pullStartNotify(RequestCommand request) {
		if (DEBUG) Log.v("PullMultiImageActivity", "pullStartNotify");
	}

	/**
	 * When the request command is finished.
	 * @param request Running request object
	 */
	@Override
	public void pullEndNotify(RequestCommand request) {
		if (DEBUG)Log.v("PullMultiImageActivity", "pullEndNotify");

		// Callbacks from this screen's request source or from OTHERS are accepted. Any other
		// source belongs to another screen and is ignored.
		RequestCommand.RequestSrcType src = request.getRequestSrc();
		if (src == getRequestSrcType() || src == RequestCommand.RequestSrcType.OTHERS) {
			// Continued
		} else {
			if (DEBUG) Log.e("PullMultiImageActivity", "pullEndNotify request src is invalid. : " + src);
			return;
		}

		// mPullEnd blocks opening the single-image screen from now on. The state is reset,
		// requests are cancelled, and the connected splash screen replaces this one.
		mPullEnd = true;
	
		resetState();
		if (DEBUG) Log.i("PullMultiImageActivity", "pullEndNotify :called resetState ");

		// Request to the library to cancel requests
		RequestManager.cancelRequestForImageLink(mServiceMessenger);

		SplashActivity.showSplashActivity(this, SplashActivity.SurfaceType.CONNECTED_VIEW);

		finish();
	}

	/**
	 * When Running request can not be executed
	 * @param request is Running request object
	 */
	@Override
	public void pullModeNGNotify(RequestCommand request) {
		if (DEBUG)Log.v("PullMultiImageActivity", "pullModeNGNotify");

		RequestCommand.RequestSrcType src = request.getRequestSrc();
		if (src == getRequestSrcType() || src == RequestCommand.RequestSrcType.OTHERS) {
			// Continued
		} else {
			if (DEBUG) Log.e("PullMultiImageActivity", "pullModeNGNotify request src is invalid. : " + src);
			return;
		}

		// Initialize to allow start of request to another
		mClickedFlg = false;
	}

	/**
	 * When the image count has been obtained.
	 * @param request is Running request object
	 * @param count is image count
	 */
	@Override
	public void imageCountNotify(RequestCommand request, int count) {
		if (DEBUG)Log.v("PullMultiImageActivity", "imageCountNotify(count:" + count + ")");
		RequestCommand.RequestSrcType src = request.getRequestSrc();
		// List data is accepted only from this screen's own source, not from OTHERS.
		if (src == getRequestSrcType()) {
			// Continued
		} else {
			if (DEBUG) Log.e("PullMultiImageActivity", "imageCountNotify request src is invalid. : " + request);
			return;
		}

		try {
			if (saveMode && dataManager.getSelectCount() == 0) {
				setBarState(dataManager.getSelectCount());
			}

			// Creates count placeholder objects, then replaces the adapter so getView sees the new
			// size, and scrolls to the end.
			dataManager.prepareEmptyImageObject(count);

			imageAdapter = new ImageAdapter(this);
			gridView.setAdapter(imageAdapter);

			// Move the selection to the end of the grid.
			gridView.setSelection(gridView.getCount());

			if (!saveMode) {
				final int ICON_SIZE = 0;
				String msg = str_imageCount + " " + getCurrentImageList().size();
				CmnUtil.showToast(this, msg, ICON_SIZE, false);
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (DEBUG)Log.e("PullMultiImageActivity", "imageCountNotify exception message=" +e.getLocalizedMessage()); 
		}
		
	}

	/**
	 * When a part of the id and type list has been obtained.
	 * @param request is Running request object
	 * @param idtypeList is id and type list of each image
	 * @param startIndex is start index
	 */
	@Override
	public void idtypeListNotify(RequestCommand request, List<ImageLinkService.ObjectIDType> idtypeList, int startIndex) {
		if (DEBUG)Log.v("PullMultiImageActivity", "idtypeListNotify(startIndex:" + startIndex + ")");
		RequestCommand.RequestSrcType src = request.getRequestSrc();
		if (src == getRequestSrcType()) {
			// Continued
		} else {
			if (DEBUG) Log.e("PullMultiImageActivity", "idtypeListNotify request src is invalid. : " + src);
			return;
		}

		try {
			// Each piece fills placeholders starting at startIndex.
			dataManager.addIDList(idtypeList, startIndex);

		} catch (Exception e) {
			e.printStackTrace();
			if (DEBUG)Log.e("PullMultiImageActivity", "idtypeListNotify exception message=" +e.getLocalizedMessage()); 
		}
	}

	/**
	 * When the whole id and type list has been obtained.
	 * @param request is Running request object
	 */
	@Override
	public void idtypeListEndNotify(RequestCommand request) {
		if (DEBUG)Log.v("PullMultiImageActivity", "idtypeListEndNotify");
		RequestCommand.RequestSrcType src = request.getRequestSrc();
		if (src == getRequestSrcType()) {
			// Continued
		} else {
			if (DEBUG) Log.e("PullMultiImageActivity", "idtypeListEndNotify request src is invalid. : " + src);
			return;
		}

		// Clears the flag that blocks the mode switch and back. On the cached path it starts
		// large-thumbnail loading, and it installs the listeners now that the ids are known.
		obtainingIdtypeListFlag = false;

		if (waitResizeProperty) {
			waitResizeProperty = false;
			if (dataManager.getGroupedObjIdActionInfo() == DataType.GET_GROUPED_IMAGE) {
				requestNextLargeThumbnail();
			}
		}

		try {
			setListeners();
			imageAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
			if (DEBUG)Log.e("PullMultiImageActivity", "idtypeListEndNotify exception message=" +e.getLocalizedMessage()); 
		}
	}

	/**
	 * When the grouped image count has been obtained.
	 * @param request is Running request object
	 * @param count is Total number of images
	 */
	@Override
	public void groupedImageCountNotify(RequestCommand request, int count) {
		if (DEBUG)Log.v("PullMultiImageActivity", "groupedImageCountNotify(count:" + count + ")");
		RequestCommand.RequestSrcType src = request.getRequestSrc();
		if (src == getRequestSrcType()) {
			// Continued
		} else {
			if (DEBUG) Log.e("PullMultiImageActivity", "groupedImageCountNotify request src is invalid. : " + request);
			return;
		}

		try {
			if (saveMode && dataManager.getSelectCount() == 0) {
				setBarState(dataManager.getSelectCount());
			}

			// Same as imageCountNotify, but creates empty group-list slots for a grouped screen.
			dataManager.createEmptyGroupedMultiList(count);

			imageAdapter = new ImageAdapter(this);
			gridView.setAdapter(imageAdapter);

			// Move the selection to the end of the grid.
			gridView.setSelection(gridView.getCount());

			if (!saveMode) {
				final int ICON_SIZE = 0;
				String msg = str_imageCount + " " + getCurrentImageList().size();
				CmnUtil.showToast(this, msg, ICON_SIZE, false);
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (DEBUG)Log.e("PullMultiImageActivity", "imageCountNotify exception message=" +e.getLocalizedMessage()); 
		}
	}

	/**
	 * When a part of the grouped id and type list has been obtained.
	 * @param request is Running request object
	 * @param idtypeList is id and type list of each image
	 * @param startIndex is which indicates the position
	 */
	@Override
	public void groupedIdtypeListNotify(RequestCommand request, List<ImageLinkService.GroupObjectIDType> idtypeList, int startIndex) {
		if (DEBUG)Log.v("PullMultiImageActivity", "groupedIdtypeListNotify(startIndex:" + startIndex + ")");
		RequestCommand.RequestSrcType src = request.getRequestSrc();
		if (src == getRequestSrcType()) {
			// Continued
		} else {
			if (DEBUG) Log.e("PullMultiImageActivity", "groupedIdtypeListNotify request src is invalid. : " + request);
			return;
		}

		try {
			// The list for the current mode is filled first. Only when that call returns 1 is the
			// other list filled as well.
			if (dataManager.getGroupedObjIdActionInfo() == DataType.GET_ALL_IMAGE) {
				if (1 == dataManager.addGroupedIDList(idtypeList, startIndex)) {
					dataManager.addGroupedMultiList(idtypeList, startIndex);
				}
			} else {
				if (1 == dataManager.addGroupedMultiList(idtypeList, startIndex)) {
					dataManager.addGroupedIDList(idtypeList, startIndex);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (DEBUG)Log.e("PullMultiImageActivity", "groupedIdtypeListNotify exception message=" +e.getLocalizedMessage()); 
		}
		
	}

	/**
	 * When thumbnails have been obtained.
	 * @param request is Running request object
	 * @param dataList is thumbnail list
	 * @param startIndex is which indicates the position, or a negative error code
	 */
	@Override
	public void thumbnailListNotify(RequestCommand request, ArrayList<String> dataList, int startIndex,
			ArrayList<Integer> idList, ArrayList<Integer> rotateList,
			ArrayList<Boolean> gpsList, ArrayList<Boolean> dataTypeList) {
		if (DEBUG)Log.v("PullMultiImageActivity", "thumbnailListNotify(startIndex:" + startIndex + ")");
		RequestCommand.RequestSrcType src = request.getRequestSrc();
		if (src == getRequestSrcType()) {
			// Continued
		} else {
			if (DEBUG) Log.e("PullMultiImageActivity", "thumbnailListNotify request src is invalid. : " + request);
			return;
		}

		try {
			// saveResultType goes back to SUCCESS on every call. The index-error, no-storage and
			// no-directory codes reset the counts, and the last two also set a failure result and
			// show a message. A startIndex of -1, or a camera that is not running, reports
			// disconnection. Any other value refreshes the grid and, in grouped mode, tries the
			// next large thumbnail.
			saveResultType = SaveResultType.SUCCESS;
			
			if ((cameraInfo.getStatus() == CameraStatusType.RUN) && (startIndex != -1)) {
				// -99: range of index of the acquired image is incorrect
				if (startIndex == ImageLinkUtil.mIndexErr) {
					if (DEBUG) Log.i("PullMultiImageActivity", "thumbnailListNotify() index error");
					CmnUtil.resetSaveCount();
				} else if (startIndex == ImageLinkUtil.mNoStorage) {// no strage
					if (DEBUG) Log.i("PullMultiImageActivity", "thumbnailListNotify() no strage");
					saveResultType = SaveResultType.NO_STRAGE;
					CmnUtil.resetSaveCount();
					CmnUtil.showMessage(this, R.string.Message_UIAlert_NoStorage, true, true);
				} else if (startIndex == ImageLinkUtil.mNoDirectory) {// no directory
					if (DEBUG) Log.i("PullMultiImageActivity", "thumbnailListNotify() no directory");
					saveResultType = SaveResultType.NO_SAVE;
					CmnUtil.resetSaveCount();
					CmnUtil.showMessage(this, R.string.Message_UIAlert_SaveImageFailedAll, true, true);
				} else {
					imageAdapter.notifyDataSetChanged();
					// When both the ready flag and the no-save-change flag are set, the camera is
					// reported as disappeared.
					if (CmnUtil.getThmFlag() && CmnUtil.getNoSaveChange()) {
						// set disconnect
						ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
					}

					if (dataManager.getGroupedObjIdActionInfo() == DataType.GET_GROUPED_IMAGE) {
						requestNextLargeThumbnail();
					}
				}
			} else {
				if (DEBUG) Log.i("PullMultiImageActivity", "thumbnailListNotify() dis connect");
				ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (DEBUG)Log.e("PullMultiImageActivity", "thumbnailListNotify exception message=" +e.getLocalizedMessage()); 
		}
	}


	/**
	 * When thumbnail data has been obtained. Only logged here.
	 * @param request is Running request object
	 * @param startIndex is which indicates the position
	 */
	@Override
	public void thumbnailDataNotify(RequestCommand request, ArrayList<String> dataList, int startIndex,
			ArrayList<Integer> idList, ArrayList<Integer> rotateList,
			ArrayList<Boolean> gpsList, ArrayList<Boolean> dataTypeList) {
		if (DEBUG)Log.v("PullMultiImageActivity", "thumbnailDataNotify(startIndex:" + startIndex + ")");
		
	}

	/**
	 * When a large thumbnail has been obtained.
	 * @param request is Running request object
	 * @param path is Temporary file path of large thumbnail
	 * @param index is Target index
	 * @param objId is Target object id
	 */
	@Override
	public void largeThumbnailNotify(RequestCommand request, String path, int index, long objId) {
		if (DEBUG)Log.v("PullMultiImageActivity", "largeThumbnailNotify(path:" + path + ", index:" + index + ", objId:" + objId + ")");
		RequestCommand.RequestSrcType src = request.getRequestSrc();
		if (src == getRequestSrcType()) {
			// Continued
		} else {
			if (DEBUG) Log.e("PullMultiImageActivity", "largeThumbnailNotify request src is invalid. : " + request);
			return;
		}

		if(DEBUG) Log.i("PullMultiImageActivity", "largeThumbnailNotify() waitLargeThumb : false");

		// In grouped mode, a real path is stored as the object's preview and the next missing
		// preview is requested, so previews load one after another. A path of PullCancel and an
		// unknown id are ignored.
		ImageObject imgObj = dataManager.getImageObject(objId);

		if (cameraInfo.getStatus() == CameraStatusType.RUN) {
			if (cameraInfo.getStatus() == CameraStatusType.STOP){
				if(DEBUG) Log.i("PullMultiImageActivity", "largeThumbnailNotify() CameraStatusType.STOP");

			} else if (imgObj == null) {
				if(DEBUG) Log.e("PullMultiImageActivity", "largeThumbnailNotify() ImageObject is null");

			} else if (path.equals("PullCancel")) {
				if(DEBUG) Log.i("PullMultiImageActivity", "largeThumbnailNotify() cancel");
			} else {

				if (dataManager.getGroupedObjIdActionInfo() == DataType.GET_GROUPED_IMAGE) {
					dataManager.addPrevImageObject(path, index, objId);

					requestNextLargeThumbnail();

					imageAdapter.notifyDataSetChanged();
				}
			}
		} else {
			if(DEBUG) Log.i("PullMultiImageActivity", "largeThumbnailNotify() dis connect");
			ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
		}
	}


    /**
     * 画像保存中進捗の更新(PullEventListener用)
     *
     * @param targetFlag
     *            true：変換準備中
     */
    @Override
    public void progressStatusNotify(int status, boolean targetFlag, int transCodeProgress) {
        if (DEBUG) {
            Log.v("PullMultiImageActivity", "progressStatusNotify(status:" + status + ") saveMode=" + saveMode
                    + ", clickedButtonFlg=" + clickedButtonFlg);
        }

        try {
            // Acts only while a save started by saveImage is running. Each object counts out of
            // 100: without transcoding, status counts in full; during transcoding,
            // transCodeProgress counts half; after transcoding, 50 plus half of status.
            if (saveMode && clickedButtonFlg && progressDialog != null) {
                if (targetFlag) {
                    progressDialog.setMessage(getString(R.string.Common_UILabel_TranscodeOnNow2));
                } else {
                    if (currentSaveFunctionType == SaveFunctionType.SAVE) {
                        progressDialog.setMessage(getString(R.string.PushImage_UILabel_SaveImageOnNow));
                    } else {
                        progressDialog.setMessage(getString(R.string.Common_AnyCtrl_InReady));
                    }
                }
                updateGettingPhase(targetFlag);

                // Example: the second object, receiving after transcoding with status 40, gives
                // 100 + 50 + 20 = 170.
                int progStatus = (progressCnt - 1) * 100;
                if (gettingPhase == GettingPhase.RECEIVING_WITHOUT_TRANSCORDING) {
                    progStatus += status;
                } else if (gettingPhase == GettingPhase.TRANSCORDING) {
                    progStatus += transCodeProgress / 2;
                } else if (gettingPhase == GettingPhase.RECEIVING_AFTER_TRANSCORDING) {
                    progStatus += 50;
                    progStatus += (status / 2);
                }
                progressDialog.setProgress(progStatus);
            }
        } catch(Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e("PullMultiImageActivity", "progressStatusNotify exception message=" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * 保存状態通知(PullEventListener用)
     *
     * @param path
     *            保存先パス
     */
    @Override
    public void originalImageNotify(RequestCommand request, String path) {
        if (DEBUG) {
            Log.v("PullMultiImageActivity", "originalImageNotify(path:" + path + ")");
        }

        // 引数のsource値
        RequestCommand.RequestSrcType srcType = request.getRequestSrc();
        // Only this screen's source is accepted, so another screen's save result cannot wake this
        // screen's worker.
        if (srcType != getRequestSrcType()) {
            if (DEBUG) {
                Log.e("PullMultiImageActivity", "originalImageNotify request src is invalid. : " + request);
            }
            return;
        }

        try {
            // Called once for each saved object, or by the cancel button. Each normal exit sets
            // nextSave, including a lost camera and a null path, so the waiting worker continues.
            // The special path strings choose the outcome.
            errorData = false;
            if (cameraInfo.getStatus() != CameraStatusType.RUN) {
                nextSave = true;
                return;
            }

            if (path == null) {
                // パスがnullの場合はエラー
                nextSave = true;
                return;
            }

            lastSavedPath = null;

            // ConvertFail leaves lastSavedPath null and errorData false, so the object counts as
            // saved but no file is stored.
            if (path.equals("ConvertFail")) {
                // 変換失敗時は結果を更新しない
            } else if (path.equals("NoSave")) {
                // 保存失敗
                errorData = true;
                // NoSave marks only this object as failed and keeps the overall result SUCCESS, so
                // the loop moves on to the next object.
                saveResultType = SaveResultType.SUCCESS;
            } else if (path.equals("NoDir")) {
                // 保存フォルダアクセス不可
                canceled = true;
                mClickedFlg = false;
                saveResultType = SaveResultType.NO_SAVE;
            } else if (path.equals("NoMemory")) {
                // 空き容量不足
                canceled = true;
                mClickedFlg = false;
                saveResultType = SaveResultType.NO_STRAGE;
            } else if (path.equals("CardLockError")) {
                // カードロック状態
                errorData = true;
                saveResultType = SaveResultType.CARD_LOCK;
            } else if (path.equals("NotEnoughCameraStorageError")) {
                // カメラ空き容量不足
                errorData = true;
                saveResultType = SaveResultType.NOT_ENOUGH_CAMERA_STORAGE;
            } else if (path.equals("NotSupportedError")) {
                // 保存画像が処理可能ファイルタイプではない
                errorData = true;
                saveResultType = SaveResultType.NOT_SUPPORTED_OBJECT_FORMAT;
            } else if (path.equals("")) {
                // 通信キャンセル
                canceled = true;
                mClickedFlg = false;
                setBarState(dataManager.getSelectCount());
                CmnUtil.resetSaveCount();
                imageAdapter.notifyDataSetChanged();
                callPullCancelWait(saveFirstVisibleItem, (saveFirstVisibleItem + saveVisibleItemCount - 1));
            } else {
                // 保存完了
                lastSavedPath = path;
            }
            nextSave = true;
        } catch(Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e("PullMultiImageActivity", "originalImageNotify exception message=" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * 処理結果通知(PullEventListener用)
     *
     * @param result
     *            処理結果
     */
    @Override
    public void resultStatusNotify(boolean result) {
        super.resultStatusNotify(result);

        if (DEBUG) {
            Log.v("PullMultiImageActivity", "resultStatusNotify()");
        }

        // 画面の更新
        setBarState(dataManager.getSelectCount());
        updateMenuBarButtonStatus();
        imageAdapter.notifyDataSetChanged();
        if (result) {
            // 成功時は表示モードを切り替える
            changeViewMode();
        }
        mClickedFlg = false;
    }

    /**
     * 切断結果通知(PullEventListener用)
     *
     * @param request
     *            切断リクエスト
     * @param result
     *            処理結果
     */
    @Override
    public void disconnectRspNotify(RequestCommand request, int result) {
        // Only this screen's source or OTHERS is handled. A nonzero result shows the error through
        // mHandlerUI, which runs it on that handler's thread.
        RequestCommand.RequestSrcType srcType = request.getRequestSrc();
        if ((srcType != getRequestSrcType()) && (srcType != RequestCommand.RequestSrcType.OTHERS)) {
            if (DEBUG) {
                Log.e("PullMultiImageActivity", "disconnectRspNotify request src is invalid. : " + srcType);
            }
            return;
        }

        // エラー処理
        if (result != 0) {
            // エラーの場合のみ処理
            mHandlerUI.post(new Runnable() {
                @Override
                public void run() {
                    // エラーメッセージ表示
                    CmnUtil.showMessage(PullMultiImageActivity.this, R.string.Message_UIAlert_Error, true, false);
                }
            });
        }
    }

    /**
     * カメラ準備完了通知(PullEventListener用)
     */
    @Override
    public void cameraReadyNotify() {
        // 対象の詳細画像を要求
        if (dataManager.getGroupedObjIdActionInfo() == DataType.GET_GROUPED_IMAGE) {
            // Resumes large-thumbnail loading once the camera reports ready in grouped mode.
            requestNextLargeThumbnail();
        }
    }

    /**
     * Push待ち画面への遷移要求
     */
    public void showPushWaitActivity() {
        if (DEBUG) {
            Log.v("PullMultiImageActivity", "showPushWaitActivity");
        }

        try {
            if (DEBUG) {
                Log.v("PullMultiImageActivity", "showPushWaitActivity:"
                        + this + ", isForeground:" + isForeground
                        + ", GET_ALL_IMAGE?" + (dataManager.getGroupedObjIdActionInfo() == DataType.GET_ALL_IMAGE));
            }
            // Proceeds only for the foreground instance registered as the pull listener, once the
            // id list is complete and no other action is in progress.
            if (!isForeground || this != PullEventNotifier.getInstance().getPullEventListener()) {
                if (DEBUG) {
                    Log.i("PullMultiImageActivity", "showPushWaitActivity() : PullMulti is not PullEventListener or isForeground=" + isForeground);
                }
                return;
            }
            if (obtainingIdtypeListFlag) {
                if (DEBUG) {
                    Log.i("PullMultiImageActivity", "showPushWaitActivity() : obtainingIdtypeListFlag=true");
                }
                return;
            }
            if (mClickedFlg) {
                if (DEBUG) {
                    Log.i("PullMultiImageActivity", "showPushWaitActivity() : mClickedFlg=true");
                }
                return;
            }

            mClickedFlg = true;
            if (DEBUG) {
                Log.i("PullMultiImageActivity", "showPushWaitActivity() : mClickedFlg ON");
            }

            // Activity遷移後一定時間はなにもしない
            long now = System.currentTimeMillis();
            // Within one second of onResume, the request is dropped and the guard released.
            // Example: resumed at time t and back pressed at t plus 800 ms does nothing.
            if (now - onResumeTime <= 1000) {
                if (DEBUG) {
                    Log.i("PullMultiImageActivity", "showPushWaitActivity() block");
                }
                mClickedFlg = false;
                return;
            }

            // Requests are cancelled and TRANSITIONING_BACK stops further thumbnail requests.
            // SET_USECASE_STATUS is then sent with arg1 2, and mClickedFlg stays set unless the
            // send fails.
            RequestManager.cancelRequestForImageLink(this.mServiceMessenger);

            currentActivityStatus = ActivityStatus.TRANSITIONING_BACK;

            Messenger mService = ImageLinkUtil.getServiceMessenger();
            Message msg = Message.obtain();
            msg.what = ImageLinkUtil.SET_USECASE_STATUS;
            msg.arg1 = 2;
            RequestCommand.RequestSrcType requestSrcType = getRequestSrcType();
            if (!RequestManager.sendRequestForImageLink(mService, this, requestSrcType, msg)) {
                // エラーの場合はmClickedFlgをリセット
                mClickedFlg = false;
                if (DEBUG) {
                    Log.e("PullMultiImageActivity", "showPushWaitActivity sendRequestForImageLink error");
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            mClickedFlg = false;
            if (DEBUG) {
                Log.e("PullMultiImageActivity", "showPushWaitActivity exception message=" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * 詳細画面表示処理
     *
     * @param imageId
     *            画像ID
     */
    public void showPullSingleImageActivity(long imageId) {
        if (DEBUG) {
            Log.v("PullMultiImageActivity", "showPullSingleImageActivity(imageId:" + imageId + ") saveResultType=" + saveResultType);
        }

        try {
            CmnUtil.setStatusBarHeight(this);

            // Refused after the pull has ended, or while another action is running. An earlier
            // NO_STRAGE result shows its message and releases the guard. An earlier NO_SAVE result
            // shows its message and reports the camera as gone.
            if (mPullEnd) {
                // 画像取得終了済みなので画面遷移拒否
                if (DEBUG) {
                    Log.i("PullMultiImageActivity", "showPullSingleImageActivity() : mPullEnd=true");
                }
            } else if (mClickedFlg) {
                if (DEBUG) {
                    Log.i("PullMultiImageActivity", "showPullSingleImageActivity() : mClickedFlg=true");
                }
            } else {
                mClickedFlg = true;
                if (DEBUG) {
                    Log.i("PullMultiImageActivity", "showPullSingleImageActivity() : mClickedFlg ON");
                }

                if (saveResultType == SaveResultType.NO_STRAGE) {
                    // 空き容量なし
                    CmnUtil.resetSaveCount();
                    CmnUtil.showMessage(PullMultiImageActivity.this, R.string.Message_UIAlert_NoStorage, true, true);
                    mClickedFlg = false;
                } else if (saveResultType == SaveResultType.NO_SAVE) {
                    // 保存失敗
                    CmnUtil.resetSaveCount();
                    CmnUtil.showMessage(PullMultiImageActivity.this, R.string.Message_UIAlert_SaveImageFailedAll, true, true);
                    ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
                } else {
                    // Pending requests are cancelled and the thumbnail folder is checked again.
                    // Only if it is still usable is the single screen started, with the object id
                    // as the imageId extra.
                    RequestManager.cancelRequestForImageLink(mServiceMessenger);

                    // 保存先ディレクトリが選択されているかどうかのチェック
                    CmnUtil.setNoSaveChange(false);
                    String dirPath = DataDefine.getPathThumbnail();
                    CmnUtil.existsDirectory(dirPath);

                    if (CmnUtil.getNoSaveChange()) {
                        // 保存先変更の場合
                        ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
                    } else {
                        Intent intent = new Intent(this, PullSingleImageActivity.class);
                        intent.putExtra("imageId", imageId);
                        startActivity(intent);
                        mClickedFlg = false;
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            mClickedFlg = false;
            if (DEBUG) {
                Log.e("PullMultiImageActivity", "showPullSingleImageActivity exception message=" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Geo情報削除処理
     */
    private void deleteGeoTag() {
        if (DEBUG) {
            Log.v("PullMultiImageActivity", "deleteGeoTag");
        }

        // Collects the ids of selected geotagged images from the top list and, when groups exist,
        // from each group's members. It then starts a progress dialog and sends the first clear
        // request.
        if (dataManager.getSelectCount() <= 0) {
            return;
        }

        ArrayList<Integer> clearList = new ArrayList<Integer>();

        int savePosition = 0;
        ArrayList<ImageObject> imgObjArray = dataManager.list;
        for (int i = 0; i < imgObjArray.size(); i++) {
            ImageObject imgObj = imgObjArray.get(i);
            if (imgObj.getGeotag()) {
                // Geotagされた画像
                if (imgObj.isSelected()) {
                    // 選択された場合のみ
                    clearList.add(imgObj.getId());
                }
            }

            // A group's members are read through getGroupedImageObjectArrayList at the same index,
            // so selections made inside a group are included.
            if (dataManager.groupedList != null) {
                if (imgObj.getGroupedNum() > 1) {
                    ArrayList<ImageObject> imgObjGroupedArray = dataManager.getGroupedImageObjectArrayList(i);

                    if (imgObjGroupedArray != null) {
                        int groupedListSize = imgObjGroupedArray.size();
                        for (int j = 0; j < groupedListSize; j++) {
                            ImageObject imgObjGrouped = imgObjGroupedArray.get(j);
                            if (imgObjGrouped.getGeotag()) {
                                // Geotagされた画像
                                if (imgObjGrouped.isSelected()) {
                                    // 選択された場合のみ
                                    clearList.add(imgObjGrouped.getId());
                                }
                            }
                        }
                    }
                }
            }
        }

        // The handler receives 1001 with the count. If the first request cannot be sent, the
        // camera-busy state ends and 1002 is sent with arg1 0 and arg2 savePosition.
        if (clearList.size() > 0) {
            ImageLinkUtil.setGpsInfoClaerObjIDList(clearList);
            CmnUtil.setGpsfileCount(clearList.size());
            CmnUtil.setGpsfileIndex(0);

            GpsInfoClearHandler dialogHandler = new GpsInfoClearHandler(this);
            dialogHandler.setHasProgress(true);

            // Handlerを設定する
            GpsFunctionResultReceiver.getInstance().setHandler(dialogHandler);

            // 進捗ダイアログの表示
            Message dialogMsg = Message.obtain();
            dialogMsg.what = 1001;
            dialogMsg.arg1 = clearList.size();
            dialogHandler.sendMessage(dialogMsg);

            // 最初の一枚目を送る
            Message msg = Message.obtain();
            msg.what = ImageLinkUtil.SET_USECASE_STATUS_FOR_GPS_CLR;
            msg.arg1 = 1;

            ImageLinkUtil.onCameraBusy();
            RequestCommand.RequestSrcType requestSrcType = getRequestSrcType();
            if (!RequestManager.sendRequestForImageLink(ImageLinkUtil.getServiceMessenger(), this, requestSrcType, msg)) {
                // リクエスト失敗時
                ImageLinkUtil.onCameraReady();
                dialogMsg.what = 1002;
                dialogMsg.arg1 = 0;
                dialogMsg.arg2 = savePosition;
                dialogHandler.sendMessage(dialogMsg);
            }
        }
    }

    private void messageForPreSave() {
        boolean isShownMovieMessage = false;

        ArrayList<ImageObject> selectedList = dataManager.getSelectedImageObject();
        // The movie warning appears only until CmnInfo records that it was shown, and only for a
        // plain save that includes a usable MOV or MP4. OK records it and starts saving, and
        // Cancel releases the guard.
        if (!CmnInfo.isHasShownSavingMovieMessage() && selectedList != null && selectedList.size() > 0
                && currentSaveFunctionType == SaveFunctionType.SAVE) {

            for (ImageObject iObj : selectedList) {

                int dataType = iObj.getDataType();

                // 動画(MOV:2, MP4:128)が含まれるか
                if ((dataType == DataType.MOVIE_DATA && CmnUtil.isMOVAvailable(mContext))
                        || (dataType == DataType.MP4_DATA && CmnUtil.isMP4Available(cameraInfo))) {

                    isShownMovieMessage = true;
                    break;
                }
            }
        }

        if (isShownMovieMessage) {
            String msg = getString(R.string.Message_UIAlert_MovieWarning);
            DialogManager disconnectDlg = new DialogManager(new DialogManager.DialogListener() {
                @Override
                public void onOpenDialog() {
                }

                @Override
                public boolean onCloseDialog(DialogManager.DialogResult dialogResult) {
                    if (dialogResult == DialogManager.DialogResult.OK) {
                        CmnInfo.setHasShownSavingMovieMessage(true);
                        runSaveProgressDialog();
                    } else {
                        mClickedFlg = false;
                    }
                    return true;
                }
            });
            disconnectDlg.create(PullMultiImageActivity.this, null, null,
                    msg, R.string.Common_AnyCtrl_OK, R.string.Common_AnyCtrl_Cancel, true);
        } else {
            runSaveProgressDialog();
        }
    }

    /**
     * Share画像選択時
     */
    private void shareImages() {
        if (DEBUG) {
            Log.v("PullMultiImageActivity", "shareImages()");
        }

        if (dataManager.getSelectCount() == 0) {
            return;
        }

        // Asks for consent before sharing. OK with a camera status of 1 starts saveImage, which
        // ends by passing the files on, and returns false. Any other status, or Cancel, releases
        // the guard and returns true.
        confirmShareDlg = new DialogManager(new DialogManager.DialogListener() {
            @Override
            public void onOpenDialog() {
            }
            @Override
            public boolean onCloseDialog(DialogManager.DialogResult dialogResult) {
                int tmpConnectStatus = cameraInfo.getStatus();
                if (tmpConnectStatus != 1
                        || dialogResult != DialogManager.DialogResult.OK) {
                    mClickedFlg = false;
                    return true;
                }
                saveImage();
                return false;
            }
        });

        String message = getString(R.string.Message_UIAlert_PrivacyPolicy);
        message += "\n\n" + getString(R.string.Message_UIAlert_PacketComm_Android_3G);
        int negativeButtonId = R.string.Common_AnyCtrl_Cancel;
        confirmShareDlg.create(PullMultiImageActivity.this, null, null,
                message, R.string.Common_AnyCtrl_OK, negativeButtonId, true);
    }

    /**
     * 全選択
     */
    @Override
    public void onSelectAllImages(View view) {

        if (DEBUG) {
            Log.v("PullMultiImageActivity", "selectAllImages()");
        }

        // 全選択
        int mViewTotalCounts = dataManager.getGroupedMultiListSize();
        // Walks the group-multi list and selects each unselected item whose type is 1 or 5, or a
        // movie type that CmnUtil reports usable. Null slots are skipped.
        for (int i = 0; i < mViewTotalCounts; i++) {
            ImageObject imageObject = dataManager.getGroupedMultiObject(i);
            if (imageObject == null) {
                if (DEBUG) {
                    Log.e("PullMultiImageActivity", "selectAllImages() ImageObject is NULL!");
                }
                continue;
            }
            if (!imageObject.isSelected()) {
                int type = imageObject.getDataType();
                boolean isMOVAvailable = false;
                boolean isMP4Available = false;

                if (type == 2) {
                    isMOVAvailable = CmnUtil.isMOVAvailable(mContext);
                }

                if (type == 128) {
                    isMP4Available = CmnUtil.isMP4Available(cameraInfo);
                }

                if (type == 1
                        || type == 5
                        || isMOVAvailable || isMP4Available) {
                    // Before each selection, the selected list is rebuilt and the capture times of
                    // selected items of types 2, 16, 64 and 128 are summed.
                    ArrayList<ImageObject> selectedArray = dataManager.getSelectedImageObject();

                    // 選択済みの撮影時間付きデータの合計時間
                    int totalCaptureTime = 0;
                    for (ImageObject item : selectedArray) {
                        type = item.getDataType();
                        if (type == 2
                                || type == 16
                                || type == 64
                                || type == 128) {
                            totalCaptureTime += (int) item.getCaptureTime();
                        }
                    }
                    // Reaching 50 selected, or a sum above the movie limit, shows the too-many
                    // dialog and stops the walk. Example: with 49 selected, one more is selected,
                    // then the next candidate sees 50 and stops.
                    if (dataManager.getSelectCount() >= MAX_SELECT_IMAGES
                            || totalCaptureTime > DataDefine.MAX_SELECT_MOVIECAPTURETIME) {
                        // 選択上限超過
                        if (DEBUG) {
                            Log.i("PullMultiImageActivity", "selectAllImages() over 50");
                        }
                        mClickedMessageDlg = new DialogManager(new DialogManager.DialogListener() {

                            public void onOpenDialog() {
                            }

                            @Override
                            public boolean onCloseDialog(DialogManager.DialogResult dialogResult) {
                                mClickedFlg = false;
                                return true;
                            }
                        });
                        if (mClickedMessageDlg.create(PullMultiImageActivity.this, null, null, str_TooManyImages, R.string.Common_AnyCtrl_OK, 0, true) != null) {
                            mClickedFlg = true;
                            if (DEBUG) {
                                Log.i("PullMultiImageActivity", "selectAllImages() : mClickedFlg ON");
                            }
                        }
                        break;
                    }

                    imageObject.setSelected(true);
                }
            }
        }

        // メニューの設定
        setBarState(dataManager.getSelectCount());

        // Disconnect, GetAllボタンを更新
        updateMenuBarButtonStatus();

        imageAdapter.notifyDataSetChanged();
    }

    private void back() {
        // Chooses the back action from viewStatus and saveMode. The top grid leaves through
        // showPushWaitActivity or ends save mode. A group entered from the grid returns to it or
        // ends save mode. A group entered from save mode always returns. After the single screen,
        // this instance finishes.
        if (viewStatus == ViewStatus.NEUTRAL) {
            // normal
            if (saveMode == false) {
                if(DEBUG) {
                    Log.i("PullMultiImageActivity", "back() : viewStatus:ViewStatus.NEUTRAL, saveMode:false");
                }
                showPushWaitActivity();
            }
            else {
                if(DEBUG) {
                    Log.i("PullMultiImageActivity", "back() : viewStatus:ViewStatus.NEUTRAL, saveMode:true");
                }
                changeViewMode();
            }
        }
        else if (viewStatus == ViewStatus.FROM_MULTI) {
            // from "multi image" activity
            if (saveMode == false) {
                if(DEBUG) {
                    Log.i("PullMultiImageActivity", "back() : viewStatus:ViewStatus.FROM_MULTI, saveMode:false");
                }
                backToPullMultiTopActivity();
            }
            else {
                if(DEBUG) {
                    Log.i("PullMultiImageActivity", "back() : viewStatus:ViewStatus.FROM_MULTI, saveMode:true");
                }
                changeViewMode();
            }
        }
        else if (viewStatus == ViewStatus.FROM_SAVING_MULTI) {
            // from "saving multi image" activity
            if(DEBUG) {
                Log.i("PullMultiImageActivity", "back() : viewStatus:ViewStatus.FROM_SAVING_MULTI");
            }
            backToPullMultiTopActivity();
        }
        else if (viewStatus == ViewStatus.FROM_SINGLE) {
            // from "single image" activity
            if(DEBUG) {
                Log.i("PullMultiImageActivity", "back() : viewStatus:ViewStatus.FROM_SINGLE");
            }
            // Undoes the group entry: grouped mode switches back to the whole list and the
            // previous index is restored before this instance finishes, sliding out to the right.
            mClickedFlg = false;
			mPullEnd = true;
			dataManager.setGroupedObjIdActionInfo(DataType.GET_ALL_IMAGE);
			dataManager.setPullMultiIndex(prevPullMultiIndex);
            resetState();
            finish();
            overridePendingTransition(R.anim.from_left, R.anim.to_right);
        }
    }

    private void backToPullMultiTopActivity() {
        // Restarts this activity on the whole list with FROM_GROPUED_MULTI, so onCreate restores
        // the saved scroll position. mClickedFlg is held only across the synchronous startActivity
        // call.
        if(isForeground == false) {
            if (DEBUG) {
                Log.i("PullMultiImageActivity", "backToPullMultiTopActivity() : background.");
            }
            return;
        }
        // イベント 処理の重複防止
        if (mClickedFlg) {
            if (DEBUG) {
                Log.i("PullMultiImageActivity", "backToPullMultiTopActivity() : mClickedFlg=true");
            }
            return;
        }
		mClickedFlg = true;
        // cancel download request
        RequestManager.cancelRequestForImageLink(mServiceMessenger);
        // 表示画面切替
        dataManager.setGroupedObjIdActionInfo(DataType.GET_ALL_IMAGE);
        viewStatus = ViewStatus.FROM_GROPUED_MULTI;
        
        if (DEBUG) {
            Log.i("PullMultiImageActivity", "backToPullMultiTopActivity viewStatus = ViewStatus.FROM_GROPUED_MULTI");
        }
        
		Intent intent = new Intent(PullMultiImageActivity.this, PullMultiImageActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
		overridePendingTransition(R.anim.from_left, R.anim.to_right);
        mClickedFlg = false;
    }

    private void requestNextLargeThumbnail() {
        // Grouped mode only. It waits until every member has a thumbnail, then requests the
        // preview of the first member without one, one at a time. largeThumbnailNotify calls back
        // here after each. Example: with members A, B and C and only A's preview done, B is
        // requested.
        if(dataManager.getGroupedObjIdActionInfo() == DataType.GET_ALL_IMAGE) {
            return;
        }
        ArrayList<ImageObject> imageList = getCurrentImageList();
        // 全サムネ取得完了時のみ、リクエストを出す
        for(int idx = 0; idx < imageList.size(); idx++) {
            ImageObject wrk = imageList.get(idx);
            if(wrk.getThumbnailPath() == null) {
                return;
            }
        }
        // 次に取得するべきImageObjectを選択
        ImageObject imageObject = null;
        for(int idx = 0; idx < imageList.size(); idx++) {
            ImageObject wrk = imageList.get(idx);
            if(wrk.getPreviewPath() == null) {
                imageObject = wrk;
                break;
            }
        }
        if(imageObject != null) {
            if (cameraInfo.getStatus() != CameraStatusType.RUN) {
                if (DEBUG) {
                    Log.i("PullMultiImageActivity", "requestNextLargeThumbnail() dis connect");
                }
                ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
                return;
            }
            if (cameraInfo.getStatus() == CameraStatusType.STOP) {
                if (DEBUG) {
                    Log.i("PullMultiImageActivity", "requestNextLargeThumbnail() CameraStatusType.STOP");
                }
                return;
            }

            Message msg = Message.obtain();
            msg.what = ImageLinkUtil.GET_OBJDATA_START;
            msg.arg1 = 3;
            msg.arg2 = imageObject.getId();
            Messenger messenger = ImageLinkUtil.getServiceMessenger();
            RequestCommand.RequestSrcType requestSrcType = getRequestSrcType();
            RequestManager.sendRequestForImageLink(messenger, this, requestSrcType, msg);
        }
    }

    private ArrayList<ImageObject> getCurrentImageList() {
        ArrayList<ImageObject> imageList = null;
        // Returns null when the stored group index is not below the length of groupedList.
        if(dataManager.getGroupedObjIdActionInfo() == DataType.GET_ALL_IMAGE) {
            imageList = dataManager.list;
        }
        else {
            int idx = dataManager.getPullMultiIndex();
            if(dataManager.groupedList.length > idx) {
                imageList = dataManager.getGroupedImageObjectArrayList(idx);
            }
        }
        return imageList;
    }

    private void resetState() {
        if (DEBUG) {
            Log.i("PullMultiImageActivity", "resetState");
        }
		
        // The static state returns to the top grid in view mode with the selection reset, so the
        // next onCreate starts fresh.
        viewStatus = ViewStatus.NEUTRAL;
        
        if (DEBUG) {
            Log.i("PullMultiImageActivity", "resetState viewStatus = ViewStatus.NEUTRAL");
        }

        saveMode = false;

        dataManager.resetSelectState();
    }

    private boolean isTranscodeAvailable() {

        // ModeBもしくはModeCならトランスコード可能
        if (cameraInfo.hasModeB() || cameraInfo.hasModeC()) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isMovie(ImageObject imageObject) {
        // True only for a MOV or MP4 object that the device or camera can use. An unusable movie
        // counts as a non-movie in the limit and size checks.
        boolean result = false;
        int dataType = imageObject.getDataType();

        // 指定ファイルが動画で利用可能なら動画選択可能
        if ((dataType == DataType.MOVIE_DATA &&
             CmnUtil.isMOVAvailable(mContext)) ||
            (dataType == DataType.MP4_DATA &&
             CmnUtil.isMP4Available(cameraInfo))) {
            result = true;
        }
        return result;
    }

    private int countSelectedChild(int position) {

        int count = 0;
        // For a group cell on the top grid, counts the selected members of that group. getView
        // uses the count for the badge and the checked state. Any other cell, or an action value
        // other than 1, gives 0.
        int action = dataManager.getGroupedObjIdActionInfo();

        if (position < 0) {
            if(DEBUG){
                Log.v("PullMultiImageActivity", "onItemClick() position is error");
            }
        }
        else { 
            if (action == 1) {
                ImageObject imageObject = dataManager.getImageObjectPosition(position);
                if (imageObject != null && imageObject.getGroupedNum() > 1) {
                    ArrayList<ImageObject> groupedImageList =
                           dataManager.getGroupedImageObjectArrayList(position);
                    if (groupedImageList != null) {
                        for(ImageObject groupedImageObject : groupedImageList){
                            if (groupedImageObject.isSelected() == true) {
                                ++count;
                            }
                        }
                    }
                }
            }
        }
        return count;
    }

    private boolean checkMixedDataTypeSelection() {

        boolean result = false;

        ArrayList<ImageObject> selectedList = dataManager.getSelectedImageObject();

        // The first selected item's type picks a family, and any later item outside that family,
        // compared by literal codes, marks the selection as mixed. A first item of any other type
        // never does. Example: a first JPEG_DATA item followed by an item of type 4 gives true.
        if (selectedList != null && selectedList.size() > 1) {
            int dataType = selectedList.get(0).getDataType();
            int selectedDataType;

            // every selected item must belong to the same data type group as the first one
            for (int i = 1; i < selectedList.size(); i++) {
                selectedDataType = selectedList.get(i).getDataType();

                if (dataType == DataType.JPEG_DATA || dataType == DataType.JPEG_CR2_DATA) {
                    if (selectedDataType != 1 &&
                        selectedDataType != 5) {
                        result = true;
                        break;
                    }
                } else if (dataType == DataType.MOVIE_DATA ||
                           dataType == DataType.MP4_DATA) {
                    if (selectedDataType != 2 &&
                        selectedDataType != 128) {
                        result = true;
                        break;
                    }
                } else if (dataType == DataType.CR2_DATA ||
                           dataType == DataType.CRW_DATA) {
                    if (selectedDataType != 4 &&
                        selectedDataType != 8) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * GridViewの列数を計算します。
     *
     * @return 列数
     */
    private int calcColumnsNum() {

        final int invalid = 0;

        int result = invalid;

        // The width inside the padding is divided by the first child's hit-rect width. It returns
        // 0 when there is no child or the child has no width. Example: 720 wide, 16 padding and
        // 176-wide cells give 4.
        if (gridView != null) {
            // Grid View の列数を取得
            View childView = gridView.getChildAt(0);
            int childrenNum = gridView.getChildCount();

            if (childrenNum >= 0 &&
                childView != null) {

                Rect childRect = new Rect();
                childView.getHitRect(childRect);

                int viewWidth = gridView.getWidth();
                int totalPadding = gridView.getPaddingLeft() + gridView.getPaddingRight();
                int childWidth = childRect.right - childRect.left;

                if (childWidth > 0) {
                    result = (viewWidth - totalPadding) / childWidth;
                } else {
                    if (DEBUG) {
                        Log.v("PullMultiImageActivity", "calcColumnsNum:width of child view is invalid.");
                    }
                }
            } else {
                if (DEBUG) {
                    Log.v("PullMultiImageActivity", "calcColumnsNum: no children.");
                }
            }
        }
        return result;
    }

    @Override
    public RequestCommand.RequestSrcType getRequestSrcType() {
        // Tags requests and filters callbacks: PULLMULTI on the top grid and PULLGROUPMULTI inside
        // a group, so a callback meant for the other instance is ignored.
        return (dataManager.getGroupedObjIdActionInfo() == DataType.GET_ALL_IMAGE)
                ? RequestCommand.RequestSrcType.PULLMULTI : RequestCommand.RequestSrcType.PULLGROUPMULTI;
    }

    /**
     * Adapter over getCurrentImageList. Items are positions, and the object data lives in
     * DataManager. Placeholder and group-frame bitmaps are decoded once per adapter, and cleanup,
     * called from onDestroy, releases them.
     */
    public class ImageAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Bitmap graySquareThumbnail;
        private Bitmap grayLandscapeThumbnai;
        private Bitmap groupThumbnailBase2;
        private Bitmap groupThumbnailBase3;
        private Bitmap groupThumbnailBase4;
        private Bitmap selectedGroupThumbnailBase2;
        private Bitmap selectedGroupThumbnailBase3;
        private Bitmap selectedGroupThumbnailBase4;

        public ImageAdapter(Context c) {
            inflater = (LayoutInflater)c.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            // 各種画像の読み込み
            Resources r = getResources();
            // The gray placeholders differ by screen: getView uses the square one on the top grid
            // and the landscape one inside a group.
            graySquareThumbnail = BitmapFactory.decodeResource(r, R.drawable.acwcm_18);
            grayLandscapeThumbnai = BitmapFactory.decodeResource(r, R.drawable.acwcm_18b);

            CmnInfo info = CmnInfo.getInstance();
            if (!info.isTabletDevice()) {
                groupThumbnailBase2 = BitmapFactory.decodeResource(r, R.drawable.acw0331_01);
                groupThumbnailBase3 = BitmapFactory.decodeResource(r, R.drawable.acw0331_02);
                groupThumbnailBase4 = BitmapFactory.decodeResource(r, R.drawable.acw0331_03);
                selectedGroupThumbnailBase2 = BitmapFactory.decodeResource(r, R.drawable.acw0331_01_s);
                selectedGroupThumbnailBase3 = BitmapFactory.decodeResource(r, R.drawable.acw0331_02_s);
                selectedGroupThumbnailBase4 = BitmapFactory.decodeResource(r, R.drawable.acw0331_03_s);
            } else {
                groupThumbnailBase2 = BitmapFactory.decodeResource(r, R.drawable.acw0331_01_tab);
                groupThumbnailBase3 = BitmapFactory.decodeResource(r, R.drawable.acw0331_02_tab);
                groupThumbnailBase4 = BitmapFactory.decodeResource(r, R.drawable.acw0331_03_tab);
                selectedGroupThumbnailBase2 = BitmapFactory.decodeResource(r, R.drawable.acw0331_01_s_tab);
                selectedGroupThumbnailBase3 = BitmapFactory.decodeResource(r, R.drawable.acw0331_02_s_tab);
                selectedGroupThumbnailBase4 = BitmapFactory.decodeResource(r, R.drawable.acw0331_03_s_tab);
            }
        }

        public void cleanup() {
            if (null != graySquareThumbnail) {
                graySquareThumbnail.recycle();
                graySquareThumbnail = null;
            }
            if (null != grayLandscapeThumbnai) {
                grayLandscapeThumbnai.recycle();
                grayLandscapeThumbnai = null;
            }
            if (null != groupThumbnailBase2) {
                groupThumbnailBase2.recycle();
                groupThumbnailBase2 = null;
            }
            if (null != groupThumbnailBase3) {
                groupThumbnailBase3.recycle();
                groupThumbnailBase3 = null;
            }
            if (null != groupThumbnailBase4) {
                groupThumbnailBase4.recycle();
                groupThumbnailBase4 = null;
            }
            if (null != selectedGroupThumbnailBase2) {
                selectedGroupThumbnailBase2.recycle();
                selectedGroupThumbnailBase2 = null;
            }
            if (null != selectedGroupThumbnailBase3) {
                selectedGroupThumbnailBase3.recycle();
                selectedGroupThumbnailBase3 = null;
            }
            if (null != selectedGroupThumbnailBase4) {
                selectedGroupThumbnailBase4.recycle();
                selectedGroupThumbnailBase4 = null;
            }
        }

        public int getCount() {
            // The size follows the current mode's list, so replacing that list needs a
            // notifyDataSetChanged or a new adapter.
            return getCurrentImageList().size();
        }

        /**
         * The item and its id are the position itself. The click listeners look objects up by
         * position.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            View v = convertView;
            boolean grouped = false;

            if (position < 0) {
                // Get in the case of the position of a negative value
                if (DEBUG) Log.v("PullMultiImageActivity", "onItemClick() position is error");
            } else {

                try {
                    ImageObject imageObject = dataManager.getImageObjectPosition(position);
                    // The top grid uses the normal layout, with group frames for groups of more
                    // than one. A group screen uses the large layout.
                    int numofSelectedChildren = countSelectedChild(position);
                    int gridItemId;
                    if (dataManager.getGroupedObjIdActionInfo() == DataType.GET_ALL_IMAGE) {
                        gridItemId = R.layout.pull_multiimage_griditem;
                        if (imageObject != null && imageObject.getGroupedNum() > 1) {
                            grouped = true;
                        }
                    } else {
                        gridItemId = R.layout.pull_multiimage_large_griditem;
                    }
                    // A recycled cell keeps its ViewHolder. A new cell gets a holder matching the
                    // layout just inflated.
                    if (v != null) {
                        vh = (ViewHolder)v.getTag();
                    } else {
                        v = inflater.inflate(gridItemId, null);
                        if (gridItemId == R.layout.pull_multiimage_griditem) {
                            vh = new ViewHolder(v, false);
                        } else {
                            vh = new ViewHolder(v, true);
                        }
                        v.setTag(vh);
                    }

                    if (cameraInfo.getStatus() != CameraStatusType.RUN) {
                        if (!disConnectInGetView) {
                            if (DEBUG) Log.i("PullMultiImageActivity", "getView() dis connect");
                            ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
                        } else {
                            disConnectInGetView = true;

                            makeUnknownItemView(vh);
                        }
                    } else {
                        if (imageObject == null) {
                            // imageObjectがnullの場合、無効アイテムを作るだけ
                            makeUnknownItemView(vh);
                        } else {
                            // 取得したイメージオブジェクトの情報をViewHolderにセットしていく
                            // サムネイル画像ファイルが無ければ灰色のイメージをセットする
                            if (imageObject.getThumbnailPath() == null) {
                                if (viewStatus == ViewStatus.NEUTRAL) {
                                    vh.imgPicture.setImageBitmap(graySquareThumbnail);
                                } else {
                                    vh.imgPicture.setImageBitmap(grayLandscapeThumbnai);
                                }
                            } else {
                                // サムネイルの設定
                                if (vh.setBitmap != null) {
                                    vh.imgPicture.setImageBitmap(null);
                                    vh.setBitmap.recycle();
                                    vh.setBitmap = null;
                                }

                                Bitmap bmp = null;
                                // Inside a group the preview is tried first. A PullCancel preview
                                // is cleared in DataManager, then the thumbnail is the fallback.
                                // If that also fails, the object becomes UNKNOWN_DATA and a
                                // default image is shown.
                                if (dataManager.getGroupedObjIdActionInfo() == DataType.GET_GROUPED_IMAGE) {
                                    // Normalモード
                                    String previewPath = imageObject.getPreviewPath();
                                    if (null != previewPath && previewPath.equals("PullCancel")) {
                                        if (DEBUG) Log.d("PullMultiImageActivity",
                                                "ImageAdapter.getView previewPath.equals(DataType.PULL_CANCEL) : " + previewPath);
                                        dataManager.addPrevImageObject(null, imageObject);
                                        previewPath = null;
                                    }

                                    if (null != previewPath) {
                                        bmp = BitmapFactory.decodeFile(previewPath);
                                    }
                                }
                                if (null == bmp) {
                                    // ファイルが読み込めなかったときにサムネイルを使う
                                    bmp = BitmapFactory.decodeFile(imageObject.getThumbnailPath());
                                }
                                if (null == bmp) {
                                    dataManager.setImageObjectType(DataType.UNKNOWN_DATA, imageObject.getId());

                                    // 読み込めなかった場合にサムネイルなしを表すデフォルト画像をセットする
                                    bmp = CmnUtil.getResourcesBitmap(getResources(), R.drawable.acwcm_13, true);
                                }
                                vh.imgPicture.setImageBitmap(bmp);
                                vh.setBitmap = bmp;
                            }

                            // setup Grid layer view
                            if (gridItemId == R.layout.pull_multiimage_griditem
                                    && vh.imgBase != null) {
                                // A normal cell gets the plain shadow or a group frame. The large
                                // cell is sized from the picture just set.
                                if (!grouped) {
                                    setupNormalGridItem(v, vh);
                                } else {
                                    setupGroupedGridItem(v, vh, imageObject, numofSelectedChildren);
                                }
                            } else if (gridItemId == R.layout.pull_multiimage_large_griditem) {
                                setupLargeGridItem(v, vh);
                            }

                            // Decorations and the check mark are redrawn for each bind, because a
                            // recycled cell still shows the previous object's state.
                            updateIconDecorator(getApplicationContext(), vh, imageObject, numofSelectedChildren);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (DEBUG) Log.e("PullMultiImageActivity", "ImageAdapter.getView exception message=" + e.getLocalizedMessage());
                }
            }
            return v;
        }

        /**
         * Normal cell: the shared drop-shadow bitmap sits behind, there is no group frame, and the
         * picture and decoration take the phone or tablet thumbnail size.
         */
        private void setupNormalGridItem(View v, ViewHolder vh) {
            Resources res = getResources();
            int tnWidth = 0;
            int tnHeight = 0;
            CmnInfo info = CmnInfo.getInstance();
            if (!info.isTabletDevice()) {
                tnWidth = res.getDimensionPixelSize(R.dimen.thumbnailWidth);
                tnHeight = res.getDimensionPixelSize(R.dimen.thumbnailHeight);
            } else {
                tnWidth = res.getDimensionPixelSize(R.dimen.thumbnailWidth_tablet);
                tnHeight = res.getDimensionPixelSize(R.dimen.thumbnailHeight_tablet);
            }

            // グレーベースイメージ設定
            vh.imgBase.setImageBitmap(dropShadowBitmap);
            // グループアイコンイメージ設定
            vh.imgGroupBase.setImageBitmap(null);

            // Imageview＆レイヤーのサイズ変更
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(tnWidth, tnHeight, Gravity.CENTER);
            vh.imgPicture.setLayoutParams(flp);
            vh.decorationLayer.setLayoutParams(flp);
        }

        private void setupGroupedGridItem(View v, ViewHolder vh, ImageObject imageObject, int numofSelectedChildren) {
            // Group cell: the frame image is chosen by member count, with 2 and 3 having their own
            // frames and any other count using the 4 frame. The selected variant is used when any
            // member is selected.
            if (imageObject == null) {
                if (DEBUG) Log.v("PullMultiImageActivity", "setupGroupedGridItem() imageObject is null");
            } else {
                Resources res = getResources();
                int tnWidth = 0;
                int tnHeight = 0;

                CmnInfo info = CmnInfo.getInstance();
                if (!info.isTabletDevice()) {
                    tnWidth = res.getDimensionPixelSize(R.dimen.groupedThumbWidth);
                    tnHeight = res.getDimensionPixelSize(R.dimen.groupedThumbHeight);
                } else {
                    tnWidth = res.getDimensionPixelSize(R.dimen.groupedThumbWidth_tablet);
                    tnHeight = res.getDimensionPixelSize(R.dimen.groupedThumbHeight_tablet);
                }

                // Imageview＆レイヤーのサイズ変更
                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(tnWidth, tnHeight, Gravity.CENTER);
                vh.imgPicture.setLayoutParams(flp);
                vh.decorationLayer.setLayoutParams(flp);

                // Normal用グレーベースイメージは無しにする
                vh.imgBase.setImageBitmap(null);

                // 選択アイテムか否かの判定を行う
                boolean isSelected = false;
                if (numofSelectedChildren > 0) {
                    isSelected = true;
                }

                if (imageObject.getGroupedNum() == 2) {
                    vh.imgGroupBase.setImageBitmap(isSelected ? selectedGroupThumbnailBase2 : groupThumbnailBase2);
                } else if (imageObject.getGroupedNum() == 3) {
                    vh.imgGroupBase.setImageBitmap(isSelected ? selectedGroupThumbnailBase3 : groupThumbnailBase3);
                } else {
                    vh.imgGroupBase.setImageBitmap(isSelected ? selectedGroupThumbnailBase4 : groupThumbnailBase4);
                }
            }
        }

        private void setupLargeGridItem(View v, ViewHolder vh) {
            // Sizes the cell from the drawable's aspect ratio and the screen. The long side is
            // 165/480 or 165/800 of a screen measure, the short side is scaled to the aspect, and
            // the square base is the long side plus two shadows. Example: portrait 480 by 800 with
            // a 4:3 picture gives 165 by 123.
            Drawable image = vh.imgPicture.getDrawable();
            Resources res = getResources();
            int srcTNWidth = image.getMinimumWidth();
            int srcTNHeight = image.getMinimumHeight();
            int dropShadowWidth = res.getDimensionPixelSize(R.dimen.dropShadow);
            int dropShadowColor = res.getColor(R.color.PullMultiDropShadow);
            int tnWidth = 0;
            int tnHeight = 0;
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // 画像の縦横、画面の縦横に合わせて、適正なサイズを算出
            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                if (srcTNWidth > srcTNHeight) {
                    // Landscape
                    if ((metrics.widthPixels * 800) > (metrics.heightPixels * 480)) {
                        tnWidth = (metrics.heightPixels * (480 - 315) / 800);
                        tnHeight = (tnWidth * srcTNHeight / srcTNWidth);
                    } else {
                        tnWidth = (metrics.widthPixels * (480 - 315) / 480);
                        tnHeight = (tnWidth * srcTNHeight / srcTNWidth);
                    }

                    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(tnWidth + (dropShadowWidth * 2),
                                                                tnWidth + (dropShadowWidth * 2), Gravity.CENTER);
                    vh.gridBase.setLayoutParams(flp);
                } else {
                    // Portrait
                    if ((metrics.widthPixels * 800) > (metrics.heightPixels * 480)) {
                        tnHeight = (metrics.heightPixels * (480 - 315) / 800);
                        tnWidth = (tnHeight * srcTNWidth / srcTNHeight);
                    } else {
                        tnHeight = (metrics.widthPixels * (480 - 315) / 480);
                        tnWidth = (tnHeight * srcTNWidth / srcTNHeight);
                    }

                    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(tnHeight + (dropShadowWidth * 2),
                                                                tnHeight + (dropShadowWidth * 2), Gravity.CENTER);
                    vh.gridBase.setLayoutParams(flp);
                }
            } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (srcTNWidth > srcTNHeight) {
                    // Landscape
                    if ((metrics.widthPixels * 480) > (metrics.heightPixels * 800)) {
                        tnWidth = (metrics.heightPixels * (480 - 315) / 480);
                        tnHeight = (tnWidth * srcTNHeight / srcTNWidth);
                    } else {
                        tnWidth = (metrics.widthPixels * (480 - 315) / 800);
                        tnHeight = (tnWidth * srcTNHeight / srcTNWidth);
                    }

                    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(tnWidth + (dropShadowWidth * 2),
                                                                tnWidth + (dropShadowWidth * 2), Gravity.CENTER);
                    vh.gridBase.setLayoutParams(flp);
                } else {
                    // Portrait
                    if ((metrics.widthPixels * 480) > (metrics.heightPixels * 800)) {
                        tnHeight = (metrics.heightPixels * (480 - 315) / 480);
                        tnWidth = (tnHeight * srcTNWidth / srcTNHeight);
                    } else {
                        tnHeight = (metrics.widthPixels * (480 - 315) / 800);
                        tnWidth = (tnHeight * srcTNWidth / srcTNHeight);
                    }

                    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(tnHeight + (dropShadowWidth * 2),
                                                                tnHeight + (dropShadowWidth * 2), Gravity.CENTER);
                    vh.gridBase.setLayoutParams(flp);
                }
            }

            // The shadow view wraps the picture exactly, while gridBase above is square.
            vh.imgDropShadow.setShadow(dropShadowWidth, dropShadowColor);
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(tnWidth + (dropShadowWidth * 2),
                                                        tnHeight + (dropShadowWidth * 2), Gravity.CENTER);
            vh.imgDropShadow.setLayoutParams(flp);
            flp = new FrameLayout.LayoutParams(tnWidth, tnHeight, Gravity.CENTER);
            vh.imgPicture.setLayoutParams(flp);
            vh.decorationLayer.setLayoutParams(flp);
            vh.checkmarkLayer.setLayoutParams(flp);
        }

        private void updateIconDecorator(Context c, ViewHolder vh, ImageObject imageObject, int numofSelectedChildren) {
            if (imageObject == null) {
                if (DEBUG) Log.v("PullMultiImageActivity", "updateIconDecorator() imageObject is null");
            } else {

                // Builds the decoration flags: MOVIE for four movie-like types, with RESOLUTION
                // added for MOV and MP4, RAW for CR2 and CRW, and LOCATION for geotags. The
                // checked state covers the object itself or any selected group member.
                int dataType = imageObject.getDataType();
                boolean isChecked = false;
                boolean isMOV = false;
                boolean isGroup = false;

                if ((numofSelectedChildren > 0) || (imageObject.isSelected())) {
                    // 選択中の子供を持つか、自身が選択中の場合に true になる
                    isChecked = true;
                }

                if (dataType == DataType.MOVIE_DATA ||
                        dataType == DataType.MP4_DATA ||
                        dataType == DataType.AVI_DATA ||
                        dataType == DataType.MOVTHM_DATA) {
                    isMOV = true;
                }

                // 種別
                int decorationItem = 0;
                if (isMOV) {
                    decorationItem |= ThumbnailDecorationView.DecorationViewFlg.MOVIE;
                    if (dataType == DataType.MOVIE_DATA ||
                            dataType == DataType.MP4_DATA) {
                        decorationItem |= ThumbnailDecorationView.DecorationViewFlg.RESOLUTION;
                    }
                }

                if (dataType == DataType.CR2_DATA ||
                        dataType == DataType.CRW_DATA) {
                    decorationItem |= ThumbnailDecorationView.DecorationViewFlg.RAW;
                }

                //GeoTag
                if (imageObject.getGeotag() == true) {
                    decorationItem |= ThumbnailDecorationView.DecorationViewFlg.LOCATION;
                }

                String timeString = CmnUtil.getFormattedCaptureTime(imageObject.getCaptureTime());

                vh.decorationLayer.setDecorationData(decorationItem, timeString, imageObject.getOriginalWidth(), isChecked);
                vh.decorationLayer.setVisibility(View.VISIBLE);

                // CheckMark
                int selectNumber = 0;
                // The number badge appears only on a top-grid group with selected members.
                // Example: 2 of 4 members selected shows 2.
                isGroup = ((dataManager.getGroupedObjIdActionInfo() == DataType.GET_ALL_IMAGE) && (imageObject.getGroupedNum() > 1)) ? true : false;

                if (isGroup && (numofSelectedChildren > 0)) {
                    selectNumber = numofSelectedChildren;
                }

                vh.checkmarkLayer.setCheckMarkData(imageObject.isSelected(), selectNumber);
                vh.checkmarkLayer.setVisibility(View.VISIBLE);
            }
        }

        private void makeUnknownItemView(ViewHolder vh) {
            // 不明アイテムは灰色の画像にして、装飾とチェックマークを隠す
            vh.imgPicture.setImageResource(R.drawable.acwcm_18);

            vh.decorationLayer.setVisibility(View.INVISIBLE);
            vh.checkmarkLayer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Caches a cell's views for each layout. The normal layout has base and group-frame images,
     * the large layout a grid base and a shadow view, and fields absent from a layout stay null.
     * setBitmap is the decoded bitmap this cell holds.
     */
    static class ViewHolder {
        View gridBase;
        DropShadowView imgDropShadow;
        ImageView imgBase;
        ImageView imgGroupBase;
        ImageView imgPicture;
        ThumbnailDecorationView decorationLayer;
        ThumbnailCheckMarkView checkmarkLayer;
        Bitmap setBitmap;

        public ViewHolder(View v, boolean isLarge) {
            if (isLarge == false) {
                gridBase = null;
                imgDropShadow = null;
                imgBase = (ImageView) v.findViewById(R.id.img_base);
                imgGroupBase = (ImageView) v.findViewById(R.id.img_group_base);
                imgPicture = (ImageView) v.findViewById(R.id.img_picture);
                decorationLayer = (ThumbnailDecorationView) v.findViewById(R.id.decorationLayer);
                checkmarkLayer = (ThumbnailCheckMarkView) v.findViewById(R.id.checkmarkLayer);
                setBitmap = null;
            } else {
                gridBase = (View) v.findViewById(R.id.grid_base);
                imgDropShadow = (DropShadowView) v.findViewById(R.id.img_drop_shadow);
                imgBase = null;
                imgGroupBase = null;
                imgPicture = (ImageView) v.findViewById(R.id.img_picture);
                decorationLayer = (ThumbnailDecorationView) v.findViewById(R.id.decorationLayer);
                checkmarkLayer = (ThumbnailCheckMarkView) v.findViewById(R.id.checkmarkLayer);
                setBitmap = null;
            }
        }
    }

    /**
     * Runs the pre-save checks from a message, after the button handler has returned. It holds the
     * activity weakly and does nothing once the activity is gone.
     */
    private static class SaveImageOperationHandler extends Handler {
        private final WeakReference<PullMultiImageActivity> mActivity;

        SaveImageOperationHandler(PullMultiImageActivity activity) {
            mActivity = new WeakReference<PullMultiImageActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The resize setting is refreshed from the camera before the selection is inspected.
            PullMultiImageActivity activity = mActivity.get();
            if(null != activity) {
                // リサイズ変更をチェックする
                CmnUtil.setPullResize(cameraInfo.getResize());

                // カメラのバージョンを確認
                int version = CmnUtil.parseCameraVersion(cameraInfo);
                // Turns false on the first JPEG or JPEG with CR2 item, so an empty selection stays
                // true.
                Boolean isMovieOnly = true;

                // 選択リストを取得する
                ArrayList<ImageObject> selectedObjs = activity.dataManager.getSelectedImageObject();
                // 選択した中に動画以外が含まれているか確認する
                for(ImageObject selected : selectedObjs) {
                    if((selected.getDataType() == DataType.JPEG_DATA) ||
                            (selected.getDataType() == DataType.JPEG_CR2_DATA)) {
                        isMovieOnly = false;
                        break;
                    }
                }

                // Only a selection with a still image, on a camera from VERSION_1301, asks about
                // resizing: a stored value of -1 shows the dialog, and any other value is applied
                // before the storage check.
                if (!isMovieOnly && (CameraStatusType.VERSION_1301 <= version)) {
                    // 保存処理の前にPullリサイズの設定方法を確認する。
                    if (cmnInfo.getResizeSetInfo() == -1) {
                        activity.showResizeDialog();
                    } else {
                        CmnUtil.setPullResize(cmnInfo.getResizeSetInfo());
                        activity.messageForMemorySpace();
                    }
                } else {
                    activity.messageForMemorySpace();
                }
            }
        }
    }

}
