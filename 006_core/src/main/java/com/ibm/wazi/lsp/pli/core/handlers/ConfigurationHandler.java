/*
 * Handles configuration changes. Only a JSON primitive payload equal to "didChangeZapp" has an
 * effect, and it clears the request document caches; any other payload is ignored.
 */
package com.ibm.wazi.lsp.pli.core.handlers;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.ibm.wazi.lsp.pli.core.lsp.RequestDocumentCache;

import org.eclipse.lsp4j.DidChangeConfigurationParams;

public class ConfigurationHandler {
	
	public void change(DidChangeConfigurationParams params) {
		 JsonElement element = (JsonElement) params.getSettings();
		 if (element instanceof JsonPrimitive) {
			 String change = element.getAsString();
			 if (change.equals("didChangeZapp")) { //$NON-NLS-1$
				 performZappChange();
			 }
		 }
	}

	/**
	 * clears the request document caches
	 */
	private void performZappChange() {
		RequestDocumentCache.getInstance().clearCaches();
	}
}
