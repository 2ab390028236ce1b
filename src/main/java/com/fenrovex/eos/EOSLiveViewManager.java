/*
 * Runs live view on two background threads. While started, the manager's run loop keeps posting
 * download commands to the shared command processor. Each command fetches one frame with its zoom,
 * clip, size and focus data from the SDK, then hands a builder to a DecodeWorker. The worker's
 * thread takes the builder from a one-slot queue, decodes the bytes to a Bitmap and posts the
 * result to the main thread, where the customize callback receives it. State changes are made
 * under the manager's monitor, with notify() to wake the loop. execute() must come first, because
 * the other public methods use mDecodeWorker.
 */
package com.fenrovex.eos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.LinkedList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * ライブビュー処理の管理
 * ・EOSDownloadEvfCommand: リモートカメラからライブビュー画像を取得
 * ・DecodeWorker: ライブビュー画像の Bitmap 変換
 */
class EOSLiveViewManager implements Runnable
{
	private static final EOSLiveViewManager sInstance = new EOSLiveViewManager();
	/**
	 * The core count picks the pause between loop passes in both threads: 200 ms on a single core,
	 * 20 ms otherwise.
	 */
	private static final int sCPUCoer = Runtime.getRuntime().availableProcessors();	//コア数
	
	/**
	 * Guarded by this manager's monitor; RUN_TERM is the only value that ends the run loop.
	 */
	private int mLiveViewRun = RUN_STOP;
	/**
	 * Copied from the camera's live view state in conditionUpdate and read by the run loop under
	 * the same lock.
	 */
	private int mLiveViewMode = 0;
	private static final int RUN_STOP = 0;
	private static final int RUN_START = 1;
	private static final int RUN_TERM = -1;
	
	//プロセッサ（別スレッド）
	private Thread mProcessor;

	//ライブビュー画像のデコードスレッド関連
	private DecodeWorker mDecodeWorker;
	
	private EOSLiveViewManager()
	{
		mDecodeWorker = null;
	}
	
	public static EOSLiveViewManager getInstance()
	{
		return sInstance;
	}
	
	/**
	 * Starts a thread only when none exists and resets the state to RUN_STOP first, so the new
	 * loop parks in wait() until startLiveView(). The decode thread starts too, but it idles until
	 * start() is called on the worker.
	 */
	public void execute()
	{
		if( mProcessor == null ) {
			synchronized(this) {
				mLiveViewRun = RUN_STOP;
			}
			mProcessor = new Thread(this);
			mProcessor.start();
		}
		if( mDecodeWorker == null ) {
			mDecodeWorker = new DecodeWorker();
			mDecodeWorker.execute();
		}
		
	}
	
	public void terminate()
	{
		// Setting RUN_TERM and notifying wakes a loop blocked in wait(), and it exits at the loop
		// test. Clearing mProcessor lets a later execute() create a fresh thread.
		synchronized(this) {
			mLiveViewRun = RUN_TERM;
			notify();
			
			mProcessor = null;
		}
		
		// Interrupts the decode thread and blocks until it has finished.
		mDecodeWorker.terminate();
		mDecodeWorker = null;
	}
	
	/**
	 * ライブビュー画像の取得を開始
	 */
	public void startLiveView()
	{
		// The worker starts first, so it drops any stale builder and is ready before the loop
		// posts a new command.
		mDecodeWorker.start();
			
		synchronized(this) {
			mLiveViewRun = RUN_START;
			notify();
		}
		
	}

	/**
	 * ライブビュー画像の取得を停止
	 */
	public void stopLiveView()
	{
		// Decoding stops first; then download commands already queued in the processor are
		// removed, so none run after the stop.
		mDecodeWorker.stop();
		
		synchronized(this) {
			mLiveViewRun = RUN_STOP;
			EOSCommandProcessor.getInstance().removeCommand( EOSDownloadEvfCommand.class );
			notify();
		}
	}
	
