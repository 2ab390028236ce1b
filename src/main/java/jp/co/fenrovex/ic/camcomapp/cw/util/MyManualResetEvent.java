/*
 * A signal that threads wait on: set opens it and wakes every waiter, and it stays open until
 * reset, so waits after set return immediately.
 */
package jp.co.fenrovex.ic.camcomapp.cw.util;

/**
 * AndroidでのMnualResetEventクラスの代替
 * 
 */
public class MyManualResetEvent {
	private final Object m_Object = new Object();
	private volatile boolean m_Signal = false;

	/**
	 * コンストラクタ
	 * 
	 * @param startSignal
	 */
	public MyManualResetEvent(boolean startSignal) {
		m_Signal = startSignal;
	}

	/**
	 * イベントが発生するまで待機
	 */
	public void waitOne() throws InterruptedException {
		synchronized (m_Object) {
			// The loop checks the flag again after each wakeup, so only a true flag ends the wait.
			while (m_Signal == false) {
				m_Object.wait();
			}
		}
	}

	/**
	 * イベントが発生するまで待機(タイムアウト値を指定)
	 */
	public boolean waitOne(long milliseconds) throws InterruptedException {
		synchronized (m_Object) {
			if (m_Signal) {
				return true;
			}
			// A single wait, so the returned flag reflects a timeout, a notification or a spurious
			// wakeup alike; 0 milliseconds waits until notified, as Object.wait defines.
			m_Object.wait(milliseconds);
			return m_Signal;
		}
	}

	/**
	 * 特定のイベントを発生
	 */
	public void set() {
		synchronized (m_Object) {
			m_Signal = true;
			m_Object.notifyAll();
		}
	}

	/**
	 * リセットする
	 */
	public void reset() {
		// The flag is volatile, so waiters see the cleared value.
		m_Signal = false;
	}
}
