package jp.co.fenrovex.ic.camcomapp.cw.service;

import android.app.Service;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.fenrovex.android.imagelink.ImageLinkService;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataDefine;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataManager;
import jp.co.fenrovex.ic.camcomapp.cw.data.ImageObject;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PullEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;

/**
 * Service that pulls one image object from the camera through ImageLinkService, one block at a
 * time. Each response schedules the next block by sending message 7 to the main handler. The
 * transfer state is kept in static fields, so only one pull can be in progress.
 */
public class ImageLinkThread extends Service {
    /** デバッグログ出力  true:する , false：しない */
    private static final Boolean DEBUG = CmnUtil.getLogStatus();

    /** メインハンドラー */
    private Handler mMainHandler;
    /**
     * Read when deciding whether a MOV movie can be stored.
     */
    private Context mContext;

    // メンバ変数
    /** データマネージャ */
    private static DataManager mDataMag = DataManager.getInstance();

    /**
     * The last block received. It is set to null whenever a transfer ends or is cancelled.
     */
    private ImageLinkService.RetObjectData mRetObjData;

    /** プルオフセット */
    private static int mOffset;
    /** キャプチャ日時 */
    private static Date mCaptureDate;
    /**　画像出力ストリーム */
    private static OutputStream mOutputStream;
    /** プル画像ファイルパス */
    private static String mFileNm;
    /** プルラージ画像ファイルパス */
    private static String mLargeNm;
    /** プルプレビューファイルパス */
    private static String mPreNm;
    /** プレビューフラグ */
    private static boolean mIsPreviewGetting;
    /** リサイズ種別 */
    private static int mResizeType;
    /** オブジェクトID */
    private static long mObjectId;
    /** 画像ファイル */
    private static File mFile;

    /** リクエスト実行クラス */
    private static RequestManager mRequestManager = new RequestManager();
    /** 取得方法保持ワーク */
    private static boolean mTransCodeFlag = false;

    /** プルイベントの通知制御 */
    private static PullEventNotifier pullEvent = PullEventNotifier.getInstance();
    /** カメラの情報 */
    private static CameraInfo cameraInfo = CameraInfo.getInstance();

