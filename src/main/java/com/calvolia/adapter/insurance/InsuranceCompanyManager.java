package com.calvolia.adapter.insurance;

import com.calvolia.adapter.dhs.Yg.DHS_YgInsurance;
import com.calvolia.adapter.dhs.Yg.DHS_YgProduct;

import java.util.ArrayList;
import java.util.List;

import gallalix.project.finance.Product;
import gallalix.project.insurance.product.Insurance;
import gallalix.project.insurance.product.InsuranceCompany;
import gallalix.project.insurance.product.InsuranceMgr;

public class InsuranceCompanyManager
{
	public static InsuranceCompany company;
	
	/**
	 * Splits at the last '/': "conf/prod/a.xml" gives directory "conf/prod/" and file "a.xml".
	 * With no '/', i is 0, so the directory is empty and the whole path is the file name. The
	 * static company is set here and shared with all instances; a null path leaves it as it was.
	 */
	public static InsuranceCompany loadCompany(String path)
	{
		if (path!=null)
		{
			int i = path.lastIndexOf('/') + 1;
			InsuranceMgr mgr = InsuranceMgr.managerOf(path.substring(0, i), path.substring(i));
            company = (InsuranceCompany) mgr.load().get("yg-life");
            return company;
		}

		return null;
	}

	public List<DHS_YgInsurance> listProducts()
	{
		// Needs a prior successful loadCompany, since company is read here without a null check.
		List<Insurance> mappedProducts = company.getProductList();
		List<DHS_YgInsurance> productList = new ArrayList<DHS_YgInsurance>();
        for (Insurance insurance : mappedProducts)
        {
            DHS_YgInsurance adapter = new DHS_YgInsurance();
            System.out.println("<" + insurance.getId() + "> " + (insurance.isMain() ? "<主>" : "<附>") + " " + insurance.getName());
            adapter.mInsurance = insurance;
            productList.add(adapter);
        }
        return productList;
	}

	public DHS_YgProduct findProduct(String id)
	{
		// Returns null for a null id, before any company is loaded, or for an unknown id.
		if(id == null || company == null)
		{
			return null;
		}
		Product product =  company.getProduct(id);
		if(product != null)
		{
			DHS_YgProduct dhs_product = new DHS_YgProduct();
			dhs_product.mProduct = product;
			return dhs_product;
		}
		else
		{
			return null;
		}
	}
	
	
	
}
