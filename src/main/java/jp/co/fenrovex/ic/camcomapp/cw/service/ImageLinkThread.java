/*
 * Runs camera communication as an Android Service. A start made by the app creates the
 * ImageLinkService session, sends a connect request, and then polls until a fast-connect or peer
 * connection request can be sent; onDestroy tears the session down. After that, each camera
 * operation arrives as a Message on MainHandler, whose handleMessage sends it to a step method
 * that submits numbered ImageLinkService requests. Each response listener either posts the next
 * step's message, which keeps a thumbnail batch, an ID-list page loop, a block-by-block image pull
 * or a GPS tagging or clearing run as one open request, or calls mRequestManager.requestEnd() so
 * the next queued command can run. Offsets, the open output file, page counters and usecase flags
 * live in fields, most of them static, that the chained steps read and update in turn. Results
 * leave through PullEventNotifier, RcEventNotifier, ImageLinkStub and broadcasts to
 * GpsFunctionResultReceiver.
 */
package jp.co.fenrovex.ic.camcomapp.cw.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.format.Time;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.fenrovex.android.imagelink.ImageLinkService;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraStatusType;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataDefine;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataManager;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataType;
import jp.co.fenrovex.ic.camcomapp.cw.data.ImageObject;
import jp.co.fenrovex.ic.camcomapp.cw.function.GpsFunctionResultReceiver;
import jp.co.fenrovex.ic.camcomapp.cw.gpsloger.GpsLogFileAnalizer;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ImageLinkEvent;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ImageLinkEventAdapter;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PullEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.RcEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.nfc.NDEFData4FastConnectTo;
import jp.co.fenrovex.ic.camcomapp.cw.nfc.NFCConnectionManager;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;

/**
 * Service that drives camera requests through ImageLinkService as a chain of handler messages.
 * Each request sent with request(...) is closed by mRequestManager.requestEnd(). A step that has
 * more work posts another message and leaves the request open. A step that has none calls
 * requestEnd, either in its response listener or right after a non-zero return code.
 *
 * Steps are chained through mMainHandler messages: each step posts the next one. Every path that
 * stops a chain calls requestEnd so the next queued request can run. State is static, so it is
 * shared by all instances.
 *
 * Service that pulls one image object from the camera through ImageLinkService, one block at a
 * time. Each response schedules the next block by sending message 7 to the main handler. The
 * transfer state is kept in static fields, so only one pull can be in progress.
 */
public class ImageLinkThread extends Service {
	/** デバッグログ出力  true:する , false：しない */
	// Debug log output flag.
	private static final Boolean DEBUG = CmnUtil.getLogStatus();
	private static final String TAG = "ImageLinkThread";

	/**
	 * Same pattern as the format literal used in the GET_GPS_CAPTURE_TIME_LIST step: a four-digit
	 * year, a two-digit 1-based month, the day, an '@', then hour, minute and second, with a fixed
	 * +00:00 offset. After formatting, the '@' (TARGET) is replaced with 'T' (REPLACEMENT), so the
	 * range string has ISO 8601 shape.
	 */
	private static final String PARAM_FORMAT = "%04d-%02d-%02d@%02d:%02d:%02d+00:00";
	private static final String REPLACEMENT = "T";
	/**
	 * Largest number of object IDs that dataRequestMessageProc packs into one list request. A
	 * wider range is cut to this size, and the remainder is stored in mFromIdx and mToIdx for a
	 * later batch.
	 */
	private static final int REQUEST_THUMBNAIL = 20;
	private static final String TARGET = "@";
	/**
	 * Zone name that matches the literal passed to Time.switchTimezone when the GPS log start and
	 * end times are converted before being formatted.
	 */
	private static final String TIME_ZONE = "UTC";

	/**
	 * Set to true only when onStart stops the service itself because the host data has no UUID.
	 * onDestroy then takes the mDestroy branch instead of mDestroyEnd, even while the app is still
	 * running.
	 */
	private static boolean isSelfRequest;
	/** キャプチャ日時 */
	private static Date mCaptureDate;
	/** 画像ファイル */
	private static File mFile;
	/** プル画像ファイルパス */
	private static String mFileNm;
	/**
	 * 1-based start of the next thumbnail batch, in the same form as a message's arg1.
	 * getThubnailProperty sends it as arg1 of the follow-up GET_OBJ_PARSING_EXIFHEADER_LIST
	 * message when the loop flag is set.
	 */
	private static int mFromIdx;
	// Get ReSize Property Flag.
	private static boolean mGetReSizeProperty;
	/** プレビューフラグ */
	// プレビューデータフラグ
	private static boolean mIsPreviewGetting;
	/** プルラージ画像ファイルパス */
	private static String mLargeNm;
	// loop flg
	private static boolean mLoopFlg;
	/** オブジェクトID */
	private static long mObjectId;
	/** プルオフセット */
	private static int mOffset;
	/**　画像出力ストリーム */
	private static OutputStream mOutputStream;
	/** プルプレビューファイルパス */
	private static String mPreNm;
	/** リサイズ種別 */
	private static int mResizeType;
	/**
	 * End of the next thumbnail batch. It holds the arg2 of the split request unchanged, so it
	 * stays 1-based and inclusive for the follow-up message.
	 */
	private static int mToIdx;
	// Usecase Status.
	private static int mUsecaseStatus;
	// 1: start, 2: end
	private static int mUsecaseStatus4RC;
	/**
	 * arg1 of the last SET_DISCONNECT_USECASE message. It is kept so the usecase response listener
	 * can forward it to SET_DISCONNECT_STATUS after the asynchronous reply, when the original
	 * Message is no longer at hand.
	 */
	private static int mDisconnectStatus = 0;
	/** 取得方法保持ワーク */
	private static boolean mTransCodeFlag = false;

	/**
	 * Static handler created during class initialization, so it posts to the looper of the thread
	 * that first loads this class. The connect task posts its body here so the connection checks
	 * run on that looper rather than on the worker thread.
	 */
	private static Handler mHandler = new Handler();
	/**
	 * Retry timer for the connect task. A failed or not-yet-possible connect attempt reposts task
	 * here after REPEAT_INTERVAL ms, and onDestroy removes pending retries.
	 */
	private Handler mConnectHandler = new Handler();
	private Context mContext;	// コンテキスト
	/**
	 * Connect-request UUID and peer information copied from ImageLinkUtil by the connect task. The
	 * peer connect request is sent only when both are non-null, and the response listener later
	 * pings mPeerDeviceInfo's IP address.
	 */
	private String mConectRecUUID;	// 接続要求UUID
	private ImageLinkService.PeerDeviceInformation mPeerDeviceInfo; // 接続要求情報

	/** Camera GPS capability*/
	private int mCapability;
	/** GPS information data */
	private GpsLogFileAnalizer.GpsInfomationData mGpsInfoDataList;
	/** GPS transfer progress count*/
	private int mGpsProgressStatus;
	/**Log file analizer*/
	private GpsLogFileAnalizer mLogFileAnalizer;
	/**
	 * Object size reported by the property request of the current pull. It is reset to 0 at the
	 * start of getObjProperty and set from getDataSize() just before the first data block is
	 * requested.
	 */
	private long mRecvDataSize;
	/**
	 * Most recent data block received for the current pull. It is read for its send size, total
	 * size and progress, and it is cleared whenever a pull ends, fails or is cancelled.
	 */
	private ImageLinkService.RetObjectData mRetObjData;
	/** GPS failed object count*/
	private int mTotalFailedCount;
	/** GPS trageted log files count*/
	private int mTotalTargetFiles;
	/** GPS trageted object ids count*/
	private int mTotalTargetObects;
	
	// メンバ変数
	/** データマネージャ */
	// Data Manager.
	private static DataManager mDataMag = DataManager.getInstance();
	/**
	 * Delay in milliseconds between connect retries, used with mConnectHandler.postDelayed. At 100
	 * ms the task runs about ten times a second until both connect values are present.
	 */
	final private int REPEAT_INTERVAL = 100;		// リトライインターバル
	
	/**
	 * ImageLinkService instance shared by all instances. It is set in onStart from ImageLinkUtil,
	 * and every request(), as well as destroy in onDestroy, goes through it, so no step can run
	 * before onStart has set it.
	 */
	private static ImageLinkService mImageLinkService;	// ImageLinkService

	/**
	 * Gives other classes the RequestManager that queues commands. Each step here calls its
	 * requestEnd() when a command finishes, and the PUSH_REQUEST_COMMAND, INVOKE_NEXT_REQUEST and
	 * CANCEL_REQUEST messages drive it.
	 */
	public static RequestManager getmRequestManager() {
		return mRequestManager;
	}

	/** リクエスト実行クラス */
	/** Request manager. */
	private static RequestManager mRequestManager = new RequestManager();

	// Pulling Image Data Flag.
	private static boolean mPullUsecase = false;

	/** プルイベントの通知制御 */
	/** Class object for notify pull progress. */
	private static PullEventNotifier pullEvent = PullEventNotifier.getInstance();
	/**
	 * Remote-capture notifier. setRemoteCaptureUsecase sets its running flag before the request is
	 * sent and reports start, end or NG from the response.
	 */
	private static RcEventNotifier rcEvent = RcEventNotifier.getInstance();

	/**
	 * Registered ImageLinkEventAdapter listeners, shared by all instances. Adds skip duplicates by
	 * equals, and fireImageLinkEventNotify walks the list in insertion order.
	 */
	private static ArrayList<ImageLinkEventAdapter> adapters = new ArrayList<ImageLinkEventAdapter>();
	// ホスト情報格納配列
	// [0]: IPアドレス
	// [1]: UUID
	private String mHostData[];	// ホスト情報
	/** メインハンドラー */
	// Main Thread Handler.
	private Handler mMainHandler = new MainHandler();	// メインハンドラ
	/** カメラの情報 */
	/** class object for camera infomation */
	private static CameraInfo cameraInfo = CameraInfo.getInstance();

	/**
	 * Registers an adapter unless an equal one is already present. A second add of the same
	 * adapter is a no-op, so each adapter is notified at most once per event.
	 */
	public static void addImageLinkEventListener(final ImageLinkEventAdapter adapter)
	{
		for (ImageLinkEventAdapter wrk : adapters)
		{
			if (wrk.equals(adapter))
			{
				return;
			}
		}
		adapters.add(adapter);
	}

	/**
	 * Removes the first adapter equal to the argument. The loop breaks right after remove, so the
	 * cached size is never used with shifted indexes. An adapter that was never added is ignored.
	 */
	public static void removeImageLinkEventListener(final ImageLinkEventAdapter adapter)
	{
		int size = adapters.size();
		for (int idx = 0; idx < size; ++idx)
		{
			ImageLinkEventAdapter wrk = adapters.get(idx);
			if (wrk.equals(adapter))
			{
				adapters.remove(idx);
				break;
			}
		}
	}

	/**
	 * Delivers the event to each adapter in registration order on the calling thread. An adapter
	 * must not add or remove listeners from inside eventNotify, because the for-each iterator over
	 * the ArrayList would then throw ConcurrentModificationException.
	 */
	public static void fireImageLinkEventNotify(final ImageLinkEvent event)
	{
		for (ImageLinkEventAdapter wrk : adapters)
		{
			wrk.eventNotify(event);
		}
	}

