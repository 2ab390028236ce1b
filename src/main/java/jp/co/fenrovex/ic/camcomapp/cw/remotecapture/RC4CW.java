/*
 * Wraps the camera SDK core behind a single process-wide instance that an application creates with
 * initialize and releases with terminate. Creating the instance makes the application start the
 * SDK through InitEDSDK, and disposing it calls ExitEDSDK. connectCamera and
 * shiftStateCameraShutdown start SDK operations that report back later through inner listener
 * objects; the connect listener forwards its result to the caller's IEvent4Completion. Every SDK
 * result, immediate or delivered later, overwrites one shared last-error field that getLastErrorID
 * reads. After disposal, each instance method that checks for disposal throws
 * IllegalStateException.
 */
package jp.co.fenrovex.ic.camcomapp.cw.remotecapture;

import android.util.Log;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSProperty;
import com.fenrovex.eos.SDK;

import java.util.HashMap;

import kasago_class.interfaces.c_sharp.ICSDisposable;


public final class RC4CW implements ICSDisposable{
    protected static final String LOGTAG = "RC4CW";

    static final int DEBUG_LOG_FLAG = -1;
    static private final String VER = "1.5.0.1";

    /**
     * Holds the single instance; it is set by the constructor and cleared only by terminate.
     */
    static private RC4CW g_This = null;
    
    static public String getRCVersion(){ return VER; }
    
    static public String getSDKVersion(){
        return com.fenrovex.eos.EOSCore.getSdkVersion();
    }
    
    
    static private final boolean DEBUG_ENABLED = false;
    
    static public boolean isDEBUG(){ return DEBUG_ENABLED; }
    

    /**
     * Returns true without doing anything when an instance already exists, so a second call
     * neither replaces the instance nor re-runs SDK setup. It returns false only when no instance
     * exists and in_app is null.
     */
    static public boolean initialize(ForDC_TheApp in_app){
        boolean bRet = false;
        if( g_This==null ){
            if(in_app==null) return bRet;
            g_This = new RC4CW(in_app);
        }
        return true;
    }
    /**
     * Disposes first and then clears the reference, so a later initialize builds a new instance
     * and starts the SDK again.
     */
    static public void terminate(){
        if( g_This!=null ){
            g_This._myDispose();
            g_This = null;
        }
    }

    /**
     * May return null before initialize or after terminate, so callers must check the result. The
     * error log runs only in debug mode, and isDEBUG returns a constant false.
     */
    static public RC4CW getInstance(){
        RC4CW inst = g_This;
        if(inst==null){
            if( isDEBUG() ) Log.e(LOGTAG,"[ERROR]未初期化");
        }
        return inst;
    }
    
    
    
    /**
     * Has an effect only while an instance exists. Passing false sends both the format and the
     * direction as 0 but still sends the on/off key as 1. For example, (true, 3) sends 1, 3, 1,
     * while (false, 3) sends 1, 0, 0.
     */
    static void setOpt_debugLog(Boolean in_bEnable, int in_nPutLogFlag){
        RC4CW inst = getInstance();
        if(inst!=null){
            HashMap<String, Integer> map = new HashMap<String, Integer>();
            int putlog = in_nPutLogFlag;

            int direction = 1;
            if( in_bEnable==false ) {
                direction = 0;
                putlog = 0;
            }
            
            map.put( "LOG_OUTPUT_ON_OFF",    1 );
            map.put( "LOG_OUTPUT_FORMAT",    putlog );
            map.put( "LOG_OUTPUT_DIRECTION", direction );
            // debug log option of the SDK
            EOSCore.setOption(268435456, map);
        }
    }
    
    
    /**
     * Writes nothing when no instance exists. Otherwise the text is sent to the SDK user log with
     * a "[DBG]" prefix.
     */
    static public void putLogCat(String in_strLog){
        RC4CW inst = getInstance();
        if(inst!=null)
             SDK.OutputUserLog( "[DBG]"+in_strLog );
    }
    /**
     * Logs only property-changed and property-list-changed events, because only those carry an
     * EOSProperty argument whose ID can be shown in hex. For example, ID 32769 prints as
     * 0x00008001.
     */
    static public void putLogCat4EOSEvent(EOSEvent in_event, String in_strHeaderText){
        if( isDEBUG() ){
            EOSEvent.EventID eventID = in_event.getEventID();
            if(    eventID==EOSEvent.EventID.EOS_EVENT_PROPERTY_CHANGED
                || eventID==EOSEvent.EventID.EOS_EVENT_PROPERTY_AVAILLIST_CHANGED ){
                EOSProperty eosProperty = (EOSProperty)in_event.getEventArg();
                int nPropID = eosProperty.getPropertyID();
                String strLog = String.format("-[EVT]$$$ %s $$$eventID=%s, nPropID=0x%08x\n",
                  in_strHeaderText, eventID, nPropID);
                putLogCat( strLog );
            }
        }
    }
 
    
    /**
     * The overloads that take a message pass straight to the SDK. The overloads that take only a
     * Throwable do nothing when no instance exists.
     */
    static void putExceptionLog(String in_strMsg, Throwable in_ex) {
        EOSCore.putExceptionLog(in_strMsg, in_ex);
    }
    static void putExceptionLog(Throwable in_ex) {
        RC4CW inst = getInstance();
        if(inst!=null)
            EOSCore.putExceptionLog(in_ex);
    }
    static void putExceptionLogAndAssert(String in_strMsg, Throwable in_ex){
        EOSCore.putExceptionLogAndAssert(in_strMsg, in_ex);
    }
    static void putExceptionLogAndAssert(Throwable in_ex){
        RC4CW inst = getInstance();
        if(inst!=null)
            EOSCore.putExceptionLogAndAssert(in_ex);
    }
    

