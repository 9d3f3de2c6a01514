/*
 * Adapts a Commodity to script: evalNative sends each native id to the Commodity in mCommodity and
 * wraps returned domain objects in the matching DHS_Yg adapter (Insurance, Input, Table,
 * TableText, Rule or a rider Commodity) before passing them to p. List results are gathered into a
 * fresh b_2, and getFactor copies a map into a b_2 through addVar. mCommodity must be assigned
 * after construction; until then every id, including unknown ones, returns without touching p.
 */
package com.calvolia.adapter.dhs.Yg;

import com.google.a.b.b_2;
import com.google.a.b.g;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import gallalix.project.insurance.plan.Commodity;
import gallalix.project.insurance.plan.Input;
import gallalix.project.insurance.plan.filter.table.Table;
import gallalix.project.insurance.product.Insurance;
import gallalix.project.insurance.product.attachment.table.TableText;
import gallalix.project.insurance.product.rule.Rule;

/**
 * DHS_YgCommodity，与Commodity相对应
 *
 */
public class DHS_YgCommodity extends g
{
	/**
	 * The ids registered here must equal the ID_ constants the switch matches; setRank's 690013
	 * sits out of numeric order, which is harmless because matching is by value.
	 */
	public static final g _PROTOTYPE = new g(g.OBJECT_PROTOTYPE)
	.addNative("getProduct", 690001, 0)
	.addNative("setInput", 690002, 2)
	.addNative("setAmount", 690003, 1)
	.addNative("getAmount", 690004, 0)
	.addNative("setQuantity", 690005, 1)
	.addNative("getQuantity", 690006, 0)
	.addNative("setPremium", 690007, 1)
	.addNative("getPremium", 690008, 0)
	.addNative("getRank", 690009, 0)
	.addNative("setRank", 690013, 1)             //设置费率选项
	.addNative("setPay", 690010, 1)              //设置缴费选项
	.addNative("setInsure", 690011, 1)           //设置保险期间选项
	.addNative("setValue", 690012, 2)            //自定义保险期间和缴费期间
	.addNative("filtrate", 690014, 1)            //根据 name 获取table
	.addNative("check", 690015, 1)            //验证合法性
	.addNative("format", 690016, 1)            //根据 name 获取表格和文本
	.addNative("getRider", 690017, 1)
	.addNative("getFactor", 690018, 1);

	public final static int ID_INIT_IDCommodity = 690000;
	public final static int ID_getProduct = 690001;
	public final static int ID_setInput = 690002;
	public final static int ID_setAmount = 690003;
	public final static int ID_getAmount = 690004;
	public final static int ID_setQuantity = 690005;
	public final static int ID_getQuantity = 690006;
	public final static int ID_setPremium = 690007;
	public final static int ID_getPremium = 690008;
	public final static int ID_getRank = 690009;
	public final static int ID_setRank = 690013;
	public final static int ID_setPay = 690010;
	public final static int ID_setInsure = 690011;
	public final static int ID_setValue = 690012;
	public final static int ID_filtrate = 690014;
	public final static int ID_check = 690015;
	public final static int ID_format = 690016;
	public final static int ID_getRider = 690017;
	public final static int ID_getFactor = 690018;
	
	/**
	 * 设置原型,注册Method.
	 */
	public DHS_YgCommodity()
	{
		super(_PROTOTYPE);
	}

	/**
	 * Set by whoever creates the wrapper, including getRider below for rider commodities; the
	 * guard at the top of evalNative ignores every id while it is null.
	 */
	public Commodity mCommodity = null;

