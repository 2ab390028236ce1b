/*
 * Manages the native camera SDK as one shared instance: it starts and stops the SDK, runs UPnP
 * camera detection when Wi-Fi is up and searching is on, and connects or disconnects a camera
 * through EOSCommandProcessor. initialize must succeed before connectCamera, disconnectCamera,
 * searchCamera or terminate, since each checks mInitialized. After initialize, a main-looper
 * runnable polls SDK events every 500 ms and notices a dropped camera. The SDK calls back through
 * handleCameraDetect and through EOSHandler messages. The initiator GUID and a connection history
 * of up to 20 cameras are kept in SharedPreferences.
 */
package com.fenrovex.eos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenrovex.eos.EOSError.ErrorType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * カメラとの接続を管理するシングルトンクラスです。
 *
 */
public class EOSCore {

	/**
	 * SDKのバージョンを取得します。
	 * @return SDKバージョン
	 */
	public static String getSdkVersion() {
		return SDK_VERSION;
	}
	
	/**
	 * EOSCoreのインスタンスを返します。<br>使用には必ずこのインスタンスを介してください。
	 * @return EOSCoreのインスタンス
	 */
	public static EOSCore getInstance() {
		// sInstance is built once when the class loads, so every caller gets the same object.
		return sInstance;
	}
	
	/**
	 * Context を取得します。
	 * <br>本関数は内部処理での使用を想定しています。
	 * @return Context
	 */
	Context getAppContext() {
		return mAppContext;
	}
	
	/**
	 * 端末名を取得します。
 	 * @return 端末名
 	 */
	public String getMobileDevName() {
		return mMobileDevName;
	}

	/**
	 * 端末名をセットします。
	 * @param inMobileDevName 端末名
	 */
	public void setMobileDevName(String inMobileDevName) {
		mMobileDevName = inMobileDevName;
	}
	
	/**
	 * 検出されたカメラのリストを取得します
	 * @return 検出したカメラのリスト
	 *  <li>接続の際は本リストのどれかを指定してください
	 *  <li>このリストに対して変更を行なわないでください
	 */
	public List<Map<String, Object>> getDetectCameraList() {
		// Rebuilds the list on every call: it clears the shared list, then fills it with one map
		// per UPnP camera the SDK reports. Callers get the same list object, so the next call or a
		// detection notification clears it in place. Before initialize the list is null, so
		// clear() throws and the method returns null. Any exception leaves the field null until
		// the next initialize.
		try {
			SDK.ObjectContainer outObjectUPnPCameraListRef = new SDK.ObjectContainer();
			int	upnpCameraListRef;
			int	upnpCameraRef;
			Map<String, Object> upnpInfo;
			int	i;
			int camerasCount = 0;

			mDetectCameraList.clear();

			// カメラをSDKから取得します。
			int err = SDK.EdsGetUPnPCameraList(outObjectUPnPCameraListRef);
			if (err == 0) {
				upnpCameraListRef = outObjectUPnPCameraListRef.getObjectRef();
				SDK.ObjectContainer outChildCount = new SDK.ObjectContainer();
				err = SDK.EdsGetChildCount(upnpCameraListRef, outChildCount);
				if (err == 0) {
					camerasCount = outChildCount.getInteger();
					// カメラの数だけループし、カメラの情報をリストに登録します。
					for (i = 0; i < camerasCount; i++) {
						err = SDK.EdsGetChildAtIndex(upnpCameraListRef, i, outObjectUPnPCameraListRef );
						if (err == 0) {
							upnpCameraRef = outObjectUPnPCameraListRef.getObjectRef();
							upnpInfo = getUPnPConnectionInfoFromCamera(upnpCameraRef);
							mDetectCameraList.add(upnpInfo);
			                // Each child ref is released only after its fields have been copied
			                // into the map.
			                SDK.EdsRelease(upnpCameraRef);
						}
					}
					SDK.EdsRelease(upnpCameraListRef);
				}
			}
		}
		catch (Exception ex) {
			mDetectCameraList = null;
			putExceptionLog(DEF_DBGSTR__momikeshi, ex);
		}
		return mDetectCameraList;
	}
	
	/**
	 * 接続済みのカメラを取得します。
	 * @return 接続済みのカメラ
	 *  <li>未接続の場合、戻り値はnullになります。
	 */
	public EOSCamera getConnectedCamera() {
		return mConnectedCamera;
	}

	/**
	 * The connected camera receives the decoded live-view frames and reports them as
	 * EOS_EVENT_LIVE_VIEW_UPDATE; null while no camera is connected.
	 */
	EOSCustomizeCallback getCustomizeCallback() {
		return mConnectedCamera;
	}
	
	/**
	 * EOSCoreが初期化されているかどうかを取得します。
	 * @return true：初期化されている / false：初期化されていない
	 */
	public boolean isInitialized() {
		return mInitialized;
	}

	/**
	 * ネットワーク(カメラ)を検索中かどうかを取得します。
	 * @return true：ネットワーク(カメラ)を検索中 / false：未検索
	 */
	public boolean isSearchCamera() {
		return mIsSearchCamera.get();
	}

