/*
 * Builds completion suggestions for a cursor position by walking the parse tree, turning each
 * label, symbol, stem and compound symbol it meets into a candidate. The candidates are merged
 * with keyword instructions and built-in function names read from message resources. Every result
 * is a left-side list, and merging flattens those lists and drops equal items. Each item carries a
 * text edit over a range worked out from the cursor node, so accepting it replaces the word under
 * the cursor; inside a string nothing is suggested.
 */
package com.ibm.wazi.lsp.rexx.core.parser.visitor;

import com.ibm.wazi.lsp.rexx.core.i18n.Messages;
import com.ibm.wazi.lsp.rexx.core.parser.CompoundSymbolUtility;
import com.ibm.wazi.lsp.rexx.core.parser.NodeRangeUtility;
import com.ibm.wazi.lsp.rexx.core.parser.TerminalNodeUtility;
import com.ibm.wazi.lsp.rexx.grammar.RexxParser;
import com.ibm.wazi.lsp.rexx.grammar.RexxParserBaseVisitor;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNode;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionItemKind;
import org.eclipse.lsp4j.CompletionList;
import org.eclipse.lsp4j.CompletionParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

/**
 * Visitor class to generate completion item suggestions for certain text positions.
 */
public class CompletionVisitor extends RexxParserBaseVisitor<Either<List<CompletionItem>, CompletionList>> {
  /**
   * Request position, used as a zero-width insertion range when no token is under the cursor and
   * to pick the segment of a compound symbol.
   */
  private final Position cursor;
  /**
   * Token under the cursor, possibly null; it decides both whether completion is suppressed and
   * which range every edit replaces.
   */
  private final TerminalNode cursorNode;

  public CompletionVisitor(CompletionParams params, TerminalNode cursorNode) {
    this.cursor = params.getPosition();
    this.cursorNode = cursorNode;
  }

  /**
   * Called by visitChildren for each child, so sibling results are merged and deduplicated as they
   * are collected.
   */
  @Override
  protected Either<List<CompletionItem>, CompletionList> aggregateResult(
    Either<List<CompletionItem>, CompletionList> aggregate, 
    Either<List<CompletionItem>, CompletionList> nextResult
  ) { return concat(aggregate, nextResult); }

  @Override
  protected Either<List<CompletionItem>, CompletionList> defaultResult() {
    // Fixed-size empty list; concat only streams it and never adds to it.
    return Either.forLeft(Arrays.asList());
  }

  @Override
  public Either<List<CompletionItem>, CompletionList> visit(ParseTree tree) {
    // Inside a string literal the tree is not walked and keyword and function suggestions are
    // skipped too, giving an empty list.
    if (cursorNode != null && TerminalNodeUtility.isString(cursorNode)) {
      return defaultResult();
    } else {
      return concat(super.visit(tree), keywordInstructions(), builtInFunctions());
    }
  }

  /**
   * Concatenate multiple completion results
   */
  @SafeVarargs
  private static Either<List<CompletionItem>, CompletionList> concat(
      Either<List<CompletionItem>, CompletionList>... completions
  ) { 
    // distinct uses CompletionItem equality, so the same variable seen at several places collapses
    // into one item; getLeft is safe here only because every result built in this class is a left
    // value.
    return Either.forLeft(
      Stream.of(completions)
        .flatMap(s -> s.getLeft().stream())
        .distinct()
        .collect(Collectors.toList())
    );  
  }

  private Either<List<CompletionItem>, CompletionList> keywordInstructions() {
    return Either.forLeft(
      new Messages().getKeys("KeywordInstructionName").stream()
        .map(keyword -> {
          // The label is lowercased, so a key SAY gives the label "say", while the detail text is
          // looked up with the original key.
          CompletionItem completion = createCompletion(keyword.toLowerCase(), CompletionItemKind.Keyword);
          completion.setDetail(new Messages().getString("KeywordInstructionDetail", keyword));
          return completion;
        })
        .collect(Collectors.toList())
    );
  }

