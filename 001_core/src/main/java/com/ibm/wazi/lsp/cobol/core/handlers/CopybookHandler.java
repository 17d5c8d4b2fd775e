/*
 * Extends the COBOL copy statement handler so that copybook lexing for one program carries that
 * program's context. Each doLexCpyBook call publishes the program URI, the initialization options
 * and the user-build flag through static setters on DocumentRequestCopybookProvider. It then
 * delegates to the superclass and clears all three in a finally block. The values are therefore
 * set only while that lexing call runs, even when it throws. The context is fixed per instance by
 * the constructor.
 */
package com.ibm.wazi.lsp.cobol.core.handlers;

import com.ibm.ftt.common.tracing.Trace;
import com.ibm.systemz.cobol.editor.core.copy.handler.CopyStatementHandler;
import com.ibm.systemz.cobol.editor.core.copy.parser.Ast.CopyStatement;
import com.ibm.systemz.cobol.editor.core.parser.CobolLexerImpl;
import com.ibm.wazi.lsp.cobol.core.lsp.COBOLInitializationOptions;
import com.ibm.wazi.lsp.cobol.core.providers.DocumentRequestCopybookProvider;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

class CopybookHandler extends CopyStatementHandler {

	protected String uri;
	protected COBOLInitializationOptions cobolInitializationOptions;
	protected boolean isUserbuild;

	public CopybookHandler(String uri, COBOLInitializationOptions cobolInitializationOptions, boolean isUserbuild) {
		this.uri = uri;
		this.cobolInitializationOptions = cobolInitializationOptions;
		this.isUserbuild = isUserbuild;
	}

	public String getUri() {
		return this.uri;
	}

	public COBOLInitializationOptions getCobolInitializationOptions() {
		return cobolInitializationOptions;
	}

	public boolean getIsUserbuild() {
		return this.isUserbuild;
	}

	@Override
	public IStatus doLexCpyBook(CopyStatement statement, CobolLexerImpl lexer, IProgressMonitor progressMonitor){
		Trace.trace(this, "com.ibm.systemz.cobol.editor.core", 2, "Lexing copybook in program " + this.uri); //$NON-NLS-$$
		try {
			// All three values are set before delegating, so they are in place for the whole
			// superclass lexing call.
			DocumentRequestCopybookProvider.setCurrentProgramUri(this.uri);
			DocumentRequestCopybookProvider.setCobolInitializationOptions(cobolInitializationOptions);
			DocumentRequestCopybookProvider.setIsUserbuild(this.isUserbuild);
			return super.doLexCpyBook(statement, lexer, progressMonitor);
		} finally {
			// Clearing in finally keeps this program's context from remaining in the static
			// provider after the call returns or throws.
			DocumentRequestCopybookProvider.clearCurrentProgramUri();
			DocumentRequestCopybookProvider.clearCobolInitializationOptions();
			DocumentRequestCopybookProvider.clearIsUserbuild();
		}
	}
}
