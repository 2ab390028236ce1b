/*
 * Times a four-second splash period on an AsyncTask and reports its start and end to a
 * SplashListener. start launches a task that calls onStartingSplash, then loops in the background
 * on the elapsed time until it reaches the period. The task calls onStopedSplash with false when
 * the time runs out, or with true when the task is cancelled. pause, restart and stop change the
 * task's start time and pause flag under its lock, while cancel cancels the task. Every control
 * method does nothing before start has been called.
 */
package jp.co.fenrovex.ic.camcomapp.cw.util;

import android.os.AsyncTask;
import android.util.Log;

//======================================================
// SplashManager
//======================================================
public class SplashManager {
    //----------------------------------------------------
    // インナークラス
    //----------------------------------------------------
    // リスナー
    public interface SplashListener {
        /**
         * Called from onPreExecute, before the background loop begins.
         */
        public abstract void onStartingSplash();
        /**
         * Receives false after the full period or after stop, and true after cancel.
         */
        public abstract void onStopedSplash(boolean cancel);
    }
    
    //----------------------------------------------------
    // クラス変数
    //----------------------------------------------------
    // デバッグフラグ
    private static boolean DEBUG = CmnUtil.getLogStatus();
    // デバッグ用タグ
    private static String TAG = "SplashManager";

    //----------------------------------------------------
    // メンバ変数
    //----------------------------------------------------
    // リスナー
    private SplashListener mListener = null;
    // スプラッシュ タスク
    private SplashTask mSplash = null;

   
    //----------------------------------------------------
    // コンストラクタ
    //----------------------------------------------------
    public SplashManager(SplashListener listener) {
        // The listener may be null; each callback checks it.
        mListener = listener;
    }

    //----------------------------------------------------
    // パブリック メソッド
    //----------------------------------------------------
    //------------------------------------------------------
    // スプラッシュ 開始
    //------------------------------------------------------
    public void start() {
        if (DEBUG) {
            Log.v(TAG, "start");
        }

        //------------------------------------------------------
        // スプラッシュ 開始
        //------------------------------------------------------
        mSplash = new SplashTask();
        // Each call makes a new task without stopping any earlier one; the controls below then act
        // only on the newest task.
        mSplash.execute();
    }
    
    //------------------------------------------------------
    // スプラッシュ 再開
    //------------------------------------------------------
    public void restart() {
        if (DEBUG) {
            Log.v(TAG, "restart");
        }

        //------------------------------------------------------
        // スプラッシュ 再開
        //------------------------------------------------------
        if (mSplash != null) {
            // Restarts the full period from now and clears the pause. For example, pausing at 1500
            // ms and then restarting gives a full 4000 ms more, not 2500.
            mSplash.setStartTime();
        }
    }
    
    //------------------------------------------------------
    // スプラッシュ 中断
    //------------------------------------------------------
    public void pause() {
        if (DEBUG) {
            Log.v(TAG, "pause");
        }

        //------------------------------------------------------
        // スプラッシュ 中断
        //------------------------------------------------------
        if (mSplash != null) {
            // While paused the elapsed time reads as 0, so the loop neither finishes nor reacts to
            // cancellation until restart or stop.
            mSplash.setPause();
        }
    }
    
    //------------------------------------------------------
    // スプラッシュ 停止
    //------------------------------------------------------
    public void stop() {
        if (DEBUG) {
            Log.v(TAG, "stop");
        }

        //------------------------------------------------------
        // スプラッシュ 停止
        //------------------------------------------------------
        if (mSplash != null) {
            // Ends the splash normally: the next elapsed reading is at least the period, so the
            // loop exits and onPostExecute reports false.
            mSplash.setFinish();
        }
    }
    
    //------------------------------------------------------
    // スプラッシュ キャンセル
    //------------------------------------------------------
    public void cancel() {
        if (DEBUG) {
            Log.v(TAG, "cancel");
        }

        //------------------------------------------------------
        // スプラッシュ キャンセル
        //------------------------------------------------------
        if (mSplash != null) {
            // The loop sees isCancelled on its next pass unless paused, and the task then ends
            // through onCancelled, which reports true.
            mSplash.cancel(true);
        }
    }

    //------------------------------------------------------
    // スプラッシュ 稼動中判定
    //------------------------------------------------------
    public boolean isRunning() {
        if (DEBUG) {
            Log.v(TAG, "isRunning");
        }

        //------------------------------------------------------
        // スプラッシュ 稼動中判定
        //------------------------------------------------------
        boolean isRun = false;
        if (mSplash != null) {
            // RUNNING covers the time from execute until the task has finished; a task that was
            // never started or has already finished gives false.
            if (mSplash.getStatus() == AsyncTask.Status.RUNNING) {
                isRun = true;
            } else {
                isRun = false;
            }
        }
        return isRun;
    }

