/*
 * Applies workspace configuration changes sent by the client. A string setting is treated as a
 * named notification: a property-group change reloads the local and remote macro resolvers,
 * regenerates the operation trie, and clears the request document cache, while a ZAPP change only
 * clears that cache. An object setting is deserialized into initialization options and passed to
 * the settings processor. Other strings are ignored.
 */
package com.ibm.wazi.lsp.hlasm.core.handlers;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.ibm.wazi.lsp.hlasm.core.lsp.HLASMInitializationOptions;
import com.ibm.wazi.lsp.hlasm.core.lsp.HLASMSettings;
import com.ibm.wazi.lsp.hlasm.core.lsp.LocalMacroResolver;
import com.ibm.wazi.lsp.hlasm.core.lsp.RemoteMacroResolver;
import com.ibm.wazi.lsp.hlasm.core.lsp.RequestDocumentCache;
import com.ibm.wazi.lsp.hlasm.core.parser.OperationInformationTrie;

import org.eclipse.lsp4j.DidChangeConfigurationParams;

public class ConfigurationHandler {
	
	public void change(DidChangeConfigurationParams params) {
		JsonElement element = (JsonElement) params.getSettings();
		// Any string other than the two recognized names matches neither branch and has no effect.
		if (element instanceof JsonPrimitive) {
			String change = element.getAsString();
			if (change.equals("didChangePropertyGroup")) {
				performPropertyGroupChange();
			} 
			if (change.equals("didChangeZapp")) {
				performZappChange();
			}
		} else if (element instanceof JsonObject) {
			Gson gson = new Gson();
			// The JSON object is read with the same options class used at initialization, so the
			// same settings processing applies.
			HLASMInitializationOptions options = gson.fromJson(element, HLASMInitializationOptions.class);
			HLASMSettings.processSettings(options);
		}
	}
	
	private void performPropertyGroupChange() {
		LocalMacroResolver.reload();
		RemoteMacroResolver.reload();
		OperationInformationTrie.regenerate();
		RequestDocumentCache.getInstance().clearCache();
	}
	
	private void performZappChange() {
		RequestDocumentCache.getInstance().clearCache();
	}
	
}
