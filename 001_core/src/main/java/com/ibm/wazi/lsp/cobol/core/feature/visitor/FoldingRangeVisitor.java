package com.ibm.wazi.lsp.cobol.core.feature.visitor;

import com.ibm.systemz.cobol.editor.core.parser.Ast.ASTNode;
import com.ibm.systemz.cobol.editor.core.parser.Ast.ASTNodeToken;
import com.ibm.systemz.cobol.editor.core.parser.Ast.AbstractVisitor;
import com.ibm.systemz.cobol.editor.core.parser.Ast.CblStatement;
import com.ibm.systemz.cobol.editor.core.parser.Ast.CobolSourceProgram;
import com.ibm.systemz.cobol.editor.core.parser.Ast.CompilerDirectingStatementList;
import com.ibm.systemz.cobol.editor.core.parser.Ast.DataDescriptionEntryList;
import com.ibm.systemz.cobol.editor.core.parser.Ast.DataDivision;
import com.ibm.systemz.cobol.editor.core.parser.Ast.EndProgram;
import com.ibm.systemz.cobol.editor.core.parser.Ast.EnvironmentDivision;
import com.ibm.systemz.cobol.editor.core.parser.Ast.EvalWhenListStatementList;
import com.ibm.systemz.cobol.editor.core.parser.Ast.FileSection;
import com.ibm.systemz.cobol.editor.core.parser.Ast.IProcedureDivision;
import com.ibm.systemz.cobol.editor.core.parser.Ast.IdentificationDivision;
import com.ibm.systemz.cobol.editor.core.parser.Ast.IfStatement;
import com.ibm.systemz.cobol.editor.core.parser.Ast.LinkageSection;
import com.ibm.systemz.cobol.editor.core.parser.Ast.LocalStorageSection;
import com.ibm.systemz.cobol.editor.core.parser.Ast.NestedSourceProgram;
import com.ibm.systemz.cobol.editor.core.parser.Ast.ParagraphList;
import com.ibm.systemz.cobol.editor.core.parser.Ast.ProcedureDivision0;
import com.ibm.systemz.cobol.editor.core.parser.Ast.ProcedureDivision1;
import com.ibm.systemz.cobol.editor.core.parser.Ast.ProgramIdCobolSourceProgram;
import com.ibm.systemz.cobol.editor.core.parser.Ast.ProgramIdNestedCobolSourceProgram;
import com.ibm.systemz.cobol.editor.core.parser.Ast.SentenceList;
import com.ibm.systemz.cobol.editor.core.parser.Ast.StatementList;
import com.ibm.systemz.cobol.editor.core.parser.Ast.WorkingStorageSection;
import com.ibm.wazi.lsp.cobol.core.handlers.DocumentsHandler;
import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;
import com.ibm.wazi.lsp.common.core.Utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lpg.runtime.IAst;
import lpg.runtime.IPrsStream;
import lpg.runtime.IToken;

import org.eclipse.core.internal.resources.Resource;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.FoldingRange;
import org.eclipse.lsp4j.FoldingRangeRequestParams;

/**
 * COBOL Abstract Syntax Tree Visitor to collect folding blocks
 */
public class FoldingRangeVisitor extends AbstractVisitor {

  private final String uri;
  private final List<FoldingRange> folds;
  private final Set<Integer> startLines;
  private final Document document;
  private final String[] documentLines;

  // Regexes for comment blocks
  private static final String SIMPLE_COMMENT_REGEX = "^.{6}\\*.*";
  private static final String PAGE_BREAK_COMMENT_REGEX = "^.{6}\\/.*";

