package jp.co.fenrovex.ic.camcomapp.cw.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.View;
import java.util.ArrayList;
import jp.co.fenrovex.ic.camcomapp.cw.R;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataDefine;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataManager;
import jp.co.fenrovex.ic.camcomapp.cw.data.ImageObject;
import jp.co.fenrovex.ic.camcomapp.cw.function.GpsFunctionResultReceiver;
import jp.co.fenrovex.ic.camcomapp.cw.function.GpsInfoClearHandler;
import jp.co.fenrovex.ic.camcomapp.cw.listener.GpsEventListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PullEventListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PullEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.service.ImageLinkUtil;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestCommand;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestManager;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.DialogManager;
import jp.co.fenrovex.ic.camcomapp.cw.util.HorizontalProgressDialog;

public class PullMultiImageActivity extends BaseActivity implements PullEventListener, GpsEventListener {

    /**
     * 画面の状態を格納する変数
     * @param NEUTRAL
     *            通常状態
     * @param TRANSITIONING_BACK
     *            戻り遷移中の状態
     */
	enum ActivityStatus {
        NEUTRAL,
        TRANSITIONING_BACK
    }

    /**
     * 保存結果を格納する変数
     * @param SUCCESS
     *            全画像成功
     * @param NO_SAVE
     *            全画像保存失敗
     * @param NO_STRAGE
     *            指定フォルダにアクセス不可
     * @param CARD_LOCK
     *            カードロック状態
     * @param NOT_ENOUGH_CAMERA_STORAGE
     *            カメラ空き不足
     * @param NOT_SUPPORTED_OBJECT_FORMAT
     *            保存画像がサポート外フォーマット
     */
    enum SaveResultType {
        SUCCESS,
        NO_SAVE,
        NO_STRAGE,
        CARD_LOCK,
        NOT_ENOUGH_CAMERA_STORAGE,
        NOT_SUPPORTED_OBJECT_FORMAT,
    }

    /**
     * 保存処理の種別
     * @param SAVE
     *            端末保存
     * @param SHARING
     *            シェア
     * @param CIG
     *            CIG用
     */
	enum SaveFunctionType {
        SAVE,
        SHARING,
        CIG
    }

	private static String str_TooManyImages;

    private static final Boolean DEBUG = CmnUtil.getLogStatus();

	DataManager dataManager = DataManager.getInstance();

    private static CameraInfo cameraInfo = CameraInfo.getInstance();

	ImageAdapter imageAdapter;

	private Context mContext;
	private Messenger mServiceMessenger;
	private HorizontalProgressDialog progressDialog;

	/** obtaining of an idtype list flag */
	private boolean obtainingIdtypeListFlag = false;

    /**
     * 画像保存中の調整用変数
     */
	private String lastSavedPath;
	private boolean nextSave = false;
	private boolean canceled = false;
	private boolean errorData = false;
	/**
	 * Starts at 1, so the first image's base offset in progressStatusNotify is (1 - 1) * 100 = 0.
	 */
	private int progressCnt = 1;
	/**
	 * Static, so the value is shared by every instance of this screen.
	 */
	private static boolean saveMode = false;
	private boolean clickedButtonFlg;
	private int saveFirstVisibleItem = 0;
	private int saveVisibleItemCount = 0;
	private ActivityStatus currentActivityStatus;
	private SaveResultType saveResultType;
	private SaveFunctionType currentSaveFunctionType;

    private final Handler mHandlerUI = new Handler();
    private long onResumeTime = -1;
    private boolean mPullEnd = false;
    private boolean mClickedFlg = false;
	private DialogManager mClickedMessageDlg = null;

    private DialogManager confirmShareDlg = null;

