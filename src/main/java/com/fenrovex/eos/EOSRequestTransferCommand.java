/*
 * Reads the directory-item info for the reference given at construction and wraps it in an EOSItem
 * that keeps that reference; after execution, callers read the item and the reference through the
 * getters.
 */
package com.fenrovex.eos;

/**
 • ディレクトリアイテムの情報を取得
 */
class EOSRequestTransferCommand extends EOSCameraCommand 
{
	private int mRef;								//参照ポインター
	private EOSItem mItem;	//ダウンロードアイテム
	
	public EOSRequestTransferCommand( EOSCamera camera, int ref )
	{
		super( camera );
		mRef = ref;
		mItem = null;
	}
	

	@Override
	public void executeCommand()
	{
		try{
			SDK.ObjectContainer outObj = new SDK.ObjectContainer( );
			
			//ファイルが存在するかどうか
			int err = SDK.EdsGetDirectoryItemInfo( mRef, outObj );
			EOSException.throwIfSDKError_( err );
			
			//ダウンロードアイテム
			SDK.DirectoryItemInfo dii = (SDK.DirectoryItemInfo) outObj.getObject( );
			mItem = new EOSItem( dii );
			mItem.setDirectoryItemRef( mRef );
		}
		catch(EOSException e){
			mError = e.getError( );
        }
		catch( Exception ex ) {
	        mError = EOSError.UNKNOWNERROR;
			EOSCore.putExceptionLog( "★ 例外を UNKNOWNERROR に変換 ★", ex );
        }
	}

	
	/**
	 * @return mItem を戻す
	 */
	public EOSItem getItem( )
	{
		// Null until executeCommand succeeds; it stays null when the SDK call or the cast fails,
		// so check mError first.
		return mItem;
	}

	/**
	 * @return mRef を戻す
	 */
	public int getRef( )
	{
		return mRef;
	}

}