	/**
	 * EOSCoreを初期化します。<br>必ずアプリ開始時にコールしてください。
	 * <br>初期化後は、SDKのイベント取得を500ms毎に繰り返します。
	 * @param inContext アプリケーションのコンテキスト
	 * @return EOSError結果コード
	 */
	public EOSError initialize(Context inContext) {
		EOSError	err = EOSError.NOERR;
		
		try {
			// A second initialize fails with SEQUENCEERROR, and a null context fails with
			// PARAMERROR, before any state changes.
			EOSException.throwIf_(mInitialized, EOSError.SEQUENCEERROR);
			EOSException.throwIfNull_(inContext, EOSError.PARAMERROR);
			
			// The application context is used below for preferences, receiver registration and
			// cache paths, including from the static setOption.
			mAppContext = inContext.getApplicationContext();
			mDetectCameraList = new ArrayList<Map<String, Object>>();

			// 「オブジェクトキャッシュクリーン処理」
			try {
				EOSCamera.deleteAllCacheFiles();
			}
			catch (Exception ex) {
				// A failed cache cleanup is only logged and does not stop initialization.
				putExceptionLog(DEF_DBGSTR__momikeshi, ex);
			}
			// mAppContext must be set first, because the GUID and the history are read from its
			// preferences. The GUID must exist before the detector starts, because searchCamera
			// checks for it.
			mInitiatorGUID = getInitiatorGUID();
			EOSException.throwIfNull_(mInitiatorGUID, EOSError.UNKNOWNERROR);
			
			mCameraHistoryList.clear();
			mCameraHistoryList.addAll(loadCameraHistoryList());

			mHandler = new EOSHandler(this);
			
			// 「SDK初期化+初期設定」
			int errCode = SDK.EdsInitializeSDK();
			EOSException.throwIfSDKError_(errCode);
			errCode = SDK.EdsSetPtpCameraRequestEventHandler(mHandler);
			EOSException.throwIfSDKError_(errCode);
			// The SDK receives the class path and method name as strings, so renaming or moving
			// this class or handleCameraDetect must be mirrored here.
			errCode = SDK.EdsSetUPnPCameraDetectHandler("com/fenrovex/eos/EOSCore", "handleCameraDetect", this);
			EOSException.throwIfSDKError_(errCode);

			// Each tick pumps SDK events. A camera whose ref has become 0 is reported once as
			// disconnected and then cleared. The tick re-posts itself after 500 ms only while
			// mInitialized is true. removeCallbacks first keeps a single copy queued.
			mIdle = new Runnable() {
				@Override
				public void run() {
					SDK.EdsGetEvent();

					if (mConnectedCamera != null && mConnectedCamera.getCameraRef() == 0) {
						EOSEvent event = new EOSEvent(EOSEvent.EventID.EOS_EVENT_CAMERA_DISCONNECTED, mConnectedCamera);
						EOSEventBroadcaster.getInstance().fireEvent(EOSEvent.EventType.EOS_CORE_EVENT, EOSCore.getInstance(), event);
						mConnectedCamera = null;
					}
					if (mHandler != null) {
						mHandler.removeCallbacks(mIdle);
						if (mInitialized == true)
							mHandler.postDelayed(mIdle, 500);
					}
				}
			};
			// The first tick runs 10 ms later on the main looper. If initialize itself runs on the
			// main thread, mInitialized is already true by then. If a later step throws, the flag
			// stays false and the loop stops after that one tick.
			mHandler.postDelayed(mIdle, 10);
			
			// コマンド制御開始
			EOSCommandProcessor.getInstance().execute();
			// ライブビュー制御開始
			EOSLiveViewManager.getInstance().execute();
			
			// Wi-Fi接続状況のレシーバー（有効/無効）を準備
			mWiFiReceiver.setCallbackListener(this);
			IntentFilter intentFilter = new IntentFilter();
			// These action strings equal WifiManager.NETWORK_STATE_CHANGED_ACTION and
			// WIFI_STATE_CHANGED_ACTION, which the receiver compares against.
			intentFilter.addAction("android.net.wifi.STATE_CHANGE");
			intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
			mAppContext.registerReceiver(mWiFiReceiver, intentFilter);

			// The flag is set only after every step has succeeded. A failure returns an error with
			// the flag false, so the guarded public methods keep rejecting calls.
			mInitialized = true;
		}
		catch (EOSException ex) {
			// An EOSException carries its own EOSError. Any other exception is logged and reported
			// as UNKNOWNERROR.
			err = ex.getError();
		}
		catch (Exception ex) {
			err = EOSError.UNKNOWNERROR;
			putExceptionLog(DEF_DBGSTR__convert_UNKNOWNERROR, ex);
		}
		return err;
	}

	/**
	 * EOSCoreの使用を終了します。<br>必ずアプリ終了時にコールしてください。
	 * <br>接続中のカメラがあれば切断します。
	 * @return EOSError結果コード
	 */
	public EOSError terminate() {
		EOSError err = EOSError.NOERR;
		
		try {
			EOSException.throwIf_(mInitialized == false, new EOSError(ErrorType.EOS_ERR_TYPE_SDK, 268435713));
			
			// The connected camera is disconnected and announced first, while the SDK and the
			// command processor are still running.
			if (mConnectedCamera != null) {
				if (mConnectedCamera.isConnected()) {
					mConnectedCamera.disconnect();

					EOSEvent event = new EOSEvent(EOSEvent.EventID.EOS_EVENT_CAMERA_DISCONNECTED, mConnectedCamera);
					EOSEventBroadcaster.getInstance().fireEvent(EOSEvent.EventType.EOS_CORE_EVENT, EOSCore.getInstance(), event);
				}
				mConnectedCamera = null;
			}
			// The listener is detached before unregistering, so a broadcast already being
			// delivered cannot restart detection.
			mWiFiReceiver.setCallbackListener(null);
			mAppContext.unregisterReceiver(mWiFiReceiver);
			mAppContext = null;
			// Listeners get one last DETECTED event with the now empty list so they can clear
			// their views. This happens only when the list held entries.
			if (mDetectCameraList != null && mDetectCameraList.size() != 0) {
				mDetectCameraList.clear();

				EOSEvent event = new EOSEvent(EOSEvent.EventID.EOS_EVENT_CAMERA_DETECTED, mDetectCameraList);
				EOSEventBroadcaster.getInstance().fireEvent(EOSEvent.EventType.EOS_CORE_EVENT, EOSCore.getInstance(), event);
				mDetectCameraList = null;
			}

			if (mHandler != null) {
				// Drops any queued PTP event message, so EOSHandler gets nothing after teardown.
				mHandler.removeMessages(EVENT_PTP_REQUEST_GETEVENT);	//最後の通知をremove
			}

			mInitiatorGUID = null;
			// With mHandler null and mInitialized soon false, a tick that is still queued runs
			// once more and does not re-post itself.
			mIdle = null;
			mHandler = null;
			mAppContext = null;
			
			// SDK終了
			if (mFindCamera.get() == true) {
				// The detector is stopped before the SDK is terminated.
				SDK.EdsStopUPnPCameraDetector();
				mFindCamera.set(false);
			}
			int errCode = SDK.EdsSetPtpCameraRequestEventHandler(null);
			// An SDK error at this point returns early, so the cache cleanup, the processor
			// shutdown and the flag reset below are skipped.
			EOSException.throwIfSDKError_(errCode);
			errCode = SDK.EdsTerminateSDK();
			EOSException.throwIfSDKError_(errCode);

			// 「オブジェクトキャッシュクリーン処理」
			try {
				EOSCamera.deleteAllCacheFiles();
			}
			catch (Exception ex) {
				putExceptionLog(DEF_DBGSTR__momikeshi, ex);
			}
			// コマンド制御終了
			EOSCommandProcessor.getInstance().terminate();
			// ライブビュー制御終了
			EOSLiveViewManager.getInstance().terminate();

			mInitialized = false;
		}
		catch (EOSException ex) {
			err = ex.getError();
		}
		catch (Exception ex) {
			err = EOSError.UNKNOWNERROR;
			putExceptionLog(DEF_DBGSTR__convert_UNKNOWNERROR, ex);
		}
	    return err;
	}

