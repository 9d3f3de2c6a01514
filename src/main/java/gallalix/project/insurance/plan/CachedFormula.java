/*
 * Wraps a Formula so its first non-null result is kept and returned by later runs, whatever
 * factors are passed, until clearCache empties it.
 */
package gallalix.project.insurance.plan;

import gallalix.tool.formula.Factors;
import gallalix.tool.formula.Formula;

public class CachedFormula implements Formula
{
	Formula formula;

    Object result = null;
	
	public CachedFormula(Formula f)
	{
		this.formula = f;
	}

    @Override
	public Object run(Factors f)
	{
	    // A null result counts as not cached, so the wrapped formula runs again on the next call.
	    if (result == null)
        {
            result = formula.run(f);
        }

	    return result;
	}

	public void clearCache()
    {
        result = null;
    }
}
