package com.fenrovex.eos;

/**
 * A camera property: its ID, its value and the values the camera offers for it (the available
 * list). A camera keeps one object per property and updates it when the camera reports a change.
 */
public class EOSProperty {

	public enum EOSDataType {
		EOS_DATA_TYPE_UINT32,
		EOS_DATA_TYPE_DATE,
		EOS_DATA_TYPE_POINT,
		EOS_DATA_TYPE_CUSTOM_FUNCTION
	}

	private final int mPropertyID;
	final EOSDataType mDataType;
	volatile Object mData;
	volatile int[] mAvailList;

	private EOSProperty(int inPropertyID, EOSDataType inDataType, Object inData) {
		mPropertyID = inPropertyID;
		mDataType = inDataType;
		mData = inData;
	}

	public static EOSProperty newInstanceProperty(int inPropertyID, EOSDataType inDataType, Object inData) {
		return new EOSProperty(inPropertyID, inDataType, inData);
	}

	public int getPropertyID() {
		return mPropertyID;
	}

	public Object getData() {
		return mData;
	}

	public int getData_asInt(int inDefault) {
		Object data = mData;
		return (data instanceof Integer) ? (Integer) data : inDefault;
	}

	public int getAvailListCount(int inDefault) {
		int[] list = mAvailList;
		return (list == null) ? inDefault : list.length;
	}

	public int getAvailDataAtIndex_asInt(int inIndex, int inDefault) {
		int[] list = mAvailList;
		return (list == null || inIndex < 0 || list.length <= inIndex) ? inDefault : list[inIndex];
	}

	public int getAvailDataAtTail_asInt(int inDefault) {
		int[] list = mAvailList;
		return (list == null || list.length == 0) ? inDefault : list[list.length - 1];
	}

	/**
	 * @return the value's index in the available list, or Integer.MIN_VALUE when it is not there
	 */
	public int getIndexInAvailList(int inValue) {
		int[] list = mAvailList;
		for (int i = 0; list != null && i < list.length; i++) {
			if (list[i] == inValue)
				return i;
		}
		return Integer.MIN_VALUE;
	}
}
