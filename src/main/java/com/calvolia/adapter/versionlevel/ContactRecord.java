/*
 * Plain data holder for one contact. It keeps an id, a name, a memo, a selected flag and, for each
 * kind of detail (mobile, home, work, other, custom, address, company, department, email), a list
 * of values beside a list of ids.
 */
package com.calvolia.adapter.versionlevel;

import java.util.List;

/**
 * Person message.
 */
class ContactRecord{
	String personId;
	String name;
	List<String> customIds;
	List<String> customs;
	List<String> mobileIds;
	List<String> mobiles;
	List<String> addresses;
	List<String> addressIds;
	List<String> companies;
	List<String> companyIds;
	List<String> homeIds;
	List<String> homes;
	List<String> workIds;
	List<String> works;
	List<String> otherIds;
	List<String> others;
	List<String> departments;
	List<String> departmentIds;
	String memo;
	String memoIds;
	List<String> emails;
	List<String> emailIds;
	boolean selected = false;
	/**
	 * Printed labels differ from field names: mobileIds prints as id_mobile and memoIds as
	 * id_memo.
	 */
	public String toString(){
		return "Person [personID=" + personId + ", name=" + name + 
				", id_mobile=" + mobileIds + ", mobile=" + mobiles + 
				", address=" + addresses + ", id_address=" + addressIds +
				", company=" + companies + ", id_company=" + companyIds + 
				", id_home=" + homeIds + ", home=" + homes + 
				", id_work=" + workIds + ", work=" + works + 
				", id_custom=" + customIds + ", custom=" + customs + 
				", id_other=" + otherIds + ", other=" + others + 
				", department=" + departments + ", id_department=" + departmentIds + 
				", memo=" + memo + ", id_memo=" + memoIds + 
				", email=" + emails + ", id_email=" + emailIds + 
				"]";
		
	}
}
