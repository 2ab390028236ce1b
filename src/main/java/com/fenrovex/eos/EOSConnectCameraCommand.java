/*
 * Connects to the camera given by its identifier and stores either the resulting EOSCamera or an
 * error. In UPnP mode it scans the SDK's UPnP camera list for an entry whose MAC address equals
 * the identifier, checks that the model is supported, pairs using the device name and initiator
 * GUID, and releases the SDK references. In direct-connect mode it makes a single PTP/IP connect
 * call instead. In both modes it then builds an EOSCamera and connects it. Failures are stored in
 * mError instead of being thrown, and setWirelessConnects must be called before execution to
 * affect the support check.
 */
package com.fenrovex.eos;

import java.util.HashMap;
import java.util.Map;

/**
 * Connect the camera specified by the parameter.
 */
public class EOSConnectCameraCommand extends EOSCommand
{
	/**
	 * Set once the camera object is created, and it stays set even if the connect that follows
	 * fails.
	 */
	public EOSCamera mConnectedCamera;
	
	private String mCameraIdentifier;
	private String mMobileDevName;
	private String mInitiatorGUID;
	private int mWirelessConnect;

	/**
     * Create a command to connect to the specified camera.
     * @param inCameraIdentifier Camera identifier (MAC address).
     * @param inMobileDevName    The name of the mobile device.
     * @param inInitiatorGUID    Initiator GUID.
	 */
	public EOSConnectCameraCommand(String inCameraIdentifier, String inMobileDevName, String inInitiatorGUID)
	{
		mCameraIdentifier = inCameraIdentifier;
		mMobileDevName = inMobileDevName;
		mInitiatorGUID = inInitiatorGUID;
		mConnectedCamera = null;
		mWirelessConnect = 0;
	}

	private Map<String,Object> getUPnPConnectionInfoFromCamera (int inUPnPCameraRef)
	{
		// An SDK error leaves the map empty, so its MAC address lookup returns null and that
		// camera never matches.
		Map<String,Object> map = new HashMap<String,Object>();

		SDK.ObjectContainer devInfo = new SDK.ObjectContainer();
		int err = SDK.EdsGetUPnPDeviceInfo(inUPnPCameraRef, devInfo);
		if (err == 0)
		{
			boolean isEqual = true;
			boolean needsPairing = false;
			SDK.UPnPDeviceInfo info = (SDK.UPnPDeviceInfo) devInfo.getObject();
			map.put("EOS_DETECT_CAMERA_NAME", info.mFriendlyName);
			map.put("EOS_DETECT_CAMERA_MAC_ADDRESS", info.mMacAddress);
			map.put("EOS_DETECT_CAMERA_IP_ADDRESS", info.mIPAddress);
			map.put("EOS_DETECT_CAMERA_NICK_NAME", info.mNickName);

			// The pairing flag is false only when the first 16 bytes of the GUID string equal the
			// initiator UUID the camera holds.
			byte[] uuid = this.mInitiatorGUID.getBytes();
			for (int i = 0;i < 16;i++)
			{
				if (isEqual && i < 16) {
					isEqual = (uuid[i] == info.mInitiatorUUID[i]);
				} else {
					break;
				}
			}

			needsPairing = !isEqual;
			map.put("EOS_DETECT_CAMERA_PAREING", needsPairing);
		}
		
		return map;
	}

	public EOSCamera getEosCamera() {
		return this.mConnectedCamera;
	} // End Method.

	@Override
	public void executeCommand ()
	{
		try
		{
			Map<String,Object> upnpInfo = null;
			
			if (!EOSCore.getDirectConnect())
			{
				SDK.ObjectContainer container = new SDK.ObjectContainer();
				int upnpCameraRef = 0;

				// Get a list of remote cameras.
				EOSException.throwIfSDKError_(SDK.EdsGetUPnPCameraList(container));
				int upnpCameraListRef = container.getObjectRef();

				// Get the number of cameras in the list.
				EOSException.throwIfSDKError_(SDK.EdsGetChildCount(upnpCameraListRef, container));
				int count = container.getInteger();

				// Search for the camera that matches the specified UPnP DeviceInfo.mMacAddress.
				for (int i = 0;i < count;++i) {
					EOSException.throwIfSDKError_(SDK.EdsGetChildAtIndex(upnpCameraListRef, i, container));
					upnpCameraRef = container.getObjectRef();
					upnpInfo = getUPnPConnectionInfoFromCamera(upnpCameraRef);
					if (this.mCameraIdentifier.equals(upnpInfo.get("EOS_DETECT_CAMERA_MAC_ADDRESS"))) break;

					SDK.EdsRelease(upnpCameraRef);
					upnpCameraRef = 0;
				}
				SDK.EdsRelease(upnpCameraListRef);

				EOSException.throwIf_(upnpCameraRef == 0, new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268435715));

				// Do not pair with an unsupported camera.
				SDK.ObjectContainer devInfo = new SDK.ObjectContainer();
				EOSException.throwIfSDKError_(SDK.EdsGetUPnPDeviceInfo(upnpCameraRef, devInfo));
				SDK.UPnPDeviceInfo info = (SDK.UPnPDeviceInfo) devInfo.getObject();
				SDK.ObjectContainer result = new SDK.ObjectContainer();
				{
		    		// The support check is skipped only when the USB ID is 0 and wireless connect
		    		// mode is 1; a null result object also lets the connection continue.
		    		if (info.mUsbId != 0 || this.mWirelessConnect != 1)
		    		{
		    			// Check if the camera is a supported model.
		    			EOSException.throwIfSDKError_(SDK.EdsIsSupportCamera(info.mUsbId, result));
		    			if (result.getObject() != null)
		    			{
		    				EOSException.throwIf_(result.getInteger() != 1, new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268435716));
		    			}
		    		}
		    	}
				    
		    	// Pairing.
				EOSException.throwIf_(SDK.EdsPairingUPnPCamera(upnpCameraRef, this.mMobileDevName, this.mInitiatorGUID) != 0,
													new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268435715));

				SDK.EdsRelease(upnpCameraRef);
			} else {
				EOSException.throwIfSDKError_(SDK.EdsDirectConnectPtpipCamera(this.mCameraIdentifier, this.mMobileDevName, this.mInitiatorGUID));
			}

			// Connect.
			this.mConnectedCamera = new EOSCamera(upnpInfo);
			EOSException.throwIf_(this.mConnectedCamera.connect().getErrorID() != 0,
												new EOSError(EOSError.ErrorType.EOS_ERR_TYPE_SDK, 268435714));
		} catch (EOSException exception) {
			this.mError =  exception.getError();
		} catch (Exception e) {
			this.mError =  EOSError.UNKNOWNERROR;
			EOSCore.putExceptionLog("★ 例外を UNKNOWNERROR に変換 ★", e);
		}
	}

	public void setWirelessConnects(int inWirelessConnect) {
		this.mWirelessConnect = inWirelessConnect;
	} // End Method.
	
} // End Classs.
