/*
 * Models a camera behind a Wi-Fi link: create stores the listener, makes one daemon scheduler
 * thread and reads the camera from settings, and request works only between create and destroy.
 * Command 3 starts a 500 ms task on that thread that announces the camera once its card folder is
 * a directory, then asks the phone to connect on each later run. Commands 4 and 6 connect only to
 * that camera's uuid, unless it has left. Connecting starts a check that drops the camera if its
 * folder vanishes, and sends capability and camera info, then the files in push mode. Command 5
 * ends the session. Other commands, while connected, are answered by StandInCamera on the main
 * looper, and 36 also makes the camera leave for good through mLeftUuid. stopSession, run under
 * the object's lock, cancels both scheduled tasks and clears mConnected, so each new session
 * replaces the last.
 */
package jp.co.fenrovex.android.imagelink;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the camera maker's link library (the two-way camera link over Wi-Fi with service
 * discovery). It keeps only the members the app calls. Behind it the camera is a device, played by
 * StandInCamera: the card is the folder of image files named by the setting camera.folder
 * (CAMERA_FOLDER), and camera.mode (CAMERA_MODE) says whether the phone browses it or the camera
 * pushes its files after connecting. With no folder set, no camera appears; while the phone
 * searches, the camera appears as soon as its folder exists (it is turned on). The camera leaves the
 * network when the phone asks it to disconnect (it does not come back in this run) or when its card
 * folder is removed or renamed (it comes back when the folder does).
 * Replies to request() are posted to the main looper; camera-initiated RequestListener calls run
 * on one background thread.
 */
public class ImageLinkService {
    public static final int REQUEST_PEER_DISCOVERY = 1;
    public static final int REQUEST_PEER_FOUND = 2;
    public static final int REQUEST_PEER_LOST = 3;

    /** The port, service type and version this link stack announces for an NFC handover. */
    private static final int SERVICE_PORT = 15740;
    private static final long SERVICE_TYPE = 0x030001L;
    private static final long SERVICE_VERSION = 1L;
    /** The camera asks the phone to connect again at this interval until the phone answers. */
    private static final long CONNECT_REQUEST_INTERVAL_MS = 500;

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private ScheduledExecutorService mCameraThread;
    private ScheduledFuture<?> mConnectRequests;
    private ScheduledFuture<?> mCardCheck;
    private volatile RequestListener mListener;
    private volatile boolean mCreated;
    private volatile boolean mConnected;
    /** The id of the camera that left the network on the phone's disconnect request. */
    private volatile String mLeftUuid;
    private volatile StandInCamera mCamera;

    public ImageLinkService() {
    }

    public int create(RequestListener listener, ApplicationParameter param, ExtensionalActionList actions) {
        if (listener == null) {
            return -1;
        }
        synchronized (this) {
            stopSession();
            if (mCameraThread == null) {
                mCameraThread = Executors.newSingleThreadScheduledExecutor(r -> {
                    Thread t = new Thread(r, "ImageLinkService camera");
                    t.setDaemon(true);
                    return t;
                });
            }
            mListener = listener;
            mCamera = StandInCamera.fromSettings();
            mCreated = true;
        }
        return 0;
    }

    public int destroy(DestroyEndListener listener) {
        synchronized (this) {
            stopSession();
            mCreated = false;
        }
        if (listener != null) {
            mMain.post(listener::onDestroyEnd);
        }
        return 0;
    }

    public int getsrvinfo(ServiceInfo out) {
        if (out == null) {
            return -1;
        }
        out.mPort = SERVICE_PORT;
        out.mType = SERVICE_TYPE;
        out.mVersion = SERVICE_VERSION;
        return 0;
    }

