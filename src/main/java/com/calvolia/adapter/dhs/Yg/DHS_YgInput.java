/*
 * Lets script read an Input's description through one native id; DHS_YgCommodity.getRank builds
 * this wrapper and fills mInput.
 */
package com.calvolia.adapter.dhs.Yg;

import com.google.a.b.b_2;
import com.google.a.b.g;

import gallalix.project.insurance.plan.Input;

/**
 * DHS_YgInput，与Input相对应
 *
 */
public class DHS_YgInput extends g
{
	public static final g _PROTOTYPE = new g(g.OBJECT_PROTOTYPE)
			.addNative("getDesc", 740001, 0);                         
	
	public final static int ID_INIT_YgOption = 740000;
	public final static int ID_getDesc = 740001;
	
	public Input mInput;

	public DHS_YgInput()
	{
		super(_PROTOTYPE);
	}

	@Override
	public void evalNative(final int id, final b_2 p, final int start, final int size)
	{
		switch (id)
		{
			case ID_getDesc:
				// A null mInput still passes null to p rather than skipping it.
				p.a(start, mInput != null ? mInput.getDesc() : null);
				break;
			
			default:
				super.evalNative(id, p, start, size);
		}
	}

	@Override
	public String toString()
	{
		return "[object DHS_YgInput]";
	}
}
