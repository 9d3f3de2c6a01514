/*
 * Wraps a Plan held in mPlan and answers numbered calls on it: evalNative switches on the ID
 * constants that _PROTOTYPE pairs with exposed names. Inputs are read from arg at offsets oStack +
 * 2 and oStack + 3, and results go to arg.a with oStack. Every case except INIT and the default
 * checks mPlan for null. So either INIT must run first, or mPlan must be set directly, as
 * DHS_YgProposal's newPlan does. Commodity, Table, TableText and Rule results are wrapped in the
 * matching DHS_Yg wrapper before they are passed on. List results are gathered into a fresh b_2.
 */
package com.calvolia.adapter.dhs.Yg;

import com.google.a.b.b_2;
import com.google.a.b.g;

import java.util.List;

import gallalix.project.insurance.plan.Commodity;
import gallalix.project.insurance.plan.Plan;
import gallalix.project.insurance.plan.filter.table.Table;
import gallalix.project.insurance.product.attachment.table.TableText;
import gallalix.project.insurance.product.rule.Rule;

public class DHS_YgPlan extends g {
    /**
     * IDs in this block sit in the 700000 range, apart from the other wrappers' blocks. evalNative
     * switches on all of them, and every one except ID_INIT_YgPlan appears in _PROTOTYPE.
     */
    public static final int ID_INIT_YgPlan = 700000;
    public static final int ID_newCommodity = 700001;
    public static final int ID_size = 700002;
    public static final int ID_getCommodity = 700003;
    public static final int ID_filtrate = 700004;
    public static final int ID_check = 700005;
    public static final int ID_format = 700006;
    public static final int ID_setValue = 700007;//setValue(key, value)

    /**
     * While this is null, calls behave differently by case. size, getCommodity and setValue pass
     * nothing to arg.a. newCommodity passes null. filtrate, check and format pass an empty b_2.
     */
    public Plan mPlan = null;

    public DHS_YgPlan() {
        super(_PROTOTYPE);
    }

