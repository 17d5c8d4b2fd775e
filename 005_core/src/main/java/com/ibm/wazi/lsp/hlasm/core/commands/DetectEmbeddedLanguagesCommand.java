/*
 * Answers the "hlasm.detect.embedded" command for the document whose URI is the first argument. It
 * waits for that document's last successfully parsed AST and copies the AST's SQL, CICS and DLI
 * detection flags into a response.
 */
package com.ibm.wazi.lsp.hlasm.core.commands;

import com.ibm.wazi.lsp.common.core.Utils;
import com.ibm.wazi.lsp.common.core.lsp.DetectEmbeddedLanguagesResponse;
import com.ibm.wazi.lsp.hlasm.core.HLASMCommand;
import com.ibm.wazi.lsp.hlasm.core.handlers.ASTCache;
import com.ibm.wazi.lsp.hlasm.core.parser.AST;

import java.util.List;

public class DetectEmbeddedLanguagesCommand extends HLASMCommand {

    @Override
    public String getCommandId() {
        return "hlasm.detect.embedded"; //$NON-NLS-1$
    }

    public String getCommandTitle() {
        return "detect embedded languages"; //$NON-NLS-1$
    }

    @Override
    public DetectEmbeddedLanguagesResponse execCommand(List<Object> args) {
        DetectEmbeddedLanguagesResponse response = new DetectEmbeddedLanguagesResponse();
        // With no arguments, or when no AST is available for the URI, an empty response object is
        // returned rather than null.
        if (args != null && !args.isEmpty()) {
            String uri = getUri(args.get(0).toString());
            AST ast = ASTCache.awaitLastGoodAST(uri);
            if (ast != null) {
                response.setFileName(Utils.extractFileName(uri));
                response.setIsSQL(ast.containsSQL());
                response.setIsCICS(ast.containsCICS());
                response.setIsDLI(ast.containsDLI());
                // The MQ flag is not derived from the AST. It is set to false whenever an AST was
                // found.
                response.setIsMQ(false);
            }
        }
        return response;
    }
}
