package jp.co.fenrovex.ic.camcomapp.cw.function;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;

import org.xmlpull.v1.XmlSerializer;

/**
 * OPAに渡すXML出力クラス
 *
 */
class OPAXmlTreat {
    // TAG（クラス名）
    private static final String TAG = "OPAXmlTreat";
    // デバッグフラグ
    private static final Boolean DEBUG = CmnUtil.getLogStatus();
    private static final String TAG_IMAGES = "Images";
    private static final String TAG_IMAGE = "Image";
    private static final String ATTRIBUTE_IMAGES_IFVERSION = "IFVersion";
    private static final String ATTRIBUTE_IMAGE_URL = "Url";
    private static final String ATTRIBUTE_IMAGE_RESIZABLE = "Resizable";
    private static final String VALUE_IMAGES_IFVERSION = "1";

    private static final String VALUE_IMAGE_RESIZABLE_TRUE = "TRUE";
    private static final String VALUE_IMAGE_RESIZABLE_FALSE = "FALSE";

    /**
     * OPA出力用XML文字列生成.
     *
     * @param fileList ファイルリスト
     * @param resizable true: リサイズ可 false: リサイズ不可
     * @return XML文字列
     */
    static String writeXML(ArrayList<String> fileList, boolean resizable) {
        if (DEBUG) {
            Log.v(TAG, "enter writeXML");
        }

        // Stays null unless every serializer call succeeds, so callers must treat a null return as
        // failure.
        String result = null;
        // Serializer(直列化)
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        try {
            serializer.setOutput(writer);
            // Declares UTF-8 in the XML header; passing null for standalone leaves that attribute
            // out.
            serializer.startDocument("UTF-8", null);
            serializer.startTag("", TAG_IMAGES);
            serializer.attribute("", ATTRIBUTE_IMAGES_IFVERSION, VALUE_IMAGES_IFVERSION);

            // An empty list still produces an Images root element with no Image children.
            for (int i = 0; i < fileList.size(); i++) {
                serializer.startTag("", TAG_IMAGE);
                String urlStr = fileList.get(i);
                // path の前に"file://"を付けURL形式とする
                serializer.attribute("", ATTRIBUTE_IMAGE_URL, "file://" + urlStr);
                // The same flag is written on every Image, so one image cannot be marked
                // differently from the others.
                if (resizable) {
                    serializer.attribute("", ATTRIBUTE_IMAGE_RESIZABLE, VALUE_IMAGE_RESIZABLE_TRUE);
                } else {
                    serializer.attribute("", ATTRIBUTE_IMAGE_RESIZABLE, VALUE_IMAGE_RESIZABLE_FALSE);
                }

                serializer.endTag("", TAG_IMAGE);
            }
            serializer.endTag("", TAG_IMAGES);
            serializer.endDocument();

            // Reached only after endDocument has closed the open tags and flushed them into the
            // writer.
            result = writer.toString();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e(TAG, "writeXML IllegalArgumentException");
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e(TAG, "writeXML IllegalStateException");
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (DEBUG) {
                Log.e(TAG, "writeXML IOException");
            }
        }

        return result;
    }

}
