/*
 * Keeps one shared, static set of URIs that are marked as syncing, and notifies registered
 * listeners each time setIsSyncing changes a mark. The class cannot be instantiated, and every
 * caller sees the same set and the same listener list.
 */
package com.ibm.wazi.lsp.common.core.sync;

import com.ibm.wazi.lsp.common.core.handlers.ISyncStatusListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StatusProvider {
	private StatusProvider() {
	}
	
	private static Set<String> isSyncing = new HashSet<String>();
	
	protected static List<ISyncStatusListener> statusListeners = new ArrayList<>();
	
	/**
	 * Whether the given URI is currently marked as syncing.
	 */
	public static boolean isSyncing(String uri) {
		return isSyncing.contains(uri);
	}
	
	/**
	 * Listeners are notified on every call, even when the URI is already in the requested state:
	 * true sends EVENT_STARTED and false sends EVENT_COMPLETE.
	 */
	public static void setIsSyncing(String uri, boolean status) {
		if (status) {
			isSyncing.add(uri);
		} else {
			isSyncing.remove(uri);
		}
		for (ISyncStatusListener listener: statusListeners) {
			if (status) {
				listener.syncEvent(ISyncStatusListener.SyncStatus.EVENT_STARTED, uri);	
			} else {
				listener.syncEvent(ISyncStatusListener.SyncStatus.EVENT_COMPLETE, uri);
			}
		}	
	}
	
	/**
	 * Unlike setIsSyncing(uri, false), this drops the mark without notifying any listener.
	 */
	public static void removeSyncItem(String uri) {
		isSyncing.remove(uri);
	}

	public static void addSyncListener(ISyncStatusListener listener) {
		statusListeners.add(listener);
	}
	
	public static void removeSyncListener(ISyncStatusListener listener) {
		statusListeners.remove(listener);
	}
	
	public static List<String> getSyncItemList() {
		return isSyncing.stream().toList();
	}
}