  public FoldingRangeVisitor(FoldingRangeRequestParams params) {
    uri = params.getTextDocument().getUri();
    folds = new ArrayList<>();
    startLines = new HashSet<>();
    document = DocumentsHandler.getDocumentsHandler().getDocument(uri);
    // Stays null when the handler has no document for this URI. Comment folding then does nothing.
    documentLines = document == null ? null : document.get().split("\r\n|\r|\n");

    // Comment folds are collected in the constructor, before any tree visit, so they claim their
    // start lines first.
    foldDocumentCommentBlocks();

    // COBOL copybooks
    if (uri.endsWith(".cpy")) {
      String documentText = document == null ? null : document.get();
      if (documentText != null) {
        // A copybook is scanned as raw text with its first line numbered 1.
        addDataDescriptionRangesFromText(1, documentText);
      }
    }
  }

  /**
   * Collect the blocks of comment lines and divide and fold them.
   * Contiguous single-line comment blocks are collected together.
   * Comment lines of the form \/.* define single-line block group dividers. When this line is encountered
   * the folding visitor folds the block up until this line, and also starts a new grouping
   */
  public void foldDocumentCommentBlocks() {
    if (documentLines == null || documentLines.length == 0) {
      return;
    }

    int blockStartLineIndex = -1;
    int blockDividerIndex = -1;
    int currentLineIndex = 0;

    // Add every group of comment lines
    while (currentLineIndex < documentLines.length) {
      // Each comment rule checks the seventh character, the fixed-format indicator column: * marks
      // a comment and / marks a page break.
      String currentLine = documentLines[currentLineIndex] == null ? "" : documentLines[currentLineIndex];

      if (currentLine.matches(SIMPLE_COMMENT_REGEX)) {
        // Record start of new block
        if (blockStartLineIndex == -1) {
          blockStartLineIndex = currentLineIndex;
        }
      }
      else {
        // A page-break line is not a simple comment, so it also ends any open * block.
        if (currentLine.matches(PAGE_BREAK_COMMENT_REGEX)) {
          // Close previous block
          if (blockDividerIndex != -1) {
            // Folds from the previous divider up to the line before this one. Example: dividers on
            // 4 and 20 give a fold of 4 to 19.
            addCustomFoldToFoldingRanges(blockDividerIndex, currentLineIndex - 1);
          }
  
          blockDividerIndex = currentLineIndex;
        }

        if (blockStartLineIndex != -1) {
          // A single comment line gives start equal to end, which addCustomFoldToFoldingRanges
          // rejects.
          addCustomFoldToFoldingRanges(blockStartLineIndex, currentLineIndex - 1);
  
          // Reset block start index
          blockStartLineIndex = -1;
        }
      }

      ++currentLineIndex;
    }

    // Close out previous block divider
    if (blockDividerIndex != -1) {
      // The last divider folds to the final line of the document.
      addCustomFoldToFoldingRanges(blockDividerIndex, currentLineIndex - 1);
    }

    // Close out previous single-line block
    if (blockStartLineIndex != -1) {
      addCustomFoldToFoldingRanges(blockStartLineIndex, currentLineIndex - 1);
    }
  }

  /**
   * Return the collected Fold Ranges
   *
   * @return list of FoldingRange
   */
  public List<FoldingRange> getFoldingRanges() {
    return folds;
  }

  @Override
  public void unimplementedVisitor(String string) {
  }

  @Override
  public boolean visit(IdentificationDivision n) {
    ProgramIdCobolSourceProgram programName = n.getProgramIdCobolSourceProgram();

    if (programName != null) {
      int identStartLine = n.getLeftIToken().getLine();
      int programIdLine = programName.getLeftIToken().getLine();
      // Folds the division header up to the line before PROGRAM-ID. The header's zero-based line
      // is then reserved so no other fold can start there.
      addToFoldingRanges(identStartLine, programIdLine - 1, n.getLeftIToken().getIPrsStream());
      startLines.add(identStartLine - 1);
    } else {
      addToFoldingRanges(n);
    }
    addChildrenToFoldingRange(n);

    return false;
  }

