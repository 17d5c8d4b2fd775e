/*
 * Base class for HLASM commands that gives every ICommand method a default: one range covering the
 * whole document, no command type, no arguments, and every selection accepted.
 */
package com.ibm.wazi.lsp.hlasm.core;

import com.ibm.wazi.lsp.common.core.CommandType;
import com.ibm.wazi.lsp.common.core.ICommand;
import com.ibm.wazi.lsp.common.core.Utils;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.CodeActionParams;
import org.eclipse.lsp4j.Range;

public abstract class HLASMCommand implements ICommand {

	/**
	 * The returned list cannot be changed, and its one range is the full-document range that
	 * Utils.toRange builds.
	 */
	public List<Range> getRanges(Document doc) {
		return Collections.singletonList(Utils.toRange(doc));
	}

	@Override
	public CommandType getType() {
		return CommandType.NONE;
	}

	@Override
	public List<Object> getArguments(CodeActionParams params) {
		return Collections.emptyList();
	}

	@Override
	public boolean isValidSelection(String uri, Range selection) {
		return true;
	}

	/**
	 * URIs pass through Utils.normalizeUri, so subclasses can compare or look them up in one form.
	 */
	protected static String getUri(String uri) {
		return Utils.normalizeUri(uri);
	}
}
