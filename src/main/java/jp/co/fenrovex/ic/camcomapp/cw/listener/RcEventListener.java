/*
 * Callbacks for remote-control mode start, end and refusal; the refusal also carries a boolean
 * supplied by the notifier.
 */
package jp.co.fenrovex.ic.camcomapp.cw.listener;

import jp.co.fenrovex.ic.camcomapp.cw.service.RequestCommand;

public interface RcEventListener {
    public void rcStartNotify(RequestCommand requestCommand);
    public void rcEndNotify(RequestCommand requestCommand);
    public void rcModeNGNotify(RequestCommand requestCommand, boolean pull_mode);
}
