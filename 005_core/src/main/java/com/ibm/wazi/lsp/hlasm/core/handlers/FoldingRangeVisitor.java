/*
 * Collects LSP folding ranges for HLASM source in two passes: a depth-first walk of the parsed
 * tree, and a line scan of the document text for runs of comments. The tree walk keeps one stack
 * per family of structured keywords. An opening keyword pushes a context, a middle keyword closes
 * the previous sub-block, and an end keyword pops the context and emits both the last sub-block
 * and the whole block. Ranges accumulate in one list that getFoldingRanges returns directly. Stack
 * state lives in the instance, so reusing a visitor would carry over unclosed contexts and earlier
 * ranges.
 */
package com.ibm.wazi.lsp.hlasm.core.handlers;

import com.ibm.wazi.lsp.common.core.Logger;
import com.ibm.wazi.lsp.hlasm.core.parser.ASTMacro;
import com.ibm.wazi.lsp.hlasm.core.parser.ASTNode;
import com.ibm.wazi.lsp.hlasm.core.parser.ASTOperation;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.FoldingRange;

/**
 * Visitor that traverses the AST to identify foldable regions:
 * <ul>
 *   <li>Macro definitions</li>
 *   <li>IF/ELSE/ELSEIF/ENDIF blocks</li>
 *   <li>DO/ENDDO loops</li>
 *   <li>STRTSRCH/EXITIF/ORELSE/ENDLOOP/ENDSRCH blocks</li>
 *   <li>CASENTRY/CASE/ENDCASE blocks</li>
 *   <li>SELECT/WHEN/OTHRWISE/ENDSEL blocks</li>
 *   <li>Comment blocks (consecutive comment lines)</li>
 * </ul>
 */
public class FoldingRangeVisitor {

    /**
     * Tracks one open block: the line of its opening keyword, and the line of its latest boundary
     * (a middle keyword or a nested block's end), which is null until one is seen. Each sub-block
     * fold runs from lastSubBlockLine to the line before the next boundary.
     */
    private static class StructureContext {
        int startLine;
        Integer lastSubBlockLine;

        StructureContext(int startLine) {
            this.startLine = startLine;
            this.lastSubBlockLine = null;
        }
    }

    private final List<FoldingRange> foldingRanges = new ArrayList<>();
    /**
     * Each family has its own stack, so an unmatched ENDIF never pops a DO or SELECT context. DO
     * stores only a line because it has no sub-blocks.
     */
    private final Deque<StructureContext> ifStack = new ArrayDeque<>();
    private final Deque<Integer> doStack = new ArrayDeque<>();
    private final Deque<StructureContext> strtsrchStack = new ArrayDeque<>();
    private final Deque<StructureContext> casentryStack = new ArrayDeque<>();
    private final Deque<StructureContext> selectStack = new ArrayDeque<>();

    public List<FoldingRange> getFoldingRanges() {
        return foldingRanges;
    }

    /**
     * Pre-order walk: a node is handled before its children, and the handlers rely on meeting
     * keywords in source line order. Recursion depth grows with tree depth.
     */
    public void visitNode(ASTNode node) {
        if (node == null) {
            return;
        }

        // Handle MACRO definitions (ASTMacro nodes)
        if (node instanceof ASTMacro macro) {
            handleMacroDefinition(macro);
        }
        // Handle operations (IF, DO, STRTSRCH, etc.)
        else if (node instanceof ASTOperation operation) {
            handleOperation(operation);
        }

        for (ASTNode child : node.getChildren()) {
            visitNode(child);
        }
    }

    /**
     * A single-line macro is skipped because a fold needs its end line to be greater than its
     * start line.
     */
    private void handleMacroDefinition(ASTMacro macro) {
        if (macro.start != null && macro.end != null) {
            int startLine = macro.start.getLine();
            int endLine = macro.end.getLine();
            if (endLine > startLine) {
                FoldingRange range = new FoldingRange(startLine, endLine);
                range.setKind("region");
                foldingRanges.add(range);
            }
        }
    }

