package jp.co.fenrovex.ic.camcomapp.cw.service;

import android.os.Message;

/**
 * One request queued in RequestManager: the message for ImageLinkThread's handler, the screen
 * type that sent it and its status. Listeners receive it with every event of that request.
 */
public class RequestCommand {
    /** The screen a request comes from. */
    public enum RequestSrcType {
        OTHERS,
        PUSHWAIT,
        PULLSINGLE,
        PULLGROUPSINGLE,
        PULLMULTI,
        PULLGROUPMULTI,
        PUSHSINGLE,
        PUSHMULTI,
        PUSHRECEPTION
    }

    public enum RequestCommandStatusType {
        WAITING,
        EXECUTING,
        CANCELED
    }

    private final RequestSrcType mRequestSrc;
    private final Message mMessage;
    private RequestCommandStatusType mStatus = RequestCommandStatusType.WAITING;

    /** Keeps a copy of msg, so the sender may reuse its own. */
    RequestCommand(RequestSrcType requestSrc, Message msg) {
        mRequestSrc = requestSrc;
        mMessage = Message.obtain(msg);
    }

    public RequestSrcType getRequestSrc() {
        return mRequestSrc;
    }

    public RequestCommandStatusType getStatus() {
        return mStatus;
    }

    void setStatus(RequestCommandStatusType status) {
        mStatus = status;
    }

    Message getMessage() {
        return mMessage;
    }
}
