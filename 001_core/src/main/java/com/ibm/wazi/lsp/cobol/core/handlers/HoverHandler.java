/*
 * Builds the LSP hover for a position in a COBOL document. computeHover waits for the document's
 * parse controller, reads the current AST and finds the node at the cursor offset. It first tries
 * a CICS hover when that node sits in a comment entry directly inside an EXEC ... END-EXEC block
 * that CICSHoverHelper accepts as CICS. Otherwise, or when that helper returns null,
 * buildDeclarationHover shows the symbol hierarchy of the word's declaration, or else the text of
 * a copybook whose range covers the offset.
 */
package com.ibm.wazi.lsp.cobol.core.handlers;

import com.ibm.systemz.cobol.editor.core.CobolAnalysisUtils;
import com.ibm.systemz.cobol.editor.core.copy.handler.CopyBookMessageHandler;
import com.ibm.systemz.cobol.editor.core.parser.Ast.CobolWord;
import com.ibm.systemz.cobol.editor.core.parser.Ast.CommentEntryWithoutExecList;
import com.ibm.systemz.cobol.editor.core.parser.Ast.ExecEndExec;
import com.ibm.systemz.cobol.editor.core.parser.CobolASTNodeLocator;
import com.ibm.systemz.cobol.editor.core.parser.CobolParseController;
import com.ibm.systemz.cobol.editor.core.parser.conditionalCompile.ContentsLexerLpgLexStream;
import com.ibm.systemz.cobol.editor.core.symbolTable.Symbol;
import com.ibm.systemz.cobol.editor.core.symbolTable.SymbolTable;
import com.ibm.systemz.cobol.editor.core.symbolTable.SymbolTableFactory;
import com.ibm.systemz.common.editor.parse.SectionedPrsStream;
import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;
import com.ibm.wazi.lsp.common.core.Utils;
import com.ibm.wazi.lsp.common.core.feature.FutureTaskExecutor;
import com.ibm.wazi.lsp.common.core.feature.HoverFeatureUtils;
import com.ibm.wazi.lsp.common.telemetry.ServerLanguage;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

import lpg.runtime.IAst;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.Hover;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;

public class HoverHandler {

  public Hover computeHover(TextDocumentPositionParams params, CancelChecker code) {
    
    final String uri = params.getTextDocument().getUri();
    final Document doc = DocumentsHandler.getDocumentsHandler()
        .getDocument(uri);
    // Blocks until the parse controller for this URI is available; the same cancel checker is then
    // used to read the AST through FutureTaskExecutor.
    final CobolParseController cpc =
        DocumentsHandler.getDocumentsHandler().awaitCobolParseController(uri, code);
    IAst astRoot =
        (IAst) FutureTaskExecutor.supply(() -> (IAst) cpc.getCurrentAst(), code);
    final Position position = params.getPosition();
    // Converts the LSP line/character pair into an absolute document offset, the unit used both by
    // the node locator and by the copybook start/end ranges.
    final Integer offset =
        Utils.toOffset(doc, position.getLine(), position.getCharacter());
    IAst selectedNode =
        (IAst) new CobolASTNodeLocator(uri).findNode(astRoot, offset);
    // Checked after the node lookup, so a cancelled request stops before any hover text is built.
    code.checkCanceled();
    Hover hover;
    IAst parent;
    // The chain must match exactly: selected node, then a CommentEntryWithoutExecList parent, then
    // an ExecEndExec grandparent; a null node or any other shape goes straight to the declaration
    // hover.
    if (selectedNode != null && (parent = selectedNode.getParent()) instanceof CommentEntryWithoutExecList) {
      CommentEntryWithoutExecList commentEntryWithoutExecList = (CommentEntryWithoutExecList) parent;
      IAst commentParent;
      if ((commentParent = commentEntryWithoutExecList.getParent()) instanceof ExecEndExec) {
        ExecEndExec execEndExec = (ExecEndExec) commentParent;
        if (CICSHoverHelper.isExecCICS(execEndExec)) {
          hover = CICSHoverHelper.buildCICSHover(selectedNode, commentEntryWithoutExecList);
          // A null CICS hover falls through to the declaration or copybook hover instead of ending
          // with no hover.
          if (hover != null) {
            return hover;
          }
        }
      }
    }
    
    return buildDeclarationHover(cpc, offset, selectedNode);
  }

