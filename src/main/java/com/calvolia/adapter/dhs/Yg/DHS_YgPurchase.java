/*
 * Wraps a Purchase in mPurchase. It answers two mode getters and five calls that return fixed
 * values, and each case passes its value only when mPurchase is set. A shared instance is
 * available through getInstance, created on first request, alongside the public constructor.
 */
package com.calvolia.adapter.dhs.Yg;

import com.google.a.b.b_2;
import com.google.a.b.g;

import gallalix.project.insurance.product.Purchase;

public class DHS_YgPurchase extends g {
    public static final int ID_INIT_IDInsurance = 720000;
    public static final int ID_getInputMode = 720001;
    public static final int ID_getPurchaseMode = 720002;
    public static final int ID_AMOUNT = 720003;
    public static final int ID_QUANTITY = 720004;
    public static final int ID_PREMIUM = 720005;
    public static final int ID_RANK = 720006;
    public static final int ID_PREMIUM_AND_AMOUNT = 720008;

    /**
     * Created by the first getInstance call and returned on every later call. Instances made with
     * new are separate from it.
     */
    private static DHS_YgPurchase instance = null;

    public Purchase mPurchase = null;

    public DHS_YgPurchase() {
        super(_PROTOTYPE);
    }

    public static DHS_YgPurchase getInstance() {
        if (instance == null) {
            instance = new DHS_YgPurchase();
        }
        return instance;
    }

    @Override
    public void evalNative(int id, b_2 arg, int oStack, int returns) {
        switch (id) {
            // The int results of getInputMode and getPurchaseMode are boxed as Integer before
            // being passed.
            case ID_getInputMode:
                if (mPurchase != null) {
                    arg.a(oStack, Integer.valueOf(mPurchase.getInputMode()));
                }
                break;
            case ID_getPurchaseMode:
                if (mPurchase != null) {
                    arg.a(oStack, Integer.valueOf(mPurchase.getPurchaseMode()));
                }
                break;
            // These fixed-value cases ignore what mPurchase contains; the field only decides
            // whether a value is passed at all. AMOUNT gives Integer 2 and QUANTITY gives Integer
            // 1. PREMIUM gives Double 4.0 and RANK gives Double 3.0. PREMIUM_AND_AMOUNT gives the
            // double 6.0.
            case ID_AMOUNT:
                if (mPurchase != null) {
                    arg.a(oStack, Integer.valueOf(2));
                }
                break;
            case ID_QUANTITY:
                if (mPurchase != null) {
                    arg.a(oStack, Integer.valueOf(1));
                }
                break;
            case ID_PREMIUM:
                if (mPurchase != null) {
                    arg.a(oStack, Double.valueOf(4.0));
                }
                break;
            case ID_RANK:
                if (mPurchase != null) {
                    arg.a(oStack, Double.valueOf(3.0));
                }
                break;
            case ID_PREMIUM_AND_AMOUNT:
                if (mPurchase != null) {
                    arg.a(oStack, 6.0);
                }
                break;

            default:
                super.evalNative(id, arg, oStack, returns);
        }

    }

    @Override
    public String toString() {
        return "[object DHS_YgPurchase]";
    }

    /**
     * Each of these names is registered with 0. Seven names are listed, matching the seven
     * non-INIT ID constants above.
     */
    public static final g _PROTOTYPE = new g(g.OBJECT_PROTOTYPE).addNative("getInputMode", ID_getInputMode, 0).addNative("getPurchaseMode", ID_getPurchaseMode, 0).addNative("AMOUNT", ID_AMOUNT, 0).addNative("QUANTITY", ID_QUANTITY, 0).addNative("PREMIUM", ID_PREMIUM, 0).addNative("RANK", ID_RANK, 0).addNative("PREMIUM_AND_AMOUNT", ID_PREMIUM_AND_AMOUNT, 0);
}
