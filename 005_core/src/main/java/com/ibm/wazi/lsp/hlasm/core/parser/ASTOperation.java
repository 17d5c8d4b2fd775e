/*
 * Represents one HLASM operation (the opcode field of a statement) in the AST, with its optional
 * label symbol, its operand children and flags that sort it into file, custom (local or remote) or
 * system macro. Hover, document links, completion and background requests all look up the
 * operation text in OperationInformationTrie and RequestDocumentCache. Their cache keys are a name
 * (plus dataset for system macros), with the document URI appended in IDz mode. addRequest queues
 * Callables that fetch macro sources, and hover and addLink later read those same keys, so the key
 * formats must stay in step. The classification query methods only ever switch the flags to true.
 */
package com.ibm.wazi.lsp.hlasm.core.parser;

import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;
import com.ibm.wazi.lsp.common.core.feature.HoverFeatureUtils;
import com.ibm.wazi.lsp.common.telemetry.ServerLanguage;
import com.ibm.wazi.lsp.hlasm.core.handlers.ASTCache;
import com.ibm.wazi.lsp.hlasm.core.handlers.DocumentsHandler;
import com.ibm.wazi.lsp.hlasm.core.lsp.HLASMSettings;
import com.ibm.wazi.lsp.hlasm.core.lsp.LocalMacroResolver;
import com.ibm.wazi.lsp.hlasm.core.lsp.MacroReference;
import com.ibm.wazi.lsp.hlasm.core.lsp.RemoteMacroResolver;
import com.ibm.wazi.lsp.hlasm.core.lsp.RequestDocumentCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionItemKind;
import org.eclipse.lsp4j.CompletionList;
import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.DocumentLink;
import org.eclipse.lsp4j.Hover;
import org.eclipse.lsp4j.InsertTextFormat;
import org.eclipse.lsp4j.InsertTextMode;
import org.eclipse.lsp4j.MarkupContent;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextDocumentItem;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

/**
 * Also acts as a DocumentLinkAble, so link collection can ask it for links to the macro source it
 * resolves to.
 */
public class ASTOperation extends ASTNode implements DocumentLinkAble {

    private ASTSymbol symbol;
    private String operation;
    /**
     * Supplied by the parser; this class only stores and returns it, while getOperandCount gives
     * the actual count to compare against.
     */
    private int[] expectedOperandCount;
    /**
     * Cached classification flags. isFileMacro is only computed while isCustomMacro is false, and
     * isRemoteMacro is only computed while isFileMacro is false, so a file-local definition and a
     * custom macro exclude each other once one is set.
     */
    protected boolean isFileMacro;
    protected boolean isCustomMacro;
    protected boolean isRemoteMacro;
    /**
     * Name of the cached document that holds a custom macro; hover and addLink use it as the
     * RequestDocumentCache key, with the URI appended in IDz mode.
     */
    private String macroParent;
    /**
     * When true, isInstruction returns true and getHover gives only a short SQL/CICS/DLI label.
     */
    private boolean embeddedLanguage;

    /**
     * Leaves operation null, so isCOPY and getHover return early, while isCSECT, isSETABC and
     * similar checks require a non-null operation.
     */
    public ASTOperation(ASTNode parent, Position start) {
        super(parent, start);
    }

    public ASTOperation(ASTNode parent, Position start, String operation) {
        super(parent, start);
        this.operation = operation;
    }

    public ASTOperation(ASTNode parent, Range range, String token, int[] expectedOperandCount,
            boolean embeddedLanguage) {
        super(parent, range);
        this.operation = token;
        this.expectedOperandCount = expectedOperandCount;
        this.embeddedLanguage = embeddedLanguage;
    }

    /**
     * COPY matches in any case, but matches() must cover the whole string and is case-sensitive.
     * "EXEC  SQL INCLUDE" (several spaces) matches, but "exec sql include" does not.
     */
    public boolean isCOPY() {
        if (operation == null) {
            return false;
        }
        if (operation.equalsIgnoreCase("COPY") || operation.matches("EXEC\\s+SQL\\s+INCLUDE")) {
            return true;
        }
        return false;
    }

    /**
     * Comma tokens also become ASTOperand children, which is why getOperandCount skips operands
     * whose text is ",".
     */
    public void addOperand(HLASMToken operand) {
        add(new ASTOperand(this, operand.getRange(), operand.getToken()));
    }

    public void addSymbol(ASTSymbol symbol) {
        this.symbol = symbol;
    }

    public boolean hasSymbol() {
        if (symbol != null) {
            return true;
        }
        return false;
    }

    public ASTSymbol getSymbol() {
        return symbol;
    }

    public String getOperation() {
        return operation;
    }

    public int[] getExpectedOperandCount() {
        return expectedOperandCount;
    }

