/*
 * Builds a nested outline of subroutines: each subroutine or nested subroutine becomes one Method
 * symbol whose children are the symbols found inside it, so nested subroutines appear under the
 * one that encloses them. Every other context just returns the merged results of its children, and
 * only these two rules create symbols. Every list element is a right-side DocumentSymbol.
 */
package com.ibm.wazi.lsp.rexx.core.parser.visitor;

import com.ibm.wazi.lsp.rexx.core.parser.NodeRangeUtility;
import com.ibm.wazi.lsp.rexx.grammar.RexxParser;
import com.ibm.wazi.lsp.rexx.grammar.RexxParserBaseVisitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.antlr.v4.runtime.ParserRuleContext;
import org.eclipse.lsp4j.DocumentSymbol;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.SymbolInformation;
import org.eclipse.lsp4j.SymbolKind;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

public class DocumentSymbolVisitor
    extends RexxParserBaseVisitor<List<Either<SymbolInformation, DocumentSymbol>>> {

  ////////////////////////////////////////////////////////////////////////////
  // Default
  ////////////////////////////////////////////////////////////////////////////

  /**
   * Returns an empty list
   */
  @Override
  protected List<Either<SymbolInformation, DocumentSymbol>> defaultResult() {
    // Fixed-size empty list returned for leaves and for any context holding no subroutine.
    return Arrays.asList();
  }

  /**
   * Returns a new list aggregating Lists of labels into a single conjoined list
   */
  @Override
  protected List<Either<SymbolInformation, DocumentSymbol>> aggregateResult(
      List<Either<SymbolInformation, DocumentSymbol>> aggregate,
      List<Either<SymbolInformation, DocumentSymbol>> nextResult) {
    // Concatenates into a new list, keeping siblings in tree order.
    return Stream.concat(aggregate.stream(), nextResult.stream()).collect(Collectors.toList());
  }

  ////////////////////////////////////////////////////////////////////////////
  // Scope-declaring syntax contexts
  ////////////////////////////////////////////////////////////////////////////

  /**
   * When visiting a subroutine, create a document symbol from the subroutine label
   */
  @Override
  public List<Either<SymbolInformation, DocumentSymbol>> visitSubroutine(RexxParser.SubroutineContext ctx) {
    // Children are visited first so the inner symbols exist before the wrapping symbol is built.
    return visitSubRoutines(ctx, this.visitChildren(ctx));
  }

  /**
   * When visiting a nested subroutine, create a document symbol from the subroutine label
   */
  @Override
  public List<Either<SymbolInformation, DocumentSymbol>> visitNested_subroutine(
      RexxParser.Nested_subroutineContext ctx) {
    return visitSubRoutines(ctx, this.visitChildren(ctx));
  }

  /**
   * Wraps the symbols found inside a subroutine into a single symbol for the subroutine
   */
  private List<Either<SymbolInformation, DocumentSymbol>> visitSubRoutines(
    ParserRuleContext ctx, 
    List<Either<SymbolInformation, DocumentSymbol>> childSymbols
  ) {
    List<DocumentSymbol> childDocumentSymbols = getChildSymbols(childSymbols);
    DocumentSymbol label = getSubRoutineInfo(ctx, childDocumentSymbols);
    // The children's flat results are replaced by this one symbol, so they are not also reported
    // at the enclosing level.
    return Arrays.asList(Either.forRight(label));
  }

  private List<DocumentSymbol> getChildSymbols(List<Either<SymbolInformation, DocumentSymbol>> childSymbols) {
    List<DocumentSymbol> childDocumentSymbols = new ArrayList<DocumentSymbol>();
    if (childSymbols != null) {
          // getRight holds because the only entries ever created are right-side symbols from
          // visitSubRoutines.
          childSymbols.forEach(cs -> childDocumentSymbols.add(cs.getRight()));
    }
    return childDocumentSymbols;
  }

  private static DocumentSymbol getSubRoutineInfo(
    ParserRuleContext ctx, 
    List<DocumentSymbol> childSymbols
  ) {
    // The full context range is used as both the symbol range and the selection range.
    Range symbolRange = NodeRangeUtility.getRange(ctx);
    // The name is the text of the first child's first child, or the empty string if either is
    // missing; the detail is null and the children become the nested outline.
    DocumentSymbol symbol = new DocumentSymbol(
      ctx.getChild(0) != null && ctx.getChild(0).getChild(0)!=null?ctx.getChild(0).getChild(0).getText():"",
      SymbolKind.Method,
      symbolRange, 
      symbolRange,
      null,
      childSymbols);
    return symbol;
  }
}
