/*
 * Paints the overlay for one thumbnail: a thin border, a translucent fill when selected, and
 * badges chosen by the bit flags in DecorationViewFlg. The icon bitmaps are static and decoded
 * once by whichever instance is built first. Paints, padding and the capture-time band height are
 * prepared per instance in initializeResource, using phone or tablet dimensions. setDecorationData
 * stores the flags, the selection and, for movies only, the capture time and resolution. onDraw
 * then draws the frame, the movie band with its text and icons, the RAW icon and the location
 * icon, in that order.
 */
package jp.co.fenrovex.ic.camcomapp.cw.ui.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo;
import jp.co.fenrovex.ic.camcomapp.cw.util.DestinationFlag;

/**
 * サムネイル画面 nBMPを表示するクラス
 */
public class ThumbnailDecorationView extends View {

    private static final int FRAME_THICKNESS	= 1;			// 枠線の太さ
    private static final int FRAME_COLOR 		= 0x40000000;	// 枠線の色
    private static final int THUMBNAILCHECKCOLOR = 0x55FFFFFF;// ＜＜カスタマイズポイント＞＞選択時の塗りの色
    private static final int CAPTURETIME_BACKGROUNDCOLOR = 0x7f000000;// 撮影日時 背景色
    private static final int CAPTURETIME_TEXTCOLOR = 0xffffffff; // 撮影日時 文字色
    
    /**
     * NBMPの表示フラグ
     */
    public class DecorationViewFlg {
        /**
         * Flags are bits and may be combined; MOVIE | RESOLUTION is 9 and shows both the movie
         * band and the resolution icon.
         */
        public static final int NONE                = 0;				///< 何も表示しない
        public static final int MOVIE               = (1 << 0);			///< 撮影日時と動画アイコンを表示
        public static final int RAW                 = (1 << 1);			///< RAWを表示
        public static final int LOCATION            = (1 << 2);			///< 位置情報のロゴを表示
        public static final int RESOLUTION          = (1 << 3);			///< 動画解像度を表示
    }
    
    private static Bitmap resolution1920Icon = null;	///< 解像度のアイコン(1920)	   
    private static Bitmap resolution1280Icon = null;	///< 解像度のアイコン(1280)	   
    private static Bitmap resolution640Icon = null;		///< 解像度のアイコン(640)	   
    private static Bitmap resolution320Icon = null;		///< 解像度のアイコン(320)	   
    private static Bitmap movieIcon = null;				///< 動画のアイコン	    
    private static Bitmap rawIcon = null;				///< rawのアイコン	   
    private static Bitmap geotagIcon = null;			///< ジオタグのアイコン

    /**
     * NONE leaves only the border and, when checked, the selection fill.
     */
    private int mDecorationViewFlg = DecorationViewFlg.NONE;	///< バッジ表示フラグ
	private Paint framePaint = null;			///< フレーム 枠線用
	private Paint thumbnailCheckPaint = null;	///< サムネイル チェック(選択時の塗り)
	private Paint captureTimePaint = null;		///< 撮影日時背景
	private Paint bmpPaint = null;				///< bitmap描画用
	private Paint captureTimeTextPaint = null;	///< 撮影日時テキスト
	private RectF frameRect = null;				///< サムネイル枠
	private RectF captureTimeFrameRect = null;	///< 撮影日時背景領域

	private Context mContext = null;			///< コンテキスト
	private boolean isChecked = false;			///< 選択状態	
	private String captureTimeText = "";		///< 撮影日時
    /**
     * Defaults to 1920, so a movie drawn with RESOLUTION set before any resolution is stored gets
     * the 1920 icon.
     */
    private int resolution = 1920;				///< 解像度
    private int padding = 0;					///< アイコン 余白
    private int captureTimeHeight = 0;			///< 撮影日時 高さ 
    
	
	public ThumbnailDecorationView(Context context) {
		super(context);
        initializeResource(context);
	}

	public ThumbnailDecorationView(Context context, AttributeSet attrs) {
		super(context, attrs);
        initializeResource(context);
	}

