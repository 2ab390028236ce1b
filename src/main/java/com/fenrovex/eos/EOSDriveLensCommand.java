/*
 * Sends SDK command 259 to the camera with the parameter given at construction; a returned SDK
 * error, or any other exception, is stored in mError instead of being thrown.
 */
package com.fenrovex.eos;

class EOSDriveLensCommand extends EOSCameraCommand
{
	private int mParameter;
	
	public EOSDriveLensCommand(EOSCamera inCamera, int inParameter)
	{
		super(inCamera);
		mParameter = inParameter;
	}
	
	public void executeCommand()
	{
		try 
		{
			int errCode = SDK.EdsSendCommand(mCamera.getCameraRef(), 259, mParameter);
            EOSException.throwIfSDKError_(errCode);
		} 
		catch (EOSException e) 
		{
			mError = e.getError();
        }
		catch (Exception e) 
		{
			mError = EOSError.UNKNOWNERROR;
			EOSCore.putExceptionLog("★ 例外を UNKNOWNERROR に変換 ★",e);
		}
	}
}
