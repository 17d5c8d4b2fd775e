/*
 * Exposes a REXX command that hands its arguments to a shared bytes-to-string routine, supplying
 * "rexx" as the language prefix through an anonymous subclass; it offers no code-action arguments
 * and accepts any selection.
 */
package com.ibm.wazi.lsp.rexx.core.commands;

import com.ibm.wazi.lsp.common.core.CommandType;
import com.ibm.wazi.lsp.common.core.ICommand;
import com.ibm.wazi.lsp.common.core.Utils;
import com.ibm.wazi.lsp.common.core.commands.AbstractBytesToStringCommand;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.CodeActionParams;
import org.eclipse.lsp4j.Range;

public class BytesToString implements ICommand {
    
    /**
     * Only getLanguagePrefix is specialised here; the delegate is created once per command
     * instance and reused for every execution.
     */
    private final AbstractBytesToStringCommand delegate = new AbstractBytesToStringCommand() {
        @Override
        protected String getLanguagePrefix() {
            return "rexx";
        }
    };

	@Override
	public String getCommandId() {
		return "rexx.bytes.to.string"; 
	}

	@Override
	public String getCommandTitle() {
		return "REXX bytes to string";
	}

	@Override
	public CommandType getType() {
		return CommandType.NONE;
	}

	@Override
	public String execCommand(List<Object> args) {
	    return this.delegate.execCommand(args);
	}

	@Override
	public List<Object> getArguments(CodeActionParams params) {
		return Collections.emptyList();
	}
	
	@Override
	public List<Range> getRanges(Document doc) {
	    // A one-element list holding the range that Utils.toRange derives from doc.
	    return Collections.singletonList(Utils.toRange(doc));
	}
	
	@Override
	public boolean isValidSelection(String uri, Range range) {
	    return true;
	}
}
