package com.ibm.wazi.lsp.common.core.commands;

import java.util.List;

/**
 * Abstract base class for converting strings to byte arrays in various languages.
 * Provides common logic for string-to-bytes conversion using specific code pages.
 * Subclasses must provide the language-specific command prefix.
 */
public abstract class AbstractStringToBytesCommand extends AbstractConversionCommand {

	/**
	 * Executes the string-to-bytes conversion command using the provided arguments.
	 *
	 * @param commandArgs List containing string and code page
	 * @return JSON-formatted string with the bytes converted into unsigned ints
	 *         or error message
	 */
	public final String execCommand(List<Object> commandArgs) {
		// Validate argument count
		String errorResponse = validateArgCount(2, commandArgs.size(), "string, code page");
		if (errorResponse != null) {
			return errorResponse;
		}

		String commandName = getLanguagePrefix() + ".string.to.bytes";

		// Only the generic handler is needed here, because nothing is cast and getStringArg
		// accepts any object.
		try {
			String string = ConversionUtils.getStringArg(commandArgs.get(0));
			String codePage = ConversionUtils.getStringArg(commandArgs.get(1));
			byte[] bytes = ConversionUtils.stringToBytes(string, codePage);
			// Bytes are sent as unsigned values 0-255 because Java bytes are signed; for example,
			// 0xC1 is sent as 193, not -63.
			return gson.toJson(ConversionUtils.bytesToUnsignedInts(bytes));
		} catch (Exception e) {
			return handleGenericError(e, commandName);
		}
	}
}
