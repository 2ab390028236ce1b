/*
 * Turns the camera Wi-Fi details read over NFC into a saved phone network and joins it on a
 * background AsyncTask. startWifiConnection fetches the WifiManager and runs
 * AsycWifiConnectionTask, which asks the UI through i_wifiConnectionCallback to show dialogs and
 * progress, waits on named manual-reset events, saves the camera network through
 * setWifiInfo2Device and setWifiConfig, then enables it and reassociates. Progress and errors are
 * shared through the static TouchConnectionStatus fields wifiStatus and errorcode. stopTask
 * releases the timed waits, and finishWiFiAction also removes the added network and re-enables
 * every saved one.
 */
package jp.co.fenrovex.ic.camcomapp.cw.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import jp.co.fenrovex.ic.camcomapp.cw.nfc.NDEFData4CW;
import jp.co.fenrovex.ic.camcomapp.cw.nfc.NDEFData4CW.cRecord1st;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo.TouchConnectionStatus;

//****************************************************************
//
//				WifiConnectionManager Class
//
//****************************************************************

public class WifiConnectionManager {
	final private static String TAG = "WifiConnectionManager";

	/**
	 * Progress codes 0 to 3 have no case of their own in onProgressUpdate, so they fall to the
	 * default branch and reach updateNwProgressDialog; doInBackground publishes 0 and 1 this way.
	 */
	final public static int SEARCH4NETWORK = 0;
	final public static int CONNECTING2NEWTWORK = 1;
	final public static int CONNECTIONG2CAMERA = 2;
	final public static int CONNECTED2CAMERA = 3;

	/**
	 * Read once when the class loads; it gates every log call here.
	 */
	final private static Boolean DEBUG = CmnUtil.getLogStatus();
	/**
	 * Codes 4 to 8 each select one dedicated callback in onProgressUpdate.
	 */
	final public static int WIFI_ON = 4;
	final public static int TIMER_START = 5;
	/**
	 * Created on the first getInstance call and then shared by every caller, so mWificonf and the
	 * task persist across screens.
	 */
	private static WifiConnectionManager instance = null;
	final public static int WIFI_CHANGE = 6;
	final public static int SHOW_ERR_DIALOG = 7;
	final public static int SHOW_NW_DIALOG = 8;

	private WifiManager mWm;
	private WifiConfiguration mWificonf;
	/**
	 * A new task is built only when none is held; stopWifiConnectionTask and finishWiFiAction
	 * clear it so the next start builds a fresh one.
	 */
	private AsycWifiConnectionTask mWifiConnectionTask;
	/**
	 * Set only by startWifiConnection, so enableAllConfigureNetworks, disableAllConfigureNetworks,
	 * isValidCamSsid, setWifiConfig and clearWifiConfig all need that call first or they
	 * dereference null.
	 */
	Context mContext;

	public interface i_wifiConnectionCallback {
		void showWifiOnDialog();

		void startTimer();

		void showWifiChangeToast();

		void showConnectionErrDialog(TouchConnectionStatus.ErrorCode errorcode);

		void showNwProgressDialog();

		void updateNwProgressDialog(int mobjectIdx);
	}

	private WifiConnectionManager() {
		mWm = null;
		mWificonf = null;
		mWifiConnectionTask = null;
		mContext = null;
	}

	public static WifiConnectionManager getInstance() {
		if (instance == null) {
			instance = new WifiConnectionManager();
		}
		return instance;
	}

