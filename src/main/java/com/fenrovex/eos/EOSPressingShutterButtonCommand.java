/*
 * Sends SDK command 4 with the caller's parameter to the connected camera; an SDK error goes
 * through EOSException into mError, and any other exception becomes UNKNOWNERROR with a log entry.
 */
package com.fenrovex.eos;

/**
 • 静止画撮影
 */
class EOSPressingShutterButtonCommand extends EOSCameraCommand
{
	private int mParameter;
	
	public EOSPressingShutterButtonCommand( EOSCamera camera, int parameter )
	{
		super( camera );
		mParameter = parameter;
	}
	

	@Override
	public void executeCommand()
	{
        // 静止画を撮影する。
		try{
			int err = SDK.EdsSendCommand( mCamera.getCameraRef( ), 4, mParameter );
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
