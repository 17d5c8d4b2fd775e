/*
 * Provides a process-wide singleton that maps document URIs to PreprocessorInformation. It builds
 * on Cache, so updating or removing an entry notifies the listener registered directly under that
 * URI and every listener whose watched-document set contains it.
 */
package com.ibm.wazi.lsp.common.core.lsp;

import com.ibm.ftt.common.tracing.Trace;
import com.ibm.wazi.lsp.common.core.Activator;

import java.util.concurrent.ConcurrentHashMap;

public class PreprocessorInformationCache extends Cache {

	private static final PreprocessorInformationCache instance = new PreprocessorInformationCache();
	private final ConcurrentHashMap<String, PreprocessorInformation> cache = new ConcurrentHashMap<String, PreprocessorInformation>();

	// Private, direct public construction is not allowed
	private PreprocessorInformationCache() {
	}

	public static PreprocessorInformationCache getInstance() {
		return instance;
	}

	public PreprocessorInformation getInformation(String uri) {
		Trace.trace(PreprocessorInformationCache.class, Activator.class.toString(), 2,
		"Getting preprocessor information from cache: " + uri);
		// A null uri returns null here, since ConcurrentHashMap rejects null keys.
		if (uri != null && cache.get(uri) != null) {
			return cache.get(uri);
		}
		return null;
	}
	public void setInformation(String uri, PreprocessorInformation pp) {
		Trace.trace(PreprocessorInformationCache.class, Activator.class.toString(), 2,
		"Caching preprocessor information: " + uri + " - " + pp);
		// pp must be non-null, because ConcurrentHashMap also rejects null values.
		if (uri == null) {
			return;
		}
		cache.put(uri, pp);
	}

	/**
	 * Creates the entry on first use, then sets its output path and extension and notifies
	 * listeners. Listeners therefore fire even when nothing changed.
	 */
	public void updateInformation(String uri, String out, String ext, ExtendedInitializationOptions opts) {
		Trace.trace(PreprocessorInformationCache.class, Activator.class.toString(), 2,
		"Updating document in cache: " + uri);
		if (uri != null) {
			PreprocessorInformation doc = cache.get(uri);
			if (doc == null) {
				doc = new PreprocessorInformation(out, ext);
				this.setInformation(uri, doc);
			}
			doc.setOutputFilepath(out);
			doc.setExtension(ext);
			notifyListeners(uri, opts);
		}
	}

	public void removeInformation(String uri, ExtendedInitializationOptions opts) {
		Trace.trace(PreprocessorInformationCache.class, Activator.class.toString(), 2,
		"Removing document in cache: " + uri);
		if (uri == null) {
			Trace.trace(PreprocessorInformationCache.class, Activator.class.toString(), 2,
					"Document " + uri + " does not exist in cache: " );
			return;
		}
		// Listeners fire only when an entry was actually removed.
		if (cache.containsKey(uri)) {
			cache.remove(uri);
			notifyListeners(uri, opts);
		}
	}
}