	// *****************************************************************
	//
	// execute Wifi Connection Task
	//
	// *****************************************************************
	public boolean startWifiConnection(Context context,
			i_wifiConnectionCallback wifiProgressCallback) {
		boolean bAsync = false;
		// Marked PROCESSING up front; it becomes ERROR when no WifiManager exists, and the task
		// later moves it to SUCCESS.
		TouchConnectionStatus.wifiStatus = TouchConnectionStatus.Status.PROCESSING;

		mContext = context;
		// WifiManagerを取得
		mWm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (mWm == null) {
			TouchConnectionStatus.wifiStatus = TouchConnectionStatus.Status.ERROR;
			TouchConnectionStatus.errorcode = TouchConnectionStatus.ErrorCode.WIFI_FAILED_GET_WIFI_MANAGER;
			bAsync = false;
		} else {
			if (mWifiConnectionTask == null) {
				mWifiConnectionTask = new AsycWifiConnectionTask(mWm,
						wifiProgressCallback);
			}
			// Returns at once; the outcome arrives later through the callbacks and
			// TouchConnectionStatus, not through this return value.
			mWifiConnectionTask.execute();
			bAsync = true;
		}
		return bAsync;
	}

	// *****************************************************************
	//
	// Configure起動
	//
	// *****************************************************************
	public void enableAllConfigureNetworks() {
		// This local shadows the field, so the method still works after finishWiFiAction has
		// nulled the field.
		WifiManager mWm = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		if (mWm != null) {
			List<WifiConfiguration> wiconArray = mWm.getConfiguredNetworks();
			if (wiconArray != null) {
				for (int i = 0; i < wiconArray.size(); i++) {
					// Passing false leaves the other networks enabled, so each saved network is
					// re-enabled in turn.
					mWm.enableNetwork(wiconArray.get(i).networkId, false);
				}
			}
		}
	}

	// *****************************************************************
	//
	// Configure停止
	//
	// *****************************************************************
	public void disableAllConfigureNetworks() {
		WifiManager mWm = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		if (mWm != null) {
			List<WifiConfiguration> wiconArray = mWm.getConfiguredNetworks();
			if (wiconArray != null) {
				for (int i = 0; i < wiconArray.size(); i++) {
					// This disables every saved network, including a camera network just added by
					// setWifiConfig; validateWifiInfoFromNfc later re-enables that one alone.
					mWm.disableNetwork(wiconArray.get(i).networkId);
				}
			}
		}
	}

	// *****************************************************************
	//
	// 接続WiFi の SSIDを取得してカメラのもであるか比較
	//
	// *****************************************************************
	public boolean isValidCamSsid() {
		boolean bcompare = false;
		WifiManager mWm = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		if ((mWm != null)
				&& (mWm.isWifiEnabled() && (NDEFData4CW.getInstance() != null))) {
			// The connected SSID is compared in quoted form, so a camera SSID of CAM01 must match
			// the text "CAM01" with its quote marks. Without Wi-Fi enabled or without NFC data the
			// result stays false.
			if (mWm.getConnectionInfo().getSSID()
					.equals("\""
							+ NDEFData4CW.getInstance().getRecord1st()
									.getCameraSSID() + "\"")) {
				bcompare = true;
			} else {
				bcompare = false;
			}
		}
		return bcompare;
	}

	// *****************************************************************
	//
	// WiFi Configuration を設定する
	//
	// *****************************************************************
	public WifiConfiguration setWifiConfig(String ssid, String networkkey,
			String bssid) {
		WifiConfiguration ret = null;
		WifiConfiguration _existwificonf;
		WifiManager mWm = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		if (mWm != null) {
			_existwificonf = isExistSameSSIDInConfigureNetworks(mWm, ssid,
					bssid);
			if (_existwificonf != null) {
				// Any entry with the same SSID and BSSID is removed first, so only the newly built
				// entry remains for that pair.
				mWm.removeNetwork(_existwificonf.networkId);
			}

			mWificonf = makeWifiConfig(ssid, networkkey, bssid);
			// addNetwork returns -1 on failure, which makes this method return null and leaves
			// mWificonf holding the unsaved config.
			mWificonf.networkId = mWm.addNetwork(mWificonf);
			mWm.saveConfiguration();
			if (mWificonf.networkId >= 0) {
				ret = mWificonf;
			} else {
				ret = null;
			}
		}
		return ret;
	}