  @Override
  public boolean visit(CobolSourceProgram n) {
    // Hack to prevent later adding of folding range closest to this node's start line
    startLines.add(n.getLeftIToken().getLine() - 1);
    // The program fold starts at the PROGRAM-ID line, not at the node's first line, which was
    // reserved just above.
    IdentificationDivision identDiv = n.getIdentificationDivision();

    if (identDiv != null) {
      ProgramIdCobolSourceProgram programName = identDiv.getProgramIdCobolSourceProgram();

      if (programName != null) {
        int startLine = programName.getLeftIToken().getLine();
        IPrsStream stream = programName.getLeftIToken().getIPrsStream();
        int endLine = getProgramEndLine(n.getEndProgram(), n.getProcedureDivision(), n);
        addToFoldingRanges(startLine, endLine, stream);
      }
    }
    addChildrenToFoldingRange(n);

    return false;
  }
  
  @Override
  public boolean visit(NestedSourceProgram n) {
    // Hack to prevent later adding of folding range closest to this node's start line
    startLines.add(n.getLeftIToken().getLine() - 1);
    var nestedIdentDiv = n.getNestedIdentificationDivision();
    ProgramIdNestedCobolSourceProgram programName = nestedIdentDiv != null ? nestedIdentDiv.getProgramIdNestedCobolSourceProgram() : null;

    if (programName != null) {
      int startLine = programName.getLeftIToken().getLine();
      IPrsStream stream = programName.getLeftIToken().getIPrsStream();
      int endLine = getProgramEndLine(n.getEndProgram(), n.getProcedureDivision(), n);
      addToFoldingRanges(startLine, endLine, stream);
    }
    addChildrenToFoldingRange(n);

    return false;
  }

  /**
   * The end is taken from END PROGRAM, then from the end of the procedure division, then from the
   * program node itself.
   */
  private int getProgramEndLine(EndProgram endProgram, IProcedureDivision procedureDivision, ASTNode programNode) {
    if (endProgram != null) {
      return endProgram.getRightIToken().getLine();
    }
    else if (procedureDivision != null) {
      return procedureDivision.getRightIToken().getLine();
    }
    else {
      // Not sure how to trigger this situation
      return programNode.getRightIToken().getLine();
    }
  }

  @Override
  public boolean visit(ProgramIdCobolSourceProgram n) {
    return addNodeAndChildrenToFoldingRange(n);
  }

  @Override
  public boolean visit(ProgramIdNestedCobolSourceProgram n) {
    return addNodeAndChildrenToFoldingRange(n);
  }

  @Override
  public boolean visit(DataDivision n) {
    return addNodeAndChildrenToFoldingRange(n);
  }

  @Override
  public boolean visit(EnvironmentDivision n) {
    return addNodeAndChildrenToFoldingRange(n);
  }

  @Override
  public boolean visit(ProcedureDivision0 n) {
    return addNodeAndChildrenToFoldingRange(n);
  }

  @Override
  public boolean visit(ProcedureDivision1 n) {
    return addNodeAndChildrenToFoldingRange(n);
  }

  @Override
  public boolean visit(ASTNode n) {
    // Bare lists only pass through to their children and never get a fold of their own.
    super.visit(n);
    int nodeStartLine = n.getLeftIToken().getLine() - 1;
    boolean nodeStartLineIsRepeated = startLines.contains(nodeStartLine);

    if (!nodeStartLineIsRepeated) {
      if (n instanceof EvalWhenListStatementList ||
          n instanceof StatementList ||
          n instanceof ParagraphList ||
          n instanceof SentenceList ||
          n instanceof CompilerDirectingStatementList ||
          n instanceof CblStatement) {
        addChildrenToFoldingRange(n);
      }
      else {
        addNodeAndChildrenToFoldingRange(n);
      }
    }
    else if (n instanceof DataDescriptionEntryList) {
      addChildrenToFoldingRange(n);
    }

    return false;
  }

  // Control statements

