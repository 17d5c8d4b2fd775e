package com.ibm.wazi.lsp.cobol.core.handlers;

import com.ibm.systemz.cobol.editor.core.parser.Ast.CobolWord;
import com.ibm.systemz.cobol.editor.core.parser.CobolASTNodeLocator;
import com.ibm.systemz.cobol.editor.core.parser.CobolParseController;
import com.ibm.wazi.lsp.cobol.core.CobolLanguageServerPlugin;
import com.ibm.wazi.lsp.common.core.Utils;

import java.util.ArrayList;
import java.util.List;

import lpg.runtime.IAst;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;

/**
 * Provides API to go to a definition for the symbol at a given position in a source file.
 *
 */
public class GetDefinitionHandler {

  /**
   * Provides a list of definitions for a given position in a source file.
   *
   * @param position An object which implements the TextDocumentPositionParams interface.
   * @param code The cancel checker of the request.
   * @return A list of Location objects.
   */
  public List<? extends Location> getDefinition(TextDocumentPositionParams position,
      CancelChecker code) {
    List<Location> list = new ArrayList<>();

    // Cancellation before any work returns an empty list instead of throwing.
    if (code.isCanceled()) {
      CobolLanguageServerPlugin.logInfo("Get definition request cancelled");
      return list;
    }

    String uri = position.getTextDocument().getUri();
    assert (uri != null);
    Document doc = DocumentsHandler.getDocumentsHandler().getDocument(uri);

    // Use the offset of the character before the given column
    int offset =
        Utils.toOffset(doc, position.getPosition().getLine(), position.getPosition().getCharacter() - 1);


    CobolASTNodeLocator loc = new CobolASTNodeLocator(uri);

    try {
      CobolParseController cpc =
          DocumentsHandler.getDocumentsHandler().awaitCobolParseController(uri, code);
      IAst astRoot = (IAst) cpc.getCurrentAst();
      assert (astRoot != null && doc != null);

      IAst selectedNode = (IAst) loc.findNode(astRoot, offset);

      code.checkCanceled();

      if (selectedNode instanceof CobolWord) {
        CobolWord word = (CobolWord) selectedNode;
        CobolWord decl = word.getDeclaration();
        String decluri = "";
        if (decl != null) {
          // The declaration can be in another file, so its URI is taken from the lexer stream's
          // file name.
          decluri = decl.getLeftIToken().getILexStream().getFileName();
          if (decluri.startsWith("file:////")) {
            decluri = decluri.replace("file:////", "file:///");
          }
          // Token lines and columns are one-based while Position is zero-based. For example, line
          // 12 column 8 becomes Position(11, 7). The end uses the right token's end column.
          Position start =
              new Position(decl.getLeftIToken().getLine() - 1, decl.getLeftIToken().getColumn() - 1);
          Position end =
              new Position(decl.getRightIToken().getLine() - 1 , decl.getRightIToken().getEndColumn());
          Location location = new Location(decluri, new Range(start, end));
          list.add(location);
        }
      }

    } catch (NullPointerException | OperationCanceledException e) {
      CobolLanguageServerPlugin.logException("Error in getting declaration", e);
    }

    return list;
  }
}
