package com.ibm.wazi.lsp.hlasm.core.commands;

import com.ibm.wazi.lsp.common.core.commands.AbstractStringToBytesCommand;
import com.ibm.wazi.lsp.hlasm.core.HLASMCommand;

import java.util.List;

public class StringToBytes extends HLASMCommand {
	
	/**
	 * Registers the "hlasm.string.to.bytes" command and forwards its arguments unchanged to a
	 * shared string-to-bytes command. This subclass customises that command only through the
	 * "hlasm" language prefix.
	 */
	private final AbstractStringToBytesCommand delegate = new AbstractStringToBytesCommand() {

		protected String getLanguagePrefix() {
			return "hlasm"; //$NON-NLS-1$
		}
	};

	@Override
	public String getCommandId() {
		return "hlasm.string.to.bytes"; //$NON-NLS-1$
	}

	public String getCommandTitle() {
		return "HLASM string to bytes"; //$NON-NLS-1$
	}

	@Override
	public String execCommand(List<Object> args) {
		return delegate.execCommand(args);
	}
}
