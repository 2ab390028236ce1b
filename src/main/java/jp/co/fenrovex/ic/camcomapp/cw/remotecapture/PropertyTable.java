/*
 * Maps a camera property ID and value to a drawable resource ID through static two-level tables:
 * the outer map picks a value-to-image table by property ID, and the inner one picks the drawable
 * by value. getPropertyValueImage first rounds battery readings (ID 8) down to a table key. Both
 * public lookups then go through getPropertyValueImage_sub, which returns 0 whenever the ID or
 * value has no entry. The selector tables cover only IDs 1537 and 1025.
 */
package jp.co.fenrovex.ic.camcomapp.cw.remotecapture;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * デバイスプロパティテーブルクラス
 */
public class PropertyTable
{
    /**
     * Keys are the bucket floors produced by getPropertyValueImage, with -1 selecting the AC
     * image; raw battery values are never looked up here directly.
     */
    private static final LinkedHashMap<Integer, Integer> sBatteryLevelValueImage = new LinkedHashMap<Integer, Integer>() {
        {
            put(-1, R.drawable.battery_ac);
            put(19, R.drawable.battery_2);
            put(49, R.drawable.battery_3);
            put(80, R.drawable.battery_5);
        }
    };

    private static final LinkedHashMap<Integer, Integer> sSelfTimerValueImage = new LinkedHashMap<Integer, Integer>() {
        {
            put(0, R.drawable.disp_self_timer_off);
            put(16, R.drawable.disp_self_timer_10);
            put(17, R.drawable.disp_self_timer_2);
            // An explicit -1 entry yields 0, the same result as a value missing from the table.
            put(-1, 0);
        }
    };

    private static final LinkedHashMap<Integer, Integer> sSelfTimerValueImage4Selector = new LinkedHashMap<Integer, Integer>() {
        {
            put(0, R.drawable.self_timer_off);
            put(16, R.drawable.self_timer_10);
            put(17, R.drawable.self_timer_2);
            put(-1, 0);
        }
    };

    private static final LinkedHashMap<Integer, Integer> sDCStrobeValueImage = new LinkedHashMap<Integer, Integer>() {
        {
            put(0, R.drawable.disp_strobe_auto);
            put(1, R.drawable.disp_strobe_on);
            put(2, R.drawable.disp_strobe_slow_synchro);
            put(3, R.drawable.disp_strobe_off);
            put(-1, 0);
        }
    };

    private static final LinkedHashMap<Integer, Integer> sDCStrobeValueImage4Selector = new LinkedHashMap<Integer, Integer>() {
        {
            put(0, R.drawable.strobe_auto);
            put(1, R.drawable.strobe_on);
            put(2, R.drawable.strobe_slow_synchro);
            put(3, R.drawable.for_dc__strobe_off__selector);
            put(-1, 0);
        }
    };

    /**
     * Inner tables are declared LinkedHashMap, which extends HashMap, so they fit this value type;
     * the double-brace initialisers run once at class load.
     */
    @SuppressLint("UseSparseArrays")
    private static final HashMap<Integer, HashMap<Integer, Integer>> sPropertyDataImage = new HashMap<Integer, HashMap<Integer, Integer>>() {
        {
            put(1537, PropertyTable.sDCStrobeValueImage);
            put(1025, PropertyTable.sSelfTimerValueImage);
            put(8, PropertyTable.sBatteryLevelValueImage);
        }
    };

    @SuppressLint("UseSparseArrays")
    private static final HashMap<Integer, HashMap<Integer, Integer>> sPropertyDataImage4Selector = new HashMap<Integer, HashMap<Integer, Integer>>() {
        {
            put(1537, PropertyTable.sDCStrobeValueImage4Selector);
            put(1025, PropertyTable.sSelfTimerValueImage4Selector);
        }
    };

    private PropertyTable()
    {
    }

    /**
     * プロパティ値イメージを取得します．
     * @param in_nPropID プロパティID
     * @param in_nValue  プロパティ値
     * @return プロパティ値イメージ
     */
    public static int getPropertyValueImage(int in_nPropID, int in_nValue)
    {
        //バッテリー残量プロパティの場合
        if (in_nPropID == 8) {
            // Rounds down to the nearest key: 95 becomes 80, 60 becomes 49 and 30 becomes 19.
            // Values 10 to 18 become 10, and anything below 10 other than -1 becomes 0; neither is
            // a key, so those values return 0. -1 is kept as is.
            if (in_nValue == -1) {
                in_nValue = -1;
            } else if (in_nValue >= 80) {
                in_nValue = 80;
            } else if (in_nValue >= 49) {
                in_nValue = 49;
            } else if (in_nValue >= 19) {
                in_nValue = 19;
            } else if (in_nValue >= 10) {
                in_nValue = 10;
            } else {
                in_nValue = 0;
            }
        }
        return getPropertyValueImage_sub(sPropertyDataImage, in_nPropID, in_nValue);
    }

    /**
     * プロパティ値イメージを取得します．
     * @param in_mapmap  プロパティデータテーブル
     * @param in_nPropID プロパティID
     * @param in_nValue  プロパティ値
     * @return プロパティ値イメージ
     */
    private static int getPropertyValueImage_sub(HashMap<Integer, HashMap<Integer, Integer>> in_mapmap, int in_nPropID, int in_nValue)
    {
        // 0 is the no-image result for a null table, an unknown property ID or an unknown value.
        int nRetValue = 0;

        if (in_mapmap == null) {
            return nRetValue;
        }

        // プロパティデータテーブルからプロパティデータの取得
        final HashMap<Integer, Integer> map = in_mapmap.get(Integer.valueOf(in_nPropID));
        if (map != null) {
            // プロパティデータから値⇔イメージテーブルを取得
            final Integer retValue = map.get(Integer.valueOf(in_nValue));
            if (retValue != null) {
                // プロパティ値イメージIDを返却
                nRetValue = retValue.intValue();
            }
        }
        return nRetValue;
    }

    /**
     * プロパティ値イメージを取得します．
     * @param in_nPropID プロパティID
     * @param in_nValue  プロパティ値
     * @return プロパティ値イメージ
     */
    public static int getPropertyValueImage4Selector(int in_nPropID, int in_nValue)
    {
        // Values are not bucketed here, and property 8 has no selector table, so a battery lookup
        // returns 0.
        return getPropertyValueImage_sub(sPropertyDataImage4Selector, in_nPropID, in_nValue);
    }
}
