package com.fenrovex.eos;

/**
 * Called when a command has run.
 */
interface EOSCommandCompletion {
	void commandCompletion(EOSCommand inCommand);
}
