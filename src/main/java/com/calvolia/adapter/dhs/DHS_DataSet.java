package com.calvolia.adapter.dhs;

import android.database.Cursor;

import com.calvolia.util.StringUtils;
import com.google.minijoe.sys.JsArray;
import com.google.minijoe.sys.JsObject;

/**
 * Script view over a query Cursor. Rows and columns are zero-based, and values are always returned
 * as strings.
 */
public class DHS_DataSet extends JsObject {

	public static final int ID_INIT = 560000;
	public static final int ID_ROWS = 560001;
	public static final int ID_COLS = 560002;
	public static final int ID_GETVALUE = 560003;
	public static final int ID_GETVALUEBYCOL = 560004;

	public Cursor cursor;

	public DHS_DataSet(Cursor cursor){
		super(_PROTOTYPE);
		this.cursor = cursor;
	}

	/** *****定义方法****** */
	public final static JsObject _PROTOTYPE = new JsObject(
			OBJECT_PROTOTYPE).addNative("rows", ID_ROWS, -1)
			.addNative("cols", ID_COLS, -1)
			.addNative("getValue", ID_GETVALUE, 2)
			.addNative("getValueByCol", ID_GETVALUEBYCOL, 2);
	

	@Override
	public void evalNative(int id, JsArray r, int argStart, int argc) {
		switch (id) {
		case ID_ROWS:
			int rows = getCusorRows();
			// Boxed so the value can be stored with setObject.
			r.setObject(argStart, Integer.valueOf(rows));
			break;
		case ID_COLS:
			int cols = getCusorCols();
			r.setObject(argStart, Integer.valueOf(cols));
			break;
		case ID_GETVALUE:
			int fieldIndex = r.getInt(argStart + 2);
			int columnIndex  = r.getInt(argStart + 3);
			String value = "";
			if(!StringUtils.isEmpty(fieldIndex)&&!StringUtils.isEmpty(columnIndex)){
				value =  getFieldValueByCoord(fieldIndex,columnIndex);
			}
			r.setObject(argStart, value);
			break;
		case ID_GETVALUEBYCOL:
			int index = r.getInt(argStart + 2);
			String colName = r.getString(argStart + 3);
			String value2 = "";
			if(!StringUtils.isEmpty(index)&&!StringUtils.isEmpty(colName)){
				value2 =  getValueByCol(index,colName);
			}
			r.setObject(argStart, value2);
			break;

		}
	}
	
	@Override
	public String toString() {
		return "[object DataSet]";
	}

	
	/**
	 * Requires a non-null cursor. DHS_DataBase only builds this object with one.
	 */
	public int getCusorRows(){
		
		return cursor.getCount();
	}
	
	public int getCusorCols(){
		
		return cursor.getColumnCount();
	}
	
	/**
	 * x is the row and y the column. An empty cursor or an unreachable row yields "". After each
	 * read the cursor returns to the first row, so callers never depend on its current position.
	 */
	public String getFieldValueByCoord(int x, int y){
		
		String value="";
		if(!StringUtils.isEmpty(x)&&!StringUtils.isEmpty(y)&&!StringUtils.isEmpty(cursor)){
			if(cursor.getCount() > 0 ){
				if(cursor.moveToPosition(x)){
					value = cursor.getString(y);
				}
				cursor.moveToFirst();
			}
		}
		
		return value;
	}
	
	public String getValueByCol(int row,String colName){
		// match the column name case-insensitively
		String[] colunm = cursor.getColumnNames();
		if(!StringUtils.isEmpty(colunm)){
			for(int i = 0;i<colunm.length;i++){
				if(colunm[i].equalsIgnoreCase(colName)){
					// Swapped for the cursor's own spelling so getColumnIndex finds it. A name
					// with no match is passed on unchanged.
					colName = colunm[i];
					break;
				}
			}
		}
		int i = cursor.getColumnIndex(colName);
		return getFieldValueByCoord(row, i);
	}
	
}