    private void handleOperation(ASTOperation operation) {
        if (operation.getOperation() == null) {
            return;
        }

        // Keyword matching ignores case; operations not listed fall through the switch and change
        // no state.
        String op = operation.getOperation().toUpperCase();
        // Operations without a start position are ignored, so they can neither open nor close a
        // block.
        int currentLine = operation.start != null ? operation.start.getLine() : -1;

        if (currentLine < 0) {
            return;
        }

        switch (op) {
            case "IF" -> ifStack.push(new StructureContext(currentLine));
            case "ELSE", "ELSEIF" -> handleIfSubBlock(currentLine);
            case "ENDIF" -> handleEndIf(currentLine);
            case "CASENTRY" -> {
                // A nested CASENTRY also acts as a sub-block boundary of the enclosing CASENTRY
                if (!casentryStack.isEmpty()) {
                    // End the enclosing block's previous sub-block (fold region from last sub-block to current line - 1)
                    StructureContext parentContext = casentryStack.peek();
                    // Example: outer CASENTRY at 10, CASE at 12 and an inner CASENTRY at 15 emit
                    // 12-14 and move the outer boundary to 15.
                    if (parentContext.lastSubBlockLine != null) {
                        int endLine = currentLine - 1;
                        if (endLine > parentContext.lastSubBlockLine) {
                            FoldingRange range = new FoldingRange(parentContext.lastSubBlockLine, endLine);
                            range.setKind("region");
                            foldingRanges.add(range);
                        }
                    }
                    parentContext.lastSubBlockLine = currentLine;
                }
                // Push a new context for this CASENTRY block (for tracking its CASE sub-blocks)
                casentryStack.push(new StructureContext(currentLine));
            }
            case "CASE" -> handleCaseSubBlock(currentLine);
            case "ENDCASE" -> handleEndCase(currentLine);
            case "DO" -> doStack.push(currentLine);
            case "ENDDO" -> handleEndDo(currentLine);
            case "SELECT" -> selectStack.push(new StructureContext(currentLine));
            case "WHEN" -> handleSelectSubBlock(currentLine);
            case "OTHRWISE" -> handleSelectSubBlock(currentLine);
            case "ENDSEL" -> handleEndSel(currentLine);
            case "STRTSRCH" -> strtsrchStack.push(new StructureContext(currentLine));
            case "ENDLOOP" -> handleStrtsrchSubBlock(currentLine);
            case "EXITIF" -> handleStrtsrchSubBlock(currentLine);
            case "ORELSE" -> handleStrtsrchSubBlock(currentLine);
            case "ENDSRCH" -> handleEndSrch(currentLine);
        }
    }

    /**
     * The first ELSE or ELSEIF after an IF only records its line; the span from IF to the first
     * ELSE is not emitted on its own. Example: IF at 5, ELSE at 9 and ENDIF at 14 give 9-13 and
     * 5-14. A sub-block keyword with no open IF is ignored.
     */
    private void handleIfSubBlock(int currentLine) {
        if (!ifStack.isEmpty()) {
            StructureContext context = ifStack.peek();
            if (context.lastSubBlockLine != null) {
                int endLine = currentLine - 1;
                // A one-line sub-block, such as a boundary at 9 followed by the next at 10, gives
                // endLine 9 and no range.
                if (endLine > context.lastSubBlockLine) {
                    FoldingRange range = new FoldingRange(context.lastSubBlockLine, endLine);
                    range.setKind("region");
                    foldingRanges.add(range);
                }
            }
            context.lastSubBlockLine = currentLine;
        }
    }

    private void handleEndIf(int currentLine) {
        if (!ifStack.isEmpty()) {
            // An ENDIF with no open IF is ignored.
            StructureContext context = ifStack.pop();

            if (context.lastSubBlockLine != null && currentLine > context.lastSubBlockLine) {
                FoldingRange subBlockRange = new FoldingRange(context.lastSubBlockLine, currentLine - 1);
                subBlockRange.setKind("region");
                foldingRanges.add(subBlockRange);
            }

            if (currentLine > context.startLine) {
                FoldingRange overallRange = new FoldingRange(context.startLine, currentLine);
                overallRange.setKind("region");
                foldingRanges.add(overallRange);
            }

            // The inner block's end becomes the outer block's boundary. Example: outer IF at 1,
            // inner IF at 3, ENDIF at 6 and outer ELSE at 8 give 6-7 for the outer block.
            if (!ifStack.isEmpty()) {
                StructureContext parentContext = ifStack.peek();
                parentContext.lastSubBlockLine = currentLine;
            }
        }
    }

