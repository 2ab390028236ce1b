package jp.co.fenrovex.ic.camcomapp.cw.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcF;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

import jp.co.fenrovex.android.imagelink.ImageLinkService;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraStatusType;
import jp.co.fenrovex.ic.camcomapp.cw.service.ImageLinkUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.MyManualResetEventWithName;

public class NFCConnectionManager {

	private static final String TAG = "NfcConnectionManager";

	private final static String CANON_CW_SCHEME = "canon-a01-cw";
	private final static String CANON_ER_SCHEME = "canon-a01-er";
    private final static String HTTP_SCHEME     = "http";
	private static String CAPABLE_PDT = "dsc";

	private final static Boolean DEBUG = CmnUtil.getLogStatus();
	private final static int NFC_SUPPORT_API_LEVEL = 10;
	private static int SUPPORTED_OS_VERSION = 14;

	private final int GEN_DYNAMIC                    = 1403;

	// ----- Singleton -----
	//NFC Connection Manager instance
	private static NFCConnectionManager instance = null;

	//registered activity for NFC
	private WeakReference<Activity> mActivity;
	//PendingIntent instance for NFC
	private PendingIntent mPendingIntent;
	private Intent mIntent = null;


	//NfcAdapter instance
	private NfcAdapter mNfcAdapter = null;

	//NDEFData4CW instance
	private NDEFData4CW   m_ndefData4CW  = null;
	private AsynNFCConnectionTask mNfcConnectTask = null;

	//NFC Processing limit time [msec]
	private int NFC_PROCESSING_TIME = 5000;

	// Context
	private Context   mContext    = null;
	// Information Server
	private ImageLinkService.ServiceInfo mServiceInfo = null;

    // ***** NFCデータの種類 ***** [BEGIN]
    public final int NDEF_DISCOVERED    = 0;
    public final int TECH_DISCOVERED    = 1;
    public final int TAG_DISCOVERED     = 2;
    public final int UNKNOWN            = 3;
    // ***** NFCデータの種類 ***** [E N D]

	//Constructor
	private NFCConnectionManager(){
		// Parsed tag data is kept in the shared NDEFData4CW instance and cleared only by
		// finishNFCAction.
		m_ndefData4CW   = NDEFData4CW.getInstance();
	}

    public void setContext(Context context){
	    mContext = context;
    }

	/**
	 *
	 * Inquiry the object of Singleton
	 *
	 * @return NFCConnectionManager instance
	 *
	 */
	public static NFCConnectionManager getInstance(){
		// Creation is not synchronized, so the first call must not race with another thread.
		if(instance == null){
			instance = new NFCConnectionManager();
		}
		return instance;
	}

	//----------------------------------------------------------
	// Initialization of NFC
	//----------------------------------------------------------
	/**
	 *
	 * Initialize definition of target NFC activity
	 *
	 * @param act target (registration) activity
	 *
	 */
	public void initializeForegroundDispatch(Activity act){

		// Check OS
		if(Build.VERSION.SDK_INT < NFC_SUPPORT_API_LEVEL){
			//stops the processing
			return;
		}else{
			// Hold for registration activity
			mActivity = new WeakReference<Activity>(act);

			Activity refActivity = mActivity.get();
			if(refActivity != null){
				//create detection intent
                Intent intent = new Intent(refActivity, refActivity.getClass());
                // SINGLE_TOP delivers the tag intent to the already running activity instead of
                // starting a new instance of it.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mPendingIntent = PendingIntent.getActivity(refActivity, 0, intent, 0);
				mNfcAdapter = NfcAdapter.getDefaultAdapter(refActivity);
			}
		}
		return;
	}


