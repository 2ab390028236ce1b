/*
 * Applies a fixed list of View additions and removals to an Activity's already-inflated layout,
 * with one list for portrait and one for landscape. applyLayout picks a list, skips entries whose
 * trigger does not match RC4CW.isDEBUG(), and runs each remaining entry's apply() in array order,
 * stopping at the first failure. Each entry locates its target through calcTargetView, which
 * stores the parent ViewGroup and a child index in the entry's own fields. CLayoutData_Add and
 * CLayoutData_Remove then read those fields to insert an inflated layout or remove a child.
 * Failures are logged through Log.v only while the static debug-log flag is set.
 */
package jp.co.fenrovex.ic.camcomapp.cw.remotecapture;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 *  デジタルカメラ表示用のカスタムレイアウト
 *  ・View を追加・削除するためのデータなど
 */
public class ForDC_CustomLayout {

    // ==================================================================
    // [] 定数定義
    // ==================================================================
    private static final String LOGTAG = "ER."+ForDC_CustomLayout.class.getSimpleName();

    /**
     * レイアウト適用条件
     */
    private enum e_Trigger {
        ALWAYS(0),       // 常に
        DEBUG_TRUE(1),   // RC4CW.isDEBUG()==true の場合のみ
        DEBUG_FALSE(2),  // RC4CW.isDEBUG()==false の場合のみ
        ;

        private int m_no;
        private e_Trigger(int _no){
            m_no = _no;
        }
    }

    /**
     * Viewグループを特定する場合の、基点 View を「兄弟」とみなすか「親」とみなすか
     */
    private enum e_ViewOpeTarget {
        SIBLING(0), // 基点 View を兄弟とみなす
        CHILD(1),   // 基点 View を親とみなす
        ;

        private int m_no;
        private e_ViewOpeTarget(int _no){
            m_no = _no;
        }
    }


    // ==================================================================
    // [] デバッグ用ログ出力フラグ
    // ==================================================================
    // ログ出力ON/OFF、フラグアクセス系
    //---------------------------------------------------------------
    /** ログ出力フラグ */
    private static boolean  g_bDebugLog = false;

    /**
     * ログ出力フラグ状態取得
     * @return  ログ出力フラグ
     */
    public static boolean get__DebugLogFlag() {
        return  g_bDebugLog;
    }

    /**
     * ログ出力フラグ設定
     * @param in_bDebugLog  true:ログ出力する
     */
    public static void set__DebugLogFlag(boolean in_bDebugLog) {
        // This flag gates only the Log.v failure messages in this file; with the default false, a
        // failure shows only as a false return value.
        g_bDebugLog = in_bDebugLog;
    }


    // ==================================================================
    // [] カスタムレイアウト処理系
    // ==================================================================
    // 「レイアウトデータ」動作部分
    //---------------------------------------------------------------
    /**
     * レイアウトの変更処理 (1 activity 分の処理)
     * @param in_act     対象 Activity のインスタンス
     * @param in_nOrientation   Configuration.ORIENTATION_LANDSCAPE / Configuration.ORIENTATION_PORTRAIT
     * @return  true:変更適用OK  false:変更適用NG
     */
    public static boolean applyLayout(Activity in_act, int in_nOrientation) {

        boolean ret = false;
        if(in_act == null) {
            return ret;
        }

        /// レイアウトデータの選択
        CLayoutData[]   arrLayoutData;
        // Any value other than ORIENTATION_PORTRAIT, including an undefined orientation, selects
        // the landscape list.
        if(in_nOrientation == Configuration.ORIENTATION_PORTRAIT) {
            arrLayoutData = g_DCLayoutData_portrait;
        } else {
            arrLayoutData = g_DCLayoutData_landscape;
        }

        // The inflater is created from the Activity once and passed to every entry's apply().
        LayoutInflater  inflater = LayoutInflater.from(in_act);

        /// レイアウトデータを順番に適用していく
        int nCount = arrLayoutData.length;
        // Entries run in array order, so a later entry's sibling or child index already counts the
        // Views that earlier entries added or removed.
        for(int i=0; i<nCount; i++) {
            final CLayoutData   layoutData = arrLayoutData[i];
            /// 適用条件を満たさないデータは飛ばす
            if(!layoutData.checkTrigger()) {
                continue;
            }

            /// 適用する！
            ret = layoutData.apply(inflater, in_act);
            // Entries applied before the failing one are not undone, so a false result can leave
            // the layout partly changed.
            if(!ret) {
                /// 失敗したらログを出力して中断する
                if(get__DebugLogFlag()) {
                    String strLog = String.format("[FAILED]カスタムレイアウト適用に失敗  in_nOrientation=%d, i=%d", in_nOrientation, i);
                    Log.v(LOGTAG, strLog);
                }
                return ret;
            }
        }
        // This line is also reached when every entry is skipped by its trigger, so an empty or
        // fully filtered list counts as success.
        ret = true;

        return ret;
    }




