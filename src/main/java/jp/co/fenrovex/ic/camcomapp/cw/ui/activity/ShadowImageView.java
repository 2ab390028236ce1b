/*
 * An ImageView that can bake a drop shadow and a stroked frame into its current bitmap. Each
 * constructor calls init, which builds the shadow and frame Paints from the field values and
 * converts dp to px by display density. recreateDrawableWithShadow draws the view's BitmapDrawable
 * into a new bitmap of the same size, inset by the padding in shadow mode, then strokes the frame
 * and swaps in the result. Only setShadowPadding_dp recomputes a derived value; the other setters
 * change fields but not the Paints already built.
 */
package jp.co.fenrovex.ic.camcomapp.cw.ui.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;

public class ShadowImageView extends ImageView {

    private static boolean DEBUG = CmnUtil.getLogStatus();
    private static String TAG = "ShadowImageView";
    
    private Paint  mShadowPaint;
    private Paint  mThickFramePaint;
    private int shadowPadding_dp = 5;
    /**
     * Kept in step with shadowPadding_dp by init and setShadowPadding_dp. Example: 5 dp at density
     * 2 gives 10 px.
     */
    private int shadowPadding_px = 5;
    private int shadowRadius_dp  = 5;
    private int shadowColor = 0xC0000000;
    private int frameColor = 0x80808080;
    private int frameThickness = 1; 	// 枠の太さ[dp]
  
    public ShadowImageView(Context context) {
        super(context);
        init();
    }
    
    public ShadowImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public ShadowImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public int getShadowpadding_dp() {
        return shadowPadding_dp;
    }

    public void setShadowPadding_dp(int shadowPadding_dp) {
        this.shadowPadding_dp = shadowPadding_dp;
        // The int cast truncates. Example: 3 dp at density 1.5 gives 4.5, stored as 4 px.
        shadowPadding_px = (int) (shadowPadding_dp * getContext().getResources().getDisplayMetrics().density );
    }
    
    public int getShadowPadding_px() {
        return shadowPadding_px;
    }
    
    public int getShadowRadius_dp() {
        return shadowRadius_dp;
    }

    public void setShadowRadius_dp(int shadowRadius_dp) {
        this.shadowRadius_dp = shadowRadius_dp;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public int getFrameColor() {
		return frameColor;
	}

	public void setFrameColor(int frameColor) {
		this.frameColor = frameColor;
	}

	public int getFrameThickness() {
		return frameThickness;
	}

	public void setFrameThickness(int thicFrameThickness) {
		this.frameThickness = thicFrameThickness;
	}

	/* Original image width, height */
    private int mOriginalWidth = 0;
    /**
     * mOriginalWidth stays nonzero once a drawable has been processed and is never reset, so later
     * calls to recreateDrawableWithShadow do nothing.
     */
    private int mOriginalHeight = 0;

    /*
    * mode of shadow
    * */
    public boolean shadowMode = false;
    
    public boolean isShadowMode() {
        return shadowMode;
    }
    
    public void setShadowMode(boolean shadowMode) {
        this.shadowMode = shadowMode;
    }
    
    private void init() {

        /* シャドウの色と幅の設定 */
    	mShadowPaint = new Paint();
    	mShadowPaint.setAntiAlias(true);
    	mShadowPaint.setColor(shadowColor);
    	// The blur radius is converted from dp to px. Zero offsets spread the shadow evenly around
    	// the filled rectangle.
    	mShadowPaint.setShadowLayer(shadowRadius_dp * getContext().getResources().getDisplayMetrics().density , 0, 0, shadowColor);

    	// 枠の設定
        mThickFramePaint  = new Paint();
        mThickFramePaint.setColor(frameColor);
        mThickFramePaint.setAntiAlias(true);
        // The frame thickness in dp is converted to a stroke width in px.
        float weight = (float) (frameThickness * getContext().getResources().getDisplayMetrics().density );
        mThickFramePaint.setStrokeWidth(weight);
        mThickFramePaint.setStyle(Paint.Style.STROKE);

        shadowPadding_px = (int) (shadowPadding_dp * getContext().getResources().getDisplayMetrics().density );

    }
    
    /**
     * 現在の画像を影と枠付きの画像に置き換える
     */
    public void recreateDrawableWithShadow() {

    	// The cast requires a BitmapDrawable; any other drawable type throws ClassCastException.
    	BitmapDrawable drawable = (BitmapDrawable) getDrawable();

    	if (drawable != null && mOriginalWidth == 0) {

    	    // The size test applies only in shadow mode, where both sides must exceed twice the
    	    // padding so the inset rectangle stays positive. Example: padding 10 px accepts 21x21
    	    // and rejects a 20 px width.
    	    if (!shadowMode || (drawable.getIntrinsicWidth() > shadowPadding_px * 2 && drawable.getIntrinsicHeight() > shadowPadding_px * 2)) {

	    		mOriginalWidth = drawable.getIntrinsicWidth();
	        	mOriginalHeight = drawable.getIntrinsicHeight();
	
	            Rect dstRect;
	            Rect srcRect = new Rect(0, 0, mOriginalWidth, mOriginalHeight);

	        	Bitmap target = Bitmap.createBitmap(mOriginalWidth, mOriginalHeight, Bitmap.Config.ARGB_8888);
	    	    Canvas can = new Canvas(target);
	    	    
	    	    // shadow mode
	    	    if (shadowMode) {
	    	        // The image is scaled into this inset rectangle, and the filled rectangle
	    	        // beneath it casts the shadow into the padding.
	    	        dstRect = new Rect(shadowPadding_px, shadowPadding_px,
	    	                mOriginalWidth - shadowPadding_px, mOriginalHeight - shadowPadding_px);
	    	        can.drawRect(dstRect, mShadowPaint);
	    	    } 
	    	    else {
	    	        dstRect = new Rect(srcRect);
	    	    }
	    	    
	            // Bounds decide where draw places the image, so setting them on the original
	            // drawable scales it into dstRect.
	            drawable.setBounds(dstRect);

	    	    drawable.draw(can);

	    	    // Draw frame
	    	    can.drawRect(dstRect, mThickFramePaint);

                // unbind the original drawable's callback
                drawable.setCallback(null);
	    	    
	    	    // target bitmap --> drawable
	    	    BitmapDrawable resDrawable = new BitmapDrawable(target);
	    	    // The result replaces the view's drawable at full size; mOriginalWidth keeps it
	    	    // from being processed again.
	    	    resDrawable.setBounds(srcRect);
	    	    
	    	    setImageDrawable(resDrawable);

                invalidate();
    	    }
    	    else {
    	        if (DEBUG) Log.v(TAG, "recreateDrawableWithShadow: size is too small. w:" + drawable.getIntrinsicWidth() + "h:" + drawable.getIntrinsicHeight());
    	    }
    	}
    	
    }

}
