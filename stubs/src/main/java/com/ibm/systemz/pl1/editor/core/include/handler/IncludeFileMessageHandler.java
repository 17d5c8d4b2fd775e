/*
 * Stand-in for the message handler of the token stream of an included file, which knows the
 * offsets of the include directive in the including source.
 */
package com.ibm.systemz.pl1.editor.core.include.handler;

import lpg.runtime.IMessageHandler;

public class IncludeFileMessageHandler implements IMessageHandler {

	private final int start;
	private final int end;

	public IncludeFileMessageHandler(int start, int end) {
		this.start = start;
		this.end = end;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	@Override
	public void handleMessage(int errorCode, int[] msgLocation, int[] errorLocation, String filename,
			String[] errorInfo) {
	}
}