    /**
     * Returns 0 when the request was taken; its listener is then called later on the main looper.
     * Any other value means the request was not taken and no callback follows.
     */
    public int request(int cmd, Object arg, ResponseListener listener) {
        if (!mCreated || listener == null) {
            return -1;
        }
        switch (cmd) {
        case 3:
            if (!(arg instanceof ConnectRequestParametor)) {
                return -1;
            }
            reply(listener, 0, null);
            startDiscovery(((ConnectRequestParametor) arg).mHostName);
            return 0;
        case 4:
        case 6:
            String uuid = cmd == 4 ? (String) arg : ((ConnDevInfo) arg).mUuid;
            if (mCamera == null || !mCamera.uuid.equals(uuid) || uuid.equals(mLeftUuid)) {
                return -1;
            }
            final StandInCamera connecting = mCamera;
            synchronized (this) {
                stopSession();
                mConnected = true;
                mCardCheck = mCameraThread.scheduleWithFixedDelay(() -> {
                    if (mConnected && !connecting.card.isDirectory()) {
                        leave(connecting);
                    }
                }, CONNECT_REQUEST_INTERVAL_MS, CONNECT_REQUEST_INTERVAL_MS, TimeUnit.MILLISECONDS);
            }
            reply(listener, 0, null);
            onCamera(this::connected);
            return 0;
        case 5:
            synchronized (this) {
                stopSession();
            }
            reply(listener, 0, null);
            return 0;
        default:
            break;
        }
        if (!mConnected) {
            return -1;
        }
        final StandInCamera camera = mCamera;
        mMain.post(() -> answer(camera, cmd, arg, listener));
        if (cmd == 36) {
            // Either value ends the session: "1" powers the camera off, "0" leaves it on but
            // gone from this network.
            mLeftUuid = camera.uuid;
            leave(camera);
        }
        return 0;
    }

    /** The camera leaves the network: the session ends and the phone hears it disappear. */
    private void leave(StandInCamera camera) {
        synchronized (this) {
            stopSession();
        }
        onCamera(() -> {
            mListener.notifyDeviceDisappeared(camera.uuid);
            mListener.onRequest(REQUEST_PEER_LOST, camera.peer());
        });
    }

    private void answer(StandInCamera camera, int cmd, Object arg, ResponseListener listener) {
        Object data;
        try {
            data = camera.answer(cmd, arg);
        } catch (StandInCamera.Failure f) {
            listener.onResponse(-1, new ActionFailReason(f.status, f.getMessage()));
            return;
        }
        listener.onResponse(0, data);
    }

    private void reply(ResponseListener listener, int result, Object data) {
        mMain.post(() -> listener.onResponse(result, data));
    }

    private void onCamera(Runnable r) {
        synchronized (this) {
            if (mCameraThread != null) {
                mCameraThread.execute(r);
            }
        }
    }

    /**
     * While the phone searches, the camera announces itself once its card folder exists (it is
     * turned on), then asks the phone to connect at each interval while it stays on.
     */
    private void startDiscovery(String hostName) {
        onCamera(() -> mListener.onRequest(REQUEST_PEER_DISCOVERY, hostName));
        final boolean[] announced = {false};
        synchronized (this) {
            mConnectRequests = mCameraThread.scheduleWithFixedDelay(() -> {
                if (mCamera == null) {
                    mCamera = StandInCamera.fromSettings();
                }
                StandInCamera camera = mCamera;
                if (camera == null || camera.uuid.equals(mLeftUuid) || !camera.card.isDirectory()) {
                    return;
                }
                if (announced[0]) {
                    mListener.notifyRecvConnectRequest(camera.uuid);
                    return;
                }
                announced[0] = true;
                PeerDeviceInformation peer = camera.peer();
                mListener.notifyDeviceAppeared(peer);
                mListener.onRequest(REQUEST_PEER_FOUND, peer);
            }, 0, CONNECT_REQUEST_INTERVAL_MS, TimeUnit.MILLISECONDS);
        }
    }

