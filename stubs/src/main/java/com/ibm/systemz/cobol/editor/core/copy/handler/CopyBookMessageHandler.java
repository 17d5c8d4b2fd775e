/*
 * Plain stand-in for the message handler of a copybook's stream: it knows the offsets of the COPY
 * statement in the including source.
 */
package com.ibm.systemz.cobol.editor.core.copy.handler;

import lpg.runtime.IMessageHandler;

public class CopyBookMessageHandler implements IMessageHandler {

	private final int start;
	private final int end;

	public CopyBookMessageHandler(int start, int end) {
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
