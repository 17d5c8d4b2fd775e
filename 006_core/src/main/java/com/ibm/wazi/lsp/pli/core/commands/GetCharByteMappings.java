/*
 * Exposes the PL/I character-to-byte mapping command by forwarding calls unchanged to a shared
 * base command that is customised only by the "pl1" prefix.
 */
package com.ibm.wazi.lsp.pli.core.commands;

import com.ibm.wazi.lsp.common.core.commands.AbstractGetCharByteMappingsCommand;

import java.util.List;

public class GetCharByteMappings extends PliCommand {

    /**
     * The anonymous subclass does the actual work, and the base class parses and validates the
     * argument list.
     */
    private final AbstractGetCharByteMappingsCommand delegate = new AbstractGetCharByteMappingsCommand() {
        @Override
        protected String getLanguagePrefix() {
            return "pl1";
        }
    };

    @Override
    public String getCommandId() {
        return "pl1.get.char.byte.mappings";
    }

    @Override
    public String getCommandTitle() {
        return "PL1 get character to byte mappings";
    }

    @Override
    public String execCommand(List<Object> args) {
        return delegate.execCommand(args);
    }
}
