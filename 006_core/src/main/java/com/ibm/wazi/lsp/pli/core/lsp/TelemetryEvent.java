/*
 * Immutable value holding an event name set at construction, with its language always reported as
 * "pl1".
 */
package com.ibm.wazi.lsp.pli.core.lsp;

public class TelemetryEvent {

    private final String language = "pl1";
    private final String name;

    /**
     * The name is stored as given, without checks for null or empty values.
     */
    public TelemetryEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public String getLanguage() {
        return this.language;
    }
}
