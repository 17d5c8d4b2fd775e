/*
 * Collects LSP code lenses for EXEC CICS commands while a COBOL syntax tree is walked.
 * visit(DataDivisionContent) records the VALUE literals of working-storage and local-storage items
 * in a name-to-value map. visit(SqlOrCics) gives each CICS command's API node, with the
 * statement's range, to ExecCICSVerbVisitor. That visitor receives the map, the filtered resource
 * types and the shared lens list. A command can see only values recorded before it is visited, and
 * getCodeLens returns the list built up across all visits.
 */
package com.ibm.wazi.lsp.cobol.core.feature.visitor;

import com.ibm.systemz.cobol.editor.core.parser.Ast.ASTNode;
import com.ibm.systemz.cobol.editor.core.parser.Ast.AbstractVisitor;
import com.ibm.systemz.cobol.editor.core.parser.Ast.DataDescriptionEntry1;
import com.ibm.systemz.cobol.editor.core.parser.Ast.DataDivisionContent;
import com.ibm.systemz.cobol.editor.core.parser.Ast.DataValueClause;
import com.ibm.systemz.cobol.editor.core.parser.Ast.ExecEndExec;
import com.ibm.systemz.cobol.editor.core.parser.Ast.IDataDescriptionEntry;
import com.ibm.systemz.cobol.editor.core.parser.Ast.LocalStorageSection;
import com.ibm.systemz.cobol.editor.core.parser.Ast.SqlOrCics;
import com.ibm.systemz.cobol.editor.core.parser.Ast.WorkingStorageSection;
import com.ibm.systemz.cobol.editor.core.parser.CobolParsersym;
import com.ibm.systemz.common.editor.execcics.ast.CicsAPI;
import com.ibm.systemz.common.editor.execcics.ast.CicsCommand;
import com.ibm.systemz.common.editor.execcics.ast.CicsExecCommand;
import com.ibm.wazi.lsp.common.core.commands.CICSResourceType;
import com.ibm.wazi.lsp.common.core.visitors.ExecCICSVerbVisitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.lsp4j.CodeLens;
import org.eclipse.lsp4j.Position;

/**
 * {@link AbstractVisitor} to collect code lenses for EXEC CICS commands
 */
public class ExecCICSStatementVisitor extends AbstractVisitor {

    final List<CodeLens> codeLenses = new ArrayList<>();
    /**
     * Maps a data name to its unquoted initial literal, and is filled from both storage sections.
     * A later entry with the same name replaces the earlier one.
     */
    final Map<String,String> workingStorageVariableValues = new HashMap<>();
    /**
     * Matches a whole literal made only of word characters, optionally wrapped in quotes, and
     * captures the text inside. For example 'ABC' gives ABC and 123 gives 123, while 'A B' or -1
     * match nothing and are not recorded.
     */
    static final Pattern literalPattern = Pattern.compile("^[\"']?(\\w+)[\"']?$");
    /**
     * Holds only the resource types enabled by the constructor argument, in the declaration order
     * of CICSResourceType.
     */
    final List<CICSResourceType> supportedResources;
    // Figurative constant keywords taken from the parser's terminal symbol table
    static final List<String> figurativeConstants = Arrays.asList(
            CobolParsersym.orderedTerminalSymbols[132],
            CobolParsersym.orderedTerminalSymbols[121], 
            CobolParsersym.orderedTerminalSymbols[108], 
            CobolParsersym.orderedTerminalSymbols[120], 
            CobolParsersym.orderedTerminalSymbols[126],
            CobolParsersym.orderedTerminalSymbols[125], 
            CobolParsersym.orderedTerminalSymbols[106], 
            CobolParsersym.orderedTerminalSymbols[124]);

    public ExecCICSStatementVisitor(String[] supportedCICSCodeLensResources) {
        var resourceList = Arrays.asList(supportedCICSCodeLensResources);
        // Keeps each enum constant whose type string appears in the given array. Unknown strings
        // are ignored, and an empty array leaves no resources enabled.
        supportedResources = Arrays.stream(CICSResourceType.values())
                .filter(cicsResourceType -> resourceList.contains(cicsResourceType.getType())).collect(Collectors.toList());
    }

    /**
     * Ignored without logging
     *
     * @param s node name without implementation
     */
    @Override
    public void unimplementedVisitor(String s) {
    }

