package gallalix.project.insurance.plan;

import java.util.ArrayList;
import java.util.List;

import gallalix.project.finance.Product;
import gallalix.project.insurance.product.Insurance;
import gallalix.project.insurance.product.rule.Rule;
import gallalix.tool.formula.Expression;
import gallalix.tool.formula.Factors;

/**
 * The products bought for one insured person. The plan's factors are its own values (setValue),
 * then the insured's AGE (from the birthday), GENDER, OCCUPATION (category) and any other name
 * the customer answers, such as OCCUPATION_CODE or SOCIAL_INS.
 */
public class Plan
{
	final InsuranceCustomer applicant, insured;
	final List<Commodity> commodities = new ArrayList<Commodity>();
	final Factors factors;

	public Plan(InsuranceCustomer applicant, final InsuranceCustomer insured)
	{
		this.applicant = applicant;
		this.insured = insured;
		factors = new Factors(null)
		{
			protected Object value(String name)
			{
				Object v = values.get(name);
				if (v != null || insured == null)
					return v;
				if ("AGE".equals(name))
					return Time.getAge(insured.getBirthday());
				if ("GENDER".equals(name))
					return Integer.valueOf(insured.getGenderCode());
				if ("OCCUPATION".equals(name))
					return Integer.valueOf(insured.getOccupationCategory((String) insured.get("OCCUPATION_CODE")));
				return insured.get(name);
			}
		};
	}

	/** Buys a main insurance; null for a rider. */
	public Commodity newCommodity(Product product)
	{
		if (!(product instanceof Insurance) || !((Insurance) product).isMain())
			return null;
		return add(new Commodity(this, null, (Insurance) product));
	}

	/**
	 * Buys a rider with master; null when it is a main insurance, not among the master's riders
	 * or already bought with it.
	 */
	public Commodity newCommodity(Commodity master, Product rider)
	{
		if (!(rider instanceof Insurance) || ((Insurance) rider).isMain() || !master.product.getRiderList().contains(rider.getId())
				|| master.getRider(rider.getId()) != null)
			return null;
		Commodity c = new Commodity(this, master, (Insurance) rider);
		master.riders.add(c);
		return add(c);
	}

	Commodity add(Commodity c)
	{
		commodities.add(c);
		return c;
	}

	public int size()
	{
		return commodities.size();
	}

	/** The i-th commodity in buying order, or null. */
	public Commodity getCommodity(int i)
	{
		return i >= 0 && i < commodities.size() ? commodities.get(i) : null;
	}

	/** The rules the commodities break. */
	public List<Rule> check()
	{
		List<Rule> list = new ArrayList<Rule>();
		for (Commodity c : commodities)
			list.addAll(c.check());
		return list;
	}

	/** The tables of that name of every commodity, in buying order. */
	public List<Object> filtrate(String name)
	{
		List<Object> list = new ArrayList<Object>();
		for (Commodity c : commodities)
			list.addAll(c.filtrate(name));
		return list;
	}

	/** As filtrate, each table followed by its notes. */
	public List<Object> format(String name)
	{
		List<Object> list = new ArrayList<Object>();
		for (Commodity c : commodities)
			list.addAll(c.format(name));
		return list;
	}

	/** Sets a plan factor (a number when the text reads as one) for all commodities. */
	public void setValue(String key, String value)
	{
		factors.set(key, Expression.value(value));
		clear();
	}

	/** The insured's values the cached premiums and amounts were worked out for. */
	String seen;

	/** Drops the cached premiums and amounts when the insured's values changed since. */
	void refresh()
	{
		if (insured == null)
			return;
		String code = (String) insured.get("OCCUPATION_CODE");
		String now = insured.getBirthday() + "," + insured.getGenderCode() + "," + code + ","
				+ insured.getOccupationCategory(code) + "," + insured.get("SOCIAL_INS");
		if (!now.equals(seen))
			clear();
		seen = now;
	}

	/** Drops the worked-out premiums and amounts after an input changed. */
	void clear()
	{
		for (Commodity c : commodities)
			c.clear();
	}
}
