package jp.co.fenrovex.ic.camcomapp.cw.ui.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataManager;
import jp.co.fenrovex.ic.camcomapp.cw.data.ImageObject;
import jp.co.fenrovex.ic.camcomapp.cw.listener.GpsEventListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PullEventListener;
import jp.co.fenrovex.ic.camcomapp.cw.service.ImageLinkUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;

public class PullMultiImageActivity extends BaseActivity implements PullEventListener, GpsEventListener {
    private static final Boolean DEBUG = CmnUtil.getLogStatus();

    private static CmnInfo cmnInfo = CmnInfo.getInstance();
    private static CameraInfo cameraInfo = CameraInfo.getInstance();

    public static enum ViewStatus {
        NEUTRAL,
        FROM_MULTI,
        FROM_SAVING_MULTI,
        FROM_GROPUED_MULTI,
        FROM_SINGLE
    }
    /**
     * Static, so the value outlives any one activity instance and is shared by all of them.
     */
    private static ViewStatus viewStatus = ViewStatus.NEUTRAL;

    private Bitmap dropShadowBitmap;

    DataManager dataManager = DataManager.getInstance();

    enum SaveResultType {
        SUCCESS,
        NO_SAVE,
        NO_STRAGE,
        CARD_LOCK,
        NOT_ENOUGH_CAMERA_STORAGE,
        NOT_SUPPORTED_OBJECT_FORMAT
    }

    enum SaveFunctionType {
        SAVE,
        SHARING,
        CIG
    }

    /**
     * Refilled from the display each time a large item is laid out.
     */
    private DisplayMetrics metrics = new DisplayMetrics();

    public class ImageAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Bitmap graySquareThumbnail;
        private Bitmap grayLandscapeThumbnai;
        private Bitmap groupThumbnailBase2;
        private Bitmap groupThumbnailBase3;
        private Bitmap groupThumbnailBase4;
        private Bitmap selectedGroupThumbnailBase2;
        private Bitmap selectedGroupThumbnailBase3;
        private Bitmap selectedGroupThumbnailBase4;

        /**
         * All placeholder and group base bitmaps are decoded once per adapter and shared by every
         * item view. cleanup releases them.
         */
        public ImageAdapter(Context c) {
            inflater = (LayoutInflater)c.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            // 各種画像の読み込み
            Resources r = getResources();
            graySquareThumbnail = BitmapFactory.decodeResource(r, R.drawable.acwcm_18);
            grayLandscapeThumbnai = BitmapFactory.decodeResource(r, R.drawable.acwcm_18b);

            CmnInfo info = CmnInfo.getInstance();
            // Phones and tablets use different group base images. The same tablet check picks the
            // thumbnail sizes below.
            if (!info.isTabletDevice()) {
                groupThumbnailBase2 = BitmapFactory.decodeResource(r, R.drawable.acw0331_01);
                groupThumbnailBase3 = BitmapFactory.decodeResource(r, R.drawable.acw0331_02);
                groupThumbnailBase4 = BitmapFactory.decodeResource(r, R.drawable.acw0331_03);
                selectedGroupThumbnailBase2 = BitmapFactory.decodeResource(r, R.drawable.acw0331_01_s);
                selectedGroupThumbnailBase3 = BitmapFactory.decodeResource(r, R.drawable.acw0331_02_s);
                selectedGroupThumbnailBase4 = BitmapFactory.decodeResource(r, R.drawable.acw0331_03_s);
            } else {
                groupThumbnailBase2 = BitmapFactory.decodeResource(r, R.drawable.acw0331_01_tab);
                groupThumbnailBase3 = BitmapFactory.decodeResource(r, R.drawable.acw0331_02_tab);
                groupThumbnailBase4 = BitmapFactory.decodeResource(r, R.drawable.acw0331_03_tab);
                selectedGroupThumbnailBase2 = BitmapFactory.decodeResource(r, R.drawable.acw0331_01_s_tab);
                selectedGroupThumbnailBase3 = BitmapFactory.decodeResource(r, R.drawable.acw0331_02_s_tab);
                selectedGroupThumbnailBase4 = BitmapFactory.decodeResource(r, R.drawable.acw0331_03_s_tab);
            }
        }

