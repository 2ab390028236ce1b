package jp.co.fenrovex.ic.camcomapp.cw.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Messenger;
import android.util.Log;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;

import jp.co.fenrovex.android.imagelink.ImageLinkService;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataManager;
import jp.co.fenrovex.ic.camcomapp.cw.gpsloger.GpsLogFileAnalizer;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ImageLinkEvent;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ImageLinkEventAdapter;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PullEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.RcEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.nfc.NDEFData4FastConnectTo;
import jp.co.fenrovex.ic.camcomapp.cw.nfc.NFCConnectionManager;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;

public class ImageLinkThread extends Service {
	private static final Boolean DEBUG = CmnUtil.getLogStatus();
	private static final String TAG = "ImageLinkThread";

	/**
	 * Zero-pads the year to four digits and the other fields to two. The offset is fixed at +00:00
	 * to match TIME_ZONE.
	 */
	private static final String PARAM_FORMAT = "%04d-%02d-%02d@%02d:%02d:%02d+00:00";
	private static final String REPLACEMENT = "T";
	private static final int REQUEST_THUMBNAIL = 20;
	private static final String TARGET = "@";
	private static final String TIME_ZONE = "UTC";

	private static boolean isSelfRequest;
	private static Date mCaptureDate;
	private static File mFile;
	private static String mFileNm;
	private static int mFromIdx;
	private static boolean mGetReSizeProperty;
	private static boolean mIsPreviewGetting;
	private static String mLargeNm;
	private static boolean mLoopFlg;
	private static long mObjectId;
	private static int mOffset;
	private static OutputStream mOutputStream;
	private static String mPreNm;
	private static int mResizeType;
	private static int mToIdx;
	private static int mUsecaseStatus;
	private static int mUsecaseStatus4RC;
	private static int mDisconnectStatus = 0;
	private static boolean mTransCodeFlag = false;

	private static Handler mHandler = new Handler();
	private Handler mConnectHandler = new Handler();
	private Context mContext;	// コンテキスト
	private String mConectRecUUID;	// 接続要求UUID
	private ImageLinkService.PeerDeviceInformation mPeerDeviceInfo; // 接続要求情報

	private int mCapability;
	private GpsLogFileAnalizer.GpsInfomationData mGpsInfoDataList;
	private int mGpsProgressStatus;
	private GpsLogFileAnalizer mLogFileAnalizer;
	private long mRecvDataSize;
	private ImageLinkService.RetObjectData mRetObjData;
	private int mTotalFailedCount;
	private int mTotalTargetFiles;
	private int mTotalTargetObects;
	
	private static DataManager mDataMag = DataManager.getInstance();
	final private int REPEAT_INTERVAL = 100;		// リトライインターバル
	
	private static ImageLinkService mImageLinkService;	// ImageLinkService

	public static RequestManager getmRequestManager() {
		return mRequestManager;
	}

	private static RequestManager mRequestManager = new RequestManager();

	private static boolean mPullUsecase = false;

	private static PullEventNotifier pullEvent = PullEventNotifier.getInstance();
	private static RcEventNotifier rcEvent = RcEventNotifier.getInstance();

	private static ArrayList<ImageLinkEventAdapter> adapters = new ArrayList<ImageLinkEventAdapter>();
	// ホスト情報格納配列
	// [0]: IPアドレス
	// [1]: UUID
	private String mHostData[];	// ホスト情報
	private Handler mMainHandler = new MainHandler();	// メインハンドラ
	private static CameraInfo cameraInfo = CameraInfo.getInstance();

	public static void addImageLinkEventListener(final ImageLinkEventAdapter adapter)
	{
		// Adapters are compared with equals(), so adding an equal adapter again does nothing.
		for (ImageLinkEventAdapter wrk : adapters)
		{
			if (wrk.equals(adapter))
			{
				return;
			}
		}
		adapters.add(adapter);
	}

