package jp.co.fenrovex.ic.camcomapp.cw.ui.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a frame along the bounds of the picture it is laid over (it takes the picture's layout).
 */
public class OutlineView extends View {

	private final Paint framePaint = new Paint();
	private final RectF frameRect = new RectF();

	public OutlineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		framePaint.setAntiAlias(true);
		framePaint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * @param thickness frame width in pixels
	 * @param color     frame color
	 */
	public void setOutline(int thickness, int color) {
		framePaint.setStrokeWidth(thickness);
		framePaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Android still draws a hidden view while it has an animation; a hidden one shows nothing.
		if (getVisibility() != VISIBLE) {
			return;
		}
		// The stroke is centred on the rectangle, so it is inset by half its width to stay inside.
		float half = framePaint.getStrokeWidth() / 2;
		frameRect.set(half, half, getWidth() - half, getHeight() - half);
		canvas.drawRect(frameRect, framePaint);
	}
}
