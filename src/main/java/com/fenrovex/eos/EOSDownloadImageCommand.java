/*
 * Downloads the full image of one camera item into the app cache and keeps the item's download
 * state in step. The constructor fixes the shared target directory. executeCommand runs the SDK
 * download and records either the saved path or an error. cancel and tryCancel set a Boolean flag
 * held in the same container that is handed to the SDK call. Errors are stored in mError instead
 * of being thrown.
 */
package com.fenrovex.eos;

import java.io.File;

/**
 * 画像ダウンロード用クラス
 *
 */
class EOSDownloadImageCommand extends EOSCameraCommand
{
	protected EOSItem mItem;
	protected String mImagePath;
	/**
	 * Shared by every instance and by subclasses, and set by the first constructor call, so
	 * EOSCore's app context must be available by then.
	 */
	protected static String sDirPath = null;
	/**
	 * Holds a Boolean cancel flag that starts as false; the same container is passed to
	 * SDK.DownloadImage.
	 */
	public SDK.ObjectContainer mObject;
	
    /**
     * 画像ダウンロード用コンストラクタ
     * @param inCamera
     * @param inItem
     */
	public EOSDownloadImageCommand(EOSCamera inCamera, EOSItem inItem)
	{
		super(inCamera);
		mItem = inItem;
		
		mObject = new SDK.ObjectContainer(Boolean.valueOf(false));
		if(null == sDirPath)
		{
			File subDir = new File(EOSCore.getInstance().getAppContext().getCacheDir(), "EOSImage"); 
			if( !subDir.exists() ) 
			{
				subDir.mkdirs();
			}
			sDirPath = subDir.getPath();
		}
	}

    /**
     * tryCancel
     *@param inItem
     */
	public  boolean tryCancel(Object inItem)
	{
		boolean ret = false;
		EOSItem item = (EOSItem)inItem;
		if(null==item)
		{
			cancel();
			ret = true;
		}
		else
		{
			// Only reached with a non-null item, so here cancellation happens only when it equals
			// this command's item.
			if(null==item || (item != null && getItem().equals(item)))
			{	
				cancel();
				ret = true;
			}
		}
		return ret;
	}
	
    /**
     * 画像ダウンロードのキャンセル処理
     */
	public synchronized void cancel()
	{
		mObject.setObject( Boolean.valueOf(true) );
		
		// If the item already has an image path, the state returns to done; otherwise it returns
		// to none.
		mItem.setDownloadStateImage
			((null==mItem.getImagePath()) ? EOSItem.DownloadState.EOS_DOWNLOAD_STATE_NONE : EOSItem.DownloadState.EOS_DOWNLOAD_STATE_DONE );
	}
	
    /**
     * 画像ダウンロードのキャンセル判定
     * @return true:キャンセル送信済み false:未キャンセル/処理中
     */
	public synchronized boolean isCancel()
	{
		return ((Boolean)mObject.getObject()).booleanValue();
	}
	
    /**
     * 関連する画像アイテムの取得
     * @return Item object
     */
	public EOSItem getItem() 
	{
		return mItem;
	}
	
    /**
     * 画像データ保存先パスの取得
     * @return ImagePath
     */
	public String getImagePath() 
	{
		return mImagePath;
	}
	
    /**
     * 画像ダウンロードコマンドの実行
     */
	public void executeCommand()
	{
		// Example: parent ref 12 and item name "DCIM/IMG_0001.JPG" give
		// <cache>/EOSImage/12IMG_0001.JPG.
		String dstPath = sDirPath + "/" + mItem.getParentDirectoryItemRef() + itemFileName(mItem);
		try {
			mItem.setDownloadStateImage(EOSItem.DownloadState.EOS_DOWNLOAD_STATE_DOWNLOADING);
			
			EOSException.throwIfSDKError_(SDK.DownloadImage( mItem.getDirectoryItemRef(), dstPath, mObject ));
			
			// Set only after the SDK call reports no error, so getImagePath stays null after a
			// failed first run.
			mImagePath = dstPath;
		} catch (EOSException e) {
			this.mError = e.getError();
			// IDs 34 and 40 are both reported as SDK error 268435973, and 268435974 is rebuilt as
			// an SDK-type error; other errors pass through unchanged.
			if ((this.mError.getErrorID() == 34)
					|| (this.mError.getErrorID() == 40))
			{
				this.mError = new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268435973);
			} 
			else if (this.mError.getErrorID() == 268435974)
			{
				this.mError = new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268435974);
			}
		} catch (Exception e) {
			this.mError = EOSError.UNKNOWNERROR;
			EOSCore.putExceptionLog("★ 例外を UNKNOWNERROR に変換 ★", e);
		}
	}

	private static String itemFileName(EOSItem inItem)
	{
		// Keeps only the last path segment of the item name; String.valueOf turns a null name
		// object into "null".
		return new File(String.valueOf(inItem.getItemName())).getName();
	}
}
