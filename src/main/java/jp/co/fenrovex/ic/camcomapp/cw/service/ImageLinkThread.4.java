package jp.co.fenrovex.ic.camcomapp.cw.service;

import android.app.Service;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import java.util.ArrayList;

import jp.co.fenrovex.android.imagelink.ImageLinkService;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataManager;
import jp.co.fenrovex.ic.camcomapp.cw.data.ImageObject;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PullEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;

/**
 * Steps are chained through mMainHandler messages: each step posts the next one. Every path that
 * stops a chain calls requestEnd so the next queued request can run. State is static, so it is
 * shared by all instances.
 */
public class ImageLinkThread extends Service {
	private static final Boolean DEBUG = CmnUtil.getLogStatus();
	private static DataManager mDataMag = DataManager.getInstance();
	private static boolean mPullUsecase = false;
	/**
	 * Read by the usecase callback after setDisconnectUsecase has returned.
	 */
	private static int mDisconnectStatus = 0;
	private static RequestManager mRequestManager = new RequestManager();
	private static PullEventNotifier pullEvent = PullEventNotifier.getInstance();
	private static CameraInfo cameraInfo = CameraInfo.getInstance();
	private static ImageLinkService mImageLinkService;
	
	/**
	 * The range resent with message 4 when the thumbnail loop runs again.
	 */
	private static int mFromIdx;
	private static int mToIdx;
	private Handler mMainHandler;

	// プレビューデータフラグ
	private static boolean mIsPreviewGetting;
	private static boolean mTransCodeFlag = false;

	private static long mObjectId;
	
    private void getThubnailProperty(Message msg) {
        if (DEBUG) {
            Log.v("ImageLinkThread", "getThubnailProperty(Message)");
        }
        // retCode stays false when the loop finishes without the loop flag, so that finished path
        // also reaches requestEnd at the end. The request stays open only while a follow-up
        // message was handed to mMainHandler.
        boolean retCode = false;
        // Cancel状態確認
        if (mRequestManager.isCanceling()) {
            // On cancel the lists are cut back to the entries before msg.arg1. The partial result
            // is still reported, and the request is closed without sending a further message.
            setCancelThumbnailInfoData(msg.arg1);
            notifyThumbnailEvent();
            mRequestManager.requestEnd();
            return;
        } else {
            // ループが完了したか確認
            if (msg.arg1 == msg.arg2) {
                // msg.arg1 equal to msg.arg2 means every id has been handled, for example 5 of 5.
                // The collected data is reported before deciding whether to loop again.
                notifyThumbnailEvent();
                if (ImageLinkUtil.isThumLoopFlag()) {
                    // 取得状態更新
                    CmnUtil.setThmFlag(false);
                    // サムネイルデータ取得開始を通知
                    Message nextmsg = Message.obtain();
                    // With the loop flag set, fetching restarts over the range kept in mFromIdx
                    // and mToIdx, and the request is not ended here.
                    nextmsg.what = 4;
                    nextmsg.arg1 = mFromIdx;
                    nextmsg.arg2 = mToIdx;
                    retCode = mMainHandler.sendMessage(nextmsg);
                } else {
                    // 取得状態更新
                    CmnUtil.setThmFlag(true);
                }
            } else {
                Message nextmsg = Message.obtain();
                nextmsg.arg1 = msg.arg1;
                nextmsg.arg2 = msg.arg2;
                // Not finished yet, so the index and total are passed on unchanged as message 15.
                nextmsg.what = 15;
                retCode = mMainHandler.sendMessage(nextmsg);
            }
        }
        
        // メッセージ送信エラーの場合
        if (retCode != true) {
            // 次のリクエスト処理
            mRequestManager.requestEnd();
        }
    }
    
