package com.garrevex.icsterm.tools.pinyin;

import static org.junit.Assert.assertEquals;

import com.garrevex.icsterm.tools.models.SortModel;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The contact list groups and sorts names by the first letter of their pinyin (ContactsFragment.updateList). */
public class CharacterParserTest {
    @Test
    public void chineseNamesGiveTheirPinyinAndSortByIt() {
        CharacterParser parser = CharacterParser.getInstance();
        assertEquals("zhangsan", parser.getSelling("张三"));
        assertEquals("lv" + "01", parser.getSelling("吕01"));

        List<SortModel> list = new ArrayList<>();
        String[][] terms = {{"1003", "张三"}, {"1001", "王五"}, {"1002", "李四"}, {"1004", "8号机"}};
        for (String[] t : terms) {
            SortModel m = new SortModel();
            m.setID(t[0]);
            String first = parser.getSelling(t[1]).substring(0, 1).toUpperCase();
            m.setSortLetters(first.matches("[A-Z]") ? first : "#");
            list.add(m);
        }
        Collections.sort(list, new PinyinComparator());
        assertEquals("1002 L,1001 W,1003 Z,1004 #", list.get(0).getID() + " " + list.get(0).getSortLetters() + ","
                + list.get(1).getID() + " " + list.get(1).getSortLetters() + ","
                + list.get(2).getID() + " " + list.get(2).getSortLetters() + ","
                + list.get(3).getID() + " " + list.get(3).getSortLetters());
    }
}
