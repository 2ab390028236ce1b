package jp.co.fenrovex.ic.camcomapp.cw.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraStatusType;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataManager;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataType;
import jp.co.fenrovex.ic.camcomapp.cw.data.PushImageObject;
import jp.co.fenrovex.ic.camcomapp.cw.function.SharingFunction;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PushEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PushReceptionListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PushStartEndListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ReceptionThumbnailData;
import jp.co.fenrovex.ic.camcomapp.cw.listener.ViewEventListener;
import jp.co.fenrovex.ic.camcomapp.cw.service.ImageLinkUtil;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestCommand;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.DialogManager;
import jp.co.fenrovex.ic.camcomapp.cw.util.ImageOverView;

/**
 * A class of the single of push images activity.
 */
public class PushSingleImageActivity extends BaseActivity implements
		PushStartEndListener, PushReceptionListener, ViewEventListener {

	/** Debug mode */
	private static boolean DEBUG = CmnUtil.getLogStatus();

	/** Log tag */
	private static String TAG = "PushSingleImageActivity";

	/** "Previous" button */
	private ImageButton btnPrevious;
	/** "Next" button */
	private ImageButton btnNext;

	/** The progress bar view */
	private ProgressBar progress;
	/** The drawing part of the active image */
	private ImageView imgPicture;

	/** The drawing part of the active image overlay */
	private ImageOverView imageOverView;

	/** "Home button" pressed state */
	private static boolean homeFlg = false;
	/** Return status used Push end */
	private static boolean backPushEndFlg = false;

	/** Full-screen display state */
	private boolean fullScreenFlag = false;

	/** Displayed index */
	private static int previewPosition = 0;

	/** DataManager */
	private static DataManager dataManager;

	/** The Push target images path list(smallsize) */
	private static ArrayList<String> pushThumpathList;
	/** The Push target images path list(largesize) */
	public static ArrayList<String> pushLargepathList;
	/** The Push target images path list(object) */
	private static ArrayList<String> pushObjpathList;

	/** Touch-down position (horizontal direction)*/
	private float down_x = 0;
	/** Touch-down position (vertical direction)*/
	private float down_y = 0;
	/** Threshold value */
	private static final int EFFECTIVELY_DISTANCE = 50;

	/** Camera Info */
	private static CameraInfo cameraInfo = CameraInfo.getInstance();

	/** Handler for push */
	private final Handler handlerPush = new Handler();

	/** The instance of Dialog Manager */
	private DialogManager mShareDlg = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (DEBUG) {
			Log.v(TAG, "onCreate");
		}

		CmnUtil.setApplicationContext(getApplicationContext());
		// Without a running camera status or a last status, only the splash screen is shown; no
		// layout is set and the view fields stay null.
		if ((cameraInfo.getStatus() != CameraStatusType.RUN) && (CameraInfo.getLastStatus() == CameraInfo.CameraStatus.NONE)) {
			if (DEBUG) {
				Log.i(TAG, "onCreate() not run camera status");
			}
			// Camera start-up screen is displayed.
			SplashActivity.showSplashActivity(this, SplashActivity.SurfaceType.SPLASH_VIEW);
		} else {
			// App foreground transition
			CmnUtil.setAppStatus(true);

			// The screen initialization
			setContentView(R.layout.push_singleimage);

			// Obtain display part 
			btnPrevious = (ImageButton) findViewById(R.id.btn_previous);
			btnNext = (ImageButton) findViewById(R.id.btn_next);
			progress = (ProgressBar) findViewById(R.id.prg_wait);
			imgPicture = (ImageView) findViewById(R.id.img_picture);

			imageOverView = (ImageOverView) findViewById(R.id.img_picture_over);
			imageOverView.setListener(this);

			try {
				dataManager = DataManager.getInstance();

				pushThumpathList = dataManager.pushThumpathList;
				pushLargepathList = dataManager.pushLargepathList;
				pushObjpathList = dataManager.pushObjpathList;

				/** Display changes in full-screen */
				imageOverView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							down_x = event.getX();
							down_y = event.getY();
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							float w_x = Math.abs(event.getX() - down_x);
							float w_y = Math.abs(event.getY() - down_y);
							// A touch counts as a tap only if it moved less than 50 px on both
							// axes; only a tap toggles full screen.
							if ((w_x < EFFECTIVELY_DISTANCE)
									&& (w_y < EFFECTIVELY_DISTANCE)) {
								/** Change of screen-view */
								changeScreenMode(v);
							}
						}
						// Returning false leaves the event unconsumed for the view's own handling.
						return false;
					}
				});
				// The record media check
				if (CmnUtil.getAppStatus() && !CmnUtil.getDuringPush()) {
					if (!CmnUtil.getNoStorage() && !CmnUtil.getNoSave()) {
						CmnUtil.showSaveEnd(this, false, false, true, CmnUtil.SaveResultStatus.SUCCESS);
					} else {
						CmnUtil.resetSaveCount();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (DEBUG) {
					Log.e(TAG,
							"onCreate exception message="
									+ e.getLocalizedMessage());
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (imageOverView != null) {
			imageOverView.setListener(null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (DEBUG) {
			Log.v(TAG, "onResume");
		}

		// Settings of visibility corresponding to the profile
		if (CameraInfo.getLastStatus() != CameraInfo.CameraStatus.NONE) {
			setVisibilityForNFCSingleTouchPushMode(
					false,
					(TextView)findViewById(R.id.topbar_pos_text),
					(ImageButton)findViewById(R.id.push_singleimage_multithumbnail_button),
					btnPrevious,
					btnNext
			);
		} else {
			setVisibilityForNFCSingleTouchPushMode(
					true,
					(TextView)findViewById(R.id.topbar_pos_text),
					(ImageButton)findViewById(R.id.push_singleimage_multithumbnail_button),
					btnPrevious,
					btnNext
			);
		}

		// If saving became impossible, the camera is reported as gone and the screen is not
		// rebuilt.
		if (CmnUtil.getNoSaveChange()) {
			if (DEBUG) {
				Log.i(TAG, "onResume() no save change");
			}
			ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
		} else if (!CmnUtil.getAppStatus() && (CmnUtil.getDuringPush() || backPushEndFlg)) {
			// When Push is being performed.
			if (DEBUG) {
				Log.i(TAG, "onResume() during push");
			}
			showPushReceptionActivity();
		} else {
			CmnUtil.setContext(this);
			CmnUtil.setSettingStatus(false);
			
			// App foreground transition
			homeFlg = false;
			try {
				// Restore the state before "Home button"
				if ((cameraInfo.getStatus() == CameraStatusType.RUN) || (CameraInfo.getLastStatus() != CameraInfo.CameraStatus.NONE)) {
					CmnUtil.setAppStatus(true);
				}

				PushEventNotifier.getInstance().setPushReceptionListener(this);
				PushEventNotifier.getInstance().setPushStartEndListener(this);

				// This reloads the image released in onPause. previewPosition is static, so the
				// index survives the activity being recreated.
				previewPicture(previewPosition);

				// The record media check
				if (CmnUtil.getNoStorage()) {
					CmnUtil.setNoStorage(false);
					CmnUtil.resetSaveCount();
					CmnUtil.showMessage(this,
							R.string.Message_UIAlert_NoStorage, true, false);
				} else if (CmnUtil.getNoSave()) {
					CmnUtil.resetSaveCount();
					CmnUtil.showMessage(this,
							R.string.Message_UIAlert_SaveImageFailedAll, true, true);
				}
				// The flag is cleared just above, so the check below only fires if it is set again
				// after that point, for example during existsAllDirectory.
				CmnUtil.setNoSaveChange(false);
				CmnUtil.existsAllDirectory();

				if (CmnUtil.getNoSaveChange()) {
					if (DEBUG) {
						Log.i(TAG, "onResume() no save change");
					}
					ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (DEBUG) {
					Log.e(TAG,
							"onResume exception message="
									+ e.getLocalizedMessage());
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (DEBUG) {
			Log.v(TAG, "onPause() homeFlg=" + homeFlg);
		}
		// This is cleared on every pause, so a push that ended in the background only redirects on
		// the very next onResume.
		backPushEndFlg = false;
		if (homeFlg) {
			// App background transition
			CmnUtil.setAppStatus(false);
		}
		// The displayed bitmap is recycled on every pause to free memory, and onResume decodes it
		// again through previewPicture.
		clearPreviewPicture();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (DEBUG) {
			Log.v(TAG, "onSaveInstanceState");
		}

		// "Home button" pressed
		homeFlg = true;
		// App background transition
		CmnUtil.setAppStatus(false);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Key events are consumed by default, and only the paths that reset this pass them on.
		boolean result = true;

		if ((event.getKeyCode() == KeyEvent.KEYCODE_MENU)
				&& (event.getAction() == KeyEvent.ACTION_UP)) {
			View view = findViewById(R.id.menuBarHolder);
			if (view.getVisibility() == View.VISIBLE) {
				closeMenuBar(R.id.bottomber, fullScreenFlag);
			} else {
				openMenuBar(R.id.bottomber);
			}
		} else if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_UP)) {
			View view = findViewById(R.id.menuBarHolder);
			if (view.getVisibility() == View.VISIBLE) {
				// Close the menu
				closeMenuBar(R.id.bottomber, fullScreenFlag);
			} else {
				// Displays the waiting screen
				showPushWaitActivity(null);
				// Releases the return key in order to stay between devices.
				result = false;
			}
		} else if (((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS)
				&& (event.getKeyCode() == KeyEvent.KEYCODE_MENU)
				|| (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
			// Consume long-press menu key and search key
		} else {
			// Long-press menu events and every search key event (&& binds before ||) are swallowed
			// by the empty branch above. All other keys get default handling.
			result = super.dispatchKeyEvent(event);
		}

		return result;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The display size changes with orientation, so the image fit is recomputed.
		super.onConfigurationChanged(newConfig);
		// Image size adjustment
		adjustImageViewSize();
	}

	@Override
	protected boolean isPushKeepActivity() {
		return true;
	}

	// Push reception of notice(PushStartEndListener)
	@Override
	public void pushStart() {
		if (DEBUG) {
			Log.v(TAG, "pushStart");
		}
		try {
			// When the camera is off
			if (CmnUtil.getBlockCameraStatus()){
				if (DEBUG) {
					Log.i(TAG, "block push !!");
				}
			} else {
				// Push during flag
				CmnUtil.setDuringPush(true);
				// Set no save flg 
				CmnUtil.setNoSaveChange(false);
				// Store initialization
				CmnUtil.resetSaveCount();
                // This stores the height that adjustImageViewSize subtracts outside full screen.
                CmnUtil.setStatusBarHeight(this);
				if (CmnUtil.getAppStatus()) {
					// Foreground transition
					showPushReceptionActivity();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (DEBUG) {
				Log.e(TAG,
						"pushStart exception message="
								+ e.getLocalizedMessage());
			}
		}
	}

	// Push reception of notice(PushStartEndListener)
	@Override
	public void pushEnd(int total, int index, boolean endFlag) {
		if (DEBUG) {
			Log.v(TAG, "pushEnd(Total:" + total + ", Index:" + index
					+ ", EndFlag:" + endFlag + ")");
		}
		try {
			// pushEnd acts only once per push, since it clears the during-push flag.
			if (!CmnUtil.getDuringPush()) {
				// When not designated during push
				if (DEBUG) {
					Log.i(TAG, "duringPush==false !!");
				}
			} else {
				CmnUtil.setDuringPush(false);
				if (CmnUtil.getAppStatus()) {
					// Store initialization
					CmnUtil.resetSaveCount();
					backPushEndFlg = false;
				} else {
					// The storage results when the background
					if (endFlag) {
						// The result notice is posted through handlerPush, which is bound to the
						// main looper because the activity is created on the main thread.
						handlerPush.post(new Runnable() {
							@Override
							public void run() {
								CmnUtil.showSaveEnd(
										PushSingleImageActivity.this, false,
										false, true, CmnUtil.SaveResultStatus.SUCCESS);
							}
						});
					} else {
						// Store initialization
						CmnUtil.resetSaveCount();
					}
					// This makes the next onResume open the reception screen.
					backPushEndFlg = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (DEBUG) {
				Log.e(TAG,
						"pushEnd exception message=" + e.getLocalizedMessage());
			}
		}
	}

	// Push reception of notice(PushStartEndListener)
	@Override
	public void receptionThumbnail(int number, int index,
			ReceptionThumbnailData thumbnailData, String path) {
		if (DEBUG) {
			Log.v(TAG, "receptionThumbnail(number:" + number + ", index:"
					+ index + ", type:" + thumbnailData.getType()
					+ ", originalWidth:" + thumbnailData.getOriginalWidth()
					+ ", originailHeight:" + thumbnailData.getOriginalHeight()
					+ ", geotag:" + thumbnailData.isGeotag()
					+ ", captureTime:" + thumbnailData.getCaptureTime()
					+ ", path:" + path + ")");
		}
		try {
			if (!CmnUtil.getDuringPush()) {
				// When not designated during push
				if (DEBUG) {
					Log.i(TAG, "duringPush==false !!");
				}
			} else {
				boolean success = true;
				// A null or empty path counts as a failed save.
				if ((path == null) || (path.equals(""))) {
					success = false;
				}

				// Movie types
				boolean isMovie = false;
				// Types 2 and 128 are counted as movies for the error totals.
				if ((thumbnailData.getType() == 2)
						|| (thumbnailData.getType() == 128)) {
					isMovie = true;
				}

				// The settings number of storage
				CmnUtil.setTotalSaveCount(number);
				// Image storage error
				CmnUtil.updateErrorSaveCount(success, isMovie);
				// Store Name storage completed
				CmnUtil.setPushPath(path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (DEBUG) {
				Log.e(TAG,
						"receptionThumbnail exception message="
								+ e.getLocalizedMessage());
			}
		}
	}

	// Push reception of notice(PushStartEndListener)
	@Override
	public void receptionOriginal(int number, int index, int total,
			int progress, boolean preparing, String path) {
		if (DEBUG) {
			Log.v(TAG, "receptionOriginal(number:" + number + ", index:"
					+ index + ", total:" + total + ", progress:" + progress
					+ ", path:" + path + ")");
		}
		try {
			if (!CmnUtil.getDuringPush()) {
				// When not designated during push
				if (DEBUG) {
					Log.i(TAG, "duringPush==false !!");
				}
			} else {
				CmnUtil.setPushIndex(index);
				CmnUtil.setPushProgress(progress);
				CmnUtil.setTotalSaveCount(number);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (DEBUG) {
				Log.e(TAG,
						"receptionOriginal exception message="
								+ e.getLocalizedMessage());
			}
		}

	}

	// Push reception of notice(PushStartEndListener)
	@Override
	public void receptionTotalCount(int number, int index) {
		if (DEBUG) {
			Log.v(TAG, "receptionTotalCount(number:" + number + ", index:"
					+ index + ")");
		}
		try {
			if (!CmnUtil.getDuringPush()) {
				// When not designated during push
				if (DEBUG) {
					Log.i(TAG, "duringPush==false !!");
				}
			} else {
				// Store initialization
				CmnUtil.setPushIndex(0);
				CmnUtil.setPushProgress(0);
				CmnUtil.resetSaveCount();
				CmnUtil.setTotalSaveCount(number);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (DEBUG) {
				Log.e(TAG,
						"receptionTotalCount exception message="
								+ e.getLocalizedMessage());
			}
		}
	}

	@Override
	public void connect() {
		if (DEBUG) {
			Log.v(TAG, "connect");
		}
	}

	@Override
	public void disconnect() {
		// Listeners are only dropped when there is no last camera status; otherwise the screen
		// keeps receiving push events.
		if (CameraInfo.getLastStatus() == CameraInfo.CameraStatus.NONE) {
			super.disconnect();
			if (DEBUG) {
				Log.v(TAG, "disconnect");
			}
			try {
				CmnUtil.resetSaveCount();
				PushEventNotifier.getInstance().removePushReceptionListener();
				PushEventNotifier.getInstance().removePushStartEndListener();
			} catch (Exception e) {
				e.printStackTrace();
				if (DEBUG) {
					Log.e(TAG,
							"disconnect exception message="
									+ e.getLocalizedMessage());
				}
			}
		}
	}

	@Override
	public void noticeDisconnect() {
		if (DEBUG) {
			Log.v(TAG, "noticeDisconnect");
		}
		// Only the splash screen is reopened when the app is in the foreground, but the activity
		// finishes either way.
		if (CameraInfo.getLastStatus() == CameraInfo.CameraStatus.NONE) {
			// Camera start-up screen is displayed.
			if (CmnUtil.getAppStatus()) {
				SplashActivity.showSplashActivity(this, SplashActivity.SurfaceType.SEARCH_VIEW);
			}
			finish();
		}
	}

	@Override
	protected View updateMenuBar(ViewGroup holder) {
		View bottom = makeMenuBar(holder, R.layout.parts_bottom_menubar_share);
		// Resize image button
		Button share = (Button) findViewById(R.id.share_actionbutton);
		int px = (int) getResources().getDimension(R.dimen.menuBarButtonImageHeight);
		resizeActionButtonImage(share, px, px);
		return bottom;
	}

	@Override
	protected void updateMenuBarButtonStatus() {
		// Share buttons
		Button shareActionButton = (Button) findViewById(R.id.share_actionbutton);

		// Image information
		PushImageObject pushObj = dataManager.pushImageList.get(previewPosition);

		// File existence check
		boolean result = CmnUtil.existsFile(pushObjpathList.get(previewPosition));
		// Broken images check
		if("Push Image Broken".equals(
				dataManager.pushLargepathList.get(previewPosition))){
			result = false;
		}

		// Whether Sharing
		if (shareActionButton != null) {
			setEnabledForMenuBarButton(
					result &&
					pushObj.getDataType() != DataType.MOVIE_DATA,
					shareActionButton,
					R.id.share_actionbutton_frame
					);
		 }
	}

	// ViewEventListener
	@Override
	public void viewDrawnNotify(View view) {
	}

	/**
	 * 
	 * Set the image display position.
	 * @param previewPosition Image number
	 * 
	 */
	public static void setPreviewPosition(int previewPosition) {
		if (DEBUG) {
			Log.v(TAG, "setPreviewPosition(previewPosition:" + previewPosition
					+ ")");
		}
		// The new index takes effect on the next previewPicture call, normally from onResume.
		PushSingleImageActivity.previewPosition = previewPosition;
	}

	/**
	 * Full-screen display changes in 
	 * @param view View
	 */
	public void changeScreenMode(View view) {
		if (DEBUG) {
			Log.v(TAG, "changeScreenMode() fullScreenFlag=" + fullScreenFlag);
		}
		try {
			if (fullScreenFlag) {
				// Release full screen mode
				fullScreenFlag = false;
				// The top bar is toggled together with the window flag. The image is resized after
				// it because the usable height depends on full screen.
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				findViewById(R.id.topber).setVisibility(View.VISIBLE);
				closeMenuBar(R.id.bottomber, fullScreenFlag);
			} else {
				// Changes full screen mode
				fullScreenFlag = true;
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				findViewById(R.id.topber).setVisibility(View.INVISIBLE);
				closeMenuBar(R.id.bottomber, fullScreenFlag);
			}

			// Image size adjustment
			adjustImageViewSize();
		} catch (Exception e) {
			e.printStackTrace();
			if (DEBUG) {
				Log.e(TAG,
						"changeScreenMode exception message="
								+ e.getLocalizedMessage());
			}
		}
	}
	
	/** 
	 * The number display of the object image 
	 * 
	 * @param index Number of images
	 */
	private void setShowThumPos(int index) {
		if (DEBUG) {
			Log.v(TAG, "setShowThumPos(index:" + index + ")");
		}
		// The counter is 1-based. The clamps keep it at least "1" and never let the total fall
		// below the position, so index -1 shows "1 / n" and never "5 / 3".
		int pos = index + 1;
		int count = pushThumpathList.size();
		
		if (pos <= 0) {
			pos = 1;
		}
		if (count < pos) {
			count = pos;
		}
				
		String text = Integer.toString(pos) + " / " + Integer.toString(count);

		TextView view = (TextView) findViewById(R.id.topbar_pos_text);
		view.setText(text);
		
		// If you short measurement of top bar, it shift the position of the text box.
		handlerPush.postDelayed(new Runnable() {
			@Override
			public void run() {
				WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
				@SuppressWarnings("deprecation")
				float barWidth = wm.getDefaultDisplay().getWidth();
				Button closeButton = (Button)findViewById(R.id.push_close_button);
				float buttonWidth = closeButton.getWidth();
				TextView text = (TextView)findViewById(R.id.topbar_pos_text);
				float textWidth = text.getWidth();
				View imageView = findViewById(R.id.push_singleimage_multithumbnail_button);
				float imageWidth = imageView.getWidth() + 15;
				// This is half of the bar left over beside the centred text: the most the close
				// button can take without overlapping it. The 15 above pads the thumbnail button
				// width.
				float buttonLimitWidth = (barWidth - textWidth) / 2;	// buttonWidth 最大サイズ				
				int leftMargin = 0;
				if(buttonLimitWidth < buttonWidth ){
					// The text is pushed right by the button's overflow plus 10. Example: bar 720,
					// text 120 gives a limit of 300, and a 340 wide button gives a margin of 50.
					leftMargin = (int)((buttonWidth - buttonLimitWidth) + 10);
					if(buttonWidth + textWidth + imageWidth > barWidth){
						// If button, text and thumbnail button together exceed the bar, the close
						// button is shrunk to the rest minus 10. Example: bar 480, text 100, image
						// 75, button 330 gives a new width of 295, a limit of 190 and a margin of
						// 115.
						int newButtonWidth = (int)(barWidth - textWidth - imageWidth) - 10;
						closeButton.setWidth(newButtonWidth);
						leftMargin = (int)((newButtonWidth - buttonLimitWidth) + 10);
					}
				}
				FrameLayout.LayoutParams params =
						new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.WRAP_CONTENT, 
								FrameLayout.LayoutParams.WRAP_CONTENT, 
								Gravity.CENTER
								);
				params.leftMargin = leftMargin;
				text.setLayoutParams( params );
			}
		},5);
	}

	/** 
	 * Delete the display image from ImageView. 
	 */
	private void clearPreviewPicture() {
		if (imgPicture != null) {
			Drawable drawable = imgPicture.getDrawable();
			if (drawable != null) {
				// The cast relies on the drawable coming from setImageBitmap, which wraps it in a
				// BitmapDrawable. The drawable is detached after recycling so the view never draws
				// a recycled bitmap.
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				if (bitmap != null) {
					bitmap.recycle();
				}
				imgPicture.setImageDrawable(null);
			}
		}
	}

	/**
	 * Preview of the Push image <br>
	 * <br>
	 * Shows the broken image when the file cannot be decoded.
	 * 
	 * @param pos Index number
	 * 
	 */
	private void previewPicture(int pos) {
		if (DEBUG) {
			Log.v(TAG, "previewPicture(pos:" + pos + ")");
		}

		// The refresh in the button state
		enabledButtonState();

		// Image information
		PushImageObject pushObj = dataManager.pushImageList.get(pos);

		// Start a progress bar of
		progress.setVisibility(View.VISIBLE);

		// Load the bitmap
		Bitmap bmp = BitmapFactory.decodeFile(pushLargepathList.get(pos));

		// Release the display images
		clearPreviewPicture();

		if (bmp != null) {
			// Display preview images
			imgPicture.setImageBitmap(bmp);

			//  Calculated Overlay flag
			int overViewFlg = 0;
			setShowThumPos(pos);

			int dataType =pushObj.getDataType();
			// Geotag
			if (pushObj.isGeotag()) {
				// Overlay bits: LOCATION for a geotag, RAW, MOVIE for the type mark and RESOLUTION
				// for a movie. Example: a geotagged item of type 128 gives 4|1|8 = 13.
				overViewFlg |= ImageOverView.OverViewFlg.LOCATION;
			}
			// Captured date and time
			if (dataType == DataType.CR2_DATA
					|| dataType == DataType.CRW_DATA) {
				overViewFlg |= ImageOverView.OverViewFlg.RAW;
			}
			// Image type overlay
			if (dataType == DataType.MOVIE_DATA
					|| dataType == DataType.AVI_DATA
					|| dataType == DataType.MOVTHM_DATA
					|| dataType == DataType.MP4_DATA) {
				overViewFlg |= ImageOverView.OverViewFlg.MOVIE;
				// (Movie)
				if (dataType == DataType.MOVIE_DATA
						|| dataType == DataType.MP4_DATA) {
					overViewFlg |= ImageOverView.OverViewFlg.RESOLUTION;
				}
			}
			imageOverView.invalidateOver(bmp.getWidth(), bmp.getHeight(),
					pushObj.getOriginalWidth(), pushObj.getOriginalHeight(),
					pushObj.getCaptureTime(), overViewFlg);

			// adjustment of the display position
			adjustImageViewSize();

			// Close the progress bar
			progress.setVisibility(View.INVISIBLE);

			// Refresh in the button state
			refreshButtonState();
		} else {
			// whether the image file does not exist
			Bitmap brokenBmp = CmnUtil.getResourcesBitmap(getResources(), R.drawable.acwcm_14, true);

			// Images preview
			imgPicture.setImageBitmap(brokenBmp);

			//  Calculated Overlay flag
			int overViewFlg = 0;
			// Image number
			setShowThumPos(pos);
			// Overlay
			imageOverView.invalidateOver(
					brokenBmp.getWidth(),
					brokenBmp.getHeight(),
					brokenBmp.getWidth(), 
					brokenBmp.getHeight(),
					-1.0, 
					overViewFlg);

			// adjustment of the display position
			adjustImageViewSize();

			// Close the progress bar
			progress.setVisibility(View.INVISIBLE);

			// Refresh in the button state
			refreshButtonState();
		}
	}

	/**
	 * Image dimensions adjustment 
	 */
	@SuppressWarnings("deprecation")
	private void adjustImageViewSize() {
		Drawable img = imgPicture.getDrawable();
		if (img == null) {
			return;
		}

		int imgWidth = img.getMinimumWidth();
		int imgHeight = img.getMinimumHeight();
		// Both sizes are used as divisors below, so a zero size leaves the current layout
		// untouched.
		if ((imgWidth == 0) || (imgHeight == 0)) {
			return;
		}

		// Obtain size of the screen
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display dp = wm.getDefaultDisplay();
		int baseWidth = dp.getWidth();
		int baseHeight = dp.getHeight();

		// No display full screen Otherwise, reduce the status bar.
		if (!fullScreenFlag) {
			int statusBarHeight = CmnUtil.getStatusBarHeight();
			baseHeight -= statusBarHeight;
		}

		// A zero screen size also leaves the previous layout in place.
		if ((baseWidth == 0) || (baseHeight == 0)) {
			return;
		}

		int dispWidth;
		int dispHeight;
		DropShadowView.Mode mode = DropShadowView.Mode.ALL;
		// Cross-multiplying compares the two aspect ratios without a division. If the image is
		// relatively wider than the screen, it is fitted to the width, otherwise to the height.
		// Example: screen 1080x1920 and image 4000x3000 gives 1080*3000 = 3,240,000 < 1920*4000 =
		// 7,680,000, so case 1 gives 1080x810.
		if (baseWidth * imgHeight < baseHeight * imgWidth) {
			// case 1.
			dispWidth = baseWidth;
			// Multiplying before dividing keeps integer precision, and the result truncates.
			// imgWidth is a divisor here, which is why zero sizes return early above.
			dispHeight = dispWidth * imgHeight / imgWidth;
			mode = DropShadowView.Mode.VERTICAL;
		} else {
			// case 2.
			dispHeight = baseHeight;
			dispWidth = dispHeight * imgWidth / imgHeight;
			mode = DropShadowView.Mode.HORIZONTAL;
		}

		FrameLayout.LayoutParams imageLayout = new FrameLayout.LayoutParams(
				dispWidth, dispHeight, Gravity.CENTER);
		imgPicture.setLayoutParams(imageLayout);

		Resources res = getResources();
		int dropRadius = res
				.getDimensionPixelSize(R.dimen.dropShadow);
		int dropColor = res.getColor(R.color.PushSingleDropShadow);
		DropShadowView dropShadowView = (DropShadowView) findViewById(R.id.img_drop_shadow);
		dropShadowView.setShadow(dropRadius, dropColor);
		dropShadowView.setMode(mode);
		
		// The shadow view is larger than the image by dropRadius on every side. With a radius of 8
		// and an 1080x810 image, it is 1096x826, centred under the image.
		FrameLayout.LayoutParams dropLayout = new FrameLayout.LayoutParams(
				dispWidth + (dropRadius * 2), dispHeight + (dropRadius * 2),
				Gravity.CENTER);
		dropShadowView.setLayoutParams(dropLayout);
	}

	/**
	 * Display the previous image
	 * 
	 * @param view View
	 */
	public void showPreviousPicture(View view) {
		if (DEBUG) {
			Log.v(TAG, "showPreviousPicture");
		}

		// This clamps at the first image.
		if (previewPosition <= 0) {
			previewPosition = 0;
		} else {
			previewPosition--;
		}

		previewPicture(previewPosition);
	}

	/**
	 * Display the next image
	 * 
	 * @param view View
	 */
	public void showNextPicture(View view) {
		if (DEBUG) {
			Log.v(TAG, "showNextPicture");
		}

		// This clamps at the last image index.
		if (previewPosition >= (pushThumpathList.size() - 1)) {
			previewPosition = pushThumpathList.size() - 1;
		} else {
			previewPosition++;
		}

		previewPicture(previewPosition);
	}

	/**
	 * Button state of the invalid
	 */
	private void enabledButtonState() {
		// "Previous" button
		btnPrevious.setEnabled(false);
		// "Next" button
		btnNext.setEnabled(false);
	}

	/**
	 * Refresh button state
	 */
	private void refreshButtonState() {
		// With one image or fewer, both buttons are disabled. Otherwise the button pointing past
		// either end is disabled.
		if (pushThumpathList.size() <= 1) {
			// Only one
			// "Previous" button
			btnPrevious.setEnabled(false);
			// "Next" button
			btnNext.setEnabled(false);
		} else if (previewPosition == 0) {
			// The first
			// "Previous" button
			btnPrevious.setEnabled(false);
			// "Next" button
			btnNext.setEnabled(true);
		} else if (previewPosition == (pushThumpathList.size() - 1)) {
			// Last
			// "Previous" button
			btnPrevious.setEnabled(true);
			// "Next" button
			btnNext.setEnabled(false);
		} else {
			// Other than that
			// "Previous" button
			btnPrevious.setEnabled(true);
			// "Next" button
			btnNext.setEnabled(true);
		}
	}

	/**
	 * Show waiting screen
	 * 
	 * @param view View
	 */
	public void showPushWaitActivity(View view) {
		if (DEBUG) {
			Log.v(TAG, "showPushWaitActivity");
		}
		// The value 3 is passed as the splash display type for the waiting screen.
		SplashActivity.showSplashActivity(this, SplashActivity.SurfaceType.CONNECTED_VIEW);
	}

	/**
	 * Show multi image activity
	 * 
	 * @param view View
	 */
	public void showPushMultiImageActivity(View view) {
		if (DEBUG) {
			Log.v(TAG, "showPushMultiImageActivity");
		}

		Intent intent = new Intent(this, PushMultiImageActivity.class);

		// The current index is handed to the thumbnail screen, and this one finishes so only one
		// of them is kept.
		intent.putExtra("EXTRA_DISPLAYEDINDEX", previewPosition);
		startActivity(intent);
		finish();
	}

	/**
	 * Show the reception activity.
	 */
	private void showPushReceptionActivity() {
		Intent intent = new Intent(this, PushReceptionActivity.class);
		startActivity(intent);
		finish();
	}

    /**
     * Called when the share button is pressed.
     * @param view View
     */
    @Override
    public void onShareClicked(View view){
		final Activity activity = this;
		mShareDlg = new DialogManager(new DialogManager.DialogListener() {
			@Override
			public void onOpenDialog() {
			}

			@Override
			public boolean onCloseDialog(DialogManager.DialogResult result) {
				if (result == DialogManager.DialogResult.OK) {
					// The index is read when OK is pressed, not when the dialog opens.
					if (SharingFunction.shareFile(activity, cameraInfo, dataManager.pushImageList.get(previewPosition).getRegisteredUri(), dataManager.pushImageList.get(previewPosition).getDataType())) {
						SharingFunction.disconnectEasyAPConnectionForSharing(cameraInfo, false, PushSingleImageActivity.this);
					}
					closeMenuBar(R.id.bottomber, fullScreenFlag);
				}
				return true;}});

		String message = getString(R.string.Message_UIAlert_PrivacyPolicy);
		message += "\n\n" + getString(R.string.Message_UIAlert_PacketComm_Android_3G);
		int negativeButtonId = R.string.Common_AnyCtrl_Cancel;
		mShareDlg.create(this, null, null, message, R.string.Common_AnyCtrl_OK, negativeButtonId, true);
    }

	/**
	 * Get request source type
	 * @return PUSHSINGLE
	 */
	@Override
	public RequestCommand.RequestSrcType getRequestSrcType() {
		return RequestCommand.RequestSrcType.PUSHSINGLE;
	}

	/**
	 * Settings of visibility.
	 * @param bVisibility
	 * @param imagecountText
	 * @param thumbButton
	 * @param btnPrevious
	 * @param btnNext
	 */
	private void setVisibilityForNFCSingleTouchPushMode(
		boolean bVisibility,
		TextView imagecountText,
		ImageButton thumbButton,
		ImageButton btnPrevious,
		ImageButton btnNext
	) {
		// The counter and the navigation buttons are hidden only when no override is asked, the
		// last status is SINGLE and exactly one image was pushed.
		if( bVisibility ||
			CameraInfo.getLastStatus() != CameraInfo.CameraStatus.SINGLE ||
			pushThumpathList.size() != 1
		) {
			imagecountText.setVisibility(View.VISIBLE);
			thumbButton.setVisibility(View.VISIBLE);
			btnPrevious.setVisibility(View.VISIBLE);
			btnNext.setVisibility(View.VISIBLE);
		} else {
			imagecountText.setVisibility(View.INVISIBLE);
			thumbButton.setVisibility(View.INVISIBLE);
			btnPrevious.setVisibility(View.INVISIBLE);
			btnNext.setVisibility(View.INVISIBLE);
		}
	}
}
