package com.ibm.wazi.lsp.common.core.commands;

import com.google.gson.JsonArray;

import java.util.List;

/**
 * Abstract base class for getting character-to-byte mappings in various languages.
 * Provides common logic for getting character-byte mappings using specific code pages.
 * Subclasses must provide the language-specific command prefix.
 */
public abstract class AbstractGetCharByteMappingsCommand extends AbstractConversionCommand {

    /**
     * Executes the get character-byte mappings command using the provided arguments.
     *
     * @param commandArgs List containing string, byte array, and code page
     * @return JSON-formatted string with character-byte mappings or error message
     */
    public final String execCommand(List<Object> commandArgs) {
        // Validate argument count
        String errorResponse = validateArgCount(3, commandArgs.size(), "string, byte array, code page");
        // A wrong argument count is returned as the JSON error before any argument is read or
        // cast.
        if (errorResponse != null) {
            return errorResponse;
        }

        String commandName = getLanguagePrefix() + ".get.char.byte.mappings";

        try {
            // getStringArg unwraps JSON string elements, so the text and the code page arrive
            // without surrounding quotes.
            String string = ConversionUtils.getStringArg(commandArgs.get(0));
            // A non-array second argument throws ClassCastException here, which is reported as
            // invalid argument types.
            JsonArray byteArray = (JsonArray) commandArgs.get(1);
            byte[] bytes = ConversionUtils.jsonArrayToBytes(byteArray);
            String characterSet = ConversionUtils.getStringArg(commandArgs.get(2));

            ConversionUtils.CharByteMappings mappings =
                ConversionUtils.getCharByteMappings(string, bytes, characterSet);
            // Gson serializes the private fields, giving
            // {"byteToChar":[...],"charToBytes":[[...],...]}.
            return gson.toJson(mappings);
        } catch (ClassCastException e) {
            return handleClassCastError(e, commandName);
        } catch (Exception e) {
            return handleGenericError(e, commandName);
        }
    }
}