    /**
     * An ENDDO pops the nearest DO; for example, DO at 20 and ENDDO at 25 give 20-25. A stray
     * ENDDO is ignored.
     */
    private void handleEndDo(int currentLine) {
        if (!doStack.isEmpty()) {
            int doLine = doStack.pop();
            if (currentLine > doLine) {
                FoldingRange range = new FoldingRange(doLine, currentLine);
                range.setKind("region");
                foldingRanges.add(range);
            }
        }
    }

    /**
     * ENDLOOP, EXITIF and ORELSE all mark STRTSRCH sub-blocks, following the same rule as ELSE
     * within an IF.
     */
    private void handleStrtsrchSubBlock(int currentLine) {
        if (!strtsrchStack.isEmpty()) {
            StructureContext context = strtsrchStack.peek();
            if (context.lastSubBlockLine != null) {
                int endLine = currentLine - 1;
                if (endLine > context.lastSubBlockLine) {
                    FoldingRange range = new FoldingRange(context.lastSubBlockLine, endLine);
                    range.setKind("region");
                    foldingRanges.add(range);
                }
            }
            context.lastSubBlockLine = currentLine;
        }
    }

    /**
     * Follows the same steps as handleEndIf: the last sub-block up to the line before ENDSRCH,
     * then the whole block, then the enclosing STRTSRCH's boundary.
     */
    private void handleEndSrch(int currentLine) {
        if (!strtsrchStack.isEmpty()) {
            StructureContext context = strtsrchStack.pop();

            if (context.lastSubBlockLine != null && currentLine > context.lastSubBlockLine) {
                FoldingRange subBlockRange = new FoldingRange(context.lastSubBlockLine, currentLine - 1);
                subBlockRange.setKind("region");
                foldingRanges.add(subBlockRange);
            }

            // the overall STRTSRCH...ENDSRCH range
            if (currentLine > context.startLine) {
                FoldingRange overallRange = new FoldingRange(context.startLine, currentLine);
                overallRange.setKind("region");
                foldingRanges.add(overallRange);
            }

            if (!strtsrchStack.isEmpty()) {
                StructureContext parentContext = strtsrchStack.peek();
                parentContext.lastSubBlockLine = currentLine;
            }
        }
    }

    /**
     * CASE follows the same rule as ELSE; a CASE outside any CASENTRY is ignored.
     */
    private void handleCaseSubBlock(int currentLine) {
        if (!casentryStack.isEmpty()) {
            StructureContext context = casentryStack.peek();
            if (context.lastSubBlockLine != null) {
                int endLine = currentLine - 1;
                if (endLine > context.lastSubBlockLine) {
                    FoldingRange range = new FoldingRange(context.lastSubBlockLine, endLine);
                    range.setKind("region");
                    foldingRanges.add(range);
                }
            }
            context.lastSubBlockLine = currentLine;
        }
    }

    private void handleEndCase(int currentLine) {
        if (!casentryStack.isEmpty()) {
            StructureContext context = casentryStack.pop();

            // fold the last CASE sub-block (from last sub-block line to just before ENDCASE)
            if (context.lastSubBlockLine != null && currentLine > context.lastSubBlockLine) {
                FoldingRange caseBlockRange = new FoldingRange(context.lastSubBlockLine, currentLine - 1);
                caseBlockRange.setKind("region");
                foldingRanges.add(caseBlockRange);
            }

            // overall CASENTRY...ENDCASE range
            if (currentLine > context.startLine) {
                FoldingRange overallRange = new FoldingRange(context.startLine, currentLine);
                overallRange.setKind("region");
                foldingRanges.add(overallRange);
            }

            // The opening path already moved the parent boundary to the nested CASENTRY line; this
            // moves it again to ENDCASE. Example: inner block at 15-20 and the next outer CASE at
            // 22 give 20-21.
            if (!casentryStack.isEmpty()) {
                StructureContext parentContext = casentryStack.peek();
                parentContext.lastSubBlockLine = currentLine;
            }
        }
    }

    /**
     * Handles WHEN/OTHRWISE sub-blocks. Folds the previous sub-block and updates
     * the tracking for the next fold boundary.
     */
    private void handleSelectSubBlock(int currentLine) {
        if (!selectStack.isEmpty()) {
            StructureContext context = selectStack.peek();
            // Example: SELECT at 30, WHEN at 31, WHEN at 35, OTHRWISE at 40 and ENDSEL at 44 give
            // 31-34, 35-39, 40-43 and 30-44.
            if (context.lastSubBlockLine != null) {
                int endLine = currentLine - 1;
                if (endLine > context.lastSubBlockLine) {
                    FoldingRange range = new FoldingRange(context.lastSubBlockLine, endLine);
                    range.setKind("region");
                    foldingRanges.add(range);
                }
            }
            context.lastSubBlockLine = currentLine;
        }
    }

