package jp.co.fenrovex.ic.camcomapp.cw.ui.activity;

import jp.co.fenrovex.ic.camcomapp.cw.service.RequestCommand;

/**
 * An image screen: tells which screen its ImageLink requests come from.
 */
public interface ImageActivityInterface {
	RequestCommand.RequestSrcType getRequestSrcType();
}
