package com.ibm.wazi.lsp.common.core.commands;

import com.google.gson.JsonArray;
import com.ibm.wazi.lsp.common.core.Utils;

import java.util.List;

/**
 * Abstract base class for converting byte arrays to strings in various languages.
 * Provides common logic for bytes-to-string conversion using specific code pages.
 * Subclasses must provide the language-specific command prefix.
 */
public abstract class AbstractBytesToStringCommand extends AbstractConversionCommand {

	/**
	 * Executes the bytes-to-string conversion command using the provided arguments.
	 *
	 * @param commandArgs List containing JsonArray of bytes and code page string
	 * @return Converted string, or JSON-formatted error message
	 */
	public final String execCommand(List<Object> commandArgs) {
		// Validate argument count
		String errorResponse = validateArgCount(2, commandArgs.size(), "byte array, code page");
		// A wrong argument count produces a JSON error string rather than an exception, so callers
		// always receive a string.
		if (errorResponse != null) {
			return errorResponse;
		}

		String commandName = getLanguagePrefix() + ".bytes.to.string";

		try {
			// If the first argument is not a JsonArray, the cast throws ClassCastException, which
			// is reported as invalid argument types.
			byte[] bytes = ConversionUtils.jsonArrayToBytes((JsonArray) commandArgs.get(0));

			// Remove quotes if present
			String codePage = Utils.stripQuotes(String.valueOf(commandArgs.get(1)));

			// On success the decoded text is returned as is, not wrapped in JSON as the error
			// responses are.
			return ConversionUtils.bytesToString(bytes, codePage);
		} catch (ClassCastException e) {
			return handleClassCastError(e, commandName);
		} catch (Exception e) {
			return handleGenericError(e, commandName);
		}
	}
}
