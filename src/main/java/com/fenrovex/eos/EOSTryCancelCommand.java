/*
 * Asks the command processor to cancel the commands of the listed classes for an item. The command
 * runs inline on the caller's thread or on a one-off single-thread executor. Concurrency is fixed
 * at construction from execSync, and setIsConcurrent ignores later changes. mTask resets mError,
 * skips the cancel request when isCancel() is true, and always calls notifyCompletion, passing
 * true when run synchronously.
 */
package com.fenrovex.eos;

import android.os.Handler;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 • コマンドのキャンセルを試みる
 */
class EOSTryCancelCommand extends EOSCameraCommand
{
	private final EOSItem mItem;	//キャンセル対象のアイテム
	private final List<Class<? extends EOSCommand>> mCalssList;		//指定のコマンドクラス
	
	public static class Builder
	{
		private final EOSCamera camera;	//required
		private final Handler handler;	//required

		//optional
		private EOSItem item;
		private List<Class<? extends EOSCommand>> calssList;
		private boolean execSync;
		
		public Builder(EOSCamera camera, Handler handler)
		{
			this.camera = camera;
			this.handler = handler;
		}
		
		public Builder setItem(EOSItem item)
		{
			this.item = item;
			return this;
		}
		
		public Builder setCalssList(List<Class<? extends EOSCommand>> calssList)
		{
			this.calssList = calssList;
			return this;
		}
		
		public Builder setExecSync(boolean execSync)
		{
			this.execSync = execSync;
			return this;
		}
		
		public EOSTryCancelCommand build()
		{
			return new EOSTryCancelCommand(this);
		}
	}
	
	private EOSTryCancelCommand(Builder builder)
	{
		super(builder.camera, builder.handler);
		mItem = builder.item;
		mCalssList = builder.calssList;
		// execSync defaults to false, so a builder that never sets it produces a concurrent
		// command.
		mIsConcurrent.set(!builder.execSync);
	}
	
	@Override
	public void setIsConcurrent( boolean isConcurrent )
	{
		// do nothing
	}

	@Override
	public void executeCommand()
	{
		try{
			EOSCommandProcessor.getInstance().tryCancelCommand( mCalssList, mItem );
		}
		catch(EOSException e){
			mError = e.getError( );
        }
		catch( Exception ex ){
			mError = EOSError.UNKNOWNERROR;
			EOSCore.putExceptionLog( "★ 例外を握りつぶし ★", ex );
		}
	}
	
	@Override
	public void execute()
	{
		if( isConcurrent() ) {
			//パラレル(並列)処理(非同期)でコマンドの処理対象に伝える
			Executor executor = Executors.newSingleThreadExecutor();
			executor.execute(mTask);
			//ここでExecutorを解放
			((ExecutorService)executor).shutdown();
		}
		else {
			//シリアル(順次)処理(同期)でコマンドの処理対象に伝える
			mTask.run();
		}
	}

	protected final Runnable mTask = new Runnable( ) {
		@Override
		public void run( )
		{
			// Reset on each run, so an error from an earlier run is not reported.
			mError = EOSError.NOERR;

			if( !isCancel( ) )
				executeCommand( );

			//処理結果に関係なくコールバックする
			notifyCompletion( !isConcurrent() );
		}
	};

}
