package com.garrevex.icsterm;

import com.garrevex.icsterm.def.PubConfDef;

import java.util.Comparator;

/**
 * 会议按ID排序的比较器
 */
class ComparatorByConfID implements Comparator<PubConfDef.IConfInfo> {

	/**
	 * Ascending by ID; throws if lhs is null.
	 */
	@Override
	public int compare(PubConfDef.IConfInfo lhs, PubConfDef.IConfInfo rhs) {
		return lhs.ID.compareTo(rhs.ID);
	}

}
