package gallalix.project.insurance.plan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import gallalix.project.insurance.plan.filter.table.Table;
import gallalix.project.insurance.product.Insurance;
import gallalix.project.insurance.product.Option;
import gallalix.project.insurance.product.Purchase;
import gallalix.project.insurance.product.rule.Rule;
import gallalix.tool.formula.Expression;
import gallalix.tool.formula.Factors;
import gallalix.tool.formula.Formula;

/**
 * One product bought in a plan, with its inputs. Its factors are AMOUNT, PREMIUM and QUANTITY,
 * those its options and values set, the product's rate tables, MASTER_name for a rider's master,
 * then (for a name it lacks) its master's factors or the plan's. The purchase mode decides which
 * of amount and premium the product's formulas work out from the other.
 */
public class Commodity
{
	final Plan plan;
	final Commodity master;
	final Insurance product;
	final List<Commodity> riders = new ArrayList<Commodity>();
	final Map<String, Input> inputs = new LinkedHashMap<String, Input>();
	final CachedFormula premium, amount;
	final Factors factors;

	Commodity(Plan plan, final Commodity master, Insurance product)
	{
		this.plan = plan;
		this.master = master;
		this.product = product;
		premium = product.premium == null ? null : new CachedFormula(product.premium);
		amount = product.amount == null ? null : new CachedFormula(product.amount);
		factors = new Factors(master != null ? master.factors : plan.factors)
		{
			protected Object value(String name)
			{
				if ("AMOUNT".equals(name))
					return Double.valueOf(getAmount());
				if ("PREMIUM".equals(name))
					return Double.valueOf(getPremium());
				if (name.startsWith("MASTER_") && master != null)
					return master.factors.get(name.substring(7));
				return values.get(name);
			}
		};
		for (Map.Entry<String, Object> e : product.rates.entrySet())
			factors.set(e.getKey(), e.getValue());
	}

	public Insurance getProduct()
	{
		return product;
	}

	/** Is the value worked out by the formula f rather than given, in this purchase mode. */
	boolean computes(Formula f, int given)
	{
		int mode = product.getPurchase().getPurchaseMode();
		return f != null && mode != given && mode != Purchase.PREMIUM_AND_AMOUNT;
	}

	double number(Object v)
	{
		return v == null ? 0 : Expression.number(v);
	}

	/** The sum assured: given, or from the amount formula; 0 when unknown. */
	public double getAmount()
	{
		plan.refresh();
		return number(computes(amount, Purchase.AMOUNT) ? amount.run(factors) : factors.local("AMOUNT"));
	}

	public void setAmount(double value)
	{
		set("AMOUNT", Double.valueOf(value));
	}

	/** The premium: given, or from the premium formula; 0 when unknown. */
	public double getPremium()
	{
		plan.refresh();
		return number(computes(premium, Purchase.PREMIUM) ? premium.run(factors) : factors.local("PREMIUM"));
	}

	public void setPremium(double value)
	{
		set("PREMIUM", Double.valueOf(value));
	}

	public double getQuantity()
	{
		return number(factors.local("QUANTITY"));
	}

	public void setQuantity(double value)
	{
		set("QUANTITY", Double.valueOf(value));
	}

	void set(String name, Object value)
	{
		factors.set(name, value);
		plan.clear();
	}

	/** Chooses an option under a name: the factors of the option chosen before go. */
	public void setInput(String name, Option option)
	{
		input(name, new Input(option.getShow(), option.factors));
	}

	/** Gives a text (a number when it reads as one) as the factor of that name. */
	public void setInput(String name, String value)
	{
		input(name, new Input(value, Collections.singletonMap(name.toUpperCase(), Expression.value(value))));
	}

	void input(String name, Input in)
	{
		Input old = inputs.put(name.toUpperCase(), in);
		if (old != null)
			for (String k : old.factors.keySet())
				factors.set(k, null);
		for (Map.Entry<String, ?> e : in.factors.entrySet())
			factors.set(e.getKey(), e.getValue());
		plan.clear();
	}

	public void setPay(Option option)
	{
		setInput("pay", option);
	}

	public void setInsure(Option option)
	{
		setInput("insure", option);
	}

	public void setRank(Option option)
	{
		setInput("rank", option);
	}

	public Input getRank()
	{
		return inputs.get("RANK");
	}

	/**
	 * Sets factor name to a number (an Integer), or to the first of an int[] with name_2, name_3...
	 * to the others: a term of the buyer's own instead of an option's.
	 */
	public void setValue(String name, Object value)
	{
		int[] v = value instanceof int[] ? (int[]) value : new int[] {((Integer) value).intValue()};
		for (int k = 0; k < v.length; k++)
			factors.set(k == 0 ? name : name + "_" + (k + 1), Double.valueOf(v[k]));
		plan.clear();
	}

	/** The values of the factors that the input of that name set, by factor name. */
	public Object getFactor(String name)
	{
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		Input in = inputs.get(name.toUpperCase());
		if (in != null)
			for (String k : in.factors.keySet())
				map.put(k, factors.get(k));
		return map;
	}

	/** The product's rules this commodity breaks. */
	public List<Rule> check()
	{
		List<Rule> broken = new ArrayList<Rule>();
		for (Rule rule : product.rules)
			if (rule.isBroken(factors))
				broken.add(rule);
		return broken;
	}

	/** The product's tables of that name, worked out for this commodity. */
	public List<Object> filtrate(String name)
	{
		return tables(name, false);
	}

	/** As filtrate, each table followed by its notes (TableText). */
	public List<Object> format(String name)
	{
		return tables(name, true);
	}

	List<Object> tables(String name, boolean notes)
	{
		List<Object> list = new ArrayList<Object>();
		for (Table.Template t : product.tables)
			if (t.name.equals(name))
			{
				list.add(t.build(factors));
				if (notes)
					list.addAll(t.notes);
			}
		return list;
	}

	/** The rider with this product id bought with this commodity, or null. */
	public Commodity getRider(String id)
	{
		for (Commodity c : riders)
			if (c.product.getId().equals(id))
				return c;
		return null;
	}

	void clear()
	{
		if (premium != null)
			premium.clearCache();
		if (amount != null)
			amount.clearCache();
	}
}
