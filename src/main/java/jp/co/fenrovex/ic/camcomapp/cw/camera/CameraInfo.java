/*
 * Holds, as one lazily created shared instance, what is known about the connected camera: name,
 * version numbers, status, resize, vendor extension version, IP address and a string table keyed
 * by CameraStatusType names. getCameraStatus and the hasMode methods derive their answers from
 * that table, reading the CameraStatus entry as a number and searching the CustomMode entry for a
 * mode name. lastStatus is static and lives outside the instance, so init does not touch it, and
 * init also leaves rih as it is.
 */
package jp.co.fenrovex.ic.camcomapp.cw.camera;

import java.util.Hashtable;

public class CameraInfo {
    /**
     *   カメラ状態
     */
    public enum CameraStatus {
        NONE,
        SINGLE,
        MULTI,
    }
    
    /**
     *   カメラ状態(最終)
     */
    private static CameraStatus lastStatus = CameraStatus.NONE;

    public static CameraStatus getLastStatus() {
        return lastStatus;
    }

    public static void setLastStatus(CameraStatus lastStatus) {
        CameraInfo.lastStatus = lastStatus;
    }


    private CameraInfo() {
        /*
         *  単体インスタンス生成抑止.
         */
        init();
    }

    /**
     * Replaces the status table with a new empty one, so entries stored earlier through
     * setInfoStatus are gone after this call.
     */
    public void init() {
        /*
         *  変数初期化.
         */
        name = null;
        mejorVersion = 0;
        minorVersion = 0;
        status       = -1;
        infoStatus   = new Hashtable<String, String>();
        resize       = 0;
        venderExtentionVersion = "";
        m_strIPAddr = "0.0.0.0";

    }
    private static CameraInfo instance;

    /**
     * Creates the instance on the first call and returns that same object on each later call.
     */
    public static CameraInfo getInstance() {

        if( null == instance ){
            instance = new CameraInfo();
        }

        return instance;
    }

    /*
     * デバイスステータス
     */
    private int mejorVersion;
    private int minorVersion;
    private int status;
    private int resize;
    private Hashtable<String, String> infoStatus;
    private String venderExtentionVersion;
    private String m_strIPAddr;
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    public int getMejorVersion() {
        return mejorVersion;
    }

    public void setMejorVersion(int mejorVersion) {
        this.mejorVersion = mejorVersion;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    public void setMinorVersion(int minorVersion) {
        this.minorVersion = minorVersion;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getInfoStatusSize() {
        return infoStatus.size();
    }

    public String getInfoStatus(String key) {
        return infoStatus.get(key);
    }

    /**
     * Hashtable rejects null keys and values, so either being null throws NullPointerException;
     * storing an existing key replaces its value.
     */
    public void setInfoStatus(String key, String value) {
        infoStatus.put(key, value);
    }

    public int getResize() {
        return resize;
    }

    public void setResize(int resize) {
        this.resize = resize;
    }

    private String name;

    /** The text the link library reports when discovery starts; kept as it came. */
    private String rih;

    public void setRih(String rih) {
        this.rih = rih;
    }

    public String getVenderExtentionVersion()
    {
        return venderExtentionVersion;
    }

    public void setVenderExtentionVersion(String venderExtentionVersion)
    {
        this.venderExtentionVersion = venderExtentionVersion;
    }

    /*
     * IPAddress
     */
    public String getIPAddr()
    {
        return m_strIPAddr;
    }

    /*
     * IPAddress
     */
    public void setIPAddr(String in_strIPAddr)
    {
        m_strIPAddr = in_strIPAddr;
    }

    //----------------------------------------------------------------------------------------------
    /**
     *   modeAモード.
     *   @return boolean
     */
    public boolean hasModeA(){
        return isCustomModeMatch( CameraStatusType.VALUE_MYSMAPHO );
    }

    //----------------------------------------------------------------------------------------------
    /**
     *   modeBモード.
     *   @return boolean
     */
    public boolean hasModeB(){
        return isCustomModeMatch( CameraStatusType.VALUE_DUKE );
    }

    //----------------------------------------------------------------------------------------------
    /**
     *   modeCモード.
     *   @return boolean
     */
    public boolean hasModeC(){
        return isCustomModeMatch( CameraStatusType.VALUE_13S2_DUKE );
    }

    //----------------------------------------------------------------------------------------------
    /**
     *   カメラの状態を取得.
     *   @return CameraStatus カメラ状態
     */
    public CameraStatus getCameraStatus()
    {
        // Starts as NONE and changes only when the CameraStatus entry parses to 1 or 2.
        CameraStatus status = CameraStatus.NONE;

        String str = getInfoStatus( CameraStatusType.CAMERA_STATUS );
        if (str != null)
        {
            try
            {
                // For example "1" gives SINGLE and "2" gives MULTI, while "0" or "3" fall to
                // default and "abc" throws NumberFormatException, which is caught and printed, so
                // the result stays NONE.
                switch( Integer.valueOf(str) )
                {
                case 1:
                    status = CameraStatus.SINGLE;
                    break;
                case 2:
                    status = CameraStatus.MULTI;
                    break;
                default:
                    break;
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        return status;
    }

    //----------------------------------------------------------------------------------------------
    /**
     *   カスタムモードマッチチェック.
     *   @parm   customModeName     カスタムモード名
     *   @return boolean true:一致 false:不一致
     */
    private boolean isCustomModeMatch( String customModeName ){
        // A substring test, not an equality test: a CustomMode value of "ModeA,ModeB" makes both
        // hasModeA and hasModeB true, while a missing or empty value makes every mode false.
        boolean isMatch = false;

        String customMode = getInfoStatus( CameraStatusType.CUSTOM_MODE );
        if( ( null != customMode )
                && ( false == customMode.equals("") ) ){
            if( -1 != customMode.indexOf( customModeName ) ){
                isMatch = true;
            }
        }
        return isMatch;
    }

}
