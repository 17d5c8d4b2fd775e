/*
 * Stand-in for the message handler of the token stream of an included file, with the offsets of
 * the include directive in the including source. The stand-in lexer includes no file, so nothing
 * creates one and the offsets are 0.
 */
package com.ibm.systemz.pl1.editor.core.include.handler;

import lpg.runtime.IMessageHandler;

public class IncludeFileMessageHandler implements IMessageHandler {

	public int getStart() {
		return 0;
	}

	public int getEnd() {
		return 0;
	}

	@Override
	public void handleMessage(int errorCode, int[] msgLocation, int[] errorLocation, String filename,
			String[] errorInfo) {
	}
}
