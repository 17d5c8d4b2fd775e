/*
 * Gathers declaration details for every COBOL word inside a selected range and returns them as
 * JSON built from a set of VariableInformation entries. execCommand checks the feature flag, waits
 * up to five seconds for the AST and passes the document and range to collectDeclarations, which
 * probes each character offset in the range for a CobolWord. Each word is resolved to its
 * declaring symbol through HoverHandler. For data items, the chain of parent symbols is walked
 * recursively so that the enclosing items are reported too. Unopened documents and failures yield
 * null; only a disabled feature produces an error object.
 */
package com.ibm.wazi.lsp.cobol.core.commands;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ibm.systemz.cobol.editor.core.parser.Ast.ASTNode;
import com.ibm.systemz.cobol.editor.core.parser.Ast.CobolWord;
import com.ibm.systemz.cobol.editor.core.parser.CobolASTNodeLocator;
import com.ibm.systemz.cobol.editor.core.symbolTable.Symbol;
import com.ibm.wazi.lsp.cobol.core.handlers.DocumentsHandler;
import com.ibm.wazi.lsp.cobol.core.handlers.HoverHandler;
import com.ibm.wazi.lsp.cobol.core.lsp.CobolWordKind;
import com.ibm.wazi.lsp.cobol.core.lsp.VariableInformation;
import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;
import com.ibm.wazi.lsp.common.core.Utils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import lpg.runtime.IAst;

import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;

public class CobolVariableInformationCommand extends CobolCommand {

    @Override
    public String getCommandId() {
        return "cobol.variable.information";
    }

    @Override
    public String getCommandTitle() {
        return "COBOL Variable Information";
    }
    
    @Override
    public String execCommand(List<Object> args) {
		// This is the only JSON error reply in the command, and it is built with
		// JsonObject.toString and not Gson.
		if (!isFeatureEnabled("DataElementsTable")) {
			JsonObject response = new JsonObject();
			response.addProperty("result", notEnabledMessage("DataElementsTable"));
			return response.toString();
		}

    	// Argument 0 is the document URI and argument 1 is the selection range as JSON.
    	String uri = getUri(args.get(0).toString());
        Gson gson =  new Gson();

        Range selectedCobolRange = gson.fromJson(args.get(1).toString(), Range.class); // Range of variable/selected field
        ASTNode astRoot;
        Future<ASTNode> future;
        DocumentsHandler dh = DocumentsHandler.getDocumentsHandler();
        // The document itself is needed for offset conversion, so an unopened one ends the command
        // with null.
        if (dh.getDocument(uri) == null) {
            return null;
        }
        Document doc = DocumentsHandler.getDocumentsHandler().getDocument(uri);
        future = getAst(uri);
        if (future == null) {
            return null;
        } else {
            try {

                astRoot = (ASTNode)future.get(5, TimeUnit.SECONDS);
                Set<VariableInformation> declarations;
                declarations = collectDeclarations(uri, doc, selectedCobolRange, astRoot);
                return gson.toJson(declarations);
            }
            catch (TimeoutException e) {
                LanguageServerPlugin.logException(e.getMessage(), e);
            }
            catch (ExecutionException e) {
                LanguageServerPlugin.logException(e.getMessage(), e);
            }
            catch (InterruptedException e) {
                LanguageServerPlugin.logException(e.getMessage(), e);
                Thread.currentThread().interrupt();
            }
        }
        return null;
    }

    /**
     * Probes every offset from start to end inclusive, so a word is found once for each character
     * it covers. For example, a range over offsets 100 to 104 on a five-letter word asks the
     * locator five times and processes the same word five times; whether repeats collapse depends
     * on the set and on how VariableInformation defines equality.
     */
    private Set<VariableInformation> collectDeclarations(String uri, Document doc, Range selectedCobolRange, ASTNode astRoot) {
        IAst selectedNode;
        Position startPosition = selectedCobolRange.getStart();
        Position endPosition = selectedCobolRange.getEnd();
        Integer startOffset = Utils.toOffset(doc, startPosition.getLine(), startPosition.getCharacter());
        Integer endOffset = Utils.toOffset(doc, endPosition.getLine(), endPosition.getCharacter());
        Set<VariableInformation> declarations = new HashSet<>();
        for (int i = startOffset; i <= endOffset; i++) {
            selectedNode = (IAst) new CobolASTNodeLocator(uri).findNode(astRoot, i);
            // Offsets that land on anything other than a CobolWord are skipped.
            if (!(selectedNode instanceof CobolWord)) {
                continue;
            }
            CobolWord word = (CobolWord) selectedNode;
            collectDeclarationForWord(declarations, word);
        }
        return declarations;
    }