	/**
	 * カメラと接続します。
	 * <br>同期実行時はコマンド処理の完了を待ってメソッドを抜けます。
	 * <br>非同期実行時はコマンド処理をポストして直ぐにメソッドを抜けます。コマンド処理完了を通知する場合はinOperationを渡します。
	 * @param inCameraIdentifier カメラ識別情報
	 * @param inExecSync 同期実行するかどうか
	 *  <li>true：同期実行(コマンド処理完了時に戻り値で結果を通知)
	 *  <li>false：非同期実行(メソッドをブロックしない)
	 * @param inOperation カメラとの接続完了を通知するためのリスナ
	 * @return EOSError結果コード
	 */
	public EOSError connectCamera(String inCameraIdentifier, boolean inExecSync, EOSCamera.EOSCompleteOperation inOperation) {
		EOSError err = EOSError.NOERR;

		try {
			EOSException.throwIf_(mInitialized == false, new EOSError(ErrorType.EOS_ERR_TYPE_SDK, 268435713));
			EOSException.throwIfNull_(inCameraIdentifier, new EOSError(ErrorType.EOS_ERR_TYPE_SDK, 268435715));
			// A second connect while a camera is still connected fails with SEQUENCEERROR. A
			// camera object that has dropped is allowed to be replaced.
			EOSException.throwIf_(mConnectedCamera != null && mConnectedCamera.isConnected() == true, EOSError.SEQUENCEERROR);

			// コマンド生成
			EOSConnectCameraCommand cmd = new EOSConnectCameraCommand(inCameraIdentifier, mMobileDevName, mInitiatorGUID);
			// The wireless adapter value last accepted by setOption is passed to the command.
			cmd.setWirelessConnects(EOSCore.getWirelessConnect());
			cmd.setLevel(2);
			// On success the camera is stored, the history is updated unless direct connect is
			// set, and CONNECTED is fired. On failure mConnectedCamera is cleared. In both cases
			// inOperation receives the command's error.
			cmd.setCompletion(new EOSCommandCompletion() {
				@Override
				public void commandCompletion(EOSCommand inCommand) {
					if (inCommand.getError().getErrorID() == 0) {
						mConnectedCamera = ((EOSConnectCameraCommand)inCommand).getEosCamera();
						if (EOSCore.getDirectConnect() == false) {
							// ダイレクト接続の場合、接続履歴は対象外
							Map<String, String> map = new HashMap<String, String>();
							map.put(EOS_CONNECTED_CAMERA_NAME, mConnectedCamera.getCameraName());
							map.put(EOS_CONNECTED_CAMERA_MAC_ADDRESS, mConnectedCamera.getMacAddress());
							map.put(EOS_CONNECTED_CAMERA_NICKNAME, mConnectedCamera.getCameraNickName());
							// Maps compare by content, so a camera with the same name, MAC and
							// nickname moves to the front instead of being duplicated. A changed
							// nickname counts as a new entry.
							if (mCameraHistoryList.contains(map)) {
								mCameraHistoryList.remove(map);
							}
							mCameraHistoryList.add(0, map);
							// Example: 20 entries plus one new camera gives 21, so the last and
							// oldest entry is dropped to bring the list back to 20.
							if (e_Max_Objects < mCameraHistoryList.size()) {
								// 最も古い履歴を削除
								mCameraHistoryList.remove(mCameraHistoryList.size() - 1);
							}
							saveCameraHistoryList(mCameraHistoryList);
						}

						EOSEvent event = new EOSEvent(EOSEvent.EventID.EOS_EVENT_CAMERA_CONNECTED, mConnectedCamera);
						EOSEventBroadcaster.getInstance().fireEvent(EOSEvent.EventType.EOS_CORE_EVENT, this, event);
					}
					else {
						mConnectedCamera = null;
					}
					if (inOperation != null)
						inOperation.handleComplete(inCommand.getError());
				}
			});
			// In sync mode the command's error is returned. In async mode the method returns NOERR
			// at once, and the result reaches inOperation later.
			if (inExecSync == true) {
				// 同期実行
				err = EOSCommandProcessor.getInstance().sendCommand(cmd);
			}
			else {
				// 非同期実行
				EOSCommandProcessor.getInstance().postCommand(cmd);
			}
		}
		catch (EOSException ex) {
			err = ex.getError();
		}
		catch (Exception ex) {
			err = EOSError.UNKNOWNERROR;
			putExceptionLog(DEF_DBGSTR__convert_UNKNOWNERROR, ex);
		}
		return err;
	}
	
