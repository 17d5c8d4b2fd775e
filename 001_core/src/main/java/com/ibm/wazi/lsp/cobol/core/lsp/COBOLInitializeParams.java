/*
 * Narrows the initialize request parameters so the initialization options are typed as COBOL
 * options, and extends equality and hashing to cover them.
 */
package com.ibm.wazi.lsp.cobol.core.lsp;

import com.ibm.wazi.lsp.common.core.lsp.ExtendedInitializeParams;
import com.ibm.wazi.lsp.common.core.lsp.InitializationOptions;

public class COBOLInitializeParams extends ExtendedInitializeParams {

  private COBOLInitializationOptions initializationOptions;

  @Override
  public COBOLInitializationOptions getInitializationOptions() {
    return this.initializationOptions;
  }

  public void setInitializationOptions(InitializationOptions initializationOptions) {
    // The cast throws ClassCastException unless the options passed in are
    // COBOLInitializationOptions or null.
    this.initializationOptions = (COBOLInitializationOptions) initializationOptions;
  }

  @Override
  public boolean equals(Object obj) {
    if (!super.equals(obj)) {
      return false;
    } else {
      COBOLInitializeParams other = (COBOLInitializeParams) obj;
      // Two null option sets count as equal; otherwise equality defers to the options' own equals.
      if (this.initializationOptions == null) {
        return other.initializationOptions == null;
      } else {
        return this.initializationOptions.equals(other.initializationOptions);
      }
    }
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (this.initializationOptions == null ? 0 : this.initializationOptions.hashCode());
    return result;
  }
}
