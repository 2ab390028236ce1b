/*
 * Relays remote-control events from one process-wide instance to a single RcEventListener and also
 * stores a run flag. Each set method calls the listener's matching callback only when one is
 * registered; otherwise the event is dropped. setRcModeNG adds the stored run flag to the refusal
 * callback.
 */
package jp.co.fenrovex.ic.camcomapp.cw.listener;

import jp.co.fenrovex.ic.camcomapp.cw.service.RequestCommand;

public class RcEventNotifier {
    private static RcEventNotifier rcEventNotifier;
    private RcEventListener rcEventListener;
    /**
     * Starts as false and changes only through set__isRun.
     */
    private boolean m_bRun = false;

    /* コンストラクタ */
    private RcEventNotifier(){
    }

    /* RCイベントリスナクラスインスタンス取得 */
    public static RcEventNotifier getInstance() {
        if(rcEventNotifier == null) {
            rcEventNotifier = new RcEventNotifier();
        }
        return rcEventNotifier;
    }

    /* リスナ登録 */
    public void setRcEventListener(RcEventListener listener) {
        this.rcEventListener = listener;
    }

    /* リスナから登録済みクラス取得 */
    public RcEventListener getRcEventListener() {
        return rcEventListener;
    }

    /* リスナ解除 */
    public void removeRcEventListener() {
        this.rcEventListener = null;
    }

    public void set__isRun(boolean in_bRun) {
        m_bRun = in_bRun;
    }
    public boolean get__isRun() {
        return m_bRun;
    }

    /* RC開始 */
    public void setRcStart(RequestCommand requestCommand) {
        if (rcEventListener != null) {
            rcEventListener.rcStartNotify(requestCommand);
        }
    }

    /* RC終了 */
    public void setRcEnd(RequestCommand requestCommand) {
        if (rcEventListener != null) {
            rcEventListener.rcEndNotify(requestCommand);
        }
    }

    /* RCが実行できない状態であることの通知 */
    public void setRcModeNG(RequestCommand requestCommand) {
        if (rcEventListener != null) {
            // The listener's pull_mode argument receives m_bRun as last stored by set__isRun, or
            // false if set__isRun was never called.
            rcEventListener.rcModeNGNotify(requestCommand, m_bRun);
        }
    }
}