    static public final String DEF_DBGSTR__momikeshi = "★ 例外を握りつぶし ★";
    static public final String DEF_DBGSTR__OutOfMemory_runGC = "★ OutOfMemory発生（GC実行） ★";
    static public final String DEF_DBGSTR__OutOfMemory_GCFailed = "★ OutOfMemory発生（GC失敗） ★";

    
    /**
     * Receives the final result of connectCamera. bResult is true only when nReason, the SDK error
     * ID, is 0.
     */
    static public interface IEvent4Completion{
        public void onCompleteConnection(boolean bResult, int nReason);
    }

    
    /**
     * Returns null when no instance exists. Otherwise it returns one line that reports whether the
     * core is initialized and whether a camera is connected.
     */
    static public String getDbgStr_isCameraConnected(){
        String strLog = null;
        RC4CW inst = getInstance();
        if(inst!=null){
            EOSCore core = EOSCore.getInstance();
            EOSCamera eosCam = core.getConnectedCamera();
            boolean bConnected = ( eosCam==null ) ? false : eosCam.isConnected();
            strLog = String.format("<core.isInitialized()=%b, bConnected=%b, eosCam=%s>",
              core.isInitialized(), bConnected, eosCam);
        }
        return strLog;
    }

    
    private ForDC_TheApp m_app;
    private IEvent4Completion m_itf4Completion;

    /**
     * Last SDK result from any call or listener. It is null until the first SDK result, and
     * getLastErrorID then reports 0.
     */
    private EOSError m_lastEosErr;
    private EOSCore m_core;
    
    private CListener4ConnectCompleteion m_listener4ConnectCompleteion;
    private CListener4ShiftStateShutdownCompleteion m_listener4SSSCompleteion;
    
    
    public boolean isConnectedCamera(){
        _assert4DisposedException();
        boolean bRet = false;
        EOSCamera eosCam = m_core.getConnectedCamera();
        if( eosCam!=null && eosCam.isConnected() ) bRet = true;
        return bRet;
    }

    public int getLastErrorID(){
        _assert4DisposedException();
        int nErrID;
        if( m_lastEosErr==null ) nErrID = 0;
        else                     nErrID = m_lastEosErr.getErrorID();
        return nErrID;
    }

    /**
     * Returns true immediately when a camera is already connected, and false when either argument
     * is null. Otherwise it stores the callback, sets the SDK option, and starts the connection. A
     * true result only means the SDK accepted the request. The real outcome arrives later in
     * CListener4ConnectCompleteion, which calls in_itfCmpl.
     */
    public boolean connectCamera(String in_strIPAddr, IEvent4Completion in_itfCmpl){
        _assert4DisposedException();
        
        boolean bRet = false;
        
        if( isConnectedCamera() ) bRet = true;
        else if( in_strIPAddr==null || in_itfCmpl==null ){}
        else{
            m_itf4Completion = in_itfCmpl;
            EOSCore.setOption( 268435460, Boolean.valueOf(true) );
            EOSError eosErr = m_core.connectCamera(in_strIPAddr, false, m_listener4ConnectCompleteion);
            _saveLastError( eosErr );
            if( eosErr.getErrorID()==0 ){
                bRet = true;
            }
        }
        return bRet;
    }