    // ==================================================================
    // [] 処理内容をクラス化して上下統一的にあつかえる皮を作る
    // ==================================================================
    // 「レイアウトデータ」抽象クラス
    //---------------------------------------------------------------
    /**
     * レイアウトデータ
     * ＜このクラスの使い方＞
     *  ・各動作ごとに派生クラスに固有データを持たせている。
     *      CLayoutData_Add     → View の追加
     *      CLayoutData_Remove  → View の削除
     * ＜動作イメージ＞
     *  ・CLayoutDataだけあっても意味がない。
     */
    public static abstract class CLayoutData {

        /**
         * 基本データ
         * 共通のデータのみ保持する。
         */
        protected e_DataType    m_dataType;     // データ種別
        public e_Trigger        m_trigger;      // 適用条件
        public e_ViewOpeTarget  m_viewOpeTarget;// 操作対象 View の特定方法
        public int              m_nViewID;      // m_viewOpeTarget==SIBLING:基点となる View の ID  m_viewOpeTarget==CHILD:親とみなす View の ID
        public int              m_nViewOffset;  // 基点 View に対するオフセット（CHILD の場合は子のインデックス）

        /** (求められる) 親、及び子 View のインデックス */
        public ViewGroup        m_viewGroup4Parent;
        /**
         * These two fields are written only by calcTargetView on success and are read by the
         * subclasses' apply() right after that call. A failed calculation leaves any values from
         * an earlier call in place.
         */
        public int              m_nChildIndex4Parent;

        public CLayoutData(e_DataType in_dataType, e_Trigger in_trigger, e_ViewOpeTarget in_viewOpeTarget, int in_nViewID, int in_nViewOffset) {
            m_dataType      = in_dataType;
            m_trigger       = in_trigger;
            m_viewOpeTarget = in_viewOpeTarget;
            m_nViewID       = in_nViewID;
            m_nViewOffset   = in_nViewOffset;
        }

        /**
         * 処理の適用
         * @param in_inflater   LayoutInflater
         * @param in_act        対象アクティビティ        ※ findViewById() のために必要
         * @return  true：適用OK  false：適用NG
         */
        public boolean apply(final LayoutInflater in_inflater, final Activity in_act) {
            // The base version only guards against null inputs and returns true. The subclasses
            // call it first and do their real work only when it succeeds.
            boolean ret = false;

            if(in_inflater == null) {
                return  ret;
            }

            if(in_act == null) {
                return  ret;
            }

            ret = true;
            return  ret;
        }

        /**
         * 適用条件のチェック
         * @return  true:適用OK  false:適用NG
         */
        public boolean checkTrigger() {
            boolean ret = false;
            // The debug state is read on every check, so the same entry can be applied or skipped
            // depending on RC4CW.isDEBUG() at the moment applyLayout runs.
            boolean bDbg = RC4CW.isDEBUG();
            // Switching on a null m_trigger throws NullPointerException, so every entry must be
            // built with a trigger.
            switch(m_trigger) {
            case ALWAYS:
                ret = true;
                break;

            case DEBUG_TRUE:
                if(!bDbg) {
                    return ret;
                }
                ret = true;
                break;

            case DEBUG_FALSE:
                if(bDbg) {
                    return ret;
                }
                ret = true;
                break;

            default:
                if(get__DebugLogFlag()) {
                    String strLog = String.format("[FAILED]このenum値処理は未実装  type=%s, m_trigger=%s", m_dataType, m_trigger);
                    Log.v(LOGTAG, strLog);
                }
                break;
            }

            return  ret;
        }

