package com.ibm.wazi.lsp.rexx.core.feature;

import com.ibm.wazi.lsp.rexx.core.parser.visitor.DocumentSymbolVisitor;
import com.ibm.wazi.lsp.rexx.core.sync.DocumentCache;

import java.util.Arrays;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;
import org.eclipse.lsp4j.DocumentSymbol;
import org.eclipse.lsp4j.DocumentSymbolParams;
import org.eclipse.lsp4j.SymbolInformation;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

/**
 * This class provides document symbols for REXX / Object REXX
 *
 */
public class DocumentSymbolFeature {

    private DocumentSymbolFeature() { // SONAR
        throw new IllegalStateException("Do not create instances.");
    }

    /**
     * The document symbols request is sent from the client to the server to list
     * all symbols found in a given text document. The request's parameter is of
     * type {@link DocumentSymbolParams}.
     *
     * @param params the document symbol parameters
     * @param code   the {@link CancelChecker} to check for a requested cancel
     *               operation
     * @return a list of document symbols
     */
    @SuppressWarnings({ "unchecked", "rawtypes" }) // The visitor can't know that the result is always of this type
    public static List<Either<SymbolInformation, DocumentSymbol>> documentSymbol(final DocumentSymbolParams params,
            final CancelChecker code) {

        final ParseTree tree = DocumentCache.getInstance().getTree(params.getTextDocument().getUri(), code);
        // A missing tree gives an empty list instead of null.
        if (tree == null)
            return Arrays.asList();

        // Raw cast: the elements are assumed to be Either values. A wrong element type is not
        // caught here and only fails when a caller reads the element.
        return (List) new DocumentSymbolVisitor().visit(tree);
    }
}
