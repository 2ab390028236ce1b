package jp.co.fenrovex.ic.camcomapp.cw.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataManager;
import jp.co.fenrovex.ic.camcomapp.cw.data.GalleyRegistResult;
import jp.co.fenrovex.ic.camcomapp.cw.data.ImageObject;
import jp.co.fenrovex.ic.camcomapp.cw.listener.GpsEventListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PullEventListener;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestManager;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.DialogManager;
import jp.co.fenrovex.ic.camcomapp.cw.util.HorizontalProgressDialog;
import jp.co.fenrovex.ic.camcomapp.cw.util.ResizeDialogManager;

public class PullMultiImageActivity extends BaseActivity implements PullEventListener, GpsEventListener{
	static final private String TAG = "PullMultiImageActivity";

	enum ActivityStatus {
		NEUTRAL,
		TRANSITIONING_BACK
	};

	/**
	 * Posts selection-state updates to the grid from outside the activity. It holds the activity
	 * only weakly so a queued message does not keep a finished activity alive, and messages that
	 * arrive after it is collected are dropped.
	 */
	private static class CancelOperationHandler extends Handler {
		private final WeakReference<PullMultiImageActivity> mActivity;
		CancelOperationHandler(PullMultiImageActivity activity) {
			mActivity = new WeakReference<PullMultiImageActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			PullMultiImageActivity activity = mActivity.get();
			if (activity != null) {
				// An arg1 of 0 lifts the tap block; any other value sets it, so grid taps are
				// ignored until a later message clears it.
				if(msg.arg1 == 0){
					activity.mClickedFlg = false;
				}else{
					activity.mClickedFlg = true;
				}

				// The bar, menu buttons and cells are redrawn on every message, because the
				// selection count may have changed while taps were blocked.
				activity.setBarState(activity.dataManager.getSelectCount());

				activity.updateMenuBarButtonStatus();

				activity.imageAdapter.notifyDataSetChanged();
			}
		}
	};

	enum SaveFunctionType {
		SAVE,
		SHARING,
		CIG
	};

	enum SaveResultType {
		SUCCESS,
		NO_SAVE,
		NO_STRAGE,
		CARD_LOCK,
		NOT_ENOUGH_CAMERA_STORAGE,
		NOT_SUPPORTED_OBJECT_FORMAT
	}

	public enum ViewStatus{
		NEUTRAL,
		FROM_MULTI,
		FROM_SAVING_MULTI,
		FROM_GROPUED_MULTI,
		FROM_SINGLE
	};

	private static final Boolean DEBUG = CmnUtil.getLogStatus();
	private static CmnInfo cmnInfo = CmnInfo.getInstance();
	private static CameraInfo cameraInfo = CameraInfo.getInstance();
	private static boolean saveMode=false;
	private static int savePullMultiFirstVisibleItem=0;
	private static int savePullMultiVisibleItemCount=0;
	private static String str_imageCount;
	private static String str_NotSupportImage;
	private static String str_TooManyImages;
	private static int columnsNumForRestore = 4;
	private static long lastSnedTime = -1;
	private static boolean homeFlg;
	private static ViewStatus viewStatus = ViewStatus.NEUTRAL;

	private static final int VERTICAL_STANDARD_RESOLUTION = 800;
	private static final int HORIZONTAL_STANDARD_RESOLUTION = 480;
	private static final int GROUPED_THUMBNAIL_STANDARD_PIXEL = 165;
	private static final int MAX_SELECT_IMAGES = 50;
	private static final int MAX_SELECT_IMAGES_SHARING = 30;
	private static final int LANDSCAPE_COLUMNNUMBER_LARGEGRIDVIEW = 3;
	private static final int LANDSCAPE_ROWNUMBER_LARGEGRIDVIEW = 2;
	private static final int PORTRAIT_COLUMNNUMBER_LARGEGRIDVIEW = 2;
	private static final int PORTRAIT_ROWNUMBER_LARGEGRIDVIEW = 3;
	private static final long GET_THUMNAIL_INTERVAL = 800;

	DataManager dataManager = DataManager.getInstance();
	ImageAdapter imageAdapter;
	private GridView gridView;

	private TextView topText;
	private Context mContext;
	private Messenger mServiceMessenger;
	private boolean clickedButtonFlg;
	private ActivityStatus currentActivityStatus;
	private boolean ignoreDismissReset = false;
	private boolean countToastShowFlag = false;
	private boolean scrollFlingFlag = false;
	private boolean createFlg = false;
	private String lastSavedPath;
	private Bitmap dropShadowBitmap;
	private SaveFunctionType currentSaveFunctionType;
	private SaveResultType saveResultType;
	private HorizontalProgressDialog progressDialog;
	private boolean obtainingIdtypeListFlag = false;
	private boolean canceled = false;
	private boolean errorData = false;

