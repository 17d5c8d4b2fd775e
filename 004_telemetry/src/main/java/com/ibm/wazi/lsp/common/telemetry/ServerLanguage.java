package com.ibm.wazi.lsp.common.telemetry;

/**
 * This enumeration has the list of languages the servers applies to
 */
public enum ServerLanguage {
  REXX("rexx"),
  HLASM("hlasm"),
  PL1("pl1"),
  COBOL("cobol"),
  JCL("jcl");

  /**
   * Lowercase form of the constant's name; for example, PL1 yields "pl1".
   */
  private final String language;

  private ServerLanguage(String language) {
    this.language = language;
  }

  public String getLanguage() {
    return this.language;
  }
}
