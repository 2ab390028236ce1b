/*
 * Drives the camera-search screen that SplashActivity shows while no camera is connected, and
 * guides the NFC-then-Wi-Fi touch connection through a three-stage progress dialog. onResume
 * registers mReceiver for Wi-Fi broadcasts and onPause removes it; between those calls
 * checkWifiStatus keeps mIsWifiConnected and mIsWifiApConnected current and triggers a redraw of
 * the search surface when either changes. During a touch connection, startTimer arms a
 * three-minute alarm and its receiver, connect() finishes the dialog and moves on to the connected
 * surface, and showConnectionErrDialog or the alarm receiver ends the attempt with a message. The
 * shared TouchConnectionStatus fields decide which of these paths each callback takes.
 */
package jp.co.fenrovex.ic.camcomapp.cw.ui.surface;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraStatusType;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataManager;
import jp.co.fenrovex.ic.camcomapp.cw.gpsloger.GpsLogerService;
import jp.co.fenrovex.ic.camcomapp.cw.listener.GpsEventListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.GpsEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ImageLinkConnectListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ImageLinkConnectionNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.nfc.NDEFData4CW;
import jp.co.fenrovex.ic.camcomapp.cw.nfc.NFCConnectionManager;
import jp.co.fenrovex.ic.camcomapp.cw.service.ImageLinkUtil;
import jp.co.fenrovex.ic.camcomapp.cw.ui.activity.R;
import jp.co.fenrovex.ic.camcomapp.cw.ui.activity.SplashActivity;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo.TouchConnectionStatus;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo.TouchConnectionStatus.ErrorCode;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo.TouchConnectionStatus.Status;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.DialogManager;
import jp.co.fenrovex.ic.camcomapp.cw.util.MyManualResetEventWithName;
import jp.co.fenrovex.ic.camcomapp.cw.util.WifiConnectionManager;

/**
 * クラス名：SearchSurface ※System activity : SplashActivity<br>
 * 機能概要：SystemActivity状態の表示処理
 *
 */
