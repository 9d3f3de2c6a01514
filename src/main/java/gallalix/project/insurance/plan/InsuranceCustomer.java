package gallalix.project.insurance.plan;

import java.util.Date;

/**
 * A person a plan reads: the insured's age, gender, occupation and any other named value.
 */
public interface InsuranceCustomer
{
	/** A named value, such as "OCCUPATION_CODE" or "SOCIAL_INS"; null when unknown. */
	Object get(String key);

	String getId();

	Date getBirthday();

	int getGenderCode();

	int getOccupationCategory(String occupationCode);
}
