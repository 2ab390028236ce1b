/*
 * Turns a camera's replies to thumbnail requests into local thumbnail files and a set of parallel
 * metadata lists, then hands them to ImageLinkUtil or reports an error through the shared
 * PullEventNotifier. requestThumbnailList and requestThumbnail walk the reply's name/value entries
 * in order. String entries collect object IDs and Exif header sizes. Each byte-array entry is
 * matched to the image at list position fromIndex plus the count handled so far. That image then
 * gets its stored thumbnail, the embedded Exif thumbnail cut out with the ALIPL parser, the raw
 * bytes decoded as a bitmap, or a bundled placeholder drawable, and the private helpers append one
 * entry per image to each list. State is shared through the static DataManager and
 * PullEventNotifier singletons and through CmnUtil flags, while requestImageError forwards
 * image-fetch errors to the same notifier.
 */
package jp.co.fenrovex.ic.camcomapp.cw.service;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;

import com.fenrovex.ALIPL.ALIPL;
import com.fenrovex.ALIPL.IALIPLExifData;
import com.fenrovex.ALIPL.IALIPLParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.co.fenrovex.android.imagelink.ImageLinkService.ActionFailReason;
import jp.co.fenrovex.android.imagelink.ImageLinkService.ExtensionalActionArgument;
import jp.co.fenrovex.android.imagelink.ImageLinkService.ExtensionalActionNameValue;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataDefine;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataManager;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataType;
import jp.co.fenrovex.ic.camcomapp.cw.data.ImageObject;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PullEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.ui.activity.R;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;

/**
 * Every member is static, and the methods work only on their arguments, the two singletons below
 * and CmnUtil, so callers need no instance.
 */
public class ImageLinkStub {

	private static final String TAG = "ImageLinkStub";
	/**
	 * Read once when the class loads. It gates every Log call in the class, but not the
	 * printStackTrace calls, which always run.
	 */
	private static final Boolean DEBUG = CmnUtil.getLogStatus();
	/**
	 * DataManagerインスタンス
	 */
	private static DataManager mDataMag = DataManager.getInstance();

    /** PullEventNotifierインスタンス. */
    private static PullEventNotifier pullEvent = PullEventNotifier.getInstance();


	static void requestParsingExifHeaderList(){};
	/**
	 * Raises the pull single flag before reporting. A full-size result passes "PullCancel" on as
	 * an empty path. A resized result goes to the large thumbnail report with thumbType and objId
	 * unchanged.
	 */
	static void requestImageError(RequestCommand reqCmd, boolean resize, String path, int thumbType, long objId){
        CmnUtil.setPullSingleFlag(true);
		if(!resize){
            // Only the exact text "PullCancel" is blanked, and path must be non-null here because
            // equals is called on it.
            if (path.equals("PullCancel")) path = "";
            pullEvent.setOriginalImage(reqCmd, path);
        } else {
            pullEvent.setLargeThumbnail(reqCmd, path, thumbType, objId);
        }
    }
	static void requestStatus(){};


