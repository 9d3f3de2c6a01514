package gallalix.project.insurance.product;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import gallalix.project.finance.Corporation;
import gallalix.project.finance.Product;

/**
 * An insurer and its catalogue: main insurances and riders in file order.
 */
public class InsuranceCompany implements Corporation
{
	final String id, name;
	final Map<String, Insurance> products = new LinkedHashMap<String, Insurance>();

	InsuranceCompany(String id, String name)
	{
		this.id = id;
		this.name = name;
	}

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public List<Insurance> getProductList()
	{
		return new ArrayList<Insurance>(products.values());
	}

	/** The product with this id, or null. */
	public Product getProduct(String id)
	{
		return products.get(id);
	}
}
