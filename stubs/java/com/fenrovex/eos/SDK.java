package com.fenrovex.eos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native camera SDK and the camera behind it, which can't be had here. The
 * camera's card is the folder named by the system property camera.folder or else the environment
 * variable CAMERA_FOLDER: its image files, in name order, are the shots the camera takes, one per
 * shutter press. The camera answers UPnP detection and a direct connection to 127.0.0.1, keeps
 * the property values it is given, and hands out each shot's bytes, its thumbnail and live-view
 * frames of the next shot, scaled with Android's Bitmap APIs. Its events reach the library as the
 * SDK's do: a 0xC101 message to the request handler, then EdsGetPtpCameraEvent hands them to the
 * camera object. The log goes where SetLogDestination says. Results: 0 success, 7 not supported,
 * 34 no such file, 40 file not written, 128 no such camera or session, 36102 no shot left on the
 * card, 0x10000206 download cancelled.
 */
public class SDK {

	// What EdsGetPtpCameraEvent hands to EOSCamera.handleSDKEvent: the event, its parameter and data
	static final int EVENT_OBJECT_ADDED = 1;		// item ref
	static final int EVENT_PROPERTY_CHANGED = 2;	// property ID, value
	static final int EVENT_AVAILLIST_CHANGED = 3;	// property ID, int[] of the values offered
	static final int EVENT_DISPSTATE_CHANGED = 4;	// 0, Integer display state (7: self-timer running)

	private static final int OK = 0;
	private static final int ERR_NOT_SUPPORTED = 7;
	private static final int ERR_FILE_NOT_FOUND = 34;
	private static final int ERR_FILE_NOT_WRITTEN = 40;
	private static final int ERR_NO_CAMERA = 128;
	private static final int ERR_NO_SHOT_LEFT = 36102;
	private static final int ERR_CANCELLED = 0x10000206;

	private static final int PTP_REQUEST_GETEVENT = 0xC101;
	private static final String CAMERA_ADDRESS = "127.0.0.1";
	private static final int USB_ID = 1;
	private static final int PROP_DRIVE_MODE = 1025;
	private static final int PROP_AVAILABLE_SHOTS = 1034;
	private static final int PROP_EVF_OUTPUT_DEVICE = 0x0500;
	private static final int PROP_SHUTDOWN = 0x8001;
	private static final int THUMBNAIL_WIDTH = 160;
	private static final int THUMBNAIL_HEIGHT = 120;
	private static final int LIVE_VIEW_WIDTH = 960;
	private static final int LIVE_VIEW_HEIGHT = 640;
	private static final int RESIZED_SIDE = 1920;

	/** Property ID, value at first, then the values the camera offers. */
	private static final int[][] PROPERTIES = {
		{ 8, 100 },				// battery level, %
		{ 1025, 0, 0, 16, 17 },	// drive mode: single shot, 10 s and 2 s self-timer
		{ 1536, 0, 0, 10 },		// zoom position: first position, number of positions
		{ 1537, 0, 0, 1, 2, 3 },	// flash: auto, on, slow synchro, off
	};

	static class ObjectContainer {
		private Object mObject;

		ObjectContainer() {
		}

		ObjectContainer(Object inObject) {
			mObject = inObject;
		}

		Object getObject() {
			return mObject;
		}

		void setObject(Object inObject) {
			mObject = inObject;
		}

		int getInteger() {
			return (Integer) mObject;
		}

		int getObjectRef() {
			return (Integer) mObject;
		}
	}

	static class UPnPDeviceInfo {
		String mFriendlyName;
		String mMacAddress;
		String mIPAddress;
		String mNickName;
		byte[] mInitiatorUUID;
		int mUsbId;
	}

	static class DirectoryItemInfo {
		String mFileName;
		int mParentRef;
	}

	static class ImageInfo {
		/** The picture's area in the thumbnail, top larger than bottom. */
		Rect mEffectiveRect;
		/** Exif orientation code. */
		int mOrientation;
	}

