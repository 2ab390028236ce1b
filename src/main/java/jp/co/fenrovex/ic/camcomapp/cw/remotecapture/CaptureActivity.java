/*
 * Runs a remote-capture screen for a connected camera through EOSCore/EOSCamera. The lifecycle
 * hooks set up UI state, preferences and a background thumbnail worker. Camera events reaching
 * handleEvent refresh the property icons, the thumbnail gallery, the selected-picture view and the
 * live view surface, while buttons and touches go back to the camera as shots, property changes or
 * live view switches. Shared state is held in activity fields: the mode integers (mnDisp*), the
 * item list mEOSItemList, and a thumbnail queue guarded by its own monitor plus two manual reset
 * events. Each AsyncTask clears its own field in onPostExecute so the next request builds a fresh
 * task, and loadLayout must run before the display helpers because they look up views in the
 * layout it inflates.
 */
package jp.co.fenrovex.ic.camcomapp.cw.remotecapture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.EOSDispInfo;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSItem;
import com.fenrovex.eos.EOSProperty;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.fenrovex.ic.camcomapp.cw.remotecapture.debug.LVFpsLabel;
import jp.co.fenrovex.ic.camcomapp.cw.remotecapture.debug.ZoomValueLabel;
import jp.co.fenrovex.ic.camcomapp.cw.remotecapture.uiparts_capture_setting.ForDC_ParameterSelector;
import jp.co.fenrovex.ic.camcomapp.cw.remotecapture.uiparts_zoom.ForDC_ZoomSlider;

import kasago_class.c_sharp.CSManualResetEvent;

/**
 * Abstract, and implements the camera event listener plus the slide view and release button
 * callbacks, so one instance receives camera events, picture requests and shutter button actions;
 * LivePreviewSurface casts its context to IPictureViewSlideView, so it must be built with this
 * activity.
 */
