/*
 * Reads a fixed-size block from an IsoDep tag. It connects, sends two fixed command APDUs whose
 * replies are ignored, then sends a read command for READ_LEN bytes at the given address. It
 * checks the trailing status word of the reply and copies the data into the buffer shared through
 * NfcTransceiveUtil. That buffer's length decides how many bytes are taken.
 */
package jp.co.fenrovex.ic.camcomapp.cw.nfc;

import android.nfc.tech.IsoDep;
import android.util.Log;

import java.io.IOException;

public class NfcTransceiveTypeB {

	private static String TAG = "NfcTransceiveTypeB";
	private static boolean DEBUG = false;

	private static final int CMD_ADPU_HEADER_LENGTH = 4;

	private static final int CMD_CLS = 0x00;
	private static final int CMD_READ_COMMAND_CODE = 0xB0;
	private static final int CMD_ADDRESS_LENGTH = 2;
	private static final int CMD_INFO_LC_LENGTH = 1;

	private static final byte[] CMD_SELECT1 = new byte[13];
	private static final byte[] CMD_SELECT2 = new byte[7];

	private static final int READ_RESPONSE_INFO_DATA_INDEX = 0;

	private static final byte READ_LEN = 0x30;

	private String realDataStr = null;

	static {

		{
			int idx = 0;

			CMD_SELECT1[idx++] = 0x00;
			CMD_SELECT1[idx++] = (byte) 0xA4;
			CMD_SELECT1[idx++] = 0x04;
			CMD_SELECT1[idx++] = 0x00;
			CMD_SELECT1[idx++] = 0x07;
			CMD_SELECT1[idx++] = (byte) 0xD2;
			CMD_SELECT1[idx++] = 0x76;
			CMD_SELECT1[idx++] = 0x00;
			CMD_SELECT1[idx++] = 0x00;
			CMD_SELECT1[idx++] = (byte) 0x85;
			CMD_SELECT1[idx++] = 0x01;
			CMD_SELECT1[idx++] = 0x01;
			CMD_SELECT1[idx++] = 0x00;

			idx = 0;

			CMD_SELECT2[idx++] = 0x00;
			CMD_SELECT2[idx++] = (byte) 0xA4;
			CMD_SELECT2[idx++] = 0x00;
			CMD_SELECT2[idx++] = 0x0C;
			CMD_SELECT2[idx++] = 0x02;
			CMD_SELECT2[idx++] = 0x01;
			CMD_SELECT2[idx++] = (byte) 0x03;
		}
	}

	/**
	 * Returns true only when the read ends with status 9000. Any IOException, a short reply or a
	 * failed reply gives false. The connection is closed only on the success path.
	 */
	public boolean readTypeNfcB(IsoDep nfcB, int address) {

		NfcTransceiveUtil nfcUtil = NfcTransceiveUtil.getInstance();

		try {
			nfcB.connect();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		try {
			byte[] realDataByte;

			if (nfcB.isConnected()) {
				try {
					// Replies to both fixed commands are discarded; only an IOException stops the
					// read.
					nfcB.transceive(CMD_SELECT1);
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}

				try {
					nfcB.transceive(CMD_SELECT2);
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}

				// With address 0 and READ_LEN the command is 00 B0 00 00 30.
				byte[] data = makeTypeBReadCmd(address, READ_LEN);

				if (DEBUG) {
					String sendData = nfcUtil.bytesToText(data, true);
					Log.w(TAG, "sendData: " + sendData);
				}

				byte[] recvData = nfcB.transceive(data);

				// The shared buffer's length (48 bytes unless replaced by setRealData) sets how
				// many data bytes are expected. The reply must hold those plus a two-byte status
				// word, so at least 50 bytes.
				realDataByte = nfcUtil.getRealData();
				if (recvData == null || recvData.length < realDataByte.length + 2) {
					return false;
				}
				// status word follows the data
				byte[] statusByte = new byte[2];
				// For a 48-byte buffer the status word sits at indices 48 and 49.
				statusByte[0] = recvData[realDataByte.length];
				statusByte[1] = recvData[realDataByte.length + 1];
				String recvErrStr = nfcUtil.bytesToText(statusByte, false);

				// The status word is hex text without spaces, so a success reply compares as the
				// text 9000.
				if (recvErrStr.equals("9000")) {
					int start = 0;
					for (int count = 0; count < realDataByte.length; count++) {
						// Writes into the shared array itself, so every holder of that array sees
						// the new data.
						realDataByte[count] = recvData[start + count];
					}

					nfcUtil.setRealData(realDataByte);

					realDataStr = nfcUtil.bytesToText(realDataByte, true);

					if (DEBUG) {
						Log.w(TAG, "recvData: " + realDataStr);
					}

				} else {
					String recvErrStr2 = nfcUtil.bytesToText(recvData, false);
					if (DEBUG) {
						Log.w(TAG, "recvErr: " + recvErrStr2);
					}
					return false;
				}

			} else {
				return false;
			}

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		try {
			nfcB.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Builds a five-byte command: class, read code, two address bytes, and the expected length as
	 * one trailing byte.
	 */
	private byte[] makeTypeBReadCmd(int address, int byteLength) {


		int totalCount = CMD_ADPU_HEADER_LENGTH + CMD_INFO_LC_LENGTH;

		int[] cmd = new int[totalCount];
		int idx = 0;
		cmd[idx++] = CMD_CLS;
		cmd[idx++] = CMD_READ_COMMAND_CODE;

		// address, high byte first
		for (int count = 0; count < CMD_ADDRESS_LENGTH; count++) {

			// The shift is 8 and then 0, so address 0x0123 yields bytes 01 then 23; bits above the
			// low 16 are dropped.
			int shift = (CMD_ADDRESS_LENGTH - 1 - count) * 8;
			int temp = (byte) (address >> shift);
			cmd[idx++] = (byte) (temp & 0xff);
		}

		// byteLength must fit in one byte, since the copy into buf casts it.
		cmd[idx++] = byteLength;

		byte[] buf = new byte[cmd.length];
		int i = 0;
		for (int data : cmd) {
			buf[i++] = (byte) data;
		}

		return buf;
	}

}
