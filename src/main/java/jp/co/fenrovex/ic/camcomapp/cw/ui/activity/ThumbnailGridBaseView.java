package jp.co.fenrovex.ic.camcomapp.cw.ui.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds the thumbnail grid and tells its listener each time its size changes, so the screen can
 * lay the grid out for the new height.
 */
public class ThumbnailGridBaseView extends FrameLayout {

	public interface ResizeListenerInterface {
		void onResize();
	}

	private ResizeListenerInterface listener;

	public ThumbnailGridBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(ResizeListenerInterface listener) {
		this.listener = listener;
	}

	public void removeListener() {
		listener = null;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (listener != null) {
			listener.onResize();
		}
	}
}
