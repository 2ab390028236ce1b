package jp.co.fenrovex.ic.camcomapp.cw.util;

import android.content.Context;

/**
 * define the destination class
 */
public class DestinationFlag {
    // Chinese
    private static final String CHINESEVERSIONPACKAGE = "jp.co.fenrovex.ic.camcomapp.cw.ui.activityc";

    private DestinationFlag(){
        // private constructor
    }

    /**
     * check destination. Chinese version or not(normal version).
     *
     * @param context the context information
     * @return true:for Chinese
     */
    public static boolean isForChina(Context context) {
        return isChinesePackage(context);
    }

    /**
     * Decided by an exact package-name match. Every other package counts as the normal version.
     */
    private static boolean isChinesePackage(Context context) {
        String currentPackageName = context.getPackageName();

        return (CHINESEVERSIONPACKAGE.equals(currentPackageName));
    }
}
