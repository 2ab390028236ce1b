/*
 * Draws up to two bitmaps, one pinned to the top-left corner and one to the bottom-right corner.
 * setBitmapId recycles any current bitmaps and then decodes new ones at their stored pixel size.
 * onDraw draws whichever are present, cropping the bottom-right image from the left or top when it
 * is larger than the view. clearBitmap can also be called on its own to release both bitmaps,
 * after which nothing is drawn.
 */
package jp.co.fenrovex.ic.camcomapp.cw.ui.surface;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class BackgroundForTopView extends View
{
	private Bitmap topLeftImage = null;	// 左上
	private Bitmap bottomRightImage = null;	// 右下
	private Paint bmpPaint = null;
	private Rect dstRect = null;
	private Rect srcRect = null;
	
	public BackgroundForTopView(Context context){
		super(context);
		
		initialize();
	}
	
	public BackgroundForTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initialize();
	}

	public BackgroundForTopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initialize();
	}
	
	/**
	 * リソースの初期化を行う
	 * @param    無し
	 * @return   無し
	 */
	private void initialize()
	{
		bmpPaint = new Paint();
		bmpPaint.setAntiAlias(true);
		
		dstRect = new Rect(0, 0, 0, 0);
		srcRect = new Rect(0, 0, 0, 0);
	}
	
	/**
	 * 背景に使用する画像を設定する
	 * @param topLeft 左上に表示する画像のID
	 * @param rightBottom 右下に表示する画像のID
	 * @return  無し
	 */
	public void setBitmapId(int topLeft, int rightBottom)
	{
		Resources r = getContext().getResources();
		// 現在の画像を開放する
		clearBitmap();
		BitmapFactory.Options bmpOpts = new BitmapFactory.Options();
		// Turns off density scaling so each bitmap keeps the resource's pixel dimensions, which
		// onDraw uses unchanged.
		bmpOpts.inScaled = false;
		
		// An id of zero or less leaves that corner empty, since clearBitmap has already nulled it.
		if (0 < topLeft) {
			topLeftImage = BitmapFactory.decodeResource(r, topLeft, bmpOpts);
		}
		if (0 < rightBottom) {
			bottomRightImage = BitmapFactory.decodeResource(r, rightBottom, bmpOpts);
		}
	}
	
	/**
	 * 画像を解放する
	 * @param 無し
	 * @return   無し
	 */
	public void clearBitmap()
	{
		if (null != topLeftImage) {
			topLeftImage.recycle();
			// Nulling after recycle stops onDraw from drawing a recycled bitmap.
			topLeftImage = null;
		}
		if (null != bottomRightImage) {
			bottomRightImage.recycle();
			bottomRightImage = null;
		}
	}
	
	/**
	 * 描画を行う
	 * @param    canvas
	 * @return   無し
	 */
	@Override
	public void onDraw(Canvas canvas)
	{
		Bitmap srcBmp = null;
		int destX = 0;
		int destY = 0;
		
		if (null != topLeftImage) {
			srcBmp = topLeftImage;
			destX = 0;
			destY = 0;
			// Drawn at full size with no cropping.
			canvas.drawBitmap(srcBmp, destX, destY, bmpPaint);
		}
		
		if (null != bottomRightImage) {
			srcBmp = bottomRightImage;
			destX = this.getWidth() - bottomRightImage.getWidth();
			destY = this.getHeight() - bottomRightImage.getHeight();
			
			// 画像が描画領域より大きい場合は右下部分のみを切り出して描画する
			if (this.getWidth() < bottomRightImage.getWidth()) {
				// Crops away the left overhang: with a view 300 wide and an image 400 wide, destX
				// is -100, so source x 100 to 400 maps one to one onto destination 0 to 300.
				srcRect.left = destX * -1;
				srcRect.right = bottomRightImage.getWidth();
				dstRect.left = 0;
				dstRect.right = this.getWidth();
			} else {
				srcRect.left = 0;
				srcRect.right = bottomRightImage.getWidth();
				// When the image fits, the source is its full width and the destination runs from
				// destX to the right edge, the same number of pixels, so no scaling occurs.
				dstRect.left = destX;
				dstRect.right = this.getWidth();
			}
			if (this.getHeight() < bottomRightImage.getHeight()) {
				// Crops vertically in the same way, keeping the image's bottom rows.
				srcRect.top = destY * -1;
				srcRect.bottom = bottomRightImage.getHeight();
				dstRect.top = 0;
				dstRect.bottom = this.getHeight();
			} else {
				srcRect.top = 0;
				srcRect.bottom = bottomRightImage.getHeight();
				dstRect.top = destY;
				dstRect.bottom = this.getHeight();
			}
			canvas.drawBitmap(srcBmp, srcRect, dstRect, bmpPaint);
		}
	}
}