	/**
	 * Handles the entry of the id list at msg.arg1. Each path either posts the next message, which
	 * keeps the chain and the request open, or reports an error and ends the request.
	 */
	private void getThubnailDataObjProperty(Message msg) {
        if (DEBUG) {
            Log.v("ImageLinkThread", "getThubnailDataObjProperty(Message)");
        }
        ArrayList<Integer> idList = ImageLinkUtil.getIdList();
        final int index = msg.arg1;
        int objId = idList.get(index);
        final ImageObject imageObj = mDataMag.getImageObjectMultiSearch(objId); 
        if (imageObj == null) {
            // リクエストイベントエラー処理
            setPropertyEventError();
            // 次のリクエスト処理
            mRequestManager.requestEnd();
            return;
        }
        final int objType = imageObj.getDataType();
        // Objects of type 32768 get no property request. The chain moves straight to the next
        // index, with the list size as the end mark.
        if (objType == 32768) {
            Message nextmsg = Message.obtain();
            nextmsg.arg1 = index + 1;
            nextmsg.arg2 = idList.size();
            nextmsg.what = 14;
            mMainHandler.sendMessage(nextmsg);
            return;
        } else {
            // オブジェクトプロパティを取得する
            ImageLinkService.ObjectIDType idtype = new ImageLinkService.ObjectIDType(objId, objType);
            ImageLinkService.RequestObjectProperty objprop = new ImageLinkService.RequestObjectProperty(idtype, 0);

            ImageLinkService.ResponseListener mGetObjectPropertyResponse = new ImageLinkService.ResponseListener() {
                @Override
                public int onResponse(int result, Object data) {
                    // Both sizes stay 0 when the result is nonzero or the data is not an
                    // ObjectProperty. The zeros are still written to the image object and the
                    // chain goes on.
                    long approxDataSize = 0;
                    long dataSize = 0;
                    if (result == 0 
                            && data instanceof ImageLinkService.ObjectProperty) {
                        ImageLinkService.ObjectProperty mObjProp = (ImageLinkService.ObjectProperty)data;
                        approxDataSize = mObjProp.getApproxDataSize();
                        dataSize = mObjProp.getDataSize();
                    }
                    imageObj.setApproxDataSize(approxDataSize);
                    imageObj.setDataSize(dataSize);

                    if (DEBUG) {
                        Log.v("ImageLinkThread", "GET_OBJ_PROPERTY : approxDataSize = " + approxDataSize);
                    }
                    if (DEBUG) {
                        Log.v("ImageLinkThread", "GET_OBJ_PROPERTY : dataSize = " + dataSize);
                    }

                    Message nextmsg = Message.obtain();
                    // Types 2 and 128 need one more step. Message 6 carries the index and the
                    // type, which getMovieExtProperty reads back from arg1 and arg2 before moving
                    // on.
                    if (objType == 2 || objType == 128) {
                        nextmsg.arg1 = index;
                        nextmsg.arg2 = objType;
                        nextmsg.what = 6;
                    } else {
                        nextmsg.arg1 = index + 1;
                        nextmsg.arg2 = idList.size();
                        nextmsg.what = 14;
                    }
                    mMainHandler.sendMessage(nextmsg);
                    return 0;
                }
            };
            int retcode = mImageLinkService.request(21, objprop,
                    mGetObjectPropertyResponse);
            if (DEBUG) {
                Log.v("ImageLinkThread", "GET_OBJ_PROPERTY.request retcode = " + retcode);
            }
            // A nonzero return means no response will arrive, so the error is reported and the
            // request is closed here. The callback never ends the request itself; it only posts
            // the next message.
            if (retcode != 0) {
                // リクエストイベントエラー処理
                setPropertyEventError();
                // 次のリクエスト処理
                mRequestManager.requestEnd();
                return;
            }
        }
    }
    
