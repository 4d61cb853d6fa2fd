/*
 * Stand-in for TinyPinyin's Pinyin (a JitPack-only library): the two members the app calls, done
 * with the platform's ICU transliterator instead of the library's own dictionary.
 */
package com.github.promeg.pinyinhelper;

import android.icu.text.Transliterator;

public class Pinyin {

	public static boolean isChinese(char c) {
		return Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN;
	}

	/** The character's pinyin in capitals, without tone marks; other characters as they are. */
	public static String toPinyin(char c) {
		if (!isChinese(c)) {
			return String.valueOf(c);
		}
		return Transliterator.getInstance("Han-Latin; Latin-ASCII").transliterate(String.valueOf(c)).toUpperCase();
	}
}
