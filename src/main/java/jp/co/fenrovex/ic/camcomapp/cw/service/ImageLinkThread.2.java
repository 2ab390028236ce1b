package jp.co.fenrovex.ic.camcomapp.cw.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import jp.co.fenrovex.android.imagelink.ImageLinkService;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataManager;
import jp.co.fenrovex.ic.camcomapp.cw.data.ImageObject;
import jp.co.fenrovex.ic.camcomapp.cw.function.GpsFunctionResultReceiver;
import jp.co.fenrovex.ic.camcomapp.cw.gpsloger.GpsLogFileAnalizer;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PullEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;

public class ImageLinkThread extends Service {
    private static final Boolean DEBUG = CmnUtil.getLogStatus();
    
    private static ImageLinkService mImageLinkService = null;

    private static DataManager mDataMag = DataManager.getInstance();

    private static OutputStream mOutputStream = null;
    private static File         mFile         = null;

    /**
     * mFromIdx and mToIdx hold the next range for a thumbnail request split into chunks of 20.
     * They are static, so every instance shares them.
     */
    private static int          mOffset  = 0;
    private static int          mFromIdx = 0;
    private static int          mToIdx   = 0;
    private static CameraInfo   cameraInfo = CameraInfo.getInstance();
    private static RequestManager mRequestManager = new RequestManager();
    private static PullEventNotifier pullEvent = PullEventNotifier.getInstance();

    private GpsLogFileAnalizer.GpsInfomationData mGpsInfoDataList;
    private ImageLinkService.RetObjectData mRetObjData;
    private int mTotalFailedCount;
    private int mTotalTargetFiles;
    private int mTotalTargetObects;
    private Handler mConnectHandler = new Handler();
    private Handler mMainHandler;
    private Runnable task;
    Messenger mServiceMessenger;
    
    // loop flg
    private static boolean mLoopFlg = false;
    
    @Override
    public IBinder onBind(Intent intent) {

        // mServiceMessenger must be assigned before any client binds, otherwise this call throws
        // NullPointerException.
        return mServiceMessenger.getBinder();
    }

    @Override
    public void onDestroy() {
        if (DEBUG) {
            Log.v("ImageLinkThread", "onDestroy()");
        }

        // The pending task is removed before status is reset, so it does not run against a
        // torn-down connection.
        mConnectHandler.removeCallbacks(task);
        cameraInfo.setStatus(0);
        ImageLinkUtil.setImageLinkStatus(false);

        // App終了のタイミングでのDestroy処理
        if (CmnUtil.getAppStatus() && !isSelfRequest) {
            if (DEBUG) {
                Log.i("ImageLinkThread", "onDestroy ImageLinkUtil.mDestroyEnd");
            }
            mImageLinkService.destroy(ImageLinkUtil.mDestroyEnd);
            if (DEBUG) {
                Log.i("ImageLinkThread", "onDestroy ImageLinkUtil.mDestroyEnd end");
            }

        } else {
            if (DEBUG) {
                Log.i("ImageLinkThread", "onDestroy ImageLinkUtil.mDestroy");
            }
            mImageLinkService.destroy(ImageLinkUtil.mDestroy);
            if (DEBUG) {
                Log.i("ImageLinkThread", "onDestroy ImageLinkUtil.mDestroy end");
            }
        }
    }

