package com.fenrovex.eos;

/**
 * A display-information value of the camera.
 */
public class EOSDispInfo {

	private int mValue;

	public int getValue() {
		return mValue;
	}
}