	@Override
	public void evalNative(final int id, final b_2 p, final int start, final int size)
	{
		boolean s;
		//未绑定Commodity时不处理任何调用
		if(null == mCommodity){
			return;
		}
		switch (id)
		{
			// A missing product still passes null to p rather than skipping it, so script sees
			// null.
			case ID_getProduct:
				Insurance insurance = mCommodity.getProduct();
				DHS_YgInsurance p4 = null;
				if(null != insurance){
					p4 = new DHS_YgInsurance();
					p4.mInsurance = insurance;
				}
				p.a(start,p4);
				break;
			case ID_setInput:
				s = false;
				String nameStr = p.f(start + 2);
				Object optionObj = p.e(start + 3);
				// Either argument null gives false. A non-null second argument that is neither a
				// DHS_YgOption nor a String, for example a number, leaves the Commodity untouched
				// yet still reports true.
				if(null != nameStr && null != optionObj){
					if(optionObj instanceof DHS_YgOption){
						DHS_YgOption option = (DHS_YgOption)optionObj;
						mCommodity.setInput(nameStr,option.mOption);
					}else if(optionObj instanceof String){
						String resultString = (String)optionObj;
						mCommodity.setInput(nameStr,resultString);
					}
					s = true;
				}
				
				p.a(start, Boolean.valueOf(s));
				break;
			case ID_setAmount:
				// The number at start+2 goes straight to setAmount with no range check, and the
				// call reports true whatever value was given.
				double amount = p.d(start + 2);
				mCommodity.setAmount(amount);
				p.a(start, Boolean.valueOf(true));
				break;
			case ID_getAmount:
				double amountNow = mCommodity.getAmount();
				p.a(start, Double.valueOf(amountNow));
				break;
			case ID_setQuantity:
				s = true;
				if(null != mCommodity){
					double quantity = p.d(start + 2);
					mCommodity.setQuantity(quantity);
				}else{
					s = false;
				}
				p.a(start, Boolean.valueOf(s));
				break;
			case ID_getQuantity:
				double quantityNow = mCommodity.getQuantity();
				p.a(start, Double.valueOf(quantityNow));
				break;
			case ID_setPremium:
				double premium = p.d(start + 2);
				mCommodity.setPremium(premium);
				p.a(start, Boolean.valueOf(true));
				break;
			case ID_getPremium:
				double premiumNow = mCommodity.getPremium();
				p.a(start, Double.valueOf(premiumNow));
				break;
			case ID_getRank:
				// A rank Input is wrapped in DHS_YgInput so script can call getDesc on it; no rank
				// gives null.
				Input rankInput = mCommodity.getRank();
				DHS_YgInput p7 = null;
				if(null != rankInput){
					p7 = new DHS_YgInput();
					p7.mInput = rankInput;
				}
				p.a(start,p7);
				break;
			case ID_setRank:
				// Only a DHS_YgOption changes the rank; anything else is ignored. Either way the
				// result is the amount read after setRank has run, so it reflects any change
				// setRank makes.
				Object optionObj1 = p.e(start + 2);
				if(null != optionObj1 && optionObj1 instanceof DHS_YgOption){
					DHS_YgOption option = (DHS_YgOption)optionObj1;
					mCommodity.setRank(option.mOption);
				}
				p.a(start, Boolean.valueOf(false));
				//返回值随后被当前保额覆盖
				p.a(start, Double.valueOf(mCommodity.getAmount()));
				break;
			case ID_setPay:
				Object optionObj3 = p.e(start + 2);
				boolean result = false; 
				// setPay and setInsure share this shape: true only when a DHS_YgOption was passed
				// and its Option handed on.
				if(null != optionObj3 && optionObj3 instanceof DHS_YgOption){
					DHS_YgOption option = (DHS_YgOption)optionObj3;
					mCommodity.setPay(option.mOption);
					result = true;
				}
				p.a(start, Boolean.valueOf(result));
				break;
			case ID_setInsure:
				Object optionObj4 = p.e(start + 2);
				boolean result1 = false; 
				if(null != optionObj4 && optionObj4 instanceof DHS_YgOption){
					DHS_YgOption option = (DHS_YgOption)optionObj4;
					mCommodity.setInsure(option.mOption);
					result1 = true;
				}
				p.a(start, Boolean.valueOf(result1));
				break;
			case ID_setValue:
				boolean result2 = false;
				String firstStr = p.f(start + 2);
				String secondStr = p.f(start + 3);
				if(null != firstStr && null != secondStr){
					// The second argument is a comma-separated list of integers. With "year"
					// (case-insensitive) and "10,20" only values[0] = 10 is passed, boxed as
					// Integer; any other name such as "age" passes the whole array {10,20}. A
					// piece like " 20" or an empty string makes parseInt throw
					// NumberFormatException out of evalNative.
					String[] divide = secondStr.split(",");
					int[] values = new int[divide.length];
					for (int j = 0; j < values.length; j++)
					 {
						values[j] = Integer.parseInt(divide[j]);
					}
					if(firstStr.equalsIgnoreCase("year")){
						mCommodity.setValue(firstStr,new Integer(values[0]));
					}else{
						mCommodity.setValue(firstStr,values);
					}
					
					result2 = true;
				}
				p.a(start, Boolean.valueOf(result2));
				break;
			case ID_filtrate:
				// The result is always a fresh b_2, left empty when the key is null or no tables
				// come back; null entries are skipped, so the result has no gaps.
				b_2 p9 = new b_2();
				String keyString = p.f(start + 2);
				if(null != keyString){
					List listTable = (List)mCommodity.filtrate(keyString);
					Table table;
					if(!listTable.isEmpty()){
						for(int k = 0 ; k < listTable.size() ; k ++){
							// Each element must be a Table or this cast throws ClassCastException.
							table = (gallalix.project.insurance.plan.filter.table.Table)listTable.get(k);
							if(null != table){
								DHS_YgTable p11 = new DHS_YgTable();
								p11.mTable = table;
								p9.a(p9.a(), p11);
							}
						}
					}
				}
				p.a(start, p9);
				break;
			case ID_check:
				// Rules from check are wrapped in DHS_YgRule in list order; a null or empty list
				// gives an empty b_2, and null rules are skipped.
				b_2 p10 = new b_2();
				if(null != mCommodity){
					List rulesList = (List)mCommodity.check();
					Rule rule;
					if(null != rulesList && !rulesList.isEmpty()){
						for(int k = 0 ; k < rulesList.size() ; k ++){
							rule = (Rule)rulesList.get(k);
							if(null != rule){
								DHS_YgRule p12 = new DHS_YgRule();
								p12.mRule = rule;
								p10.a(p10.a(), p12);
							}
						}
					}
				}
				p.a(start, p10);
				break;
			case ID_format:
				b_2 p11 = new b_2();
				if(null != mCommodity){
					String formatKey = p.f(start + 2);
					if(null != formatKey){
						// The list may mix Tables and TableTexts, each wrapped in its own adapter;
						// elements of other types are dropped, and a non-List result gives an
						// empty b_2.
						Object formatObj = mCommodity.format(formatKey);
						if(null != formatObj && formatObj instanceof List){
							List listNow = (List) formatObj;
							if(null != listNow && !listNow.isEmpty()){
								for(int k = 0 ; k < listNow.size() ; k ++){
									Object objNow = listNow.get(k);
									if(null != objNow){
										if(objNow instanceof Table){
											DHS_YgTable p12 = new DHS_YgTable();
											p12.mTable = (Table) objNow;
											p11.a(p11.a(), p12);
										}else if(objNow instanceof TableText){
											DHS_YgTableText textNow = new DHS_YgTableText();
											textNow.mTableText = (TableText) objNow;
											p11.a(p11.a(), textNow);
										}
									}
								}
							}
						}
					}
				}
				p.a(start, p11);
				break;
			case ID_getRider:
				DHS_YgCommodity p12 = null;
				if(null != mCommodity){
					// The key goes to getRider even when null; a found rider gets its own
					// DHS_YgCommodity, so calls on it run through this same switch.
					String riderKey = p.f(start + 2);
					Commodity riderCommodity = mCommodity.getRider(riderKey);
					if(null != riderCommodity){
						p12 = new DHS_YgCommodity();
						p12.mCommodity = riderCommodity;
					}
				}
				
				p.a(start,p12);
				break;
			case ID_getFactor:
				b_2 p13 = new b_2();
				if(null != mCommodity){
					String keyStringFactor = p.f(start + 2);
					// Only a Map result is copied, each key/value pair going to addVar with the
					// value unwrapped; any other result leaves p13 as created.
					Object factorObj = mCommodity.getFactor(keyStringFactor);
					if(null != factorObj && factorObj instanceof Map){
						Map factorMap = (Map) factorObj;
						Set set = factorMap.keySet();  
					    Iterator it = set.iterator();  
					    while(it.hasNext()) { 
					    	// Keys must be Strings or the cast throws ClassCastException.
					    	String keyNow = (String)it.next();
					    	Object valueNow = factorMap.get(keyNow);
					    	p13.addVar(keyNow, valueNow);
					    }  
					}
				}
				p.a(start,p13);
				break;
			default:
				// Unknown ids fall back to the superclass, reached only when mCommodity is set.
				super.evalNative(id, p, start, size);
		}
	}

	@Override
	public String toString()
	{
		return "[object DHS_YgCommodity]";
	}
}
