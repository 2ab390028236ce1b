package jp.co.fenrovex.ic.camcomapp.cw.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataDefine;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataManager;
import jp.co.fenrovex.ic.camcomapp.cw.data.GalleyRegistResult;
import jp.co.fenrovex.ic.camcomapp.cw.data.ImageObject;
import jp.co.fenrovex.ic.camcomapp.cw.function.OPAFunction;
import jp.co.fenrovex.ic.camcomapp.cw.function.SharingFunction;
import jp.co.fenrovex.ic.camcomapp.cw.listener.GpsEventListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PullEventListener;
import jp.co.fenrovex.ic.camcomapp.cw.service.ImageLinkThread;
import jp.co.fenrovex.ic.camcomapp.cw.service.ImageLinkUtil;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestCommand;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestManager;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.HorizontalProgressDialog;

//**************************************************
//Main class
//**************************************************

public class PullMultiImageActivity extends BaseActivity implements PullEventListener, GpsEventListener{


    private static final Boolean DEBUG = CmnUtil.getLogStatus();
    private static CameraInfo cameraInfo = CameraInfo.getInstance();
    DataManager dataManager = DataManager.getInstance();
    ImageAdapter imageAdapter;

    // save
    private static boolean saveMode = false;
    private HorizontalProgressDialog progressDialog;
    private boolean ignoreDismissReset = false;

    // Save Image
    private boolean canceled = false;
    private boolean clickedButtonFlg;
    private boolean errorData = false;
    private int progressCnt = 1;
    private int saveFirstVisibleItem = 0;
    private int saveVisibleItemCount = 0;
    private boolean nextSave = false;
    private ArrayList<GalleyRegistResult> savedPathList = new ArrayList<>();
    private ArrayList<ImageObject> savedImgObjList = new ArrayList<>();
    private String lastSavedPath;
    enum SaveResultType {SUCCESS, NO_SAVE, NO_STRAGE, CARD_LOCK, NOT_ENOUGH_CAMERA_STORAGE, NOT_SUPPORTED_OBJECT_FORMAT}
    private SaveResultType saveResultType;
    enum SaveFunctionType {SAVE, SHARING, CIG}
    private SaveFunctionType currentSaveFunctionType;

    //For Handler
    private Context mContext;
    private Messenger mServiceMessenger;
    private CancelOperationHandler mCancelHandler = null;

    // Progress control
    private boolean mClickedFlg = false;
    private boolean mCancelClickedFlg = false;

    //**************************************************
    //Cancel Operation Handler
    //**************************************************

    private static class CancelOperationHandler extends Handler {
        /**
         * Held weakly so queued messages do not keep a finished activity alive.
         */
        private final WeakReference<PullMultiImageActivity> mActivity;

        CancelOperationHandler(PullMultiImageActivity activity) {
            mActivity = new WeakReference<PullMultiImageActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg ) {
            PullMultiImageActivity activity = mActivity.get();
            if (activity != null) {
                // arg1 0 clears mClickedFlg; any other value sets it.
                if(msg.arg1 == 0) {
                    activity.mClickedFlg = false;
                } else {
                    activity.mClickedFlg = true;
                }
                activity.setBarState(activity.dataManager.getSelectCount());
                activity.updateMenuBarButtonStatus();
                activity.imageAdapter.notifyDataSetChanged();
            }
        }
    }