    @Override
    public void evalNative(int id, b_2 arg, int oStack, int returns) {
        switch (id) {
            // A new Plan is built only when both arguments are DHS_YgTestCustomer wrappers, using
            // their mTestCustomer values. Otherwise mPlan keeps whatever it held before. In both
            // cases this wrapper itself is passed to arg.a.
            case ID_INIT_YgPlan: //customerSelf, customerInsured
                Object sSelf = arg.e(oStack + 2);
                Object sInsured = arg.e(oStack + 3);
                if (sSelf instanceof DHS_YgTestCustomer && sInsured instanceof DHS_YgTestCustomer) {
                    DHS_YgTestCustomer cSelf = (DHS_YgTestCustomer) sSelf;
                    DHS_YgTestCustomer cInsured = (DHS_YgTestCustomer) sInsured;
                    mPlan = new Plan(cSelf.mTestCustomer, cInsured.mTestCustomer);
                }
                arg.a(oStack, this);
                break;


            // returns selects the form. With 1, a single product is read at oStack + 2. With 2, a
            // master commodity is read at oStack + 2 and the product at oStack + 3. Any other
            // returns value, a wrong wrapper type, or a null Commodity from the Plan leaves
            // sCommodity null, and that null is still passed to arg.a.
            case ID_newCommodity: //(Product)|(master, product)
            {
                DHS_YgCommodity sCommodity = null;
                if (mPlan != null) {
                    if (returns == 1) {
                        Object product = arg.e(oStack + 2);
                        if (product instanceof DHS_YgProduct) {
                            DHS_YgProduct dProduct = (DHS_YgProduct) product;
                            Commodity c = mPlan.newCommodity(dProduct.mProduct);
                            if (c != null) {
                                sCommodity = new DHS_YgCommodity();
                                sCommodity.mCommodity = c;
                            }
                        }
                    } else if (returns == 2) {
                        Object master = arg.e(oStack + 2);
                        Object product = arg.e(oStack + 3);
                        if (product instanceof DHS_YgProduct && master instanceof DHS_YgCommodity) {
                            DHS_YgCommodity dMaster = (DHS_YgCommodity) master;
                            DHS_YgProduct dProduct = (DHS_YgProduct) product;
                            Commodity c = mPlan.newCommodity(dMaster.mCommodity, dProduct.mProduct);
                            if (c != null) {
                                sCommodity = new DHS_YgCommodity();
                                sCommodity.mCommodity = c;
                            }
                        }
                    }
                }
                arg.a(oStack, sCommodity);
                break;
            }
            case ID_size: {
                if (mPlan != null) {
                    arg.a(oStack, Integer.valueOf(mPlan.size()));
                }
                break;
            }
            // The index read at oStack + 2 goes to Plan.getCommodity unchanged, with no range
            // check here. A null Commodity is passed on as null rather than wrapped.
            case ID_getCommodity: {
                if (mPlan != null) {
                    int index = arg.b(oStack + 2);
                    Commodity c = mPlan.getCommodity(index);
                    DHS_YgCommodity sCommodity = null;
                    if (c != null) {
                        sCommodity = new DHS_YgCommodity();
                        sCommodity.mCommodity = c;
                    }
                    arg.a(oStack, sCommodity);
                }
                break;
            }
            // Each non-null Table from Plan.filtrate is wrapped in a DHS_YgTable and added to
            // sTableList, and null entries are skipped. For example, a list of a table, a null and
            // another table yields two wrappers, so positions in the output need not match
            // positions in the input.
            case ID_filtrate: //(key)
            {
                b_2 sTableList = new b_2();
                if (mPlan != null) {
                    String key = arg.f(oStack + 2);
                    if (key != null) {
                        List list = (List) mPlan.filtrate(key);
                        if (!list.isEmpty()) {
                            for (int i = 0; i < list.size(); i++) {
                                Table table = (Table) list.get(i);
                                if (table != null) {
                                    DHS_YgTable sTable = new DHS_YgTable();
                                    sTable.mTable = table;
                                    sTableList.a(sTableList.a(), sTable);
                                }
                            }
                        }
                    }
                }
                arg.a(oStack, sTableList);
                break;
            }
            // Rules from Plan.check are wrapped as DHS_YgRule, and null entries are skipped. A
            // null or empty rule list still passes an empty sRuleList to arg.a.
            case ID_check: {
                b_2 sRuleList = new b_2();
                if (mPlan != null) {
                    List rules = mPlan.check();
                    if (rules != null) {
                        if (!rules.isEmpty()) {
                            for (int i = 0; i < rules.size(); i++) {
                                Rule d = (Rule) rules.get(i);
                                if (d != null) {
                                    DHS_YgRule sRule = new DHS_YgRule();
                                    sRule.mRule = d;
                                    sRuleList.a(sRuleList.a(), sRule);
                                }
                            }
                        }
                    }
                }
                arg.a(oStack, sRuleList);
                break;
            }
            // Entries from Plan.format are split by type: a Table becomes a DHS_YgTable and a
            // TableText becomes a DHS_YgTableText. Anything else, including null, is dropped. Both
            // kinds end up together in one b_2.
            case ID_format: //(key)
            {
                b_2 sArgsList = new b_2();
                if (mPlan != null) {
                    String key = arg.f(oStack + 2);
                    if (key != null) {
                        List list = (List) mPlan.format(key);
                        if (list != null) {
                            if (!list.isEmpty()) {
                                for (int i = 0; i < list.size(); i++) {
                                    Object obj = list.get(i);
                                    if (obj != null) {
                                        if (obj instanceof Table) { //Table
                                            DHS_YgTable sTable = new DHS_YgTable();
                                            sTable.mTable = (Table) obj;
                                            sArgsList.a(sArgsList.a(), sTable);
                                        } else if (obj instanceof TableText) { //TableText
                                            DHS_YgTableText sTableText = new DHS_YgTableText();
                                            sTableText.mTableText = (TableText) obj;
                                            sArgsList.a(sArgsList.a(), sTableText);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                arg.a(oStack, sArgsList);
                break;
            }
            // Key and value are read before mPlan is checked, and both go to Plan.setValue as they
            // are. This case passes nothing to arg.a.
            case ID_setValue: //key, value
                String key = arg.f(oStack + 2);
                String value = arg.f(oStack + 3);
                if (mPlan != null) {
                    mPlan.setValue(key, value);
                }
                break;

            // IDs not handled here, including ID_INIT_YgPlan calls that never reach the switch
            // cases above, go to the g implementation.
            default:
                super.evalNative(id, arg, oStack, returns);
        }

    }

    @Override
    public String toString() {
        return "[object DHS_YgPlan]";
    }

    /**
     * Built once when the class loads. Every constructor passes it to super, so all DHS_YgPlan
     * instances share these name and ID pairings.
     */
    public static final g _PROTOTYPE = new g(g.OBJECT_PROTOTYPE).addNative("newCommodity", ID_newCommodity, 1).addNative("size", ID_size, 0).addNative("getCommodity", ID_getCommodity, 1).addNative("filtrate", ID_filtrate, 1).addNative("check", ID_check, 0).addNative("format", ID_format, 0).addNative("setValue", ID_setValue, 2);
}
