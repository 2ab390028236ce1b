package jp.co.fenrovex.ic.camcomapp.cw.service;

import android.app.Service;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.android.imagelink.ImageLinkService;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataManager;
import jp.co.fenrovex.ic.camcomapp.cw.gpsloger.GpsLogFileAnalizer;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PullEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;

/**
 * Service that drives camera requests through ImageLinkService as a chain of handler messages.
 * Each request sent with request(...) is closed by mRequestManager.requestEnd(). A step that has
 * more work posts another message and leaves the request open. A step that has none calls
 * requestEnd, either in its response listener or right after a non-zero return code.
 */
public class ImageLinkThread extends Service {
    // Debug log output flag.
    private static final Boolean DEBUG = CmnUtil.getLogStatus();
    // ObjectID Type List Data.
    private static ImageLinkService.RetObjectIDList mRetIDTypeList = null;
    // Grouped ObjectID Type List Data.
    private static ImageLinkService.RetGroupedObjIDList mRetGroupedIDTypeList = null;
    // Main Thread Handler.
    private Handler mMainHandler;
    // Data Manager.
    private static DataManager mDataMag = DataManager.getInstance();
    // Pulling Image Data Flag.
    private static boolean mPullUsecase = false;
    // Get ReSize Property Flag.
    private static boolean mGetReSizeProperty = false;
    // Usecase Status.
    private static int mUsecaseStatus;

    /** Request manager. */
    private static RequestManager mRequestManager = new RequestManager();
    /**
     * Number of object IDs already received in the current paged listing. The next page starts at
     * idTypeListCnt + 1 because indexes are 1-based. It is reset to 0 by case 2, case 12 and a
     * successful start in case 1. Case 3 and case 13 only add to it.
     */
    int idTypeListCnt;
    /** Class object for notify pull progress. */
    private static PullEventNotifier pullEvent = PullEventNotifier.getInstance();
    /** class object for camera infomation */
    private static CameraInfo cameraInfo = CameraInfo.getInstance();

    /**
     * Group ID from msg.arg2 of case 13, kept so the response listener can repost the same value
     * for the next page.
     */
    int groupedObjId;
    /**
     * Listing mode from msg.arg1 of case 13. A value of 1 counts against mDataMag.pullImageCount;
     * any other value counts against pullGroupedImageCount.
     */
    int groupedObjIdAction;
    /**
     * Total reported by the first page of a grouped listing when the mode is not 1. Later pages
     * are measured against it.
     */
    private int pullGroupedImageCount;
    /**Log file analizer*/
    private GpsLogFileAnalizer mLogFileAnalizer;
    /** GPS information data */
    private GpsLogFileAnalizer.GpsInfomationData mGpsInfoDataList;
    /** GPS transfer progress count*/
    private int mGpsProgressStatus;
    /** GPS trageted log files count*/
    private int mTotalTargetFiles;
    /** GPS trageted object ids count*/
    private int mTotalTargetObects;
    /** GPS failed object count*/
    private int mTotalFailedCount;
    /** Camera GPS capability*/
    private int mCapability;

    /**
     * MainHandler
     */
    private class MainHandler extends Handler {

        /**
         * Messages are handled one at a time on this handler's looper, and msg.what selects the
         * command. Some cases fall through on purpose: 10 into 5, 11 into 14 and 12 into 13. Cases
         * 4, 8 and 9 share one handler. Keep that order when adding or moving cases.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            /* Pull Use Case Status Command. */
            case 1:
                if (DEBUG) { Log.v("ImageLinkThread", "SET_USECASE_STATUS"); }
                if (DEBUG) { Log.v("ImageLinkThread", "SET_USECASE_STATUS arg1 = " + msg.arg1); }
                /* Start Pulling Command. */
                if (msg.arg1 == 1) {
                    // arg1 == 1 starts the pull use case and any other value stops it.
                    // mUsecaseStatus is static and is read again inside the response listener, so
                    // the branch taken there follows its value when the response arrives.
                    mUsecaseStatus = 1;
                /* Stop Pulling Command. */
                } else {
                    mUsecaseStatus = 2;
                }
                /* Set Use Case Status Information. */
                ImageLinkService.UsecaseInformation usecase =
                        new ImageLinkService.UsecaseInformation("ObjectPull",
                                1,
                                0, mUsecaseStatus);
                // Every branch of this listener ends the request, whether the result is success or
                // failure.
                ImageLinkService.ResponseListener mSetUsecaseStatusResponse =
                        new ImageLinkService.ResponseListener() {
                    @Override
                    public int onResponse(int result, Object response) {
                        if (DEBUG) {
                            Log.v("ImageLinkThread", "SET_USECASE_STATUS.onResponse() result = " + result);
                        }
                        if (DEBUG) {
                            Log.v("ImageLinkThread", "SET_USECASE_STATUS.onResponse() mUsecaseStatus = "
                                    + mUsecaseStatus);
                        }

                        // A successful start clears the paging counter and the resize flag, so the
                        // next listing begins at index 1 and case 2 runs again before it closes.
                        // mGetReSizeProperty is cleared only here.
                        if ((result == 0) && (mUsecaseStatus == 1)) {
                            idTypeListCnt = 0;
                            if (DEBUG) { Log.i("ImageLinkThread", "idTypeListCnt = " + idTypeListCnt); }
                            mGetReSizeProperty = false;
                            mPullUsecase = true;

                            pullEvent.setPullStart(mRequestManager.getCurrentRequest());
                        } else if (result == 0 && (mUsecaseStatus == 2)) {

                            // A successful stop only clears the pull flag and reports the end. No
                            // counters are touched.
                            mPullUsecase = false;
                            pullEvent.setPullEnd(mRequestManager.getCurrentRequest());
                        } else {
                            /* If error, then pulling was not done by usecase. */
                            if (DEBUG) { Log.v("ImageLinkThread",
                                    "SET_USECASE_STATUS.onResponse() result = " + result); }
                            // Any non-zero result, for start or stop, is reported as pull mode NG.
                            mPullUsecase = false;
                            pullEvent.setPullModeNG(mRequestManager.getCurrentRequest());
                        }

                        // Complete API request.
                        mRequestManager.requestEnd();
                        return 0;
                    }
                };

                /* Set the status of use case. */
                int retcode = request(26,
                        usecase, mSetUsecaseStatusResponse);

                if (DEBUG) { Log.v("ImageLinkThread",
                        "IML_REQ_SET_USECASE_STATUS mUsecaseStatus = " + mUsecaseStatus); }

                // When the request cannot be sent, this block reports pull mode NG and ends the
                // request, as the listener's error branch does.
                if (retcode != 0) {
                    if (DEBUG) { Log.v("ImageLinkThread", "IML_REQ_SET_USECASE_STATUS.retcode = " + retcode); }

                    pullEvent.setPullModeNG(mRequestManager.getCurrentRequest());
                    mPullUsecase = false;
                    // Complete API request.
                    mRequestManager.requestEnd();
                }
                break;

            /* Get Resize Property Command. */
            case 2:
                // Reset before the request so that a failed or unexpected response leaves the
                // resize value at 0. A value from an earlier pull is not kept.
                idTypeListCnt = 0;
                if (DEBUG) { Log.i("ImageLinkThread", "idTypeListCnt = " + idTypeListCnt); }
                cameraInfo.setResize(0);

                ImageLinkService.ResponseListener mGetResizePropertyResponse = new ImageLinkService.ResponseListener() {
                    @Override
                    public int onResponse(int result, Object response) {
                        if (result == 0) {
                            if (response instanceof ImageLinkService.ResizeProperty) {
                                ImageLinkService.ResizeProperty stResizeProp =
                                        (ImageLinkService.ResizeProperty) response;

                                cameraInfo.setResize(stResizeProp.getDefResize());
                                if (DEBUG) { Log.v("ImageLinkThread",
                                        "IML_REQ_GET_RESIZE_PROPERTY.DefaultResize = "
                                        + stResizeProp.getDefResize()); }

                            } else {
                                // The resize value stays at the 0 set before the request.
                                Log.e("ImageLinkThread", "Illegal Response");
                            }
                        } else {
                            // GetResizeProperty Error.
                            if (response instanceof ImageLinkService.ActionFailReason) {
                                ImageLinkService.ActionFailReason
                                        actionFailReason = (ImageLinkService.ActionFailReason)
                                        response;
                                Log.e("ImageLinkThread", "ActionStatus: "
                                        + actionFailReason.getActionStatus());
                                Log.e("ImageLinkThread", "Reason: "
                                        + actionFailReason.getReason());
                            }
                        }

                        // Set whatever the result was. This is what lets case 13 close a grouped
                        // listing itself instead of coming back here.
                        mGetReSizeProperty = true;

                        // This step sends the end-of-list notice for listings run through case 3,
                        // and for grouped listings until the resize property has been fetched
                        // once.
                        pullEvent.setIdtypeListEnd(mRequestManager.getCurrentRequest());
                        // Complete API request.
                        mRequestManager.requestEnd();

                        return 0;
                    }
                };

                /* ImageLinkService : Get Resize Property. */
                retcode = request(17,
                        "1", mGetResizePropertyResponse);
                if (DEBUG) { Log.v("ImageLinkThread", "IML_REQ_GET_RESIZE_PROPERTY.request"); }

                // Here requestEnd runs without setIdtypeListEnd being sent.
                if (retcode != 0) {
                    if (DEBUG) { Log.v("ImageLinkThread",
                            "IML_REQ_GET_RESIZE_PROPERTY.retcode = " + retcode); }
                    // Complete API request.
                    mRequestManager.requestEnd();
                }
                break;