    /** Runs on the camera thread once the phone has connected. */
    private void connected() {
        StandInCamera camera = mCamera;
        RequestListener l = mListener;
        l.notifyRecvExtActReq(new ExtensionalActionIn("CapabilityInfo", 16, null, camera.capabilityInfo()));
        l.notifyRecvExtActReq(new ExtensionalActionIn("CameraInfo", 16, null, camera.cameraInfo()));
        l.setUsecaseStatus(new UsecaseInformation("CapabilityPush", 1, 0, 2));
        if (camera.push && mConnected && !camera.push(l)) {
            // The card error stops the camera: it is gone from the network and stays off.
            mLeftUuid = camera.uuid;
            leave(camera);
        }
    }

    private void stopSession() {
        if (mConnectRequests != null) {
            mConnectRequests.cancel(false);
            mConnectRequests = null;
        }
        if (mCardCheck != null) {
            mCardCheck.cancel(false);
            mCardCheck = null;
        }
        mConnected = false;
    }

    // ---------------------------------------------------------------------------------------
    // Listener types

    public interface ResponseListener {
        int onResponse(int result, Object data);
    }

    public interface DestroyEndListener {
        void onDestroyEnd();
    }

    /** Camera-to-phone calls; return values are ActionFailReason, UsecaseInformation or null. */
    public interface RequestListener {
        int onRequest(int requestNo, Object inData);
        Object getObjectReceiveCapability();
        Object setUsecaseStatus(UsecaseInformation indata);
        Object setSendObjectInformation(SendObjectInformation indata);
        Object setObjectData(SendObjectData indata);
        Object setMovieExtProperty(RequestMovieExtProperty indata);
        void notifyDeviceAppeared(PeerDeviceInformation indata);
        void notifyRecvConnectRequest(String indata);
        void notifyDeviceDisappeared(String indata);
        void notifyRespResPacketStart();
        void notifyRespResPacketEnd();
        Object notifyRecvExtActReq(ExtensionalActionIn indata);
    }

    // ---------------------------------------------------------------------------------------
    // Data types

    public static class ApplicationParameter {
        public ApplicationParameter(String deviceInfo, String hostInfo, String uuid, String vendorExtVer) {
        }
    }

    public static class ExtensionalAction {
        public ExtensionalAction(String name, int kind) {
        }
    }

    public static class ExtensionalActionList {
        public ExtensionalActionList(int major, int minor, int count, ExtensionalAction[] actions) {
        }
    }

    public static class ConnectRequestParametor {
        final String mHostName;

        public ConnectRequestParametor(String ip, String subnet, String hostName, String service, int discovery) {
            mHostName = hostName;
        }
    }

    public static class ConnDevInfo {
        final String mUuid;

        public ConnDevInfo(DevSrvInfo info, String ip, String uuid, String friendlyName, String model, String vendor) {
            mUuid = uuid;
        }
    }

    public static class ServiceInfo {
        int mPort;
        long mType;
        long mVersion;

        public ServiceInfo() {
        }

        public long getServiceType() {
            return mType;
        }

        public long getServiceVer() {
            return mVersion;
        }

        public int getPortNum() {
            return mPort;
        }
    }

    public static class Version {
        private final long mMajor;
        private final long mMinor;

        Version(long major, long minor) {
            mMajor = major;
            mMinor = minor;
        }

        public long getMajorVersion() {
            return mMajor;
        }

        public long getMinorVersion() {
            return mMinor;
        }
    }

    public static class DevSrvInfo {
        private final ServiceInfo mSrvInfo = new ServiceInfo();
        private final Version mExtActVer;
        private final String mVendExtVer;

        public DevSrvInfo(int port, long svcType, long svcVer, long extMajor, long extMinor, String vendExtVer) {
            mSrvInfo.mPort = port;
            mSrvInfo.mType = svcType;
            mSrvInfo.mVersion = svcVer;
            mExtActVer = new Version(extMajor, extMinor);
            mVendExtVer = vendExtVer;
        }

        public ServiceInfo getSrvInfo() {
            return mSrvInfo;
        }

        public Version getExtActVer() {
            return mExtActVer;
        }

        public String getVendExtVer() {
            return mVendExtVer;
        }
    }

