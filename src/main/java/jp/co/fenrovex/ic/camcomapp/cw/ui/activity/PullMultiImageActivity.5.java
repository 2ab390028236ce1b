package jp.co.fenrovex.ic.camcomapp.cw.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import java.util.ArrayList;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataDefine;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataManager;
import jp.co.fenrovex.ic.camcomapp.cw.data.ImageObject;
import jp.co.fenrovex.ic.camcomapp.cw.listener.GpsEventListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PullEventListener;
import jp.co.fenrovex.ic.camcomapp.cw.service.ImageLinkUtil;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestCommand;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestManager;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.DialogManager;

/**
 * サムネイル画像一覧画面のアクティビティクラス
 */
public class PullMultiImageActivity extends BaseActivity implements
        PullEventListener, GpsEventListener {

    private static final Boolean DEBUG = CmnUtil.getLogStatus();

    /** カメラ情報 */
    private static CameraInfo cameraInfo = CameraInfo.getInstance();

    /** バインドしたサービスからのメッセージを受け取るためのメッセンジャ */
    private Messenger mServiceMessenger;

    /** データ管理 */
    DataManager dataManager = DataManager.getInstance();

    /** 表示モード(閲覧モード/保存モード) */
    private static boolean saveMode = false;

    /** 一時保存用 先頭表示アイテム位置 */
    private static int savePullMultiFirstVisibleItem = 0;

    /** 一時保存用 表示アイテム数 */
    private static int savePullMultiVisibleItemCount = 0;

    /** 一時保存用 列数 */
    private static int columnsNumForRestore = 4;

    /** カウントトースト表示フラグ */
    private boolean countToastShowFlag = false;

    /** スクロール時フラグ */
    private boolean scrollFlingFlag = false;

    /** アイテムクリックフラグ */
    private boolean mClickedFlg = false;

    /** GridViewオブジェクト */
    private GridView gridView;

    /** ImageAdapterのオブジェクト */
    ImageAdapter imageAdapter;

    /** アイテム表示処理実行中フラグ */
    private boolean obtainingIdtypeListFlag = false;

    /**
     * The prefix of the scroll count toast. It is static, so one value is shared by every
     * instance.
     */
    private static String str_imageCount;

    /** アクティビティステータス  */
    private ActivityStatus currentActivityStatus;

    enum ActivityStatus {

        /** 何もしていない */
        NEUTRAL,

        /** バックへ遷移 */
        TRANSITIONING_BACK
    };

    /** 保存/シェア関数識別 */
    private SaveFunctionType currentSaveFunctionType;

    enum SaveFunctionType {

        /** 保存 */
        SAVE,

        /** シェア */
        SHARING,

        /** OPA編集 */
        CIG
    };

    /** 直前に表示していた画面 */
    public enum ViewStatus {

        /** 現在表示していない */
        NEUTRAL,

        /** サムネイル画像一覧表示画面から遷移 */
        FROM_MULTI,

        /** サムネイル画像保存選択画面から遷移 */
        FROM_SAVING_MULTI,

        /** グループ化サムネイル画像一覧表示画面から遷移 */
        FROM_GROPUED_MULTI,

        /** シングル画面から遷移 */
        FROM_SINGLE
    };

    /** 直前に表示していた画面情報 */
    private static ViewStatus viewStatus = ViewStatus.NEUTRAL;

    /**
     * The range from the most recent onScroll. Orientation handling and the idle fetch read it.
     */
    private int saveFirstVisibleItem = 0;
    private int saveVisibleItemCount = 0;
    /**
     * Stays true until onScroll reports a range other than 0 items at 0.
     */
    private boolean firstScrollFlag = true;

    /** 画面の向きが変化した時の処理をを実行して良いかのフラグ */
    private boolean isOrientationChanged = false;
    /**
     * Once set, the thumbnail requests for this instance stop.
     */
    private boolean thumChacheCompleted = false;
    private final Handler handlerPull = new Handler();

    /** サムネイル取得スタートインデックス */
    private int saveStartIndex = -1;
    /** サムネイル取得エンドインデックス */
    private int saveEndIndex = -1;
    /** タッチを離したときのX座標  */
    private float touchUpX = -1;
    /** タッチを離したときのY座標  */
    private float touchUpY = -1;

    /**
     * Shared across instances, so the 800 ms duplicate check also covers a new instance asking for
     * the same range.
     */
    private static long lastSnedTime = -1;

    private boolean mPowerOff = false;

    /**
     * Disconnectボタン
     * @param view
     */
    public void onDisconnectClicked(final View view) {

        if (isForeground) {
            if (mClickedFlg) {
                if (DEBUG) {
                    Log.i("PullMultiImageActivity", "onDisconnectClicked() : mClickedFlg=true");
                }
            } else {
                // The flag blocks repeated taps while the dialog is open. It is cleared on No or
                // if the dialog cannot be created. After Yes it stays set while the disconnect
                // runs.
                mClickedFlg = true;

                String title = null;
                // mPowerOff is a field because the dialog callback reads it later to choose
                // between power-off and disconnect.
                if (cameraInfo.hasModeA()) {
                    title = getString(R.string.Message_UILabel_Alert_PowerOffCamera);
                    mPowerOff = true;
                } else {
                    title = getString(R.string.Message_UILabel_Alert_DisconnectCamera);
                    mPowerOff = false;
                }

                // カメラとの接続切断
                DialogManager disconnectDlg = new DialogManager(new DialogManager.DialogListener() {

                    @Override
                    public void onOpenDialog() {

                    }

                    @Override
                    public boolean onCloseDialog(DialogManager.DialogResult result) {
                        if (result == DialogManager.DialogResult.OK) {
                            RequestCommand.RequestSrcType requestSrcType = getRequestSrcType();
                            CmnUtil.requestDisconnect(mPowerOff, PullMultiImageActivity.this, requestSrcType);
                        } else {
                            mClickedFlg = false;
                        }
                        return true;
                    }
                });

                if (disconnectDlg.create(this,
                        null, null, title,
                        R.string.Common_AnyCtrl_Yes,
                        R.string.Common_AnyCtrl_No,
                        true) == null) {
                    mClickedFlg = false;
                }
            }
        }
    }

    /**
     * CemcelSelect(Multi)ボタン
     * @param view
     */
    public void onCancelSelectClicked(View view) {
        if (DEBUG) {
            Log.v("PullMultiImageActivity", "onCancelSelectClicked(view:)");
        }

        if (isForeground) {
            if (mClickedFlg) {
                if (DEBUG) {
                    Log.i("PullMultiImageActivity", "onCancelSelectClicked() : mClickedFlg=true");
                }
            } else {
                mClickedFlg = true;

                // 表示モードを切替(キャンセル処理は、閲覧モードに戻るの処理と同じ)
                changeViewMode();

                // Switching modes finishes inside this call, so the flag can be released right
                // away.
                mClickedFlg = false;
            }
        }
    }

    /**
     * Shareボタン
     * @param view
     */
    @Override
    public void onShareClicked(View view) {
        if (DEBUG) {
            Log.v("PullMultiImageActivity", "onShareClicked(view:)");
        }

        if (isForeground) {
            if (mClickedFlg) {
                if (DEBUG) {
                    Log.i("PullMultiImageActivity", "onShareClicked() : mClickedFlg=true");
                }
            } else {
                mClickedFlg = true;
                // The type must be set before the message is sent, because runSaveProgressDialog
                // reads it to pick sharing or saving.
                currentSaveFunctionType = SaveFunctionType.SHARING;

                SaveImageOperationHandler saveHandler = new SaveImageOperationHandler(this);
                Message endMsg = saveHandler.obtainMessage();
                endMsg.arg1 = 0;
                saveHandler.sendMessage(endMsg);
            }
        }
    }

    /**
     * Opaボタン
     * @param view
     */
    @Override
    public void onOpaClicked(View view) {
        if (DEBUG) {
            Log.v("PullMultiImageActivity", "onOpaClicked(view:)");
        }

        if (isForeground) {
            if (mClickedFlg) {
                if (DEBUG) {
                    Log.i("PullMultiImageActivity", "onOpaClicked() : mClickedFlg=true");
                }
            } else {
                mClickedFlg = true;
                currentSaveFunctionType = SaveFunctionType.CIG;

                SaveImageOperationHandler savehandle = new SaveImageOperationHandler(this);
                Message endMsg = savehandle.obtainMessage();
                endMsg.arg1 = 0;
                savehandle.sendMessage(endMsg);
            }
        }
    }

    /**
     * Editボタン
     * @param view
     */
    @Override
    public void onEditClicked(View view) {
        if (DEBUG) {
            Log.v("PullMultiImageActivity", "onEditClicked(view:)");
        }

        if (isForeground) {
            if (mClickedFlg) {
                if (DEBUG) {
                    Log.i("PullMultiImageActivity", "onEditClicked() : mClickedFlg=true");
                }
            } else {
                mClickedFlg = true;

                // The click flag stays set here and is not cleared in this method.
                deleteGeoTag();
            }
        }
    }

    /**
     * プログレスダイアログ表示関数
     */
    private void runSaveProgressDialog() {

        // OPA editing goes down the same path as sharing. Only SAVE, or any other value, reaches
        // saveImage.
        if ((currentSaveFunctionType == SaveFunctionType.CIG)
                || (currentSaveFunctionType == SaveFunctionType.SHARING)) {
            // シェア処理
            shareImages();
        } else {
            // 保存処理
            saveImage();
        }
    }

    /**
     * メモリ容量アラートメッセージ表示
     */
    private void messageForMemorySpace() {
        if (DEBUG) {
            Log.v("PullMultiImageActivity", "messageForMemorySpace()");
        }

        if (isShowMemorySpaceMessage()) {
            String msg = getString(R.string.Message_UIAlert_NoStorage);

            DialogManager disconnectDlg = new DialogManager(new DialogManager.DialogListener() {

                @Override
                public void onOpenDialog() {

                }

                @Override
                public boolean onCloseDialog(DialogManager.DialogResult result) {
                    // Closing the alert re-enables the buttons that set the click flag.
                    mClickedFlg = false;

                    return true;
                }
            });
            disconnectDlg.create(this, null, null, msg, R.string.Common_AnyCtrl_OK, 0, true);
        } else {
            // There is enough space, or nothing to measure, so the flow moves on to the pre-save
            // step.
            messageForPreSave();
        }
    }

    /**
     * 空き容量アラートを表示するかどうかを判定
     * @return true:表示する false:表示しない
     */
    private boolean isShowMemorySpaceMessage() {
        boolean result = false;

        long calcDataSize = calcSelectedDataSize();
        if (DEBUG) {
            Log.v("PullMultiImageActivity", "isShowMemorySpaceMessage() calcDataSize=" + calcDataSize);
        }

        // A total of 0, for example with nothing selected, skips the storage check and never shows
        // the alert.
        if (calcDataSize > 0) {
            long memorySpace = CmnUtil.checkMemory(DataDefine.getPathSdcard());
            if (memorySpace < calcDataSize) {
                result = true;
            }
        }

        return result;
    }

    /**
     * 選択されたイメージのデータサイズを取得
     * @return
     */
    private long calcSelectedDataSize() {
        long calcDataSize = 0;

        ArrayList<ImageObject> selectedObjs = dataManager.getSelectedImageObject();
        for (ImageObject selected : selectedObjs) {
            // Movies use the approximate size when it is above 0 and fall back to the data size
            // otherwise. Approx 0 with data 5000 adds 5000.
            if (isMovie(selected)) {
                if (selected.getApproxDataSize() > 0) {
                    calcDataSize += selected.getApproxDataSize();
                } else {
                    calcDataSize += selected.getDataSize();
                }
            } else {
                calcDataSize += selected.getDataSize();
            }
        }

        return calcDataSize;
    }

    /**
     * Saveボタン
     * @param view
     */
    @Override
    public void onSaveClicked(View view) {
        if (DEBUG) {
            Log.v("PullMultiImageActivity", "onSaveClicked(view:)");
        }

        if (isForeground) {
            if (mClickedFlg) {
                if (DEBUG) {
                    Log.i("PullMultiImageActivity", "onSaveClicked() : mClickedFlg=true");
                }
            } else {
                mClickedFlg = true;
                currentSaveFunctionType = SaveFunctionType.SAVE;

                SaveImageOperationHandler saveHandler = new SaveImageOperationHandler(this);
                Message endMsg = saveHandler.obtainMessage();
                endMsg.arg1 = 0;
                saveHandler.sendMessage(endMsg);
            }
        }
    }

    private void setListeners() {

        gridView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Any camera status other than 1 is treated as a lost connection: the device is
                // reported as disappeared and the touch position is not recorded.
                if (cameraInfo.getStatus() != 1) {
                    if (DEBUG) {
                        Log.i("PullMultiImageActivity", "gridView.onTouch() dis connect");
                    }

                    ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());

                } else {

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        touchUpX = event.getX();
                        touchUpY = event.getY();
                    }
                }

                // Returning false leaves the event unconsumed, so the GridView still scrolls and
                // fires item clicks.
                return false;
            }
        });

        /** GridView表示スクロールリスナの追加 */
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {

                if (cameraInfo.getStatus() != 1) {
                    if (DEBUG) {
                        Log.i("PullMultiImageActivity", "gridView.onScroll() dis connect");
                    }

                    ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());

                } else {
                    // 画面の向きが変化
                    if (isOrientationChanged) {

                        // After an orientation change, the first onScroll whose range differs from
                        // the saved one triggers a single fetch for the new layout, and the flag
                        // is then cleared.
                        if (firstVisibleItem != saveFirstVisibleItem
                                || visibleItemCount != saveVisibleItemCount) {

                            isOrientationChanged = false;

                            callPullCancelWait(firstVisibleItem,
                                    (firstVisibleItem + visibleItemCount - 1));
                        }
                    }

                    saveFirstVisibleItem = firstVisibleItem;
                    saveVisibleItemCount = visibleItemCount;

                    // The static restore values are only updated while no other screen has been
                    // shown. A column count of 0 or less keeps the previous value, which starts at
                    // 4.
                    if (viewStatus == ViewStatus.NEUTRAL) {
                        savePullMultiFirstVisibleItem = firstVisibleItem;
                        savePullMultiVisibleItemCount = visibleItemCount;
                        int columnsNum = calcColumnsNum();
                        if (columnsNum > 0) {
                            columnsNumForRestore = columnsNum;
                        }
                    }

                    if (firstScrollFlag) {
                        // 1画面表示で取得開始位置と取得数が0以外の場合、サムネイル取得
                        if (!(saveFirstVisibleItem == 0 && saveVisibleItemCount == 0)) {
                            CmnUtil.setThmFlag(false);
                            firstScrollFlag = false;
                            callPullCancelWait(saveFirstVisibleItem, saveFirstVisibleItem
                                    + saveVisibleItemCount - 1);
                        }
                    }

                    // The count toast is allowed only when the last item is visible, e.g. total
                    // 40, first 28 and count 12.
                    if (totalItemCount == firstVisibleItem + visibleItemCount) {
                        countToastShowFlag = true;
                    } else {
                        countToastShowFlag = false;
                    }
                }

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if (cameraInfo.getStatus() != 1) {
                    if (DEBUG) {
                        Log.i("PullMultiImageActivity", "gridView.onScrollStateChanged() dis connect");
                    }

                    ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());

                } else {

                    // The thumbnail flag is cleared on every scroll state change, so it only comes
                    // back true once a later fetch finishes or finds nothing to fetch.
                    CmnUtil.setThmFlag(false);

                    switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        // フラグ設定のみ
                        scrollFlingFlag = true;
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

                        // スクロール経過を表示（保存表示モードの場合以外）
                        if (!saveMode) {

                            // The toast needs both a fling and a scroll that ended at the bottom.
                            if (scrollFlingFlag && countToastShowFlag) {
                                CmnUtil.showToast(PullMultiImageActivity.this,
                                        str_imageCount + " " + getCurrentImageList().size(), 0,
                                        false);
                            }
                        }

                        // サムネイル取得
                        callPullCancelWait(saveFirstVisibleItem, saveFirstVisibleItem
                                + saveVisibleItemCount - 1);

                        break;
                    default:
                        break;

                    }
                }
            }
        });

        // The click listener depends on saveMode, so callers must change saveMode before calling
        // setListeners.
        if (cameraInfo.getStatus() != 1) {
            if (DEBUG) {
                Log.i("PullMultiImageActivity", "setListener() dis connect");
            }

            ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());

        } else if (saveMode) {
            gridView.setOnItemClickListener(gridViewItemClickListener_saveMode);
        } else {
            gridView.setOnItemClickListener(gridViewItemClickListener_viewMode);
        }
    }

    /**
     * サムネイルリスト取得要求
     *
     * @param fromIndex
     *            表示イメージの先頭位置
     * @param toIndex
     *            表示イメージの最終位置
     */
    private void callGetThumbnailList(int fromIndex, int toIndex) {
        if (DEBUG) {
            Log.v("PullMultiImageActivity", "callGetThumbnailList(fromIndex:" + fromIndex
                    + ", toIndex:" + toIndex + ")");
        }

        try {
            // The no-save-change flag is cleared on every call, including the early returns below.
            CmnUtil.setNoSaveChange(false);

            // While going back, no request is sent and the thumbnail flag is left unchanged.
            if(currentActivityStatus == ActivityStatus.TRANSITIONING_BACK) {
                if (DEBUG) {
                    Log.i("PullMultiImageActivity", "callGetThumbnailList() currentActivityStatus="
                            + currentActivityStatus);
                }
            } else if(thumChacheCompleted) {
                if (DEBUG) {
                    Log.i("PullMultiImageActivity", "callGetThumbnailList() thumChacheCompleted=true");
                }
                CmnUtil.setThmFlag(true);
            } else {
                // The completion flag is latched here, but this call still goes on to request the
                // current range.
                if(dataManager.isCacheCompleted()) {
                    thumChacheCompleted = true;
                }

                if (cameraInfo.getStatus() != 1) {
                    if (DEBUG) {
                        Log.i("PullMultiImageActivity", "callGetThumbnailList() dis connect");
                    }
                    CmnUtil.setThmFlag(true);

                    ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());

                } else {
                    int fIdx, tIdx;

                        // グループ化モードの場合
                        if(dataManager.getGroupedObjIdActionInfo() == 2) {
                            ArrayList<Integer> noCacheIndexList
                                = dataManager.getGroupedNoCacheIndexList(fromIndex, toIndex);
                            // 表示範囲のサムネイルがすべてキャッシュ済みの場合
                            if(noCacheIndexList.size() == 0) {
                                if (DEBUG) {
                                    Log.i("PullMultiImageActivity", "callGetThumbnailList() range groupedChached all");
                                }
                                CmnUtil.setThmFlag(true);

                                return;
                            }

                            // Only the first and last uncached indexes are used. The request is
                            // one continuous range, so indexes between them are requested again
                            // even if they are already cached.
                            fIdx = noCacheIndexList.get(0);
                            tIdx = noCacheIndexList.get(noCacheIndexList.size() - 1);

                        } else {

                            ArrayList<Integer> noCacheIndexList
                                = dataManager.getNoCacheIndexList(fromIndex, toIndex);
                            // 表示範囲のサムネイルがすべてキャッシュ済みの場合
                            if(noCacheIndexList.size() == 0) {
                                if (DEBUG) {
                                    Log.i("PullMultiImageActivity", "callGetThumbnailList() range chached all");
                                }
                                CmnUtil.setThmFlag(true);

                                return;
                            }
                            fIdx = noCacheIndexList.get(0);
                            tIdx = noCacheIndexList.get(noCacheIndexList.size() - 1);
                        }

                        RequestCommand.RequestSrcType requestSrcType;
                        // The service gets a one-based range: grid indexes 0 to 11 are sent as
                        // arg1 1 and arg2 12.
                        Message msg = Message.obtain();
                        msg.what = 8;

                        // RequestManagerに返却するための情報
                        msg.arg1 = fIdx + 1;
                        msg.arg2 = tIdx + 1;
                        if (DEBUG) {
                            Log.i("PullMultiImageActivity", "callGetThumbnailList() msg.arg1=" + msg.arg1
                                    + ", msg.arg2=" + msg.arg2
                                    + ", saveStartIndex=" + saveStartIndex);
                        }

                        // 同じ範囲の要求が800ms以内に続いた場合は送信しない
                        if(msg.arg1 == saveStartIndex
                                && msg.arg2 == saveEndIndex) {
                            long now = System.currentTimeMillis();
                            if((now - lastSnedTime) <= 800) {
                                if (DEBUG) {
                                    Log.i("PullMultiImageActivity", "callGetThumbnailList() range chached all");
                                }
                                return;
                            }
                        }
                        // Range and time are recorded only when a request is actually sent, so
                        // dropped repeats do not extend the 800 ms window. lastSnedTime is static
                        // and shared by every instance.
                        saveStartIndex = msg.arg1;
                        saveEndIndex = msg.arg2;
                        lastSnedTime = System.currentTimeMillis();

                        requestSrcType = getRequestSrcType();

                        RequestManager.sendRequestForImageLink(mServiceMessenger, this, requestSrcType, msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e("PullMultiImageActivity", "callGetThumbnailList exception message="
                        + e.getLocalizedMessage());
            }
        }
    }

    private void callPullCancelWait(final int fromIndex, final int toIndex) {
        if (DEBUG) {
            Log.v("PullMultiImageActivity", "callPullCancelWait()");
        }

        // Each call starts its own thread. The loop checks without pausing and ends only when the
        // pull-single flag becomes true or the camera status stops being 1.
        new Thread(new Runnable() {

            @Override
            public void run() {

                if (DEBUG) {
                    Log.d("PullMultiImageActivity", "callPullCancelWait() : ラージサムネイルキャンセル待ち");
                }

                try {

                    do {
                        if (CmnUtil.getPullSingleFlag()) {

                            if (DEBUG) {
                                Log.d("PullMultiImageActivity", "callPullCancelWait() : サムネイル取得要求");
                            }

                            getThumbnail(fromIndex, toIndex);
                            break;
                        }

                        // 接続先が切れた場合は、ループを抜ける。
                        if (cameraInfo.getStatus() != 1) {

                            if (DEBUG) {
                                Log.i("PullMultiImageActivity", "callPullCancelWait() dis connect");
                            }
                            ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
                            break;
                        }
                    } while (true);

                } catch (Exception e) {
                    e.printStackTrace();

                    if (DEBUG) {
                        Log.e("PullMultiImageActivity", "callGetThumbnailList run exception message="
                                + e.getLocalizedMessage());
                    }
                }
            }
        }).start();
    }

    private void getThumbnail(final int fromIndex, final int toIndex) {
        if (DEBUG) {
            Log.d("PullMultiImageActivity", "getThumbnail()");
        }

        // handlerPull is created while the activity is constructed, so the request and the adapter
        // refresh run on that thread's looper, not on the polling thread.
        handlerPull.post(new Runnable() {
            @Override
            public void run() {

                if (DEBUG) {
                    Log.d("PullMultiImageActivity", "getThumbnail():サムネイル取得");
                }

                try {

                    callGetThumbnailList(fromIndex, toIndex);

                    // The adapter is refreshed even when callGetThumbnailList returned early or
                    // sent nothing.
                    imageAdapter.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();

                    if (DEBUG) {
                        Log.e("PullMultiImageActivity", "getThumbnail run exception message="
                                + e.getLocalizedMessage());
                    }
                }
            }
        });
    }

    /**
     * 表示モード → 保存モードに切り替える。
     */
    private void changeSaveMode() {
        if (DEBUG) {
            Log.v("PullMultiImageActivity", "changeSaveMode()");
        }

        // Save mode is refused while the idtype list is being fetched, or if save mode is already
        // on.
        if (obtainingIdtypeListFlag) {
            if (DEBUG) {
                Log.i("PullMultiImageActivity", "changeSaveMode() already idtypeList");
            }
        } else if (saveMode) {
            if (DEBUG) {
                Log.i("PullMultiImageActivity", "changeSaveMode() already save-mode");
            }
        } else {
            try {
                if (cameraInfo.getStatus() != 1) {
                    if (DEBUG) {
                        Log.i("PullMultiImageActivity", "changeSaveMode() dis connect");
                    }

                    ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());

                } else {

                    // saveMode must be true before setListeners so that the save-mode item click
                    // listener is installed.
                    saveMode = true;

                    setListeners();

                    setBarState(0);

                    displayButtons(false);
                }

            } catch (Exception e) {
                e.printStackTrace();
                if (DEBUG) {
                    Log.e("PullMultiImageActivity",
                            "changeSaveMode exception message=" + e.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * 保存モード → 表示モードに切り替える。
     */
    private void changeViewMode() {

        if (!saveMode) {

            if (DEBUG) {
                Log.i("PullMultiImageActivity", "changeViewMode() already view-mode");
            }

        } else {
            try {
                if (cameraInfo.getStatus() != 1) {
                    if (DEBUG) {
                        Log.i("PullMultiImageActivity", "changeViewMode() dis connect");
                    }

                    ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());

                } else {

                    // Leaving save mode clears every selection and redraws the grid, so the
                    // checked items do not carry over to view mode.
                    saveMode = false;

                    setBarState(0);
                    displayButtons(true);

                    setListeners();

                    dataManager.resetSelectState();

                    imageAdapter.notifyDataSetChanged();
                }

            } catch (Exception e) {
                e.printStackTrace();
                if (DEBUG) {
                    Log.e("PullMultiImageActivity",
                            "changeViewMode exception message=" + e.getLocalizedMessage());
                }
            }
        }
    }
}
