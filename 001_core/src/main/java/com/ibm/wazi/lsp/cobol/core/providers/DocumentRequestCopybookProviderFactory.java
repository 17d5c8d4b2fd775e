/*
 * Creates DocumentRequestCopybookProvider instances for COPY statements and reports whether that
 * provider applies, based on whether the client has document requests enabled.
 */
package com.ibm.wazi.lsp.cobol.core.providers;

import com.ibm.systemz.cobol.editor.core.copy.handler.ICopybookProvider;
import com.ibm.systemz.cobol.editor.core.copy.handler.ICopybookProviderFactory;
import com.ibm.systemz.cobol.editor.core.copy.parser.Ast.CopyStatement;
import com.ibm.wazi.lsp.common.core.abilities.ClientAbilities;

import lpg.runtime.Monitor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

public class DocumentRequestCopybookProviderFactory implements ICopybookProviderFactory {
	@Override
	public int supportLevel(IProject sourceProject, IFile sourceFile) {
	
		// Returns 2 when document requests are enabled and 0 otherwise; neither the project nor
		// the file affects the level.
		if (ClientAbilities.isDocumentRequestEnabled()) {
			return 2;
		} else {
			return 0;
		}
	}

	@Override
	public ICopybookProvider getCopybookProvider(CopyStatement stmt,
			IProject sourceProject, IFile sourceFile, Monitor monitor,
			boolean useCache, int marginR) {
		return new DocumentRequestCopybookProvider(stmt, monitor, useCache, marginR);
	}
}
