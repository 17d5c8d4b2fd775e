/*
 * Registers the "hlasm.get.char.byte.mappings" command and passes its arguments unchanged to a
 * shared character-to-byte mapping command. Only the "hlasm" language prefix supplied here is
 * specific to HLASM.
 */
package com.ibm.wazi.lsp.hlasm.core.commands;

import com.ibm.wazi.lsp.common.core.commands.AbstractGetCharByteMappingsCommand;
import com.ibm.wazi.lsp.hlasm.core.HLASMCommand;

import java.util.List;

public class GetCharByteMappings extends HLASMCommand {

	/**
	 * All mapping logic lives in the base class, and this anonymous subclass contributes only the
	 * prefix.
	 */
	private final AbstractGetCharByteMappingsCommand delegate = new AbstractGetCharByteMappingsCommand() {

		protected String getLanguagePrefix() {
			return "hlasm"; //$NON-NLS-1$
		}
	};

	@Override
	public String getCommandId() {
		return "hlasm.get.char.byte.mappings"; //$NON-NLS-1$
	}

	public String getCommandTitle() {
		return "HLASM get character to byte mappings"; //$NON-NLS-1$
	}

	@Override
	public String execCommand(List<Object> args) {
		return delegate.execCommand(args);
	}

}
