package jp.co.fenrovex.ic.camcomapp.cw.ui.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the drop shadow laid under a picture. The view is the picture's size plus the shadow
 * radius on each side, centred under the picture, so the shadow shows around the inner rectangle.
 */
public class DropShadowView extends View {

	/**
	 * The sides the shadow shows on: VERTICAL above and below a picture that fills the width,
	 * HORIZONTAL left and right of one that fills the height, ALL around.
	 */
	public enum Mode {
		ALL,
		VERTICAL,
		HORIZONTAL
	}

	private final Paint shadowPaint = new Paint();
	private final Rect shadowRect = new Rect();
	private int shadowRadius = 0;
	private Mode mode = Mode.ALL;

	public DropShadowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		shadowPaint.setAntiAlias(true);
		// Shadow layers on shapes are drawn only in software before API 28.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	/**
	 * @param radius shadow width in pixels
	 * @param color  shadow color
	 */
	public void setShadow(int radius, int color) {
		shadowRadius = radius;
		shadowPaint.setColor(color);
		shadowPaint.setShadowLayer(radius, 0, 0, color);
		invalidate();
	}

	public void setMode(Mode mode) {
		this.mode = mode;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Android still draws a hidden view while it has an animation; a hidden one shows nothing.
		if (getVisibility() != VISIBLE) {
			return;
		}
		// The inner rectangle is inset by the radius on the sides the shadow shows on, and
		// reaches the view's edge on the others.
		int insetX = (mode == Mode.VERTICAL) ? 0 : shadowRadius;
		int insetY = (mode == Mode.HORIZONTAL) ? 0 : shadowRadius;
		shadowRect.set(insetX, insetY, getWidth() - insetX, getHeight() - insetY);
		canvas.drawRect(shadowRect, shadowPaint);
	}
}
