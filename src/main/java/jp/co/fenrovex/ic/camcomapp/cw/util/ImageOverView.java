/*
 * Draws overlay marks on top of an image shown in this view, limited to the area the image fills
 * once it is fitted to the view with its aspect ratio kept. The caller passes the image size,
 * original width, capture time and a bit mask of marks to invalidateOver, which stores them and
 * requests a redraw. onDraw then fits the image rectangle and draws each requested mark: a
 * translucent movie bar with an icon and the capture time, a raw icon, a location icon and a
 * resolution icon. init loads the icon bitmaps and margins once, and the listener is told after
 * each draw.
 */
package jp.co.fenrovex.ic.camcomapp.cw.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import jp.co.fenrovex.ic.camcomapp.cw.listener.ViewEventListener;
import jp.co.fenrovex.ic.camcomapp.cw.ui.activity.R;

/**
 * 画像上にアイコンやテキスト等を表示するViewクラス
 * 
 */
public class ImageOverView extends View {

    
	// デバッグ用
	private static boolean DEBUG = CmnUtil.getLogStatus();
	private static String TAG = "ImageOverView";
	
	// 表示フラグとして渡される定数
	public class OverViewFlg {
		
		/**
		 * Bit values that are OR-ed into one mask, so MOVIE|LOCATION is 5 and draws both marks;
		 * NONE draws nothing.
		 */
		public static final int NONE = 0;
		public static final int MOVIE = 1;
		public static final int RAW = 2;
		public static final int LOCATION = 4;
		public static final int RESOLUTION = 8; 
	}
	
	// 表示すべきフラグ
	private int mOverViewFlg = OverViewFlg.NONE;
	
	// アイコンのビットマップのキャッシュ
	private Bitmap mMovieBmp = null;
	/**
	 * Decoded once in init; they stay null in edit mode or if decoding throws.
	 */
	private Bitmap mRawBmp = null;
	private Bitmap mLocationBmp = null;

	// 表示する値を保持
	private String captureTime;
	/**
	 * Original image width from invalidateOver, used only to choose the resolution icon.
	 */
	private int resolutionWidth = 0;
	/**
	 * Displayed image size, used only for its aspect ratio; if either is 0, onDraw draws nothing.
	 */
	private int imgWidth = 0;
	private int imgHeight = 0;
	/**
	 * Pixel sizes read from dimension resources in init; they stay 0 if init does not run or
	 * fails.
	 */
	private int iconMargin = 0;
	private int movieBaseHeight = 0;

	private ViewEventListener listener = null;

    /**
     * コンストラクタ
     * 
     * @param context
     * @param attrs
     */
    public ImageOverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The if guards the init call below despite the blank line, so the layout editor preview
        // gets no bitmaps or margins.
        if (!isInEditMode())
        	
