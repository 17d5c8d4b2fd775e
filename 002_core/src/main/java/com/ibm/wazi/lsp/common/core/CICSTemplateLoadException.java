package com.ibm.wazi.lsp.common.core;

/**
 * Exception thrown when CICS template loading fails.
 */
public class CICSTemplateLoadException extends RuntimeException {

    /**
     * Unchecked, so loadTemplateAsString can throw it from a static initializer without a throws
     * clause.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a new CICSTemplateLoadException with the specified detail message.
     *
     * @param message the detail message
     */
    public CICSTemplateLoadException(String message) {
        super(message);
    }

    /**
     * Constructs a new CICSTemplateLoadException with the specified detail message and cause.
     *
     * @param message the detail message
     * @param cause the cause of the exception
     */
    public CICSTemplateLoadException(String message, Throwable cause) {
        super(message, cause);
    }
}
