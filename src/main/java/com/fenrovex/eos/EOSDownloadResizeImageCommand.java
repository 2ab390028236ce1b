/*
 * Downloads a resized version of an item through SDK.DownloadResizeImage. It reuses the full-image
 * command's item, cancel flag, cancel logic and shared directory, and overrides only
 * executeCommand. Its target path has the same form as a full download, so it writes to the same
 * file that a full download of that item would use.
 */
package com.fenrovex.eos;

import java.io.File;

/**
 * 画像ダウンロード用クラス
 *
 */
public class EOSDownloadResizeImageCommand extends EOSDownloadImageCommand
{
    /**
     * 画像ダウンロード用コンストラクタ
     * @param inCamera
     * @param inItem
     */
	public EOSDownloadResizeImageCommand(EOSCamera inCamera, EOSItem inItem)
	{
		super(inCamera,inItem);
	}

    /**
     * 画像ダウンロードコマンドの実行
     */
	public void executeCommand()
	{
		String dstPath = sDirPath + "/" + mItem.getParentDirectoryItemRef() + itemFileName(mItem);
		
		try
		{
			mItem.setDownloadStateImage(EOSItem.DownloadState.EOS_DOWNLOAD_STATE_DOWNLOADING);
			
			// Unlike the full-image call, this one also passes the camera reference.
			EOSException.throwIfSDKError_(SDK.DownloadResizeImage( mCamera.getCameraRef(), mItem.getDirectoryItemRef(), dstPath, mObject ));
			
			mImagePath = dstPath;
		}
		catch (EOSException e)
		{
			mError = e.getError();
			if ((mError.getErrorID() == 34)
					|| (mError.getErrorID() == 40))
			{
				mError = new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268435973);
			}
			else if (mError.getErrorID() == 268435974)
			{
				mError = new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268435974);
			}
			else if(mError.getErrorID() == 268435983)
			{
				mError = new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268435983);
			}
		}
		catch (Exception e)
		{
			mError = EOSError.UNKNOWNERROR;
			EOSCore.putExceptionLog("★ 例外を UNKNOWNERROR に変換 ★",e);
		}
	}

	private static String itemFileName(EOSItem inItem)
	{
		return new File(String.valueOf(inItem.getItemName())).getName();
	}
}
