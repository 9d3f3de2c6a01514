package gallalix.project.insurance.product.rule;

import gallalix.tool.formula.Expression;
import gallalix.tool.formula.Factors;
import gallalix.tool.formula.Formula;

/**
 * A product rule: a test that must hold, and the level and text reported when it does not.
 */
public class Rule
{
	final int level;
	final String desc;
	final Formula test;

	public Rule(int level, String desc, Formula test)
	{
		this.level = level;
		this.desc = desc;
		this.test = test;
	}

	public int getLevel()
	{
		return level;
	}

	public String getDesc()
	{
		return desc;
	}

	/**
	 * True when the test gives false (or 0); a test that cannot be worked out for want of a factor
	 * breaks nothing.
	 */
	public boolean isBroken(Factors f)
	{
		Object v = test.run(f);
		return v != null && !Expression.isTrue(v);
	}
}