            /* Get ObjectID Type List Command. */
            case 3:
                if (DEBUG) { Log.v("ImageLinkThread", "IML_REQ_GET_OBJ_ID_LIST"); }
                // Index of the first ID to ask for. For example, after 100 IDs have arrived it is
                // 101. The count of Integer.MAX_VALUE leaves the page size to the camera.
                int getIndex = idTypeListCnt + 1;
                if (DEBUG) { Log.i("ImageLinkThread", "idTypeListCnt = " + idTypeListCnt); }

                /* ImageLinkService : Set ID Type List. */
                ImageLinkService.RequestObjectID reqobjid = new ImageLinkService.RequestObjectID(
                        getIndex,
                        Integer.MAX_VALUE,
                        255);

                ImageLinkService.ResponseListener mGetObjIDListResponse = new ImageLinkService.ResponseListener() {
                    @Override
                    public int onResponse(int result, Object response) {
                        if (result == 0) {
                            // The response is cast without an instanceof check, so a result of 0
                            // is expected to come with a RetObjectIDList.
                            mRetIDTypeList = (ImageLinkService.RetObjectIDList) response;
                            // The total is taken only from the first page and stored in
                            // mDataMag.pullImageCount. Later pages measure against that stored
                            // value.
                            if (idTypeListCnt == 0) {
                                if (DEBUG) {
                                    Log.v("ImageLinkThread", "IML_REQ_GET_OBJ_ID_LIST.pullImageCount = "
                                            + mRetIDTypeList.getTotalNumber());
                                }
                                mDataMag.pullImageCount = mRetIDTypeList.getTotalNumber();
                                pullEvent.setImageCount(mRequestManager.getCurrentRequest(),
                                        mDataMag.pullImageCount);
                            }
                            pullEvent.setIdtypeList(mRequestManager.getCurrentRequest(),
                                    mRetIDTypeList.getObjectIDTypeList(), idTypeListCnt);
                            // Remaining count after this page. Example: total 250, 100 already
                            // received, page of 100 gives 50, so case 3 is posted again with the
                            // counter at 200. The next page of 50 gives 250 - 200 - 50 = 0 and the
                            // listing moves on to case 2. Only an exact 0 ends the paging.
                            int getCnt = (mDataMag.pullImageCount) - idTypeListCnt
                                    - mRetIDTypeList.getObjectIDTypeList().size();
                            if (getCnt != 0) {
                                idTypeListCnt += mRetIDTypeList.getObjectIDTypeList().size();
                                if (DEBUG) { Log.i("ImageLinkThread", "idTypeListCnt = " + idTypeListCnt); }
                                // The request stays open across pages. It is ended by case 2's
                                // listener once the listing is complete.
                                mMainHandler.sendEmptyMessage(3);
                            } else {
                                mMainHandler.sendEmptyMessage(2);
                            }
                        } else {
                            // ActionFailReason.
                            if (DEBUG) {
                                Log.d("ImageLinkThread", "IML_REQ_GET_OBJ_ID_LIST."
                                        + "onResponse result = " + result); }

                            // On failure the count received so far is reported as the image count,
                            // with an empty page. The flow still goes through case 2 so listeners
                            // get the end-of-list notice.
                            pullEvent.setImageCount(mRequestManager.getCurrentRequest(),
                                    idTypeListCnt);
                            List<ImageLinkService.ObjectIDType> omitList = new ArrayList<>();

                            pullEvent.setIdtypeList(mRequestManager.getCurrentRequest(),
                                    omitList, idTypeListCnt);
                            mMainHandler.sendEmptyMessage(2);
                        }
                        return 0;
                    }
                };

                /* ImageLinkService : Get Object ID Type List. */
                retcode = request(19,
                        reqobjid, mGetObjIDListResponse);
                // Only a failed send ends the request here. A sent request is ended in its
                // listener chain.
                if (retcode != 0) {
                    // Complete API request.
                    mRequestManager.requestEnd();
                }
                if (DEBUG) { Log.v("ImageLinkThread", "IML_REQ_GET_OBJ_ID_LIST.request"); }

                break;

            /* Get Object Data Command. */
            case 10:
                // Case 10 only adds logging, then falls into case 5 with the same msg.
                if (DEBUG) { Log.v("ImageLinkThread", "GET_OBJDATA_START"); }
                if (DEBUG) { Log.v("ImageLinkThread", "GET_OBJDATA_START arg1 = " + msg.arg1); }
                if (DEBUG) { Log.v("ImageLinkThread", "GET_OBJDATA_START arg2 = " + msg.arg2); }
            case 5:
                if (DEBUG) { Log.v("ImageLinkThread", "GET_OBJ_PROPERTY"); }
                getObjProperty(msg);
                break;

            /* Get Movie Ext Property Command. */
            case 6:
                if (DEBUG) { Log.v("ImageLinkThread", "GET_MOVIE_EXT_PROPERTY"); }
                getMovieExtProperty(msg);
                break;

            /* Get Object Data Command. */
            case 7:
                if (DEBUG) { Log.v("ImageLinkThread", "GET_OBJDATA"); }
                getObjData(msg);
                break;

            /* Connection Status Command. */
            case 11:
                // Set CONNECTION_STATUS.
                String ResourceName = "ConnectionStatus";
                // The action carries one name/value pair, Status = "1", under the
                // "ConnectionStatus" resource.
                int resourceKind = 1;
                ImageLinkService.ExtensionalActionNameValue[] actionReferenceNameValue =
                        new ImageLinkService.ExtensionalActionNameValue[1];
                actionReferenceNameValue[0] = new ImageLinkService.ExtensionalActionNameValue(
                        "Status", "1", 0L, 0);
                ImageLinkService.ExtensionalActionReferenceArgument actionReferenceArgument =
                        new ImageLinkService.ExtensionalActionReferenceArgument(
                                1, actionReferenceNameValue);
                ImageLinkService.ExtensionalActionIn extensionalActionIn =
                        new ImageLinkService.ExtensionalActionIn(
                                ResourceName, resourceKind, actionReferenceArgument, null);

                // The result of the connection status request is not examined. The listener only
                // ends the request.
                ImageLinkService.ResponseListener mExtensionalActionResponse = new ImageLinkService.ResponseListener() {
                    @Override
                    public int onResponse(int result, Object response) {
                        // Complete API request.
                        mRequestManager.requestEnd();
                        return 0;
                    }
                };

                // ImageLinkService : Set Connecting Status.
                retcode = request(255,
                        extensionalActionIn, mExtensionalActionResponse);
                // Whatever the return code, execution continues into case 14 with the same msg.
                if (retcode != 0) {
                    // Complete API request.
                    mRequestManager.requestEnd();
                }
                // Falls through to the thumbnail property command.

            /* Get Object Thubnail Property Command. */
            case 14:
                if (DEBUG) { Log.v("ImageLinkThread", "GET_THUMBNAIL_PROPERTY"); }
                getThubnailProperty(msg);
                break;

            /* Pull Group Image Command. */
            case 12:
                if (DEBUG) { Log.v("ImageLinkThread", "GET_GROUPED_OBJID_LIST_START"); }

                // A non-zero counter here means an earlier listing did not finish. It is only
                // logged, then cleared so the grouped listing starts at index 1. Case 13 is the
                // continuation entry and keeps the counter.
                if (idTypeListCnt != 0 && DEBUG) {
                    Log.v("ImageLinkThread", "GET_GROUPED_OBJID_LIST_START idTypeListCnt is not ZERO:"
                            + idTypeListCnt);
                }

                idTypeListCnt = 0;
                if (DEBUG) { Log.i("ImageLinkThread", "idTypeListCnt = " + idTypeListCnt); }

