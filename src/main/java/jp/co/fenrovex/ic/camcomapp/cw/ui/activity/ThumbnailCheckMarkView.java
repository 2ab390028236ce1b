/*
 * Draws a selection overlay on a thumbnail: a count badge in the top-right corner when selectedNum
 * is positive, and a check mark in the bottom-right corner when the item is checked or has a
 * positive count. The two bitmaps are decoded once into static fields shared by every instance.
 * Paints and padding are prepared per instance by initializeResource, which each constructor
 * calls. Callers set state through setCheckMarkData or the setters, and onDraw reads it the next
 * time the view draws.
 */
package jp.co.fenrovex.ic.camcomapp.cw.ui.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo;

/**
 *  サムネイル画面 選択BMPを表示するクラス
 *
 */
public class ThumbnailCheckMarkView extends View {

    private static final int TEXTCOLOR = 0xffffffff; // 文字色

	/**
	 * Static, so the first view constructed decodes it and later views reuse it; the null check in
	 * initializeResource is what prevents a second decode.
	 */
	private static Bitmap numberIcon = null;			///< 連写アイコン
	private static Bitmap checkIcon = null;				///< チェックアイコン
	private Paint bmpPaint = null;						///< bitmap描画用
	private Paint textPaint = null;						///< テキスト描画用

	private Context mContext = null;					///< コンテキスト
	private boolean isChecked = false;					///< チェックされているか
	private int selectedNum = 0;						///< 連写 選択枚数
    private int padding = 0;                            ///< 右・下 の余白
    
	
	public ThumbnailCheckMarkView(Context context) {
		super(context);
        initializeResource(context);
	}

	public ThumbnailCheckMarkView(Context context, AttributeSet attrs) {
		super(context, attrs);
        initializeResource(context);
	}

	public ThumbnailCheckMarkView(Context context, AttributeSet attrs, int defStyle) {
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
		if(numberIcon == null){
			// 連写アイコン
			numberIcon = BitmapFactory.decodeResource(r, R.drawable.acw0332_02);
		}
		if(checkIcon == null){
			// 単独選択時のチェックマーク
			checkIcon = BitmapFactory.decodeResource(r, R.drawable.acw0332_01);
		}
		
		bmpPaint = new Paint();
		bmpPaint.setAntiAlias(true);
		
		TextView textView = new TextView(mContext);
		// Borrowing a throwaway TextView's paint gives the default TextView text size and
		// typeface; phones keep that default, since only the tablet branch sets a size.
		textPaint = textView.getPaint();
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(TEXTCOLOR);
		
		// 右下 余白
		CmnInfo info = CmnInfo.getInstance();
		if(!info.isTabletDevice()){
			padding = r.getDimensionPixelSize(R.dimen.thumbnailCheckMarkPadding);
		}else{
			padding = r.getDimensionPixelSize(R.dimen.thumbnailCheckMarkPadding_tablet);
			// カスタマイズポイント：タブレット対応用 テキストサイズの設定
			float textSize = r.getDimension(R.dimen.groupSelectedNumberTextSizeTablet);
			textPaint.setTextSize(textSize);
		}
	}
	
    /**
     * 選択枚数を取得する
     * @param    無し
     * @return    選択枚数
     */
	public int getSelectedNum() {
		return selectedNum;
	}

    /**
     * 選択枚数を設定する
     * @param    selectedNum 選択枚数
     * @return    無し
     */
	public void setSelectedNum(int selectedNum) {
		this.selectedNum = selectedNum;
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
     * チェックマークに必要なデータを一括して設定する
     * @param    isChecked 選択状態
     * @param    selectedNum 選択枚数
     * @return    無し
     */
	public void setCheckMarkData(boolean isChecked, int selectedNum){
		setChecked(isChecked);
		setSelectedNum(selectedNum);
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
		
		// A count of zero or less hides the badge, but the check mark below is still drawn when
		// isChecked is true.
		if(selectedNum > 0){
			// 連写選択時の表示
			// 連写アイコンを描画
			float offsetX = width - numberIcon.getWidth();
			float offsetY = 0;
			canvas.drawBitmap(numberIcon, offsetX, offsetY, bmpPaint);
			
			// 選択枚数を描画
			String numStr = String.valueOf(selectedNum);
			// Equals width minus half the icon width, the badge's horizontal centre; CENTER
			// alignment centres the text on that x.
			offsetX = width - numberIcon.getWidth() + numberIcon.getWidth() / 2;
			Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
			// Baseline that centres the glyphs vertically: ascent is negative, so an icon 40 high
			// with ascent -20 and descent 6 gives 20 - (-14)/2 = 27. The half icon height uses
			// integer division.
			offsetY = numberIcon.getHeight() / 2 - (fontMetrics.ascent + fontMetrics.descent) / 2;

			canvas.drawText(numStr, offsetX, offsetY, textPaint);
		}
		
		// A positive count shows the mark even when isChecked is false.
		if(isChecked || selectedNum > 0){
			// チェックマークを描画
			float offsetX = width - checkIcon.getWidth() - padding;
			float offsetY = height - checkIcon.getHeight() - padding;
			canvas.drawBitmap(checkIcon, offsetX, offsetY, bmpPaint);
		}
		
	}

}
