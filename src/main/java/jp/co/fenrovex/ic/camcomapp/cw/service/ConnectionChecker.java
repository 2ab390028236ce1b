/*
 * Watches the link to the camera by pinging its IPv4 address from an AsyncTask until it is told to
 * stop or judges the camera gone. sendPing starts at most one task. stopPing signals the named
 * stop event, then blocks until the task sets its end event. The task pings only while the camera
 * status is neither STOP nor UNKNOWN and ImageLinkUtil reports the link active. After five
 * straight failures that follow at least one success, onPostExecute blocks the camera status and
 * reports the device as disappeared. The counters and the address are static fields shared by all
 * task instances.
 */
package jp.co.fenrovex.ic.camcomapp.cw.service;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraStatusType;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.MyManualResetEventWithName;

/**
 * Androidデバイスとカメラの接続状態を定期的に調べるクラス
 *
 */
public class ConnectionChecker {
	private static final String TAG = "ConnectionChecker";
	private static final Boolean DEBUG = false;

	//Pingタスクのインスタンス
	private static PingCheckerTask mPingChecker = null;

	/**
	 * Pingタスクを作成し、実行する
	 *
	 * @param strIpAddress	対象カメラのIPアドレス
	 *
	 */
	public static void sendPing(String strIpAddress) {
		if (DEBUG) Log.i(TAG, "sendPing:"+strIpAddress);
		// A null address, or a task already held in mPingChecker, makes this call do nothing, so
		// repeated calls never start a second ping loop.
		if (strIpAddress != null && mPingChecker == null) {
			mPingChecker = new PingCheckerTask();
			// The ping loops for the whole connection, so it runs on the thread pool: on the
			// serial executor every later AsyncTask (the camera block tasks) would wait for it.
			mPingChecker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, strIpAddress);
		}
	}

	/**
	 * Pingタスクを停止する
	 *
	 *
	 */
	public static void stopPing() {
		if(DEBUG) Log.i(TAG, "stopPing");
		//実行インスタンスが存在する場合は停止。
		if(mPingChecker != null) {
			// This blocks the calling thread until the running loop has ended. Clearing the field
			// afterwards lets the next sendPing create a new task.
			mPingChecker.stopPingTaskStrictly();
			mPingChecker = null;
		}
	}


	/**
	 * カメラへPingをするクラス
	 *
	 */
	private static class PingCheckerTask extends AsyncTask<String, Void, Void> {
		/**ping送信間隔(+ Ping実行時間)の待機*/
		private static final int PING_INTERVAL_DEFAULT = 2000;
		/**ping送信間隔(+ Ping実行時間)の待機(Ping送信失敗時)*/
		private static final int PING_INTERVAL_AT_ERROR= 0x1;
		private static final int MAX_PING_COUNT= 0x5;
		/** timeout設定値（単位:msec） */
		private static final int PING_TIMEOUT = 2000;

		/** ping実行先のネットワーク上でのアドレス */
		private static String mStrIPAddress= null;
		/** Ping失敗カウンタ(Ping成功時はクリアする) */
		private static int mPingCounter = 0x0;
		/** ping送信間隔 */
		private static int mPingInterval = PING_INTERVAL_DEFAULT;
		/**
		 * These fields are static; onPreExecute resets the failure counter, the interval and the
		 * success flag for each task.
		 */
		private static Boolean mIsPingSuccessFlag = false;

		private static CameraInfo cameraInfo = CameraInfo.getInstance();


		/** strictly停止用イベント */
		MyManualResetEventWithName mMRE =  MyManualResetEventWithName.getInstance();
		/** CAMERA_DISAPPEARED表示要否フラグ */
		private boolean mNeedDisAppearedFlg = false;

		public PingCheckerTask() {} 


		@Override
		protected void onPreExecute() {
			// 初期化
			mNeedDisAppearedFlg = false;
			mPingCounter = 0x0;
			mPingInterval = PING_INTERVAL_DEFAULT;
			mIsPingSuccessFlag = false;
			// Both named events are cleared before the loop, so a signal left over from an earlier
			// task cannot end this one at once.
			mMRE.reset("WaitForPingEvent");
			mMRE.reset("WaitForPingEndTask");
		}

		@Override
		protected Void doInBackground(String... params) {

			if(DEBUG) Log.v(TAG, ">>> PingCheckerTask.doInBackground");

			mStrIPAddress= params[0];

			// A malformed address string throws here from split or Integer.valueOf. A null
			// InetAddress skips the loop and returns without pinging.
			byte[] byteIPAddress= getIpAddressByteArray(mStrIPAddress);
			InetAddress addr = getInetAddress(byteIPAddress);
			if (addr != null) {
				boolean bRet = false;

				//strictly停止時のwait待ち受け
				while (!mMRE.waitOne("WaitForPingEvent", mPingInterval)){
					if((cameraInfo.getStatus() != CameraStatusType.STOP) &&
                            (cameraInfo.getStatus() != CameraStatusType.UNKNOWN) &&
                            ImageLinkUtil.getImageLinkStatus()) {
						//ping実行
						bRet = executePing(addr);

						//結果に応じて次のPingの条件設定
						int iPingStraightFailedCount = nextPingSetting(bRet);
						//カメラ切断判定するか否かチェック
						if (checkWhetherDisconnectOrNotByPingFail(iPingStraightFailedCount)){
							//5回Ping失敗で切断判定
							break;
						}
					} else {
						// This branch covers a stopped camera, an unknown status or an inactive
						// link. The loop ends without setting mNeedDisAppearedFlg, so no
						// disappearance is reported.
						break;
					}
				}
				mMRE.set("WaitForPingEndTask");
				//正常終了時はTaskのインスタンスをnullにする
				if(mPingChecker != null){
					mPingChecker = null;
				}
			}

			return null;
		}

		//DisAppeared(ping timeout)表示判定
		@Override
		protected void onPostExecute(Void result) {
			if(DEBUG) Log.v(TAG, "PingCheckerTask.onPostExecute");
			// Runs on the UI thread after doInBackground. Only the five-failure check sets this
			// flag, so a stop or a status change ends quietly.
			if (mNeedDisAppearedFlg) {
				CmnUtil.setBlockCameraStatus(false);
				ImageLinkUtil.setDeviceDisappeared(mStrIPAddress);
			}
		}

		/**
		 * 
		 * PingTaskを停止する
		 * (動作停止用の停止イベント発火からPingTaskの終了を待つ)
		 *
		 */
		public void stopPingTaskStrictly(){
			//strictlyなTask停止(一度外部からイベントを送ってからTaskの実処理終了を待つ)
			if (mMRE != null) {
				// Wakes the loop out of its interval wait, then waits with no timeout for
				// doInBackground to set the end event.
				mMRE.set("WaitForPingEvent");
				mMRE.waitOne("WaitForPingEndTask");
			}
		}


		/**
		 * 
		 * IP_ADDRESS_STRING型となっているip address文字列を
		 * byte型配列に変更して返す
		 *
		 * @param ipString IPアドレス文字列
		 * @return byte[] byte型配列 
		 */
		private byte[] getIpAddressByteArray(String ipString){
			// IPアドレスから byte の配列を生成
			String[] strIpArray = ipString.split("\\.");
			byte[] ipAddress = {(byte)(Integer.valueOf(strIpArray[0]) & 0xff),
					(byte)(Integer.valueOf(strIpArray[1]) & 0xff),
					(byte)(Integer.valueOf(strIpArray[2]) & 0xff),
					(byte)(Integer.valueOf(strIpArray[3]) & 0xff)};

			return ipAddress;
		}
		/**
		 * byte[]型のIP_ADDRESSから、InetAddressを返す
		 *
		 * @param ipAddress IPアドレス
		 * @return InetAddress InetAddress 
		 */
		private InetAddress getInetAddress(byte[] ipAddress){
			// IPアドレスからInetAddressを取得
			InetAddress _inetAddr = null;
			try {
				// A four-byte array yields an IPv4 address with no name lookup. An illegal array
				// length throws UnknownHostException, which leaves the result null.
				_inetAddr = InetAddress.getByAddress(ipAddress);
			} catch (UnknownHostException e1) {
				e1.printStackTrace();
			}
			return _inetAddr;
		}

		/**
		 * Pingを実行
		 *
		 * @param _inetaddr
		 * @return ping成功/失敗
		 */
		private boolean executePing(InetAddress _inetaddr) {
			boolean bRet = false;
			try {
				//ping実行
				bRet = _inetaddr.isReachable(PING_TIMEOUT);
			} catch (IOException e) {
				// IOエラーはRet=falseで処理を行う
				bRet = false;
				e.printStackTrace();
			}
			return bRet;
		}
		/**
		 *
		 * Ping送信結果に応じて
		 * 次回のpingの条件設定を変更
		 *
		 * @param succuess
		 *
		 * @return mPingCounter 結果に応じて更新されたPing失敗回数カウンタ変数
		 */
		private int nextPingSetting(boolean succuess){
			if(succuess){
				if(DEBUG) Log.d(TAG,"Ping is Reached ");
				mPingCounter = 0x0;
				//Ping間隔は基準値に戻す
				mPingInterval= PING_INTERVAL_DEFAULT;
				mIsPingSuccessFlag = true;
			}else{
				if(DEBUG) Log.e(TAG, "Ping is not Reached ");
				//Ping成功状態判定に遷移中(一度以上Ping成功している)場合のみ、
				//Ping失敗回数カウンタを+1する
				//(Ping実行成功を1回も通過していないうちに実行されたPing失敗では失敗回数カウントしない）
				if (mIsPingSuccessFlag == true) {
					mPingCounter++;
				}
				//Ping間隔は指定値に変更。
				mPingInterval= PING_INTERVAL_AT_ERROR;
			}

			return mPingCounter;
		}
		/**
		 *
		 * Ping送信結果により切断判定するか否かを判定する
		 * <p>
		 *
		 * @param iPingStraightFailedCount Pingの連続失敗回数
		 *
		 * @return カメラの切断判定有無
		 */
		private boolean checkWhetherDisconnectOrNotByPingFail(int iPingStraightFailedCount){
			boolean blRet = false;

			if (iPingStraightFailedCount >= MAX_PING_COUNT) {
				// 過去５回すべて（連続して）Pingが失敗した場合、カメラ切断判断
				mNeedDisAppearedFlg = true;
				blRet = true;
			}
			return blRet;
		}
	}
}
