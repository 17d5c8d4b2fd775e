package com.ibm.wazi.lsp.cobol.core.lsp;

/** The TelemetryEvent wraps data about an event that occurs within the lsp server. */
public class TelemetryEvent {

  /** The name of the event */
  private final String name;

  /** The language the server handles */
  private final String language = "cobol";

  /**
   * Constructor of TelemetryEvent
   *
   * @param name The name of the event.
   */
  public TelemetryEvent(String name) {
    // The name is stored as given, with no null or empty check.
    this.name = name;
  }

  /**
   * Returns the name of the event
   *
   * @return The name of the event
   */
  public String getName() {
    return this.name;
  }

  /**
   * Always "cobol", because the field is fixed at declaration, so every event reports the same
   * language.
   */
  public String getLanguage() {
    return this.language;
  }
}
