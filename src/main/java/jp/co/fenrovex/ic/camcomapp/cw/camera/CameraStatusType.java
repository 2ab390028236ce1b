/*
 * Names the keys of the camera status table held by CameraInfo and the string values each key can
 * carry, with each key constant followed by its value constants. CameraInfo reads two of them
 * directly: the CAMERA_STATUS entry is parsed as an integer, and the CUSTOM_MODE entry is searched
 * for VALUE_MYSMAPHO, VALUE_DUKE or VALUE_13S2_DUKE. The private constructor leaves the class with
 * static constants only.
 */
package jp.co.fenrovex.ic.camcomapp.cw.camera;

/**
 *  CameraInfoMap値定義
 *  public finalだけ定義する
 */
public class CameraStatusType {

	/**
	 * コンストラクタ
	 */
	private CameraStatusType() {
		
	}

    //----------------------------------------------------------
    // カメラ状態定義
    //----------------------------------------------------------
	public static final String CAMERA_STATUS = "CameraStatus";

    //----------------------------------------------------------
    // コネクションモード定義
    //----------------------------------------------------------
	public static final String CONNECTION_MODE = "ConnectionMode";

    //----------------------------------------------------------
    // コネクションモード->VALUE定義
    //----------------------------------------------------------
    public static final String VALUE_CONNECTIONMODE_CAMERAAP = "0";
	/**
	 * Connection mode values are the decimal digit strings "0", "1" and "2", kept in the table as
	 * text rather than as numbers.
	 */
	public static final String VALUE_CONNECTIONMODE_AP       = "1";
	public static final String VALUE_CONNECTIONMODE_ADHOC    = "2";

    //----------------------------------------------------------
    // カスタムモード定義
    //----------------------------------------------------------
	public static final String CUSTOM_MODE = "CustomMode";

    //----------------------------------------------------------
    // カスタムモード->VALUE定義
    //----------------------------------------------------------
	public static final String VALUE_MYSMAPHO = "ModeA";
	/**
	 * hasModeB finds this value anywhere inside the CustomMode entry, so an entry that lists
	 * "ModeB" among other modes still counts.
	 */
	public static final String VALUE_DUKE     = "ModeB";
	/**
	 * None of the three mode values contains another, so one of them stored alone does not make a
	 * different hasMode method return true.
	 */
	public static final String VALUE_13S2_DUKE = "ModeC";
	public static final String VALUE_BASIC    = "Basic";

    //----------------------------------------------------------
    // カードプロテクト定義
    //----------------------------------------------------------
	public static final String CARD_PROTECT = "CardProtect";

    //----------------------------------------------------------
    // カードプロテクト->VALUE定義
    //----------------------------------------------------------
	public static final String VALUE_TRUE     = "TRUE";
	/**
	 * Card protect values are the upper-case words TRUE and FALSE, stored as strings rather than
	 * booleans.
	 */
	public static final String VALUE_FALSE    = "FALSE";

    //----------------------------------------------------------
    // グループタイプ定義
    //----------------------------------------------------------
	public static final String GROUP_TYPE = "GroupType";

    //----------------------------------------------------------
    // グループタイプ->VALUE定義
    //----------------------------------------------------------
	public static final String VALUE_NONE     = "NONE";

    //----------------------------------------------------------
    // Pull Viewing開始通知用キー定義
    //----------------------------------------------------------
	public static final String PULL_OPEN_KEY = "Pull_Operating";

    //----------------------------------------------------------
    // リモートキャプチャー開始通知用キー定義
    //----------------------------------------------------------
	public static final String RMT_CPTR_KEY = "RemoteCapture_Operating";

    //----------------------------------------------------------
    // GPS NOW 開始通知用キー定義
    //----------------------------------------------------------
	public static final String GPS_OPEN_KEY = "GPS_Operating";

	//----------------------------------------------------------
	// 実行中フラグ
	public static final int RUN = 1;
	//----------------------------------------------------------
	// 停止中フラグ
	public static final int STOP = 0;
	//----------------------------------------------------------
	// 不明フラグ
	public static final int UNKNOWN = -1;

    //----------------------------------------------------------
    //対応カメラ世代定義
    //----------------------------------------------------------
    public static final int VALID_LATEST_CAMERA_GENERATION = 1403;

    //----------------------------------------------------------
    //バージョン定義(1301)
    //----------------------------------------------------------
    public static final int VERSION_1301 = 1301;

}
