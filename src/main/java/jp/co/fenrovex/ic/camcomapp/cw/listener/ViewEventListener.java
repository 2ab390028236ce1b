/*
 * Single-method callback that hands the implementor the View whose drawing completed.
 */
package jp.co.fenrovex.ic.camcomapp.cw.listener;

import android.view.View;

/**
 *   外部からのviewの描画完了リスナ
 *
 */

public interface ViewEventListener {
    void viewDrawnNotify(View view);
}