	/**
	 * カメラとの接続を解除します。
	 * @param inCamera カメラオブジェクト
	 * @param inOption 切断オプション
	 *  <li>EOSCore.EOS_DISCONNECT_OPTION_NORMAL：通常の切断
	 *  <li>EOSCore.EOS_DISCONNECT_OPTION_CAMERA_WIRELESS_OFF：切断前にカメラのプロパティを設定してから切断
	 * @return EOSError結果コード
	 */
	public EOSError disconnectCamera(EOSCamera inCamera, int inOption) {
		EOSError err = EOSError.NOERR;

		try {
			EOSException.throwIf_(mInitialized == false, new EOSError(ErrorType.EOS_ERR_TYPE_SDK, 268435713));
			EOSException.throwIfNull_(inCamera, EOSError.PARAMERROR);
			// Only option values 0 and 1 are accepted.
			EOSException.throwIf_((inOption < EOS_DISCONNECT_OPTION_NORMAL || 
					EOS_DISCONNECT_OPTION_CAMERA_WIRELESS_OFF < inOption), EOSError.PARAMERROR);

			if (inOption == EOS_DISCONNECT_OPTION_CAMERA_WIRELESS_OFF) {
				if (inCamera.isConnected() == true) {
					// With the wireless-off option, a property is set to 0 synchronously before
					// disconnecting. The camera must still be connected for this.
					err = inCamera.setPropertyData(EOSProperty.newInstanceProperty(
					      16777251,
					      EOSProperty.EOSDataType.EOS_DATA_TYPE_UINT32, 0), true, null);
				}
			}
			// Disconnect goes ahead on success or on the code 128 accepted here. Any other error
			// from the property step is returned without disconnecting.
			if (err.getErrorID() == 0 || 
				err.getErrorID() == 128) {
				if (inCamera.isConnected() == true) {
					EOSDisConnectCameraCommand cmd = new EOSDisConnectCameraCommand(inCamera);
					cmd.setLevel(1);
					// 同期実行
					err = EOSCommandProcessor.getInstance().sendCommand(cmd);
					// Only with the wireless-off option does this method clear the camera and fire
					// DISCONNECTED itself, once the ref reads 0. Otherwise the idle tick reports a
					// zero ref on its next run.
					if (inOption == EOS_DISCONNECT_OPTION_CAMERA_WIRELESS_OFF &&
						err.getErrorID() == 0 &&
						mConnectedCamera != null && 
						mConnectedCamera.getCameraRef() == 0) {
						EOSEvent event = new EOSEvent(EOSEvent.EventID.EOS_EVENT_CAMERA_DISCONNECTED, mConnectedCamera);
						EOSEventBroadcaster.getInstance().fireEvent(EOSEvent.EventType.EOS_CORE_EVENT, EOSCore.getInstance(), event);
						mConnectedCamera = null;
					}
				}
			}
		}
		catch (EOSException ex) {
			err = ex.getError();
		}
		catch (Exception ex) {
			err = EOSError.UNKNOWNERROR;
			putExceptionLog(DEF_DBGSTR__convert_UNKNOWNERROR, ex);
		}
	    return err;
	}

	/**
	 * ネットワーク(カメラ)を検索します。
	 * @param inOnoff
	 *  <li>（検索をtrue：オン、検索をfalse：オフ、とします）
	 * @return EOSError結果コード
	 */
	public EOSError searchCamera(boolean inOnoff) {	// 検索をオフにしても接続中のカメラは切断しない
		EOSError err = EOSError.NOERR;

		try {
			EOSException.throwIf_(mInitialized == false, new EOSError(ErrorType.EOS_ERR_TYPE_SDK, 268435713));
			EOSException.throwIf_(mInitiatorGUID == null, new EOSError(ErrorType.EOS_ERR_TYPE_SDK, 268435713));
			// The request is stored first, and wifiStatusChnaged then starts or stops the detector
			// to match it together with the current Wi-Fi state.
			mIsSearchCamera.set(inOnoff);
			wifiStatusChnaged();
		}
		catch (EOSException ex) {
			err = ex.getError();
		}
		catch (Exception ex) {
			err = EOSError.UNKNOWNERROR;
			putExceptionLog(DEF_DBGSTR__convert_UNKNOWNERROR, ex);
		}
	    return err;
	}

	/**
	 * カメラ検出通知のイベント処理です。
	 * @param inCamera カメラ参照情報
	 * @param inIsAdded
	 * <li>（trueの場合追加、falseの場合削除）
	 * @param inContext コンテキスト
	 */
	protected static void handleCameraDetect(int inCamera, boolean inIsAdded, Object inContext){
		// inContext is the EOSCore passed at registration. inIsAdded is not read, because every
		// notification rebuilds the whole detected list, so additions and removals both produce a
		// fresh snapshot.
		EOSCore target = (EOSCore)inContext;
		EOSEvent event = new EOSEvent(EOSEvent.EventID.EOS_EVENT_CAMERA_DETECTED, target.getDetectCameraList());
		EOSEventBroadcaster.getInstance().fireEvent(EOSEvent.EventType.EOS_CORE_EVENT, inContext, event);
		// The camera ref from the notification is released after the event has been fired.
		SDK.EdsRelease(inCamera);
	}

	/**
	 * UPnP接続情報抽出
	 * @param inUPnPCameraRef
	 * @return UPnP接続情報
	 */
	private Map<String, Object> getUPnPConnectionInfoFromCamera(int inUPnPCameraRef) {
        // If the SDK call fails, the empty map is still returned and added to the detected list.
        Map<String, Object> upnpConnectionInfoMap = new HashMap<String, Object>();
        SDK.ObjectContainer upnpDeviceInfoObj = new SDK.ObjectContainer();

        //UPnPのユニットの名前やアドレスなどの情報をSDKから取得してマップに格納
        int err = SDK.EdsGetUPnPDeviceInfo(inUPnPCameraRef, upnpDeviceInfoObj);
        if (err == 0) {
            SDK.UPnPDeviceInfo upnpDeviceInfo = (SDK.UPnPDeviceInfo)upnpDeviceInfoObj.getObject();
            upnpConnectionInfoMap.put(EOS_DETECT_CAMERA_NAME, upnpDeviceInfo.mFriendlyName);
            upnpConnectionInfoMap.put(EOS_DETECT_CAMERA_MAC_ADDRESS, upnpDeviceInfo.mMacAddress);
            upnpConnectionInfoMap.put(EOS_DETECT_CAMERA_IP_ADDRESS, upnpDeviceInfo.mIPAddress);
            upnpConnectionInfoMap.put(EOS_DETECT_CAMERA_NICK_NAME, upnpDeviceInfo.mNickName);
            // The first 16 bytes of this app's GUID string are compared with the camera's stored
            // initiator UUID, and the loop stops at the first mismatch. The PAREING entry is true
            // when any of those bytes differs and false when all 16 match.
            byte[] inititatorUUID = mInitiatorGUID.getBytes();
            boolean bEqual = true;
            for(int i=0; bEqual && i<16; i++){
            	if(inititatorUUID[i] == upnpDeviceInfo.mInitiatorUUID[i]){
            		bEqual = true;
            	}
            	else{
            		bEqual = false;
            	}
            }
            upnpConnectionInfoMap.put(EOS_DETECT_CAMERA_PAREING, (!bEqual) ? true : false);
        }
        return upnpConnectionInfoMap;
	}

	/**
	 * InitiatorGUID（前回の情報を読み込み、無ければ生成して保存）
	 * @return InitiatorGUID
	 */
	private String getInitiatorGUID() {
		// Reads the stored GUID and generates a random UUID string when none exists. The result is
		// written back every time, so later runs reuse the same value.
		String initiatorGUID = null;

		initiatorGUID = loadInitiatorGUID();
		if (initiatorGUID == null) {
			initiatorGUID = UUID.randomUUID().toString();
		}
		saveInitiatorGUID(initiatorGUID);

		return initiatorGUID;
	}
	
