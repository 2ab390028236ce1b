/*
 * Starts the system share flow for one or more camera files. The list form of shareFile works out
 * a single MIME type from integer data-type codes for images, MOV and MP4. It then passes the Uris
 * to one of two private doSharing overloads, which build a SEND or SEND_MULTIPLE intent that
 * grants read access and start it from the given activity; the single-file form only wraps its Uri
 * and code into one-element lists. A separate static method asks the camera to drop its
 * access-point connection when the camera's version and connection mode call for it.
 */
package jp.co.fenrovex.ic.camcomapp.cw.function;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.Serializable;
import java.util.ArrayList;

import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraStatusType;
import jp.co.fenrovex.ic.camcomapp.cw.ui.activity.BaseActivity;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;

/**
 * ファイルシェアクラス
 *
 */
public class SharingFunction {
    
    private static final String TAG = "SharingFunction";
    
    /// 出力ログ
    private static final Boolean DEBUG = CmnUtil.getLogStatus();

    /**
     * File共有
     * @param activity Activity
     * @param action　共有の動作指定
     * @param MIMEType 送出するMIME列
     * @param streamIn 送出データ
     */   
    private static void doSharing(Activity activity, String action, String MIMEType, Parcelable streamIn) {
        // 共有ifを生成
        Intent intentShare = new Intent(action);

        // Extra（データ）を格納
        intentShare.putExtra(Intent.EXTRA_STREAM, streamIn);

        // Extra（データ）のMIMEタイプを設定
        intentShare.setType(MIMEType);

        // 読み取り権限を付加.
        intentShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        
        // NEW_TASK を付加
        intentShare.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // 共有ifを起動（ユーザが共有アプリを選択する）
        activity.startActivity(intentShare);
    }
    /**
     * File共有
     * @param activity Activity
     * @param action　共有の動作指定
     * @param MIMEType 送出するMIME列
     * @param streamIn 送出データ
     */   
    private static void doSharing(Activity activity, String action, String MIMEType, Serializable streamIn) {
        // 共有ifを生成
        Intent intentShare = new Intent(action);

        // Extra（データ）を格納
        intentShare.putExtra(Intent.EXTRA_STREAM, streamIn);

        // Extra（データ）のMIMEタイプを設定
        intentShare.setType(MIMEType);

        // 読み取り権限を付加.
        intentShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        
        // NEW_TASK を付加
        intentShare.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // 共有ifを起動（ユーザが共有アプリを選択する）
        activity.startActivity(intentShare);
    }
    /**
     * ファイル共有アプリケーション起動(単一)
     * @param activity
     * @param cameraInfo　共有先のカメラ情報
     * @param stream　送出データ
     * @param dataType　送出するファイルの種別
     * @return 成功可否
     */
    public static boolean shareFile(Activity activity, CameraInfo cameraInfo, Uri stream, int dataType){
        // Uri配列
        ArrayList<Uri> arrayUri = new ArrayList<Uri>();
        // ファイルタイプ配列
        ArrayList<Integer> arrayType = new ArrayList<Integer>();

        // Both lists get their element at the same index, which the list version relies on when it
        // reads the code for each Uri.
        arrayUri.add(stream);
        arrayType.add(dataType);

        return shareFile(activity, cameraInfo, arrayUri, arrayType);
    }

