/*
 * Represents a macro as an operation node with an attached definition, a parameter list and cached
 * snippet text. It feeds three editor features: outline entries through getSymbolInformation,
 * completion items through setItem and setItemIfSimilar, and file-macro detection through
 * isFileMacro. The definition is set once, and getName, the completion methods and the snippet
 * builder read their name from it. Parameters must be set before the first getCompletionInsertText
 * call, because that result is cached. Completions longer than the 71-column limit go through the
 * inherited createSplitTextInsert.
 */
package com.ibm.wazi.lsp.hlasm.core.parser;

import com.ibm.wazi.lsp.hlasm.core.lsp.HLASMSettings;

import java.util.List;

import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionItemKind;
import org.eclipse.lsp4j.InsertTextFormat;
import org.eclipse.lsp4j.InsertTextMode;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.SymbolInformation;
import org.eclipse.lsp4j.SymbolKind;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

public final class ASTMacro extends ASTOperation {

    /**
     * The first operation passed to setDefinition; getName and the completion code need it to be
     * set.
     */
    private ASTOperation definition;
    private String macroName;
    private List<String> parameters;
    /**
     * Cache filled by the first getCompletionInsertText call and never cleared, so later parameter
     * changes are not reflected.
     */
    private String completionInsertText;

    public ASTMacro(ASTNode parent, Position start, String macroName) {
        super(parent, start, macroName);
    }

    public boolean definitionIsNull() {
        if(definition == null)
            return true;
        return false;
    }

    public void setDefinition(ASTOperation operation) {
        // First definition wins; later calls are ignored, which keeps macroName stable.
        if(definition == null) {
            this.definition = operation;
            setMacroName(operation.getOperation());
        }
    }

    public String getName() {
        return definition.getOperation();
    }

    public void setParameters(List<String> parameters) {
        this.parameters = parameters;
    }

    public SymbolInformation getSymbolInformation() {
        SymbolInformation si = new SymbolInformation();
        if(definitionIsNull()) {
            // Without a definition, a placeholder name is used so the macro can still be listed.
            si.setName("MACRO");
            si.setContainerName("MACRO");
        }
        else {
            si.setName(definition.getOperation());
            si.setContainerName(definition.getOperation());
        }
        if(HLASMSettings.isIDz())
            si.setKind(SymbolKind.Module);
        else
            si.setKind(SymbolKind.Object);
        si.setLocation(extractLocation());
        return si;
    }

    private Location extractLocation() {
        Location location = new Location();
        location.setUri(getURI());
        // Custom macros report the parent's range rather than their own.
        if(isCustomMacro())
            location.setRange(parent.getRange());
        else
            location.setRange(getRange());
        return location;
    }

    public void setItem(List<CompletionItem> cItems, int startLine, int startColumn) {
        if(!definitionIsNull()) {
            if(!definition.isSystemMacro()) {
                CompletionItem lspItem = new CompletionItem();
                lspItem.setKind(CompletionItemKind.Operator);
                // If the snippet would run past column 71, it is split: inserting 70 characters at
                // column 10 reaches 80, so it takes the split path.
                if(startColumn + getCompletionInsertText().length() > 71) {
                    createSplitTextInsert(lspItem, getCompletionInsertText(), getParameters(), getMacroName(), startLine, startColumn, null);
                }
                else {
                    // A zero-width range inserts at the cursor without replacing any text.
                    Range r = new Range(new Position(startLine, startColumn), new Position(startLine, startColumn));
                    lspItem.setTextEdit(Either.forLeft(new TextEdit(r, getCompletionInsertText())));
                }
                lspItem.setLabel(getName());
                lspItem.setDetail(getName() + " " + getParameterString());
                lspItem.setInsertTextFormat(InsertTextFormat.Snippet);
                cItems.add(lspItem);
            }
        }
    }