	public static void removeImageLinkEventListener(final ImageLinkEventAdapter adapter)
	{
		// Only the first equal adapter is removed. Nothing happens if none matches.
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

	public static void fireImageLinkEventNotify(final ImageLinkEvent event)
	{
		// Adapters must not be added or removed from inside eventNotify. Changing the list during
		// this loop throws ConcurrentModificationException.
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
		if (DEBUG) Log.v(TAG, "onStart() : startId = " + startId);
		boolean isCalledFormApp = false;

		isSelfRequest = false;

		// A null intent, or one without ApplicationRequest set to true, leaves the service idle.
		// Only starts made by the app go on to create and connect.
		if( intent != null ) {
			try {
				isCalledFormApp = intent.getBooleanExtra("ApplicationRequest", false);
				if( !isCalledFormApp ) {
					if (DEBUG) Log.v(TAG, "onStart() : Scheduling restart => reurn");
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (!isCalledFormApp) {
					if (DEBUG) Log.v(TAG, "onStart() : Scheduling restart => reurn");
					return;
				}
			}
			mContext = this;
			mPullUsecase = false;

			// The messenger is rebuilt on each start, so ImageLinkUtil always delivers to this
			// instance's handler.
			mServiceMessenger = new Messenger(mMainHandler);
			ImageLinkUtil.setServiceMessenger(mServiceMessenger);

			// ImageLinkServiceを取得
			mImageLinkService = ImageLinkUtil.getImagelinkService();

			mRequestManager.initialize(this);

			mHostData = CmnUtil.getHostData();

			// When hostData is non-empty it must have at least two entries: [0] is the IP address
			// and [1] is the UUID.
			if ((mHostData == null)
					|| (mHostData.length == 0)
					|| (mHostData[1] == null)) {
				// This marks the stop as the service's own, set just before stopSelf. Each onStart
				// clears it first.
				isSelfRequest = true;
				stopSelf();
			} else {
				// ImageLinkService.createの処理パラメータを設定する
				// ApplicationParameterの設定
				String deviceInfo = ImageLinkUtil.getMyDeviceInfo();
				String hostInfo = CmnUtil.getNickName(mContext);
				String uuid = mHostData[1];
				String vendorExtVer = "1-1402.0.0.0";

				if (DEBUG) Log.v(TAG, "onStart() : deviceInfo = " + deviceInfo);
				if (DEBUG) Log.v(TAG, "onStart() : hostInfo = " + hostInfo);
				if (DEBUG) Log.v(TAG, "onStart() : uuid = " + uuid);
				if (DEBUG) Log.v(TAG, "onStart() : vendorExtVer = " + vendorExtVer);
				ImageLinkService.ApplicationParameter appParametor
					= new ImageLinkService.ApplicationParameter(
							deviceInfo,
							hostInfo,
							uuid,
							vendorExtVer);

				// ExtensionalActionListの設定
				int majorVersion = 1;
				int minorVersion = 0;
				// Must equal the number of entries put into extAction, because it both sizes the
				// array and is passed on as the count.
				int actionCount = 4;

				ImageLinkService.ExtensionalAction[] extAction = new ImageLinkService.ExtensionalAction[actionCount];
				extAction[0] = new ImageLinkService.ExtensionalAction("CapabilityInfo",16);
				extAction[1] = new ImageLinkService.ExtensionalAction("ObjParsingExifHeaderList",1);
				extAction[2] = new ImageLinkService.ExtensionalAction("ConnectionStatus",1);
				extAction[3] = new ImageLinkService.ExtensionalAction("CameraInfo",16);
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
				if (DEBUG) Log.i(TAG,
					"onStart() : ImageLinkService.create() return="
						+ retCreate );

				// リクエストパラメータの生成、リクエスト発行
				String ipaddress = mHostData[0];
				String subnet = "255.255.255.0";
				String service = "Android";
				int discovery = 1;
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

				int retRequest = 0;
				retRequest = request(
						3,
						param,
						ImageLinkUtil.mResponse);

				if (DEBUG) Log.i(TAG,
					"onStart() : request() return=" + retRequest);

				// リクエスト送信済みなのでinitialzie
				ImageLinkUtil.setConnectReqUUID(null);

				// The thread only posts to mHandler, so the connect logic runs on the looper that
				// mHandler was bound to when the class loaded.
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
	static private ImageLinkService.RetGroupedObjIDList mRetGroupedIDTypeList;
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
	private Runnable task = new Runnable() {

		@Override
		public void run() {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// Nothing runs unless the ImageLink status was set on before this point.
					// onStart sets it before starting the thread, so this check passes on the
					// first run and stops retries once the status is cleared.
					if(ImageLinkUtil.getImageLinkStatus() )
					{
						// NFC Fast Connect
						NFCConnectionManager nfcCon = NFCConnectionManager
								.getInstance();
						if (CmnInfo.TouchConnectionStatus.nfcStatus == CmnInfo.TouchConnectionStatus.Status.SUCCESS) {

							NDEFData4FastConnectTo fcParam = nfcCon
									.getNDEFData4FastConnectTo();
							ImageLinkService.ConnDevInfo param = new ImageLinkService.ConnDevInfo(
									fcParam.getDevSrvInfo(),
									fcParam.getCameraIPAddress(),
									fcParam.getCameraDeviceUUID(),
									fcParam.getCameraFriendlyName(),
									fcParam.getCameraModelName(),
									fcParam.getCameraVendorName());
							ImageLinkService.ResponseListener connectToListener = new ImageLinkService.ResponseListener() {
								@Override
								public int onResponse(int result, Object data) {

									int iRet;
									if (result != 0) {
										iRet = -1;
									} else {
										NFCConnectionManager nfcCon = NFCConnectionManager
												.getInstance();

										// Ping
										ConnectionChecker.sendPing(nfcCon.getNDEFData4FastConnectTo().getCameraIPAddress());
										
										// The push lists and the camera status are reset before
										// the new UUID and address are stored, so data from the
										// previous camera does not carry over.
										DataManager.getInstance().pushThumpathList
												.clear();
										DataManager.getInstance().pushObjpathList
												.clear();
										DataManager.getInstance().pushLargepathList
												.clear();
										DataManager.getInstance().pushImageList
												.clear();
										CameraInfo
												.setLastStatus(CameraInfo.CameraStatus.NONE);
										cameraInfo.setStatus(1);
										ImageLinkUtil.setConnectReqUUID(nfcCon
												.getNDEFData4FastConnectTo()
												.getCameraDeviceUUID());
										// The camera name is set to the device UUID, not to the
										// friendly name.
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

							int iErr = request(
									6,
									param, connectToListener);

							// Only a non-zero return from request() leads to a retry. A failed
							// result passed to the listener returns -1 but posts nothing.
							if( iErr != 0) {
								// Handlerのリトライ
								mConnectHandler.postDelayed(task, REPEAT_INTERVAL);
							}
						} else {
							mConectRecUUID = ImageLinkUtil.getConnectReqUUID();
							mPeerDeviceInfo = ImageLinkUtil.getPeerDeviceInfo();
							mPullUsecase = false;
							// 接続要求情報かUUIDがnullの場合はリトライ
							if ((mPeerDeviceInfo != null)
									&& (mConectRecUUID != null)) {
								// 接続要求情報とUUIDがある場合はリトライを止める
								mConnectHandler.removeCallbacks(task);

								ImageLinkService.ResponseListener connectToListener = new ImageLinkService.ResponseListener() {
									@Override
									public int onResponse(int result, Object data) {

										// Ping
										ConnectionChecker.sendPing(mPeerDeviceInfo.getIPAdress());
										return 0;
									}
								};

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
	Messenger mServiceMessenger = new Messenger(mMainHandler);	// サービスメッセンジャー

}
