/*
 * Converts each character of a text through pinyin4j with one shared output format, either to its
 * full pinyin or to that pinyin's first letter, and copies any character pinyin4j has no reading
 * for unchanged.
 */
package com.gartetor.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Lower-case pinyin of Chinese text, through pinyin4j; other characters stay as they are.
 */
public class PinYinUtil {

	/**
	 * Configured once in the static block and shared by every call.
	 */
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// Writes ü as v, so 绿 gives "lv".
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/** The full pinyin, e.g. "jiangnan" for 江南. */
	public static String getPinYin(String text) {
		return convert(text, false);
	}

	/** The first letter of each character's pinyin, e.g. "jn" for 江南. */
	public static String getPinYinHeadChar(String text) {
		return convert(text, true);
	}

	private static String convert(String text, boolean headOnly) {
		StringBuilder sb = new StringBuilder();
		// A null text throws here.
		for (char c : text.toCharArray()) {
			String[] pinyins = null;
			try {
				// Returns null for characters that are not Chinese, such as letters and digits.
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (pinyins == null || pinyins.length == 0) {
				// A character with no reading is kept, so "A江" gives "Ajiang".
				sb.append(c);
			} else if (headOnly) {
				// Only the first reading pinyin4j lists is used for a character with several.
				sb.append(pinyins[0].charAt(0));
			} else {
				sb.append(pinyins[0]);
			}
		}
		return sb.toString();
	}
}
