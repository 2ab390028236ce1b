/*
 * Decides whether a touched NFC tag holds usable data. A lazily created singleton picks the IsoDep
 * or NfcF reader for the tag and has it fill a 48-byte static buffer. It then inspects that buffer
 * by hex position and by an ASCII search for pdt=sd. When the data is judged broken, it records an
 * error status and error code in CmnInfo.TouchConnectionStatus. The reader classes fetch and
 * replace the buffer through getRealData and setRealData, so it is shared across calls.
 */
package jp.co.fenrovex.ic.camcomapp.cw.nfc;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcF;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo.TouchConnectionStatus.ErrorCode;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo.TouchConnectionStatus.Status;

public class NfcTransceiveUtil {
	
	public static final String TYPE_B = "B";
	public static final String TYPE_F = "F";
	
	private static NfcTransceiveUtil instance = null;
	
	private static String TAG = "NfcTransceiveUtil";
	private static boolean DEBUG = false;
	
	/**
	 * Static and replaceable through setRealData, so the array's length, not READ_LEN, governs how
	 * many bytes each reader expects and copies.
	 */
	private static byte[] mRealData = new byte[48];

	public byte[] getRealData() {
		return mRealData;
	}

	public void setRealData(byte[] realData) {
		mRealData = realData;
	}

	/**
	 * mType is set by checkNfcDataByUsingTransceive and selects which layout isBrokenNfcData
	 * applies; it keeps its value from the last read.
	 */
	private String mType = null;
	private String mWriteF = null;
	private String mNdefLen = null;
	
	public static final String PDT_SD = "pdt=sd";
	public static final String ERR_WRITEF = "0F";
	public static final String ERR_NDEF_LEN = "0000";
	
	public static final int ADDRESS_4_TECH_CHECK = 0x00;
	public static final byte READ_LEN = 0x30;
	
	/**
	 * Created on the first call and reused afterwards, so mType and the other fields persist
	 * between checks.
	 */
	public static NfcTransceiveUtil getInstance() {

		if (instance == null) {
			instance = new NfcTransceiveUtil();
		}
		return instance;
	}
	
	/**
	 * Returns false only when a read succeeds and the buffer is judged broken. A tag with neither
	 * tech, or a failed read, yields true.
	 */
	public boolean checkNfcDataByUsingTransceive(Intent intent) {
		
		boolean res = false;
		
		Tag tag = intent
				.getParcelableExtra(NfcAdapter.EXTRA_TAG);

		IsoDep nfcB = null;
		NfcF nfcF = null;

		// IsoDep is tried first, so a tag offering both techs is read as type B.
		nfcB = IsoDep.get(tag);
		nfcF = NfcF.get(tag);

		if(nfcB != null) {
			
			if(DEBUG) {
				Log.w(TAG, "Type B");
			}
			
			NfcTransceiveTypeB typeB = new NfcTransceiveTypeB();
			
			mType = TYPE_B;
			res = typeB.readTypeNfcB(nfcB, ADDRESS_4_TECH_CHECK);
		}
		else if(nfcF != null) {
			
			if(DEBUG) {
				Log.w(TAG, "Type F");
			}
			
			NfcTransceiveTypeF typeF = new NfcTransceiveTypeF();
			
			mType = TYPE_F;
			res = typeF.readTypeNfcF(nfcF, ADDRESS_4_TECH_CHECK, intent);
		}
		
		// only data that was read and found broken is rejected
		if(res) {
			res = !(isBrokenNfcData()); 
		} else {
			res = true;
		}
		
		return res;
	}
	
	/**
	 * Returns true and sets the error status when the data is broken; with no type or no buffer it
	 * returns false. The hex string holds two characters per byte, so character positions are
	 * twice the byte offsets.
	 */
	public boolean isBrokenNfcData() {
		
		boolean res = false;
		
		mWriteF = null;
		mNdefLen = null;

		if(mType == null || mRealData == null) {
			return res;
		}
		
		if(DEBUG){
			String realDataStr = bytesToText(mRealData, true);
			Log.w(TAG, "realDataStr : "+realDataStr);
		}
		
		if (mType.equals(TYPE_B)) {

			String realData = bytesToText(mRealData, false);

			// Characters 0 to 3 are the first two bytes; 0000 means both are zero.
			mNdefLen = realData.substring(0, 4);

			if (DEBUG) {
				Log.w(TAG, "NDEF LEN: " + mNdefLen);
			}
			
			if (mNdefLen.equals(ERR_NDEF_LEN)) {
				CmnInfo.TouchConnectionStatus.nfcStatus = Status.ERROR;
				CmnInfo.TouchConnectionStatus.errorcode = ErrorCode.NFC_REBOOT_CAMERA_NFCTOUCH;
				res = true;
			}
			else if(isWrittenPdtFromSmartDevice()) {
				CmnInfo.TouchConnectionStatus.nfcStatus = Status.ERROR;
				CmnInfo.TouchConnectionStatus.errorcode = ErrorCode.NFC_REBOOT_CAMERA_NFCTOUCH;
				res = true;
			}
			
		} else if (mType.equals(TYPE_F)) {

			String realData = bytesToText(mRealData, false);

			// Characters 18 and 19 are byte 9 of the buffer.
			mWriteF = realData.substring(18, 20);

			if (DEBUG) {
				Log.w(TAG, "WriteF  : " + mWriteF);
			}

			if (mWriteF.equals(ERR_WRITEF)) {
				CmnInfo.TouchConnectionStatus.nfcStatus = Status.ERROR;
				CmnInfo.TouchConnectionStatus.errorcode = ErrorCode.NFC_REBOOT_CAMERA_NFCTOUCH;
				res = true;
			}
			else {
				// Characters 24 to 27 are bytes 12 and 13, checked only when byte 9 is not 0F.
				mNdefLen = realData.substring(24, 28);
				
				if (mNdefLen.equals(ERR_NDEF_LEN)) {
					CmnInfo.TouchConnectionStatus.nfcStatus = Status.ERROR;
					CmnInfo.TouchConnectionStatus.errorcode = ErrorCode.NFC_REBOOT_CAMERA_NFCTOUCH;
					res = true;
				}
				else if(isWrittenPdtFromSmartDevice()) {
					CmnInfo.TouchConnectionStatus.nfcStatus = Status.ERROR;
					CmnInfo.TouchConnectionStatus.errorcode = ErrorCode.NFC_REBOOT_CAMERA_NFCTOUCH;
					res = true;
				}
			}
		}
		
		return res;
	}

	/**
	 * Formats each byte, negative ones included, as two uppercase hex digits: {0x90, 0x00} gives
	 * 9000, or 90 00 with isSpace. trim drops the trailing space, and empty input gives an empty
	 * string.
	 */
	public String bytesToText(byte[] data, boolean isSpace) {

		StringBuilder sb = new StringBuilder();

		for (byte tmp : data) {
			String str = String.format("%02X", tmp);
			if (isSpace) {
				sb.append(str).append(" ");
			} else {
				sb.append(str);
			}
		}
		return sb.toString().trim();
	}
	
	private boolean isWrittenPdtFromSmartDevice() {
		
		String realDataStr = null;
		
		try {
			// Every byte is decoded, so the marker is found anywhere in the buffer, even inside
			// binary data.
			realDataStr = new String(mRealData, "US-ASCII");
			if (DEBUG) {
				Log.w(TAG, "realDataStr :" + realDataStr);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
				
		// PDT_SD holds no regex metacharacters, so this is a plain substring search.
		Pattern pattern = Pattern.compile(PDT_SD);
		Matcher m = pattern.matcher(realDataStr);
		
		return m.find();
	}
}
