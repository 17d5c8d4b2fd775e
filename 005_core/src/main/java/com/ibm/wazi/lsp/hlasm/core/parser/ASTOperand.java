package com.ibm.wazi.lsp.hlasm.core.parser;

import com.ibm.wazi.lsp.common.core.feature.HoverFeatureUtils;
import com.ibm.wazi.lsp.common.telemetry.ServerLanguage;
import com.ibm.wazi.lsp.hlasm.core.handlers.DocumentsHandler;
import com.ibm.wazi.lsp.hlasm.core.lsp.HLASMSettings;
import com.ibm.wazi.lsp.hlasm.core.lsp.RequestDocumentCache;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionList;
import org.eclipse.lsp4j.DocumentLink;
import org.eclipse.lsp4j.Hover;
import org.eclipse.lsp4j.MarkupContent;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextDocumentItem;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

/**
 * Represents an operand in an instruction.
 * 
 */
public final class ASTOperand extends ASTNode implements DocumentLinkAble {
    /**
     * token is the raw operand text and can span several lines joined by the platform line
     * separator. Only the three-argument constructor sets token and operandSymbols.
     */
    private String token;
    private List<SymbolsInOperandTokenizer.OperandSymbol> operandSymbols;
    private boolean isConstant;

    // Storing the hover object for the operand symbol if it is a single symbol and
    // hover is requested on that symbol
    private Hover hover;

    public List<SymbolsInOperandTokenizer.OperandSymbol> getOperandSymbols() {
        return operandSymbols;
    }

    /**
     * This constructor leaves token and operandSymbols null and isConstant false, so the methods
     * that walk operandSymbols need the three-argument constructor.
     */
    public ASTOperand(ASTNode parent, Range s) {
        super(parent, s);
    }

    /**
     * @param parent The parent of this operand
     * @param r      The range of this operand
     * @param token  The token of this operand
     */
    public ASTOperand(ASTNode parent, Range r, String token) {
        super(parent, r);
        this.token = token;
        // The list must exist before setOperandSymbols appends to it. The tokenizer starts
        // counting at this node's start position, so the range must be set first.
        operandSymbols = new ArrayList<>();
        setOperandSymbols();
        setIsConstant();
    }

    /**
     * Each tokenizer step returns null when only delimiters remain, or several symbols when one
     * word is split again. All of them are flattened into one list in source order.
     */
    private void setOperandSymbols() {
        SymbolsInOperandTokenizer tok = new SymbolsInOperandTokenizer(token);
        while (tok.hasNext()) {
            List<SymbolsInOperandTokenizer.OperandSymbol> next = tok.next(this);
            if (next != null)
                operandSymbols.addAll(next);
        }
    }

    private void setIsConstant() {
        Matcher matcher = HLASMConstants.OPERAND_CONSTANT_PATTERN.matcher(token);
        // find(), not matches(): a constant pattern anywhere in the token marks the whole operand
        // as constant.
        isConstant = matcher.find();
    }

    public List<Range> getSymbolRanges(String symbol) {
        return operandSymbols.stream().filter(sym -> sym.getToken().equalsIgnoreCase(symbol))
                .map(SymbolsInOperandTokenizer.OperandSymbol::getRange).collect(Collectors.toList());
    }

    // Returns the symbol at the position p if exists otherwise null
    public String getSymbol(Position p) {
        for (SymbolsInOperandTokenizer.OperandSymbol symbol : operandSymbols) {
            if (symbol.containsPosition(p)) {
                return symbol.getToken();
            }
        }
        return null;
    }

    // Returns the range of the declaration of the symbol at the position p
    public Range symbolRange(Position p, AST ast) {
        // Symbols are visited in source order, and a containing symbol with no declaration in ast
        // is skipped. Null is returned when none resolves.
        for (SymbolsInOperandTokenizer.OperandSymbol symbol : operandSymbols) {
            if (symbol.containsPosition(p)) {
                String symbolStr = symbol.getToken();
                ASTSymbol astSymbol = ast.getSymbol(symbolStr);
                if (astSymbol != null) {
                    return astSymbol.getRange();
                }
            }
        }
        return null;
    }

