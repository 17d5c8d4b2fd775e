/*
 * Reacts to configuration change notifications. Only a JSON string setting equal to
 * "didChangeZapp" has an effect: it calls clearCaches on the RequestDocumentCache singleton.
 * Object-valued or other settings are ignored.
 */
package com.ibm.wazi.lsp.cobol.core.handlers;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.ibm.wazi.lsp.cobol.core.lsp.RequestDocumentCache;

import org.eclipse.lsp4j.DidChangeConfigurationParams;

/**
 * Handles DidChangeConfiguration Events that the server receives.
 */
public class ConfigurationHandler {

    public void change(DidChangeConfigurationParams params) {
        // The cast assumes Gson settings; any other settings type throws a ClassCastException
        // here.
        JsonElement element = (JsonElement) params.getSettings();
        if (element instanceof JsonPrimitive) {
            String change = element.getAsString();
            if (change.equals("didChangeZapp")) {
                performZappChange();
            }
        }
    }

    private void performZappChange() {
        RequestDocumentCache.getInstance().clearCaches();
    }
}