public abstract class CaptureActivity extends Activity
		implements		EOSEventListener
					,	PictureViewSlideView.IPictureViewSlideView
					,	CaptureReleaseButton.ICaptureReleaseButton
					{

	//////////////////////////////////////////////////////////////////////////////////////////////////
	// 【Global変数】
	public		static	CaptureActivity						g_This;										// 本クラスの実体

	// TheApp 関連
	private		ForDC_TheApp							m_app;
	/**
	 * Set to this in onCreateMain and handed to ForDC_ParameterSelector when initLayout builds it.
	 */
	Context													mContext;									// コンテキスト
	/**
	 * Created with new Handler() in onCreateMain, so it is bound to the looper of the thread that
	 * ran that method; delayed retries, thumbnail button refreshes, tap notifications and the
	 * self-timer blink are all posted here.
	 */
	private		Handler									mHandler;									// ハンドラ

	/**
	 * Guards onPauseMain: onResume clears it and onResumeMain sets it, and onPauseMain tears down
	 * only while it is true and then clears it, so a pause without a matching onResumeMain, or a
	 * second pause, does no teardown.
	 */
	private		boolean									m_bResumeMain;								// true=onResumeMain済み, false=未

	/**
	 * Both labels are created in loadLayout only when RC4CW.isDEBUG() is true, so they stay null
	 * in other builds.
	 */
	private		LVFpsLabel								m_lvfpsLabel;								// for_dc ライブビューFPS表示ラベル
	private		ZoomValueLabel							m_zoomValueLabel;							// for_dc ズーム値表示ラベル

	// サムネイル画像取得用スレッド
						Boolean							mfDownloadThumbnailThread;					// サムネイル画像取得用スレッド稼働フラグ(true=稼働中, false=停止中)
	/**
	 * Worker that drains mDownloadThumbnailList; createDownloadThumbnailThread starts it, and
	 * joinDownloadThumbnailThread clears its loop flag and drops this reference without waiting
	 * for it.
	 */
	private				Thread							mDownloadThumbnailThread;					// サムネイル画像取得用スレッドインスタンス

	// 選択写真表示
			PictureViewSlideView							mSlideView;									// 選択写真の表示View
			/**
			 * Reads mEOSItemList directly, so every change to that list must be followed by
			 * notifyDataSetChanged on this adapter.
			 */
			ThumbnailGalleryAdapter							mThumbnailGalleryAdapter;					// サムネイル・ギャラリーのアダプタ

	// BMP関連
			Bitmap											mThumbButtonBitmapNormal;					// サムネイルボタン画像（通常）
			/**
			 * The push image is composed from the 'on' frame resource; when no thumbnail exists it
			 * is the very same Bitmap object as the normal image.
			 */
			Bitmap											mThumbButtonBitmapPush;						// サムネイルボタン画像（プッシュ）
			/**
			 * The 'On' pair uses the back-button frames and a 128-alpha black filter over the
			 * thumbnail; updateThumbButtonImage uses it whenever mnDispThumbnaile is not DISP_OFF.
			 */
			Bitmap											mThumbButtonBitmapNormalOn;					// サムネイルボタン画像・オプション表示中（通常）
			Bitmap											mThumbButtonBitmapPushOn;					// サムネイルボタン画像・オプション表示中（プッシュ）

	// 値保持領域
			Integer											mnPreviewAreaSize;							// プレビューエリアサイズ(->PREVIEW_XXXX)
			Integer											mnPreviewRotateAngle;						// プレビュー画像の回転角度(->PREVIEW_ROATE_XXX)
			Integer											mnRoateLock;								// 回転ロック状態(->ROATE_LOCK_XXX)
			/**
			 * Becomes DISP_ON only inside the liveView completion callback of switchLivePreview
			 * after a zero error, and returns to DISP_OFF in requestLvFinish's success callback or
			 * when no camera is connected, so it reflects what the camera confirmed rather than
			 * what was requested.
			 */
			Integer											mnDispLivePreview;							// ライブビュー表示状態(->DISP_XXX)
			/**
			 * Toggled between DISP_ON and DISP_OFF by the info button and saved under
			 * keyRemoteDispInformation; displayOptionLayout shows the top-right and bottom areas
			 * for any nonzero value and the left area only for DISP_INFO_FULL, which equals
			 * DISP_ON.
			 */
			Integer											mnDispInformation;							// 情報表示状態(->DISP_XXX)
			/**
			 * Takes three values: DISP_OFF, DISP_ON (gallery strip shown) or DISP_SELECTED_PICTURE
			 * (a picture opened over the hidden live view, with mnSelectItemIndex pointing at it).
			 */
			Integer											mnDispThumbnaile;							// サムネイル表示状態(->DISP_XXX)
			/**
			 * Holds DISP_OFF, DISP_PROP_SELECTOR (1, the same as DISP_ON) or DISP_PROP_PARAMETER
			 * (3); the click handlers set mnDispThumbnaile to DISP_OFF whenever they open a
			 * property mode and clear this whenever they open thumbnails, so the two modes don't
			 * show together.
			 */
			Integer											mnDispProperty;								// プロパティ制御表示状態(->DISP_XXX)
			/**
			 * Holds the property ID whose parameter buttons are shown, for example
			 * SLIDER_TYPE_SELF_TIMER (1025); 0, which is both DISP_OFF and DISP_PROP_NO, means
			 * none.
			 */
			Integer											mnDispPropertyType;							// プロパティ制御表示状態のタイプ(0以外=プロパティID)
			/**
			 * RELEASE_DOUBLE is chosen when the keyRemoteHalfRelease preference is true, and
			 * releaseSw2 then shoots with autofocus off; RELEASE_SINGLE shoots with autofocus on.
			 */
			Integer											mnReleaseMode;								// 半押し有無設定(->RELEASE_XXX)
			Integer											mnMovieMode;								// 動画モード設定状態(->MOVIE_SW_XXX)

			/**
			 * Read from getDispInfoState in onResumeMain, only when a camera is connected and not
			 * in manual cleaning.
			 */
			int												mPreDistStatus;								// 起動時のカメラの DISP_INFO 状態

	// 画面表示内容
			TextView										m_textView4SelfTimerInfo;					// セルフタイマー情報表示


	// 【定数】
	// 画面状態
 			final	int										PREVIEW_STANDERD					= 0;	// プレビューエリアサイズ：標準
 			final	int										PREVIEW_LARGE						= 1;	// プレビューエリアサイズ：大きい
 			final	int										DISP_OFF							= 0;	// 表示状態：非表示
 			final	int										DISP_ON								= 1;	// 表示状態：表示中
			/**
			 * DISP_SELECTOR and DISP_PROP_SELECTOR alias DISP_ON, so a switch over mnDispProperty
			 * can use only one of these names as a case label.
			 */
			final	int										DISP_SELECTOR						= DISP_ON;		// プロパティ選択状態
			final	int										DISP_SELECTED_PICTURE				= 2;			// 選択写真表示状態
			final	int										DISP_PROP_SELECTOR					= DISP_ON;		// プロパティ選択表示状態
			final	int										DISP_PROP_PARAMETER					= 3;			// パラメータ選択表示状態
			final	int										DISP_PROP_NO						= 0;	// プロパティ種類：無し
			final	int										DISP_PROP_TV						= 1;	// プロパティ種類：SS値（シャッタースピード）
			final	int										DISP_PROP_AV						= 2;	// プロパティ種類：F値（絞り値）
			final	int										DISP_PROP_ISO						= 3;	// プロパティ種類：ISO感度
			final	int										ROATE_LOCK_OFF						= 0;	// 画面回転ロック状態：アンロック状態
			final	int										ROATE_LOCK_PORTLAIT					= 1;	// 画面回転ロック状態：縦向きロック状態
			final	int										ROATE_LOCK_LANDSCAPE				= 2;	// 画面回転ロック状態：横向きロック状態
 			final	int										PREVIEW_ROATE_0						= 0;	// プレビュー状態：角度0度
 			final	int										PREVIEW_ROATE_90					= 90;	// プレビュー状態：角度90度
 			final	int										PREVIEW_ROATE_180					= 180;	// プレビュー状態：角度180度
 			final	int										PREVIEW_ROATE_270					= 270;	// プレビュー状態：角度270度
			final	int										SLIDER_TYPE_TV						= 1030;	// スライダー種類
			final	int										SLIDER_TYPE_AV						= 1029;	// スライダー種類
			final	int										SLIDER_TYPE_EXP						= 1031;	// スライダー種類
			final	int										SLIDER_TYPE_ISO						= 1026;	// スライダー種類
			/**
			 * These two slider types double as property IDs: they key mPropCtrlMap and match the
			 * 1025 and 1537 cases in PropertyControl.update.
			 */
			final	int										SLIDER_TYPE_SELF_TIMER				= 1025;	// スライダー種類：セルフタイマー
			final	int										SLIDER_TYPE_DC_STROBE				= 1537;	// スライダー種類：ストロボ
			final	int										DISP_INFO_OFF						= 0;	// 情報表示状態：非表示
			final	int										DISP_INFO_FULL						= 1;	// 情報表示状態：詳細表示
			/**
			 * DISP_INFO_FULL and DISP_INFO_DEFAULT are both 1, so they compare equal to DISP_ON in
			 * the info toggle and in displayOptionLayout.
			 */
			final	int										DISP_INFO_DEFAULT					= DISP_INFO_FULL;	// 情報表示状態：詳細表示
 			final	int										RELEASE_SINGLE						= 0;	// 半押し有無設定：有り
 			final	int										RELEASE_DOUBLE						= 1;	// 半押し有無設定：無し
 			final	int										RELEASE_VIDEO						= 2;	// 半押し有無設定：動画モード
 			final	int										MOVIE_SW_OFF						= 0;	// 動画モード設定状態：OFF
 			final	int										MOVIE_SW_ON							= 1;	// 動画モード設定状態：ON
 			final	int										MOVIE_SW_DISABLE					= 2;	// 動画モード設定状態：無効動作
 			final	int										PREVIEW_ZOOM_DRAG_NO				= 0;	// プレビュー動作状態：ズーム無し
 			final	int										PREVIEW_ZOOM_DRAG_YES				= 1;	// プレビュー動作状態：ズーム有り
 			final	int										PREVIEW_ZOOM_DRAG_HORZ				= 2;	// プレビュー動作状態：横向きドラッグ
 			final	int										PREVIEW_ZOOM_DRAG_VERT				= 3;	// プレビュー動作状態：縦向きドラッグ


	// 撮影（レリーズ）機能
 			final	int										RELEASE_BUTTON_SW1					= 1;	// 半押し操作
 			final	int										RELEASE_BUTTON_SW2					= 2;	// 全押し操作
			/**
			 * Non-null while a shot is in progress: notify_ReleaseButton creates a task only when
			 * this is null and onPostExecute resets it, so presses during a shot are ignored, and
			 * requestFinish does nothing while it is set.
			 */
			AsyncReleaseTask								mAsyncReleaseTask					= null;	// 撮影用非同期処理オブジェクト

 			// ダウンロードリクエスト関連
			AsyncDownloadRequestTask						mAsyncDownloadRequestTask			= null;	// ダウンロードリクエスト非同期処理オブジェクト

			/**
			 * At most one decode task exists; requests made while it runs go into its queue
			 * through request_decode, and its onPostExecute clears this field so the next request
			 * starts a new task.
			 */
			AsyncDecodeImageTask							mAsyncDecodeImageTask				= null;	// 画像デコード非同期処理オブジェクト


	// 撮った写真関連
	List<EOSItem>									mEOSItemList						= new ArrayList<EOSItem>();	// カメラ内の撮影した画像のEOSItemリスト

	/**
	 * One shared instance, so mHandler.removeCallbacks on it cancels any pending blink before a
	 * new one is posted.
	 */
	Runnable4SelfTimer								m_runnable4SelfTimer				= new Runnable4SelfTimer();	// セルフタイマー表示の点滅処理


	/**
	 * Initial mnZoom of a new LivePreviewSurface, before any live view frame has given a real
	 * zoom.
	 */
	public static final int			DEF_ZOOMVALUE_EMPTY							= -1;			// for_dc ズーム値が不明なときの定義値

	// サムネイル関連
	private static final int		DEF_AVAILLIST_EMPTY							= -1;			// 空判定の際のAvailDataリスト値定義
	/**
	 * Index into mEOSItemList of the picture opened in the slide view; -1 means none, and
	 * displayOptionLayout resets it to -1 whenever the mode is not DISP_SELECTED_PICTURE.
	 */
	int																mnSelectItemIndex					= -1;			// 選択中のアイテムインデックス

	// ライブプレビュー関連
	LivePreviewSurface												mLivePreview						= null;			// ライブビュー画像の表示窓
	/**
	 * Rotation in degrees used both for drawing live view and for mapping taps back to camera
	 * coordinates; a two-finger twist changes it in 90-degree steps and (angle + 360) % 360 keeps
	 * it in 0, 90, 180 or 270.
	 */
	int																mLivePreviewAngle					= 0;			// ライブビューの回転角度


	// 排他制御時ロックオブジェクト
	Object															cancelObject						= new Object();	// キャンセルロック

	// サムネイル画像取得管理
	private CSManualResetEvent										m_eventObj4ThumbDLCmpl				= new CSManualResetEvent(true);
	/**
	 * Both events start signalled. ThumbDLCmpl is reset while a thumbnail request is outstanding
	 * and set when it completes or is dropped; ThumbDLEmpty is reset when an item is queued and
	 * set when the queue empties, and AsyncDownloadRequestTask waits on it so full-image downloads
	 * start only after queued thumbnails.
	 */
	private CSManualResetEvent										m_eventObj4ThumbDLEmpty				= new CSManualResetEvent(true);
	/**
	 * The head entry is the item being fetched: takeDownloadThumbnailList only peeks and
	 * dropDownloadThumbnailList removes it, and every compound operation locks on this list
	 * object.
	 */
	List<EOSItem>													mDownloadThumbnailList				= Collections.synchronizedList(new ArrayList<EOSItem>());



	// ダイナミックレイアウト係数配列
	final	int														LAYOUT_ARRAY_IDX__PHONE_PT					= 0;			// ダイナミックレイアウト係数関連：携帯端末＋縦向き
	final	int														LAYOUT_ARRAY_IDX__PHONE_LAND				= 1;			// ダイナミックレイアウト係数関連：携帯端末＋横向き
	final	int														LAYOUT_ARRAY_IDX__TABLET_PT					= 2;			// ダイナミックレイアウト係数関連：タブレット＋縦向き
	final	int														LAYOUT_ARRAY_IDX__TABLET_LAND				= 3;			// ダイナミックレイアウト係数関連：タブレット＋横向き

	/**
	 * Set by loadArray from the device type and orientation; every _initLayout__ helper reads its
	 * adjuster arrays at this index.
	 */
	private	int														m_nNowLayoutIndex;											// 現在のデバイスのレイアウト種類の保持

	/**
	 * Loaded in loadArray on each layout load; all except the text size and background arrays are
	 * scaled in place by MyUtilLib.scrDPI_intArray before use.
	 */
	private	int[]													m_arrLayoutAdjuster_navibarBtnMarginRight;
	private	int[]													m_arrLayoutAdjuster_overlayinfoCenter__timerTextTextSize;
	private	int[]													m_arrLayoutAdjuster_overlayinfoCenter__timerTextPaddingTB;
	private	int[]													m_arrLayoutAdjuster_overlayinfoCenter__timerTextPaddingLR;
	private	int[]													m_arrLayoutAdjuster_overlayinfoTop_area_paddingTop;
	private	int[]													m_arrLayoutAdjuster_overlayinfoTop_area_paddingRight;
	private	int[]													m_arrLayoutAdjuster_overlayinfoTop_area_right_availableShotsMarginRight;
	private	int[]													m_arrLayoutAdjuster_zoomSlider_seekBarWidth;
	private	int[]													m_arrLayoutAdjuster_propSelectBtnMargin;
	/**
	 * Holds drawable resource IDs read through a TypedArray, so it is not scaled.
	 */
	private	int[]													m_arrLayoutAdjuster_captureControlLayoutBG;
	/**
	 * Holds a height for the two portrait indices and a width for the two landscape indices; see
	 * _initLayout__layoutAdjuster_captureControlLayout.
	 */
	private	int[]													m_arrLayoutAdjuster_captureControlLayoutWH;



	// プロパティ制御
	final	int														PROPERTY_AVAILLIST_NA						= 0;			// プロパティ種類：値の表示のみ
	final	int														PROPERTY_AVAILLIST_EXIST					= 1;			// プロパティ種類：AvailListから選択
	final	int														PROPERTY_VIEW_NONE							= 0;			// 表示種類：無し
	/**
	 * TEXTb and IMAGEb are tested as bit flags with & in displayControl, so a view type of 3 would
	 * enable both branches.
	 */
	final	int														PROPERTY_VIEW_TEXTb							= 1;			// 表示種類：テキスト
	final	int														PROPERTY_VIEW_IMAGEb						= 2;			// 表示種類：画像

	/**
	 * Keyed by property ID; initPropertyControlInfo fills it once and it is kept across resumes.
	 * HashMap iteration order is unspecified, so updates and displays visit entries in no fixed
	 * order.
	 */
	@SuppressLint("UseSparseArrays")
	Map<Integer, PropertyControl>									mPropCtrlMap						= new HashMap<Integer, PropertyControl>();



	// 選択操作系 UI parts
	LinearLayout													m_layout4CaptureParam;										// パラメータ選択ボタン格納レイアウト
	/**
	 * Value shown as selected among the parameter buttons; a click sets it before the camera
	 * confirms, and dispPropertyParameterSelector reloads it from the camera property.
	 */
	int																m_nTargetPropValue;											// 対象とするプロパティ値
	/**
	 * Rebuilt at the end of every initLayout and passed to
	 * ForDC_AsyncUpdateOperation.execAsyncPropValueChange for each parameter click.
	 */
	ForDC_ParameterSelector											m_parameterSelector;										// パラメータ選択UI -- 画面の木構造とは直接関連なし　命令受付/通知受け取り用のため仮想UI
 	/**
 	 * A single params object is shared by every parameter button added in
 	 * dispPropertyParameterSelector_makeUI, so all of them get the same size and margins.
 	 */
 	LinearLayout.LayoutParams										m_layoutParam4ParameterBtn;									// パラメータ選択ボタンの配置情報
	int 															m_nPaddTB4ParameterBtn;
	int 															m_nPaddLR4ParameterBtn;

	/**
	 * Stays at its last value unless _initLayout__zoomSlider finds a ForDC_ZoomSlider in the
	 * current layout; dispPropertyZoomSlider dereferences it.
	 */
	ForDC_ZoomSlider												m_zoomSlider;												// ズームスライダーUI

	// デバッグ用 UI parts
	boolean															m_bDbgStat;						// true=デバッグ情報ログ出力中, false=未
	ToggleButton													m_toggleBtn4Dbg;				// デバッグ情報のログ出力 ON / OFF





	//////////////////////////////////////////////////////////////////////////////////////////////////
	// [標準イベント]
	//////////////////////////////////////////////////////////////////////////////////////////////////
	// アクティビティ生成時
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This override only forwards to the platform; all field setup lives in onCreateMain.
		super.onCreate(savedInstanceState);
	}


	/**
	 * Creates the objects that outlive layout reloads: the slide view, the live view surface and
	 * the gallery adapter are built once here, and loadLayout and initLayout re-parent them into
	 * each new layout. Any exception is logged through RC4CW rather than propagated.
	 */
	public void onCreateMain(Bundle savedInstanceState) {

		String strDbgHeader	= "";
		if (RC4CW.isDEBUG()) {
			strDbgHeader =
						"[RC画面]onCreate()";
			RC4CW.putLogCat(String.format("%s\n", strDbgHeader));
		}


		try {
			// Static reference to the newest instance; each call of onCreateMain overwrites it.
			g_This = this;

			m_app = (ForDC_TheApp)getApplication();
			mContext = this;
			mHandler = new Handler();
    		// A new instance always starts with an empty picture list, so the gallery and
    		// thumbnail button begin empty.
    		mEOSItemList.clear();

    		// Built once; loadLayout removes it from any earlier parent before adding it to the
    		// new layout's frame, because a view can have only one parent.
    		mSlideView = new PictureViewSlideView(this, this, null, 0);
    		mLivePreview = new LivePreviewSurface(this);
    		mThumbnailGalleryAdapter = new ThumbnailGalleryAdapter();

			// ハードウェアアクセラレーションを有効にする
			if (Build.VERSION.SDK_INT > 10) {
				// Hardware acceleration is requested only on API level 11 or later, the first
				// level with this window flag.
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			}


		} catch (Exception ex) {
			RC4CW.putExceptionLogAndAssert(ex);
		}


		if (RC4CW.isDEBUG()) {
			String strLog =
						"end";
			RC4CW.putLogCat(String.format("%s  %s\n", strDbgHeader, strLog));
		}
	}






	// アクティビティ停止状態から再表示時
	@Override
	protected void onResume() {
		super.onResume();
		// Cleared on every resume so that onPauseMain tears down only after onResumeMain has run
		// again.
		m_bResumeMain = false;			// onResumeMain() 呼び出し済みフラグのリセット


		if (RC4CW.isDEBUG()) {
			String strDbgHeader =
						"[RC画面]onResume()";
			String strLog =
						RC4CW.getDbgStr_isCameraConnected();
			RC4CW.putLogCat(String.format("%s  %s\n", strDbgHeader, strLog));
		}

	} // end of onResume



	/**
	 * 本クラスが関わる onResume 処理
	 * 主に設定や画面制御について
	 */
	protected void onResumeMain() {

		String strDbgHeader	= "";
		// Set before the try block, so onPauseMain still tears down even if a step below throws.
		m_bResumeMain = true;			// onResumeMain() 呼び出し済みフラグ

		if (RC4CW.isDEBUG()) {
			strDbgHeader =
						"[RC画面]onResumeMain()";

			String strLog =
						RC4CW.getDbgStr_isCameraConnected();
			RC4CW.putLogCat(String.format("%s  %s\n", strDbgHeader, strLog));
		}


		try {
			// TheAppからEDSDKを初期化
			m_app.InitEDSDK(this);

			// レイアウトパラメータ値リセット
			mnPreviewAreaSize			= PREVIEW_LARGE;							// プレビューエリアサイズ
			// These defaults are assigned before anything reads them; the preference reads below
			// overwrite the release mode, info display, rotation lock and debug flag, so here they
			// matter only for rotation angle, live view, thumbnail, property and movie modes.
			mnPreviewRotateAngle		= PREVIEW_ROATE_0;							// プレビュー画像の回転角度
			mnRoateLock					= ROATE_LOCK_OFF;							// 画面回転ロックの設定
			mnDispLivePreview			= DISP_OFF;									// 初期時のライブビュー画像表示(OFF or ON)
			mnDispInformation			= DISP_ON;									// 情報表示設定(OFF or ON)
			mnDispThumbnaile			= DISP_OFF;									// サムネイル表示状態
			mnDispProperty				= DISP_OFF;									// プロパティ制御表示有無
			mnDispPropertyType			= DISP_PROP_NO;								// プロパティ制御表示種類
			mnReleaseMode				= RELEASE_DOUBLE;							// 撮影前半押し仕様
			mnMovieMode					= MOVIE_SW_OFF;								// 動画撮影モード設定状態(OFF or ON)
			m_bDbgStat					= false;

			// The worker must exist before loadLayout, because gallery rendering and the thumbnail
			// button can queue thumbnail downloads through eosItem2ThumbBitmap.
			createDownloadThumbnailThread();			// サムネイル画像取得用スレッド作成


	    	// サムネイル表示系の生成
	    	if (mEOSItemList.size() <= 0) {
	    		// If the button view doesn't exist yet or has zero size, this only nulls all four
	    		// button bitmaps, and updateThumbButtonImage then leaves the button's look
	    		// unchanged.
	    		createThumbButtonImage(null);
	    	}


			// プロパティ表示関連の初期化
			initPropertyControlInfo();						// プロパティコントロールの準備


	    	////////////////////////////////////////////////////////////////////////////////
	    	// Preferenceから保持値を取得
			SharedPreferences sPref =
						PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

			Boolean fPrefHalfRelease =
						sPref.getBoolean("keyRemoteHalfRelease", false);
	    	// The preference maps true to RELEASE_DOUBLE (shoot without autofocus in releaseSw2)
	    	// and the default false to RELEASE_SINGLE (shoot with autofocus).
	    	mnReleaseMode			= (fPrefHalfRelease) ? RELEASE_DOUBLE
	    											: RELEASE_SINGLE;

			mnPreviewAreaSize		= PREVIEW_LARGE;
			// Defaults to DISP_INFO_FULL, so every information section is shown on first use.
			mnDispInformation		= sPref.getInt("keyRemoteDispInformation", DISP_INFO_FULL);					// default (ON)
			mnRoateLock				= sPref.getInt("keyRemoteRoateLock", ROATE_LOCK_OFF);						// default (OFF)
			m_bDbgStat				= sPref.getBoolean("kasago_keyPutLog_enable", false);						// default (OFF)



			// 非同期処理一覧初期化
			ForDC_AsyncUpdateOperation.init();

			// プロパティ情報反映
			updateCameraPropertyInfo();


			// UIレイアウト反映
			loadLayout();


			// ライブビュー起動
			Boolean fPreffLivePreview =
					sPref.getBoolean("keyRemoteLivePreviewAutoStart", true);			// default ON
			// Live view starts only when keyRemoteLivePreviewAutoStart (default true) is set, and
			// mnDispLivePreview turns to DISP_ON only once the camera's liveView callback reports
			// success.
			switchLivePreview(fPreffLivePreview ? DISP_ON
												: DISP_OFF);


			// A camera in manual sensor cleaning is handled like a missing camera; in that branch
			// requestFinish sees the same condition and calls finish directly.
			if (m_app.isCameraConnected()
					&&  !m_app.isCameraInManualCleaning()) {
				// 現在の DISP_INFO を保持
				EOSCamera eosCam = EOSCore.getInstance().getConnectedCamera();
				mPreDistStatus = eosCam.getDispInfoState();
			} else {
				// 接続が切れているようであれば、終了とする
				if (RC4CW.isDEBUG()) {
					RC4CW.putLogCat(String.format("[requestFinish()要求]onResume()内  isCameraConnected=%b, isCameraInManualCleaning=%b\n",
													m_app.isCameraConnected(), m_app.isCameraInManualCleaning()));
				}

				requestFinish();

			}

		} catch (Exception ex) {
			RC4CW.putExceptionLogAndAssert(ex);
		}


		if (RC4CW.isDEBUG()) {
			String strLog =
						String.format("end  %s", RC4CW.getDbgStr_isCameraConnected());
			RC4CW.putLogCat(String.format("%s  %s\n", strDbgHeader, strLog));
		}

	} // end of onResumeMain



	// アクティビティ非表示（一時停止）時
	@Override
	protected void onPause() {
		super.onPause();


		if (RC4CW.isDEBUG()) {
			String strDbgHeader =
						"[RC画面]onPause()";
			String strLog =
						RC4CW.getDbgStr_isCameraConnected();
			RC4CW.putLogCat(String.format("%s  %s\n", strDbgHeader, strLog));
		}

	} // end of onPause



	/**
	 * 本クラスが関わる onPause 処理
	 * 主に設定や画面制御について
	 */
	protected void onPauseMain() {

		String strDbgHeader	= "";

		if (RC4CW.isDEBUG()) {
			strDbgHeader =
						"[RC画面]onPauseMain()";
			RC4CW.putLogCat(String.format("%s\n", strDbgHeader));
		}

		if (m_bResumeMain) {
			m_bResumeMain = false;


			try {
				// 撮影ボタン解放
				if (mAsyncReleaseTask != null) {
					// buttonUp ends the wait loop in releaseSw2, which then runs
					// recoveryReleaseOperation to take the camera out of shooting state.
					mAsyncReleaseTask.buttonUp();
				}

				if (mAsyncDownloadRequestTask != null) {
					// Clearing mfLoop ends the task's polling loop; its onPostExecute then sets
					// mAsyncDownloadRequestTask to null.
					mAsyncDownloadRequestTask.mfLoop = false;
				}


				////////////////////////////////////////////////////////////////////////////////
				joinDownloadThumbnailThread();				// サムネイル画像取得用スレッド終了


				////////////////////////////////////////////////////////////////////////////////
				// 非同期処理の終了
				ForDC_AsyncUpdateOperation.exit();


				////////////////////////////////////////////////////////////////////////////////
				// ライブビュー停止
				if (EOSCore.getInstance().getConnectedCamera() != null) {
					// switchLivePreview(DISP_OFF) does nothing when mnDispLivePreview already
					// reads DISP_OFF, so the explicit requestLvFinish(true) below asks the camera
					// to stop in any case, retrying every 2 s while it answers 129.
					switchLivePreview(DISP_OFF);
					requestLvFinish(true);							// リトライあり
				}

		    	/////////////////////////////////////////////////
		    	// preference保持情報に値を反映させる
				SharedPreferences sPref =
							PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				// commit writes synchronously, so the values are stored before ExitEDSDK runs
				// below.
				SharedPreferences.Editor editor		= sPref.edit();
				editor.putInt("keyRemoteDispInformation"		, mnDispInformation);
				editor.putInt("keyRemoteRoateLock"				, mnRoateLock);
				editor.putBoolean("kasago_keyPutLog_enable"		, m_bDbgStat);
				// Preference書き込み
				editor.commit();


		    	//////////////////////////////////////////////////////////////////////////////////////////
		    	// 画像管理系
				mSlideView.clear();


				////////////////////////////////////////////////////////////////////////////////
				// TheAppからEDSDKを終了
				m_app.ExitEDSDK(this);


			} catch (Exception ex) {
				RC4CW.putExceptionLogAndAssert(ex);
			}
		}


		if (RC4CW.isDEBUG()) {
			String strLog =
						"end";
			RC4CW.putLogCat(String.format("%s  %s\n", strDbgHeader, strLog));
		}
	} // end of onPauseMain





	// 画面構成変化時
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// This override only logs; the layout reload is in onConfigurationChangedMain.
		super.onConfigurationChanged(newConfig);

		if (RC4CW.isDEBUG()) {
			String strDbgHeader =
						"[RC画面]onConfigurationChanged()";
			String strLog =
						RC4CW.getDbgStr_isCameraConnected();
			RC4CW.putLogCat(String.format("%s  %s\n", strDbgHeader, strLog));
		}

	} // end of onConfigurationChanged




	/**
	 * Reloads the whole layout for portrait or landscape; any open property view is closed first,
	 * because the parameter buttons were added to the old layout's container and initLayout picks
	 * up a different container from the new layout. The thumbnail mode is kept.
	 */
	public void onConfigurationChangedMain(Configuration newConfig) {

		String strDbgHeader	= "";
		if (RC4CW.isDEBUG()) {
			strDbgHeader =
						"[RC画面]onConfigurationChangedMain()";
			RC4CW.putLogCat(String.format("%s\n", strDbgHeader));
		}


	    // Checks the orientation of the screen
	    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
	    		|| newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

			if (mnDispProperty != DISP_OFF) {
				mnDispProperty		= DISP_OFF;
				mnDispPropertyType	= DISP_PROP_NO;
			}

			if (RC4CW.isDEBUG()) {
				String strLog =
							"画面レイアウト更新";
				RC4CW.putLogCat(String.format("%s  %s\n", strDbgHeader, strLog));
			}
			loadLayout();
	    }


		if (RC4CW.isDEBUG()) {
			String strLog =
						"end";
			RC4CW.putLogCat(String.format("%s  %s\n", strDbgHeader, strLog));
		}

	} // end of onConfigurationChangedMain







	//////////////////////////////////////////////////////////////////////////////////////////////////
	// [IPictureViewSlideView]
	//////////////////////////////////////////////////////////////////////////////////////////////////
	// 画像要求
	@Override
	public void request(int i_nImageIndex, int i_nImageType) {

		// Acts only when mnSelectItemIndex points into the list. It first puts the cached or newly
		// decoded thumbnail in the slot as a placeholder, then fetches the full image: items with
		// no local image path go through AsyncDownloadRequestTask, and items already downloaded go
		// straight to AsyncDecodeImageTask.
		if (mnSelectItemIndex >= 0
				&& mEOSItemList.size() > mnSelectItemIndex) {


			EOSItem eosItem = mEOSItemList.get(mnSelectItemIndex);


			if (false == mSlideView.is_setBitmap(i_nImageIndex)) {	// 未設定時
				// サムネイル画像要求
				Bitmap bmpThumb = eosItem2ThumbBitmap(eosItem);
		   		// Loading is flagged as blocking except for items whose getItemSupport() returns
		   		// 2; eosItem2ThumbBitmap likewise never queues thumbnail downloads for those
		   		// items.
		   		boolean blockLoading
		   				= (eosItem.getItemSupport() != 2)
		   						? true
		   						: false;

		   		// Clearing the slot first means it is reset even when no thumbnail is cached; the
		   		// second call fills it only if one exists.
		   		mSlideView.set_Image(i_nImageIndex, null, blockLoading);
		   		if (bmpThumb != null) {
		   			mSlideView.set_Image(i_nImageIndex, bmpThumb, blockLoading);
		   		}
			}


			if (eosItem.getImagePath() == null) {
				if (mAsyncDownloadRequestTask == null) {
		    		mAsyncDownloadRequestTask = new AsyncDownloadRequestTask(eosItem);
		    		// Runs on the thread pool rather than through execute(), whose serial executor
		    		// also carries the decode and release tasks, because this task keeps looping
		    		// until onPauseMain clears mfLoop.
		    		mAsyncDownloadRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		    	} else {
		        	// The running task keeps only the most recent request, so fast browsing
		        	// downloads just the last item picked.
		        	mAsyncDownloadRequestTask.request_decode(eosItem);
		    	}


			} else {
				if (mAsyncDecodeImageTask == null) {
		    		mAsyncDecodeImageTask = new AsyncDecodeImageTask(eosItem);
		    		mAsyncDecodeImageTask.execute();
		    	} else {
		        	mAsyncDecodeImageTask.request_decode(eosItem);
		    	}
			}


		}

	}
	// タッチイベント
	@Override
	public void notify_TouchEvent(int i_nEventMode, PointF iPoint) {

	}
    // Viewの変化
	@Override
	public void notify_SlideView() {

	}





	//////////////////////////////////////////////////////////////////////////////////////////////////
	// [ICaptureReleaseButton]
	//////////////////////////////////////////////////////////////////////////////////////////////////
	// ボタンイベント
	@Override
	public void notify_ReleaseButton(int inAction) {

		// Button actions are ignored entirely while m_app reports no connected camera.
		if (m_app.isCameraConnected()) {

			switch (inAction) {
    		case CaptureReleaseButton.Action_Down:			// ボタン押下
    		    // Only one shot task runs at a time; a Down during a shot is ignored, and the task
    		    // keeps running after the shot until Action_Up calls buttonUp.
    		    if (mAsyncReleaseTask == null) {
        			mAsyncReleaseTask = new AsyncReleaseTask(RELEASE_BUTTON_SW2);
        			if (mAsyncReleaseTask != null) {
        				mAsyncReleaseTask.execute();
        			}
    			}
    			break;

    		case CaptureReleaseButton.Action_Up:			// ボタン解放
    			if (mAsyncReleaseTask != null) {
        			mAsyncReleaseTask.buttonUp();
    			}
    			break;

    		default:
    			break;

			}
		}

	} // end of notify_ReleaseButton




	//////////////////////////////////////////////////////////////////////////////////////////////////
	// EOSEventListener イベント通知
	//////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void handleEvent(EOSEvent.EventType  inEventType,
							Object              inObject,     // EOSCamera or EOSItem instance
							EOSEvent            inEvent) {

		// Events are matched by separate if blocks rather than one chain, so one event can run
		// several branches: DISPSTATE_CHANGED runs the cleaning check, the property refresh and
		// the self-timer update.
		EOSEvent.EventID eventID		= inEvent.getEventID();


		// requestFinish either stops live view before finishing or finishes at once, depending on
		// the connection state it sees.
		if (eventID == EOSEvent.EventID.EOS_EVENT_CAMERA_DISCONNECTED) {
			if (RC4CW.isDEBUG()) {
				RC4CW.putLogCat(String.format("[requestFinish()要求]カメラの切断イベント\n"));
			}
			requestFinish();


		} else if (eventID == EOSEvent.EventID.EOS_EVENT_DISPSTATE_CHANGED) {
			// 手動センサークリーニング状態になった場合には終了する
			Integer dispStatus = (Integer)inEvent.getEventArg();

			// Unlike the other exits, this calls finish() directly, without the live view stop
			// done in requestFinish.
			if (dispStatus.intValue() == 24) {
				if (RC4CW.isDEBUG()) {
					RC4CW.putLogCat(String.format("[finish()要求]DISPSTATE_CHANGEDイベント - 手動センサークリーニング時\n"));
				}
				finish();
			}
		}


		if (eventID == EOSEvent.EventID.EOS_EVENT_PROPERTY_CHANGED
				|| eventID == EOSEvent.EventID.EOS_EVENT_PROPERTY_AVAILLIST_CHANGED) {
			handleEvent__EVENT_PROPERTY_CHANGED_or_PROPERTY_AVAILLIST_CHANGED(inEventType, inObject, inEvent, eventID);
		} else if (eventID == EOSEvent.EventID.EOS_EVENT_DISP_INFO_CHANGED
				|| eventID == EOSEvent.EventID.EOS_EVENT_DISPSTATE_CHANGED){
			// All properties are refetched and redrawn, because a display change can change which
			// property views are visible.
			updateCameraPropertyInfo();
			displayCameraPropertyInfo();
		}

		if (eventID == EOSEvent.EventID.EOS_EVENT_DISPSTATE_CHANGED) {
			// startTimer reads the current display state, so the blink starts when it is 7 and is
			// hidden and stopped on any other state.
			updateDispInfo4SelfTimer();
		}


		if (eventID == EOSEvent.EventID.EOS_EVENT_ITEM_ADDED) {
			handleEvent__EVENT_ITEM_ADDED(inEventType, inObject, inEvent);
		}

		if (eventID == EOSEvent.EventID.EOS_EVENT_DOWNLOAD_THUMBNAIL) {
			handleEvent__EVENT_DOWNLOAD_THUMBNAIL(inEventType, inObject, inEvent);
		}
		if (eventID == EOSEvent.EventID.EOS_EVENT_DOWNLOAD_IMAGE) {
			handleEvent__EVENT_DOWNLOAD_IMAGE(inEventType, inObject, inEvent);
		}

		if (eventID == EOSEvent.EventID.EOS_EVENT_LIVE_VIEW_UPDATE) {
			handleEvent__EOS_EVENT_LIVE_VIEW_UPDATE(inEventType, inObject, inEvent);
		}

		if (eventID == EOSEvent.EventID.EOS_EVENT_CAMERA_ERROR) {
			handleEvent__EVENT_CAMERA_ERROR(inEventType, inObject, inEvent);
		}

	} // end of handleEvent





    /**
     * EVENT_PROPERTY_CHANGED, EVENT_PROPERTY_AVAILLIST_CHANGED 処理
     */
    private void handleEvent__EVENT_PROPERTY_CHANGED_or_PROPERTY_AVAILLIST_CHANGED(
										EOSEvent.EventType  inEventType,
										Object              inObject,     // EOSCamera or EOSItem instance
										EOSEvent            inEvent,
										EOSEvent.EventID	eventID) {

    	// Both property events carry the changed EOSProperty; a null argument skips all handling.
    	EOSProperty eosProperty = (EOSProperty) inEvent.getEventArg();

    	if (eosProperty != null) {
    		int nPropID	= eosProperty.getPropertyID();

        	if (RC4CW.isDEBUG()) {
       			RC4CW.putLogCat4EOSEvent(inEvent, "CaptureActivity#handleEvent()");

       			// MAPに未登録のプロパティの場合は警告を出力
       			PropertyControl propCtr = mPropCtrlMap.get(nPropID);
       			// In debug builds only, an ID missing from mPropCtrlMap is logged three times with
       			// growing indentation.
       			if (propCtr == null) {
       				String strLog = String.format("[WARNING]mPropCtrlMapが未初期化!!  nPropID=0x%08x\n", nPropID);
        			RC4CW.putLogCat(strLog);
        			RC4CW.putLogCat(" " + strLog);
        			RC4CW.putLogCat("  " + strLog);
    			}
        	}


			// 対象のプロパティ通知有りのため、プロパティ情報を更新・表示
			updateCameraPropertyInfo();
			displayCameraPropertyInfo();

			// Zoom changes refresh only the slider; they never affect the parameter selector.
			if (nPropID == 1536) {				// ズーム値
				dispPropertyZoomSlider();

			} else if (mnDispProperty == DISP_PROP_PARAMETER
						&& mnDispPropertyType == nPropID) {

				// getAvailListCount gets DEF_AVAILLIST_EMPTY (-1) as its fallback, and any count
				// of 1 or less, that fallback included, leaves nothing to choose, so the view
				// drops back to the property selector; otherwise the buttons are rebuilt from the
				// new list and the camera's current value.
				if (eosProperty.getAvailListCount(DEF_AVAILLIST_EMPTY) <= 1) {
					// 「対象プロパティの対象値が1個以下の場合」
					// ＝＞ 選択動作無効のため、プロパティ選択状態に戻す

					mnDispThumbnaile		= DISP_OFF;
					mnDispProperty			= DISP_PROP_SELECTOR;
					mnDispPropertyType		= DISP_PROP_NO;
					displayOptionLayout();

				} else {
					// パラメータ選択UIを再表示
					dispPropertyParameterSelector(nPropID);
				}
			}
    	}

	} // end of handleEvent__EVENT_PROPERTY_CHANGED_or_PROPERTY_AVAILLIST_CHANGED





    /**
     * EVENT_ITEM_ADDED 処理
     */
    private void handleEvent__EVENT_ITEM_ADDED(
										EOSEvent.EventType  inEventType,
										Object              inObject,     // EOSCamera or EOSItem instance
										EOSEvent            inEvent) {

    	// Added items are ignored while no camera object is connected.
    	if (EOSCore.getInstance().getConnectedCamera() != null) {
        	EOSItem eosItem = (EOSItem)inEvent.getEventArg();
        	if (eosItem != null) {

        		boolean fIgnore = false;
        		// Matches any name containing a dot followed by cr2 in any letter case, for
        		// example IMG_0001.CR2; because of the trailing .* it also matches a name with
        		// more text after it.
        		if (eosItem.getItemName().matches(".*\\.[cC][rR]2.*")) {
            		// 画像ファイルがRAWの場合

        			EOSCamera camera_ = EOSCore.getInstance().getConnectedCamera();
            		// Unboxing the quality data throws if getData() is not an Integer.
            		int quality_ = (Integer) camera_.getImageQuality().getData();

            		// The RAW item is left out when m_app reports that the current image quality
            		// setting includes RAW; otherwise it is added like any other item.
            		fIgnore = m_app.checkCameraSettingContainRawQuality(quality_);
            	}


            	if (! fIgnore) {
            		// 一覧に追加する画像

                	mEOSItemList.add(eosItem);

                	// サムネイル・ギャラリー更新
                   	mThumbnailGalleryAdapter.notifyDataSetChanged();
                	((Gallery)findViewById(R.id.capture_thumbnail_gallery)).invalidate();

    	    		// サムネイル・ギャラリーのフォーカス位置変更
    	    		Gallery g = (Gallery)findViewById(R.id.capture_thumbnail_gallery);
    	    		// The list has at least one item here, so the index is never negative, and the
    	    		// new item becomes the focused gallery entry.
    	    		g.setSelection(mEOSItemList.size() - 1);

                	// While a picture is open the view jumps to the new item; clearing slot 0
                	// means the next request() for it finds no bitmap and loads the new item.
                	if (mnDispThumbnaile == DISP_SELECTED_PICTURE) {
                		mnSelectItemIndex = mEOSItemList.size() - 1;
                		mSlideView.set_Image(0, null, true);
                		mSlideView.notifyDataSetChanged();
                	}


            		// サムネイル表示ボタン更新
            		mHandler.postDelayed (new Runnable() {
            			// Deferred 200 ms on mHandler; updateThumbButton rebuilds the button from
            			// the newest item and may queue a thumbnail download if none is cached.
            			public void run() {
            				updateThumbButton();
    					}
    				}, 200);
            	}

        	}
    	}

    } // end of handleEvent__EVENT_ITEM_ADDED





    private void handleEvent__EVENT_ITEM_REMOVED(
										EOSEvent.EventType  inEventType,
										Object              inObject,     // EOSCamera or EOSItem instance
										EOSEvent            inEvent) {

	} // end of handleEvent__EVENT_ITEM_REMOVED



    private void handleEvent__EVENT_STORAGE_FORMATED(
										EOSEvent.EventType  inEventType,
										Object              inObject,     // EOSCamera or EOSItem instance
										EOSEvent            inEvent) {

	} // end of handleEvent__EVENT_STORAGE_FORMATED



    private void handleEvent__EVENT_ITEM_CONTENT_CHANGED(
										EOSEvent.EventType  inEventType,
										Object              inObject,     // EOSCamera or EOSItem instance
										EOSEvent            inEvent) {

	} // end of handleEvent__EVENT_ITEM_CONTENT_CHANGED




    /**
     * EVENT_DOWNLOAD_THUMBNAIL イベント処理
     * @param inEventType	通知イベントのタイプ
     * @param inObject		通知イベントに関するオブジェクト(EOSCamera or EOSItem)
     * @param inEvent		通知イベント
     */
    private void handleEvent__EVENT_DOWNLOAD_THUMBNAIL(EOSEvent.EventType  inEventType
																, Object              inObject
																, EOSEvent            inEvent) {

    	EOSData.EOSDownloadThumbnail downloadThumbnail = (EOSData.EOSDownloadThumbnail)inEvent.getEventArg();

    	if (downloadThumbnail != null) {
			Bitmap bitmapThumb = downloadThumbnail.getImage();

			// A missing bitmap skips caching, but the gallery and button are still refreshed
			// below.
			if (bitmapThumb != null) {
				// サムネイル画像をキャッシュとして保存

				EOSItem eosItem = downloadThumbnail.getItem();
				AdditionalItemParameter param = m_app.getItemParam(eosItem);
				// getItemThumbnail rotates to the item's orientation and, when it rotates,
				// recycles the bitmap from the event and returns a new one, so only the returned
				// bitmap may be used after this.
				bitmapThumb = getItemThumbnail(eosItem, bitmapThumb);
				param.setThumb(bitmapThumb);
			}


    		// サムネイル・ギャラリー更新
           	mThumbnailGalleryAdapter.notifyDataSetChanged();
        	((Gallery)findViewById(R.id.capture_thumbnail_gallery)).invalidate();


        	// 現在表示中のサムネイル画像の通知があった場合
        	if (eosItemIsPreviewDisplayItem(downloadThumbnail.getItem())) {
        		// The open picture is refreshed only when this thumbnail belongs to it, as checked
        		// by eosItemIsPreviewDisplayItem.
        		mSlideView.notifyDataSetChanged();
        	}


    		// サムネイル表示ボタン更新
    		mHandler.postDelayed (new Runnable() {
    			public void run() {
    				updateThumbButton();
				}
			}, 200);
    	}
	} // end of handleEvent__EVENT_DOWNLOAD_THUMBNAIL






    /**
     * EVENT_DOWNLOAD_IMAGE イベント処理
     * @param inEventType	通知イベントのタイプ
     * @param inObject		通知イベントに関するオブジェクト(EOSCamera or EOSItem)
     * @param inEvent		通知イベント
     */
    private void handleEvent__EVENT_DOWNLOAD_IMAGE(
 									EOSEvent.EventType  inEventType,
 									Object              inObject,     // EOSCamera or EOSItem instance
 									EOSEvent            inEvent) {

    	// Sent when a full image finishes downloading; it is then decoded through the same
    	// single-task queue that request() uses.
    	EOSItem eosItem = (EOSItem)inEvent.getEventArg();
    	if (eosItem != null) {

    		if (mAsyncDecodeImageTask == null) {
        		mAsyncDecodeImageTask = new AsyncDecodeImageTask(eosItem);
        		mAsyncDecodeImageTask.execute();
        	} else {
            	mAsyncDecodeImageTask.request_decode(eosItem);
        	}

    	}

	} // end of handleEvent__EVENT_DOWNLOAD_IMAGE





    private void handleEvent__EVENT_DISPSTATE_CHANGED(
										EOSEvent.EventType  inEventType,
										Object              inObject,     // EOSCamera or EOSItem instance
										EOSEvent            inEvent) {

	} // end of handleEvent__EVENT_DISPSTATE_CHANGED





	// ライブビュー更新処理
    private void handleEvent__EOS_EVENT_LIVE_VIEW_UPDATE(
										EOSEvent.EventType  inEventType,
										Object              inObject,     // EOSCamera or EOSItem instance
										EOSEvent            inEvent) {
     	EOSData.EOSLiveViewData efvData = (EOSData.EOSLiveViewData)inEvent.getEventArg();
     	if (efvData != null) {
     		Bitmap				liveBitmap	= efvData.getLiveViewImage();
     		int					nZoom		= efvData.getZoom();
     		Rect				rcZoom		= efvData.getZoomRect();
     		EOSData.EOSSize		eosSize		= efvData.getCoordinateSystem();
     		Rect				rcClip		= efvData.getClipRect();


     		// ライブビューを設定
     		if (liveBitmap != null) {

     			if (mLivePreview != null) {
     				switch (nZoom) {
					case 1:
						break;

					default:
						// 等倍以外も等倍として扱う
						nZoom = 1;
						break;
					}

     				// With no coordinate size this stays 0 by 0; eventToImagePoint then clamps
     				// every tap to (0, 0), since min(-1, x) and max(0, ...) give 0.
     				RectF rcCoordinate	= new RectF(0.0f, 0.0f, 0.0f, 0.0f);
     				if (eosSize != null) {
     					rcCoordinate.set(0.0f, 0.0f, eosSize.getWidth(), eosSize.getHeight());
     				}

     				// setLivePreview drops the frame if the drawing thread holds the lock, so a
     				// slow draw skips frames instead of queueing them.
     				mLivePreview.setLivePreview(liveBitmap, rcCoordinate, nZoom, rcZoom, rcClip);
     			}
     		}
     	}

	} // end of handleEvent__EOS_EVENT_LIVE_VIEW_UPDATE





	// カメラエラー処理(イベント)
    private void handleEvent__EVENT_CAMERA_ERROR(
										EOSEvent.EventType  inEventType,
										Object              inObject,     // EOSCamera or EOSItem instance
 									    EOSEvent            inEvent) {


    	// Assumes the event argument is an EOSError; a null argument would throw here.
    	EOSError eosError = (EOSError)inEvent.getEventArg();
    	displayCameraEventError(eosError.getErrorID());

	} // end of handleEvent__EVENT_CAMERA_ERROR







	//////////////////////////////////////////////////////////////////////////////////
	// dispatchKeyEvent
	//////////////////////////////////////////////////////////////////////////////////
	/**
	 * @see android.app.Activity#dispatchKeyEvent(android.view.KeyEvent)
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// The back key is consumed on ACTION_DOWN and the activity closes through requestFinish;
		// other keys and actions go to the platform.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_BACK:
				{
					//////////////////////////////////////////////////////////
					// ＜バックボタン＞終了要求

					if (RC4CW.isDEBUG()) {
						RC4CW.putLogCat(String.format("[requestFinish()要求]戻るボタン押下\n"));
					}
					requestFinish();
				}
				return true;

			} // end of switch (getKeyCode)
		}


		return super.dispatchKeyEvent(event);
	}








	//////////////////////////////////////////////////////////////////////////////////////////////////
	// 共通処理
	//////////////////////////////////////////////////////////////////////////////////////////////////
    private void toastEOSError(EOSError eosError, String strMessage) {
    	RC4CW.isDEBUG();

	} // end of toastEOSError





    /**
     * Maps a few error IDs to localized messages, shown only while the camera is still connected;
     * any other ID produces a raw hex toast in debug builds only, and none at all for IDs m_app
     * classifies as cancel errors.
     */
    private void displayCameraEventError(int ieosErrorID) {

		String errorMessage = null;

		switch (ieosErrorID) {
		case 129:
			if (m_app.isCameraConnected()) {
				errorMessage = getResources().getString(R.string.msg_camera_busy);
			}
		    break;

		case 36097:
			if (m_app.isCameraConnected()) {
				errorMessage = getResources().getString(R.string.msg_capture_focus_failure);
			}
			break;

		case 36102:
		case 36103:
		case 36104:
		case 36105:
		case 36106:
			if (m_app.isCameraConnected()) {
				errorMessage = getResources().getString(R.string.msg_capture_failed);
			}
			break;

		default:
			// キャンセルエラー以外をトースト表示する
			if (! m_app.isEOSErrorCancelError(ieosErrorID)) {
				if (RC4CW.isDEBUG()) {
					TheApp.myToastDebugMessage(this, String.format("EOS_EVENT_CAMERA_ERROR(0x%08x)", ieosErrorID));
				}
			}
			break;
		}


		// トースト表示
		if (errorMessage != null) {
			// The toast is placed at top centre, 64 scaled units below the top, and nothing is
			// shown when errorMessage stays null.
			Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);

			toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP
							  , 0
							  , MyUtilLib.scrDPI(64)
							  );
			toast.show();
		}
	}







	//////////////////////////////////////////////////////////////////////////////////////////////////
	// [イベントUI関連]
	//////////////////////////////////////////////////////////////////////////////////////////////////
	//----------------------------------------------------------------------
	// レイアウトの読み込み
	private void loadLayout() {

		// 準備情報の生成
		Resources res		= getResources();
		// Orientation here picks both the layout resource and the adjuster array index in
		// loadArray.
		Configuration config= res.getConfiguration();


		//////////////////////////////////////////////////////////////////////////////////////
		// デバッグ用ログの出力
		ForDC_CustomLayout.set__DebugLogFlag(true);


    	// Detaches the adapter from the old gallery before setContentView replaces the view tree;
    	// initLayout attaches it again to the new gallery.
    	resetThumbGallery();


		//////////////////////////////////////////////////////////////////////////////////////
    	// レイアウト資源の読み込み
		int nTopLayoutID;
	    // Checks the orientation of the screen
	    if (config.orientation == Configuration.ORIENTATION_PORTRAIT){
	    	// Any orientation other than portrait, including undefined, uses the landscape layout.
	    	nTopLayoutID = R.layout.rctop_portrait;
	    } else {
	    	nTopLayoutID = R.layout.rctop_landscape;
	    }

		// Replaces the whole view tree, so every view found after this belongs to the new layout
		// and every listener must be set again in initLayout.
		setContentView(nTopLayoutID);

    	// タブレット＆スマートフォンの判定処理
		MyUtilLib.analyzeDevice(this);

		// UIレイアウト変形
		ForDC_CustomLayout.applyLayout(this, config.orientation);


		// 本アクティビティのレイアウト調整用配列の読み込み
		loadArray(res, config);


	    // Checks the orientation of the screen
	    if (config.orientation == Configuration.ORIENTATION_PORTRAIT){
	    	// The portrait resize does nothing; only the landscape resize adjusts the release
	    	// switch.
	    	resizeLayoutForPortrait();
	    } else {
	    	resizeLayoutForLandscape();
	    }


		// 下部情報領域の背景を透明にする
		findViewById(R.id.capture_information_layout_bottom).setBackgroundColor(Color.argb(0, 128, 128, 128));


		// セルフタイマー情報表示の初期化
		m_textView4SelfTimerInfo	= (TextView)findViewById(R.id.capture_property_timer_text);
		// Without this view the blink is not started; initLayout still reads
		// m_textView4SelfTimerInfo when it adjusts the centre area.
		if (m_textView4SelfTimerInfo == null) {
			if (RC4CW.isDEBUG()) {
				String strLog =
						  "[ERROR]セルフタイマー用情報表示項目が存在しない  res=R.id.capture_property_timer_text";
				RC4CW.putLogCat(String.format("%s\n", strLog));
			}
		} else {
			// Starts the blink at once if the camera is already in display state 7 when the layout
			// loads.
			updateDispInfo4SelfTimer();
		}


		// The slide view created in onCreateMain is moved from the previous layout's frame into
		// the new one at index 0, beneath the frame's other children.
		if (mSlideView.getParent() != null) {
    		((FrameLayout)mSlideView.getParent()).removeView(mSlideView);
    	}

    	// Only slot 0 is used; request(), the gallery click and the item-added handler all work on
    	// index 0.
    	mSlideView.set_MaxPage(1);
    	mSlideView.set_SelectImageIndex(0);

		((FrameLayout)findViewById(R.id.capture_pictureview_frame_layout)).addView(mSlideView
																				, 0
																	 			, new ViewGroup.LayoutParams(
																	 									 ViewGroup.LayoutParams.FILL_PARENT
																	 									,ViewGroup.LayoutParams.FILL_PARENT
																	 									)
																	 			);

		// In debug builds the FPS and zoom labels are added to the left information area and the
		// zoom label is seeded from the camera's current zoom property.
		if (RC4CW.isDEBUG()) {
			// ラベル表示領域はLeft領域
			ViewGroup vg= (ViewGroup)findViewById(R.id.capture_information_layout_left);

			// ライブビューFPSラベル生成
			m_lvfpsLabel	= new LVFpsLabel(vg, this);

			// ズーム値ラベル生成
			m_zoomValueLabel= new ZoomValueLabel(vg, this);

			// 初期化
			m_zoomValueLabel.redraw(EOSCore.getInstance().getConnectedCamera().getDCZoom());
		}


		// レイアウトに依存する部分を初期化
		initLayout();



		//////////////////////////////////////////////////////////////////////////////////////
		// プロパティーUI初期化
		displayOptionLayout();			// 表示状態に応じて切り替え表示処理

    	// Re-applies the stored rotation lock so the button icon in the freshly inflated layout
    	// matches it.
    	lockScreenRotation();


		// プロパティ最新化
		updateCameraPropertyInfo();
		// Runs after initLayout because displayOptionLayout, which this can call, uses
		// m_layout4CaptureParam found there.
		displayCameraPropertyInfo();


		//////////////////////////////////////////////////////////////////////////////////////
		// サムネイル設定
	   	mThumbnailGalleryAdapter.notifyDataSetChanged();
    	// Refreshes the gallery and slide view against the restored mode and item list.
    	mSlideView.notifyDataSetChanged();


	} // end of loadLayout


	/**
	 * 本アクティビティのレイアウト調整用配列の読み込み処理
	 */
	private void loadArray(Resources in_res, Configuration in_config) {


		////////////////////////////////////////////////////////////////////
		// 画面ごとのレイアウト差分を吸収するため、＜navibarボタン＞の右マージン
		//    ・(R.id.capture_disp_info_button) -- 右側設定値
		m_arrLayoutAdjuster_navibarBtnMarginRight		= in_res.getIntArray(R.array.arr_layout_adjuster__navibar_btn_marginRight);
		// Margins are scaled in place by MyUtilLib.scrDPI_intArray before use.
		MyUtilLib.scrDPI_intArray(m_arrLayoutAdjuster_navibarBtnMarginRight);


		////////////////////////////////////////////////////////////////////
		// 画面ごとのレイアウト差分を吸収するため、＜Center領域＞の設定値
		//    ・(R.id.capture_property_timer_text) -- Text設定値
		m_arrLayoutAdjuster_overlayinfoCenter__timerTextTextSize		= in_res.getIntArray(R.array.arr_layout_adjuster__overlayinfo_center__timer_text_textSize);

		// The text size array is not scaled, because TextView.setTextSize(float) already treats
		// its value as scaled pixels.
		m_arrLayoutAdjuster_overlayinfoCenter__timerTextPaddingTB		= in_res.getIntArray(R.array.arr_layout_adjuster__overlayinfo_center__timer_text_paddingTB);
		MyUtilLib.scrDPI_intArray(m_arrLayoutAdjuster_overlayinfoCenter__timerTextPaddingTB);
		m_arrLayoutAdjuster_overlayinfoCenter__timerTextPaddingLR		= in_res.getIntArray(R.array.arr_layout_adjuster__overlayinfo_center__timer_text_paddingLR);
		MyUtilLib.scrDPI_intArray(m_arrLayoutAdjuster_overlayinfoCenter__timerTextPaddingLR);


		////////////////////////////////////////////////////////////////////
		// 画面ごとのレイアウト差分を吸収するため、＜Top領域＞の設定値
		//    ・(R.id.capture_information_layout_top) -- 領域の設定値
		m_arrLayoutAdjuster_overlayinfoTop_area_paddingTop				= in_res.getIntArray(R.array.arr_layout_adjuster__overlayinfo_top__area_paddingTop);
		MyUtilLib.scrDPI_intArray(m_arrLayoutAdjuster_overlayinfoTop_area_paddingTop);
		m_arrLayoutAdjuster_overlayinfoTop_area_paddingRight			= in_res.getIntArray(R.array.arr_layout_adjuster__overlayinfo_top__area_paddingRight);
		MyUtilLib.scrDPI_intArray(m_arrLayoutAdjuster_overlayinfoTop_area_paddingRight);
		//    ・(R.id.capture_property_available_shots_text) -- 右マージン設定値
		m_arrLayoutAdjuster_overlayinfoTop_area_right_availableShotsMarginRight = in_res.getIntArray(R.array.arr_layout_adjuster__overlayinfo_top__area_right_available_shots_marginRight);
		MyUtilLib.scrDPI_intArray(m_arrLayoutAdjuster_overlayinfoTop_area_right_availableShotsMarginRight);



		////////////////////////////////////////////////////////////////////
		// for_dc
		// 画面ごとのレイアウト差分を吸収するため、＜Zoomスライダー＞のseekBar幅
		m_arrLayoutAdjuster_zoomSlider_seekBarWidth		= in_res.getIntArray(R.array.arr_layout_adjuster__zoom_seekbar_width);
		MyUtilLib.scrDPI_intArray(m_arrLayoutAdjuster_zoomSlider_seekBarWidth);


		////////////////////////////////////////////////////////////////////
		// for_dc
		// 画面ごとのレイアウト差分を吸収するため、＜プロパティ選択ボタン＞のマージン
		m_arrLayoutAdjuster_propSelectBtnMargin		= in_res.getIntArray(R.array.arr_layout_adjuster__prop_select_btn_margin);
		MyUtilLib.scrDPI_intArray(m_arrLayoutAdjuster_propSelectBtnMargin);


		////////////////////////////////////////////////////////////////////
		// for_dc
		// 画面ごとのレイアウト差分を吸収するため、＜BOTTOM領域＞の設定値
		//    ・(R.id.capture_control_layout) -- 背景画像の設定
		{
			TypedArray	typedArray;
			// Read through a TypedArray because its entries are drawable references, not plain
			// integers.
			typedArray	= in_res.obtainTypedArray(R.array.arr_layout_adjuster__capture_control_layout_bg);
			int	nLen	= typedArray.length();
			m_arrLayoutAdjuster_captureControlLayoutBG		= new int[nLen];
			for (int i = 0; i < nLen; i++) {
				// An entry that is not a resource reference yields 0.
				m_arrLayoutAdjuster_captureControlLayoutBG[i]	= typedArray.getResourceId(i, 0);
			}
			// TypedArray must be recycled after use.
			typedArray.recycle();
		}
		//    ・(R.id.capture_control_layout) -- Width/Height値の設定
		m_arrLayoutAdjuster_captureControlLayoutWH		= in_res.getIntArray(R.array.arr_layout_adjuster__capture_control_layout_wh);
		MyUtilLib.scrDPI_intArray(m_arrLayoutAdjuster_captureControlLayoutWH);


		////////////////////////////////////////////////////////////////////
		// 端末(Tablet/Smartphone)ごとのレイアウト係数設定
		if (MyUtilLib.isTabletDevice()) {
			// タブレットの場合

			if (in_config.orientation == Configuration.ORIENTATION_PORTRAIT){
				// Combined with the phone/tablet check, this follows the LAYOUT_ARRAY_IDX__ order:
				// a tablet in landscape, for example, reads index 3 of every adjuster array.
				m_nNowLayoutIndex		= LAYOUT_ARRAY_IDX__TABLET_PT;
			} else {
				m_nNowLayoutIndex		= LAYOUT_ARRAY_IDX__TABLET_LAND;
			}

		} else {
			// タブレット以外＝スマートフォンの場合

			if (in_config.orientation == Configuration.ORIENTATION_PORTRAIT){
				m_nNowLayoutIndex		= LAYOUT_ARRAY_IDX__PHONE_PT;
			} else {
				m_nNowLayoutIndex		= LAYOUT_ARRAY_IDX__PHONE_LAND;
			}
		}


	} // end of loadArray





	/**
	 * レイアウトに依存する初期化処理
	 */
	private void initLayout() {

	   // ホームボタン
	    ImageButton btnHome = (ImageButton)findViewById(R.id.capture_home_button);
	    // The home button closes the screen through requestFinish, the same path as the back key.
	    btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (RC4CW.isDEBUG()) {
					RC4CW.putLogCat(String.format("[requestFinish()要求]ホームボタン押下\n"));
				}


				requestFinish();
			}
		});

	    // 回転ロックボタン
	    ImageButton btnLockRotate = (ImageButton)findViewById(R.id.capture_rotatelock_button);
	    btnLockRotate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pressing while locked unlocks; pressing while unlocked locks to the current
				// orientation, where 1 and 2 are the platform's ORIENTATION_PORTRAIT and
				// ORIENTATION_LANDSCAPE values, and any other value leaves the lock off.
				if (mnRoateLock != ROATE_LOCK_OFF) {
					mnRoateLock = ROATE_LOCK_OFF;
				}else{
					// 現在の画面の向きに応じてロック状態を設定
		   	    	Configuration config= getResources().getConfiguration();
		   		    // Checks the orientation of the screen
		   		    if (config.orientation == 1){
		   		        // 縦
		   		    	mnRoateLock = ROATE_LOCK_PORTLAIT;
		   		    }else if(config.orientation == 2) {
		   		    	// 横
		   		    	mnRoateLock = ROATE_LOCK_LANDSCAPE;
		   		    }
				}
				lockScreenRotation();
			}
		});

		// 情報表示ボタン
		ImageButton btnDispInfo = (ImageButton)findViewById(R.id.capture_disp_info_button);
		btnDispInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Any value other than DISP_ON, including one read from preferences, turns into
				// DISP_ON.
				mnDispInformation = (mnDispInformation == DISP_ON)
										? DISP_OFF
										: DISP_ON;

		    	// 表示設定反映 & オプション変更排他処理
		    	displayOptionLayout();
			}
		});


		////////////////////////////////////////////////////////////////////
		// 画面ごとのレイアウト差分を吸収するため、＜各種ボタン＞のサイズ調整
		_initLayout__layoutAdjuster_navibarBtn();
		// Uses m_textView4SelfTimerInfo, which loadLayout looks up before it calls initLayout.
		_initLayout__layoutAdjuster_overlayinfoCenterArea();
		_initLayout__layoutAdjuster_overlayinfoTopArea();
		_initLayout__layoutAdjuster_overlayinfoLeftArea();


		// サムネイル表示ボタン
		ImageButton btnThumb = (ImageButton)findViewById(R.id.capture_thumbnail_button);
		btnThumb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored while no pictures exist. Otherwise it closes the property view and
				// toggles thumbnails; from DISP_SELECTED_PICTURE it goes to DISP_OFF, because that
				// value is not DISP_OFF.
				if (mEOSItemList.size() > 0) {
	    			mnDispProperty = DISP_OFF;
	    			mnDispPropertyType = DISP_PROP_NO;
					mnDispThumbnaile = (mnDispThumbnaile == DISP_OFF)
										? DISP_ON
										: DISP_OFF;
			    	// 表示設定反映 & オプション変更排他処理
					displayOptionLayout();
				}
			}
		});

		Button butPictureViewClose = (Button)findViewById(R.id.capture_pictureview_close_button);
		butPictureViewClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing an open picture returns to the gallery strip (DISP_ON) rather than
				// hiding thumbnails.
				if (mnDispThumbnaile == DISP_SELECTED_PICTURE) {
	    			mnDispProperty = DISP_OFF;
	    			mnDispPropertyType = DISP_PROP_NO;

					mnDispThumbnaile = DISP_ON;
			    	// 表示設定反映 & オプション変更排他処理
					displayOptionLayout();
		    	}
			}
		});


		// プロパティーボタン
		ImageButton btnProp = (ImageButton)findViewById(R.id.capture_property_button);
		btnProp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// 選択動作情報取得
				Boolean fEnable = isEnablePropertyCtrlSelector();
				// Does nothing unless some property selector is visible, as judged by
				// isEnablePropertyCtrlSelector.
				if (fEnable) {
	    			mnDispThumbnaile = DISP_OFF;

				    // Cycles OFF or PARAMETER to SELECTOR, and SELECTOR back to OFF;
				    // DISP_PROP_SELECTOR equals DISP_ON, so the default case covers the selector
				    // state.
				    switch (mnDispProperty) {
				    case DISP_OFF:							// 未表示状態
				    case DISP_PROP_PARAMETER:				// パラメータ選択状態
				    	mnDispProperty = DISP_PROP_SELECTOR;	// プロパティ選択状態
				    	break;

				    default:			// 選択状態
						mnDispProperty = DISP_OFF;			// プロパティ未選択状態（初期状態）
				    	break;
				    }

	    			mnDispPropertyType = DISP_PROP_NO;

			    	// 表示設定反映 & オプション変更排他処理
					displayOptionLayout();
				}
			}
		});


		////////////////////////////////////////////////////////////////////
		// プロパティ選択項目
    	LinearLayout layout = (LinearLayout)findViewById(R.id.capture_property_select_layout);

    	// Returning true consumes every touch on the selector panel, so taps never reach the live
    	// view beneath it.
    	layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				// 後ろ画像へのタッチ操作は無効にする -> ボタンに関係なく常に
				return true;
			}
		});



		// パラメータ選択ボタン格納領域
		m_layout4CaptureParam = (LinearLayout)findViewById(R.id.capture_property_parameter_select_layout);

		m_layout4CaptureParam.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				// 後ろ画像へのタッチ操作は無効にする -> ボタンに関係なく常に
				return true;
			}
		});

    	// パラメータ選択ボタンの配置情報
		m_layoutParam4ParameterBtn = new LinearLayout.LayoutParams(MyUtilLib.scrDPI(42), MyUtilLib.scrDPI(40));
		// (n + 1) / 2 splits the margin across both sides rounding up: an adjuster value of 5
		// gives 3 on each side.
		int nMargin = m_arrLayoutAdjuster_propSelectBtnMargin[m_nNowLayoutIndex];
		m_layoutParam4ParameterBtn.leftMargin = (nMargin + 1) / 2;		// 2で割った数の端数切り上げ
		m_layoutParam4ParameterBtn.rightMargin = (nMargin + 1) / 2;		// 同上
		m_layoutParam4ParameterBtn.gravity = Gravity.CENTER;

 		// scrDPI(14) is halved the same way, so an odd result such as 21 gives 11 of padding per
 		// side.
 		m_nPaddTB4ParameterBtn = (MyUtilLib.scrDPI(14) + 1) / 2;		// 2で割った数の端数切り上げ
 		m_nPaddLR4ParameterBtn = (MyUtilLib.scrDPI(14) + 1) / 2;		// 同上


		////////////////////////////////////////////////////////////////////
		// セルフタイマー関連
		ImageButton btnTimer = (ImageButton)findViewById(R.id.for_dc__capture_property_self_timer_image_button);
		btnTimer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the parameter buttons for the self-timer entry, keyed 1025 in
				// mPropCtrlMap.
				dispPropertyParameterSelector(SLIDER_TYPE_SELF_TIMER);
			}
		});

		////////////////////////////////////////////////////////////////////
		// ストロボ関連
		ImageButton btnStrobe = (ImageButton)findViewById(R.id.for_dc__capture_property_strobe_image_button);
		btnStrobe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dispPropertyParameterSelector(SLIDER_TYPE_DC_STROBE);
			}
		});


		////////////////////////////////////////////////////////////////////
		// 画面ごとのレイアウト差分を吸収するため、＜各種ボタン＞のサイズ調整
		_initLayout__layoutAdjuster_propSelectBtn(R.id.for_dc__capture_property_self_timer_button_framelayout);
		// Both frames get the same halved margins as the generated parameter buttons, using the
		// value at m_nNowLayoutIndex.
		_initLayout__layoutAdjuster_propSelectBtn(R.id.for_dc__capture_property_strobe_button_framelayout);

		////////////////////////////////////////////////////////////////////
		// 画面ごとのレイアウト差分を吸収するため、＜Bottom領域＞のサイズ調整
		_initLayout__layoutAdjuster_captureControlLayout();


		////////////////////////////////////////////////////////////////////
		// LivePreviewSurfaceをフレームにAddさせる
		if (mLivePreview.getParent() != null) {
    		((FrameLayout)mLivePreview.getParent()).removeView(mLivePreview);
    	}

		// Added at index 0 so the overlay children of the live view frame draw above the surface.
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		((FrameLayout)findViewById(R.id.capture_livepreview_layout)).addView(mLivePreview, 0, param);



		////////////////////////////////////////////////////////////////////
		// サムネイル表示ギャラリー
		Gallery g = (Gallery)findViewById(R.id.capture_thumbnail_gallery);
		// Re-attaches the adapter that resetThumbGallery removed from the previous gallery.
		g.setAdapter(mThumbnailGalleryAdapter);
		g.setSpacing(MyUtilLib.scrDPI(6));
		g.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Tapping the picture already open does nothing; a new tap switches to picture
				// mode if needed, then points the slide view at that index.
				if (mnSelectItemIndex != position) {

					if (mnDispThumbnaile != DISP_SELECTED_PICTURE) {
						mnDispThumbnaile = DISP_SELECTED_PICTURE;
				    	// 表示設定反映 & オプション変更排他処理
						displayOptionLayout();
					}

	        		mnSelectItemIndex = position;

			    	mThumbnailGalleryAdapter.notifyDataSetChanged();
	    			((Gallery)findViewById(R.id.capture_thumbnail_gallery)).invalidate();

	        		// Clearing slot 0 makes the next request() for index 0 treat it as unset and
	        		// load the new item.
	        		mSlideView.set_Image(0, null, true);
        			mSlideView.notifyDataSetChanged();
				}
			}
		});


		// ズーム制御用スライダーの配置情報更新
		_initLayout__zoomSlider();


		// デバッグ項目のレイアウトは、デバッグ時のみ有効
		_initLayout__debugButton();


		///////////////////////////////////////////////////////////////////////////////////////
		// 各種UI parts の生成
		m_parameterSelector = new ForDC_ParameterSelector(mContext);

	} // end of initLayout




	private void _initLayout__layoutAdjuster_navibarBtn() {

		View view		= findViewById(R.id.capture_disp_info_button);
		// The cast requires the view's parent to supply margin-capable layout params.
		ViewGroup.MarginLayoutParams layoutParam	= (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		int nMargin		= m_arrLayoutAdjuster_navibarBtnMarginRight[m_nNowLayoutIndex];
		layoutParam.rightMargin	= nMargin;
		view.setLayoutParams(layoutParam);

	}

	private void _initLayout__layoutAdjuster_overlayinfoCenterArea() {

		TextView textView	= m_textView4SelfTimerInfo;
		int nTextSize		= m_arrLayoutAdjuster_overlayinfoCenter__timerTextTextSize[m_nNowLayoutIndex];
		int nPaddingTB		= m_arrLayoutAdjuster_overlayinfoCenter__timerTextPaddingTB[m_nNowLayoutIndex];
		int nPaddingLR		= m_arrLayoutAdjuster_overlayinfoCenter__timerTextPaddingLR[m_nNowLayoutIndex];
		// The unscaled array value goes through setTextSize(float), which treats it as scaled
		// pixels.
		textView.setTextSize(nTextSize);
		textView.setPadding(nPaddingLR, nPaddingTB, nPaddingLR, nPaddingTB);		// あえて４つ全部指定させる

	}


	private void _initLayout__layoutAdjuster_overlayinfoTopArea() {

		// Only top and right padding are replaced; left and bottom keep the values from the layout
		// file.
		ViewGroup vg= (ViewGroup)findViewById(R.id.capture_information_layout_top);
		// 補正しない箇所の数値を取得
		int nPaddBottom	= vg.getPaddingBottom();
		int nPaddLeft	= vg.getPaddingLeft();
		// 補正値の取得
		int nPaddTop	= m_arrLayoutAdjuster_overlayinfoTop_area_paddingTop[m_nNowLayoutIndex];
		int nPaddRight	= m_arrLayoutAdjuster_overlayinfoTop_area_paddingRight[m_nNowLayoutIndex];
		// セット
		vg.setPadding(nPaddLeft, nPaddTop, nPaddRight, nPaddBottom);

		View view		= findViewById(R.id.capture_property_available_shots_text);
		ViewGroup.MarginLayoutParams layoutParam	= (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		int nMargin		= m_arrLayoutAdjuster_overlayinfoTop_area_right_availableShotsMarginRight[m_nNowLayoutIndex];
		layoutParam.rightMargin	= nMargin;
		view.setLayoutParams(layoutParam);

	}


	private void _initLayout__layoutAdjuster_overlayinfoLeftArea() {

		// The left area takes its top padding from the same array as the top area, so both start
		// at the same height.
		ViewGroup vg= (ViewGroup)findViewById(R.id.capture_information_layout_left);
		// 補正しない箇所の数値を取得
		int nPaddBottom	= vg.getPaddingBottom();
		int nPaddLeft	= vg.getPaddingLeft();
		int nPaddRight	= vg.getPaddingRight();
		// 補正値の取得
		int nPaddTop	= m_arrLayoutAdjuster_overlayinfoTop_area_paddingTop[m_nNowLayoutIndex];
		// セット
		vg.setPadding(nPaddLeft, nPaddTop, nPaddRight, nPaddBottom);

	}


	private void _initLayout__layoutAdjuster_propSelectBtn(int in_nResID4PropSelectBtn) {

		// An adjuster value of 7 gives 4 on each side; the params object is changed in place.
		View view		= findViewById(in_nResID4PropSelectBtn);
		ViewGroup.MarginLayoutParams layoutParam	= (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		int nMargin		= m_arrLayoutAdjuster_propSelectBtnMargin[m_nNowLayoutIndex];
		layoutParam.leftMargin	= (nMargin + 1) / 2;	// 2で割った数の端数切り上げ
		layoutParam.rightMargin	= (nMargin + 1) / 2;	// 同上

	}


	private void _initLayout__layoutAdjuster_captureControlLayout() {

		ViewGroup vg= (ViewGroup)findViewById(R.id.capture_control_layout);

		ViewGroup.LayoutParams layoutParam	= (ViewGroup.LayoutParams) vg.getLayoutParams();

		// BG Drawable 設定
		vg.setBackgroundResource(m_arrLayoutAdjuster_captureControlLayoutBG[m_nNowLayoutIndex]);

		// 横幅(Width)/縦幅(Height)設定
		int nWH			= m_arrLayoutAdjuster_captureControlLayoutWH[m_nNowLayoutIndex];
		// For indices 0 and 2 (portrait) the value sets the height; for 1 and 3 (landscape) it
		// sets the width.
		switch (m_nNowLayoutIndex) {
		case LAYOUT_ARRAY_IDX__PHONE_PT:
		case LAYOUT_ARRAY_IDX__TABLET_PT:
			layoutParam.height	= nWH;
			break;

		default:
			layoutParam.width	= nWH;
			break;
		}

	}





	private void _initLayout__zoomSlider() {

		View viewTmp		= findViewById(R.id.rcuiparts_zoom);
		// Without a ForDC_ZoomSlider in this layout, m_zoomSlider keeps whatever it held before.
		if (viewTmp != null
				&& viewTmp instanceof ForDC_ZoomSlider) {

			m_zoomSlider	= (ForDC_ZoomSlider)viewTmp;

			// 表示パラメータ設定
			int nWidth		= m_arrLayoutAdjuster_zoomSlider_seekBarWidth[m_nNowLayoutIndex];
			m_zoomSlider.setLayout_seekBarWidth(nWidth);

			// ズームスライダーの初期表示
			dispPropertyZoomSlider();
		}
	}




	private void _initLayout__debugButton() {

		boolean bDbg	= RC4CW.isDEBUG();
    	// The toggle is wired only in debug builds; otherwise m_toggleBtn4Dbg keeps its earlier
    	// value.
    	if (bDbg) {
    		// debugモードの時のみ有効

    		View viewTmp		= findViewById(R.id.for_dc__capture_debug_button);
    		if (viewTmp != null
    				&& viewTmp instanceof ToggleButton) {
    			m_toggleBtn4Dbg	= (ToggleButton)viewTmp;

    			// ログ出力状態を元にToggleButtonを初期化
    			m_toggleBtn4Dbg.setChecked(m_bDbgStat);

    			// リスナ登録
    			m_toggleBtn4Dbg	.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
    				@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						m_bDbgStat	= isChecked;

						// 情報デバッグ出力
						int nPutLogFlag;
						// Passes -1 with true when logging is switched on and 0 with false when it
						// is switched off; the value also ends up in preferences through
						// onPauseMain.
						if (m_bDbgStat) {
							// ログ出力あり
							nPutLogFlag	= -1;
						} else {
							// ログ出力なし
							nPutLogFlag	= 0;
						}
						RC4CW.setOpt_debugLog(m_bDbgStat, nPutLogFlag);
					}
				});
    		}
    	}
    }




	//----------------------------------------------------------------------
	// 共通のレイアウト
	private void resizeLayoutForPortrait() {

	}

	private void resizeLayoutForLandscape() {
	 	// On tablets the release switch is centred with no top margin; on phones the gravity and
	 	// margin from the layout file are written back unchanged.
	 	FrameLayout	layout4RelSw		= (FrameLayout)findViewById(R.id.capture_release_sw_layout);

	 	FrameLayout.LayoutParams layoutParam= (FrameLayout.LayoutParams)layout4RelSw.getLayoutParams();
	 	int nLayoutGravity;
	 	int nMargin4Top;
	 	if (MyUtilLib.isTabletDevice()) {
	 		// タブレットのとき
	 		nLayoutGravity	= Gravity.CENTER;
	 		nMargin4Top		= MyUtilLib.scrDPI(0);

	 	} else {

	 		// 現在の設定値のまま
	 		nLayoutGravity	= layoutParam.gravity;
	 		nMargin4Top		= layoutParam.topMargin;
	 	}

		layoutParam.gravity	= nLayoutGravity;
		layoutParam.topMargin	= nMargin4Top;

	}


	/**
	 * UNSPECIFIED lets the platform rotate freely; the two locks pin portrait or landscape, and
	 * the icon shows locked for any nonzero lock value.
	 */
	private void lockScreenRotation() {
		ImageButton imgBtn = (ImageButton)findViewById(R.id.capture_rotatelock_button);
		if (mnRoateLock == ROATE_LOCK_OFF) {
			// アンロック状態
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			imgBtn.setImageResource(R.drawable.layout_auto);
		} else {
			if (mnRoateLock == ROATE_LOCK_PORTLAIT) {
				// 縦向きロック状態
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if(mnRoateLock == ROATE_LOCK_LANDSCAPE) {
				// 横向きロック状態
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			imgBtn.setImageResource(R.drawable.layout_lock);
		}
	}





	// ライブビュー表示の切り替え処理
	private void switchLivePreview(int inSwitch) {

		// Without a camera the state is forced to DISP_OFF and the surface is cleared, whatever
		// was requested.
		if (!m_app.isCameraConnected()) {
			mnDispLivePreview = DISP_OFF;
			mLivePreview.setLivePreview(null, null, 0, null, null);

		} else if (mnDispLivePreview != inSwitch) {
			// Requests that match the current state do nothing, so calling this twice with DISP_ON
			// starts live view once.
			if (inSwitch == DISP_ON) {
				EOSCamera eosCam = EOSCore.getInstance().getConnectedCamera();
				// The sync flag is true only for EOS_CAMERA_APP_CONCURRENT_USE; requestLvFinish
				// and requestFinish compute it the same way.
				boolean	isCameraSync = (eosCam.getTypeOfCameraAppSyncUse() == EOSCamera.EOSCameraAppSyncUseType.EOS_CAMERA_APP_CONCURRENT_USE) ? true : false;
				eosCam.liveView(true, 8, isCameraSync, false, new EOSCamera.EOSCompleteOperation() {
					@Override
					public void handleComplete(EOSError eosError) {
						// Success is error ID 0; a failure leaves mnDispLivePreview at DISP_OFF.
						if (eosError.getErrorID() == 0) {
							mnDispLivePreview = DISP_ON;						// 表示化へ

						} else {
							toastEOSError(eosError, "LivePreview DispOn");
						}
					}
				});

			} else {
				// Stopping goes through requestLvFinish with retry, which sets DISP_OFF only after
				// the camera confirms.
				requestLvFinish(true);
			}
		}
	}






	/////////////////////////////////////////////////////////////////////////////////////////////////
	// 入力値更新系処理
	/////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * プロパティコントローラの準備
	 */
	private void initPropertyControlInfo() {

    	// Fills the map only while it is empty, so later resumes keep the same entries.
    	if (mPropCtrlMap.size() <= 0) {

			{
				PropertyControl entry;

				// 撮影可能枚数
				entry	= new PropertyControl(1034, PROPERTY_AVAILLIST_NA);
				// Entry 1034 is text only and has no selector, so it never enables the property
				// button.
				entry.setView(PROPERTY_VIEW_TEXTb, R.id.capture_property_available_shots_text, 0);
				mPropCtrlMap.put(entry.mnPropertyID, entry);

				// バッテリー容量
				entry	= new PropertyControl(8, PROPERTY_AVAILLIST_NA);
				entry.setView(PROPERTY_VIEW_IMAGEb, R.id.capture_property_battery_level_image, 0);
				mPropCtrlMap.put(entry.mnPropertyID, entry);


				// セルフタイマー
				entry	= new PropertyControl(SLIDER_TYPE_SELF_TIMER, PROPERTY_AVAILLIST_EXIST);
				entry.setView(PROPERTY_VIEW_IMAGEb, R.id.capture_property_self_timer_image, 0);
				entry.setSelecter(R.id.for_dc__capture_property_self_timer_button_framelayout
								, R.id.for_dc__capture_property_self_timer_image_button);
				mPropCtrlMap.put(entry.mnPropertyID, entry);

				// ズーム値
				entry	= new PropertyControl(1536, PROPERTY_AVAILLIST_EXIST);
				mPropCtrlMap.put(entry.mnPropertyID, entry);


				// ストロボ
				entry	= new PropertyControl(SLIDER_TYPE_DC_STROBE, PROPERTY_AVAILLIST_EXIST);
				entry.setView(PROPERTY_VIEW_IMAGEb, R.id.capture_property_strobe_image, 0);
				entry.setSelecter(R.id.for_dc__capture_property_strobe_button_framelayout
								, R.id.for_dc__capture_property_strobe_image_button);
				mPropCtrlMap.put(entry.mnPropertyID, entry);

			}
    	}

	}



	/**
	 * プロパティ情報の更新
	 */
	private void updateCameraPropertyInfo() {

		// 全項目を更新
		for (Map.Entry<Integer, PropertyControl> entry : mPropCtrlMap.entrySet()) {
			PropertyControl prop = entry.getValue();
			// Refetches the property from the connected camera, or nulls it when none is
			// connected.
			prop.update();
		}

	}


	/**
	 * 選択可能なプロパティ選択ボタンが表示されているかを判定
	 * @return	true = 選択可能, false = 選択不可
	 */
	private boolean isEnablePropertyCtrlSelector() {

		// True as soon as one entry with a selector area has that area VISIBLE; displayControl
		// makes it visible only when the property's available list is not empty.
		Boolean fEnable = false;		// 初期は選択不可能状態

		if (mPropCtrlMap != null) {
			for (Map.Entry<Integer, PropertyControl> entry : mPropCtrlMap.entrySet()) {
				PropertyControl propCtrl = entry.getValue();

		    	// mnSelectCtrl is an Integer and is unboxed for the != 0 test; 0 means the entry
		    	// has no selector.
		    	if (propCtrl.mnSelectCtrl != 0 && findViewById(propCtrl.mnSelectCtrl).getVisibility() == View.VISIBLE) {
		    		fEnable	= true;
		    		break;
		    	}
			}
		}

		return fEnable;
	}




	private void displayCameraPropertyInfo() {

		EOSCamera eosCam = EOSCore.getInstance().getConnectedCamera();
		// The whole information overlay is hidden while no connected camera exists.
		int nVisibility = (eosCam != null && eosCam.isConnected()) ? View.VISIBLE : View.GONE;
		findViewById(R.id.capture_information_layout).setVisibility(nVisibility);


		for (Map.Entry<Integer, PropertyControl> entry : mPropCtrlMap.entrySet()) {
			PropertyControl prop = entry.getValue();
			prop.displayControl();
		}


		// 表示中の操作項目が選択できなくなった場合、通常状態に戻す
		if (mnDispProperty != DISP_OFF) {
			// If the open property view no longer has a visible selector, every option mode is
			// reset and the layout redrawn.
			Boolean fEnable = isEnablePropertyCtrlSelector();
			if (!fEnable) {
				mnDispThumbnaile	= DISP_OFF;
				mnDispProperty		= DISP_OFF;
				mnDispPropertyType	= DISP_PROP_NO;
				displayOptionLayout();
			}
		}

	}



	/**
	 * Applies the mode fields to the views: thumbnail area, selector, parameter row, option area,
	 * picture view versus live view, the property button icon and the four info sections. A
	 * visibility is changed only when it differs from the current one, and picture mode also
	 * switches the camera live view mode.
	 */
	private void displayOptionLayout() {

		int nVisibility;

		////////////////////////////////////////////////////////////////////////////////
		// サムネイル
		if (mnDispThumbnaile == DISP_OFF) {
			// Both DISP_ON and DISP_SELECTED_PICTURE keep the thumbnail strip visible.
			nVisibility			= View.GONE;
		} else {
			nVisibility			= View.VISIBLE;
		}

		// サムネイル領域
		View view	= findViewById(R.id.capture_thumbnail_layout);
		if (view.getVisibility() != nVisibility) {
			view.setVisibility(nVisibility);
		}


		////////////////////////////////////////////////////////////////////////////////
		// プロパティ選択項目
		if (mnDispProperty == DISP_PROP_SELECTOR) {
			nVisibility			= View.VISIBLE;
		} else {
			nVisibility			= View.GONE;
		}

		view	= findViewById(R.id.capture_property_select_layout);
		if (view.getVisibility() != nVisibility) {
			view.setVisibility(nVisibility);
		}


		////////////////////////////////////////////////////////////////////////////////
		// プロパティ選択項目内のパラメータ選択項目
		if (mnDispProperty == DISP_PROP_PARAMETER) {
			nVisibility			= View.VISIBLE;
		} else {
			nVisibility			= View.GONE;
		}

		if (m_layout4CaptureParam.getVisibility() != nVisibility) {
			m_layout4CaptureParam.setVisibility(nVisibility);
		}





		////////////////////////////////////////////////////////////////////////////////
		// オプション領域
		if (mnDispThumbnaile == DISP_OFF
				&& mnDispProperty == DISP_OFF) {
			// The option area shows whenever either thumbnails or a property view is open.
			nVisibility			= View.GONE;
		} else {
			nVisibility			= View.VISIBLE;
		}

		view	= findViewById(R.id.capture_option_layout);
		if (view.getVisibility() != nVisibility) {
			view.setVisibility(nVisibility);
		}


		// サムネイル
		updateThumbButtonImage();


		//////////////////////////////////////
		// 選択写真表示
		view	= findViewById(R.id.capture_pictureview_layout);
		// Picture mode hides the live view and asks the camera for live view mode 2 through
		// setLiveViewModeSuspend; leaving it restores mode 0 through setLiveViewModeNormal.
		if (mnDispThumbnaile == DISP_SELECTED_PICTURE) {
			mLivePreview.setVisibility(View.INVISIBLE);
			view.setVisibility(View.VISIBLE);
			mSlideView.setVisibility(View.VISIBLE);
			setLiveViewModeSuspend();

		} else {
			// Leaving picture mode forgets the selection, so eosItemIsPreviewDisplayItem returns
			// false for every item afterwards.
			mnSelectItemIndex = -1;
			mLivePreview.setVisibility(View.VISIBLE);
			view.setVisibility(View.INVISIBLE);
			mSlideView.setVisibility(View.INVISIBLE);
			setLiveViewModeNormal();
		}


		////////////////////////////////////////////////////////////////////////////////
		// プロパティ外観の更新
		ImageButton imgBtn = (ImageButton)findViewById(R.id.capture_property_button);
		// The property button shows a return icon whenever the selector or parameter view is open.
		if (mnDispProperty == DISP_OFF) {								// 未選択動作状態
			imgBtn.setImageResource(R.drawable.set_btn);
			imgBtn.setBackgroundResource(R.drawable.common_ctrl_btnbase_selector);

		} else {
			imgBtn.setImageResource(R.drawable.set_return);
			imgBtn.setBackgroundResource(R.drawable.common_ctrl_btnbase_back_selector);
		}



		// セットされるVisibleの種類
		int nVisibilityTL;		// Top - Left セクション
		int nVisibilityTR;		// Top - Right セクション
		int nVisibilityC;		// Center - Left セクション
		int nVisibilityB;		// Bottom セクション

		// An open picture hides all four info sections.
		if (mnDispThumbnaile == DISP_SELECTED_PICTURE) {
			// 表示内容なし

			nVisibilityTL	= View.GONE;
			nVisibilityTR	= View.GONE;
			nVisibilityC	= View.GONE;
			nVisibilityB	= View.GONE;

		} else {
			// 通常表示状態

			nVisibilityTL	= View.VISIBLE;
			// With mnDispInformation at DISP_OFF only the top-left section shows; at DISP_ON,
			// which equals DISP_INFO_FULL, all four show.
			nVisibilityTR	= (mnDispInformation != DISP_OFF) ? View.VISIBLE : View.GONE;
			nVisibilityC	= (mnDispInformation == DISP_INFO_FULL) ? View.VISIBLE : View.GONE;
			nVisibilityB	= (mnDispInformation != DISP_OFF) ? View.VISIBLE : View.GONE;
		}

		findViewById(R.id.capture_information_layout_top_left).setVisibility(nVisibilityTL);
		findViewById(R.id.capture_information_layout_top_right).setVisibility(nVisibilityTR);
		findViewById(R.id.capture_information_layout_left).setVisibility(nVisibilityC);
		// The right information area is forced hidden in every mode.
		findViewById(R.id.capture_information_layout_right).setVisibility(View.GONE);			// 常に非表示
		findViewById(R.id.capture_information_layout_bottom).setVisibility(nVisibilityB);

    	mThumbnailGalleryAdapter.notifyDataSetChanged();
		((Gallery)findViewById(R.id.capture_thumbnail_gallery)).invalidate();


	} // end of displayOptionLayout





	/**
	 * Re-shows the parameter buttons for the current type and does nothing when none is set.
	 */
	public void dispPropertyParameterSelector() {						// パラメータ再表示
		if (mnDispPropertyType != DISP_OFF) {
			dispPropertyParameterSelector(mnDispPropertyType);
		}
	}


	/**
	 * パラメータ選択UI表示処理の実行
	 * @param inPropertyType	対象のプロパティID
	 */
	private void dispPropertyParameterSelector(int inPropertyType) {

		// Entering parameter mode closes thumbnails and records which property the buttons belong
		// to.
		if (inPropertyType != DISP_OFF) {
			mnDispThumbnaile				= DISP_OFF;
			mnDispProperty					= DISP_PROP_PARAMETER;		// パラメータ選択表示状態へ
			mnDispPropertyType				= inPropertyType;			// 表示対象プロパティの明示

			// プロパティの情報を元にパラメータ選択ボタン群の生成と、現在値の設定
			PropertyControl propCtr			= mPropCtrlMap.get(inPropertyType);
			// Requires an entry for inPropertyType whose mProperty was fetched; the value read
			// here becomes the selected button, with -1 if the property has no value.
			m_nTargetPropValue				= propCtr.mProperty.getData_asInt(DEF_AVAILLIST_EMPTY);
			// The buttons are rebuilt before displayOptionLayout makes their row visible.
			dispPropertyParameterSelector_makeUI();

			displayOptionLayout();
		}
	}


	/**
	 * パラメータ選択用の項目ボタンを生成
	 */
	private void dispPropertyParameterSelector_makeUI() {

		if (mnDispPropertyType != DISP_OFF) {
			int nPropID	= mnDispPropertyType;
			PropertyControl propCtr= mPropCtrlMap.get(nPropID);							// 対象とするプロパティを取得
			EOSProperty eosProp		= propCtr.mProperty;
			// The count is read with -1 as fallback, so a missing list gives -1 and creates no
			// buttons.
			int nCount4Avail	= eosProp.getAvailListCount(DEF_AVAILLIST_EMPTY);			// 有効リスト数の取得

			// Buttons are reused and never removed: with 3 existing and 5 values, 2 are created;
			// with 2 values, none are created and the third is hidden below.
			int nCount4Btn		= m_layout4CaptureParam.getChildCount();
			int nCount4NewBtn	= nCount4Avail - nCount4Btn;
			if (nCount4NewBtn >= 0) {
				// 必要ボタン数に足りない分があれば、新しい分を生成＆登録

				ImageButton imgBtn;
				while (nCount4NewBtn > 0) {

					imgBtn	= new ImageButton(this);
					imgBtn.setBackgroundResource(R.drawable.for_dc__set_base_parameter_button);
					imgBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
					imgBtn.setPadding(m_nPaddLR4ParameterBtn, m_nPaddTB4ParameterBtn
							, m_nPaddLR4ParameterBtn, m_nPaddTB4ParameterBtn);
					// Each new button goes at the end of the row with the shared
					// m_layoutParam4ParameterBtn.
					m_layout4CaptureParam.addView(imgBtn, m_layoutParam4ParameterBtn);

					nCount4NewBtn--;
				}
			}


			// AvailList数だけボタンを表示して反映
			int nTargetValue= m_nTargetPropValue;
			nCount4Btn		= m_layout4CaptureParam.getChildCount();

			{
				ImageButton imgBtn;
				int nListValue;
				int nVisible;
				// Visits every existing button, showing the first nCount4Avail and hiding the
				// rest.
				for (int i = 0; i < nCount4Btn; i++) {
					// 必要ボタン数にかかわらず、登録しているボタン数分だけ動作する

					imgBtn	= (ImageButton)m_layout4CaptureParam.getChildAt(i);

					// 有効化＆状態変更
					nVisible= (i < nCount4Avail) ? View.VISIBLE : View.GONE;
					// Hidden buttons keep their old tag, image and listener.
					imgBtn.setVisibility(nVisible);

					if (nVisible != View.GONE) {
						// 表示するボタンのみ処理する

						// 画像切り替え
						nListValue	= eosProp.getAvailDataAtIndex_asInt(i, DEF_AVAILLIST_EMPTY);
						// The button image comes from PropertyTable for the pair of property ID
						// and list value.
						int nResID	= PropertyTable.getPropertyValueImage4Selector(nPropID, nListValue);
						imgBtn.setImageResource(nResID);

						// リスト値保持
						imgBtn.setTag(Integer.valueOf(nListValue));

						// 現在値のSelected
						boolean bSelect	= (nListValue == nTargetValue) ? true : false;
						// Exactly the buttons whose value equals the target are marked selected;
						// none are if the target is not in the list.
						imgBtn.setSelected(bSelect);

						// リスナー登録
						imgBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {

								// The listener reads mnDispPropertyType at click time, not when
								// the button was built.
								if (mnDispPropertyType != DISP_OFF) {
									PropertyControl propCtr= mPropCtrlMap.get(mnDispPropertyType);
									EOSProperty eosProp	= propCtr.mProperty;

									// Each button carries its list value as an Integer tag, set
									// when it was last shown.
									int nPropValue		= ((Integer)view.getTag()).intValue();
									m_nTargetPropValue	= nPropValue;					// 選択値の保持
									// The row is redrawn at once to move the selection; if the
									// camera reports a different value later, the PROPERTY_CHANGED
									// handler rebuilds the row from the camera's value.
									dispPropertyParameterSelector_makeUI();				// 選択状態の反映


									// 非同期処理で、カメラへプロパティ値を反映
									ForDC_AsyncUpdateOperation.execAsyncPropValueChange(nPropValue
																					  , eosProp
																					  , m_parameterSelector);
								}
							}
						});

					} // end of if
				} // end of for
			} // end of local
		}
	} // end of dispPropertyParameterSelector_makeUI




	private void dispPropertyParameterSelector_resetSelected() {

		int nPropID	= mnDispPropertyType;
		PropertyControl propCtr= mPropCtrlMap.get(nPropID);							// 対象とするプロパティを取得
		EOSProperty eosProp		= propCtr.mProperty;
		int nCount4Avail	= eosProp.getAvailListCount(DEF_AVAILLIST_EMPTY);			// 有効リスト数の取得

		int nTargetValue= m_nTargetPropValue;
		int nCount4Btn	= m_layout4CaptureParam.getChildCount();

		{
			ImageButton imgBtn;
			int nListValue;
			for (int i = 0; i < nCount4Btn; i++) {
				imgBtn	= (ImageButton)m_layout4CaptureParam.getChildAt(i);
				nListValue	= ((Integer)imgBtn.getTag()).intValue();

				if (i < nCount4Avail) {
					// 有効なボタンは選択状態を切り替えておく

					boolean bSelect	= (nListValue == nTargetValue) ? true : false;
					imgBtn.setSelected(bSelect);

				} // end of if
			} // end of for
		} // end of local
	}



	/**
	 * ズームスライダーへプロパティ情報を反映
	 */
	private void dispPropertyZoomSlider() {

    	// Skipped while disconnected or in manual cleaning; otherwise it needs m_zoomSlider, which
    	// _initLayout__zoomSlider sets when the layout has the zoom view.
    	if (m_app.isCameraConnected()
    			&&  !m_app.isCameraInManualCleaning()) {

    		PropertyControl propCtr = mPropCtrlMap.get(1536);
    		if (propCtr != null) {
    			m_zoomSlider.updateEOSProperty(propCtr.mProperty);

    		}
    	}
	}








	//----------------------------------------------------------------------
	private void resetThumbGallery() {

    	// Tolerates a missing gallery view, for instance before any layout is set.
    	Gallery g = (Gallery)findViewById(R.id.capture_thumbnail_gallery);
    	if (g != null) {
    		if (g.getAdapter() != null) {
    			g.setAdapter(null);
    		}
    	}
	}

	//----------------------------------------------------------------------
	// サムネイル画像生成
	private void createThumbButtonImage(Bitmap ibmpThumb) {

	   	// ボタンの生成(写真が無い場合の初期状態 & 撮影で画像更新した場合)
	    ImageButton imgBtn = (ImageButton)findViewById(R.id.capture_thumbnail_button);

	    int nViewW;
	    int nViewH;

	    // Without the button, or before it has been measured, the size is taken as 0 and all
	    // cached images are dropped.
	    if (imgBtn == null) {
	    	nViewW = 0;
	    	nViewH = 0;
	    } else {
			nViewW = imgBtn.getWidth();
			nViewH = imgBtn.getHeight();
	    }

		// A view has nonzero size only after layout, so a call before the first layout pass takes
		// the else branch.
		if (nViewW > 0
				&& nViewH > 0) {
			boolean bRet;								// 成否値
			Point wh4View;
			Bitmap[] arrbmp					= new Bitmap[2];

			wh4View = new Point(nViewW, nViewH);

			// The normal pair uses alpha 0, so no darkening filter is drawn over the thumbnail.
			bRet = createThumbButtonImage_makeBitmap(wh4View, ibmpThumb
													, R.drawable.common_thumb_btnbase_normal, R.drawable.common_thumb_btnbase_on
													, 0, arrbmp);
			// When composition fails the previous bitmaps are kept.
			if (bRet) {
				mThumbButtonBitmapNormal		= arrbmp[0];
				mThumbButtonBitmapPush			= arrbmp[1];
			}

			// The 'On' pair darkens the thumbnail with a black filter of alpha 128.
			bRet = createThumbButtonImage_makeBitmap(wh4View, ibmpThumb
													, R.drawable.common_ctrl_btnbase_back_normal, R.drawable.common_ctrl_btnbase_back_on
													, 128, arrbmp);
			if (bRet) {
				mThumbButtonBitmapNormalOn	= arrbmp[0];
				mThumbButtonBitmapPushOn	= arrbmp[1];
			}

		} else {
			// ボタンサイズが未確定の場合は全て破棄
			mThumbButtonBitmapNormal		= null;
			mThumbButtonBitmapNormalOn		= null;
			mThumbButtonBitmapPush			= null;
			mThumbButtonBitmapPushOn		= null;
		}
 	}


	/**
	 * Composes a normal and a pressed image of the button's size: the frame resource stretched to
	 * the full view, then the thumbnail fitted inside. The results go into out_arrbmp[0] and [1],
	 * which stay untouched when false is returned.
	 */
	private boolean createThumbButtonImage_makeBitmap(Point in_wh4View, Bitmap in_bmpThumb, int in_nResID4NormaIcon, int in_nResID4OnIcon, int in_nFilterAlphaBase, Bitmap[] out_arrbmp) {

		boolean bRet		= false;
	    Bitmap bmp4Normal;				// 通常状態の合成画像
	    Bitmap bmp4Push		= null;		// プッシュ状態の合成画像


	    int nViewW			= in_wh4View.x;
	    int nViewH			= in_wh4View.y;


	    // The output array needs at least two slots; otherwise nothing is drawn and false is
	    // returned.
	    if (out_arrbmp != null
	    		&& out_arrbmp.length >= 2) {

		    // 通常状態画像、作成
			bmp4Normal = Bitmap.createBitmap(nViewW, nViewH, Bitmap.Config.ARGB_8888);
			if (bmp4Normal != null) {
				Canvas canvas	= new Canvas(bmp4Normal);
				Resources res	= super.getResources();

				// A frame resource that can't be decoded makes the method return false.
				Bitmap bmp4Frame= BitmapFactory.decodeResource(res, in_nResID4NormaIcon);
				if (bmp4Frame != null) {
					// 枠領域の設定
					Rect rectFrameBmp	= new Rect(0, 0, bmp4Frame.getWidth(), bmp4Frame.getHeight());
					RectF rectView		= new RectF(0.0f, 0.0f, nViewW, nViewH);

					// 枠の描写
					canvas.drawBitmap(bmp4Frame, rectFrameBmp, rectView, null);

					// サムネイル画像があれば、それも書き込む
					if (in_bmpThumb != null) {

						int nThumbW			= in_bmpThumb.getWidth();
						int nThumbH			= in_bmpThumb.getHeight();
						RectF rectThumb		= new RectF(0.0f, 0.0f, nThumbW, nThumbH);
						RectF rectViewInBox	= new RectF(0.0f, 0.0f, nViewW, nViewH);

						// 枠線分を内側へ設定
						rectViewInBox.inset(MyUtilLib.scrDPI(6), MyUtilLib.scrDPI(6));

						// 画像転送マトリクス -- 中央にフィットさせる
						Matrix matrix = new Matrix();
						// CENTER keeps the aspect ratio: a 160x120 thumbnail in a 100x100 inner
						// box scales by 0.625 to 100x75 and sits 12.5 px from the top and bottom
						// of that box.
						matrix.setRectToRect(rectThumb, rectViewInBox, Matrix.ScaleToFit.CENTER);

						// 画像の描写
						canvas.drawBitmap(in_bmpThumb, matrix, null);

						// The filter is drawn over the thumbnail area only, not the frame.
						if (in_nFilterAlphaBase > 0) {
							createThumbButtonImage_makeBitmap_drawFilter(matrix, nThumbW, nThumbH, in_nFilterAlphaBase, canvas);
						}



						/////////////////////////////////////////////////////////
						// プッシュ状態でのbmp作成

						bmp4Push	= Bitmap.createBitmap(nViewW, nViewH, Bitmap.Config.ARGB_8888);
						canvas		= new Canvas(bmp4Push);
						bmp4Frame	= BitmapFactory.decodeResource(res, in_nResID4OnIcon);
						// A missing pressed frame returns false after the normal image was already
						// drawn, so the outputs are left as they were.
						if (bmp4Frame == null) {
							return bRet;	// false
						}

						// 枠の描写
						canvas.drawBitmap(bmp4Frame, rectFrameBmp, rectView, null);

						// 画像の描写
						canvas.drawBitmap(in_bmpThumb, matrix, null);						// 同じ設定を使いまわし

						if (in_nFilterAlphaBase > 0) {
							createThumbButtonImage_makeBitmap_drawFilter(matrix, nThumbW, nThumbH, in_nFilterAlphaBase, canvas);
						}

					}

					// Without a thumbnail only one bitmap is created and used for both states.
					bRet = true;
					if (bmp4Push == null) {
						bmp4Push = bmp4Normal;		// 通常状態画像をプッシュ状態にも使う
					}

					out_arrbmp[0]	= bmp4Normal;
					out_arrbmp[1]	= bmp4Push;
				}
			}
	    }

	    return bRet;
	}


	// ===========================================
	private void createThumbButtonImage_makeBitmap_drawFilter(Matrix in_matrix, int in_nThumbW, int in_nThumbH, int in_nFilterAlpha, Canvas io_canvas) {
		Paint paint = new Paint();
		// Plain black with the given alpha, for example 128 for roughly half darkening.
		paint.setARGB(in_nFilterAlpha, 0, 0, 0);

		RectF rectBitmap	= new RectF(0.0f, 0.0f, in_nThumbW, in_nThumbH);
		// Maps the thumbnail's own bounds through the same matrix, so the filter covers exactly
		// the drawn picture.
		in_matrix.mapRect(rectBitmap);
		io_canvas.drawRect(rectBitmap, paint);

	} // end of createThumbButtonImage_makeBitmap_drawFilter




	/**
	 * サムネイルボタンの更新
	 */
	private void updateThumbButton() {

		int nItemNum			= mEOSItemList.size();
		// With no pictures the button shows just its frame.
		if (nItemNum <= 0) {
			createThumbButtonImage(null);

			// 外観反映
			updateThumbButtonImage();

		} else {

			EOSCamera eosCam= EOSCore.getInstance().getConnectedCamera();
			// While disconnected the button keeps its current look.
			if (eosCam == null
					|| !eosCam.isConnected()) {
				return;
			}

			// The button always previews the newest item in the list.
			EOSItem eosItem	= mEOSItemList.get(nItemNum - 1);
			Bitmap bmpThumb	= eosItem2ThumbBitmap(eosItem);
			// With no cached thumbnail the button stays unchanged until the thumbnail event runs
			// this again.
			if (bmpThumb != null) {
		   		// サムネイルボタン再生成
		    	createThumbButtonImage(bmpThumb);

		    	// 外観反映
		    	updateThumbButtonImage();
			}


		}

	}



	/**
	 * サムネイル用BMPを元に本ボタンの見た目を設定
	 */
	private void updateThumbButtonImage() {

		// Until the normal bitmap exists, the button keeps whatever background it already has.
		if (mThumbButtonBitmapNormal != null) {
			ImageButton imgBtn = (ImageButton)findViewById(R.id.capture_thumbnail_button);


			int icon_thumb;
			if (mnDispThumbnaile == DISP_OFF) {
				icon_thumb			= R.drawable.toolbaricon_back;
			} else {
				icon_thumb			= R.drawable.set_return;
			}
			imgBtn.setImageResource(icon_thumb);


			// StateListDrawable picks the first state set that matches, so pressed and focused use
			// the push image and any other enabled state the normal one.
			StateListDrawable d = new StateListDrawable();								// 状態ごとの背景画像の切り替え

			if (mnDispThumbnaile == DISP_OFF) {											// 未選択動作状態
				d.addState(new int[]{android.R.attr.state_pressed}, new BitmapDrawable(mThumbButtonBitmapPush));
		        d.addState(new int[]{android.R.attr.state_focused}, new BitmapDrawable(mThumbButtonBitmapPush));
		        d.addState(new int[]{android.R.attr.state_enabled}, new BitmapDrawable(mThumbButtonBitmapNormal));

			} else {
				d.addState(new int[]{android.R.attr.state_pressed}, new BitmapDrawable(mThumbButtonBitmapPushOn));
		        d.addState(new int[]{android.R.attr.state_focused}, new BitmapDrawable(mThumbButtonBitmapPushOn));
		        d.addState(new int[]{android.R.attr.state_enabled}, new BitmapDrawable(mThumbButtonBitmapNormalOn));
			}


			imgBtn.setBackgroundDrawable(d);

		}

	}






	//----------------------------------------------------------------------
	private Bitmap eosItem2ThumbBitmap(EOSItem in_eosItem) {

		// Lookup order: the thumbnail cached in the item's parameters; otherwise, with no
		// thumbnail file, a download is queued and null returned; otherwise the file is decoded,
		// rotated and cached.
		Bitmap bmpThumb		= null;


		if (in_eosItem != null) {

			// キャッシュ済みのサムネイルビットマップがあれば、それを返す
			AdditionalItemParameter param = m_app.getItemParam(in_eosItem);
			bmpThumb		= param.getThumb();

			if(bmpThumb == null) {
				if (in_eosItem.getThumbnailPath() == null) {
					// サムネイルが未取得なのでダウンロードリクエストする

					if (in_eosItem.getItemSupport() != 2) {
						// Items whose getItemSupport() returns 2 are never queued, so they keep no
						// thumbnail.
						addDownloadThumbnailList(in_eosItem);
					}

				} else {
					bmpThumb = getItemThumbnail(in_eosItem, null);

					// A failed decode caches null, so the next call tries the file again.
					param.setThumb(bmpThumb);
				}
			}

		}

		return bmpThumb;
	}


	private int eosItem2RotationAsDeg(EOSItem in_eosItem) {

		// Orientation values map to degrees as 3 to 180, 6 to 90 and 8 to 270; every other value
		// leaves the image unrotated.
		int nRotate;
		switch (in_eosItem.getOrientation()) {
		case 3:
			nRotate				= 180;					// 180度回す状態
			break;

		case 6:
			nRotate				= 90;					// 90度回す状態
			break;

		case 8:
			nRotate				= 270;					// 270度回す状態
			break;

		default:
			nRotate				= 0;					// そのまま回さない
		}

		return nRotate;
	}



	/**
	 * Decodes the downloaded image at reduced size, fitting within 1920x1280 with the aspect ratio
	 * kept, and rotates it to the item's orientation. Returns null when the item has no path, the
	 * bounds can't be read, or every decode attempt runs out of memory.
	 */
	private Bitmap eosItemDecodeResizeImage(EOSItem iEosItem) {
		// ファイルパスが無い場合は処理を行わない
		Bitmap bmpReturn = null;

		if (iEosItem.getImagePath() != null) {
			BitmapFactory.Options options	= new BitmapFactory.Options();
			// Bitmapのwidth/height値の情報のみ取得
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds set this returns null and only fills outWidth and outHeight.
			Bitmap bitmap					= BitmapFactory.decodeFile(iEosItem.getImagePath(), options);
			if (options.outWidth > 0
					&& options.outHeight > 0){
				// 表示サイズに縮小するための計算
				int owi		= options.outWidth;
				int ohi		= options.outHeight;
				int dwi		= Math.min(1920, options.outWidth);			// 最大幅 1920px
				int dhi		= Math.min(1280, options.outHeight);			// 最大高さ 1280px

				// 縦横比を保つように、再補正
				if(owi * dhi > ohi * dwi) {
					dhi = ohi * dwi / owi;
				} else {
					dwi = owi * dhi / ohi;
				}

				options.inJustDecodeBounds		= false;

				// For the 4000x3000 case the ratio is max(2.345, 2.344) = 2.345, above 2.01, so
				// inSampleSize is 4 and the decode comes out at 1000x750; the 0.01 margin lets a
				// ratio such as 2.005 still use 2.
				float dSampleSize = Math.max((float)options.outWidth / dwi, (float)options.outHeight / dhi);
				// 画像サイズを落としてデコードする
				options.inSampleSize			= ((dSampleSize < 1.01)
					  									? 1
					  								: ((dSampleSize < 2.01)
					  										? 2
					  										: (dSampleSize < 4.01)
						  											? 4
						  											: 8));

				try {
					bitmap = BitmapFactory.decodeFile(iEosItem.getImagePath(), options);
				} catch(OutOfMemoryError oom) {
					try {
						// Each out-of-memory retry doubles the sample size, so 4 becomes 8 and
						// then 16; if the third attempt fails too, bitmap keeps the null from the
						// bounds decode.
						options.inSampleSize *= 2;
						bitmap					= BitmapFactory.decodeFile(iEosItem.getImagePath(), options);
					} catch (OutOfMemoryError e) {
						try {
							options.inSampleSize *= 2;
							bitmap				= BitmapFactory.decodeFile(iEosItem.getImagePath(), options);
						} catch (OutOfMemoryError eor) {
							eor.printStackTrace();
						}
					}
				}
				if (bitmap != null) {

					owi				= bitmap.getWidth();
					ohi				= bitmap.getHeight();
					// Targets can only shrink to the decoded size: in the example 1706x1280
					// becomes 1000x750, matching the bitmap, so an unrotated item skips the resize
					// step.
					dwi				= Math.min(dwi, owi);
					dhi				= Math.min(dhi, ohi);

					int nRotate		= eosItem2RotationAsDeg(iEosItem);
					if (nRotate != 0
							|| dwi != owi
							|| dhi != ohi) {
						// 回転・縮小が必要な場合

						// resizeしたものをtmpファイルに書き込み、読み込みなおす
						String dstPath = new String(Environment.getExternalStorageDirectory().getPath() + "/" + "eosremote"
							+ ".jpg");
						// Writes a resized and rotated copy to a fixed-name file on external
						// storage; 0 means success, and any other result keeps the decoded bitmap
						// unrotated.
						int err = MyUtilLib.resizeBitmap(bitmap, dstPath, dwi, dhi, bitmap.getWidth(), bitmap.getHeight(), nRotate);
						if (err == 0) {
							// The first bitmap is recycled before re-reading, so if both
							// re-decodes below run out of memory the result is null.
							bitmap.recycle();
							options						= new BitmapFactory.Options();
							options.inJustDecodeBounds	= true;
							bitmap						= BitmapFactory.decodeFile(dstPath, options);
							if (options.outWidth > 0
									&& options.outHeight > 0) {
								options.inJustDecodeBounds	= false;
								try {
									options.inSampleSize	= 1;
									bitmap				= BitmapFactory.decodeFile(dstPath, options);
								} catch(OutOfMemoryError oom) {
									try {
										options.inSampleSize *= 2;
										bitmap					= BitmapFactory.decodeFile(dstPath, options);
									} catch(OutOfMemoryError eor) {
										eor.printStackTrace();
									}
								}
							}
						}
						File file = new File(dstPath);
						// The temporary file is deleted whether or not it was written and read
						// back.
						file.delete();

					}

					bmpReturn	= bitmap;
				}
			}
		} // end of if (iEosItem.getImagePath() != null)

		return bmpReturn;
	} // end of eosItemDecodeResizeImage



	//-----------------------------------
	// SlideViewとの連結処理
	private boolean eosItemIsPreviewDisplayItem(EOSItem iEosItem) {

		// True only while a picture is open and the item's position in mEOSItemList equals
		// mnSelectItemIndex.
		boolean	fDisplayed	= false;

		if (mnDispThumbnaile == DISP_SELECTED_PICTURE) {
			int nIndex		= m_app.indexOfEOSItem(mEOSItemList, iEosItem);
			if (nIndex != -1) {
				if (nIndex == mnSelectItemIndex) {
					fDisplayed = true;
				}
			}
		}

		return fDisplayed;
	}



	//-----------------------------------
	// サムネイル画像の取得（撮影時の向きに応じて回転）
	private Bitmap getItemThumbnail(EOSItem eosItem, Bitmap iThumb) {

		// A bitmap passed in is used as is; otherwise the thumbnail file is decoded, and an
		// out-of-memory failure yields null.
		Bitmap bmpReturn	= null;
		Bitmap bitmapOrg	= iThumb;

		if (bitmapOrg == null) {
			// 引数で渡されていない場合はファイルから読み込む
			try {
				bitmapOrg	= BitmapFactory.decodeFile(eosItem.getThumbnailPath());
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}

		if (bitmapOrg != null) {
			Matrix matrix	= new Matrix();
			int nRotate		= eosItem2RotationAsDeg(eosItem);
			matrix.postRotate(nRotate);

			if (nRotate != 0) {
				// The rotated copy is created with filtering, and the source is recycled, so
				// callers must use only the returned bitmap.
				bmpReturn	= Bitmap.createBitmap(bitmapOrg, 0, 0, bitmapOrg.getWidth(), bitmapOrg.getHeight(), matrix, true);
				bitmapOrg.recycle();
			} else {
				bmpReturn	= bitmapOrg;
			}
		}

		return bmpReturn;
	}





	//----------------------------------------------------------------------
	// 非同期ファイル読み込み--------------------------------------------------------------------------
	private class AsyncDecodeImageTask extends AsyncTask<Void, Void, Bitmap> {

		/**
		 * Item decoded most recently; onPostExecute checks it is still the open picture before
		 * showing the result.
		 */
		EOSItem mDecodeEosItem;
	    List<EOSItem>	mEosItemList	= new ArrayList<EOSItem>();


	    AsyncDecodeImageTask(EOSItem iEosItem) {

	   		request_decode(iEosItem);
	    }

	    void request_decode(EOSItem iEosItem) {

	    	// Requests come from the UI thread while doInBackground drains the list, so both sides
	    	// lock on it.
	    	synchronized (mEosItemList)  {
	    		mEosItemList.add(iEosItem);
	    	}
	    }

	    @Override
		protected Bitmap doInBackground(Void... arg0) {
			Bitmap bmpReturn			= null;
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

			// Only the latest request is decoded: if A, B and C queue during a decode, C is taken
			// next and A and B are discarded.
			while (mEosItemList.size() > 0) {
		    	synchronized (mEosItemList) {
		    		mDecodeEosItem	= (mEosItemList.size() > 0) ? mEosItemList.get(mEosItemList.size() - 1) : null;
		    		mEosItemList.clear();
		    	}

		    	if (mDecodeEosItem != null
		    			&& mDecodeEosItem.getImagePath() != null) {

					// A bitmap superseded by a newer request is recycled before the next decode.
					if (bmpReturn != null) {
						bmpReturn.recycle();
					}

		    		// 表示用bmpデコード&Resize
					bmpReturn				= eosItemDecodeResizeImage(mDecodeEosItem);
		    	}
			}

			return bmpReturn;
		}

		@Override
		protected void onPostExecute(Bitmap iBitmap) {
			// The field is cleared first so a request arriving after this starts a new task.
			mAsyncDecodeImageTask		= null;

			// A result whose item is no longer the open picture is not shown.
			if (iBitmap != null
							&& eosItemIsPreviewDisplayItem(mDecodeEosItem)) {
				mSlideView.set_Image(0, iBitmap, true);
			}
			mDecodeEosItem	= null;
		}
	}



	//----------------------------------------------------------------------
	// 非同期ダウンロードリクエスト処理
	private class AsyncDownloadRequestTask extends AsyncTask<Void, Void, EOSError> {

	    List<EOSItem>	mEosItemList	= new ArrayList<EOSItem>();


		/**
		 * Item whose full-image download is in flight; doInBackground_main skips a request for the
		 * same object, and the completion callback clears it.
		 */
		volatile EOSItem mRequestEosItem= null;
		/**
		 * Polled by doInBackground; onPauseMain clears it to end the loop.
		 */
		volatile Boolean mfLoop			= true;

	    AsyncDownloadRequestTask(EOSItem iEosItem) {

	   		request_decode(iEosItem);
	    }

	    void request_decode(EOSItem iEosItem) {

	    	synchronized (mEosItemList)  {
	    		mEosItemList.add(iEosItem);
	    	}
	    }





	    /**
	     * リトライ可能な画像取得実行
	     * @param eosItem					対象のEOSItem
	     * @param inOperation				完了時に呼び出す処理
	     * @return eosError					実行結果
	     */
	    EOSError downloadEosCamera(final EOSItem eosItem, final EOSCamera.EOSCompleteOperation inOperation) {
			EOSCamera eosCam	= EOSCore.getInstance().getConnectedCamera();
			EOSError eosError	= null;
			boolean isSupportItem;

			// Runs under cancelObject, which the thumbnail worker holds for the whole of each
			// thumbnail request, so this cancel waits until the current thumbnail finishes.
			synchronized (cancelObject) {
				// まず、全ての画像ファイルのダウンロード要求をキャンセル
				eosError			= eosCam.downloadCancelAll(EOSCamera.EOSCancelTarget.EOS_CANCEL_TARGET_IMAGE, true, null);
			}

			// The download goes ahead only if cancelling pending image downloads succeeded.
			if (eosError.getErrorID() == 0) {

				synchronized (cancelObject) {
					// Only items whose support status is 1 are downloaded; any other item
					// completes at once with the successful cancel result.
					isSupportItem	= m_app.getEosItemSupportStatus(eosItem) == 1;
				}

				if (! isSupportItem) {
					inOperation.handleComplete(eosError);

				} else {
					eosError	= eosCam.downloadImage(eosItem, false, new EOSCamera.EOSCompleteOperation() {
						@Override
						public void handleComplete(EOSError inError) {
							myHandleComplete(eosItem, inOperation, inError);
						}
					});
				}
			}

			// Any failure, synchronous or from the cancel, is reported to inOperation here; a
			// successful request reports through myHandleComplete instead.
			if (eosError == null
					|| eosError.getErrorID() != 0) {
				inOperation.handleComplete(eosError);
			}

			return eosError;
	    } // end of downloadEosCamera





	    // 画像取得完了時の処理
	    void myHandleComplete(final EOSItem eosItem, final EOSCamera.EOSCompleteOperation inOperation, EOSError inError) {
			// A retryable error on the current request completes it, which clears mRequestEosItem,
			// and re-queues the item after 2 s, so doInBackground_main sees it as a new request
			// and downloads it again.
			if (m_app.needRetryDownloadError(inError.getErrorID())) {
				// リトライが必要なエラーの場合

				if (eosItem == mRequestEosItem) {
					inOperation.handleComplete(inError);
					mHandler.postDelayed (new Runnable() {
						public void run() {
							request_decode(eosItem);
						}
					}, 2000);							// ２秒待ってリトライ
				}
			} else {
				inOperation.handleComplete(inError);
			}
	    }// end of myHandleComplete






		@Override
		protected EOSError doInBackground(Void... arg0) {

			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

			// Polls every millisecond until mfLoop is cleared, handling queued requests as they
			// appear.
			while (mfLoop) {
				if (mEosItemList.size() > 0) {
					doInBackground_main();
				}

				try {
					Thread.sleep(1);
				} catch (Exception ex) {
					RC4CW.putExceptionLog("★ 例外を握りつぶし ★", ex);
				}
			}

			return null;
		}

		private void doInBackground_main() {

			// サムネイル取得リストが空になるまで待つ
			while(true) {
				// Waits in 100 ms steps until the thumbnail queue is reported empty by its event
				// or by a direct check, so thumbnails are fetched before full images.
				try {
					if (m_eventObj4ThumbDLEmpty.waitOne(100)) {
						break;
					}
				} catch (InterruptedException ex) {
					RC4CW.putExceptionLog("★ 例外を握りつぶし ★", ex);
				}

				if (isEmptyDownloadThumbnailList()) {
					break;
				}
			}



			// mEosItemList から最後のEOSItem参照を確保
			EOSItem eosItem		= null;
	    	// Only the newest request is kept and all older ones are discarded.
	    	synchronized (mEosItemList) {
				if (mEosItemList.size() > 0) {
					eosItem		= mEosItemList.get(mEosItemList.size() - 1);
				}
				mEosItemList.clear();
			}

			if (eosItem != null) {
				// A request for the object already in flight is ignored.
				if (mRequestEosItem != eosItem) {
					// 参照EOSItemが前回の要求と異なる

					if (m_app.isCameraConnected()) {
						EOSCamera eosCam	= EOSCore.getInstance().getConnectedCamera();

						// Requests while getDispInfoState() returns 4 are dropped and not retried.
						if (eosCam.getDispInfoState() != 4) {
							// 表示状態が 4 以外の場合

							mRequestEosItem = eosItem;
							// The completion callback clears mRequestEosItem, so a later request
							// for the same item is accepted.
							downloadEosCamera(mRequestEosItem, new EOSCamera.EOSCompleteOperation() {
								@Override
								public void handleComplete(EOSError arg0) {
									// 完了（またはリトライ前）に要求中アイテムを解除
									mRequestEosItem	= null;
								}
							});

						} // end of if dispInfo
					} // end of if 接続
				} // end of if 前回と異なるEOSItem
			} // end of if 該当EOSItem
		}



		@Override
		protected void onPostExecute(EOSError eosError) {

			// Clearing the field lets the next request() create a fresh task.
			mAsyncDownloadRequestTask		= null;
		}
	}






	//----------------------------------------------------------------------
	// 撮影・オートフォーカス動作
	private class AsyncReleaseTask extends AsyncTask<Boolean, Void, EOSError> {

		/**
		 * Starts true because the task is created on a button press; buttonUp is the only thing
		 * that clears it.
		 */
		private	volatile	boolean		mfButtonDown	= true;
		private				int			mnReleaseSw;

		public AsyncReleaseTask(int inReleaseSw) {

      	mnReleaseSw		= inReleaseSw;
		}


		void buttonUp() {
			mfButtonDown	= false;
		}


		@Override
		protected EOSError doInBackground(Boolean... arg0) {

			EOSError eosError		= null;
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

		    // Only RELEASE_BUTTON_SW2 is handled; other values finish right away with a null
		    // result.
		    switch (mnReleaseSw) {
		    case RELEASE_BUTTON_SW2:			// 全押し
		    	eosError			= releaseSw2();
		    	break;

		    default:
		    	break;
		    }


			try {
				Thread.sleep(1);
			} catch (Exception ex) {
				RC4CW.putExceptionLog("★ 例外を握りつぶし ★", ex);
			}


			return eosError;
		}


		@Override
		protected void onPostExecute(EOSError eosError) {

			// Clearing the field lets the next press start a new shot.
			mAsyncReleaseTask		= null;
		}





		//-----------------------------------------------------

		/**
		 * 撮影・オートフォーカス実行
		 */
    	EOSError releaseSw2() {

			EOSCamera eosCam	= EOSCore.getInstance().getConnectedCamera();
			EOSError eosError	= null;
			Boolean fAutoFocus	= true;

			// RELEASE_DOUBLE turns autofocus off for the shot; every other mode shoots with
			// autofocus.
			if (mnReleaseMode == RELEASE_DOUBLE) {
				fAutoFocus		= false;		// オートフォーカス無し
			}


			// A shooting failure releases the wait loop below by calling buttonUp, as if the
			// button had been released.
			eosCam.shooting( EOSCamera.EOSShootType.EOS_SHOOT_TYPE_COMPLETELY, fAutoFocus, false, new EOSCamera.EOSCompleteOperation() {
				@Override
				public void handleComplete(EOSError eosError) {

					if (eosError.getErrorID() != 0) {
						buttonUp();
					}
				}
			});


			// Busy-waits in 1 ms steps until Action_Up, onPauseMain or the failure callback calls
			// buttonUp.
			while (mfButtonDown) {
				// ボタン解放待ち
				try {
					Thread.sleep(1);
				} catch (Exception ex) {
					RC4CW.putExceptionLog("★ 例外を握りつぶし ★", ex);
				}
			}



			// Runs only after release, so the camera leaves shooting state when the user lets go.
			recoveryReleaseOperation();			// 撮影状態の解除



			buttonUp();

			return eosError;
		} // end of releaseSw2

	}




	// 撮影状態の解除 -- 失敗した場合は再実行する
    private void recoveryReleaseOperation() {

    	// Asks the camera to end shooting; each failure, whether returned or reported in the
    	// callback, reposts this method on mHandler, so it repeats until it succeeds or the camera
    	// is no longer connected.
    	if (m_app.isCameraConnected()) {
        	EOSCamera eosCam		= EOSCore.getInstance().getConnectedCamera();
        	EOSError eosError		= eosCam.shooting(EOSCamera.EOSShootType.EOS_SHOOT_TYPE_OFF, true, false, new EOSCamera.EOSCompleteOperation() {
				@Override
				public void handleComplete(EOSError eosError) {
					if (eosError.getErrorID() != 0) {
					   	mHandler.post(new Runnable() {
							public void run() {

								recoveryReleaseOperation();
							}
						});
					}
				}
			});


        	if (eosError.getErrorID() != 0) {
			   	mHandler.post(new Runnable() {
					public void run() {
						recoveryReleaseOperation();
					}
				});
        	}
    	}

    }




	//-----------------------------------
	// ライブビューの終了
	private void requestLvFinish(final boolean ifRetry) {

		// Does nothing without a connected camera object.
		EOSCamera eosCam= EOSCore.getInstance().getConnectedCamera();
		if (eosCam != null) {
			boolean	isCameraSync = (eosCam.getTypeOfCameraAppSyncUse() == EOSCamera.EOSCameraAppSyncUseType.EOS_CAMERA_APP_CONCURRENT_USE) ? true : false;
			// Only success changes state; error 129 with ifRetry set tries again after 2 s, and
			// any other error leaves mnDispLivePreview unchanged.
			eosCam.liveView(false, 8, isCameraSync, false, new EOSCamera.EOSCompleteOperation() {
				@Override
				public void handleComplete(EOSError eosError) {
					if (eosError.getErrorID() == 0) {
						mnDispLivePreview = DISP_OFF;
						if(mLivePreview != null) {
							// ライブビュー表示のキャンバスを無効化
							mLivePreview.setLivePreview(null, null, 0, null, null);
						}

					} else if (eosError.getErrorID() == 129
								&& ifRetry) {
						// 2000ms後に再実行
						mHandler.postDelayed (new Runnable() {
		                    public void run() {
		                    	requestLvFinish(true);
		                    }
		                }, 2000);
					}
				}
			});
		}
	}




	//-----------------------------
	// 終了要求
	private void requestFinish() {

		// With a usable camera, live view is stopped before closing; otherwise the activity closes
		// at once.
		if (m_app.isCameraConnected()
				&& !m_app.isCameraInManualCleaning()) {

			// ライブビューを終了してから画面を閉じる
			EOSCamera eosCam= EOSCore.getInstance().getConnectedCamera();
        	// While display state is 7 or a shot is in progress nothing happens and the screen
        	// stays open; the request is not queued.
        	if (eosCam.getDispInfoState() != 7
        			&& mAsyncReleaseTask == null) {
				boolean	isCameraSync = (eosCam.getTypeOfCameraAppSyncUse() == EOSCamera.EOSCameraAppSyncUseType.EOS_CAMERA_APP_CONCURRENT_USE) ? true : false;
				eosCam.liveView(false, 8, isCameraSync, false, new EOSCamera.EOSCompleteOperation() {
					@Override
					public void handleComplete(EOSError eosError) {
						if (eosError.getErrorID() == 0) {
							finish();
						} else {
							// ライブビュー終了に失敗した場合は切断してから終了
							EOSCore.getInstance().getConnectedCamera().disconnect();
			        		finish();
						}
					}
				});
        	}

        } else {
        	finish();
        }
	}






	//////////////////////////////////////////////////////////////////////////////////////////////////
	// ※補助メソッド
	private void setLiveViewModeSuspend() {

		// Mode 2 is requested only when connected, with a known remote state, and not already in
		// mode 2.
		if (m_app.isCameraConnected()) {
			EOSCamera eosCam = EOSCore.getInstance().getConnectedCamera();
			EOSData.EOSLiveViewState lvState =eosCam.getLiveViewState();



			if (lvState != null
					&& lvState.getRemoteState() != 0) {				// 値が"0"の場合は設定しない

				if (lvState.getLiveViewMode() != 2) {
					eosCam.setLiveViewMode(2);
				}
			}
		}

	} // end of setLiveViewModeSuspend


	private void setLiveViewModeNormal() {

		// Mode 0 is forced when disconnected or when the live view state is unknown, and otherwise
		// set only when the current mode differs.
		boolean	bSetMode= false;

		EOSCamera eosCam = EOSCore.getInstance().getConnectedCamera();

		if (!m_app.isCameraConnected()) {
			bSetMode	= true;

		} else {

			EOSData.EOSLiveViewState lvState =eosCam.getLiveViewState();

			// Without a camera connection or a live-view state, the mode is set regardless while a camera object exists.
			if (lvState == null) {
				bSetMode	= true;				// 強制設定

			} else if (lvState.getRemoteState() != 0) {					// 値が"0"の場合は設定しない
				if (lvState.getLiveViewMode() != 0) {
					bSetMode	= true;
				}
			}
		}

		if (bSetMode && eosCam != null) {
			eosCam.setLiveViewMode(0);
		}

	} // end of setLiveViewModeNormal





	//////////////////////////////////////////////////////////////////////////////////////////////////
	// for_dc 追加処理
	//////////////////////////////////////////////////////////////////////////////////////////////////
	// セルフタイマー 表示/非表示 処理
	private class Runnable4SelfTimer implements Runnable {

		/**
		 * Time the current blink was scheduled for, used to correct for late runs.
		 */
		private			long	m_nNextTick;
		/**
		 * Phase the next run shows: true shows the message, false hides it.
		 */
		private			boolean	m_bDisp;
		private	static	final	int		DEF_BLINK_INTERVAL	= 400;						// ms

		/**
		 * セルフタイマー表示の開始処理
		 */
		public void startTimer() {

			// Each call restarts the cycle: in state 7 the message shows at once, in any other
			// state the immediate run hides it and schedules nothing.
			EOSCamera eosCam = EOSCore.getInstance().getConnectedCamera();
			int nDispStat;
	    	if (eosCam == null) {
	    		nDispStat		= 1;
	    	} else {
	    		nDispStat		= eosCam.getDispInfoState();
	    	}

			if (nDispStat == 7) {
				// セルフタイマー動作中の場合、表示から始める

				m_bDisp			= true;
			} else {
				// それ以外

				m_bDisp			= false;
			}

			// 次回予定時刻の初期化
			m_nNextTick			= System.currentTimeMillis();


			// 表示処理を直接実行する
			run();
		}



		/**
	     * セルフタイマー表示/非表示コントロール処理
		 */
		@Override
		public void run() {

			// With no camera the phase is forced so this run hides the message; state 1 then stops
			// the cycle.
			EOSCamera eosCam = EOSCore.getInstance().getConnectedCamera();
			int nDispStat;
	    	if (eosCam == null) {
	    		nDispStat		= 1;
	    		m_bDisp			= false;						// 表示・非表示状態の強制リセット
	    	} else {
	    		nDispStat		= eosCam.getDispInfoState();
	    	}

			if (m_bDisp) {
				m_textView4SelfTimerInfo.setText(R.string.msg_capture_selftimer);
				m_textView4SelfTimerInfo.setVisibility(View.VISIBLE);
				m_bDisp			= false;

			} else {
				m_textView4SelfTimerInfo.setVisibility(View.GONE);
				m_textView4SelfTimerInfo.setText("");
				m_bDisp			= true;
			}


			// Removes any pending run first, so repeated startTimer calls never stack blinks.
			mHandler.removeCallbacks(m_runnable4SelfTimer);
			if (nDispStat == 7) {
				// セルフタイマー動作中の場合、次回表示のWakeUp時間を設定

				long nScheduleTick	= m_nNextTick;					// 予定時刻
				long nActualTick	= System.currentTimeMillis();	// 実際の実行時刻
				// Corrects drift: scheduled for 1000 but running at 1030, the delay becomes 370 ms
				// and m_nNextTick becomes 1430.
				long nInterval		= (long)DEF_BLINK_INTERVAL - (nActualTick - nScheduleTick);
																	// 実行時刻のずれを補正
				m_nNextTick			= nActualTick + (long)DEF_BLINK_INTERVAL;
				mHandler.postDelayed(m_runnable4SelfTimer, nInterval);
			}
		}
	}


	private void updateDispInfo4SelfTimer() {

		// The text view is only found by loadLayout, so calls before the first layout do nothing.
		if (m_textView4SelfTimerInfo != null) {			// loadLayout()で取得済み
		    m_runnable4SelfTimer.startTimer();
		}
	}







	//--------------------------------------------------------------------------------------------------------------------------
	// サムネイル取得スレッド

	/**
	 * サムネイル画像取得リストへの登録処理
	 */
	private void addDownloadThumbnailList(EOSItem eosItem) {

		// Adds an item once: items already queued are ignored.
		if (eosItem != null) {
	    	synchronized (mDownloadThumbnailList) {
	        	List<EOSItem> lstDLThumb		= mDownloadThumbnailList;
	        	if (lstDLThumb.indexOf(eosItem) == -1) {		// 未登録状態でのみ処理可能とする

	        		int nIndex;

	        		// New items jump ahead: an idle worker gets them at the front, a busy one
	        		// right behind its head, so with [A being fetched, B] adding C gives [A, C,
	        		// B].
	        		if (lstDLThumb.isEmpty()) {
	        			// Emptyの場合、そのまま追加すればよい
	        			nIndex		= 0;

	        		} else {
	        			// 取得中は先頭が処理対象のため、次点に配置

	        			if (m_eventObj4ThumbDLCmpl.isSignal()) {
	        				// 待ち状態
	        				nIndex	= 0;

	        			}  else {
	        				// 稼働中状態
	        				nIndex	= 1;
	        			}
	        		}

	            	lstDLThumb.add(nIndex, eosItem);

	            	// Marks the queue non-empty so AsyncDownloadRequestTask keeps waiting for
	            	// thumbnails.
	            	m_eventObj4ThumbDLEmpty.reset();

	        	}
			}
		}
	}


	private boolean isEmptyDownloadThumbnailList() {

    	synchronized (mDownloadThumbnailList) {
        	List<EOSItem> lstDLThumb= mDownloadThumbnailList;
        	return lstDLThumb.isEmpty();
    	}
	}


	/**
	 * サムネイル画像取得リストの先頭の値を取得
	 */
	private EOSItem takeDownloadThumbnailList() {

		// Peeks at the head without removing it and marks a request as outstanding;
		// dropDownloadThumbnailList removes it later.
		EOSItem eosItem;

    	synchronized (mDownloadThumbnailList) {
        	List<EOSItem> lstDLThumb= mDownloadThumbnailList;
        	if (lstDLThumb.isEmpty()) {
        		eosItem				= null;
        	} else {
        		eosItem				= lstDLThumb.get(0);

            	m_eventObj4ThumbDLCmpl.reset();		// 要求中、にする
        	}
		}

		return eosItem;
	}

	/**
	 * サムネイル画像取得リストの先頭のデータの破棄
     * -- takeDownloadThumbnailList()で得たデータの処理が終わったら、本メソッドを呼び出す
	 */
	private void dropDownloadThumbnailList() {

    	// Removes the head, signals empty if nothing is left, and always signals completion so
    	// waiters move on.
    	synchronized (mDownloadThumbnailList) {
        	List<EOSItem> lstDLThumb= mDownloadThumbnailList;

        	if (!lstDLThumb.isEmpty()) {
            	lstDLThumb.remove(0);

            	if (lstDLThumb.isEmpty()) {
                	m_eventObj4ThumbDLEmpty.set();
            	}
        	}

    		m_eventObj4ThumbDLCmpl.set();

		}
	}

	/**
	 * サムネイル画像取得リスト全要素の破棄
	 */
	private void clearDownloadThumbnailList() {

    	// Empties the queue and signals both events, releasing any wait on either one.
    	synchronized (mDownloadThumbnailList) {
        	List<EOSItem> lstDLThumb= mDownloadThumbnailList;

			lstDLThumb.clear();
			m_eventObj4ThumbDLEmpty.set();
			m_eventObj4ThumbDLCmpl.set();
		}
	}




	/**
	 * Starts the worker that takes the head item, requests its thumbnail from the camera, and
	 * waits under cancelObject until that request completes or the queue empties.
	 */
	private void createDownloadThumbnailThread() {

		// リスト状態、イベント状態の初期化
		clearDownloadThumbnailList();

		// 生成
		mfDownloadThumbnailThread		= true;						// スレッド動作中として設定しておく
		mDownloadThumbnailThread		= new Thread((new Runnable() {
					@Override
					public void run() {


						// The camera is read once when the thread starts; if none is connected
						// then, every queued item is dropped.
						EOSCamera eosCam	= EOSCore.getInstance().getConnectedCamera();


						while(mfDownloadThumbnailThread) {

							// Peeks rather than removes, so a retryable failure leaves the item at
							// the head for the next pass.
							EOSItem eosItem		= takeDownloadThumbnailList();			// リストの先頭の要素を参照しておく
							if (eosItem == null) {
								// リストが空の場合、単なる待ち処理に入る

								try {
									// An empty queue is polled every millisecond.
									Thread.sleep(1);
								} catch (Exception ex) {
									RC4CW.putExceptionLog("★ 例外を握りつぶし ★", ex);
								}


								continue;
							}



							///////////////////////////////////////////////////////////////
							// 排他制御が必要な区域

							synchronized (cancelObject) {

								// Each check below drops the head item without fetching it and
								// moves to the next.
								if (eosCam == null) {
									// カメラ非接続状態の場合は破棄して先へ進む
									dropDownloadThumbnailList();
									continue;
								}

								if (!eosCam.isConnected()) {
									// 切断状態の場合は破棄して先へ進む
									dropDownloadThumbnailList();
									continue;
								}

								if (eosItem.getThumbnailPath() != null) {
									// 既にサムネイルを持っている場合
									dropDownloadThumbnailList();
									continue;
								}

								if (eosItem.getDownloadStateThumbnail() != EOSItem.DownloadState.EOS_DOWNLOAD_STATE_NONE) {
									// ダウンロード処理中の場合
									dropDownloadThumbnailList();
									continue;
								}


		    					// Marks the request outstanding before issuing it, so the wait
		    					// below blocks until the callback signals.
		    					m_eventObj4ThumbDLCmpl.reset();

		    					EOSError eosError	= eosCam.downloadThumbnail(eosItem, false, new EOSCamera.EOSCompleteOperation() {
		    						@Override
		    						public void handleComplete(EOSError eosError) {

		    							// Error 129 leaves the item at the head and only signals
		    							// completion, so the next pass asks for the same thumbnail
		    							// again at once; any other result drops it.
		    							if (eosError.getErrorID() == 129) {
		    								// リトライ対象のため、リストに残したまま完了扱いにする

		    								m_eventObj4ThumbDLCmpl.set();

		    							} else {
	    									dropDownloadThumbnailList();
		    							}
		    						} // end of handleComplete
		    					});


		    					// A failed request is handled like a failed callback: 129 keeps
		    					// the item for retry and anything else drops it.
		    					if (eosError.getErrorID() != 0) {
									// 要求に失敗した場合

									if (eosError.getErrorID() == 129) {
										// リトライ対象のため、リストに残したまま完了扱いにする

										m_eventObj4ThumbDLCmpl.set();

									} else {
		    							dropDownloadThumbnailList();
									}
									continue;
		    					}



						    	//---------------
		    					// Thumbnail取得完了待ち
			    				do {
									// Waits in 100 ms steps while still holding cancelObject;
									// clearing the queue ends the wait even if the callback never
									// comes.
									try {
										if (m_eventObj4ThumbDLCmpl.waitOne(100)) {		// タイムアウト100ms
											break;
										}
									} catch (InterruptedException ex) {
										RC4CW.putExceptionLog("★ 例外を握りつぶし ★", ex);
									}

				    			} while (! isEmptyDownloadThumbnailList());


							} // end of synchronized
						} // end of while

					}
				}) );


		// スレッド開始
		mDownloadThumbnailThread.start();

	}



 	/**
 	 * Only signals the worker: the queue is cleared and the loop flag dropped, and the thread ends
 	 * on its next check without being joined.
 	 */
 	private void joinDownloadThumbnailThread() {

 		// クリア
 		clearDownloadThumbnailList();

 		// スレッド停止要求
 		mfDownloadThumbnailThread		= false;

		// 参照削除
		mDownloadThumbnailThread		= null;

	}





	//////////////////////////////////////////////////////////////////////////////////////////////////
	// ライブビュー表示用サーフェス
	//////////////////////////////////////////////////////////////////////////////////////////////////
	private class LivePreviewSurface extends SurfaceView implements SurfaceHolder.Callback, Runnable {

		/**
		 * A new drawing thread is started in surfaceCreated and joined in surfaceDestroyed, so it
		 * exists only while the surface does.
		 */
		private				Thread								mMainThread;							// 描画スレッド
		private	volatile	Boolean								mfThreadLoop;							// 描画スレッド稼働フラグ
		private				float								startX;									// タッチ開始位置X
		private				float								startY;									// タッチ開始位置Y
		private	final		int									TOUCH_STAT_NONE			= 0;
		private	final		int									TOUCH_STAT_SINGLE_DOWN	= 1;
		private	final		int									TOUCH_STAT_SINGLE_TAP	= 2;
		private	final		int									TOUCH_STAT_DOUBLE_TAP	= 3;
		/**
		 * Shared by the drawing thread and setLivePreview; the drawing thread holds it for a whole
		 * draw, and setLivePreview only tries it.
		 */
		private	final		Lock								drawLock				= new ReentrantLock();	// 描画データの排他
		/**
		 * Set by new frames, resizes and touch rotation; the drawing thread clears it before each
		 * redraw.
		 */
		private	volatile	Boolean								fChanged				= false;		// 再描画要求
		private				RectF								mBorderRect				= new RectF();	// 描画領域
		private				float								mDrawAngleAdd			= 0.0f;			// 回転操作中の追加角度
		private				Bitmap								mBitmap					= null;			// ライブビュー画像
		private				RectF								mrcDrawImage			= new RectF();	// 画像の描画位置
		/**
		 * Holds first down, first up and second down for double-tap detection.
		 */
		private				EventRrcord[]						aEventRrcord			= new EventRrcord[3];	// タップ判定用記録
		/**
		 * Tap state: 0 idle, 1 first down, 2 single tap pending, 3 double tap.
		 */
		private	volatile	int									mnMotionEventCount		= 0;			// タップ判定状態
							PictureViewSlideView.IPictureViewSlideView	mListener			= null;			// タッチイベント通知先
		private	final		int									MODE_NONE				= 0;
		private	final		int									MODE_SINGLE				= 1;
		private	final		int									MODE_DOUBLE				= 2;
		private				int									mnMode					= 0;			// タッチ操作モード(->MODE_XXX)
		/**
		 * Vector from the first finger to the second at the moment the second touched; the twist
		 * angle is measured against it.
		 */
		private				MyMathVector						baseVector				= new MyMathVector();	// 2本指操作の基準ベクトル
		private				int									first					= 0;			// 1本目のポインタインデックス
		/**
		 * Pointer indices of the two fingers; second is reassigned on each second-finger down.
		 */
		private				int									second					= 1;			// 2本目のポインタインデックス
		private				SurfaceHolder						mSurfaceHolder;
		private				int									mnZoom;									// ズーム倍率
		private				Rect								mrcZoomRect;							// ズーム領域
		private				Rect								mrcClipRect;							// クリップ領域
		private				RectF								mrcCoordinate;							// 座標系

		public LivePreviewSurface(Context context) {
			super(context);

			mSurfaceHolder	= getHolder();
			getHolder().addCallback(this);
			getHolder().setFormat(1);						// RGBA_8888

			// The context must implement IPictureViewSlideView; this activity does.
			mListener		= (PictureViewSlideView.IPictureViewSlideView)context;
			mBitmap			= null;
			// Starts with no frame and the empty zoom value until live view data arrives.
			mnZoom			= DEF_ZOOMVALUE_EMPTY;
			mrcZoomRect		= null;
			mrcClipRect		= null;
			mrcCoordinate	= null;
		}


		// 描画スレッド
		@Override
		public void run() {
			try {
				EOSCamera eosCam = EOSCore.getInstance().getConnectedCamera();

				// Redraws only after a change and sleeps 20 ms between checks, so at most about 50
				// frames a second are drawn.
				while (mfThreadLoop) {
					if (fChanged) {
						fChanged = false;

						if (eosCam.isConnected()) {
							// Drawing is skipped, and the change flag stays cleared, while the
							// camera read at thread start reports itself disconnected.
							drawLock.lock();
							doDraw();
							drawLock.unlock();
						}
					}

					try {
						Thread.sleep(20);
					} catch (Exception ex) {
						RC4CW.putExceptionLog("★ 例外を握りつぶし ★", ex);
					}
				}

			} catch (Exception ex) {
				RC4CW.putExceptionLogAndAssert(ex);
			}
		}


		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			// The new surface size becomes the area the frame is fitted into.
			mBorderRect	= new RectF(0.0f, 0.0f, width, height);
			fChanged	= true;
		}


		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Each creation starts a new thread that runs until surfaceDestroyed clears the flag.
			mfThreadLoop	= true;
			mMainThread		= new Thread(this);
			mMainThread.start();
		}


		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Joining makes sure no drawing continues after the surface is gone.
			mfThreadLoop	= false;
			try {
				mMainThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mMainThread		= null;
		}


		/**
		 * ライブビュー画像の設定（描画中の場合は破棄）
		 */
		void setLivePreview(Bitmap iBitamp, RectF ircCoordinate, int inZoom, Rect ircZoomRect, Rect ircClipRect) {
			// If a draw is running, the frame is dropped rather than queued; this also applies to
			// the null clear calls from switchLivePreview and requestLvFinish.
			if (drawLock.tryLock()) {
				mBitmap			= iBitamp;
				mrcCoordinate	= ircCoordinate;
				mnZoom			= inZoom;
				mrcZoomRect		= ircZoomRect;
				mrcClipRect		= ircClipRect;
				fChanged		= true;
				drawLock.unlock();
			}
		}


		// 描画処理
		private void doDraw() {
			Canvas canvas = null;
			try {
				// lockCanvas can return null, for instance when the surface isn't ready; the frame
				// is then skipped.
				canvas = mSurfaceHolder.lockCanvas();
				if (canvas != null) {
					canvas.drawColor(getResources().getColor(R.color.image_back));

					if (mBitmap != null) {
						boolean bMirrorImage	= false;
						try {
							new Paint().setAntiAlias(true);

							int nBmpW				= mBitmap.getWidth();
							int nBmpH				= mBitmap.getHeight();
							float fBorderW_half		= mBorderRect.width() / 2.0f;
							float fBorderH_half		= mBorderRect.height() / 2.0f;

							// 回転を考慮して描画領域にフィットさせる
							Matrix matrix			= new Matrix();
							RectF rcSrcBitmap		= new RectF(0.0f, 0.0f, nBmpW, nBmpH);
							// At 90 or 270 degrees the fit uses swapped width and height so the
							// rotated image fills the area.
							if (mLivePreviewAngle == 90
									|| mLivePreviewAngle == 270) {
								rcSrcBitmap.set(0.0f, 0.0f, nBmpH, nBmpW);
							}
							// Example: a 640x480 frame at 90 degrees in a 1080x1920 surface fits
							// 480x640 into it with scale 2.25, so the image is drawn 1080 wide and
							// 1440 tall.
							matrix.setRectToRect(rcSrcBitmap, mBorderRect, Matrix.ScaleToFit.CENTER);
							matrix.postRotate(mLivePreviewAngle + mDrawAngleAdd);

							// 描画領域の中央に配置
							RectF rcc				= new RectF(0.0f, 0.0f, nBmpW, nBmpH);
							matrix.mapRect(rcc);
							// Rotation turns about the origin, so the mapped image is moved to the
							// origin's centre and then to the surface centre, which in the example
							// leaves 240 px above and below.
							matrix.postTranslate(-rcc.centerX(), -rcc.centerY());
							matrix.postTranslate(fBorderW_half, fBorderH_half);

							rcSrcBitmap.set(0.0f, 0.0f, nBmpW, nBmpH);
							mrcDrawImage.set(0.0f, 0.0f, nBmpW, nBmpH);
							// The on-screen rectangle of the image is stored for
							// eventToImagePoint.
							matrix.mapRect(mrcDrawImage);

							Matrix matrixBitmap		= new Matrix(matrix);
							if (bMirrorImage) {
								canvas.save();
								canvas.scale(-1.0f, 1.0f, fBorderW_half, fBorderH_half);
							}
							canvas.drawBitmap(mBitmap, matrixBitmap, null);
							if (bMirrorImage) {
								canvas.restore();
							}

						} catch (OutOfMemoryError e) {
							System.gc();
							e.printStackTrace();
						}
					}
				}
			} finally {
				if (canvas != null
						&& mSurfaceHolder != null) {
					// Always posts a canvas that was locked, even when drawing threw.
					mSurfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
		}


		/**
		 * タッチ位置をカメラの座標系に変換
		 * @return	変換後の座標（画像外の場合は (-1, -1)）
		 */
		PointF eventToImagePoint(MotionEvent event) {
			// Converts a touch into camera coordinates through the drawn image rectangle, undoing
			// rotation and adding the zoom and clip offsets; touches outside the image return (-1,
			// -1).
			PointF retPoint	= new PointF(-1.0f, -1.0f);

			if (mBitmap != null) {
				// Normalises the touch to 0..1 across the drawn image; values outside [0, 1) mean
				// the touch missed it.
				float xx	= (event.getX() - mrcDrawImage.left) / mrcDrawImage.width();
				float yy	= (event.getY() - mrcDrawImage.top) / mrcDrawImage.height();

				if (0.0 <= xx && xx < 1.0
						&& 0.0 <= yy && yy < 1.0) {

					// 回転分の補正
					if (mLivePreviewAngle == 90) {
						// Undoes the 90-degree display rotation: a tap at (0.25, 0.1) becomes
						// (0.1, 0.75).
						float tt	= xx;
						xx			= yy;
						yy			= 1.0f - tt;

					} else if (mLivePreviewAngle == 180) {
						xx			= 1.0f - xx;
						yy			= 1.0f - yy;

					} else if (mLivePreviewAngle == 270) {
						float tt	= xx;
						xx			= 1.0f - yy;
						yy			= tt;
					}

					// 座標系への変換
					if (mrcZoomRect != null
							&& mrcClipRect != null) {
						// With zoom and clip rectangles the position is scaled to the clip size;
						// otherwise to the full coordinate system.
						float clipWidth		= mrcClipRect.width();
						float clipHeight	= mrcClipRect.height();
						xx	*= clipWidth;
						yy	*= clipHeight;
					} else {
						xx	*= mrcCoordinate.width();
						yy	*= mrcCoordinate.height();
					}

					EOSCamera eosCam				= EOSCore.getInstance().getConnectedCamera();
					EOSProperty evfAfModeProperty	= eosCam.getEvfAfMode();
					int nEvfAfModeProperty;
					if (evfAfModeProperty == null) {
						nEvfAfModeProperty	= 0;
					} else {
						nEvfAfModeProperty	= evfAfModeProperty.getData_asInt(0);
					}

					// Except in AF modes 2 and 3, the zoom rectangle is moved so its centre lands
					// on the touch.
					if (nEvfAfModeProperty != 2
							&& nEvfAfModeProperty != 3
							&& mrcZoomRect != null) {
						// ズーム枠の中心をタッチ位置に合わせる
						xx	-= (float)(mrcZoomRect.width() / 2);
						yy	-= (float)(mrcZoomRect.height() / 2);
					}

					if (mrcClipRect != null) {
						xx	+= (float)mrcClipRect.left;
						yy	+= (float)mrcClipRect.top;
					}

					// 座標系の範囲内に収める
					xx	= Math.max(0.0f, Math.min(mrcCoordinate.width() - 1.0f, xx));
					yy	= Math.max(0.0f, Math.min(mrcCoordinate.height() - 1.0f, yy));
					retPoint.set(xx, yy);
				}
			}

			return retPoint;
		}


		/**
		 * シングルタップ／ダブルタップの判定
		 */
		void checkClickEvent(MotionEvent event) {
			if (mBitmap != null) {
				final PointF eventPoint	= eventToImagePoint(event);
				// The low byte is the action without the pointer index.
				int nAction				= event.getAction() & 0xff;

				switch (nAction) {
				case MotionEvent.ACTION_DOWN:
					// A first down starts the sequence; a down in any other state except state 2
					// resets it.
					if (mnMotionEventCount == 0) {
						// 1回目の押下
						aEventRrcord[0]		= new EventRrcord(event.getX(), event.getY(), event.getEventTime());
						mnMotionEventCount	= 1;

					} else if (mnMotionEventCount == 2) {
						// 2回目の押下
						aEventRrcord[2]		= new EventRrcord(event.getX(), event.getY(), event.getEventTime());
						// A second down within scrDPI(36) and 300 ms of the first release makes a
						// double tap.
						if (aEventRrcord[2].isNear(aEventRrcord[1], MyUtilLib.scrDPI(36), 300)) {
							mnMotionEventCount	= 3;
						} else {
							mnMotionEventCount	= 0;
						}

					} else {
						mnMotionEventCount	= 0;
					}
					break;

				case MotionEvent.ACTION_UP:
					// A first release counts as a tap only at zoom 1, within scrDPI(8) and 300 ms
					// of the down.
					if (mnZoom == 1
							&& mnMotionEventCount == 1) {
						// 1回目の解放
						aEventRrcord[1]		= new EventRrcord(event.getX(), event.getY(), event.getEventTime());
						if (aEventRrcord[1].isNear(aEventRrcord[0], MyUtilLib.scrDPI(8), 300)) {
							mnMotionEventCount	= 2;
						} else {
							mnMotionEventCount	= 0;
						}
					}
					break;

				case MotionEvent.ACTION_POINTER_DOWN:
					// A second finger cancels tap detection.
					mnMotionEventCount	= 0;
					break;

				default:
					break;
				}


				switch (mnMotionEventCount) {
				case 2:
					// シングルタップ -- 一定時間内に次の押下がなければ通知
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (mnMotionEventCount == 2) {
								if (eventPoint.x != -1.0f
										&& eventPoint.y != -1.0f) {
									mListener.notify_TouchEvent(1, eventPoint);
								}
							}
							mnMotionEventCount	= 0;
						}
					}, 300);
					break;

				case 3:
					// ダブルタップ
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (eventPoint.x != -1.0f
									&& eventPoint.y != -1.0f) {
								mListener.notify_TouchEvent(2, eventPoint);
							}
						}
					}, 10);
					mnMotionEventCount	= 0;
					break;

				default:
					break;
				}
			}
		}


		@Override
		public boolean onTouchEvent(MotionEvent event) {

			// Every touch is consumed, and each branch first feeds the event to tap detection.
			switch (event.getAction() & 0xff) {
			case MotionEvent.ACTION_DOWN:
				checkClickEvent(event);
				mnMode			= MODE_SINGLE;
				startX			= event.getX();
				startY			= event.getY();
				mDrawAngleAdd	= 0.0f;
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				checkClickEvent(event);
				mnMode			= MODE_NONE;

				if ((event.getAction() & 0xff) == MotionEvent.ACTION_POINTER_UP) {
					// Bits 8-15 of the action hold the index of the pointer that went up; if that
					// was the first finger, the second takes its place and the start point moves
					// to the remaining finger.
					int nIndex	= (event.getAction() & 0xff00) >> 8;
					if (nIndex == first) {
						first	= second;
						second	= -1;
					}
					startX		= event.getX(nIndex == 1 ? 0 : 1);
					startY		= event.getY(nIndex == 1 ? 0 : 1);
				}

				if (mBitmap != null) {
					// 回転操作の確定（90度単位）
					int nAngleAdd	= 0;
					// Only a twist beyond ±3, in the units MyMathVector.getAngle returns, commits
					// a 90-degree step: 270 plus 90 gives 360, which the modulo turns into 0.
					if (mDrawAngleAdd < -3.0) {
						nAngleAdd	= -90;
					} else if (mDrawAngleAdd > 3.0) {
						nAngleAdd	= 90;
					}
					mLivePreviewAngle	= nAngleAdd + mLivePreviewAngle;
					mLivePreviewAngle	= (mLivePreviewAngle + 360) % 360;
				}

				mDrawAngleAdd	= 0.0f;
				fChanged		= true;
				break;

			case MotionEvent.ACTION_MOVE:
				checkClickEvent(event);
				if (mnMode == MODE_SINGLE) {
					startX		= event.getX();
					startY		= event.getY();

				} else if (mnMode == MODE_DOUBLE) {
					// The twist is measured from the stored start point to the second finger,
					// compared with the base vector from the moment it touched.
					MyMathVector nowVector	= new MyMathVector(startX, startY, event.getX(second), event.getY(second));
					mDrawAngleAdd			= nowVector.getAngle(baseVector);
					fChanged				= true;
				}
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				checkClickEvent(event);
				mnMode			= MODE_DOUBLE;
				// Records the index of the second finger and the base vector the twist is measured
				// from.
				second			= (event.getAction() & 0xff00) >> 8;
				baseVector.set(startX, startY, event.getX(second), event.getY(second));
				break;

			default:
				break;
			}

			return true;
		}


		// タッチイベントの記録
		private class EventRrcord {
			long	time;
			float	x;
			float	y;

			private EventRrcord(float ix, float iy, long iTime) {
				set(ix, iy, iTime);
			}

			public void set(float ix, float iy, long iTime) {
				x		= ix;
				y		= iy;
				time	= iTime;
			}

			float getX() {
				return x;
			}

			float getY() {
				return y;
			}

			long getEventTime() {
				return time;
			}

			// 位置・時間が近いかを判定
			boolean isNear(EventRrcord src, float dist, long nearTime) {
				// Distances equal to the limits still count as near, and the time gap is taken in
				// either direction.
				return !(Math.abs(src.getX() - getX()) > dist)
						&& !(Math.abs(src.getY() - getY()) > dist)
						&& Math.abs(src.getEventTime() - getEventTime()) <= nearTime;
			}
		}
	}





	//////////////////////////////////////////////////////////////////////////////////////////////////
	// プロパティ表示・選択コントロール
	//////////////////////////////////////////////////////////////////////////////////////////////////
	private class PropertyControl {
		/**
		 * One entry per shown property: it maps a property ID to its view IDs and holds the value
		 * last fetched from the camera.
		 */
		EOSDispInfo		mDispInfo;
		EOSProperty		mProperty;
		Boolean			mfEnableCamera;
		Integer			mnSelectButton;			// 選択ボタンのID
		Integer			mnSelectCtrl;			// 選択領域のID
		Integer			mnViewCtrl;				// 表示項目のID
		Integer			mnViewIcon;				// アイコンのID
		Integer			mnViewType;				// 表示種類(->PROPERTY_VIEW_XXX)
		Integer			mnPropertyID;			// プロパティID
		Integer			mnPropertyType;			// プロパティ種類(->PROPERTY_AVAILLIST_XXX)

		/**
		 * Starts with no views and no selector; setView and setSelecter fill them after
		 * construction.
		 */
		PropertyControl(int inPropertyID, int inPropertyType) {
			mnPropertyID	= inPropertyID;
			mnPropertyType	= inPropertyType;
			setView(0, 0, 0);
			setSelecter(0, 0);
		}

		void setView(int inViewType, int inViewCtrl, int inViewIcon) {
			mnViewType		= inViewType;
			mnViewCtrl		= inViewCtrl;
			mnViewIcon		= inViewIcon;
		}

		void setSelecter(int inSelectCtrl, int inSelectButton) {
			mnSelectCtrl	= inSelectCtrl;
			mnSelectButton	= inSelectButton;
		}


		/**
		 * カメラからプロパティを取得
		 */
		void update() {
			// Must run before displayControl, which unboxes mfEnableCamera set here.
			EOSCamera eosCam = EOSCore.getInstance().getConnectedCamera();
			mfEnableCamera	= (eosCam != null && eosCam.isConnected()) ? true : false;

			if (mfEnableCamera) {
				// Each known ID reads its own camera property; unknown IDs, like a disconnected
				// camera, leave mProperty null.
				switch (mnPropertyID) {
				case 8:			// バッテリー容量
					mProperty	= eosCam.getBatteryLevelAsEOSProperty();
					break;

				case 1025:		// セルフタイマー
					mProperty	= eosCam.getDriveMode();
					break;

				case 1034:		// 撮影可能枚数
					mProperty	= eosCam.getAvailableShotsAsEOSProperty();
					break;

				case 1536:		// ズーム値
					mProperty	= eosCam.getDCZoom();
					break;

				case 1537:		// ストロボ
					mProperty	= eosCam.getDCStrobe();
					break;

				default:
					mProperty	= null;
					mDispInfo	= null;
					break;
				}

			} else {
				mProperty	= null;
				mDispInfo	= null;
			}
		}


		/**
		 * プロパティ値の表示
		 */
		void displayControl() {
			Boolean mfExistList	= false;
			int nAvailCount		= 0;
			// A property counts only when it was fetched while connected.
			Boolean mfExist		= (mProperty == null) ? false : mfEnableCamera.booleanValue();

			if (mfExist) {
				// Display-only properties need a value; list properties need a nonempty available
				// list.
				if (mnPropertyType.intValue() == PROPERTY_AVAILLIST_NA) {
					if (mProperty.getData() == null) {
						mfExist	= false;
					}

				} else {
					nAvailCount	= mProperty.getAvailListCount(DEF_AVAILLIST_EMPTY);
					mfExistList	= nAvailCount > 0;
					if (!mfExistList) {
						mfExist	= false;
						if (RC4CW.isDEBUG()) {
							RC4CW.putLogCat(String.format(" --- Property#displayControl() - AvailList が空のため表示キャンセル  propID=0x%04x\n", mnPropertyID));
						}
					}
				}
			}


			// Icons and values turn INVISIBLE and keep their space, while selector areas turn
			// GONE.
			if (!mfExist) {
				// 非表示
				if (mnViewIcon.intValue() != 0) {
					findViewById(mnViewIcon).setVisibility(View.INVISIBLE);
				}
				if (mnViewCtrl.intValue() != 0) {
					findViewById(mnViewCtrl).setVisibility(View.INVISIBLE);
				}
				if (mnSelectCtrl.intValue() != 0) {
					findViewById(mnSelectCtrl).setVisibility(View.GONE);
				}

			} else {
				// 表示
				if (mnViewIcon.intValue() != 0) {
					findViewById(mnViewIcon).setVisibility(View.VISIBLE);
				}
				if (mnViewCtrl.intValue() != 0) {
					findViewById(mnViewCtrl).setVisibility(View.VISIBLE);
				}
				if (mnSelectCtrl.intValue() != 0) {
					// A selector area shows only when the property has available values.
					findViewById(mnSelectCtrl).setVisibility(mfExistList.booleanValue() ? View.VISIBLE : View.GONE);
				}

				// The value is read with -1 as fallback; mDispInfo replaces it only when set.
				int nValue	= mProperty.getData_asInt(-1);
				if (mDispInfo != null) {
					nValue	= mDispInfo.getValue();
				}

				int nDispPropertyID;
				if (mProperty != null) {
					nDispPropertyID	= mProperty.getPropertyID();
				} else {
					nDispPropertyID	= mnPropertyID;
				}

				// テキスト表示（撮影可能枚数）
				if ((mnViewType.intValue() & PROPERTY_VIEW_TEXTb) != 0
						&& mnPropertyID.intValue() == 1034) {
					String string	= String.format("[ %d ]", Integer.valueOf(nValue));
					((TextView)findViewById(mnViewCtrl)).setText(string);
				}

				// 画像表示
				if ((mnViewType.intValue() & PROPERTY_VIEW_IMAGEb) != 0) {
					if (mnViewCtrl.intValue() != 0) {
						ImageView imgView	= (ImageView)findViewById(mnViewCtrl);
						int resID			= PropertyTable.getPropertyValueImage(nDispPropertyID, nValue);
						imgView.setImageResource(resID);
					}

					if (mnSelectButton.intValue() != 0) {
						ImageButton imgBtn	= (ImageButton)findViewById(mnSelectButton);
						// The selector button is enabled only with at least two choices, so one
						// value (count 1), or a display-only property (count 0), leaves it
						// disabled.
						boolean bEnable		= (nAvailCount <= 1) ? false : true;		// 選択肢が2個以上で有効
						imgBtn.setEnabled(bEnable);
						int resID			= PropertyTable.getPropertyValueImage4Selector(nDispPropertyID, nValue);
						imgBtn.setImageResource(resID);
					}
				}
			}
		}
	}





	//////////////////////////////////////////////////////////////////////////////////////////////////
	// サムネイル・ギャラリーのアダプタ
	//////////////////////////////////////////////////////////////////////////////////////////////////
	private class ThumbnailGalleryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads mEOSItemList directly, so its size always matches the list.
			return mEOSItemList.size();
		}

		@Override
		public Object getItem(int position) {
			return mEOSItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Cells are squares of scrDPI(48).
			int nWidth	= MyUtilLib.scrDPI(48);
			int nHeight	= nWidth;

			// A recycled view is reused as is; only its bitmap is replaced below.
			if (convertView == null) {
				ImageView imageView	= new ImageView(CaptureActivity.this);
				imageView.setLayoutParams(new Gallery.LayoutParams(nWidth, nHeight));
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setBackgroundColor(Color.argb(208, 0, 0, 0));
				convertView	= imageView;
			}

			if (position >= 0
					&& mEOSItemList.size() > position) {
				EOSItem eosItem	= mEOSItemList.get(position);
				// Can queue a thumbnail download, in which case the cell shows no picture until
				// the thumbnail event refreshes the gallery.
				Bitmap bmpThumb	= eosItem2ThumbBitmap(eosItem);
				// A new cell bitmap is created on every call.
				Bitmap bmpBack	= Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);

				if (bmpBack != null) {
					Canvas canvas	= new Canvas(bmpBack);
					canvas.drawColor(Color.argb(0, 0, 0, 0));

					// 選択中の項目は枠を描画
					if (mnDispThumbnaile == DISP_SELECTED_PICTURE
							&& position == mnSelectItemIndex) {
						canvas.drawColor(Color.argb(0, 0, 0, 0));
						Paint paint	= new Paint();
						paint.setStyle(Paint.Style.STROKE);
						paint.setStrokeWidth(4.0f);
						paint.setColor(Color.rgb(255, 150, 0));
						Rect rcBack	= new Rect(0, 0, nWidth, nHeight);
						canvas.drawRect(rcBack, paint);
					}

					// サムネイル画像の描画
					if (bmpThumb != null) {
						Matrix matrix	= new Matrix();
						RectF rcBack	= new RectF(0.0f, 0.0f, nWidth, nHeight);
						// The thumbnail is fitted 2 px inside the cell, keeping its aspect ratio.
						rcBack.inset(2.0f, 2.0f);
						RectF rcBitmap	= new RectF(0.0f, 0.0f, bmpThumb.getWidth(), bmpThumb.getHeight());
						matrix.setRectToRect(rcBitmap, rcBack, Matrix.ScaleToFit.CENTER);
						canvas.drawBitmap(bmpThumb, matrix, null);
					}

					((ImageView)convertView).setImageBitmap(bmpBack);
				}
			}

			// Positions outside the list return the view with whatever bitmap it had.
			return convertView;
		}
	}



}