        /**
         * (求められる) 親、及び子 View のインデックスを計算して、データに状態として保持する
         * @param in_act    対象アクティビティ
         * @return  true：計算OK  false：計算NG
         */
        protected boolean calcTargetView(final Activity in_act) {
            boolean ret = false;

            if(in_act == null) {
                return  ret;
            }

            // This dispatches on how m_nViewID is read. Each helper returns false without touching
            // the stored parent and index when its lookup fails.
            switch(m_viewOpeTarget) {
            case SIBLING:
                ret = calcTargetView_sibling(in_act);
                break;

            case CHILD:
                ret = calcTargetView_child(in_act);
                break;

            default:
                if(get__DebugLogFlag()) {
                    String strLog = String.format("[FAILED]このenum値処理は未実装  type=%s, m_viewOpeTarget=%s", m_dataType, m_viewOpeTarget);
                    Log.v(LOGTAG, strLog);
                }
                return  ret;
            }

            return  ret;
        }

        /**
         * (求められる) 親、及び子 View のインデックスを計算して、データに状態として保持する  ※ 指定View を「兄弟」とみなす場合
         * @param in_act    対象アクティビティ
         * @return  true：計算OK  false：計算NG
         */
        private boolean calcTargetView_sibling(final Activity in_act) {
            boolean ret = false;

            final int nViewTargetID = m_nViewID;

            /// 兄弟の基点となる View の存在チェック
            View viewTarget = in_act.findViewById(nViewTargetID);
            if(viewTarget == null) {
                if(get__DebugLogFlag()) {
                    String strLog = String.format("[FAILED]sibilng の基点となる View の取得に失敗  type=%s, nViewTargetID=0x%08x(%d)", m_dataType, nViewTargetID, nViewTargetID);
                    Log.v(LOGTAG, strLog);
                }
                return  ret;
            }

            /// 「兄弟」のための「親」となる View の存在チェック
            ViewGroup   viewGroup = (ViewGroup) viewTarget.getParent();
            // The base View must have a parent, because the sibling index is counted among that
            // parent's children.
            if(viewGroup == null) {
                if(get__DebugLogFlag()) {
                    String strLog = String.format("[FAILED]sibilng の親となる ViewGroup の取得に失敗  type=%s, nViewTargetID=0x%08x(%d)", m_dataType, nViewTargetID, nViewTargetID);
                    Log.v(LOGTAG, strLog);
                }
                return  ret;
            }

            /// 子のインデックスを求める
            int nIndex = viewGroup.indexOfChild(viewTarget);
            // Worked example: with the base View at index 3, an offset of -1 stores 2 and an
            // offset of +1 stores 4. For negative offsets the Add subclass adjusts this index
            // again before inserting.
            nIndex += m_nViewOffset;

            /// 状態を保持させる
            m_viewGroup4Parent      = viewGroup;
            // The fields are stored only after both lookups succeed, so a failing call never
            // writes just one of the pair.
            m_nChildIndex4Parent    = nIndex;
            ret = true;

            return  ret;
        }