    /**
     * The index must be within captureTimeList, since the play time overwrites the entry at that
     * index.
     */
    private void getMovieExtProperty(Message msg) {
        if (DEBUG) {
            Log.v("ImageLinkThread", "getMovieExtProperty(Message)");
        }
        ArrayList<Integer> idList = ImageLinkUtil.getIdList();
        final int index = msg.arg1;
        int objId = idList.get(index);
        final int objType = msg.arg2;
        ImageLinkService.ObjectIDType param = new ImageLinkService.ObjectIDType(objId, objType);

        ImageLinkService.ResponseListener mGetMovieExtPropertyResponse = new ImageLinkService.ResponseListener() {
            public int onResponse(int result, Object data) {
                if (DEBUG)
                    Log.v("ImageLinkThread", "getMovieExtProperty()\u3000onResponse");
                // 再生時間データの変更
                ArrayList<Double> captureTimeList = ImageLinkUtil.getCaptureTimeList();
                // Stays 0 when the request fails, so the entry is then replaced with 0.0.
                int playTime = 0;
                if (result == 0 
                        && data instanceof ImageLinkService.RetMovieExtProperty) {
                    ImageLinkService.RetMovieExtProperty retMovieProp = (ImageLinkService.RetMovieExtProperty)data;
                    playTime = retMovieProp.getPlayTime();
                    if (DEBUG)
                        Log.v("ImageLinkThread", "getMovieExtProperty()\u3000playTime: " + playTime);
                }
                captureTimeList.set(index, (double) playTime);
                ImageLinkUtil.setCaptureTimeList(captureTimeList);

                Message nextmsg = Message.obtain();
                nextmsg.arg1 = index + 1;
                nextmsg.arg2 = idList.size();
                nextmsg.what = 14;
                mMainHandler.sendMessage(nextmsg);
                return 0;
            }
        };

        int retcode = mImageLinkService.request(34,
                param, mGetMovieExtPropertyResponse);
        if (DEBUG) {
            Log.v("ImageLinkThread", "GET_MOVIE_EXT_PROPERTY.request retcode = " + retcode);
        }
        if (retcode != 0) {
            // リクエストイベントエラー処理
            setPropertyEventError();
            // 次のリクエスト処理
            mRequestManager.requestEnd();
            return;
        }
    }

