/*
 * Produces JSON describing the data items, file-control entries and file descriptions found in the
 * first program of a COBOL document. execCommand waits up to five seconds for the AST and visits
 * that program with a DataItemCompositeVisitor. It runs the visitor's postProcess step when the
 * second argument is true, then passes the visitor's three lists to DataItemInfoProvider for
 * serialization. Every failure path returns null, and only exceptions from the future are logged.
 */
package com.ibm.wazi.lsp.cobol.core.commands;

import com.ibm.systemz.cobol.editor.core.parser.Ast.ASTNode;
import com.ibm.systemz.cobol.editor.core.parser.Ast.CobolSourceProgram;
import com.ibm.systemz.cobol.editor.core.parser.Ast.CobolSourceProgramList;
import com.ibm.systemz.cobol.editor.core.parser.Ast.CompilationUnit;
import com.ibm.wazi.lsp.cobol.core.feature.dataitem.DataItemInfoProvider;
import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;
import com.ibm.wazi.lsp.common.core.Utils;
import com.ibm.ztest.cobol.analysis.core.visitor.DataItemCompositeVisitor;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class DataItemInfoCommand extends CobolCommand {
    @Override
    public String getCommandId() {
        return "cobol.data.item.info";
    }

    @Override
    public String getCommandTitle() {
        return "get COBOL data item info";
    }
    
    @Override
    public String execCommand(List<Object> args) {
        ASTNode astNode;
        String uri = getUri(args.get(0).toString());
        // The second flag is optional and has its quotes stripped; if it is absent or anything
        // other than "true", postProcess is skipped.
        boolean addSlackBytesItems = args.size() >= 2 && Boolean.parseBoolean(Utils.stripQuotes(args.get(1).toString()));

        Future<ASTNode> future;
        future = getAst(uri);
        if (future == null) {
            return null;
        } else {
            try {
                astNode = (ASTNode)future.get(5, TimeUnit.SECONDS);
                // Only a CompilationUnit root is handled; any other root type gives null.
                if (!(astNode instanceof CompilationUnit)) {
                    return null;
                }
                CobolSourceProgramList node = ((CompilationUnit) astNode).getCobolSourceProgramList();
                // Only the first program in the list is visited, so later programs in the same
                // list are not passed to the visitor.
                CobolSourceProgram program = node.getCobolSourceProgramAt(0);
                DataItemCompositeVisitor visitor = new DataItemCompositeVisitor();
                program.accept(visitor);
                // postProcess runs after the full visit and before the lists are read, so whatever
                // it changes appears in the output.
                if (addSlackBytesItems)
                    visitor.postProcess();
                DataItemInfoProvider dataItemInfoProvider = new DataItemInfoProvider(visitor.getDataItemList(), visitor.getFileControlItemList(), visitor.getFileDescriptionItemList());
                return dataItemInfoProvider.getDataItemAsJson();
            }
            catch (TimeoutException e) {
                LanguageServerPlugin.logException(e.getMessage(), e);
            }
            catch (ExecutionException e) {
                LanguageServerPlugin.logException(e.getMessage(), e);
            }
            catch (InterruptedException e) {
                LanguageServerPlugin.logException(e.getMessage(), e);
                Thread.currentThread().interrupt();
            }
        }
        return null;
    }
}
