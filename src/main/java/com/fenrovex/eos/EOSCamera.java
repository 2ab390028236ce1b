package com.fenrovex.eos;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A camera with an open SDK session. Its requests run as commands on EOSCommandProcessor, at once
 * (execSync) or queued, and report to the caller's EOSCompleteOperation. What the SDK reports for
 * it (new shots, property values, display state) and what its commands bring (thumbnails, images,
 * live-view frames, errors) reach the listeners as camera events on the main thread.
 */
public class EOSCamera implements EOSCustomizeCallback {

	public interface EOSCompleteOperation {
		void handleComplete(EOSError inError);
	}

	public enum EOSCameraAppSyncUseType { EOS_CAMERA_APP_CONCURRENT_USE }

	public enum EOSShootType { EOS_SHOOT_TYPE_OFF, EOS_SHOOT_TYPE_COMPLETELY }

	public enum EOSCancelTarget { EOS_CANCEL_TARGET_IMAGE }

	private static final int PROP_BATTERY_LEVEL = 8;
	private static final int PROP_DRIVE_MODE = 1025;
	private static final int PROP_AVAILABLE_SHOTS = 1034;
	private static final int PROP_DC_ZOOM = 1536;
	private static final int PROP_DC_STROBE = 1537;
	private static final int PROP_IMAGE_QUALITY = 0x0100;
	private static final int PROP_EVF_OUTPUT_DEVICE = 0x0500;
	private static final int PROP_EVF_AF_MODE = 0x0501;

	// The SDK's shutter parameter: 0 releases the button, 1 presses it fully; bit 16 skips the
	// autofocus.
	private static final int SHUTTER_PRESS = 1;
	private static final int SHUTTER_NON_AF = 0x10000;

	private static final Handler sHandler = new Handler(Looper.getMainLooper());
	private static boolean sPrivateKey = false;
	private static File sCacheDir = null;

	/** True for a camera of the app's own kind, set up after the private events were enabled. */
	boolean m_bDCMode;
	volatile int mCameraRef = 0;
	private final Map<String, Object> mUPnPInfo;
	private final Map<Integer, EOSProperty> mProperties = new HashMap<Integer, EOSProperty>();
	private volatile int mDispInfoState = 0;
	private final EOSData.EOSLiveViewState mLiveViewState = new EOSData.EOSLiveViewState();

	/**
	 * @param inUPnPInfo the detected camera's details, null for a direct connection
	 */
	EOSCamera(Map<String, Object> inUPnPInfo) {
		mUPnPInfo = (inUPnPInfo != null) ? inUPnPInfo : new HashMap<String, Object>();
		m_bDCMode = sPrivateKey;
	}

