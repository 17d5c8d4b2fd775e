package com.ibm.wazi.lsp.cobol.core.commands;

import com.ibm.wazi.lsp.common.core.commands.AbstractGetCharByteMappingsCommand;

import java.util.List;

/**
 * Command to get character to byte mappings in a source cobol file
 * 
 * See {@link AbstractGetCharByteMappingsCommand}.
 */
public class GetCharByteMappings extends CobolCommand {

	/**
	 * The shared mapping logic is reused unchanged; only the language prefix "cobol" is supplied
	 * here.
	 */
	private final AbstractGetCharByteMappingsCommand delegate = new AbstractGetCharByteMappingsCommand() {
		@Override
		protected String getLanguagePrefix() {
			return "cobol";
		}
	};

	@Override
	public String getCommandId() {
		return "cobol.get.char.byte.mappings";
	}

	@Override
	public String getCommandTitle() {
		return "COBOL get character to byte mappings";
	}

	@Override
	public String execCommand(List<Object> args) {
		return delegate.execCommand(args);
	}
}
