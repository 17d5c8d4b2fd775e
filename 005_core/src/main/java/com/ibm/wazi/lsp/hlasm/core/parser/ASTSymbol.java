/*
 * Represents one named symbol in the parsed HLASM tree and turns it into language-server data: a
 * SymbolInformation entry for symbol listings and a CompletionItem for code completion. The name
 * is upper-cased once at construction, and a duplicate gets a display name that carries a line
 * reference. The SymbolInformation is built lazily on first request and rebuilt whenever the
 * operation or branch-target flag is set, so its name, container and kind follow the latest
 * values. Its kind comes from one of two mappings, chosen by whether the configured client is IDz.
 */
package com.ibm.wazi.lsp.hlasm.core.parser;

import com.ibm.wazi.lsp.hlasm.core.lsp.HLASMSettings;

import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionItemKind;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.SymbolInformation;
import org.eclipse.lsp4j.SymbolKind;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

public final class ASTSymbol extends ASTNode {
    /**
     * Upper-cased name, used as the completion label, the inserted text and the plain result of
     * getSymbol.
     */
    private final String symbol;
    /**
     * Fixed at construction; for a duplicate, symbol "loop" with line reference "12" becomes
     * "LOOP(12)". Later calls to setIsDuplicate do not change it.
     */
    private final String displayName;
    private ASTOperation operation;
    /**
     * Cached listing entry; stays null until getSymbolInformation or a setter builds it.
     */
    private SymbolInformation symbolInformation;
    private boolean isBranchTarget;
    private boolean isCopied;
    private boolean isDuplicate;

    public ASTSymbol(ASTNode parent, Range range, String symbol, String lineReference, boolean isDuplicate, String uri) {
        super(parent, range);
        // Upper-casing makes lookups independent of source case; a null symbol throws here.
        this.symbol = symbol.toUpperCase();
        this.isDuplicate = isDuplicate;
        if (this.isDuplicate) {
            this.displayName = this.symbol + "(" + lineReference + ")";
        } else {
            this.displayName = this.symbol;
        }
        this.setURI(uri);
    }

    /**
     * Returns the line-referenced name only when the caller asks for it and the symbol is a
     * duplicate; otherwise it returns the bare upper-cased name.
     */
    public String getSymbol(boolean withLineReference) {
        if (withLineReference && isDuplicate) {
            return this.displayName;
        } else {
            return this.symbol;
        }
    }

    public ASTOperation getOperation() {
        return operation;
    }

    public void setOperation(ASTOperation operation) {
        this.operation = operation;
        // Rebuilt because both the container name and the kind depend on the operation.
        setSymbolInformation();
    }

    public boolean isCopied() {
        return this.isCopied;
    }

    public void setIsCopied(boolean copied) {
        this.isCopied = copied;
    }

    public boolean isBranchTarget() {
        return this.isBranchTarget;
    }

    public void setIsBranchTarget(boolean isBranchTarget) {
        this.isBranchTarget = isBranchTarget;
        // Rebuilt because the branch-target flag decides the kind ahead of every operation check.
        setSymbolInformation();
    }

    public SymbolInformation getSymbolInformation() {
        if (symbolInformation == null) {
            setSymbolInformation();
        }
        return symbolInformation;
    }

    /**
     * Sets symbol information, using the IDz symbol kinds when the client is IDz and the general ones otherwise.
     */
    private void setSymbolInformation() {
        // A null client name always selects the general mapping, whatever isIDz reports.
        String clientName = HLASMSettings.getClientName();
        if (clientName != null && HLASMSettings.isIDz()) {
            setSymbolInformationIDz();
        } else {
            setSymbolInformationGeneral();
        }
    }

    /**
     * Sets symbol information using the symbol kinds for clients other than IDz.
     */
    private void setSymbolInformationGeneral() {
        symbolInformation = new SymbolInformation();
        // Without an operation there is no container name, and the kind depends only on the
        // branch-target flag.
        if (operation == null) {
            symbolInformation.setName(displayName);
            if (isBranchTarget) {
                symbolInformation.setKind(SymbolKind.Class);
            } else {
                symbolInformation.setKind(SymbolKind.Variable);
            }
        } else if (isBranchTarget) {
            symbolInformation.setName(displayName);
            symbolInformation.setContainerName(operation.getOperation());
            symbolInformation.setKind(SymbolKind.Class);
        } else if (operation.isCSECT()) {
            symbolInformation.setName(displayName);
            symbolInformation.setContainerName(operation.getOperation());
            symbolInformation.setKind(SymbolKind.Function);
        } else if (operation.isDSECT()) {
            symbolInformation.setName(displayName);
            symbolInformation.setContainerName(operation.getOperation());
            symbolInformation.setKind(SymbolKind.Struct);
        } else if (operation.isRSECT()) {
            symbolInformation.setName(displayName);
            symbolInformation.setContainerName(operation.getOperation());
            symbolInformation.setKind(SymbolKind.String);
        } else if (operation.isCOM()) {
            symbolInformation.setName(displayName);
            symbolInformation.setContainerName(operation.getOperation());
            symbolInformation.setKind(SymbolKind.Interface);
        } else if (operation.isLOCTR()) {
            symbolInformation.setName(displayName);
            symbolInformation.setContainerName(operation.getOperation());
            symbolInformation.setKind(SymbolKind.Property);
        } else if (operation.isSETABC()) {
            symbolInformation.setName(displayName);
            symbolInformation.setContainerName(operation.getOperation());
            symbolInformation.setKind(SymbolKind.Enum);
        } else {
            symbolInformation.setName(displayName);
            symbolInformation.setContainerName(operation.getOperation());
            symbolInformation.setKind(SymbolKind.Variable);
        }

        // The location pairs this node's URI with its range, so a listing entry points back to
        // where the symbol is written.
        symbolInformation.setLocation(extractLocation());
    }
    
