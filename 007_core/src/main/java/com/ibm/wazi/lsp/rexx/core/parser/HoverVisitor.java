/*
 * Builds a markdown hover for the REXX token under the cursor when that token is a built-in
 * function name or a keyword instruction. The constructor loads two JSON tables, one for built-in
 * functions and one for keyword instructions, and setCursorPosition must be called before the
 * visitor is applied. The walk is depth-first and stops at the first terminal that contains the
 * cursor and resolves to a table entry. That entry's hover is assembled from a documentation link,
 * a localized detail message and any example lines. A token that matches nothing gives null.
 */
package com.ibm.wazi.lsp.rexx.core.parser;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ibm.wazi.lsp.rexx.core.i18n.Messages;
import com.ibm.wazi.lsp.rexx.dependency.grammar.RexxParser;
import com.ibm.wazi.lsp.rexx.dependency.grammar.RexxParserBaseVisitor;

import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.RuleNode;
import org.antlr.v4.runtime.tree.TerminalNode;
import org.eclipse.lsp4j.Hover;
import org.eclipse.lsp4j.MarkupContent;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;

public class HoverVisitor extends RexxParserBaseVisitor<Hover> {
	private final Messages messages;
	private final LinkFactory linkFactory;

	private Position cursor;

	/**
	 * Each entry is read for a url string and an example that is either JSON null or an array of
	 * strings.
	 */
	private final JsonObject keywordInstructions;
	private final JsonObject builtInFunctions;

	private final static String BUILT_IN_FUNCTION = "BUILT_IN_FUNCTION"; //$NON-NLS-1$
	private final static String KEYWORD_INSTRUCTION = "KEYWORD_INSTRUCTION"; //$NON-NLS-1$
	
	/**
	 * The link is assembled as this base, then the locale segment from LinkFactory, then the
	 * reference prefix below, then the entry's url value.
	 */
	private static final String IBM_DOCS = "https://www.ibm.com/docs/"; //$NON-NLS-1$
	private static final String TSO_REXX_REFERENCE = "/zos/2.4.0?topic="; //$NON-NLS-1$
	private static final String RESOURCE_FOLDER = "rexx-elements/"; //$NON-NLS-1$
	private static final String KEYWORD_INSTRUCTIONS_PATH = RESOURCE_FOLDER + "rexx-keyword-instructions.json"; //$NON-NLS-1$
	private static final String BUILT_IN_FUNCTIONS_PATH = RESOURCE_FOLDER + "rexx-built-in-functions.json"; //$NON-NLS-1$
	
	@SuppressWarnings("nls")
	public HoverVisitor() {
		// Both tables are read once for each visitor instance, and a name missing from a table
		// means no hover.
		ResourceReader reader = new ResourceReader();
		this.builtInFunctions = reader.resourceToJSON(BUILT_IN_FUNCTIONS_PATH);
		this.keywordInstructions = reader.resourceToJSON(KEYWORD_INSTRUCTIONS_PATH);

		this.messages = new Messages();
		this.linkFactory = new LinkFactory();
		
	}
	
