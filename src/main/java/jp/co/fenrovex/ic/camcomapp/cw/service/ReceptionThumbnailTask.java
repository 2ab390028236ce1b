/*
 * Delivers one received image to the push listener as a Runnable. It first passes the thumbnail
 * with its large-thumbnail name. It then sends an original-file progress callback with the flag
 * false. Both calls use the same image count and index captured at construction.
 */
package jp.co.fenrovex.ic.camcomapp.cw.service;

import jp.co.fenrovex.ic.camcomapp.cw.listener.ReceptionThumbnailData;

class ReceptionThumbnailTask implements Runnable {
	private final int imageCount;
	private final int imageIndex;
	private final ReceptionThumbnailData thumbnailData;
	private final String largeThumbnailName;
	private final int totalCount;
	private final int progress;
	private final String originalFileName;
	ReceptionThumbnailTask(int iCount,int iIndex,ReceptionThumbnailData thumb,
			String thumbName,int tCount,int pro,String oriFileName){
		imageCount = iCount;
		imageIndex = iIndex;
		thumbnailData = thumb;
		largeThumbnailName = thumbName;
		totalCount = tCount;
		progress = pro;
		originalFileName = oriFileName;
	}
	public void run() {

		ImageLinkUtil.pushEvent.receptionThumbnail(imageCount, imageIndex,
                thumbnailData, largeThumbnailName);

		ImageLinkUtil.pushEvent.receptionOriginal(imageCount, imageIndex,
                totalCount, progress, false, originalFileName);

	}
}
