package com.ibm.wazi.lsp.common.core.commands;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ibm.systemz.common.analysis.core.IDataElementAdapter;
import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;

import lpg.runtime.IAst;
import lpg.runtime.ILexStream;

/**
 * Language-agnostic utility class for symbol table operations.
 * Only the language-specific symbol table conversion remains in the language-specific classes.
 */
public class GetSymbolTableUtils {
	
	// Private constructor to prevent instantiation
	private GetSymbolTableUtils() {
		// Utility class - no instances
	}

	/**
	 * Serializes data elements to JSON format.
	 *
	 * @param dataElements Array of data elements to serialize
	 * @param exceptionText Text to be used as an exception if a data element is not an instance of the IDataElementAdapter class
	 * @return JsonArray containing serialized data elements
	 */
	public static JsonArray serializeDataElements(Object[] dataElements, String exceptionText) {
		JsonArray elementsAsJson = new JsonArray();
		// Elements that are not adapters are logged and skipped, so the output can be shorter than
		// the input and indexes need not match.
		for (Object element : dataElements) {
			if (element instanceof IDataElementAdapter) {
				IDataElementAdapter dataElement = (IDataElementAdapter) element;
				elementsAsJson.add(convertDataElementToJson(dataElement));
			} else {
				// A new exception is created only so that the log entry carries a stack trace.
				LanguageServerPlugin.logException(exceptionText, new Exception(exceptionText));
			}
		}
		return elementsAsJson;
	}

	/**
	 * Converts a data element to JSON format containing various attributes of the data element.
	 *
	 * @param element The data element to convert
	 * @return JsonObject containing data element attributes
	 */
	private static JsonObject convertDataElementToJson(IDataElementAdapter element) {
		JsonObject elementAsJson = new JsonObject();
		IDataElementAdapter dataElement = element;

		elementAsJson.addProperty("length", dataElement.getDataLength());
		// Gson stores a null string value as JSON null, so the key is still present.
		elementAsJson.addProperty("name", dataElement.getName());
		elementAsJson.addProperty("qualifiedName", dataElement.getQualifiedName());
		elementAsJson.addProperty("topLevelName", dataElement.getTopLevelName());
		elementAsJson.addProperty("declaration", dataElement.getDeclaration());
		elementAsJson.addProperty("fullDeclaration", dataElement.getFullDeclaration());
		elementAsJson.addProperty("length", dataElement.getDataLength());
		elementAsJson.addProperty("offset", dataElement.getDataOffset());
		elementAsJson.addProperty("itemType", dataElement.getSymbolTypeString());
		elementAsJson.addProperty("initialValue", dataElement.getInitialValue());
		elementAsJson.addProperty("declaredIn", dataElement.getStreamName());
		IAst astNode = dataElement.getRawDecl();
		int startOffset = dataElement.getStartOffset();
		// The start offset comes from the adapter, but the end offset comes from the declaration's
		// right token, so they can disagree.
		int endOffset = astNode.getRightIToken().getEndOffset();
		// The end is clamped so that the range is never negative; for example, start 120 with end
		// 110 gives 120 to 120.
		if (endOffset < startOffset) {
			endOffset = startOffset;
		}
		ILexStream lexStream = astNode.getLeftIToken().getILexStream();
		// "uri" is added only when the token has a lex stream; otherwise the key is absent.
		if (lexStream != null) {
			elementAsJson.addProperty("uri", astNode.getLeftIToken().getILexStream().getFileName());
		}
		elementAsJson.addProperty("startOffset", startOffset);
		elementAsJson.addProperty("endOffset", endOffset);

		// level, lineNumber, referenceCount and itemTypeInt are sent as JSON strings while length
		// and offset stay numbers, so consumers must parse these four.
		elementAsJson.addProperty("level", String.valueOf(dataElement.getLevel()));
		elementAsJson.addProperty("lineNumber", String.valueOf(dataElement.getLineNumber()));
		elementAsJson.addProperty("referenceCount", String.valueOf(dataElement.getReferenceCount()));
		elementAsJson.addProperty("itemTypeInt", String.valueOf(dataElement.getSymbolType()));
		elementAsJson.addProperty("isImplicit", dataElement.isImplicit());
		elementAsJson.addProperty("isUnnamed", dataElement.isUnnamed());
		elementAsJson.addProperty("isLabel", dataElement.isLabel());

		return elementAsJson;
	}
}
