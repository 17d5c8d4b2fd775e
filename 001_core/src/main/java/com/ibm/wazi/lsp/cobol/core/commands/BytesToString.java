/*
 * Exposes the "cobol.bytes.to.string" command by forwarding every call to a shared bytes-to-string
 * implementation, which gets only the "cobol" language prefix from this class.
 */
package com.ibm.wazi.lsp.cobol.core.commands;

import com.ibm.wazi.lsp.common.core.commands.AbstractBytesToStringCommand;

import java.util.List;

public class BytesToString extends CobolCommand {

	private final AbstractBytesToStringCommand delegate = new AbstractBytesToStringCommand() {
		@Override
		protected String getLanguagePrefix() {
			return "cobol";
		}
	};

	@Override
	public String getCommandId() {
		return "cobol.bytes.to.string";
	}

	@Override
	public String getCommandTitle() {
		return "COBOL bytes to string";
	}
	
	@Override
	public String execCommand(List<Object> args) {
		return delegate.execCommand(args);
	}

}
