/*
 * Exposes the PL/I byte-to-string conversion command by forwarding every call unchanged to a
 * shared base command, customised here only by the language prefix "pl1".
 */
package com.ibm.wazi.lsp.pli.core.commands;

import com.ibm.wazi.lsp.common.core.commands.AbstractBytesToStringCommand;

import java.util.List;

public class BytesToString extends PliCommand {

    /**
     * Each command instance holds its own anonymous subclass, and argument parsing and validation
     * happen in the base class.
     */
    private final AbstractBytesToStringCommand delegate = new AbstractBytesToStringCommand() {
        @Override
        protected String getLanguagePrefix() {
            return "pl1";
        }
    };

    @Override
    public String getCommandId() {
        return "pl1.bytes.to.string";
    }

    @Override
    public String getCommandTitle() {
        return "PL1 bytes to string";
    }

    @Override
    public String execCommand(List<Object> args) {
        return delegate.execCommand(args);
    }
}
