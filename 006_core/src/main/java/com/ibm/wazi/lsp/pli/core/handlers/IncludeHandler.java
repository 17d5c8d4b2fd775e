/*
 * Include-directive handler tied to one program URI and its initialization options. Before it
 * hands the lexing of an included file to the base class, it places both values in
 * DocumentRequestIncludeProvider's static state, so the provider can resolve includes for this
 * program.
 */
package com.ibm.wazi.lsp.pli.core.handlers;

import com.ibm.ftt.common.tracing.Trace;
import com.ibm.systemz.pl1.editor.core.include.handler.IncludeDirectiveHandler;
import com.ibm.systemz.pl1.editor.core.include.parser.Ast.IIncludeDirective;
import com.ibm.systemz.pl1.editor.core.parser.Pl1LexerImpl;
import com.ibm.wazi.lsp.pli.core.lsp.PL1InitializationOptions;
import com.ibm.wazi.lsp.pli.core.providers.DocumentRequestIncludeProvider;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

class IncludeHandler extends IncludeDirectiveHandler {
	
	protected String uri;
	protected PL1InitializationOptions pl1LanguageServerInitializationOptions;
	
	public IncludeHandler(String uri, PL1InitializationOptions options) {
		super();

		this.uri = uri;
		this.pl1LanguageServerInitializationOptions = options;
	}
	
	public String getUri() {
		return uri;
	}
	
	public PL1InitializationOptions getPL1LanguageServerInitializationOptions() {
		return pl1LanguageServerInitializationOptions;
	}

	/**
	 * The URI is cleared in the finally block even when the base lexer throws, so a later lex
	 * cannot pick up this program's URI; the options stay set.
	 */
	@Override
	public IStatus doLexCpyBook(IIncludeDirective statement, Pl1LexerImpl lexer, IProgressMonitor monitor) {
		Trace.trace(this, "com.ibm.systemz.pl1.editor.core", 2,
				"Lexing include file in program " + uri);

		DocumentRequestIncludeProvider.setCurrentProgramUri(uri);
		DocumentRequestIncludeProvider.setPL1InitializationOptions(pl1LanguageServerInitializationOptions);

		try {
			return super.doLexCpyBook(statement, lexer, monitor);
		}
		finally {
			DocumentRequestIncludeProvider.setCurrentProgramUri(null);

		}
	}
	

}