	/**
	 * stopTask only releases the timed waits; the background work keeps running until it reaches
	 * its next cancel check.
	 */
	public void stopWifiConnectionTask() {
		if (mWifiConnectionTask != null) {
			mWifiConnectionTask.stopTask();
			mWifiConnectionTask = null;
		}
	}

	// *****************************************************************
	//
	// WifiConf情報をクリアする
	//
	// *****************************************************************
	public void clearWifiConfig() {
		// Uses the mWm field, which startWifiConnection sets before any network is added.
		if (mWificonf != null) {
			mWm.removeNetwork(mWificonf.networkId);
			mWm.saveConfiguration();
			mWificonf = null;
		}
		enableAllConfigureNetworks();
	}

	// *****************************************************************
	//
	// Wi-Fi接続を終了する
	//
	// *****************************************************************
	public void finishWiFiAction() {
		if (mWifiConnectionTask != null) {
			mWifiConnectionTask.stopTask();
			mWifiConnectionTask = null;
		}

		// WAITING means no connection was started or cleanup already ran, so the removal is
		// skipped; every call ends in WAITING.
		if (TouchConnectionStatus.wifiStatus != TouchConnectionStatus.Status.WAITING) {
			clearWifiConfig();
			if (mWm != null) {
				mWm = null;
			}
		}
		TouchConnectionStatus.wifiStatus = TouchConnectionStatus.Status.WAITING;
	}

	// *****************************************************************
	//
	// WifiConfiguration を作成 (x8作成)
	//
	// *****************************************************************
	private WifiConfiguration makeWifiConfig(String ssid, String networkkey,
			String bssid) {
		// The loop appends eight copies of the key, so an 8-character key becomes 64 characters.
		String networkKey_x64 = "";

		WifiConfiguration config = new WifiConfiguration();

		// パスキーを8回繰り返して延長
		for (int i = 0; i < 8; i++) {
			networkKey_x64 += networkkey;
		}
		if (DEBUG) {
			Log.w(TAG, "networkKey_x64 length: " + networkKey_x64.length());
		}

		// WifiConfiguration takes a plain SSID wrapped in double quotes, the same form
		// isExistSameSSIDInConfigureNetworks searches for.
		config.SSID = "\"" + ssid + "\"";
		config.preSharedKey = networkKey_x64;
		config.BSSID = bssid;

		// Every listed group and pairwise cipher is allowed, with WPA and RSN protocols and
		// WPA-PSK key management, so the camera can use any of them.
		config.allowedGroupCiphers.set(
				android.net.wifi.WifiConfiguration.GroupCipher.WEP40, true);
		config.allowedGroupCiphers.set(
				android.net.wifi.WifiConfiguration.GroupCipher.WEP104, true);
		config.allowedGroupCiphers.set(
				android.net.wifi.WifiConfiguration.GroupCipher.TKIP, true);
		config.allowedGroupCiphers.set(
				android.net.wifi.WifiConfiguration.GroupCipher.CCMP, true);

		config.allowedPairwiseCiphers.set(
				android.net.wifi.WifiConfiguration.PairwiseCipher.TKIP, true);
		config.allowedPairwiseCiphers.set(
				android.net.wifi.WifiConfiguration.PairwiseCipher.CCMP, true);

		config.allowedProtocols
				.set(android.net.wifi.WifiConfiguration.Protocol.WPA);
		config.allowedProtocols
				.set(android.net.wifi.WifiConfiguration.Protocol.RSN);

		config.allowedKeyManagement
				.set(android.net.wifi.WifiConfiguration.KeyMgmt.WPA_PSK);

		return config;
	}