        /**
         * (求められる) 親、及び子 View のインデックスを計算して、データに状態として保持する  ※ 指定View を「親」とみなす場合
         * @param in_act    対象アクティビティ
         * @return  true：計算OK  false：計算NG
         */
        private boolean calcTargetView_child(final Activity in_act) {
            boolean ret = false;

            final int nViewTargetID = m_nViewID;

            ViewGroup viewGroup;
            View viewTarget = in_act.findViewById(nViewTargetID);
            // In CHILD mode the View with m_nViewID must itself be a ViewGroup, because the child
            // index is counted inside it.
            if(viewTarget == null) {
                if(get__DebugLogFlag()) {
                    String strLog = String.format("[FAILED]child の基点となる View の取得に失敗  type=%s, nViewTargetID=0x%08x(%d)", m_dataType, nViewTargetID, nViewTargetID);
                    Log.v(LOGTAG, strLog);
                }
                return  ret;
            } else if(!(viewTarget instanceof ViewGroup)) {
                if(get__DebugLogFlag()) {
                    String strLog = String.format("[FAILED]child の基点となる View は ViewGroup ではなかった  type=%s, nViewTargetID=0x%08x(%d)", m_dataType, nViewTargetID, nViewTargetID);
                    Log.v(LOGTAG, strLog);
                }
                return  ret;
            } else {
                viewGroup = (ViewGroup)viewTarget;
            }

            /// オフセットをそのまま子のインデックスとする
            int nIndex = m_nViewOffset;

            /// 状態を保持させる
            m_viewGroup4Parent      = viewGroup;
            m_nChildIndex4Parent    = nIndex;
            ret = true;

            return  ret;
        }

        /**
         * The data type is stored per entry and printed as type= in every failure log of this
         * class.
         */
        protected enum e_DataType {
            ADD(0),    // View の追加
            REMOVE(1), // View の削除
            MODIFY(2); // View の変更

            private int m_no;
            private e_DataType(int _no){
                m_no = _no;
            }
        }
    }




    // 「レイアウトデータ」派生クラス
    //---------------------------------------------------------------
    /**
     * レイアウトデータ派生クラス 「View の追加」
     */
    public static class CLayoutData_Add extends CLayoutData {

        /**
         * 固有データ
         */
        /** 追加する View のレイアウトID */
        public int              m_nLayoutID_Add;    // 追加する View のレイアウトID

        /**
         * m_nLayoutID_Add is inflated again on each apply(), so every application creates a fresh
         * View.
         */
        public CLayoutData_Add(e_Trigger in_trigger, e_ViewOpeTarget in_viewOpeTarget, int in_nViewID, int in_nViewOffset, int in_nLayoutID_Add) {
            super(e_DataType.ADD, in_trigger, in_viewOpeTarget, in_nViewID, in_nViewOffset);
            m_nLayoutID_Add = in_nLayoutID_Add;
        }

        @Override
        public boolean apply(final LayoutInflater in_inflater, final Activity in_act) {
            // The steps run in a fixed order: null checks, then calcTargetView to fill
            // m_viewGroup4Parent and m_nChildIndex4Parent, then inflation, then insertion.
            boolean ret = super.apply(in_inflater, in_act);
            if(!ret) {
                return  ret;
            }

            ret = super.calcTargetView(in_act);
            if(!ret) {
                return  ret;
            }

            /// 対象 View が混在する ViewGroup について、各係数の抽出はできている
            /// 各処理に分けて実行する
            ViewGroup   viewGroup = m_viewGroup4Parent; /// まず「親」を特定する
            /// 追加する View の作成
            View    viewAdd = in_inflater.inflate(m_nLayoutID_Add, viewGroup, false);
            // Inflating against the parent with attachToRoot false gives the new View layout
            // parameters from that parent without attaching it; addView below attaches it at the
            // chosen index.
            if(viewAdd == null) {
                if(get__DebugLogFlag()) {
                    String strLog = String.format("[FAILED]追加する View の取得に失敗  type=%s, m_nLayoutID_Add=0x%08x(%d)", m_dataType, m_nLayoutID_Add, m_nLayoutID_Add);
                    Log.v(LOGTAG, strLog);
                }
                return ret;
            }

            /// 各処理に分岐する
            int nIndex = m_nChildIndex4Parent;
            switch(m_viewOpeTarget) {
            case SIBLING:
                // m_nViewOffset decides the adjustment because the stored index already includes
                // it. Worked example with the base at index 3: offset 0 removes the base and
                // inserts at 3, replacing it. Offset -1 yields 2, is bumped to 3, and places the
                // new View just before the base, which moves to 4. Offset +1 yields 4 and places
                // the new View just after the base.
                if(m_nViewOffset <= 0) {
                    if(m_nViewOffset == 0) {
                        // 基点 View と置き換えるため一旦削除する
                        viewGroup.removeViewAt(nIndex);
                    } else {
                        nIndex++;
                    }
                }
            // The SIBLING case also reaches this line, so both modes share addView() with the
            // index prepared above. CHILD uses the offset directly as the insertion index.
            case CHILD:
                viewGroup.addView(viewAdd, nIndex);
                break;

            default:
                if(get__DebugLogFlag()) {
                    String strLog = String.format("[FAILED]このenum値処理は未実装  type=%s, m_viewOpeTarget=%s", m_dataType, m_viewOpeTarget);
                    Log.v(LOGTAG, strLog);
                }
                return  ret;
            }
            ret = true;

            return  ret;
        }
    }

