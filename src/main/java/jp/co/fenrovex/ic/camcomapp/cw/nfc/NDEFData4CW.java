/*
 * Parses an NDEF message read from a camera tag into up to four record holders, and builds the
 * reply message sent back. parseNDEFMessage fills the holders in record order. Record one is a URI
 * whose query parameters carry camera settings, record two is kept as ASCII text, and records
 * three and four are decoded by NfcService.parseRecord into ImageLink service info and network
 * info. The single shared instance keeps these holders between calls, so the check methods, the
 * getters and makeNdefMessageForResponse all read what the last parse stored until clearData drops
 * it. makeNdefMessageForResponse reads the SSID and key from record one, so a parse must come
 * first.
 */
package jp.co.fenrovex.ic.camcomapp.cw.nfc;

import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import java.io.UnsupportedEncodingException;

import jp.co.fenrovex.android.imagelink.ImageLinkService;
import jp.co.fenrovex.android.nfc.NfcService;

public class NDEFData4CW
{
	/**
	 * Holders for records one to four. Each stays null until a message with at least that many
	 * records is parsed, and is then reused and overwritten by later parses until clearData.
	 */
	private cRecord1st m_cRecord1st					= null;
	private cRecord2nd m_cRecord2nd					= null;
	private cRecord3rd m_cRecord3rd					= null;
	private cRecord4th m_cRecord4th					= null;
	
	/**
	 * Lazily created shared instance returned by getInstance; all parsed state lives in it.
	 */
	static private NDEFData4CW m_NDEFData4CW		= null;										// インスタンス

	/**
	 * Decodes records three and four and encodes the matching reply records, using the same
	 * numeric codes in both directions.
	 */
	private NfcService m_nfcService					= null;


	private NDEFData4CW()
	{
		if( m_nfcService == null )	m_nfcService = new NfcService();

	}
	
