/*
 * Holds a Proposal created together with the wrapper and exposes two calls on it. setApplicant
 * stores a customer taken from a DHS_YgTestCustomer. newPlan asks the Proposal for a Plan for an
 * insured customer and returns it inside a new DHS_YgPlan. The plan wrapper gets its mPlan set
 * directly, so it needs no INIT call before use.
 */
package com.calvolia.adapter.dhs.Yg;

import com.google.a.b.b_2;
import com.google.a.b.g;

import gallalix.project.finance.Proposal;
import gallalix.project.insurance.plan.Plan;

public class DHS_YgProposal extends g {
    public static final int ID_INIT_YgProposal = 790000;
    public static final int ID_setApplicant = 790001;
    public static final int ID_newPlan = 790002;
    public Proposal mProposal = new Proposal();

    public DHS_YgProposal() {
        super(_PROTOTYPE);
    }

    @Override
    public void evalNative(int id, b_2 arg, int oStack, int returns) {
        Object task;
        // succeed stays false unless the argument is a DHS_YgTestCustomer. Because arg.a sits
        // outside the checks, setApplicant passes a Boolean in every case.
        boolean succeed = false;
        switch (id) {
            case ID_setApplicant:
                if (mProposal != null) {
                    task = arg.e(oStack + 2);
                    if (task instanceof DHS_YgTestCustomer) {
                        DHS_YgTestCustomer dTestCustomer = (DHS_YgTestCustomer) task;
                        mProposal.setApplicant(dTestCustomer.mTestCustomer);
                        succeed = true;
                    }
                }
                arg.a(oStack, Boolean.valueOf(succeed));
                break;
            // Output is produced only for a DHS_YgTestCustomer argument; for any other argument
            // nothing reaches arg.a. The Plan returned by newPlan is stored even when null, and in
            // that case every later call on the DHS_YgPlan sees mPlan as null.
            case ID_newPlan:
                if (mProposal != null) {
                    Object sInsured = arg.e(oStack + 2);
                    DHS_YgPlan sPlan = null;
                    if (sInsured instanceof DHS_YgTestCustomer) {
                        DHS_YgTestCustomer dInsured = (DHS_YgTestCustomer) sInsured;
                        Plan plan = mProposal.newPlan(dInsured.mTestCustomer);
                        sPlan = new DHS_YgPlan();
                        if (sPlan != null) {
                            sPlan.mPlan = plan;
                        }
                        arg.a(oStack, sPlan);
                    }
                }
                break;

            default:
                super.evalNative(id, arg, oStack, returns);
        }

    }

    @Override
    public String toString() {
        return "[object DHS_YgBlank]";
    }

    public static final g _PROTOTYPE = new g(g.OBJECT_PROTOTYPE).addNative("setApplicant", ID_setApplicant, 0).addNative("newPlan", ID_newPlan, 0);
}