    /**
     * Builds thumbnail entries for a run of images, starting at list position fromIndex, from the
     * name/value reply in data. The result lists are parallel: each handled image must add exactly
     * one entry to every list except iDList and parsingExifList, which are filled from the ID and
     * size entries. Returns loopFlag once every entry is consumed, and false after any early
     * report.
     */
    public static boolean requestThumbnailList(RequestCommand reqCmd, Object data, boolean loopFlag, int fromIndex, Resources r){
        // Parallel result lists: index k of list, pictureDateList, thumOriginallist and the seven
        // metadata lists all describe the k-th image handled in this call, and iDList and
        // parsingExifList are read by the same k.
        ArrayList<Integer> iDList = new ArrayList<Integer>();
        ArrayList<Integer> parsingExifList = new ArrayList<Integer>();
        ArrayList<String> pictureDateList = new ArrayList<String>();
        ArrayList<String> list = new ArrayList<String>();
        ArrayList<String> thumOriginallist = new ArrayList<String>();
        ArrayList<Integer> rotationList = new ArrayList<Integer>();
        ArrayList<Boolean> geotagList = new ArrayList<Boolean>();
        ArrayList<Boolean> resourceList = new ArrayList<Boolean>();
        ArrayList<Integer> originalWidthList = new ArrayList<Integer>();
        ArrayList<Integer> originalHeightList = new ArrayList<Integer>();
        ArrayList<Double> captureTimeList = new ArrayList<Double>();
        ArrayList<Boolean> digestList = new ArrayList<Boolean>();

        // ii counts images handled so far, so fromIndex + ii is the list position of the next
        // image. Each branch advances ii before naming files, after which iDList.get(ii - 1) is
        // the current image's ID.
        int ii = 0;
        // Produces an eight-digit date, an underscore and a six-digit time; the same text serves
        // as the stored picture date and as the start of file names.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'_'HHmmss");
        // Files are sometimes opened with new File(thumPath, name) yet reported as thumPath +
        // name, and the two name the same file only when this path ends with a separator.
        String thumPath = DataDefine.getPathThumbnail();
        // Non-JPEG thumbnails are also copied into this preview directory under the same name they
        // got in thumPath.
        String originalPath = DataDefine.getPathPreview();

        if (data instanceof ExtensionalActionArgument) {
            ExtensionalActionArgument aObj = (ExtensionalActionArgument) data;

            // Total number of name/value entries; the loop below visits each one once, in order.
            int can = aObj.getArgumentTotal();
            ExtensionalActionNameValue[] extActNameValue = aObj.getExtensionalActionNameValueList();

            int dataMagSize = 0;
            boolean isLargeThumbRequest = false;

            // get image list length
            if (mDataMag.getGroupedObjIdActionInfo() != DataType.GET_ALL_IMAGE || mDataMag.getViewingSingleImageFlag()) {
                // grouped multi list
                ArrayList<ImageObject> groupedList = mDataMag.getGroupedMultiList();
                // A null grouped list leaves the size at 0. With fromIndex 0, the first loop check
                // then reports an index error at once; otherwise the lookup below returns null and
                // reports the same error.
                if (groupedList != null) {
                    dataMagSize = groupedList.size();
                }
                // Set for the grouped and single-view case; the Exif branch then inserts the pull
                // multi index into each thumbnail file name.
                isLargeThumbRequest = true;
            } else {
                // whole list
                dataMagSize = mDataMag.list.size();
            }

            for (int lp = 0; lp< can; lp++) {
                // Checked before every entry, not only data entries. Example: size 10 and
                // fromIndex 8; after two images ii is 2, so the very next entry of any kind, even
                // an ID string, reports mIndexErr and returns false.
                if (dataMagSize == fromIndex + ii) {
                    if (DEBUG) Log.e(TAG, "fromIndex\u4e0d\u6b632 ");
                    pullEvent.setThumbnailList(reqCmd, list, ImageLinkUtil.mIndexErr, iDList, rotationList, geotagList, resourceList);
                    return false;
                }

                // Keys are matched with startsWith, so any key beginning with one of the names
                // below counts, whatever follows it. Values that are neither String nor byte[] are
                // skipped with no effect.
                String keyNm = extActNameValue[lp].getKeyName(); 
                Object pValue = extActNameValue[lp].getValue();

                if (pValue instanceof String) {
                    if (keyNm.startsWith("ObjIDList")) {
                        // parseInt throws NumberFormatException on text that is not a decimal
                        // integer, and nothing in this method catches it.
                        iDList.add(Integer.parseInt((String)pValue));
                    }
                    if (keyNm.startsWith("ParsingExifHeaderDataSizeList")) {
                        // Sizes are stored in arrival order and read back as
                        // parsingExifList.get(ii), so each image's size entry, like its ID entry,
                        // must arrive before its data entry; otherwise get throws
                        // IndexOutOfBoundsException.
                        parsingExifList.add(Integer.parseInt((String)pValue));
                    }
                } else if (pValue instanceof byte[]) {
                    if (keyNm.startsWith("ParsingExifHeaderDataList")) {
                        // Uses the same list choice as the size computed above, so the bound check
                        // and this lookup agree on which list positions exist.
                        ImageObject imageObj = getImageObjectByThumbnailListPosition(fromIndex + ii);

                        if (imageObj == null) {
                            if (DEBUG) Log.e(TAG, "Index\u4e0d\u6b633");
                            CmnUtil.setThmFlag(true);
                            pullEvent.setThumbnailList(reqCmd, list, ImageLinkUtil.mIndexErr, iDList, rotationList, geotagList, resourceList);
                            return false;
                        }

                        // An image that already has a thumbnail path adds its stored values to
                        // every list and skips parsing and file writes.
                        if (imageObj.getThumbnailPath() != null) {
                            // A zero header size for a stored JPEG or JPEG_CR2 image gives a null
                            // path entry, while the other lists still receive the stored values.
                            if (parsingExifList.get(ii) == 0 &&
                                    (imageObj.getDataType() == DataType.JPEG_DATA || imageObj.getDataType() == DataType.JPEG_CR2_DATA)) {
                                list.add(null);
                            } else {
                                list.add(imageObj.getThumbnailPath());
                            }
                            pictureDateList.add(imageObj.getPictureDate());
                            thumOriginallist.add(imageObj.getThumOriginalPath());
                            rotationList.add(imageObj.getDataRotation());
                            geotagList.add(imageObj.getGeotag());
                            resourceList.add(imageObj.getResource());
                            originalWidthList.add(imageObj.getOriginalWidth());
                            originalHeightList.add(imageObj.getOriginalHeight());
                            captureTimeList.add(imageObj.getCaptureTime());
                            digestList.add(imageObj.getDigestMovie());
                            // ii advances here too, so the images that follow stay aligned with
                            // their IDs and sizes.
                            ii += 1;
                            continue;
                        }
                        // Checked only once a new file is needed; a missing directory ends the
                        // whole call with mNoDirectory and the entries gathered so far.
                        if (CmnUtil.existsDirectory(thumPath) == false) {
                            CmnUtil.setThmFlag(true);
                            pullEvent.setThumbnailList(reqCmd, list, ImageLinkUtil.mNoDirectory, iDList, rotationList, geotagList, resourceList);
                            return false;
                        }

                        // data types whose thumbnail is parsed from the Exif header
                        if (imageObj.getDataType() == DataType.JPEG_DATA ||
                            imageObj.getDataType() == DataType.MOVIE_DATA ||
                            imageObj.getDataType() == DataType.MP4_DATA ||
                            imageObj.getDataType() == DataType.CR2_DATA ||
                            imageObj.getDataType() == DataType.CRW_DATA ||
                            imageObj.getDataType() == DataType.AVI_DATA ||
                            imageObj.getDataType() == DataType.WAV_DATA ||
                            imageObj.getDataType() == DataType.JPEG_CR2_DATA ||
                            imageObj.getDataType() == DataType.MOVTHM_DATA) {
                            byte[] thumData = (byte[])pValue;

                            // One-element arrays act as out-parameters: GetIParse fills iParse[0]
                            // and ParseByALCIOS fills iExif[0].
                            IALIPLParser[] iParse = new IALIPLParser[1]; 
                            IALIPLExifData[] iExif = new IALIPLExifData[1];
                            // Initialized separately for each image. The Exif success branch ends
                            // with Uninitialize, and each error return below calls it before
                            // returning.
                            ALIPL.Initialize();
                            ALIPL.GetIParse(iParse).IsError();

                            // Parses only the first parsingExifList.get(ii) bytes' worth of header
                            // as declared by the camera; an error result moves on to the two
                            // fallbacks instead of the file write.
                            if(iParse[0].ParseByALCIOS(thumData, iExif, parsingExifList.get(ii)).IsError()){
                                if (DEBUG) Log.v(TAG, "GET_OBJ_PARSING_EXIFHEADER_LIST res.IsError!!");
                                // Advanced before the fallbacks so that fromIndex + ii in the file
                                // name and iDList.get(ii - 1) both refer to this image.
                                ii = ii + 1;
                                // Try to generate thumb from byte data
                                boolean result = false;
                                // An empty byte array skips decoding and goes straight to the
                                // placeholder.
                                if (thumData.length > 0)
                                    result = prepareNoExifThumbnail(thumData, imageObj, fromIndex+ii, iDList.get(ii - 1), thumPath, thumOriginallist, list, pictureDateList, rotationList, geotagList, resourceList, originalWidthList, originalHeightList, captureTimeList, digestList);
                                // prepareNoExifThumbnail appends nothing when it fails, so the
                                // placeholder attempt can append a full set of entries without
                                // leaving the lists uneven.
                                if (!result)
                                    if (!prepareUnknownThumbnail(imageObj, fromIndex+ii, iDList.get(ii - 1), r, thumPath, thumOriginallist, list, pictureDateList, rotationList, geotagList, resourceList, originalWidthList, originalHeightList, captureTimeList, digestList)) {
                                        CmnUtil.setThmFlag(true);
                                        pullEvent.setThumbnailList(reqCmd, list, ImageLinkUtil.mNoStorage, iDList, rotationList, geotagList, resourceList);
                                        ALIPL.Uninitialize();
                                        return false;
                                    }

                            } else {
                                // The seven metadata lists are filled from the Exif data before
                                // the file is written; capture time is always 0.0 here. The index
                                // catches below take these seven entries back off before the
                                // placeholder adds its own.
                                rotationList.add(iExif[0].RotationAngle());
                                geotagList.add(iExif[0].IsGeoTag());
                                resourceList.add(false);

                                originalWidthList.add((int)iExif[0].ImgWidth());
                                originalHeightList.add((int)iExif[0].ImgHeight());
                                captureTimeList.add(0.0);

                                digestList.add(iExif[0].IsMovieDigest());

                                // Advanced before naming, so the position part of the name is one
                                // past the lookup position.
                                ii = ii + 1;

                                // Offset and length of the embedded thumbnail inside thumData, as
                                // reported by the parser.
                                int  thm_offset = iExif[0].ThmOffset();
                                int  thm_size = iExif[0].ThmSize();
                                Date imageExifDate;
                                // With no capture date in the header, the current time is used for
                                // both the picture date and the file name.
                                if (iExif[0].CaptureDate() == null)
                                    imageExifDate = new Date();
                                else
                                    imageExifDate = iExif[0].CaptureDate();
                                String fileCaptureDate = dateFormat.format(imageExifDate);
                                String fileNm = dateFormat.format(imageExifDate);
                                // set idx value
                                if (isLargeThumbRequest) {
                                    // Example: grouped request, pull multi index 3, fromIndex 8,
                                    // first image (ii now 1), ID 42 gives
                                    // "<date>_<time>_3_9_42.jpg"; the 9 is one past lookup
                                    // position 8.
                                    fileNm += "_" + mDataMag.getPullMultiIndex();
                                }
                                String thumNm = fileNm + "_" + (fromIndex + ii) + "_" + iDList.get(ii - 1) + ".jpg";
                                fileNm = thumPath +  thumNm;

                                File file = null;
                                String filePath = null;
                                OutputStream outputStreamObj = null;
                                filePath = fileNm;
                                try {
                                    file = new File(filePath);
                                    outputStreamObj =  new FileOutputStream(file);
                                    // FileOutputStream.write throws IndexOutOfBoundsException when
                                    // offset and length fall outside thumData, and that exception
                                    // is what the index catches handle.
                                    outputStreamObj.write(thumData , thm_offset, thm_size);
                                    if (DEBUG) {
                                        Log.i(TAG, "thumb exif w[" + (int) iExif[0].ThmWidth() + "] h[" + (int) iExif[0].ThmHeight() + "]");
                                    }
                                    Rect rectObj = null;
                                    // rectObj is only read for logging in this method;
                                    // trimThumbnailRect receives the whole Exif data.
                                    if ((iExif[0].ThmViewArea() != null) && !iExif[0].ThmViewArea().isEmpty()) {
                                        rectObj = iExif[0].ThmViewArea();
                                        if (DEBUG) {
                                            Log.i(TAG, "thumb area [" + rectObj.left + "][" + rectObj.top + "][" + rectObj.right + "][" + rectObj.bottom + "]");
                                        }
                                    }

                                    // Both helpers take the written file's path and return the
                                    // path to use; a null or empty result means there is no usable
                                    // thumbnail and is handled just below.
                                    fileNm = ImageLinkUtil.trimThumbnailRect(fileNm, thumNm, iExif);
                                    fileNm = ImageLinkUtil.getRotationAngle(fileNm, thumPath, thumNm, iExif);

                                    // Added before the fallback, so the Exif capture date, or the
                                    // current time, is kept even when the placeholder replaces the
                                    // image.
                                    pictureDateList.add(fileCaptureDate);

                                    // In this fallback the Exif-derived metadata stays, with
                                    // resource false, but the image becomes UNKNOWN_DATA. The type
                                    // check below therefore treats it as non-JPEG, so the
                                    // placeholder is also copied to the preview path.
                                    if (fileNm == null || fileNm.length() <= 0) {
                                        if (imageObj != null)
                                            imageObj.setDataType(DataType.UNKNOWN_DATA);
                                        file = null;
                                        Bitmap bitmapOrg = BitmapFactory.decodeResource(r, R.drawable.acwcm_13);

                                        // Placeholder names come from the current time, not the
                                        // capture date used for thumNm.
                                        fileNm = createUnknownFileName(imageObj, fromIndex + ii, iDList.get(ii - 1));
                                        file = new File(thumPath, fileNm);
                                        FileOutputStream fos = new FileOutputStream(file);
                                        bitmapOrg.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                        fos.close();
                                        fileNm = thumPath + fileNm;
                                    }
                                    list.add(fileNm);

                                    // Only non-JPEG types get a preview copy of their thumbnail;
                                    // JPEG and JPEG_CR2 images keep an empty string so
                                    // thumOriginallist stays the same length as the other lists.
                                    if (imageObj.getDataType() != DataType.JPEG_DATA && imageObj.getDataType() != DataType.JPEG_CR2_DATA) {
                                        // Always built from thumNm, even when fileNm was replaced
                                        // by the placeholder path above.
                                        String largeNm = originalPath + thumNm;
                                        file = null;
                                        String thumbFilePath = fileNm;
                                        file = new File(thumbFilePath); 

                                        File largeFile = new File(largeNm);  

                                        CmnUtil.copyFile(file, largeFile);
                                        thumOriginallist.add(largeNm);
                                    } else {
                                        thumOriginallist.add("");
                                    }
                                } catch (ArrayIndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                    if (DEBUG) Log.e(TAG, "GET_OBJ_PARSING_EXIFHEADER_LIST ArrayIndexOutOfBoundsException = " + e.getLocalizedMessage());
                                    // A failed write or trim leaves list, pictureDateList and
                                    // thumOriginallist not yet appended for this image. After the
                                    // seven metadata entries are removed, prepareUnknownThumbnail
                                    // adds exactly one entry to each list.
                                    removeLastExifEntries(rotationList, geotagList, resourceList, originalWidthList, originalHeightList, captureTimeList, digestList);
                                    if (!prepareUnknownThumbnail(imageObj, fromIndex + ii, iDList.get(ii - 1), r, thumPath, thumOriginallist, list, pictureDateList, rotationList, geotagList, resourceList, originalWidthList, originalHeightList, captureTimeList, digestList)) {
                                        CmnUtil.setThmFlag(true);
                                        pullEvent.setThumbnailList(reqCmd, list, ImageLinkUtil.mNoStorage, iDList, rotationList, geotagList, resourceList);
                                        ALIPL.Uninitialize();
                                        return false;
                                    }
                                } catch (IndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                    if (DEBUG) Log.e(TAG, "GET_OBJ_PARSING_EXIFHEADER_LIST IndexOutOfBoundsException = " + e.getLocalizedMessage());
                                    removeLastExifEntries(rotationList, geotagList, resourceList, originalWidthList, originalHeightList, captureTimeList, digestList);
                                    if (!prepareUnknownThumbnail(imageObj, fromIndex + ii, iDList.get(ii - 1), r, thumPath, thumOriginallist, list, pictureDateList, rotationList, geotagList, resourceList, originalWidthList, originalHeightList, captureTimeList, digestList)) {
                                        CmnUtil.setThmFlag(true);
                                        pullEvent.setThumbnailList(reqCmd, list, ImageLinkUtil.mNoStorage, iDList, rotationList, geotagList, resourceList);
                                        ALIPL.Uninitialize();
                                        return false;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (DEBUG) Log.e(TAG, "GET_OBJ_PARSING_EXIFHEADER_LIST Exception = " + e.getLocalizedMessage());
                                    CmnUtil.deleteFile(file, outputStreamObj);
                                    outputStreamObj = null;

                                    CmnUtil.setThmFlag(true);
                                    pullEvent.setThumbnailList(reqCmd, list, ImageLinkUtil.mNoStorage, iDList, rotationList, geotagList, resourceList);
                                    ALIPL.Uninitialize();
                                    return false;
                                } finally {
                                    try {
                                        if (outputStreamObj != null) outputStreamObj.close();
                                    } catch (Exception e) { 
                                        e.printStackTrace();
                                    }
                                }

                                // Reached after a successful write and after an index catch whose
                                // placeholder succeeded.
                                ALIPL.Uninitialize();
                            }
                        } else {
                            // Types outside the Exif set never reach the parser and always get the
                            // placeholder thumbnail.
                            ii = ii + 1;
                            if (!prepareUnknownThumbnail(imageObj, fromIndex + ii, iDList.get(ii - 1), r, thumPath, thumOriginallist, list, pictureDateList, rotationList, geotagList, resourceList, originalWidthList, originalHeightList, captureTimeList, digestList)) {
                                CmnUtil.setThmFlag(true);
                                pullEvent.setThumbnailList(reqCmd, list, ImageLinkUtil.mNoStorage, iDList, rotationList, geotagList, resourceList);
                                return false;
                            }
                        }
                    }
                }
            }
            // All lists go out with fromIndex as the starting position and tagged THUMBNAIL_LIST.
            ImageLinkUtil.setThumnailInfoList(pictureDateList, list, thumOriginallist, iDList, rotationList,
                                              geotagList, resourceList, originalWidthList, originalHeightList,
                                              captureTimeList, digestList, fromIndex, ImageLinkUtil.ThumbnailGetEvent.THUMBNAIL_LIST);
        } else if (data instanceof ActionFailReason) {
            // A failure reply from the camera is reported as mIndexErr with the still-empty lists.
            ActionFailReason aObj = (ActionFailReason) data;
            if (DEBUG) Log.e(TAG, "ActionStatus: " + aObj.getActionStatus());
            if (DEBUG) Log.e(TAG, "Reason: " + aObj.getReason());
            CmnUtil.setThmFlag(true);
            pullEvent.setThumbnailList(reqCmd, list, ImageLinkUtil.mIndexErr, iDList, rotationList, geotagList, resourceList);
            return false;
        } else {
            // Any other reply type is reported with code -1.
            if (DEBUG) Log.e(TAG, "Illegal Response");
            CmnUtil.setThmFlag(true);
            pullEvent.setThumbnailList(reqCmd, list, -1, iDList, rotationList, geotagList, resourceList);
            return false;
        }
        // The caller's loopFlag is returned unchanged when every entry has been consumed without
        // an early report.
        return loopFlag;
    }

    /**
     * Handles each image the same way as requestThumbnailList, from list position fromIndex.
     * The size and images come from mDataMag.getSize() and getImageObjectPosition regardless of
     * grouping. Nothing is returned, so callers learn the outcome only through the notifier.
     */
    public static void requestThumbnail(RequestCommand reqCmd, Object data, int fromIndex, Resources r){
        int can = 0;
        int ii = 0;
        ArrayList<Integer> iDList = new ArrayList<Integer>();
        ArrayList<Integer> parsingExifList = new ArrayList<Integer>();
        ArrayList<String> pictureDateList = new ArrayList<String>();
        ArrayList<String> list = new ArrayList<String>();
        ArrayList<String> thumOriginallist = new ArrayList<String>();
        ArrayList<Integer> rotationList = new ArrayList<Integer>();
        ArrayList<Boolean> geotagList = new ArrayList<Boolean>();
        ArrayList<Boolean> resourceList = new ArrayList<Boolean>();
        ArrayList<Integer> originalWidthList = new ArrayList<Integer>();
        ArrayList<Integer> originalHeightList = new ArrayList<Integer>();
        ArrayList<Double> captureTimeList = new ArrayList<Double>();
        ArrayList<Boolean> digestList = new ArrayList<Boolean>();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'_'HHmmss");
        String thumPath = DataDefine.getPathThumbnail();
        String originalPath = DataDefine.getPathPreview();

        if (data instanceof ExtensionalActionArgument) {
            ExtensionalActionArgument aObj = (ExtensionalActionArgument) data;
            can = aObj.getArgumentTotal();
            ExtensionalActionNameValue[] extActNameValue = aObj.getExtensionalActionNameValueList();
            for (int lp = 0; lp< can; lp++) {
                // The bound comes from mDataMag.getSize() rather than the grouped list, and, as in
                // requestThumbnailList, it is checked before every entry, including ID and size
                // strings.
                if (mDataMag.getSize() == fromIndex + ii) {
                    if (DEBUG) Log.e("\u78ba\u8a8d\u30c6\u30b9\u30c8", "fromIndex\u4e0d\u6b632 ");
                    pullEvent.setThumbnailList(reqCmd, list, ImageLinkUtil.mIndexErr, iDList, rotationList, geotagList, resourceList);
                    return;
                }
                String keyNm = extActNameValue[lp].getKeyName(); 
                Object pValue = extActNameValue[lp].getValue();

                if (pValue instanceof String) {
                    if (keyNm.startsWith("ObjIDList")) {
                        iDList.add(Integer.parseInt((String)pValue));
                    }
                    if (keyNm.startsWith("ParsingExifHeaderDataSizeList")) {
                        parsingExifList.add(Integer.parseInt((String)pValue));
                    }
                } else if (pValue instanceof byte[]) {
                    if (keyNm.startsWith("ParsingExifHeaderDataList")) {
                        // Looked up directly in DataManager, so a grouped or single-view request
                        // is still resolved against the whole-list position.
                        ImageObject imageObj = mDataMag.getImageObjectPosition(fromIndex + ii);
                        if (imageObj == null) {
                            if (DEBUG) Log.e(TAG, "Index\u4e0d\u6b633");
                            CmnUtil.setThmFlag(true);
                            pullEvent.setThumbnailList(reqCmd, list, ImageLinkUtil.mIndexErr, iDList, rotationList, geotagList, resourceList);
                            return;
                        }

                        if (imageObj.getThumbnailPath() != null) {
                            if (parsingExifList.get(ii) == 0 &&
                                    (imageObj.getDataType() == DataType.JPEG_DATA || imageObj.getDataType() == DataType.JPEG_CR2_DATA)) {
                                list.add(null);
                            } else {
                                list.add(imageObj.getThumbnailPath());
                            }
                            pictureDateList.add(imageObj.getPictureDate());
                            thumOriginallist.add(imageObj.getThumOriginalPath());
                            rotationList.add(imageObj.getDataRotation());
                            geotagList.add(imageObj.getGeotag());
                            resourceList.add(imageObj.getResource());
                            originalWidthList.add(imageObj.getOriginalWidth());
                            originalHeightList.add(imageObj.getOriginalHeight());
                            captureTimeList.add(imageObj.getCaptureTime());
                            digestList.add(imageObj.getDigestMovie());
                            ii += 1;
                            continue;
                        }
                        if (CmnUtil.existsDirectory(thumPath) == false) {
                            CmnUtil.setThmFlag(true);
                            // A missing thumbnail directory is reported through setThumbnailData
                            // with mNoDirectory, and the remaining entries are not read.
                            pullEvent.setThumbnailData(reqCmd, list, ImageLinkUtil.mNoDirectory, iDList, rotationList, geotagList, resourceList);
                            return;
                        }
                        // data types whose thumbnail is parsed from the Exif header
                        if (imageObj.getDataType() == DataType.JPEG_DATA ||
                            imageObj.getDataType() == DataType.MOVIE_DATA ||
                            imageObj.getDataType() == DataType.MP4_DATA ||
                            imageObj.getDataType() == DataType.CR2_DATA ||
                            imageObj.getDataType() == DataType.CRW_DATA ||
                            imageObj.getDataType() == DataType.AVI_DATA ||
                            imageObj.getDataType() == DataType.WAV_DATA ||
                            imageObj.getDataType() == DataType.JPEG_CR2_DATA ||
                            imageObj.getDataType() == DataType.MOVTHM_DATA) {
                            byte[] thumData = (byte[])pValue;
                            IALIPLParser[] iParse = new IALIPLParser[1]; 
                            IALIPLExifData[] iExif = new IALIPLExifData[1];
                            ALIPL.Initialize();
                            ALIPL.GetIParse(iParse).IsError();
                            // Same parse as requestThumbnailList; on an error result the raw-bytes
                            // decode is tried first and then the placeholder.
                            if(iParse[0].ParseByALCIOS(thumData, iExif, parsingExifList.get(ii)).IsError()){
                                ii = ii + 1;
                                // Try to generate thumb from byte data
                                boolean result = false;
                                if (thumData.length > 0)
                                    result = prepareNoExifThumbnail(thumData, imageObj, fromIndex + ii, iDList.get(ii - 1), thumPath, thumOriginallist, list, pictureDateList, rotationList, geotagList, resourceList, originalWidthList, originalHeightList, captureTimeList, digestList);
                                if (!result)
                                    if (!prepareUnknownThumbnail(imageObj, fromIndex + ii, iDList.get(ii - 1), r, thumPath, thumOriginallist, list, pictureDateList, rotationList, geotagList, resourceList, originalWidthList, originalHeightList, captureTimeList, digestList)) {
                                        CmnUtil.setThmFlag(true);
                                        pullEvent.setThumbnailData(reqCmd, list, ImageLinkUtil.mNoStorage, iDList, rotationList, geotagList, resourceList);
                                        ALIPL.Uninitialize();
                                        return;
                                    }
                            } else {
                                rotationList.add(iExif[0].RotationAngle());
                                geotagList.add(iExif[0].IsGeoTag());
                                resourceList.add(false);

                                originalWidthList.add((int)iExif[0].ImgWidth());
                                originalHeightList.add((int)iExif[0].ImgHeight());
                                captureTimeList.add(0.0);

                                digestList.add(iExif[0].IsMovieDigest());

                                ii = ii + 1;
                                int  thm_offset = iExif[0].ThmOffset();
                                int  thm_size = iExif[0].ThmSize();
                                Date imageExifDate;
                                if (iExif[0].CaptureDate() == null)
                                    imageExifDate = new Date();
                                else
                                    imageExifDate = iExif[0].CaptureDate();

                                String fileCaptureDate = dateFormat.format(imageExifDate);

                                String fileNm = dateFormat.format(imageExifDate);
                                // set idx value
                                if (mDataMag.getGroupedObjIdActionInfo() == DataType.GET_GROUPED_IMAGE) fileNm += "_" + mDataMag.getPullMultiIndex();
                                String thumNm = fileNm + "_" + (fromIndex + ii) + "_" + iDList.get(ii - 1) + ".jpg";
                                fileNm = thumPath +  thumNm;

                                File file = null;
                                String filePath = null;
                                OutputStream outputStreamObj = null;
                                filePath = fileNm;
                                try {
                                    file = new File(filePath);
                                    outputStreamObj =  new FileOutputStream(file);
                                    outputStreamObj.write(thumData , thm_offset, thm_size);
                                    // A null or empty result from these two helpers triggers the
                                    // placeholder below, which marks the image UNKNOWN_DATA.
                                    fileNm = ImageLinkUtil.trimThumbnailRect(fileNm, thumNm, iExif);
                                    fileNm = ImageLinkUtil.getRotationAngle(fileNm, thumPath, thumNm, iExif);

                                    if (fileNm == null || fileNm.length() <= 0) {
                                        if (imageObj != null)
                                            imageObj.setDataType(DataType.UNKNOWN_DATA);
                                        file = null;
                                        Bitmap bitmapOrg = BitmapFactory.decodeResource(r, R.drawable.acwcm_13);

                                        fileNm = createUnknownFileName(imageObj, fromIndex + ii, iDList.get(ii - 1));
                                        file = new File(thumPath, fileNm);
                                        FileOutputStream fos = new FileOutputStream(file);
                                        bitmapOrg.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                        fos.close();
                                        fileNm = thumPath + fileNm;
                                    }

                                    // Added after the fallback; it still holds the Exif capture
                                    // date, or the current time, even when the placeholder was
                                    // written.
                                    pictureDateList.add(fileCaptureDate);
                                    list.add(fileNm);

                                    if (imageObj.getDataType() != DataType.JPEG_DATA && imageObj.getDataType() != DataType.JPEG_CR2_DATA) {
                                        String largeNm = originalPath + thumNm;
                                        file = null;
                                        String thumbFilePath = fileNm;
                                        file = new File(thumbFilePath); 

                                        File largeFile = new File(largeNm);  
                                        CmnUtil.copyFile(file, largeFile);
                                        thumOriginallist.add(largeNm);
                                    } else {
                                        thumOriginallist.add("");
                                    }
                                } catch (ArrayIndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                    if (DEBUG) Log.e(TAG, "GET_OBJ_PARSING_EXIFHEADER_LIST ArrayIndexOutOfBoundsException = " + e.getLocalizedMessage());
                                    removeLastExifEntries(rotationList, geotagList, resourceList, originalWidthList, originalHeightList, captureTimeList, digestList);
                                    if (!prepareUnknownThumbnail(imageObj, fromIndex + ii, iDList.get(ii - 1), r, thumPath, thumOriginallist, list, pictureDateList, rotationList, geotagList, resourceList, originalWidthList, originalHeightList, captureTimeList, digestList)) {
                                        CmnUtil.setThmFlag(true);
                                        pullEvent.setThumbnailData(reqCmd, list, ImageLinkUtil.mNoStorage, iDList, rotationList, geotagList, resourceList);
                                        ALIPL.Uninitialize();
                                        return;
                                    }
                                } catch (IndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                    if (DEBUG) Log.e(TAG, "GET_OBJ_PARSING_EXIFHEADER_LIST IndexOutOfBoundsException = " + e.getLocalizedMessage());
                                    removeLastExifEntries(rotationList, geotagList, resourceList, originalWidthList, originalHeightList, captureTimeList, digestList);
                                    if (!prepareUnknownThumbnail(imageObj, fromIndex + ii, iDList.get(ii - 1), r, thumPath, thumOriginallist, list, pictureDateList, rotationList, geotagList, resourceList, originalWidthList, originalHeightList, captureTimeList, digestList)) {
                                        CmnUtil.setThmFlag(true);
                                        pullEvent.setThumbnailList(reqCmd, list, ImageLinkUtil.mNoStorage, iDList, rotationList, geotagList, resourceList);
                                        ALIPL.Uninitialize();
                                        return;
                                    }
                                } catch (Exception e) {
                                    // Any other failure deletes the partial file, reports
                                    // mNoStorage through setThumbnailData, releases ALIPL and
                                    // returns.
                                    e.printStackTrace();
                                    CmnUtil.deleteFile(file, outputStreamObj);

                                    CmnUtil.deleteFile(file, outputStreamObj);
                                    outputStreamObj = null;

                                    CmnUtil.setThmFlag(true);
                                    pullEvent.setThumbnailData(reqCmd, list, ImageLinkUtil.mNoStorage, iDList, rotationList, geotagList, resourceList);
                                    ALIPL.Uninitialize();
                                    return;
                                } finally {
                                    try {
                                        if (outputStreamObj != null) outputStreamObj.close();
                                    } catch (Exception e) { 
                                        e.printStackTrace();
                                    }
                                }

                                ALIPL.Uninitialize();
                            }
                        } else {
                            ii = ii + 1;
                            if (!prepareUnknownThumbnail(imageObj, fromIndex + ii, iDList.get(ii - 1), r, thumPath, thumOriginallist, list, pictureDateList, rotationList, geotagList, resourceList, originalWidthList, originalHeightList, captureTimeList, digestList)) {                                
                                CmnUtil.setThmFlag(true);
                                pullEvent.setThumbnailData(reqCmd, list, ImageLinkUtil.mNoStorage, iDList, rotationList, geotagList, resourceList);
                                return;
                            }
                        }
                    }
                } else {
                    // Entries whose value is neither String nor byte[] are only logged; ii does
                    // not change, so image alignment is kept.
                    if (DEBUG) Log.e("ImageLinkStub", "Value is not Set ");
                }
            }
            // Tagged THUMBNAIL_DATA, with fromIndex as the starting position.
            ImageLinkUtil.setThumnailInfoList(pictureDateList, list, thumOriginallist, iDList, rotationList,
                                              geotagList, resourceList, originalWidthList, originalHeightList, captureTimeList,
                                              digestList, fromIndex, ImageLinkUtil.ThumbnailGetEvent.THUMBNAIL_DATA);
        } else if (data instanceof ActionFailReason) {
            // A failure reply from the camera is reported as mIndexErr, and nothing is handed to
            // ImageLinkUtil.
            ActionFailReason aObj = (ActionFailReason) data;
            if (DEBUG) Log.e(TAG, "ActionStatus: " + aObj.getActionStatus());
            if (DEBUG) Log.e(TAG, "Reason: " + aObj.getReason());
            CmnUtil.setThmFlag(true);
            pullEvent.setThumbnailList(reqCmd, list, ImageLinkUtil.mIndexErr, iDList, rotationList, geotagList, resourceList);
        } else {
            if (DEBUG) Log.e(TAG, "Illegal Response");
            CmnUtil.setThmFlag(true);
            pullEvent.setThumbnailList(reqCmd, list, -1, iDList, rotationList, geotagList, resourceList);
        }
    }

    /**
     * Fallback for header bytes the Exif parser rejects. It decodes thumData as an ordinary image,
     * re-encodes it as a quality-100 JPEG in thumPath under createNoExifFileName, and on success
     * appends one entry to each of the ten lists. It returns false and appends nothing if decoding
     * yields null, compression reports failure, or an IOException occurs.
     */
    private static boolean prepareNoExifThumbnail(byte [] thumData, ImageObject imageObj, int idx, int iDList, String thumPath, ArrayList<String> thumOriginallist, ArrayList<String> list, ArrayList<String> pictureDateList, ArrayList<Integer> rotationList, ArrayList<Boolean> geotagList, ArrayList<Boolean> resourceList, ArrayList<Integer> originalWidthList, ArrayList<Integer> originalHeightList, ArrayList<Double> captureTimeList, ArrayList<Boolean> digestList) {
        File file = null;
        FileOutputStream fos = null;
        String fileNm = "";
        boolean result = false;

        try {
            // BitmapFactory.decodeByteArray returns null for bytes it cannot decode, which leaves
            // result false.
            Bitmap bitmapOrg = BitmapFactory.decodeByteArray(thumData, 0, thumData.length);
            if (bitmapOrg != null) {
                String noExifFileName = createNoExifFileName(imageObj, idx, iDList);
                file = new File(thumPath, noExifFileName);
                fos = new FileOutputStream(file);
                boolean ret = bitmapOrg.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                if (ret) {
                    fos.close();
                    fileNm = thumPath + noExifFileName;
                    result = true;
                } else {
                    // When compress reports failure the partly written file is removed, and the
                    // lists stay untouched.
                    CmnUtil.deleteFile(file, fos);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            CmnUtil.deleteFile(file, fos);
        }

        // Defaults: rotation 1, no geotag, resource false, width and height 0, capture time 0.0,
        // no digest. The picture date is the current time, and the empty original path keeps
        // thumOriginallist aligned.
        if (result) {
            rotationList.add(1);
            geotagList.add(false);
            resourceList.add(false);
            originalWidthList.add(0);
            originalHeightList.add(0);
            captureTimeList.add(0.0);
            digestList.add(false);
            String fileTime = getCurrentTime();
            pictureDateList.add(fileTime);
            list.add(fileNm);
            thumOriginallist.add("");
        }
        return result;
    }

    /**
     * Last fallback. It marks the image UNKNOWN_DATA, appends the seven metadata defaults with
     * resource true, writes the bundled drawable acwcm_13 as a JPEG named by
     * createUnknownFileName, then appends the current time, the path and an empty original path.
     * Any exception makes it return false.
     */
    private static boolean prepareUnknownThumbnail(ImageObject imageObj, int idx, int iDList, Resources r, String thumPath, ArrayList<String> thumOriginallist, ArrayList<String> list, ArrayList<String> pictureDateList, ArrayList<Integer> rotationList, ArrayList<Boolean> geotagList, ArrayList<Boolean> resourceList, ArrayList<Integer> originalWidthList, ArrayList<Integer> originalHeightList, ArrayList<Double> captureTimeList, ArrayList<Boolean> digestList) {
        File file = null;
        FileOutputStream fos = null;
        String fileNm;
        try {
            if (imageObj != null)
                imageObj.setDataType(DataType.UNKNOWN_DATA);
            // These seven entries are appended before the file write and are not removed if the
            // write fails. Every caller reports and returns at once when this method returns
            // false.
            rotationList.add(1);
            geotagList.add(false);
            resourceList.add(true);
            originalWidthList.add(0);
            originalHeightList.add(0);
            captureTimeList.add(0.0);
            digestList.add(false);
            // decodeResource returns null if the drawable cannot be decoded; the compress call
            // then throws, and the catch below returns false.
            Bitmap bitmapOrg = BitmapFactory.decodeResource(r, R.drawable.acwcm_13);

            fileNm = createUnknownFileName(imageObj, idx, iDList);
            file = new File(thumPath, fileNm);
            fos = new FileOutputStream(file);
            bitmapOrg.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            fileNm = thumPath + fileNm;
        } catch (Exception e) {
            e.printStackTrace();
            if (DEBUG) Log.e(TAG, "GET_OBJ_PARSING_EXIFHEADER_LIST Exception = " + e.getLocalizedMessage());
            CmnUtil.deleteFile(file, fos);
            return false;
        }

        String fileTime = getCurrentTime();
        pictureDateList.add(fileTime);
        list.add(fileNm);
        thumOriginallist.add("");
        return true;
    }
    
    /**
     * Undoes the seven appends made on the Exif success path, so each list must be non-empty.
     * remove gets an int argument, so ArrayList uses remove(int index) and drops the last element
     * rather than searching for a value equal to size - 1.
     */
    private static void removeLastExifEntries(ArrayList<Integer> rotationList, ArrayList<Boolean> geotagList, ArrayList<Boolean> resourceList, ArrayList<Integer> originalWidthList, ArrayList<Integer> originalHeightList, ArrayList<Double> captureTimeList, ArrayList<Boolean> digestList) {
        rotationList.remove(rotationList.size() - 1);
        geotagList.remove(geotagList.size() - 1);
        resourceList.remove(resourceList.size() - 1);
        originalWidthList.remove(originalWidthList.size() - 1);
        originalHeightList.remove(originalHeightList.size() - 1);
        captureTimeList.remove(captureTimeList.size() - 1);
        digestList.remove(digestList.size() - 1);
    }

    /**
     * Delegates to createUnknownFileName, so decoded and placeholder thumbnails share one naming
     * pattern.
     */
    public static String createNoExifFileName(ImageObject imageObj, int idx, int iDList){
        return createUnknownFileName(imageObj, idx, iDList);
    }
    
    /**
     * Builds the name from the current time, the pull multi index for grouped actions, then idx
     * and the ID. Example: idx 9, ID 42, not grouped gives "<date>_<time>_9_42.jpg". Two calls in
     * the same second with equal idx and ID produce the same name.
     */
    public static String createUnknownFileName(ImageObject imageObj, int idx, int iDList){
        String fileNm = getCurrentTime();

        if (mDataMag.getGroupedObjIdActionInfo() == DataType.GET_GROUPED_IMAGE) fileNm += "_" + mDataMag.getPullMultiIndex();
        return fileNm + "_" + idx + "_" + iDList + ".jpg";
    }
    
    /**
     * A new formatter is built on each call, so no SimpleDateFormat instance is shared between
     * callers. The result is the local time as an eight-digit date, an underscore and a six-digit
     * time.
     */
    public static String getCurrentTime(){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'_'HHmmss");
        Date imageExifDate = new Date();
        
        String fileTime = dateFormat.format(imageExifDate);
        
        return fileTime;
    }

    /**
     * Resolves a position against the same list requestThumbnailList measured: the whole list only
     * for GET_ALL_IMAGE outside single-image view, and the grouped multi list otherwise.
     */
    private static ImageObject getImageObjectByThumbnailListPosition(int position) {
        ImageObject imageObj = null;

        if (mDataMag.getGroupedObjIdActionInfo() == DataType.GET_ALL_IMAGE && !mDataMag.getViewingSingleImageFlag()) {
            imageObj = mDataMag.getImageObjectPosition(position);
        } else {
            // grouped multi list
            ArrayList<ImageObject> groupedList = mDataMag.getGroupedMultiList();
            // Returns null when the grouped list is missing or the position is at or past its end,
            // which requestThumbnailList reports as an index error.
            if (groupedList != null && position < groupedList.size()) {
                imageObj = groupedList.get(position);
            }
        }
        return imageObj;
    }

	static void start() {
		
	}
    static void stop() {
    	
	}
    static void requestSetResizeProperty() {
    	
	}
    static void requestIDList() {
		
	}
    static void requestImageProperty() {
		
	}
    static void requestMovieExtProperty() {
		
	}
	static void requestImage(Object data) {
		
	}
}
