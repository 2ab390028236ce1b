/*
 * Integer and string constants shared across the program: single-bit data-type flags, image
 * request modes, image kinds, resize options, list limits, and string keys for results and errors.
 * The private constructor keeps the class from being instantiated, so callers use only the static
 * fields.
 */
package jp.co.fenrovex.ic.camcomapp.cw.data;

public class DataType {
    /**
     * Bit 0x8000 lies far above the low bits used by the other data types, so a mask test for any
     * known type never matches it.
     */
    public static final int UNKNOWN_DATA    = 0x00008000;
    /**
     * Each data type occupies its own bit, so several types can be combined with OR and tested
     * with AND.
     */
    public static final int JPEG_DATA       = 0x00000001;
    public static final int MOVIE_DATA      = 0x00000002;
    public static final int CR2_DATA        = 0x00000004;
    public static final int CRW_DATA        = 0x00000008;
    public static final int AVI_DATA        = 0x00000010;
    public static final int WAV_DATA        = 0x00000020;
    public static final int MOVTHM_DATA     = 0x00000040;
    public static final int MP4_DATA        = 0x00000080;

    /**
     * 0x5 equals JPEG_DATA (0x1) OR CR2_DATA (0x4), so an AND test against this value is non-zero
     * for either type.
     */
    public static final int JPEG_CR2_DATA   = 0x00000005;             // JPEG or CR2

    /**
     * Several groups below reuse the same small numbers (GET_ALL_IMAGE and THUMBNAIL are both 1),
     * so a value's meaning depends on the group it is compared with.
     */
    public static final int GET_IMAGE = 0x00000000;
    public static final int GET_ALL_IMAGE = 0x00000001;
    public static final int GET_GROUPED_IMAGE = 0x00000002;
    public static final int THUMBNAIL = 0x00000001;
    public static final int PREVIEW = 0x00000002;
    public static final int MOVIE = 0x00000004;
    /**
     * ORIGINAL is 0x3, numerically THUMBNAIL OR PREVIEW, so compare it with == rather than as a
     * bit test.
     */
    public static final int ORIGINAL = 0x00000003;
    public static final int NO_RESIZE = 0x00000000;
    public static final int RESIZE_MEDIUM = 0x00000001;
    public static final int RESIZE_SMALL = 0x00000002;
    public static final int RESIZE_PREVIEW = 0x00000003;
    public static final int RESIZE_LARGE = 0x00000004;
    public static final int GET_NO_GROUPED_OBJ_ID = 0;
    public static final int SET_RESIZE = -1;
    /**
     * These strings are names, not data, so they must be matched exactly by whatever stores and
     * reads them.
     */
    public static final String THUM_DATA = "ParsingExifHeaderDataList";
    public static final String THUM_SIZE = "ParsingExifHeaderDataSizeList";
    /**
     * The count limit is 99 and indexing starts at 1, not 0.
     */
    public static final int GET_IMAGE_MAX_COUNT = 99;
    public static final int GET_IMAGE_START_INDEX = 1;
    public static final int IMAGE_OBJECT_NULL_ID = -1;   // "ID"が確定していないObjectに割り付けている管理ID

    /**
     * Result and error markers are plain strings, so they must be compared with equals rather than
     * ==.
     */
    public static final String NOSAVE_DATA = "NoSave";
    public static final String OVERTIME_DATA = "OverTime";
    public static final String CONVERT_DATA = "ConvertFail";
    public static final String NODIR_DATA = "NoDir";
	public static final String NOMEMORY_DATA = "NoMemory";
    public static final String PULL_CANCEL = "PullCancel";

    public static final String CAPABILITY_PUSH = "CapabilityPush";
    public static final String ID_LIST = "ObjIDList";
    public static final String PUSH_START = "ObjectPush";

    // カードロックエラー
    public static final String CARD_LOCK_ERR = "CardLockError";

    /**
     * Like CARD_LOCK_ERR above, this is a string marker compared by content.
     */
    public static final String NOT_ENOUGH_CAMERA_STORAGE_ERR = "NotEnoughCameraStorageError";

    public static final String NOT_SUPPORTED_ERROR = "NotSupportedError";

    //コンストラクタ
    private DataType() {

    }
}
