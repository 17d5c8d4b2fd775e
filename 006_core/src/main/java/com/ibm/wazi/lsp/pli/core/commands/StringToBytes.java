/*
 * Exposes the PL/I string-to-byte conversion command by forwarding calls unchanged to a shared
 * base command customised only by the "pl1" prefix.
 */
package com.ibm.wazi.lsp.pli.core.commands;

import com.ibm.wazi.lsp.common.core.commands.AbstractStringToBytesCommand;

import java.util.List;

public class StringToBytes extends PliCommand {

    /**
     * The base class parses and validates the argument list, and this subclass only supplies the
     * language prefix.
     */
    private final AbstractStringToBytesCommand delegate = new AbstractStringToBytesCommand() {
        @Override
        protected String getLanguagePrefix() {
            return "pl1";
        }
    };

    @Override
    public String getCommandId() {
        return "pl1.string.to.bytes";
    }

    @Override
    public String getCommandTitle() {
        return "PL1 string to bytes";
    }

    @Override
    public String execCommand(List<Object> args) {
        return delegate.execCommand(args);
    }
}