	/**
	 * Removing queued downloads and notifying makes the run loop re-check with the new mode,
	 * including a loop waiting in the mode-2 branch.
	 */
	public void conditionUpdate( )
	{
		synchronized(this) {
			EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
			if( camera != null )
				mLiveViewMode = camera.getLiveViewState( ).getLiveViewMode( );
			
			EOSCommandProcessor processor = EOSCommandProcessor.getInstance();
			processor.removeCommand( EOSDownloadEvfCommand.class );
			notify();
		}
	}

	
	private synchronized int getLiveViewRun()
	{
		return mLiveViewRun;
	}
	
	
	/**
	 * Each pass reads the state and mode under the lock. In RUN_START with a camera: mode 2 stops
	 * decoding and waits for notify(), then restarts decoding; any other mode posts one download,
	 * and mode 1 first sleeps one second. In every other state the loop waits for notify().
	 */
	public void run( )
	{
		try {
			do {
				int liveViewRun;
				int mode;
				
				synchronized(this) {
					liveViewRun = mLiveViewRun;
					mode = mLiveViewMode;
				}

				if( liveViewRun == RUN_START ) {
					EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
					if( camera != null ) {
						if( mode != 2 ) {
							if( mode == 1 )
								Thread.sleep( 1000 );
							//ライブビュー画像
							EOSDownloadEvfCommand cmd = new EOSDownloadEvfCommand( camera, mDecodeWorker );
							if( cmd != null ) {
								//処理レベル設定
								cmd.setLevel( 4 );
								
								EOSCommandProcessor cmdProcessor = EOSCommandProcessor.getInstance();
								// True here, since the level was set to 4 just above.
								boolean isNoPass = (cmd.getLevel() == 4);
								cmdProcessor.postCommandIfAbsent(EOSDownloadEvfCommand.class, cmd, isNoPass);
							}
						}
						else {
							//デコードを止めて状態の更新を待つ
							mDecodeWorker.stop();
							synchronized(this) {
								wait();
							}
							mDecodeWorker.start();
						}
					}
					
				}
				else {
					synchronized(this) {
						// Woken by startLiveView, stopLiveView, conditionUpdate or terminate.
						wait();
					}
				}
				
				//コア数に応じて待ち時間を変える
				if( sCPUCoer < 2 )
					Thread.sleep( 200 );
				else
					Thread.sleep( 20 );

			} while( getLiveViewRun() != RUN_TERM );
		}
		catch( InterruptedException ex ) {
		}
		catch( Exception ex ) {
			// Any exception other than an interrupt is logged and ends the loop.
			EOSCore.putExceptionLogAndAssert( ex );
		}

	}

	
	/**
	 * ライブビューのダウンロード
	 */
	static class EOSDownloadEvfCommand extends EOSCameraCommand
	{
		private DecodeWorker mWorker;	//ワーカ
		
		public EOSDownloadEvfCommand( EOSCamera camera, DecodeWorker worker )
		{
			super( camera );
			mWorker = worker;
		}
		
		@Override
		public void executeCommand()
		{
			// Errors leave the worker untouched and are stored in mError.
			try {
				//サポートしていないカメラの場合：処理の必要なし
				if( mCamera.getCameraRef() == 0 )
					return;

				int result;
				SDK.ObjectContainer imageDataOC = new SDK.ObjectContainer();
				SDK.ObjectContainer zoomRectOC = new SDK.ObjectContainer();
				SDK.ObjectContainer clipRectOC = new SDK.ObjectContainer();
				SDK.ObjectContainer imageSizeOC = new SDK.ObjectContainer();
				SDK.ObjectContainer zoomOC = new SDK.ObjectContainer();
				SDK.ObjectContainer focusInfoOC = new SDK.ObjectContainer();
				
				byte[] byteBitmap = null;
				Rect zoomRect = null;
				Rect clipRect = null;
				int zoom = 0;
				EOSData.EOSSize imageSize = null;

				/*--- ライブビューの取得 ---*/
				result = SDK.DownloadLiveViewData(mCamera.getCameraRef(), imageDataOC, zoomRectOC, clipRectOC, imageSizeOC, zoomOC );
				// When the download fails, the byte array and rects stay null and the zoom stays
				// 0, but a builder is still queued below; the worker then delivers data with a
				// null Bitmap.
				if( result == 0 ) {
					byteBitmap = (byte[]) imageDataOC.getObject();
					zoomRect = (Rect) zoomRectOC.getObject();
					clipRect = (Rect) clipRectOC.getObject();
					Integer zoomObj = (Integer) zoomOC.getObject();
					if( zoomObj != null )
						zoom = zoomObj.intValue();
					
					Rect sizeRect = (Rect) imageSizeOC.getObject();
					if( sizeRect != null ) {
						imageSize = EOSData.EOSSize.newInstanceSize(sizeRect.width(), sizeRect.height());
					}
				}
			
				/*--- フォーカス枠の取得 ---*/
				EOSData.EOSFocusInfoData focusInfoData = null;
				// Focus information is requested only when m_bDCMode is false; otherwise it stays
				// null.
				if( !mCamera.m_bDCMode ) {
					result = SDK.GetFocusInfo( mCamera.getCameraRef( ), focusInfoOC );
					if( result == 0 ) {
						focusInfoData = (EOSData.EOSFocusInfoData) focusInfoOC.getObject( );
					}
				}
				
				EOSData.EOSLiveViewData.Builder builder = new EOSData.EOSLiveViewData.Builder()
					.setByteBitmap(byteBitmap)
					.setZoomRect(zoomRect)
					.setClipRect(clipRect)
					.setZoom(zoom)
					.setCoordinateSystem(imageSize)
					.setFocusInfoData(focusInfoData);
				
				// The queue holds one item, so this builder is dropped if an earlier one has not
				// yet been taken.
				mWorker.addWork(builder);
				mWorker = null;
				
			}
			catch( EOSException e ) {
				mError = e.getError( );
			}
			catch( Exception ex ) {
				mError = EOSError.UNKNOWNERROR;
				EOSCore.putExceptionLog( "★ 例外を UNKNOWNERROR に変換 ★", ex );
			}
		
		}
		
	}
	