    /**
     * レイアウトデータ派生クラス 「View の削除」
     */
    public static class CLayoutData_Remove extends CLayoutData {

        /**
         * This class carries no data of its own. The View to remove is fully described by the
         * target mode, the base id and the offset.
         */
        public CLayoutData_Remove(e_Trigger in_trigger, e_ViewOpeTarget in_viewOpeTarget, int in_nViewID, int in_nViewOffset) {
            super(e_DataType.REMOVE, in_trigger, in_viewOpeTarget, in_nViewID, in_nViewOffset);
        }

        @Override
        public boolean apply(final LayoutInflater in_inflater, final Activity in_act) {
            // The steps follow the same order as the Add variant: null checks, then the target
            // calculation that fills m_viewGroup4Parent and m_nChildIndex4Parent.
            boolean ret = super.apply(in_inflater, in_act);
            if(!ret) {
                return  ret;
            }

            ret = super.calcTargetView(in_act);
            if(!ret) {
                return  ret;
            }

            /// 各処理に分けて実行する
            ViewGroup   viewGroup = m_viewGroup4Parent; /// まず「親」を特定する

            /// 各処理に分岐する
            int nIndex = m_nChildIndex4Parent;
            switch(m_viewOpeTarget) {
            case SIBLING:
                // The offset is already applied to the index: 0 removes the base View itself, and
                // with the base at 3 an offset of -1 removes the View at 2, just before it.
            // SIBLING falls through so both cases share removeViewAt().
            case CHILD:
                // For CHILD the offset is an index inside the View named by m_nViewID, so an
                // offset of 0 removes its first child.
                viewGroup.removeViewAt(nIndex);
                break;

            default:
                if(get__DebugLogFlag()) {
                    String strLog = String.format("[FAILED]このenum値処理は未実装  type=%s, m_viewOpeTarget=%s", m_dataType, m_viewOpeTarget);
                    Log.v(LOGTAG, strLog);
                }
                return  ret;
            }
            ret = true;

            return  ret;
        }
    }




    // ==================================================================
    // [] デジタルカメラ モノ表示用のカスタムレイアウトデータ
    // ==================================================================
    // 「カスタムレイアウトデータ」
    //---------------------------------------------------------------
    static private CLayoutData[] g_DCLayoutData_portrait = {
            /// debug 用
            new CLayoutData_Add(e_Trigger.DEBUG_TRUE, e_ViewOpeTarget.SIBLING, R.id.capture_disp_info_button, -1, R.layout.for_dc__capture_debug_button__portrait),
    };
    /**
     * Each list holds one debug-only entry. When RC4CW.isDEBUG() is true, the orientation-specific
     * debug button layout is inserted immediately before capture_disp_info_button (SIBLING, offset
     * -1). In non-debug runs both layouts are left unchanged.
     */
    static private CLayoutData[] g_DCLayoutData_landscape = {
            /// debug 用
            new CLayoutData_Add(e_Trigger.DEBUG_TRUE, e_ViewOpeTarget.SIBLING, R.id.capture_disp_info_button, -1, R.layout.for_dc__capture_debug_button__landscape),
    };

}
