package com.dralatec.my;

import android.icu.text.Transliterator;

/** Pinyin of park names, to match what is typed against table drug_pinyin. */
public class PinYin {
	// the platform's ICU transliteration: Chinese characters to toneless, lower-case pinyin
	private static final Transliterator HAN_TO_PINYIN = Transliterator
			.getInstance("Han-Latin; Latin-ASCII; Lower");

	/** The text with each Chinese character spelt in pinyin, lower case, without spaces. */
	public static String getPinYin(String text) {
		return HAN_TO_PINYIN.transliterate(text).replaceAll("\\s", "");
	}
}
