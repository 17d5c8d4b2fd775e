/*
 * Serves a command whose first argument names a document. It waits for that document's AST future
 * and returns the tree as JSON from CobolAstGenerator. It returns null when there is no future,
 * the wait fails or it times out.
 */
package com.ibm.wazi.lsp.cobol.core.commands;

import com.ibm.systemz.cobol.editor.core.parser.Ast.ASTNode;
import com.ibm.systemz.common.editor.core.api.cobol.CobolAstGenerator;
import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SerializeASTCommand extends CobolCommand {
  @Override
  public String getCommandId() {
    return "cobol.ast.serialize";
  }

  @Override
  public String getCommandTitle() {
    return "serialize";
  }

  @Override
  public String execCommand(List<Object> args) {
    String uri = getUri(args.get(0).toString());
    Future<ASTNode> future = getAst(uri);

    if (future == null) {
      return null;
    }

    try {
      // Blocks for at most five seconds; on timeout it logs and returns null instead of waiting
      // for parsing to finish.
      ASTNode astNode = future.get(5, TimeUnit.SECONDS);
      return CobolAstGenerator.getASTasJson(astNode);
    } catch (TimeoutException e) {
      LanguageServerPlugin.logException(e.getMessage(), e);
    } catch (InterruptedException | ExecutionException e) {
      LanguageServerPlugin.logException(e.getMessage(), e);
      if (e instanceof InterruptedException) {
        // Re-sets the interrupt flag that catching InterruptedException cleared, so code further
        // up can still see the interruption.
        Thread.currentThread().interrupt();
      }
    }
    return null;
  }
}
