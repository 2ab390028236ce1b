package kasago_class.c_sharp;

/**
 * Stand-in for the manual-reset event of an outside helper library (C# ManualResetEvent style).
 * Once set, the event stays signalled and lets every waiter through until reset.
 */
public class CSManualResetEvent {
	private final Object m_lock = new Object();
	private boolean m_bSignal;

	public CSManualResetEvent(boolean in_bInitialSignal) {
		m_bSignal = in_bInitialSignal;
	}

	/**
	 * Waits until the event is signalled or the time is up; 0 only checks and returns at once.
	 * @return true if signalled, false on timeout
	 */
	public boolean waitOne(long in_nMillis) throws InterruptedException {
		synchronized (m_lock) {
			long end = System.currentTimeMillis() + in_nMillis;
			long left = in_nMillis;
			while (!m_bSignal && left > 0) {
				m_lock.wait(left);
				left = end - System.currentTimeMillis();
			}
			return m_bSignal;
		}
	}

	public void set() {
		synchronized (m_lock) {
			m_bSignal = true;
			m_lock.notifyAll();
		}
	}

	public void reset() {
		synchronized (m_lock) {
			m_bSignal = false;
		}
	}

	public boolean isSignal() {
		synchronized (m_lock) {
			return m_bSignal;
		}
	}

	/** Lets any waiter go; the event is not used after this. */
	public void close() {
		set();
	}
}
