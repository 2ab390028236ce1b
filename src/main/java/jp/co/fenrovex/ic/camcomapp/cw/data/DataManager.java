/*
 * Keeps one shared, lazily created store of image entries in `list`, plus a parallel array
 * `groupedList` whose slot i holds the member images of the group led by `list` entry i. ID
 * batches are written onto empty objects made in advance: prepareEmptyImageObject, then addIDList
 * or addGroupedIDList, then createEmptyGroupedMultiList with addGroupedMultiList for group
 * members. Thumbnail and preview data are then attached by ID. Lookups pick either the top-level
 * list or the grouped list at pullMultiIndex, depending on groupedObjIdActionInfo and
 * viewingSingleImageFlag. The class also tracks a browsing position, selection across both levels,
 * a mode-change throttle and media scanner registration.
 */
package jp.co.fenrovex.ic.camcomapp.cw.data;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.android.imagelink.ImageLinkService;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;

/** データを管理する */
public class DataManager {

    /** インスタンス */
    private static DataManager instance;

    /** 現在のページ */
    private int nowPage = 0;
    /** 現在位置 */
    private int nowPosition = 0;

    /**
     * Minimum gap in milliseconds between two accepted mode changes, checked in
     * isModeChangePossible.
     */
    private static int MODE_CHANGE_TIME = 500;
    /**
     * Starts at construction time, so a mode change asked for within 500 ms of the first
     * getInstance call is refused.
     */
    private long lastModeChangeTime = System.currentTimeMillis();

    /** 静止画ID取得指定（1:画像リスト参照　2:グループ化リスト参照）*/
    private int groupedObjIdActionInfo = DataType.GET_ALL_IMAGE;

    /* グループ化情報をもつList の Index */
    private int pullMultiIndex = 0;

    /* 単体画像表示フラグ　（true 単体画像表示中　false サムネイル一覧表示中） */
    private boolean viewingSingleImageFlag = false;

    /** メディアスキャン完了フラグ */
    private boolean mediaScanCompleted = false;
    /** 登録したコンテンツのURI */
    private Uri registedMediaURI = null;

    /** 画像ID保管用リスト */
    public ArrayList<ImageObject> list = new ArrayList<ImageObject>();
    /** プッシュ対象オリジナルパス格納用リスト */
    public final ArrayList<String> pushObjpathList = new ArrayList<String>();
    /** プッシュ対象オリジナル以外パス格納用リスト */
    public final ArrayList<String> pushLargepathList = new ArrayList<String>();
    /** プッシュ対象サムネイルパス格納用リスト */
    public final ArrayList<String> pushThumpathList = new ArrayList<String>();
    /** プッシュ用画像ID、パスのセットリスト */
    public final ArrayList<PushImageObject> pushImageList =
            new ArrayList<PushImageObject>();
    /** プル画像数 */
    public int pullImageCount = 0;

    /** 画像ID、パスのセットグループリスト用 */
    public GroupedArrayListHolder[] groupedList =
            new GroupedArrayListHolder[0];

    /**
     * コンストラクタ
     */
    private DataManager() {
    }

    /**
     * 指定Indexのグループ化リストを取得
     *
     * @param index グループ化リストのIndex
     * @return グループ化リスト
     */
    public ArrayList<ImageObject> getGroupedImageObjectArrayList(int index) {
        // index must lie inside groupedList and its slot must hold a holder, otherwise an array or
        // null-pointer exception is thrown; prepareEmptyImageObject fills one slot per top-level
        // entry.
        GroupedArrayListHolder imageList = groupedList[index];
        return imageList.getArrayList();
    }

