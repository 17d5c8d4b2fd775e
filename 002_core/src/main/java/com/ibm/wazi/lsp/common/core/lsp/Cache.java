package com.ibm.wazi.lsp.common.core.lsp;

import com.ibm.ftt.common.tracing.Trace;
import com.ibm.wazi.lsp.common.core.Activator;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Generic base class for caches used by a language server.
 *
 */
public abstract class Cache {

	/**
	 * Listeners are keyed by listener URI. A listener stored under a document's own URI is also
	 * notified directly when that document changes.
	 */
	protected final ConcurrentHashMap<String, ICacheUpdateListener> listeners = new ConcurrentHashMap<String, ICacheUpdateListener>();
	/**
	 * Maps each listener URI to the document URIs it watches, so one listener can follow many
	 * documents.
	 */
	protected final ConcurrentHashMap<String, HashSet<String>> listenerUriToCacheDocUri = new ConcurrentHashMap<String, HashSet<String>>();

	/**
	 * Not publicly constructible: this class is meant to be used only as superclass
	 * for contained caches.
	 */
	protected Cache() {
	}

	/**
	 * Register a document URI to listen for cache updates.
	 *
	 * @param listenerUri  - semantically this is typically the key in a {@link Cache#listeners} map, and enables the same
	 *                     listener to pay attention to more than one document.
	 * @param cachedDocUri - document URI for which cache updates will trigger a listener{@link Cache#listeners} event
	 */
	public void listenForUpdates(String listenerUri, String cachedDocUri) {
		Trace.trace(Cache.class.toString(), Activator.class.toString(), 2,
				"Adding cache listener " + listenerUri + " for document " + cachedDocUri);
		// The set is created on the first registration for a listener URI. A document URI that is
		// already registered is absorbed by the set.
		HashSet<String> setForUri = listenerUriToCacheDocUri.computeIfAbsent(listenerUri, k -> new HashSet<String>());
		synchronized (setForUri) {
			setForUri.add(cachedDocUri);
		}
	}

	/**
	 * Register a listener with this cache at a certain key.
	 *
	 * @param listenerUri - semantically this is typically the key in a {@link Cache#listenerUriToCacheDocUri} map.
	 * @param listener    - listener to register
	 */
	public void registerListener(String listenerUri, ICacheUpdateListener listener) {
		listeners.put(listenerUri, listener);
	}

	/**
	 * Deregister a listener at a given key, along with all of the associated
	 * uriToDocUri mappings.
	 *
	 * @param listenerUri - key in {@link Cache#listeners} and {@link Cache#listenerUriToCacheDocUri} at which to deregister a listener
	 */
	public void deregisterListener(String listenerUri) {
		// Drops both the watch set and the listener, so a later listenForUpdates for this key
		// starts from an empty set.
		listenerUriToCacheDocUri.remove(listenerUri);
		listeners.remove(listenerUri);
	}
	
	/**
	 * Notify listeners based on a cache URI that has changed.
	 * This notifies a listener registered in {@link Cache#listeners} under cachedUri,
	 * and also any listenerUris in {@link Cache#listenerUriToCacheDocUri} that have
	 * cachedUri.
	 * 
	 * @param cachedUri - URI of the document in cache, that internal listener keys
	 * 			must line up with 
	 * 
	 */
	protected void notifyListeners(String cachedUri, ExtendedInitializationOptions options) {

		// A listener keyed by the changed URI itself is called before the watch sets are walked.
		ICacheUpdateListener directListener = listeners.get(cachedUri);
		
		// First handle the special case where there is a direct listener registration
		// for the cachedUri (keyed by cacheUri in listeners).

		if (directListener != null) {
			Trace.trace(Cache.class.toString(), Activator.class.toString(), 2,
					"Notifying direct cache listener " + cachedUri + " for document " + cachedUri);
			directListener.documentUpdated(cachedUri, options);
		}

		// Next handle the general case.
		
		for (Map.Entry<String, HashSet<String>> entry : listenerUriToCacheDocUri.entrySet()) {

			String listenerUri = entry.getKey();

			HashSet<String> cacheDocUris = listenerUriToCacheDocUri.get(listenerUri);

			// Only listeners whose watch set names the changed document are called. A watch set
			// with no registered listener is skipped.
			if (cacheDocUris != null && cacheDocUris.contains(cachedUri)) {
				if (listeners.get(listenerUri) != null) {
					Trace.trace(Cache.class.toString(), Activator.class.toString(), 2,
							"Notifying cache listener " + listenerUri + " for document " + cachedUri);
					listeners.get(listenerUri).documentUpdated(cachedUri, options);
				}
			}

		}

	}

}