    /**
     * ギャラリーリストのリクエスト処理
     * 
     * @param msg
     *        Message
     * @return void
     */
    private void dataRequestMessageProc(final Message msg) {
        String ResourceName = "ObjParsingExifHeaderList";
        int resourceKind = 1;
        int msgWhat = msg.what;
        // msg.arg1 and msg.arg2 are 1-based and inclusive, so arg1=1, arg2=30 gives fromIndex 0,
        // toIndex 29 and maxNum 30.
        final int fromIndex = msg.arg1 - 1; //Start from item 0
        final int toIndex = msg.arg2 - 1; //Start from item 0
        int maxNum = toIndex - fromIndex + 1;
        if (DEBUG) {
            Log.d("ImageLinkThread", "dataRequestMessageProc() msgWhat=" + msgWhat);
        }
        
        // Only messages 8 and 4 are split. Message 9 and any other value send the whole range in
        // one request.
        if(msgWhat == 8 ||
           msgWhat == 4){
            // request at most 20 items at a time; the rest is requested in a loop
            mLoopFlg = false;
            // A difference of 20 or more means at least 21 items. For arg1=1, arg2=30 this sends
            // items 0..19 now and sets mFromIdx 20 and mToIdx 30 for the loop. Exactly 20 items, a
            // difference of 19, go in one request.
            if ((toIndex - fromIndex) >= 20) {
                if (DEBUG) {
                    Log.d("ImageLinkThread",
                            "dataRequestMessageProc() mLoop");
                }
                
                maxNum = 20;
                mFromIdx = fromIndex + maxNum;
                mToIdx = msg.arg2;
                mLoopFlg = true;
            }
           
        }
        // Slot 0 holds the "ListNum" count and slots 1..maxNum hold
        // "ObjIDList-1".."ObjIDList-maxNum", so the array needs maxNum+1 entries.
        ImageLinkService.ExtensionalActionNameValue actionReferenceNameValue[] = new ImageLinkService.ExtensionalActionNameValue[maxNum+1];
        
        actionReferenceNameValue[0] = new ImageLinkService.ExtensionalActionNameValue("ListNum", Integer.toString(maxNum), 0L, 0);
        String keyName = "ObjIDList-";
        
        // In single-image view, except for message 9, IDs come from the grouped list starting at
        // its first entry, and fromIndex is ignored.
        if(mDataMag.getViewingSingleImageFlag() &&  msgWhat != 9){
            boolean indexCheck = true;
            ImageObject tmpImageObj = mDataMag.getImageObjectPosition(mDataMag.getPullMultiIndex());
            if(tmpImageObj == null){
                indexCheck = false;
            }else if (tmpImageObj.getGroupedNum() < 2) {
                indexCheck = false;
            }
            if(!indexCheck){
                    //Set error
                    CmnUtil.setThmFlag(true);
                    if (DEBUG) {
                        Log.e("ImageLinkThread", "dataRequestMessageProc index error");
                    }
                    ArrayList<Integer> idList = new ArrayList<Integer>();
                    ArrayList<String> thumpathList = new ArrayList<String>();
                    ArrayList<Integer> objRotationList = new ArrayList<Integer>();
                    ArrayList<Boolean> objGeotagList = new ArrayList<Boolean>();
                    ArrayList<Boolean> objResourceList = new ArrayList<Boolean>();
                    
                    // Failure is reported by passing empty lists with -99, and then the current
                    // request is ended.
                    pullEvent.setThumbnailList(mRequestManager.getCurrentRequest(), thumpathList, -99, idList, objRotationList, objGeotagList, objResourceList);
                    
                    mRequestManager.requestEnd();
                    return;
            }
            ArrayList<ImageObject> objList = mDataMag.getGroupedMultiList();
            for (int i = 1; i <= maxNum; i++) {
                ImageObject imageObj = null;
                // If the grouped list is shorter than maxNum, the missing entry stays null and the
                // whole request is abandoned below.
                if(objList.size()> (i-1)){
                    imageObj = objList.get(i-1);
                }
                
                // This path sets the thumbnail flag and ends the request, but it does not call
                // setThumbnailList.
                if (imageObj == null) {
                    if (DEBUG) {
                        Log.e("ImageLinkThread",
                                "dataRequestMessageProc ImageObject is Null");
                    }
                    CmnUtil.setThmFlag(true);
                    mRequestManager.requestEnd();
                    return;
                }
                if (DEBUG) {
                    Log.v("ImageLinkThread", "dataRequestMessageProc objId = " + imageObj.getId());
                }
                // An object ID of 0 is rejected. It is reported with the same empty-list -99
                // result as the index error.
                if (imageObj.getId() == 0) {
                    //Set error
                    CmnUtil.setThmFlag(true);
                    if (DEBUG) {
                        Log.e("ImageLinkThread", "dataRequestMessageProc objId error!!!!!!!!!");
                    }
                    ArrayList<Integer> idList = new ArrayList<Integer>();
                    ArrayList<String> thumpathList = new ArrayList<String>();
                    ArrayList<Integer> objRotationList = new ArrayList<Integer>();
                    ArrayList<Boolean> objGeotagList = new ArrayList<Boolean>();
                    ArrayList<Boolean> objResourceList = new ArrayList<Boolean>();
                    
                    pullEvent.setThumbnailList(mRequestManager.getCurrentRequest(), thumpathList, -99, idList, objRotationList, objGeotagList, objResourceList);
                    
                    mRequestManager.requestEnd();
                    return;
                } 
                
                String keyValue = Integer.toString(imageObj.getId());
                actionReferenceNameValue[i] = new ImageLinkService.ExtensionalActionNameValue(keyName+i,keyValue, 0L, 0);
            }
           
        
        } else {
            for (int i = 1; i <= maxNum; i++) {
                // Slot i maps to position fromIndex + i - 1, so slot 1 is fromIndex itself.
                ImageObject imageObj = mDataMag.getImageObjectPosition(fromIndex + i - 1);
                if (imageObj == null) {
                    if (DEBUG) {
                        Log.e("ImageLinkThread",
                                "dataRequestMessageProc ImageObject is Null(false)");
                    }
                    CmnUtil.setThmFlag(true);
                    mRequestManager.requestEnd();
                    return;
                }
    
                String keyValue = Integer.toString(imageObj.getId());
                actionReferenceNameValue[i] = new ImageLinkService.ExtensionalActionNameValue(keyName+i,keyValue, 0L, 0);
            }
        }
        
        
        // The argument count must equal the array length, maxNum+1, which includes the ListNum
        // slot.
        ImageLinkService.ExtensionalActionReferenceArgument actionReferenceArgument =new ImageLinkService.ExtensionalActionReferenceArgument(maxNum+1, actionReferenceNameValue);
        ImageLinkService.ExtensionalActionIn actionIn = new ImageLinkService.ExtensionalActionIn(ResourceName,resourceKind, actionReferenceArgument, null);

        // 処理に対するレスポンスを受け取るリスナを作成する。
        ImageLinkService.ResponseListener mExtensionalActionResponse = new ImageLinkService.ResponseListener() {
                                                                              @Override
                                                                              public int onResponse(int result, Object data) {
                                                                                  if (DEBUG) {
                                                                                      Log.v("ImageLinkThread", "response result=" + result);
                                                                                  }
                                                                                  Resources r = getResources();

                                                                                  // For messages other than 8 and 4, the loop flag is
                                                                                  // always reset to false.
                                                                                  boolean resultLoop = false;
                                                                                  if (msgWhat == 8 ||
                                                                                      msgWhat == 4) {
                                                                                      resultLoop = ImageLinkStub.requestThumbnailList(
                                                                                            mRequestManager.getCurrentRequest(), data,
                                                                                            mLoopFlg, fromIndex, r);
                                                                                  } else if (msgWhat == 9) {
                                                                                      ImageLinkStub.requestThumbnail(
                                                                                            mRequestManager.getCurrentRequest(), data,
                                                                                            fromIndex,r);
                                                                                  }
                                                                                  ImageLinkUtil.setThumLoopFlag(resultLoop);

                                                                                  // After every response, message 14 goes to the main
                                                                                  // handler with arg2 set to the current ID list size,
                                                                                  // whatever the result.
                                                                                  Message nextmsg = Message.obtain();
                                                                                  nextmsg.what = 14;
                                                                                  nextmsg.arg1 = 0;
                                                                                  nextmsg.arg2 = ImageLinkUtil.getIdList().size();
                                                                                  mMainHandler.sendMessage(nextmsg);
                                                                                  return 0;

                                                                              }
                                                                          };
        
        
        // Any nonzero status from issuing the request ends the current request here.
        int actStatus = request(255,actionIn, mExtensionalActionResponse);
        if(actStatus != 0) {
            mRequestManager.requestEnd();
        }
    }