            case 13: {
                if (DEBUG) { Log.v("ImageLinkThread", "IML_REQ_GET_GRP_OBJ_ID_LIST"); }

                int grptype = 0;
                int filtertype = 1;
                int grpid = 0;

                // Stored in fields because the listener needs them to repost case 13 for the next
                // page.
                groupedObjIdAction = msg.arg1;
                groupedObjId = msg.arg2;

                // Same 1-based paging as case 3. After 40 grouped IDs the next request starts at
                // 41.
                getIndex = idTypeListCnt + 1;

                // Mode 1 sends grptype 1, filtertype 0 and grpid 0. Any other mode keeps grptype 0
                // and filtertype 1, and takes grpid from arg2.
                if (groupedObjIdAction == 1) {
                    grptype = 1;
                    filtertype = 0;
                } else {
                    grpid = msg.arg2;
                }

                if (DEBUG) { Log.i("ImageLinkThread", "RequestGroupedObjIDList index = " + getIndex); }

                /* ImageLinkService : Set Grouped ID Type List. */
                ImageLinkService.RequestGroupedObjIDList param =
                        new ImageLinkService.RequestGroupedObjIDList(
                                getIndex,
                                Integer.MAX_VALUE,
                                255,
                                grptype,
                                filtertype,
                                grpid);

                ImageLinkService.ResponseListener mGetGrpObjIDListResponse = new ImageLinkService.ResponseListener() {
                    @Override
                    public int onResponse(int result, Object response) {
                        if (DEBUG) {
                            Log.v("ImageLinkThread", "IML_REQ_GET_GRP_OBJ_ID_LIST.onResponse result = "
                                    + result);
                        }

                        // On cancel the request ends with no list or end-of-list notice.
                        if (mRequestManager.isCanceling()) {
                            if (DEBUG) {
                                Log.d("ImageLinkThread",
                                        "IML_REQ_GET_GRP_OBJ_ID_LIST.onResponse isCanceling = "
                                                + mRequestManager.isCanceling());
                            }
                            // Complete API request.
                            mRequestManager.requestEnd();
                        } else {
                            if (result == 0) {
                                // Cast without an instanceof check, as in case 3.
                                mRetGroupedIDTypeList = (ImageLinkService.RetGroupedObjIDList) response;
                                if (idTypeListCnt == 0) {
                                    if (DEBUG) {
                                        Log.v("ImageLinkThread",
                                                "IML_REQ_GET_GRP_OBJ_ID_LIST.pullImageCount = "
                                                        + mRetGroupedIDTypeList.getTotalNumber());
                                    }
                                    // Only the first page sets a total. Mode 1 updates the shared
                                    // pull count, and other modes update pullGroupedImageCount and
                                    // send a grouped count notice.
                                    if (groupedObjIdAction == 1) {
                                        mDataMag.pullImageCount = mRetGroupedIDTypeList
                                                .getTotalNumber();
                                        pullEvent.setImageCount(mRequestManager
                                                .getCurrentRequest(), mDataMag.pullImageCount);
                                    } else {
                                        pullGroupedImageCount = mRetGroupedIDTypeList
                                                .getTotalNumber();
                                        pullEvent.setGroupedImageCount(
                                                mRequestManager.getCurrentRequest(),
                                                pullGroupedImageCount);
                                    }
                                }

                                // Remaining count after this page. Example: grouped total 30, 20
                                // received, page of 10 gives 30 - 20 - 10 = 0, so the listing
                                // finishes. As in case 3, only an exact 0 ends the paging.
                                int getCnt = 0;
                                if (groupedObjIdAction == 1) {
                                    getCnt = (mDataMag.pullImageCount) - idTypeListCnt
                                        - mRetGroupedIDTypeList.getGrpObjectIDTypeList()
                                            .size();
                                    if (DEBUG) {
                                        Log.d("ImageLinkThread", "IML_REQ_GET_GRP_OBJ_ID_LIST.onResponse " +
                                                "DataType.GET_ALL_IMAGE : getCnt:" + getCnt
                                                + ", mDataMag.pullImageCount:"
                                                + mDataMag.pullImageCount
                                                + ", idTypeListCnt:" + idTypeListCnt
                                                + ", mRetGroupedIDTypeList."
                                                + "getGrpObjectIDTypeList().size():"
                                                + mRetGroupedIDTypeList
                                                    .getGrpObjectIDTypeList().size());
                                    }
                                } else {
                                    getCnt = pullGroupedImageCount - idTypeListCnt
                                        - mRetGroupedIDTypeList.getGrpObjectIDTypeList()
                                            .size();

                                    if (DEBUG) {
                                        Log.d("ImageLinkThread", "IML_REQ_GET_GRP_OBJ_ID_LIST.onResponse "
                                                + ": getCnt:" + getCnt
                                                + ", pullGroupedImageCount:"
                                                + pullGroupedImageCount
                                                + ", idTypeListCnt:" + idTypeListCnt
                                                + ", mRetGroupedIDTypeList."
                                                + "getGrpObjectIDTypeList().size():"
                                                + mRetGroupedIDTypeList
                                                    .getGrpObjectIDTypeList().size());
                                    }
                                }
                                // Each page is passed on with the offset it starts at, which is
                                // the counter before it is advanced below.
                                pullEvent.setGroupedIdtypeList(mRequestManager
                                        .getCurrentRequest(), mRetGroupedIDTypeList
                                        .getGrpObjectIDTypeList(), idTypeListCnt);

                                // The repost uses what 13, not 12, so the counter is not reset. It
                                // carries the same mode and group ID.
                                if (getCnt != 0) {
                                    idTypeListCnt += mRetGroupedIDTypeList
                                            .getGrpObjectIDTypeList().size();
                                    if (DEBUG) { Log.i("ImageLinkThread", "idTypeListCnt = " + idTypeListCnt); }

                                    Message msg = Message.obtain();
                                    msg.what = 13;
                                    msg.arg1 = groupedObjIdAction;
                                    msg.arg2 = groupedObjId;
                                    mMainHandler.sendMessage(msg);
                                } else {
                                    if (DEBUG) { Log.v("ImageLinkThread",
                                            "IML_REQ_GET_GRP_OBJ_ID_LIST.onResponse"
                                                    + " mReSizeProperty = " + mGetReSizeProperty); }
                                    // The resize property is fetched at most once per pull. If it
                                    // has not been fetched, case 2 closes the listing and ends the
                                    // request. Otherwise both happen here.
                                    if (!mGetReSizeProperty) {
                                        mMainHandler.sendEmptyMessage(2);
                                    } else {
                                        pullEvent.setIdtypeListEnd(mRequestManager
                                                .getCurrentRequest());
                                        // Complete API request.
                                        mRequestManager.requestEnd();
                                    }
                                }
                            } else {
                                // ActionFailReason.
                                if (DEBUG) {
                                    Log.d("ImageLinkThread",
                                            "IML_REQ_GET_GRP_OBJ_ID_LIST.onResponse result = "
                                                    + result);
                                }
                                // On failure the stored total for the mode is reported again, with
                                // an empty page at the current offset. The listing then closes by
                                // the same route as a normal finish.
                                if (groupedObjIdAction == 1) {
                                    pullEvent.setImageCount(mRequestManager
                                            .getCurrentRequest(), mDataMag.pullImageCount);
                                } else {
                                    pullEvent.setGroupedImageCount(mRequestManager
                                            .getCurrentRequest(), pullGroupedImageCount);
                                }
                                List<ImageLinkService.GroupObjectIDType> omitList = new ArrayList<>();
                                pullEvent.setGroupedIdtypeList(mRequestManager
                                            .getCurrentRequest(), omitList, idTypeListCnt);

                                if (!mGetReSizeProperty) {
                                    mMainHandler.sendEmptyMessage(2);
                                } else {
                                    pullEvent.setIdtypeListEnd(mRequestManager
                                                .getCurrentRequest());
                                    // Complete API request.
                                    mRequestManager.requestEnd();
                                }
                            }
                        }
                        return 0;
                    }
                };

                // Only a failed send ends the request at once. No list or end-of-list notice is
                // sent on that path.
                retcode = request(37,
                        param, mGetGrpObjIDListResponse);
                if (DEBUG) { Log.v("ImageLinkThread", "IML_REQ_GET_GRP_OBJ_ID_LIST.request"); }

                if (retcode != 0) {
                    if (DEBUG) { Log.v("ImageLinkThread", "IML_REQ_GET_GRP_OBJ_ID_LIST.retcode = "
                            + retcode); }
                    // Complete API request.
                    mRequestManager.requestEnd();
                }
                break;
            }

            /* Get Thubnail Data Object Property Command. */
            case 15:
                if (DEBUG) { Log.v("ImageLinkThread", "GET_THUMBNAIL_DATA_OBJ_PROPERTY"); }
                getThubnailDataObjProperty(msg);
                break;

            /* Get Object ID List for Multi Selct Command. */
            case 16:
                // Case 16 and case 42 ask for a single ID starting at index 1. Only the total
                // number in the reply is used.
                if (DEBUG) {
                    Log.v("ImageLinkThread", "IML_REQ_GET_OBJ_ID_LIST (Request Count Only For Multi)");
                }

                /* ImageLinkService : Set ID Type List. */
                reqobjid = new ImageLinkService.RequestObjectID(
                        1,
                        1,
                        255);

                mGetObjIDListResponse = new ImageLinkService.ResponseListener() {
                    @Override
                    public int onResponse(int result, Object response) {
                        if (result == 0) {
                            ImageLinkService.RetObjectIDList retIDTypeList = (ImageLinkService.RetObjectIDList) response;
                            if (DEBUG) { Log.v("ImageLinkThread", "(For Multi)IML_REQ_GET_OBJ_ID_LIST"
                                    + ".pullImageCount = " + retIDTypeList.getTotalNumber()); }
                            pullEvent.setImageCount(mRequestManager
                                    .getCurrentRequest(), retIDTypeList.getTotalNumber());
                        } else {
                            // ActionFailReason.
                            if (DEBUG) { Log.d("ImageLinkThread", "(For Multi)IML_REQ_GET_OBJ_ID_LIST"
                                    + ".onResponse result = " + result); }
                            // A failed count query is reported as 0 images.
                            pullEvent.setImageCount(mRequestManager
                                    .getCurrentRequest(), 0);

                        }
                        // Complete API request.
                        mRequestManager.requestEnd();
                        return 0;
                    }
                };

                /* ImageLinkService : Get Object ID Type List. */
                retcode = request(19,
                        reqobjid, mGetObjIDListResponse);
                if (retcode != 0) {
                    // Complete API request.
                    mRequestManager.requestEnd();
                }
                if (DEBUG) {
                    Log.v("ImageLinkThread", "IML_REQ_GET_OBJ_ID_LIST.request (Request Count Only For Multi)");
                }
                break;

