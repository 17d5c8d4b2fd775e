package com.ibm.wazi.lsp.pli.core.feature.visitor;

import com.ibm.systemz.common.editor.execcics.ast.CicsAPI;
import com.ibm.systemz.common.editor.execcics.ast.CicsCommand;
import com.ibm.systemz.common.editor.execcics.ast.CicsExecCommand;
import com.ibm.systemz.pl1.editor.core.parser.Ast.AbstractVisitor;
import com.ibm.systemz.pl1.editor.core.parser.Ast.AttributesList;
import com.ibm.systemz.pl1.editor.core.parser.Ast.DeclarePart0;
import com.ibm.systemz.pl1.editor.core.parser.Ast.DeclarePartList;
import com.ibm.systemz.pl1.editor.core.parser.Ast.DeclareStatement;
import com.ibm.systemz.pl1.editor.core.parser.Ast.ExecCicsStatement1;
import com.ibm.systemz.pl1.editor.core.parser.Ast.IAttributes;
import com.ibm.systemz.pl1.editor.core.parser.Ast.IDeclarePart;
import com.ibm.systemz.pl1.editor.core.parser.Ast.IItem;
import com.ibm.systemz.pl1.editor.core.parser.Ast.InitialAttr0;
import com.ibm.systemz.pl1.editor.core.parser.Ast.ItemList;
import com.ibm.systemz.pl1.editor.core.parser.Ast.Level;
import com.ibm.systemz.pl1.editor.core.parser.Ast.StringAttribute0;
import com.ibm.systemz.pl1.editor.core.parser.Ast.StringConstant0;
import com.ibm.systemz.pl1.editor.core.symbolTable.Symbol;
import com.ibm.wazi.lsp.common.core.commands.CICSResourceType;
import com.ibm.wazi.lsp.common.core.visitors.ExecCICSVerbVisitor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lpg.runtime.IAst;

import org.eclipse.lsp4j.CodeLens;
import org.eclipse.lsp4j.Position;

public class ExecCICSStatementVisitor extends AbstractVisitor {

	final List<CodeLens> codeLenses = new ArrayList<>();
	final Map<String, String> variableNames = new HashMap<>();
	final List<CICSResourceType> supportedResources;

	/**
	 * Accepts one optional single or double quote at each end around a run of letters, digits, '_'
	 * and '-'; for example 'PAYROLL' yields PAYROLL, while a value containing blanks or other
	 * characters is not recorded.
	 */
	static final Pattern literalPattern = Pattern.compile("^[\"\']?([a-zA-Z0-9_-]+)[\"\']?$");

	static final List<String> figurativeConstants = Arrays.asList();

	/**
	 * Constructor for the ExecCICSStatementVisitor
	 */
	public ExecCICSStatementVisitor(String[] supportedCICSCodeLensResources) {
		// retrieve the list of supported CICS resources
		List<String> resources = Arrays.asList(supportedCICSCodeLensResources);
		// Keeps the enum's declaration order rather than the caller's; names that match no
		// resource type are dropped and repeated names add nothing.
		this.supportedResources = Arrays.stream(CICSResourceType.values())
				.filter(value -> resources.contains(value.getType())).collect(Collectors.toList());
	}

