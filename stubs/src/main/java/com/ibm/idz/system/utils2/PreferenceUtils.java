/*
 * Working replacement for the preference utilities, on the Eclipse preferences: a value is set in
 * a node of the given scope and saved; a value is read from the instance, configuration and
 * default scopes, in that order.
 */
package com.ibm.idz.system.utils2;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.osgi.service.prefs.BackingStoreException;

public final class PreferenceUtils {

	private PreferenceUtils() {
	}

	public static void setPreference(String node, IScopeContext scope, String key, String value) {
		IEclipsePreferences preferences = scope.getNode(node);
		preferences.put(key, value);
		try {
			preferences.flush();
		} catch (BackingStoreException e) {
			Platform.getLog(PreferenceUtils.class).error("Cannot save preference " + node + "/" + key, e);
		}
	}

	public static int getPreferenceInt(String node, String key, int defaultValue) {
		return Platform.getPreferencesService().getInt(node, key, defaultValue, null);
	}

	public static boolean getPreferenceBoolean(String node, String key, boolean defaultValue) {
		return Platform.getPreferencesService().getBoolean(node, key, defaultValue, null);
	}
}
