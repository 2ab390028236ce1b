package jp.co.fenrovex.ic.camcomapp.cw.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.View;
import android.widget.GridView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataManager;
import jp.co.fenrovex.ic.camcomapp.cw.data.ImageObject;
import jp.co.fenrovex.ic.camcomapp.cw.listener.GpsEventListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PullEventListener;
import jp.co.fenrovex.ic.camcomapp.cw.service.ImageLinkUtil;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestCommand;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestManager;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;

public class PullMultiImageActivity extends BaseActivity implements PullEventListener,
        GpsEventListener {

    private static final Boolean DEBUG = CmnUtil.getLogStatus();
    /**
     * Static, so the mode is shared by every instance and outlives this one; resetState() is the
     * only place shown that clears it.
     */
    private static boolean saveMode = false; // false:viewMode, true:saveMode

    enum ActivityStatus {
        NEUTRAL,                            // normal
        TRANSITIONING_BACK                  // transitioning back to previous activity
    }
    public enum ViewStatus {
        NEUTRAL,                            // neutral
        FROM_MULTI,                         // from "multi image" activity
        FROM_SAVING_MULTI,                  // from "saving multi image" activity
        FROM_GROPUED_MULTI,                 // from "grouped multi image" activity
        FROM_SINGLE,                        // from "single image" activity
    }
    /**
     * Static on purpose: backToPullMultiTopActivity() sets it just before relaunching this class,
     * and the new instance reads the same field.
     */
    private static ViewStatus viewStatus = ViewStatus.NEUTRAL;
    private Messenger mServiceMessenger;

    private static CameraInfo cameraInfo = CameraInfo.getInstance();

    ImageAdapter imageAdapter;

    DataManager dataManager = DataManager.getInstance();
    
    private Context mContext;
	
	private GridView gridView;
    // フォトビューワー表示完了フラグ
    private boolean mPullEnd = false;
    
    // イベント 処理の重複防止用フラグ
    private boolean mClickedFlg = false;
    
    private int prevPullMultiIndex = 0;

    /**
     * In save mode the NEUTRAL and FROM_MULTI cases only leave save mode instead of navigating;
     * FROM_SAVING_MULTI and FROM_SINGLE navigate whatever the mode.
     */
    private void back() {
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
            // The statics are reset before finish() so the next instance does not inherit this
            // one's view status, save mode or selection.
            mClickedFlg = false;
			mPullEnd = true;
			dataManager.setGroupedObjIdActionInfo(1);
			dataManager.setPullMultiIndex(prevPullMultiIndex);
            resetState();
            finish();
            overridePendingTransition(R.anim.from_left, R.anim.to_right);
        }
    }

    /**
     * Ignored while in the background or while the click guard is set, so repeated back presses
     * start at most one relaunch.
     */
    private void backToPullMultiTopActivity() {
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
		// The guard is set before the cancel and relaunch so a re-entrant call is dropped; it is
		// cleared right after startActivity(), which returns without waiting for the new screen.
		mClickedFlg = true;
        // cancel download request
        RequestManager.cancelRequestForImageLink(mServiceMessenger);
        // 表示画面切替
        dataManager.setGroupedObjIdActionInfo(1);
        // This must be assigned before startActivity(), because CLEAR_TOP brings back an instance
        // of this same class and that instance reads the static.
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
        // No preview requests are made while the action info is 1.
        if(dataManager.getGroupedObjIdActionInfo() == 1) {
            return;
        }
        // One thumbnail path still null cancels the request, so previews are fetched only after
        // the whole list has thumbnails.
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
        // Picks the first item without a preview, so previews arrive in list order, one request
        // per call.
        for(int idx = 0; idx < imageList.size(); idx++) {
            ImageObject wrk = imageList.get(idx);
            if(wrk.getPreviewPath() == null) {
                imageObject = wrk;
                break;
            }
        }
        if(imageObject != null) {
            // Any status other than 1 reports the device as gone and sends nothing.
            if (cameraInfo.getStatus() != 1) {
                if (DEBUG) {
                    Log.i("PullMultiImageActivity", "requestNextLargeThumbnail() dis connect");
                }
                ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
                return;
            }
            if (cameraInfo.getStatus() == 0) {
                if (DEBUG) {
                    Log.i("PullMultiImageActivity", "requestNextLargeThumbnail() CameraStatusType.STOP");
                }
                return;
            }

            Message msg = Message.obtain();
            msg.what = 10;
            msg.arg1 = 3;
            // arg2 carries the id of the item chosen above.
            msg.arg2 = imageObject.getId();
            Messenger messenger = ImageLinkUtil.getServiceMessenger();
            RequestCommand.RequestSrcType requestSrcType = getRequestSrcType();
            RequestManager.sendRequestForImageLink(messenger, this, requestSrcType, msg);
        }
    }

    /**
     * Returns null when the pull multi index is not below groupedList.length.
     */
    private ArrayList<ImageObject> getCurrentImageList() {
        ArrayList<ImageObject> imageList = null;
        if(dataManager.getGroupedObjIdActionInfo() == 1) {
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
        boolean result = false;
        // Type 2 counts only when MOV is available and type 128 only when MP4 is available; every
        // other type gives false.
        int dataType = imageObject.getDataType();

        // 指定ファイルが動画で利用可能なら動画選択可能
        if ((dataType == 2 &&
             CmnUtil.isMOVAvailable(mContext)) ||
            (dataType == 128 &&
             CmnUtil.isMP4Available(cameraInfo))) {
            result = true;
        }
        return result;
    }

    /**
     * Counts selected members of the group at position. It is nonzero only when the action info is
     * 1 and that item has more than one grouped member; a negative position gives 0.
     */
    private int countSelectedChild(int position) {

        int count = 0;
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

    /**
     * True when any selected item lies outside the type group of the first selected item. The
     * groups are {1,5}, {2,128} and {4,8}. If the first type is in none of them the result stays
     * false, and fewer than two selections also give false.
     */
    private boolean checkMixedDataTypeSelection() {

        boolean result = false;

        ArrayList<ImageObject> selectedList = dataManager.getSelectedImageObject();

        if (selectedList != null && selectedList.size() > 1) {
            int dataType = selectedList.get(0).getDataType();
            int selectedDataType;

            // every selected item must belong to the same data type group as the first one
            for (int i = 1; i < selectedList.size(); i++) {
                selectedDataType = selectedList.get(i).getDataType();

                if (dataType == 1 || dataType == 5) {
                    if (selectedDataType != 1 &&
                        selectedDataType != 5) {
                        result = true;
                        break;
                    }
                } else if (dataType == 2 ||
                           dataType == 128) {
                    if (selectedDataType != 2 &&
                        selectedDataType != 128) {
                        result = true;
                        break;
                    }
                } else if (dataType == 4 ||
                           dataType == 8) {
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
        // An action info of 1 selects PULLMULTI; every other value selects PULLGROUPMULTI.
        return (dataManager.getGroupedObjIdActionInfo() == 1)
                ? RequestCommand.RequestSrcType.PULLMULTI : RequestCommand.RequestSrcType.PULLGROUPMULTI;
    }

    /**
     * Static with a weak reference so queued messages do not keep the activity alive; messages
     * that arrive after it is collected are ignored.
     */
    private static class CancelOperationHandler extends Handler {
        private final WeakReference<PullMultiImageActivity> mActivity;

        CancelOperationHandler(PullMultiImageActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PullMultiImageActivity activity = mActivity.get();
            if (activity != null) {
                // An arg1 of 0 releases the click guard; any other value keeps further clicks
                // blocked.
                if(msg.arg1 == 0) {
                	activity.mClickedFlg = false;
                }
                else {
                    activity.mClickedFlg = true;
                }
                //メニュー・選択状態など復旧
                activity.setBarState(activity.dataManager.getSelectCount());
                activity.updateMenuBarButtonStatus();
                activity.imageAdapter.notifyDataSetChanged();
            }
        }
    }
}