    /**
     * Counts only ASTOperand children that are not a bare comma. Children A , B give 2.
     */
    public int getOperandCount() {
        int count = 0;
        for (var child : children) {
            if (child instanceof ASTOperand operand && !operand.text().equals(",")) {
                count++;
            }
        }
        return count;
    }

    public boolean isCSECT() {
        return operation.equalsIgnoreCase("CSECT");
    }

    public boolean isDSECT() {
        return operation.equalsIgnoreCase("DSECT");
    }

    public boolean isRSECT() {
        return operation.equalsIgnoreCase("RSECT");
    }

    public boolean isCOM() {
        return operation.equalsIgnoreCase("COM");
    }

    public boolean isLOCTR() {
        return operation.equalsIgnoreCase("LOCTR");
    }

    /**
     * Upper-cases the operation before the lookup, so "seta" and "SETA" give the same answer.
     */
    public boolean isSETABC() {
        return HLASMConstants.getSetInstructions().contains(operation.toUpperCase());
    }

    /**
     * Needs a trie entry with both an instruction description and a format. It is true only when
     * the description contains "Branch" or "Jump", checked case-sensitively.
     */
    public boolean isBranch() {
        if (OperationInformationTrie.contains(operation)) {
            var instruction = OperationInformationTrie.get(operation).getInstruction();
            var fmt = OperationInformationTrie.get(operation).getFmt();
            if (instruction != null && fmt != null && (instruction.contains("Branch") || instruction.contains("Jump"))) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Checks run in a fixed order: custom macro, embedded language, null operation, then the trie
     * entry. An unknown operation falls back to a macro defined in the current AST. A plain
     * instruction gives BMS entries formatted markup and all other entries plaintext.
     */
    public Hover getHover(AST ast) {

        if (isCustomMacro) {
            return handleCustomMacroHover();
        }

        if (embeddedLanguage) {
            return handleEmbeddedLanguageHover();
        }

        if (operation == null) {
            return null;
        }

        var information = OperationInformationTrie.get(operation);

        if (information == null) {
            return checkLocalMacroSet(ast);
        }

        if (!information.isFromMacro()) {
            if (information.isBms()) {
                return new Hover(HoverFeatureUtils.formatHoverContent(information.getHover(), ServerLanguage.HLASM));
            }
            return new Hover(new MarkupContent("plaintext", information.getHover()));
        } else {

            var localMacroHover = checkLocalMacroSet(ast);
            // Inside this branch isFromMacro() is always true, and && binds tighter than ||, so
            // this returns the local hover when system macro resolution is disabled or a macro of
            // this name is defined in the file. The local definition therefore overrides the
            // system one.
            if ((information.isFromMacro()) && !HLASMSettings.isResolvingSystemMacrosEnabled() || localMacroHover != null) {
                return localMacroHover;
            }

            // The target is only present after handleSystemMacroRequest's Callable has fetched it.
            // The exists check is needed because truncateHoverContent reads the text through
            // DocumentsHandler, not from the cached item.
            TextDocumentItem operationTarget = getOperationTarget(information, getURI());

            if (operationTarget != null && DocumentsHandler.getDocumentsHandler().exists(operationTarget.getUri())) {

                String content = truncateHoverContent(operationTarget, information);

                return new Hover(HoverFeatureUtils.formatHoverContent(content, ServerLanguage.HLASM));
            }
        }
        return null;
    }

    /**
     * Only ASTMacro instances with a macro name produce a hover. The shown source starts at this
     * node's start line within the cached document and ends at the first "MEND".
     */
    private Hover handleCustomMacroHover() {
        ASTOperation operation = this;
        if (this instanceof ASTMacro) {
            ASTMacro macro = (ASTMacro) operation;
            if (macro.getMacroName() != null) {

                String key = HLASMSettings.isIDz() ? macroParent + parent.getURI() : macroParent;
                TextDocumentItem macroDoc = RequestDocumentCache.getInstance().get(key);
                if (macroDoc != null) {
                    String content = truncateHoverContent(macroDoc);
                    return new Hover(HoverFeatureUtils.formatHoverContent(content, ServerLanguage.HLASM));
                }
            }
        }
        return null;
    }
    
    /**
     * The first match wins in the order SQL, CICS, DLI, so an operation containing both "SQL" and
     * "CICS" is labelled SQL.
     */
    private Hover handleEmbeddedLanguageHover() {
        if (operation.contains("SQL")) {
            return new Hover(new MarkupContent("plaintext", "Embedded SQL Command"));
        } else if (operation.contains("CICS")) {
            return new Hover(new MarkupContent("plaintext", "Embedded CICS Command"));
        } else if (operation.contains("DLI")) {
            return new Hover(new MarkupContent("plaintext", "Embedded DLI Command"));
        } else {
            return null;
        }
    }

    /**
     * The TextDocumentItem (empty language id, version 1) only carries the URI so that
     * truncateHoverContent can fetch the open document again. The hover shows the full lines of
     * the macro's range in the current file.
     */
    private Hover checkLocalMacroSet(AST ast) {
        ASTMacro mac = ast.getMacro(operation);
        if (mac != null) {
            String document = DocumentsHandler.getDocumentsHandler().getDocument(getURI()).get();
            var tdi = new TextDocumentItem(getURI(), "", 1, document);
            String content = truncateHoverContent(tdi, mac.getRange());
            return new Hover(HoverFeatureUtils.formatHoverContent(content, ServerLanguage.HLASM));
        }
        return null;
    }

    private String truncateHoverContent(TextDocumentItem operationTarget, OperationInformation information) {
        Document document = DocumentsHandler.getDocumentsHandler().getDocument(operationTarget.getUri());
        int numLines = document.getNumberOfLines();

        String content;

        try {
            int lastLineOffset = document.getLineOffset(numLines - 1);
            int pos = document.getLineOffset(information.getRange().getStart().getLine());
            int lengthPosToLastLine = lastLineOffset - pos;

            content = document.get(pos, Math.min(20001, lengthPosToLastLine));
        } catch (BadLocationException e) {
            content = document.get();
            LanguageServerPlugin.logException(e.getMessage(), e);
        }

        return content;
    }

    /**
     * Unlike the overload above, this one reaches the end of the last line, then keeps the text
     * before the first "MEND" substring and appends "MEND" again. For example, " ABC MACRO ...
     * MEND ... next" becomes " ABC MACRO ... MEND".
     */
    private String truncateHoverContent(TextDocumentItem operationTarget) {
        Document document = DocumentsHandler.getDocumentsHandler().getDocument(operationTarget.getUri());
        int numLines = document.getNumberOfLines();

        String content;

        try {
            int lastLineOffset = document.getLineOffset(numLines - 1);
            int lastLineLength = document.getLineLength(numLines - 1);
            int lastOffset = lastLineOffset + lastLineLength;

            int pos = document.getLineOffset(start.getLine());
            int lengthPosToLastLine = lastOffset - pos;

            content = document.get(pos, Math.min(20001, lengthPosToLastLine));
            content = content.split("MEND")[0] + "MEND";
        } catch (BadLocationException e) {
            content = document.get();
            LanguageServerPlugin.logException(e.getMessage(), e);
        }

        return content;
    }

    /**
     * The end is the offset of the line after the range's end line, so every line of the range is
     * shown in full, up to 20001 characters. Any BadLocationException returns the whole document
     * instead.
     */
    private String truncateHoverContent(TextDocumentItem operationTarget, Range range) {
        Document document = DocumentsHandler.getDocumentsHandler().getDocument(operationTarget.getUri());

        String content;

        try {
            int pos = document.getLineOffset(range.getStart().getLine());
            int lastLineInRange = document.getLineOffset(range.getEnd().getLine() + 1);
            int lengthPosToLastLine = lastLineInRange - pos;

            content = document.get(pos, Math.min(20001, lengthPosToLastLine));
        } catch (BadLocationException e) {
            content = document.get();
            LanguageServerPlugin.logException(e.getMessage(), e);
        }

        return content;
    }

    /**
     * Index 0 of the formatted array is the name and index 1 the dataset. This key must match the
     * one handleSystemMacroRequest writes, or hovers never find the fetched source.
     */
    public static TextDocumentItem getOperationTarget(OperationInformation information, String uri) {
        String[] location = information.getFormattedNameAndDataset();
        String key = location[0] + location[1];
        key = HLASMSettings.isIDz() ? key + uri : key;
        return RequestDocumentCache.getInstance().get(key);
    }

    /**
     * Adds nothing while the target is not yet cached, so links only appear after the request from
     * addRequest has completed. Calling isCustomMacro() here may also set the cached custom and
     * remote flags.
     */
    @Override
    public void addLink(List<DocumentLink> nodes) {

        if (isCustomMacro()) {
            // Link to the cached file containing the custom macro
            String name = macroParent;
            String key = HLASMSettings.isIDz() ? name + getURI() : name;
            if (RequestDocumentCache.getInstance().get(key) != null) {
                String uri = RequestDocumentCache.getInstance().get(key).getUri();
                DocumentLink link = new DocumentLink(getRange(), uri);
                nodes.add(link);
            }
        } else if (isSystemMacro() && HLASMSettings.isResolvingSystemMacrosEnabled()) {

            // A system macro always has a trie entry, because isSystemMacro checked contains()
            // first, so get() cannot return null here.
            String[] vals = OperationInformationTrie.get(getOperation()).getFormattedNameAndDataset();
            String name = vals[0];
            String dataset = vals[1];

            String key = HLASMSettings.isIDz() ? name + dataset + getURI() : name + dataset;
            if (RequestDocumentCache.getInstance().get(key) != null) {
                DocumentLink link = new DocumentLink(getRange(),
                        RequestDocumentCache.getInstance().get(key).getUri());
                nodes.add(link);
            }

        }
    }

    /**
     * True only for trie entries that come both from a macro and from JSON data. This is the same
     * test handleSystemMacroRequest uses before it fetches.
     */
    public boolean isSystemMacro() {
        if (OperationInformationTrie.contains(getOperation())
                && OperationInformationTrie.get(getOperation()).isFromMacro()
                && OperationInformationTrie.get(getOperation()).isFromJson()) {
            return true;
        }
        return false;
    }

    /**
     * Because && binds tighter than ||, embeddedLanguage alone makes this true. Otherwise the
     * operation needs a trie entry that is not from a macro but is from JSON.
     */
    public boolean isInstruction() {
        if ((OperationInformationTrie.contains(getOperation())
                && !OperationInformationTrie.get(getOperation()).isFromMacro())
                && OperationInformationTrie.get(getOperation()).isFromJson() || embeddedLanguage) {
            return true;
        }

        return false;
    }

    /**
     * Returns null when the operation is not a system macro. Otherwise it gives the dataset part
     * of the formatted name and dataset.
     */
    public String getSystemMacroDataset() {
        return isSystemMacro() ? OperationInformationTrie.get(getOperation()).getFormattedNameAndDataset()[1] : null;
    }

    /**
     * Returns null when the operation is not a system macro. Otherwise it gives the range recorded
     * for the macro in its trie entry.
     */
    public Range getSystemMacroRange() {
        return isSystemMacro() ? OperationInformationTrie.get(getOperation()).getRange() : null;
    }

    /**
     * Instructions get no request. With the AssemblerMacros feature on, the IDz path first loads
     * the local maclibs for this URI when none are known and then tries custom resolution. The
     * other path tries it only when maclibs exist. If neither handles the operation, it falls
     * through to the system macro lookup.
     */
    @Override
    public void addRequest(List<Callable<?>> requests) {
        // If the operation is not instruction, new request
        if (getOperation() != null && !isInstruction()) {

            // Resolve custom macros
            if (HLASMSettings.isFeatureEnabled("AssemblerMacros")) {

                if (HLASMSettings.isIDz()) {
                    if (!HLASMSettings.idzMaclibsExist()) {
                        HLASMSettings.getIDzLocalMaclibsForURI(getURI());
                    }

                    if (handleCustomMacroRequest(requests)) {
                        return;
                    }

                } else if (HLASMSettings.maclibsExist() && handleCustomMacroRequest(requests)) {
                    return;
                }
            }

            handleSystemMacroRequest(getOperation(), requests);
        }
    }

    /**
     * Returns true when the operation was resolved as a custom macro (local, or a remote request
     * queued), so addRequest skips the system lookup. A failed attempt adds a diagnostic to the
     * last good AST before returning false.
     */
    private boolean handleCustomMacroRequest(List<Callable<?>> requests) {
        if (shouldHandleIDzMacroRequest()) {
            LocalMacroResolver.handleMacroIDz(this, getOperation(), getURI());
            if (idzIsLocalMacro() || createCustomMacroRequest(requests)) {
                return true;
            }
            // add diagnostic validation for failed macro resolve
            addFailedMacroResolutionDiagnosticIDz(ASTCache.getLastGoodAST(getURI()));

        } else if ((!isSystemMacro()) && (!isInstruction())) {
            // This path passes the request list, so LocalMacroResolver may queue its own work
            // before the local and remote checks run.
            LocalMacroResolver.handleMacro(this, getOperation(), getURI(), requests);
            if ((isLocalMacro()) || createCustomMacroRequest(requests)) {
                return true;
            }
            addFailedMacroResolutionDiagnostic(ASTCache.getLastGoodAST(getURI()));
        }
        return false;
    }

    /**
     * Returns false only when no remote maclibs exist, the remote map is empty, or the operation
     * is not remote. Once the operation is known as remote it returns true, even if no reference
     * is found. isRemoteMacro() may set the remote and custom flags as a side effect.
     */
    private boolean createCustomMacroRequest(List<Callable<?>> requests) {
        if (isLocalMacro()) {
            return true;
        }

        // Skip if no remote maclibs are configured
        if (!((HLASMSettings.remoteMaclibsExist()) || HLASMSettings.idzRemoteMaclibsExist(getURI()))) {
            return false;
        }

        if ((RemoteMacroResolver.getRemoteMacroMap().isEmpty()) || !isRemoteMacro()) {
            return false;
        }

        // Make request
        MacroReference reference = RemoteMacroResolver.getRemoteMacroMap().get(getRemoteMacroKey());
        if (reference != null) {

            String key = HLASMSettings.isIDz() ? reference.getFileName() + getURI() : reference.getFileName();

            RequestDocumentCache rdc = RequestDocumentCache.getInstance();
            // The key is recorded before the Callable runs, so a macro used on 50 statements
            // queues a single fetch.
            if (!rdc.getRequestedDocuments().contains(key)) {
                rdc.getRequestedDocuments().add(key);

                requests.add(() -> RequestDocumentCache.getInstance().getRemoteMacro(
                        reference.getFileName(), new String[] { reference.getDataSet() }, getURI(), key));
            }

        }
        return true;
    }

    /**
     * Looks the name up upper-cased in the scanned map, so "mymac" and "MYMAC" both match.
     */
    public boolean isLocalMacro() {
        if (LocalMacroResolver.getMacrosScanned() != null && getOperation() != null &&
                LocalMacroResolver.getMacrosScanned().get(getOperation().toUpperCase()) != null) {
            return true;
        }
        return false;
    }

    private boolean shouldHandleIDzMacroRequest() {
        if (HLASMSettings.isIDz() && HLASMSettings.idzMaclibsExist()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks if the macro is a local macro
     */
    public boolean idzIsLocalMacro() {
        if (LocalMacroResolver.getMacrosScannedIDz() != null && LocalMacroResolver.getMacrosScannedIDz().get(getURI()) != null &&
                LocalMacroResolver.getMacrosScannedIDz().get(getURI()).get(getOperation().toUpperCase()) != null) {
            return true;
        }

        return false;
    }

    /**
     * Operations unknown to the trie get a diagnostic. Plain instructions from the trie get
     * nothing. A system macro is fetched only when resolution is enabled, it is not cached and it
     * has not already been requested, and marking it as requested first prevents duplicate
     * fetches.
     */
    private void handleSystemMacroRequest(String operationName, List<Callable<?>> requests) {
        final OperationInformation information = OperationInformationTrie.get(operationName);
        // If the operation was not verified, send diagnostic
        if (information == null) {
            addFailedMacroResolutionDiagnostic(ASTCache.getLastGoodAST(getURI()));
            // If the specifications are valid, add a new request
        } else if (information.isFromMacro() && information.isFromJson()
                && HLASMSettings.isResolvingSystemMacrosEnabled()) {
            String[] vals = information.getFormattedNameAndDataset();
            String name = vals[0];
            String dataset = vals[1];

            String key = HLASMSettings.isIDz() ? name + dataset + getURI() : name + dataset;

            RequestDocumentCache rdc = RequestDocumentCache.getInstance();
            // If the macro does not exist in the cache or has not already requested... add
            // request
            if (rdc.get(key) == null && !rdc.getRequestedDocuments().contains(key)) {
                rdc.getRequestedDocuments().add(key);

                String[] datasets = new String[] { dataset };

                requests.add(() -> RequestDocumentCache.getInstance().getDocument(name, datasets, getURI()));
            }
        }
    }

    /**
     * Skipped for macros defined in the file and for names starting with "&", which are variable
     * symbols. When neither the local paths nor the remote map know the name, the resolution
     * message is used. Otherwise the name is known but was not fetched, and the retrieval message
     * is used. The contains check stops a repeated statement from adding the same diagnostic
     * twice.
     */
    public void addFailedMacroResolutionDiagnostic(AST ast) {
        // Resolving custom macros must be enabled
        // Manage diagnostics must be enabled
        // The macro must not have been found in the local file scan
        // The macro must not have been found in the maclibs
        if (HLASMSettings.isCustomMacroWarningsEnabled()) {
            if (HLASMSettings.isFeatureEnabled("AssemblerMacros")) {
                if (HLASMSettings.isPublishDiagnosticsEnabled()) {

                    if (!isFileMacro(ast)) {
                        if (!getOperation().startsWith("&")) {
                            if ((LocalMacroResolver.getMacroPaths().get(getOperation().toUpperCase()) == null)
                                    && (RemoteMacroResolver.getRemoteMacroMap().get(getRemoteMacroKey()) == null)) {

                                String message = DiagnosticFactory.getFailedMacroResolutionMessage()[0] + getOperation()
                                        + DiagnosticFactory.getFailedMacroResolutionMessage()[1];

                                final Diagnostic diagnostic = DiagnosticFactory.of(
                                        DiagnosticFactory.HLASMDiagnostic.FAILED_MACRO_RESOLUTION, getRange(), message);

                                if (diagnostic != null && !ast.getDiagnostics().contains(diagnostic)) {
                                    ast.addDiagnostic(diagnostic);
                                }
                            } else { // The macro is known but could not be retrieved

                                String message = DiagnosticFactory.getFailedMacroRetrievalMessage()[0] + getOperation()
                                        + DiagnosticFactory.getFailedMacroRetrievalMessage()[1];

                                final Diagnostic diagnostic = DiagnosticFactory.of(
                                        DiagnosticFactory.HLASMDiagnostic.FAILED_MACRO_RETRIEVAL, getRange(), message);

                                if (diagnostic != null && !ast.getDiagnostics().contains(diagnostic)) {
                                    ast.addDiagnostic(diagnostic);
                                }

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The IDz variant only reports resolution failures. It also requires that the name is absent
     * from the trie and that the node is not a file macro, checked both through the cached field
     * and through the AST.
     */
    private void addFailedMacroResolutionDiagnosticIDz(AST ast) {

        // Resolving custom macros must be enabled
        // Manage diagnostics must be enabled
        // The macro must not have been found in the local maclibs
        if (HLASMSettings.isCustomMacroWarningsEnabled() && HLASMSettings.isFeatureEnabled("AssemblerMacros")
                && localIDzMacroDoesntExist()) {
            if (HLASMSettings.isPublishDiagnosticsEnabled()) {
                if (!OperationInformationTrie.contains(getOperation().toUpperCase()) && !isFileMacro) {
                    if (!getOperation().startsWith("&")) {
                        if (isFileMacro(ast) == false) {
                            String message = DiagnosticFactory.getFailedMacroResolutionMessage()[0] + getOperation()
                                    + DiagnosticFactory.getFailedMacroResolutionMessage()[1];

                            final Diagnostic diagnostic = DiagnosticFactory.of(
                                    DiagnosticFactory.HLASMDiagnostic.FAILED_MACRO_RESOLUTION, getRange(), message);

                            if (diagnostic != null && !ast.getDiagnostics().contains(diagnostic)) {
                                ast.addDiagnostic(diagnostic);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * True when the URI has no path map, the map is empty, or it has no entry for the upper-cased
     * name.
     */
    private boolean localIDzMacroDoesntExist() {
        return ((LocalMacroResolver.getMacroPathsIDz().get(getURI()) == null)
                || LocalMacroResolver.getMacroPathsIDz().get(getURI()).isEmpty()) ||
                LocalMacroResolver.getMacroPathsIDz().get(getURI()).get(getOperation().toUpperCase()) == null;
    }

    /**
     * Items are built from the trie matches for the upper-cased text and from local macros. All
     * replace the typed word from the operation's start column, and the list is marked complete
     * (isIncomplete false).
     */
    public Either<List<CompletionItem>, CompletionList> getCompletionItems(int line) {

        var mostSimilar = OperationInformationTrie.getMostSimilar(operation.toUpperCase());
        int startColumn = start.getCharacter();

        List<CompletionItem> cItems = mostSimilar.stream().map((e) -> setItem(e, line, startColumn))
                .collect(Collectors.toCollection(ArrayList::new));

        addLocalMacros(cItems, line, startColumn);

        return Either.forRight(new CompletionList(false, cItems));
    }

    
    /**
     * Each macro in the last good AST's context decides for itself whether it is similar enough to
     * add. If no AST is cached, no local macros are offered.
     */
    private void addLocalMacros(List<CompletionItem> cItems, int startLine, int startColumn) {
        AST ast = ASTCache.getLastGoodAST(getURI());
        if (ast != null) {
            ast.getCtx().getMacroMap().values().stream().forEach((e) -> {
                e.setItemIfSimilar(cItems, operation, startLine, startColumn);
            });
        }
    }

    /**
     * The parameter shadows the field, so this.operation is the typed text. Column 72 is HLASM's
     * continuation column: with a start column of 9 and detail text of 70 characters, 79 > 71 and
     * the insert is split across lines. Otherwise one edit replaces the typed word.
     */
    public CompletionItem setItem(OperationInformation operation, int startLine, int startColumn) {
        CompletionItem lspItem = new CompletionItem();
        lspItem.setKind(CompletionItemKind.Operator);

        
        if ((operation.isFromMacro() || operation.isBms()) && (startColumn + operation.getDetailText().length() > 71))
            createSplitTextInsert(lspItem, operation.getCompletion(), operation.getMacroParams(),
                    operation.getMnemonic(), startLine, startColumn, getOperation());
        else {
            int wordLength = this.operation != null ? this.operation.length() : 0; 
            Range r = new Range(new Position(startLine, startColumn),
                    new Position(startLine, startColumn + wordLength));
            lspItem.setTextEdit(Either.forLeft(new TextEdit(r, operation.getCompletion())));
        }

        lspItem.setInsertTextFormat(InsertTextFormat.Snippet);
        lspItem.setInsertTextMode(InsertTextMode.AsIs);
        lspItem.setLabel(operation.getMnemonic());
        lspItem.setDetail(operation.getCompletionInformation());

        return lspItem;
    }

    /**
     * When a macro or bms instruction is too long to be completed on a single line,
     * it should be split into multiple lines
     * 
     * @param lspItem            : the completion item which if initialized but
     *                           does not yet have a range
     * @param completionText     : the body of the text to insert as completion
     * @param plainTextParams    : the plain text parameters that may be used to
     *                           preview to the user
     * @param mnemonic           : the mnemonic of the macro
     * @param startLine          : the start line of the operation
     * @param startCol           : the start column of the operation
     * @param operationText      : the operation text being replaced
     */
    protected void createSplitTextInsert(CompletionItem lspItem, String completionText, List<String> plainTextParams,
            String mnemonic, int startLine, int startCol, String operationText) {
        // Takes the text after the first space and splits it on commas, so snippet parameter i
        // pairs with plain-text parameter i. completionText must have a space and at least as many
        // comma parts as plainTextParams has entries.
        List<String> completionParams = Arrays.asList(completionText.split(" ")[1].split(","));
        var snippetBuilder = new StringBuilder();
        var postSubstitutionBuilder = new StringBuilder();

        var i = 0;

        // First write as much text as possible on a single line
        postSubstitutionBuilder.append(mnemonic + " "); // Add room for mnemonic for future formatting
        snippetBuilder.append(mnemonic + " "); // Add room for mnemonic for future formatting
        for (; i < plainTextParams.size(); i++) {
            String completionParam = completionParams.get(i);
            String plainTextParam = plainTextParams.get(i);
            // Example: start column 9 with "WTO " plus 50 visible characters gives 54. A next
            // parameter of 8 gives 54+8+9=71 > 69, so the line is ended with a continuation mark
            // and the rest moves to following lines.
            if (postSubstitutionBuilder.length() + plainTextParam.length() + startCol > 69) {
                padAndPrepareNextLine(snippetBuilder, postSubstitutionBuilder, startCol);
                break;
            }
            appendParams(completionParam, snippetBuilder, plainTextParam, postSubstitutionBuilder);

        }

        // Sets the width count to zero for the continuation lines.
        postSubstitutionBuilder.setLength(0); // Clear post substitution builder

        // All subsequent lines do not pad with mnemonic and start in column 15
        // Loop from where we left off
        while (i < plainTextParams.size()) {
            String plainTextParam = plainTextParams.get(i);
            String completionParam = completionParams.get(i);
            if (postSubstitutionBuilder.length() + plainTextParam.length() + 15 > 69) {
                padAndPrepareNextLine(snippetBuilder, postSubstitutionBuilder, 15);
                continue; // Don't increment index, make this check again with a fresh line
            }
            appendParams(completionParam, snippetBuilder, plainTextParam, postSubstitutionBuilder);
            i++;
        }

        // Truncate the trailing comma
        String snippetString = snippetBuilder.substring(0, snippetBuilder.lastIndexOf(","));

        // The edit replaces only the typed operation text. The rest of the line stays after the
        // inserted snippet.
        int wordLength = operationText != null ? operationText.length() : 0;
        Range r = new Range(new Position(startLine, startCol),
                new Position(startLine, startCol + wordLength));
        lspItem.setTextEdit(Either.forLeft(new TextEdit(r, snippetString)));
    }

    /**
     * Keyword parameters (containing "=") have every "&" removed from the snippet and a leading
     * "&" removed from the preview; "&MF=L" previews as "MF=L,". Positional parameters get an "&"
     * in the preview unless they already have one or the completion is a custom macro, so "TEXT"
     * previews as "&TEXT,".
     */
    private void appendParams(String completionParam, StringBuilder snippetBuilder, String plainTextParam,
            StringBuilder postSubstitutionBuilder) {
        if (completionParam.contains("=")) {
            // If parameter contains =, it is KW
            snippetBuilder.append(completionParam.replace("&", "") + ","); // Remove any &
            if (plainTextParam.startsWith("&")) {
                postSubstitutionBuilder.append(plainTextParam.substring(1) + ",");
            } else {
                postSubstitutionBuilder.append(plainTextParam + ",");
            }
        } else {
            // Positional parameter
            snippetBuilder.append(completionParam + ",");
            if (!plainTextParam.startsWith("&") && !isCustomMacroCompletion(snippetBuilder)) {
                postSubstitutionBuilder.append("&" + plainTextParam + ",");
            } else {
                postSubstitutionBuilder.append(plainTextParam + ",");
            }
        }
    }

    /**
     * "%Ns" right-aligns "*" in N characters, so the padding puts "*" in column 72. Example:
     * padding column 15 with 40 visible characters gives N=17, which is 16 spaces then "*". When N
     * is 0 or less, "*" follows the text directly, which also avoids the invalid "%0s" format. The
     * 15 spaces start the next line at column 16.
     */
    private void padAndPrepareNextLine(StringBuilder snippetBuilder, StringBuilder postSubstitutionBuilder,
            int paddingCol) {
        var paddingLength = 72 - postSubstitutionBuilder.length() - paddingCol;
        if (paddingLength > 0) {
            snippetBuilder.append(String.format("%" + paddingLength + "s", "*") + System.lineSeparator() + "               "); // 15
                                                                                                                            // spaces
        } else {
            snippetBuilder.append("*" + System.lineSeparator() + "               "); // 15
                                                                                    // spaces
        }
        postSubstitutionBuilder.setLength(0);
    }

    /**
     * The first space-separated token is the mnemonic that createSplitTextInsert wrote at the
     * start of the snippet.
     */
    private boolean isCustomMacroCompletion(StringBuilder snippetBuilder) {
        var completionOperation = snippetBuilder.toString().split(" ")[0];
        if (completionOperation != null && isCustomMacro(completionOperation)) {
            return true;
        }

        return false;
    }

    /**
     * In IDz mode the remote key has the URI appended and the local lookup is per URI and
     * upper-cased. Otherwise the remote lookup uses the name as given and the local lookup uses
     * this node's operation text unchanged.
     */
    private boolean isCustomMacro(String completionOperation) {
        if (HLASMSettings.isIDz()) {
            if (!RemoteMacroResolver.getRemoteMacroMap().containsKey(completionOperation + getURI()) && ((LocalMacroResolver.getMacrosScannedIDz() == null
                    || LocalMacroResolver.getMacrosScannedIDz().get(getURI()) == null
                    || LocalMacroResolver.getMacrosScannedIDz().get(getURI()).get(completionOperation.toUpperCase()) == null))) {
                return false;
            }
            return true;
        }

        if (!RemoteMacroResolver.getRemoteMacroMap().containsKey(completionOperation) && ((LocalMacroResolver.getMacrosScanned() == null
                || LocalMacroResolver.getMacrosScanned().get(getOperation()) == null))) {
            return false;
        }

        return true;
    }

    /**
     * Once true, the flag stays true and later calls skip the lookups. Each lookup, isRemoteMacro
     * in particular, may set flags of its own.
     */
    public boolean isCustomMacro() {
        if (!isCustomMacro && (isLocalMacro() || isRemoteMacro() || isCustomMacroIDz())) {
            setIsCustomMacro(true);
        }
        return isCustomMacro;
    }

    /**
     * The IDz form checks the per-URI local scan instead of the global one. It shares the same
     * cached flag with isCustomMacro().
     */
    public boolean isCustomMacroIDz() {
        if (!isCustomMacro && (idzIsLocalMacro() || isRemoteMacro())) {
            setIsCustomMacro(true);
        }
        return isCustomMacro;
    }

    public void setIsCustomMacro(boolean value) {
        isCustomMacro = value;
    }

    /**
     * The AST is only consulted while the node is neither a file nor a custom macro, so an earlier
     * custom classification keeps this false. A null AST returns the cached value.
     */
    public boolean isFileMacro(AST ast) {
        if (ast != null && !isFileMacro && !isCustomMacro) {
            ASTMacro mac = ast.getMacro(operation);
            if (mac != null) {
                setIsFileMacro(true);
            }
        }
        return isFileMacro;
    }

    public void setIsFileMacro(boolean value) {
        isFileMacro = value;
    }

    /**
     * A file-local definition stops the remote check. A hit in the remote map marks the node both
     * remote and custom.
     */
    public boolean isRemoteMacro() {
        if (!isFileMacro && !isRemoteMacro
                && RemoteMacroResolver.getRemoteMacroMap().containsKey(getRemoteMacroKey())) {
            setIsRemoteMacro(true);
            setIsCustomMacro(true);
        }

        return isRemoteMacro;
    }

    /**
     * Same key shape as the remote macro map lookups here: operation text, with the URI appended
     * in IDz mode.
     */
    public String getRemoteMacroKey() {
        return HLASMSettings.isIDz() ? getOperation() + getURI() : getOperation();
    }

    /**
     * Builds the key from the reference's file name, in the same form createCustomMacroRequest
     * uses for its request key.
     */
    public String getRemoteMacroKey(MacroReference reference) {
        return (HLASMSettings.isIDz() ? reference.getFileName() + getURI() : reference.getFileName());
    }

    public void setIsRemoteMacro(boolean value) {
        isRemoteMacro = value;
    }

    /**
     * Must be set before hover or addLink can find a custom macro's cached document, because both
     * use it as their cache key.
     */
    public void setMacroParent(String macroParent) {
        this.macroParent = macroParent;
    }

    public String getMacroParent() {
        return macroParent;
    }

    public boolean isEmbeddedLanguage() {
        return embeddedLanguage;
    }

}
