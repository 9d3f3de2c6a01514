package gallalix.tool.formula;

import java.util.HashMap;
import java.util.Map;

/**
 * The named values a formula reads (names in any letter case). A value is a number, a text, a
 * Formula (run for the Factors that asked) or a rate table (a Map from the key "a,b,..." to the
 * rate). A name this level does not hold is looked up in the parent.
 */
public class Factors
{
	protected final Factors parent;

	protected final Map<String, Object> values = new HashMap<String, Object>();

	public Factors(Factors parent)
	{
		this.parent = parent;
	}

	public Object get(String name)
	{
		name = name.toUpperCase();
		for (Factors f = this; f != null; f = f.parent)
		{
			Object v = f.value(name);
			if (v != null)
				return v instanceof Formula ? ((Formula) v).run(this) : v;
		}
		return null;
	}

	/**
	 * The value this level gives an upper-case name, without asking the parent; subclasses work
	 * some names out here.
	 */
	protected Object value(String name)
	{
		return values.get(name);
	}

	/**
	 * The value set at this level alone (a Formula run), or null.
	 */
	public Object local(String name)
	{
		Object v = values.get(name.toUpperCase());
		return v instanceof Formula ? ((Formula) v).run(this) : v;
	}

	/**
	 * Sets a value at this level; null removes it, so the parent's shows again.
	 */
	public void set(String name, Object value)
	{
		if (value == null)
			values.remove(name.toUpperCase());
		else
			values.put(name.toUpperCase(), value);
	}
}
