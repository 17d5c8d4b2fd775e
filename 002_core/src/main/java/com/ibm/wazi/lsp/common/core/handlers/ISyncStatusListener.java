package com.ibm.wazi.lsp.common.core.handlers;

/**
 * Receives start and completion sync events for a document URI.
 */
public interface ISyncStatusListener {

	public enum SyncStatus {
		/**
		 * The EVENT_STARTED state is for when the sync event starts.
		 */
		EVENT_STARTED,

		/**
		 * The EVENT_COMPLETE state is for when the sync event is complete.
		 */
		EVENT_COMPLETE;
	}

	public void syncEvent(SyncStatus event, String uri);

}