  @Override
  public boolean visit(IfStatement n) {
    ASTNodeToken elseTerm = n.getELSE();

    if (elseTerm == null) {
      // Addidng range in this visit method, instead of the generic ASTNode one,
      // because the ASTNode of the else clause has the 'IfStatement' node as its parent node, and
      // both will be folded if both are added.
      addNodeAndChildrenToFoldingRange(n);
    }
    else {
      // Produces two folds. Example: IF on 10, ELSE on 15 and the end on 20 give 9 to 13 and 14 to
      // 19 zero-based.
      int ifStartLine = n.getLeftIToken().getLine();
      int elseStartLine = elseTerm.getLeftIToken().getLine();
      int ifEndLine = n.getRightIToken().getLine();
      IPrsStream stream = n.getLeftIToken().getIPrsStream();
      addToFoldingRanges(ifStartLine, elseStartLine - 1, stream);
      addToFoldingRanges(elseStartLine, ifEndLine, stream);
      addChildrenToFoldingRange(n);
    }

    return false;
  }

  @Override
  public boolean visit(EvalWhenListStatementList n) {
    addChildrenToFoldingRange(n);
    return false;
  }

  // Data folding ranges from plain text
 
  @Override
  public boolean visit(FileSection n) {
    addDataDescriptionRangesFromNode(n);
    return false;
  }

  @Override
  public boolean visit(WorkingStorageSection n) {
    addDataDescriptionRangesFromNode(n);
    return false;
  }

  @Override
  public boolean visit(LocalStorageSection n) {
    addDataDescriptionRangesFromNode(n);
    return false;
  }

  @Override
  public boolean visit(LinkageSection n) {
    addDataDescriptionRangesFromNode(n);
    return false;
  }

  private int getLevelNumber(String line) {
    int levelNumber = -1;

    try {
      // Only a two-character numeric prefix after trimming counts. Lines shorter than two
      // characters, or with a non-digit in the first two, yield -1.
      levelNumber = Integer.parseInt(line.trim().substring(0, 2));
    }
    catch (Exception exception) { /* Catching NumberFormatException in first case of indexer exceptions */ }

    return levelNumber;
  }

  private boolean isGroupOrElementaryLevelNumber(int levelNumber) {
    // Levels 1 to 49 build group hierarchy. Anything else, including -1, does not.
    if (levelNumber > 0 && levelNumber <= 49) {
      return true;
    }
    return false;
  }

  private boolean isReservedLevelNumber(int levelNumber) {
    if (levelNumber == 66 || levelNumber == 77 || levelNumber == 88) {
      return true;
    }
    return false;
  }

  private void addDataDescriptionRangesFromNode(ASTNode n) {
    IPrsStream stream = n.getLeftIToken().getIPrsStream();

    // Sections whose tokens come from another file, such as an included copybook, are not folded
    // here.
    if (streamInSameFile(stream)) {
      addDataDescriptionRangesFromText(n.getLeftIToken().getLine(), n.toString());
    }
  }

