package gallalix.project.insurance.plan;

import java.util.Map;

/**
 * A value given to a commodity under a name: a chosen option or a text, and the factors it set.
 */
public class Input
{
	final String desc;
	final Map<String, ?> factors;

	Input(String desc, Map<String, ?> factors)
	{
		this.desc = desc;
		this.factors = factors;
	}

	/** The option's label, or the text given. */
	public String getDesc()
	{
		return desc;
	}
}
