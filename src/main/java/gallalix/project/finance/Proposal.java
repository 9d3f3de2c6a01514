package gallalix.project.finance;

import java.util.ArrayList;
import java.util.List;

import gallalix.project.insurance.plan.InsuranceCustomer;
import gallalix.project.insurance.plan.Plan;

/**
 * A proposal: one applicant and a plan for each insured person.
 */
public class Proposal
{
	InsuranceCustomer applicant;

	final List<Plan> plans = new ArrayList<Plan>();

	public void setApplicant(InsuranceCustomer applicant)
	{
		this.applicant = applicant;
	}

	/**
	 * A new, empty plan for this insured person under the current applicant.
	 */
	public Plan newPlan(InsuranceCustomer insured)
	{
		Plan plan = new Plan(applicant, insured);
		plans.add(plan);
		return plan;
	}
}