    public void setItemIfSimilar(List<CompletionItem> cItems, String operation,
                                 int startLine, int startColumn) {
        // Prefix match ignoring case: typing "mym" offers "MYMAC". Only file macros that are not
        // system macros are offered.
        if ((this.getName().toUpperCase()).startsWith(operation.toUpperCase())) {
            if(!definition.isSystemMacro()) {
                if(definition.isFileMacro) {
                    CompletionItem lspItem = new CompletionItem();
                    lspItem.setKind(CompletionItemKind.Operator);
                    if(startColumn + getCompletionInsertText().length() > 71) {
                        createSplitTextInsert(lspItem, getCompletionInsertText(), getParameters(), getMacroName().toUpperCase(), startLine, startColumn, operation);
                    }
                    else {
                        // The range covers the typed prefix, so "MYM" typed at column 9 replaces
                        // columns 9 to 12 with the full snippet.
                        Range r = new Range(new Position(startLine, startColumn), new Position(startLine, startColumn + operation.length()));
                        lspItem.setTextEdit(Either.forLeft(new TextEdit(r, getCompletionInsertText())));
                    }
                    lspItem.setLabel(getName().toUpperCase());
                    lspItem.setDetail(getName().toUpperCase() + " " + getParameterString());
                    lspItem.setInsertTextMode(InsertTextMode.AsIs);
                    lspItem.setInsertTextFormat(InsertTextFormat.Snippet);
                    cItems.add(lspItem);
                }
            }
        }
    }

    public String getMacroName() {
        return macroName;
    }

    public void setMacroName(String macroName) {
        this.macroName = macroName;
    }

    public List<String> getParameters() {
        return parameters;
    }

    public String getParameterString() {
        if(parameters != null && !parameters.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for(String parameter: parameters) {
                if(parameter.contains("=")) {
                    // Drops the first character of keyword parameters only: "&KEY=5" shows as
                    // "KEY=5", while "&POS" is kept unchanged.
                    sb.append(parameter.substring(1) + ",");
                }
                else {
                    sb.append(parameter + ",");
                }
            }
            // Removes the trailing comma; this is reached only when at least one parameter was
            // appended.
            sb.setLength(sb.length() - 1);
            return sb.toString();
        }
        return "";
    }

    public String getCompletionInsertText() {
        if (completionInsertText != null) {
            return completionInsertText;
        }
        if(parameters != null && !parameters.isEmpty()) {
            // Snippet placeholders are numbered from 1 in parameter order, so the editor tabs
            // through them in that sequence.
            int count = 1;
            StringBuilder sb = new StringBuilder();
            sb.append(this.getName().toUpperCase() + " ");
            for(String parameter: parameters) {
                if(parameter.contains("=")) {
                    // "&K=5" gives "&K=${2:5}"; "&L=" splits into one part because String.split
                    // drops trailing empties, giving "&L=${n:}". Anything after a second "=" is
                    // ignored.
                    String[] splitParameter = parameter.split("=");
                    if (splitParameter.length > 1) {
                        sb.append(splitParameter[0] + "=${" + count + ":" + splitParameter[1] +  "},");
                    } else {
                        sb.append(splitParameter[0] + "=${" + count + ":},");
                    }
                }
                else {
                    sb.append("${" + count + ":" + parameter + "},");
                }
                count++;
            }
            sb.setLength(sb.length() - 1);
            // The whole snippet, including default values, is upper-cased, e.g. "MAC
            // ${1:&A},&K=${2:5}".
            completionInsertText = sb.toString().toUpperCase();
            return completionInsertText;
        }

        // With no parameters, the plain name is cached without being upper-cased.
        completionInsertText = getName();
        return completionInsertText;
    }

    @Override
    public boolean isFileMacro(AST ast) {
        if (ast != null) {
            // The lookup runs only while the macro is neither a file nor a custom macro and has a
            // definition; once set, the flag is never cleared here, and a null AST just returns
            // the current flag.
            if(!isFileMacro && !isCustomMacro && !definitionIsNull()) {
                ASTMacro mac = ast.getMacro(definition.getOperation());
                if (mac != null) setIsFileMacro(true);
            }
        }
        return isFileMacro;
    }
}
