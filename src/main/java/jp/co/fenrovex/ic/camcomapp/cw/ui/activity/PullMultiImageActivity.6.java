package jp.co.fenrovex.ic.camcomapp.cw.ui.activity;
import android.content.res.Configuration;
import android.os.Messenger;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.android.imagelink.ImageLinkService;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataManager;
import jp.co.fenrovex.ic.camcomapp.cw.data.ImageObject;
import jp.co.fenrovex.ic.camcomapp.cw.function.OPAFunction;
import jp.co.fenrovex.ic.camcomapp.cw.listener.GpsEventListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PullEventListener;
import jp.co.fenrovex.ic.camcomapp.cw.service.ImageLinkUtil;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestCommand;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestManager;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.DestinationFlag;

public class PullMultiImageActivity extends BaseActivity implements PullEventListener, GpsEventListener {

	/**
	 * Evaluated once when the class loads, so later changes to the log setting do not affect this
	 * class.
	 */
	private static final Boolean DEBUG = CmnUtil.getLogStatus();

	private static CameraInfo cameraInfo = CameraInfo.getInstance();

	private Messenger mServiceMessenger;
	DataManager dataManager = DataManager.getInstance();

	private boolean mPullEnd = false;
	private boolean mClickedFlg = false;

	public enum ViewStatus {
		NEUTRAL,
		FROM_MULTI,
		FROM_SAVING_MULTI,
		FROM_GROPUED_MULTI,
		FROM_SINGLE,
	};

	/**
	 * Save result type
	 */
	enum SaveResultType {
		SUCCESS,
		NO_SAVE,
		NO_STRAGE,
		CARD_LOCK,
		NOT_ENOUGH_CAMERA_STORAGE,
		NOT_SUPPORTED_OBJECT_FORMAT,
	};
	private SaveResultType saveResultType;

	ImageAdapter imageAdapter;
	private GridView gridView;
	private TextView topText;

	private static boolean saveMode = false;

	private static String str_imageCount;

	/**
	 * saveMode and viewStatus are static, so their values are shared by every instance and outlive
	 * any single activity instance.
	 */
	private static ViewStatus viewStatus = ViewStatus.NEUTRAL;

	private boolean obtainingIdtypeListFlag = false;

	/**
	 * When set, the next large-thumbnail request is held back until the whole id and type list has
	 * arrived.
	 */
	private boolean waitResizeProperty = false;

