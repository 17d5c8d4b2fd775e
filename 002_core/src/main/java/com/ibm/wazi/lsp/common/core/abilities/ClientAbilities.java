/*
 * Keeps three process-wide client feature flags in one static instance: document request, document
 * highlight dynamic registration and preprocessor. Every static getter and setter reads or writes
 * that instance, and all three flags start false. loadCapabilities copies the flags from the
 * client's capabilities. Each flag changes only when its source value is present, so missing data
 * keeps the earlier value, and a null argument changes nothing.
 */
package com.ibm.wazi.lsp.common.core.abilities;

import com.google.gson.JsonObject;
import com.ibm.wazi.lsp.common.core.lsp.DocumentRequestClientCapabilities;
import com.ibm.wazi.lsp.common.core.lsp.ExtendedClientCapabilities;
import com.ibm.wazi.lsp.common.core.lsp.PreprocessorClientCapabilities;

import org.eclipse.lsp4j.DocumentHighlightCapabilities;
import org.eclipse.lsp4j.TextDocumentClientCapabilities;

public class ClientAbilities {

	/**
	 * The only instance the static methods touch; because the field is private, instances made
	 * through the protected constructor are never read by them.
	 */
	private static ClientAbilities clientAbilities = new ClientAbilities();

	
	protected boolean documentRequestEnabled = false;
	
	protected boolean documentHighlightDREnabled = false;
	
	protected boolean preprocessorEnabled = false;
	
	protected ClientAbilities() {
	}
	
	public static boolean isDocumentRequestEnabled() {
		return clientAbilities.documentRequestEnabled;
	}

	public static void setDocumentRequestEnabled(boolean documentRequest) {
		clientAbilities.documentRequestEnabled = documentRequest;
	}
	
	public static boolean isDocumentHighlightEnabled() {
		return clientAbilities.documentHighlightDREnabled;
	}

	public static void setDocumentHighlightEnabled(boolean documentHighlight) {
		clientAbilities.documentHighlightDREnabled = documentHighlight;
	}

	public static boolean isPreprocessorEnabled() {
		return clientAbilities.preprocessorEnabled;
	}

	public static void setPreprocessorEnabled(boolean preprocessorEnabled) {
		clientAbilities.preprocessorEnabled = preprocessorEnabled;
	}

	public static void loadCapabilities(ExtendedClientCapabilities clientCapabilities) {
		if (clientCapabilities != null) {
			DocumentRequestClientCapabilities drcc = clientCapabilities.getDocumentRequest();
			if (drcc != null) {
				// A present typed capability wins over the experimental object, even when it
				// reports false.
				clientAbilities.documentRequestEnabled = drcc.getDocumentRequest();
			} else {
				// Falls back to the experimental JSON object's boolean documentRequest member,
				// when that member is present.
				if (clientCapabilities.getExperimental() != null
						&& ((JsonObject) clientCapabilities.getExperimental()).has("documentRequest")) {
					// The experimental value must be a Gson JsonObject and its documentRequest
					// member a boolean, or the cast or getAsBoolean throws.
					clientAbilities.documentRequestEnabled = ((JsonObject) clientCapabilities.getExperimental()).get("documentRequest").getAsBoolean();
				}
			}
			TextDocumentClientCapabilities tdcc = clientCapabilities.getTextDocument();
			if (tdcc != null) {
				DocumentHighlightCapabilities dhc = tdcc.getDocumentHighlight();
				if (dhc != null) {
					// A null dynamicRegistration leaves the earlier value in place rather than
					// resetting it to false.
					if (dhc.getDynamicRegistration() != null) {
					clientAbilities.documentHighlightDREnabled = dhc.getDynamicRegistration();
					}
				}
			}	
			PreprocessorClientCapabilities pcc = clientCapabilities.getPreprocessor();
			if (pcc != null) {
				clientAbilities.preprocessorEnabled = pcc.getPreprocessor();
			}	
		}
	}
}
