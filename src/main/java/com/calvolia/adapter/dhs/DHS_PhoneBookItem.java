/*
 * Wraps one LayoutEntry as a read-only contact object for script code. Each contact property name
 * is registered in _PROTOTYPE with its ID and -1. When script code reads a property, evalNative
 * hands the value of one LayoutEntry getter to ca.a at slot self.
 */
package com.calvolia.adapter.dhs;

import com.calvolia.adapter.ui.androidLayout.LayoutEntry;
import com.google.a.b.b_2;
import com.google.a.b.g;

/**
 * 联系人js对象
 */
public class DHS_PhoneBookItem extends g {
	public static final int ID_INIT = 570000;
	public static final int ID_UID = 570001;// 唯一id
	public static final int ID_PHOTO = 570002;// 联系人头像片
	public static final int ID_CNAME = 570003;// 名字
	public static final int ID_NAMEPY = 570004;// 名字全拼
	public static final int ID_LEVEL = 570005;
	public static final int ID_EMAIL = 570006;// 邮件地址
	public static final int ID_MOBILE = 570007;// 电话
	public static final int ID_ORGANIZATION = 570008;
	public static final int ID_DIALTIME = 570009;
	public static final int ID_DIALTIMES = 570010;
	public static final int ID_DIALMODE = 570011;

	public static final int ID_NAMEATOZ = 570012;
	public static final int ID_GENDER = 570013;
	public static final int ID_NAMEINITIAL = 570014;

	/**
	 * The entry's getters are reused under contact names: uid reads getTitle, cname reads
	 * getSubtitle, namePY reads getUrl, email reads getTarget, and mobile reads getColor. Match
	 * each name to its getter case by case below, not by the getter's own name.
	 */
	public LayoutEntry mContact;

	/**
	 * mContact must be non-null before any property is read, because every case calls a getter on
	 * it directly.
	 */
	public DHS_PhoneBookItem(LayoutEntry dhsItem) {
		super(_PROTOTYPE);
		mContact = dhsItem;
	}

	public void evalNative(int id, b_2 ca, int self, int flag) {
		// IDs without a case here, including ID_INIT, make no super call and leave ca unchanged.
		switch (id) {
		case ID_UID:
			ca.a(self, mContact.getTitle());
			break;
		case ID_PHOTO:
			ca.a(self, mContact.getImagePath());
			break;
		case ID_CNAME:
			ca.a(self, mContact.getSubtitle());
			break;
		case ID_NAMEPY:
			ca.a(self, mContact.getUrl());
			break;
		case ID_NAMEATOZ:
			ca.a(self, mContact.getSummary());
			break;
		case ID_GENDER:
			ca.a(self, mContact.getIcon());
			break;
		case ID_LEVEL:
			ca.a(self, mContact.getLink());
			break;
		case ID_EMAIL:
			ca.a(self, mContact.getTarget());
			break;
		case ID_MOBILE:
			ca.a(self, mContact.getColor());
			break;
		case ID_ORGANIZATION:
			ca.a(self, mContact.getBackground());
			break;
		// dialtime, dialtimes and dialmode return getFontSize, getAlign and getAction exactly as
		// those getters return them, with no conversion.
		case ID_DIALTIME:
			ca.a(self, mContact.getFontSize());
			break;
		case ID_DIALTIMES:
			ca.a(self, mContact.getAlign());
			break;
		case ID_DIALMODE:
			ca.a(self, mContact.getAction());
			break;
		case ID_NAMEINITIAL:
			ca.a(self, mContact.getTip());
			break;

		}

	}

	// 属性
	public static final g _PROTOTYPE = new g(
			OBJECT_PROTOTYPE).addNative("uid", ID_UID, -1)
			.addNative("photo", ID_PHOTO, -1)
			.addNative("cname", ID_CNAME, -1)
			.addNative("namePY", ID_NAMEPY, -1)
			.addNative("level", ID_LEVEL, -1)
			.addNative("email", ID_EMAIL, -1)
			.addNative("mobile", ID_MOBILE, -1)
			.addNative("organization", ID_ORGANIZATION, -1)
			.addNative("dialtime", ID_DIALTIME, -1)
			.addNative("dialtimes", ID_DIALTIMES, -1)
			.addNative("dialmode", ID_DIALMODE, -1)
			.addNative("nameAtoZ", ID_NAMEATOZ, -1)
			.addNative("gender", ID_GENDER, -1)
			.addNative("nameInitial", ID_NAMEINITIAL, -1);

	public String toString() {
		return "[object PhoneBookItem]";
	}
}
