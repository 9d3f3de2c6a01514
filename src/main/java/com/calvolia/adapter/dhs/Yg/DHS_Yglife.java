/*
 * Exposes an InsuranceCompanyManager to callers through numbered calls. LoadData resolves a path
 * with StorageTools and passes it to the static InsuranceCompanyManager.loadCompany.
 * getProductList collects the manager's listed products into a b_2. getProduct looks one up by a
 * String id. The list and lookup calls use this wrapper's own manager instance, while LoadData
 * goes through the static method.
 */
package com.calvolia.adapter.dhs.Yg;

import com.calvolia.adapter.insurance.InsuranceCompanyManager;
import com.calvolia.util.StringUtils;
import com.calvolia.script.StorageTools;
import com.google.a.b.b_2;
import com.google.a.b.g;

import java.util.List;

public class DHS_Yglife extends g{
    public static final int ID_INIT_IDYGLIFE = 660000;
    public static final int ID_LoadData = 660001;
    public static final int ID_GetProductList = 660002;
    public static final int ID_GetProduct = 660003;
    public static final int ID_SetAssured = 660004;
    public static final int ID_SetPlan = 660005;

    /**
     * Created together with the wrapper, so each DHS_Yglife has its own manager for listProducts
     * and findProduct.
     */
    private InsuranceCompanyManager mTestYglife = new InsuranceCompanyManager();

    public DHS_Yglife() {
        super(_PROTOTYPE);
    }

    @Override
    public void evalNative(int id, b_2 arg, int base, int returns){
        switch(id){
            // These cases switch on numeric literals rather than the ID constants, but the values
            // are the same; for example, 660001 equals ID_LoadData.
            case 660001: //LoadData
                String path = arg.f(base + 2);
                // A path that StringUtils.isEmpty rejects is passed to loadCompany as null rather
                // than resolved.
                if (!StringUtils.isEmpty((Object) path)) {
                    path = StorageTools.resolvePath(path);
                } else {
                    path = null;
                }
                InsuranceCompanyManager.loadCompany(path);
                break;

            // Each DHS_YgInsurance from listProducts is added in turn to a fresh b_2. An empty
            // list still passes an empty b_2 to arg.a.
            case 660002: //GetProductList
                if (mTestYglife != null) {
                    List<DHS_YgInsurance> insuranceList = mTestYglife.listProducts();
                    b_2 insurance = new b_2();
                    for (int i = 0; i < insuranceList.size(); i++) {
                        insurance.a(insurance.a(), insuranceList.get(i));
                    }
                    arg.a(base, insurance);
                }
                break;

            // The id read at base + 2 goes straight to findProduct, and whatever that returns,
            // null included, is passed to arg.a.
            case 660003: //GetProduct
                if (mTestYglife != null) {
                    String id1 = arg.f(base + 2);
                    arg.a(base, mTestYglife.findProduct(id1));
                }
                break;

            case 660004: //setAssured
                if (mTestYglife != null) {
                }
                break;

            case 660005: //setPlan
                if (mTestYglife != null) {
                }
                break;

            default:
                super.evalNative(id, arg, base, returns);
        }
    }

    @Override
    public String toString() {
        return "[object DHS_Yglife]";
    }

    /**
     * Callers must use these exact strings. LoadData keeps a capital L, while getProductList and
     * getProduct start in lower case.
     */
    public static final g _PROTOTYPE = new g(g.OBJECT_PROTOTYPE)
            .addNative("LoadData", ID_LoadData, 1)
            .addNative("getProductList", ID_GetProductList, 0)
            .addNative("getProduct", ID_GetProduct, 1)
            .addNative("setAssured", ID_SetAssured, 5)
            .addNative("setPlan", ID_SetPlan, 4);
}
