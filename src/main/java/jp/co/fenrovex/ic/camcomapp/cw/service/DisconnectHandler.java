/*
 * Runs the background disconnect cleanup as two messages on its Looper. Message 2 removes the
 * connection, push and pull listeners, resets the camera, request and device info, sets the status
 * to STOP, and then queues 3. Message 3 stops the service, and other codes are ignored.
 */
package jp.co.fenrovex.ic.camcomapp.cw.service;

import android.os.Handler;
import android.os.Message;

import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraStatusType;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ImageLinkConnectionNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PullEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PushEventNotifier;

class DisconnectHandler extends Handler {
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 2:
			// カメラ切断

			// 切断通知の登録削除
			ImageLinkConnectionNotifier.getInstance().removeListener();

			// 転送通知の登録削除
			PushEventNotifier.getInstance().removePushStartEndListener();
			PushEventNotifier.getInstance().removePushReceptionListener();

			// 撮影通知の登録削除
			PullEventNotifier.getInstance().removePullEventListener();

			// 情報の初期化
			ImageLinkUtil.cameraInfo.init();
			ImageLinkUtil.cameraInfo.setStatus(CameraStatusType.STOP);
			ImageLinkUtil.setInitRequestInfo();
			ImageLinkUtil.setInitDeviceInfo();
			ImageLinkUtil.setPeerDeviceInfo(null);

			// デタッチメッセージを送信する
            ImageLinkUtil.disHandler.sendEmptyMessage(3);
			break;
		case 3:
			// サービスの停止
			ImageLinkUtil.stopServiceContext();
			break;
		default:
			break;
		}
	}

}