    public Hover getHover(AST ast, Position p, int hoverLine) {
        // When the operand has only one symbol, return the stored hover object
        // created by an earlier request
        if (operandSymbols.size() == 1 && hover != null) {
            return hover;
        }
        // COPY operands show the content of the copied member. Other operands show the definition
        // of the symbol under p.
        if (isCOPY() && text() != null) {
            handleCopyOperand();

        } else if (token != null && operandSymbols != null && !isCOPY()) {
            for (SymbolsInOperandTokenizer.OperandSymbol symbol : operandSymbols) {
                // Return a hover object if we ourselves tokenized the operand (split symbols by
                // '=', '(', ')', '+', '-', '*', '/', ''') and the position is the symbol range
                if (symbol.containsPosition(p)) {
                    // Range ends are inclusive, so two symbols can both contain p, and then the
                    // last one wins. The hover is kept between calls, so a position outside every
                    // symbol returns whatever was stored before, possibly null.
                    hover = createHover(symbol, ast, hoverLine);
                }
            }
        }
        return hover;
    }

    // Handle the copy operand by extracting the document and creating a hover
    // inserting the document content into it
    private void handleCopyOperand() {
        // Under IDz settings the key also carries this document's URI, so one member name used
        // from different documents is cached separately. addLink and addRequest build the key the
        // same way.
        String key = HLASMSettings.isIDz() ? text() + getURI() : text();
        TextDocumentItem operandTarget = RequestDocumentCache.getInstance().get(key);
        // The hover is only set when the member is already in the cache and its URI is known to
        // DocumentsHandler.
        if (operandTarget != null && DocumentsHandler.getDocumentsHandler().exists(operandTarget.getUri())) {
            Document document = DocumentsHandler.getDocumentsHandler().getDocument(operandTarget.getUri());
            hover = new Hover(HoverFeatureUtils.formatHoverContent(document.get(), ServerLanguage.HLASM));
        }
    }

    // Create a hover object for the symbol and its previous occurrences (if exists)
    // and return it
    private static Hover createHover(SymbolsInOperandTokenizer.OperandSymbol symbol, AST ast, int hoverLine) {
        // Returns null when the symbol is undeclared, has no operation or children, or the
        // evaluator writes no text.
        ASTSymbol astSymbol = findSymbol(symbol, ast, hoverLine);
        if (astSymbol != null && astSymbol.getOperation() != null && astSymbol.getOperation().getChildren() != null) {
            StringBuilder content = new StringBuilder();
            HLASMExpressionEvaluator.getOperandsFromSymbol(astSymbol, content);
            if (content.length() != 0) {
                return new Hover(new MarkupContent("plaintext", content.toString()));
            }
        }
        return null;
    }

    // Find the symbol and its previous occurrences nearest to the hover line
    private static ASTSymbol findSymbol(SymbolsInOperandTokenizer.OperandSymbol symbol, AST ast, int hoverLine) {
        // Keys starting with the name followed by "(" are further definitions of it. The latest
        // one above hoverLine in the same URI replaces the base entry. Example: NAME on line 10,
        // NAME( on 40 and 80, hover on 60 picks line 40. If the base name itself is undeclared,
        // null is returned.
        ASTSymbol astSymbol = ast.getSymbol(symbol.getToken());
        for (String key : ast.getCtx().getSymbolTable().keySet()) {
            // Take into account the previous occurrences of the symbol
            if (key.startsWith(symbol.getToken() + "(")) {
                ASTSymbol duplicateSymbol = ast.getSymbol(key);
                if (astSymbol != null && astSymbol.getLine() < duplicateSymbol.getLine()
                        && duplicateSymbol.getLine() < hoverLine && astSymbol.getURI().equals(duplicateSymbol.getURI())) {
                    astSymbol = duplicateSymbol;
                }
            }
        }
        return astSymbol;
    }

    public DocumentLink getLink() {
        // The link target is the operand text itself, not a resolved URI.
        return new DocumentLink(getRange(), token);
    }

    /**
     * Populate a document link array with document links
     *
     * @param nodes The array to populate with document links
     */
    @Override
    public void addLink(List<DocumentLink> nodes) {
        // Only members already in the cache get a link. A member not yet fetched gets none here.
        if (isCOPYOperand()) {
            String name = text();
            String key = HLASMSettings.isIDz() ? name + getURI() : name;
            if (RequestDocumentCache.getInstance().get(key) != null) {
                DocumentLink link = new DocumentLink(getRange(),
                        RequestDocumentCache.getInstance().get(key).getUri());
                nodes.add(link);
            }
        }
    }

