/*
 * Wraps a TableText that DHS_YgPlan's format call produced and exposes only its text. getText
 * passes the String to arg.a when mTableText is set, and every other ID falls through to g.
 */
package com.calvolia.adapter.dhs.Yg;

import com.google.a.b.b_2;
import com.google.a.b.g;

import gallalix.project.insurance.product.attachment.table.TableText;

public class DHS_YgTableText extends g {
    /**
     * These constants sit in the 780000 range, apart from DHS_YgTable's 750000 block, so the IDs
     * stay distinct between the wrappers.
     */
    public static final int ID_INIT_YgTable = 780000;
    public static final int ID_getText = 780001;

    public TableText mTableText = null;

    public DHS_YgTableText() {
        super(_PROTOTYPE);
    }

    @Override
    public void evalNative(int id, b_2 arg, int oStack, int returns) {
        switch (id) {
            case ID_getText:
                if (mTableText != null) {
                    String text = mTableText.getText();
                    arg.a(oStack, text);
                }
                break;

            default:
                super.evalNative(id, arg, oStack, returns);
        }
    }

    @Override
    public String toString() {
        return "[object DHS_YgTableText]";
    }

    public static final g _PROTOTYPE = new g(g.OBJECT_PROTOTYPE).addNative("getText", ID_getText, 0);
}
