/*
 * Answers getter calls on the Product held in mProduct, each picked by an ID that _PROTOTYPE pairs
 * with an exposed name. Every handled case first checks mProduct for null and passes nothing to
 * arg.a when it is unset. getAbbrName and getRiderList cast mProduct to Insurance, so they require
 * the wrapped product to be an Insurance.
 */
package com.calvolia.adapter.dhs.Yg;

import com.google.a.b.b_2;
import com.google.a.b.g;

import java.util.List;

import gallalix.project.finance.Product;
import gallalix.project.insurance.product.Insurance;

public class DHS_YgProduct extends g {
    public static final int ID_INIT_IDInsurance = 680000;
    public static final int ID_getID = 680001;
    public static final int ID_isMain = 680002;
    public static final int ID_getName = 680003;
    public static final int ID_getAbbrName = 680004;
    public static final int ID_getRiderList = 680005;
    public static final int ID_getCode = 680006;

    /**
     * Set by whoever creates the wrapper. DHS_YgPlan's newCommodity reads this field from a
     * DHS_YgProduct argument and hands it to Plan.newCommodity.
     */
    public Product mProduct;

    public DHS_YgProduct() {
        super(_PROTOTYPE);
    }

    @Override
    public void evalNative(int id, b_2 arg, int oStack, int returns) {
        switch (id) {
            case ID_getID: {
                if (mProduct != null) {
                    arg.a(oStack, mProduct.getId());
                }
                break;
            }
            case ID_getName: {
                if (mProduct != null) {
                    arg.a(oStack, mProduct.getName());
                }
                break;
            }
            case ID_getAbbrName: {
                if (mProduct != null) {
                    arg.a(oStack, ((Insurance) mProduct).getAbbrName());
                }
                break;
            }
            // Each rider entry is cast to String and added to a fresh b_2. A null rider list still
            // yields an empty b_2, which is passed to arg.a.
            case ID_getRiderList: {
                if (mProduct != null) {
                    b_2 sArgs = new b_2();
                    if (sArgs != null) {
                        List riderList = ((Insurance) mProduct).getRiderList();
                        if (riderList != null) {
                            for (int i = 0; i < riderList.size(); i++) {
                                String rider = (String) riderList.get(i);
                                sArgs.a(sArgs.a(), rider);
                            }
                        }
                        arg.a(oStack, sArgs);
                    }
                }
                break;
            }
            case ID_getCode: {
                if (mProduct != null) {
                    arg.a(oStack, mProduct.getCode());
                }
                break;
            }

            default:
                super.evalNative(id, arg, oStack, returns);
        }
    }

    @Override
    public String toString() {
        return "[object DHS_YgProduct]";
    }

    /**
     * Shared by every instance through the constructor's super call. The ID paired with each name
     * must match a case in evalNative for that name to do anything here.
     */
    public static final g _PROTOTYPE = new g(g.OBJECT_PROTOTYPE).addNative("getID", ID_getID, 0).addNative("isMain", ID_isMain, 0).addNative("getName", ID_getName, 0).addNative("getAbbrName", ID_getAbbrName, 0).addNative("getRiderList", ID_getRiderList, 0).addNative("getCode", ID_getCode, 0);
}