            /* Set Usecase Status for GPS Set Command. */
            case 21:
                if (DEBUG) { Log.v("ImageLinkThread", "SET_USECASE_STATUS_FOR_GPS_SET CameraStatus = "
                        + cameraInfo.getStatus()); }
                // A camera status other than 1 ends the GPS run at once with result -1.
                if (cameraInfo.getStatus() != 1) {
                    if (DEBUG) {
                        Log.v("ImageLinkThread", "SET_USECASE_STATUS_FOR_GPS_SET CameraStatus Not Run");
                    }
                    gpsSendResultMessage("GpsInfoComplete", -1);
                    mRequestManager.requestEnd();
                    break;
                } else if (DEBUG) {
                    Log.v("ImageLinkThread", "SET_USECASE_STATUS_FOR_GPS_SET");
                }
                if (DEBUG) {
                    Log.v("ImageLinkThread", "SET_USECASE_STATUS_FOR_GPS_SET arg1 = " + msg.arg1);
                }
                if (DEBUG) {
                    Log.v("ImageLinkThread", "SET_USECASE_STATUS_FOR_GPS_SET");
                }
                /* Start Pulling Command. */
                if (msg.arg1 == 1) {
                    // Only arg1 == 1 starts the GPS run. Any other value just records status 2 and
                    // ends the request without sending anything.
                    mUsecaseStatus = 1;

                    /* Set Use Case Status Information. */
                    usecase = new ImageLinkService.UsecaseInformation("ObjectPull",
                                    1,
                                    0, mUsecaseStatus);

                    mSetUsecaseStatusResponse =
                        new ImageLinkService.ResponseListener() {
                        @Override
                        public int onResponse(int result, Object response) {
                            if (DEBUG) { Log.v("ImageLinkThread",
                                    "SET_USECASE_STATUS_FOR_GPS_SET.onResponse() result = "
                                    + result); }
                            if (DEBUG) {
                                Log.v("ImageLinkThread", "SET_USECASE_STATUS_FOR_GPS_SET.onResponse()"
                                        + " mUsecaseStatus = "
                                        + mUsecaseStatus);
                            }

                            // A successful start leads to case 42, which counts the camera's
                            // objects before any GPS data is read.
                            if ((result == 0) && (mUsecaseStatus == 1)) {
                                mMainHandler.sendEmptyMessage(42);
                            } else {
                                if (DEBUG) { Log.v("ImageLinkThread",
                                        "SET_USECASE_STATUS_FOR_GPS_SET result = " + result); }
                                // On failure every log file is counted as failed, so the error
                                // count is the number of log files.
                                int errorCount = GpsLogFileAnalizer
                                                    .getLogFilePathList().size();
                                gpsSendResultMessage("GpsInfoComplete", errorCount);
                                // Complete API request.
                                mRequestManager.requestEnd();
                            }
                            return 0;
                        }
                    };

                    //New instance of log file analizer for first analize targets get.
                    mLogFileAnalizer = new GpsLogFileAnalizer();
                    // Starts a fresh GPS run. A null mGpsInfoDataList makes case 23 open a new
                    // info list for the first file. mTotalTargetFiles is taken once here and
                    // serves as the denominator for all file progress in this run. Cases 22, 23
                    // and 26 use mLogFileAnalizer, so a GPS run has to enter through this case.
                    mGpsInfoDataList = null;
                    CmnUtil.setGpsListSendStatus(false);
                    mTotalTargetFiles = ImageLinkUtil.getGpsLogFilePathList().size();
                    mTotalTargetObects =0;
                    mTotalFailedCount = 0;

                    /* Set the status of use case. */
                    retcode = request(26,
                            usecase, mSetUsecaseStatusResponse);

                    if (DEBUG) {
                        Log.v("ImageLinkThread", "SET_USECASE_STATUS_FOR_GPS_SET mUsecaseStatus = "
                                + mUsecaseStatus);
                    }

                    // When the use case request cannot be sent, all log files count as failed, as
                    // in the listener's error branch.
                    if (retcode != 0) {
                        if (DEBUG) { Log.v("ImageLinkThread",
                                "SET_USECASE_STATUS_FOR_GPS_SET retcode = " + retcode); }
                        retcode = GpsLogFileAnalizer.getLogFilePathList().size();
                        gpsSendResultMessage("GpsInfoComplete", retcode);
                        // Complete API request.
                        mRequestManager.requestEnd();
                    }
                /* Stop Pulling Command. */
                } else {
                    mUsecaseStatus = 2;
                    // Complete API request.
                    mRequestManager.requestEnd();
                }

                break;

            /* get Camera time Command. */
            case 22:
                if (DEBUG) { Log.v("ImageLinkThread", "GET_GPS_TIME CameraStatus = "
                        + cameraInfo.getStatus()); }
                // Same camera status check as case 21.
                if (cameraInfo.getStatus() != 1) {
                    if (DEBUG) {
                        Log.v("ImageLinkThread", "GET_GPS_TIME CameraStatus Not Run");
                    }
                    gpsSendResultMessage("GpsInfoComplete", -1);
                    mRequestManager.requestEnd();
                    break;
                }

                // Cancellation is checked before sending and again when the response arrives.
                if (mRequestManager.isCanceling()) {
                    if (DEBUG) { Log.v("ImageLinkThread", "GPS_TIME Cancel!!"); }
                    gpsSendResultMessageWithPullStop("GpsInfoComplete", -1);
                    break;
                }

                ImageLinkService.ResponseListener mGetGPSTimeResponse =
                    new ImageLinkService.ResponseListener() {
                    @Override

                    public int onResponse(int result, Object response) {
                        if (result == 0) {
                            if (DEBUG) { Log.v("ImageLinkThread", "GET_GPS_TIME Value: "
                                    + (String) response); }

                            if (mRequestManager.isCanceling()) {
                                if (DEBUG) { Log.v("ImageLinkThread", "GPS_TIME Cancel!!"); }
                                gpsSendResultMessageWithPullStop("GpsInfoComplete",
                                        -1);
                                return -1;
                            }

                            // The response is the camera time as a string. If saveCameraDiffTime
                            // rejects it, the run stops with a GpsInfoError result of 23.
                            if (!mLogFileAnalizer.saveCameraDiffTime((String) response)) {
                                // カメラ時間算出例外エラー
                                if (DEBUG) {
                                    Log.v("ImageLinkThread", "GET_GPS_TIME カメラ時間算出例外エラー: "
                                            + (String) response);
                                }
                                gpsSendResultMessageWithPullStop("GpsInfoError", 23);
                                return -1;
                            }
                            // Success moves on to the capture time listing of the first log file.
                            mMainHandler.sendEmptyMessage(23);
                        } else {
                            // ActionFailReason.
                            int errorCount = GpsLogFileAnalizer.getLogFilePathList().size();
                            // The request is ended here only when gpsErrorProcess returns false.
                            if (!gpsErrorProcess(response, "GET_GPS_TIME", 22, errorCount)) {
                                // Complete API request.
                                mRequestManager.requestEnd();
                            }
                        }
                        return 0;
                    }
                };

                /* ImageLinkService : Get camera time. */
                retcode = request(30,
                        null, mGetGPSTimeResponse);
                if (DEBUG) { Log.v("ImageLinkThread", "GET_GPS_TIME.request"); }

                // When the time request cannot be sent, all log files count as failed.
                if (retcode != 0) {
                    if (DEBUG) { Log.v("ImageLinkThread", "IML_REQ_GET_GPS_TIME retcode = " + retcode); }
                    retcode = GpsLogFileAnalizer.getLogFilePathList().size();
                    gpsSendResultMessage("GpsInfoComplete", retcode);
                    // Complete API request.
                    mRequestManager.requestEnd();
                }
                break;

