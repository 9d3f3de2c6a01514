/*
 * Wraps an Android Cursor for scripts. evalNative maps the rows, cols, getValue and getValueByCol
 * ids to Cursor calls. Each cell read moves the cursor to the requested row, reads one column as a
 * string, and then moves it back to the first row. Cells that cannot be read come back as an empty
 * string.
 */
package com.calvolia.adapter.dhs;

import android.database.Cursor;

import com.calvolia.util.StringUtils;
import com.google.a.b.b_2;
import com.google.a.b.g;

public class DHS_DataSet extends g {

	public static final int ID_INIT = 560000;
	public static final int ID_ROWS = 560001;
	public static final int ID_COLS = 560002;
	public static final int ID_GETVALUE = 560003;
	public static final int ID_GETVALUEBYCOL = 560004;

	/**
	 * Repositioned by every cell read, so its position cannot be relied on between calls.
	 */
	public Cursor cursor;

	public DHS_DataSet(Cursor cursor){
		super(_PROTOTYPE);
		this.cursor = cursor;
	}

	/** *****定义方法****** */
	public final static g _PROTOTYPE = new g(
			OBJECT_PROTOTYPE).addNative("rows", ID_ROWS, -1)
			.addNative("cols", ID_COLS, -1)
			.addNative("getValue", ID_GETVALUE, 2)
			.addNative("getValueByCol", ID_GETVALUEBYCOL, 2);
	

	@Override
	public void evalNative(int id, b_2 r, int argStart, int argc) {
		switch (id) {
		case ID_ROWS:
			int rows = getCusorRows();
			// Boxed so the value can be stored with a(int, Object).
			r.a(argStart, Integer.valueOf(rows));
			break;
		case ID_COLS:
			int cols = getCusorCols();
			r.a(argStart, Integer.valueOf(cols));
			break;
		case ID_GETVALUE:
			// Both coordinates are read as integers: the row from argStart + 2 and the column from
			// argStart + 3.
			int fieldIndex = r.b(argStart + 2);
			int columnIndex  = r.b(argStart + 3);
			String value = "";
			if(!StringUtils.isEmpty(fieldIndex)&&!StringUtils.isEmpty(columnIndex)){
				value =  getFieldValueByCoord(fieldIndex,columnIndex);
			}
			r.a(argStart, value);
			break;
		case ID_GETVALUEBYCOL:
			int index = r.b(argStart + 2);
			String colName = r.f(argStart + 3);
			String value2 = "";
			if(!StringUtils.isEmpty(index)&&!StringUtils.isEmpty(colName)){
				value2 =  getValueByCol(index,colName);
			}
			r.a(argStart, value2);
			break;

		}
	}
	
	@Override
	public String toString() {
		return "[object DataSet]";
	}

	
	public int getCusorRows(){
		
		return cursor.getCount();
	}
	
	public int getCusorCols(){
		
		return cursor.getColumnCount();
	}
	
	public String getFieldValueByCoord(int x, int y){
		
		String value="";
		if(!StringUtils.isEmpty(x)&&!StringUtils.isEmpty(y)&&!StringUtils.isEmpty(cursor)){
			// An empty cursor skips the read and returns "".
			if(cursor.getCount() > 0 ){
				if(cursor.moveToPosition(x)){
					value = cursor.getString(y);
				}
				// Runs whether or not moveToPosition succeeded, so the cursor is left on row 0
				// after every read.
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
					// Replaces the script's spelling with the cursor's own, so "name" against a
					// column "NAME" resolves to that column's index.
					colName = colunm[i];
					break;
				}
			}
		}
		int i = cursor.getColumnIndex(colName);
		// An unknown column gives -1 from getColumnIndex and an empty string here.
		if(i < 0){
			return "";
		}
		return getFieldValueByCoord(row, i);
	}
	
}
