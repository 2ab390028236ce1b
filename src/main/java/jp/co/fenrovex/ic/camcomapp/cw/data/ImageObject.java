/*
 * Holds one image's state: identifier, date, thumbnail, preview and original paths, selection,
 * data type, rotation, geotag flag, grouping depth and sizes. The constructor sets defaults and
 * calls clearImage so every path starts null. Setters for the id, date and paths are
 * package-private, so only classes in this package change them, while the flags and sizes are
 * public. setThumbnailPath takes a path only when its file name matches this object's id and group
 * nest, and it will not replace a path already inside the thumbnail folder; groupNest must
 * therefore be set before the thumbnail path.
 */
package jp.co.fenrovex.ic.camcomapp.cw.data;

import java.io.File;

public class ImageObject {

    // パスの ROOT に配置されている ObjId の位置 (下記の形)
    //   "../thumbnail/00000000_00000000_xx_xx_obj.jpg"
    //    0        1        2  3  4      ==> ObjId 位置
    private static int ROOT_ID_POS_WITH_THUMB_FILE_PATH = 4;

    /**
     * Compared as decimal text with the last underscore-separated part of a thumbnail file name in
     * setThumbnailPath.
     */
    private int id;
    private String pictureDate;
    private String thumbnailPath;
    private String thumOriginalPath;
    private String previewPath;
    private String originalPath;
    private boolean selected;
    /**
     * Holds DataType bit flags; the constructor sets JPEG_DATA.
     */
    private int dataType;
    /**
     * The constructor sets this to 1, not 0.
     */
    private int dataRotation;
    private boolean resource;
    private boolean geotag;
    private int  groupedNum;
    private int  originalWidth;
    private int  originalHeight;
    private double captureTime;
    /**
     * Adds to the number of name parts setThumbnailPath expects, so changing it after a path is
     * stored does not re-check that path.
     */
    private int  groupNest;
   private boolean digestMovie;
   /**
    * Approximate and exact sizes both start at 0 and are only stored, never derived here.
    */
   private long approxDataSize;
   private long dataSize;

  /**
   * Package-private, so objects are created only inside this package; every field gets a fixed
   * default before the paths are cleared.
   */
  ImageObject(int obid) {
        this.id = obid;
        selected = false;
        this.dataType = DataType.JPEG_DATA;
        this.dataRotation = 1;
        this.resource = false;
        this.geotag = false;
        this.groupedNum = 0;
        this.originalWidth = 0;
        this.originalHeight = 0;
        this.captureTime = 0;
        this.groupNest = 0;
        this.digestMovie = false;
        setApproxDataSize(0);
        setDataSize(0);

        // Leaves the date and all four paths null, so their getters return null until a setter
        // runs.
        clearImage();
    }

    // 画像系データをクリアする
    void clearImage() {
        pictureDate = null;
        thumbnailPath = null;
        thumOriginalPath = null;
        previewPath = null;
        originalPath = null;
    }

    /**
     * Changing the id does not re-validate a thumbnail path stored under the old id.
     */
    void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * 撮影日時を文字列として保持します。
     * 年/月/日
     *
     * @param date 撮影日時
     */
    void setPictureDate(String date) {
        pictureDate = date;
    }

    /**
     * 撮影日時を年/月/日 の文字列で取得します。
     *
     * @return 年/月/日
     */
    public String getPictureDate() {
        return pictureDate;
    }

    void setThumbnailPath(String path) {
        // Null always clears the path, even one already inside the thumbnail folder that a
        // non-null path could not replace.
        if (path == null) {
            thumbnailPath = null;
            return;
        } else if (thumbnailPath != null && thumbnailPath.contains(DataDefine.getPathThumbnail())) {
            // 既にパスが設定されている場合には上書きしない
            return;
        } else if (path.equals("")) {
            // An empty string leaves the current value unchanged instead of clearing it.
            return;
        } else {
            int separatorPos;

            // ファイル名を取得
            File file = new File(path);

            // 拡張子の手前の "." の位置を取得
            separatorPos = file.getName().lastIndexOf('.');

            // ファイル名の配列を取得
            String[] thumFileName = file.getName().substring(0, separatorPos).split("_");

            // 下記形式のファイル名であるか否かをチェック。
            //      "00000000_00000000_xx_xx_obj.jpg"
            //        日付lock  ファイルseq  objId ==> 4 + ネスト
            if (thumFileName.length != ROOT_ID_POS_WITH_THUMB_FILE_PATH + getGroupNest()) {
                // The name without its extension must split into 4 + groupNest parts; with nest 1,
                // "00000000_00000000_01_02_57.jpg" gives 5 parts and passes, while a 4-part name
                // is ignored.
                return;
            }

            // ObjId が "自分" と同じであるか否かをチェック
            String objIdStr = id + "";
            // The comparison is textual, so with id 57 the last part "57" matches but "057" does
            // not, and the path is ignored.
            if (!thumFileName[thumFileName.length-1].equals(objIdStr)) {
                return;
            }

            // ここに来た時点で「"自分" のパス」と判断
        }

        // Reached only when no thumbnail-folder path is already stored and, for a non-empty path,
        // the name checks passed.
        thumbnailPath = path;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    /**
     * The remaining path setters store their argument without any checks, including null.
     */
    void setThumOriginalPath(String path) {
        thumOriginalPath = path;
    }

    public String getThumOriginalPath() {
        return thumOriginalPath;
    }

    void setPreviewPath(String path) {
        previewPath = path;
    }

    public String getPreviewPath() {
        return previewPath;
    }

    void setOriginalPath(String path) {
        originalPath = path;
    }

    public String getOriginalPath() {
        return originalPath;
    }
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    public int getDataType() {
      return dataType;
    }
    public void setDataType(int type) {
        dataType = type;
    }
    public int getDataRotation() {
      return dataRotation;
    }
    public void setDataRotation(int rotation) {
        dataRotation = rotation;
    }
    public boolean getResource() {
        return resource;
    }
    public void setResource(boolean useResource) {
        resource = useResource;
    }
    public boolean getGeotag() {
        return geotag;
    }
    public void setGeotag(boolean useGeotag) {
        geotag = useGeotag;
    }
    public int getGroupedNum() {
        return groupedNum;
    }
    public void setGroupedNum(int num) {
        groupedNum = num;
    }
    public int getOriginalWidth() {
        return originalWidth;
    }
    public void setOriginalWidth(int width) {
        originalWidth = width;
    }
    public int getOriginalHeight() {
        return originalHeight;
    }
    public void setOriginalHeight(int height) {
        originalHeight = height;
    }
    public double getCaptureTime() {
        return captureTime;
    }
    public void setCaptureTime(double time) {
        captureTime = time;
    }

    // グループネストの設定値返却
    public int getGroupNest() {
        return groupNest;
    }

    // グループネストの設定
    public void setGroupNest(int nest) {
        groupNest = nest;
    }

    // ダイジェストムービーの設定値返却
    public boolean getDigestMovie() {
        return digestMovie;
    }

    // ダイジェストムービーの設定
    public void setDigestMovie(boolean movie) {
        digestMovie = movie;
    }

    public long getApproxDataSize() {
        return approxDataSize;
    }

    public void setApproxDataSize(long approxDataSize) {
        this.approxDataSize = approxDataSize;
    }

    public long getDataSize() {
        return dataSize;
    }

    public void setDataSize(long dataSize) {
        this.dataSize = dataSize;
    }

}
