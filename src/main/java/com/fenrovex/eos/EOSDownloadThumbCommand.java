/*
 * Fetches a camera item's thumbnail, crops it to the effective area the SDK reports, saves it as a
 * JPEG in a cache folder and keeps a decoded Bitmap of the saved data. With the info-only flag
 * set, it only asks the SDK for image info and stores that on the item. A Boolean cancel flag in
 * mObject is passed to every SDK call and is set by cancel or tryCancel. Failures update the
 * item's support value and are stored in mError rather than thrown.
 */
package com.fenrovex.eos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * サムネール画像ダウンロード用クラス
 *
 */
class EOSDownloadThumbCommand extends EOSCameraCommand implements SDK.DownLoadCancel
{
    public SDK.ObjectContainer mObject;
	
    private EOSItem mItem;
    private String mThumbnailPath;
    /**
     * Kept apart from the image commands' directory: it points at cache/EOSThunbImage and is set
     * by the first constructor.
     */
    private static String sDirPath = null;
    /**
     * Stays null until a full run, not an info-only one, decodes and writes the thumbnail.
     */
    private Bitmap mImage = null;
    private boolean mIsImageInfoOnly;
    
    /**
     * サムネール画像ダウンロード用コンストラクタ
     * @param inCamera
     * @param inItem
     */
    public EOSDownloadThumbCommand(EOSCamera inCamera, EOSItem inItem)
    {
        // Defaults to a full thumbnail download.
        this(inCamera, inItem, false);
    }