    /**
     * Populate a list with documents that need to be checked for a document link
     *
     * @param requests The list to populate with documents
     */
    @Override
    public void addRequest(List<Callable<?>> requests) {
        if (isCOPYOperand()) {
            String name = text();
            String key = HLASMSettings.isIDz() ? name + getURI() : name;
            RequestDocumentCache rdc = RequestDocumentCache.getInstance();

            // If the document has been checked previously, don't check again
            if (rdc.get(key) == null && !rdc.getRequestedDocuments().contains(key)) {
                rdc.getRequestedDocuments().add(key);
                // The lambda reads getURI() when it runs, not when it is queued.
                requests.add(() -> RequestDocumentCache.getInstance().getDocument(name, getURI(), getURI()));
            }
        }
    }

    /**
     * Check if this operand belongs to a COPY operation
     */
    public boolean isCOPY() {
        ASTNode parent;
        // Only the direct parent is checked.
        if ((parent = this.parent) instanceof ASTOperation) {
            ASTOperation operation = (ASTOperation) parent;
            if (operation.isCOPY()) {
                return true;
            }
        }
        return false;
    }

    public String text() {
        return this.token;
    }


    public boolean isCOPYOperand() {
        if (isCOPY() && token != null) {
            return true;
        }
        return false;
    }

    public boolean isConstant() {
        return isConstant;
    }

    // Tokenizes the operand into the symbols it contains
    public class SymbolsInOperandTokenizer {
        private final StringTokenizer tokenizer;
        private int line;
        private int col;
        private final CharSequence delim = "()+-*/='";
        private static final String SEQUENCE_DELIM = ".";

        public SymbolsInOperandTokenizer(String operand1) {
            // Delimiters come back as one-character tokens so col can step over them. Comma and
            // space are not delimiters here, so "A,B C" arrives as one word and is split again in
            // next().
            tokenizer = new StringTokenizer(operand1, "()+-*/='", true);
            line = ASTOperand.this.start.getLine();
            col = ASTOperand.this.start.getCharacter();
        }

        public boolean hasNext() {
            return tokenizer.hasMoreTokens();
        }

        /**
         * Moves line and col past the returned text so ranges stay aligned with the document. Runs
         * of delimiters are skipped by recursion, and null comes back only when the input ends on
         * a delimiter.
         */
        public List<OperandSymbol> next(ASTOperand parent) {
            String word = tokenizer.nextToken();
            // When the symbol is a single non-alphanumeric character from list delim
            // (e.g. '=' or '(') then the symbol is not added as operandSymbol
            if (StringUtils.containsAny(word, delim)) {
                col++;
                return hasNext() ? next(parent) : null;
            }

            int column = col; // current token's start pos
            int startLine = line; // Saving the start line number here
            // Example: the word AB, separator, CD starting at line 3 column 20 ends at line 4
            // column 2.
            if (word.contains(System.lineSeparator())) {
                String[] splitWord = word.split(System.lineSeparator());
                if (splitWord.length > 0) {
                    col = splitWord[splitWord.length - 1].length(); // setting the col to the length of the last line
                    // incrementing the line by the number of line separators in the word
                    line += splitWord.length - 1;
                } else {
                    col = 0; // If the word is just a line separator, set the column to 0 as we are on the
                    // next line
                    line++;
                }
            } else {
                col += word.length(); // incrementing the col by the length of the word
            }

            List<OperandSymbol> symbolList = new ArrayList<>();
            if (!word.isBlank()) {
                OperandSymbol symbol = new OperandSymbol(word, new Range(
                        new Position(startLine, column), new Position(line, col)),
                        parent);
                if (symbol.isConstant) {
                    symbolList.add(symbol);
                    return symbolList;
                } // If symbolIsConstant, return it immediately so that names like C in literals are
                  // not included.

                col = column; // col should be reset to the start of the word before splitting
                line = startLine; // line should be reset to the start of the word before splitting
                StringTokenizer splitTokenizer = new StringTokenizer(symbol.getToken(), delim + ", ", true);
                symbolList = splitSymbol(splitTokenizer, parent, symbolList);
                // When the second split yields nothing, the whole word is kept with the range from
                // the first pass.
                if (symbolList.isEmpty()) {
                    symbolList.add(symbol);
                }
            }

            return symbolList;
        }

