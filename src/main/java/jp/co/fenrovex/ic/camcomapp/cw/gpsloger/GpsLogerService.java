/*
 * Records the device's position into numbered NMEA log files while running as an Android service.
 * onStartCommand reads a movement distance and a GPS request flag from the intent, then the inner
 * GpsLocationManager registers one-shot and continuous listeners for the GPS and network
 * providers. Every accepted fix goes through updateLocation, which picks or opens a .LOG file, and
 * writeNmeaFormat, which appends a GPGGA and a GPRMC sentence. A battery receiver ends logging or
 * raises an event once charge falls to 10% or below, and any message sent to the Messenger closes
 * the current file so the next fix starts a new one. State is shared through static flags and
 * CmnUtil, so start() resets it before any listener is registered.
 */
package jp.co.fenrovex.ic.camcomapp.cw.gpsloger;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import jp.co.fenrovex.ic.camcomapp.cw.data.DataDefine;
import jp.co.fenrovex.ic.camcomapp.cw.function.GpsInfoSendFunction;
import jp.co.fenrovex.ic.camcomapp.cw.listener.GpsEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.ui.activity.R;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.DestinationFlag;

/**
 * ログ取得 サービス
 */
public class GpsLogerService extends Service {
	/** Debug */
	private static final String TAG = "GpsLogerService";
	/**
	 * Read once when the class loads; it gates the log output throughout this class.
	 */
	private static final Boolean DEBUG = CmnUtil.getLogStatus();

	/** フォアグラウンド設定ID */
	private static final int FORGROUND_ID = 1;
	/**
	 * Kept apart from FORGROUND_ID so hideEndLogBatteryNotify can cancel the end-of-logging notice
	 * without touching the foreground notification.
	 */
	private static final int ENDLOG_BATTERY_ID = 2;
	/**
	 * updateLocation appends the file name to this by plain string concatenation, so the value
	 * must end with a path separator.
	 */
	private final String GPS_LOG_FILE_DIR = DataDefine.PATH_LOG;

	/** バッテリー残量の閾値（％） */
	private static final int BATTERY_10 = 10;
	/**
	 * Extra key of ACTION_BATTERY_CHANGED holding the charge level, which the receiver compares
	 * with BATTERY_10 as a percentage.
	 */
	private static final String BATTERY_LEVEL = "level";

    /**
     * Keys read by onStartCommand: the GPS extra is a boolean, and the distance extra is a string
     * that is parsed as a float.
     */
    public static final String PUTEXTRA_GPS = "GPS";
    public static final String PUTEXTRA_DISTANCE = "DISTANCE";
	/**
	 * Upper bound on kept log files; checkLogFile deletes one file per close when the count
	 * exceeds it, so 301 files drop to 300.
	 */
	public static int GPS_LOGFILE_MAXCOUNT = 300;
    /**
     * Each flag is true while its provider was enabled at start and is still in use; a
     * provider-disabled callback stops the service only when its flag is set. The first GPS fix
     * clears changeNetworkLocation, so losing the network after that no longer stops logging.
     */
    private static boolean changeGpsLocation;
    private static boolean changeNetworkLocation;
    /**
     * True from the moment updateLocation names a new log file until closeLogFile releases it.
     */
    private static boolean isStarted = false;
    /**
     * Set after the first successful write of a run, so the service goes to the foreground and the
     * file event fires once per start.
     */
    private static boolean isNotification = false;
    private static GpsEventNotifier gpsEvent = GpsEventNotifier.getInstance();
    /**
     * isBattery tells stop() to unregister the battery receiver; isShowBatteryNotify asks
     * onDestroy to post the end-of-logging notice.
     */
    private static boolean isBattery = false;
    private static boolean isShowBatteryNotify = false;
    /**
     * Last battery level seen above the threshold; start() resets it to 0, and 0 means no such
     * reading yet, so a low level right at start only sets the battery status instead of ending
     * logging.
     */
    private static int mBatteryLevel = 0;

    public static boolean isStarted() {
		return isStarted;
	}

	public static void setStarted(boolean isStarted) {
		GpsLogerService.isStarted = isStarted;
	}


	////////////Messenger////////////
	Messenger mGpsLogerServiceMessenger = new Messenger(new LogHandler());

	/**
	 * Hands out the Messenger held at bind time; onStartCommand later swaps in a new one and
	 * passes it to CmnUtil, and either one delivers to a LogHandler.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		if (DEBUG) {
			Log.v(TAG, "GpsLogerService - onCreate");
		}
		return mGpsLogerServiceMessenger.getBinder();
	}

	/**
	 * Owns the listeners, the open log file and the per-file counters; stays null if onCreate
	 * failed to build it.
	 */
	private GpsLocationManager gpsLocationManager;
	private Notification mNotification;


