/*
 * Finds references to the COBOL word at a position. findReferences finds the AST node at the
 * offset and runs a CobolSearchQuery over the AST; when that gives no matches, it retries one
 * column to the left. convertToLocations then filters the matches and turns them into locations.
 * The two fields carry the selected node and its declaration from findReferences into
 * convertToLocations, so convertToLocations depends on findReferences having run first on the same
 * instance.
 */
package com.ibm.wazi.lsp.cobol.core.handlers;

import com.ibm.systemz.cobol.editor.core.parser.Ast.CobolWord;
import com.ibm.systemz.cobol.editor.core.parser.CobolASTNodeLocator;
import com.ibm.systemz.cobol.editor.core.parser.CobolParseController;
import com.ibm.systemz.cobol.editor.occurrences.search.CobolSearchQuery;
import com.ibm.systemz.cobol.editor.occurrences.search.SearchMatch;
import com.ibm.wazi.lsp.common.core.Utils;
import com.ibm.wazi.lsp.common.core.feature.FutureTaskExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import lpg.runtime.IAst;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.ReferenceParams;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;

public class ReferencesHandler {
  
  /**
   * Set only when declarations are excluded, so the matching declaration can be skipped.
   */
  private IAst declaration;
  private IAst selectedNode;
  
  public List<? extends Location> findReferences(String uri,int line,int column, CancelChecker code, boolean includeDecl) {
    final DocumentsHandler dh = DocumentsHandler.getDocumentsHandler();
    final CobolParseController cpc =
        dh.awaitCobolParseController(uri, code);
    IAst astRoot =  (IAst)cpc.getCurrentAst();
    SearchMatch[] matches = null;
    final Document doc = dh.getDocument(uri);

    int offset = Utils.toOffset(doc, line, column);
    CobolASTNodeLocator loc = new CobolASTNodeLocator(uri);
    selectedNode = (IAst) loc.findNode(astRoot, offset);
    if (!includeDecl && selectedNode instanceof CobolWord) {
      if(((CobolWord)selectedNode).getDeclaration() instanceof IAst) {
        declaration = ((CobolWord)selectedNode).getDeclaration();
      }
    }
    // Captures the document version at this moment and passes it with the search task.
    BooleanSupplier running = dh.sameVersion(uri, dh.getVersion(uri));
    if (selectedNode != null) {
      CobolSearchQuery query = new CobolSearchQuery(selectedNode);
      IProgressMonitor monitor = new NullProgressMonitor();
      matches = (SearchMatch[]) FutureTaskExecutor.supply(() -> query.search(astRoot, monitor),code, monitor, running);
    }
    // Retries one column to the left when the first search found nothing or no node was found;
    // with a word in columns 7 to 10 and the cursor at column 11, the retry at column 10 finds the
    // word.
    if (matches == null) {
      offset = Utils.toOffset(doc, line, column - 1);
      selectedNode = (IAst) loc.findNode(astRoot, offset);
      if (!includeDecl && selectedNode instanceof CobolWord) {
        if(((CobolWord)selectedNode).getDeclaration() instanceof IAst) {
          declaration = ((CobolWord)selectedNode).getDeclaration();
        }
      }
      if (selectedNode != null) {
        CobolSearchQuery query = new CobolSearchQuery(selectedNode);
        IProgressMonitor monitor = new NullProgressMonitor();
        matches = (SearchMatch[]) FutureTaskExecutor.supply(() -> query.search(astRoot, monitor),code, monitor, running);
      }
    }
    code.checkCanceled();
    return convertToLocations(matches, includeDecl);
  }
  
  public List<? extends Location> convertToLocations(SearchMatch[] arrMatches, boolean includeDecl){
    List<Location> lst = new ArrayList<Location>();
    // Null matches give an empty list.
    if (arrMatches == null) return lst;
    for(SearchMatch match:arrMatches) {
      //skip definition if includeDecl false
      if (!includeDecl && match.getAst() == declaration) {
        continue;
      }
      //keep only matches with the same text as the selected node
      if(match.getAst().toString().equalsIgnoreCase(selectedNode.toString())) {
        // The URI comes from the file name of the match's lex stream, so each location names the
        // file its token came from.
        String uri = match.getAst().getLeftIToken().getILexStream().getFileName();
        if (uri.startsWith("file:////")) {
          //drop the extra slash from the file uri
          uri = uri.replace("file:////", "file:///");
        }
        Range range = Utils.toRange(match.getToken().getLine(),match.getToken().getColumn(), match.getToken().getEndLine(),
            match.getToken().getEndColumn());
        lst.add(new Location(uri, range));
      }
    }
    return lst;
  }
  /**
   * LSP entry point: unpacks the URI, position and include-declaration flag and passes them to
   * findReferences.
   */
  public List<? extends Location> references(ReferenceParams params, CancelChecker code) {
    return findReferences(params.getTextDocument().getUri(),params.getPosition().getLine(),
        params.getPosition().getCharacter(), code, params.getContext().isIncludeDeclaration());
    
  }
}
