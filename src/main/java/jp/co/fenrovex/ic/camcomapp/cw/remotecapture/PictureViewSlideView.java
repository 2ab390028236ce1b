package jp.co.fenrovex.ic.camcomapp.cw.remotecapture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the picture of the selected page slot, fitted to the view with its aspect ratio kept.
 * A slot without a picture is asked for through the listener's request() when the data changes.
 */
public class PictureViewSlideView extends View {

	public interface IPictureViewSlideView {
		void request(int i_nImageIndex, int i_nImageType);
		void notify_TouchEvent(int i_nEventMode, PointF iPoint);
		void notify_SlideView();
	}

	// The picture asked for in request(); the activity fetches the item's image for it.
	private static final int IMAGE_TYPE_PICTURE = 0;

	private final IPictureViewSlideView mListener;
	private Bitmap[] mBitmaps = new Bitmap[1];
	// Per slot: whether a picture is still to be loaded while the slot has none.
	private boolean[] mLoading = new boolean[1];
	private int mnSelectIndex = 0;
	private final Rect mrcSrc = new Rect();
	private final RectF mrcDst = new RectF();

	public PictureViewSlideView(Context context, IPictureViewSlideView listener, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mListener = listener;
	}

	/** Drops every slot's picture (the bitmaps stay with their owners). */
	public void clear() {
		for (int i = 0; i < mBitmaps.length; i++) {
			mBitmaps[i] = null;
			mLoading[i] = false;
		}
		invalidate();
	}

	public boolean is_setBitmap(int i_nImageIndex) {
		return isSlot(i_nImageIndex) && mBitmaps[i_nImageIndex] != null;
	}

	/**
	 * @param i_bLoading with a null bitmap, true makes the next notifyDataSetChanged ask for the
	 *                   slot's picture
	 */
	public void set_Image(int i_nImageIndex, Bitmap i_bitmap, boolean i_bLoading) {
		if (isSlot(i_nImageIndex)) {
			mBitmaps[i_nImageIndex] = i_bitmap;
			mLoading[i_nImageIndex] = i_bLoading;
			if (i_nImageIndex == mnSelectIndex) {
				invalidate();
			}
		}
	}

	public void notifyDataSetChanged() {
		if (isSlot(mnSelectIndex) && mBitmaps[mnSelectIndex] == null && mLoading[mnSelectIndex] && mListener != null) {
			mListener.request(mnSelectIndex, IMAGE_TYPE_PICTURE);
		}
		invalidate();
	}

	public void set_MaxPage(int i_nMaxPage) {
		int nCount = Math.max(1, i_nMaxPage);
		if (nCount != mBitmaps.length) {
			mBitmaps = new Bitmap[nCount];
			mLoading = new boolean[nCount];
			if (mnSelectIndex >= nCount) {
				mnSelectIndex = nCount - 1;
			}
		}
	}

	public void set_SelectImageIndex(int i_nImageIndex) {
		if (isSlot(i_nImageIndex) && i_nImageIndex != mnSelectIndex) {
			mnSelectIndex = i_nImageIndex;
			invalidate();
			if (mListener != null) {
				mListener.notify_SlideView();
			}
		}
	}

	private boolean isSlot(int i_nImageIndex) {
		return i_nImageIndex >= 0 && i_nImageIndex < mBitmaps.length;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Bitmap bmp = mBitmaps[mnSelectIndex];
		if (bmp == null || bmp.isRecycled() || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		int bw = bmp.getWidth();
		int bh = bmp.getHeight();
		float scale = Math.min((float) getWidth() / bw, (float) getHeight() / bh);
		float dw = bw * scale;
		float dh = bh * scale;
		mrcSrc.set(0, 0, bw, bh);
		mrcDst.set((getWidth() - dw) / 2, (getHeight() - dh) / 2, (getWidth() + dw) / 2, (getHeight() + dh) / 2);
		canvas.drawBitmap(bmp, mrcSrc, mrcDst, null);
	}
}