	private int progressCnt = 1;
	private int saveFirstVisibleItem = 0;
	private int saveVisibleItemCount = 0;
	private boolean nextSave = false;
	private final Handler gridHandler = new Handler();

    private DisplayMetrics metrics = new DisplayMetrics();
    private boolean firstScrollFlag = true;

	private boolean isOrientationChanged = false;

	private ArrayList<GalleyRegistResult> savedPathList = new ArrayList<GalleyRegistResult>();
	private ArrayList<ImageObject> savedImgObjList = new ArrayList<ImageObject>();


	private boolean thumChacheCompleted = false;

	private final Handler handlerPull = new Handler();
	private  final Handler mHandlerUI = new Handler();

	private CancelOperationHandler mCancelHandler = null;
	private boolean disConnectInGetView = false;
	private ResizeDialogManager mSetResizeDlg = null;

	private int saveStartIndex = -1;
	private int saveEndIndex = -1;

	private long onResumeTime = -1;
	
	private float touchUpX = -1;
	private float touchUpY = -1;
	
	private boolean mPullEnd = false;
	
	private boolean mClickedFlg = false;
	private boolean mCancelClickedFlg = false;

	private DialogManager mClickedMessageDlg = null;

	private boolean mPowerOff = false;

	private DialogManager confirmShareDlg = null;

	private int prevPullMultiIndex = 0;
	private boolean waitResizeProperty = false;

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