        /**
         * Each bitmap is nulled after recycling, so a second call does nothing. After this,
         * getView would set null placeholder and group bitmaps.
         */
        public void cleanup() {
            if (null != graySquareThumbnail) {
                graySquareThumbnail.recycle();
                graySquareThumbnail = null;
            }
            if (null != grayLandscapeThumbnai) {
                grayLandscapeThumbnai.recycle();
                grayLandscapeThumbnai = null;
            }
            if (null != groupThumbnailBase2) {
                groupThumbnailBase2.recycle();
                groupThumbnailBase2 = null;
            }
            if (null != groupThumbnailBase3) {
                groupThumbnailBase3.recycle();
                groupThumbnailBase3 = null;
            }
            if (null != groupThumbnailBase4) {
                groupThumbnailBase4.recycle();
                groupThumbnailBase4 = null;
            }
            if (null != selectedGroupThumbnailBase2) {
                selectedGroupThumbnailBase2.recycle();
                selectedGroupThumbnailBase2 = null;
            }
            if (null != selectedGroupThumbnailBase3) {
                selectedGroupThumbnailBase3.recycle();
                selectedGroupThumbnailBase3 = null;
            }
            if (null != selectedGroupThumbnailBase4) {
                selectedGroupThumbnailBase4.recycle();
                selectedGroupThumbnailBase4 = null;
            }
        }

        public int getCount() {
            // The count follows getCurrentImageList, so notifyDataSetChanged must follow any
            // change to that list.
            return getCurrentImageList().size();
        }