	static class LogOutput {
		int mFormat;		// 0: no log
		int mDirection;		// 1: to mLogFilePath, else to logcat
		int mInit;			// non-zero: start a new log file
		String mLogFilePath;
	}

	interface DownLoadCancel {
	}

	private static final Map<Integer, Object> sObjects = new HashMap<Integer, Object>();
	private static int sNextRef = 1;
	private static Handler sRequestHandler;
	private static String sDetectClass;
	private static String sDetectMethod;
	private static Object sDetectContext;
	private static boolean sDetecting;
	private static final List<Boolean> sDetectReports = new ArrayList<Boolean>();
	private static final UPnPDeviceInfo sDevice = new UPnPDeviceInfo();
	private static boolean sConnected;
	private static EOSCamera sCamera;
	private static int sCameraRef;
	private static final List<Object[]> sEvents = new ArrayList<Object[]>();
	private static final Map<Integer, Object> sValues = new HashMap<Integer, Object>();
	private static List<File> sCard = new ArrayList<File>();
	private static int sShots;
	private static int sFolderRef;
	private static LogOutput sLog;
	private static File sFrameFile;
	private static byte[] sFrame;
	private static Rect sFrameSize;

	static {
		sDevice.mFriendlyName = "Stand-in camera";
		sDevice.mMacAddress = "00:00:5E:00:53:01";
		sDevice.mIPAddress = CAMERA_ADDRESS;
		sDevice.mNickName = "Camera";
		sDevice.mInitiatorUUID = new byte[16];
		sDevice.mUsbId = USB_ID;
	}

	/**
	 * The camera starts with its settings at their defaults and none of its card's files shot.
	 */
	static synchronized int EdsInitializeSDK() {
		sShots = 0;
		sFolderRef = 0;
		sFrameFile = null;
		sValues.clear();
		for (int[] property : PROPERTIES)
			sValues.put(property[0], property[1]);
		return OK;
	}

	static synchronized int EdsTerminateSDK() {
		sCamera = null;
		sCameraRef = 0;
		sConnected = false;
		sDetecting = false;
		sDetectReports.clear();
		sEvents.clear();
		return OK;
	}

	static synchronized int EdsSetPtpCameraRequestEventHandler(Handler inHandler) {
		sRequestHandler = inHandler;
		return OK;
	}

	static synchronized int EdsSetUPnPCameraDetectHandler(String inClassPath, String inMethod, Object inContext) {
		sDetectClass = inClassPath;
		sDetectMethod = inMethod;
		sDetectContext = inContext;
		return OK;
	}

	/**
	 * Pumps the detection reports: the detect handler is called by class path and method name,
	 * with a ref of the camera, whether it came or went, and the context given with the handler.
	 */
	static int EdsGetEvent() {
		while (true) {
			Method handler;
			Object[] args;
			synchronized (SDK.class) {
				if (sDetectReports.isEmpty() || sDetectClass == null)
					return OK;
				args = new Object[] { register(sDevice), sDetectReports.remove(0), sDetectContext };
				try {
					handler = Class.forName(sDetectClass.replace('/', '.'))
							.getDeclaredMethod(sDetectMethod, int.class, boolean.class, Object.class);
				}
				catch (Exception e) {
					return ERR_NOT_SUPPORTED;
				}
			}
			try {
				handler.setAccessible(true);
				handler.invoke(null, args);
			}
			catch (Exception e) {
				return ERR_NOT_SUPPORTED;
			}
		}
	}

	static synchronized int EdsStartUPnPCameraDetector(String inGUID) {
		sDetecting = true;
		sDetectReports.add(true);
		return OK;
	}

	static synchronized int EdsStopUPnPCameraDetector() {
		if (sDetecting)
			sDetectReports.add(false);
		sDetecting = false;
		return OK;
	}

