/*
 * Sends a single camera command to the connected camera through EdsSendCommand; SDK errors are
 * stored in mError, and other exceptions become UNKNOWNERROR.
 */
package com.fenrovex.eos;

/**
 • リモートコントロールの EdsSendCommand を伝達
 */
public class EOSSendCameraCommand extends EOSCameraCommand
{
	protected int mCameraCommand;
	
	public EOSSendCameraCommand( EOSCamera camera, int cameraCommand )
	{
		super( camera );
		mCameraCommand = cameraCommand;
	}
	

	@Override
	public void executeCommand()
	{
        /*--- カメラコマンドを発行 ---*/
		try{
			// The parameter sent with the command is always 0.
			int err = SDK.EdsSendCommand( mCamera.getCameraRef( ), mCameraCommand, 0 );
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