            /* Get GPS capture time list Command. */
            case 23: {
                if (DEBUG) {
                    Log.v("ImageLinkThread", "GPS_CAPTURE_TIME_LIST");
                }

                // In cases 23, 24 and 26 a finishing result of -1 means no object has been
                // targeted yet. After that the result is the accumulated failure count.
                if (cameraInfo.getStatus() != 1) {
                    if (DEBUG) {
                        Log.v("ImageLinkThread", "GET_GPS_CAPTURE_TIME_LIST CameraStatus Not Run");
                    }
                    if (mTotalTargetObects == 0) {
                        gpsSendResultMessage("GpsInfoComplete", -1);
                    } else {
                        gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                    }
                    mRequestManager.requestEnd();
                    break;
                }

                if (mRequestManager.isCanceling()) {
                    if (DEBUG) { Log.v("ImageLinkThread", "GPS_CAPTURE_TIME_LIST Cancel!!"); }
                    if (mTotalTargetObects == 0) {
                        gpsSendResultMessage("GpsInfoComplete", -1);
                    } else {
                        gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                    }
                    mRequestManager.requestEnd();
                    break;
                }

                // Only the first entry is handled on each pass. The response removes it once all
                // of its objects are listed.
                final ArrayList<File> logFileList = ImageLinkUtil.getGpsLogFilePathList();

                // With no log file left, the run finishes.
                if (logFileList == null || logFileList.size() == 0) {
                    // 全てのログファイル取得完了したが撮像画像を取得できなかった場合の処理
                    if (mTotalTargetObects == 0) {
                        gpsSendResultMessage("GpsInfoComplete", -1);
                    } else {
                        gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                    }
                    mRequestManager.requestEnd();
                    break;
                }

                // A file the analyser cannot load is skipped through gpsCheckListSize. The request
                // is ended only when that call returns false.
                if (!mLogFileAnalizer.setLogFile(logFileList.get(0))) {
                    if (!gpsCheckListSize(logFileList)) {
                        // Complete API request.
                        mRequestManager.requestEnd();
                    }
                    break;
                }

                // The analyser's start and end times are converted to UTC, so the query is sent
                // with a fixed +00:00 offset.
                Time startTime = new Time();
                startTime.set(mLogFileAnalizer.getStartTime());
                startTime.switchTimezone("UTC");

                Time endTime = new Time();
                endTime.set(mLogFileAnalizer.getEndTime());
                endTime.switchTimezone("UTC");

                // The result has the ISO 8601 form YYYY-MM-DDThh:mm:ss+00:00.
                // android.text.format.Time counts months from 0, hence month + 1. The '@' in the
                // pattern is turned into 'T' after formatting.
                String startParam = String.format(
                        "%04d-%02d-%02d@%02d:%02d:%02d+00:00",
                        startTime.year,
                        startTime.month + 1,
                        startTime.monthDay,
                        startTime.hour,
                        startTime.minute,
                        startTime.second);
                startParam = startParam.replace("@", "T");

                String endParam = String.format(
                        "%04d-%02d-%02d@%02d:%02d:%02d+00:00",
                        endTime.year,
                        endTime.month + 1,
                        endTime.monthDay,
                        endTime.hour,
                        endTime.minute,
                        endTime.second);
                endParam = endParam.replace("@", "T");

                // Index 1 asks for the first page of capture times for this file.
                String startIndexStr = "1";
                // A null list means a new file: the analyser gets a fresh info list tied to this
                // file's absolute path.
                if (mGpsInfoDataList == null) {
                    mLogFileAnalizer.setGpsInfoDataList(null);
                    mGpsInfoDataList = mLogFileAnalizer.getGpsInfoDataList();
                    mGpsInfoDataList.setLogFilePath(logFileList.get(0).getAbsolutePath());
                } else {
                    GpsLogFileAnalizer.GpsInfomationData tmpGps = mLogFileAnalizer.getGpsInfoDataList();
                    // Resume rule: if fewer IDs than the reported total have arrived and the file
                    // is unchanged, the next index is the count + 1. For example, 25 of 60 gives
                    // 26.
                    if (tmpGps.getObjectIDList().size() < tmpGps.getTotalNumber()) {
                        if (tmpGps.getLogFilePath().equals(logFileList.get(0).getAbsolutePath())) {
                            startIndexStr = String.format("%d", tmpGps.getObjectIDList().size()
                                    + 1);
                        } else {
                            // The stored path does not match the current file. gpsCheckListSize
                            // runs, and the query below still goes out starting at index 1.
                            if (DEBUG) { Log.e("ImageLinkThread", "GPSCaptureTimeList Target Log File lost! "); }
                            gpsCheckListSize(logFileList);
                        }
                    } else if (tmpGps.getObjectIDList().size() == tmpGps.getTotalNumber()) {
                        // This file is already complete. gpsCheckListSize is called and the case
                        // breaks without sending a query.
                        gpsCheckListSize(logFileList);
                        break;
                    } else {
                        if (DEBUG) { Log.e("ImageLinkThread", "GPSCaptureTimeList Target Log File item over! "); }
                        gpsCheckListSize(logFileList);
                    }
                }

                final int startIdx = Integer.valueOf(startIndexStr);
                final int maxnum = 0;
                if (DEBUG) { Log.d("ImageLinkThread", "GPSCaptureTimeList startParam = " + startParam); }
                if (DEBUG) { Log.d("ImageLinkThread", "GPSCaptureTimeList endParam = " + endParam); }
                if (DEBUG) { Log.d("ImageLinkThread", "GPSCaptureTimeList startIdx = " + startIdx); }
                if (DEBUG) { Log.d("ImageLinkThread", "GPSCaptureTimeList maxnum = " + maxnum); }
                final ImageLinkService.RequestTimeList param =
                        new ImageLinkService.RequestTimeList(startParam, endParam, startIdx, maxnum);

                ImageLinkService.ResponseListener mGetGPSCaptureTimeListResponse =
                    new ImageLinkService.ResponseListener() {
                    @Override
                    public int onResponse(int result, Object response) {
                        if (mRequestManager.isCanceling()) {
                            if (DEBUG) { Log.v("ImageLinkThread",
                                    "GPS_CAPTURE_TIME_LIST Cancel!!"); }
                            if (mTotalTargetObects == 0) {
                                gpsSendResultMessage("GpsInfoComplete", -1);
                            } else {
                                gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                            }
                            mRequestManager.requestEnd();
                        } else {
                            // Records whether a next step was scheduled from this response. If
                            // none was, the request is ended at the bottom.
                            boolean isMessageSendOnResponse = false;
                            if (result == 0) {
                                if (response instanceof ImageLinkService.CaptureTimeList) {
                                    ImageLinkService.CaptureTimeList stCapTimeList =
                                            (ImageLinkService.CaptureTimeList) response;

                                    final int totalNum = stCapTimeList.getTotalNumber();
                                    final int listCount = stCapTimeList.getListNumber();
                                    if (DEBUG) { Log.v("ImageLinkThread", "GPSCaptureTimeList TotalNumber = "
                                            + totalNum); }
                                    if (DEBUG) { Log.v("ImageLinkThread", "GPSCaptureTimeList ListNumber = "
                                            + listCount); }

                                    GpsLogFileAnalizer.GpsInfomationData tmpInfoDatas = mLogFileAnalizer
                                            .getGpsInfoDataList();

                                    // Without an info list nothing can be recorded, so the file is
                                    // skipped.
                                    if (tmpInfoDatas == null) {
                                        if (DEBUG) { Log.e("ImageLinkThread", "GPSCaptureTimeList "
                                                + "gpsInfoData Count check error! "); }
                                        if (!gpsCheckListSize(logFileList)) {
                                            // Complete API request.
                                            mRequestManager.requestEnd();
                                        }
                                        return 0;
                                    }
                                    // Sizes are taken before appending, so the check below can
                                    // confirm that exactly listCount entries were added to both
                                    // lists.
                                    final int idListCheckCount = tmpInfoDatas
                                                                    .getObjectIDList().size();
                                    final int captureListCheckCount = tmpInfoDatas
                                                                        .getCaptureTimeList().size();
                                    // A total of 0 means no captures fall inside this file's time
                                    // range, so the flow moves to the next file.
                                    if (totalNum <= 0) {
                                        if (!gpsCheckListSize(logFileList)) {
                                            // Complete API request.
                                            mRequestManager.requestEnd();
                                        }
                                        return 0;
                                    } else {
                                        tmpInfoDatas.setTotalNumber(totalNum);
                                    }

                                    // A page with no entries is treated the same way.
                                    if (listCount <= 0) {
                                        if (!gpsCheckListSize(logFileList)) {
                                            // Complete API request.
                                            mRequestManager.requestEnd();
                                        }
                                        return 0;
                                    } else {
                                        tmpInfoDatas.setListCount(listCount);
                                    }

                                    List<ImageLinkService.CaptureTime> capTimeList = stCapTimeList.getCaptureTimeList();

                                    // Object IDs are stored as strings, and the two lists stay
                                    // paired by index.
                                    for (int i = 0; i < listCount; i++) {
                                        if (tmpInfoDatas != null) {
                                            tmpInfoDatas.getObjectIDList().add(String.valueOf(
                                                    capTimeList.get(i).getObjectId()));
                                            tmpInfoDatas.getCaptureTimeList()
                                                    .add(capTimeList.get(i).getTime());
                                        }
                                    }

                                    // Example: 20 entries before and listCount 10 means both lists
                                    // must now hold 30. Any other size drops the file.
                                    if (tmpInfoDatas.getListCount() + idListCheckCount
                                            != tmpInfoDatas.getObjectIDList().size()
                                        || tmpInfoDatas.getListCount() + captureListCheckCount
                                            != tmpInfoDatas.getCaptureTimeList().size()) {
                                        if (DEBUG) { Log.e("ImageLinkThread", "GPSCaptureTimeList "
                                                + "List Count check error! "); }
                                        if (!gpsCheckListSize(logFileList)) {
                                            // Complete API request.
                                            mRequestManager.requestEnd();
                                        }
                                        return 0;
                                    }

                                    // Once every capture in range has arrived, the file is removed
                                    // from the list and analysed.
                                    if (tmpInfoDatas.getTotalNumber() ==
                                            tmpInfoDatas.getObjectIDList().size()) {

                                        //取得撮像が無い場合、次のファイルを対象にし、ログファイル取得処理へ戻す
                                        if (logFileList.size() == 0) {
                                            gpsSendResultMessage("GpsInfoComplete",
                                                                 mTotalFailedCount);
                                            // Complete API request.
                                            mRequestManager.requestEnd();
                                            return 0;
                                        } else {
                                            // The file is removed before analysis, so a later pass
                                            // works on the next entry.
                                            logFileList.remove(0);
                                            if (logFileList.size() == 0 && tmpInfoDatas.getTotalNumber() == 0) {
                                                if (mTotalTargetObects == 0) {
                                                    gpsSendResultMessage("GpsInfoComplete", -1);
                                                } else {
                                                    gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                                                }
                                                // Complete API request.
                                                mRequestManager.requestEnd();
                                                return 0;
                                            }
                                        }

                                        // GPS一括付加処理対象を作成し、GPS時間算出、データ払い出し開始
                                        if (mLogFileAnalizer.analizeExecute()) {
                                            // Analysis succeeded. The file's target objects are
                                            // added to the run total, and the per-file progress
                                            // starts from 0 with this file's object count as its
                                            // denominator. The flow then fetches the send
                                            // capability in case 24.
                                            mTotalTargetObects += mGpsInfoDataList.getObjectIDList().size();
                                            mGpsProgressStatus = 0;
                                            mLogFileAnalizer.setGpsTargetCount(mGpsInfoDataList.getObjectIDList().size());
                                            isMessageSendOnResponse = mMainHandler.sendEmptyMessage(24);
                                        } else {
                                            // Analysis failed. The info list is dropped so the
                                            // next file starts fresh, the file index moves forward
                                            // and progress is reported. The flow then returns to
                                            // case 23.
                                            mGpsInfoDataList = null;
                                            int progress = CmnUtil.getGpsfileIndex() + 1;
                                            gpsSendResultMessage("GpsInfoProgress",
                                                                  getPercentage(progress, mTotalTargetFiles));
                                            CmnUtil.setGpsfileIndex(progress);
                                            isMessageSendOnResponse = mMainHandler.sendEmptyMessage(23);
                                        }
                                    } else if (tmpInfoDatas.getTotalNumber() >
                                            tmpInfoDatas.getObjectIDList().size()) {
                                        // More captures remain, and the next case 23 pass resumes
                                        // at the count + 1.
                                        isMessageSendOnResponse = mMainHandler.sendEmptyMessage(
                                                23);
                                    } else {
                                        if (DEBUG) { Log.e("ImageLinkThread", "GPSCaptureTimeList "
                                                + "TotalNumber Over Flow! "); }
                                        // More entries than the reported total. The file is
                                        // dropped through gpsCheckListSize.
                                        isMessageSendOnResponse = gpsCheckListSize(logFileList);
                                    }
                                } else {
                                    if (DEBUG) {
                                        Log.e("ImageLinkThread", "GET_GPS_CAPTURE_TIME_LIST data Error!!");
                                    }
                                    isMessageSendOnResponse = gpsCheckListSize(logFileList);
                                }
                            } else if (!(result == -1 && response instanceof ImageLinkService.ActionFailReason
                                    && ((ImageLinkService.ActionFailReason)(response))
                                        .getActionStatus() == 804
                                    && ((ImageLinkService.ActionFailReason)(response))
                                        .getReason().equals("Write Protected"))) {
                                // ActionFailReason.
                                if (!gpsErrorProcess(response, "GET_GPS_CAPTURE_TIME_LIST",
                                                     23, CmnUtil.getGpsfileCount()) && !gpsCheckListSize(logFileList)) {
                                    // Because of short-circuit evaluation, gpsCheckListSize runs
                                    // only when gpsErrorProcess returns false. The request is
                                    // ended only when both return false.
                                    isMessageSendOnResponse = false;
                                } else {
                                    isMessageSendOnResponse = true;
                                }
                            } else {
                                // The write-protected response (action status 804, reason "Write
                                // Protected") is reported as a card lock error and ends the
                                // request below.
                                gpsSendResultMessage("GpsInfoCardLockError", result);
                            }
                            if (!isMessageSendOnResponse) {
                                // Complete API request.
                                mRequestManager.requestEnd();
                            }
                        }
                        return 0;
                    }
                };


                /* ImageLinkService : Get GPS capture time list. */
                retcode = request(31, param,
                        mGetGPSCaptureTimeListResponse);
                if (DEBUG) { Log.v("ImageLinkThread", "GET_GPS_CAPTURE_TIME_LIST.request"); }

                // When the capture time query cannot be sent, the flow moves on to the next file.
                if (retcode != 0) {
                    if (DEBUG) { Log.v("ImageLinkThread",
                            "GET_GPS_CAPTURE_TIME_LIST retcode = " + retcode); }
                    if (!gpsCheckListSize(logFileList)) {
                        // Complete API request.
                        mRequestManager.requestEnd();
                    }
                }
                break;
            }