  public void addDataDescriptionRangesFromText(int startLine, String section) {
    // Stack of {level, line} pairs for groups still open. Example: 01 A on line 10, 05 B on 11, 05
    // C on 12, 01 D on 13. At B, {1,10} is pushed. At D, it is popped and lines 10 to 12 are
    // folded, which is 9 to 11 zero-based.
    Deque<Integer[]> prevDataDescriptionLevels = new ArrayDeque<>();
    int lastDataEntryLineNumber = -1;
    // Starting at 100 means the first entry, at most 49, is always lower. It only calls the stack
    // method with an empty stack, which does nothing.
    int lastDataEntryGroupNumber = 100;

    String[] sectionLines = section.split("\r\n|\r|\n");

    for (int lineIndex = 0; lineIndex < sectionLines.length; ++lineIndex) {
      String line = sectionLines[lineIndex];
      int levelNumber = getLevelNumber(line);
      int levelLineNumber = startLine + lineIndex;

      if (isGroupOrElementaryLevelNumber(levelNumber)) {
        if (levelNumber > lastDataEntryGroupNumber) {
          // Store pointer to previously collected entry
          prevDataDescriptionLevels.add(new Integer[] {lastDataEntryGroupNumber, lastDataEntryLineNumber});
        }
        else if (levelNumber < lastDataEntryGroupNumber) {
          // Compare with previous entries on the stack - add folding ranges for each data level, until we get a lesser data level number
          // If the stack is empty, add a folding range from the collected entry to the last one
          prevDataDescriptionLevels = addDataLevelFoldingRangesFromStack(prevDataDescriptionLevels, levelNumber, lastDataEntryGroupNumber, lastDataEntryLineNumber);
        }
      }

      // A 66, 77 or 88 entry closes every open group whose level is not below its own.
      if (isReservedLevelNumber(levelNumber)) {
        prevDataDescriptionLevels = addDataLevelFoldingRangesFromStack(prevDataDescriptionLevels, levelNumber, lastDataEntryGroupNumber, lastDataEntryLineNumber);
      }

      // Lines without a level number, such as comments or continuations, do not move the end of
      // the open groups.
      if (levelNumber != -1) {
        lastDataEntryLineNumber = levelLineNumber;
        if (levelNumber != 88) {
          lastDataEntryGroupNumber = levelNumber;
        }
      }
    }

    // If there are still levels on the stack, add those folding ranges
    if (!prevDataDescriptionLevels.isEmpty()) {
      // Passing -1 closes every group still on the stack, ending at the last level-numbered line.
      addDataLevelFoldingRangesFromStack(prevDataDescriptionLevels, -1, lastDataEntryGroupNumber, lastDataEntryLineNumber);
    }
  }

  private Deque<Integer[]> addDataLevelFoldingRangesFromStack(Deque<Integer[]> prevDataDescriptionLevels, int nextLevelNumber, int lastDataEntryGroupNumber, int lastDataEntryLineNumber) {
    int prevGroupLevel = lastDataEntryGroupNumber;

    // Pops groups while the incoming level is not deeper than the group now on top. Example: open
    // {1,10},{5,11} and next level 5 pops only {5,11}, because the comparison then moves to 1.
    while (nextLevelNumber <= prevGroupLevel && !prevDataDescriptionLevels.isEmpty()) {
      Integer[] prevStatmentInfo = prevDataDescriptionLevels.removeLast();
      prevGroupLevel = prevStatmentInfo[0];
      int prevGroupStartline = prevStatmentInfo[1];
      // Stored lines are 1-based, and custom folds take zero-based lines.
      addCustomFoldToFoldingRanges(prevGroupStartline - 1, lastDataEntryLineNumber - 1);

      if (!prevDataDescriptionLevels.isEmpty()) {
        prevGroupLevel = prevDataDescriptionLevels.peekLast()[0];
      }
    }

    return prevDataDescriptionLevels;
  }

  // Visitor utility methods

  public void visitStructureNodeList(List<Object> objectList) {
    for (Object node : objectList) {
      visitStructureNode(node);
    }
  }

  @SuppressWarnings("unchecked")
  public void visitStructureNode(Object node) {
    // Nested lists are flattened recursively. Elements that are neither lists nor nodes are
    // skipped.
    if (node instanceof ArrayList) {
      visitStructureNodeList((ArrayList<Object>) node);
    } else if (node instanceof ASTNode) {
      // The cast selects the visit(ASTNode) overload at compile time, and its return value is
      // ignored.
      this.visit((ASTNode) node);
    }
  }

  // Folding Range utility methods

  /**
   * Resolve the derived URI string into a resource proxy.
   *
   * @param uri of type String representation of the URI
   * @return IResource
   */
  private IResource makeEditResource(String uri) {
    Resource res = null;
    Workspace workspace = (Workspace) ResourcesPlugin.getWorkspace();
    try {
      res = (Resource) workspace.newResource(new Path(new URI(Utils.handleDebugUri(uri)).getPath()),
              IResource.FILE);
    } catch (URISyntaxException | NullPointerException e) {
      LanguageServerPlugin.logException(e.getMessage(), e);
    }
    return res;
  }

