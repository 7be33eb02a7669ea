/*
 * Maps each character of a string to a pinyin initial when its GB2312 code falls in a known range,
 * and passes other characters through unchanged. getSelling walks the string and asks getLetter
 * only for non-ASCII characters. getLetter encodes the character, turns its two bytes into an
 * area-position number, and looks that number up between consecutive bounds.
 */
package com.caldarex.goodteacher.sort.util;

import java.io.UnsupportedEncodingException;

/**
 * 汉字转拼音首字母（按 GB2312 一级汉字的区位码范围查找），非汉字原样保留
 */
public class CharacterParser {

	/** 各拼音首字母在 GB2312 一级汉字中的起始区位码，最后一个为结束位置 */
	private static final int[] secPosValue = { 1601, 1637, 1833, 2078, 2274,
			2302, 2433, 2594, 2787, 3106, 3212, 3472, 3635, 3722, 3730, 3858,
			4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590 };
	/**
	 * There are 23 letters, one fewer than the 24 bounds. Letter i covers codes from
	 * secPosValue[i] up to, but not including, secPosValue[i + 1].
	 */
	private static final String[] firstLetter = { "a", "b", "c", "d", "e",
			"f", "g", "h", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s",
			"t", "w", "x", "y", "z" };

	/**
	 * Created eagerly when the class loads, so getInstance needs no locking.
	 */
	private static CharacterParser characterParser = new CharacterParser();

	public static CharacterParser getInstance() {
		return characterParser;
	}

	/**
	 * 单个汉字的拼音首字母，查不到时返回 null
	 */
	private String getLetter(char ch) {
		byte[] bytes;
		try {
			bytes = String.valueOf(ch).getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		// Characters outside GB2312 encode to the single replacement byte '?', and ASCII
		// characters encode to one byte, so both return null here.
		if (bytes.length != 2) {
			return null;
		}
		// Each byte minus 160 gives area and position. For example, bytes 176 and 161 give 16 *
		// 100 + 1 = 1601, which falls in the first range and returns "a".
		int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
		for (int i = 0; i < firstLetter.length; i++) {
			if (code >= secPosValue[i] && code < secPosValue[i + 1]) {
				return firstLetter[i];
			}
		}
		// Codes below the first bound or at or above the last bound have no letter.
		return null;
	}

	/**
	 * 把字符串中的汉字换成拼音首字母，其它字符不变
	 */
	public String getSelling(String chinese) {
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < chinese.length(); i++) {
			char ch = chinese.charAt(i);
			String letter = null;
			// Characters up to 127 skip the lookup and are appended as they are.
			if (ch > 127) {
				letter = getLetter(ch);
			}
			if (letter != null) {
				buffer.append(letter);
			} else {
				// When no letter is found, the original character is kept, so the output has the
				// same length as the input.
				buffer.append(ch);
			}
		}
		return buffer.toString();
	}

}
