package com.fenrovex.eos;

/**
 * An event that EOSEventBroadcaster hands to the listeners, with the argument its ID carries.
 */
public class EOSEvent {

	public enum EventType { EOS_CORE_EVENT, EOS_CAMERA_EVENT }

	public enum EventID {
		EOS_EVENT_CAMERA_CONNECTED,				// EOSCamera
		EOS_EVENT_CAMERA_DISCONNECTED,			// EOSCamera
		EOS_EVENT_CAMERA_DETECTED,				// List<Map<String, Object>> of the detected cameras
		EOS_EVENT_CAMERA_ERROR,					// EOSError
		EOS_EVENT_DISPSTATE_CHANGED,			// Integer
		EOS_EVENT_DISP_INFO_CHANGED,
		EOS_EVENT_DOWNLOAD_IMAGE,				// EOSItem
		EOS_EVENT_DOWNLOAD_THUMBNAIL,			// EOSData.EOSDownloadThumbnail
		EOS_EVENT_ITEM_ADDED,					// EOSItem
		EOS_EVENT_LIVE_VIEW_UPDATE,				// EOSData.EOSLiveViewData
		EOS_EVENT_PROPERTY_CHANGED,				// EOSProperty
		EOS_EVENT_PROPERTY_AVAILLIST_CHANGED	// EOSProperty
	}

	private final EventID mEventID;
	private final Object mEventArg;

	EOSEvent(EventID inEventID, Object inEventArg) {
		mEventID = inEventID;
		mEventArg = inEventArg;
	}

	public EventID getEventID() {
		return mEventID;
	}

	public Object getEventArg() {
		return mEventArg;
	}
}