    private static boolean isSelfRequest;

    /**
     * An empty list finishes GPS processing. It reports -1 when there were no target objects,
     * otherwise the failed count. A non-empty list drops its head, reports progress and queues
     * message 23 for the next file. Returns whether that message was queued.
     */
    private boolean gpsCheckListSize(ArrayList<File> logfilelist){
        boolean ret = false;
        if (DEBUG) {
            Log.v("ImageLinkThread", "checkListSize");
        }

        if(logfilelist.size() == 0){
            if (mTotalTargetObects == 0) {
                gpsSendResultMessage(
                        "GpsInfoComplete",
                        -1);
            } else {
                gpsSendResultMessage(
                        "GpsInfoComplete",
                         mTotalFailedCount);
            }
        }else{
            logfilelist.remove(0);
            mGpsInfoDataList = null;
            int index = CmnUtil.getGpsfileIndex();
            // The index is advanced before the percentage is computed, so the first file done
            // reports 1 of mTotalTargetFiles.
            index++;
            gpsSendResultMessage(
                    "GpsInfoProgress",
                    getPercentage(index, mTotalTargetFiles));
            
            CmnUtil.setGpsfileIndex(index);
            
            ret = mMainHandler.sendEmptyMessage(23);
        }
        return ret;
    }
    
