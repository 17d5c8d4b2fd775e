/*
 * Holds COBOL-specific settings received at initialization, layered on the shared extended
 * options. These cover warning toggles, sequence-number handling, a formatter settings string,
 * CICS resource names and semantic-token validation, each read and written through plain
 * accessors.
 */
package com.ibm.wazi.lsp.cobol.core.lsp;

import com.ibm.wazi.lsp.common.core.lsp.ExtendedInitializationOptions;

public class COBOLInitializationOptions extends ExtendedInitializationOptions {
  /**
   * Unreachable-code warnings, unused-variable warnings and semantic-token validation default to
   * on, and sequence numbers default to off; the string and array fields stay null until set.
   */
  private boolean enableUnreachableCodeWarnings = true;
  private boolean enableUnusedVariableWarnings = true;
  private boolean sequenceNumberOption = false;
  private String zcodeformatSettings;
  private String[] cicsSupportedResources;

  private boolean validateSemanticTokens = true;

  @Override
  public String[] getLanguageIncludeFileExtentions() {
    // A fresh array is built on each call, so callers may change it without affecting later
    // results.
    return new String[] {".cpy", ".copy", ".copybook"};
  }
  /**
   * Default copybooks included in analysis.
   * @return the names of the default copybooks
   */
  public static String[] getDefaultCopybooks(){
    // The default copybooks are whatever the inherited getDefaultSQLNames yields;
    // RequestDocumentCache compares these against upper-cased request names.
    return getDefaultSQLNames();
  }

  public boolean isEnableUnreachableCodeWarnings() {
    return enableUnreachableCodeWarnings;
  }

  public boolean isSequenceNumberEnabled() {
    return sequenceNumberOption;
  }
  
  public void setIsSequenceNumberEnabled(boolean sequenceNumberEnabled) {
    this.sequenceNumberOption = sequenceNumberEnabled;
  }

  public void setEnableUnreachableCodeWarnings(boolean enableEnableCompileOptions) {
    this.enableUnreachableCodeWarnings = enableEnableCompileOptions;
  }

  public boolean isEnableUnusedVariableWarnings() {
    return enableUnusedVariableWarnings;
  }

  public void setEnableUnusedVariableWarnings(boolean enableUnusedVariableWarnings) {
    this.enableUnusedVariableWarnings = enableUnusedVariableWarnings;
  }
  
  public String getZCodeFormatSettings() {
    return zcodeformatSettings;
  }

  public void setZCodeFormatSettings(String content) {
    zcodeformatSettings = content;
  }

  public String[] getCICSSupportedResources() {
    return cicsSupportedResources;
  }

  public void setCICSSupportedResources(String[] cicsSupportedResources) {
    this.cicsSupportedResources = cicsSupportedResources;
  }

  public void setValidateSemanticTokens(boolean validateSemanticTokens) {
    this.validateSemanticTokens = validateSemanticTokens;
  }

  public boolean getValidateSemanticTokens() {
    return this.validateSemanticTokens;
  }
}