    @Override
    public boolean visit(SqlOrCics execCicsStatement){
        var parent = execCicsStatement.getParent();

        // Only statements directly under an EXEC ... END-EXEC node whose embedded object is a CICS
        // command produce lenses. Any other embedded language is skipped.
        if(parent instanceof ExecEndExec) {
            var execEndExec = (ExecEndExec)parent;
            var embeddedLanguageObject = execEndExec.getEmbeddedLanguageObject();
            
            if(embeddedLanguageObject instanceof CicsExecCommand) {
                var cicsExecCommand = (CicsExecCommand)embeddedLanguageObject;
                var cicsCommand = (CicsCommand)cicsExecCommand.getcicsCommand();
                var cicsApi = (CicsAPI)cicsCommand.getcicsAPI();
                // Parser tokens count lines and columns from 1, while LSP positions count from 0,
                // so lines and the start column are shifted down by one. The right token's end
                // column, the last character counted from 1, is the exclusive end counted from 0,
                // so the range covers the whole statement.
                var startPosition = new Position(execCicsStatement.getLeftIToken().getLine()-1, execCicsStatement.getLeftIToken().getColumn()-1);
                // The end column is used unshifted, which makes it the exclusive end of the range.
                var endPosition = new Position(execCicsStatement.getRightIToken().getLine()-1, execCicsStatement.getRightIToken().getEndColumn());
                // The verb visitor appends any lenses straight into the shared codeLenses list.
                cicsApi.accept(new ExecCICSVerbVisitor(startPosition, endPosition, supportedResources, codeLenses, workingStorageVariableValues, figurativeConstants));
            }
        }

        // Returning true lets the traversal continue into this node's children.
        return true;
    }
    
    public boolean visit(DataDivisionContent dataDivisionContent) {
        WorkingStorageSection workingStorageSection = dataDivisionContent.getWorkingStorageSection();

        if(workingStorageSection != null) {
            var dataDescriptionEntries = workingStorageSection.getDataDescriptionEntries();
            List<IDataDescriptionEntry> entries = dataDescriptionEntries.getArrayList();
            // Only entries of type DataDescriptionEntry1 are inspected, and their VALUE clauses
            // are read from the mixed clause list.
            entries.stream().filter(DataDescriptionEntry1.class::isInstance).map(DataDescriptionEntry1.class::cast).forEach(entry -> {
                List<ASTNode> entryOrCustomAttributeClauses = entry.getDataDescriptionEntryOrCustomAttributeClauses().getArrayList();
                entryOrCustomAttributeClauses.stream().filter(DataValueClause.class::isInstance).map(DataValueClause.class::cast).forEach(dataValueClause -> {
                    String dataValueClauseText = dataValueClause.getLiteral().toString();
                    var matcher = literalPattern.matcher(dataValueClauseText);

                    // Because the pattern is anchored at both ends, find() succeeds only when the
                    // whole literal text matches.
                    if(matcher.find()) {
                        workingStorageVariableValues.put(entry.getDataName().toString(), matcher.group(1));
                    }
                });
            });
        }

        // Local storage is read after working storage, so a local item overwrites a
        // working-storage value with the same name.
        LocalStorageSection localStorageSection = dataDivisionContent.getLocalStorageSection();

        if(localStorageSection != null) {
            var dataDescriptionEntries = localStorageSection.getDataDescriptionEntries();
            List<IDataDescriptionEntry> entries = dataDescriptionEntries.getArrayList();
            entries.stream().filter(DataDescriptionEntry1.class::isInstance).map(DataDescriptionEntry1.class::cast).forEach(entry -> {
                List<ASTNode> entryOrCustomAttributeClauses = entry.getDataDescriptionEntryOrCustomAttributeClauses().getArrayList();
                entryOrCustomAttributeClauses.stream().filter(DataValueClause.class::isInstance).map(DataValueClause.class::cast).forEach(dataValueClause -> {
                    String dataValueClauseText = dataValueClause.getLiteral().toString();
                    var matcher = literalPattern.matcher(dataValueClauseText);

                    if(matcher.find()) {
                        workingStorageVariableValues.put(entry.getDataName().toString(), matcher.group(1));
                    }
                });
            });
        }

        // Returns true so the traversal goes on into the data division's children.
        return true;
    }

    /**
     * Returns the collected code lenses
     *
     * @return list of CodeLens
     */
    public List<CodeLens> getCodeLens() {
        // Returns the live list itself, which later visits can still extend.
        return codeLenses;
    }

}
