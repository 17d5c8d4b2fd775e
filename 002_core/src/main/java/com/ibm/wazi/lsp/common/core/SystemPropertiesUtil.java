/*
 * Looks up named settings from environment variables first and system properties second, so an
 * environment value wins. A null or empty name gives null, and the two-argument get uses its
 * default only when neither source has a value.
 */
package com.ibm.wazi.lsp.common.core;

/**
 * The utility class for property related actions.
 */
public class SystemPropertiesUtil {

	private SystemPropertiesUtil() {
	}

	public static String getEnv(String name) {
		if (name != null && !name.isEmpty()) {
			return System.getenv(name);
		}
		return null;
	}

	public static String getProperty(String name) {
		if (name != null && !name.isEmpty()) {
			return System.getProperty(name);
		}
		return null;
	}

	public static String get(String name) {
		String value = getEnv(name);
		if (value == null) {
			value = getProperty(name);
		}
		return value;
	}

	public static String get(String name, String defaultValue) {
		String value = get(name);
		if (value == null) {
			value = defaultValue;
		}
		return value;
	}

}
