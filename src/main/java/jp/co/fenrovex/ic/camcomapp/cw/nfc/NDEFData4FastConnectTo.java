/*
 * Copies, once at construction, the details a fast connect needs from an already parsed
 * NDEFData4CW: ImageLink service info from record three, IP address, UUID and friendly name from
 * record four, and model name from record one. Records one, three and four must be present when
 * the constructor runs. Later parses or clearData on the source leave the copied values unchanged.
 */
package jp.co.fenrovex.ic.camcomapp.cw.nfc;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

public class NDEFData4FastConnectTo {

	private ImageLinkService.DevSrvInfo 		m_devSrvInfo		= null;
	/**
	 * The initial empty strings are replaced by whatever the records hold, which may be null.
	 */
	private String			m_strCameraIPAddress				= "";
	private String			m_strCameraDeviceUUID				= "";
	private String			m_strCameraModelName				= "";
	private String			m_strCameraFriendlyName				= "";
	private String			m_strCameraVendorName				= "";
	
	private NDEFData4CW		m_ndefData4cw						= null;	

	public NDEFData4FastConnectTo( NDEFData4CW _ndefData4cw )
	{
		m_ndefData4cw	= _ndefData4cw;
		
		setParam4FastConnectTo(m_ndefData4cw);
	}

	public ImageLinkService.DevSrvInfo getDevSrvInfo() { return m_devSrvInfo; }
	public String getCameraIPAddress() { return m_strCameraIPAddress; }
	public String getCameraDeviceUUID(){ return m_strCameraDeviceUUID; }
	public String getCameraFriendlyName() { return m_strCameraFriendlyName; } 
	public String getCameraModelName() { return m_strCameraModelName; }
	public String getCameraVendorName() { return m_strCameraVendorName; }
	
	private void setParam4FastConnectTo( NDEFData4CW _ndefData4cw )
	{
		m_devSrvInfo = _ndefData4cw.getRecord3rd().getDevSrvInfo();
		m_strCameraIPAddress = _ndefData4cw.getRecord4th().getCameraIPAddress();
		m_strCameraDeviceUUID = _ndefData4cw.getRecord4th().getCameraUUID();
		m_strCameraFriendlyName = _ndefData4cw.getRecord4th().getCameraFriendlyName();
		m_strCameraModelName = _ndefData4cw.getRecord1st().getCameraModeName();
		m_strCameraVendorName = "";	// ベンダー名はNDEFから取得しない
	}

}
