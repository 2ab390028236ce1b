/*
 * Builds the storage paths the app uses. The external storage root is read once, when the class
 * loads, and each getter appends a fixed folder under one shared root folder. Every path ends in a
 * slash, so a file name can be appended directly; for example, a storage root of
 * "/storage/emulated/0" gives "/storage/emulated/0/" plus the root folder plus ".thumbcache/" for
 * thumbnails.
 */
package jp.co.fenrovex.ic.camcomapp.cw.data;

import android.os.Environment;

/**
 *
 * データ定数クラス.
 *
 */
public class DataDefine {
	/**
	 * コンストラクタ
	 */
	private DataDefine() {

	}

	/*
	 * データブロックサイズ
	 */
	static final int DATA_BLOCK_SIZE = 1024 * 1024;

	/*
	 * 画像、動画の拡張子
	 */
	public static final String IMAGE_EXT = ".jpg";
	public static final String MOVIE_EXT = ".mov";
	public static final String MP4_EXT = ".mp4";

	/*
	 * SDカードディレクトリ指定
	 *
	 * %SDCARD%\Canon CW\                :保存先ルート
	 *                 \.cache\          ：キャッシュ
	 *                 \.singlecache\    ：プレビュー
	 *                 \.temp\           ：共有
	 *                 \.thumbcache\     ：サムネイル
	 *                 \.worker\         :原本
	 */
	static final String PATH_SDCARD = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/";

	/**
	 * Relative to PATH_SDCARD; the five hidden folders below are all built inside it.
	 */
	static final String PATH_CACHE_ROOT = "Canon CW/";
	private static final String PATH_THUMBNAIL = PATH_CACHE_ROOT + ".thumbcache/";
	private static final String PATH_PREVIEW = PATH_CACHE_ROOT + ".singlecache/";
	private static final String PATH_ORIGINAL = PATH_CACHE_ROOT + ".worker/";
	private static final String PATH_SHARE = PATH_CACHE_ROOT + ".temp/";
	private static final String PATH_CACHE = PATH_CACHE_ROOT + ".cache/";
	 
    public static final int MAX_SELECT_MOVIECAPTURETIME = 120;
    
    public static final int MAX_13S2_DUKE_MOVIECAPTURETIME = 300;
    
	public static String getPathSdcard() {
		return PATH_SDCARD;
	}

	public static String getPathThumbnail() {
		return PATH_SDCARD + PATH_THUMBNAIL;
	}

	public static String getPathPreview() {
		return PATH_SDCARD + PATH_PREVIEW;
	}

	public static String getPathOriginal() {
		return PATH_SDCARD + PATH_ORIGINAL;
	}

	public static String getPathShare() {
		return PATH_SDCARD + PATH_SHARE;
	}

	/**
	 * Returns the shared root folder itself, the parent of every other folder built here.
	 */
	public static String getPathSave() {
		return PATH_SDCARD + PATH_CACHE_ROOT;
	}

	public static String getPathCache() {
		return PATH_SDCARD + PATH_CACHE;
	}

	/*
	 * Error Log Path
	 */
    public static final String PATH_LOG = DataDefine.PATH_SDCARD + "Canon CW/" + ".geolog/";

    
}