	//----------------------------------------------------------
	// Control of Foreground Dispatch
	//----------------------------------------------------------
	/**
	 *
	 * Enable foreground dispatch
	 */
	public void enableForegroundDispatch(){

		// initializeForegroundDispatch must have run first, because mActivity is dereferenced here
		// without a null check. Android also requires this call while the activity is resumed.
		if( (mNfcAdapter != null) && (mActivity.get() != null)) {
			//intent filter for NDEF Discovered detection
			IntentFilter ndefFiler_mime = IntentFilter.create(NfcAdapter.ACTION_NDEF_DISCOVERED, "*/*");
			IntentFilter ndefFilter_scheme = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
            ndefFilter_scheme.addDataScheme(CANON_CW_SCHEME);
            ndefFilter_scheme.addDataScheme(CANON_ER_SCHEME);
            ndefFilter_scheme.addDataScheme(HTTP_SCHEME);

			//intent filter for Tech detection
			IntentFilter techFilter = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
            // Each inner array is a set of techs that must all be present, and the outer array
            // lists alternatives. A tag therefore matches when it has either IsoDep or NfcF.
            String[][] techLists = new String[][] {new String[] { IsoDep.class.getName() }, new String[] { NfcF.class.getName() }};

			//intent filter for Tag detection
			IntentFilter tagFilter = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);

			IntentFilter[] filters = new IntentFilter[] {ndefFiler_mime, ndefFilter_scheme, techFilter, tagFilter};

			if(DEBUG) Log.v(TAG, "enableForegroundDispatch");

			//enable foreground dispatch
			mNfcAdapter.enableForegroundDispatch(mActivity.get(), mPendingIntent, filters, techLists);

		}
		return;
	}

	/*
	 *
	 * Disable foreground dispatch
	 *
	 */
	public void disableForegroundDispatch(){

		if( (mNfcAdapter != null) && (mActivity.get() != null)) {
			if(DEBUG) Log.v(TAG, "disableForegroundDispatch");
			mNfcAdapter.disableForegroundDispatch(mActivity.get());
		}
		return;
	}

	/**
	 *
	 * Get the stored NFC Intent
	 *
	 * @return Intent
	 *
	 */
	public Intent getNfcIntent(){
		return mIntent;
	}

	/**
	 *
	 * Store the NFC Intent
	 *
	 * @param intent Intent
	 *
	 */
	public void setNfcIntent(Intent intent){
		mIntent = intent;
	}




	/**
	 *  Confirmation of condition whether start the NFC
	 *
	 *  @return If "True", the NFC can be started
	 */
	public boolean isEnableStart(){
		boolean isEnable     = false;
		CameraInfo cameraInfo = CameraInfo.getInstance();
		// OS version over to 4.0
		if( Build.VERSION.SDK_INT >= SUPPORTED_OS_VERSION){
			// Camera status is not 1
			if(cameraInfo.getStatus() != CameraStatusType.RUN){
				//Waiting for connection
				if(CmnInfo.isWaitingWirelessConnectionStatus()){
					// Intent is set
					if( (mIntent != null) && (mContext != null)){
						// setContext and setNfcIntent must both have been called before a start is
						// allowed.
						isEnable = true;
					}
				}
			}
		}
		return isEnable;
	}

	/**
	 *
	 * Confirmation of Receipt of Intent which contains NDEF data
	 *
	 * @param intent Intent
	 *
	 * @return In case of receipt of Intent which contains NDEF data, will be changed to "true"
	 *
	 */
	public boolean isNdefDiscoveredIntent(Intent intent){
		boolean ret = false;

		// Intents are examined only while WAITING. Otherwise the result is false and the current
		// status is left untouched.
		if(CmnInfo.TouchConnectionStatus.nfcStatus == CmnInfo.TouchConnectionStatus.Status.WAITING){
			if(intent != null){
				String nfcAction = intent.getAction();
				// Only an NDEF_DISCOVERED action yields true. TECH and TAG actions can only record
				// an error or leave the status as it is.
				if(NfcAdapter.ACTION_NDEF_DISCOVERED.equals(nfcAction)){
					// NDEF ACTION
					ret = true;
				}else if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(nfcAction)) {
					// TECH ACTION
					NfcTransceiveUtil nfcTransceveUtil = NfcTransceiveUtil.getInstance();
					// A positive check still returns false; it records NFC_TECH_DISCOVERED as an
					// error. A negative check leaves the status at WAITING.
					if( nfcTransceveUtil.checkNfcDataByUsingTransceive(intent) ) {
						// next generation
						CmnInfo.TouchConnectionStatus.nfcStatus = CmnInfo.TouchConnectionStatus.Status.ERROR;
						CmnInfo.TouchConnectionStatus.errorcode = CmnInfo.TouchConnectionStatus.ErrorCode.NFC_TECH_DISCOVERED;
					}
				}else if(NfcAdapter.ACTION_TAG_DISCOVERED.equals(nfcAction)){
					// TAG ACTION
					CmnInfo.TouchConnectionStatus.nfcStatus = CmnInfo.TouchConnectionStatus.Status.ERROR;
					CmnInfo.TouchConnectionStatus.errorcode = CmnInfo.TouchConnectionStatus.ErrorCode.NFC_TAG_DISCOVERD;
				}
			}
		}
		return ret;
	}

	/**
	 *
	 * Read Ndef from Camera and the Check it
	 *
	 * @return read Ndef normally, will be changed to "true"
	 */
	private boolean readNdefMessage(){

		if(DEBUG) Log.v(TAG, "parseNDEFdata");
		boolean ret = false;

		if(mIntent != null){

			// get NDEF Message from Tag
			NdefMessage _ndefmsg = getNdefMessage(mIntent);
			if(_ndefmsg == null){
				//Set a mistake
				CmnInfo.TouchConnectionStatus.nfcStatus  = CmnInfo.TouchConnectionStatus.Status.ERROR;
				CmnInfo.TouchConnectionStatus.errorcode = CmnInfo.TouchConnectionStatus.ErrorCode.NFC_FAILED_GET_NDEF_DATA;
			}else{
				if(DEBUG) Log.v(TAG, "----- getNdefMessage SUCCESS -----");
				// Acquisition of Scheme
				String _scheme = getScheme(_ndefmsg);
				// A record without a parsable scheme is reported as an unknown device, the same as
				// any scheme other than the two camera schemes.
				if(_scheme == null){
					// Other NFC devices
					CmnInfo.TouchConnectionStatus.nfcStatus  = CmnInfo.TouchConnectionStatus.Status.ERROR;
					CmnInfo.TouchConnectionStatus.errorcode = CmnInfo.TouchConnectionStatus.ErrorCode.NFC_UNKNOWN_DEVICE;

				}else if(_scheme.equals(CANON_ER_SCHEME)){
					//Not supported camera
					CmnInfo.TouchConnectionStatus.nfcStatus  = CmnInfo.TouchConnectionStatus.Status.ERROR;
					CmnInfo.TouchConnectionStatus.errorcode = CmnInfo.TouchConnectionStatus.ErrorCode.NFC_NOT_SUPPORTED_CAMERA;

				}else if(!_scheme.equals(CANON_CW_SCHEME)){

					// Other NFC devices
					CmnInfo.TouchConnectionStatus.nfcStatus  = CmnInfo.TouchConnectionStatus.Status.ERROR;
					CmnInfo.TouchConnectionStatus.errorcode = CmnInfo.TouchConnectionStatus.ErrorCode.NFC_UNKNOWN_DEVICE;

				}else{
					if(DEBUG) Log.v(TAG, "----- getScheme SUCCESS -----");
					// Analyze of NDEF message
					if(!m_ndefData4CW.parseNDEFMessage(_ndefmsg)){
						//Set a mistake
						CmnInfo.TouchConnectionStatus.nfcStatus  = CmnInfo.TouchConnectionStatus.Status.ERROR;
						CmnInfo.TouchConnectionStatus.errorcode = CmnInfo.TouchConnectionStatus.ErrorCode.NFC_FAILED_GET_NDEF_DATA;
					}else{
						if(DEBUG) Log.v(TAG, "----- ParseNDEFMessage SUCCESS -----");
						String pdt = m_ndefData4CW.getProductType();
						if(DEBUG) Log.v(TAG, "pdt: " + pdt);

						if(!pdt.equals(CAPABLE_PDT)){
							CmnInfo.TouchConnectionStatus.nfcStatus  = CmnInfo.TouchConnectionStatus.Status.ERROR;
							CmnInfo.TouchConnectionStatus.errorcode = CmnInfo.TouchConnectionStatus.ErrorCode.NFC_INCORRECT_PRODUCT_TYPE;
						}else{
							if(DEBUG) Log.v(TAG, "----- getProductType SUCCESS -----");
							// Only a generation exactly equal to GEN_DYNAMIC passes. Lower values
							// are reported as passive cameras and higher values as next generation
							// cameras.
							if(getNFCGeneration() < GEN_DYNAMIC){
								CmnInfo.TouchConnectionStatus.nfcStatus  = CmnInfo.TouchConnectionStatus.Status.ERROR;
								CmnInfo.TouchConnectionStatus.errorcode  = CmnInfo.TouchConnectionStatus.ErrorCode.NFC_PASSIVE_CAMERA;
							}else if(getNFCGeneration() > GEN_DYNAMIC){
								CmnInfo.TouchConnectionStatus.nfcStatus  = CmnInfo.TouchConnectionStatus.Status.ERROR;
								CmnInfo.TouchConnectionStatus.errorcode  = CmnInfo.TouchConnectionStatus.ErrorCode.NFC_NEXT_GEN_CAMERA;
							}else{
								if(DEBUG) Log.v(TAG, "----- getNFCGeneration > 14S2 -----");
								// Confirm of the NDEF data for Wi-Fi connection
								if(!m_ndefData4CW.isCorrectDataForWiFiJoin()){
									CmnInfo.TouchConnectionStatus.nfcStatus  = CmnInfo.TouchConnectionStatus.Status.ERROR;
									CmnInfo.TouchConnectionStatus.errorcode  = CmnInfo.TouchConnectionStatus.ErrorCode.NFC_INCORRECT_NDEF_DATA_4_WIFI;
								}else{
									if(DEBUG) Log.v(TAG, "----- isCorrectDataForCamera SUCCESS -----");
									// Check the correctness of a camera condition
									if(!m_ndefData4CW.isCorrectDataForCamera()){
										CmnInfo.TouchConnectionStatus.nfcStatus  = CmnInfo.TouchConnectionStatus.Status.ERROR;
										CmnInfo.TouchConnectionStatus.errorcode = CmnInfo.TouchConnectionStatus.ErrorCode.NFC_CAMERA_STATE_NG;
									}else{
										// Acquire service information
										mServiceInfo = new ImageLinkService.ServiceInfo();
										// Any non-zero return counts as failure. On success
										// mServiceInfo holds the values that writeNdefMessage
										// later sends back.
										int iRet = ImageLinkUtil.getImagelinkService().getsrvinfo(mServiceInfo);
										if(iRet != 0){
											//Set a mistake
											CmnInfo.TouchConnectionStatus.nfcStatus  = CmnInfo.TouchConnectionStatus.Status.ERROR;
											CmnInfo.TouchConnectionStatus.errorcode = CmnInfo.TouchConnectionStatus.ErrorCode.NFC_FAILED_GET_SERV_INFO;
										}else{
											ret = true;
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return ret;
	}

	/**
	 *
	 * Get Scheme of NDEF message
	 *
	 * @param msg NDEF message
	 *
	 * @return The scheme
	 *
	 */
	public String getScheme(NdefMessage msg){
		String _scheme = null;

		NdefRecord[] _ndefrecord = msg.getRecords();
		if(_ndefrecord == null || _ndefrecord.length < 1){
			return _scheme;
		}else{
			String uriText;
			// Only the first record is examined. Its first payload byte is the NFC URI identifier
			// code, not text. For a payload of 0x00 followed by "canon-a01-cw:x", the substring is
			// "canon-a01-cw:x" and the scheme is "canon-a01-cw".
			byte[] payload = _ndefrecord[0].getPayload();
			// An empty payload holds no URI; it is reported as an unknown device.
			if(payload.length < 1){
				return _scheme;
			}
			try {
				// US-ASCII is a charset every Java platform must support, so the catch is not
				// expected to run.
				uriText = new String(payload, "US-ASCII");
				// skip the leading prefix byte of the URI record
				uriText = uriText.substring(1);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return _scheme;
			}
			Uri  _uriData = Uri.parse(uriText);
			if(_uriData != null) {
				_scheme = _uriData.getScheme();
			}
		}
		return _scheme;
	}

	/**
	 * Get NFC genertion of Camera
	 *
	 * @return NFC genertion
	 */
	public int getNFCGeneration(){
		return m_ndefData4CW.getCameraGeneration();
	}

	/**
	 *
	 * Read NDEF, and then write it
	 *
	 */
	public void nfcReadWrite(){

	    // setting application context
	    ImageLinkUtil.setApplicationContext(mContext);

		//set Processing
		CmnInfo.TouchConnectionStatus.nfcStatus = CmnInfo.TouchConnectionStatus.Status.PROCESSING;

		// ----- create AsyncTask -----
		MyManualResetEventWithName.getInstance().reset("WaitForNfcConnectionTask");

		// An AsyncTask can be executed only once. finishNFCAction or stopNfcConnectionTask must
		// null the task between two calls here so that a fresh one is built. nfcStatus is already
		// PROCESSING at this point, so isNdefDiscoveredIntent ignores further tags until the
		// status returns to WAITING.
		if(mNfcConnectTask == null){
			mNfcConnectTask = this.new AsynNFCConnectionTask();
		}
		//connect as AsyncTask
		mNfcConnectTask.execute();
		// execute() runs onPreExecute on this thread, so both parsing events are reset before the
		// waits below. This wait only returns once doInBackground has started.
		MyManualResetEventWithName.getInstance().waitOne("WaitForNfcConnectionTask");

		//wait for finishing NDEF reading
		if(MyManualResetEventWithName.getInstance().waitOne("WaitForNdefParsing", NFC_PROCESSING_TIME)){
			//\u3000in case of an error while analyzing of NDEF
			if(CmnInfo.TouchConnectionStatus.nfcStatus == CmnInfo.TouchConnectionStatus.Status.ERROR){
				return;
			}
		}else{
			// Timeout
			return;
		}
		//wait for finishing NDEF writing
		if(MyManualResetEventWithName.getInstance().waitOne("WaitForNdefWriting", NFC_PROCESSING_TIME)){
			//\u3000in case of an error while writing NDEF message
			if(CmnInfo.TouchConnectionStatus.nfcStatus == CmnInfo.TouchConnectionStatus.Status.ERROR){
				return;
			}
		}else{
			//Timeout
		}
		return;
	}



	public synchronized void finishNFCAction(){
		if(DEBUG) Log.v(TAG, "----- finishNFCAction");
		if(mNfcConnectTask != null){
			mNfcConnectTask.stopTask();
			mNfcConnectTask = null;
		}
		if(m_ndefData4CW != null){
            m_ndefData4CW.clearData();
		}
		// Returning to WAITING and NO_ERROR lets isNdefDiscoveredIntent accept the next tag. This
		// waits for a background read or write still running, so that it neither uses the cleared
		// intent nor overwrites the reset status.
		CmnInfo.TouchConnectionStatus.nfcStatus = CmnInfo.TouchConnectionStatus.Status.WAITING;
		CmnInfo.TouchConnectionStatus.errorcode = CmnInfo.TouchConnectionStatus.ErrorCode.NO_ERROR;
		if(mIntent != null){
			// Once the intent is cleared, isEnableStart returns false until setNfcIntent stores a
			// new one.
			mIntent = null;
		}
	}

	public NDEFData4FastConnectTo getNDEFData4FastConnectTo(){
	    // This is built from the shared parsed data, so it is meaningful only after a successful
	    // read and before finishNFCAction clears that data.
	    return new NDEFData4FastConnectTo(m_ndefData4CW);
	}

	public void stopNfcConnectionTask(){
		if(mNfcConnectTask != null){
			mNfcConnectTask.stopTask();
			mNfcConnectTask = null;
		}
	}

	//----------------------------------------------------------
	// Call back of AsyncTask
	//----------------------------------------------------------
	private class AsynNFCConnectionTask extends AsyncTask<Object, Object, Object>{

		private MyManualResetEventWithName m_mreName = MyManualResetEventWithName.getInstance();

		public AsynNFCConnectionTask(){
		}

		/* (非 Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		public void onPreExecute(){
			m_mreName.reset("WaitForNdefParsing");
			m_mreName.reset("WaitForNdefWriting");
		}

		/* (非 Javadoc)
		 * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
		 */
		@Override
		protected Object doInBackground(Object... params) {
			// This is set before reading so that the caller blocked in nfcReadWrite is released as
			// soon as the background work begins.
			m_mreName.set("WaitForNfcConnectionTask");

			synchronized(NFCConnectionManager.this){
					//Read NDEF data
				if(!readNdefMessage()){
					//failed to read
					m_mreName.set("WaitForNdefParsing");
				}else{
					// set mark for finishing reading
					m_mreName.set("WaitForNdefParsing");

					//failed to write
					if(!writeNdefMessage(mIntent)){
						m_mreName.set("WaitForNdefWriting");
					}else{
						//succeeded to write
						CmnInfo.TouchConnectionStatus.nfcStatus = CmnInfo.TouchConnectionStatus.Status.SUCCESS;
						m_mreName.set("WaitForNdefWriting");
					}
				}
			}
			return null;
		}

		public void stopTask(){
			if(DEBUG) Log.v(TAG, "AsyncScanWiFiTask -　Stop");

			// Setting both events releases any caller waiting in nfcReadWrite. The background read
			// or write itself is not interrupted; finishNFCAction waits for it.
			m_mreName.set("WaitForNdefParsing");
			m_mreName.set("WaitForNdefWriting");
		}
	}//class AsynNFCConnectionTask

	/**
	 *
	 * get NDEF message from NFC tag
	 *
	 */
	private NdefMessage getNdefMessage(Intent intent) {
		Tag  mytag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		Ndef _ndef = Ndef.get(mytag);

		// A tag without NDEF support yields null, which readNdefMessage reports as
		// NFC_FAILED_GET_NDEF_DATA.
		if (_ndef == null) {
			return null;
		}

		//Connect
		try {
			if(DEBUG) Log.v(TAG, "=== getNdefMessage-connect ===");
			_ndef.connect();
		} catch (IOException e) {
			if(DEBUG) Log.v(TAG, "IOException");
			e.printStackTrace();
			return null;
		}

		//Get NDEF message
		NdefMessage _msg = null;
		try {
			if(DEBUG) Log.v(TAG, "=== getNdefMessage-getNdefMessage ===");
			_msg = _ndef.getNdefMessage();
		} catch (IOException e) {
			if(DEBUG) Log.v(TAG, "IOException");
			e.printStackTrace();
			return null;
		} catch (FormatException e) {
			if(DEBUG) Log.v(TAG, "FormatException");
			e.printStackTrace();
			return null;
		}

		//Close the NFC device
		try {
			if(DEBUG) Log.v(TAG, "=== getNdefMessage-close ===");
			// A failed close is ignored because the message has already been read.
			_ndef.close();
		} catch (IOException e) {
			if(DEBUG) Log.v(TAG, "IOException");
			e.printStackTrace();
		}

		return _msg;
	}

	/**
	 *
	 * Write NDEF message into NFC tag
	 *
	 */
	private boolean writeNdefMessage(Intent intent){
		boolean _result = false;

		// This is reached only after readNdefMessage returned true, so mServiceInfo is already
		// filled. The reply is written to the tag from the same intent, so the tag must still be
		// in range.
		if(mContext == null){
			_result = false;
		}else{
			// create NDEF Message
			NdefMessage _ndefmsg =
					m_ndefData4CW.makeNdefMessageForResponse(
							CmnUtil.getSelfDeviceUuid(mContext),				//UUID
							CmnUtil.getNickName(mContext),						//NickName
							mServiceInfo.getPortNum(),							//portNumber
							mServiceInfo.getServiceType(),
							mServiceInfo.getServiceVer(),
							1L,
							0L,
							"1-1402.0.0.0" );

			if(_ndefmsg == null){
				//Set a mistake
				CmnInfo.TouchConnectionStatus.nfcStatus  = CmnInfo.TouchConnectionStatus.Status.ERROR;
				CmnInfo.TouchConnectionStatus.errorcode = CmnInfo.TouchConnectionStatus.ErrorCode.NFC_FAILED_MAKE_NDEF_MSG;

			}else{
				Tag  mytag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
				Ndef _ndef = Ndef.get(mytag);
				if(_ndef == null){
					//Set a mistake
					CmnInfo.TouchConnectionStatus.nfcStatus  = CmnInfo.TouchConnectionStatus.Status.ERROR;
					CmnInfo.TouchConnectionStatus.errorcode = CmnInfo.TouchConnectionStatus.ErrorCode.NFC_FAILED_WRITE_NDEF_DATA;

				}else{
					//Connection
					try {
						if(DEBUG) Log.v(TAG, "=== writeNdefMessage - connect ===");
						_ndef.connect();
					} catch (IOException e) {
						if(DEBUG) Log.v(TAG, "IOException");
						e.printStackTrace();

						//Set a mistake
						CmnInfo.TouchConnectionStatus.nfcStatus  = CmnInfo.TouchConnectionStatus.Status.ERROR;
						CmnInfo.TouchConnectionStatus.errorcode = CmnInfo.TouchConnectionStatus.ErrorCode.NFC_FAILED_WRITE_NDEF_DATA;
						// Every failure path returns false with nfcStatus set to ERROR, which
						// doInBackground relies on before setting the writing event.
						return _result;
					}

					//Write NDEF message
					try {
						if(DEBUG) Log.v(TAG, "=== writeNdefMessage - writeNdefMssage ===");
						_ndef.writeNdefMessage(_ndefmsg);
					} catch (IOException e) {
						if(DEBUG) Log.v(TAG, "IOException");
						e.printStackTrace();

						//Set a mistake
						CmnInfo.TouchConnectionStatus.nfcStatus  = CmnInfo.TouchConnectionStatus.Status.ERROR;
						CmnInfo.TouchConnectionStatus.errorcode = CmnInfo.TouchConnectionStatus.ErrorCode.NFC_FAILED_WRITE_NDEF_DATA;
						return _result;
					} catch (FormatException e) {
						if(DEBUG) Log.v(TAG, "FormatException");
						e.printStackTrace();

						//Set a mistake
						CmnInfo.TouchConnectionStatus.nfcStatus  = CmnInfo.TouchConnectionStatus.Status.ERROR;
						CmnInfo.TouchConnectionStatus.errorcode = CmnInfo.TouchConnectionStatus.ErrorCode.NFC_FAILED_WRITE_NDEF_DATA;
						return _result;
					}

					//Close the NFC device
					try {
						if(DEBUG) Log.v(TAG, "=== writeNdefMessage - close ===");
						// A failed close after a successful write is still reported as success.
						_ndef.close();
					} catch (IOException e) {
						if(DEBUG) Log.v(TAG, "IOException");
						e.printStackTrace();
					}
					_result = true;
				}
			}
		}
		return _result;
	}




}