    private void collectDeclarationForWord(Set<VariableInformation> declarations, CobolWord word) {
        // Starts from the word's declaration and lets HoverHandler resolve it to a symbol; a word
        // with no resolvable symbol adds nothing.
        CobolWord decl = word.getDeclaration();
        Symbol declSymbol = (Symbol) new HoverHandler().getDeclaration(decl);
        if (declSymbol == null) {
            return;
        }
        CobolWordKind type = extractCobolWordKind(declSymbol);
        // Sections are never reported, while paragraphs are reported with the fixed declaration
        // text "function".
        if (type == CobolWordKind.SECTION) {
            return;
        }
        VariableInformation variableInformation = new VariableInformation();
        variableInformation.setName(declSymbol.getName());
        variableInformation.setType(type.getValue());
        if (type == CobolWordKind.PARAGRAPH) {
            variableInformation.setDeclaration("function");
        } else {
            // For data items, the declaration text is the string form of the parent of the
            // symbol's declaring node, and a parent symbol adds its own entries through
            // getParentVariableInformation.
            variableInformation.setDeclaration(declSymbol.getDecl().getParent().toString());
            Symbol parent = declSymbol.getParent();
            if (parent != null) {
                variableInformation.setParentName(parent.getName());
                variableInformation.setParentDeclaration(parent.getDecl().getParent().toString());
                getParentVariableInformation(declarations, parent);
            }
        }
        declarations.add(variableInformation);
    }

    /**
     * Adds one entry per ancestor, recursing upward until it reaches a symbol with no parent, and
     * stops early at a paragraph or section. For example, for item A inside B inside C, the caller
     * adds A, and this method adds B with parent C and then C with no parent.
     */
    public void getParentVariableInformation(Set<VariableInformation> declarations, Symbol declSymbol) {
        CobolWordKind type = extractCobolWordKind(declSymbol);
        if (type == CobolWordKind.PARAGRAPH || type == CobolWordKind.SECTION) {
            return;
        }
        VariableInformation variableInformation = new VariableInformation();

        variableInformation.setName(declSymbol.getName());
        variableInformation.setType(type.getValue());
        variableInformation.setDeclaration(declSymbol.getDecl().getParent().toString());
        if (declSymbol.getParent() != null) {
            variableInformation.setParentName(declSymbol.getParent().getName());
            variableInformation.setParentDeclaration(declSymbol.getParent().getDecl().getParent().toString());
            declarations.add(variableInformation);
            getParentVariableInformation(declarations, declSymbol.getParent());
        } else {
            declarations.add(variableInformation);
        }
    }

    /**
     * Maps the symbol's integer type code to a CobolWordKind; codes outside the listed cases
     * become UNKNOWN.
     */
    private static CobolWordKind extractCobolWordKind(Symbol symbol) {
        CobolWordKind kind;
        switch (symbol.getType()) {
            case 0:
                kind = CobolWordKind.SECTION;
                break;
            case 1:
                kind = CobolWordKind.PARAGRAPH;
                break;
            case 2:
                kind = CobolWordKind.DATA_DESCRIPTOR;
                break;
            case 3:
                kind = CobolWordKind.FILE_DESCRIPTOR;
                break;
            case 4:
                kind = CobolWordKind.SORT_DESCRIPTOR;
                break;
            case 5:
                kind = CobolWordKind.SPECIAL_NAME;
                break;
            case 6:
                kind = CobolWordKind.INDEX_NAME;
                break;
            case 7:
                kind = CobolWordKind.UNNAMED_DATA_DESCRIPTOR;
                break;
            case 8:
                kind = CobolWordKind.IMPLICIT_DATA_DECLARATION;
                break;
            default:
                kind = CobolWordKind.UNKNOWN;
        }
        return kind;
    }
}