	// *****************************************************************
	//
	// 同じSSID/BSSIDの設定済みネットワークを検索
	//
	// *****************************************************************
	private WifiConfiguration isExistSameSSIDInConfigureNetworks(
			WifiManager wm, String ssid, String bssid) {
		List<WifiConfiguration> wiconArray;
		wiconArray = wm.getConfiguredNetworks();
		if (wiconArray != null) {
			for (int i = 0; i < wiconArray.size(); i++) {
				if (wiconArray.get(i).SSID != null) {
					// Entries with a null SSID or BSSID are skipped; the first entry matching both
					// the quoted SSID and the BSSID is returned.
					if (wiconArray.get(i).SSID.equals("\"" + ssid + "\"")) {
						if (wiconArray.get(i).BSSID != null) {
							if (wiconArray.get(i).BSSID.equals(bssid)) {
								return wiconArray.get(i);
							}
						}
					}
				}
			}
			return null;
		}
		return null;
	}

	// *****************************************************************
	//
	// BSSID取得
	//
	// *****************************************************************
	private String getBSSIDString(String cameraID_MACADDR) {
		StringBuffer _bssidBuf = new StringBuffer();

		// Splits the string into two-character pairs joined by colons: "001122AABBCC" becomes
		// "00:11:22:AA:BB:CC". An odd trailing character is dropped, and an input shorter than two
		// characters leaves the buffer empty, so deleteCharAt(-1) throws.
		for (int i = 0; i < cameraID_MACADDR.length() / 2; i++) {
			_bssidBuf.append(cameraID_MACADDR.substring(i * 2, i * 2 + 2)
					+ ":");
		}
		_bssidBuf.deleteCharAt(_bssidBuf.length() - 1);
		return _bssidBuf.toString();
	}

	// *****************************************************************
	//
	// Dev に WiFi接続情報を設定
	//
	// *****************************************************************
	private boolean setWifiInfo2Device(WifiConfiguration wifiConf) {
		WifiConfiguration ret = null;
		boolean bret = true;
		String ssid;
		String key;
		String macaddr;

		// The SSID, key and BSSID all come from the first NFC record, so doInBackground checks
		// that record for null before calling this.
		ssid = NDEFData4CW.getInstance().getRecord1st().getCameraSSID();
		key = NDEFData4CW.getInstance().getRecord1st().getCameraWiFiNKEY();
		macaddr = getBSSIDString(NDEFData4CW.getInstance().getRecord1st()
				.getCameraID_MACADDR());
		ret = setWifiConfig(ssid, key, macaddr);
		// Enabling and then disabling every network leaves all saved networks disabled, whatever
		// setWifiConfig returned.
		enableAllConfigureNetworks();
		disableAllConfigureNetworks();

		if (ret == null) {
			TouchConnectionStatus.wifiStatus = TouchConnectionStatus.Status.ERROR;
			TouchConnectionStatus.errorcode = TouchConnectionStatus.ErrorCode.WIFI_FAILED_SET_CONGFIG;
			bret = false;
		} else {
			bret = true;
		}
		return bret;
	}

	// *****************************************************************
	//
	// 手動でキャンセルしてない場合の Device と WiFi接続開始
	//
	// *****************************************************************
	private boolean validateWifiInfoFromNfc(WifiManager mWm) {
		boolean bret = true;
		// Passing true disables every other network, so the phone can only join the camera;
		// reassociate then forces the join attempt.
		if (!mWm.enableNetwork(mWificonf.networkId, true)) {
			// A CANCEL status is kept, so a user cancel is never reported as a configuration
			// error.
			if (TouchConnectionStatus.wifiStatus != TouchConnectionStatus.Status.CANCEL) {
				TouchConnectionStatus.wifiStatus = TouchConnectionStatus.Status.ERROR;
				TouchConnectionStatus.errorcode = TouchConnectionStatus.ErrorCode.WIFI_FAILED_SET_CONGFIG;
			}
			bret = false;
		} else {
			mWm.reassociate();
		}
		return bret;
	}