        /**
         * Recursion depth grows with the number of pieces in one word.
         */
        private List<OperandSymbol> splitSymbol(StringTokenizer splitTokenizer, ASTOperand parent,
                List<OperandSymbol> symbolList) {
            if (!splitTokenizer.hasMoreTokens()) {
                return symbolList;
            }
            String word = splitTokenizer.nextToken();
            String splitDelim = delim + ", ";

            // When the symbol is a single non-alphanumeric character from list splitDelim
            // (e.g. '(', ')', '+', ',', ' ') then word is not added to the symbolList
            if (StringUtils.containsAny(word, splitDelim)) { // Considering the delimiters to avoid counting them in the
                                                             // range
                col++; // If the symbol is in the list splitDelim, we don't want to consider it in the
                       // range
                return splitTokenizer.hasMoreTokens() ? splitSymbol(splitTokenizer, parent, symbolList) : symbolList;
            }
            if (!word.isBlank()) {
                addToSymbolList(word, symbolList, parent);
            } else if (word.equals(System.lineSeparator())) {
                col = 0;
                line++;
            }
            return splitTokenizer.hasMoreTokens() ? splitSymbol(splitTokenizer, parent, symbolList) : symbolList;
        }

        private void addToSymbolList(String word, List<OperandSymbol> symbolList, ASTOperand parent) {
            // A separator at either end moves line and col. The word is trimmed first so the
            // separator never counts towards the range.
            boolean goToNextLine = word.endsWith(System.lineSeparator());
            if (word.startsWith(System.lineSeparator())) {
                col = 0;
                line++;
            }
            int column = col;
            word = word.trim();
            // An inner dot splits the word, while a leading dot keeps it whole. Example: A.B at
            // column 5 gives A over 5-6 and .B over 6-8, because each part starts where the
            // previous one ends.
            if (word.contains(SEQUENCE_DELIM) && !word.startsWith(SEQUENCE_DELIM)) {
                handleSequenceSymbol(word, symbolList, column, parent);
            } else {
                col += word.length();
                OperandSymbol symbol = new OperandSymbol(word, new Range(
                        new Position(line, column), new Position(line, col)),
                        parent);
                symbolList.add(symbol);
            }
            if (goToNextLine) {
                col = 0;
                line++;
            }
        }

        private void handleSequenceSymbol(String word, List<OperandSymbol> symbolList, int column, ASTOperand parent) {
            String[] segments = word.split(Pattern.quote(SEQUENCE_DELIM));
            for (int i = 0; i < segments.length; i++) {
                String segment = segments[i];
                column = col;
                col += segment.length();
                if (i == 0) {
                    OperandSymbol symbol = new OperandSymbol(segment, new Range(
                            new Position(line, column), new Position(line, col)),
                            parent);
                    symbolList.add(symbol);
                } else {
                    col += SEQUENCE_DELIM.length();
                    OperandSymbol symbol = new OperandSymbol(SEQUENCE_DELIM.concat(segment), new Range(
                            new Position(line, column), new Position(line, col)),
                            parent);
                    symbolList.add(symbol);
                }
            }
        }

        /**
         * Token is upper-cased, then a leading L', the quotes around a substitution and a trailing
         * comma are removed.
         */
        public class OperandSymbol {
            private String token;
            private final Range range;
            private final ASTOperand parent;
            private final boolean isConstant;
            private final boolean hasLengthAttribute;

