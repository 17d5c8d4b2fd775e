package com.ibm.wazi.lsp.common.core.lsp;

import java.util.Arrays;

public abstract class ExtendedInitializationOptions extends InitializationOptions {
	private String compilerOptions;
	private String[] includeFileExtensions;
	private static String[] defaultCopybooks;
	/**
	 * Set once the supplied extensions are normalised. setIncludeFileExtensions does not clear it,
	 * so values set afterwards are returned as given.
	 */
	private boolean wasChecked = false;

	public String getCompilerOptions() {
		return compilerOptions;
	}

	public void setCompilerOptions(String compileOptions) {
		this.compilerOptions = compileOptions;
	}

	/**
	 * Initialize the file extensions so we make sure they start with "." and are lowercase so
	 * that we can compare them to the file extensions appropriately.
	 * 
	 * @return the list of extensions we want to support.
	 */
	public String[] getIncludeFileExtensions() {
		if (includeFileExtensions == null) {
			// if no extensions are registered, get the default
			includeFileExtensions = getLanguageIncludeFileExtentions();
		} else {
			// cleanse the values of the extensions.
			if (!wasChecked) {
				// For example, {"CPY", ".Inc"} becomes {".cpy", ".inc"}.
				includeFileExtensions = Arrays.asList(includeFileExtensions).stream().map(String::toLowerCase)
						.map((String extension) -> {
							if (!extension.startsWith(".")) {
								extension = "." + extension;
							}
							return extension;
						}).toArray(String[]::new);
				wasChecked = true;
			}
		}
		return includeFileExtensions;
	}
	
	/**
	 * Return the language include file extensions.
	 * @return an array of string representing the include file extensions.
	 */
	public abstract String[] getLanguageIncludeFileExtentions();

	public void setIncludeFileExtensions(String[] includeFileExtensions) {
		this.includeFileExtensions = includeFileExtensions;
	}

	public static String[] getDefaultSQLNames() {
		// One array is shared by all instances and returned directly, so a caller's changes are
		// seen everywhere.
		if (defaultCopybooks == null) {
			defaultCopybooks = new String[] { "SQLCA", "SQLDA" };
		}
		return defaultCopybooks;
	}
}
