/*
 * Registers the "hlasm.bytes.to.string" command and passes its arguments unchanged to a shared
 * bytes-to-string command. The only HLASM-specific part of that command is the "hlasm" language
 * prefix supplied here.
 */
package com.ibm.wazi.lsp.hlasm.core.commands;

import com.ibm.wazi.lsp.common.core.commands.AbstractBytesToStringCommand;
import com.ibm.wazi.lsp.hlasm.core.HLASMCommand;

import java.util.List;

public class BytesToString extends HLASMCommand {

	/**
	 * Everything this command does is delegated to this instance, so any change in conversion
	 * behaviour belongs in the shared base class.
	 */
	private final AbstractBytesToStringCommand delegate = new AbstractBytesToStringCommand() {

		protected String getLanguagePrefix() {
			return "hlasm"; //$NON-NLS-1$
		}
	};

	@Override
	public String getCommandId() {
		return "hlasm.bytes.to.string"; //$NON-NLS-1$
	}

	public String getCommandTitle() {
		return "HLASM bytes to string"; //$NON-NLS-1$
	}

	@Override
	public String execCommand(List<Object> args) {
		return delegate.execCommand(args);
	}

}
