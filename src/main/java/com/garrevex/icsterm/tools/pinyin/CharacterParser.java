package com.garrevex.icsterm.tools.pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 汉字转换成拼音 (pinyin4j): each Chinese character becomes its first reading in lower case without
 * tone ("张三" gives "zhangsan"); every other character is kept as it is.
 */
public class CharacterParser {
    private static CharacterParser instance = null;
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private CharacterParser() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static synchronized CharacterParser getInstance() {
        if (instance == null) instance = new CharacterParser();
        return instance;
    }

    public String getSelling(String chs) {
        StringBuilder buffer = new StringBuilder();
        if (chs == null) return "";
        for (char c : chs.toCharArray()) {
            String[] readings = null;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (readings != null && readings.length > 0) buffer.append(readings[0]);
            else buffer.append(c);
        }
        return buffer.toString();
    }
}