	static synchronized int EdsDiscoverUPnPCamera(String inGUID) {
		if (sDetecting)
			sDetectReports.add(true);
		return OK;
	}

	static synchronized int EdsGetUPnPCameraList(ObjectContainer outList) {
		List<Object> list = new ArrayList<Object>();
		if (sDetecting)
			list.add(sDevice);
		outList.setObject(register(list));
		return OK;
	}

	static synchronized int EdsGetChildCount(int inListRef, ObjectContainer outCount) {
		Object list = sObjects.get(inListRef);
		if (!(list instanceof List))
			return ERR_NO_CAMERA;
		outCount.setObject(((List<?>) list).size());
		return OK;
	}

	static synchronized int EdsGetChildAtIndex(int inListRef, int inIndex, ObjectContainer outChild) {
		Object list = sObjects.get(inListRef);
		if (!(list instanceof List) || inIndex < 0 || ((List<?>) list).size() <= inIndex)
			return ERR_NO_CAMERA;
		outChild.setObject(register(((List<?>) list).get(inIndex)));
		return OK;
	}

	static synchronized int EdsGetUPnPDeviceInfo(int inCameraRef, ObjectContainer outInfo) {
		Object info = sObjects.get(inCameraRef);
		if (!(info instanceof UPnPDeviceInfo))
			return ERR_NO_CAMERA;
		outInfo.setObject(info);
		return OK;
	}

	static synchronized int EdsRelease(int inRef) {
		sObjects.remove(inRef);
		return OK;
	}

	static int EdsIsSupportCamera(int inUsbId, ObjectContainer outSupport) {
		outSupport.setObject((inUsbId == USB_ID) ? 1 : 0);
		return OK;
	}

	/**
	 * Connects to the detected camera, which remembers the GUID so that it counts as paired from
	 * then on.
	 */
	static synchronized int EdsPairingUPnPCamera(int inCameraRef, String inDevName, String inGUID) {
		if (!(sObjects.get(inCameraRef) instanceof UPnPDeviceInfo))
			return ERR_NO_CAMERA;
		sDevice.mInitiatorUUID = inGUID.getBytes();
		sConnected = true;
		return OK;
	}

	static synchronized int EdsDirectConnectPtpipCamera(String inIPAddress, String inDevName, String inGUID) {
		if (!CAMERA_ADDRESS.equals(inIPAddress))
			return ERR_NO_CAMERA;
		sConnected = true;
		return OK;
	}

	/**
	 * Opens the session of the camera just connected and reports all its properties to inCamera,
	 * which gets the camera's events from now on.
	 */
	static synchronized int EdsOpenSession(EOSCamera inCamera, ObjectContainer outCameraRef) {
		if (!sConnected)
			return ERR_NO_CAMERA;
		sConnected = false;
		sCamera = inCamera;
		sCameraRef = register(inCamera);
		sEvents.clear();
		sCard = card();
		for (int[] property : PROPERTIES) {
			report(EVENT_PROPERTY_CHANGED, property[0], sValues.get(property[0]));
			if (property.length > 2)
				report(EVENT_AVAILLIST_CHANGED, property[0], Arrays.copyOfRange(property, 2, property.length));
		}
		report(EVENT_PROPERTY_CHANGED, PROP_AVAILABLE_SHOTS, sCard.size() - sShots);
		outCameraRef.setObject(sCameraRef);
		return OK;
	}

	static synchronized int EdsCloseSession(int inCameraRef) {
		if (!isSession(inCameraRef))
			return ERR_NO_CAMERA;
		sObjects.remove(inCameraRef);
		sCamera = null;
		sCameraRef = 0;
		sEvents.clear();
		return OK;
	}