    /**
     * @brief オブジェクトデータを取得します。<br>
     *        画像のオブジェクトデータを順次取得。<br>
     *        オブジェクトデータを受信する度に、本処理を繰り返し実行します。<br>
     * @param [in] msg : メッセージ
     */
    private void getObjData(Message msg) {
        // Handles both the first request for an object and every follow-up message 7. The transfer
        // state between calls lives in the static fields.
        if (DEBUG) {
            Log.v("ImageLinkThread", "getObjData(Message)");
        }
        // カメラの接続状態を確認
        if (cameraInfo.getStatus() == 0) {
            // ファイルダウンロード終了設定
            setSettlementObjectData();
            ImageLinkStub.requestImageError(mRequestManager.getCurrentRequest(),
                    mIsPreviewGetting, "PullCancel", -1, mObjectId);
            // リクエスト終了
            mRequestManager.requestEnd();
        } else {
            // オブジェクトデータ取得
            ImageObject objData = mDataMag.getImageObjectMultiSearch(mObjectId);
            // The object is no longer known to the data manager, so the pull ends as cancelled
            // with the offset and data cleared.
            if (objData == null) {
                // ファイルダウンロード終了設定
                setSettlementObjectData();
                CmnUtil.setPullSingleFlag(true);
                mRetObjData = null;
                mOffset = 0;
                ImageLinkStub.requestImageError(
                        mRequestManager.getCurrentRequest(), mIsPreviewGetting,
                        "PullCancel", -1, mObjectId);
                // リクエスト終了
                mRequestManager.requestEnd();
            } else {
                int objtype = objData.getDataType();
                String errMsg = null;

                if (DEBUG) {
                    Log.v("ImageLinkThread", "GET_OBJDATA : objid =" + mObjectId);
                }
                // A cancel raised before the first request stops the pull without contacting the
                // camera.
                if (mRequestManager.isCanceling()) {
                    CmnUtil.setPullSave(false);
                    // ファイルダウンロード終了設定
                    setSettlementObjectData();
                    mRetObjData = null;
                    mOffset = 0;

                    if (DEBUG) {
                        Log.v("ImageLinkThread", "GET_OBJDATA キャンセル処理１");
                    }

                    // Message 5 carries the resize type in arg1 for a preview and 0 for an
                    // original. arg2 carries the object id narrowed to int, as the request itself
                    // does. Message 40 is used instead while transcoding.
                    Message endmsg = Message.obtain();
                    // トランスコード以外の場合
                    if (!mTransCodeFlag) {
                        endmsg.what = 5;
                        if(mIsPreviewGetting){
                            endmsg.arg1 = mResizeType;
                        }else{
                            endmsg.arg1 = 0;
                        }
                        endmsg.arg2 = (int)mObjectId;
                    }
                    // トランスコード取得の場合
                    else {
                        endmsg.what = 40;
                    }
                    mMainHandler.sendMessage(endmsg);
                } else {
                    // リサイズ種別
                    int resize = mResizeType;
                    // The resize value passed as a long and the transcode type are always 0 for
                    // this request.
                    long lresize = 0;

                    // The offset of the block to ask for. It is 0 on the first call, after a
                    // resize fallback and on every transcode poll. Otherwise it is the byte count
                    // reached by the previous block.
                    int offset = msg.arg1;
                    long tcodetype = 0;

                    // 静止画の場合
                    if (objtype == 1 || objtype == 5) {
                        // Types 1 and 5 are both requested from the camera as type 1.
                        objtype = 1;
                    }
                    // 動画の場合
                    else if ((objtype == 2) &&
                            !mIsPreviewGetting) {
                        // Movies are fetched only as originals, and only if the device can store
                        // MOV.
                        if (CmnUtil.isMOVAvailable(mContext)) {
                            objtype = 2;
                        }
                        else {
                            errMsg = "NoSave";
                        }
                    }
                    else if ((objtype == 128) &&
                            !mIsPreviewGetting) {
                        // Type 128 is fetched only as an original, and only if MP4 is available
                        // for this camera.
                        if (CmnUtil.isMP4Available(cameraInfo)) {
                            objtype = 128;
                        }
                        else {
                            errMsg = "NoSave";
                        }
                    }
                    // 未対応 ファイルの場合
                    else {
                        // Reached for unknown types, and also for types 2 and 128 during a
                        // preview, because the movie branches above require that no preview is
                        // being fetched.
                        switch (objtype) {
                            // トランスコード対応ファイルの場合
                        case 2:
                        case 16:
                        case 64:
                        case 128:
                            // 変換失敗
                            errMsg = "ConvertFail";
                            break;
                            // その他のファイルの場合
                        default:
                            // 保存先なし
                            errMsg = "NoSave";
                            break;
                        }
                        // オリジナルサムネイルの確認
                        if (objData != null) {
                            String path = objData.getThumOriginalPath();
                            // A non-empty original thumbnail path replaces the error text, so
                            // requestImageError receives the path instead of ConvertFail or
                            // NoSave.
                            if (!path.equals("")) {
                                // 原寸サムネイル保存処理
                                errMsg = path;
                            }
                        }
                    }

                    // Any error found while mapping the type ends the request without asking the
                    // camera for data.
                    if (errMsg != null) {
                        ImageLinkStub.requestImageError(
                                mRequestManager.getCurrentRequest(),
                                mIsPreviewGetting, errMsg, -1, mObjectId);
                        // ファイルダウンロード終了設定
                        setSettlementObjectData();
                        mRetObjData = null;
                        mOffset = 0;
                        mCaptureDate = null;
                        // リクエスト終了
                        mRequestManager.requestEnd();
                    } else {

                        // オブジェクトデータ取得設定
                        ImageLinkService.RequestObjectInformation objdata = new ImageLinkService.RequestObjectInformation(
                                (int)mObjectId, objtype, resize, lresize,
                                offset, tcodetype);

                        // Runs once per received block. Each successful block either queues the
                        // next request through message 7 or finishes the object.
                        ImageLinkService.ResponseListener mGetObjDataResponse = new ImageLinkService.ResponseListener() {
                            public int onResponse(int result, Object object) {
                                // ライブラリから応答を受信する。
                                int objectType = objData.getDataType();
                                boolean sendMsgFlag = false;

                                // カメラの接続状態を確認
                                if (cameraInfo.getStatus() == 0) {
                                    ImageLinkStub.requestImageError(
                                            mRequestManager.getCurrentRequest(),
                                            mIsPreviewGetting,
                                            "PullCancel", -1, mObjectId);
                                    // リクエスト終了
                                    mRequestManager.requestEnd();
                                    return 0;
                                }
                                if (DEBUG) {
                                    Log.v("ImageLinkThread", "GET_OBJDATA データ取得");
                                }
                                if (result == -1) {
                                    if (DEBUG) {
                                        Log.e("ImageLinkThread", "GET_OBJDATA result = IML_FAIL!");
                                    }
                                    boolean displayFlag = false;
                                    // Not Supported対応
                                    if (object instanceof ImageLinkService.ActionFailReason) {
                                        ImageLinkService.ActionFailReason actionFailReason = (ImageLinkService.ActionFailReason) object;
                                        // Each case needs both the status code and the exact
                                        // reason text. Any other failure falls through to the
                                        // resize fallback or the generic NoSave handling.
                                        if (actionFailReason.getActionStatus() == 807
                                                && actionFailReason.getReason().equals(
                                                        "Not Supported Object Format")) {
                                            // Not Supportedメッセージ設定
                                            ImageLinkStub
                                                    .requestImageError(
                                                            mRequestManager
                                                                    .getCurrentRequest(),
                                                            mIsPreviewGetting,
                                                            "NotSupportedError",
                                                            -1, mObjectId);
                                            displayFlag = true;
                                        } else if (actionFailReason.getActionStatus() == 804
                                                && actionFailReason.getReason().equals(
                                                        "Write Protected")) {
                                            // カメラSDカードロック中メッセージ
                                            ImageLinkStub
                                                    .requestImageError(
                                                            mRequestManager
                                                                    .getCurrentRequest(),
                                                            mIsPreviewGetting,
                                                            "CardLockError",
                                                            -1, mObjectId);
                                            displayFlag = true;
                                        } else if (actionFailReason.getActionStatus() == 803
                                                && actionFailReason.getReason().equals(
                                                        "Not Enough Storage")) {
                                            // カメラSDカード容量不足メッセージ
                                            ImageLinkStub
                                                    .requestImageError(
                                                            mRequestManager
                                                                    .getCurrentRequest(),
                                                            mIsPreviewGetting,
                                                            "NotEnoughCameraStorageError",
                                                            -1, mObjectId);
                                            displayFlag = true;
                                        }
                                    }
                                    // These three camera-side failures end the pull at once, with
                                    // no resize fallback.
                                    if (displayFlag) {
                                        // ファイルダウンロード終了設定
                                        setSettlementObjectData();
                                        // オブジェクトデータ初期化
                                        mRetObjData = null;
                                        // オフセットクリア
                                        mOffset = 0;
                                        // リクエスト終了
                                        mRequestManager.requestEnd();
                                        return 0;
                                    }
                                    // リサイズ取得の判定
                                    if ((mResizeType != 0)
                                            && ((objectType == 1) || (objectType == 5))) {
                                        // ラージ以外を初期化
                                        mResizeType = 0;
                                        if (DEBUG) {
                                            Log.v("ImageLinkThread",
                                                    "GET_OBJDATA ラージサムネイル取得失敗");
                                        }
                                        // リサイズ種別を戻して再取得
                                        Message msg = Message.obtain();
                                        msg.what = 7;
                                        msg.arg1 = 0;
                                        mMainHandler.sendMessage(msg);
                                    } else {
                                        if (DEBUG) {
                                            Log.v("ImageLinkThread",
                                                    "GET_OBJDATA 取得画像エラー処理");
                                        }
                                        // エラー画像表示
                                        ImageLinkStub.requestImageError(
                                                mRequestManager
                                                        .getCurrentRequest(),
                                                mIsPreviewGetting,
                                                "NoSave", -1,
                                                mObjectId);
                                        // ファイルダウンロード終了設定
                                        setSettlementObjectData();
                                        // オブジェクトデータ初期化
                                        mRetObjData = null;
                                        // オフセットクリア
                                        mOffset = 0;
                                        // リクエスト終了
                                        mRequestManager.requestEnd();
                                        // This is the only place the listener returns -1: a failed
                                        // block that cannot be retried with another resize type.
                                        return -1;
                                    }

                                    return 0;
                                }
                                // オブジェクトデータ受信
                                ImageLinkStub.requestImage(object);
                                // データを保存する。
                                if (object instanceof ImageLinkService.RetObjectData) {
                                    mRetObjData = (ImageLinkService.RetObjectData) object;
                                    // objStatus 0 means this block carries original bytes to
                                    // write. Any other value means a transcode progress report.
                                    // The flag is recomputed for every block and decides whether a
                                    // cancel sends message 5 or 40.
                                    if (mRetObjData.getObjStatus() == 0) {
                                        // 0 取得処理: オリジナルを取得
                                        mTransCodeFlag = false;
                                    } else {
                                        // 1 取得処理: トランスコードを取得
                                        mTransCodeFlag = true;
                                    }

                                    if (mRequestManager.isCanceling()) {
                                        CmnUtil.setPullSave(false);
                                        // ファイルダウンロード終了設定
                                        setSettlementObjectData();
                                        // オブジェクトデータ初期化
                                        mRetObjData = null;
                                        // オフセットクリア
                                        mOffset = 0;

                                        if (DEBUG) {
                                            Log.v("ImageLinkThread",
                                                    "GET_OBJDATA キャンセル処理２");
                                        }

                                        Message endmsg = Message.obtain();
                                        // トランスコード以外の場合
                                        if (!mTransCodeFlag) {
                                            endmsg.what = 5;
                                            if(mIsPreviewGetting){
                                                endmsg.arg1 = mResizeType;
                                            }else{
                                                endmsg.arg1 = 0;
                                            }
                                            endmsg.arg2 = (int)mObjectId;
                                        }
                                        // トランスコード取得の場合
                                        else {
                                            endmsg.what = 40;
                                        }
                                        mMainHandler.sendMessage(endmsg);
                                        return 0;
                                    }

                                    // 取得方法によって処理を変える
                                    // 取得処理: オリジナルを取得
                                    if (!mTransCodeFlag) {
                                        if (DEBUG) {
                                            // 受信サイズ
                                            Log.v("ImageLinkThread",
                                                    "GET_OBJDATA : 受信データサイズ  = "
                                                            + mRetObjData.getSendSize());
                                        }
                                        mTransCodeFlag = false;

                                        // 画像が最初のブロックかチェック
                                        if (mFile == null) {
                                            if (!mIsPreviewGetting) {
                                                // プルステータス設定
                                                pullEvent
                                                        .setProgressStatus(
                                                                0,
                                                                false,
                                                                0);
                                            }
                                            // 撮影日時の書式
                                            SimpleDateFormat sdf = new SimpleDateFormat(
                                                    "yyyyMMdd'_'HHmmss");
                                            // 日付変換
                                            try {
                                                mCaptureDate = sdf
                                                        .parse(objData
                                                                .getPictureDate());
                                            } catch (ParseException e) {
                                                // A date that cannot be parsed ends the pull before
                                                // any file is opened.
                                                e.printStackTrace();
                                                // IOエラーメッセージ
                                                ImageLinkStub
                                                        .requestImageError(
                                                                mRequestManager
                                                                        .getCurrentRequest(),
                                                                mIsPreviewGetting,
                                                                "NoSave",
                                                                -1, mObjectId);
                                                mRetObjData = null;
                                                // オフセットクリア
                                                mOffset = 0;
                                                // リクエスト終了
                                                mRequestManager.requestEnd();
                                                return 0;
                                            }

                                            // 拡張子設定
                                            String ext = CmnUtil
                                                    .getFileExtensionFromDataType(objectType);
                                            // プルファイル名設定
                                            mFileNm = objData.getPictureDate();
                                            // The preview name is the picture date, the object id
                                            // narrowed to int, and .jpg. For id 42 it ends in
                                            // "_42.jpg".
                                            mPreNm = new StringBuilder().append(mFileNm)
                                                    .append("_")
                                                    .append((int)mObjectId)
                                                    .append(".jpg").toString();
                                            // Cleared for each new object and filled only when a
                                            // preview finishes.
                                            mLargeNm = "";
                                            if (!mIsPreviewGetting) {
                                                // プルファイル名設定
                                                mFileNm = new StringBuilder()
                                                        .append(DataDefine
                                                                .getPathOriginal())
                                                        .append(mFileNm)
                                                        .append(ext).toString();
                                            } else {
                                                // プルファイル名設定
                                                mFileNm = new StringBuilder()
                                                        .append(DataDefine
                                                                .getPathPreview())
                                                        .append(mFileNm)
                                                        .append("_")
                                                        .append((int)mObjectId)
                                                        .append(".jpg").toString();
                                            }
                                            // 画像出力ストリームを開く。
                                            try {
                                                // ファイル追番チェック
                                                mFile = CmnUtil
                                                        .incrementFilePath(mFileNm);

                                                // Keeps mFileNm equal to the path that was actually
                                                // opened. The size check, the save event and the
                                                // preview processing below all read mFileNm, not the
                                                // name built above.
                                                mFileNm = mFile.getPath();

                                                // FileOutputStream creates the file, or empties an
                                                // existing one at this path.
                                                mOutputStream = new FileOutputStream(
                                                        mFile);
                                            } catch (FileNotFoundException e) {
                                                e.printStackTrace();
                                                if (DEBUG) {
                                                    Log.e("ImageLinkThread",
                                                            "GET_OBJDATA FileNotFoundException!");
                                                }
                                                // ファイルダウンロード終了設定
                                                setSettlementObjectData();
                                                // プルステータス設定
                                                CmnUtil.setPullSingleFlag(true);
                                                // エラーメッセージ
                                                ImageLinkStub.requestImageError(
                                                        mRequestManager
                                                                .getCurrentRequest(),
                                                        mIsPreviewGetting,
                                                        "NoMemory",
                                                        -1, mObjectId);
                                                mRetObjData = null;
                                                // オフセットクリア
                                                mOffset = 0;
                                                // リクエスト終了
                                                mRequestManager.requestEnd();
                                                return 0;
                                            }
                                        }

                                        // ライブラリから受信した画像ファイルを　本体に保存
                                        try {
                                            // Only the first getSendSize() bytes of the received
                                            // buffer are written.
                                            mOutputStream.write(
                                                    mRetObjData.getData(), 0,
                                                    (int) mRetObjData
                                                            .getSendSize());
                                        } catch (IOException e) {
                                            e.printStackTrace();

                                            if (DEBUG) {
                                                Log.v("ImageLinkThread",
                                                        "GET_OBJDATA RecvData IOException!!!");
                                            }
                                            // The cause is told apart only by the exception text.
                                            // Running out of space gives NoMemory. Any other
                                            // failure gives NoSave for a preview or NoDir for an
                                            // original. Preview errors go through ImageLinkStub
                                            // and original errors through pullEvent.
                                            if (e.getMessage().contains("No space left on device")) {
                                                // 空き容量不足
                                                if (mIsPreviewGetting) {
                                                    // IOエラーメッセージ
                                                    ImageLinkStub
                                                            .requestImageError(
                                                                    mRequestManager
                                                                            .getCurrentRequest(),
                                                                    mIsPreviewGetting,
                                                                    "NoMemory",
                                                                    -1, mObjectId);
                                                } else {
                                                    // IOエラーメッセージ
                                                    pullEvent
                                                            .setOriginalImage(
                                                                    mRequestManager
                                                                            .getCurrentRequest(),
                                                                    "NoMemory");
                                                }
                                            } else {
                                                if (mIsPreviewGetting) {
                                                    // IOエラーメッセージ
                                                    ImageLinkStub
                                                            .requestImageError(
                                                                    mRequestManager
                                                                            .getCurrentRequest(),
                                                                    mIsPreviewGetting,
                                                                    "NoSave",
                                                                    -1, mObjectId);
                                                } else {
                                                    // IOエラーメッセージ
                                                    pullEvent
                                                            .setOriginalImage(
                                                                    mRequestManager
                                                                            .getCurrentRequest(),
                                                                    "NoDir");
                                                }
                                            }
                                            // ファイルダウンロード終了設定
                                            setSettlementObjectData();
                                            // オブジェクトデータ初期化
                                            mRetObjData = null;
                                            // オフセットクリア
                                            mOffset = 0;
                                            // リクエスト終了
                                            mRequestManager.requestEnd();
                                            return 0;
                                        }

                                        // This check runs after the write above, so a block that
                                        // overruns the total is already in the file when the error
                                        // is reported. The pull then ends with NoSave for a
                                        // preview and NoDir for an original, through the same two
                                        // reporting channels as a write failure.
                                        if ((mOffset + mRetObjData.getSendSize()) > mRetObjData
                                                .getTotalSize()) {
                                            // サイズオーバーエラー
                                            if (DEBUG) {
                                                Log.v("ImageLinkThread",
                                                        "GET_OBJDATA RecvData SIZE OVER!!!");
                                            }

                                            if (DEBUG) {
                                                Log.v("ImageLinkThread",
                                                        "GET_OBJDATA RecvData.length = "
                                                                + mOffset
                                                                + mRetObjData
                                                                        .getSendSize());
                                            }

                                            if (DEBUG) {
                                                Log.v("ImageLinkThread",
                                                        "GET_OBJDATA size = "
                                                                + mOffset
                                                                + mRetObjData
                                                                        .getSendSize());
                                            }

                                            CmnUtil.setPullSave(false);

                                            // プルステータス設定
                                            CmnUtil.setPullSingleFlag(true);
                                            // IOエラーメッセージ
                                            if (mIsPreviewGetting) {
                                                ImageLinkStub
                                                        .requestImageError(
                                                                mRequestManager
                                                                        .getCurrentRequest(),
                                                                mIsPreviewGetting,
                                                                "NoSave",
                                                                -1, mObjectId);
                                            } else {
                                                pullEvent.setOriginalImage(
                                                        mRequestManager
                                                                .getCurrentRequest(),
                                                        "NoDir");
                                            }
                                            // ファイルダウンロード終了設定
                                            setSettlementObjectData();
                                            // オブジェクトデータ初期化
                                            mRetObjData = null;
                                            // オフセットクリア
                                            mOffset = 0;
                                            // リクエスト終了
                                            mRequestManager.requestEnd();
                                            return 0;
                                        }

                                        // mOffset counts the bytes received so far for this
                                        // object. For example, with a total of 250000 and blocks
                                        // of 100000, 100000 and 50000, it becomes 100000, 200000
                                        // and then 250000, which completes the transfer.
                                        mOffset += mRetObjData.getSendSize();

                                        // 画像データ取得完了の場合
                                        if (mOffset >= mRetObjData
                                                .getTotalSize()) {
                                            // ディレクトリ判定
                                            if (!mIsPreviewGetting) {
                                                // オリジナルの場合
                                                if (!CmnUtil
                                                        .existsDirectory(DataDefine
                                                                .getPathOriginal())) {
                                                    if (DEBUG) {
                                                        Log.e("ImageLinkThread",
                                                                "GET_OBJDATA make directory Error!");
                                                    }
                                                    // プルステータス設定
                                                    CmnUtil.setPullSingleFlag(true);
                                                    pullEvent
                                                            .setOriginalImage(
                                                                    mRequestManager
                                                                            .getCurrentRequest(),
                                                                    "NoDir");
                                                    // ファイルダウンロード終了設定
                                                    setSettlementObjectData();
                                                    // オブジェクトデータ初期化
                                                    mRetObjData = null;
                                                    // オフセットクリア
                                                    mOffset = 0;
                                                    // リクエスト終了
                                                    mRequestManager
                                                            .requestEnd();

                                                    return 0;
                                                }
                                            } else {
                                                // プレビューの場合
                                                if (!CmnUtil
                                                        .existsDirectory(DataDefine
                                                                .getPathPreview())) {
                                                    if (DEBUG) {
                                                        Log.e("ImageLinkThread",
                                                                "GET_OBJDATA make directory Error!");
                                                    }
                                                    // プルステータス設定
                                                    CmnUtil.setPullSingleFlag(true);
                                                    pullEvent
                                                            .setLargeThumbnail(
                                                                    mRequestManager
                                                                            .getCurrentRequest(),
                                                                    "NoDir",
                                                                    -1,
                                                                    mObjectId);
                                                    // ファイルダウンロード終了設定
                                                    setSettlementObjectData();
                                                    // オブジェクトデータ初期化
                                                    mRetObjData = null;
                                                    // オフセットクリア
                                                    mOffset = 0;
                                                    // リクエスト終了
                                                    mRequestManager
                                                            .requestEnd();

                                                    return 0;
                                                }
                                            }
                                            // キャンセルチェック
                                            if (mRequestManager.isCanceling()) {
                                                CmnUtil.setPullSave(false);
                                                // ファイルダウンロード終了設定
                                                setSettlementObjectData();
                                                // オブジェクトデータ初期化
                                                mRetObjData = null;
                                                // オフセットクリア
                                                mOffset = 0;

                                                if (DEBUG) {
                                                    Log.v("ImageLinkThread",
                                                            "GET_OBJDATA キャンセル処理３");
                                                }

                                                Message endmsg = Message
                                                        .obtain();
                                                endmsg.what = 5;
                                                if(mIsPreviewGetting){
                                                    endmsg.arg1 = mResizeType;
                                                }else{
                                                    endmsg.arg1 = 0;
                                                }
                                                endmsg.arg2 = (int)mObjectId;
                                                mMainHandler.sendMessage(endmsg);
                                                return 0;
                                            }

                                            // A null stream means no file was opened for this
                                            // object, so completion is reported as NoSave.
                                            if (mOutputStream != null) {
                                                // ファイル保存日付設定
                                                if (mFile != null) {
                                                    // mCaptureDate was parsed on the first block, so the
                                                    // saved file carries the camera's capture time, not
                                                    // the download time.
                                                    long setTime = mCaptureDate
                                                            .getTime();
                                                    mFile.setLastModified(setTime);
                                                }

                                                // ファイルサイズチェック
                                                if (!CmnUtil
                                                        .checkFileSize(mFileNm)) {
                                                    // ファイルダウンロード終了処理
                                                    setSettlementObjectData();

                                                    // エラーメッセージ
                                                    ImageLinkStub
                                                            .requestImageError(
                                                                    mRequestManager
                                                                            .getCurrentRequest(),
                                                                    mIsPreviewGetting,
                                                                    "NoMemory",
                                                                    -1, mObjectId);
                                                    mRetObjData = null;
                                                    // オフセットクリア
                                                    mOffset = 0;
                                                    // リクエスト終了
                                                    mRequestManager
                                                            .requestEnd();
                                                    return 0;
                                                }
                                                // An original reports the saved path through
                                                // setOriginalImage with progress 100. A preview is
                                                // processed by the two ImageLinkUtil calls into
                                                // mLargeNm, which setLargeThumbnail reports.
                                                if (!mIsPreviewGetting) {
                                                    if (DEBUG) {
                                                        Log.v("ImageLinkThread",
                                                                "GET_OBJDATA : 画像保存イベント.fileNm = "
                                                                        + mFileNm);
                                                    }
                                                    // カメラの接続状態を確認
                                                    if (cameraInfo.getStatus() == 0) {
                                                        // エラーメッセージ
                                                        ImageLinkStub
                                                                .requestImageError(
                                                                        mRequestManager
                                                                                .getCurrentRequest(),
                                                                        mIsPreviewGetting,
                                                                        "PullCancel",
                                                                        -1,
                                                                        mObjectId);
                                                        // リクエスト終了
                                                        mRequestManager
                                                                .requestEnd();
                                                        return 0;
                                                    }

                                                    // プルステータス
                                                    pullEvent
                                                            .setProgressStatus(
                                                                    100,
                                                                    false,
                                                                    0);
                                                    // 原寸保存イベント通知
                                                    pullEvent
                                                            .setOriginalImage(
                                                                    mRequestManager
                                                                            .getCurrentRequest(),
                                                                    mFileNm);
                                                } else {
                                                    // ラージ画像取得
                                                    mLargeNm = ImageLinkUtil
                                                            .getSingleData(
                                                                    mFileNm,
                                                                    mPreNm,
                                                                    mRetObjData
                                                                            .getTotalSize());
                                                    // 回転ファイル取得
                                                    mLargeNm = ImageLinkUtil
                                                            .getPullRotationFile(
                                                                    mLargeNm,
                                                                    DataDefine
                                                                            .getPathPreview(),
                                                                    mPreNm,
                                                                    objData);

                                                    if (DEBUG) {
                                                        Log.v("ImageLinkThread",
                                                                "GET_OBJDATA : ラージ画像保存イベント.largeNm = "
                                                                        + mLargeNm);
                                                    }
                                                    // カメラの接続状態を確認
                                                    if (cameraInfo.getStatus() == 0) {
                                                        // エラーメッセージ
                                                        ImageLinkStub
                                                                .requestImageError(
                                                                        mRequestManager
                                                                                .getCurrentRequest(),
                                                                        mIsPreviewGetting,
                                                                        "PullCancel",
                                                                        -1,
                                                                        mObjectId);
                                                        // リクエスト終了
                                                        mRequestManager
                                                                .requestEnd();
                                                        return 0;
                                                    }

                                                    // リサイズ画像取得イベント通知
                                                    pullEvent
                                                            .setLargeThumbnail(
                                                                    mRequestManager
                                                                            .getCurrentRequest(),
                                                                    mLargeNm,
                                                                    -1,
                                                                    mObjectId);
                                                }
                                                // プルステータス設定
                                                CmnUtil.setPullSingleFlag(true);
                                                // クローズ
                                                try {
                                                    // mOutputStream and mFile are reset only when close
                                                    // succeeds. Resetting mFile lets the next object
                                                    // start again at the first-block path.
                                                    mOutputStream.close();
                                                    mOutputStream = null;
                                                    mFile = null;
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                    if (DEBUG) {
                                                        Log.e("ImageLinkThread",
                                                                "GET_OBJDATA OutputStream Fail!");
                                                    }
                                                }
                                            } else {
                                                // ファイルダウンロード終了設定
                                                setSettlementObjectData();
                                                // プルステータス設定
                                                CmnUtil.setPullSingleFlag(true);
                                                // 保存エラーメッセージ
                                                ImageLinkStub
                                                        .requestImageError(
                                                                mRequestManager
                                                                        .getCurrentRequest(),
                                                                mIsPreviewGetting,
                                                                "NoSave",
                                                                -1, mObjectId);
                                            }
                                            // 変数の初期化
                                            if (DEBUG) {
                                                Log.v("ImageLinkThread",
                                                        "GET_OBJDATA 変数の初期化");
                                            }
                                            // sendMsgFlag stays false on this path, so the request
                                            // is ended by the check at the end of the listener.
                                            mRetObjData = null;
                                            mOffset = 0;
                                        } else {
                                            // カメラの接続状態を確認
                                            if (cameraInfo.getStatus() == 0) {
                                                ImageLinkStub
                                                        .requestImageError(
                                                                mRequestManager
                                                                        .getCurrentRequest(),
                                                                mIsPreviewGetting,
                                                                "PullCancel",
                                                                -1, mObjectId);
                                                // ファイルダウンロード終了設定
                                                setSettlementObjectData();
                                                // リクエスト終了
                                                mRequestManager.requestEnd();
                                                return 0;
                                            }

                                            // プルイベント
                                            if (!mIsPreviewGetting) {
                                                // Progressバー制御
                                                double size = mOffset;
                                                // The total is held as a double so the division is
                                                // not an integer division, which would give 0 until
                                                // the transfer ends.
                                                double total = mRetObjData
                                                        .getTotalSize();
                                                // The percentage is truncated by the int cast. For
                                                // example, 100000 of 250000 bytes gives 40.
                                                double progress = (size / total) * 100.0;
                                                pullEvent
                                                        .setProgressStatus(
                                                                (int) progress,
                                                                false,
                                                                0);
                                            }

                                            if (mRequestManager.isCanceling()) {
                                                CmnUtil.setPullSave(false);
                                                // ファイルダウンロード終了設定
                                                setSettlementObjectData();
                                                // オブジェクトデータ初期化
                                                mRetObjData = null;
                                                // オフセットクリア
                                                mOffset = 0;

                                                if (DEBUG) {
                                                    Log.v("ImageLinkThread",
                                                            "GET_OBJDATA キャンセル処理４");
                                                }

                                                Message endmsg = Message
                                                        .obtain();
                                                endmsg.what = 5;
                                                if(mIsPreviewGetting){
                                                    endmsg.arg1 = mResizeType;
                                                }else{
                                                    endmsg.arg1 = 0;
                                                }
                                                endmsg.arg2 = (int)mObjectId;
                                                mMainHandler.sendMessage(endmsg);
                                                return 0;
                                            }

                                            if (DEBUG) {
                                                Log.v("ImageLinkThread",
                                                        "GET_OBJDATA 画像データ取得中:繰り返し処理");
                                            }
                                            Message msg = Message.obtain();
                                            msg.what = 7;
                                            // This offset comes back as msg.arg1 on the next call
                                            // and becomes the offset in the next
                                            // RequestObjectInformation, so each block is asked for
                                            // where the previous one ended.
                                            msg.arg1 = mOffset;
                                            // 繰り返し処理
                                            sendMsgFlag = mMainHandler
                                                    .sendMessage(msg);
                                        }
                                    } else {
                                        // 取得処理: トランスコードを取得
                                        if (DEBUG) {
                                            Log.v("ImageLinkThread",
                                                    "GET_OBJDATA トランスコード取得中:繰り返し処理");
                                        }

                                        // Transcode polling never advances mOffset, so a cancel
                                        // here clears only the received data.
                                        if (mRequestManager.isCanceling()) {
                                            CmnUtil.setPullSave(false);
                                            // オブジェクトデータ初期化
                                            mRetObjData = null;

                                            if (DEBUG) {
                                                Log.v("ImageLinkThread",
                                                        "GET_OBJDATA キャンセル処理６");
                                            }

                                            Message endmsg = Message.obtain();
                                            // トランスコード取得設定
                                            endmsg.what = 40;
                                            mMainHandler.sendMessage(endmsg);
                                            return 0;
                                        }

                                        // Progressバー制御
                                        // プルイベント
                                        if (!mIsPreviewGetting) {
                                            // During transcoding the progress value comes from the
                                            // camera's block rather than from the byte count.
                                            pullEvent
                                                    .setProgressStatus(
                                                            0,
                                                            true,
                                                            mRetObjData
                                                                    .getProgress());
                                        }

                                        // Transcode blocks are not written to a file. The object
                                        // is polled again from offset 0 until a block arrives with
                                        // objStatus 0.
                                        Message msg = Message.obtain();
                                        msg.what = 7;
                                        msg.arg1 = 0;
                                        // 繰り返し処理
                                        sendMsgFlag = mMainHandler
                                                .sendMessage(msg);
                                    }
                                } else {
                                    // ファイルダウンロード終了設定
                                    setSettlementObjectData();
                                    // オブジェクトデータ初期化
                                    mRetObjData = null;
                                    // オフセットクリア
                                    mOffset = 0;
                                    // リサイズ取得の判定
                                    if ((mResizeType != 0) &&
                                            ((objectType == 1) ||
                                                    (objectType == 5))) {
                                        if (DEBUG) {
                                            Log.v("ImageLinkThread",
                                                    "GET_OBJDATA : シングル画像取得エラー = "
                                                            + mObjectId);
                                        }
                                        // ラージ以外を初期化
                                        mResizeType = 0;
                                        // リサイズ種別を戻して再取得
                                        Message errmsg = Message.obtain();
                                        errmsg.what = 7;
                                        errmsg.arg1 = 0;
                                        sendMsgFlag = mMainHandler
                                                .sendMessage(errmsg);
                                    } else {
                                        // プルステータス設定
                                        CmnUtil.setPullSingleFlag(true);
                                        if (DEBUG) {
                                            Log.v("ImageLinkThread",
                                                    "GET_OBJDATA : 画像取得エラー = "
                                                            + mObjectId);
                                        }
                                        // エラー画像表示
                                        ImageLinkStub.requestImageError(
                                                mRequestManager
                                                        .getCurrentRequest(),
                                                mIsPreviewGetting,
                                                "NoSave", -1,
                                                mObjectId);

                                        // リクエスト終了
                                        mRequestManager.requestEnd();
                                    }
                                }

                                // sendMsgFlag is true only when a follow-up block request was
                                // queued. A completed transfer, the error branch below and a
                                // sendMessage that returns false (the handler could not queue it)
                                // all end the request here.
                                if (!sendMsgFlag) {
                                    if (DEBUG) {
                                        Log.v("ImageLinkThread",
                                                "GET_OBJDATA : mGetObjDataResponse onRepose : call requestEnd()");
                                    }

                                    // リクエスト終了
                                    mRequestManager.requestEnd();
                                }

                                // Every path except the unrecoverable failure above returns 0.
                                return 0;
                            }
                        };

                        // カメラの接続状態を確認
                        if (cameraInfo.getStatus() == 0) {
                            // ファイルダウンロード終了設定
                            setSettlementObjectData();
                            // エラーメッセージ
                            ImageLinkStub.requestImageError(
                                    mRequestManager.getCurrentRequest(),
                                    mIsPreviewGetting, "PullCancel",
                                    -1, mObjectId);
                            // リクエスト終了
                            mRequestManager.requestEnd();
                        } else {
                            // オブジェクトデータ取得
                            int retcode = request(
                                    22,
                                    objdata, mGetObjDataResponse);
                            if (DEBUG) {
                                Log.v("ImageLinkThread",
                                        "GET_OBJDATA.request retcode = "
                                                + retcode);
                            }

                            // A nonzero return code only reports PullCancel here. Whether the
                            // request is then ended directly or through a cancel message is
                            // decided by the cancel check below.
                            if (retcode != 0) {
                                // ファイルダウンロード終了設定
                                setSettlementObjectData();
                                // プルステータス設定
                                CmnUtil.setPullSingleFlag(true);
                                // エラーメッセージ
                                ImageLinkStub.requestImageError(
                                        mRequestManager.getCurrentRequest(),
                                        mIsPreviewGetting,
                                        "PullCancel", -1, mObjectId);
                            }

                            // Cancellation is checked even when the request started. During a
                            // cancel the end message is sent instead of calling requestEnd.
                            if (mRequestManager.isCanceling()) {
                                CmnUtil.setPullSave(false);
                                // オブジェクトデータ初期化
                                mRetObjData = null;
                                // オフセットクリア
                                mOffset = 0;

                                if (DEBUG) {
                                    Log.v("ImageLinkThread",
                                            "GET_OBJDATA キャンセル処理５");
                                }

                                Message endmsg = Message.obtain();
                                // トランスコード以外の場合
                                if (!mTransCodeFlag) {
                                    endmsg.what = 5;
                                    if(mIsPreviewGetting){
                                        endmsg.arg1 = mResizeType;
                                    }else{
                                        endmsg.arg1 = 0;
                                    }
                                    endmsg.arg2 = (int)mObjectId;
                                }
                                // トランスコード取得の場合
                                else {
                                    endmsg.what = 40;
                                }
                                mMainHandler.sendMessage(endmsg);
                            } else if (retcode != 0) {
                                // データ取得失敗
                                mRequestManager.requestEnd();
                            }
                        }
                    }
                }
            }
        }
    }

}