	// *****************************************************************
	//
	// 進捗画面キャンセルボタン状態のチェック
	//
	// *****************************************************************
	private boolean isClickedCancelButtonAtNwProgressDialog() {

		boolean bret = false;
		if (TouchConnectionStatus.wifiStatus == TouchConnectionStatus.Status.CANCEL) {
			bret = true;
		} else {
			bret = false;
		}
		return bret;
	}

	// Wi-Fi接続タスク
	private class AsycWifiConnectionTask extends AsyncTask<Object, Object, Object> {
		/**
		 * Events are looked up by name in a shared instance, so stopTask and outside code can
		 * release waits that doInBackground blocks on.
		 */
		private MyManualResetEventWithName m_mreName = MyManualResetEventWithName.getInstance();
		private WifiManager m_wm = null;
		private i_wifiConnectionCallback m_wifiConnectionTaskCallback;
		private NDEFData4CW ndefData4CW = NDEFData4CW.getInstance();
		private int ENABLE_WIFI_INTERVAL = 500;

		//コンストラクタ
		public AsycWifiConnectionTask(WifiManager wm, i_wifiConnectionCallback wifiConnectionTaskCallback) {
			this.m_wm = wm;
			this.m_wifiConnectionTaskCallback = wifiConnectionTaskCallback;
		}

		// 待機イベントをリセット
		@Override
		public void onPreExecute() {
			// onPreExecute runs on the UI thread before doInBackground, so all three events are
			// unset before any wait starts.
			m_mreName.reset("WaitForWiFiEnablingEvent");
			m_mreName.reset("WaitForWiFiEnableNetworkEvent");
			m_mreName.reset("WaitForWifiOn");
		}

