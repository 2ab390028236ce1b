/*
 * Completes a camera connection when onEndBlock runs. It uses ImageLinkUtil.mDeviceStatus as the
 * state: 0 is unconnected, 1 is pending and 2 is connected, as this file and the disconnect
 * listener use it. A successful touch connection forces the state to 1. Only from 1 does it store
 * the peer host name for non-touch links, set the state to 2 and notify the connection listeners.
 */
package jp.co.fenrovex.ic.camcomapp.cw.service;

import android.util.Log;

import jp.co.fenrovex.android.imagelink.ImageLinkService;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ImageLinkConnectionNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;

class ConnectedBlockListener implements ImageLinkUtil.BlockListener {
	@Override
	public void onEndBlock() {
		// カメラの接続完了時の接続通知
		if ( CmnInfo.TouchConnectionStatus.nfcStatus == CmnInfo.TouchConnectionStatus.Status.SUCCESS ) {
			ImageLinkUtil.mDeviceStatus = 1;
		}
		if (ImageLinkUtil.mDeviceStatus == 1) {

			// タッチ接続以外の場合はカメラ名（HostName)を設定する
			if ( CmnInfo.TouchConnectionStatus.nfcStatus != CmnInfo.TouchConnectionStatus.Status.SUCCESS ) {
				ImageLinkService.PeerDeviceInformation peerDeviceInfo = ImageLinkUtil.getPeerDeviceInfo();
				CmnUtil.setCameraName(peerDeviceInfo.getHostName());
			}

			if(ImageLinkUtil.DEBUG) Log.v("ImageLinkUtil", "notifyRecvExtActReq - カメラ接続通知");
			ImageLinkUtil.mDeviceStatus = 2;

			// 接続したことを通知
			ImageLinkConnectionNotifier.getInstance().changeStateConnect();

		}
	}
}