	public ThumbnailDecorationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        initializeResource(context);
	}

    /**
     * リソースの初期化を行う
     * @param context
     * @return    無し
     */
	private void initializeResource(Context context){
		mContext = context;
		Resources r = mContext.getResources();
		if(resolution1920Icon == null){
			// 1920 解像度アイコン
			resolution1920Icon = BitmapFactory.decodeResource(r, R.drawable.acwcm_09);
		}
		if(resolution1280Icon == null){
			// 1280 解像度アイコン
			resolution1280Icon = BitmapFactory.decodeResource(r, R.drawable.acwcm_10);
		}
		if(resolution640Icon == null){
			// 640 解像度アイコン
			resolution640Icon = BitmapFactory.decodeResource(r, R.drawable.acwcm_11);
		}
		if(resolution320Icon == null){
			// 320 解像度アイコン
			resolution320Icon = BitmapFactory.decodeResource(r, R.drawable.acwcm_12);
		}
		if(movieIcon == null){
			// 動画アイコン
			movieIcon = BitmapFactory.decodeResource(r, R.drawable.acwcm_08);
		}
		if(rawIcon == null){
			// RAW アイコン
			rawIcon = BitmapFactory.decodeResource(r, R.drawable.acwcm_26);
		}
		if(geotagIcon == null){
			// Geotag アイコン
			geotagIcon = BitmapFactory.decodeResource(r, R.drawable.acwcm_21);
		}
		
		bmpPaint = new Paint();
		bmpPaint.setAntiAlias(true);
		
		framePaint = new Paint();
		framePaint.setAntiAlias(true);
		framePaint.setColor(FRAME_COLOR);
		framePaint.setStrokeWidth(FRAME_THICKNESS);
		framePaint.setStyle(Paint.Style.STROKE);
		
		thumbnailCheckPaint = new Paint();
		thumbnailCheckPaint.setAntiAlias(true);
		thumbnailCheckPaint.setColor(THUMBNAILCHECKCOLOR);
		thumbnailCheckPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		captureTimePaint = new Paint();
		captureTimePaint.setAntiAlias(true);
		captureTimePaint.setColor(CAPTURETIME_BACKGROUNDCOLOR);
		captureTimePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		// Used only for its paint, so the capture-time text starts at the default TextView text
		// size; tablets override that size below.
		TextView textView = new TextView(mContext);
		CmnInfo info = CmnInfo.getInstance();
		if(!info.isTabletDevice()){
			padding = r.getDimensionPixelSize(R.dimen.thumbnailDecorationPadding);
			captureTimeHeight = r.getDimensionPixelSize(R.dimen.captureTimeHeight);
		}else{
			padding = r.getDimensionPixelSize(R.dimen.thumbnailDecorationPadding_tablet);
			captureTimeHeight = r.getDimensionPixelSize(R.dimen.captureTimeHeight_tablet);
		}

		captureTimeTextPaint = textView.getPaint();
		captureTimeTextPaint.setAntiAlias(true);
		// Right alignment makes the x passed to drawText the right end of the string, so the text
		// extends leftward from the padded right edge.
		captureTimeTextPaint.setTextAlign(Paint.Align.RIGHT);
		captureTimeTextPaint.setColor(CAPTURETIME_TEXTCOLOR);
		if(info.isTabletDevice()){
			// カスタマイズポイント：タブレット対応用 テキストサイズの設定
			float textSize = r.getDimension(R.dimen.captureTimeTextSize);
			captureTimeTextPaint.setTextSize(textSize);
		}
		
		frameRect = new RectF();
		captureTimeFrameRect = new RectF();
	}

    /**
     * 撮影日時を取得する
     * @param    無し
     * @return    撮影日時
     */
	public String getCaptureTimeText() {
		return captureTimeText;
	}

    /**
     * 撮影日時を設定する
     * @param    captureTimeText 撮影日時
     * @return    無し
     */
	public void setCaptureTimeText(String captureTimeText) {
		this.captureTimeText = captureTimeText;
	}
	
    /**
     * 動画解像度を取得する
     * @param    無し
     * @return    動画解像度
     */
	public int getResolution() {
		return resolution;
	}

    /**
     * 動画解像度を設定する
     * @param    resolution 動画解像度
     * @return    無し
     */
	public void setResolution(int resolution) {
		this.resolution = resolution;
	}

    /**
     * 選択状態を取得する
     * @param    無し
     * @return    選択状態
     */
	public boolean isChecked() {
		return isChecked;
	}

    /**
     * 選択状態を設定する
     * @param    isChecked 選択状態
     * @return    無し
     */
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

    /**
     * 一括でnBMPを表示するデータを設定する
     * @param    decorationViewFlg nBMP表示フラグ
     * @param    captureTimeText 撮影日時
     * @param    resolution 動画解像度
     * @param    isChecked 選択状態 true:選択状態 false:未選択状態
     * @return    無し
     */
	public void setDecorationData(int decorationViewFlg, String captureTimeText,
			                      int resolution, boolean isChecked){
	    mDecorationViewFlg = decorationViewFlg;
	    
	    // Without MOVIE, the previous capture time and resolution are kept, but onDraw never shows
	    // them because it checks the same bit.
	    if ((mDecorationViewFlg & DecorationViewFlg.MOVIE) != 0) {
	        setCaptureTimeText(captureTimeText);
	        setResolution(resolution);
	    }
	    setChecked(isChecked);
	}

    /**
     * 動画解像度アイコンを取得する
     * @param    resolution 動画解像度
     * @return    動画解像度のBitmap(該当しない場合はnull)
     */
	private Bitmap getMovieResolutionBitmap(int resolution){
	    Bitmap resoIcon;
		
	    // Only these four exact values match; any other value, such as 1080, returns null, and
	    // onDraw then skips the resolution icon.
	    if(1920 == resolution){
			resoIcon = resolution1920Icon;
		}else if(1280 == resolution){
			resoIcon = resolution1280Icon;
		}else if(640 == resolution){
			resoIcon = resolution640Icon;
		}else if(320 == resolution){
			resoIcon = resolution320Icon;
		}else{
            // No resolution
        	resoIcon = null;
		}
		return resoIcon;
	}

    /**
     * 描画を開始する
     * @param    canvas  描画に使うキャンバス
     * @return    無し
     */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// 描画領域のサイズを取得
		int width = getWidth();
		int height = getHeight();
		
		// 領域設定
		frameRect.set(0, 0, width -1 , height -1);
		// 枠線描画
		canvas.drawRect(frameRect, framePaint);
		
		// サムネイル選択時の描画
		if(isChecked){
			// 選択状態の塗り描画
			canvas.drawRect(frameRect, thumbnailCheckPaint);
		}
		
		// NBMPの表示判断
		if ((mDecorationViewFlg & DecorationViewFlg.MOVIE) != 0) {
            // 撮影日時背景描画
            captureTimeFrameRect.set(0, height - captureTimeHeight, width, height);
            canvas.drawRect(captureTimeFrameRect, captureTimePaint);
            
            // 撮影日時文字列描画
            float offsetX = width - padding;
            float offsetY = height - padding;
            canvas.drawText(captureTimeText, offsetX, offsetY, captureTimeTextPaint);
            
            // 動画アイコン描画
            offsetX = padding;
            // Bottom-left corner, inset by padding, inside the band.
            offsetY = height - movieIcon.getHeight() - padding;
            canvas.drawBitmap(movieIcon, offsetX, offsetY, bmpPaint);
            
            // 解像度アイコン表示の判断
            if ((mDecorationViewFlg & DecorationViewFlg.RESOLUTION) != 0) {
                // 解像度アイコン描画
            	Bitmap resIcon = getMovieResolutionBitmap(resolution);
    			if(resIcon != null){
    				offsetX = padding;
    				// Places the icon just above the band: with height 100, captureTimeHeight 20,
    				// padding 4 and an icon 16 high, y = 100 - 20 - 4 - 16 = 60, so the icon ends
    				// at 76, 4 pixels above the band's top edge at 80.
    				offsetY = height - captureTimeHeight - padding - resIcon.getHeight();
    				canvas.drawBitmap(resIcon, offsetX, offsetY, bmpPaint);
    			}
            }
		}
		
		// RAWアイコン表示の判断
		if ((mDecorationViewFlg & DecorationViewFlg.RAW) != 0) {
            // RAWアイコン描画
            float offsetX = padding;
            // Same bottom-left position as the movie icon, so with both RAW and MOVIE set the RAW
            // icon is drawn over it.
            float offsetY = height - rawIcon.getHeight() - padding;
            canvas.drawBitmap(rawIcon, offsetX, offsetY, bmpPaint);
		}
		
		// 位置情報表示の判断
		if ((mDecorationViewFlg & DecorationViewFlg.LOCATION) != 0 && !DestinationFlag.isForChina(mContext)) {
            // 位置情報アイコン描画
            float offsetX = padding;
            float offsetY = padding;
            canvas.drawBitmap(geotagIcon, offsetX, offsetY, bmpPaint);
		}
	}
}