public class SearchSurface extends BaseSurface
                           		implements ImageLinkConnectListener,
                           		GpsEventListener,
                           		WifiConnectionManager.i_wifiConnectionCallback
{
	/** デバッグ用タグ */
	@SuppressWarnings("unused")
	private static boolean		DEBUG = CmnUtil.getLogStatus();
	@SuppressWarnings("unused")
	private static String		TAG = "SearchSurface";

	/** カメラ情報 */
	private static CameraInfo cameraInfo = CameraInfo.getInstance();

	/**
	 * Shared data store; onResume empties its pull list each time the search surface resumes.
	 */
	DataManager dataManager = DataManager.getInstance();

	/**
	 * wifiチェック用
	 */
	private static final String ACTION_WIFI_STATE = "android.net.wifi.WIFI_STATE_CHANGED";
	/**
	 * With ACTION_WIFI_STATE, these three are platform Wi-Fi broadcast actions that mReceiver
	 * listens for.
	 */
	private static final String ACTION_WIFI_AP_STATE = "android.net.wifi.WIFI_AP_STATE_CHANGED";
	private static final String ACTION_NETWORK_STATE = "android.net.wifi.STATE_CHANGE";
	/**
	 * App-local action that sendWifiBroadcast schedules through AlarmManager so that mReceiver
	 * re-checks the Wi-Fi state after a short delay.
	 */
	private static final String ACTION_LOCAL_WIFI_STATE = "jp.co.fenrovex.ic.camcomapp.cw.WIFI_STATE_CHANGED_ACTION";

	/** 独自WiFi状態変化ブロードキャスト送出までの時間(ミリ秒) */
	private static final long SPAN_LOCAL_WIFI_STATE = 1500;

	/**
	 * True only when Wi-Fi is enabled and the connection info reports a non-zero IP address, as
	 * set by checkWifiStatus.
	 */
	private boolean mIsWifiConnected = false;
	/**
	 * Last result of CmnUtil.isWifiApEnabled; checkWifiStatus compares it with the new value to
	 * detect changes.
	 */
	private boolean mIsWifiApConnected = false;

	/**
	 * Dialog built by showNoNetworkDialog when neither Wi-Fi nor the access point is on.
	 */
	private DialogManager mNoNetworkDlg = null;
	/**
	 * Keeps onResume from showing the no-network dialog more than once for this surface instance.
	 */
	private boolean isShowNoNetworkDlg = false;

	/** UI用ハンドラ */
	private final Handler mHandlerUI = new Handler();

	/**
	 * Singleton managers for the Wi-Fi and NFC halves of the touch connection;
	 * finishNfcTouchConnection ends both.
	 */
	private WifiConnectionManager mWifiCon = WifiConnectionManager.getInstance();
	private NFCConnectionManager mNfcCon = NFCConnectionManager.getInstance();

	/**
	 * Nwコネクション接続・待受プログレスダイアログ
	 */
	private AlertDialog.Builder mNwBuilder = null;
	/**
	 * Non-null while the touch-connection progress dialog exists; onResume and connect() rely on
	 * it to find that dialog.
	 */
	private AlertDialog mNwDialog = null;
	/**
	 * Set by showNwProgressDialog; closeNwProgressDialog acts only while it is true.
	 */
	private boolean isShowNwDialog = false;
	/**
	 * Action of the timeout alarm; cancelAndExecuteAlerm sends it and the receiver from
	 * makeTimeOutBroadcastReceiver matches it.
	 */
	private final String ALRM_TIMEOUT_ACTION = "jp.co.fenrovex.ic.camcomapp.cw.ALRM_TIMEOUT_ACTION";
	/**
	 * Timeout for a touch connection in milliseconds, 180000 ms being three minutes.
	 */
	private final int ALERM_TIME_VALUE = 180000;

	/**
	 * Prepares the surface when attached: clears the setting and one-time message flags, picks the
	 * tablet or phone background, matches the logger toggle to the GPS service, and shows the
	 * new-app announcement if it has not been shown yet. Closing that announcement marks it shown
	 * and then calls showNoNetworkDialog, so the no-network prompt never overlaps it.
	 */
	@Override
	public void onAttach(SplashActivity activity,
						int oldSurfaceType, Bundle savedInstanceState)
	{
		super.onAttach(activity, oldSurfaceType, savedInstanceState);
		if (DEBUG) Log.v(TAG, "onAttach("+ "oldSurfaceType:" + oldSurfaceType + ", savedInstanceState:" + savedInstanceState +")");

		/* ホストデータ設定 */
		CmnUtil.setHostData(activity);

		/* セッティングフラグ解除 */
		CmnUtil.setSettingStatus(false);
		// 動画撮影中のメッセージ一度のみ
		CmnInfo.setHasShownSavingMovieMessage(false);
		// レンズ繰り出し中のメッセージ一度のみ
		CmnInfo.setHasShownLensExtendsMessage(false);

		boolean firstView = false;
		// firstView is true only when the previous surface type was 1.
		if (getOldSurfaceType() == 1) {
			firstView = true;
		}

		BackgroundForTopView bgView = (BackgroundForTopView)activity.findViewById(R.id.backgroundView);
		CmnInfo info = CmnInfo.getInstance();
		if (info.isTabletDevice()) {
			bgView.setBitmapId(R.drawable.acw0321_13_1_tab, R.drawable.acw0321_13_2_tab);
		} else {
			bgView.setBitmapId(R.drawable.acw0321_13_1, R.drawable.acw0321_13_2);		
		}

		/* Log状態Setting  */
		ToggleButton loggerButton = (ToggleButton)getActivity().findViewById(R.id.logger_button);
		// When the GPS log service is not reported as running, it is stopped explicitly so the
		// service and the toggle stay in the same state; a failure here is only logged.
		if (CmnUtil.getGpsServiceStatus() == true) {
			// service実行中の場合
			loggerButton.setChecked(true);
		} else {
			// service未起動時の状態保持
			try {
				if (DEBUG) Log.i(TAG, "stopService - GpsLogerService");
				Intent intentStop = new Intent(getActivity(), GpsLogerService.class);
				getActivity().stopService(intentStop);
			} catch (Exception e) {
				e.printStackTrace();
				if (DEBUG) Log.e(TAG, "onAttach stopService exception message=" + e.getLocalizedMessage());
			}
		}

		// The order is top menu, then logger button, then bottom bar; updateLoggerButton reads the
		// toggle state set just above.
		updateTopMenu();
		updateLoggerButton();
		updateBottomBar();

		/* フルチェンジオーバー時のみ表示 */
		if (CmnUtil.isDisplayedFullChangeOverMessage() == false) {

			String message = getActivity().getString(R.string.Message_UIAlert_AnnounceNewApp);

			mFullChangeOverDlg = new DialogManager( new DialogManager.DialogListener() {

				@Override
				public void onOpenDialog() {
					if (DEBUG) Log.v(TAG, "DialogManager.onOpenDialog - FullChangeOverDlg");
				}

				@Override
				public boolean onCloseDialog(DialogManager.DialogResult result) {
					if (DEBUG) Log.v(TAG, "DialogManager.onCloseDialog(result:" + result + ") - FullChangeOverDlg");
					// 表示済みフラグON
					CmnUtil.setDisplayedFullChangeOverMessage();
					CmnUtil.setDialogOnSearchSurface(null);

					/* Wifi 確認ダイアログ表示(Wifi接続している場合は出さない) */
					showNoNetworkDialog();
					return true;
				}

			} );
			// The dialog is registered with CmnUtil before create() and cleared in onCloseDialog.
			CmnUtil.setDialogOnSearchSurface(mFullChangeOverDlg);
			mFullChangeOverDlg.create(getActivity(), null, null, message, R.string.Common_AnyCtrl_OK, 0, true);
		}

		// 疑似アプリ切り替えの場合
		if (firstView) {

			// The Wi-Fi state is re-checked only while the logger layout is visible; a change
			// resets the image-link request and device info.
			if (getActivity().findViewById(R.id.logger_layout).getVisibility() == View.VISIBLE) {

				boolean isWifiChanged = checkWifiStatus();
				if (isWifiChanged) {
					/* イメージリンク情報を再取得 */
					ImageLinkUtil.setInitRequestInfo();
					ImageLinkUtil.setInitDeviceInfo();
				}
			}
		}

	} //onAttach

	@Override
	public void onDetach() {
		super.onDetach();
		if (DEBUG) Log.v(TAG, "onDetach");

		/* 背景Bitmap Clear */
		BackgroundForTopView bgView = (BackgroundForTopView)getActivity().findViewById(R.id.backgroundView);
		bgView.clearBitmap();
	}

	/**
	 * Resets the screen for searching, unless the touch connection already succeeded and the
	 * camera is running. In that case, if the image link is connected and the progress dialog
	 * exists, connect() finishes the connection and the method returns early, so mReceiver is not
	 * registered on that path. An UNKNOWN camera status restarts SplashActivity at the splash
	 * surface; any other status runs the full search setup below.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		if (DEBUG) Log.v(TAG, "onResume");

		// Stays true unless both touch-connection stages succeeded and the camera is RUN; only
		// then is the camera left running and the image-link service left alone.
		boolean isNeedClear = true;

		if(TouchConnectionStatus.nfcStatus == Status.SUCCESS &&
				TouchConnectionStatus.wifiStatus == Status.SUCCESS ){
			if(cameraInfo.getStatus() == CameraStatusType.RUN){

				isNeedClear = false;

				// 接続済みで接続ダイアログ表示中の場合は接続完了処理へ
				if ((ImageLinkConnectionNotifier.getInstance().isConnect() == true) &&
						mNwDialog != null){

					connect();
					return;
				}
			}
		}

		// 一端「disconnect」を非表示にする
		getActivity().findViewById(R.id.topbar_disconnect).setVisibility(View.INVISIBLE);

		// A pending no-storage flag is consumed once: it is cleared, the save count is reset and
		// the message is shown.
		if(CmnUtil.getNoStorage()){

			CmnUtil.setNoStorage(false);

			// 空き容量なし
			CmnUtil.resetSaveCount();
			CmnUtil.showMessage(getActivity(), R.string.Message_UIAlert_NoStorage, true, false);
		}

		// カメラ状態不明
		if (cameraInfo.getStatus() == CameraStatusType.UNKNOWN) {
			if (DEBUG) Log.i(TAG, "onResume() unknown camera status");
			// 正しい状態で起動し直させる
			SplashActivity.showSplashActivity(getActivity(), SplashActivity.SurfaceType.SPLASH_VIEW);
		} else { // 未接続状態開始

			/* GPSログサービス停止済みでトグルボタンがONのままの場合に対処 */
			ToggleButton loggerButton = (ToggleButton)getActivity().findViewById(R.id.logger_button);
			// The toggle is turned off when it is checked but the GPS service is no longer
			// running.
			if (CmnUtil.getGpsServiceStatus() == false && loggerButton.isChecked() == true) {
				loggerButton.setChecked(false);
				updateLoggerButton();
			}

			/* イメージリンクListener設定 */
			ImageLinkConnectionNotifier.getInstance().setListener(this);

			/* GPSイベントListener設定 */
			GpsEventNotifier.getInstance().setGpsEventListener(this);

			/* 保持データクリア */
			dataManager.clearPullList();

			/* Cache初期化 */
			CmnUtil.initializeCacheFolder(!CmnUtil.isDisconnectedCameraAP());

			/* Thumbnail作成Flg初期化 */
			CmnUtil.setThmFlag(false);

			/* 保存失敗フラグリセット */
			CmnUtil.setNoSave(false);
			CmnUtil.setNoStorage(false);


			// 接続中状態でない場合
			if(isNeedClear == true){

				// Forces STOP and starts the image-link service, but only when the settings flag
				// is off; with the flag on, the service is restarted further down only if the SSID
				// changed.
				cameraInfo.setStatus(CameraStatusType.STOP);
				if (DEBUG) Log.i(TAG, "onResume() - AppStatus = " + CmnUtil.getAppStatus());

				if (!CmnUtil.getSettingStatus()) { // 設定画面開始フラグOFFの場合

					/* スレッド起動(接続処理へ移行) */
					if (DEBUG) Log.i(TAG, "startService - ImageLinkThread");
					ImageLinkUtil.startServiceContext();
				}

			}

			/* WiFi状態取得 */
			String nowSsid = CmnUtil.getSsid();

			if (DEBUG) Log.i(TAG, "update Wifi View");

			// nowSsid was read before this Wi-Fi check and before setHostData, so the comparison
			// below can detect an SSID change made while settings were open.
			boolean isWifiChanged = checkWifiStatus();
			if (isWifiChanged) {
				/* イメージリンク情報を再取得 */
				ImageLinkUtil.setInitRequestInfo();
				ImageLinkUtil.setInitDeviceInfo();
			}

			/* ホストデータ設定 */
			CmnUtil.setHostData(getActivity());

			/* その他 UI更新 */
			updateBottomBar();

			/* Wifi変更 && 設定画面開始フラグON の場合 */
			if (!(nowSsid.equals(CmnUtil.getSsid())) && CmnUtil.getSettingStatus()) {
				if (DEBUG) Log.v(TAG, "REstartService - ImageLinkThread");

				/* リスタート */
				ImageLinkUtil.startServiceContext();
			}

			/* セッティングフラグ解除 */
			CmnUtil.setSettingStatus(false);

			// NFC待ち時にホームダイアログが閉じられた場合、再度表示するために表示済みフラグを制御
			boolean isWaitingNFC = (TouchConnectionStatus.nfcStatus == Status.WAITING) ? true : false;

			/* Wifi 確認ダイアログ表示(Wifi接続している場合は出さない) */
			if (isShowNoNetworkDlg == false && isWaitingNFC == true) { // 一回だけ表示する
				showNoNetworkDialog();
				isShowNoNetworkDlg = true;
			}

			if (DEBUG) Log.i(TAG, "set Wifi receiver");

			// 通信状態確認処理
			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_LOCAL_WIFI_STATE);
			filter.addAction(ACTION_WIFI_STATE);
			filter.addAction(ACTION_WIFI_AP_STATE);
			filter.addAction(ACTION_NETWORK_STATE);
			// Registered with a new Handler, so onReceive runs on the looper of the thread calling
			// onResume; onPause unregisters it.
			getActivity().registerReceiver(mReceiver, filter, null, new Handler());

			if (DEBUG) Log.e(TAG, "TouchConnectionStatus.nfcStatus :" + TouchConnectionStatus.nfcStatus);
			if (DEBUG) Log.e(TAG, "TouchConnectionStatus.wifiStatus :" + TouchConnectionStatus.wifiStatus);

			// タッチコネクション接続中の場合
			if (TouchConnectionStatus.nfcStatus == Status.SUCCESS
					&& TouchConnectionStatus.wifiStatus == Status.WAITING) {
				// NFC succeeded but Wi-Fi has not started yet, so the Wi-Fi connection starts with
				// this surface as its callback; a false result shows the error stored in
				// TouchConnectionStatus.errorcode.
				boolean isSuccess = mWifiCon.startWifiConnection(getActivity(), this);
				// ERROR
				if (!isSuccess) {
					if (DEBUG) Log.e(TAG, "ERROR : " + TouchConnectionStatus.errorcode);
					showConnectionErrDialog(TouchConnectionStatus.errorcode);
				}
			}

			// The bottom bar still shows the default search text even though Wi-Fi is connected,
			// so a delayed local broadcast is scheduled to make mReceiver refresh the view.
			if (isEmptySSIDView() && CmnUtil.isWifiConnect(getActivity())) {

				sendWifiBroadcast();
			}

			if (DEBUG) Log.v(TAG, "onResume() END");

		}
	}

	/**
	 * Stops Wi-Fi monitoring and removes the image-link listener; returning home also clears the
	 * settings flag and sets the camera to STOP.
	 */
	@Override
	public void onPause(boolean isNextRun, boolean isHome)
	{
		super.onPause(isNextRun, isHome);
		if (DEBUG) Log.v(TAG, "onPause(isNextRun:" +isNextRun+ ", isHome:" + isHome + ")");

		/* 接続通信用BroadcastReceiver削除 */
		try
		{
			// Android throws IllegalArgumentException for a receiver that is not registered, which
			// happens when onResume returned early; the catch absorbs it.
			getActivity().unregisterReceiver(mReceiver);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (DEBUG) Log.e(TAG, "onPause exception message=" + e.getLocalizedMessage());
		}

		/* イメージリンクListener削除 */
		ImageLinkConnectionNotifier.getInstance().removeListener();

		/* ホーム画面へ戻る場合のみ実行 */
		if (isHome == true) {
			/* セッティングフラグ解除 */
			CmnUtil.setSettingStatus(false);

			cameraInfo.setStatus(CameraStatusType.STOP);
		}
	}

	/**
	 * Handles taps while no camera is connected: the top-bar button opens settings, the pull, send
	 * and remote-control menu items only show a message, and the logger button goes through
	 * LogerButtonManager. mClickedFlg stays set once settings open or a dialog is created; this
	 * method clears it only when nothing is shown or dialog creation returns null.
	 */
	@Override
	public void onClickView(View view)
	{
		super.onClickView(view);
		if (DEBUG) Log.v(TAG, "onClickView" + " mClickedFlg=" + mClickedFlg);

		/* イベント処理中・ダイアログ表示中・カメラブロック中は処理しない */
		if (mClickedFlg == true || mClickedMessageDlg.isShowing() == true
								|| CmnUtil.getBlockCameraStatus() == true) {
			if (DEBUG) Log.i(TAG, "onClickView() already clicked");

			// A ToggleButton flips its checked state before the click reaches this method, so a
			// rejected click flips it back.
			if (view.getId() == R.id.logger_button) {
				ToggleButton loggerButton = (ToggleButton)view;
				loggerButton.setChecked(!loggerButton.isChecked());
			}

			return;
		}

		mClickedFlg = true;

		boolean runNext = false;
		String message = null;
		View dlgView = null;
		int positiveButtonId = R.string.Common_AnyCtrl_OK;
		int negativeButtonId = 0;

		// 設定画面表示
		if (view.getId() == R.id.topbar_button) {
			runNext = true;
			getActivity().showSettingActivity();
		// SearchSurface独自の処理(カメラ未接続のため、メッセージ表示)
		} else if ((view.getId() == R.id.topmenu_pull)
				|| (view.getId() == R.id.topmenu_send)
				|| (view.getId() == R.id.topmenu_rc)){
			/* Wifi 確認ダイアログ表示 */
			WifiManager wifi = (WifiManager)getActivity().getSystemService(Context.WIFI_SERVICE);
			// Wi-Fi on or the access point on gives the connect-first message; otherwise the
			// no-network message is shown.
			if(wifi.isWifiEnabled()
					|| mIsWifiApConnected){

				message = getActivity().getString(R.string.WaitCamera_UILabel_OnceConnectMesssage);
			}else{
				message = getActivity().getString(R.string.Message_UIAlert_NoNetwork);
			}
		// SearchSurface独自の処理
		} else if (view.getId() == R.id.logger_button) {

			LogerButtonManager logger = new LogerButtonManager();
			logger.clicked(view);
			message = logger.getDlgMessage();
			dlgView = logger.getDlgView();
			negativeButtonId = logger.getDlgNegativeButtonId();
		}

		/* ダイアログ表示 */
		if (dlgView == null && message == null) {
			if (!runNext) mClickedFlg = false;
			return;
		}
		// A No negative button pairs with a Yes positive button; all other cases keep OK.
		if (negativeButtonId == R.string.Common_AnyCtrl_No) {
			positiveButtonId = R.string.Common_AnyCtrl_Yes;
		}
		if (mClickedMessageDlg.create(getActivity(), dlgView, null, message, positiveButtonId, negativeButtonId, true) == null) {
			mClickedFlg = false;	// 一応保険
		}
	}

	/** 	Nwプログレスダイアログ表示（各プログレスバー制御のため個別で用意） */
	@Override
	public void showNwProgressDialog()
	{
		// Builds the touch-connection progress dialog at stage 0, with the first spinner showing
		// and no check marks, and wires Cancel to cancelNfcConnection. The dialog cannot be
		// cancelled by Back or by touching outside it, so Cancel and the code paths that close it
		// are the only ways out.
		final Activity activity = getActivity();
		LayoutInflater factory = LayoutInflater.from(activity);
		final View dlgView = factory.inflate(R.layout.nw_progress_dialog, null);

		mProgress1 = (ProgressBar)dlgView.findViewById(R.id.progressBar01);
		mProgress2 = (ProgressBar)dlgView.findViewById(R.id.progressBar02);
		mProgress3 = (ProgressBar)dlgView.findViewById(R.id.progressBar03);

		mProgress1.setVisibility(View.VISIBLE);
		mProgress2.setVisibility(View.INVISIBLE);
		mProgress3.setVisibility(View.INVISIBLE);


		// 各ImageView初期化
		mIv1 = (ImageView)dlgView.findViewById(R.id.img_check01);
		mIv2 = (ImageView)dlgView.findViewById(R.id.img_check02);
		mIv3 = (ImageView)dlgView.findViewById(R.id.img_check03);

		mIv1.setVisibility(View.INVISIBLE);
		mIv2.setVisibility(View.INVISIBLE);
		mIv3.setVisibility(View.INVISIBLE);
		
		mNwBuilder = new AlertDialog.Builder(activity);
		mNwBuilder.setView(dlgView);
		mNwBuilder.setNegativeButton(R.string.Common_AnyCtrl_Cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancelNfcConnection();
			}
		});

		mNwDialog = mNwBuilder.show();
		isShowNwDialog = true;

		mNwDialog.setCanceledOnTouchOutside(false);
		mNwDialog.setCancelable(false);
	}
	/**
	 * Cancels a touch connection from the progress dialog, but only when neither NFC nor Wi-Fi is
	 * WAITING; otherwise the tap does nothing. It stops the alarm if one is armed, closes the
	 * dialog, marks Wi-Fi CANCEL, sets the named reset event, ends both NFC and Wi-Fi actions and
	 * shows the search surface again.
	 */
	private void cancelNfcConnection(){
		// NFCまたはWifiが待受中の場合は処理しない
		if((TouchConnectionStatus.nfcStatus == Status.WAITING ) ||
				TouchConnectionStatus.wifiStatus == Status.WAITING ){

			return;
		}

		if(timeoutReceiver != null){
			cancelAndExecuteAlerm(getActivity(), false);
		}

		/* ダイアログ閉じる */
		closeNwProgressDialog();

		// タッチ接続キャンセル処理へ移行
		TouchConnectionStatus.wifiStatus = Status.CANCEL;
		MyManualResetEventWithName.getInstance().set("WaitForWiFiEnableNetworkEvent");
		finishNfcTouchConnection();
		SplashActivity.showSplashActivity(getActivity(), SplashActivity.SurfaceType.SEARCH_VIEW);
	}
	/** プログレス画像 */
	private ProgressBar mProgress1;
	/**
	 * Spinners for the three stages; showNwProgressDialog assigns them and updateNwProgressDialog
	 * toggles them, so the dialog must be shown before any update.
	 */
	private ProgressBar mProgress2;
	private ProgressBar mProgress3;

	/** 各ImageView */
	ImageView mIv1 = null;
	/**
	 * Check marks shown as each stage completes.
	 */
	ImageView mIv2 = null;
	ImageView mIv3 = null;

	/**
	 * Progressグラフ更新API
	 * @param progressDegree 0,1,2,3段階でグラフ描写 : 進め度合いを指定
	 */
	@Override
	public void updateNwProgressDialog( int progressDegree)
	{
		// Each stage shows the spinner of the current step and check marks for the steps already
		// done. For example, stage 2 hides spinners 1 and 2, shows spinner 3 and shows check marks
		// 1 and 2; stage 3 hides all spinners and shows all three marks. Values outside 0 to 3
		// change nothing.
		if (DEBUG) Log.e(TAG, "updateProgressDlg:" + progressDegree);

		/* 表示制御 プログレスバー */
		if (progressDegree == 0) {	// カメラ検索
			mProgress1.setVisibility(View.VISIBLE);
			mProgress2.setVisibility(View.INVISIBLE);
			mProgress3.setVisibility(View.INVISIBLE);

			mIv1.setVisibility(View.INVISIBLE);
			mIv2.setVisibility(View.INVISIBLE);
			mIv3.setVisibility(View.INVISIBLE);

		} else if (progressDegree == 1) {	// IP取得
			mProgress1.setVisibility(View.INVISIBLE);
			mProgress2.setVisibility(View.VISIBLE);
			mProgress3.setVisibility(View.INVISIBLE);

			mIv1.setVisibility(View.VISIBLE);
			mIv2.setVisibility(View.INVISIBLE);
			mIv3.setVisibility(View.INVISIBLE);

		} else if (progressDegree == 2) {	// カメラ接続
			mProgress1.setVisibility(View.INVISIBLE);
			mProgress2.setVisibility(View.INVISIBLE);
			mProgress3.setVisibility(View.VISIBLE);

			mIv1.setVisibility(View.VISIBLE);
			mIv2.setVisibility(View.VISIBLE);
			mIv3.setVisibility(View.INVISIBLE);

		} else if (progressDegree == 3) {	// 接続完了
			mProgress1.setVisibility(View.INVISIBLE);
			mProgress2.setVisibility(View.INVISIBLE);
			mProgress3.setVisibility(View.INVISIBLE);

			mIv1.setVisibility(View.VISIBLE);
			mIv2.setVisibility(View.VISIBLE);
			mIv3.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * ※public(API)
	 * Wifi ON確認用ダイアログ表示
	 */
	@Override
	public void showWifiOnDialog() {
		// Asks the user to turn Wi-Fi on; the id CLICKED_MESSAGE_DLG_ID_WIFI_DISABLE lets the
		// shared message dialog tell this case apart when it closes.
		View dlgView = null;
		int positiveButtonId = R.string.Common_AnyCtrl_OK;
		int negativeButtonId = R.string.Common_AnyCtrl_Cancel;
		String message = getActivity().getString(R.string.Message_UIAlert_ConfirmWifiOn);
		mClickedMessageDlg.create(getActivity(), dlgView, null, message, positiveButtonId, negativeButtonId, true);
		mClickedMessageDlg.setId(CLICKED_MESSAGE_DLG_ID_WIFI_DISABLE);
	}

	/** NwProgressDlgを閉じるAPI */
	@Override
	public void closeNwProgressDialog()
	{
		/* ダイアログ閉じる */
		if (mNwDialog != null && isShowNwDialog == true) {
			// The builder and dialog are cleared so a later showNwProgressDialog builds new ones.
			mNwDialog.dismiss();
			mNwBuilder = null;
			mNwDialog = null;
			isShowNwDialog = false;
		}
	}

	/* エラーが発生した場合に呼び出し(API) */
	@Override
	public void showConnectionErrDialog(ErrorCode errcode)
	{
		// No error dialog is shown until the new-app announcement has been shown. Several codes
		// share one message; NFC_PASSIVE_CAMERA ends the touch connection silently. For
		// CAMERA_CONNECTED and unlisted codes the message stays null, but the alarm,
		// progress-dialog and message-dialog steps below still run.
		if (CmnUtil.isDisplayedFullChangeOverMessage() == false) { // フルチェンジオーバー時はNG
			return;
		}

		/* 画面遷移、ダイアログ表示 処理 */
		View dlgView = null;
		String message = null;
		int positiveButtonId = R.string.Common_AnyCtrl_OK;
		int negativeButtonId = 0;

		/* エラーコード */
		switch (errcode) {
		case NFC_TECH_DISCOVERED:
			message = getActivity().getString(R.string.Message_UIAlert_RetryNfcTouch);
			break;
		case NFC_TAG_DISCOVERD:
			message = getActivity().getString(R.string.Message_UIAlert_RetryNfcTouch);
			break;
		case NFC_REBOOT_CAMERA_NFCTOUCH:
			message = getActivity().getString(R.string.Message_UIAlert_RebootCameraNfcTouch);
			break;

		case NFC_NOT_SUPPORTED_CAMERA:
			message = getActivity().getString(R.string.Message_UIAlert_NotSupportedCamera);
			break;
		case NFC_UNKNOWN_DEVICE:
			message = getActivity().getString(R.string.Message_UIAlert_UnknownDevice);
			break;
		case NFC_INCORRECT_PRODUCT_TYPE:
			message = getActivity().getString(R.string.Message_UIAlert_NotSupportedCamera);
			break;
		case NFC_INCORRECT_NDEF_DATA_4_WIFI:
			message = getActivity().getString(R.string.Message_UIAlert_RetryNfcTouch);
			break;
		case NFC_FAILED_GET_NDEF_DATA:
			message = getActivity().getString(R.string.Message_UIAlert_RetryNfcTouch);
			break;
		case NFC_FAILED_WRITE_NDEF_DATA:
			message = getActivity().getString(R.string.Message_UIAlert_RetryNfcTouch);
			break;
		case NFC_FAILED_MAKE_NDEF_MSG:
			message = getActivity().getString(R.string.Message_UIAlert_RetryNfcTouch);
			break;
		case NFC_FAILED_GET_SERV_INFO:
			message = getActivity().getString(R.string.Message_UIAlert_RetryNfcTouch);
			break;
		case NFC_CAMERA_STATE_NG:
			message = getActivity().getString(R.string.Message_UIAlert_CameraNotConnected);
			break;

		case NFC_PASSIVE_CAMERA:
			if(DEBUG) Log.e(TAG, " ----- LOWER_GENERATION ----- ");
			// ダイアログを出さずにタッチ接続を終了
			finishNfcTouchConnection();
			return;

		case NFC_NEXT_GEN_CAMERA:
			message = getActivity().getString(R.string.Message_UIAlert_NotSupportedCamera);
			break;

		/* Wifi関連のエラー */
		case WIFI_FAILED_CONNECTION:
			message = getActivity().getString(R.string.Message_UIAlert_CameraConectedNfcTouch);
			break;
		case WIFI_CHANGE:
			message = getActivity().getString(R.string.Message_UIAlert_ReconnectingToCameraAP);
			break;
		case WIFI_FAILED_GET_WIFI_MANAGER:
			message = getActivity().getString(R.string.Message_UIAlert_ErrorNfcTouchConection);
			break;
		case WIFI_FAILED_SET_CONGFIG:
			message = getActivity().getString(R.string.Message_UIAlert_ErrorNfcTouchConection);
			break;
		case WIFI_FAILED_VALIDATE_WIFIINFO:
			message = getActivity().getString(R.string.Message_UIAlert_ErrorNfcTouchConection);
			break;
		case TIME_OUT:
			message = getActivity().getString(R.string.Message_UIAlert_CameraNotConnected);
			break;

		/* 接続完了通知 */
		case CAMERA_CONNECTED:
			break;
		default:
			// 上記以外のエラー
			if(DEBUG) Log.e(TAG, "OTHERS");
			break;
		}

		// Cancelling the alarm also unregisters the timeout receiver, so a timeout cannot fire
		// after the error is shown.
		cancelAndExecuteAlerm(getActivity(), false);	// アラーム終了
		closeNwProgressDialog();   // ダイアログ閉じる
		mClickedMessageDlg.create(getActivity(), dlgView, null, message, positiveButtonId, negativeButtonId, true);
		mClickedMessageDlg.setId(CLICKED_MESSAGE_DLG_ID_ERR_OK);

	}	// End 共通エラー発生時

	/** タイマーセットAPI */
	@Override
	public void startTimer() {
		// The receiver must be registered before the alarm is armed so that a broadcast 180000 ms
		// later has a handler.
		setTimerReceiver(getActivity());
		cancelAndExecuteAlerm(getActivity(), true);	// アラーム開始
	}

	/** 接続完了通知 (コネクション状態監視) API */
	@Override
	public void connect() {
		// Runs on a connection notice. If both stages succeeded, or NFC succeeded and the current
		// SSID equals the one read from the NFC record, it disables Cancel, stops the alarm, shows
		// stage 3 and dismisses the dialog 500 ms later. A null NFC SSID returns at once; every
		// other case still moves to the connected surface with a Connecting toast, whose last
		// argument depends on whether the camera status is NONE.
		if(DEBUG) Log.v(TAG, "connect");

		Status nfcStatus = TouchConnectionStatus.nfcStatus;
		Status wifiStatus = TouchConnectionStatus.wifiStatus;

		// NFC、Wifi接続が完了している場合
		if(nfcStatus == Status.SUCCESS
				&& wifiStatus == Status.SUCCESS){

		// Cancel is disabled so it cannot undo a finished connection during the 500 ms delay
		// before dismissal.
		Button cancelButton = mNwDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
			if(cancelButton != null){
				cancelButton.setEnabled(false);
			}

			cancelAndExecuteAlerm(getActivity(), false);	// アラーム終了

			// プログレス完了表示後、遅らせてダイアログを閉じる
			updateNwProgressDialog( 3);
			dissmissNwProgressDialogHanlder.postDelayed(dismissNwProgressDialogTask, WAIT4DISMISS_PROGRESS);

		}else if(nfcStatus == Status.SUCCESS
				&& wifiStatus == Status.PROCESSING){
			/* NFCで取得したSSIDと接続中のSSIDの一致を確認する */
			String nfcSsid = NDEFData4CW.getInstance().getRecord1st().getCameraSSID();

			if(nfcSsid == null){
				return;
			}
			else if(CmnUtil.getSsid().equals(nfcSsid)){

				if(DEBUG) Log.w(TAG, "connect[wifiStatus:" + wifiStatus + "] -> CONNECTED2CAMERA");

				Button cancelButton = mNwDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
				if(cancelButton != null){
					cancelButton.setEnabled(false);
				}

				cancelAndExecuteAlerm(getActivity(), false);	// アラーム終了
				// プログレス完了表示後、遅らせてダイアログを閉じる
				updateNwProgressDialog( 3);
				dissmissNwProgressDialogHanlder.postDelayed(dismissNwProgressDialogTask, WAIT4DISMISS_PROGRESS);

			}else{
				if (DEBUG) Log.w(TAG, "connect[wifiStatus != PROCESSING]");
			}	// WifiRecと接続SSIDが同一であること
		} else {
			if (DEBUG) Log.w(TAG, "connect[" + CmnUtil.getSsid() + "]");
		} // NFC、Wifi接続が完了している場合

		try {
			if (mClickedMessageDlg.isShowing()) {
				mClickedMessageDlg.cancel();
			}
			// The flag stays set so taps on this surface are ignored while the connected surface
			// takes over.
			mClickedFlg = true;

			String strConnect = getActivity().getString(R.string.Message_UIAlert_Connect); // Connecting
			if (CameraInfo.CameraStatus.NONE == cameraInfo.getCameraStatus()) {
				CmnUtil.showToast(getActivity(), strConnect, Toast.LENGTH_SHORT, true);
			} else {
				CmnUtil.showToast(getActivity(), strConnect, Toast.LENGTH_SHORT, false);
			}

			SplashActivity.showSplashActivity(getActivity(), SplashActivity.SurfaceType.CONNECTED_VIEW);

		} catch (Exception e) {
			e.printStackTrace();
			if (DEBUG) Log.e(TAG, "connect exception message=" + e.getLocalizedMessage());
		}
	}

	/** 切断時にコールバック (コネクション状態監視) API */
	@Override
	public void disconnect() {
		// Ends the NFC and Wi-Fi actions, logging any failure, and always returns to the search
		// surface.
		if(DEBUG) Log.v(TAG, "disconnect");

		try {

			finishNfcTouchConnection();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (DEBUG) Log.e(TAG, "disconnect exception message=" + e.getLocalizedMessage());
		}

		SplashActivity.showSplashActivity(getActivity(), SplashActivity.SurfaceType.SEARCH_VIEW);
	}

	/** カメラ側からの切断通知(予告) (コネクション状態監視) API */
	@Override
	public void noticeDisconnect() {
		if (DEBUG) Log.v(TAG, "noticeDisconnect");

	}

	/** カメラ名称変更通知 (カメラ情報取得) API */
	@Override
	public void updateCameraName() {
		if (DEBUG) Log.v(TAG, "updateCameraName");

	}

	/** バージョン情報チェック時にコールバック (カメラ情報取得) API */
	@Override
	public void versionStatus() {
		// The camera generation is checked against cameraInfo; exceptions are only logged.
		if(DEBUG) Log.v(TAG, "versionStatus");
		try {
			CmnUtil.checkCameraGeneration(getActivity(), cameraInfo);
		} catch (Exception e) {
			e.printStackTrace();
			if (DEBUG) Log.e(TAG, "versionStatus exception message=" + e.getLocalizedMessage());
		}
	}

	/** カメラ情報取得時にコールバック (カメラ情報取得) (コネクション状態監視) API */
	@Override
	public void capabilityInfo() {
		if (DEBUG) Log.v(TAG, "capabilityInfo");

	}

	/** カメラのステータス変化時にコールバック (カメラ情報取得) (コネクション状態監視) API */
	@Override
	public void resultStatusNotify(boolean result) {
		if (DEBUG) Log.v(TAG, "resultStatusNotify");

	}

	/** バッテリー完了通知(カメラ情報取得) API */
	@Override
	public void batteryStatusNotify() {
		// Reacts only when CmnUtil reports a battery condition while the GPS service runs. The
		// service stop and button update are posted through mHandlerUI, so they run on the thread
		// that created this surface, then the toggle is turned off and the end-of-logging message
		// is shown.
		if (DEBUG) Log.v(TAG, "batteryStatusNotify");

		/* バッテリー容量不十分 */
		if (CmnUtil.getBatteryStatus() && CmnUtil.getGpsServiceStatus()) {
			mHandlerUI.post(new Runnable()
			{
				/** サービス処理 */
				@Override
				public void run()
				{
					/* サービス終了 */
					if (DEBUG) Log.i(TAG, "stopService - GpsLogerService");
					Intent intentStop = new Intent(getActivity(), GpsLogerService.class);
					getActivity().stopService(intentStop);

					/* ボタンステータス更新 */
					ToggleButton loggerButton = (ToggleButton)getActivity().findViewById(R.id.logger_button);
					if (loggerButton.isChecked() == true) {
						loggerButton.setChecked(false);
					}
					updateLoggerButton();

					CmnUtil.showMessage(getActivity(), R.string.Message_UILabel_Alert_EndLocationLog, false, false);
				}
			});
		}
	}

	/** LogingFile作成完了通知(Pull開始要求) API */
	@Override
	public void needsStartPullNotify() {
		if (DEBUG) Log.v(TAG, "needsStartPullNotify");

	}

	/** Pull処理実行前のキャンセル通知 API */
	@Override
	public void cancelSendGpsNotify() {
		if (DEBUG) Log.v(TAG, "cancelSendGpsNotify");

	}

	/** LogingFile作成完了通知(Pull結果取得) API */
	@Override
	public void flashedLogingFileNotify() {
		// このポイントでダイアログをClose
		if (mGpsWaitDialog != null) {
			// mGpsWaitDialog comes from the base surface and is dismissed only when one exists.
			mGpsWaitDialog.dismiss();
		}
	}

	/* SurfaceType取得処理 */
	@Override
	public int getSurfaceType() {
		// Type number of this surface; 2 is returned for every instance.
		return 2;
	}

	/** Wifi変更Toastを表示 */
	@Override
	public void showWifiChangeToast() {

		String text = getActivity().getString(R.string.Message_UIAlert_ReconnectingToCameraAP);
		CmnUtil.showToast(getActivity(), text, Toast.LENGTH_LONG, false);
	}



	/**
	 * ネットワーク状態を確認するBroadcastReceiver
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver()
	{

		/**
		 * Wifi状態変化時にWifi状態を確認し、変化していれば画面を再表示する
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{

			// Each handled action leads to checkWifiStatus. On a change it advances the progress
			// dialog to stage 2 when NFC succeeded and Wi-Fi now has an address, resets the
			// image-link info and shows the search surface again so it is redrawn. Exceptions are
			// logged so a broadcast cannot crash the activity.
			if (DEBUG) Log.v(TAG, "BroadcastReceiver.onReceive");

			if (intent != null){

				String action = intent.getAction();
				if (action != null) {
					if (DEBUG) Log.i(TAG, "BroadcastReceiver.onReceive action="+action);

					boolean isWifiChanged = false;

					try
					{
						if (action.equals(ACTION_WIFI_STATE)
								|| action.equals(ACTION_WIFI_AP_STATE)
								|| action.equals(ACTION_NETWORK_STATE)
								|| action.equals(ACTION_LOCAL_WIFI_STATE))
						{
							isWifiChanged = checkWifiStatus();
						}

						if (isWifiChanged) {

							// A new IP address after a successful NFC touch means the Wi-Fi step
							// is done, so the dialog moves to the camera-connection stage.
							if (TouchConnectionStatus.nfcStatus == Status.SUCCESS && mIsWifiConnected) {
								if (DEBUG) Log.e(TAG, "enableAllConfigreNetworks()");
								updateNwProgressDialog( 2);

							}

							/* イメージリンク情報を再取得 */
							ImageLinkUtil.setInitRequestInfo();
							ImageLinkUtil.setInitDeviceInfo();
							SplashActivity.showSplashActivity(getActivity(), SplashActivity.SurfaceType.SEARCH_VIEW);
						}
					}
					catch (Exception e) {
						e.printStackTrace();
						if (DEBUG) Log.e(TAG, "BroadcastReceiver.onReceive exception message=" + e.getLocalizedMessage());
					}
				}
			}
		}

	};

	/**
	 * Wifi状態を変数に保持
	 * @return Wifi状態が変化した場合true
	 */
	private boolean checkWifiStatus(){

		// Refreshes both stored flags and reports whether the screen needs updating. Example:
		// previously disconnected, Wi-Fi now enabled with a non-zero IP gives mIsWifiConnected
		// true and a result of true. With no change, the result is still true when the access
		// point was on and the bottom bar shows the default search text, or when the access point
		// state changed.
		boolean isChanged = false;

		/* 変更前の変数を保持 */
		boolean isWifConnected = mIsWifiConnected;
		// Reset before the check so Wi-Fi that is off or has no address counts as disconnected.
		mIsWifiConnected = false;

		/* Wifi ONであれば変数更新 */
		WifiManager wifi = (WifiManager)getActivity().getSystemService(Context.WIFI_SERVICE);
		if(wifi.isWifiEnabled())
		{
			WifiInfo wifiInfo = wifi.getConnectionInfo();
			if(wifiInfo != null && wifiInfo.getIpAddress() != 0){
				mIsWifiConnected = true;
			}else{
				// Wi-Fi is on but has no address yet, so a local broadcast in 1500 ms repeats this
				// check; the process repeats until an address appears or Wi-Fi turns off, as long
				// as mReceiver is registered.
				sendWifiBroadcast();
			}
		}

		/* 変更前の変数を保持 */
		boolean isWifiApConnected = mIsWifiApConnected;

		// The WifiManager is obtained even when Wi-Fi is off, so this access-point check always
		// runs.
		mIsWifiApConnected = CmnUtil.isWifiApEnabled(wifi);

		/* Wifi状態 && Ssid表示状態確認 */
		if(mIsWifiConnected != isWifConnected)
		{
			isChanged = true;
		}
		else if(isWifiApConnected && isEmptySSIDView())
		{
			isChanged = true;
		}

		/* AP状態確認 */
		if(mIsWifiApConnected != isWifiApConnected){

			isChanged = true;
		}

		return isChanged;

	}
	/**
	 * Posts dismissNwProgressDialogTask after connect() shows stage 3.
	 */
	private final Handler dissmissNwProgressDialogHanlder = new Handler();
	/**
	 * Delay in milliseconds before the finished progress dialog is dismissed, long enough for the
	 * three check marks to be seen.
	 */
	private int WAIT4DISMISS_PROGRESS = 500/*msec*/;
	/**
	 * Dismisses the progress dialog only if it still exists and is showing, so an earlier close or
	 * cancel makes it do nothing.
	 */
	private final Runnable dismissNwProgressDialogTask = new Runnable() {

		public void run() {

			if (mNwDialog != null && mNwDialog.isShowing()) {
				mNwDialog.dismiss();
				mNwBuilder = null;
				mNwDialog = null;
			}
		}

	};

	/**
	 * イベント送信の為、遅らせて送信。
	 */
	private void sendWifiBroadcast(){

		// ブロードキャスト送出のタイマを生成
		Context appContext = getActivity().getApplicationContext();
		// The same action and request code 0 give the same PendingIntent each time, so cancel()
		// followed by set() keeps only one pending broadcast, due 1500 ms after the call.
		Intent notifyIntent = new Intent(ACTION_LOCAL_WIFI_STATE);
		// WiFi状態変化ブロードキャスト送出の為、PendingIntentを取得
		PendingIntent sender
		= PendingIntent.getBroadcast(appContext, 0, notifyIntent, 0);

		// アラームを設定
		AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
		long atTime
		= SystemClock.elapsedRealtime() + SPAN_LOCAL_WIFI_STATE;
		am.cancel(sender);
		am.set(AlarmManager.ELAPSED_REALTIME, atTime, sender);
	}

	/**
	 * 接続Wifi状態を表すテキストが不正か確認
	 * @return true:不正 false:正常
	 */
	private boolean isEmptySSIDView(){

		// Treats the bottom-bar text as empty when it still equals the default search label; any
		// other text counts as filled.
		boolean isEmpty = false;
		String defaultMessage = getActivity().getString(R.string.WaitCamera_UILabel_SearchCamera);
		TextView bottomText = (TextView)getActivity().findViewById(R.id.bottombar_text);
		if(defaultMessage.equals(bottomText.getText())){
			isEmpty = true;
		}

		return isEmpty;
	}

	/** 接続タイムアウト用BroadcastReceiver */
	protected BroadcastReceiver timeoutReceiver = null;
	/** receiverセッター */
	private void setTimerReceiver(final Context context)
	{
		// A new receiver replaces timeoutReceiver each time, and it is registered for the timeout
		// action only; clearTimerReceiver is its counterpart.
		makeTimeOutBroadcastReceiver();

		final IntentFilter filter = new IntentFilter();

		filter.addAction(ALRM_TIMEOUT_ACTION);
		// BroadcastReceiverの登録
		context.registerReceiver(timeoutReceiver,	// BroadcastReceiver
				filter,
				null,
				new Handler());
	}
	/** receiverクリアー */
	private void clearTimerReceiver(final Context context)
	{
		// BroadcastReceiverの登録解除
		if (timeoutReceiver != null) {
			// The null check lets repeated cancellations run without unregistering twice.
			context.unregisterReceiver(timeoutReceiver);
			timeoutReceiver = null;
		}
	}

	/** アラーム処理API
	 * @param context BroadcastReceiver生成パラメータ
	 * @param isExecute false=キャンセルのみ,true=キャンセル&発動 を判定
	 */
	@Override
	public void cancelAndExecuteAlerm(Context context, boolean isExecute) {
		// ブロードキャスト送出のタイマを生成
		Intent notifyIntent = new Intent(ALRM_TIMEOUT_ACTION);
		// タイムアウトブロードキャスト送出の為、PendingIntentを取得
		PendingIntent sender
		= PendingIntent.getBroadcast(context, 0, notifyIntent, 0);

		// アラームを設定
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// With isExecute true, any pending timeout is replaced by one due 180000 ms from now on
		// the elapsed-realtime clock. With false, the alarm is only cancelled and the timeout
		// receiver is unregistered, so a later timeout needs startTimer again.
		long atTime
		= SystemClock.elapsedRealtime() + ALERM_TIME_VALUE;
		am.cancel(sender);
		if (isExecute) {
			am.set(AlarmManager.ELAPSED_REALTIME, atTime, sender);

		}else{
			clearTimerReceiver(context);
		}
	}

	/**
	 * Builds the receiver that handles the three-minute timeout: it stores TIME_OUT as the error,
	 * clears the Wi-Fi configuration, shows the error dialog and then sets the named reset event.
	 */
	@SuppressWarnings("deprecation")
	private void makeTimeOutBroadcastReceiver(){
		timeoutReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{

				if (intent.getAction().equals(ALRM_TIMEOUT_ACTION)){

					/* 待ち時間TIME OUT */
					TouchConnectionStatus.errorcode = ErrorCode.TIME_OUT;

					mWifiCon.clearWifiConfig();
					// showConnectionErrDialog cancels the alarm and unregisters this receiver as
					// part of showing the message.
					showConnectionErrDialog(TouchConnectionStatus.errorcode);

					MyManualResetEventWithName.getInstance().set("WaitForWiFiEnableNetworkEvent");
				}
			}
		};
	}

	@Override
	public void finishNfcTouchConnection() {
		// The error code is read before the NFC and Wi-Fi actions end; only a timeout sends the
		// screen back to the search surface from here.
		boolean isTimeOut = (TouchConnectionStatus.errorcode == ErrorCode.TIME_OUT ) ? true : false;

		mNfcCon.finishNFCAction();
		mWifiCon.finishWiFiAction();

		// 接続待ち中状態へ変更
		if(isTimeOut)SplashActivity.showSplashActivity(getActivity(), SplashActivity.SurfaceType.SEARCH_VIEW);
	}

	/**
	 * Wifi 確認ダイアログ表示(Wifi接続している場合は出さない)
	 */
	private void showNoNetworkDialog() {
		/* フルチェンジオーバー時は処理しない */
		if (mFullChangeOverDlg != null && mFullChangeOverDlg.isShowing() == true) {
			// The announcement dialog calls this method when it closes, so skipping it while the
			// announcement shows avoids two stacked dialogs.
			return;
		}

		/* ダイアログ生成要請 */
		WifiManager wifi = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi on or the access point on means a network exists, so no prompt is shown.
		if(wifi.isWifiEnabled()
				|| mIsWifiApConnected) {

			return;

		} else {

			// The dialog listener only logs; closing it changes no state.
			mNoNetworkDlg = new DialogManager(new DialogManager.DialogListener() {

				@Override
				public void onOpenDialog() {

					if (DEBUG) Log.v(TAG, "DialogManager.onOpenDialog");

				}

				@Override
				public boolean onCloseDialog(DialogManager.DialogResult result) {

					if (DEBUG) Log.v(TAG, "DialogManager.onCloseDialog(result:"+result+")");

					return true;
				}

			});

			String message = getActivity().getString(R.string.Message_UIAlert_NoNetwork);
			mNoNetworkDlg.create(getActivity(), null, null, message, R.string.Common_AnyCtrl_OK, 0, true);
		}

	}
}