    public static class PeerDeviceInformation {
        private final String mIp;
        private final String mHostName;
        private final String mTargetId;
        private final String mVendorExtVer;

        PeerDeviceInformation(String ip, String hostName, String targetId, String vendorExtVer) {
            mIp = ip;
            mHostName = hostName;
            mTargetId = targetId;
            mVendorExtVer = vendorExtVer;
        }

        public String getIPAdress() {
            return mIp;
        }

        public String getHostName() {
            return mHostName;
        }

        public String getTargetID() {
            return mTargetId;
        }

        public String getVenderExtentionVersion() {
            return mVendorExtVer;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof PeerDeviceInformation)) {
                return false;
            }
            PeerDeviceInformation p = (PeerDeviceInformation) o;
            return mIp.equals(p.mIp) && mHostName.equals(p.mHostName) && mTargetId.equals(p.mTargetId)
                    && mVendorExtVer.equals(p.mVendorExtVer);
        }

        @Override
        public int hashCode() {
            return mTargetId.hashCode();
        }
    }

    public static class UsecaseInformation {
        private final String mName;
        private final Version mVersion;
        private final int mStatus;

        /** status 1: start, 2: end. */
        public UsecaseInformation(String name, int major, int minor, int status) {
            mName = name;
            mVersion = new Version(major, minor);
            mStatus = status;
        }

        public String getName() {
            return mName;
        }

        public Version getVersion() {
            return mVersion;
        }

        public int getStatus() {
            return mStatus;
        }
    }

    public static class ActionFailReason {
        private final int mActionStatus;
        private final String mReason;

        public ActionFailReason(int actionStatus, String reason) {
            mActionStatus = actionStatus;
            mReason = reason;
        }

        public int getActionStatus() {
            return mActionStatus;
        }

        public String getReason() {
            return mReason;
        }
    }

    public static class ExtensionalActionNameValue {
        private final String mKey;
        private final Object mValue;
        private final long mBinSize;
        private final int mValueType;

        public ExtensionalActionNameValue(String key, Object value, long binSize, int valueType) {
            mKey = key;
            mValue = value;
            mBinSize = binSize;
            mValueType = valueType;
        }

        public String getKeyName() {
            return mKey;
        }

        /** A String, or a byte[] for binary values. */
        public Object getValue() {
            return mValue;
        }

        public long getBinSize() {
            return mBinSize;
        }

        public int getValueType() {
            return mValueType;
        }
    }

    public static class ExtensionalActionArgument {
        private final int mTotal;
        private final ExtensionalActionNameValue[] mValues;

        public ExtensionalActionArgument(int total, ExtensionalActionNameValue[] values) {
            mTotal = total;
            mValues = values;
        }

        public int getArgumentTotal() {
            return mTotal;
        }

        public ExtensionalActionNameValue[] getExtensionalActionNameValueList() {
            return mValues;
        }
    }

    public static class ExtensionalActionReferenceArgument extends ExtensionalActionArgument {
        public ExtensionalActionReferenceArgument(int total, ExtensionalActionNameValue[] values) {
            super(total, values);
        }
    }

    public static class ExtensionalActionIn {
        private final String mResourceName;
        private final int mRequestKind;
        final ExtensionalActionReferenceArgument mReference;
        private final ExtensionalActionArgument mArgument;

        public ExtensionalActionIn(String resourceName, int requestKind,
                ExtensionalActionReferenceArgument reference, ExtensionalActionArgument argument) {
            mResourceName = resourceName;
            mRequestKind = requestKind;
            mReference = reference;
            mArgument = argument;
        }

        public String getResourceName() {
            return mResourceName;
        }

        public int getRequestKind() {
            return mRequestKind;
        }

        public ExtensionalActionArgument getExtensionalActionArgument() {
            return mArgument;
        }
    }

    public static class ObjectIDType {
        private final int mId;
        private final int mType;

        /** Types: 1 JPEG, 2 MOV, 128 MP4. */
        public ObjectIDType(int id, int type) {
            mId = id;
            mType = type;
        }

        public int getObjectID() {
            return mId;
        }

        public int getObjectType() {
            return mType;
        }
    }

    public static class GroupObjectIDType extends ObjectIDType {
        private final int mGroupedNum;

        GroupObjectIDType(int id, int type, int groupedNum) {
            super(id, type);
            mGroupedNum = groupedNum;
        }

        public int getGrouped_Num() {
            return mGroupedNum;
        }
    }

    public static class RequestObjectID {
        final int mStart;
        final int mMaxNum;

        /** start counts from 1. */
        public RequestObjectID(int start, int maxNum, int objType) {
            mStart = start;
            mMaxNum = maxNum;
        }
    }

    public static class RetObjectIDList {
        private final int mTotal;
        private final List<ObjectIDType> mList;

        RetObjectIDList(int total, List<ObjectIDType> list) {
            mTotal = total;
            mList = list;
        }

        public int getTotalNumber() {
            return mTotal;
        }

        public List<ObjectIDType> getObjectIDTypeList() {
            return mList;
        }
    }

    public static class RequestGroupedObjIDList {
        final int mStart;
        final int mMaxNum;
        final int mFilterType;
        final int mGroupId;

        /** filterType 0 lists the groups, 1 the members of group grpId. */
        public RequestGroupedObjIDList(int start, int maxNum, int objType, int grpType, int filterType, int grpId) {
            mStart = start;
            mMaxNum = maxNum;
            mFilterType = filterType;
            mGroupId = grpId;
        }
    }

    public static class RetGroupedObjIDList {
        private final int mTotal;
        private final List<GroupObjectIDType> mList;

        RetGroupedObjIDList(int total, List<GroupObjectIDType> list) {
            mTotal = total;
            mList = list;
        }

        public int getTotalNumber() {
            return mTotal;
        }

        public List<GroupObjectIDType> getGrpObjectIDTypeList() {
            return mList;
        }
    }

    public static class RequestObjectProperty {
        final ObjectIDType mId;

        public RequestObjectProperty(ObjectIDType id, int kind) {
            mId = id;
        }
    }

    public static class ObjectProperty {
        private final long mSize;

        ObjectProperty(long size) {
            mSize = size;
        }

        public long getDataSize() {
            return mSize;
        }

        public long getApproxDataSize() {
            return mSize;
        }
    }

    public static class RequestObjectInformation {
        final int mId;
        final int mResize;
        final int mOffset;

        /** The camera scales a JPEG asked for at medium (1) or small (2) size; else it sends the file as it is. */
        public RequestObjectInformation(int id, int type, int resize, long lresize, int offset, long transcodeType) {
            mId = id;
            mResize = resize;
            mOffset = offset;
        }
    }

    public static class RetObjectData {
        private final long mTotalSize;
        private final byte[] mData;
        private final int mProgress;

        RetObjectData(long totalSize, byte[] data, int progress) {
            mTotalSize = totalSize;
            mData = data;
            mProgress = progress;
        }

        /** 0: data ready (the stand-in never transcodes). */
        public int getObjStatus() {
            return 0;
        }

        public long getSendSize() {
            return mData.length;
        }

        public long getTotalSize() {
            return mTotalSize;
        }

        /** This block only. */
        public byte[] getData() {
            return mData;
        }

        public int getProgress() {
            return mProgress;
        }
    }

    public static class RetMovieExtProperty {
        private final int mPlayTime;

        RetMovieExtProperty(int playTime) {
            mPlayTime = playTime;
        }

        public int getPlayTime() {
            return mPlayTime;
        }
    }

    public static class ResizeProperty {
        private final int mDefResize;

        ResizeProperty(int defResize) {
            mDefResize = defResize;
        }

        public int getDefResize() {
            return mDefResize;
        }
    }

    public static class RequestTimeList {
        final String mStart;
        final String mEnd;
        final int mStartIdx;
        final int mMaxNum;

        /** Times as yyyy-MM-ddTHH:mm:ss+00:00; startIdx counts from 1. */
        public RequestTimeList(String start, String end, int startIdx, int maxNum) {
            mStart = start;
            mEnd = end;
            mStartIdx = startIdx;
            mMaxNum = maxNum;
        }
    }

    public static class CaptureTime {
        private final int mObjectId;
        private final String mTime;

        CaptureTime(int objectId, String time) {
            mObjectId = objectId;
            mTime = time;
        }

        public int getObjectId() {
            return mObjectId;
        }

        /** The camera clock's time, yyyy-MM-ddTHH:mm:ss. */
        public String getTime() {
            return mTime;
        }
    }

    public static class CaptureTimeList {
        private final int mTotal;
        private final List<CaptureTime> mList;

        CaptureTimeList(int total, List<CaptureTime> list) {
            mTotal = total;
            mList = list;
        }

        public int getTotalNumber() {
            return mTotal;
        }

        public int getListNumber() {
            return mList.size();
        }

        public List<CaptureTime> getCaptureTimeList() {
            return mList;
        }
    }

    public static class GPSInformation {
        final int mObjectId;
        final String mNmea;

        public GPSInformation(int objectId, String nmea) {
            mObjectId = objectId;
            mNmea = nmea;
        }
    }

    public static class ReceiveCapability {
        public ReceiveCapability(long bufferSize, long maxSize, long maxPartialSize) {
        }
    }

    public static class Resolution {
        private final int mWidth;
        private final int mHeight;

        Resolution(int width, int height) {
            mWidth = width;
            mHeight = height;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }
    }

    public static class SendObjectInformation {
        private final ObjectIDType mId;
        private final Resolution mResolution;
        private final int mNumber;
        private final int mIndex;
        private final long mSize;

        SendObjectInformation(ObjectIDType id, Resolution resolution, int number, int index, long size) {
            mId = id;
            mResolution = resolution;
            mNumber = number;
            mIndex = index;
            mSize = size;
        }

        public ObjectIDType getObjectIDType() {
            return mId;
        }

        public Resolution getResolution() {
            return mResolution;
        }

        public int getSendObjectNumber() {
            return mNumber;
        }

        /** Counts from 1. */
        public int getSendObjectIndex() {
            return mIndex;
        }

        public long getApproxDataSize() {
            return mSize;
        }

        public long getObjectSize() {
            return mSize;
        }
    }

    public static class SendObjectData {
        private final SendObjectInformation mInfo;
        private final byte[] mData;
        private final int mOffset;

        SendObjectData(SendObjectInformation info, byte[] data, int offset) {
            mInfo = info;
            mData = data;
            mOffset = offset;
        }

        public ObjectIDType getObjectIDType() {
            return mInfo.getObjectIDType();
        }

        public long getTotalSize() {
            return mInfo.getObjectSize();
        }

        /** This block only; it starts at getOffset() in the file. */
        public byte[] getObjectData() {
            return mData;
        }

        public int getOffset() {
            return mOffset;
        }

        public int getObjStatus() {
            return 0;
        }

        public int getSendObjectNumber() {
            return mInfo.getSendObjectNumber();
        }

        public int getSendObjectIndex() {
            return mInfo.getSendObjectIndex();
        }

        public int getProgress() {
            return (int) ((mOffset + (long) mData.length) * 100 / Math.max(1, getTotalSize()));
        }
    }

    public static class RequestMovieExtProperty {
        private final ObjectIDType mId;
        private final int mFileVersion;
        private final int mPlayTime;

        RequestMovieExtProperty(ObjectIDType id, int fileVersion, int playTime) {
            mId = id;
            mFileVersion = fileVersion;
            mPlayTime = playTime;
        }

        public ObjectIDType getObjectIDType() {
            return mId;
        }

        public int getFileVersion() {
            return mFileVersion;
        }

        /** Seconds. */
        public int getPlayTime() {
            return mPlayTime;
        }
    }
}