	/**
	 * Hands the camera's pending events to its camera object; 0 when all are handed.
	 */
	static int EdsGetPtpCameraEvent(int inCameraRef, int inCode) {
		EOSCamera camera;
		List<Object[]> events;
		synchronized (SDK.class) {
			if (!isSession(inCameraRef))
				return ERR_NO_CAMERA;
			camera = sCamera;
			events = new ArrayList<Object[]>(sEvents);
			sEvents.clear();
		}
		for (Object[] event : events)
			camera.handleSDKEvent((Integer) event[0], (Integer) event[1], event[2]);
		return OK;
	}

	static int EdsWirelessAdapterConnect(int inConnect) {
		return OK;
	}

	public static void OutputUserLog(String inText) {
		LogOutput log;
		synchronized (SDK.class) {
			log = sLog;
		}
		if (log == null || log.mFormat == 0)
			return;
		if (log.mDirection != 1 || log.mLogFilePath == null) {
			Log.i("SDK", inText);
			return;
		}
		try {
			OutputStream out = new FileOutputStream(log.mLogFilePath, true);
			try {
				out.write(inText.getBytes(StandardCharsets.UTF_8));
			}
			finally {
				out.close();
			}
		}
		catch (IOException e) {
			Log.w("SDK", "log not written: " + log.mLogFilePath);
		}
	}

	static synchronized int SetLogDestination(LogOutput inLogOutput) {
		sLog = inLogOutput;
		if (inLogOutput.mInit != 0 && inLogOutput.mLogFilePath != null)
			new File(inLogOutput.mLogFilePath).delete();
		return OK;
	}

	static int DeleteLogFile(String inPath) {
		return new File(inPath).delete() ? OK : ERR_FILE_NOT_FOUND;
	}

	static synchronized int EdsGetDirectoryItemInfo(int inItemRef, ObjectContainer outInfo) {
		Object file = sObjects.get(inItemRef);
		if (!(file instanceof File))
			return ERR_FILE_NOT_FOUND;
		DirectoryItemInfo info = new DirectoryItemInfo();
		info.mFileName = ((File) file).getName();
		info.mParentRef = sFolderRef;
		outInfo.setObject(info);
		return OK;
	}