    //**************************************************
    //[Save] save Image
    //**************************************************
    private void saveImage() {

        if (saveMode) {

            savedPathList.clear();
            savedImgObjList.clear();
            try{

                // Re-entry guard. It is cleared by savePostprocess, the early disconnect return
                // and the outer catch; any new exit path must clear it too.
                if (clickedButtonFlg) {
                    if(DEBUG){
                        Log.i("PullMultiImageActivity", "saveImage() clickedButtonFlg=true");
                    }
                    return;
                }

                clickedButtonFlg = true;

                // The three folders are ensured before any image is requested.
                CmnUtil.existsDirectory(DataDefine.getPathThumbnail());
                CmnUtil.existsDirectory(DataDefine.getPathPreview());
                CmnUtil.existsDirectory(DataDefine.getPathOriginal());

                // Bails out before onCameraBusy and before the dialog exists, so savePostprocess
                // will not run; clickedButtonFlg must be cleared here by hand.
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

                progressDialog = new HorizontalProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMessage("");
                progressDialog.setCanceledOnTouchOutside(false);
                // The bar counts 100 steps per image while the text counts whole images. With 3
                // selected the bar max is 300 and the text shows 1 of 3.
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

                        // Only set true in onShow and cleared after one cancel, so the button acts
                        // once per shown dialog and does nothing before the dialog is up.
                        if(mCancelClickedFlg){
                            if(DEBUG){
                                Log.i("PullMultiImageActivity", "progressDialog.onClick() Cancel!!!");
                            }
                            RequestCommand searchCommand = ImageLinkThread.getmRequestManager().searchQueuedMessage(10, 0);

                            // Save Image Cancel
                            RequestManager.cancelRequestForImageLink(mServiceMessenger);

                            // A request still in the queue will never send its notification once
                            // cancelled, so originalImageNotify is called here with an empty path
                            // instead. Otherwise the visible range is handed to
                            // callPullCancelWait.
                            if(searchCommand != null){
                                if(DEBUG){
                                    Log.e("PullMultiImageActivity", "originalImageNotify will not be called.");
                                }
                                originalImageNotify(searchCommand, "");
                            }
                            else{
                                // Inclusive range of the visible items; first visible 4 with 6
                                // visible gives 4 to 9.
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
                        // Only the key release is handled, so one press cancels once.
                        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {

                            if (saveMode) {

                                // Save Image Cancel
                                RequestManager.cancelRequestForImageLink(mServiceMessenger);

                                // Save Image Flag Change
                                canceled = true;
                            }
                        }

                        // Not consumed, so the dialog still gets its default back-key handling
                        // after the cancel request is sent.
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
                		// Each showing starts with the dismiss reset enabled and the camera
                		// blocked.
                		ignoreDismissReset = false;
                		CmnUtil.setBlockCameraStatus(true);
                		mCancelClickedFlg = true;
                	}
                });
                }

                final Handler handler = new Handler() {

                    @Override
                    public void handleMessage(Message msg) {

                        if(DEBUG)Log.v("PullMultiImageActivity", "handler.handleMessage(msg.arg1:" + msg.arg1 + ") saveResult=" + String.valueOf(saveResultType) + ", canceled=" + canceled);

                        try {

                        // These alerts are shown on every message, whatever arg1 holds, and reset
                        // the save counter.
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

                            // Raised before dismiss() so that savePostprocess, run from the
                            // dismiss listener, leaves camera blocking alone; this handler sets
                            // the block status itself further down.
                            ignoreDismissReset = true;
                            try {

                            progressDialog.dismiss();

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
                            // The fourth showSaveEnd argument is true only for the plain SAVE
                            // function. The other branch also refreshes the visible range through
                            // callPullCancelWait.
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
                            // Camera stays blocked while sharing or the OPA screen starts, and is
                            // released after.
                            CmnUtil.setBlockCameraStatus(true);

                            if (result) {

                                // typeList follows the order of savedImgObjList, not
                                // savedPathList.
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
                                    if (SharingFunction.shareFile(PullMultiImageActivity.this, cameraInfo, savePathList, typeList)) {
                                        SharingFunction.disconnectEasyAPConnectionForSharing(cameraInfo, false, PullMultiImageActivity.this);
                                    }
                                } else if (currentSaveFunctionType == SaveFunctionType.CIG) {
                                    final ArrayList<String> savePathList = new ArrayList<String>();
                                    for (GalleyRegistResult realPath : savedPathList) {
                                        savePathList.add(realPath.getPath());
                                    }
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

                        // Cleared after every message, including after an exception.
                        mClickedFlg = false;
                    }
                };
 
                // Per-run state is reset before the worker starts so flags from an earlier save
                // cannot end this one early.
                CmnUtil.setNoSaveChange(false);
                CmnUtil.setPullSave(true);

                canceled = false;
                nextSave = false;

                saveResultType = SaveResultType.SUCCESS;

                try{
                    // Created once and reused across saves.
                    if (mCancelHandler == null) {
                        mCancelHandler = new CancelOperationHandler(this);                    
                    }
                } catch(Exception e) {
                    e.printStackTrace();

                    if (DEBUG) {
                        Log.e("PullMultiImageActivity", "CancelOperationHandler exception message=" + e.getLocalizedMessage());
                    }
                }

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

                            // The total is set once, before any item is requested.
                            CmnUtil.setTotalSaveCount(imageObjectList.size());
                            for (int i = 0; i < imageObjectList.size(); i++) {
                                // arg1 is always 0, which is the only value the UI handler acts on
                                // for finishing up.
                                Message obtainMessage = handler.obtainMessage();
                                obtainMessage.arg1 = 0;

                                // Wait until saving is allowed; give up when the camera is disconnected
                                while (!CmnUtil.getThmFlag()) {
                                    // Same status check as after each item, so a lost camera does
                                    // not leave this wait running forever.
                                    if (cameraInfo.getStatus() != 1) {

                                        CmnUtil.updateErrorSaveCount(false, false);

                                        if(DEBUG){
                                            Log.v("PullMultiImageActivity", "run() get thumbnail disconnect");
                                        }

                                        handler.sendMessage(obtainMessage);
                                        return;
                                    }
                                }

                                Message getImageMsg = Message.obtain();
                                getImageMsg.what = 10;
                                getImageMsg.arg1 = 0;
                                // The request carries the image id in arg2; searchQueuedMessage in
                                // the cancel button looks for the same what and arg1 values.
                                getImageMsg.arg2 = imageObjectList.get(i).getId();

                                if(DEBUG){
                                    Log.i("PullMultiImageActivity", "run() save start[" + i + "] getImageMsg.arg2=" + getImageMsg.arg2);
                                }

                                try {
                                    RequestCommand.RequestSrcType requestSrcType = getRequestSrcType();
                                    RequestManager.sendRequestForImageLink(messenger, PullMultiImageActivity.this,requestSrcType,getImageMsg);

                                    // 1-based for display; i = 0 shows 1.
                                    progressCnt = i + 1;

                                    progressDialog.setTextProgress(progressCnt);

                                    // nextSave is raised outside this loop when the current
                                    // request finishes and is lowered again after each item, so
                                    // each selected image is requested only after the previous one
                                    // has completed.
                                    while (!nextSave) {
                                        // wait
                                    }

                                    // Any status other than 1 ends the run here after each item;
                                    // the save count is reset and the UI handler finishes.
                                    if (cameraInfo.getStatus() != 1) {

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

                                        // Both paths end in savePostprocess. A non-SUCCESS result
                                        // goes through dismiss() and the dismiss listener; SUCCESS
                                        // calls it directly without dismissing.
                                        if(saveResultType != SaveResultType.SUCCESS){
                                            progressDialog.dismiss();
                                        }
                                        else
                                        {
                                            savePostprocess();
                                        }

                                        // arg1 0 makes CancelOperationHandler clear mClickedFlg
                                        // and refresh the bar and list on its own thread.
                                        if(mCancelHandler != null){
                                            Message teMsg = Message.obtain();
                                            teMsg.arg1 = 0;
                                            mCancelHandler.sendMessage(teMsg);
                                        }

                                        return;
                                    }

                                    // errorData false means the item counts as saved. The object
                                    // is recorded and deselected even when lastSavedPath is null
                                    // or saveFile returns empty, so savedImgObjList can hold more
                                    // entries than savedPathList.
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
                                        imageObjectList.get(i).setSelected(false);
                                    }

                                    gettingPhase = GettingPhase.NEUTRAL;
                                    boolean isMovie = false;

                                    ImageObject imageObj = imageObjectList.get(i);
                                    // Data types 2 and 128 are counted as movies in the save
                                    // tally.
                                    isMovie = ((imageObj.getDataType() == 2) ||
                                              (imageObj.getDataType() == 128));
									CmnUtil.updateErrorSaveCount(!errorData, isMovie);

									// The finishing message goes out only after the last item,
									// e.g. the third of 3, with a 300 ms pause first. A disconnect
									// also sends it early.
									if(progressCnt == imageObjectList.size()){
                                    // final message 
										Thread.sleep(300);
										handler.sendMessage(obtainMessage);
									}
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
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

                // Shown after the worker starts. Cancel stays inert until onShow sets
                // mCancelClickedFlg.
                progressDialog.show();
            } catch(Exception e) {
                // Lets the user start another save after a setup failure.
                clickedButtonFlg = false;

                e.printStackTrace();

                if (DEBUG) {
                    Log.e("PullMultiImageActivity", "saveImage exception message=" + e.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * Runs from the dismiss listener and from the cancelled worker. It always clears
     * clickedButtonFlg and calls onCameraReady, pairing with onCameraBusy in saveImage.
     */
    private void savePostprocess() {
		if (DEBUG) {
			Log.v("PullMultiImageActivity", "savePostprocess()");
		}

	    // The alert's last argument is false here but true in the UI handler.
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
	
		// Skipped when the UI handler or a storage alert above has already taken over the block
		// status.
		if (!ignoreDismissReset) {
			CmnUtil.setBlockCameraStatus(false);
		}
		clickedButtonFlg = false;
	
		// カメラの接続が切れていれば、接続が切れたことを認識させる
		if (cameraInfo.getStatus() != 1) {
		
		    if(DEBUG){
		        Log.v("PullMultiImageActivity", "progressDialog.setOnDismissListener dis connect");
		    }
		
		    ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
		}

		// Release the blocking of camera operation
	    ImageLinkUtil.onCameraReady();		
	}
}
