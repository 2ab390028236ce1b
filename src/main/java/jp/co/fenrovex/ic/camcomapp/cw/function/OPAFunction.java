/*
 * Helpers for handing saved images to a separate app. One checks that the app's package is
 * installed. Another checks that a selection holds only file types 1 and 5 and that each path
 * exists. The last wraps the saved locations in XML text and sends it with ACTION_SEND to a fixed
 * activity. All methods are static and keep no state.
 */
package jp.co.fenrovex.ic.camcomapp.cw.function;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataType;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;

public class OPAFunction {
    // デバッグ用TAG
    private static final String TAG = "OPAFunction";
    // デバッグログフラグ
    private static final Boolean DEBUG = CmnUtil.getLogStatus();

    private static final String OPA_PACKAGE = "jp.co.fenrovex.ic.CANONiMAGEGATEWAY.opa";
    private static final String OPA_ACTIVITY = "jp.co.fenrovex.ic.CANONiMAGEGATEWAY.opa.UploadActivity";

    public static boolean isOPAAppliInstalled(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        boolean isOPAExists;
        try {
            // getApplicationInfo throws NameNotFoundException when the package is absent, which is
            // read as not installed.
            packageManager.getApplicationInfo(OPA_PACKAGE, 0);
            isOPAExists = true;
            if (DEBUG)
                Log.v(TAG, "OPA application exists.");
        } catch (PackageManager.NameNotFoundException e) {
            isOPAExists = false;
            if (DEBUG)
                Log.v(TAG, "No OPA application.");
        }

        return isOPAExists;
    }

    /**
     * True only when every type is 1 or 5 and every path exists. Paths are checked only after all
     * types pass, and both loops stop at the first failure. Empty lists give true.
     */
    public static boolean isAvailableData(ArrayList<String> filePathArray,
            ArrayList<Integer> fileTypeArray) {

        // 選択されたファイルを判定（種別1と5のみ対象）
        boolean isSpotTarget = true;
        for (int type : fileTypeArray) {
            if (type != 1 &&
                    type != 5) {
                if (DEBUG)
                    Log.v(TAG, "StartActivity");
                isSpotTarget = false;
                break;
            }
        }

        if (isSpotTarget) {
            // ファイルの存在判定 ファイル有効性チェック
            for (String filePath : filePathArray) {
                File localFile = new File(filePath);
                if (!localFile.exists()) {
                    if (DEBUG)
                        Log.e(TAG, "file not exists" + filePath);
                    isSpotTarget = false;
                    break;
                }
            }
        }
        return isSpotTarget;
    }

    public static boolean startActivity(Context context, CameraInfo cameraInfo,
            ArrayList<String> savedLocationList) {
        if (DEBUG)
            Log.v(TAG, "StartActivity");
        // An empty list returns false and starts nothing. Small or medium resize passes false to
        // OPAXmlTreat.writeXML; any other setting passes true.
        if (savedLocationList.size() != 0) {
            boolean isResizeImage = true;
            int resize = CmnUtil.getPullResize();
            if (resize == DataType.RESIZE_SMALL || resize == DataType.RESIZE_MEDIUM) {
                isResizeImage = false;
            }

            // 選択ファイル情報をXML化してOPAに送信
            String totalInfo = OPAXmlTreat.writeXML(savedLocationList, isResizeImage);

            // OPAを起動
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.setClassName(OPA_PACKAGE, OPA_ACTIVITY);
            intent.putExtra(Intent.EXTRA_TEXT, totalInfo);
            // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the activity. If the target
            // app is missing, startActivity throws ActivityNotFoundException, so
            // isOPAAppliInstalled should be checked first.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } else if (DEBUG)
            Log.e(TAG, "data list is empty");

        return false;
    }

}