	/**
	 * visit the declare statement in the PL1 file, this is used to retrieve all
	 * variables that are in use in exec cics statements
	 * 
	 * @param declareStatement node to populate variable map with
	 */
	@Override
	public boolean visit(DeclareStatement declareStatement) {
		DeclarePartList dpl = declareStatement.getDeclarePartRepeatable();
		dpl.getArrayList();
		final ArrayDeque<Symbol> symbolStack = new ArrayDeque<>();

		// visit each declare statement
		for (int i = 0; i < dpl.getArrayList().size(); i++) {
			IDeclarePart declarePartAt = dpl.getDeclarePartAt(i);
			if (declarePartAt instanceof DeclarePart0) {
				final DeclarePart0 declPart = ((DeclarePart0) declarePartAt);
				// Pop every entry whose level is not lower than this one, so the stack keeps only
				// enclosing structure levels, innermost on top; e.g. levels 1, 2, 3 then 2 leaves
				// just the level 1 entry below the new one.
				while (!symbolStack.isEmpty()
						&& (getLevelNumber((DeclarePart0) symbolStack.peek().getDecl().getParent()) >= getLevelNumber(
								declPart))) {
					symbolStack.pop();
				}
				final Symbol symbol = new Symbol((IAst) declPart.getDeclareName(), symbolStack.peek(), 8);
				symbolStack.push(symbol);
				AttributesList attributesList = declPart.getOptionalAttributeRepeatable();
				// An INITIAL value counts only when a string attribute appears earlier in the same
				// attribute list; an INITIAL listed before it is ignored.
				boolean isString = false;
				if (attributesList != null) {
					for (int j = 0; j < attributesList.size(); j++) {
						IAttributes attribute = attributesList.getAttributesAt(j);
						if (attribute instanceof StringAttribute0) {
							isString = true;
						} else if (attribute instanceof InitialAttr0 && isString) {
							InitialAttr0 initialAttr = ((InitialAttr0) attribute);
							ItemList itemList = initialAttr.getItemRepeatable();
							if (itemList != null) {
								for (int x = 0; x < itemList.size(); x++) {
									IItem item = itemList.getItemAt(x);
									if (item instanceof StringConstant0) {
										StringConstant0 stringConstant0 = ((StringConstant0) item);
										String constant = stringConstant0.getSTRING_LITERAL().toString();
										if (constant != null && constant.trim().length() != 0) {
											Matcher matcher = literalPattern.matcher(constant.trim());
											if (matcher.find()) {
												// we found a matching variable name literal
												String match = matcher.group(1);
												if (match != null && match.length() > 0) {
													String[] variableNameCombinations = getAllVariableNameVariations(
															symbolStack);
													// Every qualified form maps to the same literal, and
													// a later declaration with the same name overwrites
													// an earlier one.
													for (String variableName : variableNameCombinations) {
														variableNames.put(variableName, match.trim());
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Generate all qualified names of the innermost declaration, from the bare
	 * name up to the name qualified by all of its enclosing declarations, where
	 * the names are separated by a period '.'.
	 * 
	 * ie. a declaration e nested in c, b and a will produce
	 * ['e','c.e','b.c.e','a.b.c.e']
	 * 
	 * @param symbolStack the declarations, innermost first
	 * @return the qualified names, or null if the stack is empty
	 */
	private String[] getAllVariableNameVariations(ArrayDeque<Symbol> symbolStack) {
		String[] allVariableNames = null;
		if (symbolStack.size() > 0) {
			// The deque is filled by push, so the array runs innermost first; each pass appends
			// one outer name to every later slot, giving e, e.c, e.c.b, e.c.b.a before the
			// reversal.
			Object[] symbols = symbolStack.toArray();
			allVariableNames = new String[symbols.length];

			// concatenate the strings by appending the next index down
			for (int s = 0; s < symbols.length; s++) {
				for (int t = s; t < symbols.length; t++) {
					if (allVariableNames[t] == null || allVariableNames[t].length() == 0) {
						allVariableNames[t] = ((Symbol) symbols[s]).getDecl().toString();
					} else {
						allVariableNames[t] = allVariableNames[t] + "." + ((Symbol) symbols[s]).getDecl().toString();
					}
				}
			}

			if (allVariableNames.length > 1) {
				// create the reversed substring for each substring
				for (int i = 1; i < allVariableNames.length; i++) {
					String[] tokens = allVariableNames[i].split("\\.");
					String newName = "";
					for (int j = tokens.length - 1; j >= 0; j--) {
						if (newName.length() == 0) {
							newName = tokens[j];
						} else {
							newName = newName + "." + tokens[j];
						}
					}
					allVariableNames[i] = newName;
				}
			}
		}

		return allVariableNames;
	}

	/**
	 * this visits the exec cics statement and attempts to parse out all of the
	 * verbs, commands, parameters and values that are in use within the statement
	 * 
	 * @param execCicsStatement statement to parse out
	 */
	@Override
	public boolean visit(ExecCicsStatement1 execCicsStatement) {
		Object embeddedLanguageObject = execCicsStatement.getEmbeddedLanguageObject();
		if (embeddedLanguageObject instanceof CicsExecCommand) {
			CicsExecCommand cicsExecCommand = (CicsExecCommand) embeddedLanguageObject;
			CicsCommand command = (CicsCommand) cicsExecCommand.getcicsCommand();
			CicsAPI cicsApi = (CicsAPI) command.getcicsAPI();
			// Parser lines and columns are one-based; LSP positions are zero-based.
			Position leftPos = new Position(execCicsStatement.getLeftIToken().getLine() - 1,
					execCicsStatement.getLeftIToken().getColumn() - 1);
			Position rightPos = new Position(execCicsStatement.getRightIToken().getLine() - 1,
					execCicsStatement.getRightIToken().getEndColumn());

			// The map is passed as it stands when this statement is reached, so only declarations
			// visited earlier can supply names.
			cicsApi.accept(new ExecCICSVerbVisitor(leftPos, rightPos, supportedResources, codeLenses, variableNames,
					figurativeConstants));

		}
		return true;
	}

	public List<CodeLens> getCodeLens() {
		return codeLenses;
	}

	public void unimplementedVisitor(String constructName) {
		// This is meant to be empty. Can be implemented for debugging purposes.
	}

	private static int getLevelNumber(final DeclarePart0 declPart) {
		Level levelNum = declPart.getOptionalLevel();
		// A declaration without a level number is treated as level 1.
		return levelNum == null ? 1 : Integer.parseInt(levelNum.getINTEGER_LITERAL().toString());
	}
}
