/*
 * Sets the rating of one item through EdsSetRating. It uses the item's directory-item reference
 * rather than the camera reference; errors end up in mError.
 */
package com.fenrovex.eos;

/**
 • EdsSetRating を伝達
 */
public class EOSSetRatingCommand extends EOSCameraCommand
{
	private final EOSItem mItem;
	private final int mValue;
	
	public EOSSetRatingCommand( EOSCamera camera, EOSItem item, int value )
	{
		super( camera );
		mItem = item;
		mValue = value;
	}

	@Override
	public void executeCommand()
	{
		try{
			int err = SDK.EdsSetRating( mItem.getDirectoryItemRef( ), mValue );
			EOSException.throwIfSDKError_( err );
		}
		catch(EOSException e){
			mError = e.getError( );
        }
		catch( Exception ex ) {
	        mError = EOSError.UNKNOWNERROR;
			EOSCore.putExceptionLog( "★ 例外を UNKNOWNERROR に変換 ★", ex );
        }
	}
}
