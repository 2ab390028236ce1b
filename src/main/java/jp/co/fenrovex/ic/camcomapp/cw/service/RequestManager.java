package jp.co.fenrovex.ic.camcomapp.cw.service;

import android.app.Activity;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.LinkedList;

/**
 * The queue of camera requests. Screens send through sendRequestForImageLink, which hands the
 * request to ImageLinkThread as message 54; the thread runs one request at a time and each ends
 * with requestEnd, which asks for the next one with message 52. Message 53 cancels: queued
 * requests are dropped and the running one sees isCanceling until it ends.
 * Used on the main looper only.
 */
public class RequestManager {
    private final LinkedList<RequestCommand> mQueue = new LinkedList<RequestCommand>();
    private RequestCommand mCurrent;
    private boolean mCanceling;
    private ImageLinkThread mThread;

    /** Called on each start of the service; requests of an earlier start are dropped. */
    public void initialize(ImageLinkThread thread) {
        mThread = thread;
        mQueue.clear();
        mCurrent = null;
        mCanceling = false;
    }

    public RequestCommand getCurrentRequest() {
        return mCurrent;
    }

    public boolean isCanceling() {
        return mCanceling;
    }

    /** Queues a request and starts it when none is running. */
    public void request(RequestCommand command) {
        mQueue.add(command);
        invokeNextRequest();
    }

    public void invokeNextRequest() {
        if (mCurrent != null || mQueue.isEmpty() || mThread == null) {
            return;
        }
        mCurrent = mQueue.removeFirst();
        mCurrent.setStatus(RequestCommand.RequestCommandStatusType.EXECUTING);
        if (!mThread.sendRequestCommand(Message.obtain(mCurrent.getMessage()))) {
            requestEnd();
        }
    }

    /** Ends the running request; a second call for the same request does nothing. */
    public void requestEnd() {
        if (mCurrent == null) {
            return;
        }
        mCurrent = null;
        mCanceling = false;
        mThread.sendRequestCommand(Message.obtain(null, ImageLinkUtil.INVOKE_NEXT_REQUEST));
    }

    public void cancelRequests() {
        for (RequestCommand command : mQueue) {
            command.setStatus(RequestCommand.RequestCommandStatusType.CANCELED);
        }
        mQueue.clear();
        if (mCurrent != null) {
            mCurrent.setStatus(RequestCommand.RequestCommandStatusType.CANCELED);
            mCanceling = true;
        }
    }

    /** The first queued request, not yet running, whose message has this what and arg1. */
    public RequestCommand searchQueuedMessage(int what, int arg1) {
        for (RequestCommand command : mQueue) {
            if (command.getMessage().what == what && command.getMessage().arg1 == arg1) {
                return command;
            }
        }
        return null;
    }

    /** False when the service has not started yet (no messenger) or the message can't be sent. */
    public static boolean sendRequestForImageLink(Messenger messenger, Activity activity,
            RequestCommand.RequestSrcType srcType, Message msg) {
        if (messenger == null) {
            return false;
        }
        try {
            messenger.send(Message.obtain(null, ImageLinkUtil.PUSH_REQUEST_COMMAND,
                    new RequestCommand(srcType, msg)));
            return true;
        } catch (RemoteException e) {
            return false;
        }
    }

    public static void cancelRequestForImageLink(Messenger messenger) {
        if (messenger == null) {
            return;
        }
        try {
            messenger.send(Message.obtain(null, ImageLinkUtil.CANCEL_REQUEST));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
