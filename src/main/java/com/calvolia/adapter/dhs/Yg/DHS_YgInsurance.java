/*
 * Exposes an Insurance product to script: evalNative maps each id to an Insurance getter, wrapping
 * a Purchase in DHS_YgPurchase and each Option in DHS_YgOption, and gathering lists into a fresh
 * b_2. DHS_YgCommodity.getProduct creates these wrappers and sets mInsurance. While it is null,
 * every listed id does nothing and unknown ids still go to the superclass.
 */
package com.calvolia.adapter.dhs.Yg;

import com.google.a.b.b_2;
import com.google.a.b.g;

import java.util.List;

import gallalix.project.insurance.product.Insurance;
import gallalix.project.insurance.product.Option;
import gallalix.project.insurance.product.Purchase;

/**
 * function Insurance(), 与Insurance相对应
 *
 */
public class DHS_YgInsurance extends g
{
	public static final g _PROTOTYPE = new g(g.OBJECT_PROTOTYPE)
			.addNative("getID", 670001, 0)
			.addNative("isMain", 670002, 0)
			.addNative("getName", 670003, 0)
			.addNative("getOptionType", 670004, 0) 
			.addNative("getPurchase", 670005, 0)
			.addNative("getOptionList", 670006, 1) 
			.addNative("getAbbrName", 670007, 0)
			.addNative("getRiderList", 670008, 0)
			.addNative("getCode", 670009, 0);
	
	
	public final static int ID_INIT_IDInsurance = 670000;
	public final static int ID_getID = 670001;
	public final static int ID_isMain = 670002;
	public final static int ID_getName = 670003;
	public final static int ID_getOptionType = 670004;
	public final static int ID_getPurchase = 670005;
	public final static int ID_getOptionList = 670006;
	public final static int ID_getAbbrName = 670007;
	public final static int ID_getRiderList = 670008;
	public final static int ID_getCode = 670009;
	
	public DHS_YgInsurance()
	{
		super(_PROTOTYPE);
	}

	public Insurance mInsurance;

	@Override
	public void evalNative(final int id, final b_2 p, final int start, final int size)
	{
		int i;
		switch (id)
		{
			case ID_getID:
				if(null != mInsurance)
					p.a(start,mInsurance.getId());
				break;
			case ID_isMain:
				if(null != mInsurance)
					p.a(start,Boolean.valueOf(mInsurance.isMain()));
				break;
			case ID_getName:
				if(null != mInsurance)
					p.a(start,mInsurance.getName());
				break;
			case ID_getCode:
				if(null != mInsurance)
					p.a(start,mInsurance.getCode());
				break;
			case ID_getOptionType:
				if(null != mInsurance)
				{
					// Option types are passed on as the raw list elements, without adapters,
					// unlike getOptionList below.
					List insuranceType = mInsurance.getOptionType();
					b_2 p2 = new b_2();
					for (i = 0; i < insuranceType.size(); i++)
					{
						p2.a(p2.a(), insuranceType.get(i));
					}
					p.a(start, p2);
				}
				break;
			case ID_getPurchase:
				if(null != mInsurance)
				{
					Purchase purchase = mInsurance.getPurchase();
					// A missing Purchase passes null to p, so script can tell it apart from an
					// absent product.
					DHS_YgPurchase p3 = null;
					if(null != purchase){
						p3 = new DHS_YgPurchase();
						p3.mPurchase = purchase;
					}
					p.a(start,p3);
				}
				break;
			case ID_getOptionList:
				if(null != mInsurance)
				{
					// The name at start+2 selects which option list to read; a null name gives an
					// empty b_2. Every element is cast to Option, throwing ClassCastException
					// otherwise, and wrapped in a DHS_YgOption, the type DHS_YgCommodity's option
					// setters accept.
					String optionNow = p.f(start + 2);
					b_2 p5 = new b_2();
					if(null != optionNow)
					{
						List optionList = mInsurance.getOptionList(optionNow);
						for(int j = 0 ; j < optionList.size() ; j ++)
						{
							DHS_YgOption op = new DHS_YgOption();
							op.mOption = (Option) optionList.get(j);
							p5.a(p5.a(), op);
						}
					}
					p.a(start, p5);
				}
				break;
			case ID_getAbbrName:
				if(null != mInsurance){
					p.a(start, mInsurance.getAbbrName());
				}
				break;
			case ID_getRiderList:
				if(null != mInsurance){
					b_2 riderStr = new b_2();
					if(null != riderStr){
						// Rider entries are returned as plain strings; each must be a String or
						// the cast throws, and a null list gives an empty b_2.
						List listStr = mInsurance.getRiderList();
						if(null != listStr){
							for(int m = 0 ; m < listStr.size() ; m ++){
								String riderNow = (String) listStr.get(m);
								riderStr.a(riderStr.a(), riderNow); 
							}
						}
						p.a(start, riderStr);
					}
				}
				break;
			default:
				super.evalNative(id, p, start, size);
		}
	}

	@Override
	public String toString()
	{
		return "[object DHS_YgInsurance]";
	}
}