    /**
     * 画像保存中進捗の更新(PullEventListener用)
     *
     * @param targetFlag
     *            true：変換準備中
     */
    @Override
    public void progressStatusNotify(int status, boolean targetFlag, int transCodeProgress) {
        if (DEBUG) {
            Log.v("PullMultiImageActivity", "progressStatusNotify(status:" + status + ") saveMode=" + saveMode
                    + ", clickedButtonFlg=" + clickedButtonFlg);
        }

        try {
            // Progress is only shown while a button-started save is running and a dialog exists.
            // Otherwise the notification is dropped.
            if (saveMode && clickedButtonFlg && progressDialog != null) {
                if (targetFlag) {
                    progressDialog.setMessage(getString(R.string.Common_UILabel_TranscodeOnNow2));
                } else {
                    if (currentSaveFunctionType == SaveFunctionType.SAVE) {
                        progressDialog.setMessage(getString(R.string.PushImage_UILabel_SaveImageOnNow));
                    } else {
                        progressDialog.setMessage(getString(R.string.Common_AnyCtrl_InReady));
                    }
                }
                // The phase must be updated before the branches below, because they read
                // gettingPhase to choose the formula.
                updateGettingPhase(targetFlag);

                // Each image gets 100 progress units, offset by the images already done. With
                // transcoding, the transcode takes the first half (transCodeProgress / 2) and the
                // receive takes the second half (50 + status / 2). Example: progressCnt 3,
                // receiving after transcoding, status 40 gives 200 + 50 + 20 = 270.
                int progStatus = (progressCnt - 1) * 100;
                if (gettingPhase == GettingPhase.RECEIVING_WITHOUT_TRANSCORDING) {
                    progStatus += status;
                } else if (gettingPhase == GettingPhase.TRANSCORDING) {
                    progStatus += transCodeProgress / 2;
                } else if (gettingPhase == GettingPhase.RECEIVING_AFTER_TRANSCORDING) {
                    progStatus += 50;
                    progStatus += (status / 2);
                }
                progressDialog.setProgress(progStatus);
            }
        } catch(Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e("PullMultiImageActivity", "progressStatusNotify exception message=" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * 保存状態通知(PullEventListener用)
     *
     * @param path
     *            保存先パス
     */
    @Override
    public void originalImageNotify(RequestCommand request, String path) {
        if (DEBUG) {
            Log.v("PullMultiImageActivity", "originalImageNotify(path:" + path + ")");
        }

        // 引数のsource値
        RequestCommand.RequestSrcType srcType = request.getRequestSrc();
        // Results from requests with another source type are ignored, so another screen's saves
        // cannot change this screen's state.
        if (srcType != getRequestSrcType()) {
            if (DEBUG) {
                Log.e("PullMultiImageActivity", "originalImageNotify request src is invalid. : " + request);
            }
            return;
        }

        try {
            // Reset on each notification, so errorData only describes the latest image.
            errorData = false;
            // Every branch that does not throw ends with nextSave set to true, including these
            // early exits.
            if (cameraInfo.getStatus() != 1) {
                nextSave = true;
                return;
            }

            if (path == null) {
                // パスがnullの場合はエラー
                nextSave = true;
                return;
            }

            // Cleared first, so lastSavedPath is non-null only when the path was a real saved path
            // rather than one of the status strings below.
            lastSavedPath = null;

            // A conversion failure leaves saveResultType as it was, and errorData stays false from
            // the reset above.
            if (path.equals("ConvertFail")) {
                // 変換失敗時は結果を更新しない
            } else if (path.equals("NoSave")) {
                // 保存失敗
                errorData = true;
                saveResultType = SaveResultType.SUCCESS;
            } else if (path.equals("NoDir")) {
                // 保存フォルダアクセス不可
                canceled = true;
                mClickedFlg = false;
                saveResultType = SaveResultType.NO_SAVE;
            } else if (path.equals("NoMemory")) {
                // 空き容量不足
                canceled = true;
                mClickedFlg = false;
                saveResultType = SaveResultType.NO_STRAGE;
            } else if (path.equals("CardLockError")) {
                // カードロック状態
                errorData = true;
                saveResultType = SaveResultType.CARD_LOCK;
            } else if (path.equals("NotEnoughCameraStorageError")) {
                // カメラ空き容量不足
                errorData = true;
                saveResultType = SaveResultType.NOT_ENOUGH_CAMERA_STORAGE;
            } else if (path.equals("NotSupportedError")) {
                // 保存画像が処理可能ファイルタイプではない
                errorData = true;
                saveResultType = SaveResultType.NOT_SUPPORTED_OBJECT_FORMAT;
            } else if (path.equals("")) {
                // 通信キャンセル
                canceled = true;
                mClickedFlg = false;
                setBarState(dataManager.getSelectCount());
                CmnUtil.resetSaveCount();
                imageAdapter.notifyDataSetChanged();
                // The range is inclusive of the last visible item. For example, first item 10 with
                // 6 visible passes 10 to 15.
                callPullCancelWait(saveFirstVisibleItem, (saveFirstVisibleItem + saveVisibleItemCount - 1));
            } else {
                // 保存完了
                lastSavedPath = path;
            }
            nextSave = true;
        } catch(Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e("PullMultiImageActivity", "originalImageNotify exception message=" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * 処理結果通知(PullEventListener用)
     *
     * @param result
     *            処理結果
     */
    @Override
    public void resultStatusNotify(boolean result) {
        // The base class handles the result before this screen refreshes its own bar, menu and
        // grid.
        super.resultStatusNotify(result);

        if (DEBUG) {
            Log.v("PullMultiImageActivity", "resultStatusNotify()");
        }

        // 画面の更新
        setBarState(dataManager.getSelectCount());
        updateMenuBarButtonStatus();
        imageAdapter.notifyDataSetChanged();
        if (result) {
            // 成功時は表示モードを切り替える
            changeViewMode();
        }
        // Cleared on every result, success or not, so taps are accepted again.
        mClickedFlg = false;
    }

    /**
     * 切断結果通知(PullEventListener用)
     *
     * @param request
     *            切断リクエスト
     * @param result
     *            処理結果
     */
    @Override
    public void disconnectRspNotify(RequestCommand request, int result) {
        RequestCommand.RequestSrcType srcType = request.getRequestSrc();
        // Disconnect responses are also accepted from the OTHERS source, not only from this
        // screen's own source.
        if ((srcType != getRequestSrcType()) && (srcType != RequestCommand.RequestSrcType.OTHERS)) {
            if (DEBUG) {
                Log.e("PullMultiImageActivity", "disconnectRspNotify request src is invalid. : " + srcType);
            }
            return;
        }

        // エラー処理
        if (result != 0) {
            // エラーの場合のみ処理
            mHandlerUI.post(new Runnable() {
                @Override
                public void run() {
                    // エラーメッセージ表示
                    CmnUtil.showMessage(PullMultiImageActivity.this, R.string.Message_UIAlert_Error, true, false);
                }
            });
        }
    }

    /**
     * カメラ準備完了通知(PullEventListener用)
     */
    @Override
    public void cameraReadyNotify() {
        // 対象の詳細画像を要求
        if (dataManager.getGroupedObjIdActionInfo() == 2) {
            requestNextLargeThumbnail();
        }
    }

    /**
     * Push待ち画面への遷移要求
     */
    public void showPushWaitActivity() {
        if (DEBUG) {
            Log.v("PullMultiImageActivity", "showPushWaitActivity");
        }

        try {
            if (DEBUG) {
                Log.v("PullMultiImageActivity", "showPushWaitActivity:"
                        + this + ", isForeground:" + isForeground
                        + ", GET_ALL_IMAGE?" + (dataManager.getGroupedObjIdActionInfo() == 1));
            }
            // Only the foreground instance that is the current pull listener may start the back
            // transition.
            if (!isForeground || this != PullEventNotifier.getInstance().getPullEventListener()) {
                if (DEBUG) {
                    Log.i("PullMultiImageActivity", "showPushWaitActivity() : PullMulti is not PullEventListener or isForeground=" + isForeground);
                }
                return;
            }
            // Blocked while the idtype list is being obtained.
            if (obtainingIdtypeListFlag) {
                if (DEBUG) {
                    Log.i("PullMultiImageActivity", "showPushWaitActivity() : obtainingIdtypeListFlag=true");
                }
                return;
            }
            if (mClickedFlg) {
                if (DEBUG) {
                    Log.i("PullMultiImageActivity", "showPushWaitActivity() : mClickedFlg=true");
                }
                return;
            }

            // Set before any further work so repeated taps are ignored. Every later early exit
            // resets it. On a successful send it stays set until resultStatusNotify clears it.
            mClickedFlg = true;
            if (DEBUG) {
                Log.i("PullMultiImageActivity", "showPushWaitActivity() : mClickedFlg ON");
            }

            // Activity遷移後一定時間はなにもしない
            long now = System.currentTimeMillis();
            // Taps within 1000 ms of onResumeTime are ignored. While onResumeTime is still -1, the
            // difference is always large, so nothing is blocked.
            if (now - onResumeTime <= 1000) {
                if (DEBUG) {
                    Log.i("PullMultiImageActivity", "showPushWaitActivity() block");
                }
                mClickedFlg = false;
                return;
            }

            // Pending image-link requests are cancelled before the transition request is sent.
            RequestManager.cancelRequestForImageLink(this.mServiceMessenger);

            // Marked as transitioning before the request goes out, so the state is already set
            // when the response arrives.
            currentActivityStatus = ActivityStatus.TRANSITIONING_BACK;

            Messenger mService = ImageLinkUtil.getServiceMessenger();
            Message msg = Message.obtain();
            msg.what = 1;
            msg.arg1 = 2;
            RequestCommand.RequestSrcType requestSrcType = getRequestSrcType();
            if (!RequestManager.sendRequestForImageLink(mService, this, requestSrcType, msg)) {
                // エラーの場合はmClickedFlgをリセット
                mClickedFlg = false;
                if (DEBUG) {
                    Log.e("PullMultiImageActivity", "showPushWaitActivity sendRequestForImageLink error");
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            mClickedFlg = false;
            if (DEBUG) {
                Log.e("PullMultiImageActivity", "showPushWaitActivity exception message=" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * 詳細画面表示処理
     *
     * @param imageId
     *            画像ID
     */
    public void showPullSingleImageActivity(long imageId) {
        if (DEBUG) {
            Log.v("PullMultiImageActivity", "showPullSingleImageActivity(imageId:" + imageId + ") saveResultType=" + saveResultType);
        }

        try {
            CmnUtil.setStatusBarHeight(this);

            // Once pulling has ended, the detail screen is never opened.
            if (mPullEnd) {
                // 画像取得終了済みなので画面遷移拒否
                if (DEBUG) {
                    Log.i("PullMultiImageActivity", "showPullSingleImageActivity() : mPullEnd=true");
                }
            } else if (mClickedFlg) {
                if (DEBUG) {
                    Log.i("PullMultiImageActivity", "showPullSingleImageActivity() : mClickedFlg=true");
                }
            } else {
                mClickedFlg = true;
                if (DEBUG) {
                    Log.i("PullMultiImageActivity", "showPullSingleImageActivity() : mClickedFlg ON");
                }

                // NO_STRAGE clears mClickedFlg after the message. The NO_SAVE branch leaves it
                // set, so later taps are ignored.
                if (saveResultType == SaveResultType.NO_STRAGE) {
                    // 空き容量なし
                    CmnUtil.resetSaveCount();
                    CmnUtil.showMessage(PullMultiImageActivity.this, R.string.Message_UIAlert_NoStorage, true, true);
                    mClickedFlg = false;
                } else if (saveResultType == SaveResultType.NO_SAVE) {
                    // 保存失敗
                    CmnUtil.resetSaveCount();
                    CmnUtil.showMessage(PullMultiImageActivity.this, R.string.Message_UIAlert_SaveImageFailedAll, true, true);
                    ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
                } else {
                    RequestManager.cancelRequestForImageLink(mServiceMessenger);

                    // 保存先ディレクトリが選択されているかどうかのチェック
                    CmnUtil.setNoSaveChange(false);
                    String dirPath = DataDefine.getPathThumbnail();
                    CmnUtil.existsDirectory(dirPath);

                    // On this branch mClickedFlg stays set. It is released only after
                    // startActivity.
                    if (CmnUtil.getNoSaveChange()) {
                        // 保存先変更の場合
                        ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
                    } else {
                        Intent intent = new Intent(this, PullSingleImageActivity.class);
                        intent.putExtra("imageId", imageId);
                        startActivity(intent);
                        mClickedFlg = false;
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            mClickedFlg = false;
            if (DEBUG) {
                Log.e("PullMultiImageActivity", "showPullSingleImageActivity exception message=" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Geo情報削除処理
     */
    private void deleteGeoTag() {
        if (DEBUG) {
            Log.v("PullMultiImageActivity", "deleteGeoTag");
        }

        // Nothing selected means nothing to clear and no dialog.
        if (dataManager.getSelectCount() <= 0) {
            return;
        }

        ArrayList<Integer> clearList = new ArrayList<Integer>();

        int savePosition = 0;
        ArrayList<ImageObject> imgObjArray = dataManager.list;
        // Selected geotagged items are collected from the top-level list. Members of a group are
        // also collected, but only when groupedList exists and the item holds more than one image.
        for (int i = 0; i < imgObjArray.size(); i++) {
            ImageObject imgObj = imgObjArray.get(i);
            if (imgObj.getGeotag()) {
                // Geotagされた画像
                if (imgObj.isSelected()) {
                    // 選択された場合のみ
                    clearList.add(imgObj.getId());
                }
            }

            if (dataManager.groupedList != null) {
                if (imgObj.getGroupedNum() > 1) {
                    // The group is looked up by the top-level index i, not by image id.
                    ArrayList<ImageObject> imgObjGroupedArray = dataManager.getGroupedImageObjectArrayList(i);

                    if (imgObjGroupedArray != null) {
                        int groupedListSize = imgObjGroupedArray.size();
                        for (int j = 0; j < groupedListSize; j++) {
                            ImageObject imgObjGrouped = imgObjGroupedArray.get(j);
                            if (imgObjGrouped.getGeotag()) {
                                // Geotagされた画像
                                if (imgObjGrouped.isSelected()) {
                                    // 選択された場合のみ
                                    clearList.add(imgObjGrouped.getId());
                                }
                            }
                        }
                    }
                }
            }
        }

        // The progress dialog and the request are skipped when no selected image carries a geotag.
        if (clearList.size() > 0) {
            ImageLinkUtil.setGpsInfoClaerObjIDList(clearList);
            CmnUtil.setGpsfileCount(clearList.size());
            // The file index starts at 0, while the dialog is told the full count in arg1.
            CmnUtil.setGpsfileIndex(0);

            GpsInfoClearHandler dialogHandler = new GpsInfoClearHandler(this);
            dialogHandler.setHasProgress(true);

            // Handlerを設定する
            GpsFunctionResultReceiver.getInstance().setHandler(dialogHandler);

            // 進捗ダイアログの表示
            Message dialogMsg = Message.obtain();
            dialogMsg.what = 1001;
            dialogMsg.arg1 = clearList.size();
            dialogHandler.sendMessage(dialogMsg);

            // 最初の一枚目を送る
            Message msg = Message.obtain();
            msg.what = 31;
            msg.arg1 = 1;

            // The camera is marked busy before sending and marked ready again only if the send
            // fails.
            ImageLinkUtil.onCameraBusy();
            RequestCommand.RequestSrcType requestSrcType = getRequestSrcType();
            if (!RequestManager.sendRequestForImageLink(ImageLinkUtil.getServiceMessenger(), this, requestSrcType, msg)) {
                // リクエスト失敗時
                ImageLinkUtil.onCameraReady();
                dialogMsg.what = 1002;
                dialogMsg.arg1 = 0;
                dialogMsg.arg2 = savePosition;
                dialogHandler.sendMessage(dialogMsg);
            }
        }
    }

    private void messageForPreSave() {
        boolean isShownMovieMessage = false;

        ArrayList<ImageObject> selectedList = dataManager.getSelectedImageObject();
        // The movie warning is shown at most once, only for the SAVE function, and only if a
        // selected MOV or MP4 item is usable.
        if (!CmnInfo.isHasShownSavingMovieMessage() && selectedList != null && selectedList.size() > 0
                && currentSaveFunctionType == SaveFunctionType.SAVE) {

            for (ImageObject iObj : selectedList) {

                int dataType = iObj.getDataType();

                // 動画(MOV:2, MP4:128)が含まれるか
                if ((dataType == 2 && CmnUtil.isMOVAvailable(mContext))
                        || (dataType == 128 && CmnUtil.isMP4Available(cameraInfo))) {

                    isShownMovieMessage = true;
                    break;
                }
            }
        }

        if (isShownMovieMessage) {
            String msg = getString(R.string.Message_UIAlert_MovieWarning);
            DialogManager disconnectDlg = new DialogManager(new DialogManager.DialogListener() {
                @Override
                public void onOpenDialog() {
                }

                @Override
                public boolean onCloseDialog(DialogManager.DialogResult dialogResult) {
                    // OK records that the warning was shown and continues to the save. Cancel
                    // releases mClickedFlg so the buttons work again.
                    if (dialogResult == DialogManager.DialogResult.OK) {
                        CmnInfo.setHasShownSavingMovieMessage(true);
                        runSaveProgressDialog();
                    } else {
                        mClickedFlg = false;
                    }
                    return true;
                }
            });
            disconnectDlg.create(PullMultiImageActivity.this, null, null,
                    msg, R.string.Common_AnyCtrl_OK, R.string.Common_AnyCtrl_Cancel, true);
        } else {
            runSaveProgressDialog();
        }
    }

    /**
     * Share画像選択時
     */
    private void shareImages() {
        if (DEBUG) {
            Log.v("PullMultiImageActivity", "shareImages()");
        }

        // With no selection, no dialog is created and mClickedFlg is left as it was.
        if (dataManager.getSelectCount() == 0) {
            return;
        }

        confirmShareDlg = new DialogManager(new DialogManager.DialogListener() {
            @Override
            public void onOpenDialog() {
            }
            @Override
            public boolean onCloseDialog(DialogManager.DialogResult dialogResult) {
                int tmpConnectStatus = cameraInfo.getStatus();
                // Closing with anything but OK, or while the camera status is not 1, releases
                // mClickedFlg without saving.
                if (tmpConnectStatus != 1
                        || dialogResult != DialogManager.DialogResult.OK) {
                    mClickedFlg = false;
                    return true;
                }
                // Only this path returns false from onCloseDialog. Every other path in this class
                // returns true.
                saveImage();
                return false;
            }
        });

        String message = getString(R.string.Message_UIAlert_PrivacyPolicy);
        message += "\n\n" + getString(R.string.Message_UIAlert_PacketComm_Android_3G);
        int negativeButtonId = R.string.Common_AnyCtrl_Cancel;
        confirmShareDlg.create(PullMultiImageActivity.this, null, null,
                message, R.string.Common_AnyCtrl_OK, negativeButtonId, true);
    }

    /**
     * 全選択
     */
    @Override
    public void onSelectAllImages(View view) {

        if (DEBUG) {
            Log.v("PullMultiImageActivity", "selectAllImages()");
        }

        // 全選択
        int mViewTotalCounts = dataManager.getGroupedMultiListSize();
        // Each grouped item is visited in order. Null entries and already selected items are
        // skipped.
        for (int i = 0; i < mViewTotalCounts; i++) {
            ImageObject imageObject = dataManager.getGroupedMultiObject(i);
            if (imageObject == null) {
                if (DEBUG) {
                    Log.e("PullMultiImageActivity", "selectAllImages() ImageObject is NULL!");
                }
                continue;
            }
            if (!imageObject.isSelected()) {
                int type = imageObject.getDataType();
                boolean isMOVAvailable = false;
                boolean isMP4Available = false;

                if (type == 2) {
                    isMOVAvailable = CmnUtil.isMOVAvailable(mContext);
                }

                if (type == 128) {
                    isMP4Available = CmnUtil.isMP4Available(cameraInfo);
                }

                // Only types 1 and 5, and movies that are usable, can be selected.
                if (type == 1
                        || type == 5
                        || isMOVAvailable || isMP4Available) {
                    // The selection is re-read on each pass, so the limit counts items selected
                    // earlier in this same loop.
                    ArrayList<ImageObject> selectedArray = dataManager.getSelectedImageObject();

                    // 選択済みの撮影時間付きデータの合計時間
                    int totalCaptureTime = 0;
                    for (ImageObject item : selectedArray) {
                        type = item.getDataType();
                        if (type == 2
                                || type == 16
                                || type == 64
                                || type == 128) {
                            // Each capture time is cut to int before it is added.
                            totalCaptureTime += (int) item.getCaptureTime();
                        }
                    }
                    // Checked before selecting the current item. With 49 selected, the item
                    // becomes the 50th, and the next candidate stops the loop. The time limit
                    // trips once the total exceeds 120.
                    if (dataManager.getSelectCount() >= 50
                            || totalCaptureTime > 120) {
                        // 選択上限超過
                        if (DEBUG) {
                            Log.i("PullMultiImageActivity", "selectAllImages() over 50");
                        }
                        mClickedMessageDlg = new DialogManager(new DialogManager.DialogListener() {

                            public void onOpenDialog() {
                            }

                            @Override
                            public boolean onCloseDialog(DialogManager.DialogResult dialogResult) {
                                mClickedFlg = false;
                                return true;
                            }
                        });
                        // mClickedFlg is set only if the dialog was created. Closing the dialog
                        // clears it.
                        if (mClickedMessageDlg.create(PullMultiImageActivity.this, null, null, str_TooManyImages, R.string.Common_AnyCtrl_OK, 0, true) != null) {
                            mClickedFlg = true;
                            if (DEBUG) {
                                Log.i("PullMultiImageActivity", "selectAllImages() : mClickedFlg ON");
                            }
                        }
                        // Remaining items stay unselected, but the bar, menu and grid below are
                        // still refreshed.
                        break;
                    }

                    imageObject.setSelected(true);
                }
            }
        }

        // メニューの設定
        setBarState(dataManager.getSelectCount());

        // Disconnect, GetAllボタンを更新
        updateMenuBarButtonStatus();

        imageAdapter.notifyDataSetChanged();
    }
}
