/*
 * Image button that paints one of two resource bitmaps, normal or pressed, stretched to its own
 * size, and reports press and release to the Context it was created with. _init decodes both
 * source images, onSizeChanged makes the scaled copies, and onDraw picks one by the pressed flag.
 * Because of that order, nothing is drawn until the view has been laid out. The hosting Context
 * must implement ICaptureReleaseButton, or the first touch fails on the cast.
 */
package jp.co.fenrovex.ic.camcomapp.cw.remotecapture;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

public class CaptureReleaseButton extends ImageButton {

    /**
     * Action codes passed to notify_ReleaseButton for press and release.
     */
    public static final int Action_Down	= 1000;
    public static final int Action_Up	= 1001;

    private Context mContext;
    private Bitmap  m_bmpReleaseSw2_normal;
    private Bitmap  m_bmpScaledReleaseSw2_normal;
    private Bitmap  m_bmpReleaseSw2_press;
    private Bitmap  m_bmpScaledReleaseSw2_press;
    private boolean m_bSw2Press;

    public CaptureReleaseButton(Context context) {
        super(context);
        _init(context);
    }
    public CaptureReleaseButton(Context context, AttributeSet attr) {
        super(context, attr);
        _init(context);
    }

    private void _init(Context in_context)
    {
        mContext = in_context;
        m_bmpReleaseSw2_normal = null;
        m_bmpScaledReleaseSw2_normal = null;
        m_bmpReleaseSw2_press = null;
        m_bmpScaledReleaseSw2_press = null;
        m_bSw2Press = false;

        // Both source images are decoded from resources once for each instance, and the unscaled
        // originals are kept for scaling later.
        Resources res = getContext().getResources();

        /* 画像は一度しかロードしない＆使いまわす */
        if ( m_bmpReleaseSw2_normal == null ) {
            m_bmpReleaseSw2_normal = BitmapFactory.decodeResource(res, R.drawable.sw2_normal);
        }
        if ( m_bmpReleaseSw2_press == null ) {
            m_bmpReleaseSw2_press = BitmapFactory.decodeResource(res, R.drawable.sw2_on);
        }

        invalidate();
    }
    /**
     * Replaces the default ImageButton drawing entirely, because super.onDraw is not called. Only
     * the scaled bitmaps are used, so the originals are never drawn directly.
     */
    @Override public void onDraw(Canvas canvas)
    {
        Bitmap  bmp;
        if ( m_bSw2Press )
            bmp = m_bmpScaledReleaseSw2_press;
        else
            bmp = m_bmpScaledReleaseSw2_normal;
        if ( bmp != null )
            canvas.drawBitmap(bmp, 0, 0, null);
    }
    @Override protected  void  onSizeChanged (int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        boolean bFilter    = true;
        // Inside onSizeChanged, these equal the new w and h.
        int     nWidth     = super.getWidth();
        int     nHeight    = super.getHeight();
        // Each scaled copy is made only while it is still null, so later size changes keep the
        // bitmaps scaled to the first size. Filtering smooths the stretched image.
        if ((  m_bmpReleaseSw2_normal != null )&&
            (m_bmpScaledReleaseSw2_normal == null))
            m_bmpScaledReleaseSw2_normal = Bitmap.createScaledBitmap(
                                      m_bmpReleaseSw2_normal,
                                                             nWidth,
                                                             nHeight,
                                                            bFilter);
        if ((  m_bmpReleaseSw2_press  != null )&&
            (m_bmpScaledReleaseSw2_press == null))
            m_bmpScaledReleaseSw2_press  = Bitmap.createScaledBitmap(
                                      m_bmpReleaseSw2_press,
                                                             nWidth,
                                                             nHeight,
                                                            bFilter);
    }
    //  タッチイベントを捕捉し、押下／解放をコンテキストへ通知する
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // Masking off the pointer-index bits means additional fingers arrive as
        // ACTION_POINTER_DOWN or ACTION_POINTER_UP and fall through, so only the first finger down
        // and the last finger up count.
        switch(ev.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:       // プレス（最初の一回）
                // The pressed flag pairs the notifications: each Action_Down is followed by at
                // most one Action_Up, and a repeated DOWN is ignored.
                if ( m_bSw2Press == false ) {
                    m_bSw2Press = true;
                    ((ICaptureReleaseButton)mContext).notify_ReleaseButton(Action_Down);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:         // リリース
            // CANCEL is treated as a release, so the host is not left thinking the button is held
            // when the gesture is taken away, for example by a scrolling parent.
            case MotionEvent.ACTION_CANCEL:
                if ( m_bSw2Press != false ) {
                    m_bSw2Press = false;
                    ((ICaptureReleaseButton)mContext).notify_ReleaseButton(Action_Up);
                    invalidate();
                }
                break;
        }
        // Every event is consumed, MOVE included, so the view keeps receiving the gesture.
        // super.onTouchEvent never runs, so ordinary click listeners on this button are not
        // triggered.
        return true;
    }

    //  捕捉したタッチイベントを通知する
    public interface ICaptureReleaseButton {
        /**
         * Receives Action_Down or Action_Up from the button's touch handling.
         */
        abstract void notify_ReleaseButton(int nAction);
    }
}
