package gallalix.project.insurance.product;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import gallalix.project.finance.Corporation;
import gallalix.project.finance.Product;
import gallalix.project.insurance.plan.filter.table.Table;
import gallalix.project.insurance.product.rule.Rule;
import gallalix.tool.formula.Formula;

/**
 * One product of a catalogue, a main insurance or a rider, as InsuranceMgr reads it.
 */
public class Insurance implements Product
{
	final InsuranceCompany company;
	final String id, code, name, abbrName;
	final boolean main;
	final int currency;
	final List<String> riders;
	final List<String> optionTypes = new ArrayList<String>();
	final Map<String, List<Option>> options = new HashMap<String, List<Option>>();
	Purchase purchase = new Purchase(Purchase.AMOUNT, Purchase.AMOUNT);

	/** The premium for the other values; null when the buyer always gives it. */
	public Formula premium;

	/** The amount (sum assured) for the other values; null when the buyer always gives it. */
	public Formula amount;

	/** Rate tables by upper-case name, each a map from key "a,b,..." to rate. */
	public final Map<String, Object> rates = new HashMap<String, Object>();

	public final List<Rule> rules = new ArrayList<Rule>();

	public final List<Table.Template> tables = new ArrayList<Table.Template>();

	Insurance(InsuranceCompany company, String id, String code, String name, String abbrName, boolean main, int currency, List<String> riders)
	{
		this.company = company;
		this.id = id;
		this.code = code;
		this.name = name;
		this.abbrName = abbrName;
		this.main = main;
		this.currency = currency;
		this.riders = riders;
	}

	public String getId()
	{
		return id;
	}

	public int getCategory()
	{
		return PRODUCT;
	}

	public int getType()
	{
		return LIFEINS;
	}

	public int getCurrency()
	{
		return currency;
	}

	public Corporation getCorporation()
	{
		return company;
	}

	public String getCode()
	{
		return code;
	}

	public String getName()
	{
		return name;
	}

	public boolean isMain()
	{
		return main;
	}

	public String getAbbrName()
	{
		return abbrName;
	}

	/** Ids of the riders that may be bought with this product. */
	public List<String> getRiderList()
	{
		return riders;
	}

	/** The option groups in catalogue order, such as "pay", "insure", "rank". */
	public List<String> getOptionType()
	{
		return optionTypes;
	}

	/** The choices of one option group; empty for a group the product lacks. */
	public List<Option> getOptionList(String type)
	{
		List<Option> list = options.get(type);
		return list != null ? list : Collections.<Option>emptyList();
	}

	public Purchase getPurchase()
	{
		return purchase;
	}
}
