/*
 * Static helper used across the app: it stores user settings in the default SharedPreferences,
 * keeps process-wide state in static fields behind plain getters and setters, and offers file,
 * network, text and display utilities. Some setters also drive ImageLinkUtil (setAppStatus,
 * setDuringPush), so flipping those flags activates the service or signals camera readiness. Save
 * results are tallied through setTotalSaveCount and updateErrorSaveCount, then showSaveEnd picks a
 * message from the counts and resets them. setHostData must run before getHostData, which
 * otherwise returns null. No static field is synchronized; only blockCameraStatus is volatile.
 */
package jp.co.fenrovex.ic.camcomapp.cw.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Message;
import android.os.Messenger;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.channels.FileChannel;
import java.util.Enumeration;
import java.util.UUID;

import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraStatusType;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataDefine;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataType;
import jp.co.fenrovex.ic.camcomapp.cw.service.ImageLinkUtil;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestCommand;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestManager;
import jp.co.fenrovex.ic.camcomapp.cw.ui.activity.R;
import jp.co.fenrovex.ic.camcomapp.cw.ui.activity.SplashActivity;
import jp.co.fenrovex.ic.camcomapp.cw.util.DialogManager.DialogResult;

/**
 *  共通処理
 *
 */
public class CmnUtil {

	private static String TAG = "CmnUtil";

	// 半角英数字記号
	private static final String filterRegexAlphaNumberSign = "^[\\u0020-\\u007E]+$";

	/**
	 * KEY
	 */
	private static String KEY = "UUIDkey";

	/**
	 * DEF_String
	 */
	private static String DEF_String = null;

	// ログレベル:true: ログ有効
	private static boolean DEBUG = false;

	/**
	 * Private constructor so the class is never instantiated; every member is static.
	 */
	private CmnUtil() {
	}

	/**
	 * Sets DEBUG to false whatever context is passed, so every Log call guarded by DEBUG stays
	 * silent.
	 */
	public static void setDebug(Context appContext) {
		DEBUG = false;
	}

	public static boolean getLogStatus() {
		return DEBUG;
	}

	/**
	 * 利用規約への同意状態を返す。
	 * 利用規約に同意済みの場合はtrueを返す。
	 * @param context アプリケーションコンテキスト
	 * @return 同意済みの場合は<code>true</code>、未同意の場合は<code>false</code>
	 */
	public static boolean getAgreeEula(Context context) {
		// All preference helpers share this default preferences file; an absent AGREE_EULA_KEY
		// reads as false, meaning not yet agreed.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getBoolean(AGREE_EULA_KEY, false);
	}

