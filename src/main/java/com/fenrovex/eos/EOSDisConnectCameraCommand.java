package com.fenrovex.eos;

/**
 * Closes the camera's session. Live view stops first, and the camera counts as disconnected
 * (ref 0) afterwards even when the SDK reports an error.
 */
class EOSDisConnectCameraCommand extends EOSCameraCommand
{
	public EOSDisConnectCameraCommand(EOSCamera inCamera)
	{
		super(inCamera);
	}

	@Override
	public void executeCommand()
	{
		try {
			EOSData.EOSLiveViewState liveViewState = mCamera.getLiveViewState();
			if (liveViewState.getRemoteState() != 0) {
				EOSLiveViewManager.getInstance().stopLiveView();
				liveViewState.mRemoteState = 0;
			}
			EOSException.throwIfSDKError_(SDK.EdsCloseSession(mCamera.getCameraRef()));
		}
		catch (EOSException e) {
			mError = e.getError();
		}
		catch (Exception ex) {
			mError = EOSError.UNKNOWNERROR;
			EOSCore.putExceptionLog("★ 例外を UNKNOWNERROR に変換 ★", ex);
		}
		finally {
			mCamera.mCameraRef = 0;
		}
	}
}
