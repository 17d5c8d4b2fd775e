/*
 * Gives every COBOL command the same defaults, which subclasses override as needed. Feature-flag
 * checks read the running server's initialization options. Selections are always accepted, the
 * range is the whole document, and code actions add no arguments. Commands that need the syntax
 * tree call getAst and then wait on the returned future with their own timeout, so parsing runs on
 * the server's virtual-thread executor and not on the request thread.
 */
package com.ibm.wazi.lsp.cobol.core.commands;

import com.ibm.systemz.cobol.editor.core.parser.Ast.ASTNode;
import com.ibm.wazi.lsp.cobol.core.CobolLanguageServer;
import com.ibm.wazi.lsp.cobol.core.handlers.DocumentsHandler;
import com.ibm.wazi.lsp.common.core.CommandType;
import com.ibm.wazi.lsp.common.core.ICommand;
import com.ibm.wazi.lsp.common.core.Utils;
import com.ibm.wazi.lsp.common.core.lsp.InitializationOptions;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.CodeActionParams;
import org.eclipse.lsp4j.Range;

/**
 * Base class for commands, providing common functions for subclasses.
 *
 */
public abstract class CobolCommand implements ICommand {

	/**
	 * Depends on the singleton server's initialization options being in place whenever a command
	 * runs.
	 */
	protected static boolean isFeatureEnabled(String featureName) {		
		return CobolLanguageServer.getInstance().getInitOptions().isFeatureEnabled(featureName);
	}

	protected static String notEnabledMessage(String featureName) {
		return InitializationOptions.notEnabledMessage(featureName);
	}
	

    /**
     * The default is one range spanning the whole document.
     */
    public List<Range> getRanges(Document doc) {
        return Collections.singletonList(Utils.toRange(doc)) ;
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
    public boolean isValidSelection(String uri, Range range) {
        return true ;
    }
    
    public static String getUri(String argument) {
        return Utils.normalizeUri(argument);
    }
    
    protected Future<ASTNode> getAst(String uri) {
        Callable<ASTNode> getASTNode;
        DocumentsHandler dh = DocumentsHandler.getDocumentsHandler();
        // Returning null instead of a future lets callers tell an unopened document apart from a
        // parse failure; a parse failure surfaces later as an ExecutionException from the future.
        if (dh.getDocument(uri) == null) {
            return null;
        }
        // The task blocks until the document's parse controller is available and then returns its
        // current AST.
        getASTNode = () -> ((ASTNode) dh.awaitCobolParseController(uri, null).getCurrentAst());       
        return com.ibm.wazi.lsp.cobol.core.CobolLanguageServer.VIRTUAL_THREAD_EXECUTOR.submit(getASTNode);
    }

 
}