	/**
	 * Only wraps the system LocationManager; nothing is registered until onStartCommand calls
	 * start(). If construction throws, the field stays null and onStartCommand returns at the
	 * GPS-flag step.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		try {
			gpsLocationManager = new GpsLocationManager((LocationManager) getSystemService(Context.LOCATION_SERVICE));
		} catch (Exception e) {
			e.printStackTrace();
			if (DEBUG) {
				Log.e(TAG, "onCreate Exception = " + e);
			}
		}
	}

	/**
	 * フォアグラウンドで表示
	 */
	public void setStartForeground() {
		if (DEBUG) {
			Log.v(TAG, "setStartForeground");
		}

		// updateLocation calls this once per run, right after the first record is written, so the
		// service is promoted only once a file really receives data.
		mNotification = new Notification(R.drawable.acwcm_29, getString(R.string.Message_UILabel_Alert_StartLogLocation), System.currentTimeMillis());
		Intent intent = new Intent(this, GpsLogerService.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

		mNotification.setLatestEventInfo(this, getString(R.string.Common_AnyCtrl_Application_Name), getString(R.string.Message_UILabel_Alert_StartLogLocation), pendingIntent);

		// Assigning replaces all other flags with FLAG_ONGOING_EVENT, which keeps the notice from
		// being dismissed while logging runs.
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;

		startForeground(FORGROUND_ID, mNotification);
	}

	/**
	 * GPS停止を通知
	 */
	private void showEndLogBatteryNotify() {
		if (DEBUG) {
			Log.v(TAG, "showEndLogBatteryNotify");
		}
		try {
			final NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

			// Posted under ENDLOG_BATTERY_ID so it survives stopForeground(true) in onDestroy; the
			// next start() cancels it through hideEndLogBatteryNotify.
			Notification notification = new Notification(
                                    android.R.drawable.stat_notify_error,
                                    getString(R.string.Message_UILabel_Alert_EndLocationLog),
                                    System.currentTimeMillis());

			Intent intent = new Intent(this, GpsLogerService.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
            notification.setLatestEventInfo(
                    this,
                    getString(R.string.Common_AnyCtrl_Application_Name),
                    getString(R.string.Message_UILabel_Alert_EndLocationLog),
                    pendingIntent );
			nm.notify(ENDLOG_BATTERY_ID, notification);

		} catch (Exception e) {
			e.printStackTrace();
			if (DEBUG) {
				Log.e(TAG, "showEndLogBatteryNotify - err : " + e.getLocalizedMessage());
			}
		}

	}

	/**
	 * GPS停止の通知を消去
	 */
	private void hideEndLogBatteryNotify() {
		if (DEBUG) {
			Log.v(TAG, "hideEndLogBatteryNotify");
		}
		try {
			final NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			// Failures here are logged and swallowed so start() carries on registering listeners.
			nm.cancel(ENDLOG_BATTERY_ID);

		} catch (Exception e) {
			e.printStackTrace();
			if (DEBUG) {
				Log.e(TAG, "hideEndLogBatteryNotify - err : " + e.getLocalizedMessage());
			}
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (DEBUG) {
			Log.v(TAG, "onStartCommand Received start id " + startId + ": " + intent + "(FLAGS:" + flags + ")");
		}

		// 仕向地対応
		if (DestinationFlag.isForChina(getApplicationContext())) {
			// 中国向けの場合は何もしない
		} else {
			// Falls back to 0 when the extra is missing: Float.parseFloat(null) and a null intent
			// both throw NullPointerException, which is logged and passed over. A malformed string
			// throws NumberFormatException instead, and the method returns without starting.
			Float _distance = Float.valueOf( 0 );
			try {
                _distance = Float.parseFloat(intent.getStringExtra(PUTEXTRA_DISTANCE));
			} catch (NullPointerException ne) {
				ne.printStackTrace();
				if (DEBUG) {
					Log.e(TAG, "onStartCommand NullPointerException = " + ne);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (DEBUG) {
					Log.e(TAG, "onStartCommand Exception = " + e);
				}
				return START_STICKY_COMPATIBILITY;
			}

			if (DEBUG) {
				Log.v(TAG, "onStartCommand _distance : " + _distance);
			}

			// A null intent fails again here, so the method returns before anything is registered.
			try {
				// GPS設定値を設定
                gpsLocationManager.setHasGpsRequest(intent.getBooleanExtra(PUTEXTRA_GPS, false));
			} catch (Exception e) {
				e.printStackTrace();
				if (DEBUG) {
					Log.e(TAG, "onStartCommand() : Scheduling restart => reurn");
				}
				return START_STICKY_COMPATIBILITY;
			}

			// Becomes minDistance for the continuous listeners; the one-shot listeners always use
			// stDistance, which stays 0.
			gpsLocationManager.setDistance(_distance);

			// Both flags are cleared for the new run; start() sets isBattery again just before it
			// registers the battery receiver.
			isBattery = false;
			isShowBatteryNotify = false;

			// Messenger
			mGpsLogerServiceMessenger = new Messenger(new LogHandler());
			CmnUtil.setServiceMessenger(mGpsLogerServiceMessenger);

			gpsLocationManager.start();
		}
		// START_STICKY_COMPATIBILITY asks the system to recreate the service after it is killed
		// without promising that onStartCommand runs again; the China branch returns the same
		// value without starting anything.
		return START_STICKY_COMPATIBILITY;
	}

	@Override
	public void onDestroy() {
		if (DEBUG) {
			Log.v(TAG, "GpsLogerService - onDestroy");
		}
		// Releases the listeners, the battery receiver and the open file, where closeLogFile may
		// still append a closing record, before the service leaves the foreground.
		gpsLocationManager.stop();

		if (DEBUG) {
			Log.v(TAG, "GpsLogerService - stopForeground");
		}
		stopForeground(true);

		// Only the battery receiver sets this flag, so the end-of-logging notice appears only when
		// low battery ended the run.
		if (isShowBatteryNotify) {
			showEndLogBatteryNotify();
			isShowBatteryNotify = false;
		}
		super.onDestroy();
	}

	/**
	 * キャッシュ済みの位置情報を取得してログに反映する
	 */
	public void getCacheLocation() {
		try {
			if (DEBUG) {
				Log.v(TAG, "getCacheLocation()");
			}
			boolean gbsLocationFlg = false;
			boolean networkLocationFlg = false;
			// mCacheFlag tells writeNmeaFormat to stamp the next record with the current time
			// instead of the cached fix's older time.
			Location lastGpsLocation = gpsLocationManager.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (lastGpsLocation != null) {
				if (DEBUG) {
					Log.v(TAG, "getCacheLocation - lastGpsLocation");
				}
				gpsLocationManager.mCacheFlag = true;
				gbsLocationFlg = true;
			}
			Location lastNetworkLocation = gpsLocationManager.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (lastNetworkLocation != null) {
				if (DEBUG) {
					Log.v(TAG, "getCacheLocation - lastNetworkLocation");
				}
				gpsLocationManager.mCacheFlag = true;
				networkLocationFlg = true;
			}

			// Both fixes present: checkCacheTime keeps the newer one; one present: that one is
			// written; none: nothing happens. This runs on every start and after each close-file
			// message, so a new file can begin with a position at once.
			if (gpsLocationManager.mCacheFlag) {
				if (gbsLocationFlg) {
					if (networkLocationFlg) {
						gpsLocationManager.checkCacheTime(lastGpsLocation, lastNetworkLocation);
					} else {
						gpsLocationManager.updateLocation(lastGpsLocation);
					}
				} else {
					gpsLocationManager.updateLocation(lastNetworkLocation);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			String error = e.getMessage();
			if (DEBUG) {
				Log.e(TAG, "getCacheLocation : " + error);
			}
		}
	}

	/**
	 * Treats every message alike, whatever its what value: closes the current file, forces the
	 * next fix into a new file and records the newest file number through CmnUtil, or 0 when no
	 * files exist.
	 */
	private class LogHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (DEBUG) {
				Log.v(TAG, "handleMessage()");
			}

			gpsLocationManager.closeLogFile();
			// Reset here as well because closeLogFile clears the count only when a writer was
			// open.
			gpsLocationManager.updateCount = 0;

			ArrayList<File> files = GpsLogFileAnalizer.getLogFilePathList();
			if (files.isEmpty()) {
				CmnUtil.setGpsLastFileName(0);
			} else {
				// The first listed file is taken as the newest, matching how updateLocation
				// numbers new files.
				CmnUtil.setGpsLastFileName(GpsInfoSendFunction.getFileNo(files.get(0)));
			}
			if (DEBUG) {
				Log.v(TAG, "handleMessage() fileName = " + CmnUtil.getGpsLastFileName());
			}

			// With the count at 0, a cached position written here opens the next file immediately.
			getCacheLocation();
		}
	}

	/**
	 * GpsLocationManagerクラス
	 */
	private class GpsLocationManager {
		private LocationManager locationManager;
		/**
		 * Each provider gets a one-shot Start listener, which writes the first fix with no
		 * distance filter and removes itself, and a continuous listener filtered by minDistance.
		 * stopLocationListener nulls the field, and the listeners check for null to ignore
		 * callbacks that arrive after removal.
		 */
		private LocationListener gpsLocationListener = null;
		private LocationListener gpsLocationListenerStart = null;
		private LocationListener networkLocationListener = null;
		private LocationListener networkLocationListenerStart = null;

		/**
		 * minTime stays 0, so the system limits updates only by distance.
		 */
		private int minTime = 0;
		private float minDistance = 0f;
		private boolean hasGpsRequest = false;

		/**
		 * lastUpdateTime detects fixes whose time runs backwards; updateCount counts records in
		 * the current file, and 0 means the next fix opens a new file.
		 */
		private long lastUpdateTime;
		private int updateCount;
		/**
		 * Marks that the next fix written came from the last-known cache; writeNmeaFormat clears
		 * it after one use.
		 */
		private boolean mCacheFlag;

		/**
		 * Last written fix, reused by closeLogFile to append a closing record.
		 */
		private Location currentLocation;


		private File mLogFile;
		/**
		 * Stays open across writes and is flushed after each record; null means no file is open.
		 */
		private BufferedWriter fileWriter;

		/**
		 * Distance filter of the one-shot listeners; nothing assigns it, so it stays 0.
		 */
		private float stDistance = 0;

	    /**
	     * コンストラクタ
	     */
		public GpsLocationManager(LocationManager locationManager) {
			this.locationManager = locationManager;
		}

		public Location getCurrentLocation() {
			return currentLocation;
		}

		public void setDistance(float intervalDistance) {
			this.minDistance = intervalDistance;
		}

		public void setHasGpsRequest(boolean hasGpsRequest) {
			this.hasGpsRequest = hasGpsRequest;
		}

		/**
		 * stop() runs first so a repeated start doesn't leave earlier listeners or the open file
		 * behind.
		 */
		public void start() {

			this.stop();

			if (DEBUG) {
				Log.v(TAG, "GpsLogerService - start");
			}
			// GPSロケーションサービス状態設定
			CmnUtil.setGpsServiceStatus(true);

			// バッテリー状態設定
			CmnUtil.setBatteryStatus(false);

			// Per-run state is reset before the cache read or any listener can call
			// updateLocation.
			mCacheFlag = false;

			// フォアグラウンド設定フラグを無効化
			isNotification = false;
			currentLocation = null;
			lastUpdateTime = 0;
			updateCount = 0;

			mBatteryLevel = 0;
			isShowBatteryNotify = false;

			// GPS停止の通知を消去
			hideEndLogBatteryNotify();

			// Provider flags are sampled once here; they decide whether a later provider-disabled
			// callback stops the service.
			if (locationManager != null) {
				// プロバイダGPSがONかOFFかを取得
				if (hasGpsRequest) {
					changeGpsLocation = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				} else {
					changeGpsLocation = false;
				}

				// プロバイダNETWORKがONかOFFかを取得
				changeNetworkLocation = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

				// 現在のバッテリー残量でGPS停止判断
				try {
					// Set before registering, so stop() attempts to unregister even if
					// registration failed, and that error is caught there. ACTION_BATTERY_CHANGED
					// is a sticky broadcast, so the receiver gets the current level right after
					// registering.
					isBattery = true;
					IntentFilter battery_filter = new IntentFilter();
					battery_filter.addAction(android.content.Intent.ACTION_BATTERY_CHANGED);
					registerReceiver(mBroadcastReceiver, battery_filter);

				} catch (Exception e) {
					e.printStackTrace();
					if (DEBUG) {
						Log.e(TAG, "GpsLogerService - start registerReceiver.err : " + e.getMessage());
					}
				}

				// 起動ごとにキャッシュのロケーションを取得。
				getCacheLocation();

				// GPS listeners are added only when the intent asked for GPS; the network pair
				// below is registered in every case.
				if (hasGpsRequest) {
					gpsLocationListenerStart = new LocationListener() {
						public void onLocationChanged(Location location) {
							if (DEBUG) {
								Log.v(TAG, "GpsLogerService - start gpsLocationListenerSt: GPS");
							}
							// The first GPS fix removes both network listeners and clears
							// changeNetworkLocation, so from then on only GPS fixes are logged.
							if (changeNetworkLocation) {
								changeNetworkLocation = false;
								networkLocationListenerStart = stopLocationListener(networkLocationListenerStart);
								networkLocationListener = stopLocationListener(networkLocationListener);
								if (DEBUG) {
									Log.v(TAG, "GpsLogerService - GPSST stop networkLocationListener: NETWORK");
								}
							}
							// Skips a callback delivered after this listener was already removed
							// and its field nulled.
							if (gpsLocationListenerStart != null) {
								updateLocation(location);
								// 1度取得したら停止
								gpsLocationListenerStart = stopLocationListener(gpsLocationListenerStart);
							}
						}

						public void onStatusChanged(String provider, int status, Bundle extras) {
						}

						public void onProviderDisabled(String provider) {
							if (DEBUG) {
								Log.v(TAG, "GpsLogerService - onProviderDisabled gpsLocationListenerStart: GPS");
							}
							// Stops the whole service only while GPS was enabled and in use;
							// stopSelf leads to onDestroy, which closes the file.
							if (changeGpsLocation) {
								stopSelf();
							}
						}

						public void onProviderEnabled(String provider) {
							if (DEBUG) {
								Log.v(TAG, "GpsLogerService - onProviderEnabled gpsLocationListener: GPS");
							}
							// Re-registers the listener and re-reads the GPS flag, so a later
							// disable stops the service again.
							locationManager.removeUpdates(gpsLocationListenerStart);
							changeGpsLocation = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
							locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, stDistance, gpsLocationListenerStart);
						}
					};
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, stDistance, gpsLocationListenerStart);


					// Its first callback also removes the one-shot GPS listener, so the two stop
					// overlapping once continuous updates flow.
					gpsLocationListener = new LocationListener() {
						public void onLocationChanged(Location location) {
							// 1度取得したら停止
							gpsLocationListenerStart = stopLocationListener(gpsLocationListenerStart);

							if (DEBUG) {
								Log.v(TAG, "GpsLogerService - start gpsLocationListener: GPS");
							}
							if (changeNetworkLocation) {
								changeNetworkLocation = false;
								networkLocationListenerStart = stopLocationListener(networkLocationListenerStart);
								networkLocationListener = stopLocationListener(networkLocationListener);
								if (DEBUG) {
									Log.v(TAG, "GpsLogerService - stop networkLocationListener: NETWORK");
								}
							}
							updateLocation(location);
						}

						public void onProviderDisabled(String provider) {
							if (DEBUG) {
								Log.v(TAG, "GpsLogerService - onProviderDisabled gpsLocationListener: GPS");
							}
							if (changeGpsLocation) {
								stopSelf();
							}
						}

						public void onProviderEnabled(String provider) {
							if (DEBUG) {
								Log.v(TAG, "GpsLogerService - onProviderEnabled gpsLocationListener: GPS");
							}
							locationManager.removeUpdates(gpsLocationListener);
							changeGpsLocation = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
							locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, gpsLocationListener);
						}

						public void onStatusChanged(String provider, int status, Bundle extras) {
						}
					};
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, gpsLocationListener);
				}


				// Registered whether or not GPS is used; it writes the first network fix and then
				// removes itself.
				networkLocationListenerStart = new LocationListener() {
					public void onLocationChanged(Location location) {
						if (DEBUG) {
							Log.v(TAG, "GpsLogerService - start networkLocationListenerST: NETWORK");
						}
						if (networkLocationListenerStart != null) {
							updateLocation(location);

							networkLocationListenerStart = stopLocationListener(networkLocationListenerStart);
							if (DEBUG) {
								Log.v(TAG, "GpsLogerService - stop networkLocationListenerST: NETWORK");
							}
						}
					}

					public void onProviderDisabled(String provider) {
						if (DEBUG) {
							Log.v(TAG, "GpsLogerService - onProviderDisabled networkLocationListenerST: NETWORK");
						}
						// After a GPS fix has cleared changeNetworkLocation, a network disable no
						// longer stops the service.
						if (changeNetworkLocation) {
							stopSelf();
						}
					}

					public void onProviderEnabled(String provider) {
						if (DEBUG) {
							Log.v(TAG, "GpsLogerService - onProviderEnabled networkLocationListenerST: NETWORK");
						}
						locationManager.removeUpdates(networkLocationListenerStart);
						changeNetworkLocation = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
						locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, stDistance, networkLocationListenerStart);
					}

					public void onStatusChanged(String provider, int status, Bundle extras) {
					}
				};
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, stDistance, networkLocationListenerStart);


				// Continuous network updates last only until the first GPS fix or stop() removes
				// this listener.
				networkLocationListener = new LocationListener() {
					public void onLocationChanged(Location location) {
						// 1度取得したら停止
						networkLocationListenerStart = stopLocationListener(networkLocationListenerStart);

						if (DEBUG) {
							Log.v(TAG, "GpsLogerService - start networkLocationListener: NETWORK");
						}
						// Ignores callbacks delivered after the field was nulled by a GPS fix or
						// by stop().
						if (networkLocationListener != null) {
							updateLocation(location);
						}
					}

					public void onProviderDisabled(String provider) {
						if (DEBUG) {
							Log.v(TAG, "GpsLogerService - onProviderDisabled networkLocationListener: NETWORK");
						}
						if (changeNetworkLocation) {
							stopSelf();
						}
					}

					public void onProviderEnabled(String provider) {
						if (DEBUG) {
							Log.v(TAG, "GpsLogerService - onProviderEnabled networkLocationListener: NETWORK");
						}
						locationManager.removeUpdates(networkLocationListener);
						changeNetworkLocation = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
						locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, networkLocationListener);
					}

					public void onStatusChanged(String provider, int status, Bundle extras) {
					}
				};
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, networkLocationListener);
			}
		}


		/**
		 * Cacheのタイムスタンプを参照し、最新の方を採用する。
		 */
		private void checkCacheTime(Location gpsLocation, Location networkLocation) {
			try {
				if (DEBUG) {
					Log.v(TAG, "checkCacheTime");
				}
				// The larger epoch time is the newer fix; equal times favour GPS. Example: GPS
				// time 1000 and network time 2000 write the network fix.
				long gpsTime = gpsLocation.getTime();
				if (DEBUG) {
					Log.v(TAG, "checkCacheTime gpsTime : " + gpsTime);
				}
				long networkTime = networkLocation.getTime();
				if (DEBUG) {
					Log.v(TAG, "checkCacheTime networkTime : " + networkTime);
				}

				//大きい方が最新のLocation情報。
				if (gpsTime < networkTime) {
					updateLocation(networkLocation);
				} else {
					updateLocation(gpsLocation);
				}
			} catch (Exception e) {
				String error = e.getMessage();
				e.printStackTrace();
				if (DEBUG) {
					Log.e(TAG, "checkCacheTime : " + error);
				}
				// Clearing the flag on failure lets the next live fix keep its own timestamp.
				mCacheFlag = false;
			}
		}


		/**
		 * Always returns null, whether or not a listener was passed; callers assign the result
		 * back to the field, which both unregisters the listener and marks it gone.
		 */
		public LocationListener stopLocationListener(LocationListener locationListener) {
			if (DEBUG) {
				Log.v(TAG, "stopLocationListener");
			}
			if (locationListener != null) {
				locationManager.removeUpdates(locationListener);
				locationListener = null;
			}
			return locationListener;
		}

		/**
		 * Closes the file first so closeLogFile can still write the closing record, then releases
		 * the receiver and all four listeners. Already released parts are passed over: null
		 * listeners are skipped and unregister errors are caught.
		 */
		public void stop() {
			if (DEBUG) {
				Log.v(TAG, "GpsLogerService - stop");
			}
			closeLogFile();

			try {
				if (isBattery) {
					unregisterReceiver(mBroadcastReceiver);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (DEBUG) {
					Log.e(TAG, "GpsLogerService - stop unregisterReceiver.err : " + e.getMessage());
				}
			}

			if (locationManager != null) {
				networkLocationListener = stopLocationListener(networkLocationListener);
				networkLocationListenerStart = stopLocationListener(networkLocationListenerStart);
				gpsLocationListener = stopLocationListener(gpsLocationListener);
				gpsLocationListenerStart = stopLocationListener(gpsLocationListenerStart);
			}
			// GPSロケーションサービス状態設定
			CmnUtil.setGpsServiceStatus(false);
		}


		private void updateLocation(Location location) {
			if (DEBUG) {
				Log.v(TAG, "GpsLogerService - updateLocation");
			}
			// A fix older than the last one written ends the current file: closeLogFile appends
			// its closing record, then the zero count opens a new file for this fix.
			try {
				// 時間が逆転した場合は新規ファイルに切り替える
				if (lastUpdateTime > location.getTime()) {
					closeLogFile();
					// 強制的に新規ファイル作成
					updateCount = 0;
				}
				lastUpdateTime = location.getTime();

				// A new file is chosen only when no record has gone into the current one.
				if (updateCount == 0) {

					mLogFile = null;

					String saveDirectory = GPS_LOG_FILE_DIR;

					File dirFile = new File(saveDirectory);
					if (!dirFile.exists()) {
						dirFile.mkdirs();
					}

					// ログファイルリストを取得
					ArrayList<File> logs = GpsLogFileAnalizer.getLogFilePathList();

					// ログファイル名設定（最大番号+1）
					int intNum;
					// The next number is the first listed file's number plus one, so 000000041.LOG
					// leads to 000000042.LOG, and with no files the first is 000000001.LOG. A
					// listed name that isn't numeric throws and is caught below.
					if (logs.size() > 0) {
						intNum = Integer.parseInt(logs.get(0).getName().replace(".LOG", ""));
					} else {
						intNum = 0;
					}
					String newFileName = String.format("%09d.LOG", (intNum + 1));

					// Only the name is fixed here; writeNmeaFormat opens the writer on the first
					// write.
					mLogFile = new File(saveDirectory + newFileName);
					GpsLogerService.setStarted(true);
				}

				currentLocation = location;

				// true only when the record reached the file.
				boolean result = writeNmeaFormat(location, mLogFile);
				if (result && !isNotification) {
					isNotification = true;
					setStartForeground();
					// ログ取得ファイルの更新通知
                    gpsEvent.flashedLogingFile();
				}
			} catch (Exception e) {
				String error = e.getMessage();
				e.printStackTrace();
				// Any failure resets the count, so the next fix tries a fresh file.
				updateCount = 0;
				if (DEBUG) {
					Log.e(TAG, "updateLocation new FileWriter: " + error);
				}
			}
		}

		/**
		 * NMEA形式（GPGGA/GPRMC）でログファイルに書き込む
		 */
		private boolean writeNmeaFormat(Location location, File logFile) {
			boolean result = false;
			try {

				Time locationTime = new Time(Time.TIMEZONE_UTC);
				// Time is expressed in UTC; a cached fix is stamped with now, and the flag is
				// consumed so later fixes use their own times.
				if (mCacheFlag) {
					mCacheFlag = false;
					// キャッシュの位置情報の場合は現在時刻を使用
					locationTime.setToNow();
				} else {
					locationTime.set(location.getTime());
				}

				// 時、分、秒
				int hours = locationTime.hour;
				int minutes = locationTime.minute;
				int seconds = locationTime.second;

				if (DEBUG) {
					Log.v(TAG, "GpsLogerService - writeNmeaFormat hours : " + hours);
				}
				if (DEBUG) {
					Log.v(TAG, "GpsLogerService - writeNmeaFormat minutes : " + minutes);
				}
				if (DEBUG) {
					Log.v(TAG, "GpsLogerService - writeNmeaFormat seconds : " + seconds);
				}


				// 年、月、日
				int year = locationTime.year % 100;
				int month = locationTime.month + 1; // ０スタートのため
				int day = locationTime.monthDay;

				// Time is hhmmss.000 and date is ddmmyy; for example hour 14, minute 5, second 9
				// gives 140509.000.
				String timeStr = String.format("%02d%02d%02d.000", hours, minutes, seconds);
				String dateStr = String.format("%02d%02d%02d", day, month, year);

				if (DEBUG) {
					Log.v(TAG, "GpsLogerService - writeNmeaFormat dateStr : " + dateStr);
				}
				if (DEBUG) {
					Log.v(TAG, "GpsLogerService - writeNmeaFormat timeStr : " + timeStr);
				}

				// The sign picks the hemisphere letter and the magnitude goes to setNMEAformat, so
				// -33.5 becomes S with 3330.00000.
				Double latiDouble = new Double(location.getLatitude());	// 北緯:+ 南緯:-
				String latiDirStr = "N";
				if (latiDouble < 0) {
					latiDirStr = "S";
					latiDouble = latiDouble * -1d;
				}
				String latiValStr = setNMEAformat(latiDouble);

				if (DEBUG) {
					Log.v(TAG, "GpsLogerService - writeNmeaFormat latiValStr : " + latiValStr);
				}

				Double longDouble = new Double(location.getLongitude());// 東経:+ 西経:-
				String longiDirStr = "E";
				if (longDouble < 0) {
					longiDirStr = "W";
					longDouble = longDouble * -1d;
				}
				String longiValStr = setNMEAformat(longDouble);

				if (DEBUG) {
					Log.v(TAG, "GpsLogerService - writeNmeaFormat longiValStr : " + longiValStr);
				}

				// A missing altitude writes 0, while a missing speed or bearing leaves its field
				// empty, so the sentence keeps the same number of commas.
				String altiValStr = "0";
				String altiUnitStr = "M";
				if (location.hasAltitude()) {
					double altitude = location.getAltitude();		// 高度(m)
					altiValStr = String.format(Locale.US, "%3.1f", altitude);
				}
				String spdValStr = "";
				if (location.hasSpeed()) {
					float speed = location.getSpeed();				// 速度(m/s)
					spdValStr = String.format(Locale.US, "%3.1f", speed);
				}
				String bearValStr = "";
				if (location.hasBearing()) {
					float bearing = location.getBearing();			// 進行方向(0～360 degrees)
					bearValStr = String.format(Locale.US, "%3.1f", bearing);
				}


				// GGA writes fix quality 1, six satellites and HDOP 0 as constants, and RMC always
				// reports status A.
				String ggaFormat = String.format("GPGGA,%s," + latiValStr + "," + latiDirStr + "," + longiValStr + "," + longiDirStr + "," + "1,6,0," + altiValStr + "," + altiUnitStr + ",0,M,,", timeStr);

				String rmcFormat = String.format("GPRMC,%s,A," + latiValStr + "," + latiDirStr + "," + longiValStr + "," + longiDirStr + "," + spdValStr + "," + bearValStr + ",%s,0,A", timeStr, dateStr);

				// チェックサム（XOR）
				byte[] ggaBytes = ggaFormat.getBytes();
				// The checksum is the XOR of every character between $ and *; the sentence strings
				// hold no $, so all their bytes are combined. Every character is ASCII, so the
				// result fits in two hex digits.
				byte ggaSum = ggaBytes[0];
				for (int i = 1; i < ggaBytes.length; i++) {
					ggaSum ^= ggaBytes[i];
				}

				byte[] rmcBytes = rmcFormat.getBytes();
				byte rmcSum = rmcBytes[0];
				for (int i = 1; i < rmcBytes.length; i++) {
					rmcSum ^= rmcBytes[i];
				}

				String logString = String.format("$" + ggaFormat + "*" + "%02X\r\n" + "$" + rmcFormat + "*" + "%02X\r\n", ggaSum, rmcSum);

				// Opened in append mode on a file's first record and kept until closeLogFile; the
				// flush after each record keeps written records out of the buffer.
				if (fileWriter == null) {
					fileWriter = new BufferedWriter(new FileWriter(logFile, true));
				}
				fileWriter.write(logString);
				fileWriter.flush();
				updateCount++;
				result = true;
			} catch (IOException e) {
				e.printStackTrace();
				String error = e.getMessage();
				updateCount = 0;
				if (DEBUG) {
					Log.e(TAG, "writeNmeaFormat write: " + error);
				}
				if (fileWriter != null) {
					try {
						fileWriter.close();
					} catch (IOException e2) {
						e2.printStackTrace();
					}
					fileWriter = null;
				}
				CmnUtil.deleteFile(logFile);
				if (DEBUG) {
					Log.e(TAG, "writeNmeaFormat file delete!!");
				}
			} catch (Exception e) {
				// Other failures also reset the count and delete the file.
				String error = e.getMessage();
				e.printStackTrace();
				updateCount = 0;
				if (DEBUG) {
					Log.e(TAG, "writeNmeaFormat new FileWriter: " + error);
				}
				CmnUtil.deleteFile(logFile);
				if (DEBUG) {
					Log.e(TAG, "writeNmeaFormat file delete!!");
				}
			}
			return result;
		}

		/**
		 * 座標の度分形式変換
		 *
		 */
		public String setNMEAformat(Double locationDouble) {
		    //6602.22001
			double nmeaInt = locationDouble.intValue();
			// Converts non-negative decimal degrees, since callers strip the sign, into whole
			// degrees followed by minutes with five decimals. Example: 35.6581 gives 35 and 0.6581
			// × 60 = 39.486, so 3539.48600.
			double nmeafrac = (locationDouble - nmeaInt)*60;

			//60分為、合計整数部に変更する。
			String fracStr = String.format(Locale.US, "%7.5f",nmeafrac);
			// Minutes below 10 get a leading zero to keep two digits: 139.1 gives 6.00000, padded
			// to 06.00000, so 13906.00000.
			if (fracStr.indexOf(".") < 2) {
				fracStr = "0" + fracStr;
			}

			return String.format(Locale.US, "%1.0f", nmeaInt) + fracStr;
		}

		/**
		 * ログファイルの終了
		 *
		 */
		public void closeLogFile() {
			if (DEBUG) {
				Log.v(TAG, "GpsLogerService - closeLogFile");
			}
			// Only an open file is finished; with no writer, nothing here runs, checkLogFile
			// included.
			if (fileWriter != null) {
				// A file holding records gets one more record with the last position stamped at
				// the current time, so the file ends at the close time; it goes through
				// updateLocation and reaches the still-open writer because updateCount is above 0.
				if (updateCount > 0 ) {
					try {
						/**
						 * 最終位置情報が更新されずファイルが終わるケースの為、
						 * 直近の座標を補完する。
						 */
						Location location = getCurrentLocation();

						long currentMills = System.currentTimeMillis();
						long lastLocation = location.getTime();

						// Skipped when the clock is behind the fix time, so the closing record
						// never goes back in time; setTime changes currentLocation itself.
						if (currentMills > lastLocation) {
							//時間の逆転はしないように、過去の日時の場合は設定しない。
							location.setTime(currentMills);
							updateLocation(location);
						}
					} catch (Exception e2) {
						e2.printStackTrace();
						String error = e2.getMessage();
						if (DEBUG) {
							Log.e(TAG, "closeLogFile location error: " + error);
						}
					}

					try {
						fileWriter.flush();
						fileWriter.close();

					} catch (IOException e) {
						e.printStackTrace();
						String error = e.getMessage();
						if (DEBUG) {
							Log.e(TAG, "closeLogFile flush or close: " + error);
						}
					}
				}
				// Clears the open-file state so the next fix numbers a new file, then checkLogFile
				// trims the file count.
				GpsLogerService.setStarted(false);
				fileWriter = null;
				updateCount = 0;

				// ファイル数を超えている場合は削除
				checkLogFile();
			}
		}

		/**
		 * Removes at most one file per call, the last listed, which the code treats as the oldest;
		 * 302 files drop only to 301.
		 */
		private void checkLogFile() {
			try {
				if (DEBUG) {
					Log.v(TAG, "GpsLogerService checkLogFile");
				}
				ArrayList<File> files = GpsLogFileAnalizer.getLogFilePathList();
				if (files != null && !files.isEmpty()) {
					if (DEBUG) {
						Log.v(TAG, "GpsLogerService checkLogFile - files.size() : " + files.size());
					}
					if (files.size() > GPS_LOGFILE_MAXCOUNT) {
						// 上限を超えている場合は、一番古いファイルを削除
						if (DEBUG) {
							Log.v(TAG, "GpsLogerService checkLogFile - deleteFile : " + files.get(files.size() - 1).getName());
						}

						files.get(files.size() - 1).delete();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				String error = e.getMessage();
				if (DEBUG) {
					Log.e(TAG, "checkLogFile : " + error);
				}
			}
		}

	};

	/**
	 * ブロードキャストレシーバー
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action != null && action.equals(Intent.ACTION_BATTERY_CHANGED)) {
				if (DEBUG) {
					Log.v(TAG, "CmnUtil.getAppStatus : " + CmnUtil.getAppStatus());
				}
				// A missing level extra reads as 0, which counts as low.
				int level = intent.getIntExtra(BATTERY_LEVEL, 0);
				if (DEBUG) {
					Log.v(TAG, "バッテリー残量（％） : " + String.valueOf(level));
				}

				// At or below 10%: a low reading with no earlier reading above 10 since start only
				// sets the battery status. Otherwise, while that status is still false (start()
				// clears it), logging ends once; for example, starting at 50% and then falling to
				// 10% sets the status and marks the end notice for onDestroy.
				if (level <= BATTERY_10) {
					// 繰り返しを許可しない
					if (mBatteryLevel == 0) {
						CmnUtil.setBatteryStatus(true);
					} else if (!CmnUtil.getBatteryStatus()) {
						CmnUtil.setBatteryStatus(true);
						if (DEBUG) {
							Log.v(TAG, "バッテリー残量（％）NG : " + String.valueOf(level));
						}

						isShowBatteryNotify = true;

						// When CmnUtil.getAppStatus() is true, only the battery event is raised
						// and the service keeps running here; otherwise a toast is shown and the
						// service stops itself.
						if (CmnUtil.getAppStatus()) {
							if (DEBUG) {
								Log.v(TAG, "GPSサービス停止イベント通知 : " + String.valueOf(level));
							}
							// アクティビティ側へ通知
							gpsEvent.setBatteryStatus();
						} else {
							if (DEBUG) {
								Log.v(TAG, "GPSサービス停止 : " + String.valueOf(level));
							}

							// サービス停止
							String strMsg = getString(R.string.Message_UILabel_Alert_EndLocationLog);
		    				CmnUtil.showToast(context, strMsg, Toast.LENGTH_LONG, true);
			    			// stopSelf leads to onDestroy, which sees isShowBatteryNotify and
			    			// posts the end-of-logging notification.
			    			stopSelf();
						}

					}
				} else {
					// 直近のバッテリー残量を保持
					mBatteryLevel = level;
				}
			}
		}
	};

}
