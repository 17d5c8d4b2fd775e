package com.ibm.wazi.lsp.common.core;

import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.CodeActionParams;
import org.eclipse.lsp4j.Range;

/**
 * Contract for a workspace command. getType decides whether it is offered through code actions,
 * execute-command, or both.
 */
public interface ICommand {
    public List<Range> getRanges(Document doc);
    public Object execCommand(List<Object> o);
    public String getCommandId();
	public String getCommandTitle();
    public CommandType getType();	
	public List<Object> getArguments(CodeActionParams params);
	/**
	 * Returns true if selection is valid with preconditions.
	 * @param content selection content
	 * @param r range of selection
	 * @return true if the selection is valid
	 */
	public boolean isValidSelection(String content, Range r);
}
