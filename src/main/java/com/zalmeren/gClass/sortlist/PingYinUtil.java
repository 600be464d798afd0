package com.zalmeren.gClass.sortlist;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * Chinese characters to their pinyin in plain lower-case letters, e.g. "学习" -> "xuexi"; other characters stay.
 */
public class PingYinUtil {
	private static Transliterator sToPinyin;

	public static synchronized String getPingYin(String text) {
		if (sToPinyin == null) {
			sToPinyin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
		}
		return sToPinyin.transliterate(text).replace(" ", "").toLowerCase(Locale.ROOT);
	}
}
