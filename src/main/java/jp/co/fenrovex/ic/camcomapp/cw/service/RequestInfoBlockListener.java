/*
 * Copies every pending request entry into the device info while holding the request list lock,
 * then calls setInitRequestInfo.
 */
package jp.co.fenrovex.ic.camcomapp.cw.service;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

class RequestInfoBlockListener implements ImageLinkUtil.BlockListener {

	@Override
	public void onEndBlock() {
		synchronized(ImageLinkUtil.mRequestList) {
			for( ImageLinkService.PeerDeviceInformation dInfo : ImageLinkUtil.getRequestInfo() ) {
				ImageLinkUtil.addDeviceInfo(dInfo);
			}
		}
		ImageLinkUtil.setInitRequestInfo();
	}

}
