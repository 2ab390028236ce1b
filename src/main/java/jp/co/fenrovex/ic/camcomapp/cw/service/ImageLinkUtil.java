/*
 * Holds the process-wide state for the image-link connection to a camera and answers the service's
 * callbacks. Discovery and connect notifications update the request and device lists and the
 * CameraInfo singleton. A pushed object is announced by setSendObjectInformation and then arrives
 * as repeated setObjectData chunks, which are written to an original file and a thumbnail file,
 * turned into preview and thumbnail images, saved, and announced through PushEventNotifier. The
 * state sits in static fields shared by the callbacks, the helpers and callers of the getters, so
 * setSendObjectInformation must reset the receive fields before chunks arrive, and
 * setSettlementObjectData clears them when a transfer is abandoned. Work that must wait for the
 * camera block to clear runs in BlockCameraTask, and a Timer requests a disconnect some time after
 * the app goes to the background.
 */
package jp.co.fenrovex.ic.camcomapp.cw.service;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;

import com.fenrovex.ALIPL.ALIPL;
import com.fenrovex.ALIPL.ALIPLError;
import com.fenrovex.ALIPL.IALIPLExifData;
import com.fenrovex.ALIPL.IALIPLParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.fenrovex.android.imagelink.ImageLinkService.*;
import jp.co.fenrovex.android.imagelink.ImageLinkService;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraStatusType;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataDefine;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataManager;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataType;
import jp.co.fenrovex.ic.camcomapp.cw.data.GalleyRegistResult;
import jp.co.fenrovex.ic.camcomapp.cw.data.ImageObject;
import jp.co.fenrovex.ic.camcomapp.cw.data.PushImageObject;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ImageLinkConnectionNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PullEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PushEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ReceptionThumbnailData;
import jp.co.fenrovex.ic.camcomapp.cw.ui.activity.R;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.DestinationFlag;
import jp.co.fenrovex.ic.camcomapp.cw.util.MyManualResetEventWithName;

/**
 * Only static members, so every caller in the process sees the same connection, push and thumbnail
 * state; nothing here is tied to an instance.
 */
public class ImageLinkUtil {
	private static final String TAG = "ImageLinkUtil";
    /**
     * Read once when the class loads, so changing the log setting later does not switch these log
     * calls on or off.
     */
    final static Boolean DEBUG = CmnUtil.getLogStatus();

    //ベンダ拡張バージョン
    public static final String IML_VENDOR_EXT_VERSION = "1-1402.0.0.0";
	/** ベンダ拡張バージョン：メジャーバージョン */
    public static final long IML_EXT_ACT_MAJOR_VERSION = 1;
	/** ベンダ拡張バージョン：マイナーバージョン */
    public static final long IML_EXT_ACT_MINOR_VERSION = 0;

    // サービス起動要求のIntentキー
    public static final String SERVICE_CALL_MESSAGE = "ApplicationRequest";

    public static final String PUSH_IMAGE_BROKEN = "Push Image Broken";

    // サービス停止状態を表す
    private static boolean isServiceDown;
    // サービス起動済みフラグ
    private static boolean isRestart = false;

    /**
     * Created lazily by getImagelinkService and kept for the life of the process; the stop
     * requests and the listeners below all talk to this one instance.
     */
    private static ImageLinkService mImageLink;

    /**
     * Must be set through setApplicationContext before startServiceContext, stopServiceContext or
     * mStopResponse run, since they build Intents from it; the keyguard checks skip their lookup
     * while it is null.
     */
    static Context mContext;

    //対象サーバのUUID
    private static String mConnectReqUUID = null;
    //自身のUUID
    private static String mMyUUID = null;
    //対象サーバのMessenger
    private static Messenger mServiceMessenger = null;
    //対象カメラ接続状態
    private static final int mSearch = 0;       //Before discovery
    private static final int mDiscovery = 1;    //Under discovery
    private static final int mConnect = 2;      //Under connect
    public static final int	mDisConnect = -1;    //Disconnect

    static Date mCaptureDate;
    static final SimpleDateFormat SDF = new SimpleDateFormat("yyyyMMdd'_'HHmmss");

	public static final int GET_CONNECTION_STATUS = 11;

    public static final int mIndexErr = -99;
    public static final int mNoDirectory = -2; //ファイルパス不備
    public static final int mNoStorage = -3;  //保存記憶域不備
    /**
     * Starts at mSearch; notifyRecvConnectRequest sets it to 1, the same value as mDiscovery, and
     * setDeviceDisappeared passes a snapshot of it to DisconnectBlockListener.
     */
    static int mDeviceStatus = mSearch;

    private static boolean mImageLinkStatus = false;

    /**
     * Full path of the thumbnail being written for the current push, while mThumNm holds only its
     * file name; setObjectData reassigns the path after trimming and rotating.
     */
    static String mPushThumNm = "";
    static String mThumNm = "";
    /**
     * Count and 1-based index of the object in the current push, copied from each send call;
     * setUsecaseStatus compares them to decide whether the push ended on its last object.
     */
    static int mPushTotal = 0;
    static int mPushIndex = 0;
    /**
     * Play time from setMovieExtProperty, copied onto the finished object and reset to 0 once the
     * object is stored.
     */
    static int mPushMovieTime = 0;

    /**
     * mRecvSize sums chunk lengths and mRecvTotalSize holds the announced total; both are zeroed
     * per object by setSendObjectInformation.
     */
    static long mRecvSize = 0;
    static long mRecvTotalSize = 0;
    /**
     * Running percentage of the current object's bytes, built by adding each chunk's share of the
     * total.
     */
    static double mProgress = 0;
    /**
     * Buffer for the head of the file, from offset 0 to the end of the embedded thumbnail; null
     * means no thumbnail bytes are copied out.
     */
    static byte[] mRecvData;
    /**
     * Exif data of the object being received; null after a parse failure, which later sends the
     * object down the broken-image path.
     */
    static IALIPLExifData[] mExifData = new IALIPLExifData[1];
    static int mThumOffset = 0;
    static int mThumSize = 0;
    static boolean mObjGeo = false;

    /**
     * mRequestList holds peers that announced themselves and mDeviceList holds known devices;
     * callers synchronize on the list itself, and notifyRecvConnectRequest searches mDeviceList by
     * target ID.
     */
    static LinkedList<ImageLinkService.PeerDeviceInformation> mRequestList = new LinkedList<ImageLinkService.PeerDeviceInformation>();
    static LinkedList<ImageLinkService.PeerDeviceInformation> mDeviceList = new LinkedList<ImageLinkService.PeerDeviceInformation>();
    /**
     * Peer chosen when a connect request is accepted; notifyDeviceDisappeared compares its IP
     * address with the vanished device.
     */
    private static ImageLinkService.PeerDeviceInformation mDevice;

    /**
     * Files and streams of the object being received; setObjectData opens them on the first data
     * chunk, and they stay non-null until the object completes or setSettlementObjectData deletes
     * the partial files.
     */
    static File mFile=null;
    static OutputStream mOutputStream = null;
    static File mThumFile=null;
    static OutputStream mOutputStreamThum = null;
    /**
     * mFileNm is the original's path and mPreNm the preview file name, which setObjectData sets to
     * the thumbnail file's name.
     */
    static String mFileNm = "";
    static String mPreNm = "";


    // RequestCommand内のobjStatusの値
    // 0：Ready（メイン画像の処理が全て完了）
	public static final int OBJ_STATUS_READY = 0x00;
	public static final int OBJ_STATUS_PREPARING = 0x01;

    public static final int PROS_END = 3;

    public static final int SHOW_TOAST = 1;

    public static final int SET_USECASE_STATUS = 1;
    public static final int SET_LISTENER = 2;
    public static final int GET_RESIZE_PROPERTY = 2;
    public static final int GET_OBJID_LIST = 3;
    public static final int GET_OBJ_PARSING_EXIFHEADER_LIST = 4;
    public static final int GET_OBJ_PROPERTY = 5;
    public static final int GET_MOVIE_EXT_PROPERTY = 6;
    public static final int GET_OBJDATA = 7;
    public static final int GET_THUMBNAIL_DATA_LIST_FIRST = 8;
    public static final int GET_THUMDATA = 9;
    public static final int GET_OBJDATA_START = 10;
    public static final int GET_OBJDATA_START_ARG1_ORIGINALSIZE = 0;
    public static final int GET_OBJDATA_START_ARG1_PREVIEWSIZE = 3;
    public static final int GET_GROUPED_OBJID_LIST_START = 12;
    public static final int GET_GROUPED_OBJID_LIST = 13;
    public static final int GET_THUMBNAIL_PROPERTY = 14;
    public static final int GET_THUMBNAIL_DATA_OBJ_PROPERTY = 15;
    public static final int GET_OBJID_LIST_TOP = 16;
    public static final int SET_DISCONNECT_STATUS = 50;
    public static final int SET_DISCONNECT_USECASE = 51;
    public static final int INVOKE_NEXT_REQUEST = 52;
    public static final int CANCEL_REQUEST = 53;
    public static final int PUSH_REQUEST_COMMAND = 54;
    public static final int SET_REMOTE_CAPTURE_USECASE = 100;


    static Handler disHandler = new Handler();
    static double mTranscodeProgress = 0;


    /**
     * Shared singletons captured once at class load; the push code appends finished objects to
     * DataManager's push lists.
     */
    static DataManager dataMag = DataManager.getInstance();
    static CameraInfo cameraInfo = CameraInfo.getInstance();

    static PushEventNotifier pushEvent =  PushEventNotifier.getInstance();
	/**
	 * Per-push flags: noSave and noStorage make later objects in the same push be refused, and
	 * pushSend ensures the reception count is posted only once; setUsecaseStatus clears all three
	 * when a push starts.
	 */
	static boolean noSave = false;
	static boolean noStorage = false;
	static boolean pushSend = false;

	/**
	 * 画像(Push): キャンセル
	 */
	public static final int CANCEL_ACTION_REQUEST = 40;
	/**
	 * 画像(Pull): 強制終了(キャンセル)
	 */
	public static final int FOURCED_PULL_STOP = 41;

    public static final int GPS_OBJID_LIST_TOP = 42;

	public static final int CARD_LOCK_ACTIONSTATUS = 0x324;
	public static final String CARD_LOCK_REASON = "Write Protected";
	public static final int NOT_ENOUGH_CAMERA_STORAGE_ACTIONSTATUS = 0x323;
	public static final String NOT_ENOUGH_CAMERA_STORAGE_REASON = "Not Enough Storage";
	public static final int NOT_SUPPORTED_ACTIONSTATUS = 0x327;
	public static final String NOT_SUPPORTED_REASON = "Not Supported Object Format";
	public static final String NOSTORAGE_DETAILMESSAGE = "No space left on device";

    /**
     * RESIZE_HANDSET and RESIZE_TABLET are the target edge lengths used by getSingleData to pick a
     * decode sample size.
     */
    public static final int RESIZE_HEIGHT = 420;
    public static final int RESIZE_WIDTH = 380;
	public static final int RESIZE_HANDSET = 640;
	public static final int RESIZE_TABLET = 1280;

	private static final String MY_DEVICE_INFO = "Android ";

	public static final int SET_USECASE_STATUS_FOR_GPS_SET = 21;

    public static final int GET_GPS_TIME = 22;
    public static final int GET_GPS_CAPTURE_TIME_LIST = 23;
    public static final int GET_GPS_LIST_RECV_CAPABILITY = 24;
    public static final int GPS_NMEA_LIST_INIT = 25;
    public static final int GPS_NMEA_LIST_SEND = 26;
    public static final int GPS_NMEA_LIST_NEXT = 27;
    public static final int SET_USECASE_STATUS_FOR_GPS_CLR = 31;
    public static final int GET_GPS_CLR_OBJID_LIST = 32;
    public static final int SET_GPS_LIST_CLEAR = 33;