	/**
	 * Display buttons for OpenSaveDialog
	 * @param checked true for view mode, false for selection (save) mode
	 */
	private void displayButtons(boolean checked) {
		// In FROM_SAVING_MULTI the back button is always shown and the cancel button hidden,
		// whatever checked is.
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
			// The disconnect button is shown only in view mode, in the NEUTRAL state, with a
			// parsed camera version of at least 1301. Otherwise it is INVISIBLE, which still keeps
			// its space in the layout.
			if (CmnUtil.parseCameraVersion(cameraInfo) >= 1301) {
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

		// When checked is false in FROM_SAVING_MULTI, the menu bar is closed here. The openMenuBar
		// call below then does nothing, because the override skips that state, so the bar stays
		// closed.
		if (from_saving_multi == true) {
			closeMenuBar( -1, false);
		}
		if (checked) {
			closeMenuBar(-1, false);
		} else {
			openMenuBar(-1);
		}

		// Grid padding is adjusted only in grouped action mode 2, and only for portrait or
		// landscape. Any other orientation leaves the padding unchanged.
		if (dataManager.getGroupedObjIdActionInfo() == 2) {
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
		if(viewStatus != ViewStatus.FROM_SAVING_MULTI){
			super.openMenuBar(bottombar);
		}
	}

	/**
	 * Enable or disable the menu bar buttons depending on the current selection
	 */
	@Override
	protected void updateMenuBarButtonStatus() {
		int selectCount = 0;
		if(DEBUG) Log.v("PullMultiImageActivity","updateSaveModeButtonStatus SelectCount = " + dataManager.getSelectCount());
	
		// Any exception is only logged, so the buttons keep whatever enabled state they had
		// before.
		try {
			selectCount = dataManager.getSelectCount();
			boolean state = (selectCount > 0);

			ArrayList<ImageObject> checkObj = dataManager.getSelectedImageObject();
			
			Button shareSingle = (Button) findViewById(R.id.share_actionbutton);
			if (null != shareSingle) {
				boolean isIncludingMOV = false;
				for( ImageObject obj : checkObj ){
					if( obj.getDataType() == 2 ){
						isIncludingMOV = true;
						break;
					}
				}
				// Sharing needs at least one selected object, no mixed data types, no object of
				// data type 2, and at most 30 objects. For example, 31 selected images disable it.
				setEnabledForMenuBarButton((state && !checkMixedDataTypeSelection() && !isIncludingMOV && selectCount <= 30), shareSingle, R.id.share_actionbutton_frame);
			}

			ImageButton ViewImage = (ImageButton) findViewById(R.id.opa_actionbutton);
			if (null != ViewImage) {
				boolean opaEnabled = state;
				if( opaEnabled ){
					// enabled only when every selected object is of data type 1 or 5
					for( ImageObject obj : checkObj ){
						if( obj.getDataType() != 1 && obj.getDataType() != 5 ){
							opaEnabled = false;
							break;
						}
					}
				}
				setEnabledForMenuBarButton(opaEnabled, ViewImage, R.id.opa_actionbutton_frame);
			}
			
			View button = findViewById(R.id.save_actionbutton);
			if (null != button) {
				// Save depends only on the selection being non-empty, not on data types.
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

		// Stays null, and is returned as null, when not in save mode.
		View menubar = null;
		int layoutId;

		boolean is4butons = false;

		// The layout depends only on whether the OPA app is installed. Both destination branches
		// choose between the same two layouts.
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
					layoutId = R.layout.parts_bottom_menubar_share_save;
					menubar = makeMenuBar(holder, layoutId);
				} else {
					layoutId = R.layout.parts_bottom_menubar_share_opa_save;
					menubar = makeMenuBar(holder, layoutId);
				}
			}
		} 

		int buttonImageHeight;

		// is4butons is never set to true here, so the default image height is always used.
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
		try {
			if (saveMode) {
				if (selectCount == 0) {
					topText.setText(R.string.PullImage_NavigationBar_SelectImageTitle);
				} else {
					// For example, with 3 selected this shows the count label, a space, then "3".
					String wk = getString(R.string.PullImage_NavigationBar_SelectImageCount) + " " + selectCount;
					topText.setText(wk);
				}
			} else {
				// Outside save mode, grouped action mode 1 shows the camera name. Any other value
				// shows the group title.
				if (dataManager.getGroupedObjIdActionInfo() == 1) {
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
		boolean ret = true;

		if (DEBUG) Log.i("PullMultiImageActivity", "dispatchKeyEvent()");

		// Menu and back are handled only on key release and only while in the foreground. Menu
		// toggles between save and view mode but is ignored in FROM_SAVING_MULTI.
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

		RequestCommand.RequestSrcType src = request.getRequestSrc();
		// End-of-pull accepts this screen's own source or OTHERS. The count, list and thumbnail
		// notifications below accept only this screen's own source.
		if (src == getRequestSrcType() || src == RequestCommand.RequestSrcType.OTHERS) {
			// Continued
		} else {
			if (DEBUG) Log.e("PullMultiImageActivity", "pullEndNotify request src is invalid. : " + src);
			return;
		}

		// The order here is: mark the pull as ended, reset state, cancel pending image link
		// requests, and only then show the splash screen and finish.
		mPullEnd = true;
	
		resetState();
		if (DEBUG) Log.i("PullMultiImageActivity", "pullEndNotify :called resetState ");

		// Request to the library to cancel requests
		RequestManager.cancelRequestForImageLink(mServiceMessenger);

		SplashActivity.showSplashActivity(this, 3);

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
		if (src == getRequestSrcType()) {
			// Continued
		} else {
			if (DEBUG) Log.e("PullMultiImageActivity", "imageCountNotify request src is invalid. : " + request);
			return;
		}

		try {
			// The title is refreshed here only while in save mode with nothing selected.
			if (saveMode && dataManager.getSelectCount() == 0) {
				setBarState(dataManager.getSelectCount());
			}

			// The list is sized for count objects before the new adapter is attached, so the grid
			// is rebuilt over the new list.
			dataManager.prepareEmptyImageObject(count);

			// A fresh adapter replaces the old one on every count notification.
			imageAdapter = new ImageAdapter(this);
			gridView.setAdapter(imageAdapter);

			// Move the selection to the end of the grid.
			gridView.setSelection(gridView.getCount());

			if (!saveMode) {
				final int ICON_SIZE = 0;
				// The toast reports the size of the current image list, not the count argument.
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

		// Marks the id and type list as complete.
		obtainingIdtypeListFlag = false;

		// The deferred request runs once. The flag is cleared first so a repeated end notification
		// does not request again.
		if (waitResizeProperty) {
			waitResizeProperty = false;
			if (dataManager.getGroupedObjIdActionInfo() == 2) {
				requestNextLargeThumbnail();
			}
		}

		try {
			// Listeners are attached only after the complete id and type list has arrived.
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

			// In grouped mode the grouped multi list is sized instead of the plain object list.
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
			// The list matching the current action mode is filled first. The other list is updated
			// only when that first call returns 1.
			if (dataManager.getGroupedObjIdActionInfo() == 1) {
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
			// Reset on every notification so an earlier error result does not carry over. The
			// error branches below overwrite it.
			saveResultType = SaveResultType.SUCCESS;
			
			// Only status 1 with a start index other than -1 is treated as a result. Any other
			// combination is reported as a lost device.
			if ((cameraInfo.getStatus() == 1) && (startIndex != -1)) {
				// -99: range of index of the acquired image is incorrect
				if (startIndex == -99) {
					if (DEBUG) Log.i("PullMultiImageActivity", "thumbnailListNotify() index error");
					CmnUtil.resetSaveCount();
				} else if (startIndex == -3) {// no strage
					if (DEBUG) Log.i("PullMultiImageActivity", "thumbnailListNotify() no strage");
					saveResultType = SaveResultType.NO_STRAGE;
					CmnUtil.resetSaveCount();
					CmnUtil.showMessage(this, R.string.Message_UIAlert_NoStorage, true, true);
				} else if (startIndex == -2) {// no directory
					if (DEBUG) Log.i("PullMultiImageActivity", "thumbnailListNotify() no directory");
					saveResultType = SaveResultType.NO_SAVE;
					CmnUtil.resetSaveCount();
					CmnUtil.showMessage(this, R.string.Message_UIAlert_SaveImageFailedAll, true, true);
				} else {
					imageAdapter.notifyDataSetChanged();
					if (CmnUtil.getThmFlag() && CmnUtil.getNoSaveChange()) {
						// set disconnect
						ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
					}

					// In grouped action mode 2, each finished batch starts the next
					// large-thumbnail request. largeThumbnailNotify keeps that chain going.
					if (dataManager.getGroupedObjIdActionInfo() == 2) {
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

		// May be null when objId is not known to the data manager. That case is logged and nothing
		// further is requested.
		ImageObject imgObj = dataManager.getImageObject(objId);

		if (cameraInfo.getStatus() == 1) {
			if (cameraInfo.getStatus() == 0){
				if(DEBUG) Log.i("PullMultiImageActivity", "largeThumbnailNotify() CameraStatusType.STOP");

			} else if (imgObj == null) {
				if(DEBUG) Log.e("PullMultiImageActivity", "largeThumbnailNotify() ImageObject is null");

			} else if (path.equals("PullCancel")) {
				if(DEBUG) Log.i("PullMultiImageActivity", "largeThumbnailNotify() cancel");
			} else {

				if (dataManager.getGroupedObjIdActionInfo() == 2) {
					// The preview is stored before the next request and the grid refresh, so the
					// refresh already includes it.
					dataManager.addPrevImageObject(path, index, objId);

					requestNextLargeThumbnail();

					imageAdapter.notifyDataSetChanged();
				}
			}
		} else {
			// Any status other than 1 is treated as the camera having gone away.
			if(DEBUG) Log.i("PullMultiImageActivity", "largeThumbnailNotify() dis connect");
			ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
		}
	}

}