	/**
	 * InitiatorGUID（前回の情報を読み込み）
	 * @return 保存されたInitiatorGUID、無ければnull
	 */
	private String loadInitiatorGUID() {
		SharedPreferences pref;
	    String ret;
		String KEY = "initiatorGUID";

        // The GUID shares the preference file with the camera history under its own key.
        pref = mAppContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE); 
        ret = pref.getString(KEY, null);
        return ret;
	}

	/**
	 * InitiatorGUID（前回の情報の書き込み）
	 * @param inInitiatorGUID
	 */
	private void saveInitiatorGUID(String inInitiatorGUID) {
	    SharedPreferences pref = mAppContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE); 
	    SharedPreferences.Editor e = pref.edit();
	    String KEY = "initiatorGUID";

	    e.putString(KEY, inInitiatorGUID);
	    // commit writes synchronously before the method returns.
	    e.commit();
	}
	
	private void requestShutDown(int inCamera) {
		// Only a shutdown request for the currently connected camera's ref disconnects it.
		// Requests for other refs are ignored.
		boolean disconnect = false;

		if (mConnectedCamera != null) {
			if (mConnectedCamera.getCameraRef() == inCamera) {
				disconnect = true;
			}
		}
		if (disconnect) {
			mConnectedCamera.disconnect();
		}
	}

	private void requestEvent(final int inCamera) {
		// Polls PTP events for the connected camera and retries every 100 ms while the SDK returns
		// -1. The loop ends only when the matching camera returns something other than -1.
		boolean repeat = true;

		if (mConnectedCamera != null) {
			if (mConnectedCamera.getCameraRef() == inCamera) {
				int err = SDK.EdsGetPtpCameraEvent(inCamera, 0);
				if (err == -1)	// -1の間は繰り返す
					repeat = true;
				else
					repeat = false;
			}
		}
		if (repeat) {
			// The new Handler binds to the calling thread's looper. Called from EOSHandler, that
			// is the main looper.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					requestEvent(inCamera);
				}
			}, 100);
		}
	}

	/**
	 * オプションを設定します。
	 * @param inType オプションの種類
	 *  <li>EOS_OPTION_LOG              SDKログ出力の設定を行ないます。
	 *  <li>EOS_OPTION_DELETE_LOG       SDKログファイルの削除を行ないます。 
	 *  <li>EOS_OPTION_COPY_LOG         SDKログファイルのコピーを行ないます。（inValue：コピー先のパス）
	 *  <li>EOS_WIRELESS_ADAPTER_CONNECT 無線アダプタ接続の指定を行ないます。（inValue：Integer）
	 *  <li>EOS_DIRECT_CONNECT_CAMERA   ダイレクト接続の指定を行ないます。（inValue：Boolean）
	 *  <li>EOS_OPTION_PRIVATE_EVENT    プライベートイベントを有効にします。
	 * 
	 * @param inValue オプションの値
	 *  <li>EOS_OPTION_LOG 時は以下のキーを持つ HashMap
	 *  <li>EOSCore.LOG_OUTPUT_ON_OFF（1か0か）
	 *  <li>EOSCore.LOG_OUTPUT_FORMAT
	 *  <li>EOSCore.LOG_OUTPUT_DIRECTION
	 *  <li>EOSCore.LOG_OUTPUT_INIT
	 * @return SDKのエラーコードをEOSErrorの型にして返します。
	 */
	public static EOSError setOption(int inType, Object inValue) { // inTypeの種類で処理を選別
		// Static, so the direct-connect and wireless options work before initialize. The log
		// options read the cache directory through the instance context, so they need initialize
		// first.
		EOSError err = EOSError.NOERR;

		try {
			switch (inType) {
				case EOS_DIRECT_CONNECT_CAMERA: {
					if (inValue != null) {
						// A null value leaves the current setting unchanged.
						EOSCore.sIsDirectConnect = (Boolean)inValue;
					}
					break;
				}
				case EOS_WIRELESS_ADAPTER_CONNECT: {
					if (inValue != null) {
						int errCode = SDK.EdsWirelessAdapterConnect((Integer)inValue);
						EOSException.throwIfSDKError_(errCode);
						// The value is stored only after the SDK accepts it. connectCamera later
						// copies it into each connect command.
						EOSCore.sWirelessConnect = (Integer)inValue;
					}
					break;
				}
				case EOS_OPTION_LOG: {
					int directionChoice = 0;

					EOSException.throwIf_(inValue == null, new EOSError(ErrorType.EOS_ERR_TYPE_SDK, 268435457));
					Integer flg = ((HashMap<String, Integer>)inValue).get(LOG_OUTPUT_ON_OFF);
					// Logging is configured only when the on/off value is 1. Any other value
					// leaves the SDK log settings unchanged.
					if (flg == 1) {
						SDK.LogOutput logOutput = new SDK.LogOutput();
	
						if (((HashMap<String, Integer>)inValue).get(LOG_OUTPUT_FORMAT) != null)
							logOutput.mFormat = ((HashMap<String, Integer>)inValue).get(LOG_OUTPUT_FORMAT);
						if (((HashMap<String, Integer>)inValue).get(LOG_OUTPUT_DIRECTION) != null)
							logOutput.mDirection = ((HashMap<String, Integer>)inValue).get(LOG_OUTPUT_DIRECTION);
						if (((HashMap<String, Integer>)inValue).get(LOG_OUTPUT_INIT) != null)
							logOutput.mInit = ((HashMap<String, Integer>)inValue).get(LOG_OUTPUT_INIT);
						directionChoice = logOutput.mDirection;
						// Direction 1 needs a file path. DEBUG_LOG_4_DC is a true constant, so the
						// first branch always runs: external storage root when mounted, otherwise
						// the cache directory.
						if (directionChoice == 1) {
							if (isDEBUG_LOG_4_DC()) {
								String state = Environment.getExternalStorageState();
								String fullPath = "";
								if (state.equals(Environment.MEDIA_MOUNTED)) {
									// 外部ストレージにアクセス可能
									fullPath = Environment.getExternalStorageDirectory().getPath();
								} else {
									// 内部領域にアクセス
									fullPath =  EOSCore.getInstance().getAppContext().getCacheDir().getPath();
								}
								fullPath += "/AESDKLog4CW1_5.txt"; 
								logOutput.mLogFilePath = fullPath;
							}
							else {
								logOutput.mLogFilePath = 
										EOSCore.getInstance().getAppContext().getCacheDir().getPath() + "/aesdklog.txt";
							}
							File logFile = new File(logOutput.mLogFilePath);
							if(!logFile.exists()){
								// Missing parent directories are created before the SDK opens the
								// file.
								logFile.getParentFile().mkdirs();
							}
						}
						int errCode = SDK.SetLogDestination(logOutput);
						EOSException.throwIfSDKError_(errCode);
						if (isDEBUG_LOG_4_DC()) {
							Calendar cal = Calendar.getInstance();
							// Calendar months count from 0, so March gives 2 + 1 = 3, printed as
							// 03.
							String strEdit = String.format("\n\n\n■%s --- %04d/%02d/%02d-%02d:%02d:%02d\n",
									logOutput.mLogFilePath,
									cal.get(Calendar.YEAR),
									cal.get(Calendar.MONTH)+1,
									cal.get(Calendar.DAY_OF_MONTH),
									cal.get(Calendar.HOUR_OF_DAY),
									cal.get(Calendar.MINUTE),
									cal.get(Calendar.SECOND)
									);
							SDK.OutputUserLog(strEdit);
						}
					}
					break;
				}
				case EOS_OPTION_DELETE_LOG:{
					// Both the delete and copy options act on aesdklog.txt in the cache directory.
					// If it is missing, the error built with code 34 is returned.
					File logFile = new File(EOSCore.getInstance().getAppContext().getCacheDir().getPath() + "/aesdklog.txt");
					EOSException.throwIf_(!logFile.exists(), new EOSError(ErrorType.EOS_ERR_TYPE_SDK, 34));
					int errCode = SDK.DeleteLogFile(logFile.getPath());
					EOSException.throwIfSDKError_(errCode);
					break;
				}
				case EOS_OPTION_COPY_LOG: {
					EOSException.throwIf_(inValue == null, new EOSError(ErrorType.EOS_ERR_TYPE_SDK, 268435457));
					File logFile = new File(EOSCore.getInstance().getAppContext().getCacheDir().getPath() + "/aesdklog.txt");
					EOSException.throwIf_(!logFile.exists(), new EOSError(ErrorType.EOS_ERR_TYPE_SDK, 34));
					
					File dstFile = new File((String)inValue);		// コピー先のパス
					if(!dstFile.exists()){
						dstFile.getParentFile().mkdirs();
					}
					FileChannel fcin = null;
					FileChannel fcout = null;
					try {
						// transferTo copies from offset 0 through the whole file. Open failures
						// and I/O failures become internal errors 34 and 32, which are returned
						// rather than thrown. Both channels are closed in finally, and errors from
						// close are ignored.
						fcin = new FileInputStream(logFile).getChannel();
						fcout = new FileOutputStream(dstFile).getChannel();
						fcin.transferTo(0, fcin.size(), fcout);
					} catch (FileNotFoundException e) {
						err = new EOSError(ErrorType.EOS_ERR_TYPE_INTERNAL, 34);
					} catch (IOException e) {
						err = new EOSError(ErrorType.EOS_ERR_TYPE_INTERNAL, 32);
					}finally{
						try {
							if(fcin!=null){
								fcin.close();
							}
						} catch (IOException e) {
						}
						try {
							if(fcout!=null){
								fcout.close();
							}
						} catch (IOException e) {
						}
					}
					break;
				}
				case EOS_OPTION_PRIVATE_EVENT: {
					// inValue is not read for this option.
					EOSCamera.enablePrivateKey();
					break;
				}
				default: {
					// Unknown option types return PARAMERROR.
					err = EOSError.PARAMERROR;
				}
			}
		}
		catch (EOSException ex) {
			err = ex.getError();
		}
		catch (Exception ex) {
			err = EOSError.UNKNOWNERROR;
			putExceptionLog(DEF_DBGSTR__convert_UNKNOWNERROR, ex);
		}
		return err;
	}

	public List<Map<String, String>> getConnectedCameraHistory() {
		// Returns the live list, newest first, which the connect completion changes in place.
		return mCameraHistoryList;
	}
	
	/**
	 * ログを挿入します。
	 *
	 * @return EOSError結果コード
	 */
	public static EOSError outputLog(String inString) {
		EOSError err = EOSError.NOERR;

		try {
			SDK.OutputUserLog(inString);
		}
		catch (EOSException ex) {
			err = ex.getError();
		}
		catch (Exception ex) {
			err = EOSError.UNKNOWNERROR;
			putExceptionLog(DEF_DBGSTR__convert_UNKNOWNERROR, ex);
		}
		return err;
	}

	static int getWirelessConnect() {
		// Holds the value last accepted for EOS_WIRELESS_ADAPTER_CONNECT, or 0 if none was
		// accepted.
		return sWirelessConnect;
	}

	public static boolean getDirectConnect() {
		// When true, a successful connect leaves the history unchanged.
		return sIsDirectConnect;
	}
    
    /**************** メソッド ****************/
	// 前回接続したカメラの履歴を読み込み
	private List<Map<String, String>> loadCameraHistoryList() {
		// Reads keys cameraHistory1 to cameraHistory20 in order and skips absent ones. Example:
		// "NAMEcam,MACADDRESSaa,NICKNAMEx" gives a map with name cam, MAC aa and nickname x.
		// Fields with an unknown prefix are ignored.
		List<Map<String, String>> cameraHistoryList = new ArrayList<Map<String, String>>();
	    SharedPreferences pref = mAppContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE); 
		for (int i = 1; i <= e_Max_Objects; i++) {
			if (pref.contains("cameraHistory" + i)) {
				String cameraHistroy = pref.getString("cameraHistory" + i, null);
				String[] histories = cameraHistroy.split(",");
				Map<String, String> map = new HashMap<String, String>();
				for (int j = 0; j < histories.length; j++) {
					String history = histories[j];
					int historyValueIndex = 0;
					if (history.startsWith("NAME")) {
						// startsWith has matched, so indexOf returns 0 and the value is the text
						// after the prefix.
						historyValueIndex = history.indexOf("NAME") + "NAME".length();
						map.put(EOS_CONNECTED_CAMERA_NAME, history.substring(historyValueIndex));
					}
					else if (history.startsWith("MACADDRESS")) {
						historyValueIndex = history.indexOf("MACADDRESS") + "MACADDRESS".length();
						map.put(EOS_CONNECTED_CAMERA_MAC_ADDRESS, history.substring(historyValueIndex));
					}
					else if (history.startsWith("NICKNAME")) {
						historyValueIndex = history.indexOf("NICKNAME") + "NICKNAME".length();
						map.put(EOS_CONNECTED_CAMERA_NICKNAME, history.substring(historyValueIndex));
					}
				}
				cameraHistoryList.add(map);
			}
		}		
		return cameraHistoryList;
	}

	// 接続したカメラの履歴を保存
	private void saveCameraHistoryList(List<Map<String, String>> cameraHistoryList) {
	    // Entries are written to keys 1 to n in list order, so key 1 is always the newest. This
	    // class only ever grows the list or keeps its size, so no higher key is left behind from a
	    // longer list.
	    SharedPreferences pref = mAppContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE); 
	    SharedPreferences.Editor e = pref.edit();
	    int historyValueIndex = 0;

	    for (Map<String, String> map : cameraHistoryList) {
		    String value = "";
	    	// A null field is written as the text "null" by string concatenation and is read back
	    	// as that text.
	    	value += "NAME" + map.get(EOS_CONNECTED_CAMERA_NAME) + ",";
	    	value += "MACADDRESS" + map.get(EOS_CONNECTED_CAMERA_MAC_ADDRESS) + ",";
	    	value += "NICKNAME" + map.get(EOS_CONNECTED_CAMERA_NICKNAME);
	    	historyValueIndex++;
	    	e.putString("cameraHistory" + historyValueIndex, value);
	    }
	    e.commit();
	}
	
	/**
	 * UPnPでカメラの探索を要求します
	 */
	public void discoverCamera(){
		// Uses the GUID set by initialize. Before that it is null.
		SDK.EdsDiscoverUPnPCamera(mInitiatorGUID);
	}

	/**
	 * Wi-Fiの接続状態と検索設定に応じてカメラ検出を開始・停止します
	 */
	public void wifiStatusChnaged(){
		// Starts the detector when Wi-Fi is connected and enabled, searching is on and the
		// detector is not running. mFindCamera becomes true only if the start returns 0. The
		// detector stops when it is running and either Wi-Fi is down or searching is off.
		boolean flg = mWiFiReceiver.isConnected();
		
		if(flg == true && mFindCamera.get() == false && mIsSearchCamera.get() == true){
			int rst = SDK.EdsStartUPnPCameraDetector(mInitiatorGUID);
			if(rst == 0){
				mFindCamera.set(true);
			}
		}
		if(mFindCamera.get() == true && (flg == false || mIsSearchCamera.get() == false)){
			SDK.EdsStopUPnPCameraDetector();
			mFindCamera.set(false);
		}
	}
	
	/**
	 * 常にデバッグのログ出力
	 */
	public static boolean isDEBUG_LOG_4_DC() {
		// Returns the compile-time constant, currently true.
		return (DEBUG_LOG_4_DC);
	}
	
	/**
	 * 例外の内容とスタックトレースをSDKのログに出力します。
	 * @param in_strMsg  ログに出力するメッセージ（nullの場合は既定のメッセージ）
	 * @param in_ex   発生していた例外を渡します。
	 */
	public static void putExceptionLog(String in_strMsg, Throwable in_ex)	{
		String strLog;
		
		// A null message falls back to the unexpected-exception text.
		String strMsg = (in_strMsg != null)	?	in_strMsg : DEF_DBGSTR__souteigai;
		
		// The trace goes both to standard error and, line by line with a [DBG] prefix, to the SDK
		// user log, followed by a blank line.
		in_ex.printStackTrace();
		StackTraceElement[] arrStactTrace = in_ex.getStackTrace();
		
		strLog = strMsg + "\n";
		SDK.OutputUserLog("[DBG]" + strLog);
		
		strLog = String.format("  > %s\n", in_ex.toString());
		SDK.OutputUserLog("[DBG]" + strLog);
		
		for ( int i = 0; i < arrStactTrace.length; i++ )	{
			strLog = String.format("  > at %s\n", arrStactTrace[i].toString());
			SDK.OutputUserLog("[DBG]" + strLog);
		}
		strLog = "\n";
		SDK.OutputUserLog("[DBG]" + strLog);
	}

	public static void putExceptionLog(Throwable in_ex) {
		putExceptionLog(null, in_ex);
	}
	
	public static void putExceptionLogAndAssert(String in_strMsg, Throwable in_ex) {
		putExceptionLog(null, in_ex);
		// The assert only throws when Java assertions are enabled at runtime. Otherwise only the
		// log is written.
		assert( false ) : in_ex;
	}

	public static void putExceptionLogAndAssert(Throwable in_ex) {
		putExceptionLogAndAssert(null, in_ex);
	}
	
	//-<< コンストラクター >>-
	private EOSCore() {	// コンストラクタは独自にprivateにし外部から生成不可にする。
		// The receiver exists from construction, so initialize and terminate can use it without a
		// null check. The device name defaults to the build model until setMobileDevName changes
		// it.
		mWiFiReceiver = new WifiStateChangedReceiver();
		mMobileDevName = Build.MODEL;
	}
	
	//-<< 定数 >>-
	private static final String SDK_VERSION = "2.12.2.1";

	/**
	 * Holds both the initiator GUID and the cameraHistory keys.
	 */
	private static final String PREF_FILE_NAME = "AESDKSettings";
	
	// setOptionのオプション種別
	public final static int    EOS_OPTION_LOG                   = 0x10000000; // ログ出力設定
	public final static int    EOS_OPTION_DELETE_LOG            = 0x10000001; // ログファイル削除
	public final static int    EOS_OPTION_COPY_LOG              = 0x10000002; // ログファイル別名コピー
	public final static int    EOS_WIRELESS_ADAPTER_CONNECT     = 0x10000003; // 無線アダプタ接続
	public final static int    EOS_DIRECT_CONNECT_CAMERA        = 0x10000004; // ダイレクト接続
	/**
	 * setOption switches on these values, so each must stay distinct.
	 */
	public final static int    EOS_OPTION_PRIVATE_EVENT         = 0x10008929; // プライベートイベント有効化
	
	private static int      sWirelessConnect = 0;	// EOS_WIRELESS_ADAPTER_CONNECTの設定値を持ち回す
	/**
	 * False by default, so the history is recorded unless the direct-connect option is set.
	 */
	private static boolean  sIsDirectConnect = false;
	
	/**
	 * EOS_OPTION_LOG 時の inValue のキー
	 */
	public final static String LOG_OUTPUT_ON_OFF      = "LOG_OUTPUT_ON_OFF";
	public final static String LOG_OUTPUT_FORMAT      = "LOG_OUTPUT_FORMAT";
	public final static String LOG_OUTPUT_DIRECTION   = "LOG_OUTPUT_DIRECTION";
	public final static String LOG_OUTPUT_INIT        = "LOG_OUTPUT_INIT";
	
	// DetectCamera情報の記録内容
	public final static String EOS_DETECT_CAMERA_NAME = "EOS_DETECT_CAMERA_NAME";
	public final static String EOS_DETECT_CAMERA_MAC_ADDRESS = "EOS_DETECT_CAMERA_MAC_ADDRESS";
	public final static String EOS_DETECT_CAMERA_IP_ADDRESS = "EOS_DETECT_CAMERA_IP_ADDRESS";
	public final static String EOS_DETECT_CAMERA_NICK_NAME = "EOS_DETECT_CAMERA_NICK_NAME";
	/**
	 * Keys of each detected-camera map. PAREING holds a Boolean and the others hold SDK strings.
	 */
	public final static String EOS_DETECT_CAMERA_PAREING = "EOS_DETECT_CAMERA_PAREING";
	
	// 接続したカメラから生成するCameraHistory情報
	public final static String EOS_CONNECTED_CAMERA_NAME = "EOS_CONNECTED_CAMERA_NAME";
	public final static String EOS_CONNECTED_CAMERA_MAC_ADDRESS = "EOS_CONNECTED_CAMERA_MAC_ADDRESS";
	/**
	 * Keys of each history map. loadCameraHistoryList and saveCameraHistoryList convert them to
	 * and from the NAME, MACADDRESS and NICKNAME prefixes.
	 */
	public final static String EOS_CONNECTED_CAMERA_NICKNAME = "EOS_CONNECTED_CAMERA_NICKNAME";

	public final static int EOS_DISCONNECT_OPTION_NORMAL = 0;
	public final static int EOS_DISCONNECT_OPTION_CAMERA_WIRELESS_OFF = 1;

	//<< 例外文字列に関する定数 >>//
	public static final String DEF_DBGSTR__convert_UNKNOWNERROR =	"★ 例外を UNKNOWNERROR に変換 ★";
	public static final String DEF_DBGSTR__momikeshi =				"★ 例外を握りつぶし ★";
	public static final String DEF_DBGSTR__souteigai =				"★ 想定外の例外を捕捉 ★";
	
	//<< デバッグ関連の定数 >>//
	private static final boolean DEBUG_LOG_4_DC = true;
	
	//-<< 変数 >>-
	private static final EOSCore sInstance = new EOSCore();
	private Context mAppContext = null;
	
	private boolean mInitialized = false;
	
	/**
	 * Read and written from both the receiver callback and public calls.
	 */
	private AtomicBoolean mIsSearchCamera = new AtomicBoolean(false);
	
	private String mMobileDevName;
	private String mInitiatorGUID;
	
	private EOSCamera mConnectedCamera = null;
	
	/**
	 * Serves both as the history trim limit and as the highest key read at load.
	 */
	private final static int e_Max_Objects = 20;
	// 接続済のカメラの履歴（最大 20 件を保持）
	private List<Map<String, String>> mCameraHistoryList = new ArrayList<Map<String, String>>();
	
	/**
	 * The message what that EOSHandler dispatches and that terminate removes from the queue.
	 */
	private final static int EVENT_PTP_REQUEST_GETEVENT = 0xC101;

	private Handler mHandler;
	private Runnable mIdle;
	private List<Map<String, Object>> mDetectCameraList;

	private WifiStateChangedReceiver mWiFiReceiver;

	/**
	 * True only while the SDK UPnP detector has been started and not yet stopped.
	 */
	private AtomicBoolean mFindCamera = new AtomicBoolean(false);
	
	static class WifiStateChangedReceiver extends BroadcastReceiver {
		public boolean mIsConnected = false;
		public boolean mIsWiFiEnabledNow = false;
		private Object mCallbackListener = null;
		/**
		 * Network-state broadcasts update the connected flag, and Wi-Fi-state broadcasts update
		 * the enabled flag. A missing state extra counts as disabled. After either update the core
		 * re-evaluates detection, unless terminate has detached it.
		 */
		@Override
	    public void onReceive(Context context, Intent intent) {
			// Wifiの状態を取得
			String action = intent.getAction();
			
			if (action.equalsIgnoreCase(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				NetworkInfo networkInfo = (NetworkInfo)intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				mIsConnected = networkInfo.isConnected();
				if(mCallbackListener != null)
					((EOSCore)mCallbackListener).wifiStatusChnaged();
			}else if(action.equalsIgnoreCase(WifiManager.WIFI_STATE_CHANGED_ACTION)){
				mIsWiFiEnabledNow = (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED)==WifiManager.WIFI_STATE_ENABLED);
				if(mCallbackListener != null)
					((EOSCore)mCallbackListener).wifiStatusChnaged();
			}
		}

		/**
		 * Both flags start false, so this stays false until both kinds of broadcast have arrived.
		 */
		public boolean isConnected() {
			return (mIsConnected && mIsWiFiEnabledNow);
		}

		public void setCallbackListener(EOSCore eosCore) {
			this.mCallbackListener = eosCore;
		}
	};
	
	static class EOSHandler extends Handler {
		WeakReference<EOSCore> mEosCore;
		
		/**
		 * Runs on the main looper, so SDK requests are handled on the same thread as the idle
		 * tick. The core is held through a weak reference.
		 */
		EOSHandler(EOSCore instance) {
			super(Looper.getMainLooper());
			mEosCore = new WeakReference<EOSCore>(instance);
		}
		@Override
		public void handleMessage(Message msg) {
			int		camera;
			int		inIsShutDown;
			switch (msg.what) {
			case EVENT_PTP_REQUEST_GETEVENT:
				// arg1 holds the camera ref, and a ref of 0 is ignored. A nonzero arg2 asks for a
				// shutdown, and 0 asks for an event poll.
				camera = msg.arg1;
				if (camera != 0) {
					EOSCore core = mEosCore.get();
					inIsShutDown = msg.arg2;

					if (inIsShutDown != 0)
						core.requestShutDown(camera);
					else
						core.requestEvent(camera);
				}
				break;
			}
		}
	}
}
