/*
 * Provides the REXX string-to-bytes command by forwarding execution to
 * AbstractStringToBytesCommand with the language prefix "rexx"; it contributes no code-action
 * arguments and treats any selection as valid.
 */
package com.ibm.wazi.lsp.rexx.core.commands;

import com.ibm.wazi.lsp.common.core.CommandType;
import com.ibm.wazi.lsp.common.core.ICommand;
import com.ibm.wazi.lsp.common.core.Utils;
import com.ibm.wazi.lsp.common.core.commands.AbstractStringToBytesCommand;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.CodeActionParams;
import org.eclipse.lsp4j.Range;

public class StringToBytes implements ICommand {

    /**
     * Only getLanguagePrefix is overridden; one delegate is created per command instance and
     * reused for each call.
     */
    private final AbstractStringToBytesCommand delegate = new AbstractStringToBytesCommand() {
        @Override
        protected String getLanguagePrefix() {
            return "rexx";
        }
    };

	@Override
	public String getCommandId() {
		return "rexx.string.to.bytes"; 
	}

	@Override
	public String getCommandTitle() {
		return "REXX string to bytes";
	}

	@Override
	public CommandType getType() {
		return CommandType.NONE;
	}

	@Override
	public String execCommand(List<Object> args) {
	    // Arguments pass through unchanged.
	    return this.delegate.execCommand(args);
	}

	@Override
	public List<Object> getArguments(CodeActionParams params) {
		return Collections.emptyList();
	}

	@Override
    public List<Range> getRanges(Document doc) {
        // Returns a one-element list with the range Utils.toRange builds from doc.
        return Collections.singletonList(Utils.toRange(doc));
    }
	
	@Override
    public boolean isValidSelection(String uri, Range range) {
        // returning true as this command can be done without a text selection
        return true;
    }
}
