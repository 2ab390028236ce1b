package com.fenrovex.eos;

/**
 * An error of the camera library: where it comes from and its ID. ID 0 is no error; an SDK error
 * keeps the SDK's own code as its ID.
 */
public class EOSError {

	public enum ErrorType { EOS_ERR_TYPE_SDK, EOS_ERR_TYPE_INTERNAL }

	static final EOSError NOERR = new EOSError(ErrorType.EOS_ERR_TYPE_INTERNAL, 0);
	static final EOSError PARAMERROR = new EOSError(ErrorType.EOS_ERR_TYPE_INTERNAL, 1);
	static final EOSError SEQUENCEERROR = new EOSError(ErrorType.EOS_ERR_TYPE_INTERNAL, 2);
	static final EOSError UNKNOWNERROR = new EOSError(ErrorType.EOS_ERR_TYPE_INTERNAL, 3);

	private final ErrorType mErrorType;
	private final int mErrorID;

	EOSError(ErrorType inErrorType, int inErrorID) {
		mErrorType = inErrorType;
		mErrorID = inErrorID;
	}

	public int getErrorID() {
		return mErrorID;
	}

	public ErrorType getErrorType() {
		return mErrorType;
	}
}
