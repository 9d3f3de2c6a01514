package gallalix.project.insurance.product;

import java.util.Map;

import gallalix.tool.formula.Formula;

/**
 * One choice of an option group (payment term, cover term, rank...): its label and the factors
 * it sets when chosen.
 */
public class Option
{
	final String show;

	/** Factor name to formula, set on the commodity that chooses this option. */
	public final Map<String, Formula> factors;

	Option(String show, Map<String, Formula> factors)
	{
		this.show = show;
		this.factors = factors;
	}

	public String getShow()
	{
		return show;
	}
}