	/**
	 * Opens the session of the camera that the SDK has just connected; its events come to this
	 * object from then on.
	 */
	EOSError connect() {
		SDK.ObjectContainer cameraRef = new SDK.ObjectContainer();
		int err = SDK.EdsOpenSession(this, cameraRef);
		if (err != 0)
			return new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, err);
		mCameraRef = cameraRef.getObjectRef();
		return EOSError.NOERR;
	}

	public EOSError disconnect() {
		EOSDisConnectCameraCommand cmd = new EOSDisConnectCameraCommand(this);
		cmd.setLevel(1);
		return EOSCommandProcessor.getInstance().sendCommand(cmd);
	}

	public boolean isConnected() {
		return mCameraRef != 0;
	}

	int getCameraRef() {
		return mCameraRef;
	}

	String getCameraName() {
		return (String) mUPnPInfo.get(EOSCore.EOS_DETECT_CAMERA_NAME);
	}

	String getMacAddress() {
		return (String) mUPnPInfo.get(EOSCore.EOS_DETECT_CAMERA_MAC_ADDRESS);
	}

	String getCameraNickName() {
		return (String) mUPnPInfo.get(EOSCore.EOS_DETECT_CAMERA_NICK_NAME);
	}

	public EOSError setPropertyData(EOSProperty inProperty, boolean inExecSync, EOSCompleteOperation inOperation) {
		EOSSetPropertyCommand cmd = new EOSSetPropertyCommand(this, inProperty.getPropertyID(), inProperty.mDataType, inProperty.getData());
		cmd.setCompletion(completion(inOperation));
		return send(cmd, inExecSync);
	}

	public EOSError shooting(EOSShootType inShootType, boolean inAutoFocus, boolean inExecSync, EOSCompleteOperation inOperation) {
		int parameter = (inShootType == EOSShootType.EOS_SHOOT_TYPE_COMPLETELY) ? SHUTTER_PRESS : 0;
		EOSPressingShutterButtonCommand cmd = new EOSPressingShutterButtonCommand(this, parameter | (inAutoFocus ? 0 : SHUTTER_NON_AF));
		cmd.setCompletion(completion(inOperation));
		return send(cmd, inExecSync);
	}

	/**
	 * On success the item holds the thumbnail's path and counts as supported, and a
	 * DOWNLOAD_THUMBNAIL event follows; after a failure the item can be asked for again.
	 */
	public EOSError downloadThumbnail(final EOSItem inItem, boolean inExecSync, final EOSCompleteOperation inOperation) {
		final EOSDownloadThumbCommand cmd = new EOSDownloadThumbCommand(this, inItem);
		cmd.setCompletion(new EOSCommandCompletion() {
			@Override
			public void commandCompletion(EOSCommand inCommand) {
				if (!cmd.isCancel()) {
					if (inCommand.getError().getErrorID() == 0) {
						inItem.mThumbnailPath = cmd.getThumbnailPath();
						inItem.setItemSupport(1);
						inItem.setDownloadStateThumbnail(EOSItem.DownloadState.EOS_DOWNLOAD_STATE_DONE);
						fireCameraEvent(EOSEvent.EventID.EOS_EVENT_DOWNLOAD_THUMBNAIL, new EOSData.EOSDownloadThumbnail(inItem, cmd.getImage()));
					}
					else {
						inItem.setDownloadStateThumbnail(EOSItem.DownloadState.EOS_DOWNLOAD_STATE_NONE);
					}
				}
				if (inOperation != null)
					inOperation.handleComplete(inCommand.getError());
			}
		});
		return send(cmd, inExecSync);
	}

	/**
	 * On success the item holds the image's path and a DOWNLOAD_IMAGE event follows.
	 */
	public EOSError downloadImage(final EOSItem inItem, boolean inExecSync, final EOSCompleteOperation inOperation) {
		final EOSDownloadImageCommand cmd = new EOSDownloadImageCommand(this, inItem);
		cmd.setCompletion(new EOSCommandCompletion() {
			@Override
			public void commandCompletion(EOSCommand inCommand) {
				if (!cmd.isCancel()) {
					if (inCommand.getError().getErrorID() == 0) {
						inItem.mImagePath = cmd.getImagePath();
						inItem.setDownloadStateImage(EOSItem.DownloadState.EOS_DOWNLOAD_STATE_DONE);
						fireCameraEvent(EOSEvent.EventID.EOS_EVENT_DOWNLOAD_IMAGE, inItem);
					}
					else {
						inItem.setDownloadStateImage(EOSItem.DownloadState.EOS_DOWNLOAD_STATE_NONE);
					}
				}
				if (inOperation != null)
					inOperation.handleComplete(inCommand.getError());
			}
		});
		return send(cmd, inExecSync);
	}

	/**
	 * Cancels the running and the queued downloads of the target.
	 */
	public EOSError downloadCancelAll(EOSCancelTarget inTarget, boolean inExecSync, EOSCompleteOperation inOperation) {
		List<Class<? extends EOSCommand>> classList = new ArrayList<Class<? extends EOSCommand>>();
		if (inTarget == EOSCancelTarget.EOS_CANCEL_TARGET_IMAGE)
			classList.add(EOSDownloadImageCommand.class);
		EOSTryCancelCommand cmd = new EOSTryCancelCommand.Builder(this, sHandler)
			.setCalssList(classList)
			.setExecSync(inExecSync)
			.build();
		cmd.setCompletion(completion(inOperation));
		EOSError err = EOSCommandProcessor.getInstance().sendCancelCommand(cmd);
		return inExecSync ? err : EOSError.NOERR;
	}

	/**
	 * Switches the camera's live-view output to the device (on) or off, then starts or stops
	 * fetching the frames, which arrive as LIVE_VIEW_UPDATE events.
	 */
	public EOSError liveView(final boolean inOn, int inOutputDevice, boolean inCameraAppSync, boolean inExecSync, final EOSCompleteOperation inOperation) {
		EOSSetPropertyCommand cmd = new EOSSetPropertyCommand(this, PROP_EVF_OUTPUT_DEVICE,
				EOSProperty.EOSDataType.EOS_DATA_TYPE_UINT32, inOn ? inOutputDevice : 0);
		cmd.setCompletion(new EOSCommandCompletion() {
			@Override
			public void commandCompletion(EOSCommand inCommand) {
				if (inCommand.getError().getErrorID() == 0) {
					if (inOn)
						EOSLiveViewManager.getInstance().startLiveView();
					else
						EOSLiveViewManager.getInstance().stopLiveView();
					mLiveViewState.mRemoteState = inOn ? 1 : 0;
				}
				if (inOperation != null)
					inOperation.handleComplete(inCommand.getError());
			}
		});
		return send(cmd, inExecSync);
	}

	public void setLiveViewMode(int inMode) {
		mLiveViewState.mLiveViewMode = inMode;
		EOSLiveViewManager.getInstance().conditionUpdate();
	}

	public EOSData.EOSLiveViewState getLiveViewState() {
		return mLiveViewState;
	}

	public EOSCameraAppSyncUseType getTypeOfCameraAppSyncUse() {
		return EOSCameraAppSyncUseType.EOS_CAMERA_APP_CONCURRENT_USE;
	}

	/**
	 * @return the display state the camera last reported, 0 before any
	 */
	public int getDispInfoState() {
		return mDispInfoState;
	}

	public EOSProperty getBatteryLevelAsEOSProperty() {
		return getProperty(PROP_BATTERY_LEVEL);
	}

	public EOSProperty getDriveMode() {
		return getProperty(PROP_DRIVE_MODE);
	}

	public EOSProperty getAvailableShotsAsEOSProperty() {
		return getProperty(PROP_AVAILABLE_SHOTS);
	}

	public EOSProperty getDCZoom() {
		return getProperty(PROP_DC_ZOOM);
	}

	public EOSProperty getDCStrobe() {
		return getProperty(PROP_DC_STROBE);
	}

	public EOSProperty getEvfAfMode() {
		return getProperty(PROP_EVF_AF_MODE);
	}

	public EOSProperty getImageQuality() {
		return getProperty(PROP_IMAGE_QUALITY);
	}

	/**
	 * @return the property as the camera last reported it, null before any report
	 */
	private EOSProperty getProperty(int inPropertyID) {
		synchronized (mProperties) {
			return mProperties.get(inPropertyID);
		}
	}

	/**
	 * Called by the SDK with each event of this camera, on the thread that fetches its events. A
	 * new shot is fetched as an item, then reported as ITEM_ADDED.
	 */
	void handleSDKEvent(int inEvent, int inParam, Object inData) {
		if (inEvent == SDK.EVENT_OBJECT_ADDED) {
			final EOSRequestTransferCommand cmd = new EOSRequestTransferCommand(this, inParam);
			cmd.setCompletion(new EOSCommandCompletion() {
				@Override
				public void commandCompletion(EOSCommand inCommand) {
					if (inCommand.getError().getErrorID() == 0)
						fireCameraEvent(EOSEvent.EventID.EOS_EVENT_ITEM_ADDED, cmd.getItem());
				}
			});
			EOSCommandProcessor.getInstance().postCommand(cmd);
		}
		else if (inEvent == SDK.EVENT_DISPSTATE_CHANGED) {
			mDispInfoState = (Integer) inData;
			fireCameraEvent(EOSEvent.EventID.EOS_EVENT_DISPSTATE_CHANGED, inData);
		}
		else {
			EOSProperty property;
			synchronized (mProperties) {
				property = mProperties.get(inParam);
				if (property == null) {
					property = EOSProperty.newInstanceProperty(inParam, EOSProperty.EOSDataType.EOS_DATA_TYPE_UINT32, null);
					mProperties.put(inParam, property);
				}
			}
			if (inEvent == SDK.EVENT_PROPERTY_CHANGED) {
				property.mData = inData;
				fireCameraEvent(EOSEvent.EventID.EOS_EVENT_PROPERTY_CHANGED, property);
			}
			else {
				property.mAvailList = (int[]) inData;
				fireCameraEvent(EOSEvent.EventID.EOS_EVENT_PROPERTY_AVAILLIST_CHANGED, property);
			}
		}
	}

	@Override
	public void handleLiveViewFrame(EOSData.EOSLiveViewData inData) {
		fireCameraEvent(EOSEvent.EventID.EOS_EVENT_LIVE_VIEW_UPDATE, inData);
	}

	void notifyCommandError(EOSError inError, EOSCameraCommand inCommand) {
		fireCameraEvent(EOSEvent.EventID.EOS_EVENT_CAMERA_ERROR, inError);
	}

	/**
	 * Empties the download commands' cache folders. The cache folder is remembered from the first
	 * call, as the context is gone by the time terminate calls this.
	 */
	static void deleteAllCacheFiles() {
		Context context = EOSCore.getInstance().getAppContext();
		if (context != null)
			sCacheDir = context.getCacheDir();
		if (sCacheDir == null)
			return;
		for (String folder : new String[] { "EOSImage", "EOSThunbImage" }) {
			File[] files = new File(sCacheDir, folder).listFiles();
			for (int i = 0; files != null && i < files.length; i++)
				files[i].delete();
		}
	}

	/**
	 * Cameras connected from now on are taken as cameras of the app's own kind (m_bDCMode).
	 */
	static void enablePrivateKey() {
		sPrivateKey = true;
	}

	private void fireCameraEvent(final EOSEvent.EventID inEventID, final Object inArg) {
		sHandler.post(new Runnable() {
			@Override
			public void run() {
				EOSEventBroadcaster.getInstance().fireEvent(EOSEvent.EventType.EOS_CAMERA_EVENT, EOSCamera.this, new EOSEvent(inEventID, inArg));
			}
		});
	}

	private static EOSCommandCompletion completion(final EOSCompleteOperation inOperation) {
		return new EOSCommandCompletion() {
			@Override
			public void commandCompletion(EOSCommand inCommand) {
				if (inOperation != null)
					inOperation.handleComplete(inCommand.getError());
			}
		};
	}

	/**
	 * Sync returns the command's result; async queues the command and returns NOERR.
	 */
	private static EOSError send(EOSCommand inCommand, boolean inExecSync) {
		if (inExecSync)
			return EOSCommandProcessor.getInstance().sendCommand(inCommand);
		EOSCommandProcessor.getInstance().postCommand(inCommand);
		return EOSError.NOERR;
	}
}
