/*
 * Relays pull-mode events from one process-wide instance to a single registered PullEventListener.
 * Each set method forwards its arguments to the matching listener callback synchronously on the
 * caller's thread. When no listener is registered it drops the event silently, so events raised
 * before registration or after removal are lost rather than queued. setPullEventListener replaces
 * any earlier listener, removePullEventListener clears it, and getPullEventListener exposes the
 * current one or null.
 */
package jp.co.fenrovex.ic.camcomapp.cw.listener;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.android.imagelink.ImageLinkService;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestCommand;

/**
 * PULL型リスナ処理クラス
 *
 */
public class PullEventNotifier {
    /**
     * Created on the first getInstance call; nothing in this class resets it afterwards.
     */
    private static PullEventNotifier pullEventNotifier;
    /**
     * Holds at most one listener; null means every event is discarded.
     */
    private PullEventListener pullEventListener;

    /* コンストラクタ */
    private PullEventNotifier(){
    }

    /* PULLイベントリスナクラスインスタンス取得 */
    public static PullEventNotifier getInstance() {
        // The first call builds the instance, and every later call returns that same object.
        if(pullEventNotifier == null) {
            pullEventNotifier = new PullEventNotifier();
        }
        return pullEventNotifier;
    }

    /* PULLモード開始 */
    public void setPullStart(RequestCommand requestCommand) {
        // The null check is the only guard: without a listener the start event is dropped and
        // nothing records that it happened.
        if (pullEventListener != null) {
            pullEventListener.pullStartNotify(requestCommand);
        }
    }

    /* PULLモード終了 */
    public void setPullEnd(RequestCommand requestCommand) {
        if (pullEventListener != null) {
            pullEventListener.pullEndNotify(requestCommand);
        }
    }

    /* PULLモードが実行できない状態であることの通知 */
    public void setPullModeNG(RequestCommand requestCommand) {
        if (pullEventListener != null) {
            pullEventListener.pullModeNGNotify(requestCommand);
        }
    }

    /* 画像枚数通知 */
    public void setImageCount(RequestCommand requestCommand, int count) {
        if (pullEventListener != null) {
            pullEventListener.imageCountNotify(requestCommand, count);
        }
    }

    /* 画像IDリスト */
    public void setIdtypeList(RequestCommand requestCommand, List<ImageLinkService.ObjectIDType> idTypeList, int count) {
        // The list and count are handed over as separate values, with no check that count equals
        // idTypeList.size(). The list reference itself is passed, not a copy.
        if (pullEventListener != null) {
            pullEventListener.idtypeListNotify(requestCommand, idTypeList, count);
        }
    }

    /* 画像IDリスト取得終了通知 */
    public void setIdtypeListEnd(RequestCommand requestCommand) {
        if (pullEventListener != null) {
            pullEventListener.idtypeListEndNotify(requestCommand);
        }
    }

    /* サムネイルリスト */
    public void setThumbnailList(RequestCommand requestCommand,
                                 ArrayList<String> thumbDataList,
                                 int id,
                                 ArrayList<Integer> objHandleList,
                                 ArrayList<Integer> angleList,
                                 ArrayList<Boolean> editStatusList,
                                 ArrayList<Boolean> protectStatusList) {
        if (pullEventListener != null) {
            // The id and all six collections go to the listener as the same references and in the
            // same order, so any change the listener makes to a list is visible to the caller that
            // built it.
            pullEventListener.thumbnailListNotify(requestCommand, thumbDataList, id, objHandleList, angleList, editStatusList, protectStatusList);
        }
    }

    /* サムネイルデータリスト */
    public void setThumbnailData(RequestCommand requestCommand,
                                 ArrayList<String> listFilePathList,
                                 int id,
                                 ArrayList<Integer> objHandleList,
                                 ArrayList<Integer> angleList,
                                 ArrayList<Boolean> editStatusList,
                                 ArrayList<Boolean> protectStatusList) {
        if (pullEventListener != null) {
            // Same forwarding as setThumbnailList, but it reaches thumbnailDataNotify, and the
            // first list is passed as the listener's listFilePathList.
            pullEventListener.thumbnailDataNotify(requestCommand, listFilePathList, id, objHandleList, angleList, editStatusList, protectStatusList);
        }
    }

    /* 大サムネイルデータ */
    public void setLargeThumbnail(RequestCommand requestCommand, String filePath, int thumbType, long objId) {
        if (pullEventListener != null) {
            // Arguments map by position: thumbType becomes the listener's size argument and objId
            // its objHandle. Renaming either side must keep this order.
            pullEventListener.largeThumbnailNotify(requestCommand, filePath, thumbType, objId);
        }
    }

    /* 原寸画像受信通知 */
    public void setOriginalImage(RequestCommand requestCommand, String filePath) {
        if (pullEventListener != null) {
            pullEventListener.originalImageNotify(requestCommand, filePath);
        }
    }

    /* 処理状況通知 */
    public void setProgressStatus(int phase, boolean progressing, int completion_per_thousand) {
        if (pullEventListener != null) {
            // Like setCameraReady, this event carries no RequestCommand. All three values pass
            // through with no range check on completion_per_thousand.
            pullEventListener.progressStatusNotify(phase, progressing, completion_per_thousand);
        }
    }

    /* disconnectリクエストの応答完了通知 */
    public void setDisconnectRsp(RequestCommand requestCommand, int errorId) {
        if (pullEventListener != null) {
            // errorId reaches the listener as iErrorId without interpretation.
            pullEventListener.disconnectRspNotify(requestCommand, errorId);
        }
    }

    /* リスナ登録 */
    public void setPullEventListener(PullEventListener listener) {
        // Replaces any listener set earlier; passing null has the same effect as
        // removePullEventListener.
        this.pullEventListener = listener;
    }

    /* リスナから登録済みクラス取得 */
    public PullEventListener getPullEventListener() {
        // Returns null when no listener is registered.
        return pullEventListener;
    }

    /* リスナ解除 */
    public void removePullEventListener() {
        this.pullEventListener = null;
    }

    /* グループ別画像枚数通知 */
    public void setGroupedImageCount(RequestCommand requestCommand, int count) {
        if (pullEventListener != null) {
            // Grouped counterpart of setImageCount, delivered to groupedImageCountNotify.
            pullEventListener.groupedImageCountNotify(requestCommand, count);
        }
    }

    /* グループ別画像IDリスト */
    public void setGroupedIdtypeList(RequestCommand requestCommand, List<ImageLinkService.GroupObjectIDType> idTypeList, int count) {
        if (pullEventListener != null) {
            // As with setIdtypeList, count is forwarded independently of the list's size.
            pullEventListener.groupedIdtypeListNotify(requestCommand, idTypeList, count);
        }
    }

    /* カメラ操作可能通知 */
    public void setCameraReady() {
        if (pullEventListener != null) {
            // With no arguments, the listener cannot tell which request, if any, led to readiness.
            pullEventListener.cameraReadyNotify();
        }
    }
}