        init(context);
    }
    
    /**
     * コンストラクタ
     * 
     * @param context
     * @param attrs
     * @param defStyle
     */
    public ImageOverView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode())

        init(context);
    }
    
    @Override
	protected void onDraw(Canvas canvas) {
		synchronized (this) {
			try {
				// Zero sizes would divide by zero in the fitting below, and a zero mask has
				// nothing to draw; the listener is still notified.
				if((imgWidth != 0)&&(imgHeight != 0)&&(mOverViewFlg != 0)){
					Rect rectView = new Rect();
					getDrawingRect(rectView);
					
					// Compares aspect ratios by cross-multiplying integers: for a 1000x500 view
					// and a 400x300 image, 500*400=200000 < 1000*300=300000, so the view is wider;
					// scaled width 500*400/300=666, half the rest (1000-666)/2=167, and the
					// rectangle narrows to 167..833.
					if (rectView.height() * imgWidth < rectView.width() * imgHeight) {
					    int imgScaleWidth = rectView.height() * imgWidth / imgHeight;
						int restHalfWidth = (rectView.width() - imgScaleWidth) / 2;
						//余り分の幅を見るのでrightとleftが逆になっています。
						//上辺合わせと左辺合わせで考え方が変わるだけなので複雑になてしまいました。
						rectView.right = rectView.right - restHalfWidth;
						rectView.left = rectView.left + restHalfWidth;
					} else {
					    // The view is taller than or equal to the image ratio, so the height is
					    // scaled from the full width and the leftover is split between top and
					    // bottom.
					    int imgScaleHeight = rectView.width() * imgHeight / imgWidth;
						int restHalfHeight = (rectView.height() - imgScaleHeight) / 2;
						//余り分の幅を見るのでbottomとtopが逆になっています。
						rectView.bottom = rectView.bottom - restHalfHeight;
						rectView.top = rectView.top + restHalfHeight;
					}
					
					// Alpha 127 gives a roughly half-transparent black bar of height
					// movieBaseHeight along the bottom of the fitted rectangle.
					if((mOverViewFlg & OverViewFlg.MOVIE) != 0){
						Paint paint = new Paint();
						paint.setColor(Color.BLACK);
						paint.setAlpha(127);
						
						//下のベース(左辺と下辺が小さくなってるので補正）
						int baseLeft = rectView.left - 1;
						int baseTop = rectView.bottom - movieBaseHeight;
						int baseRight = rectView.right + 1;
						int baseBottom = rectView.bottom + 1;
						canvas.drawRect(baseLeft, baseTop, baseRight, baseBottom, paint);

						//比率に応じたアイコンの座標を流す
						int viewHeight = movieBaseHeight - iconMargin - iconMargin;
						int viewWidth = mMovieBmp.getScaledWidth(canvas);
						Rect viewRect = new Rect();
						viewRect.left = rectView.left + iconMargin;
						viewRect.top = baseTop + iconMargin;
						viewRect.right = viewRect.left + viewWidth;
						viewRect.bottom = viewRect.top + viewHeight;
						canvas.drawBitmap(mMovieBmp, null, viewRect, null);
						
						// 撮影日時の表示
						TextView tv = new TextView(getContext());
						Paint tvPaint = tv.getPaint();
				        tvPaint.setColor(Color.WHITE);
				        tvPaint.setTextAlign(Paint.Align.RIGHT);
						canvas.drawText(captureTime, rectView.right - iconMargin, rectView.bottom - iconMargin, tvPaint);
						
					}
					if((mOverViewFlg & OverViewFlg.RAW) != 0){
						// The raw icon sits in the bottom-left corner, one margin in from each
						// edge, which is the same corner as the movie icon.
						int iconHeight = mRawBmp.getScaledHeight(canvas);
						int top = (rectView.bottom - iconMargin)-iconHeight;
						int left = (rectView.left + iconMargin);
						canvas.drawBitmap(mRawBmp, left, top, null);
					}

					// The location icon goes top-left and is skipped whenever
					// DestinationFlag.isForChina returns true.
					if(!DestinationFlag.isForChina(getContext())){
						if((mOverViewFlg & OverViewFlg.LOCATION) != 0){
							int top = rectView.top + iconMargin;
							int left = rectView.left + iconMargin;
							canvas.drawBitmap(mLocationBmp, left, top , null);
				        }
					}
					
					if((mOverViewFlg & OverViewFlg.RESOLUTION) != 0){
						// Looked up on every draw from the original width; a null result skips the
						// icon, otherwise its bottom sits one margin above the movie bar's top.
						Bitmap resoIcon = CmnUtil.getMovieResolutionBitmap(getContext(), resolutionWidth);

						if (resoIcon != null) {
						    int iconHeight = resoIcon.getScaledHeight(canvas);
						    int top = (rectView.bottom - movieBaseHeight - iconMargin) - iconHeight;

						    canvas.drawBitmap(resoIcon, rectView.left + iconMargin, top, null);
						}
					}

					rectView.setEmpty();
				}	
				// Runs after every draw that does not throw first, including draws where nothing
				// was painted.
				if (listener != null) listener.viewDrawnNotify(this);
			} catch (Exception e) {
				// Any exception, such as from a bitmap left null by init, is logged and swallowed
				// so a draw failure does not propagate.
				e.printStackTrace();
				if (DEBUG) Log.e(TAG, "onDraw exception message=" + e.getLocalizedMessage());
			}
		}
	}
	
    /**
     * 描画完了を通知するリスナーを設定する
     * 
     * @param	newListener	リスナー
     */
    public void setListener(ViewEventListener newListener) {

    	// Only one listener is held; a new one replaces the old, and null stops notifications.
    	listener = newListener;
    }
	
    /**
     * アイコン画像とマージンを読み込む
     * 
     * @param context
     */
	private void init(Context context) {
		try {
            // Bitmaps are decoded before the dimensions are read, so an exception partway leaves
            // the later fields at their defaults.
            mMovieBmp = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.acwcm_08);
            mRawBmp = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.acwcm_26);
            mLocationBmp = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.acwcm_21);
            
            // Iconまわりのマージンをリソースファイルから読み込む
            Resources res = this.getResources();
            this.iconMargin = res.getDimensionPixelSize(R.dimen.singleIconMargin);
            this.movieBaseHeight = res.getDimensionPixelSize(R.dimen.singleMovieBaseHeight);

		} catch (Exception e) {
	        e.printStackTrace();
	        if (DEBUG) Log.e(TAG, "init exception message=" + e.getLocalizedMessage());
	    }
    }
	
	/**
	 * @param width
	 * @param height
	 * @param overViewFlg
	 */
	public void invalidateOver(int width, int height, int originalWidth, int originalHeight, double captureTime, int overViewFlg) {
	    if (DEBUG) Log.v(TAG, "invalidateOver(width:" + width + ", height:" + height + ", overViewFlg:" + overViewFlg + ")");
	    
	    try {
    	    // width and height are the displayed image size; only their ratio matters in onDraw.
    	    this.imgWidth = width;
    	    this.imgHeight = height;
    		this.mOverViewFlg = overViewFlg;
    		
    		this.resolutionWidth = originalWidth;

    		// A negative capture time means none, so an empty string is drawn in the movie bar.
    		if( captureTime < 0.0 ) {
    		    this.captureTime = "";
    		} else {
    		    this.captureTime = CmnUtil.getFormattedCaptureTime(captureTime);
    		}

    		// Only schedules a redraw; the stored values take effect in the next onDraw.
    		invalidate();
    		
	    } catch (Exception e) {
	        e.printStackTrace();
	        if (DEBUG) Log.e(TAG, "invalidateOver exception message=" + e.getLocalizedMessage());
	    }
	}
	
	/**
	 * 画像の幅・高さと表示フラグを表示
	 */
	@Override
	public String toString(){
		// Reports only the fitting size and the mask, not the capture time or resolution.
		String s = ("ImageOverView {width:" + imgWidth + ", height:" + imgHeight + ", overViewFlg:" + mOverViewFlg +"}"); 
		return s;
	}
}