    /**
     * Returns the percentage truncated toward zero, e.g. 3 of 8 gives 37.5, which becomes 37. With
     * total 0, current 0 yields NaN, which casts to 0, and a positive current yields Infinity,
     * which casts to Integer.MAX_VALUE.
     */
    private int getPercentage(int current , int total){
        if (DEBUG) {
            Log.v("ImageLinkThread", "getPercentage current: " + current);
        }
        if (DEBUG) {
            Log.v("ImageLinkThread", "getPercentage total: " + total);
        }
        double p = 0;
        
        p = (double)current  / (double)total * 100;
        

        if (DEBUG) {
            Log.v("ImageLinkThread", "getPercentage result: " + p);
        }
        return (int)p;
    }
    
    
    /**
     * The failure reason is only logged. Message types 22 and 24 broadcast an error, stop the pull
     * and return true. Type 33 broadcasts completion with a failed count of -1 and returns false.
     * Any other type only logs.
     */
    private boolean gpsErrorProcess(Object arg, String funcName, int messageType , int listPos) {
        boolean ret = false;
        if (DEBUG) {
            Log.v("ImageLinkThread", "gpsErrorProcess : " + funcName);
        }
        if (arg instanceof ImageLinkService.ActionFailReason) {
            ImageLinkService.ActionFailReason failedrReason = (ImageLinkService.ActionFailReason) arg;

            if (DEBUG) {
                Log.e("ImageLinkThread", funcName + " ActionStatus: " + failedrReason.getActionStatus());
            }
            if (DEBUG) {
                Log.e("ImageLinkThread", funcName + " Reason: " + failedrReason.getReason());
            }

        } else {
            if (DEBUG) {
                Log.e("ImageLinkThread", funcName + " Illegal Response");
            }
        }


        if(messageType == 22 || messageType ==24){
            gpsSendResultMessageWithPullStop(
                    "GpsInfoError", listPos);
            ret = true;
        }
        
        if(messageType == 33){
            gpsClearResultMessage(
                    "GpsInfoComplete", listPos , -1);
        }


        return ret;
    }
    
    
    private void gpsSendResultMessage(String message, Integer num) {
        Intent gpsIntent = new Intent(this, GpsFunctionResultReceiver.class);
        gpsIntent.putExtra("ImageLinkGpsMessage", message);
        gpsIntent.putExtra("ImageLinkGpsValue", num);

        try {
            getApplicationContext().sendBroadcast(gpsIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After the broadcast, message what=1, arg1=2 is posted to the main handler.
     */
    private void gpsSendResultMessageWithPullStop(String message, Integer num) {
        gpsSendResultMessage(message, num);
        if (DEBUG) {
            Log.v("ImageLinkThread", "gpsSendResultMessageWithPullStop");
        }
        Message endmsg = Message.obtain();
        endmsg.what = 1;
        endmsg.arg1 = 2;
        mMainHandler.sendMessage(endmsg);
    }
    
    /**
     * This sends the same broadcast as gpsSendResultMessage, plus the "ImageLinkGpsFaile" extra.
     */
    private void gpsClearResultMessage(String message, Integer num,Integer failednum) {
        Intent gpsIntent = new Intent(this, GpsFunctionResultReceiver.class);
        gpsIntent.putExtra("ImageLinkGpsMessage", message);
        gpsIntent.putExtra("ImageLinkGpsValue", num);
        gpsIntent.putExtra("ImageLinkGpsFaile", failednum);

        try {
            getApplicationContext().sendBroadcast(gpsIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    

    /**
     * The received file is closed and deleted, not kept. When mFile is set, mOutputStream must
     * also be set. If close throws, the delete is skipped and both fields keep their values.
     */
    private void setSettlementObjectData() {
        if (DEBUG) {
            Log.v("ImageLinkThread", "setSettlementObjectData()");
        }

        if (mFile != null) {
            try {
                mOutputStream.close();
               //GALLERYとRECへ保存しない。
                CmnUtil.deleteFile(mFile);
                mOutputStream = null;
                mFile = null;

            } catch (IOException e) {
                e.printStackTrace();
                if (DEBUG) {
                    Log.e("ImageLinkThread", "setSettlementObjectData OutputStream Fail!");
                }
            }
        }else {
            mFile = null;
            mOutputStream = null;
        }
    }


    private long        mRecvDataSize = 0L;
    private static long mObjectId     = 0L;
    private static int  mResizeType   = 0;
    private        static boolean mTransCodeFlag = false;
    private static boolean mIsPreviewGetting = false;


    /**
     * オブジェクトプロパティ取得
     * @return void
     */
    private void getObjProperty(Message msg) {

        if (DEBUG) {
            Log.v("ImageLinkThread", "getObjProperty(Message)");
        }

        // The per-transfer fields are static, so a new property request overwrites the state of
        // any transfer in progress.
        mRecvDataSize = 0L;
        mTransCodeFlag = false;
        mResizeType = msg.arg1;
        mObjectId = msg.arg2;

        if (DEBUG) {
            Log.v("ImageLinkThread", "GET_OBJ_PROPERTY arg1 = " + msg.arg1);
        }
        if (DEBUG) {
            Log.v("ImageLinkThread", "GET_OBJ_PROPERTY arg2 = " + msg.arg2);
        }

        ImageObject imageObj = mDataMag.getImageObjectMultiSearch(msg.arg2);
        if(imageObj == null){
            ImageLinkStub.requestImageError(mRequestManager.getCurrentRequest(), mIsPreviewGetting, "PullCancel", -1, mObjectId);
            mRequestManager.requestEnd();
        }else{
            int type = imageObj.getDataType();
            // arg1 0 means a full save. The resize setting comes from user settings but is forced
            // to 0 for data types other than 1 and 5. A nonzero arg1 means a preview, with arg1 as
            // the resize type.
            if (msg.arg1 == 0) {
                mIsPreviewGetting = false;
                mResizeType = CmnUtil.getPullResize();

                if (type != 1
                        && type != 5) {
                    if (DEBUG) {
                        Log.v("ImageLinkThread", "GET_OBJ_PROPERTY : NONRESIZE save for MOV");
                    }
                    mResizeType = 0;
                }
            }else{
                // Preview request.
                mIsPreviewGetting = true;
                mResizeType = msg.arg1;
            }
            // The object ID comes from msg.arg2, so the int cast does not lose bits.
            ImageLinkService.ObjectIDType idtype = new ImageLinkService.ObjectIDType((int)mObjectId, type);
            ImageLinkService.RequestObjectProperty objprop = new ImageLinkService.RequestObjectProperty(idtype,0);
            
            // 処理に対するレスポンスを受け取るリスナを作成する。
            ImageLinkService.ResponseListener mGetObjectPropertyResponse = new ImageLinkService.ResponseListener() {
                @Override
                public int onResponse(int result, Object arg) {
    
                    long dataSize = 0;
                    long approxDataSize = 0;
    
                    // Status 0 at response time aborts the transfer as a cancel, even when the
                    // camera answered successfully.
                    if (cameraInfo.getStatus() == 0) {
                        ImageLinkStub.requestImageError(mRequestManager.getCurrentRequest(), mIsPreviewGetting, "PullCancel", -1, mObjectId);
                        mRequestManager.requestEnd();
                    }else{
                        if (result == 0) {
                            // If the payload is not an ObjectProperty, both sizes stay 0 and the
                            // transfer still continues.
                            if (arg instanceof ImageLinkService.ObjectProperty) {
                                ImageLinkService.ObjectProperty mObjProp = (ImageLinkService.ObjectProperty) arg;
                                // 転送予定のオブジェクトデータのサイズを取得する
                                dataSize = mObjProp.getDataSize();
                                
                                approxDataSize = mObjProp.getApproxDataSize();
                            }
                        } else {
                            // A failure with action status 807 falls through as if it succeeded,
                            // with a data size of 0. Any other failure, or a null reason, reports
                            // a cancel, marks the device as disappeared and returns without
                            // calling requestEnd.
                            ImageLinkService.ActionFailReason reason = (ImageLinkService.ActionFailReason) arg;
                            if ((reason == null) || (reason.getActionStatus() != 807)) {
                                //Set error
                                ImageLinkStub.requestImageError(mRequestManager.getCurrentRequest(), mIsPreviewGetting, "PullCancel", -1, mObjectId);
                               
                                //接続状態の確認
                                ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
                                return 0;
        
                            }
                        }
                        //Cancel Check
                        if (mRequestManager.isCanceling()) {
                            if (DEBUG) {
                                Log.v("ImageLinkThread", "GET_OBJ_PROPERTY キャンセル処理");
                            }
                            
                            if (DEBUG) {
                                Log.v("ImageLinkThread", "GET_OBJ_PROPERTY.mResizeFlg = " + mIsPreviewGetting);
                            }
    
                            CmnUtil.setPullSingleFlag(true);
                            ImageLinkStub.requestImageError(mRequestManager.getCurrentRequest(), mIsPreviewGetting, "PullCancel", -1, mObjectId);
                            mRequestManager.requestEnd();
                        
                        } else {
                            if (DEBUG) {
                                Log.v("ImageLinkThread", "GET_OBJ_PROPERTY ApproxDataSize = " + approxDataSize);
                            }
                            
                            boolean customModel = cameraInfo.hasModeB();
                            boolean protocol     = cameraInfo.hasModeC();
    
                            // Previews never touch the progress bar. Full saves show only an
                            // indeterminate bar when the camera supports neither mode, or when the
                            // approximate size is 0.
                            if (!mIsPreviewGetting) {
                                if (!customModel && !protocol) {
                                    pullEvent.setProgressStatus(0, false, 0);
                                } else {
                                    if (approxDataSize == 0) {
                                        // 概算ファイルサイズ取れなかったので、プログレスバー表示のみ行う。
                                        pullEvent.setProgressStatus(0, false, 0);
                                    }
                                }
                            }
                            
                                
                            // Transfer state is cleared before message 7 starts fetching data, so
                            // the next transfer begins at offset 0 with no open file.
                            mOffset = 0;
                            mFile = null;
                            mOutputStream = null;
                            mRetObjData = null;
                            mRecvDataSize = dataSize;
    
                            if (DEBUG) {
                                Log.v("ImageLinkThread", "GET_OBJ_PROPERTY : mRecvDataSize = " + mRecvDataSize);
                            }
    
                            Message endmsg = Message.obtain();
                            endmsg.what = 7;
                            endmsg.arg1 = 0;
                            mMainHandler.sendMessage(endmsg);
            
                        }
                    }
                    return 0;
    
                }
            };
    
            // The camera status is checked again before the request is issued, since it may have
            // dropped after the lookup.
            if (cameraInfo.getStatus() == 0) {
                ImageLinkStub.requestImageError(mRequestManager.getCurrentRequest(), mIsPreviewGetting, "PullCancel", -1, mObjectId);
                mRequestManager.requestEnd();
            }else{
                int retcode = request(21, objprop, mGetObjectPropertyResponse);
                if (DEBUG) {
                    Log.v("ImageLinkThread", "GET_OBJ_PROPERTY.request retcode = " + retcode);
                }
                // A failed issue is handled like a cancel, and the pull single flag is set as
                // well.
                if(retcode != 0) {
                    CmnUtil.setPullSingleFlag(true);
                    ImageLinkStub.requestImageError(mRequestManager.getCurrentRequest(), mIsPreviewGetting, "PullCancel", -1, mObjectId);
                    mRequestManager.requestEnd();
                }
            }
        }
    }

}