    /**
     * インスタンス取得
     *
     * @return インスタンス
     */
    public static DataManager getInstance() {
        // Built on first use and reused afterwards, so every caller reads and writes the same
        // lists, flags and positions.
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    /**
     * プルリストをクリア
     */
    public void clearPullList() {
        // clear() empties the existing list object, so references obtained earlier from getList
        // see the empty list; selection flags, push lists, nowPosition and the ID mode are left as
        // they are.
        list.clear();
        pullImageCount = 0;
        pullMultiIndex = 0;
        // With zero slots, grouped lookups throw until prepareEmptyImageObject builds the array
        // again.
        groupedList = new GroupedArrayListHolder[0];
    }

    /**
     * ID一覧を追加
     *
     * @param idtypeList ID一覧
     * @param startIndex 開始位置
     */
    public void addIDList(List<ImageLinkService.ObjectIDType> idtypeList, int startIndex) {
        // Copies IDs and types onto entries that already exist from startIndex onward; IDs past
        // the end of list are dropped, so list has to be sized first, e.g. size 5, startIndex 3
        // and four IDs updates only positions 3 and 4.
        if (!idtypeList.isEmpty()) {
            for (int i = 0; i < idtypeList.size(); i++) {
                if (i + startIndex < list.size()) {
                    ImageObject imageObject = list.get(i + startIndex);
                    // The type is rewritten only together with a changed ID, so an entry whose ID
                    // already matches keeps its old type.
                    if (imageObject.getId() != idtypeList.get(i).getObjectID()) {
                        imageObject.setId(idtypeList.get(i).getObjectID());
                        imageObject.setDataType(idtypeList.get(i).getObjectType());
                    }
                }
            }
        }
    }

    /**
     * 一覧取得
     *
     * @param pageNo ページ番号
     * @return 一覧
     */
    public final ArrayList<ImageObject> getList(int pageNo) {
        // pageNo has no effect on the result, so getNextList and getPrevList also hand back this
        // same list.
        return list;
    }

    /**
     * 次の一覧を取得
     *
     * @return 一覧
     */
    public final ArrayList<ImageObject> getNextList() {
        return getList(nowPage + 1);
    }

    /**
     * 前の一覧を取得
     *
     * @return 一覧
     */
    public final ArrayList<ImageObject> getPrevList() {
        return getList(nowPage - 1);
    }

    /**
     * IDで画像オブジェクトを取得
     *
     * @param imageId 画像ID
     * @return 画像オブジェクト
     */
    public ImageObject getGroupedImageObject(long imageId) {

        ImageObject result = null;

        // Searches only the grouped list at pullMultiIndex; on a match nowPosition becomes the
        // index inside that grouped list, and on no match nowPosition is left unchanged and null
        // is returned.
        ArrayList<ImageObject> imageList = getGroupedImageObjectArrayList(getPullMultiIndex());

        // ID一致の画像オブジェクトを検索
        for (int idx = 0;
                idx < imageList.size(); idx++) {
            ImageObject wrk = imageList.get(idx);
            if (wrk.getId() == imageId) {
                //　見つかったので、現在位置を更新
                nowPosition = idx;
                // 画像オブジェクトを保持
                result = wrk;
                break;
            }
        }

        return result;
    }

    /**
     * IDで画像オブジェクトを取得
     *
     * @param imageId 画像ID
     * @return 画像オブジェクト
     */
    public ImageObject getImageObject(long imageId) {

        ImageObject result = null;

        // In all-image mode the top-level list is searched first; while a single image is shown,
        // entries with groupedNum above 1 (group leaders) are passed over so a matching group
        // member is found instead.
        if (getGroupedObjIdActionInfo() == DataType.GET_ALL_IMAGE) {
            int idx = 0;
            // ID一致の画像オブジェクトを検索
            for (ImageObject imageObject : list) {
                if (imageObject.getId() == imageId) {
                    if (!getViewingSingleImageFlag()) {
                        nowPosition = idx;
                        result = imageObject;
                        break;
                    }
                    else {
                        if (imageObject.getGroupedNum() <= 1) {
                            nowPosition = idx;
                            result = imageObject;
                            break;
                        }
                    }
                }
                // idx advances for every element, matched or not, so nowPosition ends up as the
                // index in list.
                idx++;
            }
        }

        // Runs in grouped mode, or when the top-level search found nothing; it needs a slot at
        // pullMultiIndex and does not move nowPosition.
        if (result == null) {
            ArrayList<ImageObject> imageList = getGroupedImageObjectArrayList(getPullMultiIndex());

            // ID一致の画像オブジェクトを検索
            for (ImageObject imageObject : imageList) {
            	if (imageObject.getId() == imageId) {
                    result = imageObject;
                    break;
                }
            }
        }
        
        return result;
    }

    /**
     * IDでグループ化画像か否かを取得
     *
     * @param imageId 画像ID
     * @return	true:グループ化画像 false:グループ化画像でない
     */
    public boolean isGroupedImageId(long imageId) {

        ImageObject headObject = null;	//グループ化画像の先頭画像取得用
        boolean ret = false;

        // Applies the same match rules as getImageObject; a top-level hit yields false, and true
        // comes only from a hit in the grouped list at pullMultiIndex.
        if (getGroupedObjIdActionInfo() == DataType.GET_ALL_IMAGE) {
            // ID一致の画像オブジェクトを検索
            for (ImageObject imageObject : list) {
                if (imageObject.getId() == imageId) {
                    if (!getViewingSingleImageFlag()) {
                        headObject = imageObject;
                        break;
                    }
                    else {
                        if (imageObject.getGroupedNum() <= 1) {
                            headObject = imageObject;
                            break;
                        }
                    }
                }
            }
        }

        if (headObject == null) {
            ArrayList<ImageObject> imageList = getGroupedImageObjectArrayList(getPullMultiIndex());

            // ID一致の画像オブジェクトを検索
            for (ImageObject imageObject : imageList) {
            	if (imageObject.getId() == imageId) {
            		//ID一致の画像オブジェクトが見つかったのでグループ化画像
            		ret = true;
            		break;
                }
            }
        }

        return ret;
    }

    /**
     * Picks the list for the current mode and returns the entry at position without moving
     * nowPosition; returns null for a negative position, a missing grouped slot or a position past
     * the end.
     */
    public ImageObject getImageObjectPosition(int position){

        ImageObject result = null;
    	ArrayList<ImageObject> imageList = null;
    	
        if (position >= 0) {
            if (getGroupedObjIdActionInfo() == DataType.GET_ALL_IMAGE) {
            	imageList = list;
            } else {
                int idx = getPullMultiIndex();
                if (groupedList.length > idx) {
                	imageList = getGroupedImageObjectArrayList(idx);
                }
            }
        }

        // サイズをオーバーかどうかチェック
        if (imageList != null && imageList.size() > position) {
            result = imageList.get(position);
        }

        return result;
    }
    
    /**
     * 次の画像オブジェクトを取得
     *
     * @return 画像オブジェクト
     */
    public ImageObject getNextImageObject() {

        // Steps forward through the top-level list with wrap-around, e.g. size 3 and nowPosition 2
        // sets nowPosition to -1, then to 0, and returns the first entry.
        ImageObject result = null;

        // 最後までスクロールしたかどうかチェック
        if (nowPosition >= list.size() - 1) {
            // 次の一覧を取得
            getNextList();
            // 現在位置設定
            nowPosition = -1;
        }

        // On an empty list nothing is returned and nowPosition stays at -1 from the wrap step.
        if (list != null && (list.size() != 0
                && list.size() >= nowPosition)) {
            nowPosition++;
            result = list.get(nowPosition);
        }

        return result;
    }

    /**
     * 前の画像オブジェクトを取得
     *
     * @return 画像オブジェクト
     */
    public ImageObject getPrevImageObject() {

        // Steps backward with wrap-around, e.g. size 3 and nowPosition 0 sets nowPosition to 3,
        // then to 2, and returns the last entry.
        ImageObject result = null;

        // 最前までスクロールしたかどうかチェック
        if (nowPosition <= 0) {
            // 前の一覧を取得
            getPrevList();
            // 現在位置設定（仮に最後に設定）
            nowPosition = list.size();
        }

        if (list != null && (list.size() != 0
                && list.size() >= nowPosition)) {
            nowPosition--;
            result = list.get(nowPosition);
        }

        return result;
    }

    /**
     * サイズを取得
     *
     * @return サイズ
     */
    public int getSize() {
        // Counts top-level entries only; group members are not included.
        return list.size();
    }

    /**
     * 選択状態をリセット
     */
    public void resetSelectState() {
        // pullMultiIdx follows the top-level index because groupedList slot i belongs to list
        // entry i; only entries with groupedNum above 1 have their members cleared.
        int pullMultiIdx = 0;
        for (ImageObject imageObject : list) {
            imageObject.setSelected(false);
            if (groupedList != null) {
                if (imageObject.getGroupedNum() > 1) {
                    ArrayList<ImageObject> imageList = getGroupedImageObjectArrayList(pullMultiIdx);
                    if (imageList != null) {
                        for (ImageObject groupedImageObject : imageList) {
                            groupedImageObject.setSelected(false);
                        }
                    }
                }
            }
            pullMultiIdx++;
        }
    }

    /**
     * 選択数を取得
     *
     * @return 選択数
     */
    public int getSelectCount() {
        // A selected top-level entry counts once and its members are not checked; members are
        // counted only under an unselected leader, e.g. an unselected leader with 2 of 4 members
        // selected adds 2.
        int result = 0;
        int pullMultiIdx = 0;
        for (ImageObject imageObject : list) {
            if (imageObject.isSelected()) {
                result++;
            } else {
                if (groupedList != null) {
                    if (imageObject.getGroupedNum() > 1) {
                        ArrayList<ImageObject> imageList = getGroupedImageObjectArrayList(pullMultiIdx);
                        if (imageList != null) {
                            for (ImageObject groupedImageObject : imageList) {
                                if (groupedImageObject.isSelected()) {
                                    result++;
                                }
                            }
                        }
                    }
                }
            }
            pullMultiIdx++;
        }
        return result;
    }

    /**
     * 選択された画像オブジェクトを取得
     *
     * @return 選択された画像オブジェクト
     */
    public ArrayList<ImageObject> getSelectedImageObject() {

        // Follows the same rule as getSelectCount, so a selected leader stands in for its whole
        // group.
        ArrayList<ImageObject> selectedList = new ArrayList<ImageObject>();

        int pullMultiIdx = 0;
        try {
            for (ImageObject imageObject : list) {
                if (imageObject.isSelected()) {
                    selectedList.add(imageObject);
                } else {
                    if (groupedList != null) {
                        if (imageObject.getGroupedNum() > 1) {
                            ArrayList<ImageObject> imageList = getGroupedImageObjectArrayList(pullMultiIdx);
                            if (imageList != null) {
                                for (ImageObject groupedImageObject : imageList) {
                                    if (groupedImageObject.isSelected()) {
                                        selectedList.add(groupedImageObject);
                                    }
                                }
                            }

                        }
                    }
                }
                pullMultiIdx++;
            }
        } catch (Exception e) {
            // An exception inside the loop is logged, and the entries gathered so far are still
            // returned.
            e.printStackTrace();
        }
        return selectedList;
    }

    /**
     * 画像IDから位置を取得
     *
     * @param imageId 画像ID
     * @return 位置（見つからない場合はリストのサイズ）
     */
    public int imageIdToPoisition(long imageId) {

        // Returns the index of the first matching ID, or the list size when nothing matches, e.g.
        // 4 for a four-entry list with no match; on an exception, the count reached so far is
        // returned.
        int result = 0;
        try {
            ArrayList<ImageObject> imageList ;

            // グループ化リストを参照
            if (getGroupedObjIdActionInfo() == DataType.GET_GROUPED_IMAGE) {
                imageList = getGroupedImageObjectArrayList(getPullMultiIndex());
            } else {
                imageList = list;
            }

            for (ImageObject imageObject : imageList) {
                if (imageObject.getId() == imageId) {
                    return result;
                }
                result++;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * ポジションから画像IDを取得（値のみ）
     *
     * 「画像選択」におけるポジション（currentPosition)からID値を取得
     *
     * @param position 取得対処となる画像Index(Postion)値
     * @return	画像ID & 0（何も選択されてないとき）
     */
    public long poisitionToImageId(int position) {

        // Reads from the list for the current mode; 0 is returned for any position out of range,
        // so an entry whose ID is 0 looks the same as nothing.
        if (getGroupedObjIdActionInfo() == DataType.GET_ALL_IMAGE) {
            if ((position >= 0)
            		&& (list.size() > position)) {
                return list.get(position).getId();
            }
        } else {
            if ((position >= 0)
            		&& (getGroupedMultiListSize() > position)) {
            	return getGroupedMultiList().get(position).getId();
            }
        }
        return 0L;
    }

    /**
     * 1データのみ持っているか確認
     *
     * @return 1つのみ存在ならtrue
     */
    public boolean isOneData() {
        // Looks at the top-level list only, whatever the mode.
        return list.size() == 1;
    }

    /**
     * リストのトップか否か
     *
     * @param imageId 画像ID
     * @return トップならtrue
     */
    public boolean isTop(long imageId) {
        // An empty list gives false, so the first element is read only when it exists.
        return list.size() > 0
                && list.get(0).getId() == imageId;
    }

    /**
     * リストの最後か否か
     *
     * @param imageId 画像ID
     * @return 最後ならtrue
     */
    public boolean isLast(long imageId) {
        return list.size() > 0
                && list.get(list.size() - 1)
                .getId() == imageId;
    }

    /**
     * 空の画像オブジェクトを取り込み先に準備
     *
     * @param count サムネイル数
     * @return 画像オブジェクトのリスト
     */
    public ArrayList<ImageObject> prepareEmptyImageObject(int count) {

        // Grows list to count empty entries but never shrinks it; count equal to or below the
        // current size leaves both list and groupedList unchanged.
        if (list == null) {
            list = new ArrayList<ImageObject>();
        }

        // サムネイル数と保持数と比較
        int newCount = count - list.size();

        // e.g. size 2 and count 5: newCount is 3, holders 0 and 1 are carried over, three new
        // objects are appended and slots 2 to 4 get fresh holders, so the two structures stay the
        // same length.
        if (newCount > 0) {
            // サムネイル数が保持数より多い場合、差分分作成
            GroupedArrayListHolder[] tempGroupedList = new GroupedArrayListHolder[count]; // 数合わせ

        	// 既存のリストを引き継ぐ
        	for (int i = 0;
                    i < (count - newCount); i++) {
                // groupedList must already have at least list.size() slots, which holds when both
                // were reset together by clearPullList.
                tempGroupedList[i] = groupedList[i];
            }
            groupedList = tempGroupedList;

            for (int i = 0; i < newCount; i++) {
                ImageObject imageObject = new ImageObject(i);
                list.add(imageObject);
        		// グループ化している画像ID格納用のリストを作成
                groupedList[(count - newCount) + i] = new GroupedArrayListHolder();
            }
        }
        return list;
    }

    /**
     * リスト初期化
     */
    public void initList() {
    	// Replaces list with a new object but keeps groupedList, so holders from the old list stay
    	// in place until prepareEmptyImageObject or clearPullList rebuilds them.
    	list = new ArrayList<ImageObject>();
    }

    /**
     * 画像オブシェクトにサムネイル情報を付加
     *
     * @param pictureDateList 撮影日一覧
     * @param addList 取り込み先ファイル名
     * @param oriList サムネイル作成先（オリジナル名）ファイル名
     * @param idList 画像ID一覧
     * @param rotationList 向き一覧
     * @param giotagList GIOタグ一覧
     * @param resourceList 転送可否一覧
     * @param originalWidthList 画像サイズ（横）
     * @param originalHeightList 画像サイズ（縦）
     * @param captureTimeList	撮影日時
     * @param digestMovieList	ダイジェストムービーを含むか否か
     */
    public void addThumbnailList(ArrayList<String> pictureDateList,
                                 ArrayList<String> addList, ArrayList<String> oriList,
                                 ArrayList<Integer> idList,
                                 ArrayList<Integer> rotationList, ArrayList<Boolean> giotagList,
                                 ArrayList<Boolean> resourceList, ArrayList<Integer> originalWidthList,
                                 ArrayList<Integer> originalHeightList, ArrayList<Double> captureTimeList,
                                 ArrayList<Boolean> digestMovieList) {

        // Each list is read at the same index as idList, so every list must have at least
        // idList.size() entries; the target is found through getImageObject, so the mode and
        // single-image flag decide which object is filled.
        for (int i = 0; i < idList.size(); i++) {
            long objectId = idList.get(i);
            ImageObject imageObject = getImageObject(objectId);

            if (null != imageObject) {//既に空のImageObjectが作成されているこのポイントまで侵入していないとダメ
                // Only the first thumbnail data for an ID is kept; later calls for an entry that
                // already has a path are ignored.
                if (imageObject.getThumbnailPath() == null) {// Thumnailパスがnullの場合（まだ該当のThumbnailが取得できてないとき）
                    imageObject.setPictureDate(pictureDateList.get(i));
                    imageObject.setThumbnailPath(addList.get(i));
                    imageObject.setThumOriginalPath(oriList.get(i));
                    imageObject.setDataRotation(rotationList.get(i));
                    imageObject.setGeotag(giotagList.get(i));
                    imageObject.setResource(resourceList.get(i));
                    imageObject.setOriginalWidth(originalWidthList.get(i));
                    imageObject.setOriginalHeight(originalHeightList.get(i));
                    imageObject.setCaptureTime(captureTimeList.get(i));
                    imageObject.setDigestMovie(digestMovieList.get(i));
                }
            }
        }
    }

    /**
     * 画像オブシェクトにサムネイル情報を付加
     *
     * @param pictureDateList 撮影日一覧
     * @param addList 取り込み先ファイル名
     * @param oriList サムネイル作成先（オリジナル名）ファイル名
     * @param idList 画像ID一覧
     * @param rotationList 向き一覧
     * @param giotagList GIOタグ一覧
     * @param resourceList 転送可否一覧
     * @param originalWidthList 画像サイズ（横）
     * @param originalHeightList 画像サイズ（縦）
     * @param captureTimeList	撮影日時
     * @param digestMovieList	ダイジェストムービーを含むか否か
     */
    public void addThumbnailData(ArrayList<String> pictureDateList, ArrayList<String> addList, ArrayList<String> oriList,
		ArrayList<Integer> idList,
		ArrayList<Integer> rotationList, ArrayList<Boolean> giotagList,
		ArrayList<Boolean> resourceList, ArrayList<Integer> originalWidthList,
		ArrayList<Integer> originalHeightList, ArrayList<Double> captureTimeList,
		ArrayList<Boolean> digestMovieList) 
    {
    	
    	// Follows the same steps and rules as addThumbnailList.
    	for (int i = 0; i < idList.size(); i++) {
    		long objectId = idList.get(i);
    		ImageObject imageObject = getImageObject(objectId);
    	
    		if(null != imageObject) {//既に空のImageObjectが作成されているこのポイントまで侵入していないとダメ
    			if (imageObject.getThumbnailPath() == null) {// Thumnailパスがnullの場合（まだ該当のThumbnailが取得できてないとき）
    				imageObject.setPictureDate(pictureDateList.get(i));
    				imageObject.setThumbnailPath(addList.get(i));
    				imageObject.setThumOriginalPath(oriList.get(i));
    				imageObject.setDataRotation(rotationList.get(i));
    				imageObject.setGeotag(giotagList.get(i));
    				imageObject.setResource(resourceList.get(i));
    				imageObject.setOriginalWidth(originalWidthList.get(i));
    				imageObject.setOriginalHeight(originalHeightList.get(i));
    				imageObject.setCaptureTime(captureTimeList.get(i));
    				imageObject.setDigestMovie(digestMovieList.get(i));
    			}
    		}
    	}
    }

    /**
     * 画像オブシェクトにプレビュー情報を付加
     *
     * @param prevPath プレビューファイルパス
     * @param index 位置
     * @param objId 画像ID
     */
    public void addPrevImageObject(String prevPath, int index, long objId) {

        // The entry is found by ID through getImageObject; when no entry matches, the preview path
        // is not stored.
        ImageObject imageObject = getImageObject(objId);

        if (null != imageObject) {//ここに入らないと追加されない
            imageObject.setPreviewPath(prevPath);
        }
    }

    /**
     * 画像オブシェクトにプレビュー情報を付加
     *
     * @param prevPath プレビューファイルパス
     * @param imageObject 画像オブジェクト
     */
    public void addPrevImageObject(String prevPath, ImageObject imageObject) {

        // imageObject must not be null.
        imageObject.setPreviewPath(prevPath);
    }

    /**
     * 画像オブシェクトにタイプ情報を付加
     *
     * @param type	タイプ情報
     * @param objId 画像ID
     */
    public void setImageObjectType(int type, long objId) {

        // objId must match an entry, because the result is used without a null check.
        ImageObject imageObject = getImageObject(objId);

        imageObject.setDataType(type);
    }

    /**
     * ギャラリーに登録
     *
     * @param context コンテキスト
     * @param fileName 登録ファイル名
     * @param scanCompeledListener MediaScannerConnection.OnScanCompletedListener
     */
    public void addGalleyForMainThread(
    		Context context, String fileName, MediaScannerConnection.OnScanCompletedListener scanCompeledListener) {

        // Registers one file, with a MIME type derived from its name; scanFile returns at once and
        // the outcome reaches the caller's listener later.
        String[] paths = {fileName};
        String mimeType = CmnUtil.getMIMETypeFromFilePath(fileName);
        String[] mimeTypes = {mimeType};

        MediaScannerConnection.OnScanCompletedListener listener = scanCompeledListener;

        MediaScannerConnection.scanFile(context, paths, mimeTypes, listener);
     }
    
    /**
     * ギャラリーに登録
     *
     * @param context コンテキスト
     * @param fileName 登録ファイル名
     * @return 登録結果
     */
    public GalleyRegistResult addGalleyForSubThread(Context context, String fileName) {

        String[] paths = {fileName};
        String mimeType = CmnUtil.getMIMETypeFromFilePath(fileName);
        String[] mimeTypes = {mimeType};

        // The callback only sets the shared fields that the wait loop below polls.
        MediaScannerConnection.OnScanCompletedListener listener = new MediaScannerConnection.OnScanCompletedListener() {

            /**
             * {@inheritDoc}
             */
            @Override
            public void onScanCompleted(String path, Uri uri) {

                registedMediaURI = uri;
                mediaScanCompleted = true;
            }
        };
        
        // Reset before the scan starts, so a flag or URI left by an earlier call cannot end this
        // wait.
        mediaScanCompleted = false;
        registedMediaURI = null;

        MediaScannerConnection.scanFile(context, paths, mimeTypes, listener);

        // 登録確認
        while (true) {
            if (mediaScanCompleted) {
                break;
            }
            try {
                Thread.sleep(1L);
            } catch (InterruptedException ie){
                ie.printStackTrace();
            }
        }
        
        // The URI is whatever the callback reported, which is null when the scanner could not add
        // the file.
        GalleyRegistResult result = new GalleyRegistResult(fileName, registedMediaURI);

        return result;
    }

    /**
     * サムネイルが取得されていない項目のIndexListを取得
     * @return サムネイルが取得されていない項目のIndexList
     */
    public ArrayList<Integer> getNoCacheIndexList(int fromIndex, int toIndex) {

        // Returns the indexes in fromIndex..toIndex (both included) whose thumbnail is missing;
        // toIndex is capped to the last index, e.g. size 10, range 8 to 15 checks 8 and 9, and
        // fromIndex must not be negative.
        ArrayList<Integer> rengeList = new ArrayList<Integer>();

        if (list != null) {
            if (list.size() <= toIndex) {
                // 終了位置がリストの範囲外の場合、リストの最終位置までとする
                toIndex = list.size() - 1;
            }
            for (int i = fromIndex; i <= toIndex; i++) {
                ImageObject imageObject = list.get(i);
                if (imageObject.getThumbnailPath() == null) {
                    rengeList.add(i);
                }
            }
        }

        return rengeList;
    }

    /**
     * キャッシュが完了したか否かを取得
     * @return キャッシュ完了:true 未完了 : false
     */
    public boolean isCacheCompleted() {
    	
    	ArrayList<ImageObject> imageList;
    	
        // Checks the list for the current mode; an empty list counts as complete.
        if (getGroupedObjIdActionInfo() == DataType.GET_ALL_IMAGE) {
            imageList = list;
        } else {
        	imageList = getGroupedImageObjectArrayList(getPullMultiIndex());
        }

        if (imageList != null) {
        	for (ImageObject imageObject : imageList) {
	            if (imageObject.getThumbnailPath() == null) {
	                return false;
	            }
	        }
        	return true;
        }
        return false;
    }

    /**
     * モード変更 可否
     *
     * @return 可ならtrue
     */
    public boolean isModeChangePossible() {

        // Refuses within 500 ms of the last accepted change; a refusal keeps the old timestamp, so
        // the window is measured from the last accepted change, e.g. last 1000, now 1400 is
        // refused, now 1600 is accepted and stored.
        long now = System.currentTimeMillis();

        // When the clock reads earlier than lastModeChangeTime, the change is allowed and the
        // timestamp is reset.
        if (((now - lastModeChangeTime) <= MODE_CHANGE_TIME)
                && (now >= lastModeChangeTime)) {
            return false;
        }

        lastModeChangeTime = now;
        return true;
    }

    /**
     * 現在のグループ化リストに空の画像オブジェクトを作成
     */
    public void createEmptyGroupedMultiList(int count) {
        // Replaces the holder's contents at pullMultiIndex with count fresh objects, discarding
        // members gathered before; the slot must already exist.
        ArrayList<ImageObject> groupedImageObjList = new ArrayList<ImageObject>();
        for (int i = 0; i < count; i++) {
            ImageObject imageObject = new ImageObject(i);
            groupedImageObjList.add(imageObject);
        }
        // addGroupedMultiList returns -1 for an empty holder at the leader's position, so this has
        // to run first, with pullMultiIndex set to that position.
        groupedList[getPullMultiIndex()].setArrayList(groupedImageObjList);
    }

    /**
     * グループ化IDを取得
     * 	プロトコルチェック用の値を返す
     *
     * @return プロトコルチェック用の値
     */
    public int addGroupedIDList(List<ImageLinkService.GroupObjectIDType> idtypeList, int startIndex) {

        // Returns -1 for an empty batch, 0 when some entry changed or startIndex is past the end,
        // and 1 when every ID in range already matched; the group size is stored only on entries
        // whose ID changed.
        int ret = -1;
        boolean status = false;

        if (!idtypeList.isEmpty()) {
        	if(startIndex < list.size()) {
	            for (int j = 0; j < idtypeList.size(); j++) {
	                if (j + startIndex < list.size()) {
	                	ImageObject imageObject = list.get(j + startIndex);
	                	if (imageObject.getId() != idtypeList.get(j).getObjectID()) {
	                        imageObject.setId(idtypeList.get(j).getObjectID());
	                        imageObject.setDataType(idtypeList.get(j).getObjectType());
	                        imageObject.setGroupedNum(idtypeList.get(j).getGrouped_Num());
	                        status = true;
	            		}
	            	}
	            }

	            if (status) {
	            	ret = 0;
	            } else {
	            	ret = 1;
	            }
        	} else {
        		// 取得要求Index値が超過
        		ret = 0;
        	}
        }
    	return ret;
    }

    /**
     * グループ化リストに対してIDを追加
     * 	プロトコルチェック用の値を返す
     *
     * @return プロトコルチェック用の値  -1 : 以後の取得を停止し、再度最初から撮影実施画像情報を取得し直す
     */
    public int addGroupedMultiList(List<ImageLinkService.GroupObjectIDType> idtypeList, int startIndex) {

        // Treats the batch's first ID as the group's leading image, finds that leader in list and
        // fills the holder at the leader's index.
        int ret = -1;
        int groupCnt;
        int listCnt;
        int imageId;
        int idx;

        if (!idtypeList.isEmpty()) {
            idx = 0;
        	groupCnt = idtypeList.size();	//グループ化情報の取得枚数
        	imageId = idtypeList.get(idx).getObjectID();	//グループ化された群の先頭となる画像ID

            listCnt = list.size();

            // リストの該当位置を検索
            for (idx = 0; idx < listCnt; idx++) {
                if (imageId == list.get(idx).getId()) {
                	break;
                }
            }
            // No top-level entry has the leading ID, so -1 tells the caller to fetch again.
            if (idx == listCnt) {
            	// 該当画像が見つからないので再取得を促す
        		return ret;
            }

            // The batch must hold exactly the leader's groupedNum entries, so a group is accepted
            // only when delivered as a whole.
            if (groupCnt != list.get(idx).getGroupedNum()) {
            	// グループ化枚数と取得枚数が一致してないので再取得を促す
            	return ret;
            }

            ArrayList<ImageObject> groupedImageObjList = getGroupedImageObjectArrayList(idx);

            if (groupedImageObjList.isEmpty()) {
            	// グループ化情報の保持に失敗
            	return ret;
            }

            // A non-zero ID at the front means the group was already filled, and 1 is returned
            // without writing anything.
            if ((startIndex == 0) &&
            		(groupedImageObjList.get(startIndex).getId()
            				!= 0)) {
            	// 先頭から取得する際に既にIDが登録済みの場合
        		ret = 1;
        		return ret;
            }

    		// Members past the holder's size are dropped; each member gets a nest level one deeper
    		// than its leader's.
    		for (int i = 0; i < idtypeList.size(); i++) {
        		if (i + startIndex < groupedImageObjList.size()) {
                	ImageObject imageObject = groupedImageObjList.get(i + startIndex);
                    imageObject.setId(idtypeList.get(i).getObjectID());
                    imageObject.setDataType(idtypeList.get(i).getObjectType());
                    // グループ化枚数とネスト階層を設定
                    imageObject.setGroupedNum(idtypeList.get(i).getGrouped_Num());
                    imageObject.setGroupNest(list.get(idx).getGroupNest() + 1);
            	}
            }
    		groupedList[idx].setArrayList(groupedImageObjList);
    		ret = 0;
        }
    	return ret;
    }

    /**
     * グループ化マルチリストのサイズを取得
     *
     * @return		グループ化マルチリストののサイズ
     */
    public int getGroupedMultiListSize() {

        // Returns 0 when pullMultiIndex is past the array or the slot is empty, instead of
        // throwing.
        int size = 0;

        if (groupedList.length > getPullMultiIndex()) {
            if (groupedList[getPullMultiIndex()] != null) {
                size = getGroupedImageObjectArrayList(getPullMultiIndex()).size();
            }
        }
        return size;
    }

    /**
     * グループ化マルチリストのArrayListを取得
     *
     * @return		グループ化マルチリストののArrayList
     */
    public ArrayList<ImageObject> getGroupedMultiList() {

        // The local variable hides the list field; null is returned when pullMultiIndex has no
        // slot.
        int idx = getPullMultiIndex();
        ArrayList<ImageObject> list = null;

        if (groupedList != null) {
            if (groupedList.length > idx) {
                list = getGroupedImageObjectArrayList(idx);
            }
        }
        return list;
    }

    /**
     * グループ化マルチリストのリストから指定するポジションの画像オブジェクトを取得
     *
     * 取得できない場合には" null" を返す
     *
     * @return		取得する画像オブジェクト
     */
    public ImageObject getGroupedMultiObject(int index) {

    	ImageObject groupedImage = null;

    	// Returns null for an index past the end; a negative index is not checked and makes the
    	// list access throw.
    	if (groupedList.length > getPullMultiIndex()) {
            ArrayList<ImageObject> groupedImageObjList = getGroupedImageObjectArrayList(getPullMultiIndex());

            if (groupedImageObjList.size() > index) {
    			groupedImage = groupedImageObjList.get(index);
    			if (groupedImage == null) {
    				groupedImage = null;
    			}
            }
        }

    	return groupedImage;
    }

    /**
     * サムネイルが取得されていない項目のIndexListを取得
     * @return サムネイルが取得されていない項目のIndexList
     */
    public ArrayList<Integer> getGroupedNoCacheIndexList(int fromIndex, int toIndex) {

        // Same range rules as getNoCacheIndexList, applied to the grouped list at pullMultiIndex,
        // which must have a slot.
        ArrayList<Integer> rengeList = new ArrayList<Integer>();
        ArrayList<ImageObject> groupedImageObjList = getGroupedImageObjectArrayList(getPullMultiIndex());

        if (groupedImageObjList != null) {
            if (groupedImageObjList.size() <= toIndex) {
                // 終了位置がリストの範囲外の場合、リストの最終位置までとする
                toIndex = groupedImageObjList.size() - 1;
            }
            for (int i = fromIndex; i <= toIndex; i++) {
                ImageObject imageObject = groupedImageObjList.get(i);
                if (imageObject.getThumbnailPath() == null) {
                    rengeList.add(i);
                }
            }
        }
        return rengeList;
    }

    /**
    * ID:Objectを取得(マルチ対応)
    * @return ImageObject
    */
    public ImageObject getImageObjectMultiSearch(long imageId) {

        // For each leader, its members are searched before the leader itself; addGroupedMultiList
        // gives the first member the leader's ID, so that member is returned rather than the
        // leader.
        ImageObject result = null;

        // グループ化リスト用からID一致の画像オブジェクトを検索
        for (int idx = 0; idx < list.size(); idx++) {
            ImageObject wrk = list.get(idx);
            if (wrk.getGroupedNum() > 1) {
                ArrayList<ImageObject> imageGroupedList = getGroupedImageObjectArrayList(idx);
                if (imageGroupedList != null) {
                    for (int i = 0; i < imageGroupedList.size(); i++) {
                        ImageObject imgObjGrouped = imageGroupedList.get(i);
                        if (imgObjGrouped.getId() == imageId) {
                            result = imgObjGrouped;
                            return result;
                        }
                    }
                }
            }
            if (wrk.getId() == imageId) {
                result = wrk;
                break;
            }
        }
        return result;
    }

    /**
    * ID:位置を取得(マルチ対応)
    * @return 位置（見つからない場合は-1）
    */
    public int getImageObjectMultiPosition(long imageId) {

        // Returns the top-level index of the entry or of the leader whose group holds the ID, or
        // -1; a null entry ends the search.
        int result = -1;

        // listからID一致の画像オブジェクトを検索
        for (int idx = 0; idx < list.size(); idx++) {
            ImageObject wrk = list.get(idx);
            if (wrk == null) {
                break;
            }
            if (wrk.getGroupedNum() > 1) {
                ArrayList<ImageObject> imageGroupedList = getGroupedImageObjectArrayList(idx);
                if (imageGroupedList != null) {
                    for (int i = 0; i < imageGroupedList.size(); i++) {
                        ImageObject imgObjGrouped = imageGroupedList.get(i);
                        if (imgObjGrouped.getId() == imageId) {
                            result = idx;
                            return result;
                        }
                    }
                }
            }
            if (wrk.getId() == imageId) {
                result = idx;
                break;
            }
        }
        return result;
    }

    /**
    * ジオタグ情報を更新
    */
    public void updateGroupedImageGeotag(int index) {

    	// Sets the leader's geotag to true only if some member has one; an empty group clears it,
    	// and index must be valid for both list and groupedList.
    	boolean result = false;
    	if (index >= 0) {

    		ImageObject wrk = list.get(index);
    		if (wrk != null) {
	        	ArrayList<ImageObject> imageGroupedList = getGroupedImageObjectArrayList(index);
	            if (imageGroupedList != null) {
	                for (int i = 0; i < imageGroupedList.size(); i++) {
	                    ImageObject imgObjGrouped = imageGroupedList.get(i);
	                    if (imgObjGrouped.getGeotag()) {
	                    	result = true;
	                    	break;
	                    }
	                }
	            }
	        	wrk.setGeotag(result);
	        }
    	}
    }

    /**
     * 代表画像のGPS設定を無効にする
     *
     * @param imageId 画像ID
     */
    public void updataRepresentativeImageGeotag(long imageId) {

    	 // Clears the geotag on the first top-level entry with this ID only; members are left
    	 // unchanged, and a null entry ends the search.
    	 for (int idx = 0; idx < list.size(); idx++) {
             ImageObject wrk = list.get(idx);
             if (wrk == null) {
                break;
             }
             if (wrk.getId() == imageId) {
                 wrk.setGeotag(false);
                 break;
             }
         }
    }

    /**
     * グループ化リストのトップか否か
     *
     * @param imageId 画像ID
     * @return トップならtrue
     */
    public boolean isGroupedListTop(long imageId) {

        // The size check runs first, so get(0) is reached only when the grouped list exists and is
        // not empty.
        return getGroupedMultiListSize() > 0
                && getGroupedMultiList().get(0).getId() == imageId;
    }

    /**
     * グループ化リストの最後か否か
     *
     * @param imageId 画像ID
     * @return 最後ならtrue
     */
    public boolean isGroupedListLast(long imageId) {

        return getGroupedMultiListSize() > 0
                && getGroupedMultiList().get(getGroupedMultiListSize() - 1)
                .getId() == imageId;
    }

    /**
     * 静止画ID取得指定 モードを取得
     *
     * @return 静止画ID取得指定 モード
     */
    public int getGroupedObjIdActionInfo() {
    	return groupedObjIdActionInfo;
    }

    /**
     * 静止画ID取得指定 モードを設定
     *
     * @param idCtrl	静止画ID取得指定 モード
     */
    public void setGroupedObjIdActionInfo(int idCtrl) {
    	// The value is compared with DataType.GET_ALL_IMAGE or GET_GROUPED_IMAGE throughout, so it
    	// should be one of these two.
    	groupedObjIdActionInfo = idCtrl;
    }

    /**
     * GroupedListIndex値を取得
     *
     * @return  マルチグループ画像ID格納リストIndex
     */
    public int getPullMultiIndex() {
    	return pullMultiIndex;
    }

    /**
     * GroupedListIndex値を設定
     *
     * @param index マルチグループ画像ID格納リストIndex
     */
    public void setPullMultiIndex(int index) {
    	// Not checked here; lookups that use it throw once it is past groupedList's length.
    	pullMultiIndex = index;
    }

    /**
     * 単体画像表示フラグ取得
     *
     * @return 参照中対象 フラグ値
     */
    public boolean getViewingSingleImageFlag() {
    	return viewingSingleImageFlag;
    }

    /**
     * 単体画像表示フラグ設定
     *
     * @param flag 参照中対象　フラグ値
     */
    public void setViewingSingleImageFlag(boolean flag) {
    	// Changes which entry getImageObject and isGroupedImageId return when a leader and a
    	// member share an ID.
    	viewingSingleImageFlag = flag;
    }

    /**
     * グループ化リスト保持クラス
     *
     */
    public class GroupedArrayListHolder {
        /**
         * Starts as an empty list, so a fresh holder returns a list rather than null; as an inner
         * class, each holder keeps a link to the DataManager that made it.
         */
        private ArrayList<ImageObject> arrayList = new ArrayList<ImageObject>();

        public ArrayList<ImageObject> getArrayList() {
            return arrayList;
        }

        public void setArrayList(ArrayList<ImageObject> arrayList) {
            // Stores the given reference as is, so later edits by the caller show up here.
            this.arrayList = arrayList;
        }
    }
}