	/**
	 * The item's Exif orientation goes to outInfo; unless outImage is null, a JPEG of the image
	 * scaled into 160x120 goes to outImage and its area to outImageInfo.
	 */
	static int DownloadThumbnailEx(int inItemRef, int inCameraRef, ObjectContainer outImage, ObjectContainer outImageInfo,
			ObjectContainer outInfo, ObjectContainer outSupport, ObjectContainer inCancel) {
		File file = item(inItemRef);
		if (!isSession(inCameraRef))
			return ERR_NO_CAMERA;
		if (file == null)
			return ERR_FILE_NOT_FOUND;
		if (Boolean.TRUE.equals(inCancel.getObject()))
			return ERR_CANCELLED;
		ImageInfo info = new ImageInfo();
		try {
			info.mOrientation = new ExifInterface(file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
		}
		catch (IOException e) {
			info.mOrientation = 0;
		}
		outInfo.setObject(info);
		outSupport.setObject(1);
		if (outImage != null) {
			Bitmap thumbnail = scaled(file, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT, true);
			if (thumbnail == null)
				return ERR_FILE_NOT_FOUND;
			ImageInfo imageInfo = new ImageInfo();
			imageInfo.mEffectiveRect = new Rect(0, thumbnail.getHeight(), thumbnail.getWidth(), 0);
			outImage.setObject(jpeg(thumbnail));
			outImageInfo.setObject(imageInfo);
		}
		return OK;
	}

	static int DownloadImage(int inItemRef, String inPath, ObjectContainer inCancel) {
		File file = item(inItemRef);
		if (file == null)
			return ERR_FILE_NOT_FOUND;
		if (Boolean.TRUE.equals(inCancel.getObject()))
			return ERR_CANCELLED;
		try {
			Files.copy(file.toPath(), new File(inPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		catch (IOException e) {
			return ERR_FILE_NOT_WRITTEN;
		}
		return OK;
	}

	static int DownloadPreview(int inCameraRef, int inItemRef, String inPath, ObjectContainer outSupport, ObjectContainer inCancel) {
		outSupport.setObject(1);
		return DownloadResizeImage(inCameraRef, inItemRef, inPath, inCancel);
	}

	/**
	 * Writes the image as a JPEG no larger than 1920 on its longer side.
	 */
	static int DownloadResizeImage(int inCameraRef, int inItemRef, String inPath, ObjectContainer inCancel) {
		File file = item(inItemRef);
		if (!isSession(inCameraRef))
			return ERR_NO_CAMERA;
		if (file == null)
			return ERR_FILE_NOT_FOUND;
		if (Boolean.TRUE.equals(inCancel.getObject()))
			return ERR_CANCELLED;
		Bitmap image = scaled(file, RESIZED_SIDE, RESIZED_SIDE, false);
		if (image == null)
			return ERR_FILE_NOT_FOUND;
		try {
			OutputStream out = new FileOutputStream(inPath);
			try {
				out.write(jpeg(image));
			}
			finally {
				out.close();
			}
		}
		catch (IOException e) {
			return ERR_FILE_NOT_WRITTEN;
		}
		return OK;
	}

	/**
	 * A frame of what the lens sees, the card's next shot (or its last once all are taken), as a
	 * JPEG no larger than 960x640; the image's own size is the coordinate system.
	 */
	static int DownloadLiveViewData(int inCameraRef, ObjectContainer outImage, ObjectContainer outZoomRect,
			ObjectContainer outClipRect, ObjectContainer outSizeRect, ObjectContainer outZoom) {
		synchronized (SDK.class) {
			if (!isSession(inCameraRef))
				return ERR_NO_CAMERA;
			Object outputDevice = sValues.get(PROP_EVF_OUTPUT_DEVICE);
			if (outputDevice == null || outputDevice.equals(0))
				return ERR_NOT_SUPPORTED;
			if (sCard.isEmpty())
				return ERR_FILE_NOT_FOUND;
			File file = sCard.get(Math.min(sShots, sCard.size() - 1));
			if (!file.equals(sFrameFile)) {
				Bitmap frame = scaled(file, LIVE_VIEW_WIDTH, LIVE_VIEW_HEIGHT, false);
				if (frame == null)
					return ERR_FILE_NOT_FOUND;
				BitmapFactory.Options bounds = bounds(file);
				sFrameSize = new Rect(0, 0, bounds.outWidth, bounds.outHeight);
				sFrame = jpeg(frame);
				sFrameFile = file;
			}
			outImage.setObject(sFrame);
			outSizeRect.setObject(sFrameSize);
		}
		outZoom.setObject(1);
		return OK;
	}

	/**
	 * The stand-in camera reports no focus frames.
	 */
	static int GetFocusInfo(int inCameraRef, ObjectContainer outFocusInfo) {
		return ERR_NOT_SUPPORTED;
	}

	/**
	 * Command 4 is the shutter button: a full press takes the card's next file as a new shot, at
	 * once or, with the self-timer drive modes 16 and 17, after 10 or 2 seconds.
	 */
	static synchronized int EdsSendCommand(int inCameraRef, int inCommand, int inParam) {
		if (!isSession(inCameraRef))
			return ERR_NO_CAMERA;
		if (inCommand != 4 || (inParam & 0xFFFF) != 1)
			return OK;
		if (sCard.size() <= sShots)
			return ERR_NO_SHOT_LEFT;
		Object driveMode = sValues.get(PROP_DRIVE_MODE);
		int delay = Integer.valueOf(16).equals(driveMode) ? 10000 : Integer.valueOf(17).equals(driveMode) ? 2000 : 0;
		if (delay == 0) {
			shoot();
			return OK;
		}
		report(EVENT_DISPSTATE_CHANGED, 0, 7);
		final int cameraRef = inCameraRef;
		sRequestHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				synchronized (SDK.class) {
					if (isSession(cameraRef)) {
						shoot();
						report(EVENT_DISPSTATE_CHANGED, 0, 0);
					}
				}
			}
		}, delay);
		return OK;
	}

	static int EdsSendStatusCommand(int inCameraRef, int inCommand, int inParam) {
		return isSession(inCameraRef) ? OK : ERR_NO_CAMERA;
	}

	static int EdsSetFramePoint(int inCameraRef, int inX, int inY) {
		return isSession(inCameraRef) ? OK : ERR_NO_CAMERA;
	}

	static int EdsSetRating(int inItemRef, int inRating) {
		return (item(inItemRef) != null) ? OK : ERR_FILE_NOT_FOUND;
	}

	/**
	 * Keeps the value and reports it changed. Setting 0x8001 to 1 shuts the camera down: it asks
	 * the library to close the session.
	 */
	static synchronized int EdsSetPropertyData(int inCameraRef, int inPropertyID, int inParam, int inDataType, Object inData) {
		if (!isSession(inCameraRef))
			return ERR_NO_CAMERA;
		sValues.put(inPropertyID, inData);
		report(EVENT_PROPERTY_CHANGED, inPropertyID, inData);
		if (inPropertyID == PROP_SHUTDOWN && Integer.valueOf(1).equals(inData))
			sRequestHandler.obtainMessage(PTP_REQUEST_GETEVENT, sCameraRef, 1).sendToTarget();
		return OK;
	}

	private static synchronized boolean isSession(int inCameraRef) {
		return inCameraRef != 0 && inCameraRef == sCameraRef;
	}

	private static synchronized int register(Object inObject) {
		int ref = sNextRef++;
		sObjects.put(ref, inObject);
		return ref;
	}

	private static synchronized File item(int inItemRef) {
		Object file = sObjects.get(inItemRef);
		return (file instanceof File && ((File) file).isFile()) ? (File) file : null;
	}

	/**
	 * Queues an event of the open session; the first one queued asks the library to fetch them.
	 */
	private static void report(int inEvent, int inParam, Object inData) {
		sEvents.add(new Object[] { inEvent, inParam, inData });
		if (sEvents.size() == 1 && sRequestHandler != null)
			sRequestHandler.obtainMessage(PTP_REQUEST_GETEVENT, sCameraRef, 0).sendToTarget();
	}

	private static void shoot() {
		if (sShots < sCard.size()) {
			if (sFolderRef == 0)
				sFolderRef = register(sCard.get(sShots).getParentFile());
			report(EVENT_OBJECT_ADDED, register(sCard.get(sShots++)), null);
			report(EVENT_PROPERTY_CHANGED, PROP_AVAILABLE_SHOTS, sCard.size() - sShots);
		}
	}

	/**
	 * The image files of the card folder, in name order; read when a session opens.
	 */
	private static List<File> card() {
		List<File> card = new ArrayList<File>();
		String folder = System.getProperty("camera.folder", System.getenv("CAMERA_FOLDER"));
		File[] files = (folder == null) ? null : new File(folder).listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				if (file.isFile() && bounds(file).outWidth > 0)
					card.add(file);
			}
		}
		return card;
	}

	private static BitmapFactory.Options bounds(File inFile) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(inFile.getPath(), options);
		return options;
	}

	/**
	 * The image scaled to fit the box, enlarged only when asked; null if it can't be decoded.
	 */
	private static Bitmap scaled(File inFile, int inWidth, int inHeight, boolean inEnlarge) {
		Bitmap image = BitmapFactory.decodeFile(inFile.getPath());
		if (image == null)
			return null;
		float scale = Math.min((float) inWidth / image.getWidth(), (float) inHeight / image.getHeight());
		if (scale >= 1 && !inEnlarge)
			return image;
		return Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * scale)),
				Math.max(1, Math.round(image.getHeight() * scale)), true);
	}

	private static byte[] jpeg(Bitmap inImage) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}
}
