/*
 * Sends a touch AF position to the camera through EdsSetFramePoint, with the coordinates passed as
 * given; errors end up in mError.
 */
package com.fenrovex.eos;

/**
 * タッチ AF 位置の指定
 */
public class EOSTouchAFPositionCommand extends EOSCameraCommand 
{
	private final int mPosX;
	private final int mPosY;
	
	public EOSTouchAFPositionCommand( EOSCamera camera, int xPos, int yPos )
	{
		super( camera );
		mPosX = xPos;
		mPosY = yPos;
	}

	@Override
	public void executeCommand()
	{
		try{
			int err = SDK.EdsSetFramePoint( mCamera.getCameraRef( ), mPosX, mPosY );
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