	/**
	 *	ライブビューのBitmap変換処理を別スレッド化
	 */
	static class DecodeWorker implements Runnable
	{
		private final Thread mDecodeThread;		//デコード
		private final Handler mHandler = new Handler( Looper.getMainLooper( ) );
		/**
		 * Volatile because the run loop reads it outside the lock; setWork writes it under this
		 * worker's monitor.
		 */
		private volatile int mRunState = RUN_STOP;	//ランステート

		private static final int RUN_STOP = 0;
		private static final int RUN_START = 1;
		private static final int RUN_TERM = -1;
		
		/**
		 * postMessage cycles through four codes. After it uses 0x10000003, the counter is
		 * 0x10000004, which is not below LAST, so the next message uses 0x10000000 again. setWork
		 * clears the whole range.
		 */
		private static final int FIRST_TRANSACTION = 0x10000000;
		private static final int LAST_TRANSACTION = 0x10000004;
		private int mTransactionID = FIRST_TRANSACTION;

		private DecodeQueue mDecodeQueue;

		public DecodeWorker( )
		{
			//ライブビューデータの Bitmap 変換
			mDecodeQueue = new DecodeQueue( );
			
			//デコードスレッドのセットアップ
			mDecodeThread = new Thread( this );
		}
		
		public void execute( )
		{
			//デコードスレッドの起動
			mDecodeThread.start( );
		}
		
		/**
		 * The run loop notices the interrupt, either through the isInterrupted check or through an
		 * InterruptedException from wait or sleep, and sets RUN_TERM. join() then returns once the
		 * thread has ended.
		 */
		public void terminate( )
		{
			mDecodeThread.interrupt( );
			try {
				mDecodeThread.join( );
			}
			catch( InterruptedException ignored ) {}
		}
		
		/**
		 * Undelivered frames are removed from the main-thread queue first, so a frame decoded
		 * before a stop or start never reaches the callback afterwards. The state change then
		 * wakes the thread waiting for RUN_START.
		 */
		private void setWork( int state )
		{
			//ライブビューデータの Bitmap 変換処理を中断
			synchronized(mHandler) {
				for( int i = FIRST_TRANSACTION; i <= LAST_TRANSACTION; i++ ) {
					if( mHandler.hasMessages( i ) ) {
						mHandler.removeMessages( i );
					}
				}
			}
			
			//ワーカーの状態を更新
			synchronized(this) {
				mRunState = state;
				notify( );
			}
		}
		
		/**
		 * Discards at most one leftover builder, because the queue never holds more.
		 */
		public void start( )
		{
			//処理済のワークをクリアする
			takeWork();
			
			//ワーカーを開始する
			setWork( RUN_START );
		}
		
		/**
		 * The decode thread stays alive and parks in wait() until start().
		 */
		public void stop( )
		{
			//ワークの処理を中断する
			//  スレッドを抜けてはいけない
			setWork( RUN_STOP );
		}

		/*
		 * キューにワークを積む
		 */
		public void addWork( EOSData.EOSLiveViewData.Builder data )
		{
			mDecodeQueue.put( data );
		}
		
		/*
		 * キューからワークを取得する
		 */
		public EOSData.EOSLiveViewData.Builder takeWork( )
		{
			return mDecodeQueue.take( );
		}
		
