package com.ibm.wazi.lsp.pli.core.handlers;

import java.util.Arrays;

public class PL1LanguageServerInitializationOptions {

	/* Parameters from the IDE */
	private String[] includeFileExtensions;
	private String compilerOptions;

	/* Internal misc stuff */
	private boolean wasChecked = false;
	private static String[] defaultIncludeFiles;

	/* Init Parameters for the IDE */
	public String[] getIncludeFileExtensions() {
		// Defaults are already lower case and dotted, so they skip normalization.
		if (includeFileExtensions == null) {
			includeFileExtensions = new String[] { ".inc", ".plinc", ".include" };
		} else {
			// Normalizes once per instance, e.g. "PLINC" becomes ".plinc"; a null element throws
			// here. wasChecked is never cleared, so arrays set after the first normalization are
			// returned as given.
			if (!wasChecked) {
				// Normalize the extensions to lower case and make sure
				// each one is prefixed with a dot
				includeFileExtensions = Arrays.asList(includeFileExtensions).stream().map(s -> s.toLowerCase())
						.map(s -> s.startsWith(".") ? s : ("." + s)).toArray(String[]::new);
				wasChecked = true;
			}
		}

		return includeFileExtensions;
	}

	public void setIncludeFileExtensions(String[] includeFileExtensions) {
		this.includeFileExtensions = includeFileExtensions;
	}

	public String getCompilerOptions() {
		return compilerOptions;
	}

	public void setCompilerOptions(String compilerOptions) {
		this.compilerOptions = compilerOptions;
	}

	public static String[] getDefaultIncludeFiles() {
		if (defaultIncludeFiles == null) {
			defaultIncludeFiles = new String[] { "SQLCA", "SQLDA" };
		}

		return defaultIncludeFiles;
	}

	
}
