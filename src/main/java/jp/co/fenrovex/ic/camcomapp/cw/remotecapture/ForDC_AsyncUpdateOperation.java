/*
 * Sends an EOS camera property change and reports it through ICallbacks. For property ID 1536, a
 * single background task coalesces rapid requests: each request overwrites the pending value and
 * moves a 500 ms deadline forward, and only after the deadline passes does onPostExecute send the
 * last value. Every other property is sent at once with its own completion listener. Both paths
 * call a before-hook that can stop the send, then an after-hook with the synchronous error, then a
 * complete-hook from the camera's completion callback. The pending task lives in g_This; finished
 * or replaced tasks move to g_lstDrop until init or exit disposes them.
 */
package jp.co.fenrovex.ic.camcomapp.cw.remotecapture;

import android.os.AsyncTask;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSProperty;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

import kasago_class.c_sharp.CSManualResetEvent;
import kasago_class.interfaces.c_sharp.ICSDisposable;

public class ForDC_AsyncUpdateOperation
        extends AsyncTask<Integer, Void, Void> implements EOSCamera.EOSCompleteOperation, ICSDisposable
{
    /**
     * Quiet period: a 1536 value is sent only after this long with no newer request.
     */
    static private final int DEF_CAMERA_ACCESS_DELAY_MS = 500;

    /**
     * インスタンス
     */
    static private ForDC_AsyncUpdateOperation   g_This = null;
    /**
     * Tasks that have finished their send or been displaced, waiting for clearDropList to dispose
     * them.
     */
    static private ArrayList<ForDC_AsyncUpdateOperation> g_lstDrop =
                                       new ArrayList<ForDC_AsyncUpdateOperation>(100);

    /**
     * デストラクタ保証オブジェクト
     */
    @SuppressWarnings("unused")
    private final Object m_objFinalizerGuardian = new Object() {
        // This object becomes unreachable together with its owner, so its finalize disposes a task
        // that was never disposed explicitly.
        @Override
        protected void finalize() throws Throwable {
            _myDispose();
        }
    };

    protected boolean  m_bDisposed = false;

    /**
     * Deadline in epoch milliseconds. It is atomic because updateCurrentTime writes it while the
     * background loop reads it.
     */
    private AtomicLong		            m_atomInt4EndTime = new AtomicLong();
    private int				            m_nTargetValue = 0;
    private EOSProperty                 m_eosProp      = null;
    private ICallbacks                  m_itfCbr       = null;
    /**
     * Volatile because it is set in onPostExecute and read and cleared in handleComplete, which
     * runs from the camera's completion path.
     */
    private volatile ICallbacks         m_itfCbr4Cmpl  = null;
    /**
     * Set when the background phase ends, in onPostExecute or onCancelled. The next event is set
     * on camera completion or on a failed send.
     */
    private CSManualResetEvent  m_eventObj4ThreadCmpl = new CSManualResetEvent(false);
    private CSManualResetEvent  m_eventObj4SetPropCmpl = new CSManualResetEvent(false);

    /**
     * Both init and exit discard the pending task and dispose every dropped one.
     */
    static public void    init()
    {
        toDropList();
        clearDropList();
    }
    static public void    exit()
    {
        toDropList();
        clearDropList();
    }


    static public void    execAsyncPropValueChange(
                                           int                in_nTargetValue,
                                           EOSProperty        in_eosProp,
                                           ICallbacks         in_itfCbr  )
    {
        // A null property or callback returns silently, with no hooks called.
        if (( in_eosProp == null ) ||
            (in_itfCbr   == null )) {
            return;
        }

        if ( in_eosProp.getPropertyID() == 1536 ) {
            ForDC_AsyncUpdateOperation    myInst = g_This;
            boolean                       b1st   = false;

            // Only the first request creates and starts a task; later ones only update its value
            // and deadline. Example: requests at t=0, 200 and 400 with values 1, 2 and 3 start one
            // task; the deadline ends at 900 and only value 3 is sent.
            if ( myInst == null ) {
                b1st   = true;
                myInst = new ForDC_AsyncUpdateOperation();
            }

            g_This = myInst;
            myInst.updateCurrentTime(
                 in_nTargetValue,
                 in_eosProp,
                 in_itfCbr );

            if ( b1st != false ) {
                // An AsyncTask can be executed only once, so only a new instance is started. The
                // argument 0 is not read by doInBackground.
                myInst.execute(0);
            }

        } else {
            // Immediate path: the listener holds its own property, value and callback, so several
            // sends can be outstanding at once.
            setPropertyData(
                 in_eosProp,
                 in_nTargetValue,
                 new  EOSCmplOpeListenerInClass(
                            in_eosProp,
                            in_nTargetValue,
                            in_itfCbr),
                 in_itfCbr );
        }
    }


    static private void    toDropList(boolean in_bImmediate)
    {
        if ( g_This == null ) {
            return;
        }

        if ( in_bImmediate ) {
            g_This._myDispose();
        } else {
            g_lstDrop.add( g_This );
        }
        // Cleared so the next 1536 request starts a fresh task instead of reusing this one.
        g_This = null;
    }


    static private void    toDropList()
    {
        toDropList( false );
    }


    /**
     * Each disposal can block while it waits on its thread event, up to 50 ms each, or 5 s in
     * debug, for a task whose background phase has not ended.
     */
    static private void    clearDropList()
    {
        final ArrayList<ForDC_AsyncUpdateOperation> lstDrop = g_lstDrop;
        final int nCount = lstDrop.size();

        for ( int i = 0; i < nCount; i++ ) {
            final ForDC_AsyncUpdateOperation myInst = lstDrop.get( i );
            myInst._myDispose();
        }

        lstDrop.clear();
    }


    /**
     * @return false==失敗
     */
    static private boolean  setPropertyData(
                                            final EOSProperty                in_eosProp,
                                            final int                        in_nTargetValue,
                                            final EOSCamera.EOSCompleteOperation  in_cmplOpe,
                                            final ICallbacks                 in_itfCbr  )
    {
        boolean	   		bRet             = false;
        final EOSProperty eosProp      = in_eosProp;
        final int       nTargetValue   = in_nTargetValue;
        final EOSCamera.EOSCompleteOperation cmplOpe        = in_cmplOpe;
        final ICallbacks  itfCbr	   = in_itfCbr;

        final int nPropID = eosProp.getPropertyID();


        final EOSCamera   eosCam = EOSCore.getInstance().getConnectedCamera();

        // With no connected camera, nothing is sent, no hook runs and false is returned.
        if (( eosCam != null )&&
            ( eosCam.isConnected() )) {

            if ( itfCbr != null ) {
                // The hook's result acts as a go-ahead: false stops here, so neither the send nor
                // the after-hook happens, and false is returned.
                boolean bCancel = itfCbr.auoSetPropBeforeProcess(
                                               nTargetValue,
                                               eosProp );
                if ( bCancel == false ) {
                    return bRet;
                }
            }

            // The value is sent as a fresh UINT32 property with the same ID. The outcome arrives
            // later through cmplOpe.handleComplete.
            final EOSError  eosErr = eosCam.setPropertyData(
                    EOSProperty.newInstanceProperty(
                            nPropID,
                            EOSProperty.EOSDataType.EOS_DATA_TYPE_UINT32,
                            nTargetValue),
                            false,
                            cmplOpe);

            // Error ID 0 counts as accepted; the after-hook receives the error either way.
            if ( eosErr.getErrorID() == 0 ) {
                bRet = true;
            }

            if ( itfCbr != null ) {
                itfCbr.auoSetPropAfterProcess(
                        eosErr,
                        nTargetValue,
                        eosProp );
            }
        }
        return bRet;
    }


    static private void   notifySetPropComplete(
                                                final EOSError   in_eosErr,
                                                final EOSProperty  in_eosProp,
                                                final  int		   in_nTargetValue,
                                                final  ICallbacks  in_itfCbr  )
    {
        final EOSError     eosErr      = in_eosErr;
        final EOSProperty  eosProp	    = in_eosProp;
        final  int		   nTargetValue = in_nTargetValue;
        final  ICallbacks  itfCbr	    = in_itfCbr;

        if ( itfCbr != null ) {
            itfCbr.auoSetPropComplete(
                    eosErr,
                    nTargetValue,
                    eosProp);
        }
    }


    /**
     * Private, so instances are created only by execAsyncPropValueChange.
     */
    private    ForDC_AsyncUpdateOperation()
    {

    }

    /**
     * @see kasago_class.interfaces.c_sharp.ICSDisposable#_myDispose()
     */
    @Override
    public void _myDispose()
    {
        // Repeated calls return here; the finalizer, handleComplete, onCancelled and clearDropList
        // can all reach this method.
        if ( m_bDisposed != false ) {
            return;
        }

        m_bDisposed = true;

        // NOTE:スレッドの待機と解放
        if ( m_eventObj4ThreadCmpl != null ) {
            // Asks the spin loop to stop without interrupting it; the loop checks isCancelled on
            // every pass.
            super.cancel( false );

            final boolean  bDbg = RC4CW.isDEBUG();
            final  int  nWaitTick = ( bDbg != false)?(5 * 1000):(50);

            try {
                m_eventObj4ThreadCmpl.waitOne( nWaitTick );
            } catch (final InterruptedException ex) {
                ex.printStackTrace();
            }

            try {
                // A timeout of 0 only polls, so disposal never waits for the camera to finish.
                m_eventObj4SetPropCmpl.waitOne( 0 );
            } catch (final InterruptedException ex) {
                ex.printStackTrace();
            }


            // NOTE:外部への対応とイベント、構造体の解放
            m_itfCbr = null;
            // Closed events are nulled, and handleComplete and onCancelled check for null before
            // setting them.
            m_eventObj4ThreadCmpl.close(); m_eventObj4ThreadCmpl = null;
            m_eventObj4SetPropCmpl.close(); m_eventObj4SetPropCmpl = null;
        }
    }


    /**
     * @see com.fenrovex.eos.EOSCamera.EOSCompleteOperation#handleComplete(
     *                                                      com.fenrovex.eos.EOSError)
     */
    @Override
    public void handleComplete(final EOSError in_eosErr)
    {
        // Still reports completion if the task was already disposed before the camera replied.
        notifySetPropComplete(
             in_eosErr,
        m_eosProp,
        m_nTargetValue,
        m_itfCbr4Cmpl);
        // Clearing the callback means a second completion reaches notifySetPropComplete with null
        // and reports nothing.
        m_itfCbr4Cmpl = null;
        final CSManualResetEvent eventObj = m_eventObj4SetPropCmpl;
        if ( eventObj != null ) {
            eventObj.set();
        }

        // The camera has finished, so the task ends here; a later dispose from the drop list
        // returns early.
        _myDispose();
    }


    public void  updateCurrentTime(
                                   int                in_nTargetValue,
                                   EOSProperty        in_eosProp,
                                   ICallbacks         in_itfCbr  )
    {
        // Throws IllegalStateException once the task has been disposed.
        _assert4DisposedException();

        m_nTargetValue = in_nTargetValue;
        m_eosProp = in_eosProp;
        m_itfCbr  = in_itfCbr;

        long  nDelay;

        nDelay = DEF_CAMERA_ACCESS_DELAY_MS;

        // Every update moves the deadline to now + 500 ms, so the send waits for 500 ms without
        // new requests.
        m_atomInt4EndTime.set( System.currentTimeMillis() + nDelay );
    }


    /**
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Void   doInBackground(Integer... params)
    {
        // Spins with Thread.yield instead of sleeping and re-reads the deadline each pass, so
        // extensions made meanwhile are honoured.
        while ( super.isCancelled() == false ) {
            final long  nEndTime = m_atomInt4EndTime.get();

            if ( System.currentTimeMillis() >= nEndTime ) {
                break;
            } else {
                Thread.yield();
            }
        }
        return null;
    }

    @Override
    protected void    onPostExecute(Void v)
    {
        boolean			bSetPropSuccess;
        // Copied so handleComplete still has the callback after _myDispose clears m_itfCbr.
        m_itfCbr4Cmpl = m_itfCbr;
        bSetPropSuccess = setPropertyData(
                m_eosProp,
                m_nTargetValue,
                this,
                m_itfCbr );

        // TODO	まだEOSCompleteOperation#handleComplete()が呼ばれていない...
        //		ここでthis#_myDispose()は聞かない

        // スレッドが完全に終了したことを通知する
        m_eventObj4ThreadCmpl.set();

        // When the send fails or is skipped, the completion event is set here so the poll in
        // _myDispose sees it as done.
        if ( bSetPropSuccess == false ) {
            m_eventObj4SetPropCmpl.set();
        }
        // Moves this task to the drop list and clears g_This, so later requests start a new task
        // rather than changing this one.
        toDropList();
    }

    @Override
    protected void onCancelled()
    {
        // Runs in place of onPostExecute after a cancel; both events are released so nothing stays
        // waiting. They may already be null if _myDispose closed them.
        if ( m_eventObj4ThreadCmpl != null ) {
            m_eventObj4ThreadCmpl.set();
        }
        if ( m_eventObj4SetPropCmpl != null ) {
            m_eventObj4SetPropCmpl.set();
        }

        // Disposes this task at once rather than queueing it; g_This is cleared only if it holds
        // this task.
        if ( g_This == this ) {
            // g_This is cleared only if it still points at this task, so a newer pending task is
            // left in place.
            g_This = null;
        }
        _myDispose();
    }


    protected  void		_assert4DisposedException()
            throws IllegalStateException
    {
        if ( m_bDisposed != false ) {
            throw new IllegalStateException(toString());
        }
    }

    /**
     * Completion listener for properties other than 1536, holding its own copy of the request.
     */
    private static class EOSCmplOpeListenerInClass
            implements EOSCamera.EOSCompleteOperation
    {
        private EOSProperty   m_eosProp;
        private int			  m_nTargetValue;
        private ICallbacks    m_itfCbr;

        public EOSCmplOpeListenerInClass(
                EOSProperty		   in_eosProp,
                int                in_nTargetValue,
                ICallbacks         in_itfCbr )
        {
            m_eosProp = in_eosProp;
            m_nTargetValue = in_nTargetValue;
            m_itfCbr = in_itfCbr;
        }


        @Override
        public void  handleComplete(final EOSError  in_eosErr)
        {
            notifySetPropComplete(
                    in_eosErr,
                    m_eosProp,
                    m_nTargetValue,
                    m_itfCbr );
        }
    }

    /**
     * Hooks run in order: before and after run synchronously inside setPropertyData, and complete
     * runs from the camera's completion callback.
     */
    static public interface  ICallbacks
    {
        boolean   auoSetPropBeforeProcess(
                final int       in_nTargetValue,
                final EOSProperty  in_eosProp );

        void   auoSetPropAfterProcess(
                final EOSError  in_eosErr,
                final int       in_nTargetValue,
                final EOSProperty  in_eosProp );

        void   auoSetPropComplete(
                final EOSError  in_eosErr,
                final int       in_nTargetValue,
                final EOSProperty  in_eosProp );
    }
}