		@Override
		public void run( )
		{
			try {
				while( mRunState != RUN_TERM ) {
					try {
						//ランステートの待ち合わせ
						synchronized(this) {
							// The loop re-checks after each wake-up; in RUN_STOP the thread stays
							// parked here.
							while( mRunState != RUN_START ) {
								wait( );
							}
						}
						
						EOSData.EOSLiveViewData.Builder builder = takeWork( );
						// null means the queue was empty, so the thread sleeps before polling
						// again.
						if( builder != null ) {
							Bitmap image = null;
							/*--- ライブビュー取得 ---*/
							byte[] byteBitmap = builder.getByteBitmap( );
							if( byteBitmap != null ) {
								// decodeByteArray returns null for undecodable bytes; a null
								// Bitmap is passed on as is.
								image = BitmapFactory.decodeByteArray( byteBitmap, 0, byteBitmap.length );
							}
							
							EOSData.EOSLiveViewData data = builder
								.setBitmap( image )
								.build( );
							
							postMessage( new Runnable( ) {
								@Override
								public void run( )
								{
									//ライブビュー取得完了
									EOSCustomizeCallback callback = EOSCore.getInstance( ).getCustomizeCallback( );
									// The callback is looked up on the main thread at delivery
									// time; if none is set, the frame is dropped.
									if( callback != null )
										callback.handleLiveViewFrame( data );
								}
							} );
						}
						else {
							//コア数に応じて待ち時間を変える
							if( sCPUCoer < 2 )
								Thread.sleep( 200 );
							else
								Thread.sleep( 20 );
						}
						
						//アプリ・終了処理
						if( Thread.currentThread( ).isInterrupted( ) ) {
							synchronized(this) {
								mRunState = RUN_TERM;
							}
						}
					}
					catch (OutOfMemoryError e) {
						//OutOfMemoryError 発生時は System.gc() を実行
						System.gc( );
					}
					catch( InterruptedException ex ) {
						// Catching the exception clears the interrupt flag, so the flag is set
						// again here.
						mRunState = RUN_TERM;
						Thread.currentThread().interrupt( );
					}
					catch (Exception e) {
						// Other exceptions are logged, and the loop goes on with the next work
						// item.
						EOSCore.putExceptionLog( "★ 例外を握りつぶし ★", e );
					}
				}
			}
			catch( Exception ex ) {
				EOSCore.putExceptionLogAndAssert( ex );
			}
			
		}

		/**
		 * UIスレッドで実行
		 */
		public void postMessage( Runnable r )
		{
			// Synchronized on mHandler, the same lock setWork uses, so clearing the messages and
			// posting a new one cannot interleave.
			synchronized(mHandler) {
				Message message = Message.obtain( mHandler, r );
			
				if(LAST_TRANSACTION <= mTransactionID){
					mTransactionID = FIRST_TRANSACTION;
				}
				
				message.what = mTransactionID++;
				// An undelivered message with the same code is replaced, which keeps at most four
				// frames pending on the main thread.
				if(mHandler.hasMessages(message.what)){
					mHandler.removeMessages(message.what);
				}
				mHandler.sendMessage( message );
			}
		}

		/**
		 * デコード待ちワークのキュー（空のときだけ積む）
		 */
		static class DecodeQueue
		{
			private LinkedList<EOSData.EOSLiveViewData.Builder> mQueue = new LinkedList<EOSData.EOSLiveViewData.Builder>( );
			private final Lock mLock = new ReentrantLock( );
			
			/*
			 * キューの末尾にワークを積む
			 */
			public void put( EOSData.EOSLiveViewData.Builder item )
			{
				mLock.lock( );
				try {
					// Capacity is one: an item is added only when the queue is empty, and later
					// items are dropped until take() empties it.
					if( mQueue.size( ) == 0 )
						mQueue.addLast( item );		//後詰め
				}
				finally {
					mLock.unlock( );
				}
			}
			
			/*
			 * キューの先頭からワークを取得する
			 */
			public EOSData.EOSLiveViewData.Builder take( )
			{
				EOSData.EOSLiveViewData.Builder head = null;
				
				mLock.lock( );
				try {
					if( mQueue.size( ) > 0 ) {
						head = mQueue.removeFirst( );		//先頭取り出し＆削除
					}
					
				}
				catch( Exception ex ) {
					EOSCore.putExceptionLog( "★ 例外を握りつぶし ★", ex );
				}
				finally {
					mLock.unlock( );
				}

				return head;
			}
			
			/*
			 * キューをクリアする
			 */
			public void clear( )
			{
				mLock.lock( );
				try {
					mQueue.clear( );
				}
				catch( Exception ex ) {
					EOSCore.putExceptionLog( "★ 例外を握りつぶし ★", ex );
				}
				finally {
					mLock.unlock( );
				}
			}
			
		}
		
	}
}
