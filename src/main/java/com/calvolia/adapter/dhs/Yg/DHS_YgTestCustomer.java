/*
 * Builds and edits an InsuranceCustomerAdapter held in mTestCustomer. DHS_YgPlan and
 * DHS_YgProposal read that field when a DHS_YgTestCustomer is passed to them. The INIT case picks
 * a constructor based on returns. Every setter case does nothing until INIT has created the
 * adapter. Setters read their inputs at oStack + 2, and also at oStack + 3 when they take two
 * inputs, and pass nothing to arg.a.
 */
package com.calvolia.adapter.dhs.Yg;

import com.calvolia.adapter.insurance.InsuranceCustomerAdapter;
import com.google.a.b.b_2;
import com.google.a.b.g;

public class DHS_YgTestCustomer extends g {
    public static final int ID_INIT_Customer = 690000;
    public static final int ID_setGender = 690001;
    public static final int ID_setBirthday = 690002;
    public static final int ID_setID = 690003;
    public static final int ID_setOccupation = 690004;
    public static final int ID_setName = 690005;

    public InsuranceCustomerAdapter mTestCustomer = null;

    public DHS_YgTestCustomer() {
        super(_PROTOTYPE);
    }

    @Override
    public void evalNative(int id, b_2 arg, int oStack, int returns) {
        switch (id) {
            case ID_INIT_Customer:
                // With returns 1, the adapter is built from an int gender code, which is then set
                // again through setGenderCode. With returns 2, it is built from a String code and
                // an int category. Any other value leaves mTestCustomer as it was, but this
                // wrapper is still passed to arg.a.
                if (returns == 1) {
                    int genderCode = arg.b(oStack + 2);
                    mTestCustomer = new InsuranceCustomerAdapter(genderCode);
                    mTestCustomer.setGenderCode(genderCode);
                } else if (returns == 2) {
                    String code = arg.f(oStack + 2);
                    int category = arg.b(oStack + 3);
                    mTestCustomer = new InsuranceCustomerAdapter(code, category);
                }
                arg.a(oStack, this);
                break;
            case ID_setGender: //(int)
                if (mTestCustomer != null) {
                    int genderCode = arg.b(oStack + 2);
                    mTestCustomer.setGenderCode(genderCode);
                }
                break;
            case ID_setBirthday: //(String)
                if (mTestCustomer != null) {
                    String birthday = arg.f(oStack + 2);
                    mTestCustomer.setBirthday(birthday);
                }
                break;
            case ID_setID: //(String)
                if (mTestCustomer != null) {
                    String id1 = arg.f(oStack + 2);
                    mTestCustomer.setId(id1);
                }
                break;
            // Only the category is set here, through setOccupationCategory. A code together with a
            // category goes through the ID_setName case.
            case ID_setOccupation: //(int)
                if (mTestCustomer != null) {
                    int occupation = arg.b(oStack + 2);
                    mTestCustomer.setOccupationCategory(occupation);
                }
                break;
            // This ID, exposed as setName, reads a String and an int and forwards both to
            // setOccupation.
            case ID_setName: //(String, int)
                if (mTestCustomer != null) {
                    String occupationCode = arg.f(oStack + 2);
                    int occupationCategory = arg.b(oStack + 3);
                    mTestCustomer.setOccupation(occupationCode, occupationCategory);
                }
                break;
            default:
                super.evalNative(id, arg, oStack, returns);
        }
    }

    @Override
    public String toString() {
        return "[object DHS_YgTestCustomer]";
    }

    /**
     * ID_INIT_Customer has no name here. Only the five setters are paired with names, each
     * registered with the number of inputs its case reads.
     */
    public static final g _PROTOTYPE = new g(g.OBJECT_PROTOTYPE).addNative("setGender", ID_setGender, 1).addNative("setBirthday", ID_setBirthday, 1).addNative("setID", ID_setID, 1).addNative("setOccupation", ID_setOccupation, 1).addNative("setName", ID_setName, 2);
}