    /**
     * Treats "nothing connected" as success. After a successful disconnect it sets the same option
     * that connectCamera set to true back to false. On failure that option stays set.
     */
    public boolean disconnectCamera(){
        _assert4DisposedException();
        
        boolean bRet = false;
        
        if( isConnectedCamera()==false ) bRet = true;
        else{
              EOSError eosErr = m_core.disconnectCamera(
                  m_core.getConnectedCamera() ,
                  0
                );
            _saveLastError(eosErr);
            if( eosErr.getErrorID()!=0 ){
                if( isDEBUG() ){
                    String strLog =
                      String.format("■EDSDK■[FAILED]EOSCore#disconnectCamera()に失敗  err=%s",
                        eosErr.getErrorType()+":0x"+Integer.toHexString(eosErr.getErrorID()) );
                    Log.e(LOGTAG,strLog);
                }
            }else{
                EOSCore.setOption( 268435460, Boolean.valueOf(false) );
                bRet = true;
            }
        }
        return bRet;
    }
    
    
    /**
     * Returns false without touching the SDK when no camera is connected. It writes value 1 to
     * property 32769 as a UINT32. A true result only means the request was accepted; the later
     * result is only stored as the last error.
     */
    public boolean shiftStateCameraShutdown(){
        _assert4DisposedException();
        
        boolean bRet = false;
        
        if( isConnectedCamera() ){
            EOSCamera eosCam = m_core.getConnectedCamera();
            int nPropID = 32769;
            EOSProperty eosProp = EOSProperty.newInstanceProperty(
              nPropID, EOSProperty.EOSDataType.EOS_DATA_TYPE_UINT32 , 1);
            EOSError eosErr = eosCam.setPropertyData( eosProp, true, m_listener4SSSCompleteion );
            _saveLastError(eosErr);
            if( eosErr.getErrorID()==0 ) bRet = true;
        }
        return bRet;
    }

    
    /**
     * Calls the client callback before saving the error. During onCompleteConnection,
     * getLastErrorID therefore still returns the result of the connect request rather than this
     * final one.
     */
    private class CListener4ConnectCompleteion implements EOSCamera.EOSCompleteOperation{
        public CListener4ConnectCompleteion(){}

        @Override
        public void handleComplete(EOSError in_eosErr){
            RC4CW.this.m_itf4Completion.onCompleteConnection(
            in_eosErr.getErrorID()==0,
            in_eosErr.getErrorID() );
            RC4CW.this._saveLastError(in_eosErr);
        }            
    }    

    private class CListener4ShiftStateShutdownCompleteion implements EOSCamera.EOSCompleteOperation{
        public CListener4ShiftStateShutdownCompleteion(){}
        
        @Override
        public void handleComplete(EOSError in_eosErr){
            RC4CW.this._saveLastError(in_eosErr);
        }    
    }    
    
        

    /**
     * Instance methods call this first so that any use after _myDispose fails fast instead of
     * reaching nulled fields.
     */
    protected void _assert4DisposedException() throws IllegalStateException {
        if( m_bDisposed ) throw new IllegalStateException(this.toString());
    }

    /**
     * Sets the listeners before calling InitEDSDK, so they exist before any connect.
     * m_app.InitEDSDK(m_app) passes the application as its own event listener, and ExitEDSDK in
     * _myDispose undoes that.
     */
    private RC4CW(ForDC_TheApp in_app){
        g_This = this;

        m_app = in_app;
        
        m_itf4Completion = null;
        m_lastEosErr = null;
        m_core = EOSCore.getInstance();
        
        m_listener4ConnectCompleteion =  new CListener4ConnectCompleteion();
        m_listener4SSSCompleteion =  new CListener4ShiftStateShutdownCompleteion();
        
        m_app.InitEDSDK(m_app);
    }
    
    @Override
    public void _myDispose(){
        if( m_bDisposed==false ){
            m_bDisposed=true;
            if( m_app!=null ){
                m_app.ExitEDSDK(m_app);

                m_core = null;
                m_lastEosErr = null;
                m_itf4Completion = null;
                
                m_app = null;
            }
        }
    }

    
    private void _saveLastError(EOSError in_eosErr){
        m_lastEosErr = in_eosErr;
    }
    
    
    /**
     * Field initializers run before the constructor body, so this flag is false even though it is
     * declared after the methods.
     */
    protected boolean m_bDisposed = false;

    // disposes this instance when it is garbage collected
    private final Object m_objFinalizerGuardian = new Object(){ @Override protected void finalize() throws Throwable {_myDispose();} };

}
