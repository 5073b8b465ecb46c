/*
 * Turns a paper name into one letter per character using pinyin4j, asking for lower-case readings
 * without tone marks.
 */
package com.jh.news.view;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin initials of paper names, for the A–Z index of the paper lists.
 */
public class PaperListChinese2Pinyin {

	/**
	 * The lower-case initial of each Chinese character's first reading, e.g. 北京日报 gives
	 * bjrb; other characters are kept as they are.
	 */
	public static String converterToFirstSpell(String chinese) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder initials = new StringBuilder();
		for (char c : chinese.toCharArray()) {
			String[] readings = null;
			try {
				// pinyin4j returns null for characters that are not Chinese, such as digits or
				// Latin letters, so those fall through to the else branch unchanged.
				readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			// Only the first reading counts, so a character with several readings always gives the
			// initial of the first one pinyin4j lists.
			if (readings != null && readings.length > 0 && readings[0].length() > 0) {
				initials.append(readings[0].charAt(0));
			} else {
				initials.append(c);
			}
		}
		return initials.toString();
	}
}
