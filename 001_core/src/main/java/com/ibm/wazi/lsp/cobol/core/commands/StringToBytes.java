package com.ibm.wazi.lsp.cobol.core.commands;

import com.ibm.wazi.lsp.common.core.commands.AbstractStringToBytesCommand;

import java.util.List;

/**
 * COBOL-specific implementation of the string to bytes command. This class delegates to the common
 * implementation.
 */
public class StringToBytes extends CobolCommand {

  /**
   * All conversion logic lives in the common command; this subclass only supplies the "cobol"
   * language prefix.
   */
  private final AbstractStringToBytesCommand delegate =
      new AbstractStringToBytesCommand() {
        @Override
        protected String getLanguagePrefix() {
          return "cobol";
        }
      };

  @Override
  public String getCommandId() {
    return "cobol.string.to.bytes";
  }

  @Override
  public String getCommandTitle() {
    return "COBOL string to bytes";
  }

  @Override
  public String execCommand(List<Object> args) {
    return delegate.execCommand(args);
  }
}
