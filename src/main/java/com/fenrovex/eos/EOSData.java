package com.fenrovex.eos;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.List;

/**
 * The data types that camera events and camera calls carry.
 */
public class EOSData {

	public static class EOSSize {
		private final int mWidth;
		private final int mHeight;

		private EOSSize(int inWidth, int inHeight) {
			mWidth = inWidth;
			mHeight = inHeight;
		}

		static EOSSize newInstanceSize(int inWidth, int inHeight) {
			return new EOSSize(inWidth, inHeight);
		}

		public int getWidth() {
			return mWidth;
		}

		public int getHeight() {
			return mHeight;
		}
	}

	/**
	 * One live-view frame: the image, the zoom and the rectangles in the camera's coordinate
	 * system.
	 */
	public static class EOSLiveViewData {
		private Bitmap mLiveViewImage;
		private int mZoom;
		private Rect mZoomRect;
		private Rect mClipRect;
		private EOSSize mCoordinateSystem;
		private EOSFocusInfoData mFocusInfoData;

		public Bitmap getLiveViewImage() {
			return mLiveViewImage;
		}

		public int getZoom() {
			return mZoom;
		}

		public Rect getZoomRect() {
			return mZoomRect;
		}

		public EOSSize getCoordinateSystem() {
			return mCoordinateSystem;
		}

		public Rect getClipRect() {
			return mClipRect;
		}

		/**
		 * Collects a frame's parts: the undecoded image bytes first, the decoded bitmap later.
		 */
		static class Builder {
			private final EOSLiveViewData mData = new EOSLiveViewData();
			private byte[] mByteBitmap;

			Builder setByteBitmap(byte[] inByteBitmap) {
				mByteBitmap = inByteBitmap;
				return this;
			}

			byte[] getByteBitmap() {
				return mByteBitmap;
			}

			Builder setBitmap(Bitmap inBitmap) {
				mData.mLiveViewImage = inBitmap;
				return this;
			}

			Builder setZoomRect(Rect inZoomRect) {
				mData.mZoomRect = inZoomRect;
				return this;
			}

			Builder setClipRect(Rect inClipRect) {
				mData.mClipRect = inClipRect;
				return this;
			}

			Builder setZoom(int inZoom) {
				mData.mZoom = inZoom;
				return this;
			}

			Builder setCoordinateSystem(EOSSize inCoordinateSystem) {
				mData.mCoordinateSystem = inCoordinateSystem;
				return this;
			}

			Builder setFocusInfoData(EOSFocusInfoData inFocusInfoData) {
				mData.mFocusInfoData = inFocusInfoData;
				return this;
			}

			EOSLiveViewData build() {
				return mData;
			}
		}
	}

	/**
	 * The live-view mode (0 normal, 1 one frame a second, 2 paused) and whether live view runs
	 * for the app (remote state 1) or not (0).
	 */
	public static class EOSLiveViewState {
		volatile int mLiveViewMode;
		volatile int mRemoteState;

		public int getLiveViewMode() {
			return mLiveViewMode;
		}

		public int getRemoteState() {
			return mRemoteState;
		}
	}

	public static class EOSDownloadThumbnail {
		private final EOSItem mItem;
		private final Bitmap mImage;

		EOSDownloadThumbnail(EOSItem inItem, Bitmap inImage) {
			mItem = inItem;
			mImage = inImage;
		}

		public Bitmap getImage() {
			return mImage;
		}

		public EOSItem getItem() {
			return mItem;
		}
	}

	static class EOSFocusInfoData {
	}

	static class EOSCustomFunction {
		private int mId;
		private List<Integer> mValue;

		int getId() {
			return mId;
		}

		List<Integer> getValue() {
			return mValue;
		}
	}
}
