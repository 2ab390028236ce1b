/*
 * Downloads the preview version of one camera item into the app cache under a "preview_" file
 * name, following the same pattern as the full-image command. The constructor sets the shared
 * directory, executeCommand runs the SDK download, and cancel or tryCancel set a Boolean cancel
 * flag held in mObject. Unlike the full-image download, the SDK call also takes the camera
 * reference and fills an item-support value, which is copied onto the item when the download
 * fails. Errors are stored in mError rather than thrown.
 */
package com.fenrovex.eos;

import java.io.File;

/**
 * PREVIEW画像ダウンロード用クラス
 *
 */
class EOSDownloadPreviewCommand extends EOSCameraCommand
{
	protected EOSItem mItem;
	protected String mImagePath;
	/**
	 * This static is separate from the full-image command's, but it resolves to the same
	 * cache/EOSImage directory, so previews and full images share one folder and are told apart by
	 * the "preview_" prefix.
	 */
	protected static String sDirPath = null;
	public SDK.ObjectContainer mObject;
	
    /**
     * PREVIEW画像ダウンロード用コンストラクタ
     * @param inCamera
     * @param inItem
     */
	public EOSDownloadPreviewCommand(EOSCamera inCamera, EOSItem inItem) 
	{
		super(inCamera);
		this.mItem = inItem;
		this.mObject = new SDK.ObjectContainer(Boolean.valueOf(false));
		if (null == sDirPath) 
		{
			File subDir = new File(EOSCore.getInstance().getAppContext().getCacheDir(), "EOSImage");
			if (!subDir.exists()) 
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
	public boolean tryCancel(Object inItem) 
	{
		boolean ret = false;
		EOSItem item = (EOSItem)inItem;
		// A null argument cancels unconditionally.
		if(null==item)
		{
			cancel();
			ret = true;
		}
		else
		{
			if( null == item || (item != null && getItem().equals(item)) ) 
			{
				cancel();
				ret = true;
			}
		}
		return ret;
	}
	
    /**
     * PREVIEW画像ダウンロードのキャンセル処理
     */
	public synchronized void cancel() 
	{
		this.mObject.setObject(Boolean.valueOf(true));
		// Resets the item's image download state, not a preview-specific one: to done if the item
		// has an image path, otherwise to none.
		this.mItem.setDownloadStateImage((null == this.mItem.getImagePath()) ? EOSItem.DownloadState.EOS_DOWNLOAD_STATE_NONE : EOSItem.DownloadState.EOS_DOWNLOAD_STATE_DONE);
	}
	
    /**
     * PREVIEW画像ダウンロードのキャンセル判定
     * @return true:キャンセル送信済み false:未キャンセル/処理中
     */
	public synchronized boolean isCancel() 
	{
		return ((Boolean)this.mObject.getObject()).booleanValue();
	}
	
    /**
     * 関連する画像アイテムの取得
     * @return Item object
     */
	public EOSItem getItem() 
	{
		return this.mItem;
	}
	
    /**
     * 画像データ保存先パスの取得
     * @return ImagePath
     */
	public String getImagePath() 
	{
		return this.mImagePath;
	}
	
    /**
     * 画像ダウンロードコマンドの実行
     */
	public void executeCommand() 
	{
		String preViewPath = sDirPath + "/preview_" + this.mItem.getParentDirectoryItemRef() + itemFileName(this.mItem);
		
		// Preview files get a .jpg extension in place of .CR2. For example, 12IMG_0001.CR2 becomes
		// preview_12IMG_0001.jpg.
		preViewPath = preViewPath.replaceAll(".CR2", ".jpg");
		
		// Stays empty until the SDK fills it, and is read only in the error branch.
		SDK.ObjectContainer itemSupport = new SDK.ObjectContainer();
		try
		{
			this.mItem.setDownloadStateImage(EOSItem.DownloadState.EOS_DOWNLOAD_STATE_DOWNLOADING);
			
			EOSException.throwIfSDKError_(SDK.DownloadPreview(this.mCamera.getCameraRef(), this.mItem.getDirectoryItemRef(), preViewPath, itemSupport, this.mObject));
			
			// Recorded only when the SDK call returned no error.
			this.mImagePath = preViewPath;
		} 
		catch (EOSException e) 
		{
			// Copied only when the SDK put a value in it; otherwise the item keeps its earlier
			// item-support value.
			if ( itemSupport.getObject() != null) 
			{
				this.mItem.setItemSupport(itemSupport.getInteger());
			}
			this.mError = e.getError();
			// Uses the same remapping as the full-image command: 34 and 40 become SDK error
			// 268435973, and 268435974 is rebuilt as an SDK-type error.
			if ((this.mError.getErrorID() == 34)
					|| (this.mError.getErrorID() == 40))
			{
				this.mError = new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268435973);
			}
			else if (this.mError.getErrorID() == 268435974)
			{
				this.mError = new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268435974);
			}
		} 
		catch (Exception e)
		{
			this.mError = EOSError.UNKNOWNERROR;
			EOSCore.putExceptionLog("★ 例外を UNKNOWNERROR に変換 ★",e);
		}
	}

	private static String itemFileName(EOSItem inItem)
	{
		return new File(String.valueOf(inItem.getItemName())).getName();
	}
}