    /**
     * A SELECT with no WHEN or OTHRWISE leaves lastSubBlockLine null, so only the overall range is
     * emitted.
     */
    private void handleEndSel(int currentLine) {
        if (!selectStack.isEmpty()) {
            StructureContext context = selectStack.pop();

            if (context.lastSubBlockLine != null && currentLine > context.lastSubBlockLine) {
                FoldingRange subBlockRange = new FoldingRange(context.lastSubBlockLine, currentLine - 1);
                subBlockRange.setKind("region");
                foldingRanges.add(subBlockRange);
            }

            // the overall SELECT...ENDSEL range
            if (currentLine > context.startLine) {
                FoldingRange overallRange = new FoldingRange(context.startLine, currentLine);
                overallRange.setKind("region");
                foldingRanges.add(overallRange);
            }

            if (!selectStack.isEmpty()) {
                StructureContext parentContext = selectStack.peek();
                parentContext.lastSubBlockLine = currentLine;
            }
        }
    }

    /**
     * Processes the document to find comment blocks.
     *
     * @param document The document to process
     */
    public void processComments(Document document) {
        if (document == null) {
            return;
        }
        // Each line is read once. A run ends at the first non-comment line, and a run that reaches
        // the end of the document is flushed after the loop.
        int lineCount = document.getNumberOfLines();
        Integer commentBlockStart = null;
        int previousCommentLine = -1;
        
        for (int i = 0; i < lineCount; i++) {
            String line = getLineContent(document, i);
            // An unreadable line does not end the current run, so comment runs on either side of
            // it join into one range.
            if (line == null) {
                continue;
            }
            if (isCommentLine(line)) {
                if (commentBlockStart == null) {
                    commentBlockStart = i;
                }
                previousCommentLine = i;
            } else {
                commentBlockStart = addCommentFoldingRange(commentBlockStart, previousCommentLine);
                previousCommentLine = -1;
            }
        }

        addCommentFoldingRange(commentBlockStart, previousCommentLine);
    }

    /**
     * Checks if a line is a comment.
     * Comment lines are identified by:
     * <ul>
     *   <li>Starting immediately with asterisk (*) - column 1 comment</li>
     *   <li>Starting immediately with dot asterisk (.*)</li>
     * </ul>
     *
     * @param line The line content to check
     * @return true if the line is a comment, false otherwise
     */
    private boolean isCommentLine(String line) {
        // Only column 1 counts: a line with blanks before the asterisk is not a comment here. An
        // empty line also ends a run.
        if (line.isEmpty()) {
            return false;
        }
        // Column 1 comment
        if (line.charAt(0) == '*') {
            return true;
        }
        // Comment starting immediately with dot asterisk (.*)
        if (line.length() >= 2 && line.charAt(0) == '.' && line.charAt(1) == '*') {
            return true;
        }
        return false;
    }

    /**
     * Gets the content of a line from the document.
     *
     * @param document   The document
     * @param lineNumber The line number (0-based)
     * @return The line content, or null if not available
     */
    private String getLineContent(Document document, int lineNumber) {
        try {
            // jface line lengths include the delimiter, so the text may end with a line break;
            // isCommentLine looks only at the first two characters.
            return document.get(document.getLineOffset(lineNumber), document.getLineLength(lineNumber));
        } catch (BadLocationException e) {
            Logger.logException(e.getMessage(),e);
            return null; 
        }
    }

    /**
     * Adds a folding range for a comment block if it spans multiple lines.
     *
     * @param startLine The start line of the comment block
     * @param endLine   The end line of the comment block
     * @return null (to reset the comment block start tracking)
     */
    private Integer addCommentFoldingRange(Integer startLine, int endLine) {
        // A run needs at least two lines. With no open run, startLine is null and the call does
        // nothing.
        if (startLine != null && endLine > startLine) {
            FoldingRange range = new FoldingRange(startLine, endLine);
            range.setKind("comment");
            foldingRanges.add(range);
        }
        return null;
    }
}