		// 非同期処理するメソッド
		@Override
		protected Object doInBackground(Object... params)
		{
			// Without a first NFC record there is nothing to connect to, so the task ends quietly.
			if(ndefData4CW.getRecord1st() == null) return null;

			//WiFiホットスポットがオンでなければオンに
			if(!m_wm.isWifiEnabled()) {
				//Wifiオンダイアログ表示
				publishProgress(WifiConnectionManager.WIFI_ON);

				//ダイアログの応答を待機
				m_mreName.waitOne("WaitForWifiOn");
				// After the Wi-Fi dialog, an NFC status of WAITING ends the task; stopTask does
				// not set WaitForWifiOn, so this wait ends only when that event is set elsewhere.
				if (TouchConnectionStatus.nfcStatus == TouchConnectionStatus.Status.WAITING) {
					return null;
				}
			}

			//タイマーを設定
			publishProgress(WifiConnectionManager.TIMER_START);

			//進捗画面を開く
			publishProgress(WifiConnectionManager.SHOW_NW_DIALOG);

			// Polls in 500 ms waits: the loop ends when stopTask sets the event or the adapter
			// reports WIFI_STATE_ENABLED.
			if(!m_wm.isWifiEnabled()) {
				// Wi-Fiが有効になるか、イベントが解除されるまで待機
				while (true) {
					if (m_mreName.waitOne("WaitForWiFiEnablingEvent",ENABLE_WIFI_INTERVAL))
						break;
					if (m_wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED)
						break;
				}
			}

			if(!isClickedCancelButtonAtNwProgressDialog()) {

				//Search for a network
				publishProgress(0);
				// The phone's current SSID is compared with the NFC SSID so that the user is told
				// before the phone leaves another network.
				String _nowSsid = CmnUtil.getSsid();

				// NFCから読み取ったSSIDを取得 ******************
				cRecord1st _record1st = ndefData4CW.getRecord1st();
				if(_record1st == null)
					return null;
				String _nfcSsid = _record1st.getCameraSSID();

				if(_nowSsid != "" && !_nowSsid.equals(_nfcSsid)) {
					publishProgress(WifiConnectionManager.WIFI_CHANGE);
				}

				// setWifiInfo2Device ignores its argument and rebuilds the config from the NFC
				// record; on failure the error dialog shows only if the user has not cancelled.
				if(!setWifiInfo2Device(mWificonf)){
					if(!isClickedCancelButtonAtNwProgressDialog()) {
						publishProgress(WifiConnectionManager.SHOW_ERR_DIALOG);
					}

				} else {// Associate/Handshake wait (2段階目)
					// The record is fetched again because the NFC data may have been cleared
					// during the earlier waits.
					_record1st = ndefData4CW.getRecord1st();
					if(_record1st == null)
						return null;

					int _cameraApWaitTime = _record1st.getCameraApWaitTime();
					if (DEBUG) {
						Log.w(TAG, "_cameraApWaitTime: " + _cameraApWaitTime);
					}
					// Waits for the camera's access point wait time unless stopTask sets the event
					// first; the result is ignored and the cancel check below decides.
					m_mreName.waitOne("WaitForWiFiEnableNetworkEvent",_cameraApWaitTime);

					if (!isClickedCancelButtonAtNwProgressDialog()) {
						// If the phone already reports the camera SSID, enabling is skipped and
						// the task goes straight to the scan and SUCCESS.
						if (!CmnUtil.getSsid().equals(_nfcSsid)) {
							//connecting to a new state(1段階目;認証・ Handshake to connect)
							publishProgress(1);
							if(!validateWifiInfoFromNfc(m_wm)){
								if(!isClickedCancelButtonAtNwProgressDialog()){
									publishProgress(WifiConnectionManager.SHOW_ERR_DIALOG);
								}
								return null; // finish
							}
						}

						//スキャン開始
						m_wm.startScan();
						// SUCCESS is only set on this path; each failure path leaves ERROR or
						// CANCEL in wifiStatus.
						TouchConnectionStatus.wifiStatus = TouchConnectionStatus.Status.SUCCESS;
					}
				}
			}
			return null;
		}
		// 進捗度表示
		@Override
		protected void onProgressUpdate(Object... values)
		{
			if(DEBUG) Log.v(TAG, "onProgressUpdate:" + (Integer)values[0]);
			// values[0] is always an Integer from publishProgress; unnamed values go to
			// updateNwProgressDialog as the step index.
			switch((Integer)values[0]) {
				case WifiConnectionManager.WIFI_ON:
					//Wifiオンダイアログ
					m_wifiConnectionTaskCallback.showWifiOnDialog();
					break;
				case WifiConnectionManager.TIMER_START:
					//タイマー開始
					m_wifiConnectionTaskCallback.startTimer();
					break;
				case WifiConnectionManager.WIFI_CHANGE:
					//Wi-Fi変更告知表示
					m_wifiConnectionTaskCallback.showWifiChangeToast();
					break;
				case WifiConnectionManager.SHOW_ERR_DIALOG:
					// ダイアログ表示処理
					m_wifiConnectionTaskCallback.showConnectionErrDialog(TouchConnectionStatus.errorcode);
					break;
				case WifiConnectionManager.SHOW_NW_DIALOG:
					//進捗ダイアログ表示
					m_wifiConnectionTaskCallback.showNwProgressDialog();
					break;
				default:
					m_wifiConnectionTaskCallback.updateNwProgressDialog((Integer)values[0]);
					break;
			}
		}

		// 後処理
		@Override
		protected void onPostExecute(Object result)
		{
			if(DEBUG) Log.v(TAG,"----- Task finished -----");
		}

		/**
		 * Sets the two timed-wait events but not WaitForWifiOn, and does not cancel the AsyncTask
		 * itself.
		 */
		public void stopTask() {
			if (DEBUG) {
				Log.e(TAG, "AsycWifiConnectionTask -　Stop");
			}
			//待機中のイベントを解除
			if(DEBUG)Log.v(TAG, "Wifi Task --- stopTask");
			m_mreName.set("WaitForWiFiEnablingEvent");
			m_mreName.set("WaitForWiFiEnableNetworkEvent");
		}
	} // Wi-Fi接続タスク終了

}
