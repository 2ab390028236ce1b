package com.fenrovex.eos;

/**
 * Carries an EOSError out of a library call; the call's catch turns it back into its result.
 */
public class EOSException extends RuntimeException {

	private final EOSError mError;

	EOSException(EOSError inError) {
		super(inError.getErrorType() + " " + inError.getErrorID());
		mError = inError;
	}

	EOSError getError() {
		return mError;
	}

	static void throwIf_(boolean inCondition, EOSError inError) {
		if (inCondition)
			throw new EOSException(inError);
	}

	static void throwIfNull_(Object inObject, EOSError inError) {
		throwIf_(inObject == null, inError);
	}

	static void throwIfNull_(Object inObject) {
		throwIf_(inObject == null, EOSError.UNKNOWNERROR);
	}

	/**
	 * A non-zero SDK result becomes an SDK error with the SDK's code unchanged.
	 */
	static void throwIfSDKError_(int inErrorCode) {
		if (inErrorCode != 0)
			throw new EOSException(new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, inErrorCode));
	}
}