			if(mClickedFlg){
				if(DEBUG){
					Log.i(TAG, "gridViewItemClickListener_viewMode.onItemClick() : mClickedFlg=true");
				}
				return;
			}
			try {
				// ignore the click when the touch was released outside the tapped cell
				if(touchUpX < view.getLeft() || view.getRight() < touchUpX || touchUpY < view.getTop() || view.getBottom() < touchUpY){
					if(DEBUG){
						Log.i(TAG,"gridViewItemClickListener_viewMode.onItemClick() for S2 return");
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
				if(DEBUG){
					Log.v(TAG,"gridViewItemClickListener_viewMode:"+this+", isForeground:"+isForeground+", GET_ALL_IMAGE?"+(dataManager.getGroupedObjIdActionInfo() == 1));
				}
				// With action info 1, an entry grouping more than one image opens the group in a
				// new grid. Any other entry, or any other action info, opens the single-image
				// screen.
				if( dataManager.getGroupedObjIdActionInfo() == 1 ) {
					if(imageObject.getGroupedNum() > 1) {
						// Pending image-link requests are cancelled before the index and action
						// info are switched for the new grid.
						RequestManager.cancelRequestForImageLink(mServiceMessenger);

						dataManager.setPullMultiIndex(position);
						dataManager.setGroupedObjIdActionInfo(2);
						viewStatus = ViewStatus.FROM_MULTI;
						if(DEBUG){
							Log.i(TAG, "gridViewItemClickListener_viewMode.onItemClick viewStatus = ViewStatus.FROM_MULTI");
						}
						Intent intent = new Intent(PullMultiImageActivity.this, PullMultiImageActivity.class);
						// CLEAR_TOP relaunches this same class, so a running instance is cleared
						// instead of a second copy being stacked.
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

	private ThumbnailGridBaseView.ResizeListenerInterface resizeLister = new ThumbnailGridBaseView.ResizeListenerInterface(){

		@Override
		public void onResize() {


			// Posted rather than run inline, so the grid height is read on a later main-thread
			// turn instead of inside the resize callback.
			gridHandler.post(new Runnable() {
				@Override
				public void run() {
					int height = gridView.getHeight();

					// In save mode the menu bar's height is added, so the stored height covers
					// both the grid and the bar.
					if( saveMode ) {
						View menuBarHolder = findViewById( R.id.menuBarHolder );
						height += menuBarHolder.getHeight();
					}

					if ( currentOrientation == Configuration.ORIENTATION_PORTRAIT ) {
						CmnUtil.setHeightPortraitGridView( height );
					} else if( currentOrientation == Configuration.ORIENTATION_LANDSCAPE ) {
						CmnUtil.setHeightLandscapeGridView( height );
					}

					if( dataManager.getGroupedObjIdActionInfo() == 2 ) {
						setPaddingGroupedGridView( height );
					}

					// The grid is shown only after its height is stored and any grouped padding is
					// set, so it never appears with the old layout.
					gridView.setVisibility( View.VISIBLE );
				}
			});

		}
	};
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
				// Cells whose thumbnail path is still null cannot be selected yet.
				if(imageObject.getThumbnailPath() == null){
					if(DEBUG){
						Log.i(TAG,"gridViewItemClickListener_saveMode.onItemClick() thumnail path is null");
					}
					return;
				}

				// Checked only after the cheaper guards. The flag stays set while a limit or
				// unsupported-format dialog is open.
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
				// Items of data type 0x8000 are skipped with no message.
				if (dataType == 0x8000) {
					return;
				}
				
				
				if( dataManager.getGroupedObjIdActionInfo() == 1
						&& imageObject.getGroupedNum() > 1) {

					RequestManager.cancelRequestForImageLink(mServiceMessenger);

					dataManager.setPullMultiIndex(position);
					dataManager.setGroupedObjIdActionInfo(2);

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
					// The movie limits are computed only when the tapped item is about to be
					// selected. Deselecting is never blocked by the total-time or one-movie rules.
					int totalCaptureTime = 0;
					boolean selectedMovies = false;
					if (!imageObject.isSelected()) {
						if (!isTranscodeAvailable()) {
							// Without transcoding, the capture times of all selected movies plus
							// the new one are summed. For example, 40+40+40 already selected plus
							// 50 gives 170, which exceeds 120 but not the mode C limit of 300.
							for( ImageObject selectedImage : selectedArray) {
								if (isMovie(selectedImage)) {
									totalCaptureTime += (int) selectedImage.getCaptureTime();
								}
							}
							if (isMovie(imageObject)) {
								totalCaptureTime += (int) imageObject.getCaptureTime();
							}
						} else {
							// With transcoding, only one movie may be selected; tapping a second
							// movie sets selectedMovies.
							if (isMovie(imageObject)) {
								for (ImageObject selectedImage : selectedArray) {
									if (isMovie(selectedImage)) {
										selectedMovies = true;
									}
								}
							}
						}
					}
					// The per-movie and total time limit is 120, raised to 300 when the camera
					// reports mode C.
					int maxMovieTime = 120;
					boolean modeBOver =false;
					boolean hasModeB = cameraInfo.hasModeB();
					boolean hasModeC = cameraInfo.hasModeC();
					if(hasModeC){
						maxMovieTime = 300;
					}
					boolean digestMovie = imageObject.getDigestMovie();
					if(DEBUG){
						Log.v(TAG,"gridViewItemClickListener_saveMode.onItemClick() digestMovie="+digestMovie);
					}
					if(DEBUG){
						Log.v(TAG,"gridViewItemClickListener_saveMode.onItemClick() approxDataSize="+imageObject.getApproxDataSize());
					}
					// Under mode B or C, a single non-digest movie longer than the limit is
					// refused on its own, whatever its selection state.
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
						
					// The count limit of MAX_SELECT_IMAGES applies only to adding. An
					// already-selected item can still be deselected at the limit.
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
						// Message precedence: the one-movie message wins over the mode C message,
						// which wins over the default too-many message.
						String dispMessage = str_TooManyImages;
						if( (dataManager.getSelectCount() >= MAX_SELECT_IMAGES||modeBOver) && hasModeC) {
							dispMessage = getString(R.string.Message_UIAlert_SelectedImageTooManyImagesModeC);
						}
						if( selectedMovies ) {
							dispMessage = getString(R.string.Message_UIAlert_SelectedMovieTooMany);
						}

						// The tap block is set only if the dialog was actually created, so a
						// failed create cannot leave the grid locked. Closing the dialog clears
						// it.
						if (mClickedMessageDlg.create(PullMultiImageActivity.this,
										null,
										null, dispMessage, R.string.Common_AnyCtrl_OK, 0, true) != null) {
							mClickedFlg = true;
							if(DEBUG){
								Log.i(TAG, "gridViewItemClickListener_saveMode.onItemClick() : mClickedFlg ON");
							}
						}

					} else {

						ThumbnailDecorationView decorationLayer = (ThumbnailDecorationView)view.findViewById( R.id.decorationLayer );
						// Types 0x01 and 0x05 are always selectable. Type 0x02 needs MOV support
						// and 0x80 needs MP4 support; all others get the not-supported dialog.
						if (dataType == 0x01 || dataType == 0x05 ||
								(dataType == 0x02 && CmnUtil.isMOVAvailable(mContext)) ||
								(dataType == 0x80 && CmnUtil.isMP4Available(cameraInfo))) {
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
						// Runs after both a toggle and an unsupported-format dialog, so the count,
						// the menu buttons and every cell's check mark stay in step with the data.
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
}
