package jp.co.fenrovex.ic.camcomapp.cw.remotecapture.debug;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrovex.eos.EOSProperty;

/**
 * Debug label showing the camera's zoom value and the last zoom value sent to it.
 */
public class ZoomValueLabel {

	private static final int DEF_ZOOMVALUE_EMPTY = -1;

	// Set by the zoom slider after the camera accepted a value; shown at the next redraw.
	private static volatile int g_nTargetPropValue = DEF_ZOOMVALUE_EMPTY;

	private final TextView m_label;

	public ZoomValueLabel(ViewGroup in_parent, Context in_ctx) {
		m_label = new TextView(in_ctx);
		in_parent.addView(m_label);
	}

	public static void setDispData_TargetPropValue(int in_nValue) {
		g_nTargetPropValue = in_nValue;
	}

	public void redraw(EOSProperty in_eosProp) {
		int nValue = (in_eosProp != null) ? in_eosProp.getData_asInt(DEF_ZOOMVALUE_EMPTY) : DEF_ZOOMVALUE_EMPTY;
		m_label.setText(String.format("Zoom %d (target %d)", nValue, g_nTargetPropValue));
	}
}
