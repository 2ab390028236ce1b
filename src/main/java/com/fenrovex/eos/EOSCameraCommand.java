package com.fenrovex.eos;

import android.os.Handler;

class EOSCameraCommand extends EOSCommand {
	protected EOSCamera mCamera;
	
	/**
	* Constructor
	*
	*/
	public EOSCameraCommand(EOSCamera inCamera) {
		mCamera = inCamera;
	}
	
	/**
	* Constructor
	*
	*/
	public EOSCameraCommand(EOSCamera inCamera, Handler inHandler) {
		this(inCamera);
		mHandler = inHandler;
	}
	
	/**
	* Get Camera
	*
	*/
	public EOSCamera getCamera() {
		return mCamera;
	}

	/**
	* Get concurrent flag
	*
	*/
	public boolean isConcurrent() {
		return mIsConcurrent.get();
	}
	
	
	/**
	* Notify completion
	*
	* @param inWaitUntilDone [in] wait until done the completion block or not
	*/
	public void notifyCompletion(boolean inWaitUntilDone){
		// The completion runs or is posted first. The error block posted below goes to the same
		// mHandler, so it queues behind that completion.
		super.notifyCompletion(inWaitUntilDone);
		
		if (inWaitUntilDone) {
			if (mError.getErrorID() != 0) {
				mCamera.notifyCommandError(mError, this);
			}
		}
		else if (mError.getErrorID() != 0) {
				// mError is read when the block runs, not when it is posted.
				mHandler.post(new Runnable() {
					public void run() {
						mCamera.notifyCommandError(mError, EOSCameraCommand.this);
				}
			});
		}
	}
}
