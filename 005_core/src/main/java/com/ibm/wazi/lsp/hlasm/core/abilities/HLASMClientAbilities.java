/*
 * Holds flags for which optional client features are on, in one static instance so every caller
 * sees the same values. Callers pass the client's capabilities to loadCapabilities, then read the
 * flags through the static getters; the setters can override them later.
 */
package com.ibm.wazi.lsp.hlasm.core.abilities;

import com.google.gson.JsonObject;
import com.ibm.wazi.lsp.common.core.abilities.ClientAbilities;
import com.ibm.wazi.lsp.common.core.lsp.DocumentRequestClientCapabilities;
import com.ibm.wazi.lsp.hlasm.core.lsp.HLASMClientCapabilities;

import org.eclipse.lsp4j.DocumentHighlightCapabilities;
import org.eclipse.lsp4j.TextDocumentClientCapabilities;

public class HLASMClientAbilities extends ClientAbilities {
	/**
	 * The only instance the static methods touch; its flags come from the parent class.
	 */
	private static HLASMClientAbilities HLASMClientAbilities = new HLASMClientAbilities();

	public static boolean isDocumentRequestEnabled() {
		return HLASMClientAbilities.documentRequestEnabled;
	}

	public static void setDocumentRequestEnabled(boolean documentRequestEnabled) {
		HLASMClientAbilities.documentRequestEnabled = documentRequestEnabled;
	}

	public static boolean isDocumentHighlightEnabled() {
		return HLASMClientAbilities.documentHighlightDREnabled;
	}

	public static void setDocumentHighlightEnabled(boolean documentHighlightDREnabled) {
		HLASMClientAbilities.documentHighlightDREnabled = documentHighlightDREnabled;
	}

	/**
	 * A null or missing part of the capabilities leaves its flag at the previous value instead of
	 * resetting it.
	 */
	public static void loadCapabilities(HLASMClientCapabilities clientCapabilities) {
		if (clientCapabilities != null) {
			DocumentRequestClientCapabilities drcc = clientCapabilities.getDocumentRequest();
			if (drcc != null) {
				// The typed documentRequest capability wins; the experimental JSON key is read
				// only when it is absent.
				HLASMClientAbilities.documentRequestEnabled = drcc.getDocumentRequest();
			} else if (clientCapabilities.getExperimental() != null
					&& ((JsonObject) clientCapabilities.getExperimental()).has("documentRequest")) {
				HLASMClientAbilities.documentRequestEnabled = ((JsonObject) clientCapabilities.getExperimental())
						.get("documentRequest").getAsBoolean();
			}

			TextDocumentClientCapabilities tdcc = clientCapabilities.getTextDocument();
			if (tdcc != null) {
				DocumentHighlightCapabilities dhc = tdcc.getDocumentHighlight();
				if (dhc != null) {
					// A null dynamicRegistration is skipped, so unboxing it to boolean cannot
					// throw.
					if (dhc.getDynamicRegistration() != null) {
						HLASMClientAbilities.documentHighlightDREnabled = dhc.getDynamicRegistration();
					}
				}
			}
		}
	}

}
