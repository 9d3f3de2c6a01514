/*
 * Builds a contact selection string of the form idColumn = 'id' or ... from the ids that are
 * included and not excluded. Ids come from parsing a quoted selection in the constructor or from
 * chained include and exclude calls; with nothing included, toString returns an empty string.
 */
package com.calvolia.adapter.versionlevel;

import android.provider.ContactsContract;

import java.util.Vector;

class ContactQuery{
	String idColumn = ContactsContract.RawContacts.CONTACT_ID;
	Vector<String> excluded = new Vector<String>();
	Vector<String> included = new Vector<String>();

	public ContactQuery(){
	}
	/**
	 * Collects each single-quoted value: "contact_id = '5' or contact_id = '7'" gives 5 and 7.
	 * Parsing stops at an unmatched quote or at a quote that opens the remaining text.
	 */
	public ContactQuery(String selection){
		if(selection == null || "".equals(selection)){
			return;
		}
		while(true){
			int aot = selection.indexOf('\'');
			if(aot <= 0){
				break;
			}
			selection = selection.substring(aot + 1).trim();
			aot = selection.indexOf('\'');
			if(aot < 0){
				break;
			}
			String id = selection.substring(0, aot);
			included.addElement(id);			
			selection = selection.substring(aot + 1).trim();
		}
	}
	
	
	/**
	 * Ignores ids already included or excluded, so an excluded id stays excluded.
	 */
	public ContactQuery include(String id){
		boolean isAdded = included.contains(id) || excluded.contains(id);
		if(!isAdded){
			included.addElement(id);
		}
		return this;		
	}
	
	public ContactQuery exclude(String id){
		if(included.contains(id)){
			included.remove(id);
		}
		boolean isAdded = excluded.contains(id);
		if(!isAdded){
			excluded.addElement(id);
		}
		return this;		
	}
	
	public String toString(){
		StringBuffer sb = new StringBuffer();
		if(idColumn != null){
			int n = included.size();
			for(int i = 0; i < n; i++){
				String id = included.elementAt(i);
				boolean isAdded = excluded.contains(id);
				if(!isAdded){
					sb.append(idColumn).append(" = '").append(id).append("'");
					if(i != n -1){
						sb.append(" or ");
					}
				}
			}
		}
		return sb.toString();
	}
}