    /**
	 * Sets symbol information using the symbol kinds for IDz clients.
	 */
    private void setSymbolInformationIDz() {
		symbolInformation = new SymbolInformation();
		// Checks the cases in the same order as the general mapping but assigns different kinds,
		// such as Number for branch targets and Class for CSECT.
		if (operation == null) {
			symbolInformation.setName(displayName);
			if (isBranchTarget) {
				symbolInformation.setKind(SymbolKind.Number);
			} else {
				symbolInformation.setKind(SymbolKind.Variable);
			}
		} else if (isBranchTarget) {
			symbolInformation.setName(displayName);
			symbolInformation.setContainerName(operation.getOperation());
			symbolInformation.setKind(SymbolKind.Number);
		} else if (operation.isCSECT()) {
			symbolInformation.setName(displayName);
			symbolInformation.setContainerName(operation.getOperation());
			symbolInformation.setKind(SymbolKind.Class);
		} else if (operation.isDSECT()) {
			symbolInformation.setName(displayName);
			symbolInformation.setContainerName(operation.getOperation());
			symbolInformation.setKind(SymbolKind.Field);
		} else if (operation.isRSECT()) {
			symbolInformation.setName(displayName);
			symbolInformation.setContainerName(operation.getOperation());
			symbolInformation.setKind(SymbolKind.Array);
		} else if (operation.isCOM()) {
			symbolInformation.setName(displayName);
			symbolInformation.setContainerName(operation.getOperation());
			symbolInformation.setKind(SymbolKind.Constant);
		} else if (operation.isLOCTR()) {
			symbolInformation.setName(displayName);
			symbolInformation.setContainerName(operation.getOperation());
			symbolInformation.setKind(SymbolKind.Package);
		} else if (operation.isSETABC()) {
			symbolInformation.setName(displayName);
			symbolInformation.setContainerName(operation.getOperation());
			symbolInformation.setKind(SymbolKind.Function);
		} else {
			symbolInformation.setName(displayName);
			symbolInformation.setContainerName(operation.getOperation());
			symbolInformation.setKind(SymbolKind.Variable);
		}

		symbolInformation.setLocation(extractLocation());
	}

    private Location extractLocation() {
        Location location = new Location();
        location.setUri(this.getURI());
        location.setRange(this.getRange());
        return location;
    }

    public CompletionItem getCompletionItem(int line, int column, String prefix) {
        CompletionItem lspItem = new CompletionItem();
        lspItem.setKind(CompletionItemKind.Variable);

        Range range = new org.eclipse.lsp4j.Range(new Position(line, column),
                new Position(line, column + prefix.length()));
        lspItem.setTextEdit(Either.forLeft(new TextEdit(range, symbol)));
        // Insert text and label both use the bare symbol, never the line-referenced display name.
        lspItem.setInsertText(symbol);
        lspItem.setLabel(symbol);
        return lspItem;
    }

    public boolean isDuplicate() {
        return isDuplicate;
    }

    public void setIsDuplicate(boolean isDuplicate) {
        this.isDuplicate = isDuplicate;
    }

    /**
     * Returns true if this symbol should appear in the Outline.
     * @param uri The editor's URI
     * @return true if this symbol should appear in the Outline, else false
     */
    public boolean shouldBeInOutline(String uri) {
        // Only symbols whose URI equals the editor's URI can appear in that editor's Outline.
        if (getURI().equals(uri)) {
            // A duplicate is kept only when its kind is not Variable, and this check may build the
            // symbol information on first use. Branch targets are left out in every case.
            if (!isDuplicate() || getSymbolInformation().getKind() != SymbolKind.Variable) {
                if (!isBranchTarget()) {
                    return true;
                }
            }
        }
        return false;
    }
}
