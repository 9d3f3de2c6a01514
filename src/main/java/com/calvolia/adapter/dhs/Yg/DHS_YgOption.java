/*
 * Wraps an Option so script can read getShow; DHS_YgInsurance.getOptionList creates these, and
 * DHS_YgCommodity's setInput, setRank, setPay and setInsure read mOption back out.
 */
package com.calvolia.adapter.dhs.Yg;

import com.google.a.b.b_2;
import com.google.a.b.g;

import gallalix.project.insurance.product.Option;

/**
 * DHS_YgOption，与Option相对应
 *
 */
public class DHS_YgOption extends g
{
	public static final g _PROTOTYPE = new g(g.OBJECT_PROTOTYPE)
			.addNative("getShow", 730001, 0);
	
	public final static int ID_INIT_YgOption = 730000;
	public final static int ID_getShow = 730001;
	
	public DHS_YgOption()
	{
		super(_PROTOTYPE);
	}

	/**
	 * DHS_YgCommodity passes this field on as it is, so a null here reaches the Commodity setters
	 * as a null Option; getShow then yields null.
	 */
	public Option mOption;

	@Override
	public void evalNative(final int id, final b_2 p, final int start, final int size)
	{
		switch (id)
		{
			case ID_getShow:
				p.a(start, mOption != null ? mOption.getShow() : null);
				break;
				
			default:
				super.evalNative(id, p, start, size);
		}
	}
	
	@Override
	public String toString()
	{
		return "[object DHS_YgOption]";
	}
}
