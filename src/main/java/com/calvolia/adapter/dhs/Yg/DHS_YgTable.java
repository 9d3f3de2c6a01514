/*
 * Wraps a Table that DHS_YgPlan's filtrate or format produced and exposes its dimensions and
 * cells. The three size getters box the Table's int results. The two cell getters read ints r and
 * c at oStack + 2 and oStack + 3 and wrap a non-null Blank in a DHS_YgBlank.
 */
package com.calvolia.adapter.dhs.Yg;

import com.google.a.b.b_2;
import com.google.a.b.g;

import gallalix.project.insurance.plan.filter.table.Blank;
import gallalix.project.insurance.plan.filter.table.Table;

public class DHS_YgTable extends g {
    public static final int ID_INIT_YgTable = 750000;
    public static final int ID_getMaxCol = 750001;
    public static final int ID_getMaxRow = 750002;
    public static final int ID_getTitleHeight = 750003;
    public static final int ID_getTitleBlank = 750004;
    public static final int ID_getBlank = 750005;

    /**
     * Assigned by DHS_YgPlan right after construction. While it is null, every handled case passes
     * nothing to arg.a.
     */
    public Table mTable = null;

    public DHS_YgTable() {
        super(_PROTOTYPE);
    }

    @Override
    public void evalNative(int id, b_2 arg, int oStack, int returns) {
        switch (id) {
            case ID_getMaxCol:
                if (mTable != null) {
                    int maxCol = mTable.getMaxCol();
                    arg.a(oStack, Integer.valueOf(maxCol));
                }
                break;
            case ID_getMaxRow:
                if (mTable != null) {
                    int maxRow = mTable.getMaxRow();
                    arg.a(oStack, Integer.valueOf(maxRow));
                }
                break;
            case ID_getTitleHeight:
                if (mTable != null) {
                    int titleHeight = mTable.getTitleHeight();
                    arg.a(oStack, Integer.valueOf(titleHeight));
                }
                break;
            // r and c go to the Table unchanged, with no range check here. A null Blank passes
            // nothing to arg.a, whereas DHS_YgPlan's getCommodity passes an explicit null.
            case ID_getTitleBlank:
                if (mTable != null) {
                    int r = arg.b(oStack + 2);
                    int c = arg.b(oStack + 3);
                    Blank b = mTable.getTitleBlank(r, c);
                    if (b != null) {
                        DHS_YgBlank sBlank = new DHS_YgBlank();
                        sBlank.mBlank = b;
                        arg.a(oStack, sBlank);
                    }
                }
                break;
            case ID_getBlank:
                if (mTable != null) {
                    int r = arg.b(oStack + 2);
                    int c = arg.b(oStack + 3);
                    Blank b = mTable.getBlank(r, c);
                    if (b != null) {
                        DHS_YgBlank sBlank = new DHS_YgBlank();
                        sBlank.mBlank = b;
                        arg.a(oStack, sBlank);
                    }
                }
                break;
            default:
                super.evalNative(id, arg, oStack, returns);
        }

    }

    @Override
    public String toString() {
        return "[object DHS_YgTable]";
    }

    /**
     * Both cell getters are registered with 2, matching the two ints they read; the three size
     * getters are registered with 0.
     */
    public static final g _PROTOTYPE = new g(g.OBJECT_PROTOTYPE).addNative("getMaxCol", ID_getMaxCol, 0).addNative("getMaxRow", ID_getMaxRow, 0).addNative("getTitleHeight", ID_getTitleHeight, 0).addNative("getTitleBlank", ID_getTitleBlank, 2).addNative("getBlank", ID_getBlank, 2);
}
