/*
 * A compound view that inflates a layout holding a seek bar between Wide and Tele image buttons.
 * Seek bar changes and button clicks are forwarded through a notifier to one listener. setZoomMax
 * and setZoomProgress clamp values and keep m_nZoomMax and m_nZoomProgress in step with the seek
 * bar. The slider starts disabled until setEnableAll(true). After _myDispose, either called
 * directly or triggered by the finalizer guardian, every method that calls
 * _assert4DisposedException throws IllegalStateException.
 */
package jp.co.fenrovex.ic.camcomapp.cw.remotecapture.uiparts_zoom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import java.util.ArrayList;

import jp.co.fenrovex.ic.camcomapp.cw.remotecapture.R;

import kasago_class.interfaces.c_sharp.ICSDisposable;

//////////////////////////////////////////////////////////////////////////////////////////////
/**
* ズームスライダーです。
* (CustomViewとして作成しました。)
* <pre>
* 【ViewGroup系】
* ・LinearLayout
* ・ViewGroup
* ・View
* 【interface系】
* ・View.OnClickListener
* ・SeekBar.OnSeekBarChangeListener
* ・ICSDisposable
* </pre>
*/
public class ZoomSlider extends LinearLayout
    implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, ICSDisposable {




//////////////////////////////////////////////////////////////////////////////////////////////
protected static final String LOGTAG = "kasago_class.custom_view";
public static final String VER = "0.0.0.11";
/**
 * A static flag shared by all instances; when set, it turns on the verbose logs and the toasts.
 */
private static boolean g_bDebugLog;
public static boolean get__DebugLogFlag() { return g_bDebugLog; }
public static void set__DebugLogFlag(boolean in_bDebugLog) { g_bDebugLog = in_bDebugLog; }




//////////////////////////////////////////////////////////////////////////////////////////////
private static final int RESID_VIEW = R.layout.rcuiparts_zoom_slider_layout;

/**
* Layout内のシークバーをFindViewByIdするためのリソースIDです
*/
private static final int RESID_SEEKBAR = R.id.rcuipartsZoomSlider__seekBar4Zoom;

/**
* Layout内のWideボタンをFindViewByIdするためのリソースIDです
*/
private static final int RESID_BTN4WIDE = R.id.rcuipartsZoomSlider__btn4Wide;

/**
* Layout内のTeleボタンをFindViewByIdするためのリソースIDです
*/
private static final int RESID_BTN4TELE = R.id.rcuipartsZoomSlider__btn4Tele;




//////////////////////////////////////////////////////////////////////////////////////////////
protected boolean m_bDisposed;
/**
 * Holds the seek bar and both buttons so setEnableAll can switch them together. It is cleared on
 * dispose.
 */
protected ArrayList<View> m_lstUIParts;
protected MySeekBar m_seekBar;
protected ImageButton m_btn4Tele;
protected ImageButton m_btn4Wide;
/**
 * Mirrors of the seek bar's max and progress. setZoomProgress clamps against m_nZoomMax, so the
 * two must be updated together.
 */
protected int m_nZoomMax;
protected int m_nZoomProgress;
/**
 * True between touch start and touch stop; debug toasts are held back while it is set.
 */
protected boolean m_bTracking;
private Context m_ctx;
private ZSEventNotifier m_zsNotifier;
private static ZoomSlider g_This = null;




//////////////////////////////////////////////////////////////////////////////////////////////
/**
* ファイナライザ非呼出対策のdispose機能のための処理です
*/
private final Object m_objFinalizerGuardian = new Object() {
    @Override
    protected void finalize() throws Throwable {
        _myDispose();
    }
};




//////////////////////////////////////////////////////////////////////////////////////////////
/**
* 生成しました。
*/
public ZoomSlider(Context context) {
    super(context);
    _init(context, null);
}

/**
* 生成しました。
*/
public ZoomSlider(Context context, AttributeSet attrs) {
    super(context, attrs);
    _init(context, attrs);
}




//////////////////////////////////////////////////////////////////////////////////////////////
private void _init(Context in_ctx, AttributeSet in_attrs) {
    if(get__DebugLogFlag()) {
        Log.v(LOGTAG, ">>> ZoomSlider() 生成");
    }
    g_This = this;
    m_bDisposed = false;
    m_ctx = in_ctx;
    // Every ZoomSlider receives the same notifier instance, so a listener set through any slider
    // applies to all of them.
    m_zsNotifier = ZSEventNotifier.getInstance();
    // Starts at 1, the lowest max setZoomMax allows.
    m_nZoomMax = 1;
    m_nZoomProgress = 0;
    m_bTracking = false;

    LayoutInflater inflater = (LayoutInflater)in_ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflating with this as the root attaches the layout's children directly to this
    // LinearLayout. The findViewById lookups below depend on this.
    inflater.inflate(RESID_VIEW, this);


    // Parts are looked up for both constructors, since the layout is always inflated above.
    {

        TypedArray typedArray = null;

        m_lstUIParts = new ArrayList<View>(3);

        // The cast requires the layout's seek bar to be a MySeekBar. Both lookups only check for
        // null through assert, which runs only when assertions are enabled.
        m_seekBar = (MySeekBar)_init_sub_setSeekBar(typedArray, RESID_SEEKBAR, 0);
        m_seekBar.setOnSeekBarChangeListener(this);
        m_lstUIParts.add(m_seekBar);

        m_btn4Wide  = _init_sub_setImageButton(typedArray, RESID_BTN4WIDE, 0, 0);
        m_btn4Tele = _init_sub_setImageButton(typedArray, RESID_BTN4TELE, 0, 0);
        m_btn4Wide.setOnClickListener(this);
        m_btn4Tele.setOnClickListener(this);
        m_lstUIParts.add(m_btn4Wide);
        m_lstUIParts.add(m_btn4Tele);

        // Parts stay disabled until a caller enables them, for example once a valid zoom range is
        // known.
        setEnableAll(false);

    }
}




//////////////////////////////////////////////////////////////////////////////////////////////
/**
* レイアウト内のシークバーを取得します。
* @param in_typedArray 未使用です。
* @param in_nSeekBarID シークバーのリソースIDです
* @param in_nResDef4SeekBarStyle 未使用です。
* @return 取得したシークバーです
*/
private SeekBar _init_sub_setSeekBar(TypedArray in_typedArray, int in_nSeekBarID, int in_nResDef4SeekBarStyle) {
    SeekBar seekBar = (SeekBar)findViewById(in_nSeekBarID);
    assert(seekBar != null) : String.format("[FAILED]無効なリソースID  seekBarID=0x%08x", in_nSeekBarID);

    return seekBar;
}




//////////////////////////////////////////////////////////////////////////////////////////////
/**
* レイアウト内のイメージボタンを取得します。
* @param in_typedArray 未使用です。
* @param in_nResID4ImageButton イメージボタンのリソースIDです。
* @param in_nResDef4WideTeleBtn 未使用です。
* @param in_nResDef4SelectorBG 未使用です。
* @return 取得したイメージボタンです
*/
private ImageButton _init_sub_setImageButton(TypedArray in_typedArray, int in_nResID4ImageButton, int in_nResDef4WideTeleBtn, int in_nResDef4SelectorBG) {
    ImageButton imgBtn = (ImageButton)findViewById(in_nResID4ImageButton);
    assert(imgBtn != null) : String.format("[FAILED]無効なリソースID  in_nResID4ImageButton=0x%08x", in_nResID4ImageButton);
    return imgBtn;
}




//////////////////////////////////////////////////////////////////////////////////////////////
/**
* ICSDisposableで提供されています
* <pre>
* リソース解放します
* </pre>
*/
@Override
public void _myDispose() {
    // Guarded so repeated calls do nothing. The flag is set before the references are cleared, so
    // later calls fail in _assert4DisposedException instead of dereferencing null parts.
    if(!m_bDisposed) {
        m_bDisposed = true;
        if(m_lstUIParts != null) {
            m_lstUIParts = null;
            m_btn4Tele = null;
            m_btn4Wide = null;
            m_seekBar = null;
        }
    }
}




//////////////////////////////////////////////////////////////////////////////////////////////
@Override
public void onProgressChanged(SeekBar in_seekBar, int in_nProgress, boolean in_bFromUser) {
    _assert4DisposedException();

    if(get__DebugLogFlag()) {
        String strLog = String.format(
            "[ZS#onProgressChanged()]in_nProgress=%d in_bFromUser=%b",
            in_nProgress,
            in_bFromUser
        );
        Log.v(LOGTAG, strLog);
    }
    // The mirror follows the seek bar on every change, whether from the user or from setProgress.
    m_nZoomProgress = in_nProgress;
    if(get__DebugLogFlag()) {
        // While dragging, toasts are skipped; onStopTrackingTouch shows one for the final value.
        if(!m_bTracking) {
            _dispToast_zoomValue();
        }
    }
    m_zsNotifier.fireEvent_onProgressChanged(in_seekBar, in_nProgress, in_bFromUser);
}

@Override
public void onStartTrackingTouch(SeekBar in_seekBar) {
    _assert4DisposedException();

    if(get__DebugLogFlag()) {
        Log.v(LOGTAG, "[ZS#onStartTrackingTouch()]");
    }
    m_bTracking = true;
    m_zsNotifier.fireEvent_onStartTrackingTouch(in_seekBar);
}

@Override
public void onStopTrackingTouch(SeekBar in_seekBar) {
    _assert4DisposedException();

    if(get__DebugLogFlag()) {
        Log.v(LOGTAG, "[ZS#onStopTrackingTouch()]");
    }
    m_bTracking = false;
    if(get__DebugLogFlag()) {
        _dispToast_zoomValue();
    }
    m_zsNotifier.fireEvent_onStopTrackingTouch(in_seekBar);
}




//////////////////////////////////////////////////////////////////////////////////////////////
@Override
public void onClick(View in_view) {
    _assert4DisposedException();

    int nID = in_view.getId();
    // Buttons are told apart by comparing the clicked view's ID with the layout resource IDs.
    // Other IDs only toast in debug mode.
    if(nID ==  RESID_BTN4WIDE) {
        m_zsNotifier.fireEvent_onClick_Wide(in_view);
    } else if(nID == RESID_BTN4TELE) {
        m_zsNotifier.fireEvent_onClick_Tele(in_view);
    } else if(get__DebugLogFlag()) {
        String strLog = String.format(
            "[FAILED]このボタン押下処理は未実装\nID=0x%08x",
            nID
        );
        Toast.makeText(m_ctx, strLog, Toast.LENGTH_SHORT).show();
    }
}




//////////////////////////////////////////////////////////////////////////////////////////////
public void setEventListener(IEvent4ZoomSlider in_itfListener) {
    m_zsNotifier.setEventListener(in_itfListener);
}

public IEvent4ZoomSlider getEventListener() {
    return m_zsNotifier.getEventListener();
}

public void clearEventListener() {
    m_zsNotifier.clearEventListener();
}




//////////////////////////////////////////////////////////////////////////////////////////////
public void setEnableAll(boolean in_bEnable) {
    _assert4DisposedException();

    // Throws if called after dispose, because the assert check runs first.
    int nCount = m_lstUIParts.size();
    for(int i = 0; i < nCount; i++) {
        View viewTmp = m_lstUIParts.get(i);
        viewTmp.setEnabled(in_bEnable);
    }
}




//////////////////////////////////////////////////////////////////////////////////////////////
/**
* シークバーの幅を取得します
* @return シークバーのLayoutParams#widthです
*/
public int getLayout_seekBarWidth() {
    _assert4DisposedException();

    ViewGroup.LayoutParams layoutParam = m_seekBar.getLayoutParams();
    return layoutParam.width;
}

/**
* シークバーの幅を変更します
* @param in_nWidth シークバーのLayoutParams#widthに設定する値
*/
public void setLayout_seekBarWidth(int in_nWidth) {
    _assert4DisposedException();

    // Writes into the seek bar's existing LayoutParams object in place.
    ViewGroup.LayoutParams layoutParam = m_seekBar.getLayoutParams();

    layoutParam.width = in_nWidth;
}




//////////////////////////////////////////////////////////////////////////////////////////////
public int getZoomMax() {
    _assert4DisposedException();

    // Refreshes the mirror from the seek bar before returning it.
    m_nZoomMax = m_seekBar.getMax();
    return m_nZoomMax;
}

public void setZoomMax(int in_nValue) {
    _assert4DisposedException();

    // Values below 1 become 1, so 0 or -2 both give a max of 1.
    if(in_nValue < 1) {
        in_nValue = 1;
    }
    // Progress is reset to 0 before the new max is applied, so the current position is not kept
    // across a max change.
    setZoomProgress(0);
    m_seekBar.setMax(in_nValue);
    m_nZoomMax = in_nValue;
}




//////////////////////////////////////////////////////////////////////////////////////////////
public int getZoomProgress() {
    _assert4DisposedException();

    m_nZoomProgress = m_seekBar.getProgress();
    return m_nZoomProgress;
}

public void setZoomProgress(int in_nValue) {
    _assert4DisposedException();

    // Clamps into the range 0 to m_nZoomMax; for example, with max 10, -3 becomes 0 and 15 becomes
    // 10.
    if(in_nValue < 0) {
        in_nValue = 0;
    } else if(m_nZoomMax < in_nValue) {
        in_nValue = m_nZoomMax;
    }
    m_seekBar.setProgress(in_nValue);
    m_nZoomProgress = in_nValue;
}




//////////////////////////////////////////////////////////////////////////////////////////////
public int addZoomProgress(int in_nAddValue) {
    _assert4DisposedException();

    // Adds to the mirrored progress, not to the seek bar's live value, and returns the clamped
    // result.
    setZoomProgress(m_nZoomProgress + in_nAddValue);
    return m_nZoomProgress;
}




//////////////////////////////////////////////////////////////////////////////////////////////
protected void _assert4DisposedException() throws IllegalStateException {
    // Every checked method calls this first, so use after dispose fails with the slider's toString
    // in the message.
    if(m_bDisposed) {
        throw new IllegalStateException(this.toString());
    }
}




//////////////////////////////////////////////////////////////////////////////////////////////
private Toast m_lastToast = null;
protected void _dispToast_zoomValue() {
    // Cancels the previous toast so rapid changes show only the latest value instead of queuing.
    if(m_lastToast != null) {
        m_lastToast.cancel();
    }
    // Reads max and progress from the seek bar itself, e.g. "3 / 10".
    String strLog = String.format("[ZoomSlider]\n%d / %d", m_seekBar.getProgress(), m_seekBar.getMax());
    Toast toast = Toast.makeText(m_ctx, strLog, Toast.LENGTH_SHORT);
    toast.show();
    m_lastToast = toast;
}




//////////////////////////////////////////////////////////////////////////////////////////////
/**
* このクラスからのイベント通知
*/
public static interface IEvent4ZoomSlider {

    /**
    * 詳しくはAndroidAPIの OnSeekBarChangeListener を参照してください。
    */
    void onProgressChanged(SeekBar in_seekBar, int in_nProgress, boolean in_bFromUser);

    /**
    * 詳しくはAndroidAPIの OnSeekBarChangeListener を参照してください。
    */
    void onStartTrackingTouch(SeekBar in_seekBar);

    /**
    * 詳しくはAndroidAPIの OnSeekBarChangeListener を参照してください。
    */
    void onStopTrackingTouch(SeekBar in_seekBar);

    void onClick_Wide(View in_view);

    void onClick_Tele(View in_view);

}




//////////////////////////////////////////////////////////////////////////////////////////////
/**
* このクラスから各IEvent4ZoomSliderメソッドに向けたイベント通知処理です
* (非公開)
*/
private static class ZSEventNotifier implements IEvent4ZoomSlider {

    private IEvent4ZoomSlider m_itfEvent4ZoomSlider;
    private static ZSEventNotifier g_This = null;

    private ZSEventNotifier() {
        super();
        m_itfEvent4ZoomSlider = this;
    }

    public static ZSEventNotifier getInstance() {
        // Created lazily and kept in a static field, so one notifier serves every ZoomSlider.
        if(g_This == null) {
            g_This = new ZSEventNotifier();
        }
        return g_This;
    }


    @Override
    public void onProgressChanged(SeekBar in_seekBar, int in_nProgress, boolean in_bFromUser) {}
    @Override
    public void onStartTrackingTouch(SeekBar in_seekBar) {}
    @Override
    public void onStopTrackingTouch(SeekBar in_seekBar) {}
    @Override
    public void onClick_Wide(View in_view) {}
    @Override
    public void onClick_Tele(View in_view) {}

    public void setEventListener(IEvent4ZoomSlider in_itfListener) {
        // Null restores the no-op default; any other value replaces the previous listener for all
        // sliders.
        m_itfEvent4ZoomSlider = (in_itfListener == null) ? this : in_itfListener;
    }

    public IEvent4ZoomSlider getEventListener() {
        return m_itfEvent4ZoomSlider;
    }

    public void clearEventListener() {
        setEventListener(null);
    }


    /**
     * Private, yet callable from ZoomSlider because nested classes share access to private
     * members.
     */
    private void fireEvent_onProgressChanged(SeekBar in_seekBar, int in_nProgress, boolean in_bFromUser) {
        m_itfEvent4ZoomSlider.onProgressChanged(in_seekBar, in_nProgress, in_bFromUser);
    }
    private void fireEvent_onStartTrackingTouch(SeekBar in_seekBar) {
        m_itfEvent4ZoomSlider.onStartTrackingTouch(in_seekBar);
    }
    private void fireEvent_onStopTrackingTouch(SeekBar in_seekBar) {
        m_itfEvent4ZoomSlider.onStopTrackingTouch(in_seekBar);
    }
    private void fireEvent_onClick_Wide(View in_view) {
        m_itfEvent4ZoomSlider.onClick_Wide(in_view);
    }
    private void fireEvent_onClick_Tele(View in_view) {
        m_itfEvent4ZoomSlider.onClick_Tele(in_view);
    }


}
//////////////////////////////////////////////////////////////////////////////////////////////
}
//////////////////////////////////////////////////////////////////////////////////////////////