	/**
	 * サービス起動時にコールされる
	 * ApplicationParametor設定
	 * create処理開始
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		// Per the Javadoc above, this entry point is used as the service start; the session is
		// created here and not in onCreate.
		if (DEBUG) Log.v(TAG, "onStart() : startId = " + startId);
		// Only intents carrying the boolean extra "ApplicationRequest" set to true go on. Any
		// other intent returns before the session is created, leaving the service running but
		// idle.
		boolean isCalledFormApp = false;

		// Cleared on each start, so a later onDestroy treats the stop as app-driven unless this
		// start finds the host data incomplete.
		isSelfRequest = false;

		// A null intent skips all setup: no messenger, no session and no connect task are created
		// on that start.
		if( intent != null ) {
			try {
				isCalledFormApp = intent.getBooleanExtra("ApplicationRequest", false);
				if( !isCalledFormApp ) {
					if (DEBUG) Log.v(TAG, "onStart() : Scheduling restart => reurn");
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// isCalledFormApp is still false when getBooleanExtra throws, so this check always
				// returns after an exception.
				if (!isCalledFormApp) {
					if (DEBUG) Log.v(TAG, "onStart() : Scheduling restart => reurn");
					return;
				}
			}
			// The service itself is the context used later for the nickname lookup and for
			// CmnUtil.isMOVAvailable in getObjData.
			mContext = this;
			// Resets the pull-usecase flag, so disconnect handling starts by setting the
			// Disconnect usecase instead of assuming a pull session is active.
			mPullUsecase = false;

			// Replaces the messenger built at field initialization with a new one for the same
			// MainHandler and hands it to ImageLinkUtil. Messages sent through it then reach
			// handleMessage on this service's main handler.
			mServiceMessenger = new Messenger(mMainHandler);
			ImageLinkUtil.setServiceMessenger(mServiceMessenger);

			// ImageLinkServiceを取得
			mImageLinkService = ImageLinkUtil.getImagelinkService();

			// The request manager must be initialized with this service before the connect request
			// below and before any queued command is dispatched.
			mRequestManager.initialize(this);

			// Host data is expected as [0] IP address and [1] UUID, per the field comment. Index 0
			// is read only in the else branch, after the UUID check passes.
			mHostData = CmnUtil.getHostData();

			// No array, an empty array, or a null UUID means the camera cannot be addressed. The
			// service marks the stop as self-requested and stops itself, so onDestroy destroys the
			// session through mDestroy.
			if ((mHostData == null)
					|| (mHostData.length == 0)
					|| (mHostData[1] == null)) {
				isSelfRequest = true;
				stopSelf();
			} else {
				// ImageLinkService.createの処理パラメータを設定する
				// ApplicationParameterの設定
				String deviceInfo = ImageLinkUtil.getMyDeviceInfo();
				// Nickname of this device. It is sent both as the host info in the application
				// parameter and as the name in the connect request parameter.
				String hostInfo = CmnUtil.getNickName(mContext);
				String uuid = mHostData[1];
				// Vendor extension string passed unchanged as the fourth ApplicationParameter
				// field.
				String vendorExtVer = "1-1402.0.0.0";

				if (DEBUG) Log.v(TAG, "onStart() : deviceInfo = " + deviceInfo);
				if (DEBUG) Log.v(TAG, "onStart() : hostInfo = " + hostInfo);
				if (DEBUG) Log.v(TAG, "onStart() : uuid = " + uuid);
				if (DEBUG) Log.v(TAG, "onStart() : vendorExtVer = " + vendorExtVer);
				// Identifies this application to the camera side: device info, nickname, host UUID
				// and vendor extension string, in that order.
				ImageLinkService.ApplicationParameter appParametor
					= new ImageLinkService.ApplicationParameter(
							deviceInfo,
							hostInfo,
							uuid,
							vendorExtVer);

				// ExtensionalActionListの設定
				int majorVersion = 1;
				// The major and minor version pair that goes with the extensional action list
				// below.
				int minorVersion = 0;
				// Must equal the array length, since both the array size and the count passed to
				// ExtensionalActionList come from it.
				int actionCount = 4;

				// Registers the extension action names that later requests depend on.
				// "ObjParsingExifHeaderList" is used by dataRequestMessageProc and
				// "ConnectionStatus" by the GET_CONNECTION_STATUS step.
				ImageLinkService.ExtensionalAction[] extAction = new ImageLinkService.ExtensionalAction[actionCount];
				extAction[0] = new ImageLinkService.ExtensionalAction("CapabilityInfo",16);
				extAction[1] = new ImageLinkService.ExtensionalAction("ObjParsingExifHeaderList",1);
				extAction[2] = new ImageLinkService.ExtensionalAction("ConnectionStatus",1);
				extAction[3] = new ImageLinkService.ExtensionalAction("CameraInfo",16);
				// Bundles the version pair, the count and the four actions for create().
				ImageLinkService.ExtensionalActionList extensionalActionList
					= new ImageLinkService.ExtensionalActionList(
						majorVersion, minorVersion, actionCount, extAction);
				if (DEBUG) Log.i(TAG, "onStart() : ExtensionalActionList["
					+ "majorVersion:" + majorVersion
						+ ", minorVersion:" + minorVersion
						+ ", actionCount:" + actionCount
						+ "]" );

				// ImageLinkService.create:上記のサービス生成処理パラメータで生成する
				int retCreate = mImageLinkService.create(
						ImageLinkUtil.mListener,
						appParametor,
						extensionalActionList);
				// ImageLink有効状態に設定する
				ImageLinkUtil.setImageLinkStatus(true);
				// The create() return code is only logged. The status flag above is set to true
				// whatever it returns, and the connect task checks that flag.
				if (DEBUG) Log.i(TAG,
					"onStart() : ImageLinkService.create() return="
						+ retCreate );

				// リクエストパラメータの生成、リクエスト発行
				String ipaddress = mHostData[0];
				// Fixed subnet mask sent with the host IP address from mHostData[0].
				String subnet = "255.255.255.0";
				String service = "Android";
				int discovery = 1;
				// Connect parameters: the host IP address, the fixed mask, the nickname, the
				// service name "Android" and the discovery value.
				ImageLinkService.ConnectRequestParametor param
					= new ImageLinkService.ConnectRequestParametor(
						ipaddress,
						subnet,
						hostInfo,
						service,
						discovery);
				if (DEBUG) Log.i(TAG, "onStart() : ConnectRequestParametor["
					+ "ipaddress:" + ipaddress
					+ ", subnet:" + subnet
					+ ", service:" + service
					+ ", discovery:" + discovery
					+ "]");

				// The code from request(3, ...) is only logged. Whether the connection succeeds is
				// seen later through ImageLinkUtil.mResponse and the values the connect task
				// polls.
				int retRequest = 0;
				retRequest = request(
						3,
						param,
						ImageLinkUtil.mResponse);

				if (DEBUG) Log.i(TAG,
					"onStart() : request() return=" + retRequest);

				// リクエスト送信済みなのでinitialzie
				ImageLinkUtil.setConnectReqUUID(null);

				// A separate thread runs task, but task only posts its body to mHandler, so the
				// connect checks themselves run on mHandler's looper.
				Thread th = new Thread(null, task, "ScenarioObjectPush_Service");
				th.start();

				if (DEBUG) {
					Log.v(TAG, "onStart() END" );
				}
			}
		}

	}

//-- getIDType

	int idTypeListCnt = 0;
	// Grouped ObjectID Type List Data.
	static private ImageLinkService.RetGroupedObjIDList mRetGroupedIDTypeList;
	// ObjectID Type List Data.
	static private ImageLinkService.RetObjectIDList mRetIDTypeList;
	private int pullGroupedImageCount = 0;

	static private final int GET_IMAGE_GROUP_NONE = 0;
	static private final int GET_IMAGE_GROUP_BASIC = 1;

	static private final int GET_IMAGE_FILTER_NONE = 0;
	static private final int GET_IMAGE_FILTER_GROUPED_OBJ_ID = 1;

	int groupedObjId = 0;
	int groupedObjIdAction = 1;
	int firstFromIndex = 0;
	int secondFromIndex = 0;
	/**
	 * Connect driver started from onStart and re-posted through mConnectHandler for retries. Each
	 * run hops to mHandler and does nothing once the ImageLink status flag is false, which ends
	 * the retry loop after onDestroy.
	 */
	private Runnable task = new Runnable() {

		@Override
		public void run() {
			// Posting here moves the work off the starter thread and onto mHandler's looper, both
			// on the first run and on each retry.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// The flag is set after create() in onStart and cleared in onDestroy. When it
					// is false no request is made and no retry is posted.
					if(ImageLinkUtil.getImageLinkStatus() )
					{
						// NFC Fast Connect
						NFCConnectionManager nfcCon = NFCConnectionManager
								.getInstance();
						// A successful NFC touch takes the fast-connect path, using the camera
						// data read from the NDEF record instead of waiting for a peer discovery.
						if (CmnInfo.TouchConnectionStatus.nfcStatus == CmnInfo.TouchConnectionStatus.Status.SUCCESS) {

							NDEFData4FastConnectTo fcParam = nfcCon
									.getNDEFData4FastConnectTo();
							// Builds the connection target from the NDEF record: service info,
							// camera IP address, UUID, friendly name, model name and vendor name.
							ImageLinkService.ConnDevInfo param = new ImageLinkService.ConnDevInfo(
									fcParam.getDevSrvInfo(),
									fcParam.getCameraIPAddress(),
									fcParam.getCameraDeviceUUID(),
									fcParam.getCameraFriendlyName(),
									fcParam.getCameraModelName(),
									fcParam.getCameraVendorName());
							// On success, records the camera as running and stores its identity.
							// On failure it returns -1 without touching any state and without
							// scheduling a retry.
							ImageLinkService.ResponseListener connectToListener = new ImageLinkService.ResponseListener() {
								@Override
								public int onResponse(int result, Object data) {

									int iRet;
									// A non-zero result only sets the listener's return value; the
									// caller's retry depends on the immediate request code, not on
									// this response.
									if (result != 0) {
										iRet = -1;
									} else {
										NFCConnectionManager nfcCon = NFCConnectionManager
												.getInstance();

										// Ping
										ConnectionChecker.sendPing(nfcCon.getNDEFData4FastConnectTo().getCameraIPAddress());
										
										// Clears the four push lists in DataManager so results
										// from a previous connection are not mixed with this
										// camera's objects.
										DataManager.getInstance().pushThumpathList
												.clear();
										DataManager.getInstance().pushObjpathList
												.clear();
										DataManager.getInstance().pushLargepathList
												.clear();
										DataManager.getInstance().pushImageList
												.clear();
										// Resets the last camera status before marking the camera
										// RUN, which later steps check before every request.
										CameraInfo
												.setLastStatus(CameraInfo.CameraStatus.NONE);
										cameraInfo.setStatus(CameraStatusType.RUN);
										// Stores the camera UUID as the connect-request UUID,
										// which is the value the non-NFC path polls for.
										ImageLinkUtil.setConnectReqUUID(nfcCon
												.getNDEFData4FastConnectTo()
												.getCameraDeviceUUID());
										// The camera name is set to its UUID. This name is what
										// getObjProperty passes to setDeviceDisappeared on a
										// failed property request.
										cameraInfo
												.setName(nfcCon
														.getNDEFData4FastConnectTo()
														.getCameraDeviceUUID());
										cameraInfo
												.setVenderExtentionVersion(nfcCon
														.getNDEFData4FastConnectTo()
														.getDevSrvInfo()
														.getVendExtVer());
										cameraInfo
												.setIPAddr(nfcCon
														.getNDEFData4FastConnectTo()
														.getCameraIPAddress());
										iRet = 0;
									}

									return iRet;
								}
							};

							// Fast-connect request 6 with the NDEF-derived device information and
							// the listener above.
							int iErr = request(
									6,
									param, connectToListener);

							// Only an immediate non-zero code schedules another attempt after
							// REPEAT_INTERVAL. Once the request has been accepted, no further
							// retry is posted.
							if( iErr != 0) {
								// Handlerのリトライ
								mConnectHandler.postDelayed(task, REPEAT_INTERVAL);
							}
						} else {
							// Without NFC, the task waits until another component has stored both
							// a connect-request UUID and peer device information in ImageLinkUtil.
							// onStart cleared the UUID to null after its own connect request.
							mConectRecUUID = ImageLinkUtil.getConnectReqUUID();
							mPeerDeviceInfo = ImageLinkUtil.getPeerDeviceInfo();
							// Each poll resets the pull-usecase flag, so a later disconnect starts
							// by setting the Disconnect usecase.
							mPullUsecase = false;
							// 接続要求情報かUUIDがnullの場合はリトライ
							if ((mPeerDeviceInfo != null)
									&& (mConectRecUUID != null)) {
								// 接続要求情報とUUIDがある場合はリトライを止める
								mConnectHandler.removeCallbacks(task);

								// Pings the peer's IP address whatever the result, and returns 0
								// in every case.
								ImageLinkService.ResponseListener connectToListener = new ImageLinkService.ResponseListener() {
									@Override
									public int onResponse(int result, Object data) {

										// Ping
										ConnectionChecker.sendPing(mPeerDeviceInfo.getIPAdress());
										return 0;
									}
								};

								// Sends request 4 with the stored UUID. Its return code is not
								// checked, and any pending retry was removed just above, so this
								// branch runs once per connection.
								request(4,
										mConectRecUUID, connectToListener);
							} else {
								// Handlerのリトライ
								mConnectHandler.postDelayed(task, REPEAT_INTERVAL);
							}
						}
					}
				}
			});
		}
	};
	/**
	 * Field initializers run in textual order, so mMainHandler is already constructed here. onBind
	 * hands out this messenger until onStart replaces it.
	 */
	Messenger mServiceMessenger = new Messenger(mMainHandler);	// サービスメッセンジャー
    
    /**
     * Binding clients get the binder of the current messenger, so their messages are handled by
     * MainHandler.handleMessage.
     */
    @Override
    public IBinder onBind(Intent intent) {

        return mServiceMessenger.getBinder();
    }

    @Override
    public void onDestroy() {
        if (DEBUG) {
            Log.v("ImageLinkThread", "onDestroy()");
        }

        // Stops pending connect retries first, so no new connect request is issued while the
        // session is being destroyed.
        mConnectHandler.removeCallbacks(task);
        // Setting STOP makes in-flight pull steps and response listeners, which check the status,
        // report PullCancel and end their requests.
        cameraInfo.setStatus(CameraStatusType.STOP);
        // Clearing the flag turns any connect task that still runs into a no-op.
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
        // Extension action registered in onStart. Its argument list holds a count followed by
        // numbered object IDs.
        String ResourceName = "ObjParsingExifHeaderList";
        int resourceKind = 1;
        int msgWhat = msg.what;
        // arg1 and arg2 are 1-based and inclusive; both are turned into 0-based indexes. Example:
        // arg1=1, arg2=30 gives fromIndex 0, toIndex 29 and maxNum 30.
        final int fromIndex = msg.arg1 - 1; //Start from item 0
        final int toIndex = msg.arg2 - 1; //Start from item 0
        // Number of items in the range before the 20-item cap below is applied.
        int maxNum = toIndex - fromIndex + 1;
        if (DEBUG) {
            Log.d("ImageLinkThread", "dataRequestMessageProc() msgWhat=" + msgWhat);
        }
        
        // Only 'what' values 8 and 4 are capped and can loop. Value 9 is never capped here, and
        // its response is handled by ImageLinkStub.requestThumbnail instead of
        // requestThumbnailList.
        if(msgWhat == 8 ||
           msgWhat == 4){
            // request at most 20 items at a time; the rest is requested in a loop
            mLoopFlg = false;
            // A difference of 20 or more means at least 21 items. For arg1=1, arg2=30 this sends
            // items 0..19 now and sets mFromIdx 21 and mToIdx 30 for the loop. Exactly 20 items, a
            // difference of 19, go in one request.
            if ((toIndex - fromIndex) >= REQUEST_THUMBNAIL) {
                if (DEBUG) {
                    Log.d("ImageLinkThread",
                            "dataRequestMessageProc() mLoop");
                }
                
                maxNum = REQUEST_THUMBNAIL;
                // Continues one past the last index sent, in 1-based form. Sent items 0..19 are
                // args 1..20, and 0 + 20 + 1 = 21 is arg 21, so no item is sent twice.
                mFromIdx = fromIndex + maxNum + 1;
                // Keeps the caller's 1-based end unchanged, so the follow-up batch ends where the
                // original range did.
                mToIdx = msg.arg2;
                // Passed to requestThumbnailList in the response, which decides whether
                // getThubnailProperty starts the next batch.
                mLoopFlg = true;
            }
           
        }
        // Slot 0 holds the "ListNum" count and slots 1..maxNum hold object IDs, hence maxNum + 1
        // entries.
        ImageLinkService.ExtensionalActionNameValue actionReferenceNameValue[] = new ImageLinkService.ExtensionalActionNameValue[maxNum+1];
        
        // The count is sent as a decimal string; the two trailing values are 0L and 0 for every
        // entry built here.
        actionReferenceNameValue[0] = new ImageLinkService.ExtensionalActionNameValue("ListNum", Integer.toString(maxNum), 0L, 0);
        // Keys become "ObjIDList-1" through "ObjIDList-N", matching the slot number each ID is
        // stored in.
        String keyName = "ObjIDList-";
        
        // In single-image view, except for 'what' 9, the IDs come from the grouped multi list
        // starting at its first element, and fromIndex is not used to pick them.
        if(mDataMag.getViewingSingleImageFlag() &&  msgWhat != 9){
            // The image at the current pull-multi index must exist and report a grouped number of
            // 2 or more; otherwise the request fails with an index error.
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
                    
                    // Reports an empty thumbnail list with ImageLinkUtil.mIndexErr as the index,
                    // so listeners can tell the failure from a normal empty result.
                    pullEvent.setThumbnailList(mRequestManager.getCurrentRequest(), thumpathList, ImageLinkUtil.mIndexErr, idList, objRotationList, objGeotagList, objResourceList);
                    
                    mRequestManager.requestEnd();
                    return;
            }
            // The grouped list may be shorter than maxNum. The bounds check below leaves imageObj
            // null in that case.
            ArrayList<ImageObject> objList = mDataMag.getGroupedMultiList();
            for (int i = 1; i <= maxNum; i++) {
                ImageObject imageObj = null;
                // Index i-1 maps slot i to list element i-1, so slot 1 takes the first grouped
                // object.
                if(objList.size()> (i-1)){
                    imageObj = objList.get(i-1);
                }
                
                // A missing object ends the request after setting the thumbnail flag, without
                // sending a thumbnail-list event.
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
                // An object ID of 0 is treated as invalid and reported with the same index-error
                // event as the group check above.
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
                    
                    pullEvent.setThumbnailList(mRequestManager.getCurrentRequest(), thumpathList, ImageLinkUtil.mIndexErr, idList, objRotationList, objGeotagList, objResourceList);
                    
                    mRequestManager.requestEnd();
                    return;
                } 
                
                // IDs are sent as decimal strings under the key of their slot.
                String keyValue = Integer.toString(imageObj.getId());
                actionReferenceNameValue[i] = new ImageLinkService.ExtensionalActionNameValue(keyName+i,keyValue, 0L, 0);
            }
           
        
        } else {
            // Normal path: slot i takes the object at 0-based position fromIndex + i - 1. Example:
            // fromIndex 20, i=1 takes position 20.
            for (int i = 1; i <= maxNum; i++) {
                ImageObject imageObj = mDataMag.getImageObjectPosition(fromIndex + i - 1);
                // A missing position ends the request with only the thumbnail flag set; no event
                // is sent.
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
        
        
        // The argument count includes the ListNum entry, so it is maxNum + 1 like the array.
        ImageLinkService.ExtensionalActionReferenceArgument actionReferenceArgument =new ImageLinkService.ExtensionalActionReferenceArgument(maxNum+1, actionReferenceNameValue);
        ImageLinkService.ExtensionalActionIn actionIn = new ImageLinkService.ExtensionalActionIn(ResourceName,resourceKind, actionReferenceArgument, null);

        // 処理に対するレスポンスを受け取るリスナを作成する。
        ImageLinkService.ResponseListener mExtensionalActionResponse = new ImageLinkService.ResponseListener() {
                                                                              @Override
                                                                              public int onResponse(int result, Object data) {
                                                                                  if (DEBUG) {
                                                                                      Log.v("ImageLinkThread", "response result=" + result);
                                                                                  }
                                                                                  // Resources are passed to ImageLinkStub, which
                                                                                  // builds the thumbnail results from the response
                                                                                  // data.
                                                                                  Resources r = getResources();

                                                                                  // Stays false for 'what' 9, so a single-thumbnail
                                                                                  // request never starts another batch.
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
                                                                                  // The walk reads this flag when it reaches the end
                                                                                  // of the ID list, to decide between the next batch
                                                                                  // and finishing.
                                                                                  ImageLinkUtil.setThumLoopFlag(resultLoop);

                                                                                  Message nextmsg = Message.obtain();
                                                                                  nextmsg.what = ImageLinkUtil.GET_THUMBNAIL_PROPERTY;
                                                                                  nextmsg.arg1 = 0;
                                                                                  // arg1 0 and arg2 equal to the ID list size. When
                                                                                  // the list is empty, arg1 equals arg2 right away and
                                                                                  // the walk notifies and finishes at once.
                                                                                  nextmsg.arg2 = ImageLinkUtil.getIdList().size();
                                                                                  mMainHandler.sendMessage(nextmsg);
                                                                                  return 0;

                                                                              }
                                                                          };
        
        
        // Only an immediate failure ends the request here. On success the listener above keeps the
        // chain going.
        int actStatus = request(255,actionIn, mExtensionalActionResponse);
        if(actStatus != 0) {
            mRequestManager.requestEnd();
        }
    }

    /**
     * Moves the GPS run from the current log file to the next one. It removes the head file,
     * reports file progress and posts GET_GPS_CAPTURE_TIME_LIST. It returns true only when that
     * message was posted; false means the run is over or the post failed, and callers then end the
     * request.
     */
    private boolean gpsCheckListSize(ArrayList<File> logfilelist){
        boolean ret = false;
        if (DEBUG) {
            Log.v("ImageLinkThread", "checkListSize");
        }

        // With no file left, the run finishes: -1 when no object was ever targeted, otherwise the
        // failed count so far.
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
            // Drops the file just handled, so the next capture-time step works on the following
            // file.
            logfilelist.remove(0);
            // A null data list tells the capture-time step to start a fresh list at start index 1
            // for the new head file.
            mGpsInfoDataList = null;
            // File index and percentage. Example: 4 target files, stored index 1 becomes 2 and
            // getPercentage(2, 4) reports 50.
            int index = CmnUtil.getGpsfileIndex();
            index++;
            gpsSendResultMessage(
                    "GpsInfoProgress",
                    getPercentage(index, mTotalTargetFiles));
            
            CmnUtil.setGpsfileIndex(index);
            
            ret = mMainHandler.sendEmptyMessage(ImageLinkUtil.GET_GPS_CAPTURE_TIME_LIST);
        }
        return ret;
    }
    
    /**
     * Integer percentage of current over total, truncated toward zero. Example: 1 of 3 gives
     * 33.33, returned as 33. A total of 0 gives Infinity, or NaN when current is also 0, which the
     * int cast turns into Integer.MAX_VALUE or 0.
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
     * Logs the failure reason when one is given and reports the failure by message type. Types 22
     * and 24 send "GpsInfoError" and post a usecase stop, then return true so the caller leaves
     * requestEnd to that stop. Type 33 sends a clear-complete result and returns false. Any other
     * type only logs and returns false.
     */
    private boolean gpsErrorProcess(Object arg, String funcName, int messageType , int listPos) {
        boolean ret = false;
        if (DEBUG) {
            Log.v("ImageLinkThread", "gpsErrorProcess : " + funcName);
        }
        // Responses that are not an ActionFailReason, including the plain Object that callers pass
        // after an immediate request failure, are logged as an illegal response.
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


        // Only these two types stop the pull usecase. Its SET_USECASE_STATUS response ends the
        // request, which is why true is returned here.
        if(messageType == 22 || messageType ==24){
            gpsSendResultMessageWithPullStop(
                    "GpsInfoError", listPos);
            ret = true;
        }
        
        // For 33, listPos is sent as the value and -1 as the failed count of the clear result.
        if(messageType == 33){
            gpsClearResultMessage(
                    "GpsInfoComplete", listPos , -1);
        }


        return ret;
    }
    
    
    /**
     * Sends an explicit broadcast to GpsFunctionResultReceiver with the message name and an
     * Integer value. Any exception from sendBroadcast is printed and swallowed, so the GPS chain
     * keeps going.
     */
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
     * Reports the result and then stops the pull usecase by posting SET_USECASE_STATUS with arg1
     * 2. That step's response, or its immediate failure, ends the request, so callers must not
     * call requestEnd themselves.
     */
    private void gpsSendResultMessageWithPullStop(String message, Integer num) {
        gpsSendResultMessage(message, num);
        if (DEBUG) {
            Log.v("ImageLinkThread", "gpsSendResultMessageWithPullStop");
        }
        Message endmsg = Message.obtain();
        endmsg.what = ImageLinkUtil.SET_USECASE_STATUS;
        endmsg.arg1 = 2;
        mMainHandler.sendMessage(endmsg);
    }
    
    /**
     * Same receiver as gpsSendResultMessage, with an extra failed-count value under
     * "ImageLinkGpsFaile"; used by the GPS clear and cancel results.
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
     * Abandons the file of the current pull: it closes the stream and deletes the partial file. A
     * close that throws leaves both fields set and the file in place. With no file, both fields
     * are simply cleared.
     */
    private void setSettlementObjectData() {
        if (DEBUG) {
            Log.v("ImageLinkThread", "setSettlementObjectData()");
        }

        // mFile and mOutputStream are set together when the first block arrives in getObjData, so
        // a non-null file means a stream was opened for it.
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


    /**
     * オブジェクトプロパティ取得
     * @return void
     */
    private void getObjProperty(Message msg) {

        if (DEBUG) {
            Log.v("ImageLinkThread", "getObjProperty(Message)");
        }

        // Clears the per-pull state before the new object's property is requested. mTransCodeFlag
        // starts false, so an early cancel retries through the property step rather than through a
        // cancel request.
        mRecvDataSize = 0L;
        mTransCodeFlag = false;
        // arg1 is the resize type: 0 for a full pull, any other value for a preview fetched at
        // that resize type.
        mResizeType = msg.arg1;
        // arg2 is the object ID. It is stored as a long and narrowed back to int for the request
        // and for cancel messages.
        mObjectId = msg.arg2;

        if (DEBUG) {
            Log.v("ImageLinkThread", "GET_OBJ_PROPERTY arg1 = " + msg.arg1);
        }
        if (DEBUG) {
            Log.v("ImageLinkThread", "GET_OBJ_PROPERTY arg2 = " + msg.arg2);
        }

        // An unknown ID is reported as PullCancel and the request ends without contacting the
        // camera.
        ImageObject imageObj = mDataMag.getImageObjectMultiSearch(msg.arg2);
        if(imageObj == null){
            ImageLinkStub.requestImageError(mRequestManager.getCurrentRequest(), mIsPreviewGetting, "PullCancel", -1, mObjectId);
            mRequestManager.requestEnd();
        }else{
            int type = imageObj.getDataType();
            // A full pull takes its resize type from the pull setting, but only object types 1 and
            // 5 keep it; every other type is fetched with resize 0.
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
            // The object ID is narrowed to int for the request.
            ImageLinkService.ObjectIDType idtype = new ImageLinkService.ObjectIDType((int)mObjectId, type);
            ImageLinkService.RequestObjectProperty objprop = new ImageLinkService.RequestObjectProperty(idtype,0);
            
            // 処理に対するレスポンスを受け取るリスナを作成する。
            ImageLinkService.ResponseListener mGetObjectPropertyResponse = new ImageLinkService.ResponseListener() {
                @Override
                public int onResponse(int result, Object arg) {
    
                    long dataSize = 0;
                    long approxDataSize = 0;
    
                    // The camera may have stopped while the property request was in flight; that
                    // case ends the request as PullCancel.
                    if (cameraInfo.getStatus() == CameraStatusType.STOP) {
                        ImageLinkStub.requestImageError(mRequestManager.getCurrentRequest(), mIsPreviewGetting, "PullCancel", -1, mObjectId);
                        mRequestManager.requestEnd();
                    }else{
                        if (result == 0) {
                            // A success result that is not an ObjectProperty keeps both sizes at 0
                            // and continues the pull.
                            if (arg instanceof ImageLinkService.ObjectProperty) {
                                ImageLinkService.ObjectProperty mObjProp = (ImageLinkService.ObjectProperty) arg;
                                // 転送予定のオブジェクトデータのサイズを取得する
                                dataSize = mObjProp.getDataSize();
                                
                                approxDataSize = mObjProp.getApproxDataSize();
                            }
                        } else {
                            // On failure, a null reason or any status other than
                            // NOT_SUPPORTED_ACTIONSTATUS reports PullCancel and flags the camera
                            // as disappeared by name. A NOT_SUPPORTED status instead continues the
                            // pull with sizes of 0.
                            ImageLinkService.ActionFailReason reason = (ImageLinkService.ActionFailReason) arg;
                            if ((reason == null) || (reason.getActionStatus() != ImageLinkUtil.NOT_SUPPORTED_ACTIONSTATUS)) {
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
                            
                            // Progress for a full pull is reset to 0 when the camera has neither
                            // mode B nor mode C. With either mode, it is reset only when no
                            // approximate size came back. Previews never touch the progress bar.
                            boolean customModel = cameraInfo.hasModeB();
                            boolean protocol     = cameraInfo.hasModeC();
    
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
                            
                                
                            // Fresh transfer state: offset 0 and a null file mark the next block
                            // as the first, so getObjData opens a new output file.
                            mOffset = 0;
                            mFile = null;
                            mOutputStream = null;
                            mRetObjData = null;
                            mRecvDataSize = dataSize;
    
                            if (DEBUG) {
                                Log.v("ImageLinkThread", "GET_OBJ_PROPERTY : mRecvDataSize = " + mRecvDataSize);
                            }
    
                            // Starts the block loop at byte offset 0; getObjData sends each later
                            // block's offset in arg1.
                            Message endmsg = Message.obtain();
                            endmsg.what = ImageLinkUtil.GET_OBJDATA;
                            endmsg.arg1 = 0;
                            mMainHandler.sendMessage(endmsg);
            
                        }
                    }
                    return 0;
    
                }
            };
    
            // Checked again before sending, because the camera can stop between the message being
            // posted and being handled.
            if (cameraInfo.getStatus() == CameraStatusType.STOP) {
                ImageLinkStub.requestImageError(mRequestManager.getCurrentRequest(), mIsPreviewGetting, "PullCancel", -1, mObjectId);
                mRequestManager.requestEnd();
            }else{
                // Only an immediate failure ends the request here. The listener above moves on to
                // GET_OBJDATA.
                int retcode = request(21, objprop, mGetObjectPropertyResponse);
                if (DEBUG) {
                    Log.v("ImageLinkThread", "GET_OBJ_PROPERTY.request retcode = " + retcode);
                }
                if(retcode != 0) {
                    CmnUtil.setPullSingleFlag(true);
                    ImageLinkStub.requestImageError(mRequestManager.getCurrentRequest(), mIsPreviewGetting, "PullCancel", -1, mObjectId);
                    mRequestManager.requestEnd();
                }
            }
        }
    }

    /**
     * @brief オブジェクトデータを取得します。<br>
     *        画像のオブジェクトデータを順次取得。<br>
     *        オブジェクトデータを受信する度に、本処理を繰り返し実行します。<br>
     * @param [in] msg : メッセージ
     */
    private void getObjData(Message msg) {
        if (DEBUG) {
            Log.v("ImageLinkThread", "getObjData(Message)");
        }
        // カメラの接続状態を確認
        if (cameraInfo.getStatus() == CameraStatusType.STOP) {
            // ファイルダウンロード終了設定
            setSettlementObjectData();
            // A stopped camera discards the partial file and reports PullCancel before the request
            // ends.
            ImageLinkStub.requestImageError(mRequestManager.getCurrentRequest(),
                    mIsPreviewGetting, "PullCancel", -1, mObjectId);
            // リクエスト終了
            mRequestManager.requestEnd();
        } else {
            // オブジェクトデータ取得
            ImageObject objData = mDataMag.getImageObjectMultiSearch(mObjectId);
            // The object may be gone from DataManager's lists by the time a block is requested;
            // the pull then stops as PullCancel.
            if (objData == null) {
                // ファイルダウンロード終了設定
                setSettlementObjectData();
                CmnUtil.setPullSingleFlag(true);
                mRetObjData = null;
                mOffset = 0;
                ImageLinkStub.requestImageError(
                        mRequestManager.getCurrentRequest(), mIsPreviewGetting,
                        "PullCancel", -1, mObjectId);
                // リクエスト終了
                mRequestManager.requestEnd();
            } else {
                // The DataManager type decides both the type sent to the camera and whether the
                // object can be saved at all.
                int objtype = objData.getDataType();
                String errMsg = null;

                if (DEBUG) {
                    Log.v("ImageLinkThread", "GET_OBJDATA : objid =" + mObjectId);
                }
                // This is checked before each block. A non-transcode pull is routed back through
                // GET_OBJ_PROPERTY, whose response sees the cancel and ends the request. A
                // transcode pull posts CANCEL_ACTION_REQUEST, which sends the cancel request to
                // the camera.
                if (mRequestManager.isCanceling()) {
                    CmnUtil.setPullSave(false);
                    // ファイルダウンロード終了設定
                    setSettlementObjectData();
                    mRetObjData = null;
                    mOffset = 0;

                    if (DEBUG) {
                        Log.v("ImageLinkThread", "GET_OBJDATA キャンセル処理１");
                    }

                    Message endmsg = Message.obtain();
                    // トランスコード以外の場合
                    if (!mTransCodeFlag) {
                        endmsg.what = ImageLinkUtil.GET_OBJ_PROPERTY;
                        if(mIsPreviewGetting){
                            endmsg.arg1 = mResizeType;
                        }else{
                            endmsg.arg1 = 0;
                        }
                        endmsg.arg2 = (int)mObjectId;
                    }
                    // トランスコード取得の場合
                    else {
                        endmsg.what = ImageLinkUtil.CANCEL_ACTION_REQUEST;
                    }
                    mMainHandler.sendMessage(endmsg);
                } else {
                    // リサイズ種別
                    int resize = mResizeType;
                    long lresize = 0;

                    // Byte offset of the block to fetch. It is 0 for the first block and for every
                    // transcode block, and mOffset for later original blocks.
                    int offset = msg.arg1;
                    long tcodetype = 0;

                    // 静止画の場合
                    if (objtype == 1 || objtype == 5) {
                        objtype = 1;
                    }
                    // 動画の場合
                    else if ((objtype == 2) &&
                            !mIsPreviewGetting) {
                        // Type 2 is saved only for a full pull and only when the device accepts
                        // MOV files; otherwise it is reported as NoSave.
                        if (CmnUtil.isMOVAvailable(mContext)) {
                            objtype = 2;
                        }
                        else {
                            errMsg = "NoSave";
                        }
                    }
                    else if ((objtype == 128) &&
                            !mIsPreviewGetting) {
                        // Type 128 follows the same rule as type 2, but availability is checked
                        // against the camera info.
                        if (CmnUtil.isMP4Available(cameraInfo)) {
                            objtype = 128;
                        }
                        else {
                            errMsg = "NoSave";
                        }
                    }
                    // 未対応 ファイルの場合
                    else {
                        // Every other type lands here, including types 2 and 128 when fetched as a
                        // preview. Types 2, 16, 64 and 128 are reported as ConvertFail and the
                        // rest as NoSave.
                        switch (objtype) {
                            // トランスコード対応ファイルの場合
                        case 2:
                        case 16:
                        case 64:
                        case 128:
                            // 変換失敗
                            errMsg = "ConvertFail";
                            break;
                            // その他のファイルの場合
                        default:
                            // 保存先なし
                            errMsg = "NoSave";
                            break;
                        }
                        // オリジナルサムネイルの確認
                        if (objData != null) {
                            // A non-empty original thumbnail path replaces the error text, so the
                            // path itself is sent as the message. Example: a preview of a type 2
                            // object whose thumbnail path is set reports that path rather than
                            // ConvertFail.
                            String path = objData.getThumOriginalPath();
                            if (!path.equals("")) {
                                // 原寸サムネイル保存処理
                                errMsg = path;
                            }
                        }
                    }

                    // Any error text ends the pull here without a camera request, after discarding
                    // the partial file and clearing the capture date.
                    if (errMsg != null) {
                        ImageLinkStub.requestImageError(
                                mRequestManager.getCurrentRequest(),
                                mIsPreviewGetting, errMsg, -1, mObjectId);
                        // ファイルダウンロード終了設定
                        setSettlementObjectData();
                        mRetObjData = null;
                        mOffset = 0;
                        mCaptureDate = null;
                        // リクエスト終了
                        mRequestManager.requestEnd();
                    } else {

                        // オブジェクトデータ取得設定
                        ImageLinkService.RequestObjectInformation objdata = new ImageLinkService.RequestObjectInformation(
                                (int)mObjectId, objtype, resize, lresize,
                                offset, tcodetype);

                        // Handles each block. It writes original data to the open file and either
                        // posts the next GET_OBJDATA or finishes. Transcode responses only report
                        // progress and post again. sendMsgFlag records whether a follow-up message
                        // was posted; when it is false at the end, the request is ended here.
                        ImageLinkService.ResponseListener mGetObjDataResponse = new ImageLinkService.ResponseListener() {
                            public int onResponse(int result, Object object) {
                                // ライブラリから応答を受信する。
                                int objectType = objData.getDataType();
                                boolean sendMsgFlag = false;

                                // カメラの接続状態を確認
                                if (cameraInfo.getStatus() == CameraStatusType.STOP) {
                                    ImageLinkStub.requestImageError(
                                            mRequestManager.getCurrentRequest(),
                                            mIsPreviewGetting,
                                            "PullCancel", -1, mObjectId);
                                    // リクエスト終了
                                    mRequestManager.requestEnd();
                                    return 0;
                                }
                                if (DEBUG) {
                                    Log.v("ImageLinkThread", "GET_OBJDATA データ取得");
                                }
                                // Only -1 is treated as a failed result here. Other results are
                                // handled by the type check on the response object further down.
                                if (result == -1) {
                                    if (DEBUG) {
                                        Log.e("ImageLinkThread", "GET_OBJDATA result = IML_FAIL!");
                                    }
                                    boolean displayFlag = false;
                                    // Not Supported対応
                                    if (object instanceof ImageLinkService.ActionFailReason) {
                                        ImageLinkService.ActionFailReason actionFailReason = (ImageLinkService.ActionFailReason) object;
                                        // Three known failures (not supported, card locked, camera
                                        // storage full) each send a specific error, and the pull
                                        // ends without a retry.
                                        if (actionFailReason.getActionStatus() == ImageLinkUtil.NOT_SUPPORTED_ACTIONSTATUS
                                                && actionFailReason.getReason().equals(
                                                        ImageLinkUtil.NOT_SUPPORTED_REASON)) {
                                            // Not Supportedメッセージ設定
                                            ImageLinkStub
                                                    .requestImageError(
                                                            mRequestManager
                                                                    .getCurrentRequest(),
                                                            mIsPreviewGetting,
                                                            "NotSupportedError",
                                                            -1, mObjectId);
                                            displayFlag = true;
                                        } else if (actionFailReason.getActionStatus() == ImageLinkUtil.CARD_LOCK_ACTIONSTATUS
                                                && actionFailReason.getReason().equals(
                                                        ImageLinkUtil.CARD_LOCK_REASON)) {
                                            // カメラSDカードロック中メッセージ
                                            ImageLinkStub
                                                    .requestImageError(
                                                            mRequestManager
                                                                    .getCurrentRequest(),
                                                            mIsPreviewGetting,
                                                            "CardLockError",
                                                            -1, mObjectId);
                                            displayFlag = true;
                                        } else if (actionFailReason.getActionStatus() == ImageLinkUtil.NOT_ENOUGH_CAMERA_STORAGE_ACTIONSTATUS
                                                && actionFailReason.getReason().equals(
                                                        ImageLinkUtil.NOT_ENOUGH_CAMERA_STORAGE_REASON)) {
                                            // カメラSDカード容量不足メッセージ
                                            ImageLinkStub
                                                    .requestImageError(
                                                            mRequestManager
                                                                    .getCurrentRequest(),
                                                            mIsPreviewGetting,
                                                            "NotEnoughCameraStorageError",
                                                            -1, mObjectId);
                                            displayFlag = true;
                                        }
                                    }
                                    // After one of the known errors, the pull state is cleared and
                                    // the request ends.
                                    if (displayFlag) {
                                        // ファイルダウンロード終了設定
                                        setSettlementObjectData();
                                        // オブジェクトデータ初期化
                                        mRetObjData = null;
                                        // オフセットクリア
                                        mOffset = 0;
                                        // リクエスト終了
                                        mRequestManager.requestEnd();
                                        return 0;
                                    }
                                    // リサイズ取得の判定
                                    if ((mResizeType != 0)
                                            && ((objectType == 1) || (objectType == 5))) {
                                        // ラージ以外を初期化
                                        mResizeType = 0;
                                        if (DEBUG) {
                                            Log.v("ImageLinkThread",
                                                    "GET_OBJDATA ラージサムネイル取得失敗");
                                        }
                                        // リサイズ種別を戻して再取得
                                        Message msg = Message.obtain();
                                        msg.what = ImageLinkUtil.GET_OBJDATA;
                                        msg.arg1 = 0;
                                        // The retry keeps the request open. Returning 0 skips the
                                        // sendMsgFlag check at the end.
                                        mMainHandler.sendMessage(msg);
                                    } else {
                                        if (DEBUG) {
                                            Log.v("ImageLinkThread",
                                                    "GET_OBJDATA 取得画像エラー処理");
                                        }
                                        // エラー画像表示
                                        ImageLinkStub.requestImageError(
                                                mRequestManager
                                                        .getCurrentRequest(),
                                                mIsPreviewGetting,
                                                "NoSave", -1,
                                                mObjectId);
                                        // ファイルダウンロード終了設定
                                        setSettlementObjectData();
                                        // オブジェクトデータ初期化
                                        mRetObjData = null;
                                        // オフセットクリア
                                        mOffset = 0;
                                        // リクエスト終了
                                        mRequestManager.requestEnd();
                                        // Returns -1 after reporting NoSave and ending the request
                                        // itself.
                                        return -1;
                                    }

                                    return 0;
                                }
                                // オブジェクトデータ受信
                                ImageLinkStub.requestImage(object);
                                // データを保存する。
                                if (object instanceof ImageLinkService.RetObjectData) {
                                    // The block's object status tells original data (0) from
                                    // transcoded data (any other value), and the flag decides
                                    // which branch handles the block.
                                    mRetObjData = (ImageLinkService.RetObjectData) object;
                                    if (mRetObjData.getObjStatus() == 0) {
                                        // 0 取得処理: オリジナルを取得
                                        mTransCodeFlag = false;
                                    } else {
                                        // 1 取得処理: トランスコードを取得
                                        mTransCodeFlag = true;
                                    }

                                    // Cancel is checked after each received block, using the same
                                    // routing as the check made before the request.
                                    if (mRequestManager.isCanceling()) {
                                        CmnUtil.setPullSave(false);
                                        // ファイルダウンロード終了設定
                                        setSettlementObjectData();
                                        // オブジェクトデータ初期化
                                        mRetObjData = null;
                                        // オフセットクリア
                                        mOffset = 0;

                                        if (DEBUG) {
                                            Log.v("ImageLinkThread",
                                                    "GET_OBJDATA キャンセル処理２");
                                        }

                                        Message endmsg = Message.obtain();
                                        // トランスコード以外の場合
                                        if (!mTransCodeFlag) {
                                            endmsg.what = ImageLinkUtil.GET_OBJ_PROPERTY;
                                            if(mIsPreviewGetting){
                                                endmsg.arg1 = mResizeType;
                                            }else{
                                                endmsg.arg1 = 0;
                                            }
                                            endmsg.arg2 = (int)mObjectId;
                                        }
                                        // トランスコード取得の場合
                                        else {
                                            endmsg.what = ImageLinkUtil.CANCEL_ACTION_REQUEST;
                                        }
                                        mMainHandler.sendMessage(endmsg);
                                        return 0;
                                    }

                                    // 取得方法によって処理を変える
                                    // 取得処理: オリジナルを取得
                                    if (!mTransCodeFlag) {
                                        if (DEBUG) {
                                            // 受信サイズ
                                            Log.v("ImageLinkThread",
                                                    "GET_OBJDATA : 受信データサイズ  = "
                                                            + mRetObjData.getSendSize());
                                        }
                                        // Repeats the value the object status just set; this
                                        // branch only runs when it is false.
                                        mTransCodeFlag = false;

                                        // 画像が最初のブロックかチェック
                                        if (mFile == null) {
                                            // The progress bar restarts at 0 when the first block
                                            // of a full pull arrives.
                                            if (!mIsPreviewGetting) {
                                                // プルステータス設定
                                                pullEvent
                                                        .setProgressStatus(
                                                                0,
                                                                false,
                                                                0);
                                            }
                                            // 撮影日時の書式
                                            SimpleDateFormat sdf = new SimpleDateFormat(
                                                    "yyyyMMdd'_'HHmmss");
                                            // 日付変換
                                            try {
                                                // The picture date must have the form
                                                // yyyyMMdd_HHmmss. A parse failure ends the pull as
                                                // NoSave before any file is created, so no
                                                // settlement is needed here.
                                                mCaptureDate = sdf
                                                        .parse(objData
                                                                .getPictureDate());
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                                // IOエラーメッセージ
                                                ImageLinkStub
                                                        .requestImageError(
                                                                mRequestManager
                                                                        .getCurrentRequest(),
                                                                mIsPreviewGetting,
                                                                "NoSave",
                                                                -1, mObjectId);
                                                mRetObjData = null;
                                                // オフセットクリア
                                                mOffset = 0;
                                                // リクエスト終了
                                                mRequestManager.requestEnd();
                                                return 0;
                                            }

                                            // 拡張子設定
                                            String ext = CmnUtil
                                                    .getFileExtensionFromDataType(objectType);
                                            // プルファイル名設定
                                            mFileNm = objData.getPictureDate();
                                            // Preview base name: the picture date, "_", the object
                                            // ID and ".jpg". Example: object 42 gives
                                            // "<date>_42.jpg". ImageLinkUtil uses it later to
                                            // derive the large and rotated images.
                                            mPreNm = new StringBuilder().append(mFileNm)
                                                    .append("_")
                                                    .append((int)mObjectId)
                                                    .append(".jpg").toString();
                                            // Cleared per object; only the preview branch sets it,
                                            // after the transfer completes.
                                            mLargeNm = "";
                                            // A full pull is saved as original path + date + the
                                            // extension for the object type. A preview is saved as
                                            // preview path + date + "_" + ID + ".jpg".
                                            if (!mIsPreviewGetting) {
                                                // プルファイル名設定
                                                mFileNm = new StringBuilder()
                                                        .append(DataDefine
                                                                .getPathOriginal())
                                                        .append(mFileNm)
                                                        .append(ext).toString();
                                            } else {
                                                // プルファイル名設定
                                                mFileNm = new StringBuilder()
                                                        .append(DataDefine
                                                                .getPathPreview())
                                                        .append(mFileNm)
                                                        .append("_")
                                                        .append((int)mObjectId)
                                                        .append(".jpg").toString();
                                            }
                                            // 画像出力ストリームを開く。
                                            try {
                                                // ファイル追番チェック
                                                mFile = CmnUtil
                                                        .incrementFilePath(mFileNm);

                                                // mFileNm is replaced with the path of the File that
                                                // incrementFilePath returned, so the size check and
                                                // the events use the name actually written.
                                                mFileNm = mFile.getPath();

                                                // The stream is opened once per object and kept in a
                                                // static field, so the following blocks append to
                                                // the same file.
                                                mOutputStream = new FileOutputStream(
                                                        mFile);
                                            } catch (FileNotFoundException e) {
                                                // A file that cannot be opened is reported as
                                                // NoMemory, and the request ends.
                                                e.printStackTrace();
                                                if (DEBUG) {
                                                    Log.e("ImageLinkThread",
                                                            "GET_OBJDATA FileNotFoundException!");
                                                }
                                                // ファイルダウンロード終了設定
                                                setSettlementObjectData();
                                                // プルステータス設定
                                                CmnUtil.setPullSingleFlag(true);
                                                // エラーメッセージ
                                                ImageLinkStub.requestImageError(
                                                        mRequestManager
                                                                .getCurrentRequest(),
                                                        mIsPreviewGetting,
                                                        "NoMemory",
                                                        -1, mObjectId);
                                                mRetObjData = null;
                                                // オフセットクリア
                                                mOffset = 0;
                                                // リクエスト終了
                                                mRequestManager.requestEnd();
                                                return 0;
                                            }
                                        }

                                        // ライブラリから受信した画像ファイルを　本体に保存
                                        try {
                                            // Writes exactly the block's send size from its data
                                            // array; the long size is cast to int.
                                            mOutputStream.write(
                                                    mRetObjData.getData(), 0,
                                                    (int) mRetObjData
                                                            .getSendSize());
                                        } catch (IOException e) {
                                            e.printStackTrace();

                                            if (DEBUG) {
                                                Log.v("ImageLinkThread",
                                                        "GET_OBJDATA RecvData IOException!!!");
                                            }
                                            // The exception text tells a full device ("NoMemory")
                                            // from other write failures. A full pull reports
                                            // through setOriginalImage, a preview through
                                            // requestImageError.
                                            if (e.getMessage().contains("No space left on device")) {
                                                // 空き容量不足
                                                if (mIsPreviewGetting) {
                                                    // IOエラーメッセージ
                                                    ImageLinkStub
                                                            .requestImageError(
                                                                    mRequestManager
                                                                            .getCurrentRequest(),
                                                                    mIsPreviewGetting,
                                                                    "NoMemory",
                                                                    -1, mObjectId);
                                                } else {
                                                    // IOエラーメッセージ
                                                    pullEvent
                                                            .setOriginalImage(
                                                                    mRequestManager
                                                                            .getCurrentRequest(),
                                                                    "NoMemory");
                                                }
                                            } else {
                                                if (mIsPreviewGetting) {
                                                    // IOエラーメッセージ
                                                    ImageLinkStub
                                                            .requestImageError(
                                                                    mRequestManager
                                                                            .getCurrentRequest(),
                                                                    mIsPreviewGetting,
                                                                    "NoSave",
                                                                    -1, mObjectId);
                                                } else {
                                                    // IOエラーメッセージ
                                                    pullEvent
                                                            .setOriginalImage(
                                                                    mRequestManager
                                                                            .getCurrentRequest(),
                                                                    "NoDir");
                                                }
                                            }
                                            // ファイルダウンロード終了設定
                                            setSettlementObjectData();
                                            // オブジェクトデータ初期化
                                            mRetObjData = null;
                                            // オフセットクリア
                                            mOffset = 0;
                                            // リクエスト終了
                                            mRequestManager.requestEnd();
                                            return 0;
                                        }

                                        // Guards against blocks that would go past the announced
                                        // total. Example: total 1000, offset 900, block 200 gives
                                        // 1100 > 1000, so the pull fails and the partial file is
                                        // deleted.
                                        if ((mOffset + mRetObjData.getSendSize()) > mRetObjData
                                                .getTotalSize()) {
                                            // サイズオーバーエラー
                                            if (DEBUG) {
                                                Log.v("ImageLinkThread",
                                                        "GET_OBJDATA RecvData SIZE OVER!!!");
                                            }

                                            if (DEBUG) {
                                                Log.v("ImageLinkThread",
                                                        "GET_OBJDATA RecvData.length = "
                                                                + mOffset
                                                                + mRetObjData
                                                                        .getSendSize());
                                            }

                                            if (DEBUG) {
                                                Log.v("ImageLinkThread",
                                                        "GET_OBJDATA size = "
                                                                + mOffset
                                                                + mRetObjData
                                                                        .getSendSize());
                                            }

                                            // Clears the pull-save setting before reporting the
                                            // size error, as the cancel paths do.
                                            CmnUtil.setPullSave(false);

                                            // プルステータス設定
                                            CmnUtil.setPullSingleFlag(true);
                                            // IOエラーメッセージ
                                            if (mIsPreviewGetting) {
                                                ImageLinkStub
                                                        .requestImageError(
                                                                mRequestManager
                                                                        .getCurrentRequest(),
                                                                mIsPreviewGetting,
                                                                "NoSave",
                                                                -1, mObjectId);
                                            } else {
                                                pullEvent.setOriginalImage(
                                                        mRequestManager
                                                                .getCurrentRequest(),
                                                        "NoDir");
                                            }
                                            // ファイルダウンロード終了設定
                                            setSettlementObjectData();
                                            // オブジェクトデータ初期化
                                            mRetObjData = null;
                                            // オフセットクリア
                                            mOffset = 0;
                                            // リクエスト終了
                                            mRequestManager.requestEnd();
                                            return 0;
                                        }

                                        // Advances by the bytes just written. This value becomes
                                        // arg1 of the next GET_OBJDATA.
                                        mOffset += mRetObjData.getSendSize();

                                        // 画像データ取得完了の場合
                                        if (mOffset >= mRetObjData
                                                .getTotalSize()) {
                                            // ディレクトリ判定
                                            if (!mIsPreviewGetting) {
                                                // オリジナルの場合
                                                if (!CmnUtil
                                                        .existsDirectory(DataDefine
                                                                .getPathOriginal())) {
                                                    // The target directory must still exist when the
                                                    // last block arrives; otherwise the pull fails with
                                                    // NoDir and the file is discarded.
                                                    if (DEBUG) {
                                                        Log.e("ImageLinkThread",
                                                                "GET_OBJDATA make directory Error!");
                                                    }
                                                    // プルステータス設定
                                                    CmnUtil.setPullSingleFlag(true);
                                                    pullEvent
                                                            .setOriginalImage(
                                                                    mRequestManager
                                                                            .getCurrentRequest(),
                                                                    "NoDir");
                                                    // ファイルダウンロード終了設定
                                                    setSettlementObjectData();
                                                    // オブジェクトデータ初期化
                                                    mRetObjData = null;
                                                    // オフセットクリア
                                                    mOffset = 0;
                                                    // リクエスト終了
                                                    mRequestManager
                                                            .requestEnd();

                                                    return 0;
                                                }
                                            } else {
                                                // プレビューの場合
                                                if (!CmnUtil
                                                        .existsDirectory(DataDefine
                                                                .getPathPreview())) {
                                                    if (DEBUG) {
                                                        Log.e("ImageLinkThread",
                                                                "GET_OBJDATA make directory Error!");
                                                    }
                                                    // プルステータス設定
                                                    CmnUtil.setPullSingleFlag(true);
                                                    pullEvent
                                                            .setLargeThumbnail(
                                                                    mRequestManager
                                                                            .getCurrentRequest(),
                                                                    "NoDir",
                                                                    -1,
                                                                    mObjectId);
                                                    // ファイルダウンロード終了設定
                                                    setSettlementObjectData();
                                                    // オブジェクトデータ初期化
                                                    mRetObjData = null;
                                                    // オフセットクリア
                                                    mOffset = 0;
                                                    // リクエスト終了
                                                    mRequestManager
                                                            .requestEnd();

                                                    return 0;
                                                }
                                            }
                                            // キャンセルチェック
                                            if (mRequestManager.isCanceling()) {
                                                // A cancel that arrives after the last block still
                                                // discards the file and goes through
                                                // GET_OBJ_PROPERTY. Only the non-transcode route
                                                // exists here because this branch handles original
                                                // data.
                                                CmnUtil.setPullSave(false);
                                                // ファイルダウンロード終了設定
                                                setSettlementObjectData();
                                                // オブジェクトデータ初期化
                                                mRetObjData = null;
                                                // オフセットクリア
                                                mOffset = 0;

                                                if (DEBUG) {
                                                    Log.v("ImageLinkThread",
                                                            "GET_OBJDATA キャンセル処理３");
                                                }

                                                Message endmsg = Message
                                                        .obtain();
                                                endmsg.what = ImageLinkUtil.GET_OBJ_PROPERTY;
                                                if(mIsPreviewGetting){
                                                    endmsg.arg1 = mResizeType;
                                                }else{
                                                    endmsg.arg1 = 0;
                                                }
                                                endmsg.arg2 = (int)mObjectId;
                                                mMainHandler.sendMessage(endmsg);
                                                return 0;
                                            }

                                            // The normal completion path needs the stream opened
                                            // by the first block; without it the pull is reported
                                            // as NoSave.
                                            if (mOutputStream != null) {
                                                // ファイル保存日付設定
                                                if (mFile != null) {
                                                    // The file's modification time is set to the capture
                                                    // time parsed from the picture date when the first
                                                    // block arrived.
                                                    long setTime = mCaptureDate
                                                            .getTime();
                                                    mFile.setLastModified(setTime);
                                                }

                                                // ファイルサイズチェック
                                                if (!CmnUtil
                                                        .checkFileSize(mFileNm)) {
                                                    // ファイルダウンロード終了処理
                                                    setSettlementObjectData();

                                                    // エラーメッセージ
                                                    ImageLinkStub
                                                            .requestImageError(
                                                                    mRequestManager
                                                                            .getCurrentRequest(),
                                                                    mIsPreviewGetting,
                                                                    "NoMemory",
                                                                    -1, mObjectId);
                                                    // A size check failure after writing is reported as
                                                    // NoMemory, and the partial file was already
                                                    // discarded above.
                                                    mRetObjData = null;
                                                    // オフセットクリア
                                                    mOffset = 0;
                                                    // リクエスト終了
                                                    mRequestManager
                                                            .requestEnd();
                                                    return 0;
                                                }
                                                // A full pull reports 100 percent and then the saved
                                                // path. The camera status is checked again first, so
                                                // a stop at this point reports PullCancel instead of
                                                // the image.
                                                if (!mIsPreviewGetting) {
                                                    if (DEBUG) {
                                                        Log.v("ImageLinkThread",
                                                                "GET_OBJDATA : 画像保存イベント.fileNm = "
                                                                        + mFileNm);
                                                    }
                                                    // カメラの接続状態を確認
                                                    if (cameraInfo.getStatus() == CameraStatusType.STOP) {
                                                        // エラーメッセージ
                                                        ImageLinkStub
                                                                .requestImageError(
                                                                        mRequestManager
                                                                                .getCurrentRequest(),
                                                                        mIsPreviewGetting,
                                                                        "PullCancel",
                                                                        -1,
                                                                        mObjectId);
                                                        // リクエスト終了
                                                        mRequestManager
                                                                .requestEnd();
                                                        return 0;
                                                    }

                                                    // プルステータス
                                                    pullEvent
                                                            .setProgressStatus(
                                                                    100,
                                                                    false,
                                                                    0);
                                                    // 原寸保存イベント通知
                                                    pullEvent
                                                            .setOriginalImage(
                                                                    mRequestManager
                                                                            .getCurrentRequest(),
                                                                    mFileNm);
                                                } else {
                                                    // ラージ画像取得
                                                    mLargeNm = ImageLinkUtil
                                                            .getSingleData(
                                                                    mFileNm,
                                                                    mPreNm,
                                                                    mRetObjData
                                                                            .getTotalSize());
                                                    // 回転ファイル取得
                                                    mLargeNm = ImageLinkUtil
                                                            .getPullRotationFile(
                                                                    mLargeNm,
                                                                    DataDefine
                                                                            .getPathPreview(),
                                                                    mPreNm,
                                                                    objData);

                                                    // mLargeNm now holds the path returned by the
                                                    // rotation step, and that path is what the
                                                    // large-thumbnail event reports.
                                                    if (DEBUG) {
                                                        Log.v("ImageLinkThread",
                                                                "GET_OBJDATA : ラージ画像保存イベント.largeNm = "
                                                                        + mLargeNm);
                                                    }
                                                    // カメラの接続状態を確認
                                                    if (cameraInfo.getStatus() == CameraStatusType.STOP) {
                                                        // エラーメッセージ
                                                        ImageLinkStub
                                                                .requestImageError(
                                                                        mRequestManager
                                                                                .getCurrentRequest(),
                                                                        mIsPreviewGetting,
                                                                        "PullCancel",
                                                                        -1,
                                                                        mObjectId);
                                                        // リクエスト終了
                                                        mRequestManager
                                                                .requestEnd();
                                                        return 0;
                                                    }

                                                    // リサイズ画像取得イベント通知
                                                    pullEvent
                                                            .setLargeThumbnail(
                                                                    mRequestManager
                                                                            .getCurrentRequest(),
                                                                    mLargeNm,
                                                                    -1,
                                                                    mObjectId);
                                                }
                                                // プルステータス設定
                                                CmnUtil.setPullSingleFlag(true);
                                                // クローズ
                                                try {
                                                    // Closing here keeps the written file, unlike
                                                    // settlement. Clearing mFile makes the next pull
                                                    // open a new file. The request ends through the
                                                    // sendMsgFlag check at the end.
                                                    mOutputStream.close();
                                                    mOutputStream = null;
                                                    mFile = null;
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                    if (DEBUG) {
                                                        Log.e("ImageLinkThread",
                                                                "GET_OBJDATA OutputStream Fail!");
                                                    }
                                                }
                                            } else {
                                                // ファイルダウンロード終了設定
                                                setSettlementObjectData();
                                                // プルステータス設定
                                                CmnUtil.setPullSingleFlag(true);
                                                // 保存エラーメッセージ
                                                ImageLinkStub
                                                        .requestImageError(
                                                                mRequestManager
                                                                        .getCurrentRequest(),
                                                                mIsPreviewGetting,
                                                                "NoSave",
                                                                -1, mObjectId);
                                            }
                                            // 変数の初期化
                                            if (DEBUG) {
                                                Log.v("ImageLinkThread",
                                                        "GET_OBJDATA 変数の初期化");
                                            }
                                            // The block state is cleared after completion, whether
                                            // or not the file was saved.
                                            mRetObjData = null;
                                            mOffset = 0;
                                        } else {
                                            // カメラの接続状態を確認
                                            if (cameraInfo.getStatus() == CameraStatusType.STOP) {
                                                // A stop between blocks discards the partial file
                                                // and ends the request before the next block is
                                                // asked for.
                                                ImageLinkStub
                                                        .requestImageError(
                                                                mRequestManager
                                                                        .getCurrentRequest(),
                                                                mIsPreviewGetting,
                                                                "PullCancel",
                                                                -1, mObjectId);
                                                // ファイルダウンロード終了設定
                                                setSettlementObjectData();
                                                // リクエスト終了
                                                mRequestManager.requestEnd();
                                                return 0;
                                            }

                                            // プルイベント
                                            if (!mIsPreviewGetting) {
                                                // Progressバー制御
                                                double size = mOffset;
                                                // Percentage by bytes. Example: 250000 of 1000000
                                                // bytes gives 25. Previews skip the progress bar.
                                                double total = mRetObjData
                                                        .getTotalSize();
                                                double progress = (size / total) * 100.0;
                                                pullEvent
                                                        .setProgressStatus(
                                                                (int) progress,
                                                                false,
                                                                0);
                                            }

                                            // Cancel is checked once more before asking for the
                                            // next block.
                                            if (mRequestManager.isCanceling()) {
                                                CmnUtil.setPullSave(false);
                                                // ファイルダウンロード終了設定
                                                setSettlementObjectData();
                                                // オブジェクトデータ初期化
                                                mRetObjData = null;
                                                // オフセットクリア
                                                mOffset = 0;

                                                if (DEBUG) {
                                                    Log.v("ImageLinkThread",
                                                            "GET_OBJDATA キャンセル処理４");
                                                }

                                                Message endmsg = Message
                                                        .obtain();
                                                endmsg.what = ImageLinkUtil.GET_OBJ_PROPERTY;
                                                if(mIsPreviewGetting){
                                                    endmsg.arg1 = mResizeType;
                                                }else{
                                                    endmsg.arg1 = 0;
                                                }
                                                endmsg.arg2 = (int)mObjectId;
                                                mMainHandler.sendMessage(endmsg);
                                                return 0;
                                            }

                                            if (DEBUG) {
                                                Log.v("ImageLinkThread",
                                                        "GET_OBJDATA 画像データ取得中:繰り返し処理");
                                            }
                                            // The next block is requested from the new offset. If
                                            // the post fails, sendMsgFlag stays false and the
                                            // request ends below.
                                            Message msg = Message.obtain();
                                            msg.what = ImageLinkUtil.GET_OBJDATA;
                                            msg.arg1 = mOffset;
                                            // 繰り返し処理
                                            sendMsgFlag = mMainHandler
                                                    .sendMessage(msg);
                                        }
                                    } else {
                                        // 取得処理: トランスコードを取得
                                        if (DEBUG) {
                                            Log.v("ImageLinkThread",
                                                    "GET_OBJDATA トランスコード取得中:繰り返し処理");
                                        }

                                        // A cancelled transcode clears the block but keeps the
                                        // file fields and asks the camera to cancel through
                                        // CANCEL_ACTION_REQUEST.
                                        if (mRequestManager.isCanceling()) {
                                            CmnUtil.setPullSave(false);
                                            // オブジェクトデータ初期化
                                            mRetObjData = null;

                                            if (DEBUG) {
                                                Log.v("ImageLinkThread",
                                                        "GET_OBJDATA キャンセル処理６");
                                            }

                                            Message endmsg = Message.obtain();
                                            // トランスコード取得設定
                                            endmsg.what = ImageLinkUtil.CANCEL_ACTION_REQUEST;
                                            mMainHandler.sendMessage(endmsg);
                                            return 0;
                                        }

                                        // Progressバー制御
                                        // プルイベント
                                        if (!mIsPreviewGetting) {
                                            // The transcode progress comes from the block's own
                                            // progress value; the true flag marks this progress
                                            // mode for the notifier.
                                            pullEvent
                                                    .setProgressStatus(
                                                            0,
                                                            true,
                                                            mRetObjData
                                                                    .getProgress());
                                        }

                                        // Transcode data is always asked for from offset 0, so the
                                        // camera's own progress is the only measure of how far it
                                        // is.
                                        Message msg = Message.obtain();
                                        msg.what = ImageLinkUtil.GET_OBJDATA;
                                        msg.arg1 = 0;
                                        // 繰り返し処理
                                        sendMsgFlag = mMainHandler
                                                .sendMessage(msg);
                                    }
                                } else {
                                    // ファイルダウンロード終了設定
                                    setSettlementObjectData();
                                    // オブジェクトデータ初期化
                                    mRetObjData = null;
                                    // オフセットクリア
                                    mOffset = 0;
                                    // リサイズ取得の判定
                                    if ((mResizeType != 0) &&
                                            ((objectType == 1) ||
                                                    (objectType == 5))) {
                                        // A response that is not a RetObjectData on a resized
                                        // still falls back to the original size once, like the
                                        // failure path above.
                                        if (DEBUG) {
                                            Log.v("ImageLinkThread",
                                                    "GET_OBJDATA : シングル画像取得エラー = "
                                                            + mObjectId);
                                        }
                                        // ラージ以外を初期化
                                        mResizeType = 0;
                                        // リサイズ種別を戻して再取得
                                        Message errmsg = Message.obtain();
                                        errmsg.what = ImageLinkUtil.GET_OBJDATA;
                                        errmsg.arg1 = 0;
                                        sendMsgFlag = mMainHandler
                                                .sendMessage(errmsg);
                                    } else {
                                        // プルステータス設定
                                        CmnUtil.setPullSingleFlag(true);
                                        // Any other unexpected response is reported as NoSave, and
                                        // the request ends.
                                        if (DEBUG) {
                                            Log.v("ImageLinkThread",
                                                    "GET_OBJDATA : 画像取得エラー = "
                                                            + mObjectId);
                                        }
                                        // エラー画像表示
                                        ImageLinkStub.requestImageError(
                                                mRequestManager
                                                        .getCurrentRequest(),
                                                mIsPreviewGetting,
                                                "NoSave", -1,
                                                mObjectId);

                                        // リクエスト終了
                                        mRequestManager.requestEnd();
                                    }
                                }

                                // Single end point for the normal completion and for a failed
                                // post. Paths that posted another message, or ended the request
                                // themselves, returned earlier or set sendMsgFlag.
                                if (!sendMsgFlag) {
                                    if (DEBUG) {
                                        Log.v("ImageLinkThread",
                                                "GET_OBJDATA : mGetObjDataResponse onRepose : call requestEnd()");
                                    }

                                    // リクエスト終了
                                    mRequestManager.requestEnd();
                                }

                                return 0;
                            }
                        };

                        // カメラの接続状態を確認
                        if (cameraInfo.getStatus() == CameraStatusType.STOP) {
                            // ファイルダウンロード終了設定
                            setSettlementObjectData();
                            // エラーメッセージ
                            ImageLinkStub.requestImageError(
                                    mRequestManager.getCurrentRequest(),
                                    mIsPreviewGetting, "PullCancel",
                                    -1, mObjectId);
                            // リクエスト終了
                            mRequestManager.requestEnd();
                        } else {
                            // オブジェクトデータ取得
                            int retcode = request(
                                    22,
                                    objdata, mGetObjDataResponse);
                            // Immediate request failures are logged only in debug builds.
                            if (DEBUG) {
                                Log.v("ImageLinkThread",
                                        "GET_OBJDATA.request retcode = "
                                                + retcode);
                            }

                            // A rejected block request discards the file and reports PullCancel.
                            // The request is then ended or rerouted by the cancel check that
                            // follows.
                            if (retcode != 0) {
                                // ファイルダウンロード終了設定
                                setSettlementObjectData();
                                // プルステータス設定
                                CmnUtil.setPullSingleFlag(true);
                                // エラーメッセージ
                                ImageLinkStub.requestImageError(
                                        mRequestManager.getCurrentRequest(),
                                        mIsPreviewGetting,
                                        "PullCancel", -1, mObjectId);
                            }

                            // Checked even when the request was accepted, so a cancel raised
                            // meanwhile posts its retry or cancel message right away, while the
                            // block response may still arrive.
                            if (mRequestManager.isCanceling()) {
                                CmnUtil.setPullSave(false);
                                // オブジェクトデータ初期化
                                mRetObjData = null;
                                // オフセットクリア
                                mOffset = 0;

                                if (DEBUG) {
                                    Log.v("ImageLinkThread",
                                            "GET_OBJDATA キャンセル処理５");
                                }

                                Message endmsg = Message.obtain();
                                // トランスコード以外の場合
                                if (!mTransCodeFlag) {
                                    endmsg.what = ImageLinkUtil.GET_OBJ_PROPERTY;
                                    if(mIsPreviewGetting){
                                        endmsg.arg1 = mResizeType;
                                    }else{
                                        endmsg.arg1 = 0;
                                    }
                                    endmsg.arg2 = (int)mObjectId;
                                }
                                // トランスコード取得の場合
                                else {
                                    endmsg.what = ImageLinkUtil.CANCEL_ACTION_REQUEST;
                                }
                                mMainHandler.sendMessage(endmsg);
                            } else if (retcode != 0) {
                                // データ取得失敗
                                mRequestManager.requestEnd();
                            }
                        }
                    }
                }
            }
        }
    }
	
    /**
     * Drives the per-object property walk over ImageLinkUtil's ID list. arg1 is the next index and
     * arg2 the list size. Each index is handed to GET_THUMBNAIL_DATA_OBJ_PROPERTY, and when the
     * two meet the batch is published and either the next batch starts or the request ends.
     */
    private void getThubnailProperty(Message msg) {
        if (DEBUG) {
            Log.v("ImageLinkThread", "getThubnailProperty(Message)");
        }
        // Stays false unless a follow-up message is posted, so every path that finishes the batch
        // ends the request at the bottom.
        boolean retCode = false;
        // Cancel状態確認
        if (mRequestManager.isCanceling()) {
            // Cancel publishes only the entries before arg1, the ones whose properties were
            // already fetched, and then ends the request.
            setCancelThumbnailInfoData(msg.arg1);
            notifyThumbnailEvent();
            mRequestManager.requestEnd();
            return;
        } else {
            // ループが完了したか確認
            if (msg.arg1 == msg.arg2) {
                notifyThumbnailEvent();
                // The loop flag from the response of dataRequestMessageProc starts the next batch
                // from mFromIdx to mToIdx inside the same open request.
                if (ImageLinkUtil.isThumLoopFlag()) {
                    // 取得状態更新
                    CmnUtil.setThmFlag(false);
                    // サムネイルデータ取得開始を通知
                    Message nextmsg = Message.obtain();
                    nextmsg.what = ImageLinkUtil.GET_OBJ_PARSING_EXIFHEADER_LIST;
                    nextmsg.arg1 = mFromIdx;
                    nextmsg.arg2 = mToIdx;
                    retCode = mMainHandler.sendMessage(nextmsg);
                } else {
                    // 取得状態更新
                    CmnUtil.setThmFlag(true);
                }
            } else {
                // Hands the current index to the property step, which posts back here with the
                // next index.
                Message nextmsg = Message.obtain();
                nextmsg.arg1 = msg.arg1;
                nextmsg.arg2 = msg.arg2;
                nextmsg.what = ImageLinkUtil.GET_THUMBNAIL_DATA_OBJ_PROPERTY;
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
	 * Fetches the size properties of the object at index arg1 of the ID list and stores them on
	 * the DataManager object. Movie types go on to the movie property step; every other type goes
	 * back to the walk with the next index.
	 */
	private void getThubnailDataObjProperty(Message msg) {
        if (DEBUG) {
            Log.v("ImageLinkThread", "getThubnailDataObjProperty(Message)");
        }
        ArrayList<Integer> idList = ImageLinkUtil.getIdList();
        final int index = msg.arg1;
        // The walk posts here only while arg1 differs from the list size. Starting at 0 and
        // stepping by 1, the index stays inside the list as long as the list keeps its size.
        int objId = idList.get(index);
        final ImageObject imageObj = mDataMag.getImageObjectMultiSearch(objId); 
        // An ID missing from DataManager ends the whole batch with an index-error event.
        if (imageObj == null) {
            // リクエストイベントエラー処理
            setPropertyEventError();
            // 次のリクエスト処理
            mRequestManager.requestEnd();
            return;
        }
        final int objType = imageObj.getDataType();
        // Type 32768 gets no property request and is skipped to the next index.
        if (objType == 32768) {
            Message nextmsg = Message.obtain();
            nextmsg.arg1 = index + 1;
            nextmsg.arg2 = idList.size();
            nextmsg.what = ImageLinkUtil.GET_THUMBNAIL_PROPERTY;
            mMainHandler.sendMessage(nextmsg);
            return;
        } else {
            // オブジェクトプロパティを取得する
            ImageLinkService.ObjectIDType idtype = new ImageLinkService.ObjectIDType(objId, objType);
            ImageLinkService.RequestObjectProperty objprop = new ImageLinkService.RequestObjectProperty(idtype, 0);

            ImageLinkService.ResponseListener mGetObjectPropertyResponse = new ImageLinkService.ResponseListener() {
                @Override
                public int onResponse(int result, Object data) {
                    long approxDataSize = 0;
                    long dataSize = 0;
                    // A failed or unexpected response stores sizes of 0 and does not stop the
                    // walk.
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
                    // Types 2 and 128 keep the same index so the movie property step can write the
                    // play time into that slot.
                    if (objType == 2 || objType == 128) {
                        nextmsg.arg1 = index;
                        nextmsg.arg2 = objType;
                        nextmsg.what = ImageLinkUtil.GET_MOVIE_EXT_PROPERTY;
                    } else {
                        nextmsg.arg1 = index + 1;
                        nextmsg.arg2 = idList.size();
                        nextmsg.what = ImageLinkUtil.GET_THUMBNAIL_PROPERTY;
                    }
                    mMainHandler.sendMessage(nextmsg);
                    return 0;
                }
            };
            // Called on the service directly, so a non-zero code is not logged by the request()
            // wrapper; the error path below still handles it.
            int retcode = mImageLinkService.request(21, objprop,
                    mGetObjectPropertyResponse);
            if (DEBUG) {
                Log.v("ImageLinkThread", "GET_OBJ_PROPERTY.request retcode = " + retcode);
            }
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
     * Fetches the extended movie property of the object at index arg1 and writes its play time
     * into the capture-time list at that index. The walk then goes on with the next index. arg2
     * carries the object type from the property step.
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
                int playTime = 0;
                // A failed or unexpected response writes a play time of 0 and the walk continues.
                if (result == 0 
                        && data instanceof ImageLinkService.RetMovieExtProperty) {
                    ImageLinkService.RetMovieExtProperty retMovieProp = (ImageLinkService.RetMovieExtProperty)data;
                    playTime = retMovieProp.getPlayTime();
                    if (DEBUG)
                        Log.v("ImageLinkThread", "getMovieExtProperty()\u3000playTime: " + playTime);
                }
                // The capture-time list must already have an entry at this index, because set
                // replaces an element and cannot append one.
                captureTimeList.set(index, (double) playTime);
                ImageLinkUtil.setCaptureTimeList(captureTimeList);

                Message nextmsg = Message.obtain();
                nextmsg.arg1 = index + 1;
                nextmsg.arg2 = idList.size();
                nextmsg.what = ImageLinkUtil.GET_THUMBNAIL_PROPERTY;
                mMainHandler.sendMessage(nextmsg);
                return 0;
            }
        };

        int retcode = mImageLinkService.request(34,
                param, mGetMovieExtPropertyResponse);
        if (DEBUG) {
            Log.v("ImageLinkThread", "GET_MOVIE_EXT_PROPERTY.request retcode = " + retcode);
        }
        // A rejected request ends the batch with an index-error event.
        if (retcode != 0) {
            // リクエストイベントエラー処理
            setPropertyEventError();
            // 次のリクエスト処理
            mRequestManager.requestEnd();
            return;
        }
    }

	/**
	 * Trims every thumbnail list to its first index entries, the objects processed before the
	 * cancel, and stores the trimmed lists back into ImageLinkUtil together with the original
	 * start index and event type.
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
        
        // Each iteration copies one row across all eleven lists. An exception stops the copy, and
        // whatever was copied so far is still stored.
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

        // Set before storing, so the thumbnail fetch counts as finished after a cancel.
        CmnUtil.setThmFlag(true);

        ImageLinkUtil.setThumnailInfoList(setPictureDateList, setThumpathList, 
                setPreviewPathList, setIdList, setObjRotationList, 
                setObjGeotagList, setObjResourceList,
                setOriginalWidthList, setOriginalHeightList,
                setCaptureTimeList, setDigestMovieList,
                fromIndex, thumbnailEvent);
    }
	
    /**
     * Publishes the collected batch. A list request adds it through addThumbnailList and fires
     * setThumbnailList; any other event type uses addThumbnailData and setThumbnailData. The start
     * index from ImageLinkUtil goes with the event.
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
     * Ends a thumbnail batch with an error. It marks the fetch as finished and reports the current
     * lists with ImageLinkUtil.mIndexErr as the index, through the same list-or-data choice as
     * notifyThumbnailEvent.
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
            pullEvent.setThumbnailList(mRequestManager.getCurrentRequest(), thumpathList, ImageLinkUtil.mIndexErr,
                    idList, objRotationList, objGeotagList, objResourceList);
        } else {
            // リクエストイベントエラー処理
            pullEvent.setThumbnailData(mRequestManager.getCurrentRequest(), thumpathList, ImageLinkUtil.mIndexErr,
                    idList, objRotationList, objGeotagList, objResourceList);
        }
    }
	
	/**
	 * Starts a disconnect. If a pull usecase is already active it goes straight to the disconnect
	 * status step; otherwise it first sets the "Disconnect" usecase and moves on from its
	 * response. arg1 is the power-control choice passed through to SET_DISCONNECT_STATUS.
	 */
	private void setDisconnectUsecase(Message msg) {
        if (DEBUG) {
            Log.v("ImageLinkThread", "setDisconnectUsecase(Message)");
        }
        mDisconnectStatus = msg.arg1;
        // A camera that is not running needs no disconnect; the request ends right away.
        if (cameraInfo.getStatus() != CameraStatusType.RUN) {
            if (DEBUG) {
                Log.v("ImageLinkThread", "SET_DISCONNECT_USECASE dis connect");
            }
            mRequestManager.requestEnd();
            return;
        }
        
        // With a pull usecase active, the status step runs in the same request with the same arg1.
        if (mPullUsecase) {
            // 切断ステータス設定のメッセージを送信
            Message nextMsg = Message.obtain();
            nextMsg.what = ImageLinkUtil.SET_DISCONNECT_STATUS;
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
                    // Set whatever the result, so the status step always runs when the camera is
                    // still running.
                    mPullUsecase = true;
                    if (cameraInfo.getStatus() == CameraStatusType.RUN) {
                        // 切断ステータス設定のメッセージを送信
                        Message nextMsg = Message.obtain();
                        nextMsg.what = ImageLinkUtil.SET_DISCONNECT_STATUS;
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
            // Only an immediate failure ends the request here.
            int retcode = request(26, data, response);
            if (retcode != 0) {
                if (DEBUG) {
                    Log.v("ImageLinkThread", "IML_REQ_SET_USECASE_STATUS.retcode = " + retcode);
                }
                mRequestManager.requestEnd();
            }
        }
    }
	
    /**
     * Sends the disconnect status with power control "0" when arg1 is 0 and "1" for any other
     * value. The request ends in every outcome, and the pull usecase flag is cleared.
     */
    private void setDisconnectStatus(Message msg) {
        if (DEBUG) {
            Log.v("ImageLinkThread", "setDisconnectStatus(Message)");
        }
        String pwrCtrlStr;
        
        if (msg.arg1 == 0) {
            pwrCtrlStr = String.valueOf(0);
        } else {
            pwrCtrlStr = String.valueOf(1);
        }
        // Pull接続状態取得
        if (cameraInfo.getStatus() != CameraStatusType.RUN) {
            if (DEBUG) {
                Log.v("ImageLinkThread", "SET_DISCONNECT_STATUS dis connect");
            }
            mPullUsecase = false;
            mRequestManager.requestEnd();
        } else {
            ImageLinkService.ResponseListener response = new ImageLinkService.ResponseListener() {
                public int onResponse(int result, Object data) {
                    // The result is reported to the pull notifier only while the camera still
                    // runs; the request ends either way.
                    if (cameraInfo.getStatus() == CameraStatusType.RUN) {
                        if (DEBUG) {
                            Log.v("ImageLinkThread", "IML_REQ_SET_DISCONNECT_STATUS setDisconnectRsp");
                        }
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
     * Sends the camera-side cancel for a transcode pull. Whether the cancel succeeds or fails, the
     * pull is reported as PullCancel, the transcode flag is cleared and the request ends.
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
                // On failure the data is cast to ActionFailReason only to log its status and
                // reason; the outcome is the same.
                if (result != 0) {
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
        // Request 240 carries no argument.
        int retcode = request(240, null, mExtensionalActionResponse);
        if (DEBUG) {
            Log.v("ImageLinkThread", "IML_REQ_CANCEL.request retcode = " + retcode);
        }
        // A rejected cancel is reported the same way as a completed one.
        if (retcode != 0) {
            CmnUtil.setPullSingleFlag(true);
            ImageLinkStub.requestImageError(mRequestManager.getCurrentRequest(), mIsPreviewGetting, 
                    "PullCancel", -1, mObjectId);
            mRequestManager.requestEnd();
        }
    }

    /**
     * Public entry for putting a Message onto MainHandler. It returns Handler.sendMessage's
     * result, which is false when the message could not be queued.
     */
    public boolean sendRequestCommand
        (final Message requestMessage) {
        if (DEBUG) Log.v ("ImageLinkThread", "sendRequestCommand : " + requestMessage);
        return mMainHandler.sendMessage(requestMessage);
    }

    /**
     * Wrapper for every numbered request in this class except the two property fetches in the
     * thumbnail walk, which call the service directly. It logs non-zero codes and returns the code
     * unchanged; callers decide how a rejected request ends.
     */
    private int request(final int cmd, final Object arg1, final ImageLinkService.ResponseListener listener) {
        int ret = mImageLinkService.request(cmd, arg1, listener);
        if (ret != 0) {
            if (DEBUG) Log.v("ImageLinkThread", "request : cmd(" + cmd + ") = " + ret);
        }
        return ret;
    }

    /**
     * Sets the "RemoteCapture" usecase: arg1 1 starts it and any other value ends it. The
     * notifier's running flag is set before the request is sent, and the response reports start,
     * end or NG before ending the request.
     */
    private void setRemoteCaptureUsecase(final Message requestMessage) {
        if (DEBUG) Log.v ("ImageLinkThread", "SET_REMOTE_CAPTURE_USECASE" );
        if (DEBUG) Log.v ("ImageLinkThread", "SET_REMOTE_CAPTURE_USECASE arg1 = " + requestMessage.arg1);

        if (requestMessage.arg1 == 1) {
            mUsecaseStatus4RC = 1;
            rcEvent.set__isRun(true);
        } else {
            mUsecaseStatus4RC = 2;
            rcEvent.set__isRun(false);
        }
        ImageLinkService.UsecaseInformation arg1 =
            new ImageLinkService.UsecaseInformation("RemoteCapture",
                    1, 0, mUsecaseStatus4RC);

        ImageLinkService.ResponseListener mSetUsecaseStatusResponse = new ImageLinkService.ResponseListener() {
            @Override
            public int onResponse(int result, Object arg2) {
                if (DEBUG) Log.v ("ImageLinkThread", "SET_REMOTE_CAPTURE_USECASE.onResponse() result = " + result );
                if (DEBUG) Log.v ("ImageLinkThread", "SET_REMOTE_CAPTURE_USECASE.onResponse() mUsecaseStatus4RC = " + mUsecaseStatus4RC );

                // Success is reported by the status that was sent; any non-zero result is reported
                // as NG whichever direction was requested.
                if (result == 0
                        && mUsecaseStatus4RC == 1) {
                    rcEvent.setRcStart(mRequestManager.getCurrentRequest());
                } else if (result == 0
                        && mUsecaseStatus4RC == 2) {
                    rcEvent.setRcEnd(mRequestManager.getCurrentRequest());
                } else {
                    if (DEBUG) Log.v ("ImageLinkThread", "SET_REMOTE_CAPTURE_USECASE.onResponse() result = " + result );

                    rcEvent.setRcModeNG(mRequestManager.getCurrentRequest());
                }
                mRequestManager.requestEnd();
                return 0;
            }
        };

        // 26: set usecase status request
        int retcode = request(26, arg1, mSetUsecaseStatusResponse);
        if (DEBUG) Log.v ("ImageLinkThread", "IML_REQ_SET_USECASE_STATUS mUsecaseStatus4RC = " + mUsecaseStatus4RC );
        // An immediate failure is reported as NG and ends the request.
        if (retcode != 0 ) {
            if (DEBUG) Log.v ("ImageLinkThread", "IML_REQ_SET_USECASE_STATUS.retcode = " + retcode );
            rcEvent.setRcModeNG(mRequestManager.getCurrentRequest());
            mRequestManager.requestEnd();
        }
    }

    /**
     * MainHandler
     */
    private class MainHandler extends Handler {

        /**
         * Runs every step on the looper of the thread that built this service's MainHandler, one
         * message at a time, so each chained step sees the state left by the step before it.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            /* Pull Use Case Status Command. */
            case ImageLinkUtil.SET_USECASE_STATUS:
                // Pull usecase on or off: arg1 1 sets status 1 and any other value sets status 2.
                if (DEBUG) { Log.v("ImageLinkThread", "SET_USECASE_STATUS"); }
                if (DEBUG) { Log.v("ImageLinkThread", "SET_USECASE_STATUS arg1 = " + msg.arg1); }
                /* Start Pulling Command. */
                if (msg.arg1 == 1) {
                    mUsecaseStatus = 1;
                /* Stop Pulling Command. */
                } else {
                    mUsecaseStatus = 2;
                }
                /* Set Use Case Status Information. */
                ImageLinkService.UsecaseInformation usecase =
                        new ImageLinkService.UsecaseInformation("ObjectPull",
                                1,
                                0, mUsecaseStatus);
                ImageLinkService.ResponseListener mSetUsecaseStatusResponse =
                        new ImageLinkService.ResponseListener() {
                    @Override
                    public int onResponse(int result, Object response) {
                        if (DEBUG) {
                            Log.v("ImageLinkThread", "SET_USECASE_STATUS.onResponse() result = " + result);
                        }
                        if (DEBUG) {
                            Log.v("ImageLinkThread", "SET_USECASE_STATUS.onResponse() mUsecaseStatus = "
                                    + mUsecaseStatus);
                        }

                        // A successful start resets the ID-list page counter and the
                        // resize-property flag, so the next ID listing starts at index 1 and
                        // fetches the resize property again.
                        if ((result == 0) && (mUsecaseStatus == 1)) {
                            idTypeListCnt = 0;
                            if (DEBUG) { Log.i("ImageLinkThread", "idTypeListCnt = " + idTypeListCnt); }
                            mGetReSizeProperty = false;
                            mPullUsecase = true;

                            pullEvent.setPullStart(mRequestManager.getCurrentRequest());
                        } else if (result == 0 && (mUsecaseStatus == 2)) {

                            // A successful stop clears the pull flag. Any failure also clears it
                            // and reports NG, and every outcome ends the request.
                            mPullUsecase = false;
                            pullEvent.setPullEnd(mRequestManager.getCurrentRequest());
                        } else {
                            /* If error, then pulling was not done by usecase. */
                            if (DEBUG) { Log.v("ImageLinkThread",
                                    "SET_USECASE_STATUS.onResponse() result = " + result); }
                            mPullUsecase = false;
                            pullEvent.setPullModeNG(mRequestManager.getCurrentRequest());
                        }

                        // Complete API request.
                        mRequestManager.requestEnd();
                        return 0;
                    }
                };

                /* Set the status of use case. */
                int retcode = request(26,
                        usecase, mSetUsecaseStatusResponse);

                if (DEBUG) { Log.v("ImageLinkThread",
                        "IML_REQ_SET_USECASE_STATUS mUsecaseStatus = " + mUsecaseStatus); }

                // An immediate failure is reported as NG and ends the request. The GPS paths that
                // post this message depend on that to finish.
                if (retcode != 0) {
                    if (DEBUG) { Log.v("ImageLinkThread", "IML_REQ_SET_USECASE_STATUS.retcode = " + retcode); }

                    pullEvent.setPullModeNG(mRequestManager.getCurrentRequest());
                    mPullUsecase = false;
                    // Complete API request.
                    mRequestManager.requestEnd();
                }
                break;

            /* Get Resize Property Command. */
            case ImageLinkUtil.GET_RESIZE_PROPERTY:
                // Final step of the ID listings. It resets the page counter for the next listing,
                // and the resize default of 0 set before the request stays in place if the request
                // fails.
                idTypeListCnt = 0;
                if (DEBUG) { Log.i("ImageLinkThread", "idTypeListCnt = " + idTypeListCnt); }
                cameraInfo.setResize(0);

                ImageLinkService.ResponseListener mGetResizePropertyResponse = new ImageLinkService.ResponseListener() {
                    @Override
                    public int onResponse(int result, Object response) {
                        // Only a ResizeProperty response updates the camera's default resize;
                        // failures are only logged.
                        if (result == 0) {
                            if (response instanceof ImageLinkService.ResizeProperty) {
                                ImageLinkService.ResizeProperty stResizeProp =
                                        (ImageLinkService.ResizeProperty) response;

                                cameraInfo.setResize(stResizeProp.getDefResize());
                                if (DEBUG) { Log.v("ImageLinkThread",
                                        "IML_REQ_GET_RESIZE_PROPERTY.DefaultResize = "
                                        + stResizeProp.getDefResize()); }

                            } else {
                                Log.e("ImageLinkThread", "Illegal Response");
                            }
                        } else {
                            // GetResizeProperty Error.
                            if (response instanceof ImageLinkService.ActionFailReason) {
                                ImageLinkService.ActionFailReason
                                        actionFailReason = (ImageLinkService.ActionFailReason)
                                        response;
                                Log.e("ImageLinkThread", "ActionStatus: "
                                        + actionFailReason.getActionStatus());
                                Log.e("ImageLinkThread", "Reason: "
                                        + actionFailReason.getReason());
                            }
                        }

                        // Set in every outcome, so the grouped listing does not fetch the resize
                        // property again during this pull usecase.
                        mGetReSizeProperty = true;

                        // This listener is where the ID listing ends: the end event fires and the
                        // request ends.
                        pullEvent.setIdtypeListEnd(mRequestManager.getCurrentRequest());
                        // Complete API request.
                        mRequestManager.requestEnd();

                        return 0;
                    }
                };

                /* ImageLinkService : Get Resize Property. */
                retcode = request(17,
                        "1", mGetResizePropertyResponse);
                if (DEBUG) { Log.v("ImageLinkThread", "IML_REQ_GET_RESIZE_PROPERTY.request"); }

                // An immediate failure ends the request without the list-end event.
                if (retcode != 0) {
                    if (DEBUG) { Log.v("ImageLinkThread",
                            "IML_REQ_GET_RESIZE_PROPERTY.retcode = " + retcode); }
                    // Complete API request.
                    mRequestManager.requestEnd();
                }
                break;

            /* Get ObjectID Type List Command. */
            case ImageLinkUtil.GET_OBJID_LIST:
                if (DEBUG) { Log.v("ImageLinkThread", "IML_REQ_GET_OBJ_ID_LIST"); }
                // Requests are 1-based, so the next page starts one past the IDs already received.
                // Example: a counter of 200 requests from index 201.
                int getIndex = idTypeListCnt + 1;
                if (DEBUG) { Log.i("ImageLinkThread", "idTypeListCnt = " + idTypeListCnt); }

                /* ImageLinkService : Set ID Type List. */
                ImageLinkService.RequestObjectID reqobjid = new ImageLinkService.RequestObjectID(
                        getIndex,
                        Integer.MAX_VALUE,
                        255);

                ImageLinkService.ResponseListener mGetObjIDListResponse = new ImageLinkService.ResponseListener() {
                    @Override
                    public int onResponse(int result, Object response) {
                        if (result == 0) {
                            // Only the first page, when the counter is 0, sets the total image
                            // count used by the remaining-count formula below.
                            mRetIDTypeList = (ImageLinkService.RetObjectIDList) response;
                            if (idTypeListCnt == 0) {
                                if (DEBUG) {
                                    Log.v("ImageLinkThread", "IML_REQ_GET_OBJ_ID_LIST.pullImageCount = "
                                            + mRetIDTypeList.getTotalNumber());
                                }
                                mDataMag.pullImageCount = mRetIDTypeList.getTotalNumber();
                                pullEvent.setImageCount(mRequestManager.getCurrentRequest(),
                                        mDataMag.pullImageCount);
                            }
                            pullEvent.setIdtypeList(mRequestManager.getCurrentRequest(),
                                    mRetIDTypeList.getObjectIDTypeList(), idTypeListCnt);
                            // Remaining count after this page. Example: total 250, 100 already
                            // received, page of 100 gives 50, so case 3 is posted again with the
                            // counter at 200. The next page of 50 gives 250 - 200 - 50 = 0 and the
                            // listing moves on to case 2. A count of 0 or less, or an empty page,
                            // ends the paging.
                            int getCnt = (mDataMag.pullImageCount) - idTypeListCnt
                                    - mRetIDTypeList.getObjectIDTypeList().size();
                            if (getCnt > 0 && mRetIDTypeList.getObjectIDTypeList().size() > 0) {
                                // The counter grows by the page size, so the next message's start
                                // index follows on from the last received ID.
                                idTypeListCnt += mRetIDTypeList.getObjectIDTypeList().size();
                                if (DEBUG) { Log.i("ImageLinkThread", "idTypeListCnt = " + idTypeListCnt); }
                                mMainHandler.sendEmptyMessage(ImageLinkUtil.GET_OBJID_LIST);
                            } else {
                                mMainHandler.sendEmptyMessage(ImageLinkUtil.GET_RESIZE_PROPERTY);
                            }
                        } else {
                            // ActionFailReason.
                            if (DEBUG) {
                                Log.d("ImageLinkThread", "IML_REQ_GET_OBJ_ID_LIST."
                                        + "onResponse result = " + result); }

                            // A failed page reports the number of IDs received so far as the count
                            // and an empty list, and then goes on to the resize property so the
                            // listing still ends normally.
                            pullEvent.setImageCount(mRequestManager.getCurrentRequest(),
                                    idTypeListCnt);
                            List<ImageLinkService.ObjectIDType> omitList = new ArrayList<>();

                            pullEvent.setIdtypeList(mRequestManager.getCurrentRequest(),
                                    omitList, idTypeListCnt);
                            mMainHandler.sendEmptyMessage(ImageLinkUtil.GET_RESIZE_PROPERTY);
                        }
                        return 0;
                    }
                };

                /* ImageLinkService : Get Object ID Type List. */
                retcode = request(19,
                        reqobjid, mGetObjIDListResponse);
                // Only an immediate failure ends the request here; a response always moves the
                // chain on.
                if (retcode != 0) {
                    // Complete API request.
                    mRequestManager.requestEnd();
                }
                if (DEBUG) { Log.v("ImageLinkThread", "IML_REQ_GET_OBJ_ID_LIST.request"); }

                break;

            /* Get Object Data Command. */
            case ImageLinkUtil.GET_OBJDATA_START:
                // After logging, the start message is handled the same way as GET_OBJ_PROPERTY.
                if (DEBUG) { Log.v("ImageLinkThread", "GET_OBJDATA_START"); }
                if (DEBUG) { Log.v("ImageLinkThread", "GET_OBJDATA_START arg1 = " + msg.arg1); }
                if (DEBUG) { Log.v("ImageLinkThread", "GET_OBJDATA_START arg2 = " + msg.arg2); }
            case ImageLinkUtil.GET_OBJ_PROPERTY:
                if (DEBUG) { Log.v("ImageLinkThread", "GET_OBJ_PROPERTY"); }
                getObjProperty(msg);
                break;

            /* Get Movie Ext Property Command. */
            case ImageLinkUtil.GET_MOVIE_EXT_PROPERTY:
                if (DEBUG) { Log.v("ImageLinkThread", "GET_MOVIE_EXT_PROPERTY"); }
                getMovieExtProperty(msg);
                break;

            /* Get Object Data Command. */
            case ImageLinkUtil.GET_OBJDATA:
                if (DEBUG) { Log.v("ImageLinkThread", "GET_OBJDATA"); }
                getObjData(msg);
                break;

            /* Connection Status Command. */
            case ImageLinkUtil.GET_CONNECTION_STATUS:
                // Set CONNECTION_STATUS.
                String ResourceName = "ConnectionStatus";
                // Uses the "ConnectionStatus" extension action registered in onStart, with a
                // single "Status" entry set to "1".
                int resourceKind = 1;
                ImageLinkService.ExtensionalActionNameValue[] actionReferenceNameValue =
                        new ImageLinkService.ExtensionalActionNameValue[1];
                actionReferenceNameValue[0] = new ImageLinkService.ExtensionalActionNameValue(
                        "Status", "1", 0L, 0);
                ImageLinkService.ExtensionalActionReferenceArgument actionReferenceArgument =
                        new ImageLinkService.ExtensionalActionReferenceArgument(
                                1, actionReferenceNameValue);
                ImageLinkService.ExtensionalActionIn extensionalActionIn =
                        new ImageLinkService.ExtensionalActionIn(
                                ResourceName, resourceKind, actionReferenceArgument, null);

                // The response ends the request without looking at the result.
                ImageLinkService.ResponseListener mExtensionalActionResponse = new ImageLinkService.ResponseListener() {
                    @Override
                    public int onResponse(int result, Object response) {
                        // Complete API request.
                        mRequestManager.requestEnd();
                        return 0;
                    }
                };

                // ImageLinkService : Set Connecting Status.
                retcode = request(255,
                        extensionalActionIn, mExtensionalActionResponse);
                if (retcode != 0) {
                    // Complete API request.
                    mRequestManager.requestEnd();
                }
                // Falls through to the thumbnail property command.

            /* Get Object Thubnail Property Command. */
            case ImageLinkUtil.GET_THUMBNAIL_PROPERTY:
                if (DEBUG) { Log.v("ImageLinkThread", "GET_THUMBNAIL_PROPERTY"); }
                getThubnailProperty(msg);
                break;

            /* Pull Group Image Command. */
            case ImageLinkUtil.GET_GROUPED_OBJID_LIST_START:
                // Starts a grouped listing from the beginning. Later pages are posted as
                // GET_GROUPED_OBJID_LIST directly, so the counter survives between pages.
                if (DEBUG) { Log.v("ImageLinkThread", "GET_GROUPED_OBJID_LIST_START"); }

                if (idTypeListCnt != 0 && DEBUG) {
                    Log.v("ImageLinkThread", "GET_GROUPED_OBJID_LIST_START idTypeListCnt is not ZERO:"
                            + idTypeListCnt);
                }

                idTypeListCnt = 0;
                if (DEBUG) { Log.i("ImageLinkThread", "idTypeListCnt = " + idTypeListCnt); }

            case ImageLinkUtil.GET_GROUPED_OBJID_LIST: {
                if (DEBUG) { Log.v("ImageLinkThread", "IML_REQ_GET_GRP_OBJ_ID_LIST"); }

                // Default is a filtered listing: no grouping, filtering by the grouped object ID
                // from arg2.
                int grptype = GET_IMAGE_GROUP_NONE;
                int filtertype = GET_IMAGE_FILTER_GROUPED_OBJ_ID;
                int grpid = 0;

                // arg1 is the action and arg2 the grouped object ID. Both are kept in fields so
                // the response listener and the next page's message reuse them.
                groupedObjIdAction = msg.arg1;
                groupedObjId = msg.arg2;

                getIndex = idTypeListCnt + 1;

                // The all-images action instead asks for basic grouping with no filter, and the
                // group ID stays 0.
                if (groupedObjIdAction == DataType.GET_ALL_IMAGE) {
                    grptype = GET_IMAGE_GROUP_BASIC;
                    filtertype = GET_IMAGE_FILTER_NONE;
                } else {
                    grpid = msg.arg2;
                }

                if (DEBUG) { Log.i("ImageLinkThread", "RequestGroupedObjIDList index = " + getIndex); }

                /* ImageLinkService : Set Grouped ID Type List. */
                ImageLinkService.RequestGroupedObjIDList param =
                        new ImageLinkService.RequestGroupedObjIDList(
                                getIndex,
                                Integer.MAX_VALUE,
                                255,
                                grptype,
                                filtertype,
                                grpid);

                ImageLinkService.ResponseListener mGetGrpObjIDListResponse = new ImageLinkService.ResponseListener() {
                    @Override
                    public int onResponse(int result, Object response) {
                        if (DEBUG) {
                            Log.v("ImageLinkThread", "IML_REQ_GET_GRP_OBJ_ID_LIST.onResponse result = "
                                    + result);
                        }

                        // A cancel that arrives between pages ends the request without the
                        // list-end event.
                        if (mRequestManager.isCanceling()) {
                            if (DEBUG) {
                                Log.d("ImageLinkThread",
                                        "IML_REQ_GET_GRP_OBJ_ID_LIST.onResponse isCanceling = "
                                                + mRequestManager.isCanceling());
                            }
                            // Complete API request.
                            mRequestManager.requestEnd();
                        } else {
                            if (result == 0) {
                                mRetGroupedIDTypeList = (ImageLinkService.RetGroupedObjIDList) response;
                                if (idTypeListCnt == 0) {
                                    if (DEBUG) {
                                        Log.v("ImageLinkThread",
                                                "IML_REQ_GET_GRP_OBJ_ID_LIST.pullImageCount = "
                                                        + mRetGroupedIDTypeList.getTotalNumber());
                                    }
                                    // On the first page the total goes to the overall image count
                                    // for the all-images action, and to the group's own count
                                    // otherwise. The remaining-count check below uses the matching
                                    // total.
                                    if (groupedObjIdAction == DataType.GET_ALL_IMAGE) {
                                        mDataMag.pullImageCount = mRetGroupedIDTypeList
                                                .getTotalNumber();
                                        pullEvent.setImageCount(mRequestManager
                                                .getCurrentRequest(), mDataMag.pullImageCount);
                                    } else {
                                        pullGroupedImageCount = mRetGroupedIDTypeList
                                                .getTotalNumber();
                                        pullEvent.setGroupedImageCount(
                                                mRequestManager.getCurrentRequest(),
                                                pullGroupedImageCount);
                                    }
                                }

                                // Remaining count after this page. Example: grouped total 30, 20
                                // received, page of 10 gives 30 - 20 - 10 = 0, so the listing
                                // finishes. As in case 3, a count of 0 or less, or an empty page,
                                // ends the paging.
                                int getCnt = 0;
                                if (groupedObjIdAction == DataType.GET_ALL_IMAGE) {
                                    getCnt = (mDataMag.pullImageCount) - idTypeListCnt
                                        - mRetGroupedIDTypeList.getGrpObjectIDTypeList()
                                            .size();
                                    if (DEBUG) {
                                        Log.d("ImageLinkThread", "IML_REQ_GET_GRP_OBJ_ID_LIST.onResponse " +
                                                "DataType.GET_ALL_IMAGE : getCnt:" + getCnt
                                                + ", mDataMag.pullImageCount:"
                                                + mDataMag.pullImageCount
                                                + ", idTypeListCnt:" + idTypeListCnt
                                                + ", mRetGroupedIDTypeList."
                                                + "getGrpObjectIDTypeList().size():"
                                                + mRetGroupedIDTypeList
                                                    .getGrpObjectIDTypeList().size());
                                    }
                                } else {
                                    getCnt = pullGroupedImageCount - idTypeListCnt
                                        - mRetGroupedIDTypeList.getGrpObjectIDTypeList()
                                            .size();

                                    if (DEBUG) {
                                        Log.d("ImageLinkThread", "IML_REQ_GET_GRP_OBJ_ID_LIST.onResponse "
                                                + ": getCnt:" + getCnt
                                                + ", pullGroupedImageCount:"
                                                + pullGroupedImageCount
                                                + ", idTypeListCnt:" + idTypeListCnt
                                                + ", mRetGroupedIDTypeList."
                                                + "getGrpObjectIDTypeList().size():"
                                                + mRetGroupedIDTypeList
                                                    .getGrpObjectIDTypeList().size());
                                    }
                                }
                                // Each page is delivered with the number of IDs already received
                                // as its offset.
                                pullEvent.setGroupedIdtypeList(mRequestManager
                                        .getCurrentRequest(), mRetGroupedIDTypeList
                                        .getGrpObjectIDTypeList(), idTypeListCnt);

                                // Paging goes on while IDs remain and the page was not empty. At
                                // the end the resize property is fetched once per pull usecase,
                                // and that step fires the list-end event and ends the request;
                                // otherwise both happen here.
                                if (getCnt > 0 && mRetGroupedIDTypeList
                                        .getGrpObjectIDTypeList().size() > 0) {
                                    idTypeListCnt += mRetGroupedIDTypeList
                                            .getGrpObjectIDTypeList().size();
                                    if (DEBUG) { Log.i("ImageLinkThread", "idTypeListCnt = " + idTypeListCnt); }

                                    Message msg = Message.obtain();
                                    msg.what = ImageLinkUtil.GET_GROUPED_OBJID_LIST;
                                    msg.arg1 = groupedObjIdAction;
                                    msg.arg2 = groupedObjId;
                                    mMainHandler.sendMessage(msg);
                                } else {
                                    if (DEBUG) { Log.v("ImageLinkThread",
                                            "IML_REQ_GET_GRP_OBJ_ID_LIST.onResponse"
                                                    + " mReSizeProperty = " + mGetReSizeProperty); }
                                    if (!mGetReSizeProperty) {
                                        mMainHandler.sendEmptyMessage(ImageLinkUtil.GET_RESIZE_PROPERTY);
                                    } else {
                                        pullEvent.setIdtypeListEnd(mRequestManager
                                                .getCurrentRequest());
                                        // Complete API request.
                                        mRequestManager.requestEnd();
                                    }
                                }
                            } else {
                                // ActionFailReason.
                                if (DEBUG) {
                                    Log.d("ImageLinkThread",
                                            "IML_REQ_GET_GRP_OBJ_ID_LIST.onResponse result = "
                                                    + result);
                                }
                                if (groupedObjIdAction == DataType.GET_ALL_IMAGE) {
                                    pullEvent.setImageCount(mRequestManager
                                            .getCurrentRequest(), mDataMag.pullImageCount);
                                } else {
                                    pullEvent.setGroupedImageCount(mRequestManager
                                            .getCurrentRequest(), pullGroupedImageCount);
                                }
                                // A failed page still reports the counts and an empty list, then
                                // finishes the same way as a normal last page.
                                List<ImageLinkService.GroupObjectIDType> omitList = new ArrayList<>();
                                pullEvent.setGroupedIdtypeList(mRequestManager
                                            .getCurrentRequest(), omitList, idTypeListCnt);

                                if (!mGetReSizeProperty) {
                                    mMainHandler.sendEmptyMessage(ImageLinkUtil.GET_RESIZE_PROPERTY);
                                } else {
                                    pullEvent.setIdtypeListEnd(mRequestManager
                                                .getCurrentRequest());
                                    // Complete API request.
                                    mRequestManager.requestEnd();
                                }
                            }
                        }
                        return 0;
                    }
                };

                // Only an immediate failure ends the request here.
                retcode = request(37,
                        param, mGetGrpObjIDListResponse);
                if (DEBUG) { Log.v("ImageLinkThread", "IML_REQ_GET_GRP_OBJ_ID_LIST.request"); }

                if (retcode != 0) {
                    if (DEBUG) { Log.v("ImageLinkThread", "IML_REQ_GET_GRP_OBJ_ID_LIST.retcode = "
                            + retcode); }
                    // Complete API request.
                    mRequestManager.requestEnd();
                }
                break;
            }

            /* Get Thubnail Data Object Property Command. */
            case ImageLinkUtil.GET_THUMBNAIL_DATA_OBJ_PROPERTY:
                if (DEBUG) { Log.v("ImageLinkThread", "GET_THUMBNAIL_DATA_OBJ_PROPERTY"); }
                getThubnailDataObjProperty(msg);
                break;

            /* Get Object ID List for Multi Selct Command. */
            case ImageLinkUtil.GET_OBJID_LIST_TOP:
                // Count-only query: it asks for one entry starting at index 1 and reports just the
                // total number.
                if (DEBUG) {
                    Log.v("ImageLinkThread", "IML_REQ_GET_OBJ_ID_LIST (Request Count Only For Multi)");
                }

                /* ImageLinkService : Set ID Type List. */
                reqobjid = new ImageLinkService.RequestObjectID(
                        1,
                        1,
                        255);

                mGetObjIDListResponse = new ImageLinkService.ResponseListener() {
                    @Override
                    public int onResponse(int result, Object response) {
                        // A failed query reports a count of 0; every outcome ends the request.
                        if (result == 0) {
                            ImageLinkService.RetObjectIDList retIDTypeList = (ImageLinkService.RetObjectIDList) response;
                            if (DEBUG) { Log.v("ImageLinkThread", "(For Multi)IML_REQ_GET_OBJ_ID_LIST"
                                    + ".pullImageCount = " + retIDTypeList.getTotalNumber()); }
                            pullEvent.setImageCount(mRequestManager
                                    .getCurrentRequest(), retIDTypeList.getTotalNumber());
                        } else {
                            // ActionFailReason.
                            if (DEBUG) { Log.d("ImageLinkThread", "(For Multi)IML_REQ_GET_OBJ_ID_LIST"
                                    + ".onResponse result = " + result); }
                            pullEvent.setImageCount(mRequestManager
                                    .getCurrentRequest(), 0);

                        }
                        // Complete API request.
                        mRequestManager.requestEnd();
                        return 0;
                    }
                };

                /* ImageLinkService : Get Object ID Type List. */
                retcode = request(19,
                        reqobjid, mGetObjIDListResponse);
                if (retcode != 0) {
                    // Complete API request.
                    mRequestManager.requestEnd();
                }
                if (DEBUG) {
                    Log.v("ImageLinkThread", "IML_REQ_GET_OBJ_ID_LIST.request (Request Count Only For Multi)");
                }
                break;

            /* Set Usecase Status for GPS Set Command. */
            case ImageLinkUtil.SET_USECASE_STATUS_FOR_GPS_SET:
                // Starts a GPS tagging run. arg1 1 sets the "ObjectPull" usecase and, on success,
                // continues with the object count query; any other arg1 only records status 2 and
                // ends the request without a camera request.
                if (DEBUG) { Log.v("ImageLinkThread", "SET_USECASE_STATUS_FOR_GPS_SET CameraStatus = "
                        + cameraInfo.getStatus()); }
                // A camera that is not running finishes the run at once with -1.
                if (cameraInfo.getStatus() != CameraStatusType.RUN) {
                    if (DEBUG) {
                        Log.v("ImageLinkThread", "SET_USECASE_STATUS_FOR_GPS_SET CameraStatus Not Run");
                    }
                    gpsSendResultMessage("GpsInfoComplete", -1);
                    mRequestManager.requestEnd();
                    break;
                } else if (DEBUG) {
                    Log.v("ImageLinkThread", "SET_USECASE_STATUS_FOR_GPS_SET");
                }
                if (DEBUG) {
                    Log.v("ImageLinkThread", "SET_USECASE_STATUS_FOR_GPS_SET arg1 = " + msg.arg1);
                }
                if (DEBUG) {
                    Log.v("ImageLinkThread", "SET_USECASE_STATUS_FOR_GPS_SET");
                }
                /* Start Pulling Command. */
                if (msg.arg1 == 1) {
                    mUsecaseStatus = 1;

                    /* Set Use Case Status Information. */
                    usecase = new ImageLinkService.UsecaseInformation("ObjectPull",
                                    1,
                                    0, mUsecaseStatus);

                    mSetUsecaseStatusResponse =
                        new ImageLinkService.ResponseListener() {
                        @Override
                        public int onResponse(int result, Object response) {
                            if (DEBUG) { Log.v("ImageLinkThread",
                                    "SET_USECASE_STATUS_FOR_GPS_SET.onResponse() result = "
                                    + result); }
                            if (DEBUG) {
                                Log.v("ImageLinkThread", "SET_USECASE_STATUS_FOR_GPS_SET.onResponse()"
                                        + " mUsecaseStatus = "
                                        + mUsecaseStatus);
                            }

                            // On failure, the number of log files still listed by the analyzer is
                            // reported as the error count.
                            if ((result == 0) && (mUsecaseStatus == 1)) {
                                mMainHandler.sendEmptyMessage(ImageLinkUtil.GPS_OBJID_LIST_TOP);
                            } else {
                                if (DEBUG) { Log.v("ImageLinkThread",
                                        "SET_USECASE_STATUS_FOR_GPS_SET result = " + result); }
                                int errorCount = GpsLogFileAnalizer
                                                    .getLogFilePathList().size();
                                gpsSendResultMessage("GpsInfoComplete", errorCount);
                                // Complete API request.
                                mRequestManager.requestEnd();
                            }
                            return 0;
                        }
                    };

                    //New instance of log file analizer for first analize targets get.
                    mLogFileAnalizer = new GpsLogFileAnalizer();
                    mGpsInfoDataList = null;
                    CmnUtil.setGpsListSendStatus(false);
                    // The number of log files fixes the percentage share of each file in all later
                    // progress reports.
                    mTotalTargetFiles = ImageLinkUtil.getGpsLogFilePathList().size();
                    mTotalTargetObects =0;
                    mTotalFailedCount = 0;

                    /* Set the status of use case. */
                    retcode = request(26,
                            usecase, mSetUsecaseStatusResponse);

                    if (DEBUG) {
                        Log.v("ImageLinkThread", "SET_USECASE_STATUS_FOR_GPS_SET mUsecaseStatus = "
                                + mUsecaseStatus);
                    }

                    if (retcode != 0) {
                        if (DEBUG) { Log.v("ImageLinkThread",
                                "SET_USECASE_STATUS_FOR_GPS_SET retcode = " + retcode); }
                        // retcode is reused to hold the count of log files, which is then reported
                        // as the error count.
                        retcode = GpsLogFileAnalizer.getLogFilePathList().size();
                        gpsSendResultMessage("GpsInfoComplete", retcode);
                        // Complete API request.
                        mRequestManager.requestEnd();
                    }
                /* Stop Pulling Command. */
                } else {
                    mUsecaseStatus = 2;
                    // Complete API request.
                    mRequestManager.requestEnd();
                }

                break;

            /* get Camera time Command. */
            case ImageLinkUtil.GET_GPS_TIME:
                // Reads the camera clock and saves its offset from this device's clock, which the
                // analyzer needs before matching capture times.
                if (DEBUG) { Log.v("ImageLinkThread", "GET_GPS_TIME CameraStatus = "
                        + cameraInfo.getStatus()); }
                if (cameraInfo.getStatus() != CameraStatusType.RUN) {
                    if (DEBUG) {
                        Log.v("ImageLinkThread", "GET_GPS_TIME CameraStatus Not Run");
                    }
                    gpsSendResultMessage("GpsInfoComplete", -1);
                    mRequestManager.requestEnd();
                    break;
                }

                if (mRequestManager.isCanceling()) {
                    if (DEBUG) { Log.v("ImageLinkThread", "GPS_TIME Cancel!!"); }
                    // A cancel here goes through the usecase stop, whose response ends the
                    // request.
                    gpsSendResultMessageWithPullStop("GpsInfoComplete", -1);
                    break;
                }

                ImageLinkService.ResponseListener mGetGPSTimeResponse =
                    new ImageLinkService.ResponseListener() {
                    @Override

                    public int onResponse(int result, Object response) {
                        if (result == 0) {
                            if (DEBUG) { Log.v("ImageLinkThread", "GET_GPS_TIME Value: "
                                    + (String) response); }

                            if (mRequestManager.isCanceling()) {
                                if (DEBUG) { Log.v("ImageLinkThread", "GPS_TIME Cancel!!"); }
                                gpsSendResultMessageWithPullStop("GpsInfoComplete",
                                        -1);
                                return -1;
                            }

                            // A time value the analyzer cannot use stops the run with error 23
                            // through the usecase stop.
                            if (!mLogFileAnalizer.saveCameraDiffTime((String) response)) {
                                // カメラ時間算出例外エラー
                                if (DEBUG) {
                                    Log.v("ImageLinkThread", "GET_GPS_TIME カメラ時間算出例外エラー: "
                                            + (String) response);
                                }
                                gpsSendResultMessageWithPullStop("GpsInfoError", 23);
                                return -1;
                            }
                            mMainHandler.sendEmptyMessage(ImageLinkUtil.GET_GPS_CAPTURE_TIME_LIST);
                        } else {
                            // ActionFailReason.
                            int errorCount = GpsLogFileAnalizer.getLogFilePathList().size();
                            // With type 22, gpsErrorProcess always posts the usecase stop and
                            // returns true, so requestEnd is left to that stop.
                            if (!gpsErrorProcess(response, "GET_GPS_TIME", 22, errorCount)) {
                                // Complete API request.
                                mRequestManager.requestEnd();
                            }
                        }
                        return 0;
                    }
                };

                /* ImageLinkService : Get camera time. */
                retcode = request(30,
                        null, mGetGPSTimeResponse);
                if (DEBUG) { Log.v("ImageLinkThread", "GET_GPS_TIME.request"); }

                if (retcode != 0) {
                    if (DEBUG) { Log.v("ImageLinkThread", "IML_REQ_GET_GPS_TIME retcode = " + retcode); }
                    // An immediate failure reports the remaining log file count as the error count
                    // and ends the request.
                    retcode = GpsLogFileAnalizer.getLogFilePathList().size();
                    gpsSendResultMessage("GpsInfoComplete", retcode);
                    // Complete API request.
                    mRequestManager.requestEnd();
                }
                break;

            /* Get GPS capture time list Command. */
            case ImageLinkUtil.GET_GPS_CAPTURE_TIME_LIST: {
                // Gathers the capture times of camera objects that fall inside the head log file's
                // time range, page by page. When a file is fully collected, it is analyzed and
                // sending begins; otherwise the run moves to the next file.
                if (DEBUG) {
                    Log.v("ImageLinkThread", "GPS_CAPTURE_TIME_LIST");
                }

                if (cameraInfo.getStatus() != CameraStatusType.RUN) {
                    if (DEBUG) {
                        Log.v("ImageLinkThread", "GET_GPS_CAPTURE_TIME_LIST CameraStatus Not Run");
                    }
                    // The result value is -1 when no object has been targeted yet, and the failed
                    // count otherwise. The same rule is used at every end point of the GPS run.
                    if (mTotalTargetObects == 0) {
                        gpsSendResultMessage("GpsInfoComplete", -1);
                    } else {
                        gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                    }
                    mRequestManager.requestEnd();
                    break;
                }

                if (mRequestManager.isCanceling()) {
                    if (DEBUG) { Log.v("ImageLinkThread", "GPS_CAPTURE_TIME_LIST Cancel!!"); }
                    if (mTotalTargetObects == 0) {
                        gpsSendResultMessage("GpsInfoComplete", -1);
                    } else {
                        gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                    }
                    mRequestManager.requestEnd();
                    break;
                }

                // The head of this list is the file being processed; gpsCheckListSize and the
                // complete-file branch remove it.
                final ArrayList<File> logFileList = ImageLinkUtil.getGpsLogFilePathList();

                if (logFileList == null || logFileList.size() == 0) {
                    // 全てのログファイル取得完了したが撮像画像を取得できなかった場合の処理
                    if (mTotalTargetObects == 0) {
                        gpsSendResultMessage("GpsInfoComplete", -1);
                    } else {
                        gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                    }
                    mRequestManager.requestEnd();
                    break;
                }

                // A log file the analyzer cannot read is skipped; if there is no next file to
                // post, the run ends.
                if (!mLogFileAnalizer.setLogFile(logFileList.get(0))) {
                    if (!gpsCheckListSize(logFileList)) {
                        // Complete API request.
                        mRequestManager.requestEnd();
                    }
                    break;
                }

                Time startTime = new Time();
                startTime.set(mLogFileAnalizer.getStartTime());
                // Both bounds are converted to UTC before formatting, to match the fixed +00:00
                // offset in the string.
                startTime.switchTimezone("UTC");

                Time endTime = new Time();
                endTime.set(mLogFileAnalizer.getEndTime());
                endTime.switchTimezone("UTC");

                // Time.month is 0-based, so 1 is added; month 0 becomes "01". Replacing '@' with
                // 'T' gives the "YYYY-MM-DDThh:mm:ss+00:00" shape sent to the camera.
                String startParam = String.format(
                        "%04d-%02d-%02d@%02d:%02d:%02d+00:00",
                        startTime.year,
                        startTime.month + 1,
                        startTime.monthDay,
                        startTime.hour,
                        startTime.minute,
                        startTime.second);
                startParam = startParam.replace("@", "T");

                String endParam = String.format(
                        "%04d-%02d-%02d@%02d:%02d:%02d+00:00",
                        endTime.year,
                        endTime.month + 1,
                        endTime.monthDay,
                        endTime.hour,
                        endTime.minute,
                        endTime.second);
                endParam = endParam.replace("@", "T");

                // A fresh file starts at index 1; a partly collected file continues after the
                // entries it already has.
                String startIndexStr = "1";
                // A null data list marks a new file: the analyzer's list is reset and tied to this
                // file's path.
                if (mGpsInfoDataList == null) {
                    mLogFileAnalizer.setGpsInfoDataList(null);
                    mGpsInfoDataList = mLogFileAnalizer.getGpsInfoDataList();
                    mGpsInfoDataList.setLogFilePath(logFileList.get(0).getAbsolutePath());
                } else {
                    // Continuing the same file: the next start index is the number of IDs already
                    // collected plus one. Example: 40 of 100 collected gives "41".
                    GpsLogFileAnalizer.GpsInfomationData tmpGps = mLogFileAnalizer.getGpsInfoDataList();
                    if (tmpGps.getObjectIDList().size() < tmpGps.getTotalNumber()) {
                        if (tmpGps.getLogFilePath().equals(logFileList.get(0).getAbsolutePath())) {
                            startIndexStr = String.format("%d", tmpGps.getObjectIDList().size()
                                    + 1);
                        } else {
                            if (DEBUG) { Log.e("ImageLinkThread", "GPSCaptureTimeList Target Log File lost! "); }
                            gpsCheckListSize(logFileList);
                        }
                    } else if (tmpGps.getObjectIDList().size() == tmpGps.getTotalNumber()) {
                        gpsCheckListSize(logFileList);
                        break;
                    } else {
                        if (DEBUG) { Log.e("ImageLinkThread", "GPSCaptureTimeList Target Log File item over! "); }
                        gpsCheckListSize(logFileList);
                    }
                }

                final int startIdx = Integer.valueOf(startIndexStr);
                // Passed unchanged as the fourth field of the time-list request.
                final int maxnum = 0;
                if (DEBUG) { Log.d("ImageLinkThread", "GPSCaptureTimeList startParam = " + startParam); }
                if (DEBUG) { Log.d("ImageLinkThread", "GPSCaptureTimeList endParam = " + endParam); }
                if (DEBUG) { Log.d("ImageLinkThread", "GPSCaptureTimeList startIdx = " + startIdx); }
                if (DEBUG) { Log.d("ImageLinkThread", "GPSCaptureTimeList maxnum = " + maxnum); }
                final ImageLinkService.RequestTimeList param =
                        new ImageLinkService.RequestTimeList(startParam, endParam, startIdx, maxnum);

                ImageLinkService.ResponseListener mGetGPSCaptureTimeListResponse =
                    new ImageLinkService.ResponseListener() {
                    @Override
                    public int onResponse(int result, Object response) {
                        // A cancel that arrives while waiting for this page finishes the run with
                        // the usual -1 or failed-count result.
                        if (mRequestManager.isCanceling()) {
                            if (DEBUG) { Log.v("ImageLinkThread",
                                    "GPS_CAPTURE_TIME_LIST Cancel!!"); }
                            if (mTotalTargetObects == 0) {
                                gpsSendResultMessage("GpsInfoComplete", -1);
                            } else {
                                gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                            }
                            mRequestManager.requestEnd();
                        } else {
                            boolean isMessageSendOnResponse = false;
                            if (result == 0) {
                                if (response instanceof ImageLinkService.CaptureTimeList) {
                                    ImageLinkService.CaptureTimeList stCapTimeList =
                                            (ImageLinkService.CaptureTimeList) response;

                                    final int totalNum = stCapTimeList.getTotalNumber();
                                    final int listCount = stCapTimeList.getListNumber();
                                    if (DEBUG) { Log.v("ImageLinkThread", "GPSCaptureTimeList TotalNumber = "
                                            + totalNum); }
                                    if (DEBUG) { Log.v("ImageLinkThread", "GPSCaptureTimeList ListNumber = "
                                            + listCount); }

                                    GpsLogFileAnalizer.GpsInfomationData tmpInfoDatas = mLogFileAnalizer
                                            .getGpsInfoDataList();

                                    // Without a data list there is nothing to append to, so the
                                    // file is skipped.
                                    if (tmpInfoDatas == null) {
                                        if (DEBUG) { Log.e("ImageLinkThread", "GPSCaptureTimeList "
                                                + "gpsInfoData Count check error! "); }
                                        if (!gpsCheckListSize(logFileList)) {
                                            // Complete API request.
                                            mRequestManager.requestEnd();
                                        }
                                        return 0;
                                    }
                                    final int idListCheckCount = tmpInfoDatas
                                                                    .getObjectIDList().size();
                                    final int captureListCheckCount = tmpInfoDatas
                                                                        .getCaptureTimeList().size();
                                    // A total of 0 means no camera object falls inside this file's
                                    // range, and the run moves to the next file.
                                    if (totalNum <= 0) {
                                        if (!gpsCheckListSize(logFileList)) {
                                            // Complete API request.
                                            mRequestManager.requestEnd();
                                        }
                                        return 0;
                                    } else {
                                        tmpInfoDatas.setTotalNumber(totalNum);
                                    }

                                    if (listCount <= 0) {
                                        if (!gpsCheckListSize(logFileList)) {
                                            // Complete API request.
                                            mRequestManager.requestEnd();
                                        }
                                        return 0;
                                    } else {
                                        tmpInfoDatas.setListCount(listCount);
                                    }

                                    List<ImageLinkService.CaptureTime> capTimeList = stCapTimeList.getCaptureTimeList();

                                    // IDs are stored as decimal strings next to their capture
                                    // times, in the order the camera returned them.
                                    for (int i = 0; i < listCount; i++) {
                                        if (tmpInfoDatas != null) {
                                            tmpInfoDatas.getObjectIDList().add(String.valueOf(
                                                    capTimeList.get(i).getObjectId()));
                                            tmpInfoDatas.getCaptureTimeList()
                                                    .add(capTimeList.get(i).getTime());
                                        }
                                    }

                                    // Both lists must have grown by exactly this page's count.
                                    // Example: 40 entries before and a page of 20 must give 60 in
                                    // each list, or the file is skipped.
                                    if (tmpInfoDatas.getListCount() + idListCheckCount
                                            != tmpInfoDatas.getObjectIDList().size()
                                        || tmpInfoDatas.getListCount() + captureListCheckCount
                                            != tmpInfoDatas.getCaptureTimeList().size()) {
                                        if (DEBUG) { Log.e("ImageLinkThread", "GPSCaptureTimeList "
                                                + "List Count check error! "); }
                                        if (!gpsCheckListSize(logFileList)) {
                                            // Complete API request.
                                            mRequestManager.requestEnd();
                                        }
                                        return 0;
                                    }

                                    // The file is complete once the collected IDs equal the
                                    // camera's total. The file is then dropped from the list, and
                                    // the analyzer turns the collected data into send targets.
                                    if (tmpInfoDatas.getTotalNumber() ==
                                            tmpInfoDatas.getObjectIDList().size()) {

                                        //取得撮像が無い場合、次のファイルを対象にし、ログファイル取得処理へ戻す
                                        if (logFileList.size() == 0) {
                                            gpsSendResultMessage("GpsInfoComplete",
                                                                 mTotalFailedCount);
                                            // Complete API request.
                                            mRequestManager.requestEnd();
                                            return 0;
                                        } else {
                                            logFileList.remove(0);
                                            if (logFileList.size() == 0 && tmpInfoDatas.getTotalNumber() == 0) {
                                                if (mTotalTargetObects == 0) {
                                                    gpsSendResultMessage("GpsInfoComplete", -1);
                                                } else {
                                                    gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                                                }
                                                // Complete API request.
                                                mRequestManager.requestEnd();
                                                return 0;
                                            }
                                        }

                                        // GPS一括付加処理対象を作成し、GPS時間算出、データ払い出し開始
                                        if (mLogFileAnalizer.analizeExecute()) {
                                            mTotalTargetObects += mGpsInfoDataList.getObjectIDList().size();
                                            mGpsProgressStatus = 0;
                                            mLogFileAnalizer.setGpsTargetCount(mGpsInfoDataList.getObjectIDList().size());
                                            isMessageSendOnResponse = mMainHandler.sendEmptyMessage(ImageLinkUtil.GET_GPS_LIST_RECV_CAPABILITY);
                                        } else {
                                            mGpsInfoDataList = null;
                                            int progress = CmnUtil.getGpsfileIndex() + 1;
                                            gpsSendResultMessage("GpsInfoProgress",
                                                                  getPercentage(progress, mTotalTargetFiles));
                                            CmnUtil.setGpsfileIndex(progress);
                                            isMessageSendOnResponse = mMainHandler.sendEmptyMessage(ImageLinkUtil.GET_GPS_CAPTURE_TIME_LIST);
                                        }
                                    } else if (tmpInfoDatas.getTotalNumber() >
                                            tmpInfoDatas.getObjectIDList().size()) {
                                        isMessageSendOnResponse = mMainHandler.sendEmptyMessage(
                                                ImageLinkUtil.GET_GPS_CAPTURE_TIME_LIST);
                                    } else {
                                        if (DEBUG) { Log.e("ImageLinkThread", "GPSCaptureTimeList "
                                                + "TotalNumber Over Flow! "); }
                                        // More IDs than the announced total means the data for
                                        // this file is dropped, and the run moves to the next
                                        // file.
                                        isMessageSendOnResponse = gpsCheckListSize(logFileList);
                                    }
                                } else {
                                    if (DEBUG) {
                                        Log.e("ImageLinkThread", "GET_GPS_CAPTURE_TIME_LIST data Error!!");
                                    }
                                    isMessageSendOnResponse = gpsCheckListSize(logFileList);
                                }
                            } else if (!(result == -1 && response instanceof ImageLinkService.ActionFailReason
                                    && ((ImageLinkService.ActionFailReason)(response))
                                        .getActionStatus() == ImageLinkUtil.CARD_LOCK_ACTIONSTATUS
                                    && ((ImageLinkService.ActionFailReason)(response))
                                        .getReason().equals(ImageLinkUtil.CARD_LOCK_REASON))) {
                                // ActionFailReason.
                                if (!gpsErrorProcess(response, "GET_GPS_CAPTURE_TIME_LIST",
                                                     23, CmnUtil.getGpsfileCount()) && !gpsCheckListSize(logFileList)) {
                                    isMessageSendOnResponse = false;
                                } else {
                                    isMessageSendOnResponse = true;
                                }
                            } else {
                                // A locked card is reported with the raw result, and the request
                                // ends below.
                                gpsSendResultMessage("GpsInfoCardLockError", result);
                            }
                            if (!isMessageSendOnResponse) {
                                // Complete API request.
                                mRequestManager.requestEnd();
                            }
                        }
                        return 0;
                    }
                };


                /* ImageLinkService : Get GPS capture time list. */
                retcode = request(31, param,
                        mGetGPSCaptureTimeListResponse);
                if (DEBUG) { Log.v("ImageLinkThread", "GET_GPS_CAPTURE_TIME_LIST.request"); }

                // A rejected request skips to the next file, or ends the run if none is left.
                if (retcode != 0) {
                    if (DEBUG) { Log.v("ImageLinkThread",
                            "GET_GPS_CAPTURE_TIME_LIST retcode = " + retcode); }
                    if (!gpsCheckListSize(logFileList)) {
                        // Complete API request.
                        mRequestManager.requestEnd();
                    }
                }
                break;
            }

            /* get GPS list recieve capability Command. */
            case ImageLinkUtil.GET_GPS_LIST_RECV_CAPABILITY:
                // Asks the camera how many NMEA entries it accepts per send; the answer sets how
                // many IDs each send step takes.
                if (DEBUG) {
                    Log.v("ImageLinkThread", "GET_GPS_LIST_RECV_CAPABILITY");
                }

                if (cameraInfo.getStatus() != CameraStatusType.RUN) {
                    if (DEBUG) {
                        Log.v("ImageLinkThread", "GET_GPS_LIST_RECV_CAPABILITY CameraStatus Not Run");
                    }
                    if (mTotalTargetObects == 0) {
                        gpsSendResultMessage("GpsInfoComplete", -1);
                    } else {
                        gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                    }
                    mRequestManager.requestEnd();
                    break;
                }

                if (mRequestManager.isCanceling()) {
                    if (DEBUG) { Log.v("ImageLinkThread", "GET_GPS_LIST_RECV_CAPABILITY Cancel!!"); }
                    if (mTotalTargetObects == 0) {
                        gpsSendResultMessage("GpsInfoComplete", -1);
                    } else {
                        gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                    }
                    mRequestManager.requestEnd();
                    break;
                }

                ImageLinkService.ResponseListener mGetGetGPSListReceiveCapabilityResponse =
                    new ImageLinkService.ResponseListener() {
                    @Override
                    public int onResponse(int result, Object response) {
                        if (mRequestManager.isCanceling()) {
                            if (DEBUG) { Log.v("ImageLinkThread",
                                    "GET_GPS_LIST_RECV_CAPABILITY Cancel!!"); }
                            if (mTotalTargetObects == 0) {
                                gpsSendResultMessage("GpsInfoComplete", -1);
                            } else {
                                gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                            }
                            mRequestManager.requestEnd();
                        } else {
                            if (result == 0) {
                                try {
                                    mCapability =
                                            Integer.parseInt((String)response);
                                    // Capped at 10 entries per send. Example: "25" becomes 10 and
                                    // "4" stays 4.
                                    if (mCapability > 10) {
                                        mCapability = 10;
                                    }
                                } catch (Exception e) {
                                    gpsSendResultMessageWithPullStop("GpsInfoError", result);
                                }
                                mMainHandler.sendEmptyMessage(ImageLinkUtil.GPS_NMEA_LIST_SEND);
                            } else {
                                // The error value follows the run-wide rule: -1 when nothing was
                                // targeted, otherwise the failed count.
                                int errcount = (mTotalTargetObects == 0) ? -1 : mTotalFailedCount;
                                if (!gpsErrorProcess(response, "GET_GPS_LIST_RECV_CAPABILITY",
                                                     24, errcount)) {
                                    // Complete API request.
                                    mRequestManager.requestEnd();
                                }
                            }
                        }
                        return 0;
                    }
                };

                /* ImageLinkService : Get GPS list recieve size. */
                retcode = request(32,
                        null, mGetGetGPSListReceiveCapabilityResponse);
                if (DEBUG) {
                    Log.v("ImageLinkThread", "GET_GPS_LIST_RECV_CAPABILITY.request");
                }

                if (retcode != 0) {
                    if (DEBUG) { Log.v("ImageLinkThread",
                            "IML_REQ_GET_GPS_LIST_RECV_CAPABILITY retcode = " + retcode); }
                    // A plain Object makes gpsErrorProcess log an illegal response; type 24 then
                    // stops the pull usecase, and that stop ends the request.
                    Object errRtn = new Object();
                    int errcount = (mTotalTargetObects == 0) ? -1 : mTotalFailedCount;
                    if (!gpsErrorProcess(errRtn, "GET_GPS_LIST_RECV_CAPABILITY", 24, errcount)) {
                        // Complete API request.
                        mRequestManager.requestEnd();
                    }
                }
                break;

            /* Get GPS NMEA list send Command. */
            case ImageLinkUtil.GPS_NMEA_LIST_SEND: {
                // Sends the next batch of object IDs with their NMEA sentences. The step repeats
                // until the current file's list is empty, then moves to the next log file or
                // finishes the run.
                if (DEBUG) { Log.v("ImageLinkThread", "GPS_NMEA_LIST_SEND"); }

                if (cameraInfo.getStatus() != CameraStatusType.RUN) {
                    if (DEBUG) {
                        Log.v("ImageLinkThread", "GPS_NMEA_LIST_SEND CameraStatus Not Run");
                    }
                    if (mTotalTargetObects == 0) {
                        gpsSendResultMessage("GpsInfoComplete", -1);
                    } else {
                        gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                    }
                    mRequestManager.requestEnd();
                    break;
                }

                if (mRequestManager.isCanceling()) {
                    if (DEBUG) { Log.v("ImageLinkThread", "GPS_NMEA_LIST_SEND Cancel1!!"); }
                    if (mTotalTargetObects == 0) {
                        gpsSendResultMessage("GpsInfoComplete", -1);
                    } else {
                        gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                    }
                    // Complete API request.
                    mRequestManager.requestEnd();
                    break;
                }

                final ArrayList<String> objectIDList = mLogFileAnalizer
                                                        .getGpsInfoDataList()
                                                        .getObjectIDList();
                final ArrayList<String> nmeaList = mLogFileAnalizer
                                                        .getGpsInfoDataList()
                                                        .getNmeaList();
                int sampleCount;
                // Each batch holds at most the camera's capability. Example: capability 10 and 23
                // IDs give batches of 10, 10 and 3.
                if (mCapability < objectIDList.size()) {
                    sampleCount = mCapability;
                } else {
                    sampleCount = objectIDList.size();
                }
                final ImageLinkService.GPSInformation param[] =
                    new ImageLinkService.GPSInformation[sampleCount];
                for (int i = 0; i < sampleCount; i++) {
                    // Removing the head of both lists together keeps each ID paired with its NMEA
                    // sentence and shrinks the lists the response checks.
                    final String tmpObjectId = objectIDList
                                                .remove(0);
                    final String tmpNmea = nmeaList
                                                .remove(0);
                    param[i] =
                        new ImageLinkService.GPSInformation(Integer.valueOf(tmpObjectId), tmpNmea);
                }

                ImageLinkService.ResponseListener mSetGPSListActivityResponse =
                    new ImageLinkService.ResponseListener() {
                    @Override
                    public int onResponse(int result, Object response) {

                        if (mRequestManager.isCanceling()) {
                            if (DEBUG) { Log.v("ImageLinkThread", "GPS_NMEA_LIST_SEND Cancel!!"); }
                            if (mTotalTargetObects == 0) {
                                gpsSendResultMessage("GpsInfoComplete", -1);
                            } else {
                                gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                            }
                            // Complete API request.
                            mRequestManager.requestEnd();
                        } else {
                            boolean isMessageSendOnResponse = false;
                            // The send-in-progress flag is cleared as soon as a response arrives;
                            // it was set when the request was accepted.
                            CmnUtil.setGpsListSendStatus(false);
                            if (result == 0) {
                                final String data = (String) response;
                                if (DEBUG) { Log.v("ImageLinkThread", "GPSList data: " + data); }
                                try {
                                    // The response text is this batch's failed count, and it is
                                    // added to the run total.
                                    mTotalFailedCount += Integer.parseInt(data);
                                } catch (Exception e) {
                                    if (DEBUG) { Log.e("ImageLinkThread", "GPSList " + e.getMessage()); }
                                    gpsSendResultMessageWithPullStop("GpsInfoError",
                                            result);
                                    isMessageSendOnResponse = true;
                                }
                                if (DEBUG) { Log.v("ImageLinkThread",
                                        "GPSList mTotalFailedCount: " + mTotalFailedCount); }
                                // IDs left in the shared list mean more batches for this file.
                                if (objectIDList.size() > 0 && sampleCount > 0) {
                                    if (mRequestManager.isCanceling()) {
                                        if (DEBUG) { Log.v("ImageLinkThread",
                                                "GPS_NMEA_LIST_SEND Cancel2!!"); }
                                        gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                                        // Complete API request.
                                        mRequestManager.requestEnd();
                                        return 0;
                                    } else {
                                        // Progress is the share of files already done plus the
                                        // share of the current file sent so far. Example: 4 files
                                        // at index 1 gives 25; 10 of 20 targets sent gives 50
                                        // percent of one file's 25, so 12.5 truncates to 12 and 37
                                        // is reported.
                                        if (mTotalTargetFiles != 0 && mLogFileAnalizer.getGpsTargetCount() != 0) {
                                            if (DEBUG) {
                                                Log.v("ImageLinkThread", "GPS_LIST_SEND Progress GpsfileIndex = "
                                                        + CmnUtil.getGpsfileIndex());
                                            }
                                            if (DEBUG) {
                                                Log.v("ImageLinkThread", "GPS_LIST_SEND Progress TotalTargetFiles = "
                                                        + mTotalTargetFiles);
                                            }
                                            if (DEBUG) {
                                                Log.v("ImageLinkThread", "GPS_LIST_SEND Progress gpsIDList.size() = "
                                                        + objectIDList.size());
                                            }
                                            if (DEBUG) {
                                                Log.v("ImageLinkThread", "GPS_LIST_SEND Progress GpsTargetCount = "
                                                        + mLogFileAnalizer.getGpsTargetCount());
                                            }
                                            if (DEBUG) {
                                                Log.v("ImageLinkThread", "GPS_LIST_SEND Progress sampleCount = "
                                                        + sampleCount);
                                            }
                                            int gpsProgress = getPercentage(CmnUtil.getGpsfileIndex(), mTotalTargetFiles);
                                            mGpsProgressStatus += sampleCount;
                                            double GpsIndexStatus = (double)mGpsProgressStatus / (double)(mLogFileAnalizer.getGpsTargetCount()) * (double)(100);
                                            double fileProgress = (double)(getPercentage(1, mTotalTargetFiles)) * GpsIndexStatus / (double)(100);
                                            gpsProgress += (int) fileProgress;
                                            if (DEBUG) { Log.v("ImageLinkThread", "GPS_LIST_SEND Progress gpsProgress = " + gpsProgress); }
                                            if (DEBUG) { Log.v("ImageLinkThread", "GPS_LIST_SEND Progress mGpsProgressStatus = " + mGpsProgressStatus); }
                                            if (DEBUG) { Log.v("ImageLinkThread", "GPS_LIST_SEND Progress gpsIndexStatus = " + GpsIndexStatus); }
                                            gpsSendResultMessage("GpsInfoProgress", gpsProgress);
                                        } else {
                                            gpsSendResultMessage("GpsInfoProgress", 0);
                                        }

                                        mMainHandler.sendEmptyMessage(ImageLinkUtil.GPS_NMEA_LIST_SEND);
                                        isMessageSendOnResponse = true;
                                    }
                                } else if (ImageLinkUtil
                                                .getGpsLogFilePathList().size() > 0) {
                                    // 次のログファイルが有るが、中身が0個の場合
                                    if (DEBUG) { Log.v("ImageLinkThread",
                                            "GPSList onResponse NextLog: "
                                                    + mTotalFailedCount); }
                                    if (mRequestManager.isCanceling()) {
                                        if (DEBUG) { Log.v("ImageLinkThread",
                                                "GPS_NMEA_LIST_SEND Cancel3!!"); }
                                        gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                                    } else {
                                        // The file index moves on and the data list is cleared, so
                                        // the capture-time step starts the next log file at index
                                        // 1.
                                        int progress = CmnUtil.getGpsfileIndex() + 1;
                                        gpsSendResultMessage("GpsInfoProgress", getPercentage(progress, mTotalTargetFiles));
                                        CmnUtil.setGpsfileIndex(progress);

                                        mGpsInfoDataList = null;
                                        mMainHandler.sendEmptyMessage(ImageLinkUtil.GET_GPS_CAPTURE_TIME_LIST);
                                        isMessageSendOnResponse = true;
                                    }
                                } else {
                                    // 全て完了
                                    if (DEBUG) { Log.v("ImageLinkThread","GPSList onResponse Complete: " + mTotalFailedCount); }
                                    // With no IDs and no files left, the run finishes with the
                                    // total failed count.
                                    gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                                }
                            } else if (!(result == -1
                                    && response instanceof ImageLinkService.ActionFailReason
                                    && ((ImageLinkService.ActionFailReason)(response))
                                        .getActionStatus() == ImageLinkUtil.CARD_LOCK_ACTIONSTATUS
                                    && ((ImageLinkService.ActionFailReason)(response))
                                        .getReason().equals(ImageLinkUtil.CARD_LOCK_REASON))) {
                                // エラーレスポンスの場合
                                gpsErrorProcess(response, "GPS_NMEA_LIST_SEND",
                                                26, CmnUtil.getGpsfileCount());
                                if (ImageLinkUtil.getGpsLogFilePathList().size() > 0) {
                                    // 次のログファイルが有る場合
                                    if (DEBUG) { Log.v("ImageLinkThread", "GPSList onResponse NextLog: "
                                            + mTotalFailedCount); }
                                    if (mRequestManager.isCanceling()) {
                                        if (DEBUG) {
                                            Log.v("ImageLinkThread", "GPS_NMEA_LIST_SEND Cancel3!!");
                                        }
                                        gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                                    } else {
                                        int progress = CmnUtil.getGpsfileIndex() + 1;
                                        gpsSendResultMessage("GpsInfoProgress", getPercentage(progress, mTotalTargetFiles));
                                        CmnUtil.setGpsfileIndex(progress);

                                        mGpsInfoDataList = null;
                                        mMainHandler.sendEmptyMessage(ImageLinkUtil.GET_GPS_CAPTURE_TIME_LIST);
                                        isMessageSendOnResponse = true;
                                    }
                                } else {
                                    // 全て完了
                                    if (DEBUG) { Log.v("ImageLinkThread", "GPSList onResponse Complete: " + mTotalFailedCount); }
                                    gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                                }
                            } else {
                                gpsSendResultMessage("GpsInfoCardLockError", result);
                            }
                            if (!isMessageSendOnResponse) {
                                // Complete API request.
                                mRequestManager.requestEnd();
                            }
                        }
                        return 0;
                    }
                };

                // ImageLinkService : Set GPS list.
                retcode = request(33,
                        param, mSetGPSListActivityResponse);
                if (DEBUG) { Log.v("ImageLinkThread", "GPS_NMEA_LIST_SEND.request retcode = " + retcode); }

                // A rejected send moves on to the next log file in the same way as a completed
                // one, or finishes the run with the failed count.
                if (retcode != 0) {
                    if (ImageLinkUtil.getGpsLogFilePathList().size() > 0) {
                        // 次のログファイルが有る場合
                        int progress = CmnUtil.getGpsfileIndex() + 1;
                        gpsSendResultMessage("GpsInfoProgress", getPercentage(progress, mTotalTargetFiles));
                        CmnUtil.setGpsfileIndex(progress);

                        mGpsInfoDataList = null;
                        mMainHandler.sendEmptyMessage(ImageLinkUtil.GET_GPS_CAPTURE_TIME_LIST);
                    } else {
                        // 全て完了
                        gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                        // Complete API request.
                        mRequestManager.requestEnd();
                    }

                } else {
                    // Marks a batch as sent and awaiting its response; the response listener
                    // clears it.
                    CmnUtil.setGpsListSendStatus(true);
                }
                break;
            }

            /* Prepare GPS Clear Command. */
            case ImageLinkUtil.SET_USECASE_STATUS_FOR_GPS_CLR:
                // Starts a GPS clear run. The number of IDs to clear sets each ID's progress
                // share, and a null list counts as 0.
                mTotalFailedCount = 0;
                if (ImageLinkUtil.getGpsInfoClearObjIDList() == null) {
                    mTotalTargetFiles = 0;
                } else {
                    mTotalTargetFiles = ImageLinkUtil.getGpsInfoClearObjIDList().size();
                }

                mMainHandler.sendEmptyMessage(ImageLinkUtil.SET_GPS_LIST_CLEAR);
                break;

            /* Set GPS Clear Command. */
            case ImageLinkUtil.SET_GPS_LIST_CLEAR: {
                // Clears GPS data one object at a time. Each response reports progress and then
                // posts this step again while IDs remain, or finishes the run.
                if (DEBUG) { Log.v("ImageLinkThread", "SET_GPS_LIST_CLEAR"); }

                final ArrayList<Integer> clearObjIDList = new ArrayList<Integer>();

                if (DEBUG) {
                    Log.v("ImageLinkThread", "SET_GPS_LIST_CLEAR 1.isCanceling = "
                            + mRequestManager.isCanceling());
                }

                // A cancel between objects reports "GpsInfoCancel" and ends the request.
                if (mRequestManager.isCanceling()) {
                    gpsClearResultMessage("GpsInfoCancel", 23, 0);
                    // Complete API request.
                    mRequestManager.requestEnd();
                    break;
                }

                if (ImageLinkUtil.getGpsInfoClearObjIDList() != null) {

                    final ArrayList<Integer> gpsObjIdList = ImageLinkUtil.
                                                               getGpsInfoClearObjIDList();
                    int sampleCount = 0;
                    // Never more than one ID per request. An empty list gives a zero-length array
                    // and a deleteId of 0.
                    if (1 < gpsObjIdList.size()) {
                        sampleCount = 1;
                    } else {
                        sampleCount = gpsObjIdList.size();
                    }
                    final int param[] = new int[sampleCount];
                    long delObjID = 0;
                    int tmpObjId = 0;
                    if (DEBUG) { Log.v("ImageLinkThread", "GPSClearList sampleCount: " + sampleCount); }
                    for (int i = 0; i < sampleCount; i++) {
                        tmpObjId = gpsObjIdList.remove(0);
                        delObjID = tmpObjId;
                        if (DEBUG) { Log.v("ImageLinkThread", "GPSClearList param-OBJECTID: " + tmpObjId); }
                        param[i] = tmpObjId;
                    }

                    final long deleteId = delObjID;

                    ImageLinkService.ResponseListener mSetGPSClearListActivityResponse = new ImageLinkService.ResponseListener() {
                        @Override
                        public int onResponse(int result, Object response) {
                            if (DEBUG) { Log.v("ImageLinkThread", "SET_GPS_LIST_CLEAR ObjectId = " + deleteId); }
                            // The ID just handled is recorded in CmnUtil before the result is
                            // examined, whether it succeeded or failed.
                            CmnUtil.setClearGpsImaObjId(deleteId);
                            // Starts at 1, so a failed result or an unreadable count reports one
                            // failure for this object.
                            int failedCount = 1;
                            // Progress after this object. Example: with 4 IDs to clear and index
                            // 0, this reports 25.
                            int progress = CmnUtil.getGpsfileIndex() + 1;
                            if (result == 0) {
                                final String data = (String) response;
                                if (DEBUG) { Log.v("ImageLinkThread", "GPSClearList data: " + data); }
                                if (DEBUG) { Log.v("ImageLinkThread", "GPSClearList ClearGpsCount: " + CmnUtil.getClearGpsCount()); }
                                try {
                                    // The response text is the failed count for this object and is
                                    // added to the run total. Unreadable text ends the run with a
                                    // complete result of 0 and -1.
                                    failedCount = Integer.parseInt(data);
                                    mTotalFailedCount += failedCount;
                                    if (DEBUG) { Log.v("ImageLinkThread", "GPSClearList mTotalFailedCount: " + mTotalFailedCount); }
                                } catch (Exception e) {
                                    if (DEBUG) { Log.e("ImageLinkThread", "GPSClearList " + e.getMessage()); }
                                    gpsClearResultMessage("GpsInfoProgress", getPercentage(progress, mTotalTargetFiles), failedCount);
                                    gpsClearResultMessage("GpsInfoComplete", 0, -1);
                                    // Complete API request.
                                    mRequestManager.requestEnd();
                                    return 0;
                                }
                            } else {
                                // Any non-zero result counts as one more failure.
                                mTotalFailedCount++;
                            }
                            boolean isCardLockStatus = false;
                            if (result == -1 && response instanceof ImageLinkService.ActionFailReason
                                    && ((ImageLinkService.ActionFailReason)(response)).getActionStatus() == ImageLinkUtil.CARD_LOCK_ACTIONSTATUS
                                    && ((ImageLinkService.ActionFailReason)(response)).getReason().equals(ImageLinkUtil.CARD_LOCK_REASON)) {
                                isCardLockStatus = true;
                            }

                            // A locked card ends the run at once with "GpsInfoCardLockError"; any
                            // other outcome reports progress and goes on.
                            if (!isCardLockStatus) {
                                gpsClearResultMessage("GpsInfoProgress", getPercentage(progress, mTotalTargetFiles), failedCount);
                                // The file index only advances while IDs remain, and the final
                                // object is reported as complete instead.
                                if (ImageLinkUtil.getGpsInfoClearObjIDList().size() > 0) {
                                    CmnUtil.setGpsfileIndex(progress);

                                    if (DEBUG) { Log.v("ImageLinkThread",
                                                   "SET_GPS_LIST_CLEAR 3.PullCancel1 = "
                                                   + mRequestManager.isCanceling()); }
                                    if (mRequestManager.isCanceling()) {
                                        gpsClearResultMessage("GpsInfoCancel", 23, 0);
                                        // Complete API request.
                                        mRequestManager.requestEnd();
                                    } else {
                                        mMainHandler.sendEmptyMessage(ImageLinkUtil.SET_GPS_LIST_CLEAR);
                                    }
                                } else {
                                    gpsClearResultMessage("GpsInfoComplete", mTotalFailedCount, failedCount);
                                    // Complete API request.
                                    mRequestManager.requestEnd();
                                }
                            } else {
                                gpsClearResultMessage("GpsInfoCardLockError", -1, failedCount);
                                // Complete API request.
                                mRequestManager.requestEnd();
                            }
                            return 0;
                        }
                    };

                    // ImageLinkService : Delete GPS list.
                    retcode = request(35,
                            param, mSetGPSClearListActivityResponse);
                    if (DEBUG) { Log.v("ImageLinkThread", "SET_GPS_LIST_CLEAR.request retcode = " + retcode); }
                    if (DEBUG) { Log.v("ImageLinkThread", "SET_GPS_LIST_CLEAR ClearGpsCount: " + CmnUtil.getClearGpsCount()); }
                    // An immediate failure records the ID; gpsErrorProcess with type 33 sends the
                    // clear-complete result and returns false, so the request ends here.
                    if (retcode != 0) {
                        Object errRtn = new Object();
                        CmnUtil.setClearGpsImaObjId(deleteId);
                        if (!gpsErrorProcess(errRtn, "SET_GPS_LIST_CLEAR", 33, CmnUtil.getClearGpsCount())) {
                            // Complete API request.
                            mRequestManager.requestEnd();
                        }
                    }
                } else {
                    if (DEBUG) {
                        Log.e("ImageLinkThread", "GPSClearList ClearObjIDList Null!!");
                    }
                    // Without a clear list the run ends as an error with -1 for both values.
                    gpsClearResultMessage("GpsInfoError", -1, -1);
                    // Complete API request.
                    mRequestManager.requestEnd();
                }
                break;
            }

            /* Cancel Action Command. */
            case ImageLinkUtil.CANCEL_ACTION_REQUEST:
                // Posted by the pull steps when a transcode is cancelled.
                if (DEBUG) { Log.v("ImageLinkThread", "CANCEL_ACTION_REQUEST"); }
                setImlReqCancel();
                break;

            /* Get Camera can get image Command. */
            case ImageLinkUtil.GPS_OBJID_LIST_TOP:
                // Count-only query at the start of a GPS run. The total is broadcast, and the run
                // goes on to the camera time only when the camera has at least one object.
                if (DEBUG) {
                    Log.v("ImageLinkThread", "IML_REQ_GET_OBJ_ID_LIST (Request Count Only For GPS)");
                }

                /* ImageLinkService : Set ID Type List. */
                reqobjid = new ImageLinkService.RequestObjectID(
                        1,
                        1,
                        255);

                mGetObjIDListResponse = new ImageLinkService.ResponseListener() {
                    @Override
                    public int onResponse(int result, Object response) {
                        int totalNum = 0;
                        if (result == 0) {
                            ImageLinkService.RetObjectIDList retIDTypeList = (ImageLinkService.RetObjectIDList) response;
                            if (DEBUG) { Log.v("ImageLinkThread", "(For GPS)IML_REQ_GET_OBJ_ID_LIST"
                                    + ".pullImageCount = " + retIDTypeList.getTotalNumber()); }
                            totalNum = retIDTypeList.getTotalNumber();
                        }
                        // Broadcast in every outcome, with 0 when the query failed.
                        gpsSendResultMessage("GpsInfoObejctCount", totalNum);

                        if (totalNum > 0) {
                            mMainHandler.sendEmptyMessage(ImageLinkUtil.GET_GPS_TIME);
                        } else {
                            mRequestManager.requestEnd();
                        }

                        return 0;
                    }
                };

                /* ImageLinkService : Get Object ID Type List. */
                retcode = request(19,
                        reqobjid, mGetObjIDListResponse);
                if (retcode != 0) {
                    // Complete API request.
                    mRequestManager.requestEnd();
                }
                if (DEBUG) { Log.v("ImageLinkThread", "IML_REQ_GET_OBJ_ID_LIST.request (Request Count Only For GPS)"); }
                break;

            /* Set Disconnect State Status Message. */
            case ImageLinkUtil.SET_DISCONNECT_STATUS:
                if (DEBUG) {
                    Log.v("ImageLinkThread", "SET_DISCONNECT_STATUS mPullUsecase = " + mPullUsecase);
                }

                // Reached from SET_DISCONNECT_USECASE, either directly or after the Disconnect
                // usecase response.
                setDisconnectStatus(msg);
                break;

            /* Set Disconnect Usecase Status */
            case ImageLinkUtil.SET_DISCONNECT_USECASE:
                if (DEBUG) { Log.v("ImageLinkThread", "SET_DISCONNECT_USECASE"); }
                if (DEBUG) { Log.v("ImageLinkThread", "SET_DISCONNECT_USECASE arg1 = " + msg.arg1); }

                // Entry point of a disconnect; arg1 is the power-control choice passed on to the
                // status step.
                setDisconnectUsecase(msg);
                break;

            /* Set Remote Capture Usecase Status Message. */
            case ImageLinkUtil.SET_REMOTE_CAPTURE_USECASE:
                if (DEBUG) { Log.v("ImageLinkThread", "SET_REMOTE_CAPTURE_USECASE"); }

                setRemoteCaptureUsecase(msg);
                break;

            /* Invoke next request. */
            case ImageLinkUtil.INVOKE_NEXT_REQUEST:
                if (DEBUG) { Log.v("ImageLinkThread", "INVOKE_NEXT_REQUEST mPullUsecase"); }
                // Lets RequestManager dispatch its next queued command.
                mRequestManager.invokeNextRequest();
                break;

            /* Cancel requests.  */
            case ImageLinkUtil.CANCEL_REQUEST:
                if (DEBUG) { Log.v("ImageLinkThread", "CANCEL_REQUEST"); }
                // Marks the queued work as cancelling. The chained steps above poll isCanceling()
                // and end their requests at their next check.
                mRequestManager.cancelRequests();
                break;

            /* Push request command. */
            case ImageLinkUtil.PUSH_REQUEST_COMMAND:
                if (DEBUG) { Log.v("ImageLinkThread", "PUSH_REQUEST_COMMAND"); }
                // Only a RequestCommand object is queued; any other payload is dropped with a
                // debug log.
                if (msg.obj instanceof RequestCommand) {
                    RequestCommand command = (RequestCommand) msg.obj;
                    mRequestManager.request(command);
                } else {
                    if (DEBUG) {
                        Log.e("ImageLinkThread", "PUSH_REQUEST_COMMAND : type of msg.obj is invalid.");
                    }
                }
                break;

            /* Data Request Command. */
            case ImageLinkUtil.GET_OBJ_PARSING_EXIFHEADER_LIST:
            // All three thumbnail messages share one builder, which tells them apart by their
            // 'what' value.
            case ImageLinkUtil.GET_THUMBNAIL_DATA_LIST_FIRST:
            case ImageLinkUtil.GET_THUMDATA:
                dataRequestMessageProc(msg);
                break;

            // Unknown message types are ignored.
            default:
                break;
            }
        }
    }

}
