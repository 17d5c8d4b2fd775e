/*
 * Re-validates each REXX document named in the arguments by closing it in the shared DocumentCache
 * and reopening it with the same Document object and tree version it had before.
 */
package com.ibm.wazi.lsp.rexx.core.commands;

import com.ibm.wazi.lsp.common.core.CommandType;
import com.ibm.wazi.lsp.common.core.ICommand;
import com.ibm.wazi.lsp.common.core.Utils;
import com.ibm.wazi.lsp.rexx.core.sync.DocumentCache;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.CodeActionParams;
import org.eclipse.lsp4j.Range;

public class RevalidateOpenFilesRunner implements ICommand {

	@Override
	public String getCommandId() {
		return "rexx.revalidate"; //$NON-NLS-1
	}

	@Override
	public String getCommandTitle() {
		return "REXX Revalidate Open Files";
	}

	@Override
	public CommandType getType() {
		return CommandType.NONE;
	}

	@Override
	public Boolean execCommand(List<Object> args) {
		DocumentCache dc = DocumentCache.getInstance();
		for (Object arg : args) {
			String uri = arg.toString();
			if (uri.startsWith("\"") && uri.endsWith("\"")) { //$NON-NLS-1
				uri = uri.substring(1, uri.length() - 1);
			}
			// Document and version are read before close, since they are exactly what the reopen
			// needs.
			Document doc = dc.get(uri);
			int version = dc.getTreeVersion(uri);
			dc.close(uri);
			dc.open(uri, doc, version);
		}
		
		// Returns true whatever the arguments held, including an empty list.
		return true;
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
