/*
 * Stand-in for the parser's message handler: receives the messages of a parse, grouped by the
 * parse step that reports them.
 */
package com.ibm.systemz.common.editor.parse;

public interface MessageHandler {

	void clearMessages();

	void startMessageGroup(String name);

	void endMessageGroup();

	void handleSimpleMessage(String msg, int startOffset, int endOffset, int startCol, int endCol, int startLine,
			int endLine);

	void handleSimpleMessage(String msg, int startOffset, int endOffset, int startCol, int endCol, int startLine,
			int endLine, String auxiliaryType);

	void handleMessage(int errorCode, int[] msgLocation, int[] errorLocation, String filename, String[] errorInfo,
			String auxiliaryType);
}