            /* get GPS list recieve capability Command. */
            case 24:
                if (DEBUG) {
                    Log.v("ImageLinkThread", "GET_GPS_LIST_RECV_CAPABILITY");
                }

                if (cameraInfo.getStatus() != 1) {
                    if (DEBUG) {
                        Log.v("ImageLinkThread", "GET_GPS_LIST_RECV_CAPABILITY CameraStatus Not Run");
                    }
                    if (mTotalTargetObects == 0) {
                        gpsSendResultMessage("GpsInfoComplete", -1);
                    } else {
                        gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                    }
                    mRequestManager.requestEnd();
                    break;
                }

                if (mRequestManager.isCanceling()) {
                    if (DEBUG) { Log.v("ImageLinkThread", "GET_GPS_LIST_RECV_CAPABILITY Cancel!!"); }
                    if (mTotalTargetObects == 0) {
                        gpsSendResultMessage("GpsInfoComplete", -1);
                    } else {
                        gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                    }
                    mRequestManager.requestEnd();
                    break;
                }

                ImageLinkService.ResponseListener mGetGetGPSListReceiveCapabilityResponse =
                    new ImageLinkService.ResponseListener() {
                    @Override
                    public int onResponse(int result, Object response) {
                        if (mRequestManager.isCanceling()) {
                            if (DEBUG) { Log.v("ImageLinkThread",
                                    "GET_GPS_LIST_RECV_CAPABILITY Cancel!!"); }
                            if (mTotalTargetObects == 0) {
                                gpsSendResultMessage("GpsInfoComplete", -1);
                            } else {
                                gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                            }
                            mRequestManager.requestEnd();
                        } else {
                            if (result == 0) {
                                try {
                                    mCapability =
                                            Integer.parseInt((String)response);
                                    // The capability is capped at 10. It sets how many GPS entries
                                    // case 26 puts into each send.
                                    if (mCapability > 10) {
                                        mCapability = 10;
                                    }
                                } catch (Exception e) {
                                    gpsSendResultMessageWithPullStop("GpsInfoError", result);
                                }
                                // This message is posted after the try block, including when
                                // parsing failed.
                                mMainHandler.sendEmptyMessage(26);
                            } else {
                                // A failure result of -1 means nothing has been targeted yet.
                                // Otherwise it is the accumulated failure count.
                                int errcount = (mTotalTargetObects == 0) ? -1 : mTotalFailedCount;
                                if (!gpsErrorProcess(response, "GET_GPS_LIST_RECV_CAPABILITY",
                                                     24, errcount)) {
                                    // Complete API request.
                                    mRequestManager.requestEnd();
                                }
                            }
                        }
                        return 0;
                    }
                };

                /* ImageLinkService : Get GPS list recieve size. */
                retcode = request(32,
                        null, mGetGetGPSListReceiveCapabilityResponse);
                if (DEBUG) {
                    Log.v("ImageLinkThread", "GET_GPS_LIST_RECV_CAPABILITY.request");
                }

                if (retcode != 0) {
                    if (DEBUG) { Log.v("ImageLinkThread",
                            "IML_REQ_GET_GPS_LIST_RECV_CAPABILITY retcode = " + retcode); }
                    Object errRtn = new Object();
                    int errcount = (mTotalTargetObects == 0) ? -1 : mTotalFailedCount;
                    if (!gpsErrorProcess(errRtn, "GET_GPS_LIST_RECV_CAPABILITY", 24, errcount)) {
                        // Complete API request.
                        mRequestManager.requestEnd();
                    }
                }
                break;

