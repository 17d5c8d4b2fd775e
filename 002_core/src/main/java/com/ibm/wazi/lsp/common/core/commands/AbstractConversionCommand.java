package com.ibm.wazi.lsp.common.core.commands;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;

/**
 * Abstract base class for commands that convert strings to byte arrays and vice versa.
 * Provides common logic for encoding/decoding using specific code pages.
 * Subclasses must provide the language-specific command prefix.
 */
public abstract class AbstractConversionCommand {

    /**
     * Every error response is a JSON object whose single key holds the message text.
     */
    protected static final String RESULT = "result";
    protected final Gson gson = new Gson();

    /**
     * Returns the language-specific prefix for error messages and logging.
     * @return Language prefix
     */
    protected abstract String getLanguagePrefix();

    /**
     * Validates the number of arguments provided to the command.
     *
     * @param expected Expected number of arguments
     * @param actual Actual number of arguments provided
     * @param usageDescription Description of expected arguments for error message
     * @return Error response string if validation fails, null if valid
     */
    protected String validateArgCount(int expected, int actual, String usageDescription) {
        if (actual != expected) {
            JsonObject errorObj = new JsonObject();
            errorObj.addProperty(RESULT,
                    "Incorrect number of arguments provided, please ensure exactly " +
                    expected + " arguments are sent (" + usageDescription + ").");
            // For example, expected 2 gives {"result":"Incorrect number of arguments provided,
            // please ensure exactly 2 arguments are sent (byte array, code page)."}.
            return gson.toJson(errorObj);
        }
        // A null return means the count matched; callers test for null before going on.
        return null;
    }

    /**
     * Handles ClassCastException errors during argument processing.
     *
     * @param e The ClassCastException that occurred
     * @param functionName The name of the function being executed
     * @return JSON-formatted error message
     */
    protected String handleClassCastError(ClassCastException e, String functionName) {
        JsonObject errorObj = new JsonObject();
        errorObj.addProperty(RESULT, "Invalid argument types: " + e.getMessage());
        // The exception message goes both into the returned JSON and into the log entry.
        LanguageServerPlugin.logException(e.getMessage(), e);
        return gson.toJson(errorObj);
    }

    /**
     * Handles generic exceptions during command execution.
     *
     * @param e The exception that occurred
     * @param functionName The name of the function being executed
     * @return JSON-formatted error message
     */
    protected String handleGenericError(Exception e, String functionName) {
        JsonObject errorObj = new JsonObject();
        errorObj.addProperty(RESULT, "Unexpected error: " + e.getMessage());
        // The log entry names the command, for example "cobol.bytes.to.string", while the client
        // only sees the exception message.
        LanguageServerPlugin.logException("Unexpected error in " + functionName, e);
        return gson.toJson(errorObj);
    }
}