  private Either<List<CompletionItem>, CompletionList> builtInFunctions() {
    return Either.forLeft(
      new Messages().getKeys("BuiltInFunctionName").stream()
        .map(function -> {
          // Function labels get "()" appended, so a key LENGTH becomes "length()", signalling a
          // call.
          String label = function.toLowerCase() + "()";
          CompletionItem completion = createCompletion(label, CompletionItemKind.Function);
          completion.setDetail(new Messages().getString("BuiltInFunctionDetail", function));
          return completion;
        })
        .collect(Collectors.toList())
    );
  }

  /**
   * Suggest a label as a subroutine call
   */
  @Override
  public Either<List<CompletionItem>, CompletionList> visitLabel(RexxParser.LabelContext ctx) {
    return Either.forLeft(Arrays.asList(
      createCompletion(ctx.getText() + "()", CompletionItemKind.Module)
    ));
  }

  @Override
  public Either<List<CompletionItem>, CompletionList> visitSimple_symbol(RexxParser.Simple_symbolContext ctx) {
    return Either.forLeft(Arrays.asList(
      createCompletion(ctx.getText(), CompletionItemKind.Variable)
    ));
  }

  @Override
  public Either<List<CompletionItem>, CompletionList> visitConstant_symbol(RexxParser.Constant_symbolContext ctx) {
    return Either.forLeft(Arrays.asList(
      createCompletion(ctx.getText(), CompletionItemKind.Constant)
    ));
  }

  @Override
  public Either<List<CompletionItem>, CompletionList> visitReserved_keywords(RexxParser.Reserved_keywordsContext ctx) {
    return Either.forLeft(Arrays.asList(
      createCompletion(ctx.getText(), CompletionItemKind.Variable)
    ));
  }

  @Override
  public Either<List<CompletionItem>, CompletionList> visitCompound_symbol(RexxParser.Compound_symbolContext ctx) {
    // The utility builds the items; their edits are then overwritten so they target the same
    // cursor range as every other item.
    List<CompletionItem> completions = CompoundSymbolUtility.extractCompletions(ctx);
    completions.forEach(c -> {
      c.setTextEdit(Either.forLeft(new TextEdit(getCompletionRange(this.cursorNode), c.getLabel())));
    });
    return Either.forLeft(completions);
  }

  @Override
  public Either<List<CompletionItem>, CompletionList> visitStem(RexxParser.StemContext ctx) {
    return Either.forLeft(Arrays.asList(
      createCompletion(ctx.getText(), CompletionItemKind.Variable)
    ));
  }

  ////////////////////////////////////////////////////////////////////////////
  // Private helpers
  ////////////////////////////////////////////////////////////////////////////

  /**
   * 'Creates' completions, 'populating' it with the given label and completion item kind
   */
  private CompletionItem createCompletion(String label, CompletionItemKind kind) {
    CompletionItem completion = new CompletionItem(label);
    completion.setKind(kind);
    completion.setTextEdit(Either.forLeft(new TextEdit(getCompletionRange(this.cursorNode), label)));
    return completion;
  }

  /**
   * For most tokens, the completion range is just the range of the node's text. However for
   * compound symbols, we will only want to replace the segment where the cursor is in instead
   * of the entire token.
   */
  private Range getCompletionRange(TerminalNode node) {
    // With no token under the cursor the range is empty at the cursor, so the chosen text is
    // inserted rather than replacing anything.
    if (node == null) {
      return new Range(this.cursor, this.cursor);
    } else if (TerminalNodeUtility.isCompoundSymbol(node)) {
      // The cast relies on a compound-symbol token's parent being a Compound_symbolContext; only
      // the segment holding the cursor is replaced, e.g. in A.B.C with the cursor in B only B.
      RexxParser.Compound_symbolContext parent = (RexxParser.Compound_symbolContext) node.getParent();
      return CompoundSymbolUtility.extractCursorSegmentRange(parent, this.cursor);
    } else {
      return NodeRangeUtility.getRange(node);
    }
  }
}