            /* Get GPS NMEA list send Command. */
            case 26: {
                if (DEBUG) { Log.v("ImageLinkThread", "GPS_NMEA_LIST_SEND"); }

                if (cameraInfo.getStatus() != 1) {
                    if (DEBUG) {
                        Log.v("ImageLinkThread", "GPS_NMEA_LIST_SEND CameraStatus Not Run");
                    }
                    if (mTotalTargetObects == 0) {
                        gpsSendResultMessage("GpsInfoComplete", -1);
                    } else {
                        gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                    }
                    mRequestManager.requestEnd();
                    break;
                }

                if (mRequestManager.isCanceling()) {
                    if (DEBUG) { Log.v("ImageLinkThread", "GPS_NMEA_LIST_SEND Cancel1!!"); }
                    if (mTotalTargetObects == 0) {
                        gpsSendResultMessage("GpsInfoComplete", -1);
                    } else {
                        gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                    }
                    // Complete API request.
                    mRequestManager.requestEnd();
                    break;
                }

                // Both lists are consumed from the front, at most mCapability entries per pass.
                // Example: 23 IDs with a capability of 10 go out as 10, 10 and 3 over three
                // passes. The listener keeps reposting 26 while IDs remain.
                final ArrayList<String> objectIDList = mLogFileAnalizer
                                                        .getGpsInfoDataList()
                                                        .getObjectIDList();
                final ArrayList<String> nmeaList = mLogFileAnalizer
                                                        .getGpsInfoDataList()
                                                        .getNmeaList();
                int sampleCount;
                if (mCapability < objectIDList.size()) {
                    sampleCount = mCapability;
                } else {
                    sampleCount = objectIDList.size();
                }
                final ImageLinkService.GPSInformation param[] =
                    new ImageLinkService.GPSInformation[sampleCount];
                for (int i = 0; i < sampleCount; i++) {
                    // Each object ID is paired with the NMEA entry at the same position, so both
                    // lists must be removed from together.
                    final String tmpObjectId = objectIDList
                                                .remove(0);
                    final String tmpNmea = nmeaList
                                                .remove(0);
                    param[i] =
                        new ImageLinkService.GPSInformation(Integer.valueOf(tmpObjectId), tmpNmea);
                }

                ImageLinkService.ResponseListener mSetGPSListActivityResponse =
                    new ImageLinkService.ResponseListener() {
                    @Override
                    public int onResponse(int result, Object response) {

                        if (mRequestManager.isCanceling()) {
                            if (DEBUG) { Log.v("ImageLinkThread", "GPS_NMEA_LIST_SEND Cancel!!"); }
                            if (mTotalTargetObects == 0) {
                                gpsSendResultMessage("GpsInfoComplete", -1);
                            } else {
                                gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                            }
                            // Complete API request.
                            mRequestManager.requestEnd();
                        } else {
                            boolean isMessageSendOnResponse = false;
                            // The send-status flag is cleared on every response. It is set again
                            // only when a send is accepted.
                            CmnUtil.setGpsListSendStatus(false);
                            if (result == 0) {
                                final String data = (String) response;
                                if (DEBUG) { Log.v("ImageLinkThread", "GPSList data: " + data); }
                                try {
                                    // The reply is the number of objects in this batch that
                                    // failed, added to the run's failure total.
                                    mTotalFailedCount += Integer.parseInt(data);
                                } catch (Exception e) {
                                    if (DEBUG) { Log.e("ImageLinkThread", "GPSList " + e.getMessage()); }
                                    gpsSendResultMessageWithPullStop("GpsInfoError",
                                            result);
                                    isMessageSendOnResponse = true;
                                }
                                if (DEBUG) { Log.v("ImageLinkThread",
                                        "GPSList mTotalFailedCount: " + mTotalFailedCount); }
                                // IDs left in the list mean more batches for the same file.
                                if (objectIDList.size() > 0) {
                                    if (mRequestManager.isCanceling()) {
                                        if (DEBUG) { Log.v("ImageLinkThread",
                                                "GPS_NMEA_LIST_SEND Cancel2!!"); }
                                        gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                                        // Complete API request.
                                        mRequestManager.requestEnd();
                                        return 0;
                                    } else {
                                        // This guard keeps the progress division below from
                                        // running with a zero file count or a zero target count.
                                        if (mTotalTargetFiles != 0 && mLogFileAnalizer.getGpsTargetCount() != 0) {
                                            if (DEBUG) {
                                                Log.v("ImageLinkThread", "GPS_LIST_SEND Progress GpsfileIndex = "
                                                        + CmnUtil.getGpsfileIndex());
                                            }
                                            if (DEBUG) {
                                                Log.v("ImageLinkThread", "GPS_LIST_SEND Progress TotalTargetFiles = "
                                                        + mTotalTargetFiles);
                                            }
                                            if (DEBUG) {
                                                Log.v("ImageLinkThread", "GPS_LIST_SEND Progress gpsIDList.size() = "
                                                        + objectIDList.size());
                                            }
                                            if (DEBUG) {
                                                Log.v("ImageLinkThread", "GPS_LIST_SEND Progress GpsTargetCount = "
                                                        + mLogFileAnalizer.getGpsTargetCount());
                                            }
                                            if (DEBUG) {
                                                Log.v("ImageLinkThread", "GPS_LIST_SEND Progress sampleCount = "
                                                        + sampleCount);
                                            }
                                            // Progress is the percentage for the files already
                                            // finished, plus the finished share of the current
                                            // file. Example: 4 files, target count 40, two batches
                                            // of 10 sent gives mGpsProgressStatus 20 and
                                            // GpsIndexStatus 50.0. That adds half of
                                            // getPercentage(1, 4) to getPercentage(index, 4).
                                            int gpsProgress = getPercentage(CmnUtil.getGpsfileIndex(), mTotalTargetFiles);
                                            mGpsProgressStatus += sampleCount;
                                            double GpsIndexStatus = (double)mGpsProgressStatus / (double)(mLogFileAnalizer.getGpsTargetCount()) * (double)(100);
                                            double fileProgress = (double)(getPercentage(1, mTotalTargetFiles)) * GpsIndexStatus / (double)(100);
                                            gpsProgress += (int) fileProgress;
                                            if (DEBUG) { Log.v("ImageLinkThread", "GPS_LIST_SEND Progress gpsProgress = " + gpsProgress); }
                                            if (DEBUG) { Log.v("ImageLinkThread", "GPS_LIST_SEND Progress mGpsProgressStatus = " + mGpsProgressStatus); }
                                            if (DEBUG) { Log.v("ImageLinkThread", "GPS_LIST_SEND Progress gpsIndexStatus = " + GpsIndexStatus); }
                                            gpsSendResultMessage("GpsInfoProgress", gpsProgress);
                                        } else {
                                            gpsSendResultMessage("GpsInfoProgress", 0);
                                        }

                                        // The next batch goes out from the same lists, which have
                                        // already been shortened.
                                        mMainHandler.sendEmptyMessage(26);
                                        isMessageSendOnResponse = true;
                                    }
                                } else if (ImageLinkUtil
                                                .getGpsLogFilePathList().size() > 0) {
                                    // 次のログファイルが有るが、中身が0個の場合
                                    if (DEBUG) { Log.v("ImageLinkThread",
                                            "GPSList onResponse NextLog: "
                                                    + mTotalFailedCount); }
                                    // The current file is finished and another log file remains.
                                    // The file index moves forward, the info list is dropped, and
                                    // the flow returns to case 23.
                                    if (mRequestManager.isCanceling()) {
                                        if (DEBUG) { Log.v("ImageLinkThread",
                                                "GPS_NMEA_LIST_SEND Cancel3!!"); }
                                        gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                                    } else {
                                        int progress = CmnUtil.getGpsfileIndex() + 1;
                                        gpsSendResultMessage("GpsInfoProgress", getPercentage(progress, mTotalTargetFiles));
                                        CmnUtil.setGpsfileIndex(progress);

                                        mGpsInfoDataList = null;
                                        mMainHandler.sendEmptyMessage(23);
                                        isMessageSendOnResponse = true;
                                    }
                                } else {
                                    // 全て完了
                                    if (DEBUG) { Log.v("ImageLinkThread","GPSList onResponse Complete: " + mTotalFailedCount); }
                                    // No IDs remain and no log file is left, so the run finishes
                                    // and the request is ended below.
                                    gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                                }
                            } else if (!(result == -1
                                    && response instanceof ImageLinkService.ActionFailReason
                                    && ((ImageLinkService.ActionFailReason)(response))
                                        .getActionStatus() == 804
                                    && ((ImageLinkService.ActionFailReason)(response))
                                        .getReason().equals("Write Protected"))) {
                                // エラーレスポンスの場合
                                gpsErrorProcess(response, "GPS_NMEA_LIST_SEND",
                                                26, CmnUtil.getGpsfileCount());
                                // After a failed send the remaining batches of this file are
                                // dropped, and the flow moves to the next file if one is left.
                                if (ImageLinkUtil.getGpsLogFilePathList().size() > 0) {
                                    // 次のログファイルが有る場合
                                    if (DEBUG) { Log.v("ImageLinkThread", "GPSList onResponse NextLog: "
                                            + mTotalFailedCount); }
                                    if (mRequestManager.isCanceling()) {
                                        if (DEBUG) {
                                            Log.v("ImageLinkThread", "GPS_NMEA_LIST_SEND Cancel3!!");
                                        }
                                        gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                                    } else {
                                        int progress = CmnUtil.getGpsfileIndex() + 1;
                                        gpsSendResultMessage("GpsInfoProgress", getPercentage(progress, mTotalTargetFiles));
                                        CmnUtil.setGpsfileIndex(progress);

                                        mGpsInfoDataList = null;
                                        mMainHandler.sendEmptyMessage(23);
                                        isMessageSendOnResponse = true;
                                    }
                                } else {
                                    // 全て完了
                                    if (DEBUG) { Log.v("ImageLinkThread", "GPSList onResponse Complete: " + mTotalFailedCount); }
                                    gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                                }
                            } else {
                                // A write-protected card ends the run with a card lock error.
                                gpsSendResultMessage("GpsInfoCardLockError", result);
                            }
                            if (!isMessageSendOnResponse) {
                                // Complete API request.
                                mRequestManager.requestEnd();
                            }
                        }
                        return 0;
                    }
                };

                // ImageLinkService : Set GPS list.
                retcode = request(33,
                        param, mSetGPSListActivityResponse);
                if (DEBUG) { Log.v("ImageLinkThread", "GPS_NMEA_LIST_SEND.request retcode = " + retcode); }

                // When the batch cannot be sent, the flow moves to the next file or finishes. Only
                // the finishing path ends the request, because case 23 carries it on.
                if (retcode != 0) {
                    if (ImageLinkUtil.getGpsLogFilePathList().size() > 0) {
                        // 次のログファイルが有る場合
                        int progress = CmnUtil.getGpsfileIndex() + 1;
                        gpsSendResultMessage("GpsInfoProgress", getPercentage(progress, mTotalTargetFiles));
                        CmnUtil.setGpsfileIndex(progress);

                        mGpsInfoDataList = null;
                        mMainHandler.sendEmptyMessage(23);
                    } else {
                        // 全て完了
                        gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
                        // Complete API request.
                        mRequestManager.requestEnd();
                    }

                } else {
                    // Set only when the send was accepted. Every response clears it.
                    CmnUtil.setGpsListSendStatus(true);
                }
                break;
            }

            /* Prepare GPS Clear Command. */
            case 31:
                // Prepares a clear run: the failure count starts at 0, and the number of objects
                // to clear, 0 when there is no list, becomes the progress denominator.
                mTotalFailedCount = 0;
                if (ImageLinkUtil.getGpsInfoClearObjIDList() == null) {
                    mTotalTargetFiles = 0;
                } else {
                    mTotalTargetFiles = ImageLinkUtil.getGpsInfoClearObjIDList().size();
                }

                mMainHandler.sendEmptyMessage(33);
                break;

