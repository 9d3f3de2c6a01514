// Stand-in for com.dualphone.telephony.PhoneService2, the second-radio phone service ("phone2")
// of a dual-radio handset vendor's SDK.
package com.dualphone.telephony;

import android.telephony.CellLocation;

public class PhoneService2 {
	public String getImei() { return null; }
	public String getImsi() { return null; }
	public CellLocation getCellLocation() { return null; }
	public String getSimOperator() { return null; }
}
