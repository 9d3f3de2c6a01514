package com.calvolia.adapter.insurance;

import java.util.Date;

import gallalix.project.insurance.plan.InsuranceCustomer;
import gallalix.project.insurance.plan.Time;

public class InsuranceCustomerAdapter implements InsuranceCustomer
{
	/**
	 * Shared by all instances, and only the (birthday, gender) constructor draws from it, so ids
	 * run "1", "2", "3" in construction order. Instances built any other way keep "10001" until
	 * setId is called.
	 */
	static int nextId = 1;
	
	String occupationCode = "0010001";
	int socialInsurance = 1;
	int occupationCategory = 1;
	
	int index;
	String customerId = "10001"; 
	int genderCode = 1;
	Date birthday;

	public InsuranceCustomerAdapter()
	{
		index = this.index;
	}
	
	public InsuranceCustomerAdapter(int index)
	{
		this.index = index;
	}
	
	public InsuranceCustomerAdapter(String birthday, int gender)
	{
		this.customerId = nextId + "";
		nextId ++;
		this.genderCode = gender;
		this.birthday = Time.getDate(birthday);
	}
	
	public void setOccupation(String code, int socialInsurance)
	{
		this.occupationCode = code;
		this.socialInsurance = socialInsurance;
	}

	@Override
	public Object get(String key) 
	{
		// Only these two keys are answered; any other key, including null, yields null.
		if ("OCCUPATION_CODE".equals(key))
			return occupationCode;
		
		if ("SOCIAL_INS".equals(key))
			return new Integer(socialInsurance);
		
		return null;
	}
	
	public void setId(String id)
	{
		this.customerId = id;
	}
	
	@Override
	public String getId() 
	{
		return customerId;
	}
	
	public void setBirthday(String birthday)
	{
		this.birthday = Time.getDate(birthday);
	}

	@Override
	public Date getBirthday() 
	{
		return birthday;
	}
	
	public void setGenderCode(int gender)
	{
		this.genderCode = gender;
	}

	@Override
	public int getGenderCode() 
	{
		return genderCode;
	}

	@Override
	public int getOccupationCategory(String occupationCode)
	{
		return occupationCategory; 
	}
	
	public void setOccupationCategory(int occupationCategory)
	{
		this.occupationCategory = occupationCategory; 
	}
}