            /* Set GPS Clear Command. */
            case 33: {
                if (DEBUG) { Log.v("ImageLinkThread", "SET_GPS_LIST_CLEAR"); }

                final ArrayList<Integer> clearObjIDList = new ArrayList<Integer>();

                if (DEBUG) {
                    Log.v("ImageLinkThread", "SET_GPS_LIST_CLEAR 1.isCanceling = "
                            + mRequestManager.isCanceling());
                }

                // Cancellation is checked before each object is cleared.
                if (mRequestManager.isCanceling()) {
                    gpsClearResultMessage("GpsInfoCancel", 23, 0);
                    // Complete API request.
                    mRequestManager.requestEnd();
                    break;
                }

                if (ImageLinkUtil.getGpsInfoClearObjIDList() != null) {

                    final ArrayList<Integer> gpsObjIdList = ImageLinkUtil.
                                                               getGpsInfoClearObjIDList();
                    int sampleCount = 0;
                    // At most one object ID is sent per request, so an empty list sends an empty
                    // array and a longer list is worked through one ID per pass.
                    if (1 < gpsObjIdList.size()) {
                        sampleCount = 1;
                    } else {
                        sampleCount = gpsObjIdList.size();
                    }
                    final int param[] = new int[sampleCount];
                    // Holds the last ID taken from the list. It is captured for the listener and
                    // the failure path.
                    long delObjID = 0;
                    int tmpObjId = 0;
                    if (DEBUG) { Log.v("ImageLinkThread", "GPSClearList sampleCount: " + sampleCount); }
                    for (int i = 0; i < sampleCount; i++) {
                        tmpObjId = gpsObjIdList.remove(0);
                        delObjID = tmpObjId;
                        if (DEBUG) { Log.v("ImageLinkThread", "GPSClearList param-OBJECTID: " + tmpObjId); }
                        param[i] = tmpObjId;
                    }

                    final long deleteId = delObjID;

                    ImageLinkService.ResponseListener mSetGPSClearListActivityResponse = new ImageLinkService.ResponseListener() {
                        @Override
                        public int onResponse(int result, Object response) {
                            if (DEBUG) { Log.v("ImageLinkThread", "SET_GPS_LIST_CLEAR ObjectId = " + deleteId); }
                            CmnUtil.setClearGpsImaObjId(deleteId);
                            // Defaults to 1, so any response that is not a parsed success counts
                            // as one failure.
                            int failedCount = 1;
                            int progress = CmnUtil.getGpsfileIndex() + 1;
                            if (result == 0) {
                                final String data = (String) response;
                                if (DEBUG) { Log.v("ImageLinkThread", "GPSClearList data: " + data); }
                                if (DEBUG) { Log.v("ImageLinkThread", "GPSClearList ClearGpsCount: " + CmnUtil.getClearGpsCount()); }
                                try {
                                    // The reply is the number of failures for this object.
                                    failedCount = Integer.parseInt(data);
                                    mTotalFailedCount += failedCount;
                                    if (DEBUG) { Log.v("ImageLinkThread", "GPSClearList mTotalFailedCount: " + mTotalFailedCount); }
                                } catch (Exception e) {
                                    if (DEBUG) { Log.e("ImageLinkThread", "GPSClearList " + e.getMessage()); }
                                    // An unparsable reply reports progress and then completes the
                                    // run with -1.
                                    gpsClearResultMessage("GpsInfoProgress", getPercentage(progress, mTotalTargetFiles), failedCount);
                                    gpsClearResultMessage("GpsInfoComplete", 0, -1);
                                    // Complete API request.
                                    mRequestManager.requestEnd();
                                    return 0;
                                }
                            } else {
                                mTotalFailedCount++;
                            }
                            boolean isCardLockStatus = false;
                            // The same write-protected test as in the GPS send steps.
                            if (result == -1 && response instanceof ImageLinkService.ActionFailReason
                                    && ((ImageLinkService.ActionFailReason)(response)).getActionStatus() == 804
                                    && ((ImageLinkService.ActionFailReason)(response)).getReason().equals("Write Protected")) {
                                isCardLockStatus = true;
                            }

                            if (!isCardLockStatus) {
                                gpsClearResultMessage("GpsInfoProgress", getPercentage(progress, mTotalTargetFiles), failedCount);
                                // Objects remain. The index moves forward, and the next object is
                                // cleared through case 33 unless a cancel is pending.
                                if (ImageLinkUtil.getGpsInfoClearObjIDList().size() > 0) {
                                    CmnUtil.setGpsfileIndex(progress);

                                    if (DEBUG) { Log.v("ImageLinkThread",
                                                   "SET_GPS_LIST_CLEAR 3.PullCancel1 = "
                                                   + mRequestManager.isCanceling()); }
                                    if (mRequestManager.isCanceling()) {
                                        gpsClearResultMessage("GpsInfoCancel", 23, 0);
                                        // Complete API request.
                                        mRequestManager.requestEnd();
                                    } else {
                                        mMainHandler.sendEmptyMessage(33);
                                    }
                                } else {
                                    // The last object was handled, and the run completes with the
                                    // accumulated failure count.
                                    gpsClearResultMessage("GpsInfoComplete", mTotalFailedCount, failedCount);
                                    // Complete API request.
                                    mRequestManager.requestEnd();
                                }
                            } else {
                                gpsClearResultMessage("GpsInfoCardLockError", -1, failedCount);
                                // Complete API request.
                                mRequestManager.requestEnd();
                            }
                            return 0;
                        }
                    };

                    // ImageLinkService : Delete GPS list.
                    retcode = request(35,
                            param, mSetGPSClearListActivityResponse);
                    if (DEBUG) { Log.v("ImageLinkThread", "SET_GPS_LIST_CLEAR.request retcode = " + retcode); }
                    if (DEBUG) { Log.v("ImageLinkThread", "SET_GPS_LIST_CLEAR ClearGpsCount: " + CmnUtil.getClearGpsCount()); }
                    // The cleared object ID is recorded before error handling, the same as when a
                    // response arrives.
                    if (retcode != 0) {
                        Object errRtn = new Object();
                        CmnUtil.setClearGpsImaObjId(deleteId);
                        if (!gpsErrorProcess(errRtn, "SET_GPS_LIST_CLEAR", 33, CmnUtil.getClearGpsCount())) {
                            // Complete API request.
                            mRequestManager.requestEnd();
                        }
                    }
                } else {
                    // Without a clear list, the run ends with an error result of -1.
                    if (DEBUG) {
                        Log.e("ImageLinkThread", "GPSClearList ClearObjIDList Null!!");
                    }
                    gpsClearResultMessage("GpsInfoError", -1, -1);
                    // Complete API request.
                    mRequestManager.requestEnd();
                }
                break;
            }

            /* Cancel Action Command. */
            case 40:
                if (DEBUG) { Log.v("ImageLinkThread", "CANCEL_ACTION_REQUEST"); }
                setImlReqCancel();
                break;

            /* Get Camera can get image Command. */
            case 42:
                if (DEBUG) {
                    Log.v("ImageLinkThread", "IML_REQ_GET_OBJ_ID_LIST (Request Count Only For GPS)");
                }

                /* ImageLinkService : Set ID Type List. */
                reqobjid = new ImageLinkService.RequestObjectID(
                        1,
                        1,
                        255);

                mGetObjIDListResponse = new ImageLinkService.ResponseListener() {
                    @Override
                    public int onResponse(int result, Object response) {
                        // Stays 0 on a failed query, which ends the GPS run the same way as a
                        // camera with no objects.
                        int totalNum = 0;
                        if (result == 0) {
                            ImageLinkService.RetObjectIDList retIDTypeList = (ImageLinkService.RetObjectIDList) response;
                            if (DEBUG) { Log.v("ImageLinkThread", "(For GPS)IML_REQ_GET_OBJ_ID_LIST"
                                    + ".pullImageCount = " + retIDTypeList.getTotalNumber()); }
                            totalNum = retIDTypeList.getTotalNumber();
                        }
                        gpsSendResultMessage("GpsInfoObejctCount", totalNum);

                        // The camera time is fetched only when the camera reports at least one
                        // object.
                        if (totalNum > 0) {
                            mMainHandler.sendEmptyMessage(22);
                        } else {
                            mRequestManager.requestEnd();
                        }

                        return 0;
                    }
                };

                /* ImageLinkService : Get Object ID Type List. */
                retcode = request(19,
                        reqobjid, mGetObjIDListResponse);
                // Only a failed send ends the request here.
                if (retcode != 0) {
                    // Complete API request.
                    mRequestManager.requestEnd();
                }
                if (DEBUG) { Log.v("ImageLinkThread", "IML_REQ_GET_OBJ_ID_LIST.request (Request Count Only For GPS)"); }
                break;

            /* Set Disconnect State Status Message. */
            case 50:
                if (DEBUG) {
                    Log.v("ImageLinkThread", "SET_DISCONNECT_STATUS mPullUsecase = " + mPullUsecase);
                }

                setDisconnectStatus(msg);
                break;

            /* Set Disconnect Usecase Status */
            case 51:
                if (DEBUG) { Log.v("ImageLinkThread", "SET_DISCONNECT_USECASE"); }
                if (DEBUG) { Log.v("ImageLinkThread", "SET_DISCONNECT_USECASE arg1 = " + msg.arg1); }

                setDisconnectUsecase(msg);
                break;

            /* Set Remote Capture Usecase Status Message. */
            case 100:
                if (DEBUG) { Log.v("ImageLinkThread", "SET_REMOTE_CAPTURE_USECASE"); }

                setRemoteCaptureUsecase(msg);
                break;

            /* Invoke next request. */
            case 52:
                if (DEBUG) { Log.v("ImageLinkThread", "INVOKE_NEXT_REQUEST mPullUsecase"); }
                mRequestManager.invokeNextRequest();
                break;

            /* Cancel requests.  */
            case 53:
                if (DEBUG) { Log.v("ImageLinkThread", "CANCEL_REQUEST"); }
                mRequestManager.cancelRequests();
                break;

            /* Push request command. */
            case 54:
                if (DEBUG) { Log.v("ImageLinkThread", "PUSH_REQUEST_COMMAND"); }
                // Only a RequestCommand is queued. Anything else is dropped, and the error is
                // logged only in debug builds.
                if (msg.obj instanceof RequestCommand) {
                    RequestCommand command = (RequestCommand) msg.obj;
                    mRequestManager.request(command);
                } else {
                    if (DEBUG) {
                        Log.e("ImageLinkThread", "PUSH_REQUEST_COMMAND : type of msg.obj is invalid.");
                    }
                }
                break;

            /* Data Request Command. */
            case 4:
            // Cases 4, 8 and 9 are all passed to dataRequestMessageProc, which reads msg.what
            // itself.
            case 8:
            case 9:
                dataRequestMessageProc(msg);
                break;

            // Unknown commands are ignored, and requestEnd is not called for them.
            default:
                break;
            }
        }
    }
}
