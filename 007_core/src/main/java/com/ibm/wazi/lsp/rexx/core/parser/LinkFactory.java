/*
 * Puts a documentation language segment between two parts of a link, choosing it from the JVM
 * default locale's language tag through a lookup table with a fallback default.
 */
package com.ibm.wazi.lsp.rexx.core.parser;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LinkFactory {
	private final Map<String, String> locales;
	private final String defaultLocale;
	
	public LinkFactory() {
		this.locales = getDefaultLocales();
		this.defaultLocale = "en"; //$NON-NLS-1$
	}
	
	public LinkFactory(String defaultLocale) {
		this.locales = getDefaultLocales();
		this.defaultLocale = defaultLocale;
	}
	
	/**
	 * The given map is used as it is for lookups.
	 */
	public LinkFactory(String defaultLocale, Map<String, String> locales) {
		this.locales = locales;
		this.defaultLocale = defaultLocale;
	}
	
	@SuppressWarnings("nls")
	private Map<String, String> getDefaultLocales() {
		Map<String, String> locales = new HashMap<>();
		locales.put("de", "de");
		locales.put("en", "en");
		locales.put("es", "es");
		locales.put("fr", "fr");
		locales.put("ja", "ja");
		locales.put("ko", "ko");
		locales.put("pt-BR", "pt-br");
		locales.put("zh-TW", "zh-tw");
		locales.put("zh", "zh");
		return locales;
	}
	
	@SuppressWarnings("nls")
	public String localizeLink(String left, String right) {

		// The locale is read on every call, so a change to the JVM default takes effect on the
		// next link.
		String locale = Locale.getDefault().toLanguageTag();
		String mappedLocale = locales.getOrDefault(locale, defaultLocale);
		
		StringBuilder localeLink = new StringBuilder();
		localeLink.append(left);
		localeLink.append(mappedLocale);
		localeLink.append(right);
		
		return localeLink.toString();
	}
}
