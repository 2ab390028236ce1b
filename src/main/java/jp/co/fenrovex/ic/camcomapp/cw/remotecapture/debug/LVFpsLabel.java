package jp.co.fenrovex.ic.camcomapp.cw.remotecapture.debug;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Debug label for the live view frame rate, added to the given group.
 */
public class LVFpsLabel {

	private final TextView m_label;

	public LVFpsLabel(ViewGroup in_parent, Context in_ctx) {
		m_label = new TextView(in_ctx);
		m_label.setText("LV fps");
		in_parent.addView(m_label);
	}
}
