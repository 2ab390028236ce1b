package com.fenrovex.eos;

/**
 * An image on the camera's card. The download commands and EOSCamera record on it how far its
 * thumbnail and image have come and where they were saved.
 */
public class EOSItem {

	public enum DownloadState {
		EOS_DOWNLOAD_STATE_NONE,
		EOS_DOWNLOAD_STATE_DOWNLOADING,
		EOS_DOWNLOAD_STATE_DONE
	}

	private final String mItemName;
	private final int mParentDirectoryItemRef;
	private int mDirectoryItemRef;
	volatile String mThumbnailPath;
	volatile String mImagePath;
	private volatile DownloadState mDownloadStateThumbnail = DownloadState.EOS_DOWNLOAD_STATE_NONE;
	private volatile DownloadState mDownloadStateImage = DownloadState.EOS_DOWNLOAD_STATE_NONE;
	/** 0 not known yet, 1 the camera can hand the image over, 2 it cannot. */
	private volatile int mItemSupport;
	private volatile Object mImageInfo;
	private int mTag;

	EOSItem(SDK.DirectoryItemInfo inInfo) {
		mItemName = inInfo.mFileName;
		mParentDirectoryItemRef = inInfo.mParentRef;
	}

	int getDirectoryItemRef() {
		return mDirectoryItemRef;
	}

	void setDirectoryItemRef(int inDirectoryItemRef) {
		mDirectoryItemRef = inDirectoryItemRef;
	}

	int getParentDirectoryItemRef() {
		return mParentDirectoryItemRef;
	}

	void setDownloadStateImage(DownloadState inState) {
		mDownloadStateImage = inState;
	}

	void setDownloadStateThumbnail(DownloadState inState) {
		mDownloadStateThumbnail = inState;
	}

	void setImageInfo(Object inImageInfo) {
		mImageInfo = inImageInfo;
	}

	void setItemSupport(int inItemSupport) {
		mItemSupport = inItemSupport;
	}

	public String getItemName() {
		return mItemName;
	}

	public String getImagePath() {
		return mImagePath;
	}

	public String getThumbnailPath() {
		return mThumbnailPath;
	}

	public DownloadState getDownloadStateThumbnail() {
		return mDownloadStateThumbnail;
	}

	public int getItemSupport() {
		return mItemSupport;
	}

	/**
	 * @return the Exif orientation code the camera reported with the thumbnail, 0 before that
	 */
	public int getOrientation() {
		Object info = mImageInfo;
		return (info instanceof SDK.ImageInfo) ? ((SDK.ImageInfo) info).mOrientation : 0;
	}

	public int getTag() {
		return mTag;
	}

	public void setTag(int inTag) {
		mTag = inTag;
	}
}