        /**
         * Returns the position itself, not the image object.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            View v = convertView;
            boolean grouped = false;

            // A negative position returns convertView unchanged, which may be null.
            if (position < 0) {
                // Get in the case of the position of a negative value
                if (DEBUG) Log.v("PullMultiImageActivity", "onItemClick() position is error");
            } else {

                try {
                    ImageObject imageObject = dataManager.getImageObjectPosition(position);
                    int numofSelectedChildren = countSelectedChild(position);
                    int gridItemId;
                    // Mode 1 uses the small grid and is the only mode where grouping is shown.
                    // Every other value uses the large grid.
                    if (dataManager.getGroupedObjIdActionInfo() == 1) {
                        gridItemId = R.layout.pull_multiimage_griditem;
                        if (imageObject != null && imageObject.getGroupedNum() > 1) {
                            grouped = true;
                        }
                    } else {
                        gridItemId = R.layout.pull_multiimage_large_griditem;
                    }
                    // A recycled view keeps the holder of the layout it was first inflated from.
                    // The layout choice above is not applied again here.
                    if (v != null) {
                        vh = (ViewHolder)v.getTag();
                    } else {
                        v = inflater.inflate(gridItemId, null);
                        if (gridItemId == R.layout.pull_multiimage_griditem) {
                            vh = new ViewHolder(v, false);
                        } else {
                            vh = new ViewHolder(v, true);
                        }
                        v.setTag(vh);
                    }

                    // Any camera status other than 1 skips the image object's data.
                    if (cameraInfo.getStatus() != 1) {
                        if (!disConnectInGetView) {
                            if (DEBUG) Log.i("PullMultiImageActivity", "getView() dis connect");
                            ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
                        } else {
                            disConnectInGetView = true;

                            makeUnknownItemView(vh);
                        }
                    } else {
                        if (imageObject == null) {
                            // imageObjectがnullの場合、無効アイテムを作るだけ
                            makeUnknownItemView(vh);
                        } else {
                            // 取得したイメージオブジェクトの情報をViewHolderにセットしていく
                            // サムネイル画像ファイルが無ければ灰色のイメージをセットする
                            if (imageObject.getThumbnailPath() == null) {
                                // NEUTRAL gets the square gray placeholder. Every other status
                                // gets the landscape one.
                                if (viewStatus == ViewStatus.NEUTRAL) {
                                    vh.imgPicture.setImageBitmap(graySquareThumbnail);
                                } else {
                                    vh.imgPicture.setImageBitmap(grayLandscapeThumbnai);
                                }
                            } else {
                                // サムネイルの設定
                                if (vh.setBitmap != null) {
                                    // Detach the bitmap from the ImageView before recycling it, so
                                    // the view never draws a recycled bitmap. This bitmap is the
                                    // one this holder decoded earlier.
                                    vh.imgPicture.setImageBitmap(null);
                                    vh.setBitmap.recycle();
                                    vh.setBitmap = null;
                                }

                                Bitmap bmp = null;
                                // The preview is tried only in mode 2. Otherwise, or if decoding
                                // fails, the thumbnail file is used. If that also fails, the
                                // default resource is used.
                                if (dataManager.getGroupedObjIdActionInfo() == 2) {
                                    // Normalモード
                                    String previewPath = imageObject.getPreviewPath();
                                    // A "PullCancel" preview path is cleared in DataManager and
                                    // treated as absent, so the thumbnail is used instead.
                                    if (null != previewPath && previewPath.equals("PullCancel")) {
                                        if (DEBUG) Log.d("PullMultiImageActivity",
                                                "ImageAdapter.getView previewPath.equals(DataType.PULL_CANCEL) : " + previewPath);
                                        dataManager.addPrevImageObject(null, imageObject);
                                        previewPath = null;
                                    }

                                    if (null != previewPath) {
                                        bmp = BitmapFactory.decodeFile(previewPath);
                                    }
                                }
                                if (null == bmp) {
                                    // ファイルが読み込めなかったときにサムネイルを使う
                                    bmp = BitmapFactory.decodeFile(imageObject.getThumbnailPath());
                                }
                                if (null == bmp) {
                                    // Marks the object in DataManager before the default image is
                                    // substituted.
                                    dataManager.setImageObjectType(32768, imageObject.getId());

                                    // 読み込めなかった場合にサムネイルなしを表すデフォルト画像をセットする
                                    bmp = CmnUtil.getResourcesBitmap(getResources(), R.drawable.acwcm_13, true);
                                }
                                vh.imgPicture.setImageBitmap(bmp);
                                vh.setBitmap = bmp;
                            }

                            // setup Grid layer view
                            if (gridItemId == R.layout.pull_multiimage_griditem
                                    && vh.imgBase != null) {
                                if (!grouped) {
                                    setupNormalGridItem(v, vh);
                                } else {
                                    setupGroupedGridItem(v, vh, imageObject, numofSelectedChildren);
                                }
                            } else if (gridItemId == R.layout.pull_multiimage_large_griditem) {
                                setupLargeGridItem(v, vh);
                            }

                            updateIconDecorator(getApplicationContext(), vh, imageObject, numofSelectedChildren);
                        }
                    }

                } catch (Exception e) {
                    // Any exception leaves the view as far as it got and still returns it, so one
                    // bad item does not stop the grid.
                    e.printStackTrace();
                    if (DEBUG) Log.e("PullMultiImageActivity", "ImageAdapter.getView exception message=" + e.getLocalizedMessage());
                }
            }
            return v;
        }

        private void setupNormalGridItem(View v, ViewHolder vh) {
            Resources res = getResources();
            int tnWidth = 0;
            int tnHeight = 0;
            CmnInfo info = CmnInfo.getInstance();
            if (!info.isTabletDevice()) {
                tnWidth = res.getDimensionPixelSize(R.dimen.thumbnailWidth);
                tnHeight = res.getDimensionPixelSize(R.dimen.thumbnailHeight);
            } else {
                tnWidth = res.getDimensionPixelSize(R.dimen.thumbnailWidth_tablet);
                tnHeight = res.getDimensionPixelSize(R.dimen.thumbnailHeight_tablet);
            }

            // グレーベースイメージ設定
            vh.imgBase.setImageBitmap(dropShadowBitmap);
            // グループアイコンイメージ設定
            vh.imgGroupBase.setImageBitmap(null);

            // Imageview＆レイヤーのサイズ変更
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(tnWidth, tnHeight, Gravity.CENTER);
            vh.imgPicture.setLayoutParams(flp);
            vh.decorationLayer.setLayoutParams(flp);
        }

        private void setupGroupedGridItem(View v, ViewHolder vh, ImageObject imageObject, int numofSelectedChildren) {
            if (imageObject == null) {
                if (DEBUG) Log.v("PullMultiImageActivity", "setupGroupedGridItem() imageObject is null");
            } else {
                Resources res = getResources();
                int tnWidth = 0;
                int tnHeight = 0;

                CmnInfo info = CmnInfo.getInstance();
                if (!info.isTabletDevice()) {
                    tnWidth = res.getDimensionPixelSize(R.dimen.groupedThumbWidth);
                    tnHeight = res.getDimensionPixelSize(R.dimen.groupedThumbHeight);
                } else {
                    tnWidth = res.getDimensionPixelSize(R.dimen.groupedThumbWidth_tablet);
                    tnHeight = res.getDimensionPixelSize(R.dimen.groupedThumbHeight_tablet);
                }

                // Imageview＆レイヤーのサイズ変更
                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(tnWidth, tnHeight, Gravity.CENTER);
                vh.imgPicture.setLayoutParams(flp);
                vh.decorationLayer.setLayoutParams(flp);

                // Normal用グレーベースイメージは無しにする
                vh.imgBase.setImageBitmap(null);

                // 選択アイテムか否かの判定を行う
                boolean isSelected = false;
                // A group is drawn as selected when at least one child is selected.
                if (numofSelectedChildren > 0) {
                    isSelected = true;
                }

                // Only counts 2 and 3 have their own base image. Any other count uses the 4 base.
                if (imageObject.getGroupedNum() == 2) {
                    vh.imgGroupBase.setImageBitmap(isSelected ? selectedGroupThumbnailBase2 : groupThumbnailBase2);
                } else if (imageObject.getGroupedNum() == 3) {
                    vh.imgGroupBase.setImageBitmap(isSelected ? selectedGroupThumbnailBase3 : groupThumbnailBase3);
                } else {
                    vh.imgGroupBase.setImageBitmap(isSelected ? selectedGroupThumbnailBase4 : groupThumbnailBase4);
                }
            }
        }

        private void setupLargeGridItem(View v, ViewHolder vh) {
            Drawable image = vh.imgPicture.getDrawable();
            Resources res = getResources();
            int srcTNWidth = image.getMinimumWidth();
            int srcTNHeight = image.getMinimumHeight();
            int dropShadowWidth = res.getDimensionPixelSize(R.dimen.dropShadow);
            int dropShadowColor = res.getColor(R.color.PullMultiDropShadow);
            int tnWidth = 0;
            int tnHeight = 0;
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // 画像の縦横、画面の縦横に合わせて、適正なサイズを算出
            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                if (srcTNWidth > srcTNHeight) {
                    // Landscape
                    if ((metrics.widthPixels * 800) > (metrics.heightPixels * 480)) {
                        // The longer side of the thumbnail gets 165/480 of the short screen edge.
                        // Integer division truncates. For height 1280 the thumbnail width is
                        // 1280*165/800 = 264.
                        tnWidth = (metrics.heightPixels * (480 - 315) / 800);
                        // The other side keeps the source aspect ratio. For a 160x120 source with
                        // width 264, the height is 264*120/160 = 198.
                        tnHeight = (tnWidth * srcTNHeight / srcTNWidth);
                    } else {
                        // For a 720x1280 screen the width is 720*165/480 = 247.
                        tnWidth = (metrics.widthPixels * (480 - 315) / 480);
                        tnHeight = (tnWidth * srcTNHeight / srcTNWidth);
                    }

                    // The base is square on the longer thumbnail side, with the shadow width added
                    // on both edges. For width 247 and a shadow of 4, it is 255x255.
                    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(tnWidth + (dropShadowWidth * 2),
                                                                tnWidth + (dropShadowWidth * 2), Gravity.CENTER);
                    vh.gridBase.setLayoutParams(flp);
                } else {
                    // Portrait
                    if ((metrics.widthPixels * 800) > (metrics.heightPixels * 480)) {
                        tnHeight = (metrics.heightPixels * (480 - 315) / 800);
                        // If the drawable reports 0 for both sizes, this divides by zero. The
                        // catch in getView then logs the exception.
                        tnWidth = (tnHeight * srcTNWidth / srcTNHeight);
                    } else {
                        tnHeight = (metrics.widthPixels * (480 - 315) / 480);
                        tnWidth = (tnHeight * srcTNWidth / srcTNHeight);
                    }

                    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(tnHeight + (dropShadowWidth * 2),
                                                                tnHeight + (dropShadowWidth * 2), Gravity.CENTER);
                    vh.gridBase.setLayoutParams(flp);
                }
            } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (srcTNWidth > srcTNHeight) {
                    // Landscape
                    if ((metrics.widthPixels * 480) > (metrics.heightPixels * 800)) {
                        tnWidth = (metrics.heightPixels * (480 - 315) / 480);
                        tnHeight = (tnWidth * srcTNHeight / srcTNWidth);
                    } else {
                        tnWidth = (metrics.widthPixels * (480 - 315) / 800);
                        tnHeight = (tnWidth * srcTNHeight / srcTNWidth);
                    }

                    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(tnWidth + (dropShadowWidth * 2),
                                                                tnWidth + (dropShadowWidth * 2), Gravity.CENTER);
                    vh.gridBase.setLayoutParams(flp);
                } else {
                    // Portrait
                    if ((metrics.widthPixels * 480) > (metrics.heightPixels * 800)) {
                        tnHeight = (metrics.heightPixels * (480 - 315) / 480);
                        tnWidth = (tnHeight * srcTNWidth / srcTNHeight);
                    } else {
                        tnHeight = (metrics.widthPixels * (480 - 315) / 800);
                        tnWidth = (tnHeight * srcTNWidth / srcTNHeight);
                    }

                    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(tnHeight + (dropShadowWidth * 2),
                                                                tnHeight + (dropShadowWidth * 2), Gravity.CENTER);
                    vh.gridBase.setLayoutParams(flp);
                }
            }

            // If the orientation is neither portrait nor landscape, tnWidth and tnHeight stay 0
            // and gridBase keeps its old size.
            vh.imgDropShadow.setShadow(dropShadowWidth, dropShadowColor);
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(tnWidth + (dropShadowWidth * 2),
                                                        tnHeight + (dropShadowWidth * 2), Gravity.CENTER);
            vh.imgDropShadow.setLayoutParams(flp);
            flp = new FrameLayout.LayoutParams(tnWidth, tnHeight, Gravity.CENTER);
            vh.imgPicture.setLayoutParams(flp);
            vh.decorationLayer.setLayoutParams(flp);
            vh.checkmarkLayer.setLayoutParams(flp);
        }

        /**
         * Builds a bit set for the decoration layer. Types 2, 128, 16 and 64 set 1, and types 2
         * and 128 also set 8. Types 4 and 8 set 2. A geotag sets 4. For example, type 2 with a
         * geotag gives 1|8|4 = 13.
         */
        private void updateIconDecorator(Context c, ViewHolder vh, ImageObject imageObject, int numofSelectedChildren) {
            if (imageObject == null) {
                if (DEBUG) Log.v("PullMultiImageActivity", "updateIconDecorator() imageObject is null");
            } else {

                int dataType = imageObject.getDataType();
                boolean isChecked = false;
                boolean isMOV = false;
                boolean isGroup = false;

                // Checked if the item itself is selected or any child in it is selected.
                if ((numofSelectedChildren > 0) || (imageObject.isSelected())) {
                    // 選択中の子供を持つか、自身が選択中の場合に true になる
                    isChecked = true;
                }

                if (dataType == 2 ||
                        dataType == 128 ||
                        dataType == 16 ||
                        dataType == 64) {
                    isMOV = true;
                }

                // 種別
                int decorationItem = 0;
                if (isMOV) {
                    decorationItem |= 1;
                    if (dataType == 2 ||
                            dataType == 128) {
                        decorationItem |= 8;
                    }
                }

                if (dataType == 4 ||
                        dataType == 8) {
                    decorationItem |= 2;
                }

                //GeoTag
                if (imageObject.getGeotag() == true) {
                    decorationItem |= 4;
                }

                String timeString = CmnUtil.getFormattedCaptureTime(imageObject.getCaptureTime());

                vh.decorationLayer.setDecorationData(decorationItem, timeString, imageObject.getOriginalWidth(), isChecked);
                vh.decorationLayer.setVisibility(View.VISIBLE);

                // CheckMark
                int selectNumber = 0;
                // The selected-child count is passed only for a group in mode 1. Otherwise 0 is
                // passed.
                isGroup = ((dataManager.getGroupedObjIdActionInfo() == 1) && (imageObject.getGroupedNum() > 1)) ? true : false;

                if (isGroup && (numofSelectedChildren > 0)) {
                    selectNumber = numofSelectedChildren;
                }

                vh.checkmarkLayer.setCheckMarkData(imageObject.isSelected(), selectNumber);
                vh.checkmarkLayer.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Uses the same gray resource as the square placeholder, but loads it into the ImageView
         * directly rather than sharing the adapter's decoded copy.
         */
        private void makeUnknownItemView(ViewHolder vh) {
            // 不明アイテムは灰色の画像にして、装飾とチェックマークを隠す
            vh.imgPicture.setImageResource(R.drawable.acwcm_18);

            vh.decorationLayer.setVisibility(View.INVISIBLE);
            vh.checkmarkLayer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fields the current layout lacks stay null: gridBase and imgDropShadow for the small grid,
     * imgBase and imgGroupBase for the large one.
     */
    static class ViewHolder {
        View gridBase;
        DropShadowView imgDropShadow;
        ImageView imgBase;
        ImageView imgGroupBase;
        ImageView imgPicture;
        ThumbnailDecorationView decorationLayer;
        ThumbnailCheckMarkView checkmarkLayer;
        /**
         * The bitmap this holder decoded itself. Only this one is recycled on reuse. Shared
         * placeholders are never stored here.
         */
        Bitmap setBitmap;

        public ViewHolder(View v, boolean isLarge) {
            if (isLarge == false) {
                gridBase = null;
                imgDropShadow = null;
                imgBase = (ImageView) v.findViewById(R.id.img_base);
                imgGroupBase = (ImageView) v.findViewById(R.id.img_group_base);
                imgPicture = (ImageView) v.findViewById(R.id.img_picture);
                decorationLayer = (ThumbnailDecorationView) v.findViewById(R.id.decorationLayer);
                checkmarkLayer = (ThumbnailCheckMarkView) v.findViewById(R.id.checkmarkLayer);
                setBitmap = null;
            } else {
                gridBase = (View) v.findViewById(R.id.grid_base);
                imgDropShadow = (DropShadowView) v.findViewById(R.id.img_drop_shadow);
                imgBase = null;
                imgGroupBase = null;
                imgPicture = (ImageView) v.findViewById(R.id.img_picture);
                decorationLayer = (ThumbnailDecorationView) v.findViewById(R.id.decorationLayer);
                checkmarkLayer = (ThumbnailCheckMarkView) v.findViewById(R.id.checkmarkLayer);
                setBitmap = null;
            }
        }
    }

    private boolean disConnectInGetView = false;

    /**
     * Holds the activity weakly, so a pending message does not keep it alive. If the activity is
     * already gone, the message is ignored.
     */
    private static class SaveImageOperationHandler extends Handler {
        private final WeakReference<PullMultiImageActivity> mActivity;

        SaveImageOperationHandler(PullMultiImageActivity activity) {
            mActivity = new WeakReference<PullMultiImageActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PullMultiImageActivity activity = mActivity.get();
            if(null != activity) {
                // リサイズ変更をチェックする
                CmnUtil.setPullResize(cameraInfo.getResize());

                // カメラのバージョンを確認
                int version = CmnUtil.parseCameraVersion(cameraInfo);
                // An empty selection counts as movie-only and goes straight to the storage
                // message.
                Boolean isMovieOnly = true;

                // 選択リストを取得する
                ArrayList<ImageObject> selectedObjs = activity.dataManager.getSelectedImageObject();
                // 選択した中に動画以外が含まれているか確認する
                for(ImageObject selected : selectedObjs) {
                    // Types 1 and 5 are the only ones that count as non-movie here. One such
                    // object is enough to end the scan.
                    if((selected.getDataType() == 1) ||
                            (selected.getDataType() == 5)) {
                        isMovieOnly = false;
                        break;
                    }
                }

                // The resize question applies only when a non-movie item is selected and the
                // parsed camera version is at least 1301.
                if (!isMovieOnly && (1301 <= version)) {
                    // 保存処理の前にPullリサイズの設定方法を確認する。
                    if (cmnInfo.getResizeSetInfo() == -1) {
                        activity.showResizeDialog();
                    } else {
                        CmnUtil.setPullResize(cmnInfo.getResizeSetInfo());
                        activity.messageForMemorySpace();
                    }
                } else {
                    activity.messageForMemorySpace();
                }
            }
        }
    }

}
