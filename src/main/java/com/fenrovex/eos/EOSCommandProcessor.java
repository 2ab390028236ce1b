/*
 * Runs EOSCommand objects one at a time on a single background worker thread, fed by a queue that
 * is ordered by command level. Callers enqueue with postCommand or postCommandIfAbsent, and the
 * worker started by execute takes commands from the head in run until terminate stops it. The
 * sendCommand and sendCancelCommand methods instead run a command on the caller's thread while
 * holding the queue lock, so the worker cannot take the next command during that time. The queue
 * is guarded by mLock, and mCurrentCommand is guarded by this object's monitor.
 */
package com.fenrovex.eos;

import android.os.Looper;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class EOSCommandProcessor implements Runnable
{
	/**
	 * Shared instance reached through getInstance; the private constructor means no other instance
	 * is created.
	 */
	private static EOSCommandProcessor sInstance = new EOSCommandProcessor();

	/**
	 * The worker thread, or null when none is running; run exits as soon as this no longer points
	 * at its own thread.
	 */
	private volatile Thread					mProcessor;
	/**
	 * Read and changed only while mLock is held, apart from the final clear in run.
	 */
	private LinkedList<EOSCommand>			mQueue = new LinkedList<EOSCommand>();
	private EOSCommand						mCurrentCommand;
	private volatile boolean				mIsActivate;
	private final Lock						mLock = new ReentrantLock();
	/**
	 * Signalled when a post takes the queue from empty to non-empty, and by terminate so a waiting
	 * worker can see mIsActivate is false.
	 */
	private final Condition					mNotEmpty = mLock.newCondition();
	
	private EOSCommandProcessor() { }

	public static EOSCommandProcessor getInstance() {
		return sInstance;
	}
	
	public void execute ()
	{
		// A second call while a worker exists does nothing.
		if (mProcessor == null)
		{
			mIsActivate = true;
			mProcessor = new Thread(this);
			mProcessor.start();
		}
	} // End Method.

	public void terminate ()
	{
		mIsActivate = false;
		mLock.lock();
		try {
			mNotEmpty.signalAll();
		} finally {
			mLock.unlock();
		}
		// Clearing mProcessor makes the old worker's loop condition false, so a later execute can
		// start a fresh thread without two workers draining the queue.
		synchronized (this)
		{
			notifyAll();
			mProcessor = null;
			mCurrentCommand = null;
		}
	} // End Method.

	public synchronized EOSCommand getCurrentCommand ()
	{
		return mCurrentCommand;
	}

	public synchronized void setCurrentCommand (EOSCommand inCurrentCommand)
	{
		mCurrentCommand = inCurrentCommand;
	} // End Method.

	/**
	 * Cancel the command.
	 * @param inCalssList   List of commands to cancel.
	 * @param inParam       Parameters to pass to the command cancellation.
	 */
	public void tryCancelCommand (List<Class<? extends EOSCommand>> inCalssList, Object inParam)
	{
		mLock.lock();
		try
		{
			if (inCalssList == null)
			{
				this.mQueue.clear();
			} else {
				boolean isCanceled = false;
				synchronized (this)
				{
					// The label lets the match loop stop at the first listed class equal to the
					// current command's class; names are compared, so subclasses do not match.
					events:
					if (mCurrentCommand != null)
					{
						String cmdName = mCurrentCommand.getClass().getName();
						for (Class<? extends EOSCommand> calss : inCalssList) {
							if (cmdName.equals(calss.getName())) {
								isCanceled = mCurrentCommand.tryCancel(inParam);
								break events;
							}
						}
					}
				}
				
				// Queued commands are left alone only when the running command accepted the cancel
				// and a parameter was given; otherwise each queued match is offered tryCancel and
				// removed only if it returns true.
				if (!isCanceled || inParam == null)
				{
					for (ListIterator<EOSCommand> listIterator = this.mQueue.listIterator();listIterator.hasNext();)
					{
						EOSCommand command = listIterator.next();
						String className = command.getClass().getName();
						for (Class<? extends EOSCommand> calss : inCalssList) {
							if (className.equals(calss.getName())) {
								if (command.tryCancel(inParam)) {
									listIterator.remove();
								}
								break;
							}
						}
					}
				}
			}
		} finally {
			mLock.unlock();
		}
	} // End Method.

	public boolean isSamePropertyID (EOSCommand inCommand)
	{
		boolean isSamePropertyID = false;

		this.mLock.lock();
		try
		{
		    // Only the first queued set-property command is compared, because of the break below;
		    // a match elsewhere in the queue is not found.
		    if (inCommand.getClass().getName().equals("com.fenrovex.eos.EOSSetPropertyCommand"))
		    {
		    	for (ListIterator<EOSCommand> listIterator = this.mQueue.listIterator();listIterator.hasNext();)
		    	{
		    		EOSCommand command = listIterator.next();
		    		if (command.getClass().getName().equals("com.fenrovex.eos.EOSSetPropertyCommand")) {
		    			isSamePropertyID = (((EOSSetPropertyCommand) command).getPropertyID() == ((EOSSetPropertyCommand) inCommand).getPropertyID());
		    			// The newer command takes the queued one's place, so its value is applied.
		    			if (isSamePropertyID) {
		    				inCommand.setIsConcurrent(true);
		    				listIterator.set(inCommand);
		    			}
		    			break;
		    		}
		    	}
		    }
		} finally {
			this.mLock.unlock();
		}
		return isSamePropertyID;
    } // End Method.

	/**
	 * Delete from the queue all commands specified in the parameters.
	 * @param inCommandClass   Command to delete.
	 */
	public void removeCommand (Class<? extends EOSCommand> inCommandClass)
	{
		removeCommand(inCommandClass, 0);
	}
	
	/**
	 * Remove the command from the queue.
	 * @param inCommandClass Command to remove.
	 * @param inMaxQueueSize Number of matching commands to keep (0 removes all).
	 * @return Whether the queue could be locked.
	 */
	public boolean removeCommand (Class<? extends EOSCommand> inCommandClass, int inMaxQueueSize)
	{
		// If another thread holds the lock, nothing is removed and false is returned, so callers
		// can retry.
		if (this.mLock.tryLock()) {
			try
			{
				if (inCommandClass == null)
				{
					this.mQueue.clear();
				} else {
					if (inMaxQueueSize > 0)
					{
						long num = 0;
						for (ListIterator<EOSCommand> listIterator = this.mQueue.listIterator();listIterator.hasNext();)
						{
							EOSCommand command = listIterator.next();
							if (command.getClass().getName().equals(inCommandClass.getName()))
							{
								++num;
								// Keeps the first inMaxQueueSize matches in queue order; for
								// example, with a limit of 1 and three matches, num reaches 2 and
								// 3 and the second and third are removed.
								if (inMaxQueueSize < num) {
									listIterator.remove();
								}
							}
						}
					} else {
						for (ListIterator<EOSCommand> listIterator = this.mQueue.listIterator();listIterator.hasNext();)
						{
							EOSCommand command = listIterator.next();
							if (command.getClass().getName().equals(inCommandClass.getName())) {
								listIterator.remove();
							}
						}
					}
				}
			} finally {
				this.mLock.unlock();
			}
			return true;
		}
		return false;
	} // End Method.

	/**
	 * Add to queue.
	 * @param inCommandClass                 The command class to compare.
	 * @param inCommand                      The command to add to the queue.
	 * @param isOperationQueuePriorityVeryLow Low priority in operation.
	 */
	public void postCommandIfAbsent (Class<? extends EOSCommand> inCommandClass, EOSCommand inCommand, boolean isOperationQueuePriorityVeryLow)
	{
		boolean isEmptyQueue = true;
		boolean isAbsent = true;
		boolean addedQueue = false;
		
		this.mLock.lock();
		try
		{
			isEmptyQueue = (this.mQueue.size() == 0 ? true : false);
		    if (inCommandClass != null)
		    {
		    	// A null class skips the duplicate check; if any queued command has exactly this
		    	// class, the new command is dropped.
		    	for (ListIterator<EOSCommand> listIterator = this.mQueue.listIterator();isAbsent&&listIterator.hasNext();)
		    	{
		    		EOSCommand command = listIterator.next();
		    		if (command.getClass().getName().equals(inCommandClass.getName())) {
		    			isAbsent = false;
		    		}
		    	}
		    }
		    
		    if (isAbsent)
		    {
		        // A very low priority command skips level ordering and always goes to the tail.
		        if (!isOperationQueuePriorityVeryLow)
		        {
		            int level = inCommand.getLevel();
		            if (level != -1)
		            {
		                int count = this.mQueue.size();
		                for (int i = 0;i < count;i++)
		                {
		                    EOSCommand command = this.mQueue.get(i);
		                    // The new command goes before the first command with a strictly higher
		                    // level, so equal levels keep arrival order; for example, levels [1,3]
		                    // plus a new level 2 give [1,2,3].
		                    if (command.getLevel() > level)
		                    {
		                        inCommand.setIsConcurrent(true);
		                        this.mQueue.add(i, inCommand);
		                        addedQueue = true;
		                        break;
		                    }
		                }
		            }
		        }

		        if (!addedQueue)
		        {
		            inCommand.setIsConcurrent(true);
		            this.mQueue.addLast(inCommand);
		        }
		    }

		    // The worker only waits when the queue is empty, so a signal is needed only for the
		    // empty-to-non-empty change.
		    if (isEmptyQueue && this.mQueue.size() != 0) {
		        this.mNotEmpty.signal();
		    }
		} finally {
			this.mLock.unlock();
		}		
    } // End Method.

	/**
	 * Get first command and get out of queue.
	 * @return Next command.
	 */
	private EOSCommand takeCommand()
	{
		EOSCommand command = null;
		this.mLock.lock();
		try
		{
			// Returns null on an empty queue, which makes run go to the wait branch.
			if (this.mQueue.size() != 0) {
				command = this.mQueue.removeFirst();
			}
		} finally {
			this.mLock.unlock();
		}
		return command;
	} // End Method.

	/**
	 * Waits for the current command to finish, then executes the command synchronously.
	 * @param inCommand Command to send.
	 * @return Error.
	 */
	public EOSError sendCommand(EOSCommand inCommand)
	{
		this.mLock.lock();
		try
		{
			// A set-property command with this property ID on a camera in DC mode runs at once
			// instead of waiting for the current command.
			boolean bWait = true;
			if (inCommand instanceof EOSSetPropertyCommand) {
				EOSSetPropertyCommand propCmd = (EOSSetPropertyCommand) inCommand;
				if (propCmd.getCamera().m_bDCMode && propCmd.getPropertyID() == 32769) {
					bWait = false;
				}
			}

			if (bWait) {
				// Polls every 10 ms while holding mLock until mCurrentCommand becomes null through
				// setCurrentCommand or terminate. On the main thread, each pass also pulls camera
				// events through the SDK, because the waiting caller is that same thread.
				do
				{
					try
					{
						if (this.mCurrentCommand == null) break;
						
						Thread.sleep(10L);
						if (Looper.myLooper() == Looper.getMainLooper()) {
							SDK.EdsGetPtpCameraEvent(((EOSCameraCommand) inCommand).getCamera().getCameraRef(), 49559);
						}
					} catch (InterruptedException e) { }
				} while (true);
			}
		
			// Marks the command as run directly rather than from the queue.
			inCommand.setIsConcurrent(false);
			inCommand.execute();
		} finally {
			this.mLock.unlock();

			// After unlocking, a caller that is not the main thread pauses briefly before
			// returning.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {}
			}
		}

		return inCommand.getError();
	} // End Method.

	/**
	 * Send a cancel command.
	 * @param inCommand The command to send.
	 * @return Error.
	 */
	public EOSError sendCancelCommand (EOSCommand inCommand)
	{
	    boolean isLocked;
	    boolean escape = false;

	    // Retries every 10 ms until mLock is free, then executes the command under the lock.
	    while (true)
	    {
	    	isLocked = this.mLock.tryLock();
	    	if (isLocked) {
	    		try
	    		{
	    			inCommand.execute();
	    			// For a command run directly, it waits until no command is current or the
	    			// current command reports isWaitUntilDone. Off the main thread it gives up
	    			// after 2 whole seconds, because the elapsed time is an integer number of
	    			// seconds.
	    			if (!inCommand.isConcurrent())
	    			{
	    				long startTime = System.currentTimeMillis();
	    				long persed;
	    				do
	    				{
	    					if (this.mCurrentCommand == null || !isLocked || escape) break;
	    					try
	    					{
	    						if (this.mCurrentCommand.isWaitUntilDone()) {
	    							escape = true;
	    							continue;
	    						}
	    						
	    						Thread.sleep(10L);
        						if (Looper.myLooper() == Looper.getMainLooper()) {
        							SDK.EdsGetPtpCameraEvent(((EOSCameraCommand) inCommand).getCamera().getCameraRef(), 49559);
        						} else {
    				               	persed = (System.currentTimeMillis() - startTime) / 1000L;
	    		                	if (2.0 <= persed) {
	    		                		isLocked = false;
	    		                	}
        						}
	    					} catch (InterruptedException e) { }
	    				} while (true);
	    			}
	    		} finally {
	    			this.mLock.unlock();
	    			// On timeout it pauses 100 ms and goes around the outer loop again, which
	    			// executes the command once more; it returns only when the wait ended normally
	    			// or by escape.
	    			if (!isLocked)
	    			{
	    				try {
	    					Thread.sleep(100);
	    				} catch (InterruptedException e) {}
	    			}
	    		}
	    	} else {
	    		try {
	    			Thread.sleep(10);
	    		} catch (InterruptedException e) {}
	    	}

	    	if (isLocked || escape) {
	    		return inCommand.getError();
	    	}
	    }
	}// End Method.
	
	/**
	 * Add a command to the queue.
	 * @param inCommand Command to add to the queue.
	 */
	public void postCommand (EOSCommand inCommand)
	{
		boolean isEmptyQueue = true;
		boolean addedQueue = false;

		// When the first queued set-property command has the same property ID, isSamePropertyID has
		// already put this command in its place.
		if (!isSamePropertyID(inCommand))
		{
			this.mLock.lock();
			try
			{
				isEmptyQueue = (this.mQueue.size() == 0 ? true : false);
				inCommand.setIsConcurrent(true);

				// A level of -1 always appends. Otherwise the command is inserted before the first
				// queued command with a higher level, as in postCommandIfAbsent.
				int level = inCommand.getLevel();
				if (level != -1)
				{
					int count = this.mQueue.size();
					for (int i = 0;i < count;i++)
					{
						EOSCommand cmdQeueu = this.mQueue.get(i);
						if (cmdQeueu.getLevel() > level) {
								this.mQueue.add(i, inCommand);
							addedQueue = true;
							break;
						}
					}
				}
			
				if (!addedQueue) {
					this.mQueue.addLast(inCommand);
				}

				if (isEmptyQueue && this.mQueue.size() != 0) {
					this.mNotEmpty.signal();
				}
			} finally {
				this.mLock.unlock();
			}
		}
	} // End Method.

	@Override
	public void run() {
		try {
			// Besides stopping on terminate, the identity check makes a superseded worker exit
			// once a newer one has been started.
			while (mIsActivate && mProcessor == Thread.currentThread()) {
				EOSCommand command = takeCommand();
				if (command != null) {
					command.execute();
				} else {
					this.mLock.lock();
					try {
						// The loop re-checks after every wake-up, so a spurious wake-up or a
						// signal from terminate never takes from an empty queue.
						while (mIsActivate && mProcessor == Thread.currentThread() && mQueue.size() == 0) {
							mNotEmpty.await();
						}
					} catch (Exception exception) {
						EOSCore.putExceptionLog("★ 例外を握りつぶし ★", exception);
					} finally {
						this.mLock.unlock();
					}
				}
			}
			// Commands still queued when the worker is terminated are discarded.
			if (!mIsActivate) {
				mQueue.clear();
			}
		} catch (Exception e) {
			EOSCore.putExceptionLogAndAssert(e);
		}
	}
}
