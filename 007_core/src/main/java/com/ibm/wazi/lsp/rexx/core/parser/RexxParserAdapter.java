package com.ibm.wazi.lsp.rexx.core.parser;

import com.ibm.wazi.lsp.rexx.core.diagnostic.DiagnosticPublisher;
import com.ibm.wazi.lsp.rexx.core.parser.listener.EditorErrorListener;
import com.ibm.wazi.lsp.rexx.grammar.RexxLexer;
import com.ibm.wazi.lsp.rexx.grammar.RexxParser;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.atn.PredictionMode;
import org.antlr.v4.runtime.misc.ParseCancellationException;
import org.antlr.v4.runtime.tree.ParseTree;
import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;

/**
 * Utility scaffolding class for adapting an incoming REXX Document to a
 * resulting ANTLR4-derived {@link ParseTree}.
 */
public class RexxParserAdapter {

	private RexxParserAdapter() {
		throw new IllegalStateException("Do not create instances.");
	}

	/**
	 * Parse a raw ANTLR4 {@link ParseTree} given a {@link Document}, URI
	 * and {@link CancelChecker}.
	 * 
	 * @param uri The document URI.
	 * @param document The document to parse.
	 * @param cancelChecker Checker used to abort the parse on cancellation.
	 * @return The parse tree together with the filled token stream.
	 */
	public static RexxParseResult parse(String uri, Document document, CancelChecker cancelChecker) {
		RexxLexer lexer = new RexxLexer(RexxParserAdapter.createStreamFromDocument(uri, document));
		CommonTokenStream tokens = new CommonTokenStream(lexer);
		RexxParser parser = new RexxParser(tokens);
		// Requiring a `ParseCancellationException` we have to use SLL prediction which
		// can cause syntax errors (it is a simpler, faster algorithm that most of the
		// time works, and if it doesn't we retry the parse with a more potent algorithm,
		// namely LL (or full context)
		parser.getInterpreter().setPredictionMode(PredictionMode.SLL);
		// With the bail strategy the first syntax error throws, which starts the LL retry below.
		// Errors go only to EditorErrorListener, because the default listeners are removed.
		parser.setErrorHandler(new CancelBailErrorStrategy());
		parser.removeErrorListeners();
		parser.addErrorListener(new EditorErrorListener());
		
		// Abort the parser in case of a cancel
		cancelChecker.checkCanceled();
		
		// Diagnostics are cleared before each pass, so errors from a failed SLL attempt do not
		// carry over.
		DiagnosticPublisher.getInstance().clearDiagnostics(uri);
		
		ParseTree tree;
		try {
			tree = parser.file();
		} catch (ParseCancellationException ex) {
			// Reset the interrupt flag if necessary
			if (CancelErrorStrategy.threadInterrupted()) {
				Thread.currentThread().interrupt();
			}
			
		    // Reset token stream
			tokens.seek(0);
			// The retry has to rewind the stream and reset the parser, or the second pass would
			// start where the first one stopped.
			parser.reset();
			
			// Try again with full context
			parser.getInterpreter().setPredictionMode(PredictionMode.LL);
			parser.removeErrorListeners();
			parser.addErrorListener(new EditorErrorListener());
			// The default strategy recovers from errors, so this pass builds a tree even from
			// invalid input. Cancellation can still throw from sync.
			parser.setErrorHandler(new CancelErrorStrategy());
			
			// Abort the parser in case of a cancel
			cancelChecker.checkCanceled();
			
			DiagnosticPublisher.getInstance().clearDiagnostics(uri);
			tree = parser.file();
		}

		// Diagnostics are published once, after whichever pass finished.
		DiagnosticPublisher.getInstance().publishDiagnostics(uri);
		
		// Ensure any hidden tokens (such as Comments) are available for later access.
		tokens.fill();

		return new RexxParseResult(tree, tokens);
	}

	private static CharStream createStreamFromDocument(String uri, Document document) {
		return CharStreams.fromString(document.get(), uri);
	}
}
