/*
 * Returns the JSON form of a document's AST, built by CobolAstGeneratorV2, under its own command
 * id. It returns null when no AST future exists, the five-second wait times out or parsing fails.
 */
package com.ibm.wazi.lsp.cobol.core.commands;

import com.ibm.systemz.cobol.editor.core.parser.Ast.ASTNode;
import com.ibm.systemz.common.editor.core.api.cobol.CobolAstGeneratorV2;
import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SerializeASTCommandV2 extends CobolCommand {
  @Override
  public String getCommandId() {
    return "v2.cobol.ast.serialize";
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
      ASTNode astNode = future.get(5, TimeUnit.SECONDS);
      return CobolAstGeneratorV2.getASTasJson(astNode);
    } catch (TimeoutException | ExecutionException e) {
      LanguageServerPlugin.logException(e.getMessage(), e);
    } catch (InterruptedException e) {
      LanguageServerPlugin.logException(e.getMessage(), e);
      // Restores the interrupt flag cleared by the catch, so callers up the stack can still notice
      // the interruption.
      Thread.currentThread().interrupt();
    }
    return null;
  }
}