  /**
   * Only CobolWord nodes are resolved to a declaration; any other node, including null, goes to
   * the copybook lookup, and when that also finds nothing the null content is handed to
   * formatHoverContent as is.
   */
  private Hover buildDeclarationHover(CobolParseController cpc, final Integer offset,
      IAst selectedNode) {
    
    Object declaration = null;
    if (selectedNode instanceof CobolWord) {
      CobolWord word = (CobolWord) selectedNode;
      CobolWord decl = word.getDeclaration();
      declaration = getDeclaration(decl);
    }
    String content;
    if (declaration instanceof Symbol){
      Symbol symbol = (Symbol) declaration;   

      content = CobolAnalysisUtils.printSymbolHierarchy(symbol, "  ", "       ", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      
      // Turns every LF or CRLF into CRLF plus seven spaces, so continuation lines keep the indent;
      // for example "A\nB" becomes "A\r\n       B".
      content = content.replaceAll("(\r\n|\n)", "\r\n       "); //$NON-NLS-1$ //$NON-NLS-2$
    }else {
      content = getCopybookHoverContent(cpc, offset);
    }
    return new Hover(HoverFeatureUtils.formatHoverContent(content,
        ServerLanguage.COBOL));
    
  }
  
  /**
   * Resolves a declaration node to its Symbol by finding the symbol table that encloses the node
   * and looking the node up there; it returns null when the node is null, when no table encloses
   * it or when the table has no entry, so callers test the result with instanceof.
   */
  public Object getDeclaration(IAst decl) {
    Object retval = null;
    if (decl != null) {
      SymbolTable table = SymbolTableFactory.getEnclosingSymbolTable(decl);
      if (table != null) {
        Symbol symbol = table.getSymbol(decl);
        if (symbol != null) {
          retval = symbol;
        }
      }
    }
    return retval;
  }
  
  /**
   * Scans the last good lex results for a copybook stream whose start..end offsets contain the
   * offset, with both ends inclusive, and returns that stream's full input text; with start 100
   * and end 250, offset 250 matches and 251 does not. For each child stream it checks the children
   * of conditional-compile contents streams, then direct children of the top-level stream, and the
   * first match wins. It returns null when nothing matches.
   */
  public String getCopybookHoverContent(CobolParseController cpc, Integer offset) {
    try {
      SectionedPrsStream<?> currentStream = cpc.getLastGoodLexResults();
      List<SectionedPrsStream<?>> childStreams = currentStream.getAllChildrenPrsStreams();
      for (SectionedPrsStream<?> child: childStreams) {
        if (child.getILexStream() instanceof ContentsLexerLpgLexStream) {
          ArrayList<?> ccChildList = child.getChildren();
          for (Object ccChild : ccChildList) {
            if (ccChild instanceof SectionedPrsStream<?>
                && ((SectionedPrsStream<?>) ccChild)
                      .getMessageHandler() instanceof CopyBookMessageHandler) {
              CopyBookMessageHandler handler = (CopyBookMessageHandler) ((SectionedPrsStream<?>) ccChild).getMessageHandler();
              if (handler.getStart() <= offset && handler.getEnd() >= offset) {
                return new String(((SectionedPrsStream<?>) ccChild).getInputChars());
              }
            }
          }
        }
        if (child.getParent() == currentStream
            && child.getMessageHandler() instanceof CopyBookMessageHandler) {
          CopyBookMessageHandler handler =
              (CopyBookMessageHandler) child.getMessageHandler();
          if (handler.getStart() <= offset && offset <= handler.getEnd()) {
            return new String(child.getInputChars());
          }
        }
      }
    } catch (ConcurrentModificationException | OperationCanceledException
        | NullPointerException e) {
      LanguageServerPlugin.logException("Error in getting COBOL Hover info", e);
    }
    return null;
  }

}
