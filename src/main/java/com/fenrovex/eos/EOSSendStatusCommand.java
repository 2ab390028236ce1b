/*
 * Sends a single status command to the connected camera through EdsSendStatusCommand; SDK errors
 * are stored in mError, and other exceptions become UNKNOWNERROR.
 */
package com.fenrovex.eos;

/**
 • リモートコントロールの EdsSendStatusCommand を伝達
 */
public class EOSSendStatusCommand extends EOSCameraCommand
{
	protected int mStatusCommand;
	
	public EOSSendStatusCommand( EOSCamera camera, int statusCommand )
	{
		super( camera );
		mStatusCommand = statusCommand;
	}
	

	@Override
	public void executeCommand()
	{
        /*--- ステータスコマンドを発行 ---*/
		try{
			// The parameter is always 0.
			int err = SDK.EdsSendStatusCommand( mCamera.getCameraRef( ), mStatusCommand, 0 );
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
