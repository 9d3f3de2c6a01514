/*
 * Exposes a Rule's level and description through two IDs. Unlike the other wrappers, both cases
 * pass a value even when mRule is null.
 */
package com.calvolia.adapter.dhs.Yg;

import com.google.a.b.b_2;
import com.google.a.b.g;

import gallalix.project.insurance.product.rule.Rule;

public class DHS_YgRule extends g {
    public static final int ID_INIT_YgRule = 770000;
    public static final int ID_getLevel = 770001;
    public static final int ID_getDesc = 770002;

    public Rule mRule;

    public DHS_YgRule() {
        super(_PROTOTYPE);
    }

    @Override
    public void evalNative(int id, b_2 arg, int oStack, int returns) {
        switch (id) {
            case ID_getLevel:
                // 102 is the level passed when mRule is null; otherwise Rule.getLevel() replaces
                // it. Callers therefore always get an Integer for getLevel.
                int level = 102;
                if (mRule != null) {
                    level = mRule.getLevel();
                }
                arg.a(oStack, Integer.valueOf(level));
                break;
            case ID_getDesc:
                // With no rule, a null description is passed rather than nothing.
                String desc = null;
                if (mRule != null) {
                    desc = mRule.getDesc();
                }
                arg.a(oStack, desc);
                break;
            default:
                super.evalNative(id, arg, oStack, returns);
        }
    }

    @Override
    public String toString() {
        return "[object DHS_YgRule]";
    }

    public static final g _PROTOTYPE = new g(g.OBJECT_PROTOTYPE).addNative("getLevel", ID_getLevel, 0).addNative("getDesc", ID_getDesc, 0);
}