    /**
     * 拡張子からMIME列を生成
     * @param fileName　ファイル名
     * @return MIME列
     */
    private static String getMimeType(String fileName){
        // Fallback kept when the name has no extension or MimeTypeMap does not know it, so an
        // unknown extension still yields a wildcard type.
        String MIMEType = "*/*";

        // 拡張子を取り出す
        String ext = MimeTypeMap.getFileExtensionFromUrl(fileName);
        if (ext != null) {
            // Lower-cased so that a name such as IMG.JPG is looked up as jpg.
            ext = ext.toLowerCase();
            // 取り出した拡張子がMimeTypeMap上に存在した場合
            if (MimeTypeMap.getSingleton().hasExtension(ext)) {
                MIMEType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            }
        }
        return MIMEType;
    }
    /**
     * ファイル共有アプリケーション起動(複数)
     * @param activity
     * @param cameraInfo　共有先のカメラ情報
     * @param streamList　送出ファイルリスト
     * @param dataTypeList　送出するファイルの種別リスト
     * @return 成功可否
     */
    public static boolean shareFile(Activity activity, CameraInfo cameraInfo, ArrayList<Uri> streamList, ArrayList<Integer> dataTypeList){
        if(streamList.size() >= 0){
            // 入力ファイルの種類に対応した共有するデータの種類を決定する
            String MIMEType = "";

            boolean haveImg = false;
            boolean haveMOV = false;
            boolean haveMP4 = false;
            // 入力ファイルの種類を確認する
            for(int i = 0; i < streamList.size(); i++){
                // dataTypeList is read at the same index as streamList, so it must be at least as
                // long. Codes 1 and 5 count as images, 2 as MOV and 128 as MP4, and any other code
                // sets no flag.
                switch(dataTypeList.get(i)){
                // 画像データ
                case 1:
                case 5:
                    if(DEBUG) {
                        Log.v(TAG, "contains DataType.JPEG_DATA");
                    }
                    haveImg = true;
                    break;
                // mov動画データ
                case 2:
                    if(DEBUG) {
                        Log.v(TAG, "contains DataType.MOVIE_DATA");
                    }
                    haveMOV = true;
                    break;
                // mp4動画データ
                case 128:
                    if(DEBUG) {
                        Log.v(TAG, "contains DataType.MP4_DATA");
                    }
                    haveMP4 = true;
                    break;
                }
            }
            // 画像が一つでもあれば
            if(haveImg){
                // 動画がある場合はALL
                if(haveMOV || haveMP4){
                    MIMEType = "*/*";
                }else{
                    // 画像のみ
                    MIMEType = getMimeType(".jpg");
                }
            // Mov動画があれば
            }else if(haveMOV){
                // mp4があれば
                if(haveMP4){
                    // 動画のみ
                    MIMEType = "video/*";
                }else{
                    // mov動画のみ
                    MIMEType = getMimeType(".mov");
                }
            // mp4動画があれば
            }else if(haveMP4){
                // 動画のみ
                MIMEType = getMimeType(".mp4");
            }
            if(DEBUG) {
                Log.v(TAG, "MIME type is " + MIMEType);
            }

            // The type is empty only when no code was recognised, which includes an empty list, so
            // the method returns false before streamList.get(0) is reached.
            if(MIMEType.length() == 0){
                // MIMEが取れなかった場合は処理を抜ける
                return false;
            }

            // An ArrayList is Serializable but not Parcelable, so the list goes to the
            // Serializable overload of doSharing, while a single Uri, which is Parcelable, goes to
            // the Parcelable one; both put the value under EXTRA_STREAM.
            if(streamList.size() > 1) {
                // 共有アプリ起動（複数）
                doSharing(activity, Intent.ACTION_SEND_MULTIPLE, MIMEType, streamList);
            }
            else {
                // 共有アプリ起動（単一）
                doSharing(activity, Intent.ACTION_SEND, MIMEType, streamList.get(0));
            }
            // True means the intent was handed to startActivity, not that the user finished
            // sharing.
            return true;
        }else{
            return false;
        }
    }

    /** EasyAPからの接続切断処理
     *
     * @param camInfo 接続済カメラ共有情報
     * @param clearFlag 切断時のアプリキャッシュ全削除の有無
     * @param baseActivity 呼び出し元Activity
     * @return 切断要求の有無
     */
    public static boolean disconnectEasyAPConnectionForSharing(
            CameraInfo camInfo, Boolean clearFlag, BaseActivity baseActivity) {
        boolean ret = false;
        // The ConnectionMode status may be absent, and a null value skips the disconnect and
        // returns false.
        String connectStr = camInfo.getInfoStatus("ConnectionMode");
        if (null != connectStr) {
            int version = CmnUtil.parseCameraVersion(camInfo);
            // Both conditions must hold: the parsed version must be at least VERSION_1301 and the
            // mode exactly "0"; otherwise nothing is requested.
            if (CameraStatusType.VERSION_1301 <= version
                    && "0".equals(connectStr)) {
                // バージョン1301以降かつ接続モードが"0"の場合,カメラから接続切断する
                ret = true;
                CmnUtil.requestDisconnect(false, baseActivity, baseActivity.getRequestSrcType());
                // The disconnect request is sent either way, and this flag only decides whether
                // the cache-clear wait state is also set.
                if (clearFlag) {
                    // EasyAPとの通信切断に伴い 全キャッシュの削除待ち状態を設定
                    CmnUtil.setDisconnectedCameraAP(true);
                }
            }
        }
        // True only when a disconnect request was issued.
        return ret;
    }
}
