/*
 * Registers a REXX command whose execution is forwarded unchanged to a shared character-to-byte
 * mapping routine, which is told the language prefix "rexx". Code-action arguments are always
 * empty and selections are never rejected, so the command is driven only by the arguments of an
 * execute-command request.
 */
package com.ibm.wazi.lsp.rexx.core.commands;

import com.ibm.wazi.lsp.common.core.CommandType;
import com.ibm.wazi.lsp.common.core.ICommand;
import com.ibm.wazi.lsp.common.core.Utils;
import com.ibm.wazi.lsp.common.core.commands.AbstractGetCharByteMappingsCommand;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.CodeActionParams;
import org.eclipse.lsp4j.Range;

public class GetCharByteMappings implements ICommand {

    /**
     * The anonymous subclass supplies only the language prefix; all other behaviour comes from
     * AbstractGetCharByteMappingsCommand.
     */
    private final AbstractGetCharByteMappingsCommand delegate = new AbstractGetCharByteMappingsCommand() {
        @Override
        protected String getLanguagePrefix() {
            return "rexx";
        }
    };

	@Override
	public String getCommandId() {
		return "rexx.get.char.byte.mappings"; 
	}

	@Override
	public String getCommandTitle() {
		return "REXX get character to byte mappings";
	}

	@Override
	public CommandType getType() {
		return CommandType.NONE;
	}

	@Override
	public String execCommand(List<Object> args) {
	    // The delegate's result string is returned as is.
	    return this.delegate.execCommand(args);
	}

	@Override
	public List<Object> getArguments(CodeActionParams params) {
		return Collections.emptyList();
	}

	@Override
    public List<Range> getRanges(Document doc) {
        return Collections.singletonList(Utils.toRange(doc));
    }
	
	@Override
    public boolean isValidSelection(String uri, Range range) {
        // returning true as this command can be done without a text selection
        return true;
    }
}
