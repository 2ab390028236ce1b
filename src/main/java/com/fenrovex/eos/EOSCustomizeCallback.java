package com.fenrovex.eos;

/**
 * Receives each decoded live-view frame on the main thread.
 */
interface EOSCustomizeCallback {
	void handleLiveViewFrame(EOSData.EOSLiveViewData inData);
}
