package jp.co.fenrovex.ic.camcomapp.cw.service;

import android.app.Service;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import jp.co.fenrovex.android.imagelink.ImageLinkService;
import jp.co.fenrovex.ic.camcomapp.cw.listener.RcEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;

public class ImageLinkThread extends Service {

    private static final Boolean DEBUG = CmnUtil.getLogStatus();
    private Handler mMainHandler;
    private static RequestManager mRequestManager = new RequestManager();
    private static RcEventNotifier rcEvent = RcEventNotifier.getInstance();
    private static ImageLinkService mImageLinkService;
    private static int mUsecaseStatus4RC;                                      // 1: start, 2: end

    public boolean sendRequestCommand
        (final Message requestMessage) {
        if (DEBUG) Log.v ("ImageLinkThread", "sendRequestCommand : " + requestMessage);
        return mMainHandler.sendMessage(requestMessage);
    }

    private int request(final int cmd, final Object arg1, final ImageLinkService.ResponseListener listener) {
        // The service's return code is passed back unchanged; a non-zero code is only logged here.
        int ret = mImageLinkService.request(cmd, arg1, listener);
        if (ret != 0) {
            if (DEBUG) Log.v("ImageLinkThread", "request : cmd(" + cmd + ") = " + ret);
        }
        return ret;
    }

    private void setRemoteCaptureUsecase(final Message requestMessage) {
        if (DEBUG) Log.v ("ImageLinkThread", "SET_REMOTE_CAPTURE_USECASE" );
        if (DEBUG) Log.v ("ImageLinkThread", "SET_REMOTE_CAPTURE_USECASE arg1 = " + requestMessage.arg1);

        // Any value other than 1 is treated as end (2), not rejected.
        if (requestMessage.arg1 == 1) {
            mUsecaseStatus4RC = 1;
            // The run flag changes before the request is sent, whatever its outcome.
            rcEvent.set__isRun(true);
        } else {
            mUsecaseStatus4RC = 2;
            rcEvent.set__isRun(false);
        }
        ImageLinkService.UsecaseInformation arg1 =
            new ImageLinkService.UsecaseInformation("RemoteCapture",
                    1, 0, mUsecaseStatus4RC);

        ImageLinkService.ResponseListener mSetUsecaseStatusResponse = new ImageLinkService.ResponseListener() {
            @Override
            public int onResponse(int result, Object arg2) {
                if (DEBUG) Log.v ("ImageLinkThread", "SET_REMOTE_CAPTURE_USECASE.onResponse() result = " + result );
                if (DEBUG) Log.v ("ImageLinkThread", "SET_REMOTE_CAPTURE_USECASE.onResponse() mUsecaseStatus4RC = " + mUsecaseStatus4RC );

                // The status is read when the response arrives, not when the request was sent, so
                // a later call that changes it first decides which event is raised.
                if (result == 0
                        && mUsecaseStatus4RC == 1) {
                    rcEvent.setRcStart(mRequestManager.getCurrentRequest());
                } else if (result == 0
                        && mUsecaseStatus4RC == 2) {
                    rcEvent.setRcEnd(mRequestManager.getCurrentRequest());
                } else {
                    if (DEBUG) Log.v ("ImageLinkThread", "SET_REMOTE_CAPTURE_USECASE.onResponse() result = " + result );

                    rcEvent.setRcModeNG(mRequestManager.getCurrentRequest());
                }
                // Every response path ends the current request, so the request manager can move on
                // whatever the result.
                mRequestManager.requestEnd();
                return 0;
            }
        };

        // 26: set usecase status request
        int retcode = request(26, arg1, mSetUsecaseStatusResponse);
        if (DEBUG) Log.v ("ImageLinkThread", "IML_REQ_SET_USECASE_STATUS mUsecaseStatus4RC = " + mUsecaseStatus4RC );
        // A non-zero code from the service is reported as NG and the current request is ended
        // here.
        if (retcode != 0 ) {
            if (DEBUG) Log.v ("ImageLinkThread", "IML_REQ_SET_USECASE_STATUS.retcode = " + retcode );
            rcEvent.setRcModeNG(mRequestManager.getCurrentRequest());
            mRequestManager.requestEnd();
        }
    }
}