	/**
	 * 利用規約への同意状態を保存する。
	 * @param context コンテキスト
	 * @param agree 同意済みの場合は<code>true</code>、未同意の場合は<code>false</code>
	 */
	public static void setAgreeEula(Context context, boolean agree) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sp.edit();
		editor.putBoolean(AGREE_EULA_KEY, agree);
		// commit writes synchronously and its boolean result is ignored, so the value is on disk
		// before this returns or the failure goes unnoticed.
		editor.commit();
	}

	/**
	 * 前回起動時のバージョンコードを返す。
	 * @param context アプリケーションコンテキスト
	 * @return バージョンコード
	 */
	public static int getLastVersionCode(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns 0 when nothing was ever saved, so on a first launch any real version code
		// compares as newer.
		return sp.getInt(LAST_VERSIONCODE_KEY, 0);
	}

	/**
	 * バージョンコードを保存する。
	 * @param context コンテキスト
	 * @param versionCode バージョンコード
	 */
	public static void setLastVersionCode(Context context, int versionCode) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sp.edit();
		editor.putInt(LAST_VERSIONCODE_KEY, versionCode);
		editor.commit();
	}

	/**
	 * ニックネームを返す。
	 * @param context アプリケーションコンテキスト
	 * @return ニックネーム
	 */
	public static String getNickName(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns "" when never saved; isValidNicknameRegistered treats that as unregistered
		// because an empty string has no valid leading character.
		return sp.getString(NICKNAME_KEY, "");
	}

	/**
	 * ニックネームを保存する。
	 * @param context コンテキスト
	 * @param nickName ニックネームへの文字列
	 */
	public static void setNickName(Context context, String nickName) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sp.edit();
		editor.putString(NICKNAME_KEY, nickName);
		editor.commit();
	}

	/**
	 * Reads RESIZE_KEY as a string with "" as default; no method in this class writes that key.
	 */
	public static String getAppSetResize(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString(RESIZE_KEY, "");
	}

	/**
	 * @param context
	 * @return 保存されているフラグ値（<code>SAVE_CAMERAFLAG_CONNECT</code>等）、未保存の場合は<code>0</code>
	 */
	public static int getSaveCameraFlag(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// The stored int is a bit set of the SAVE_CAMERAFLAG_* values, e.g. 5 (1|4) means connect
		// and remote capture on, location recording off.
		return sp.getInt(SAVE_CAMERAFLAG_KEY, 0);
	}

	/**
	 * @param saveCameraFlag 保存するフラグ値（<code>SAVE_CAMERAFLAG_CONNECT</code>等）
	 */
	public static void setSaveCameraFlag(Context context, int saveCameraFlag) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sp.edit();
		editor.putInt(SAVE_CAMERAFLAG_KEY, saveCameraFlag);
		editor.commit();
	}
	
	/**
	 * 本アプリが 1301以降のカメラに接続したことがあるかどうかを返す。
	 * @param context アプリケーションコンテキスト
	 * @return 本アプリが 1301以降のカメラに接続したことがある場合は <code>true</code>、ない場合は <code>false</code>
	 */
	public static boolean getHasConnectedTo1301LaterModel(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// False until setHasConnectedTo1301LaterModel(true) has been committed.
		return sp.getBoolean(HASCONNECTEDTO1301_PREF_KEY, false);
	}

	/**
	 * 本アプリが 1301以降のカメラに接続したことがあるかどうかを保存する。
	 * @param context コンテキスト
	 * @param hasConnected 本アプリが 1301以降のカメラに接続したことがある場合は <code>true</code>、ない場合は <code>false</code>
	 */
	public static void setHasConnectedTo1301LaterModel(Context context, boolean hasConnected) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sp.edit();
		editor.putBoolean(HASCONNECTEDTO1301_PREF_KEY, hasConnected);
		editor.commit();
	}
	
	/**
	 *  GPSログ取得開始時の注意喚起メッセージを表示するかどうかを返す。
	 * @param context アプリケーションコンテキスト
	 * @return GPSログ取得開始時の注意喚起メッセージを表示しないようにしている場合は <code>true</code>、表示する場合は <code>false</code>
	 */
	public static boolean getStartLogNodisplay(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Default false means the start-of-logging reminder is shown until the user opts out.
		return sp.getBoolean(LOG_START_NODISPLAY_KEY, false);
	}
	
	/**
	 * GPSログ取得開始時の注意喚起メッセージを表示するかどうかを保存する。
	 * @param context コンテキスト
	 * @param logNodisplay GPSログ取得開始時の注意喚起メッセージを表示しないようにしている場合は <code>true</code>、表示する場合は <code>false</code>
	 */
	public static void setStartLogNodisplay(Context context, boolean logNodisplay) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sp.edit();
		editor.putBoolean(LOG_START_NODISPLAY_KEY, logNodisplay);
		editor.commit();
	}
	
	/**
	 *  GPSログ取得終了時の注意喚起メッセージを表示するかどうかを返す。
	 * @param context アプリケーションコンテキスト
	 * @return GPSログ取得終了時の注意喚起メッセージを表示しないようにしている場合は <code>true</code>、表示する場合は <code>false</code>
	 */
	public static boolean getStopLogNodisplay(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Default false means the end-of-logging reminder is shown until the user opts out.
		return sp.getBoolean(LOG_STOP_NODISPLAY_KEY, false);
	}
	
	/**
	 * GPSログ取得終了時の注意喚起メッセージを表示するかどうかを保存する。
	 * @param context コンテキスト
	 * @param logNodisplay GPSログ取得終了時の注意喚起メッセージを表示しないようにしている場合は <code>true</code>、表示する場合は <code>false</code>
	 */
	public static void setStopLogNodisplay(Context context, boolean logNodisplay) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sp.edit();
		editor.putBoolean(LOG_STOP_NODISPLAY_KEY, logNodisplay);
		editor.commit();
	}

	/**
	 * Holds whatever setContext last received, apart from mApplicationContext; it stays null until
	 * set.
	 */
	private static Context mContext;
	public static Context getContext() {
		return mContext;
	}
	public static void setContext(Context ctx) {
		mContext = ctx;
	}

	private static String cameraName = "";
	public static String getCameraName() {
		return cameraName;
	}
	public static void setCameraName(String cameraNm) {
		cameraName = cameraNm;
	}

	/**
	 * Singletons captured once at class load; showMessage reads cameraInfo for the device name and
	 * getResizeString reads cmnInfo.
	 */
	private static CmnInfo cmnInfo = CmnInfo.getInstance();
	private static CameraInfo cameraInfo = CameraInfo.getInstance();

	/**
	 * Starts true, so the app counts as active until setAppStatus(false) is called.
	 */
	private static boolean appStatus = true;
	public static boolean getAppStatus(){
		return appStatus;
	}
	/**
	 * Forwards to ImageLinkUtil on every call, even when the value does not change.
	 */
	public static void setAppStatus(boolean status){
		appStatus = status;
		if(appStatus){
			ImageLinkUtil.onActivate();
		}else{
			ImageLinkUtil.onDeactivate();
		}
	}

	/**
	 * volatile so a write on one thread is visible to readers on others; showSaveEnd clears it
	 * when no result message has to be shown.
	 */
	private static volatile boolean blockCameraStatus = false;
	public static boolean getBlockCameraStatus(){
		return blockCameraStatus;
	}
	public static void setBlockCameraStatus(boolean status){
		if(DEBUG) Log.v(TAG, "setBlockCameraStatus("+status+")");
		blockCameraStatus = status;
	}

	private static boolean settingStatus = false;
	public static boolean getSettingStatus() {
		return settingStatus;
	}
	public static void setSettingStatus(boolean status) {
		settingStatus = status;
	}

	// 一枚取り込みフラグ
	private static boolean pullSingleFlg = true;
	public static boolean getPullSingleFlag(){
		return pullSingleFlg;
	}
	public static void setPullSingleFlag(boolean status){
		pullSingleFlg = status;
	}

	// トースト表示中のメッセージ
	private static long saveToastMillis = 0;
	/**
	 * saveToastStr and saveToastMillis hold the text and time of the last toast actually shown,
	 * which showToast uses to drop repeats.
	 */
	private static String saveToastStr = "";
	// 同一トーストの表示間隔(ミリ秒)
	public static final long TOAST_INTERVAL_MILLIS = 5000;

	// エラー発生回数のカウント
	private static int errorSaveCount = 0;
	/**
	 * totalSaveCount is set from outside via setTotalSaveCount while errorSaveCount is only
	 * incremented by updateErrorSaveCount; resetSaveCount zeroes both.
	 */
	private static int totalSaveCount = 0;

	// 自動取り込み保存フラグ
	private static boolean pullSave = true;
	public static boolean getPullSave(){
		return pullSave;
	}
	public static void setPullSave(boolean status){
		pullSave = status;
	}

	// 自動取り込みサイズ
	private static int pullResize = 0;
	public static int getPullResize() {
		return pullResize;
	}
	public static void setPullResize(int resize) {
		pullResize = resize;
	}

	// PUSH取り込み中フラグ
	private static boolean duringPush = false;
	public static boolean getDuringPush(){
		return duringPush;
	}
	/**
	 * false reports the camera ready, true reports it busy, to ImageLinkUtil on every call.
	 */
	public static void setDuringPush(boolean during){
		duringPush = during;
		if(!duringPush){
			ImageLinkUtil.onCameraReady();
		}else{
			ImageLinkUtil.onCameraBusy();
		}
	}

	// PUSH中のインデックス
	private static int pushIndex = 0;
	public static int getPushIndex(){
		return pushIndex;
	}
	public static void setPushIndex(int index){
		pushIndex = index;
	}

	// PUSH中の進捗
	private static int pushProgress = 0;
	public static int getPushProgress() {
		return pushProgress;
	}
	public static void setPushProgress(int progress) {
		pushProgress = progress;
	}

	// PUSH中のパス
	private static String pushPath = null;
	public static String getPushPath(){
		return pushPath;
	}
	public static void setPushPath(String path){
		pushPath = path;
	}

	//SAVE中に保存領域に書き込めない場合のフラグ
	private static boolean noSave = false;
	public static boolean getNoSave(){
		return noSave;
	}
	public static void setNoSave(boolean status){
		noSave = status;
	}

	//SAVE中に保存領域の空き容量がない場合のフラグ
	private static boolean noStorage = false;
	public static boolean getNoStorage(){
		return noStorage;
	}
	public static void setNoStorage(boolean status){
		noStorage = status;
	}

	//SAVE中のフォルダ作成失敗フラグ
	private static boolean noSaveChange = false;
	/**
	 * Raised by existsDirectory whenever a save folder had to be created.
	 */
	public static boolean getNoSaveChange() { return noSaveChange; }
	public static void setNoSaveChange(boolean status) { noSaveChange = status; }

	// サムネイルフラグ
	private static boolean thmFlg = false;
	public static boolean getThmFlag(){
		return thmFlg;
	}
	public static void setThmFlag(boolean status){
		thmFlg = status;
	}

	//SharedPreferencesキー
	private static final String SAVE_CAMERAFLAG_KEY = "SaveCameraFlag";
	private static final String HASCONNECTEDTO1301_PREF_KEY = "HasConnectedTo1301Model";
	private static final String AGREE_EULA_KEY = "AgreeEula";
	private static final String LAST_VERSIONCODE_KEY = "LastVersionCode";
	private static final String LOG_START_NODISPLAY_KEY = "LogStartNodisplay";
	private static final String LOG_STOP_NODISPLAY_KEY = "LogStopNodisplay";
	/**
	 * Preference keys above are private; these three are public so other classes can use the same
	 * names.
	 */
	public static final String NICKNAME_KEY = "NickName";
	public static final String RESIZE_KEY = "Resize";
	public static final String VERSION_KEY = "Version";
	//デフォルトニックネーム
	public static final String NICKNAME = "Canon CW";
	// 「カメラと接続」するか
	public static final int SAVE_CAMERAFLAG_CONNECT = 1;
	// 「カメラが接続中に位置情報記録」するか
	public static final int SAVE_CAMERAFLAG_LOCATION = 2;
	// 「リモートキャプチャ機能」使用するか
	public static final int SAVE_CAMERAFLAG_REMOTE_CAPTURE = 4;

	/**
	 * Public string constants with no other use in this class.
	 */
	public static final String FROM_SEARCH_ACTIVITY = "FROM_SEARCH_ACTIVITY";
	public static final String PUSH_WAIT_ACTIVITY = "PUSH_WAIT_ACTIVITY";

	// 最後に取得したログNo
	private static final String LAST_LOG_NO_KEY = "LastLogNo";
    // メッセージ表示用ダイアログ
    private static DialogManager mMessageDlg = null;

	// サーチ画面上のダイアログ
	private static DialogManager mDialogOnSearchSurface = null;

	// GpsLoggerServiceと通信するためのメッセンジャー
	private static Messenger mGpsLogerServiceMessenger = null;

	// GPS操作中フラグ
	private static boolean gpsOperatingFlg = false;

	// GPSログ取得中フラグ
	private static boolean gpsServiceStatus = false;

	// バッテリー状態フラグ
	private static boolean batteryStatus = false;

	// GPSログの最終ファイル名
	private static long gpsLastfileName = 0;

	// GPSファイル数とインデックス
	private static int gpsfileCount = 0;
	private static int gpsfileIndex = 0;

	/**
	 * Plain counter with getter and setter; nothing in this class changes it on its own.
	 */
	private static int clearGpsCount = 0;

	//純正カメラキャッシュ削除用GPS
	private static long clearGpsImaObjId = 0;

    // 時刻差分フラグ
    private static boolean diffTimeFlg = false;

    //GPSのリスト送信完了状態
    private static boolean gpsListSendFlg = false;

	/*
	 * ASCII以外の文字と改行を「?」に置換する
	 */
	public static String changeAsciiCode(String str){
		// Walks the string one UTF-16 unit at a time and swaps any non-ASCII unit or newline for
		// "?", so length is kept, e.g. "a\nあ" becomes "a??" and a surrogate pair becomes "??"; a
		// null argument throws.
		String wk = str;
		for(int i = 0; i < wk.length(); i++){
			String s = wk.substring(i,i+1);
			if(!s.matches("\\p{ASCII}*") || s.equals("\n")){
				wk = wk.substring(0, i) + "?" + wk.substring(i+1,wk.length());
			}
		}
		return wk;
	}


	/**
	 *  UUID取得メソッド
	 *
	 * @param macAddr macアドレス(12桁の16進数)
	 * @return
	 *
	 */
	public static String getUuid(String macAddr) {
		// Strips colons, left-pads with zeros to 32 characters and splits as 8-4-4-4-12, e.g.
		// "00:11:22:33:44:55" gives "00000000-0000-0000-0000-001122334455".
		String setZero = "";
		String outputId = macAddr;
		outputId = outputId.replaceAll(":","");
		// A longer input gives a negative count, so nothing is padded and the last group just
		// takes the extra characters.
		int uuidCnt = 32 - outputId.length();
		for(int i = 0; i < uuidCnt; i++) {
			setZero = setZero.concat("0");
		}
		setZero = setZero.concat(outputId);
		String uuid = setZero.substring(0,8).concat("-");
		uuid = uuid.concat(setZero.substring(8,12)).concat("-");
		uuid = uuid.concat(setZero.substring(12,16)).concat("-");
		uuid = uuid.concat(setZero.substring(16,20)).concat("-");
		uuid = uuid.concat(setZero.substring(20));
		return uuid;
	}

	/**
	 *  ホスト名とハッシュ値の格納
	 *
	 */
	private static String[] deviceInfo;
	private static String mySsid = "";
	/**
	 * Fills deviceInfo with the IP text in slot 0 and the device UUID in slot 1, and records the
	 * SSID in mySsid or "" when the Wi-Fi data is unusable.
	 */
	public static void setHostData(Context context) {
		deviceInfo = new String[2];
		String wkstr = "";

        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ip = wifiInfo.getIpAddress();

        wkstr = String.valueOf(ip >> 0 & 0xff) + ".";
        wkstr = wkstr.concat(String.valueOf(ip >> 8 & 0xff) + ".");
        wkstr = wkstr.concat(String.valueOf(ip >> 16 & 0xff) + ".");
        wkstr = wkstr.concat(String.valueOf(ip >> 24 & 0xff) );
        deviceInfo[0] = wkstr;

        // getSelfDeviceUuid creates and stores a random UUID when none is saved yet.
        deviceInfo[1] = getSelfDeviceUuid(context);

        // Wi-FiSSID取得失敗、またはIPアドレスの取得に失敗した場合はネットワークインターフェースからIPアドレスを取得する
        // UUID取得失敗した場合は端末IDを使う
        if (wifiInfo.getSSID() == null || ip == 0) {
            // Without an SSID or with address 0 the Wi-Fi info is treated as unusable and the
            // address comes from the interface list instead.
            mySsid = "";
            deviceInfo[0] = getIPAddress();

            if (deviceInfo[1] == null) {
                TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                String identifier = telephonyManager.getDeviceId();
                deviceInfo[1] = identifier;
            }
        } else {
            mySsid = wifiInfo.getSSID();
        }

	}

	private static String getIPAddress() {
		if ( DEBUG ) Log.v(TAG, "getIPAddress");

		Enumeration<?> nies = null;
		String ipaddress = "";

		// IPアドレス取得
		try {
			// A SocketException leaves nies null, which sends the method to the loopback return
			// below.
			nies = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException e) {
			e.printStackTrace();
		}

		if (nies != null) {
			while (nies.hasMoreElements()) {
				NetworkInterface ni = (NetworkInterface)nies.nextElement();
				Enumeration<?> ies = ni.getInetAddresses();

				while(ies.hasMoreElements()) {
					InetAddress ia = (InetAddress) ies.nextElement();
					String ip = ia.getHostAddress();
					if ( !"127.0.0.1".equals(ip) && !"0.0.0.0".equals(ip) && ip.matches("\\d{1,3}.\\d{1,3}.\\d{1,3}.\\d{1,3}")) {
						String niName = ni.getName();
						// wlで始まるインターフェース(Wifiアダプタ)を探す
						if (niName.indexOf("wl") == 0) {
							if ( DEBUG ) Log.i(TAG, "find IP Address=" + ip + ", Interface Name=" + niName);
							return ip;
						}
					}
				}
			}
		} else {
			return "127.0.0.1";
		}

		// wlで始まるインターフェースがない場合は全インターフェースから探す
		try {
			// The enumeration is fetched again because the first pass used it up.
			nies = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException e) {
			e.printStackTrace();
		}

		if (nies != null) {
			while (nies.hasMoreElements()) {
				NetworkInterface ni = (NetworkInterface)nies.nextElement();
				Enumeration<?> ies = ni.getInetAddresses();

				while(ies.hasMoreElements()){
					InetAddress ia = (InetAddress) ies.nextElement();
					String ip = ia.getHostAddress();
					if ( !"127.0.0.1".equals(ip) && !"0.0.0.0".equals(ip) && ip.matches("\\d{1,3}.\\d{1,3}.\\d{1,3}.\\d{1,3}")) {
						if ( DEBUG ) Log.i(TAG, "find IP Address=" + ip);
						return ip;
					}
				}
			}
		} else {
			return "127.0.0.1";
		}

		// Reached only when both passes found no address, so this is still "".
		return ipaddress;
	}

	/**
	 * Returns the array itself, so a caller's change shows up for every later caller; it is null
	 * until setHostData runs.
	 */
	public static String[] getHostData() {
		return deviceInfo;
	}
	/**
	 * "" when setHostData fell back to the interface scan or has not run.
	 */
	public static String getSsid(){
		return mySsid;
	}

	/**
	 *  ディレクトリ削除
	 *
	 * @param file File
	 *
	 */
	public static void deleteDirectory(File file){
		// Renames each entry to its path plus year, month (0-based in Time), day, hour, minute and
		// second, with no separators, then deletes the renamed entry; the original path is freed
		// at once so callers can recreate it.
		if(file.exists()){
			Time time = new Time();
			time.setToNow();
			File renameFile = new File(file.getAbsolutePath()
					+ time.year + time.month + time.monthDay
					+ time.hour + time.minute + time.second);
			if(file.isFile()){
				file.renameTo(renameFile);
				renameFile.delete();
			}
			// Children are removed first, depth-first, because a directory must be empty before
			// delete succeeds.
			if(file.isDirectory()) {
				File[] files = file.listFiles();
				for(int i=0;i<files.length;i++) {
					deleteDirectory(files[i]);
				}
				file.renameTo(renameFile);
				renameFile.delete();
			}
		}
	}

	/**
	 *  ディレクトリの存在判定
	 *  ディレクトリ無い場合は作成
	 *
	 * @param フォルダ名
	 *
	 */
	public static boolean existsDirectory(String dirPath) {
		// Returns true when the folder already exists; otherwise the result of mkdir, which
		// creates one level only, so a missing parent gives false.
		boolean result = true;
		File saveDir = new File(dirPath);
		if (saveDir.exists() == false) {
			// The flag is raised whenever creation is tried, whether or not mkdir then succeeds.
			setNoSaveChange(true);
			result = saveDir.mkdir();
		}
		return result;
	}

	/**
	 *  ファイルの存在判定
	 *
	 * @param ファイルのパス
	 *
	 */
	public static boolean existsFile(String filePath) {
		// null or "" gives false without touching the file system.
		boolean ret = false;
		if (filePath != null && filePath.equals("") == false) {
			File saveFile = new File(filePath);
			ret = saveFile.exists();
		}
		return ret;
	}

	/**
	 *  指定パスの容量確認
	 *
	 * @param sdcardPath sdcard path
	 * @return 利用可能容量
	 *
	 */
	public static long checkMemory(String sdcardPath) {
		if(DEBUG) Log.v(TAG, "checkMemory(sdcardPath:" + sdcardPath + ")");

		StatFs statFs = new StatFs(sdcardPath);
		// The cast to long comes before the multiply so large volumes do not overflow int, e.g.
		// 1,000,000 blocks of 4096 bytes is 4,096,000,000 bytes.
		long memorySpace = (long)statFs.getAvailableBlocks() * statFs.getBlockSize();

		return memorySpace;
	}

	/**
	 *  データ保存フォルダの作成
	 *  フォルダ無い場合は作成
	 *
	 */
	public static void existsAllDirectory() {
		// 保存フォルダの存在チェック
		existsDirectory(DataDefine.getPathSave());
		// サムネイルフォルダの存在チェック
		existsDirectory(DataDefine.getPathThumbnail());
		// プレビューフォルダの存在チェック
		existsDirectory(DataDefine.getPathPreview());
		// オリジナルサイズ保存フォルダの存在チェック
		existsDirectory(DataDefine.getPathOriginal());
		// 一時共有フォルダの存在チェック
		existsDirectory(DataDefine.getPathShare());
	}

	/**
	 * キャッシュ画像フォルダの初期化<br>
	 * 既存フォルダは削除されます。
	 * @param clearSharingTemporary 一時共有フォルダの初期化を行う場合は<code>true</code>、しない場合は<code>false</code>
	 * @return キャッシュ画像フォルダ初期化結果
	 */
	public static boolean initializeCacheFolder(boolean clearSharingTemporary) {
		// Wipes and recreates the thumbnail, preview and original-size folders, then handles the
		// share folder; true only when all four steps report success. The save folder is left
		// alone.
		boolean result = false;
		File dirThumbnail = new File(DataDefine.getPathThumbnail());
		File dirPreview = new File(DataDefine.getPathPreview());
		File dirOriginal = new File(DataDefine.getPathOriginal());

		// Thumbnail
		if (dirThumbnail.exists()) {
			deleteDirectory(dirThumbnail);
		}
		// mkdirs returns false when the folder already exists, so a folder that deleteDirectory
		// failed to remove makes the whole result false.
		boolean mkThumb = dirThumbnail.mkdirs();

		// Preview
		if (dirPreview.exists()) {
			deleteDirectory(dirPreview);
		}
		boolean mkPrev = dirPreview.mkdirs();

		// Original
		if (dirOriginal.exists()) {
			deleteDirectory(dirOriginal);
		}
		boolean mkOrign = dirOriginal.mkdirs();

		// Sharing Temporary
		boolean mkShare = initializeSharingTemporaryFolder(clearSharingTemporary);

		if (mkThumb && mkPrev && mkOrign && mkShare) {
			result = true;
		}

		if (DEBUG) Log.i(TAG, "initializeCacheFolder() return=" + result
				+ ", mkThumb=" + mkThumb + ", mkPrev=" + mkPrev + ", mkOrign=" + mkOrign + ", mkShare=" + mkShare);

		return result;
	}

	/**
	 * 一時共有フォルダの初期化<br>
	 * 一時共有フォルダを削除して作り直します。<br>
	 * フォルダが存在しない場合は作成します。
	 * @param clearSharingTemporary 一時共有フォルダの初期化を行う場合 <code>true</code>、しない場合 <code>false</code>
	 * @return 一時共有フォルダ初期化結果
	 */
	public static boolean initializeSharingTemporaryFolder(boolean clearSharingTemporary) {
		// 初期化処理を行わない場合は成功扱いにする
		boolean result = true;

		// With clearSharingTemporary false the result stays true whether or not mkdirs below
		// succeeds.
		File dirShare = new File(DataDefine.getPathShare());

		if(clearSharingTemporary) {
			// 初期化処理
			if(dirShare.exists()) {
				// フォルダが存在する場合は一度削除する
				deleteDirectory(dirShare);
			}

			// Here the result is the mkdirs outcome, so a folder left behind by a failed delete
			// counts as failure.
			result = dirShare.mkdirs();
		} else {
			if(!dirShare.exists()) {
				// フォルダを作成する
				dirShare.mkdirs();
			}
		}

		return result;
	}

	/**
	 *  ファイルのサイズチェック
	 *
	 * @param ファイルのパス
	 *
	 */
	public static boolean checkFileSize(String filePath){
        // A missing file has length 0, so missing and empty files both give false; a null path
        // throws inside the inner try and is caught, also giving false.
        try {
            boolean bRet = false;
            try {
                File file = new File(filePath);

                // ファイルが存在するか、サイズが0でないかチェック
                if ((file != null) && (file.length() > 0)) {
                    bRet = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bRet;
        } finally {
        }
	}

	/**
	 *  ファイルの複製
	 *
	 * @param inFile : InputFile
	 *         outFile : OutputFile
	 * @return result :true(OK) false(NG)
	 *
	 */
	public static boolean copyFile(File inFile, File outFile) {
		// Returns true only when every source byte reached the destination; an empty source copies
		// nothing and still returns true.
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		boolean ret = false;
		try {
			inChannel = new FileInputStream(inFile).getChannel();
			outChannel = new FileOutputStream(outFile).getChannel();
			// The source is copied with repeated transferTo calls until every byte has been written.
			long size = inChannel.size();
			long pos = 0;
			while (pos < size) {
				// transferTo may move fewer bytes than asked, so pos advances by what was moved; a
				// zero or negative count ends the loop so a stalled copy cannot spin, and pos then
				// falls short of size.
				long n = inChannel.transferTo(pos, size - pos, outChannel);
				if (n <= 0) {
					break;
				}
				pos += n;
			}
			ret = (pos == size);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			String errMsg = e.getMessage();
			// A full device is detected from the exception text and recorded in noStorage for the
			// save flow to report.
			if (errMsg.contains("No space left on device")){
				//SDカードストレージ容量なしのメッセージ表示
				CmnUtil.setNoStorage(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Both channels are closed after the try so they are released on success and on every
		// failure path; a failed copy leaves whatever was written to outFile on disk.
		if (inChannel != null) {
			try {
				inChannel.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		if (outChannel != null) {
			try {
				outChannel.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 *  ファイル名に連番を付加
	 *
	 * @param fileName ファイル名
	 * @return 連番を付加したファイル名
	 *
	 */
	public static String addSuffix(String fileName) {
		// Treats text after the second underscore of the base name as a counter, e.g.
		// "IMG_0001.JPG" becomes "IMG_0001_1.JPG", which then becomes "IMG_0001_2.JPG"; with no
		// second underscore "_1" is appended.
		String wFName = "";
		String wExt = "";
		int dotIndx = fileName.lastIndexOf(".");
		if (dotIndx == -1) {
			wFName = fileName;
		} else {
			wFName = fileName.substring(0, dotIndx);
			wExt = fileName.substring((dotIndx), fileName.length());
		}
		// indexOf("_") + 1 is 0 when there is no underscore, so the search from 0 also returns -1
		// and the "_1" branch is taken.
		int ulndx = wFName.indexOf("_", wFName.indexOf("_") + 1);
		String result = "";
		if (ulndx == -1) {
			result = wFName + "_1" + wExt;
		} else {
			String suf = wFName.substring(ulndx + 1, wFName.length());
			int num;
			try {
				// A non-numeric tail such as "A_B_C" makes this throw, and the name gets "_1"
				// added instead: "A_B_C_1".
				num = Integer.parseInt(suf);
			} catch (Exception e) {
				return wFName + "_1" + wExt;
			}
			num++;
			wFName = wFName.substring(0, ulndx);
			result = wFName + "_" + Integer.toString(num) + wExt;
		}
		return result;
	}

	/**
	 * Wi-Fi接続データの受信有無をチェック
	 * @param context コンテキスト
	 * @return 受信状態
	 */
	public static boolean isWifiConnect(Context context) {
		// true only for WIFI_STATE_ENABLED; the enabling, disabling, disabled and unknown states
		// all give false. This reports the radio state, not whether a network is joined.
		boolean result = false;
		WifiManager manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		int state = manager.getWifiState();

		switch(state) {
		case WifiManager.WIFI_STATE_DISABLED:
			result = false;
			break;
		case WifiManager.WIFI_STATE_DISABLING:
			result = false;
			break;
		case WifiManager.WIFI_STATE_ENABLED:
			result = true;
			break;
		case WifiManager.WIFI_STATE_ENABLING:
			result = false;
			break;
		case WifiManager.WIFI_STATE_UNKNOWN:
			result = false;
			break;
		}
		return result;
	}

	/*
     * 画像データを保存フォルダにコピーする
	 *
	 * @param filePath 画像ファイルのフルパス
	 * @param context コンテキスト
	 */
	public static String saveFile(String filePath, Context context) {

		// Copies the file into the save folder under its own name or the first free numbered name,
		// and returns the new path, or "" when the copy failed.
		File file = new File(filePath);

		String workFileName = DataDefine.getPathSave() + file.getName();
		File workFile = incrementFilePath(workFileName);
		workFileName = workFile.getPath();

		if (copyFile(file, workFile)) {
			long lastMod = file.lastModified();
			if (DEBUG) Log.i(TAG, "saveFile inFile lastModified=" + lastMod);
			// Carries the source's modification time over, since the copy would otherwise be
			// stamped with the copy time.
			workFile.setLastModified(lastMod);
		} else {
			workFileName = "";
		}

		return workFileName;
	}

	/**
	 * 前提条件: ディレクトリまでは存在する
	 * 同じファイルパスが存在する場合は、連番名でインクリメントする
	 * インクリメントしたファイルパスを返却
	 */
	public static File incrementFilePath(String filePath){
		// Keeps calling addSuffix until a path is free, e.g. "a.jpg", then "a_1.jpg", then
		// "a_1_1.jpg", because the name has only one underscore; the parent folder must already
		// exist.
		File workFile = new File(filePath);
		while(workFile.exists()){
			//連番でインクリメント
			filePath = CmnUtil.addSuffix(filePath);
			workFile = new File(filePath);
		}
		return workFile;
	}


	/**
	 * 指定時間経過する前にトーストが同じ文字の場合は表示しない。
	 * メッセージ表示間隔時間はCmnUtil.TOAST_INTERVAL_MILLISで、5000ミリ秒。
	 * @param context
	 * @param text
	 * @param duration
	 * @param centerGravity
	 * 			中央表示の場合はtrue
	 */
	public static void showToast(Context context, CharSequence text, int duration, boolean centerGravity) {
		// Shows the toast unless it repeats the last shown text less than TOAST_INTERVAL_MILLIS
		// after it, e.g. "A" at 1000 ms, again at 4000 ms is dropped (3000 < 5000), again at 6000
		// ms is shown (5000).
		String textStr = text.toString();
		long currentMillis = System.currentTimeMillis();

		if (!saveToastStr.equals(textStr)) {
			//表示していたメッセージと異なるなら表示する
		} else if (currentMillis - saveToastMillis >= TOAST_INTERVAL_MILLIS) {
			//表示間隔時間を超えているので表示する
		} else if (currentMillis - saveToastMillis < 0) {
			//前回表示の時間が未来の時間になっている（端末の時刻設定が変更された可能性がある）なら表示する
		} else {
			//表示間隔時間内かつ同じメッセージを表示しようとしているので表示しない
			return;
		}

		// Only a toast that is shown resets the baseline, so the interval is counted from the last
		// display, not from the last dropped call.
		saveToastMillis = currentMillis;
		saveToastStr = textStr;
		Toast toast = Toast.makeText(context, text, duration);
		if (centerGravity) {
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
		toast.show();
	}

	/**
	 *  共通メッセージ表示
	 *
	 * @param context アプリケーションコンテキスト
	 * @param resId  表示するカスタムメッセージ ID
	 * @param showAlert ダイアログ表示:true(ダイアログ),false(トースト)
	 * @param connectFlg 接続ステータス
	 *
	 */
	public static void showMessage(Context context, int resId, boolean showAlert, final boolean connectFlg) {
		// メッセージ表示
		if (showAlert == false) {
			// In the toast path the disconnect happens at once; in the dialog path it waits until
			// the dialog is closed.
			Context contextApp = context.getApplicationContext();
			String message = context.getString(resId);
			showToast(contextApp, message, Toast.LENGTH_LONG, true);
			// 切断処理
			if(connectFlg){
				ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
			}
		} else {
			// Each dialog call replaces mMessageDlg, dropping the previous reference.
			mMessageDlg = new DialogManager(new DialogManager.DialogListener() {

				@Override
				public void onOpenDialog() {
				}

				@Override
				public boolean onCloseDialog(DialogResult result) {
					// 切断処理
					if (connectFlg){
						ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
					}
					return true;
				}
			});
			String title = context.getString(resId);
			mMessageDlg.create(context, null, null, title, R.string.Common_AnyCtrl_OK, 0, true);
		}
	}

	/**
	 * 取り込み結果のカウントを初期化する。
	 */
	public static void resetSaveCount() {
		// Call before a batch starts, because showSaveEnd reads both counters and treats two zeros
		// as no import in progress.
		errorSaveCount = 0;
		totalSaveCount = 0;
	}

	/**
	 * 取り込み状態に応じて、エラー回数を更新する。<br>
	 * @param success 成功の場合はtrue
	 * @param isMovie ムービーの場合はtrue
	 */
	public static void updateErrorSaveCount(boolean success, boolean isMovie) {
		// Counts failures only; the total comes from setTotalSaveCount.
		if (!success) {
			errorSaveCount++;
		}
	}

	public static int getTotalSaveCount() {
		return totalSaveCount;
	}

	public static void setTotalSaveCount(int total) {
		totalSaveCount = total;
	}

	/**
	 * 自動取り込み保存結果表示
	 * @param context アプリケーションコンテキスト
	 * @param showAlert メッセージ表示状態
	 * @param connectFlg 接続ステータス
	 * @param alwaysOn 常時ON時フラグ
	 * @param saveResultStatus 保存結果の詳細
	 * @return
	 */
	public static boolean showSaveEnd(Context context, boolean showAlert,
									  boolean connectFlg, boolean alwaysOn, SaveResultStatus saveResultStatus) {
		// Picks a message from the counters, e.g. 2 errors of 5 gives the partial-failure text, 3
		// of 3 the all-failed text, 0 the success text; returns false when any error was counted.
		boolean bSuccess = true;
		int resId = R.string.Message_UIAlert_SaveImageSucceeded;
		// Both counters at zero means no import was counted, so camera status is unblocked and
		// true is returned with no message.
		if (errorSaveCount == 0 && totalSaveCount == 0) {
			// 取り込み中でない場合は何もしない
			setBlockCameraStatus(false);
		} else {
			if (errorSaveCount > 0 && errorSaveCount == totalSaveCount) {
				resId = R.string.Message_UIAlert_SaveImageFailedAll;
				bSuccess = false;
			} else if (errorSaveCount > 0) {
				resId = R.string.Message_UIAlert_SaveImageFailedParts;
				bSuccess = false;
			}

			// エラーコント確認
			if (saveResultStatus == SaveResultStatus.CARD_LOCK) {
				resId = R.string.Message_UIAlert_LockedCard;
			} else if (saveResultStatus == SaveResultStatus.NOT_ENOUGH_CAMERA_STORAGE) {
				resId = R.string.Message_UIAlert_NotEnoughCard;
			} else if (saveResultStatus == SaveResultStatus.NOT_SUPPORTED_OBJECT_FORMAT) {
				if( errorSaveCount == 1 ){
					resId = R.string.Message_UIAlert_SelectedImageNotSupport2;
				}
			}
			// Counters are cleared before the message appears, so the next batch starts at zero.
			resetSaveCount();

			// A quiet success unblocks camera status here, while a shown message leaves
			// blockCameraStatus as it was.
			if (alwaysOn == false && bSuccess) {
				// 常時ONでなく成功した場合はメッセージを表示せず通信停止を解除
				setBlockCameraStatus(false);
			} else {
				// メッセージ表示
				showMessage(context, resId, showAlert, connectFlg);
			}
		}
		return bSuccess;
	}

	/**
	 * 取り込み結果の詳細
	 */
	public enum  SaveResultStatus {
		/**
		 * SUCCESS and ERROR leave the count-based message in place; the other three can replace it
		 * in showSaveEnd.
		 */
		SUCCESS,							// 取り込み成功
		ERROR,								// 基準エラー：取り込みエラーメッセージ
		CARD_LOCK,							// カメラのカードがロック：カードのロックメッセージ
		NOT_ENOUGH_CAMERA_STORAGE,			// カメラの空き容量が足りない：空き容量が足りないメッセージ
		NOT_SUPPORTED_OBJECT_FORMAT			// ファイルフォーマットが非対応:非対応のフォーマットメッセージ
	}

	/**
	 * Looks up isWifiApEnabled by name on the runtime class and calls it with no arguments; an
	 * invocation that throws is logged and leaves the result false, as does a missing method.
	 */
	public static boolean isWifiApEnabled(WifiManager wifi){
		boolean isEnabled = false ;
		Method[] wmMethods = wifi.getClass().getMethods();
		for (Method method: wmMethods) {
		    if (method.getName().equals("isWifiApEnabled")) {
		         try{
		              Object obj = method.invoke(wifi) ;
		              isEnabled = (Boolean)obj;
		         }catch(IllegalArgumentException e){
		        	 e.printStackTrace();
		         }catch(IllegalAccessException e){
		            e.printStackTrace();
		         }catch(InvocationTargetException e){
		            e.printStackTrace();
		         }
		    }
		}
		return isEnabled ;
	}

	/*
	 * 文字列が空白文字とタブ文字のみ、または空の場合に true を返す。
	 *
	 * @param text 文字列
	 * @return true:空白文字とタブ文字のみ
	 */
	public static boolean isBrank(String text) {
		// An empty string is blank; otherwise it scans until the first non-whitespace unit and is
		// blank only if the scan reached the end, e.g. " \t" gives true and " a" stops at index 1
		// and gives false; null throws.
		int i;
		boolean brank = false;
		int length = text.length();
		// 先頭から空白文字が続く数が文字数と一致すれば true
		if (length == 0) {
			brank = true;
		} else {
			for (i = 0; i < length; i++) {
				//空白文字かどうか確認する
				String mwSubStr = text.substring(i, i+1);
				if (!mwSubStr.matches("[\\s\t]")) {
					//空白文字以外が入っていたらループを抜ける
					break;
				}
			}
			if (i == length) {
				//全部空白なら true
				brank = true;
			}
		}
		return brank;
	}

	/**
	 * ファイル削除処理
	 *
	 * @param file File
	 * @param fos FileOutputStream
	 */
	public static void deleteFile(File file, FileOutputStream fos){
		// The stream is flushed and closed before the delete so the file is no longer held open.
		if(fos != null){
			try {
				fos.flush();
				fos.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		if ((file != null) && (file.exists() == true)) {
			file.delete();
		}
	}

    /**
     * ファイル削除処理
     *
     * @param file File
     * @param fos  OutputStream
     */
    public static void deleteFile(File file, OutputStream fos){
        // Same as the FileOutputStream overload but for any OutputStream; a FileOutputStream
        // argument still resolves to the more specific overload above.
        if (fos != null) {
            try {
                fos.flush();
                fos.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        if ((file != null) && (file.exists() == true)) {
            file.delete();
        }
    }

	/**
	 * ファイル削除処理
	 * @param file 削除ファイル
	 */
	public static void deleteFile(File file) {
		// No existence check; delete simply returns false for a missing file and that result is
		// ignored.
		if(DEBUG) Log.v(TAG, "deleteFile(file)");
		if (file != null) {
			try {
				if(DEBUG) Log.v(TAG, "file.delete()");
				file.delete();
            } catch (Exception e) {
            	e.printStackTrace();
				if(DEBUG) Log.e(TAG, "deleteFile delete error " + e.getMessage());
			}
		}
	}

	/**
	 * プロジェクト内リソースのBitmap化
	 * @param res  Resources
	 * @param id   リソースID
	 * @param compressJpeg true:JPEG圧縮有効, false:JPEG無効
	 * @return     生成Bitmap
	 */
	public static Bitmap getResourcesBitmap(Resources res, int id, boolean compressJpeg) {
		// Decodes the resource and, when compressJpeg is set, re-encodes it as JPEG at quality 100
		// and decodes that; any failure in that step falls back to the plain decode. May return
		// null if decoding itself runs out of memory.
		Bitmap bmp = null;
		Bitmap bmpBase = null;

		try {
			// ビットマップ画像の生成
			bmpBase = BitmapFactory.decodeResource(res, id);

			if (compressJpeg) {
				// bmpBaseを再コード化(JPEG化)
				try {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					bmpBase.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					bmp = BitmapFactory.decodeByteArray(bos.toByteArray(), 0, bos.size());
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
					if(DEBUG) Log.e(TAG, "getResourcesBitmap IOException message="+e.getLocalizedMessage());
				} catch (Exception e) {
					e.printStackTrace();
					if(DEBUG) Log.e(TAG, "getResourcesBitmap Exception message="+e.getLocalizedMessage());
				}
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			if(DEBUG) Log.e(TAG, "getResourcesBitmap OutOfMemoryError message="+e.getLocalizedMessage());
		}

		if (bmp == null) {
			bmp = bmpBase;
		} else {
			// bmpBaseは用済みのためrecycle;
			if(DEBUG) Log.e(TAG, "getResourcesBitmap Bitmap.recycle()");
			// The base bitmap is recycled only when a re-encoded copy exists, so the caller never
			// gets a recycled bitmap.
			bmpBase.recycle();
		}

		return bmp;
	}

	public static String getLoacationProviderAllowed(Context context) {
		// Returns the raw secure-setting value without parsing it.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
	}

	//GPS
	public static Messenger getServiceMessenger(){
		// GPS logging messenger, separate from the ImageLinkUtil messenger used by
		// requestDisconnect.
		return mGpsLogerServiceMessenger;
	}
	public static void setServiceMessenger(Messenger serviceMessenger){
		mGpsLogerServiceMessenger = serviceMessenger;
	}

	public static boolean getGpsOperatingStatus(){
		return gpsOperatingFlg;
	}
	public static void setGpsOperatingStatus(boolean status){
		gpsOperatingFlg  = status;
	}

	public static boolean getGpsServiceStatus(){
		return gpsServiceStatus;
	}
	public static void setGpsServiceStatus(boolean status){
		gpsServiceStatus  = status;
	}

	public static boolean getBatteryStatus(){
		return batteryStatus;
	}
	public static void setBatteryStatus(boolean status){
		batteryStatus  = status;
	}

	public static long getLastLogNo(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// 0 when no log number was ever saved.
		return sp.getLong(LAST_LOG_NO_KEY, 0);
	}
	public static void setLastLogNo(Context context, long no) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sp.edit();
		editor.putLong(LAST_LOG_NO_KEY, no);
		editor.commit();
	}

	//GPS
	public static long getGpsLastFileName(){
		return gpsLastfileName;
	}
	public static void setGpsLastFileName(long fileName){
		gpsLastfileName = fileName;
	}

	//GPS
	public static int getGpsfileCount(){
		return gpsfileCount;
	}
	public static void setGpsfileCount(int count){
		gpsfileCount = count;
	}

	//GPS
	public static int getGpsfileIndex(){
		return gpsfileIndex;
	}
	public static void setGpsfileIndex(int index){
		gpsfileIndex = index;
	}

	public static int getClearGpsCount(){
		return clearGpsCount;
	}
	public static void setClearGpsCount(int count){
		clearGpsCount = count;
	}

	public static long getClearGpsImaObjId(){
		return clearGpsImaObjId;
	}
	public static void setClearGpsImaObjId(long id){
		clearGpsImaObjId  = id;
	}

    public static boolean getDiffTimeStatus(){
        return diffTimeFlg;
    }
    public static void setDiffTimeStatus(boolean status){
        diffTimeFlg  = status;
    }

    public static boolean getGpsListSendStatus(){
        return gpsListSendFlg;
    }
    public static void setGpsListSendStatus(boolean status){
        gpsListSendFlg  = status;
    }

    //メッセージを表示したかどうかのフラグ
    private static boolean isDisplayedFullChangeOverMessage = false;

    /**
     * 切断リクエスト発行
     * @param powerOff 電源切断要求か
     */
    public static void requestDisconnect(boolean powerOff, Activity requestSrc, RequestCommand.RequestSrcType srcType) {
        // arg1 carries the power-off choice, 1 for power off and 0 for disconnect only; any
        // exception is swallowed, so the caller gets no sign of failure.
        try {
            Message msg = Message.obtain();
            msg.what = ImageLinkUtil.SET_DISCONNECT_USECASE;

            if (powerOff) {
                msg.arg1 = 1;
            } else {
                msg.arg1 = 0;
            }

            // 切断要求リクエスト発行
            Messenger serviceMessenger = ImageLinkUtil.getServiceMessenger();
            RequestManager.sendRequestForImageLink(serviceMessenger, requestSrc, srcType,  msg);
        } catch (Exception e) {
            e.printStackTrace();
            if(DEBUG) Log.e(TAG, "CmnUtil.requestDisconnect");
        }
    }

    /**
     * カメラの世代を取得
     * @return camera generation
     */
    public static int parseCameraVersion (CameraInfo info) {
        // Reads four characters after the first "-" as the generation, e.g. "X-1301" gives 1301; a
        // string too short leaves 0, and non-digit characters throw NumberFormatException to the
        // caller.
        int version = 0;
        String generation = info.getVenderExtentionVersion();

        final int CAMERA_GENERATION_OFFSET_S = 1;
        final int CAMERA_GENERATION_OFFSET_E = 5;
        final String CAMERA_GENERATION_SEP = "-";
        // With no "-", index is -1, so the first four characters are read instead when the string
        // has at least four.
        int index = generation.indexOf(CAMERA_GENERATION_SEP);
        if (index+CAMERA_GENERATION_OFFSET_E <= generation.length()) {
            String strGen = generation.subSequence(index+CAMERA_GENERATION_OFFSET_S, index+CAMERA_GENERATION_OFFSET_E).toString();
            version = Integer.parseInt(strGen);
        }
        if ( DEBUG ) Log.i(TAG, "Camera Generation Version=" + version);
        return version;
    }

	/**
	 * リサイズ情報を返す。
	 * @param context コンテキスト
	 * @return リサイズ時のフォーマット
	 */
	public static String getResizeString(Context context) {
		String resize;

		// Maps -1, 1, 2 and 4 to their labels; any other value, 0 included, shows as no resize.
		switch(cmnInfo.getResizeSetInfo()) {
			case -1:
				resize = context.getString(R.string.ResizeSetting_Selectable);
				break;
			case 1:
				resize = context.getString(R.string.Common_AnyCtrl_Medium);
				break;
			case 2:
				resize = context.getString(R.string.Common_AnyCtrl_Small);
				break;
			case 4:
				resize = context.getString(R.string.Common_AnyCtrl_Large);
				break;
			default:
				resize = context.getString(R.string.Common_AnyCtrl_NoResize);
				break;
		}

		if ( DEBUG ) Log.v(TAG, "getResizeString resize = " + resize);

		return resize;
	}

	/**
	 * 動画か否かを返す。
	 * @param dataType 判定対象データタイプ
	 * @param context コンテキスト
	 * @param cameraInfo カメラ情報
	 * @return 動画の場合は <code>true</code>、静止画の場合は <code>false</code>
	 */
	public static boolean isMovie(int dataType, Context context, CameraInfo cameraInfo) {
		// MOVIE_DATA counts as movie only when the companion package is installed and MP4_DATA
		// only when the camera reports generation VERSION_1301 or later; every other type is a
		// still.
		boolean movie = false;
		//MOV動画保存 もしくは MP4動画保存かをチェック
		if ((dataType == DataType.MOVIE_DATA && isMOVAvailable(context))
				|| (dataType == DataType.MP4_DATA && isMP4Available(cameraInfo))) {
			movie = true;
		}
		return movie;
	}

	/**
	 * MOV Converter が使用可能か否か
	 * @param context コンテキスト
	 * @return MOV Converter が使用可能な場合は <code>true</code>、不可能な場合は <code>false</code>
	 */
	public static boolean isMOVAvailable(Context context) {
		boolean isAvailable = false;
		PackageManager packageManager = context.getPackageManager();
		// The package is only looked up; NameNotFoundException means not installed and gives
		// false.
		String packageName = "jp.co.fenrovex.ic.movconverter";
		try {
			packageManager.getApplicationInfo(packageName, 0);
			isAvailable = true;
		} catch (NameNotFoundException e) {
			if(DEBUG) Log.v(TAG, "MOV Converter is not installed.");
		}

		return isAvailable;
	}

	/**
	 * MP4 が使用可能か否か
	 * @param targetCamera 対象カメラ情報
	 * @return 使用可能な場合は <code>true</code>、不可能な場合は <code>false</code>
	 */
	public static boolean isMP4Available(CameraInfo targetCamera) {
		boolean isAvailable = false;
		// A null camera gives false without parsing a version.
		if(targetCamera != null) {
			int version = parseCameraVersion(targetCamera);
			if(CameraStatusType.VERSION_1301 <= version) {
				isAvailable = true;
			} else {
				isAvailable = false;
			}
		}
		return isAvailable;
	}

	/**
	 * データタイプを対応するMIMETypeに変換
	 * @param dataType
	 * @return MIMEType
	 */
	public static String getMIMETypeFromDataType(int dataType) {
		// Codes 1 and 5 are JPEG, 2 QuickTime, 128 MP4; any other code gives "".
		String MIMEType = "";
		switch(dataType) {
			case 1:
			case 5:
				MIMEType = "image/jpeg";
				break;
			case 2:
				MIMEType = "video/quicktime";
				break;
			case 128:
				MIMEType = "video/mp4";
				break;
		}
		if(DEBUG) Log.v(TAG, "dataTypeToMIMEType:" + MIMEType);
		return MIMEType;
	}

	/**
	 * データタイプから対応する拡張子へ変換
	 * @param dataType データタイプ
	 * @return 拡張子 不正な値の場合は空文字
	 */
	public static String getFileExtensionFromDataType(int dataType) {
		// Uses the same code mapping as getMIMETypeFromDataType, returning ".jpg", ".mov", ".mp4"
		// or "".
		String Ext = "";
		switch (dataType) {
			case 1:
			case 5:
				Ext = ".jpg";
				break;
			case 2:
				Ext = ".mov";
				break;
			case 128:
				Ext = ".mp4";
				break;
		}
		if(DEBUG) Log.v(TAG, "dataTypeToMIMEType:" + Ext);
		return Ext;
	}

	/**
	 * ファイルパス（URI）からMIMETypeを取得する
	 * @param filePath 画像ファイルのパス
	 * @return MIMEType
	 */
	public static String getMIMETypeFromFilePath(String filePath){
		String MIMEType = "";
		String extention = null;
		// The extension is the text after the last '.', e.g. "a/b.mp4" gives "mp4"; with no dot
		// the result stays "", and an extension MimeTypeMap does not know gives null.
		int periodPos = filePath.lastIndexOf('.');
		if (0 <= periodPos) {
			extention = filePath.substring(periodPos + 1);
		}
		if(extention != null) {
			MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
			MIMEType = mimeTypeMap.getMimeTypeFromExtension(extention);
		}

		return MIMEType;
	}

	/**
	 * ムービーの解像度からBitmap画像を取得する関数（非該当の場合はnullを返却）
	 * @param context コンテキスト
	 * @param resolution 解像度
	 * @return 解像度に該当するBitmap情報、該当しない場合はnull
	 */
	public static Bitmap getMovieResolutionBitmap(Context context, int resolution){
		// Only widths 1920, 1280, 640 and 320 have an icon; any other value gives null.
		Bitmap resoIcon = null;
		if(1920 == resolution){
			// Full HD
			resoIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.acwcm_09);
		}else if(1280 == resolution){
			// HD
			resoIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.acwcm_10);
		}else if(640 == resolution){
			// VGA
			resoIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.acwcm_11);
		}else if(320 == resolution){
			// QVGA
			resoIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.acwcm_12);
		}else {
			if(DEBUG) Log.v(TAG, "not irregularfixed resolution size.");
		}
		return resoIcon;
	}

	/**
	 * フォーマットされた撮影時間を返す
	 * @param captureTime
	 * @return 撮影時間
	 */
	public static String getFormattedCaptureTime(double captureTime){

		// 小数点以下は切り捨て
		String captureTimeStr = "";
		// Drops fractions and pads minutes and seconds to two digits, but not hours, e.g. 75.9
		// gives "01:15" and 3725 gives "1:02:05".
		String minutesStr = "";
		String secondsStr = "";

		// 0秒以下の場合
		if (captureTime <= 0) {
			return captureTimeStr;
		}

		// 1秒未満の場合は、最低秒数である1秒を表示
		if (captureTime < 1) {
			// Values in (0, 1) are raised to one second, so 0.4 shows as "00:01", while 0 and
			// below already returned "".
			captureTime = 1;
		}

		double florTime = Math.floor(captureTime);			// 小数点以下を切り捨て
		int secondTime = (int) florTime;

		int h = secondTime / 3600;
		int m = (secondTime % 3600) / 60;
		if (m < 10) {
			minutesStr = "0" + String.valueOf(m);
		}
		else {
			minutesStr = String.valueOf(m);
		}

		int s = secondTime % 60;
		if (s < 10) {
			secondsStr = "0" + String.valueOf(s);
		}
		else {
			secondsStr = String.valueOf(s);
		}

		if (h >= 1) {
			captureTimeStr = String.valueOf(h) + ":" + minutesStr + ":" + secondsStr;
		}
		else {
			captureTimeStr = minutesStr + ":" + secondsStr;
		}

		return captureTimeStr;
	}

	/**
	 * ImageLink未対応 カメラ世代ならダイアログ表示
	 */
	public static void checkCameraGeneration(final Context context, CameraInfo cInfo) {

		// Runs only for a generation above VALID_LATEST_CAMERA_GENERATION: it stops the service,
		// drops the device from the detected list and shows a dialog whose closing opens the
		// splash search screen; a supported camera triggers nothing.
		if (parseCameraVersion(cInfo) > CameraStatusType.VALID_LATEST_CAMERA_GENERATION) {

			// ImageLinkサービスを停止
			ImageLinkUtil.stopServiceContext();
			// 検出デバイスリストから削除
			ImageLinkUtil.removeDeviceInfo(cInfo.getName());

			//  メッセージ表示
			final DialogManager generationDlg = new DialogManager(new DialogManager.DialogListener() {
				@Override
				public void onOpenDialog() {
					if(DEBUG) Log.v(TAG, "DialogManager.onOpenDialog");
				}

				@Override
				public boolean onCloseDialog(DialogResult result) {
					if(DEBUG) Log.v(TAG, "DialogManager.onCloseDialog(result:"+ result +")");
					// アプリ停止
					SplashActivity.showSplashActivity(context, SplashActivity.SurfaceType.SEARCH_VIEW);
					return true;
				}
			});
			String message = context.getString(R.string.Message_UIAlert_NotSuppertedBySoftware);
			generationDlg.create(context, null, null, message, R.string.Common_AnyCtrl_OK, 0, true);
		}
	}

	/**
	 * 現在のVersionCodeを取得
	 * @return
	 */
	public static int getCurrentVersionCode(Context context) {
		// Returns 0 when the package lookup fails, which matches the default of
		// getLastVersionCode.
		PackageInfo packageInfo = null;
		int result = 0;

		try {
			final String currentPackageName = context.getPackageName();
			packageInfo = context.getPackageManager().getPackageInfo(currentPackageName, PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			if(DEBUG) Log.e(TAG, "getCurrentVersionCode exception message="+e.getLocalizedMessage());
		}
		if (packageInfo != null) {
			result = packageInfo.versionCode;
		}
		return result;
	}

	private static int statusBarHeight = 0;

	/**
	 * ステータスバーの高さを保持しておく
	 * @param activity
	 */
    public static void setStatusBarHeight(final Activity activity) {
        // Display height minus the visible frame height, e.g. 1920 minus a frame from 72 to 1920
        // gives 72; the visible frame comes from the decor view, so this belongs after the window
        // is shown.
        WindowManager wm = (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);
		Display dp = wm.getDefaultDisplay();
        final int displayHeight = dp.getHeight();
        // ステータスバーの高さ計算
        // Window枠内の表示できる領域を取得
        final Window window = activity.getWindow();
        final View decorView = window.getDecorView();
        final Rect visibleRect = new Rect();
        decorView.getWindowVisibleDisplayFrame(visibleRect);
        final int visibleHeight = visibleRect.bottom - visibleRect.top;

        final int statusBarHeight = displayHeight - visibleHeight;
        // The local variable shadows the field, hence the class-qualified write.
        CmnUtil.statusBarHeight = statusBarHeight;
    }

    public static int getStatusBarHeight() {
    	return statusBarHeight;
    }

    private static boolean disconnectedCameraAP = false;
    public static boolean isDisconnectedCameraAP() {
    	return disconnectedCameraAP;
    }
    public static void setDisconnectedCameraAP(boolean disconnectedCameraAP) {
    	CmnUtil.disconnectedCameraAP = disconnectedCameraAP;
	}

	// ApplicationContextを保持する
	private static Context mApplicationContext;

	/**
	 * Kept apart from mContext; each is only what its own setter last stored.
	 */
	public static void setApplicationContext(Context context) {
		mApplicationContext = context;
	}

	public static Context getApplicationContext() {
		return mApplicationContext;
	}

	/**
	 * true only when the path is non-null, exists and starts with the save folder path; the prefix
	 * test is plain string comparison.
	 */
	public static boolean checkImagePath(String path) {
    	boolean bExists = false;
    	if (path != null) {
			try {
				File file = new File(path);
				bExists = file.exists();
			} catch (Exception e) {}
		}

		if (bExists) {
			bExists = path.startsWith(DataDefine.getPathSave());
    	}
    	return bExists;
	}

	// Viewの高さ保持(グリッドタイル配置時の余白用)
	private static int heightPortraitGridView = 0;
	private static int heightLandscapeGridView = 0;
	public static int getHeightPortraitGridView() {
		return heightPortraitGridView;
	}
	public static void setHeightPortraitGridView(int height) {
		CmnUtil.heightPortraitGridView = height;
	}
	public static int getHeightLandscapeGridView() {
		return heightLandscapeGridView;
	}
	public static void setHeightLandscapeGridView(int height) {
		CmnUtil.heightLandscapeGridView = height;
	}

	private static final int MIN_TABLET_INCH = 7;

	/**
	 *  タブレットかどうかの判定 （7インチより大きいかどうか)
	 *
	 */
	public static boolean isTabletInch (final DisplayMetrics metrics) {
		// Computes the physical diagonal from pixels and dpi, e.g. 1200x1920 at 320 dpi gives 3.75
		// and 6.0 inches, sqrt(50.06) ≈ 7.08, so above 7 is a tablet; exactly 7 is not.
		boolean result = false;
		final int widthPixels = metrics.widthPixels;
		final int heightPixels = metrics.heightPixels;
		final float xDpi = metrics.xdpi;
		final float yDpi = metrics.ydpi;
		final double xPhysical = widthPixels / xDpi;
		final double yPhysical = heightPixels / yDpi;
		final double sumSquare = Math.pow(xPhysical, 2) + Math.pow(yPhysical, 2);
		final double inch = Math.sqrt(sumSquare);
		if (inch > MIN_TABLET_INCH) {
			result = true;
		}
		return result;
	}

	/**
	 * Returning source accepts the edit and "" rejects it. The whole inserted text must be
	 * printable ASCII (0x20 to 0x7E); text inserted at position 0 must also start with a letter or
	 * digit, and only that case notifies the listener.
	 */
	public static class NicknameFilter implements InputFilter {
		private NotifyInvalidNicknameListener mListener = null;
		public NicknameFilter(final NotifyInvalidNicknameListener listener){
			mListener = listener;
		}
		@Override
		public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {
			CharSequence result = source;
			final String str = source.toString();
			// A deletion brings an empty source, which fails this pattern, but returning "" then
			// matches the deletion, so deleting still works.
			if(str.matches(filterRegexAlphaNumberSign)){
				// 入力文字が半角英数記号の場合

				// 先頭文字入力の場合、半角英数の場合のみ入力可能
				if(dstart == 0){
					if(!isValidLeadingCharNickname(source.toString())){
						if(mListener != null){
							mListener.notifyInvalidNicknameInput();
						}
						result = "";
					}
				}
			}else {
				// 半角英数記号以外の文字は入力できない
				result = "";
			}
			return result;
		}
	}
	/**
	 * Called by NicknameFilter only when text at the start of the field has an invalid first
	 * character.
	 */
	public interface NotifyInvalidNicknameListener{
		void notifyInvalidNicknameInput();
	}

	private static final String filterRegexFirstLetterNickname = "^[a-zA-Z0-9]+$";

	/**
	 *  ニックネームの先頭の文字判定
	 * @param nicknameString ニックネーム
	 * @return true:半角英数の場合
	 *
	 */
	public static boolean isValidLeadingCharNickname(final String nicknameString) {
		boolean result = false;
		// null or empty gives false; only the first character is tested against [a-zA-Z0-9].
		if(!TextUtils.isEmpty(nicknameString) && nicknameString.substring(0, 1).matches(filterRegexFirstLetterNickname)){
			result = true;
		}
		return result;
	}

	/**
	 * Reset the setting showing the startup/end-step notification of GPS log
	 * @param context
	 */
	public static void cancelSkipMessageDisplay(Context context) {
		// Clears both opt-outs so both GPS logging reminders are shown again.
		setStartLogNodisplay(context, false);
		setStopLogNodisplay(context, false);
	}

	/**
	 * 自機端末固有のUUIDの取得
	 * @param context アプリケーションコンテキスト
	 * @return 自機端末固有のUUID
	 */
	public static String getSelfDeviceUuid(Context context) {
		return getUUID4SelfDev(context);
	}

	public static void setDefaultNickName(Context context) {
		// Writes a nickname only when no valid one is stored. Build.MODEL becomes "?" if empty or
		// non-ASCII; otherwise a non-alphanumeric first character becomes "?" and the result is
		// cut to 16 characters, e.g. "-ABCDEFGHIJKLMNOPQR" gives "?ABCDEFGHIJKLMNO".
		if (!isValidNicknameRegistered(context)) {
			// 初回起動
			String modelString = Build.MODEL;
			if (TextUtils.isEmpty(modelString) || !modelString.matches("\\p{ASCII}*")) {
				// 端末情報取得結果が空の場合やASCIIコードでない文字の場合は、「?」に書き換える
				modelString = "?";
			} else {
				// 先頭が英数字でない場合は「?」に置き換える
				if (!isValidLeadingCharNickname(modelString)) {
					String firstStr = "?";
					modelString = firstStr + modelString.substring(1);
				}
				// 16文字を超える場合は16文字にする
				if (modelString.length() > 16) {
					modelString = modelString.substring(0, 16);
				}
			}
			// A "?"-led result still fails isValidNicknameRegistered, so a later call writes the
			// default again.
			setNickName(context, modelString);
		}
	}

	/**
	 * 本アプリのニックネームが登録済みか否かを戻す。
	 * @param context アプリケーションコンテキスト
	 * @return 条件を満たすニックネームが登録済みの場合は <code>true</code>、未登録の場合は <code>false</code>
	 */
	public static boolean isValidNicknameRegistered(Context context) {
		// Valid means ASCII only with a letter or digit first; the "" default is therefore
		// unregistered.
		boolean result = false;
	    String nicknameString = getNickName(context);
		if(nicknameString.matches("\\p{ASCII}*")){
			if(isValidLeadingCharNickname(nicknameString)) {
				// ASCII文字のみであり、先頭が半角英数のニックネームの場合を条件とする
				result = true;
			}
		}
	    return result;
	}

	public static DialogManager getDialogOnSearchSurface() {
		return mDialogOnSearchSurface;
	}

	public static void setDialogOnSearchSurface(DialogManager messageDlg) {
		mDialogOnSearchSurface = messageDlg;
	}

	/**
	 * サーチ画面上のダイアログを表示しているかを返す。
	 * @return SearchSurface上のダイアログを表示している場合は<code>true</code>、表示していない場合は<code>false</code>
	 */
	public static boolean isShowingDialogOnSearchSurface() {
		// With no dialog stored this gives false, otherwise the dialog's own showing state.
		boolean bRet = false;

		if (mDialogOnSearchSurface != null) {
			bRet = mDialogOnSearchSurface.isShowing();
		}

		return bRet;
	}

	/**
	 * メッセージを表示したかどうかのフラグを保持しておく
	 */
	public static void setDisplayedFullChangeOverMessage() {
		// One-way flag: no method here clears it, so it stays true for the life of the process.
		isDisplayedFullChangeOverMessage = true;
	}
	public static boolean isDisplayedFullChangeOverMessage() {
		return isDisplayedFullChangeOverMessage;
	}

	/**
	 * Stores one random UUID per install under KEY; a null read means none was stored, so one is
	 * created and committed.
	 */
	@SuppressLint("DefaultLocale")
	private static String getUUID4SelfDev(Context context) {
		// 未保存の場合は新規UUIDを生成して保存する
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String _str = sp.getString(KEY,DEF_String);

		if (_str == null) {
			// UUID text holds only hex digits and hyphens, so uppercasing with the default locale
			// gives the same result in every locale.
			_str = UUID.randomUUID().toString().toUpperCase();
			setUUID4SelfDev(_str, context);
		}
		return _str;
	}

	private static void setUUID4SelfDev(String str, Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

		// Synchronous commit, so the new UUID is stored before getUUID4SelfDev returns it.
		sp.edit().putString(KEY,str).commit();
	}

}
