/*
 * Holds display-scale and device-type state as shared statics, and wraps two native image
 * routines. init reads the default display's scaled density into mScaledDensity, which every
 * scrDPI overload multiplies by, so init must run before any scaling. analyzeDevice sets the
 * tablet flag that isTabletDevice later returns. The static block loads the native library when
 * the class is first initialised, before any native method can be called.
 */
package jp.co.fenrovex.ic.camcomapp.cw.remotecapture;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

public class MyUtilLib {

	/*-------------------------------------
	 *	タブレット機かどうか調べる為に使う定義
	 *-------------------------------------*/
	private static final String DEF_SMARTDEVICE_DIPLAYTYPE_TABLET	= "tablet";
	
	/*-------------------------------------
	 *	static
	 *-------------------------------------*/
	static float	mScaledDensity	= 0.0f;
	/**
	 * Stays false until analyzeDevice runs, so isTabletDevice reports a non-tablet by default.
	 */
	private static boolean	g_bTablet		= false;
	
	public static void init (Context ctx){
		WindowManager wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		mScaledDensity	= dm.scaledDensity;
	}
	/*-----------------------------------------------------------------------------------
	 *	JNI
	 *-----------------------------------------------------------------------------------*/
	//Bitmapクラスを直接使用して回転やリサイズ
	static native int resizeBitmapJNI(Bitmap bitmap , String path ,int dwi, int dhi,int swi, int shi, int rot);
	public static int resizeBitmap(Bitmap bitmap , String path ,int dwi, int dhi,int swi, int shi, int rot){
		return	resizeBitmapJNI(bitmap, path, dwi, dhi, swi, shi, rot);
		}
	
	//JPEGファイルの回転やリサイズ
	static native int resizeJpegJNI(String srcPath, String dstPath, int dwi, int dhi, int rot);
	public static int resizeJpeg(String srcPath, String dstPath, int dwi, int dhi, int rot){
		return resizeJpegJNI(srcPath, dstPath, dwi, dhi, rot);
		}
	static {
		//JNI Library
	    System.loadLibrary("MyJniUtil");
	}
	/*-----------------------------------------------------------------------------------
	 *	ここからDPIの取得
	 *-----------------------------------------------------------------------------------*/
	public static int scrDPI(int val){
		// Truncates toward zero: with a scaled density of 1.5, 15 gives 22.5 and returns 22.
		// Before init runs the density is 0, so every result is 0.
		return (int)((float)val * mScaledDensity);
		}
	//int配列の値をその場で書き換え
	public static void scrDPI_intArray(int[] io_arr){
		if(null!=io_arr){
			int nLen = io_arr.length;
			for(int i=0;i<nLen;i++){
				io_arr[i] = (int)((float)io_arr[i] * mScaledDensity);
			}
		}
	}
	
	public static float scrDPI(float val){
		return val*mScaledDensity;
		}
	
	
	public static void analyzeDevice(final CaptureActivity in_act){
		/*-------------------------------------
		 * タブレット系端末かどうか調べてみる
		 *-------------------------------------*/
		View layout		 = in_act.findViewById(R.id.rctopactivitylayout);
		// getTag() must be non-null or toString throws. Only the exact tag "tablet" marks a
		// tablet, and any other tag clears the flag.
		final String strTag	= layout.getTag().toString();
		g_bTablet = DEF_SMARTDEVICE_DIPLAYTYPE_TABLET.equals(strTag);
		
		if(RC4CW.isDEBUG()){
			String strLog = String.format("MyUtilLib.g_bTablet=%b\n" , g_bTablet);
			RC4CW.putLogCat(strLog);
		}
	}
	public static boolean isTabletDevice(){
		return g_bTablet;
	}
	
}
