package com.ibm.wazi.lsp.common.localization;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Externalized strings of a bundle: subclasses put their resource bundles into {@link #bundles}
 * under a short name, and the strings are read by that name and a key.
 */
public abstract class BundleMessages {

	protected final Map<String, ResourceBundle> bundles = new HashMap<>();

	/**
	 * @throws java.util.MissingResourceException when the bundle has no such key
	 */
	public String getString(String bundle, String key) {
		return bundles.get(bundle).getString(key);
	}

	public boolean containsKey(String bundle, String key) {
		return bundles.get(bundle).containsKey(key);
	}

	public List<String> getKeys(String bundle) {
		return Collections.list(bundles.get(bundle).getKeys());
	}
}
