package com.fenrovex.eos;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

//-----------------------------------------------------------------------------
/**
 * The base class of EOS queue command objects.
 *
 * @class EOSCommand
 *
 */
class EOSCommand {
//- Static variables -------------------------------------------------
    //! Main Handler of enqueue
	private static Handler sHandler = new Handler(Looper.getMainLooper());

//- Constructors -----------------------------------------------------
	/**
	* Constructor
	*
	*/
	public EOSCommand() {
	}
	
	/**
	* Constructor
	*
	* @param inHandler [in] Handler object for enqueueing completion block
	*/
	public EOSCommand(Handler inHandler) {
		this();
		mHandler = inHandler;
	}

//- Delegate methods -------------------------------------------------
    /**
     * Try to cancel this command
     *
     * @param inParam [in] Command that is wanted to determine whether it can be canceled or not
     * @return Returns whether this command can be canceled or not
    */
	public boolean tryCancel(Object inParam) {
		// By default every cancel request is refused; subclasses decide otherwise.
		return false;
	}

//- Public methods ---------------------------------------------------
    /**
     * Cancel command
     *
    */
	public void cancel() {
	}

	/**
     * Whether this command has been canceled or not
     *
     * @return Returns whether this command has been canceled or not
    */
	public boolean isCancel() {
		return false;
	}
	
	/**
     * Set priority levels
     *
     * @param inLevel [in] Priority
     *
     * @see getLevel()
    */
	public void setLevel(int inLevel) {
		mLevel = inLevel;
	}

	/**
     * Get Priority levels
     *
     * @return Returns Priority levels
     *
     * @see setLevel(int inLevel)
    */
	public int getLevel() {
		return mLevel;
	}
	
	/**
     * Returns error object
     *
     * @return Returns EOSError object
    */
	public EOSError getError() {
		return mError;
	}

    /**
     * Sets the Completion Block. 
     *
     * @param inCompletion [in] EOSCommandCompletion Object.
     *
     * @see getCompletion().
    */
	public void setCompletion(EOSCommandCompletion inCompletion) {
		mCompletion = inCompletion;
	}

	/**
     * Returns an Completion Block. 
     *
     * @return EOSCommandCompletion Object.
     *
     * @see setCompletion(EOSCommandCompletion inCompletion).
    */
	public EOSCommandCompletion getCompletion() {
		return mCompletion;
	}

    /**
     * Notify whether execution of command is concurrent or not
     *
     * @param inIsConcurrent [in] Whether execution of command is concurrent or not
     *
     * @see isConcurrent()
    */
	public void setIsConcurrent(boolean inIsConcurrent) {
		mIsConcurrent.set(inIsConcurrent);
	}
	
	/**
     * Check whether execution of command is concurrent or not
	 *
	 * NOTE: 
	 * - If the command is concurrent, the completion is notified asynchronously 
	 * - If the command is NOT concurrent, the completion is notified synchronously
	 *
     * @return Whether execution of command is concurrent or not
     *
     * @see setIsConcurrent(boolean inIsConcurrent)
    */
	public boolean isConcurrent() {
		return mIsConcurrent.get();
	}
	
	/**
     * Set whether to wait until the posted completion block is done.
     *
     * @param inIsWaitUntilDone [in] Whether to wait until the completion block is done
     *
     * @see isWaitUntilDone()
    */
	synchronized public void setWaitUntilDone(boolean inIsWaitUntilDone) {
		// Synchronized on this, the monitor enqueuePostMessage waits on; wait() releases it, so a
		// blocked waiter does not hold up this setter.
		mWaitUntilDone = inIsWaitUntilDone;
	}
	
	/**
     * Check whether to wait until the posted completion block is done.
     *
     * @return Whether to wait until the completion block is done
     *
     * @see setWaitUntilDone(boolean inIsWaitUntilDone)
    */
	synchronized public boolean isWaitUntilDone() {
		return mWaitUntilDone;
	}
	
	/**
	* Method to notify command completion
	*
	* @param inWaitUntilDone [in] wait until done the completion block or not
	*
	*/
	public void notifyCompletion(boolean inWaitUntilDone){
		// Call completion handler
		if (inWaitUntilDone) {
			// On the synchronous path the completion runs on the calling thread, and mIsDone is
			// left unchanged.
			if (mCompletion != null) {
				mCompletion.commandCompletion(this);
			}
		}
		else if (mCompletion != null) {
			enqueuePostMessage(new Runnable() {
				public void run() {
					try {
						try {
							mCompletion.commandCompletion(EOSCommand.this);
						}
						finally {
							// notify EOSCommand#isDone is completed
							if (isWaitUntilDone()) {
								// This uses the same monitor the waiter in enqueuePostMessage holds,
								// so the flag change and notifyAll reach it.
								synchronized(EOSCommand.this) {
									mIsDone = true;
									EOSCommand.this.notifyAll();
								}
							}
						}
					}
					catch (Exception ex) {
						EOSCore.putExceptionLogAndAssert(ex);
					}
				}
			});
		}
	}
	
    /**
     * Method to execute command
     *
    */
	public void execute() {
		// Reset first, so a re-executed command does not report the previous run's error.
		mError = EOSError.NOERR;
		EOSCommandProcessor.getInstance().setCurrentCommand(this);
		
		// When isCancel() is true, executeCommand is skipped, but completion is still notified.
		if (! isCancel())
			executeCommand();
		
		// if the command is NOT concurrent, notify the completion synchronously
		notifyCompletion(isConcurrent() ? false : true);
		
		// In the concurrent case the posted completion can run after the current command has been
		// cleared here.
		EOSCommandProcessor.getInstance().setCurrentCommand(null);
	}

    /**
     * Post to the handler's queue and, if requested, wait until the posted block is done.
     *
     * @param inRunnable [in] Runnableobject for enqueueing. 
    */
	public void enqueuePostMessage(Runnable inRunnable) {
		// Posting comes before waiting. The wait ends only when the posted block sets mIsDone,
		// which it does only if isWaitUntilDone() is true when it runs. The handler's own thread
		// must not be the one waiting here.
		synchronized(this) {
			mIsDone = false;
		}
		mHandler.post(inRunnable);
		if (isWaitUntilDone()) {
			synchronized(this) {
				try {
					// mIsDone is re-checked under the lock, so a block that finished before wait()
					// began, or a spurious wakeup, is handled. mIsDone is reset before each post, so
					// each wait lasts until its own block is done.
					while ( ! mIsDone) {
						wait();
					}
				}
				catch (InterruptedException ex) {
					// Ignore InterruptedException 
				}
			}
		}
	}

    /**
     * Execute command
    */
	public void executeCommand() {
	}

//- Member variables -------------------------------------------------
    //! Priority level (Default: -1)
	protected int mLevel = -1;

	//! EOSError object
	protected EOSError mError = EOSError.NOERR;

	// DELEGATE
    //! Notified when the command is completed
	protected EOSCommandCompletion mCompletion = null;

	// Execution Trigger
	//! Execution flag. Default is true (concurrent).
	protected AtomicBoolean mIsConcurrent = new AtomicBoolean(true);

    //! Specifies whether to wait until the completion block is done.
	protected Boolean mWaitUntilDone = false;
	
    //! Specifies whether the completion block is done.
	protected Boolean mIsDone = false;
   
	//! Handler used to post completion blocks
	protected Handler mHandler = EOSCommand.sHandler;
}