	/**
	 * Keeps only the first index entries of every list and writes them back with the same
	 * fromIndex and event kind. For example, index 3 keeps positions 0 to 2.
	 */
	private void setCancelThumbnailInfoData(int index) {
        if (DEBUG) {
            Log.v("ImageLinkThread", "setCancelThumbnailInfoData(index:" + index + ")");
        }
        ArrayList<String> pictureDateList = ImageLinkUtil.getPictureDateList();
        ArrayList<String> thumpathList = ImageLinkUtil.getThumpathList();
        ArrayList<String> previewPathList = ImageLinkUtil.getPreviewPathList();
        ArrayList<Integer> idList = ImageLinkUtil.getIdList();
        ArrayList<Integer> objRotationList = ImageLinkUtil.getObjRotationList();
        ArrayList<Boolean> objGeotagList = ImageLinkUtil.getObjGeotagList();
        ArrayList<Boolean> objResourceList = ImageLinkUtil.getObjResourceList();
        ArrayList<Integer> originalWidthList = ImageLinkUtil.getOriginalWidthList();
        ArrayList<Integer> originalHeightList = ImageLinkUtil.getOriginalHeightList();
        ArrayList<Double> captureTimeList = ImageLinkUtil.getCaptureTimeList();
        ArrayList<Boolean> digestMovieList = ImageLinkUtil.getDigestMovieList();
        int fromIndex = ImageLinkUtil.getFromIndex();
        ImageLinkUtil.ThumbnailGetEvent thumbnailEvent = ImageLinkUtil.isThumbnailEvent();

        ArrayList<String> setPictureDateList = new ArrayList<String>();
        ArrayList<String> setThumpathList = new ArrayList<String>();
        ArrayList<String> setPreviewPathList = new ArrayList<String>();
        ArrayList<Integer> setIdList = new ArrayList<Integer>();
        ArrayList<Integer> setObjRotationList = new ArrayList<Integer>();
        ArrayList<Boolean> setObjGeotagList = new ArrayList<Boolean>();
        ArrayList<Boolean> setObjResourceList = new ArrayList<Boolean>();
        ArrayList<Integer> setOriginalWidthList = new ArrayList<Integer>();
        ArrayList<Integer> setOriginalHeightList = new ArrayList<Integer>();
        ArrayList<Double> setCaptureTimeList = new ArrayList<Double>();
        ArrayList<Boolean> setDigestMovieList = new ArrayList<Boolean>();
        
        // If a list is shorter than index, get throws part way through a row. The rows copied so
        // far are kept, and the lists written back may then differ in length by one.
        try {
            for (int i = 0; i < index; i++) {
                setPictureDateList.add(pictureDateList.get(i));
                setThumpathList.add(thumpathList.get(i));
                setPreviewPathList.add(previewPathList.get(i));
                setIdList.add(idList.get(i));
                setObjRotationList.add(objRotationList.get(i));
                setObjGeotagList.add(objGeotagList.get(i));
                setObjResourceList.add(objResourceList.get(i));
                setOriginalWidthList.add(originalWidthList.get(i));
                setOriginalHeightList.add(originalHeightList.get(i));
                setCaptureTimeList.add(captureTimeList.get(i));
                setDigestMovieList.add(digestMovieList.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e("ImageLinkThread", "setCancelThumbnailInfoData Exception message=" + e.getMessage());
            }
        }

        CmnUtil.setThmFlag(true);

        ImageLinkUtil.setThumnailInfoList(setPictureDateList, setThumpathList, 
                setPreviewPathList, setIdList, setObjRotationList, 
                setObjGeotagList, setObjResourceList,
                setOriginalWidthList, setOriginalHeightList,
                setCaptureTimeList, setDigestMovieList,
                fromIndex, thumbnailEvent);
    }
	
    /**
     * The event kind chosen when fetching began decides whether the lists are added as a thumbnail
     * list or as thumbnail data, and which notifier method is called. Both branches pass the
     * current request and fromIndex.
     */
    private void notifyThumbnailEvent() {
        if (DEBUG) {
            Log.v("ImageLinkThread", "notifyThumbnailEvent()");
        }
        ArrayList<String> pictureDateList = ImageLinkUtil.getPictureDateList();
        ArrayList<String> thumpathList = ImageLinkUtil.getThumpathList();
        ArrayList<String> previewPathList = ImageLinkUtil.getPreviewPathList();
        ArrayList<Integer> idList = ImageLinkUtil.getIdList();
        ArrayList<Integer> objRotationList = ImageLinkUtil.getObjRotationList();
        ArrayList<Boolean> objGeotagList = ImageLinkUtil.getObjGeotagList();
        ArrayList<Boolean> objResourceList = ImageLinkUtil.getObjResourceList();
        ArrayList<Integer> originalWidthList = ImageLinkUtil.getOriginalWidthList();
        ArrayList<Integer> originalHeightList = ImageLinkUtil.getOriginalHeightList();
        ArrayList<Double> captureTimeList = ImageLinkUtil.getCaptureTimeList();
        ArrayList<Boolean> digestMovieList = ImageLinkUtil.getDigestMovieList();
        int fromIndex = ImageLinkUtil.getFromIndex();

        // 取得状態判定
        if (ImageLinkUtil.isThumbnailEvent() == ImageLinkUtil.ThumbnailGetEvent.THUMBNAIL_LIST) {
            // プロトコルDMに追加
            mDataMag.addThumbnailList(pictureDateList, thumpathList, 
                    previewPathList, idList, objRotationList, 
                    objGeotagList, objResourceList, 
                    originalWidthList, originalHeightList,
                    captureTimeList, digestMovieList);
            // レスポンスイベント通知
            pullEvent.setThumbnailList(mRequestManager.getCurrentRequest(), thumpathList,
                    fromIndex, idList, objRotationList, objGeotagList, objResourceList);
        } else {
            // プロトコルDMに追加
            mDataMag.addThumbnailData(pictureDateList, thumpathList, 
                    previewPathList, idList, objRotationList,
                    objGeotagList, objResourceList, 
                    originalWidthList, originalHeightList,
                    captureTimeList, digestMovieList);
            // レスポンスイベント通知
            pullEvent.setThumbnailData(mRequestManager.getCurrentRequest(), thumpathList,
                    fromIndex, idList, objRotationList, objGeotagList, objResourceList);
        }
    }
	
    /**
     * Reports the lists as they stand, with -99 in place of fromIndex, to mark the fetch as
     * failed. It does not end the request; every caller does that right after.
     */
    private void setPropertyEventError() {
        if (DEBUG) {
            Log.v("ImageLinkThread", "setPropertyEventError()");
        }
        // 取得状態更新
        CmnUtil.setThmFlag(true);
        // サムネイルリストの取得
        ArrayList<String> thumpathList = ImageLinkUtil.getThumpathList();
        ArrayList<Integer> idList = ImageLinkUtil.getIdList();
        ArrayList<Integer> objRotationList = ImageLinkUtil.getObjRotationList();
        ArrayList<Boolean> objGeotagList = ImageLinkUtil.getObjGeotagList();
        ArrayList<Boolean> objResourceList = ImageLinkUtil.getObjResourceList();
        // 取得状態判定
        if (ImageLinkUtil.isThumbnailEvent() == ImageLinkUtil.ThumbnailGetEvent.THUMBNAIL_LIST) {
            // リクエストイベントエラー処理
            pullEvent.setThumbnailList(mRequestManager.getCurrentRequest(), thumpathList, -99,
                    idList, objRotationList, objGeotagList, objResourceList);
        } else {
            // リクエストイベントエラー処理
            pullEvent.setThumbnailData(mRequestManager.getCurrentRequest(), thumpathList, -99,
                    idList, objRotationList, objGeotagList, objResourceList);
        }
    }
	
	/**
	 * msg.arg1 is kept in mDisconnectStatus because the usecase callback sends it later, after
	 * this message has been handled.
	 */
	private void setDisconnectUsecase(Message msg) {
        if (DEBUG) {
            Log.v("ImageLinkThread", "setDisconnectUsecase(Message)");
        }
        mDisconnectStatus = msg.arg1;
        // Status other than 1 ends the request with nothing sent to the camera.
        if (cameraInfo.getStatus() != 1) {
            if (DEBUG) {
                Log.v("ImageLinkThread", "SET_DISCONNECT_USECASE dis connect");
            }
            mRequestManager.requestEnd();
            return;
        }
        
        // Once the usecase has been set, it is not set again, and the disconnect status is sent at
        // once as message 50.
        if (mPullUsecase) {
            // 切断ステータス設定のメッセージを送信
            Message nextMsg = Message.obtain();
            nextMsg.what = 50;
            nextMsg.arg1 = msg.arg1;
            mMainHandler.sendMessage(nextMsg);
            if (DEBUG) {
                Log.v("ImageLinkThread", "SET_DISCONNECT_USECASE msg = SET_DISCONNECT_STATUS");
            }
        } else {
            // セットユースケースステータス
            ImageLinkService.UsecaseInformation data = new ImageLinkService.UsecaseInformation(
                    "Disconnect",
                    1,
                    0,
                    1
            );
            ImageLinkService.ResponseListener response = new ImageLinkService.ResponseListener() {
                public int onResponse(int result, Object data) {
                    if (DEBUG) {
                        Log.v("ImageLinkThread", "IML_REQ_SET_USECASE_STATUS.onResponse() result = " + result);
                    }
                    // Set whatever the result, so a later disconnect skips the usecase request.
                    mPullUsecase = true;
                    // The status is checked again because it may change while the response is
                    // awaited.
                    if (cameraInfo.getStatus() == 1) {
                        // 切断ステータス設定のメッセージを送信
                        Message nextMsg = Message.obtain();
                        nextMsg.what = 50;
                        nextMsg.arg1 = mDisconnectStatus;
                        mMainHandler.sendMessage(nextMsg);
                    } else {
                        if (DEBUG) {
                            Log.v("ImageLinkThread", "IML_REQ_SET_USECASE_STATUS dis connect");
                        }
                        mRequestManager.requestEnd();
                    }
                    return 0;
                }
            };
            int retcode = request(26, data, response);
            if (retcode != 0) {
                if (DEBUG) {
                    Log.v("ImageLinkThread", "IML_REQ_SET_USECASE_STATUS.retcode = " + retcode);
                }
                mRequestManager.requestEnd();
            }
        }
    }
	
    private void setDisconnectStatus(Message msg) {
        if (DEBUG) {
            Log.v("ImageLinkThread", "setDisconnectStatus(Message)");
        }
        String pwrCtrlStr;
        
        // Any nonzero arg1 is sent as "1"; only 0 is sent as "0".
        if (msg.arg1 == 0) {
            pwrCtrlStr = String.valueOf(0);
        } else {
            pwrCtrlStr = String.valueOf(1);
        }
        // Pull接続状態取得
        if (cameraInfo.getStatus() != 1) {
            if (DEBUG) {
                Log.v("ImageLinkThread", "SET_DISCONNECT_STATUS dis connect");
            }
            // mPullUsecase is cleared on every path that ends the request here, so the next
            // disconnect sets the usecase again.
            mPullUsecase = false;
            mRequestManager.requestEnd();
        } else {
            ImageLinkService.ResponseListener response = new ImageLinkService.ResponseListener() {
                public int onResponse(int result, Object data) {
                    if (cameraInfo.getStatus() == 1) {
                        if (DEBUG) {
                            Log.v("ImageLinkThread", "IML_REQ_SET_DISCONNECT_STATUS setDisconnectRsp");
                        }
                        // The result is reported only while still connected, but the request is
                        // ended either way.
                        pullEvent.setDisconnectRsp(mRequestManager.getCurrentRequest(), result);
                    }
                    // リクエスト完了処理
                    mPullUsecase = false;
                    mRequestManager.requestEnd();
                    return 0;
                }
            };
            // 切断ステータス設定のリクエストを出す
            int retcode = request(36, pwrCtrlStr, response);
            if (retcode != 0) {
                if (DEBUG) {
                    Log.v("ImageLinkThread", "IML_REQ_SET_DISCONNECT_STATUS.retcode = " + retcode);
                }
                mPullUsecase = false;
                mRequestManager.requestEnd();
            }
        }
    }
	
    /**
     * Sends cancel request 240 with no payload. Whatever the result, the current request is
     * reported as a "PullCancel" error with -1 and mObjectId, and then ended.
     */
    private void setImlReqCancel() {
        if (DEBUG) {
            Log.v("ImageLinkThread", "setImlReqCancel()");
        }
        ImageLinkService.ResponseListener mExtensionalActionResponse = new ImageLinkService.ResponseListener() {
            public int onResponse(int result, Object data) {
                if (DEBUG) {
                    Log.v("ImageLinkThread", "IML_REQ_CANCEL result = " + result);
                }
                if (result != 0) {
                    // On failure the reason is only logged; the error report below is the same as
                    // on success.
                    ImageLinkService.ActionFailReason actionFailReason = (ImageLinkService.ActionFailReason) data;
                    if (DEBUG) {
                        Log.v("ImageLinkThread", "ReqCancel-ActionStatus: "
                                + actionFailReason.getActionStatus());
                    }
                    if (DEBUG) {
                        Log.v("ImageLinkThread", "ReqCancel-Reason: "
                                + actionFailReason.getReason());
                    }	
                }
                if (DEBUG) {
                    Log.v("ImageLinkThread", "IML_REQ_CANCEL キャンセル処理");
                }
                if (DEBUG) {
                    Log.v("ImageLinkThread", "IML_REQ_CANCEL.mResizeFlg = " + mIsPreviewGetting);
                }
                // レスポンスイベント通知
                CmnUtil.setPullSingleFlag(true);
                ImageLinkStub.requestImageError(mRequestManager.getCurrentRequest(), 
                        mIsPreviewGetting, "PullCancel", -1, mObjectId);
                // 取得状態更新
                mTransCodeFlag = false;
                // リクエスト完了通知
                mRequestManager.requestEnd();
                return 0;
            }
        };
        int retcode = request(240, null, mExtensionalActionResponse);
        if (DEBUG) {
            Log.v("ImageLinkThread", "IML_REQ_CANCEL.request retcode = " + retcode);
        }
        // No callback will run when the request cannot be sent, so the error is reported and the
        // request is ended here. mTransCodeFlag is left unchanged on this path.
        if (retcode != 0) {
            CmnUtil.setPullSingleFlag(true);
            ImageLinkStub.requestImageError(mRequestManager.getCurrentRequest(), mIsPreviewGetting, 
                    "PullCancel", -1, mObjectId);
            mRequestManager.requestEnd();
        }
    }
}