  /**
   * Checks to see if the incoming token's stream is the same file as the file being parsed
   * @param Iprsstream of type IPrsStream
   * @return boolean
   */
  private boolean streamInSameFile(IPrsStream Iprsstream) {
    boolean bResult = false;
    if (Iprsstream != null) {
      String strAstFileName = Iprsstream.getFileName();
      // A stream without a file name is never treated as the edited file.
      if (strAstFileName == null) {
        return false;
      }
      IResource res = makeEditResource(uri);
      if (res != null) {
        IPath ipath = res.getFullPath();
        String strFileName = ipath.toString();
        if (Utils.hasDebugUriSchema(strAstFileName)) {
          // When the stream name uses the debug URI schema, the remote: prefix is dropped from the
          // workspace path before comparing.
          strFileName = strFileName.substring("remote:".length());
        }
        // The match is a case-insensitive substring test of the workspace path within the
        // URL-decoded stream file name.
        bResult = URLDecoder.decode(strAstFileName, StandardCharsets.UTF_8).toLowerCase()
                .contains(strFileName.toLowerCase());
      }
    }
    return bResult;
  }

  /**
   * Recurse into a Node's children and use the visitor to add to FoldRange
   *
   * @param ASTNode
   * @return boolean. Flow stopper for visit(Node) family
   */
  @SuppressWarnings("unchecked")
  public boolean addChildrenToFoldingRange(ASTNode n) {
    ArrayList<Object> nodeChildren = (ArrayList<Object>) n.getAllChildren();
    if (nodeChildren != null) {
      visitStructureNodeList(nodeChildren);
    }
    return false;
  }

  /**
   * Recurse into a Node children and use the visitor to add to FoldRange
   *
   * @param ASTNode
   * @return boolean. Flow stopper for visit(Node) family
   */
  public boolean addNodeAndChildrenToFoldingRange(ASTNode n) {
    // Children are folded before the node itself. Because the first fold claimed on a start line
    // wins, a child beginning on the node's own first line takes that line and the node's own fold
    // is dropped.
    addChildrenToFoldingRange(n);
    addToFoldingRanges(n);

    return false;
  }

  /**
   * Add the supplied node to FoldRange if its on the same file as the program being edited
   *
   * @param IAst
   */
  public void addToFoldingRanges(IAst n) {
    IToken start = n.getLeftIToken();
    IToken end = n.getRightIToken();

    int startLine = start.getLine();
    int endLine = end.getLine();
    addToFoldingRanges(startLine, endLine, start.getIPrsStream());
  }

  /**
   * Add the supplied start and end lines to FoldRange if the range of lines exist in the same file as the program being edited
   */
  public void addToFoldingRanges(int startLine, int endLine, IPrsStream stream) {
    if (startLine < endLine) {
      // VS Code Line Indexing start with 0
      startLine -= 1;
      endLine -= 1;

      FoldingRange range = new FoldingRange(startLine, endLine);
      // Each start line can hold only one fold. Once a line is in startLines, every later fold
      // starting there is discarded.
      boolean nodeStartLineIsRepeated = startLines.contains(startLine);
      boolean nodeInSameFile = streamInSameFile(stream);

      if (!nodeStartLineIsRepeated && nodeInSameFile) {
        folds.add(range);
        startLines.add(startLine);
      }
    }
  }

  /**
   * Add the supplied custom start and end lines to FoldRange
   * @param startLine
   * @param endLine
   */
  public void addCustomFoldToFoldingRanges(int startLine, int endLine) {
    // Lines here are already zero-based, and no same-file check is made.
    if (startLine < endLine) {
      FoldingRange range = new FoldingRange(startLine, endLine);
      boolean nodeStartLineIsRepeated = startLines.contains(startLine);

      if (!nodeStartLineIsRepeated) {
        folds.add(range);
        startLines.add(startLine);
      }
    }
  }
}