	@Override
	public Hover visitProgram_(RexxParser.Program_Context ctx) {
		return visitChildren(ctx);
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public Hover visitChildren(RuleNode node) {
		// The first non-null child result is returned, so once the cursor's token has produced a
		// hover the rest of the tree is skipped; terminals away from the cursor return null and
		// the walk goes on.
		for (int i = 0; i < node.getChildCount(); i++) {
			ParseTree childNode = node.getChild(i);
			Hover childHover = (Hover) childNode.accept(this);
			if (childHover != null) {
				return childHover;
			}

		}
		return null;
	}
	
	@Override
	public Hover visitTerminal(TerminalNode node) {
		
		return getHover(node);
	}
	
	private Hover getHover(TerminalNode node) {
		// The cursor test comes first, so table lookups happen only for the token under the
		// cursor.
		boolean userHovering = nodeContainsPosition(node, this.cursor);
		
		if (!userHovering) {
			return null;
		}
		
		Hover hover = null;
		
		// The kind of token is decided by the class name of its parent rule, so renaming a grammar
		// rule changes which hovers appear.
		String type = node.getParent().getClass().getSimpleName();
		switch (type) {
			case "Function_nameContext": { //$NON-NLS-1$
				// The text is upper-cased before the lookup, so abs and ABS find the same entry.
				JsonElement functionInfo = this.builtInFunctions.get(node.getText().toUpperCase()); 
				if (functionInfo == null) {
					break;
				}
				JsonObject functionInfoObj = functionInfo.getAsJsonObject();
				hover = buildHoverForFunction(node, functionInfoObj);
				break;
			}
			case "Var_symbolContext": { //$NON-NLS-1$
				// A function name's terminal sits three levels below its Function_nameContext
				ParseTree parentNode = node.getParent();
				// The climb stops early at a null parent, so a shallow tree gives no hover instead
				// of failing; only a variable symbol whose ancestor at that depth is a
				// Function_nameContext is treated as a function name.
				for (int v = 0; v < 3; v++) {
					parentNode = parentNode.getParent();
					
					if (parentNode == null) {
						break;
					}
				}

				if (parentNode == null) {
					break;
				}
				
				String parentType = parentNode.getClass().getSimpleName();
				
				boolean function = parentType.equals("Function_nameContext"); //$NON-NLS-1$
				if (!function) {
					break;
				}
				
				JsonElement builtInFunctionInfo = this.builtInFunctions.get(node.getText().toUpperCase());
				boolean builtInFunction = builtInFunctionInfo != null;
				if (!builtInFunction) {
					break;
				}
				
				JsonObject builtInFunctionInfoObj = builtInFunctionInfo.getAsJsonObject();
				hover = buildHoverForFunction(node, builtInFunctionInfoObj);
				break;
			}
			// Every terminal under these instruction rules is looked up, not only the keyword;
			// tokens with no entry in the table give no hover.
			case "Numeric_Context": // numeric			 //$NON-NLS-1$
			case "Options_Context": // options //$NON-NLS-1$
			case "Parse_Context": // parse //$NON-NLS-1$
			case "Parse_keyContext": // these parse terminals are tokens //$NON-NLS-1$
			case "Address_Context": // address //$NON-NLS-1$
			case "Arg_Context": // arg //$NON-NLS-1$
			case "Do_Context": // do //$NON-NLS-1$
			case "Signal_Context": // signal //$NON-NLS-1$
			case "Call_Context": // call //$NON-NLS-1$
			case "Pull_Context": // pull terminals are tokens //$NON-NLS-1$
			case "Push_Context": // push //$NON-NLS-1$
			case "Queue_Context": // queue //$NON-NLS-1$
			case "Upper_Context": // upper //$NON-NLS-1$
			case "Return_Context": // return //$NON-NLS-1$
			case "Exit_Context": // exit //$NON-NLS-1$
			case "Nop_Context": // nop //$NON-NLS-1$
			case "Leave_Context": // leave //$NON-NLS-1$
			case "Iterate_Context": // iter //$NON-NLS-1$
			case "Procedure_Context": // uses expo //$NON-NLS-1$
			case "Select_Context": // select when //$NON-NLS-1$
			case "Trace_Context": // trac //$NON-NLS-1$
			case "Interpret_Context": // interpret //$NON-NLS-1$
			case "If_Context": // if //$NON-NLS-1$
			case "Say_Context": // say //$NON-NLS-1$
			case "Drop_Context": { // drop //$NON-NLS-1$
				JsonElement keywordInfo = this.keywordInstructions.get(node.getText().toUpperCase());
				if (keywordInfo != null) {
					JsonObject keywordInfoObj = keywordInfo.getAsJsonObject();
					hover = buildHoverForKeyword(node, keywordInfoObj);
				}
				break;
			}
		}
		return hover;
	}
	
	/**
	 * The sections are joined by blank lines: the link line first, then the detail, then the
	 * example.
	 */
	private Hover buildHoverForKeyword(TerminalNode node, JsonObject element) {
		StringBuilder string = new StringBuilder();
		String type = this.messages.getString("Title", KEYWORD_INSTRUCTION); //$NON-NLS-1$
		
		string.append(getURL(element, node, type));
		string.append(newLine());
		string.append(getKeywordInstructionDetail(element, node));
		string.append(newLine());
		string.append(formatExample(element));
		return new Hover(new MarkupContent("markdown", string.toString())); //$NON-NLS-1$
	}
	
	private Hover buildHoverForFunction(TerminalNode node, JsonObject element) {
		StringBuilder string = new StringBuilder();
		String type = this.messages.getString("Title", BUILT_IN_FUNCTION); //$NON-NLS-1$
		string.append(getURL(element, node, type));
		string.append(newLine());
		string.append(getBuiltInFunctionDetail(element, node));
		string.append(newLine());
		string.append(formatExample(element));
		return new Hover(new MarkupContent("markdown", string.toString())); //$NON-NLS-1$
	}
	
	@SuppressWarnings("nls")
	private String getURL(JsonObject element, TerminalNode node, String type) {
		StringBuilder sb = new StringBuilder();
		
		sb.append(new StringBuilder("[").append(node.getText()).append("]").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("(");
		
		sb.append(this.linkFactory.localizeLink(IBM_DOCS, new StringBuilder(TSO_REXX_REFERENCE).append(getURL(element)).toString()));
		
		sb.append(")");
		
		sb.append(new StringBuilder(" (").append(type).append(")").toString());
		
		return sb.toString();
		
	}
	
	private boolean nodeContainsPosition(TerminalNode node, Position position) {
		Range range = extractRange(node);
		
		Position start = range.getStart();
		Position end = range.getEnd();
		
		if (start.getLine() > position.getLine()) {
			return false;
		}
		
		if (end.getLine() < position.getLine()) {
			return false;
		}
		
		if (start.getLine() == position.getLine() && start.getCharacter() > position.getCharacter()) {
			return false;
		}
		
		if (end.getLine() == position.getLine() && end.getCharacter() < position.getCharacter()) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Assumes the token lies on one line; the 1-based ANTLR line becomes the 0-based LSP line, and
	 * the end column is the start column plus the text length.
	 */
	private Range extractRange(TerminalNode node) {
		Token token = node.getSymbol();
		Position s = new Position(token.getLine() - 1, token.getCharPositionInLine());
		Position e = new Position(token.getLine() - 1, token.getCharPositionInLine() + node.getText().length());
		return new Range(s, e);
	}
	
	@SuppressWarnings("nls")
	private String formatExample(JsonObject jObj) {
		StringBuilder sb = new StringBuilder();
		
		JsonElement example = getExample(jObj);
		if (example.isJsonNull()) {
			return "";
		}
		
		StringBuilder code = new StringBuilder();
		JsonArray lines = example.getAsJsonArray();
		for (JsonElement line : lines) {
			code.append(line.getAsString());
		}
		
		sb.append(code);
		sb.append(newLine());
		
		return sb.toString();
	}
	
	@SuppressWarnings("nls")
	private String getKeywordInstructionDetail(JsonObject jObj, TerminalNode node) {
		// The detail text comes from the message bundle under the KeywordInstructionDetail key,
		// with the upper-cased keyword as its argument.
		return this.messages.getString("KeywordInstructionDetail", node.getText().toString().toUpperCase());
	}
	
	@SuppressWarnings("nls")
	private String getBuiltInFunctionDetail(JsonObject jObj, TerminalNode node) {
		return this.messages.getString("BuiltInFunctionDetail", node.getText().toString().toUpperCase());
	}
	
	@SuppressWarnings("nls")
	private String getURL(JsonObject jObj) {
		return jObj.get("url").getAsString();
	}
	
	@SuppressWarnings("nls")
	private JsonElement getExample(JsonObject jObj) {
		return jObj.get("example");
	}
	
	@SuppressWarnings("nls")
	private String newLine() {
		return "\n\n";
	}
	
	public void setCursorPosition(Position position) {
		this.cursor = position;
	}
	
}