	/**
	 * シングレトンで実現。インスタンスの取得
	 */
	static public NDEFData4CW getInstance()
	{
		// The instance is created on the first call; later calls return the same object and so see
		// the same parsed records.
		if( m_NDEFData4CW == null )
		{
			m_NDEFData4CW = new NDEFData4CW();
		}
		
		return	m_NDEFData4CW;	
	}	

	
	/**
	 * 	レコードの取得
	 *  ＜パターン＞
	 *  ①レコード数は、不定です。取れるレコードがあれば、それを取ります。
	 *
	 */
	public boolean parseNDEFMessage(NdefMessage ndefMsg)
	{
		// Returns false for a null message or one with no records. Otherwise each record present
		// is decoded in order, and a false return partway leaves the holders filled by earlier
		// steps in place.
		if(ndefMsg == null)				return	false;
		
		NdefRecord[] _ndefrecord = ndefMsg.getRecords();
		if(_ndefrecord == null)			return	false;
		if(_ndefrecord.length == 0)		return	false;
		
		/* ---------------------------------------------------------------- */
		// 1st (URI記述) NDEF レコード
		if(_ndefrecord.length >= 1)
		{
			if( m_cRecord1st == null )	m_cRecord1st = new cRecord1st();
			String _strUri;
			try
			{
				// ペイロードを US-ASCII で文字列化し、先頭1バイト(URI識別子)を除く
				_strUri = new String(_ndefrecord[0].getPayload(), "US-ASCII");
				_strUri = _strUri.substring(1);
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				return false;
			}			
			
			m_cRecord1st.uriData = Uri.parse(_strUri);
			if(m_cRecord1st.uriData == null)	return	false;
			
			// Each query value read below is null when its key is absent from the URI.
			m_cRecord1st.mURIVALUE_SCHEME			= m_cRecord1st.uriData.getScheme();
			
			m_cRecord1st.mURIVALUE_REV				= m_cRecord1st.uriData.getQueryParameter(m_cRecord1st.URIKEY_REV);
			m_cRecord1st.mURIVALUE_PDT				= m_cRecord1st.uriData.getQueryParameter(m_cRecord1st.URIKEY_PDT);
			m_cRecord1st.mURIVALUE_GEN				= m_cRecord1st.uriData.getQueryParameter(m_cRecord1st.URIKEY_GEN);
			m_cRecord1st.mURIVALUE_MN				= m_cRecord1st.uriData.getQueryParameter(m_cRecord1st.URIKEY_MN);
			m_cRecord1st.mURIVALUE_ID_MACADDR		= m_cRecord1st.uriData.getQueryParameter(m_cRecord1st.URIKEY_UUID);
			m_cRecord1st.mURIVALUE_ST				= m_cRecord1st.uriData.getQueryParameter(m_cRecord1st.URIKEY_ST);
			m_cRecord1st.mURIVALUE_NG				= m_cRecord1st.uriData.getQueryParameter(m_cRecord1st.URIKEY_NG);
			m_cRecord1st.mURIVALUE_SSID				= m_cRecord1st.uriData.getQueryParameter(m_cRecord1st.URIKEY_SSID);
			m_cRecord1st.mURIVALUE_NKEY				= m_cRecord1st.uriData.getQueryParameter(m_cRecord1st.URIKEY_NKEY);
			m_cRecord1st.mURIVALUE_WTIME			= m_cRecord1st.uriData.getQueryParameter(m_cRecord1st.URIKEY_WTIME);
			
			// A missing or empty _nkey sets the flag that the camera's Wi-Fi key has to be
			// requested.
			if(m_cRecord1st.mURIVALUE_NKEY == null || m_cRecord1st.mURIVALUE_NKEY.isEmpty()) { m_cRecord1st.m_IsNeedWiFiNKEY = true; }
			
			// The data flag is set only after every step for this record has succeeded;
			// isCorrectDataForWiFiJoin relies on it.
			m_cRecord1st.m_bIsDataFlag				= true;
		}

		/* ---------------------------------------------------------------- */
		// 2nd AAR NDEF レコード
		if(_ndefrecord.length >= 2)
		{
			if( m_cRecord2nd == null )	m_cRecord2nd = new cRecord2nd();

			try {
				// The whole payload of record two is stored as ASCII text and is not examined
				// further.
				m_cRecord2nd.strAARData = new String(_ndefrecord[1].getPayload(), "US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return false;
			}
			
			if(m_cRecord2nd.strAARData == null)	return	false;
			
			m_cRecord2nd.m_bIsDataFlag	= true;
		}
		
		/* ---------------------------------------------------------------- */
		// 3rd 
		if(_ndefrecord.length >= 3)
		{
			if( m_cRecord3rd == null )	m_cRecord3rd = new cRecord3rd();
			
			m_cRecord3rd.ndefrecord = _ndefrecord[2];
			// The numeric code selects the ImageLink device and service decoder;
			// makeNdefMessageForResponse passes the same code when encoding its ImageLink record.
			// A null result ends the parse with false.
			m_cRecord3rd.mImlDevSrvInfo = (ImageLinkService.DevSrvInfo) m_nfcService.parseRecord(196609L, m_cRecord3rd.ndefrecord );
			if(m_cRecord3rd.mImlDevSrvInfo == null)	return	false;
			
			ImageLinkService.ServiceInfo _srvInfo;
			// Service type, version and port are copied out so callers can read them without the
			// decoded object; isCorrectDataForWiFiJoin treats a port of 0 as unusable.
			_srvInfo = (ImageLinkService.ServiceInfo) m_cRecord3rd.mImlDevSrvInfo.getSrvInfo();
			m_cRecord3rd.mIML_lServiceType	= _srvInfo.getServiceType();
			m_cRecord3rd.mIML_lServiceVer	= _srvInfo.getServiceVer();
			m_cRecord3rd.mIML_iPort			= _srvInfo.getPortNum();

			ImageLinkService.Version _version;
			_version =  (ImageLinkService.Version) m_cRecord3rd.mImlDevSrvInfo.getExtActVer();
			m_cRecord3rd.mIML_lExtActMajorVersion	= _version.getMajorVersion();
			m_cRecord3rd.mIML_lExtActMinorVersion	= _version.getMinorVersion();
			m_cRecord3rd.mIML_strVenderExtVersion		= m_cRecord3rd.mImlDevSrvInfo.getVendExtVer();
			
			m_cRecord3rd.m_bIsDataFlag	= true;
		}
		
		/* ---------------------------------------------------------------- */
		// 4th
		if(_ndefrecord.length >= 4)
		{
			if( m_cRecord4th == null )	m_cRecord4th = new cRecord4th();

			m_cRecord4th.ndefrecord = _ndefrecord[3];
			// The second decoder code yields network info, whose IP address, UUID and instance
			// name are copied to the record-four getters.
			m_cRecord4th.m_niInfo = (NfcService.NfcNiInfo) m_nfcService.parseRecord(196610L, m_cRecord4th.ndefrecord );
			if(m_cRecord4th.m_niInfo == null)	return	false;
			
			m_cRecord4th.mNI_strCamIPAddr			= m_cRecord4th.m_niInfo.getIPAddr();
			m_cRecord4th.mNI_strCamUUID				= m_cRecord4th.m_niInfo.getUUID();
			m_cRecord4th.mNI_strCamFriendlyName		= m_cRecord4th.m_niInfo.getInstanceName();

			m_cRecord4th.m_bIsDataFlag				= true;
		}
		/* ---------------------------------------------------------------- */
		
		return	true;
	}

	/**
	 * These wrappers return -1 or null when no parse has produced record one, and otherwise
	 * delegate to it.
	 */
	public int getCameraGeneration()
	{
		if(m_cRecord1st == null)	return	(-1);
		return	m_cRecord1st.getCameraGeneration();
	}

	public String getScheme()
	{
		if(m_cRecord1st == null)	return	null;
		return	m_cRecord1st.getScheme();
	}

	public String getProductType()
	{
		if(m_cRecord1st == null)	return	null;
		return	m_cRecord1st.getProductType();
	}

	public int getCameraApWaitTime()
	{
		if(m_cRecord1st == null)	return	(-1);
		return	m_cRecord1st.getCameraApWaitTime();
	}

	public String getNdefRevision()
	{
		if(m_cRecord1st == null)	return	null;
		return	m_cRecord1st.getNdefRevision();
	}

	//##########################################################
	// 1st ＜URI記述型＞
	//##########################################################
	public static class cRecord1st
	{
		/** URIキー情報 */
		private static final String URIKEY_REV								= "_rev";				// NDEF形式Revision
		private static final String URIKEY_PDT								= "pdt";				// デバイス種類判定
		private static final String URIKEY_GEN								= "gen";				// Generation
		private static final String URIKEY_MN								= "mn";					// カメラ名
		private static final String URIKEY_UUID								= "_id";				// カメラ UUID or MACADDR
		private static final String URIKEY_ST								= "_st";				// カメラステータス
		private static final String URIKEY_NG								= "_ng";				// カメラエラー要因
		private static final String URIKEY_SSID								= "_ssid";				// カメラSSID
		private static final String URIKEY_NKEY								= "_nkey";				// 暗号化キー
		private static final String URIKEY_WTIME							= "_wtime";				// AP移行可能時間
		
		/**
		 * Parsed URI and the query values read from it; all are overwritten on every parse that
		 * has a first record.
		 */
		private Uri uriData										= null;						// URI
		private String mURIVALUE_SCHEME							= null;						// スキーム
		private String mURIVALUE_REV							= null;						// NDEF形式Revision
		private String mURIVALUE_PDT							= null;						// デバイス判定
		private String mURIVALUE_GEN							= null;						// カメラのGeneration
		private String mURIVALUE_MN								= null;						// カメラ名
		private String mURIVALUE_ID_MACADDR						= null;						// カメラ UUID or MACADDR
		private String mURIVALUE_ST								= null;						// カメラステータス
		private String mURIVALUE_NG								= null;						// カメラエラー要因
		private String mURIVALUE_SSID							= null;						// カメラSSID		WiFi Network ID
		private String mURIVALUE_NKEY							= null;						// 暗号化キー		WiFi Network Key
		private String mURIVALUE_WTIME							= null;						// AP移行可能時間

		/** カメラステータス */
		private final String  CAMDEV_PRODUCT_TYPE_DSC				= "dsc";				// デバイス判定
		/**
		 * isCorrectDataForCamera compares against these: the product type must be dsc, the status
		 * 1 and the error factor 0.
		 */
		private final String  CAMDEV_STATE_OK						= "1";					// カメラステータス

		/** カメラエラー要因 */
		private final String  CAMNG_FACTOR_NO_ERROR					= "0";					// カメラエラー要因

		/** カメラのWiFi NKEY取得を要求するか */
		private boolean m_IsNeedWiFiNKEY							= false;

		/**
		 * Set by parseNDEFMessage once this record has been decoded, and read through isData.
		 */
		private boolean m_bIsDataFlag								= false;


		public cRecord1st(){};																	// アクセス可能化

		public boolean isData()
		{
			return	m_bIsDataFlag;
		};

		/** Scheme */
		public String getScheme()
		{
			return	mURIVALUE_SCHEME;
		};

		public String getNdefRevision()
		{
			return	mURIVALUE_REV;
		};
		
		public String getProductType()
		{
			return	mURIVALUE_PDT;
		};
		
		public String getCameraState()
		{
			return	mURIVALUE_ST;
		};

		public String getCameraErrorState()
		{
			return	mURIVALUE_NG;
		};

		public String getCameraModeName()
		{
			return	mURIVALUE_MN;
		};

		public String getCameraID_MACADDR()
		{
			return	mURIVALUE_ID_MACADDR;
		};

		public String getCameraSSID()
		{
			return	mURIVALUE_SSID;
		};

		public boolean IsNeedWiFiNKEY()
		{
			return	m_IsNeedWiFiNKEY;
		};

		public String getCameraWiFiNKEY()
		{
			return	mURIVALUE_NKEY;
		};

		public int getCameraGeneration()
		{
			if (mURIVALUE_GEN != null)
			{
				// Parses the gen value as a decimal integer, so gen=2 returns 2; an absent key
				// returns -1.
				return (Integer.valueOf(mURIVALUE_GEN));
			}
			else { return	(-1); }
		};
		
		public int getCameraApWaitTime()
		{
			// Parses the _wtime value as a decimal integer, for example _wtime=30 returns 30.
			return	(Integer.valueOf(mURIVALUE_WTIME));
		}
		
	}	

	// [2nd]
	public static class cRecord2nd
	{
		/**
		 * The whole payload of record two as ASCII text.
		 */
		private String strAARData										= null;
		private boolean m_bIsDataFlag									= false;

		public cRecord2nd(){};																	// アクセス可能化

		public boolean isData()
		{
			return	m_bIsDataFlag;
		};
	}
	
	//##########################################################
	// 3rd NDEF レコード  	＜バイナリ型＞
	//##########################################################
	public static class cRecord3rd
	{
		/**
		 * Raw record three and its decoded form; the numeric fields stay 0 until a parse fills
		 * them.
		 */
		private NdefRecord		ndefrecord								= null;
		private ImageLinkService.DevSrvInfo		mImlDevSrvInfo			= null;

		private long			mIML_lServiceType						= 0;
		private long			mIML_lServiceVer						= 0;
		private int				mIML_iPort								= 0;
		private long			mIML_lExtActMajorVersion				= 0;
		private long			mIML_lExtActMinorVersion				= 0;
		private String			mIML_strVenderExtVersion				= null;
		private boolean m_bIsDataFlag									= false;

		public cRecord3rd(){};																	// アクセス可能化

		public boolean isData()
		{
			return	m_bIsDataFlag;
		};

		public ImageLinkService.DevSrvInfo getDevSrvInfo()
		{
			return mImlDevSrvInfo;
		};
		
		public long getCameraImlServiceType()
		{
			return	(mIML_lServiceType);
		}

		public long getCameraImlServiceVersion()
		{
			return	(mIML_lServiceVer);
		}

		public int getCameraImlPort()
		{
			return	(mIML_iPort);
		}
		
		public long getCameraImlExtActMajorVersion()
		{
			return	(mIML_lExtActMajorVersion);
		}	
		
		public long getCameraImlExtActMinorVersion()
		{
			return	(mIML_lExtActMinorVersion);
		}

		public String getCameraImlVendrExtVersion()
		{
			return	(mIML_strVenderExtVersion);
		}
		
	}
	
	
	//##########################################################
	// 4th 私設 NDEF レコード ＜バイナリ型＞
	//##########################################################
	public static class cRecord4th
	{
		/**
		 * Raw record four and its decoded network info; the strings below are copied from it
		 * during parsing.
		 */
		private NdefRecord		ndefrecord								= null;
		private NfcService.NfcNiInfo		m_niInfo					= null;

		private String			mNI_strCamIPAddr						= null;
		private String			mNI_strCamUUID							= null;
		private String			mNI_strCamFriendlyName					= null;
		private boolean m_bIsDataFlag									= false;

		/** コンストラクタ */
		public cRecord4th(){};																	// アクセス可能化

		public boolean isData()
		{
			return	m_bIsDataFlag;
		};

		public String getCameraIPAddress()
		{
			return	(mNI_strCamIPAddr);
		}
		
		public String getCameraUUID()
		{
			return	(mNI_strCamUUID);
		}

		public String getCameraFriendlyName()
		{
			return	(mNI_strCamFriendlyName);
		}
	}// end of inner class	
	
	/** 取得したNDEFを、NDEFレスポンス用に、成形し直す */
	public NdefMessage makeNdefMessageForResponse(
							String SelfDeviceUUID,
							String SelfDeviceNickName,
							int SelfPortNum,
							long SelfServiceType,
							long SelfServiceVer,
							long imlExtActMajorVersion,
							long imlExtActMinorVersion,
							String imlVendorExtVersion )
	{
		/* ---------------------------------------------------------------- */
		// [← 1st レコード]
		// Uri
		final String SCHEMA		= "://";
		// The reply holds three records in this order: the URI built here, ImageLink service info
		// made from the Self parameters with the record-three code, and network info made from the
		// caller's UUID and nickname with the record-four code. It has no counterpart to record
		// two.
		final String RECORD_VSN	= "?vsn=1.1";
		final String PDT		= "&pdt=sd";
		final String APP_ID		= "&aid=a01-cw";
		final String PREF_UUID	= "&_id=";
		final String PREF_SSID	= "&_ssid=";
		final String PREF_NKEY		= "&_nkey=";
		// Placed as a single char before the URI so that the payload's first byte is the
		// identifier code, the same byte parseNDEFMessage strips.
		final char _URI_IDENTIFIER = 0x00;
		// The URI has an empty scheme, lists vsn, pdt, aid and the caller's UUID, then echoes the
		// SSID and key read from the camera's record one. With UUID abc, SSID net and key k it
		// reads ://?vsn=1.1&pdt=sd&aid=a01-cw&_id=abc&_ssid=net&_nkey=k.
		String _valueURI	= SCHEMA +
							  RECORD_VSN +
							  PDT +
							  APP_ID +
							  PREF_UUID +
							  SelfDeviceUUID +
							  PREF_SSID +
							  m_cRecord1st.getCameraSSID() +
							  PREF_NKEY +
							  m_cRecord1st.getCameraWiFiNKEY();

		// ペイロード
		byte[] payloadURI = (_URI_IDENTIFIER + _valueURI).getBytes();

		// NDEF レコード作成
		NdefRecord uriRecord = new NdefRecord(
									NdefRecord.TNF_WELL_KNOWN,
									NdefRecord.RTD_URI, 
									new byte[0],
									payloadURI );
		/* ---------------------------------------------------------------- */
		// [← 3rd レコード]
		
		// NDEF レコード作成
		NdefRecord	imLinkRecord = m_nfcService.createRecord(	196609L,
															new ImageLinkService.DevSrvInfo(
																	SelfPortNum,
																	SelfServiceType,
																	SelfServiceVer,
																	imlExtActMajorVersion,
																	imlExtActMinorVersion,
																	imlVendorExtVersion) );

		/* ---------------------------------------------------------------- */
		// [← 4th レコード]
		NdefRecord	niRecord = m_nfcService.createRecord(	196610L,
														new NfcService.NfcNiInfo(
																SelfDeviceUUID,
																SelfDeviceNickName) );

		/* ---------------------------------------------------------------- */
		// NDEF メッセージ作成
		NdefMessage ndefMsg = new NdefMessage(
									new NdefRecord[]{ uriRecord, imLinkRecord, niRecord } );
		/* ---------------------------------------------------------------- */
		
		return	(ndefMsg);
	}
	
	/**
	 * These return the holders directly, which are null until a parse creates them;
	 * NDEFData4FastConnectTo reads records one, three and four through them.
	 */
	public cRecord1st getRecord1st()
	{
		return	m_cRecord1st;
	}

	public cRecord3rd getRecord3rd()
	{
		return	m_cRecord3rd;
	}
	
	public cRecord4th getRecord4th()
	{
		return	m_cRecord4th;
	}
	
	/*
	 * およそのCAMERAのNDEF情報を取得できているかの判定を行う
	 */
	public boolean isCorrectDataForCamera()
	{
		// True only when record one says product type dsc, status 1 and error factor 0 and carries
		// an SSID; records two to four are not examined. For example, pdt=dsc, _st=1, _ng=0 and
		// _ssid=net give true, while _st=0 gives false.
		boolean bRet = false;

		if(m_cRecord1st != null)
		{
			if(m_cRecord1st.CAMDEV_PRODUCT_TYPE_DSC.equals(m_cRecord1st.getProductType()) )
			{
				if(m_cRecord1st.CAMDEV_STATE_OK.equals(m_cRecord1st.getCameraState() ) )
				{
					if( m_cRecord1st.CAMNG_FACTOR_NO_ERROR.equals(m_cRecord1st.getCameraErrorState() ) &&
						(m_cRecord1st.getCameraSSID() != null) )
					{
						bRet	= true;
					}
				}
			}
		}
		
		return	bRet;
	}

	/*
	 * WiFiJoin用途で、必要十全な情報を取得できているかの判定を行う
	 */
	public boolean isCorrectDataForWiFiJoin()
	{
		// Starts true and is cleared by any failed check. Records one and two must exist and be
		// flagged. Records three and four are optional, but when flagged, three needs a non-zero
		// port and four needs both an IP address and a UUID. For example, records one and two
		// flagged with record three flagged on port 0 gives false.
		boolean bRet = true;

		if(m_cRecord1st == null || m_cRecord2nd == null)									bRet	= false;
		else if(m_cRecord1st.isData()==false || m_cRecord2nd.isData()==false	)			bRet	= false;
		if(m_cRecord3rd != null)	{
			if( m_cRecord3rd.isData() && (m_cRecord3rd.mIML_iPort == 0x00) )				bRet	= false;
		}
		if(m_cRecord4th != null) {
			if( m_cRecord4th.isData() && ((m_cRecord4th.getCameraIPAddress() == null) || (m_cRecord4th.getCameraUUID() == null)) )	bRet	= false;
		}
		
		return	bRet;
	}
	
	
	/**
	 * Drops all four holders, so the getters return null or -1 and the next parse starts from
	 * fresh objects with their flags cleared.
	 */
	public void clearData()
	{
		if( m_cRecord1st != null) {
			m_cRecord1st = null;
		}
		if( m_cRecord2nd != null) {
			m_cRecord2nd = null;
		}
		if( m_cRecord3rd != null) {
			m_cRecord3rd = null;
		}
		if( m_cRecord4th != null) {
			m_cRecord4th = null;
		}
	}
	
	
}
