/*
 * Reads three consecutive blocks from an NfcF tag with one raw command. The command is built from
 * the tag ID in the intent, a fixed service list and a block list starting at the given address. A
 * successful reply has two zero status bytes at index 10 and block data from index 13, which is
 * copied into the buffer shared through NfcTransceiveUtil.
 */
package jp.co.fenrovex.ic.camcomapp.cw.nfc;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcF;
import android.util.Log;

import java.io.IOException;

public class NfcTransceiveTypeF {
	
	private static final int READ_BLOCK_NUM = 3; 
	private static final int READ_BLOCK_ELEMENT = 2; 
	private static final int READ_CMD_LEN_LENGTH = 1;
	private static final int READ_CMD_BLOCK_NUM_LENGTH = 1;
	
	private static final int READ_RESPONSE_DATA_INDEX = 13;
	private static final int READ_RESPONSE_STATUS_INDEX = 10;
	private static final int READ_RESPONSE_STATUS_LENGTH = 2;
	

	private static final int CMD_COMMAND_CODE[] = { 0x06 };
	private static final int CMD_SVS[] = { 0x01, 0x09, 0x00 };

	private byte[] mPicc = new byte[8];

	private static String TAG = "NfcTransceiveTypeF";
	private static boolean DEBUG = false;
	
	/**
	 * Returns false on a connect or transceive IOException, on a reply too short for the status
	 * bytes or the shared buffer, or on nonzero status; otherwise it returns true.
	 */
	public boolean readTypeNfcF(NfcF nfcF, int address, Intent intent) {
		
		NfcTransceiveUtil nfcUtil = NfcTransceiveUtil.getInstance();
		
		// mPicc must be set before makeTypeFReadCmd runs, because its length sizes the command; an
		// 8-byte ID gives a 20-byte command.
		mPicc = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);

		if(DEBUG) {
			String strIdm = nfcUtil.bytesToText(mPicc, true);
			Log.w("test", "idm: " + strIdm);
		}
		
		byte[] data = makeTypeFReadCmd(address, READ_BLOCK_NUM);

		if(DEBUG) {
			String strSendData = nfcUtil.bytesToText(data, true);
			Log.w("test", "sendData :" + strSendData);
		}

		try {
			nfcF.connect();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		try {

			if (nfcF.isConnected()) {
				
				byte[] recvData;
				recvData = nfcF.transceive(data);
				
				// Indices 10 and 11 hold the status pair, so at least 12 bytes are needed to read
				// them.
				if (recvData == null
						|| recvData.length < READ_RESPONSE_STATUS_INDEX + READ_RESPONSE_STATUS_LENGTH) {
					return false;
				}
				
				byte[] recvStatus = new byte[READ_RESPONSE_STATUS_LENGTH];
				
				for(int count = 0; count < recvStatus.length; count++) {
					recvStatus[count] = recvData[READ_RESPONSE_STATUS_INDEX+count];
				}
				
				if(recvStatus[0] == 0 && recvStatus[1] == 0) {
					byte[] realData = nfcUtil.getRealData();
					// With the 48-byte shared buffer the reply must be at least 61 bytes, with
					// data filling indices 13 through 60.
					if (recvData.length < READ_RESPONSE_DATA_INDEX + realData.length) {
						return false;
					}
					for(int count = 0; count < nfcUtil.getRealData().length; count++) {
						realData[count] = recvData[READ_RESPONSE_DATA_INDEX+count];
					}
					nfcUtil.setRealData(realData);
					
					String RealDataStr = null;
					
					RealDataStr = RealDataStr+nfcUtil.bytesToText(realData, true);
					if(DEBUG) {
						Log.w(TAG, "realData: " + RealDataStr);
					}
				}
				else {
					String recvErrStr = nfcUtil.bytesToText(recvStatus, true);
					if(DEBUG) {
						Log.w(TAG, "recvErrStr: " + recvErrStr);
					}
					
					return false;
				}			
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		try {
			nfcF.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return true;
	}
	
	
	/**
	 * blockElements must equal READ_BLOCK_NUM: the command array is sized from the constant, while
	 * the block list is sized from the argument.
	 */
	private byte[] makeTypeFReadCmd(int address,int blockElements) {
		
		int[] block = new int[] {
				0x80, 0x00
		};
		
		// With an 8-byte ID this is 1 + 1 + 8 + 3 + 1 + 2 × 3 = 20.
		int totalCount = READ_CMD_LEN_LENGTH
				+ CMD_COMMAND_CODE.length
				+ mPicc.length
				+ CMD_SVS.length
				+ READ_CMD_BLOCK_NUM_LENGTH
				+ READ_BLOCK_ELEMENT * READ_BLOCK_NUM;
		
		int[] cmd = new int[totalCount];
		int[] blno = new int[block.length * blockElements];

		// one block list element per consecutive block number
		for (int idx = 0; idx < blockElements; idx++) {

			// block[1] is reset to 0 after each copy, so each element carries its own block
			// number. Address 0 gives 80 00 80 01 80 02, and numbers above 255 lose their upper
			// bits when cast to byte.
			block[1] = block[1] + address;
			
			System.arraycopy(block, 0, blno, block.length * idx, block.length);
			block[1] = 0;
			address++;
		}

		int idx = 0;

		int tag = 0;
		tag = cmd.length;
		// The first byte is the whole command length, counting itself.
		cmd[idx++] = (byte) tag;
		tag = CMD_COMMAND_CODE[0];
		cmd[idx++] = tag;

		for (byte data : mPicc) {
			// Masking keeps ID bytes non-negative in the int array; the final cast restores the
			// same byte.
			cmd[idx++] = data & 0xFF;
		}

		for (int data : CMD_SVS) {
			cmd[idx++] = data;
		}
		cmd[idx++] = READ_BLOCK_NUM;
		for (int data : blno) {
			cmd[idx++] = data;
		}

		byte[] buf = new byte[cmd.length];
		int i = 0;
		for (int data : cmd) {
			buf[i++] = (byte) data;
		}

		return buf;
	}
	
}
