package com.garrevex.icsterm;

import ics.termsdk.TermSDKDef;

import java.util.Comparator;

/**
 * POC组按ID排序的比较器
 */
class ComparatorById implements Comparator<TermSDKDef.IPoCController.IPoCGroupInfo> {
	/**
	 * Ascending by getID(); throws if lhs is null.
	 */
	@Override
	public int compare(TermSDKDef.IPoCController.IPoCGroupInfo lhs, TermSDKDef.IPoCController.IPoCGroupInfo rhs) {
		return lhs.getID().compareTo(rhs.getID());
	}
}
