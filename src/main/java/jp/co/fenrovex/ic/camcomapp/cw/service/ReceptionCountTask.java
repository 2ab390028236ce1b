/*
 * Forwards the total transfer count and object index to the push listener, then marks a transfer
 * as in progress.
 */
package jp.co.fenrovex.ic.camcomapp.cw.service;

class ReceptionCountTask implements Runnable {
	private final int totalCount;
	private final int objIndex;

	ReceptionCountTask(int tCount, int objIdx){
		totalCount = tCount;
		objIndex = objIdx;
	}
	public void run() {
		ImageLinkUtil.pushEvent.receptionTotalCount(totalCount, objIndex);

		// 転送中フラグをtrueに
		ImageLinkUtil.pushSend = true;
	}
}
