package com.garrevex.icsterm;

import ics.termsdk.TermSDKDef;

import java.util.Comparator;

/**
 * 组按ID排序的比较器
 */
class ComparatorByGroupID implements Comparator<TermSDKDef.IGroupController.IGroupInfo> {

	/**
	 * Ascending by getID(); throws if lhs is null.
	 */
	@Override
	public int compare(TermSDKDef.IGroupController.IGroupInfo lhs, TermSDKDef.IGroupController.IGroupInfo rhs) {
		return lhs.getID().compareTo(rhs.getID());
	}

}
