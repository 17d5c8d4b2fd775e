/*
 * Handles a REXX request for overflow lines: it reads a maximum line length and a document URI
 * from the arguments, looks the document up in the shared DocumentCache and lets
 * GetOverflowLinesUtils build the response.
 */
package com.ibm.wazi.lsp.rexx.core.commands;

import com.ibm.wazi.lsp.common.core.CommandType;
import com.ibm.wazi.lsp.common.core.ICommand;
import com.ibm.wazi.lsp.common.core.Utils;
import com.ibm.wazi.lsp.common.core.commands.GetOverflowLinesUtils;
import com.ibm.wazi.lsp.common.protocol.OverflowLinesResponse;
import com.ibm.wazi.lsp.rexx.core.sync.DocumentCache;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.CodeActionParams;
import org.eclipse.lsp4j.Range;

public class GetOverflowLines implements ICommand {

	@Override
	public String getCommandId() {
        return "rexx.get.overflow.lines";
	}

	@Override
	public String getCommandTitle() {
		return "Rexx Overflow Lines";
	}

	@Override
	public CommandType getType() {
		return CommandType.NONE;
	}

	@Override
	public OverflowLinesResponse execCommand(List<Object> args) {
		// Going through String.valueOf lets either a number or its text be passed, e.g. Integer 80
		// and "80" both give 80; text that is not an integer throws NumberFormatException.
		int maxLineLength = Integer.parseInt(String.valueOf(args.get(0)));
		// The URI text passes through Utils.stripQuotes before it is used as the cache key.
		String documentUri = Utils.stripQuotes(String.valueOf(args.get(1)));

        DocumentCache dc = DocumentCache.getInstance();
        
        return GetOverflowLinesUtils.getOverflowLines(dc.get(documentUri), maxLineLength, null);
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
