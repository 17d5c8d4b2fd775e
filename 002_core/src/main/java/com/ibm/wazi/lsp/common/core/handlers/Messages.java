/*
 * Registers the Preprocessor resource bundle from this package under the PREPROCESSOR key in the
 * inherited bundle map.
 */
package com.ibm.wazi.lsp.common.core.handlers;

import com.ibm.wazi.lsp.common.localization.BundleMessages;

import java.util.ResourceBundle;

public class Messages extends BundleMessages {
	private static final String BASE = "com.ibm.wazi.lsp.common.core.handlers.";

	public static final String PREPROCESSOR = "Preprocessor";

	public Messages() {
		bundles.put(PREPROCESSOR, ResourceBundle.getBundle(BASE + PREPROCESSOR));
	}
}
