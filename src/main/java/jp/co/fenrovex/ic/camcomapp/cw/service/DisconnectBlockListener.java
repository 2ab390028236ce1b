/*
 * Tears down a camera connection when onEndBlock runs. It sets the device status to 0, ends the
 * NFC and Wi-Fi actions, and shows a disconnect message if the status before was 2, which means
 * connected. In the background it hands cleanup to a DisconnectHandler that later stops the
 * service. In the foreground it resets the camera, request and device info itself and notifies the
 * listeners.
 */
package jp.co.fenrovex.ic.camcomapp.cw.service;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraStatusType;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ImageLinkConnectionNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.nfc.NFCConnectionManager;
import jp.co.fenrovex.ic.camcomapp.cw.ui.activity.R;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.WifiConnectionManager;

class DisconnectBlockListener implements ImageLinkUtil.BlockListener {
	private final String indata;
	private final int lastStatus;
	DisconnectBlockListener(String id, int status) {
		indata = id;
		lastStatus = status;
	}

	@Override
	public void onEndBlock() {
		// 接続状態の設定(未接続)
		ImageLinkUtil.mDeviceStatus = 0;

		Context context = CmnUtil.getContext();
		// Prefers the application context for showing the message. CmnUtil.getContext() must
		// return a non-null context, or this line throws.
		if(context.getApplicationContext() != null) {
			if(ImageLinkUtil.DEBUG) Log.v("ImageLinkUtil", "setDeviceDisappeared context.getApplicationContext()");
			context = context.getApplicationContext();
		}

		if(ImageLinkUtil.DEBUG) Log.v("ImageLinkUtil", "setDeviceDisappeared disconnect indata = " + indata);

		// NFC動作を終了
		NFCConnectionManager.getInstance().finishNFCAction();
		// WiFi動作を終了
		WifiConnectionManager.getInstance().finishWiFiAction();

		// 接続中だった場合
		if (lastStatus == 2) {
			// 切断メッセージ表示
			int disconnectMsgResID = R.string.Message_UIAlert_Disconnect;
			CmnUtil.showMessage(context, disconnectMsgResID, false, false);
		}

		// アプリがバックグラウンドに居るか判断
		if(!CmnUtil.getAppStatus()) {

			// バックグラウンドの場合
			ImageLinkUtil.disHandler = new DisconnectHandler();
			Message disMsg = new Message();
			disMsg.what = 2;	// カメラ切断

			ImageLinkUtil.disHandler.sendMessage(disMsg);
		}
		else {
			// 情報の初期化
			ImageLinkUtil.cameraInfo.init();
			ImageLinkUtil.cameraInfo.setStatus(CameraStatusType.STOP);
			CmnUtil.setCameraName("");
			ImageLinkUtil.setInitRequestInfo();
			ImageLinkUtil.setInitDeviceInfo();
			ImageLinkUtil.setPeerDeviceInfo(null);

			// 切断を通知
			ImageLinkConnectionNotifier.getInstance().changeStateDisconnect();
			ImageLinkConnectionNotifier.getInstance().noticeDisconnect();
			// 接続通知の登録削除
			ImageLinkConnectionNotifier.getInstance().removeListener();


		}
	}
}
