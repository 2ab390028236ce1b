package jp.co.fenrovex.ic.camcomapp.cw.remotecapture.uiparts_zoom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The zoom slider's seek bar, inflated from rcuiparts_zoom_slider_layout.
 */
public class MySeekBar extends SeekBar {

	public MySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
