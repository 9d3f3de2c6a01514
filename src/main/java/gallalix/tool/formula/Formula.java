package gallalix.tool.formula;

/**
 * A value worked out from named factors: a product's premium, amount, rule test or table cell.
 */
public interface Formula
{
	/**
	 * The value (Double, Boolean or String) for these factors, or null when a factor it needs is
	 * missing.
	 */
	Object run(Factors f);
}
