/*
 * Lets script read a Blank's text, row span and column span by native id, each taken from mBlank,
 * which the creator sets after construction.
 */
package com.calvolia.adapter.dhs.Yg;

import com.google.a.b.b_2;
import com.google.a.b.g;

import gallalix.project.insurance.plan.filter.table.Blank;

/**
 * DHS_YgBlank，与Blank相对应
 *
 */
public class DHS_YgBlank extends g
{
	public static final g _PROTOTYPE = new g(g.OBJECT_PROTOTYPE)
			.addNative("getText", 760001, 0)
			.addNative("getRowspan", 760002, 0)
			.addNative("getColspan", 760003, 0);
	
	public final static int ID_INIT_YgOption = 760000;
	public final static int ID_getText = 760001;
	public final static int ID_getRowspan = 760002;
	public final static int ID_getColspan = 760003;
	
	/**
	 * While this is null, getText still passes null to p, whereas getRowspan and getColspan skip p
	 * entirely.
	 */
	public Blank mBlank;

	public DHS_YgBlank()
	{
		super(_PROTOTYPE);
	}

	@Override
	public void evalNative(final int id, final b_2 p, final int start, final int size)
	{
		switch (id)
		{
			case ID_getText:
				p.a(start, mBlank != null ? mBlank.getText() : null);
				break;
				
			case ID_getRowspan:
				if(mBlank != null){
					p.a(start, Integer.valueOf(mBlank.getRowspan()));
				}
				break;
				
			case ID_getColspan:
				if(mBlank != null){
					p.a(start, Integer.valueOf(mBlank.getColspan()));
				}				
				break;
			
			default:
				super.evalNative(id, p, start, size);
		}
	}

	@Override
	public String toString()
	{
		return "[object DHS_YgBlank]";
	}
}
