/*
 * Orders SortModel entries by sort letter, with "#" after all other letters. Entries with equal
 * letters are ordered by getID.
 */
package com.garrevex.icsterm.tools.pinyin;

import com.garrevex.icsterm.tools.models.SortModel;

import java.util.Comparator;

/**
 * 设置分组规则
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		if(o1.getSortLetters().equals(o2.getSortLetters())){
			// Equal letters fall back to ID order, so a null ID on o1 throws here.
			return o1.getID().compareTo(o2.getID());
		} else {
			if(o1.getSortLetters().equals("#")){
				return 1;
			} else if(o2.getSortLetters().equals("#")){
				return -1;
			} else {	
				// Other letters use plain String order, e.g. "A" before "B".
				return o1.getSortLetters().compareTo(o2.getSortLetters());
			}
		}
	}

}
