/*
 * Builds a localized string by putting a locale code between a prefix and a postfix. The code is
 * looked up from the JVM default locale's language tag, and any tag not in the map falls back to
 * "en".
 */
package com.ibm.wazi.lsp.rexx.core.parser;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LinkLocaleUtility {
	
	private LinkLocaleUtility() {
		throw new IllegalStateException("Do not create instances.");
	}

	private static Map<String, String> getLocales() {
		Map<String, String> locales = new HashMap<>();
		locales.put("de",    "de");
		locales.put("en",    "en");
		locales.put("es",    "es");
		locales.put("fr",    "fr");
		locales.put("ja",    "ja");
		locales.put("ko",    "ko");
		locales.put("pt-BR", "pt-br");
		locales.put("zh-TW", "zh-tw");
		locales.put("zh",    "zh");
		return locales;
	}
	
	public static String localize(String prefix, String postfix) {
		String language = Locale.getDefault().toLanguageTag();
		// The lookup matches the whole tag: "pt-BR" gives "pt-br", but "de-DE" is not a key and
		// gives "en".
		String locale = getLocales().getOrDefault(language, "en");
		return prefix + locale + postfix;
	}

}