    /**
     * サムネール画像ダウンロード用コンストラクタ
     * @param inCamera
     * @param inItem
     * @param inIsImageInfoOnly
     */
	public EOSDownloadThumbCommand(EOSCamera inCamera, EOSItem inItem, boolean inIsImageInfoOnly)
	{
		super(inCamera);
		this.mItem = inItem;
        this.mIsImageInfoOnly = inIsImageInfoOnly;
		this.mObject = new SDK.ObjectContainer(Boolean.valueOf(false));

		if (null == sDirPath) 
		{
			File subDir = new File(EOSCore.getInstance().getAppContext().getCacheDir(), "EOSThunbImage");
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
		if(null==item)
		{
			cancel();
			ret = true;
		}
		else
		{
			if(null==item || (item != null && getItem().equals(item)))
			{	
				cancel();
				ret = true;
			}
		}
		return ret;
	}
	
	public synchronized void cancel() 
	{
		this.mObject.setObject( Boolean.valueOf(true) );
		
		// Uses the thumbnail state and thumbnail path, unlike the image commands' cancel.
		mItem.setDownloadStateThumbnail
		((null==mItem.getThumbnailPath()) ? EOSItem.DownloadState.EOS_DOWNLOAD_STATE_NONE : EOSItem.DownloadState.EOS_DOWNLOAD_STATE_DONE );
	}
	
	public synchronized boolean isCancel() 
	{
		return ((Boolean)this.mObject.getObject()).booleanValue();
	}
	
    /**
     * 関連する画像アイテムの取得
     *
     * @return Item object
     */
    public EOSItem getItem()
    {
        return this.mItem;
    }

    /**
     * サムネール画像データ保存先パスの取得
     *
     * @return ImagePath
     */
    public String getThumbnailPath()
    {
        return this.mThumbnailPath;
    }

    /**
     * サムネール画像データの取得
     *
     * @return Bitmap image
     */
    public Bitmap getImage()
    {
        return mImage;
    }

    private static String itemFileName(EOSItem inItem)
    {
        return new File(String.valueOf(inItem.getItemName())).getName();
    }

    /**
     * Draws the source shifted by (-x, -y) onto a new w by h ARGB bitmap, so the source pixel at
     * (x, y) lands at the origin and anything outside that window is dropped; for x=10, y=20,
     * w=100, h=50 the result holds source columns 10 to 109 and rows 20 to 69.
     */
    public static Bitmap cutBitmap( Bitmap bmp, int x, int y, int w, int h )
    {
        Bitmap bitmap = Bitmap.createBitmap( w, h, Bitmap.Config.ARGB_8888 );
        Canvas canvas = new Canvas( bitmap );
        canvas.drawBitmap( bmp, -x, -y, null );
        return bitmap;
    }

    /**
     * サムネールダウンロードコマンドの実行
     */
	public void executeCommand()
	{
		SDK.ObjectContainer	itemSupport = new SDK.ObjectContainer();
		try
		{
			SDK.ObjectContainer info = new SDK.ObjectContainer();
			
			// 情報のみ取得する場合
			if ( mIsImageInfoOnly )
			{
				// Passes null for the byte and image-info containers, so only info and item
				// support are filled; the download state and thumbnail path are left unchanged.
				EOSException.throwIfSDKError_( SDK.DownloadThumbnailEx(mItem.getDirectoryItemRef(), mCamera.getCameraRef(), null, null, info, itemSupport, mObject) );
				mItem.setImageInfo(info.getObject());

				return;
			}
			
	        SDK.ObjectContainer imageByte = new SDK.ObjectContainer();
	        SDK.ObjectContainer imageInfo = new SDK.ObjectContainer();
			
    		mItem.setDownloadStateThumbnail(EOSItem.DownloadState.EOS_DOWNLOAD_STATE_DOWNLOADING);
			
			EOSException.throwIfSDKError_( SDK.DownloadThumbnailEx(mItem.getDirectoryItemRef(), mCamera.getCameraRef(), imageByte, imageInfo, info, itemSupport, mObject) );

			// Example: parent ref 12 and item name IMG_0001.JPG give
			// <cache>/EOSThunbImage/12IMG_0001.JPG.
			String	dstPath = sDirPath + "/" + mItem.getParentDirectoryItemRef() + itemFileName(mItem);
			
	        FileOutputStream fileOutputStream;
	        ByteArrayOutputStream byteArrayOutputStream;
	        Bitmap tmpBitmap;

	        // If the SDK returned no thumbnail bytes, nothing is written, yet the info and
	        // mThumbnailPath below are still set.
	        if (( null != imageByte.getObject() ) && ( null != imageInfo )) 
	        {
	            boolean retry;
	            boolean isDecodingFailut = false;
	    		byte[] image_data = (byte[])imageByte.getObject();
	            // After a garbage collection, the decode, crop, encode and write sequence starts
	            // again each time memory runs out; any other outcome ends the loop.
	            do 
	            {
	            	retry = false;
	            	tmpBitmap = null;
	                byteArrayOutputStream = null;
	                fileOutputStream = null;
	                SDK.ImageInfo imInfo = (SDK.ImageInfo) imageInfo.getObject();
	                try 
	                {
	                    tmpBitmap = BitmapFactory.decodeByteArray(image_data, 0, image_data.length);
	                    EOSException.throwIfNull_( tmpBitmap );
	                    // The rect's bottom is used as the first row and top minus bottom as the
	                    // height; for left=0, bottom=8, right=160, top=128 the crop is 160 by 120
	                    // starting at row 8.
	                    Bitmap bmp = cutBitmap( tmpBitmap, imInfo.mEffectiveRect.left, imInfo.mEffectiveRect.bottom, imInfo.mEffectiveRect.right - imInfo.mEffectiveRect.left, imInfo.mEffectiveRect.top - imInfo.mEffectiveRect.bottom );
	                    // Recycled right after cropping, so only the cropped copy stays in memory
	                    // during compression.
	                    tmpBitmap.recycle();
	                    tmpBitmap = null;

	                    byteArrayOutputStream = new ByteArrayOutputStream();
	                    fileOutputStream = new FileOutputStream(dstPath);
	                    bmp.compress( Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
	                    byte[] bytes = byteArrayOutputStream.toByteArray();
	                    bmp.recycle();
	                    fileOutputStream.write(bytes);
	                    fileOutputStream.flush();
	                    
	                    // Decoded again from the JPEG bytes so that the in-memory image matches
	                    // the written file.
	                    mImage = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	                    break;
	                } 
	                catch (OutOfMemoryError e) 
	                {
	                    System.gc();
	                    retry = true;
	                }
	                catch (FileNotFoundException e) 
	                {
	                    // If the target file cannot be opened, this is reported as SDK error
	                    // 268435973; other I/O failures become internal error 34.
	                    throw new EOSException(new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268435973));
	                } 
	                catch (IOException e) 
	                {
	                    throw new EOSException(new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_INTERNAL, 34));
	                }
	                catch (EOSException e)
	                {
	                    // デコードに失敗した場合
	                    if(tmpBitmap == null) 
	                    {
	                        // A null tmpBitmap here means decodeByteArray itself returned null
	                        // rather than a later step failing, and the loop then ends without a
	                        // retry.
	                        isDecodingFailut = true;
	                    }
	                }
	                finally
	                {
	                    try
	                    {
	                        // Both streams are closed on every path, including before a retry, so
	                        // each attempt opens the output file afresh.
	                        if ( null != fileOutputStream )
	                        {
	                            fileOutputStream.close();
	                        }
	                    } 
	                    catch (IOException e) 
	                    {
	                        // クローズ失敗は無視する
	                    }

	                    try
	                    {
	                        if ( null != byteArrayOutputStream )
	                        {
	                            byteArrayOutputStream.close();
	                        }
	                    } 
	                    catch (IOException e) 
	                    {
	                        // クローズ失敗は無視する
	                    }
	                }

	            } while (retry);
	            
	            // Sets the item support to 2 and then calls throwIfNull_ on a null bitmap, whose
	            // EOSException reaches the outer handler below, which copies that support value
	            // onto the item.
	            if (isDecodingFailut) 
	            {
	                itemSupport.setObject(2);
	                tmpBitmap = null;
	                EOSException.throwIfNull_( tmpBitmap );
	            }
	        }

	        mItem.setImageInfo(info.getObject());
	        mThumbnailPath = dstPath;
		}
		catch (EOSException e)
		{
			// The support value copied here may have come from the SDK or from the decode-failure
			// branch above.
			if(itemSupport.getObject() != null)
			{
				mItem.setItemSupport(itemSupport.getInteger());
			}
			
			if ( mError.getErrorID() == 268435974 )
			{
				mError = new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268435974);
			}
			else
			{
				mError = e.getError();
				
				// Only this ID changes the command's wait-until-done setting; other errors are
				// only stored.
				if ( mError.getErrorID() == 41222 )
				{
					setWaitUntilDone(true);
				}
			}
		}
		catch(Exception e)
		{
			// Any other exception becomes UNKNOWNERROR and is logged, so callers find the failure
			// only through mError.
			mError = EOSError.UNKNOWNERROR;
			EOSCore.putExceptionLog("★ 例外を UNKNOWNERROR に変換 ★",e);
		}
	}
}
