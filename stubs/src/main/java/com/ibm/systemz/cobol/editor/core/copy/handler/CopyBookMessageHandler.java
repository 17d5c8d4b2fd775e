/*
 * Plain stand-in for the message handler of a copybook's stream, with the offsets of the COPY
 * statement in the including source. The stand-in lexer includes no copybook, so nothing creates
 * one and the offsets are 0.
 */
package com.ibm.systemz.cobol.editor.core.copy.handler;

import lpg.runtime.IMessageHandler;

public class CopyBookMessageHandler implements IMessageHandler {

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