    //======================================================
    // SplashTask クラス
    // スプラッシュ 表示時間制御タスク
    //======================================================
    private class SplashTask extends AsyncTask<Void, Void, Void> {
        //----------------------------------------------------
        // 定数定義
        //----------------------------------------------------
        
        // スプラッシュ表示時間
        private static final long SPLASH_DISPLAY_TIME = (1000 * 4);
        //----------------------------------------------------
        // メンバ変数
        //----------------------------------------------------

        // スタート時間
        private long mStart = 0;
        // 一時停止中
        private boolean mIsPause = false;

        //----------------------------------------------------
        // 非同期処理
        //----------------------------------------------------
        @Override
        protected Void doInBackground(Void... params) {
            if (DEBUG) {
                Log.v(TAG, ">>> SplashTask.doInBackground");
            }

            //------------------------------------------------------
            // スタート時間設定
            //------------------------------------------------------
            setStartTime();
            
            //------------------------------------------------------
            // スプラッシュ表示時間が満了するまで処理
            //------------------------------------------------------
            try {
                // The timer starts on the background thread, so any wait before the task is
                // scheduled does not count, and a restart made before this point is overwritten.
                long span = 0;
                // Polls continuously. The loop continues while the elapsed time is under 4000 ms
                // and not negative. A zero reading, which is what pause produces, keeps it looping
                // even after cancellation, and a clock set back makes the span negative and ends
                // the loop.
                do {
                    // スプラッシュ表示経過時間取得
                    span = getSpanTime();
                    // 経過時間がスプラッシュ表示時間以上または、不正な経過時間の場合
                    // またはキャンセルされた場合(一時停止中を除く)に終了
                } while (span < SPLASH_DISPLAY_TIME && span >= 0 && (span == 0 || !isCancelled()));                
            } catch (Exception e) {
                // An exception ends the wait early; onPostExecute or onCancelled still follows.
                e.printStackTrace();
                if (DEBUG) {
                    Log.e(TAG, "SplashTask.doInBackground message=" + e.getLocalizedMessage());
                }
            }
            
            if (DEBUG) {
                Log.v(TAG, "<<< SplashTask.doInBackground");
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            if (DEBUG) {
                Log.v(TAG, "SplashTask.onPreExecute");
            }
            // スプラッシュ開始通知
            if (mListener != null) {
                // Runs on the thread that executed the task, before doInBackground.
                mListener.onStartingSplash();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            if (DEBUG) {
                Log.v(TAG, "SplashTask.onPostExecute");
            }
            // スプラッシュ終了通知
            if (mListener != null) {
                // Reached only when the task was not cancelled.
                mListener.onStopedSplash(false);
            }
        }

        @Override
        protected void onCancelled() {
            if (DEBUG) {
                Log.v(TAG, "SplashTask.onCancelled");
            }
            // スプラッシュ キャンセル通知
            if (mListener != null) {
                // AsyncTask calls this instead of onPostExecute once cancel has been requested,
                // after the background loop returns.
                mListener.onStopedSplash(true);
            }
        }
        //----------------------------------------------------
        // パブリック メソッド
        //----------------------------------------------------
        //------------------------------------------------------
        // スプラッシュ表示時間 開始設定
        //------------------------------------------------------
        public void setStartTime() {
            // Locked because the controls run on the caller's thread while getSpanTime runs on the
            // background thread.
            synchronized (this) {
                mStart = System.currentTimeMillis();
                mIsPause = false;
            }
        }
        //------------------------------------------------------
        // スプラッシュ表示時間 表示時間経過取得
        //------------------------------------------------------
        public long getSpanTime() {
            synchronized (this) {
                long span = 0;
                // A paused read gives 0 rather than the elapsed time, and the start time is not
                // moved, so restart or stop is needed before counting resumes.
                if (!mIsPause) {
                    span = (System.currentTimeMillis() - mStart);
                }
                return span;
            }
        }
        //------------------------------------------------------
        // スプラッシュ表示時間 一時停止
        //------------------------------------------------------
        public void setPause() {
            synchronized (this) {
                mIsPause = true;
            }
        }
        //------------------------------------------------------
        // スプラッシュ表示時間 表示時間満了
        //------------------------------------------------------
        public void setFinish() {
            synchronized (this) {
                // Clears the pause and backdates the start by the full period. For example, at
                // 10000 ms mStart becomes 6000, so the next reading is at least 4000 and the loop
                // ends.
                mIsPause = false;
                // 経過時間が表示時間に達した状態にする
                mStart = System.currentTimeMillis() - SPLASH_DISPLAY_TIME;
            }
            
        }
    }
}