    /**
     * Replaced by reference through the setters, so callers share the list objects rather than
     * copies.
     */
    private static ArrayList<File> gpsLogFilePathList = new ArrayList<File>();
    private static ArrayList<Integer> gpsInfoClearObjIDList = new ArrayList<Integer>();


    /* メソッド名： getImagelinkService
     * 機能概要： 生成済みサービスを取得する
     * 引数： なし
     * 戻り値： サービス
     */
    public static ImageLinkService getImagelinkService() {

		// Guards the lazy creation so two threads racing here still end up with one
		// ImageLinkService.
		synchronized (imageLinkSynchronizer) {
			if (mImageLink == null) {
				mImageLink = new ImageLinkService();
			}
		}

        // Returned outside the lock; once set, the field is not reset to null in this class.
        return mImageLink;
    }

    /* メソッド名： startServiceContext
     * 機能概要： 未起動の場合はサービスを起動する
     *           起動済みの場合は停止要求を発行する
     *           例外発生時はプロセスをKillする
     * 引数： なし
     * 戻り値： なし
     */
    public static void startServiceContext() {
        if (DEBUG) Log.v(TAG, "startServiceContext()");
        if (DEBUG) Log.v(TAG, "startServiceContext() isRestart = " + isRestart);
        // isRestart records that a start Intent was already sent; a second call instead sends stop
        // request 5, and mStopResponse then clears isRestart and stops the service.
        try {
            if (!isRestart) {
            	isRestart = true;
            	Intent intent = new Intent(mContext, ImageLinkThread.class);
            	intent.putExtra(SERVICE_CALL_MESSAGE, true);
            	mContext.startService(intent);
            } else {
                // Left false so that, if mDestroyEnd is called after this stop, it clears
                // isRestart and calls back into this method, which then takes the start branch.
                isServiceDown = false;
                int retcode = getImagelinkService().request(5, null, mStopResponse);
                if (DEBUG) Log.v(TAG, "startServiceContext() retcode = " + retcode);
                // A non-zero return means the request was not accepted, so the service is stopped
                // directly instead of waiting for mStopResponse.
                if(retcode != 0) {
                	Intent intent = new Intent(mContext, ImageLinkThread.class);
                	mContext.stopService(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) Log.e(TAG, "startServiceContext exception = " + e.getMessage());
            // プロセスをKillする
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /* メソッド名： stopServiceContext
     * 機能概要： 起動済みサービスを停止させる
     * 引数： なし
     * 戻り値： なし
     */
    public static void stopServiceContext() {
        if (DEBUG) Log.v(TAG, "stopServiceContext()");
        // The ping is stopped first, whether or not the service was started.
        ConnectionChecker.stopPing();

        try {
            if (isRestart) {
                if (DEBUG) Log.v(TAG, "stopServiceContext() service stop");
                // Set before the stop request so that mDestroyEnd sees the service is meant to
                // stay down and does not restart it.
                isServiceDown = true;
                int retcode = getImagelinkService().request(5, null, mStopResponse);
                if (DEBUG) Log.v(TAG, "stopServiceContext() retcode = " + retcode);
                if(retcode != 0) {
                	Intent intent = new Intent(mContext, ImageLinkThread.class);
                	mContext.stopService(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) Log.e(TAG, "stopServiceContext exception = " + e.getMessage());
        }
    }

    public static String getMyUUID() {
        return mMyUUID;
    }

    public static void setMyUUID(String myUUID) {
        mMyUUID = myUUID;
    }

    public static String getConnectReqUUID() {
        return mConnectReqUUID;
    }

    public static void setConnectReqUUID(String uuid) {
        mConnectReqUUID = uuid;
    }

    public static Messenger getServiceMessenger() {
        return mServiceMessenger;
    }

    public static void setServiceMessenger(Messenger messenger) {
        mServiceMessenger = messenger;
    }
    
    private static ArrayList<Integer> mThumIndex = new ArrayList<Integer>();
    
    public static ArrayList<Integer> getThumIndex() {
        return mThumIndex;
    }

    public static void setThumIndex(ArrayList<Integer> index) {
        mThumIndex = index;
    }

    /**
     * 対象サーバの接続先通知の情報リストを返す
     * @param void
     * @return リクエスト送信元情報リスト
     * @see         LinkedList
     */
    public static LinkedList<ImageLinkService.PeerDeviceInformation> getRequestInfo() {
        // Returns the live list, not a copy; callers that iterate it should hold its lock as
        // notifyDeviceAppeared and notifyDeviceDisappeared do.
        return mRequestList;
    }
    
    /**
     * リクエスト送信元情報の追加
     * @param PeerDeviceInformation
     * @return void 
     * @see         PeerDeviceInformation
     */
    public static void addRequestInfo(ImageLinkService.PeerDeviceInformation inData) {
        // Not synchronized itself; notifyDeviceAppeared wraps the call in a lock on mRequestList.
        if (DEBUG) Log.v(TAG, "addRequestInfo()");
        // 同一情報の重複を許さない
        if (inData != null) {
            // Two entries that compare equal are treated as the same peer, so a repeated
            // announcement adds nothing; a null argument is ignored.
            for (ImageLinkService.PeerDeviceInformation info : mRequestList) {
                if (info.equals(inData)) {
                    return;
                }
            }
            if (mRequestList.indexOf(inData) == -1) {
                mRequestList.add(inData);
            }
        }
    }

    /**
     * リクエスト送信元のインデックスを削除する
     * @param String Host
     * @return void 
     * @see         PeerDeviceInformation
     */
    public static void removeRequestInfo(String inData) {
        if (DEBUG) Log.v(TAG, "removeRequestInfo(inData:" + inData + ")");
        if (inData != null) {
            // Matches the given string against IP address, host name or target ID, so any one of
            // the three identifies the entry.
            for (ImageLinkService.PeerDeviceInformation info : mRequestList) {
                if (info != null) {
                    if ((inData.equals(info.getIPAdress()))
                            || (inData.equals(info.getHostName()))
                            || (inData.equals(info.getTargetID()))) {
                        // Only the first match is removed; the break right after is what keeps the
                        // for-each from touching the list again after it was modified.
                        mRequestList.remove(info);
                        if (DEBUG) Log.i(TAG, "removeRequestInfo() removed");
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * リクエスト送信地情報の初期化
     * @param void
     * @return void 
     * @see         LinkedList
     */
    public static void setInitRequestInfo() {
        if (DEBUG) Log.v(TAG, "setInitRequestInfo");
        // Clearing under the list's own lock keeps it consistent with the other synchronized
        // users.
        synchronized (mRequestList) {
            //リクエスト情報を初期化
            mRequestList.clear();
        }
    }

    public static LinkedList<ImageLinkService.PeerDeviceInformation> getDeviceInfo() {
        return mDeviceList;
    }
    
    public static void addDeviceInfo(ImageLinkService.PeerDeviceInformation inData) {
        if (DEBUG) Log.v(TAG, "addDeviceInfo");
        // The whole check-and-add runs under the list lock, so two threads cannot both add the
        // same device.
        synchronized (mDeviceList) {
            // 同一情報の重複を許さない
            if (inData != null) {
                for (ImageLinkService.PeerDeviceInformation info : mDeviceList) {
                    if (info.equals(inData)) {
                        return;
                    }
                }
                if (mDeviceList.indexOf(inData) == -1) {
                    // When the new entry is the camera currently connected (status RUN and target
                    // ID equal to the camera name) and its host name differs from the stored name,
                    // the stored name is replaced and listeners are told through updateCameraName.
                    mDeviceList.add(inData);
                    // 接続中カメラのホスト名が変わっていればカメラ名を更新する
                    if (cameraInfo.getStatus() == CameraStatusType.RUN) {
                        if (CameraInfo.getInstance().getName() != null) {
                            if (inData.getTargetID() != null){
                                if (CameraInfo.getInstance().getName().equals(inData.getTargetID())) {
                                    if (!inData.getHostName().equals(CmnUtil.getCameraName())) {
                                        CmnUtil.setCameraName(inData.getHostName());
                                        ImageLinkConnectionNotifier.getInstance().updateCameraName();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * デバイスを削除する
     * @param String Host
     * @return void 
     * @see         PeerDeviceInformation
     */
    public static void removeDeviceInfo(String inData) {
    	if (DEBUG) Log.v(TAG, "removeDeviceInfo(inData:" + inData + ")");
    	synchronized (mDeviceList) {
	        if (inData != null) {
	            // Uses the iterator's own remove, so unlike removeRequestInfo it can remove every
	            // matching entry in one pass.
	            Iterator<ImageLinkService.PeerDeviceInformation> iterator = mDeviceList.iterator();
	            while (iterator.hasNext()) {
	                ImageLinkService.PeerDeviceInformation peerDeviceInfo = iterator.next();
	                if ((inData.equals(peerDeviceInfo.getIPAdress()))
	                        || (inData.equals(peerDeviceInfo.getHostName()))
	                        || (inData.equals(peerDeviceInfo.getTargetID()))) {
	                    iterator.remove();
	                    if (DEBUG) Log.i(TAG, "inData:" + inData + " removed");
	                }
	            }
	        }
    	}
    }
    
    /**
     * デバイス情報の初期化
     * @param void
     * @return void 
     * @see         LinkedList
     */
    public static void setInitDeviceInfo() {
        if (DEBUG) Log.v(TAG, "setInitDeviceInfo");
        synchronized (mDeviceList) {
            //デバイス情報を初期化
            mDeviceList.clear();
        }
    }
    
    /**
     * Set by notifyRecvConnectRequest; null until a connect request has been accepted.
     */
    public static ImageLinkService.PeerDeviceInformation getPeerDeviceInfo() {
    	return mDevice;
    }

    public static void setPeerDeviceInfo(ImageLinkService.PeerDeviceInformation deviceInfo) {
    	mDevice = deviceInfo;
    }

    public static boolean getImageLinkStatus() {
        return mImageLinkStatus;
    }

    public static void setImageLinkStatus(boolean imageLinkStatus) {
        mImageLinkStatus = imageLinkStatus;
    }

    /**
     * Get GPS Log File Info
     * @param void
     * @return ArrayList
     */
    public static ArrayList<File> getGpsLogFilePathList() {
    	return gpsLogFilePathList;
    }

    /**
     * Set ArrayList Log File Path
     * @param ArrayList file path list
     * @return void
     */
    public static void setGpsLogFilePath(ArrayList<File> logList) {
		gpsLogFilePathList = logList;
    }

    /**
     * Get Clear ObjID List
     * @param void
     * @return ArrayList
     */
    public static ArrayList<Integer> getGpsInfoClearObjIDList() {
		return gpsInfoClearObjIDList;
	}

	public static void setGpsInfoClaerObjIDList(ArrayList<Integer> gpsInfoClearObjIDList) {
		ImageLinkUtil.gpsInfoClearObjIDList = gpsInfoClearObjIDList;
	}

	/**
	 * アプリケーションコンテキストの設定
	 * @param context
	 */
    public static void setApplicationContext(Context context) {
    	// Stored for the service Intents, keyguard lookups and file saving in this class.
    	mContext = context;
    }

	/**
	 * MACアドレスからUUIDを取得
	 * @param macAddr
	 * @return UUID文字列
	 */
	public static String getUuid(String macAddr) {

		// UUIDに必要な長さまで0詰めする
		String outputId = macAddr.replaceAll(":", "");

		// Pads with leading zeros to 32 hex digits. A 17-character colon-separated address loses
		// its five colons, leaving 12 digits, so 20 zeros are added; input longer than 32 digits
		// gives a negative count and gets no padding.
		int uuidCnt = 32 - outputId.length();
		String setZero = "";
		for (int i = 0; i < uuidCnt; i++) {
			setZero += "0";
		}
		// Splits the 32 digits as 8-4-4-4-12; for a 12-digit address the result is
		// "00000000-0000-0000-0000-" followed by the 12 digits. A null argument throws on
		// replaceAll.
		setZero += outputId;
		// UUIDの形式(8桁-4桁-4桁-4桁-12桁)にフォーマットする
		String uuid = setZero.substring(0, 8) + "-";
		uuid = uuid.concat(setZero.substring(8, 12)).concat("-");
		uuid = uuid.concat(setZero.substring(12, 16)).concat("-");
		uuid = uuid.concat(setZero.substring(16, 20)).concat("-");
		uuid = uuid.concat(setZero.substring(20));

		return uuid;
	}

	public static String getMyDeviceInfo() {

		String osVersion = "";
		String modelName = "";

		// Builds "Android " + OS release + "/" + model name.
		osVersion = Build.VERSION.RELEASE;

		modelName = "/" + Build.MODEL;

		// 端末OS
		String deviceInfo = "Android ";

		// 端末OSのバージョンをセットする
		deviceInfo = deviceInfo.concat(osVersion);

		// 端末のモデル名称をセットする
		deviceInfo = deviceInfo.concat(modelName);

		// Measured in bytes of the default charset; above 29 bytes, the first 27 bytes are kept
		// and "~" is added. For example, an 11-byte prefix plus a 20-character ASCII model is 31
		// bytes, so it becomes 27 bytes plus "~".
		if (deviceInfo.getBytes().length > 29) {
			deviceInfo = new String(deviceInfo.getBytes(), 0, 27).concat("~");
		}
		return deviceInfo;
	}
	
	public static String getSingleData(String originalPath, String fileNm, long size) {
		
		// Empty paths skip decoding and go straight to the placeholder image, which itself yields
		// "" when fileNm is empty.
		if (TextUtils.isEmpty(originalPath) || TextUtils.isEmpty(fileNm)) {
			return createUnknownBitmapPreview(fileNm);
		} 
	
		BitmapFactory.Options options = new BitmapFactory.Options();
			
		// 画像サイズの取得
		options.inJustDecodeBounds = true;
		File file = null;
		FileOutputStream fos = null;
		try {
			// With inJustDecodeBounds set, this call only fills outWidth and outHeight and returns
			// no pixels.
			BitmapFactory.decodeFile(originalPath, options);
			if (DEBUG) Log.v(TAG, "getSingleData() - リサイズ前");
			if (DEBUG) Log.v(TAG, "getSingleData() - options.outWidth  = " + options.outWidth);
			if (DEBUG) Log.v(TAG, "getSingleData() - options.outHeight = " + options.outHeight);
			// リサイズ率を求める
			int resizeRate1;
			int resizeRate2;
			
			CmnInfo cmnInfo = CmnInfo.getInstance();

			if (cmnInfo.isTabletDevice()) {
				// Each rate is edge length divided by the limit plus one, and the larger one is
				// used. On a handset, 4000x3000 gives 4000/640+1 = 7 and 3000/640+1 = 5, so 7; on
				// a tablet, 4000/1280+1 = 4 and 3000/1280+1 = 3, so 4. An edge of exactly 640
				// already gives 2.
				resizeRate1 = options.outWidth / RESIZE_TABLET + 1;
				resizeRate2 = options.outHeight / RESIZE_TABLET + 1;
			} else {
				resizeRate1 = options.outWidth / RESIZE_HANDSET + 1;
				resizeRate2 = options.outHeight / RESIZE_HANDSET + 1;
			}
			int resizeRate = Math.max(resizeRate1, resizeRate2);
			// リサイズして読み込み

			options.inJustDecodeBounds = false;

			// The sample size chosen above is used for the real decode; a null bitmap here throws
			// and falls into the catch, which writes the placeholder instead.
			options.inSampleSize = resizeRate;
			Bitmap bitmapOrg = BitmapFactory.decodeFile(originalPath, options);
			file = new File(DataDefine.getPathPreview(), fileNm);
			fos = new FileOutputStream(file);
			// Writes the scaled image into the preview directory under fileNm; the returned path
			// is the directory string joined directly with the name.
			boolean ret = bitmapOrg.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			// 圧縮に成功したときだけ、ファイルのクローズ処理を実行する
			if (ret) {
				fos.close();
				// Any failure after this point, or a false compress result, returns the
				// placeholder's path instead of the image's.
				return (DataDefine.getPathPreview() + fileNm);
			}
			return createUnknownBitmapPreview(fileNm);
		} catch (Exception e) {
			e.printStackTrace();
			return createUnknownBitmapPreview(fileNm);
		}
	}
    private static String createUnknownBitmapPreview(String fileNm) {
    	String srcPath = "";
    	// Empty name: nothing is written and "" is returned.
    	if (TextUtils.isEmpty(fileNm)) {
    		
    		return srcPath;
    	}
        File file = null;
        FileOutputStream fos = null;
        try {
            // Writes the acwcm_14 drawable as a full-quality JPEG under fileNm in the preview
            // directory; on a false result or an exception the partial file is removed through
            // CmnUtil.deleteFile and "" is returned.
            Bitmap bmp = CmnUtil.getResourcesBitmap(CmnUtil.getContext().getResources(),
                     R.drawable.acwcm_14, true);

            file = new File(DataDefine.getPathPreview(), fileNm);
            fos = new FileOutputStream(file);
            boolean ret = bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            // 圧縮に成功したときだけ、ファイルのクローズ処理を実行する
            if (ret) {
                fos.close();
                srcPath = DataDefine.getPathPreview() + fileNm;
            }
            else {
            	CmnUtil.deleteFile(file, fos);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CmnUtil.deleteFile(file, fos);
        }
        return srcPath;
    }

	/**
	 * サムネイル(大きめ）の作成
	 * @param imagePath
	 *            イメージの保存元のパス
	 * @param taskId
	 *            作成するファイル名
	 * @param exifData
	 *            サムネイル表示範囲を持つExif情報
	 * @return サムネイル保存先のパス
	 */
	public static String getThumOriginalData(String imagePath, String taskId, IALIPLExifData[] exifData) {
	    try {
	        // The crop rectangle comes from the Exif thumbnail view area; width and height are
	        // right minus left and bottom minus top.
	        int startX = exifData[0].ThmViewArea().left;
	        int startY = exifData[0].ThmViewArea().top;
	        int width = exifData[0].ThmViewArea().right - startX;
	        int height = exifData[0].ThmViewArea().bottom - startY;
	        return editImageData(imagePath, taskId, DataDefine.getPathPreview(), startX, startY, width, height);
	    } catch (Exception e) {
	        e.printStackTrace();
	        if (DEBUG) Log.e(TAG, "getThumOriginalData() IALIPLExifData Exception = " + e.getMessage());
	    }
	    // Reached only when reading the area throws, for example when it is null; the source path
	    // is then returned unchanged, whereas a failure inside editImageData returns "".
	    return imagePath;
	}

	/**
	 * サムネイル(小さめ）の作成
	 * @param imagePath
	 *            イメージの保存元のパス
	 * @param taskId
	 *            作成するファイル名
	 * @param exifData
	 *            サムネイル表示範囲を持つExif情報
	 * @return サムネイル保存先のパス
	 */
	public static String trimThumbnailRect(String imagePath, String taskId, IALIPLExifData[] exifData) {

        int startX = 0;
        int startY = 0;
        int width = 0;
        int height = 0;
        // A null or empty view area falls back to cropping ThmWidth by ThmHeight from the top-left
        // corner.
        if(exifData[0].ThmViewArea() != null && !exifData[0].ThmViewArea().isEmpty()){
          startX = exifData[0].ThmViewArea().left;
          startY = exifData[0].ThmViewArea().top;
          width = exifData[0].ThmViewArea().right - startX;
          height = exifData[0].ThmViewArea().bottom - startY;
        }
        else{
          width = exifData[0].ThmWidth();
          height = exifData[0].ThmHeight();
        }
        // The small thumbnail goes to the thumbnail directory, while getThumOriginalData writes
        // into the preview directory.
        return editImageData(imagePath, taskId, DataDefine.getPathThumbnail(), startX, startY, width, height);
	}

	/**
	 * 画像から指定範囲を切り出した画像の作成
	 * @param originalPath
	 *            切り出し元画像の保存パス
	 * @param fileNm
	 *            作成するファイル名
	 * @param createPath
	 *            作成先のパス
	 * @return 作成した画像のパス
	 */
	public static String editImageData(String originalPath, String fileNm, String createPath, int startX, int startY, int width, int height) {
    	String srcPath = "";
    	// Any empty argument returns "" without touching the file system.
    	if (TextUtils.isEmpty(originalPath) || TextUtils.isEmpty(fileNm) || TextUtils.isEmpty(createPath)) {
    		
    		return srcPath;
    	} 

        File file = null;
        FileOutputStream fos = null;
        try {
            // Decodes the whole source at full size; a crop rectangle reaching past the bitmap's
            // edges makes createBitmap throw, which ends in the catch with "".
            Bitmap bitmapOrg = BitmapFactory.decodeFile(originalPath);
            
            //出力用の画像orgBmpからサムネイルを抜き出す
            Bitmap bitmapThum = Bitmap.createBitmap(bitmapOrg, startX, startY, width, height);
            file = new File(createPath, fileNm);
            fos = new FileOutputStream(file);
            // JPEGで圧縮
            boolean ret = bitmapThum.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            // 圧縮に成功したときだけ、ファイルのクローズ処理を実行する
            if (ret) {
            	// The result is createPath and fileNm joined with no separator, so it names the
            	// written file only when createPath ends with one.
            	srcPath = createPath + fileNm;
                fos.close();
            }
            else {
            	CmnUtil.deleteFile(file, fos);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CmnUtil.deleteFile(file, fos);
        }
        return srcPath;
	}

	/**
	 * Exifの回転情報に従って画像を回転させたファイルを作成する
	 * @param imagePath
	 *            回転させる画像ファイルのパス
	 * @return 回転後の画像のパス(回転不要の場合は元のパス)
	 */
    public static String getRotationAngle(String imagePath, String fileNmPath, String fileNm, IALIPLExifData[] exifData) {
    	String srcPath = "";
        Matrix matrix = new Matrix();
        // Exif orientation values 6, 8 and 3 map to turns of 90, -90 and 180 degrees; any other
        // value needs no turn and the input path is returned as is.
        if (exifData[0].RotationAngle() == 6) {
            matrix.postRotate(90);
        } else if (exifData[0].RotationAngle() == 8) {
            matrix.postRotate(-90);
        } else if (exifData[0].RotationAngle() == 3) {
            matrix.postRotate(180);
        } else {
        	return imagePath;
        }
        result:{
	    	// Empty arguments leave the labelled block with srcPath still "", so the method
	    	// returns "" rather than the input path.
	    	if (TextUtils.isEmpty(imagePath) || TextUtils.isEmpty(fileNmPath) || TextUtils.isEmpty(fileNm)) {
	    		
	    		break result;
	    	} 
	
	        File file = null;
	        FileOutputStream fos = null;
	        try {
	            // The source is decoded fully before the output stream is opened, which lets the
	            // caller rotate a file onto its own path, as setObjectData does for previews and
	            // thumbnails.
	            Bitmap bitmapOrg = BitmapFactory.decodeFile(imagePath);
	            int rWidth = bitmapOrg.getWidth();
	            int rhHeight = bitmapOrg.getHeight();
	            Bitmap bitmapThum = Bitmap.createBitmap(bitmapOrg, 0, 0, rWidth, rhHeight, matrix, true);
	            file = new File(fileNmPath, fileNm);
	            fos = new FileOutputStream(file);
	            // JPEGで圧縮
	            boolean ret = bitmapThum.compress(Bitmap.CompressFormat.JPEG, 100, fos);
	            if (ret) {
	                fos.close();
	            	srcPath = fileNmPath + fileNm;
	            }
	            else {
	            	CmnUtil.deleteFile(file, fos);
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	            CmnUtil.deleteFile(file, fos); 
	        }
        }
        // Returns the rotated file's path, or "" when writing failed.
        imagePath = srcPath;
        return imagePath;
	}
    
    public static String getPullRotationFile(String imagePath, String fileNmPath, String fileNm, ImageObject imageObject) {
        String srcPath = "";
        Matrix matrix = new Matrix();
        ImageObject imgObj = null;
		// A null ImageObject returns "" before the rotation is even looked at.
		if (imageObject == null) {
        	return srcPath;
        } 
        imgObj = imageObject;
        // Uses the same 6, 8 and 3 mapping as getRotationAngle but reads the value from the
        // ImageObject; other values return imagePath unchanged.
        int rotation = imgObj.getDataRotation();
        if (rotation == 6) {
            matrix.postRotate(90);
        } else if (rotation == 8) {
            matrix.postRotate(-90);
        } else if (rotation == 3) {
            matrix.postRotate(180);
        } else {
        	return imagePath;
        }

	    	// From here the steps match getRotationAngle: decode before opening the output, write
	    	// JPEG, return the new path or "".
	    	if (TextUtils.isEmpty(imagePath) || TextUtils.isEmpty(fileNmPath) || TextUtils.isEmpty(fileNm)) {
	    		
	    		return srcPath;
	    	} 
	
	        File file = null;
	        FileOutputStream fos = null;
	        try {
	            Bitmap bitmapOrg = BitmapFactory.decodeFile(imagePath);
	            int rWidth = bitmapOrg.getWidth();
	            int rhHeight = bitmapOrg.getHeight();
	            Bitmap bitmapThum = Bitmap.createBitmap(bitmapOrg, 0, 0, rWidth, rhHeight, matrix, true);
	            file = new File(fileNmPath, fileNm);
	            fos = new FileOutputStream(file);
	            // JPEGで圧縮
	            boolean ret = bitmapThum.compress(Bitmap.CompressFormat.JPEG, 100, fos);
	            if (ret) {
	                fos.close();
	            	srcPath = fileNmPath + fileNm;
	            }
	            else {
	            	CmnUtil.deleteFile(file, fos);
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	            CmnUtil.deleteFile(file, fos); 
	        }
        return srcPath;
	}

	public static void setDeviceDisappeared(String inData) {
        if (DEBUG) Log.v(TAG, "setDeviceDisappeared(indata:" + inData + ")");

	    // A null name and a camera already in STOP or UNKNOWN are both ignored, so repeated calls
	    // for one loss only run the teardown once.
	    if (inData == null) {
	    	if (DEBUG) Log.v(TAG, "setDeviceDisappeared indata NULL!!");
	        return;
	    }

	    if ((cameraInfo.getStatus() == CameraStatusType.STOP) || (cameraInfo.getStatus() == CameraStatusType.UNKNOWN)) {
	    	if (DEBUG) Log.v(TAG, "setDeviceDisappeared CameraStatus = " + cameraInfo.getStatus());
	        return;
	    } else {
	    	// 受信途中のデータを解放する
	    	setSettlementObjectData();
	    	// Partial files are dropped and the background power-off timer cancelled before the
	    	// status changes to STOP, which makes later calls here return early.
	    	stopPowerOffTimer();
	    	cameraInfo.setStatus(CameraStatusType.STOP);
	    	// Captured now, before the task runs, so DisconnectBlockListener gets the device status at
	    	// the moment the camera vanished. A later value of mDeviceStatus, read once the block
	    	// clears, is not used.
	    	int lastStatus = mDeviceStatus;
	    	BlockCameraTask task = new BlockCameraTask(new DisconnectBlockListener(inData, lastStatus));
	    	// onEndBlock is called from BlockCameraTask.onPostExecute, which AsyncTask delivers on
	    	// the main thread. The disconnect handling therefore happens there.
	    	task.execute();
	    }
		
	}

	
	// スマートフォンワンタッチに関する項目ここから
	private static boolean appActive = false;
	private static boolean cameraBusy = false;
	private static boolean pendingPowerOff = false;
	
	// バックグラウンド移行後、カメラの電源OFF(切断)を行うまでの秒数
	private final static int BACKGROUND_POWEROFF_TIMEOUT_SEC = 180;
	
	private static Timer powerOffTimer = null;
	// Synchronizer for powerOffTimer
	private static Object powerOffTimerSynchronizer = new Object();

	/**
	 * アプリケーションの切り替わり変化を通知(アクティブ)
	 */
	public static void onActivate() {
		// アクティブ状態への変更時
		if (!appActive) {
			// Only the change from inactive to active is logged; the timer is stopped on every
			// call.
			appActive = true;
			if (DEBUG) {
				Log.v(TAG, "APP into active");
			}
		}
		// 電源OFFタイマーを停止する
		stopPowerOffTimerForOneTouchSmapho();
	}

	public static void stopPowerOffTimerForOneTouchSmapho() {
		boolean isKeyguardDisplayed = false;
		// With no context, or no keyguard service, the keyguard counts as not shown.
		if (mContext != null) {
			KeyguardManager keyguardManager = (KeyguardManager)mContext.getSystemService(Context.KEYGUARD_SERVICE);
			if (keyguardManager != null) {
				isKeyguardDisplayed = keyguardManager.inKeyguardRestrictedInputMode();
			} 
		}
		
		// While the lock screen is up, a pending power-off and the running timer are left alone;
		// otherwise both are cleared.
		if (!isKeyguardDisplayed) {
			pendingPowerOff = false;
			stopPowerOffTimer();
		}
	}
	
	/**
	 * アプリケーションの切り替わり変化を通知(バックグラウンド)
	 */
	public static void onDeactivate() {
		// バックグラウンド状態への変更時
		if (appActive) {
			// The timer starts only on the change from active to inactive and only while the
			// connection notifier reports a connection.
			appActive = false;
			if (DEBUG) {
				Log.v(TAG, "APP into deactive");
			}
			ImageLinkConnectionNotifier ilcn = ImageLinkConnectionNotifier.getInstance();
			boolean connected = ilcn.isConnect(); 
			if ( connected ) {
				// 電源OFFタイマーを開始する
				startPowerOffTimerForOneTouchSmapho();
			}
		}
	}

	public static void startPowerOffTimerForOneTouchSmapho() {
		// Ver1301以降のカメラで起動タイマーを動作させる
		if ((CmnUtil.parseCameraVersion(cameraInfo) >= CameraStatusType.VERSION_1301) && cameraInfo.hasModeA()) {
			// A timer already running is kept, so repeated calls do not push the deadline back;
			// the delay is 180 * 1000 = 180000 ms. This only happens for cameras at VERSION_1301
			// or later that report hasModeA.
			synchronized (powerOffTimerSynchronizer) {
				if (powerOffTimer == null) {
					powerOffTimer = new Timer();
					powerOffTimer.schedule(new PowerOffTimerTask(), BACKGROUND_POWEROFF_TIMEOUT_SEC * 1000);
				}
			}
		}
	}

	public static void onCameraBusy() {
		// Set when the camera starts an operation; PowerOffTimerTask reads it to defer the
		// disconnect.
		cameraBusy = true;
	}

	public static void onCameraReady() {
		// Only acts on the change from busy to ready; a second call while not busy does nothing.
		if (cameraBusy) {
			cameraBusy = false;
			boolean isKeyguardDisplayed = false;
			if (mContext != null) {
				KeyguardManager keyguardManager = (KeyguardManager)mContext.getSystemService(Context.KEYGUARD_SERVICE);
				if (keyguardManager != null) {
					isKeyguardDisplayed = keyguardManager.inKeyguardRestrictedInputMode();
				} 
			}
			
			// The camera is reported ready when the app is in the foreground with no keyguard, or
			// when no power-off was deferred. Otherwise, for example when the timer fired during a
			// transfer and the app is still in the background, the deferred disconnect is carried
			// out now.
			if ((appActive && !isKeyguardDisplayed) || !pendingPowerOff) {
				PullEventNotifier.getInstance().setCameraReady();
			} else {
				pendingPowerOff = false;
				ImageLinkConnectionNotifier ilcn = ImageLinkConnectionNotifier.getInstance();
				boolean connected = ilcn.isConnect(); 
				if ( connected ) {
					CmnUtil.requestDisconnect(true, null, RequestCommand.RequestSrcType.OTHERS);
				}
			}
		}
	}

	private static class PowerOffTimerTask extends TimerTask {
		@Override
		public void run() {
			// The field is cleared under the lock first, so a later start call can create a new
			// timer after this one has run.
			synchronized (powerOffTimerSynchronizer) {
				powerOffTimer = null;
			}

			ImageLinkConnectionNotifier ilcn = ImageLinkConnectionNotifier.getInstance();
			boolean connected = ilcn.isConnect(); 
			if ( connected ) {
				// A busy camera is not disconnected mid-operation; pendingPowerOff hands the
				// disconnect to onCameraReady.
				if (cameraBusy) {
					// カメラ処理中の場合は、処理完了時(onCameraReady)に切断する
					pendingPowerOff = true;
				} else {
					CmnUtil.requestDisconnect(true, null, RequestCommand.RequestSrcType.OTHERS);
				}
			}
		}
	}
	
	private static void stopPowerOffTimer() {
		// タイマー停止
		synchronized (powerOffTimerSynchronizer) {
			// Cancels the Timer and drops it so startPowerOffTimerForOneTouchSmapho can schedule a
			// fresh one.
			if (powerOffTimer != null) {
				powerOffTimer.cancel();
				powerOffTimer = null;
			}
		}
	}
	// スマートフォンワンタッチに関する項目ここまで

	static Handler mShowWait = new Handler();
	
	/**
	 * 処理途中削除時の処理
	 */
	static void setSettlementObjectData() {
		if (DEBUG) Log.v(TAG, "setSettlementObjectData()");

    	// Closes and deletes the partly written original, then clears the references; with no file
    	// open the stream reference is still cleared. A second call finds both fields null and
    	// does nothing more.
    	if (mFile != null) {
		    try {
		        mOutputStream.close();
				CmnUtil.deleteFile(mFile);
				mOutputStream = null;
				mFile = null;
		    } catch (IOException e) {
		    	e.printStackTrace();
		    	if (DEBUG) Log.e(TAG, "setSettlementObjectData OutputStream Fail!");
		    }
    	} else {
    		mOutputStream = null;
    	}
		
    	// The same steps for the thumbnail file, so a later first chunk in setObjectData sees
    	// mFile null and opens new files.
    	if (mThumFile != null) {
		    try {
		        mOutputStreamThum.close();
				CmnUtil.deleteFile(mThumFile);
				mOutputStreamThum = null;
				mThumFile = null;
		    } catch (IOException e) {
		    	e.printStackTrace();
		    	if (DEBUG) Log.e(TAG, "setSettlementObjectData OutputStreamThum Fail!");
		    }
    	} else {
    		mOutputStreamThum = null;
    	}
	}

	/**
	 * Thumbnail-list state read by the gallery screens. The parallel lists are expected to line up
	 * by index, and fromIndex gives the position the current batch starts from.
	 */
	private static boolean thumLoopFlag = false;
	private static int fromIndex = 0;
	private static ThumbnailGetEvent thumbnailEvent = ThumbnailGetEvent.THUMBNAIL_LIST;
	
	private static ArrayList<String> pictureDateList =  new ArrayList<String>();
	// サムネイルパスリスト変数
	private static ArrayList<String> thumpathList = new ArrayList<String>();
	private static ArrayList<String> previewPathList =  new ArrayList<String>();
	private static ArrayList<Integer> idList =  new ArrayList<Integer>();
	private static ArrayList<Integer> objRotationList =  new ArrayList<Integer>();
	private static ArrayList<Boolean> objGeotagList =  new ArrayList<Boolean>();
	private static ArrayList<Boolean> objResourceList =  new ArrayList<Boolean>();
	private static ArrayList<Integer> originalWidthList =  new ArrayList<Integer>();
	private static ArrayList<Integer> originalHeightList =  new ArrayList<Integer>();
	private static ArrayList<Double> captureTimeList =  new ArrayList<Double>();
	private static ArrayList<Boolean> digestMovieList =  new ArrayList<Boolean>();
	
	/**
	 * Getters return the live lists, so changes made by callers are seen by every other reader.
	 */
	public static ArrayList<String>  getThumpathList() {
		return thumpathList;
	}
	

	public static int getFromIndex() {
		return fromIndex;
	}

	public static ArrayList<Integer> getIdList() {
		return idList;
	}

	public static ArrayList<Integer> getObjRotationList() {
		return objRotationList;
	}

	public static ArrayList<Boolean> getObjGeotagList() {
		return objGeotagList;
	}

	public static ArrayList<Boolean> getObjResourceList() {
		return objResourceList;
	}

	public static ThumbnailGetEvent isThumbnailEvent() {
		return thumbnailEvent;
	}

	/**
	 * Tells readers whether the current thumbnail state came from a list request or a data
	 * request.
	 */
	public enum ThumbnailGetEvent {
		THUMBNAIL_LIST, 
		THUMBNAIL_DATA
	}
	
	/**
	 * Replaces every list and both scalars in one call, so readers never see lists from two
	 * different batches; the references are stored, not copied.
	 */
	public static void setThumnailInfoList(
			ArrayList<String>  pictureDateList, 
			ArrayList<String>  thumpathList,
			ArrayList<String> previewPathList, 
			ArrayList<Integer> idList,
			ArrayList<Integer> objRotationList, 
			ArrayList<Boolean> objGeotagList,
			ArrayList<Boolean>objResourceList, 
			ArrayList<Integer>originalWidthList, 
			ArrayList<Integer> originalHeightList, 
			ArrayList<Double> captureTimeList,
			ArrayList<Boolean> digestMovieList, 
			int fromIndex,
			ThumbnailGetEvent thumbnailEvent) {
		ImageLinkUtil.pictureDateList = pictureDateList;
		ImageLinkUtil.thumpathList = thumpathList;
		ImageLinkUtil.previewPathList = previewPathList;
		ImageLinkUtil.idList = idList;
		ImageLinkUtil.objRotationList = objRotationList;
		ImageLinkUtil.objGeotagList = objGeotagList;
		ImageLinkUtil.objResourceList = objResourceList;
		ImageLinkUtil.originalWidthList = originalWidthList;
		ImageLinkUtil.originalHeightList = originalHeightList;
		ImageLinkUtil.captureTimeList = captureTimeList;
		ImageLinkUtil.digestMovieList = digestMovieList;
		ImageLinkUtil.fromIndex = fromIndex;
		ImageLinkUtil.thumbnailEvent = thumbnailEvent;
		
	}
	
	/**
	 * 各サムネイルを順次取得する場合に, ループ処理を行うか否か
	 * @return true:ループする
	 */
	public static boolean isThumLoopFlag() {
		// Whether thumbnails are to be fetched one after another in a loop, as set by
		// setThumLoopFlag.
		return thumLoopFlag;
	}
	
	/**
	 * 各サムネイルを順次取得する場合に, ループ処理を行うか否かを設定
	 * @param loopFlag true:ループする 
	 */
	public static void setThumLoopFlag(boolean loopFlag) {
		thumLoopFlag = loopFlag;
	}
	

	/**
	 * 画像の日付リストを取得する
	 * @return 日付リスト
	 */
	public static ArrayList<String> getPictureDateList() {
		return pictureDateList;
	}

	/**
	 * 画像の日付リストを設定する
	 * @param pictureDateList
	 */
	public static void setPictureDateList(ArrayList<String> pictureDateList) {
		ImageLinkUtil.pictureDateList = pictureDateList;
	}
	
	/**
	 * ListViewのフルサイズ表示用プレビュー画像のパス格納リスト
	 * @return プレビュー画像のパスリスト
	 */
	public static ArrayList<String> getPreviewPathList() {
		return previewPathList;
	}

	/**
	 * ListViewのフルサイズ表示用プレビュー画像のパス設定
	 * @param previewPathList
	 */
	public static void setPreviewPathList(ArrayList<String> previewPathList) {
		ImageLinkUtil.previewPathList = previewPathList;
	}

	/**
	 * 表示中画像オリジナル画像のオリジナルwidthリスト
	 * @return widthリスト
	 */
	public static ArrayList<Integer> getOriginalWidthList() {
		return originalWidthList;
	}
	
	/**
	 * 表示中画像オリジナル画像のオリジナルwidthリスト
	 * @param originalWidthList
	 */
	public static void setOriginalWidthList(ArrayList<Integer> originalWidthList) {
		ImageLinkUtil.originalWidthList = originalWidthList;
	}

	/**
	 * 表示中画像オリジナル画像のオリジナルheightリスト
	 * @return heightリスト
	 */
	public static ArrayList<Integer> getOriginalHeightList() {
		return originalHeightList;
	}

	/**
	 * 表示中画像オリジナル画像のオリジナルheightリスト
	 * @param originalHeightList
	 */
	public static void setOriginalHeightList(ArrayList<Integer> originalHeightList) {
		ImageLinkUtil.originalHeightList = originalHeightList;
	}

	/**
	 * 撮影時間のリスト
	 * @return 撮影時間のリスト
	 */
	public static ArrayList<Double> getCaptureTimeList() {
		return captureTimeList;
	}

	/**
	 * 撮影時間のリスト
	 * @param captureTimeList
	 */
	public static void setCaptureTimeList(ArrayList<Double> captureTimeList) {
		ImageLinkUtil.captureTimeList = captureTimeList;
	}

	/**
	 * 動画ダイジェストのリスト
	 * @return 動画ダイジェストのリスト
	 */
	public static ArrayList<Boolean> getDigestMovieList() {
		return digestMovieList;
	}

	/**
	 * 動画ダイジェストのリスト
	 * @param digestMovieList
	 */
	public static void setDigestMovieList(ArrayList<Boolean> digestMovieList) {
		ImageLinkUtil.digestMovieList = digestMovieList;
	}

	/**
	 * カメラのブロック状態が解除されるまで待機するタスク
	 */
	static class BlockCameraTask extends AsyncTask<Void, Void, Void> {
		/**
		 * May be null, as in notifyRespResPacketStart; then the task only waits and calls nothing.
		 */
		private BlockListener mListener = null;

		public BlockCameraTask(BlockListener blockListener) {
			mListener = blockListener;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The loop below re-checks CmnUtil.getBlockCameraStatus without sleeping and ends as
			// soon as it returns false.
			if (DEBUG) Log.v(TAG, ">>> BlockCameraTask.doInBackground");
			// ブロック解除まで待機
			while (CmnUtil.getBlockCameraStatus()) {
			}
			if (DEBUG) Log.v(TAG, "<<< BlockCameraTask.doInBackground");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (DEBUG) Log.v(TAG, "BlockCameraTask.onPostExecute");
			// Runs on the main thread after the wait, which is where the follow-up work of
			// DisconnectBlockListener, ConnectedBlockListener and RequestInfoBlockListener takes
			// place.
			if (mListener != null) {
				mListener.onEndBlock();
			}
		}
	}

	/**
	 * Implemented by the listeners handed to BlockCameraTask; onEndBlock is its single callback.
	 */
	interface BlockListener {
		void onEndBlock();
	}

    /* ******************************************************** */
    /* 通知先のリスナー定義                                         */
    /* ******************************************************** */
    public static ImageLinkService.DestroyEndListener mDestroyEnd = new ImageLinkService.DestroyEndListener() {

        @Override
        public void onDestroyEnd() {
            if (DEBUG) Log.v(TAG, "onDestroyEnd()");
            if (DEBUG) Log.v(TAG, "onDestroyEnd() isServiceDown = " + isServiceDown);
            // isServiceDown true means stopServiceContext asked for the stop, so no restart
            // follows; false means the stop came from startServiceContext and the service is
            // brought up again.
            if (!isServiceDown) {
                isRestart = false;
                //サービスコンテキストの再生成
                startServiceContext();
            }
        }
    };

    /**
     * Replies 0 to any response and does nothing else.
     */
    public static ImageLinkService.ResponseListener mResponse = new ImageLinkService.ResponseListener() {

        @Override
        public int onResponse(int result, Object data) {
            // DoNothing = Okay
            return 0;
        }
    };

    public static ImageLinkService.DestroyEndListener mDestroy = new ImageLinkService.DestroyEndListener() {

        @Override
        public void onDestroyEnd() {
            if (DEBUG) Log.v(TAG, "DestroyEndListener  onDestroyEnd");
			// Only clears the started flag, so the next startServiceContext sends a start Intent
			// instead of a stop request.
			isRestart = false;
        }
    };

    /**
     * Lock for the lazy creation in getImagelinkService.
     */
    private static Object imageLinkSynchronizer = new Object(); 
    public static ImageLinkService.ResponseListener mStopResponse = new ImageLinkService.ResponseListener() {

        @Override
        public int onResponse(int result, Object data) {
            if (DEBUG) Log.v(TAG, "mStopResponse()");
			// Clearing isRestart before stopping the service lets the next startServiceContext
			// send a fresh start Intent; an exception here is logged and the reply is still 0.
			try {
				isRestart = false;
				Intent intent = new Intent(mContext, ImageLinkThread.class);
				mContext.stopService(intent);
			} catch (Exception e) {
				e.printStackTrace();
				if (DEBUG) Log.e(TAG, "mStopResponse exception = " + e.getMessage());
			}
            return 0;
        }
    };

    /**
     * Receives the service's requests and notifications, which are answered from the static state
     * above.
     */
    public static ImageLinkService.RequestListener mListener = new ImageLinkService.RequestListener() {
        @Override
        public int onRequest(int requestNo, Object inData) {
            if (DEBUG) Log.v(TAG, "onRequest start    No=" + requestNo);
			if (inData != null) {
	            if (DEBUG) Log.v(TAG, "onRequest start    inData=" + inData.getClass().getName());
			}
			// Only peer discovery carries data; its string is stored as the camera's Rih value.
			// Found, lost and unknown codes only log, and every request is answered with 0.
			switch (requestNo) {
            case ImageLinkService.REQUEST_PEER_DISCOVERY:
                // ピア検索起動通知
                if (DEBUG) Log.v(TAG, "onRequest REQUEST_PEER_DISCOVERY=");
        		if (inData != null) {
        			if (DEBUG) Log.v(TAG, "onRequest REQUEST_PEER_DISCOVERY=" + inData);
        			CameraInfo.getInstance().setRih((String) inData);
        		}

                break;
            case ImageLinkService.REQUEST_PEER_FOUND:
                // ピア発見通知
                if (DEBUG) Log.v(TAG, "onRequest REQUEST_PEER_FOUND=");
                break;

            case ImageLinkService.REQUEST_PEER_LOST:
                // ピア検索ロスト通知
                if (DEBUG) Log.v(TAG, "onRequest REQUEST_PEER_LOST=");
                break;

			default:
                break;
            }
            return 0;
        }

	@Override
	public Object getObjectReceiveCapability() {
		// Advertises an unlimited buffer, a maximum object size of 2147483647 bytes (the int
		// maximum) and 0 as the partial size.
		long bufferSize = Long.MAX_VALUE;
		long maxSize = 2147483647;
		long maxPartialSize = 0;
		return new ReceiveCapability(bufferSize, maxSize, maxPartialSize);
	}
	
	@Override
	public Object setUsecaseStatus(UsecaseInformation indata) {
		if (DEBUG) {
			Log.v(TAG, "setUsecaseStatus(Name:" + indata.getName()
					+ ", Major:" + indata.getVersion().getMajorVersion()
					+ ", Minor:" + indata.getVersion().getMinorVersion()
					+ ", Status:" + indata.getStatus() + ")");
		}
		// The reply keeps the usecase name and status but always reports version 0.1.
		String outName = indata.getName();
		int outMajor = 0;
		int outMinor = 1;
		int outStatus = indata.getStatus();
		
		// status 1: start request, 2: end (start is answered with 2 while the camera is blocked)
		if (outName.equals("ObjectPush") && (indata.getStatus() == 1)) {
			// A push start that arrives while the camera is blocked is answered with status 2, and
			// no push state is reset.
			if (CmnUtil.getBlockCameraStatus()) {
				outStatus = 2;
			} else {
				// A new push starts with the refusal flags cleared, so one failed push does not
				// block the next.
				noSave = false;
				noStorage = false;
				pushSend = false;
				
				CmnUtil.setNoSave(noSave);
				CmnUtil.setNoStorage(noStorage);
				
				pushEvent.pushStart();
			}
		}
		
		if (outName.equals("ObjectPush") && (indata.getStatus() == 2)) {
			try {
				// Waits one second before closing the push; an interrupt only shortens the wait.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			CmnUtil.setNoSave(noSave);
			CmnUtil.setNoStorage(noStorage);
			
			boolean endFlag = false;
			// A push counts as complete when the last object was reached and all of its announced
			// bytes arrived. For example, total 3, index 3 and 5000 of 5000 bytes gives true;
			// index 2, or 4000 of 5000 bytes, gives false and the partial files are deleted.
			if (mPushTotal == mPushIndex && mRecvTotalSize == mRecvSize && mRecvSize != 0) {
				endFlag = true;
			}

			if (!endFlag) {
				setSettlementObjectData();
			}
			pushEvent.pushEnd(mPushTotal, mPushIndex, endFlag);
		}

		if (outName.equals("CapabilityPush") && (indata.getStatus() == 2)) {
			if (DEBUG) Log.e(TAG, "setUsecaseStatus capabilityPushEnd()");
			// Starts the wait for the camera block, then holds this callback for up to 10 * 1000 =
			// 10000 ms on the "WaitForConnectSurfaceAlive" event.
			BlockCameraTask task = new BlockCameraTask(
					new ConnectedBlockListener());
			task.execute();
			
			MyManualResetEventWithName.getInstance().waitOne("WaitForConnectSurfaceAlive", 10 * 1000);
		}
		return new UsecaseInformation(outName, outMajor, outMinor, outStatus);
	}
	
	@Override
	public Object setSendObjectInformation(SendObjectInformation indata) {
		if (DEBUG) {
			Log.v(TAG, "setSendObjectInformation(ID:" + indata.getObjectIDType().getObjectID()
					+ ", Type:" + indata.getObjectIDType().getObjectType()
					+ ", Width:" + indata.getResolution().getWidth()
					+ ", Height:" + indata.getResolution().getHeight()
					+ ", Number:" + indata.getSendObjectNumber()
					+ ", Index:" + indata.getSendObjectIndex() + ")");
		}
		ActionFailReason outdata = null;
		
		// Zeroes every per-object receive field so the first data chunk of this object opens new
		// files and starts progress at 0.
		mRecvSize = 0;
		mRecvTotalSize = 0;
		mProgress = 0;
		mTranscodeProgress = 0;
		
		mRecvData = null;
		mFile = null;
		mOutputStream = null;
		mThumFile = null;
		mOutputStreamThum = null;
		mFileNm = "";
		mPreNm = "";
		mPushMovieTime = 0;
		
		final int totalCnt = indata.getSendObjectNumber();
		final int objIndex = indata.getSendObjectIndex();
		// Progress is scaled to 100 per object. With 3 objects and index 2, setTotal is 300 and
		// setProg is 200, meaning objects before this one count as done.
		int setTotal = (totalCnt * 100);
		int setProg = (objIndex * 100);
		
		mPushTotal = totalCnt;
		mPushIndex = objIndex;
		
		// The total count is posted once per push, on the first object, through the handler.
		if (objIndex == 1) {
			mShowWait.post(new Runnable() {
				public void run() {
					pushEvent.receptionTotalCount(totalCnt, objIndex);
				}
			});
		}
		
		int datatype = indata.getObjectIDType().getObjectType();
		
		ReceptionThumbnailData thumbnailData = new ReceptionThumbnailData(datatype,
				indata.getResolution().getWidth(), indata.getResolution().getHeight(), false, 0);
		
		// data type 2: MOV, 128: MP4
		boolean isAvailableMOV = (datatype == 2 && CmnUtil.isMOVAvailable(mContext));
		boolean isAvailableMP4 = (datatype == 128 && CmnUtil.isMP4Available(cameraInfo));

		// Types 1, 2 (when MOV is available) and 128 (when MP4 is available) are accepted. Once
		// noSave or noStorage is set, even these fall to the else branch and are refused until the
		// next push start.
		if (((datatype == 1) || isAvailableMOV || isAvailableMP4) && !noSave && !noStorage) {

			// Without the thumbnail directory nothing can be stored, so noSave is set and the rest
			// of this push is refused.
			if (!CmnUtil.existsDirectory(DataDefine.getPathThumbnail())) {
				noSave = true;
				notifyToImageRecption(totalCnt, objIndex, "", setTotal, setProg, "", thumbnailData);
				outdata = new ActionFailReason(NOT_SUPPORTED_ACTIONSTATUS, "Unsupported File type");
				return outdata;
			}

			// Movies use the approximate size when the camera gives one above 0, otherwise the
			// exact object size; still images always use the object size.
			long calcDataSize = 0;
			if (CmnUtil.isMovie(datatype, ImageLinkUtil.mContext, cameraInfo)) {
				if (indata.getApproxDataSize() > 0) {
					calcDataSize = indata.getApproxDataSize();
				} else {
					calcDataSize = indata.getObjectSize();
				}
			} else {
				calcDataSize = indata.getObjectSize();
			}
			
			if (DEBUG) Log.v(TAG, "setSendObjectInformation calcDataSize = " + calcDataSize);
			
			if (calcDataSize > 0) {
				long memorySpace = CmnUtil.checkMemory(DataDefine.getPathSdcard());
				if (DEBUG) Log.v(TAG, "setSendObjectInformation memorySpace = " + memorySpace);
				
				// When free space is below the needed size, no fail reason is returned; instead
				// the no-storage flag is set and the camera is handled as disappeared.
				if (memorySpace < calcDataSize) {
					if (DEBUG) Log.e(TAG, "setSendObjectInformation calcDataSize No Storage");
					CmnUtil.setNoStorage(true);
					ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
					return null;
				}
			}
			
		} else {
			
			notifyToImageRecption(totalCnt, objIndex, "", setTotal, setProg, "", thumbnailData);
			
			outdata = new ActionFailReason(
					NOT_SUPPORTED_ACTIONSTATUS, "Unsupported File type");
		}
		
		// null means the object is accepted; an ActionFailReason with NOT_SUPPORTED_ACTIONSTATUS
		// refuses it.
		return outdata;
	}
	
	@Override
	public Object setObjectData(SendObjectData indata) {
		if (DEBUG) {
			Log.v(TAG, "setObjectData(TotalSize:" + indata.getTotalSize()
					+ ", RecvSize:" + indata.getObjectData().length
					+ ", Offset:" + indata.getOffset()
					+ ", ObjStatus:" + indata.getObjStatus() + ")");
		}
		int totalCnt = indata.getSendObjectNumber();
		int objIndex = indata.getSendObjectIndex();
		// errCnt and errIdx report the object as complete (index * 100 of total * 100) when an
		// error is announced.
		int errCnt = (totalCnt * 100);
		int errIdx = (objIndex * 100);
		
		// The reception count is posted on the first chunk of a push only, since setUsecaseStatus
		// clears pushSend at push start.
		if(!pushSend) {
			mShowWait.post(new ReceptionCountTask(totalCnt, objIndex));
			pushSend = true;
		}
		
		int objStatus = indata.getObjStatus();
		long totalSize = indata.getTotalSize();
		
		// The received size is added before the progress check, so the final chunk makes totalSize
		// equal mRecvSize and skips the progress update below.
		mRecvSize += indata.getObjectData().length;
		mRecvTotalSize = totalSize;

		mPushTotal = totalCnt;
		mPushIndex = objIndex;
		
		int setTotal = (totalCnt * 100);
		int setProg;
		
		int datatype = indata.getObjectIDType().getObjectType();
		ReceptionThumbnailData thumbnailData = new ReceptionThumbnailData(datatype, 0, 0, false, 0);
		
		// object status 0: data transfer, 1: preparing (transcoding on the camera)
		if ((totalSize != mRecvSize) && (objStatus == 0)) {
			// Each chunk adds its share of the whole. With a total of 1000 bytes, a 250-byte chunk
			// adds 25; for objIndex 2 and no transcoding, setProg is 25 + 200 - 100 = 125.
			double progress = ((double)indata.getObjectData().length / (double)indata.getTotalSize()) * 100.0;
			if (DEBUG) Log.v(TAG, "ImageLinkUtil:setObjectData (mProgress:" + mProgress + ", progress:" + progress +")");
			mProgress += progress;
			
			if ( mTranscodeProgress > 0 ){
				// After the camera transcoded, the transfer fills the second half of the object's
				// range: mProgress 25 gives 25 / 2 + 50 + 100 = 162 for objIndex 2.
				setProg = (int)mProgress / 2 + 50 + objIndex * 100 - 100;
			} else {
				setProg = (int)mProgress + objIndex*100 - 100;
			}
			if (DEBUG) Log.v(TAG, "ImageLinkUtil:setObjectData (setProg:" + setProg + ", mTranscodeProgress:" + mTranscodeProgress +", progress:" + progress+")");
			
			if (DEBUG) Log.v(TAG, "ImageLinkUtil:setObjectData (totalCnt:" + totalCnt + ", objIndex:" + objIndex + ", setTotal:" + setTotal + ", setProg:" + setProg+")");
			
			pushEvent.receptionOriginal(totalCnt, objIndex, setTotal , setProg , false, "");
		} else if (objStatus == 1) {
			int progress = indata.getProgress();
			mTranscodeProgress = progress;
			// Transcoding fills the first half: progress 40 for objIndex 2 gives 200 + 20 - 100 =
			// 120.
			setProg = (objIndex * 100 + progress / 2 -100);
			if (DEBUG) Log.v(TAG, "ImageLinkUtil:setObjectData(PREPARING) (setProg" +setProg +",transProgress:"+progress+")");

			if (DEBUG) Log.v(TAG, "ImageLinkUtil:setObjectData (totalCnt:" + totalCnt + ", objIndex:" + objIndex + ", setTotal:" + setTotal + ", setProg:" + setProg+")");
			pushEvent.receptionOriginal(totalCnt, objIndex, setTotal , setProg , true, "");
		}
		
		boolean isAvailableMOV = (datatype == 2 && CmnUtil.isMOVAvailable(mContext));
		boolean isAvailableMP4 = (datatype == 128 && CmnUtil.isMP4Available(cameraInfo));
		
		if ((datatype == 1) || isAvailableMOV || isAvailableMP4) {
			
			long memorySpace = CmnUtil.checkMemory(DataDefine.getPathSdcard());
			// At offset 0 the free space must cover the whole object; later chunks only need room
			// for their own length. If it does not, the partial files are dropped and the camera
			// is handled as disappeared.
			if (((indata.getOffset() == 0) && (memorySpace < indata.getTotalSize())) ||
					(memorySpace < indata.getObjectData().length)) {
				setSettlementObjectData();
				CmnUtil.setNoStorage(true);
				ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
			} else {
				
			try {
				// Only the first data chunk of an object opens files; preparing notices (status 1)
				// never do.
				if (mFile == null && objStatus == 0) {
					IALIPLParser[] parser = new IALIPLParser[1];
					IALIPLExifData[] exifData = new IALIPLExifData[1];
			
					ALIPLError res = null;
					ALIPL.Initialize();
					res = ALIPL.GetIParse(parser);
					if (res.IsError()) {
					}
					
					// The first chunk is copied into a buffer of its own length and handed to the
					// parser to read the Exif header.
					byte[] liplSetData = new byte[indata.getObjectData().length];
					if (DEBUG) Log.i(TAG, "setObjectData liplSetData = " + liplSetData.length);
					if (DEBUG) Log.i(TAG, "setObjectData indata.getObjectData = " + indata.getObjectData().length);
					System.arraycopy(indata.getObjectData(), 0, liplSetData, indata.getOffset(), indata.getObjectData().length);

					res = parser[0].ParseByALCIOS(liplSetData, exifData, indata.getObjectData().length);
					// On a parse failure, the file is named after the current time and no
					// thumbnail bytes are collected.
					if (res.IsError()) {
						if (DEBUG) Log.e(TAG, "setObjectData liplSetData res.IsError!!");
						mExifData = null;
						mCaptureDate = new java.util.Date();
						mThumOffset = 0;
						mThumSize = 0;
						mObjGeo = false;
						mRecvData = null;
					} else {
						mExifData = exifData;
						if (mExifData[0].CaptureDate() == null) {
							mCaptureDate = new java.util.Date();
						} else {
							mCaptureDate = mExifData[0].CaptureDate();
						}
						mThumOffset = mExifData[0].ThmOffset();
						mThumSize = mExifData[0].ThmSize();
						mObjGeo = mExifData[0].IsGeoTag();
						
						if (DEBUG) Log.i(TAG, "setObjectData mThumOffset = " + mThumOffset);
						if (DEBUG) Log.i(TAG, "setObjectData mThumSize = " + mThumSize);
						if (DEBUG) Log.i(TAG, "setObjectData mObjGeo = " + mObjGeo);
						
						// Computed as long, so an offset near the int maximum plus a thumbnail
						// size cannot wrap around. A range that is negative or ends past the
						// announced total disables the thumbnail copy.
						long thumDataSize = (long) mThumOffset + (long) mThumSize;
						if (mThumOffset < 0 || mThumSize < 0 || thumDataSize > indata.getTotalSize()) {
							if (DEBUG) Log.e(TAG, "setObjectData thumbnail area out of range");
							mThumOffset = 0;
							mThumSize = 0;
							mRecvData = null;
						} else {
							// Sized to hold the file from byte 0 through the end of the thumbnail,
							// so chunks can be gathered into it by their offsets.
							mRecvData = new byte[(int) thumDataSize];
						}
					}
					
					String extension = CmnUtil.getFileExtensionFromDataType(indata.getObjectIDType()
							.getObjectType());
					// Original and thumbnail share a base name made from the capture time by SDF;
					// only the extensions and directories differ.
					String caputureDate = SDF.format(mCaptureDate);
					
					mFileNm = DataDefine.getPathOriginal() + caputureDate + extension;
					String thumNm = DataDefine.getPathThumbnail() + caputureDate + ".jpg";
					
					try {
						
						// The paths CmnUtil.incrementFilePath returns are the ones opened and then
						// stored back, so the names kept later match the files on disk.
						mFile = CmnUtil.incrementFilePath(mFileNm);
						mOutputStream = new FileOutputStream(mFile);
						mThumFile = CmnUtil.incrementFilePath(thumNm);
						mOutputStreamThum = new FileOutputStream(mThumFile);
						
						mFileNm = mFile.getPath();
						mPushThumNm = mThumFile.getPath();
						// The preview and the thumbnail get the same file name, in the preview and
						// thumbnail directories.
						mThumNm = mThumFile.getName();
						mPreNm = mThumFile.getName();
					} catch (FileNotFoundException e) {
						e.printStackTrace();

						// If a file cannot be opened, anything opened so far is dropped, and
						// noStorage refuses the remaining objects of this push.
						setSettlementObjectData();
                        
                        noStorage = true;

						notifyToImageRecption(totalCnt, objIndex, "", errCnt, errIdx, "", thumbnailData);

						ALIPL.Uninitialize();
						return null;
					}
					ALIPL.Uninitialize();
				}
				
				// Every data chunk is appended to the original in arrival order; preparing notices
				// carry no data to write.
				if (objStatus == 0) {
					mOutputStream.write(indata.getObjectData(), 0, indata.getObjectData().length);
					
					// keep the head of the file up to the end of the embedded thumbnail
					if (mRecvData != null) {
						// A chunk ending before the buffer's end is copied whole. With a
						// 60000-byte buffer and 32768-byte chunks, the first chunk (offset 0) is
						// copied whole.
						if (indata.getOffset()+indata.getObjectData().length < mRecvData.length) {
							System.arraycopy(indata.getObjectData(), 0, mRecvData, indata.getOffset(), indata.getObjectData().length);
						} else if (indata.getOffset() < mRecvData.length) {
							// The chunk that reaches the buffer's end copies only up to that end
							// and then writes the thumbnail bytes out. In the example, the chunk
							// at 32768 copies 27232 bytes and triggers the write; the chunk at
							// 65536 copies nothing.
							System.arraycopy(indata.getObjectData(), 0, mRecvData, indata.getOffset(), mRecvData.length - indata.getOffset());
							mOutputStreamThum.write(mRecvData, mThumOffset, mThumSize);
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (DEBUG) Log.e(TAG, "setObjectData indata Exception = " + e.getMessage());
				// A write failure is treated as lack of storage: the flag is set and the camera is
				// handled as disappeared.
				setSettlementObjectData();
				CmnUtil.setNoStorage(true);
				setDeviceDisappeared(cameraInfo.getName());
				setSettlementObjectData();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				if (DEBUG) Log.e(TAG, "setObjectData indata Exception = " + e.getMessage());
				
				// Any other failure also handles the camera as disappeared and drops the partial
				// files, without setting the no-storage flag.
				setDeviceDisappeared(cameraInfo.getName());
				setSettlementObjectData();
				return null;
			}
			
			// The object is finished when the chunk ends exactly at the announced total.
			if (((indata.getOffset() + indata.getObjectData().length) == indata.getTotalSize()) && (objStatus == 0)) {
				
				// Both the original and preview directories must exist; otherwise the partial
				// files are dropped and noSave refuses the rest of the push.
				if (CmnUtil.existsDirectory(DataDefine.getPathOriginal()) && CmnUtil.existsDirectory(DataDefine.getPathPreview())) {
					
					if (mOutputStream != null) {
						try {
							if (mFile != null) {
								// The saved original's modification time is set to the capture
								// time, or to the time parsing failed.
								long lastMod = mCaptureDate.getTime();
								mFile.setLastModified(lastMod);
							}
							
							if (mContext != null) {
								String tempPushLargePath = null;
								String tempPushThumPath = null;
								String tempPushObjPath = null;
								
								PushImageObject tempPushObj = new PushImageObject();
								if (mExifData != null) {
									String temp = "";
									// JPEG and JPEG_CR2 objects build their preview from the
									// received file itself; other types build it from the
									// extracted thumbnail file.
									if (indata.getObjectIDType().getObjectType() == DataType.JPEG_DATA || indata.getObjectIDType().getObjectType() == DataType.JPEG_CR2_DATA) {
										temp = mFileNm;
									} else {
										temp = mPushThumNm;
									}
									
									String largeFile;
									// Non-JPEG types with a thumbnail view area first get that
									// area cropped into the preview directory; the result is then
									// scaled by getSingleData into the same preview name.
									if (indata.getObjectIDType().getObjectType() == DataType.JPEG_DATA || indata.getObjectIDType().getObjectType() == DataType.JPEG_CR2_DATA ||
											(mExifData[0].ThmViewArea() == null || mExifData[0].ThmViewArea().isEmpty())) {
										largeFile = temp;
									} else {
										largeFile = ImageLinkUtil.getThumOriginalData(temp, mThumNm, mExifData);
									}
									
									largeFile = ImageLinkUtil.getSingleData(largeFile, mPreNm, indata.getTotalSize());
									
									// Rotating onto the same preview name works because
									// getRotationAngle decodes before it overwrites.
									tempPushLargePath = ImageLinkUtil.getRotationAngle(largeFile, DataDefine.getPathPreview(), mPreNm, mExifData);
									
									// The thumbnail is cropped and then rotated in place in the
									// thumbnail directory; when mExifData is null this whole block
									// is skipped, both paths stay null, and the object is later
									// listed as broken.
									mPushThumNm = ImageLinkUtil.trimThumbnailRect(mPushThumNm, mThumNm, mExifData);
									mPushThumNm = ImageLinkUtil.getRotationAngle(mPushThumNm, DataDefine.getPathThumbnail(), mThumNm, mExifData);
									tempPushThumPath = mPushThumNm;
									
									tempPushObj.setGeotag(mObjGeo);
									tempPushObj.setDataType(indata.getObjectIDType().getObjectType());
									tempPushObj.setOriginalWidth(mExifData[0].ImgWidth());
									tempPushObj.setOriginalHeight(mExifData[0].ImgHeight());
									tempPushObj.setCaptureTime(mPushMovieTime);
									mPushMovieTime = 0;
								}
								
								// An empty saved path together with the no-storage flag ends the
								// object as a lost camera; without the flag, processing goes on
								// and the object is listed as broken.
								String savedPath = CmnUtil.saveFile(mFileNm, mContext);
								if (!TextUtils.isEmpty(savedPath)) {
									GalleyRegistResult savedFile = dataMag.addGalleyForSubThread(mContext, savedPath);
									tempPushObj.setRegisteredUri(savedFile.getUri());
									tempPushObjPath = savedFile.getPath();
								} else {
                                    if (CmnUtil.getNoStorage()) {
                                        setDeviceDisappeared(cameraInfo.getName());
                                        setSettlementObjectData();
                                        return null;
                                    }
								}
								
								// The four DataManager push lists grow together, and the object's
								// id is its index in pushImageList, so the same index finds its
								// paths in the other lists.
								if (!TextUtils.isEmpty(tempPushThumPath) && !TextUtils.isEmpty(tempPushLargePath) && !TextUtils.isEmpty(tempPushObjPath)) {
									dataMag.pushThumpathList.add(tempPushThumPath);
									dataMag.pushLargepathList.add(tempPushLargePath);
									dataMag.pushObjpathList.add(tempPushObjPath);
									tempPushObj.setId(dataMag.pushImageList.size());
									dataMag.pushImageList.add(tempPushObj);
								} else {
									// A missing path stores the PUSH_IMAGE_BROKEN text in place of
									// both images but keeps the object path, so the lists stay
									// aligned.
									dataMag.pushThumpathList.add("Push Image Broken");
									dataMag.pushLargepathList.add("Push Image Broken");
									dataMag.pushObjpathList.add(tempPushObjPath);
									tempPushObj.setId(dataMag.pushImageList.size());
									dataMag.pushImageList.add(tempPushObj);
									
									notifyToImageRecption(totalCnt, objIndex, "Push Image Broken", totalCnt * 100, objIndex * 100, tempPushObjPath, thumbnailData);
									return null;
								}
								
								thumbnailData.setType(datatype);
								thumbnailData.setGeotag(mObjGeo);
								thumbnailData.setOriginalWidth(tempPushObj.getOriginalWidth());
								thumbnailData.setOriginalHeight(tempPushObj.getOriginalHeight());
								thumbnailData.setCaptureTime(tempPushObj.getCaptureTime());
								
								// Reports the object as complete, with progress objIndex * 100 of
								// totalCnt * 100, together with the preview path and the saved
								// object path.
								notifyToImageRecption(totalCnt, objIndex, tempPushLargePath, totalCnt * 100, objIndex * 100, tempPushObjPath, thumbnailData);
								
							}
	
						} catch (Exception e) {
							e.printStackTrace();
							if (DEBUG) Log.e(TAG, "setObjectData indata Exception = " + e.getLocalizedMessage());
							
		 	  	 			setSettlementObjectData();
							
							notifyToImageRecption(totalCnt, objIndex, "", errCnt, errIdx, "", thumbnailData);
							
		 	  	 			return null;
						}
						
						try {
							// Normal end of an object: both streams are closed and all per-object
							// references cleared, so the next object's first chunk opens new
							// files.
							mOutputStream.close();
							mOutputStream = null;
							mOutputStreamThum.close();
							mOutputStreamThum = null;
							mFile = null;
							mThumFile = null;
							mRecvData = null;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} else {
					setSettlementObjectData();
	
					noSave = true;
	
					notifyToImageRecption(totalCnt, objIndex, "", errCnt, errIdx, "", thumbnailData);
					
				}
				
			} else if (indata.getOffset() + indata.getObjectData().length > indata.getTotalSize() && objStatus == 0) {
				// A chunk reaching past the announced total drops the partial files and reports
				// the object as ended.
				if (DEBUG) Log.e(TAG, "setObjectData indata size over error!!!");
		 		 		
		 		setSettlementObjectData();
				
				notifyToImageRecption(totalCnt, objIndex, "", errCnt, errIdx, "", thumbnailData);
			}
			}
		}
		
		return null;
	}

	private void notifyToImageRecption(final int totalCnt, final int objIndex, final String largeFile, final int setTotal, final int setProg, final String objPath, final ReceptionThumbnailData thumbnailData) {
	// Posts to mShowWait, whose Handler is bound to the looper of the thread that loaded this
	// class, so listeners are notified on that thread rather than on the service callback thread.
	mShowWait.post(new ReceptionThumbnailTask(totalCnt, objIndex, thumbnailData, largeFile, setTotal, setProg, objPath));
	}
	
	@Override
	public Object setMovieExtProperty(RequestMovieExtProperty indata) {
		if (DEBUG) {
			Log.v(TAG, "setMovieExtProperty(ID:" + indata.getObjectIDType().getObjectID()
					+ ", Type:" + indata.getObjectIDType().getObjectType() + ", File Version:" + indata.getFileVersion() + ", Play Time:" + indata.getPlayTime() + ")");
		}
		// Kept until the object completes in setObjectData, which copies it onto the stored object
		// and resets it.
		mPushMovieTime = indata.getPlayTime();
		return null;
	}
	
	@Override
	public void notifyDeviceAppeared(PeerDeviceInformation indata) {
		if (DEBUG) Log.v(TAG, "notifyDeviceAppeared(indata:" + indata + ")");
		// The announcing peer is recorded first; the follow-up in RequestInfoBlockListener runs
		// only after the camera block clears.
		if ((indata != null) && (mContext != null)) {
			synchronized (mRequestList) {
				addRequestInfo(indata);
			}
			
			if (DEBUG) Log.d(TAG, "notifyDeviceAppeared IPAdress" + indata.getIPAdress());
			if (DEBUG) Log.d(TAG, "notifyDeviceAppeared HostName" + indata.getHostName());
			if (DEBUG) Log.d(TAG, "notifyDeviceAppeared TargetID" + indata.getTargetID());
			BlockCameraTask task = new BlockCameraTask(
					new RequestInfoBlockListener());
			task.execute();
			
		}

	}

	@Override
	public void notifyRecvConnectRequest(String indata) {
		if (DEBUG) Log.v(TAG, "notifyRecvConnectRequest(indata:" + indata + ")");
		// camera status 1: accessing
		if ((indata != null) && (mContext != null)
				&& (cameraInfo.getStatus() != CameraStatusType.RUN)
				&& !CmnUtil.getBlockCameraStatus()) {
			// Only acts when the camera is not already running and not blocked, and only for a
			// device whose target ID equals the request; an unknown ID changes nothing.
			synchronized (mDeviceList) {
				LinkedList<PeerDeviceInformation> deviceList = getDeviceInfo();
				for(int i = 0; i < deviceList.size(); i++) {
					PeerDeviceInformation deviceInfo = deviceList.get(i);
					if (indata.equals(deviceInfo.getTargetID())) {
	                    // Accepting a new connection empties all four push lists together, so ids
	                    // from a previous session do not carry over.
	                    dataMag.pushImageList.clear();
						dataMag.pushThumpathList.clear();
						dataMag.pushLargepathList.clear();
						dataMag.pushObjpathList.clear();
						
						CameraInfo.setLastStatus(CameraInfo.CameraStatus.NONE);
						CmnUtil.setGpsOperatingStatus(false);
						cameraInfo.setStatus(CameraStatusType.RUN);
						setPeerDeviceInfo(deviceInfo);
						setConnectReqUUID(indata);
						cameraInfo.setName(indata);
										
						cameraInfo.setVenderExtentionVersion(getPeerDeviceInfo().getVenderExtentionVersion());
						
						// Matches the mDiscovery value, and it is what setDeviceDisappeared will
						// capture if this camera is lost.
						mDeviceStatus = 1;
						
						cameraInfo.setIPAddr(deviceInfo.getIPAdress());
						ImageLinkConnectionNotifier.getInstance().getVersionStatus();
						break;
					}
				}
			}
		}
	}

	@Override
	public void notifyDeviceDisappeared(String indata) {
		if (DEBUG) Log.v(TAG, "notifyDeviceDisappeared(indata:" + indata + ")");
		// Both lists forget the device even when it is not the connected camera.
		if ((indata != null) && (mContext != null)) {
			synchronized (mRequestList) {
				removeRequestInfo(indata);
			}

			removeDeviceInfo(indata);			
			
			// The connection is torn down only when the camera is active and the vanished device
			// is the connected one, matched by camera name or peer IP address.
			if ((cameraInfo.getStatus() != CameraStatusType.STOP)
					&& (cameraInfo.getStatus() != CameraStatusType.UNKNOWN)
					&& (cameraInfo.getName().equals(indata)
							|| getPeerDeviceInfo().getIPAdress().equals(indata))) {
				setDeviceDisappeared(indata);
			}
		}
	}

	@Override
	public void notifyRespResPacketStart() {
		if (DEBUG) Log.v(TAG, "notifyRespResPacketStart");
		// A null listener: the task only waits for the block to clear.
		BlockCameraTask task = new BlockCameraTask(
				null);
		task.execute();
	}

	@Override
	public void notifyRespResPacketEnd() {
		if (DEBUG) Log.v(TAG, "notifyRespResPacketEnd");
	}

	@Override
	public Object notifyRecvExtActReq(ExtensionalActionIn indata) {
		ExtensionalActionArgument outdata = null;
		if (DEBUG) Log.v(TAG, "notifyRecvExtActReq(ResourceName:" + indata.getResourceName()
				+ ", RequestKind:" + indata.getRequestKind() + ")");
		// CapabilityInfo stores every name-value pair in CameraInfo, notifies listeners when any
		// info is held, and returns no reply argument.
		if (indata.getResourceName().equals("CapabilityInfo")) {
			
			ExtensionalActionArgument capabilityInfo = indata.getExtensionalActionArgument();
			ExtensionalActionNameValue[] actionNameValue = capabilityInfo.getExtensionalActionNameValueList();
			if (DEBUG) Log.v(TAG, "CapabilityInfo - ArgumentTotal = " + capabilityInfo.getArgumentTotal());
			for (int i = 0; i < capabilityInfo.getArgumentTotal(); i++) {
				if (DEBUG) Log.v(TAG, "CapabilityInfo - カメラ内情報の取得（" + i + "）");
				
				cameraInfo.setInfoStatus(actionNameValue[i].getKeyName(), (String)actionNameValue[i].getValue());
				
				// The GPS_Operating key turns GPS operation on only when
				// DestinationFlag.isForChina is false.
				if (!DestinationFlag.isForChina(CmnUtil.getContext())) {
			   		if ("GPS_Operating".equals(actionNameValue[i].getKeyName())) {
			   			CmnUtil.setGpsOperatingStatus(true);
			   		}
				}

		   		if (DEBUG) Log.v(TAG, "KeyName: " + actionNameValue[i].getKeyName());
		   		if (DEBUG) Log.v(TAG, "Value: " + actionNameValue[i].getValue());
		   		if (DEBUG) Log.v(TAG, "ValueType: " + actionNameValue[i].getValueType());
		   		if (DEBUG) Log.v(TAG, "BinSize: " + actionNameValue[i].getBinSize());
			}
			
			if (DEBUG) Log.v(TAG, "CapabilityInfo - cameraInfo.size = " + cameraInfo.getInfoStatusSize());
			if (cameraInfo.getInfoStatusSize() > 0) {
				
				if (DEBUG) Log.v(TAG, "CapabilityInfo - カメラ内情報の通知");
			   	if (DEBUG) Log.v(TAG, "GpsOperatingStatus: " + CmnUtil.getGpsOperatingStatus());
				ImageLinkConnectionNotifier.getInstance().getCapabilityInfo();
			}
			
			// Added after the notification above, so a camera with hasModeA ends up with
			// Pull_Operating set to TRUE.
			if (cameraInfo.hasModeA()) {
				cameraInfo.setInfoStatus("Pull_Operating", "TRUE");
			}
		} else if (indata.getResourceName().equals("CameraInfo")) {
			// CameraInfo stores its pairs the same way and then records the camera's current
			// status as the last status.
			ExtensionalActionArgument capabilityCameraInfo = indata.getExtensionalActionArgument();
			ExtensionalActionNameValue[] actionNameValue = capabilityCameraInfo.getExtensionalActionNameValueList();
			if (DEBUG) Log.v(TAG, "CameraInfo - ArgumentTotal = " + capabilityCameraInfo.getArgumentTotal());
			for (int i = 0; i < capabilityCameraInfo.getArgumentTotal(); i++) {
				if (DEBUG) Log.v(TAG, "CameraInfo - カメラ内情報の取得（" + i + "）");
				
				cameraInfo.setInfoStatus(actionNameValue[i].getKeyName(), (String)actionNameValue[i].getValue());

		   		if (DEBUG) Log.v(TAG, "KeyName: " + actionNameValue[i].getKeyName());
		   		if (DEBUG) Log.v(TAG, "Value: " + actionNameValue[i].getValue());
		   		if (DEBUG) Log.v(TAG, "ValueType: " + actionNameValue[i].getValueType());
		   		if (DEBUG) Log.v(TAG, "BinSize: " + actionNameValue[i].getBinSize());
			}
			
            CameraInfo.setLastStatus(cameraInfo.getCameraStatus());
		}  else if (indata.getResourceName().equals("TestExtAction")) {
			if (DEBUG) Log.v(TAG, "notifyRecvExtActReq - TestExtAction");
			// TestExtAction is answered with a single name-value argument; any other resource name
			// gets null.
			ExtensionalActionNameValue[] actionNameValue = new ExtensionalActionNameValue[1];
			actionNameValue[0] = new ExtensionalActionNameValue("A", "CcMExample", 5L, 0);
			outdata = new ExtensionalActionArgument(1, actionNameValue);
		}
		return outdata;
	}
    };
}