            /**
             * Order matters: the constant and length-attribute checks see the upper-cased text
             * before stripping. Example: L'FIELD becomes FIELD with hasLengthAttribute true, and
             * '&VAR' becomes &VAR.
             */
            public OperandSymbol(String token, Range range, ASTOperand parent) {
                this.token = token.toUpperCase();
                this.range = range;
                this.parent = parent;
                this.isConstant = symbolIsConstant(this.token);
                this.hasLengthAttribute = symbolHasLengthAttribute(this.token);
                if (this.hasLengthAttribute) {
                    this.token = this.token.substring(2);
                }
                // Tested on the argument as passed, before upper-casing and before the L' prefix
                // is removed.
                if (isQuotedSubsitutionSymbol(token)) {
                    if (this.token.endsWith("'")) {
                        this.token = this.token.substring(0, this.token.length() - 1);
                    }
                    if (this.token.startsWith("'")) {
                        this.token = this.token.substring(1);
                    }
                }
                if (this.token.endsWith(",")) {
                    this.token = this.token.substring(0, this.token.length() - 1);
                }
            }

            public String getToken() {
                return this.token;
            }

            public Range getRange() {
                return this.range;
            }

            public ASTOperand getParent() {
                return parent;
            }

            public boolean isConstant() {
                return isConstant;
            }

            public boolean hasLengthAttribute() {
                return hasLengthAttribute;
            }

            // To find the symbol (operandSymbol) whose range contains the position p
            public boolean containsPosition(Position p) {
                // Only the start line is compared, and both ends count, so a position just after
                // the last character still matches.
                if (this.range == null || p == null || p.getLine() != this.range.getStart().getLine()) {
                    return false;
                }
                return this.range.getStart().getCharacter() <= p.getCharacter()
                        && this.range.getEnd().getCharacter() >= p.getCharacter();
            }

            private boolean symbolIsConstant(String token) {
                Matcher matcher = HLASMConstants.OPERAND_ATTRIBUTE_PATTERN.matcher(token.toUpperCase());
                // Quoted text is constant unless it contains &, which marks a substitution inside
                // the quotes.
                return matcher.matches() || (token.startsWith("'") && token.endsWith("'") && !token.contains("&"));
            }

            private boolean symbolHasLengthAttribute(String token) {
                return token.toUpperCase().startsWith("L'");
            }

            private boolean isQuotedSubsitutionSymbol(String token) {
                return token.startsWith("'&") || (token.startsWith("&") && token.endsWith("'"));
            }
        }
    }

    /*
     * Filter out symbol whose name do not begin with given prefix
     */
    public static Either<List<CompletionItem>, CompletionList> getCompletionItems(AST ast,
            ASTOperand node,
            int prefixLength, int line, int column) {
        // prefixLength above the operand length makes substring throw. With no node the prefix is
        // empty and every symbol matches.
        String prefix = node != null ? node.text().substring(0, prefixLength) : "";
        List<ASTSymbol> symbols = ast.getCtx().getSymbolList();
        List<CompletionItem> symbolsFiltered = new ArrayList<CompletionItem>();
        symbols.forEach(symbol -> {
            if (symbol.getSymbol(false).startsWith(prefix))
                symbolsFiltered.add(symbol.getCompletionItem(line, column, prefix));
        });
        // The list is marked incomplete, so the client asks again as typing goes on.
        return Either.forRight(new CompletionList(true, symbolsFiltered));
    }

    public static Either<List<CompletionItem>, CompletionList> getContinuationLineCompletionItems(AST ast,
            ASTOperand node, int lineNumber, int column) {
        // lineNumber indexes the operand's own lines, 0 being its first. Continuation lines take
        // the prefix from column 15, and the first line takes it from the operand's start column.
        // Items are placed at column 15 of line start plus lineNumber.
        String line = node != null ? node.text().split(System.lineSeparator())[lineNumber] : "";
        final String prefix;
        if (line.isEmpty()) {
            prefix = "";
        } else {
            prefix = lineNumber > 0 ? line.substring(HLASMConstants.CONTINUE_COL, column)
                    : line.substring(0, column - node.getRange().getStart().getCharacter());
        }
        List<ASTSymbol> symbols = ast.getCtx().getSymbolList();
        List<CompletionItem> symbolsFiltered = new ArrayList<CompletionItem>();
        symbols.forEach(symbol -> {
            if (symbol.getSymbol(false).startsWith(prefix))
                symbolsFiltered.add(symbol.getCompletionItem(node.start.getLine() + lineNumber, HLASMConstants.CONTINUE_COL, prefix));
        });
        return Either.forRight(new CompletionList(true, symbolsFiltered));
    }

}
