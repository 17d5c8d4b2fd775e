/*
 * Builds the hover for the cursor position by walking a Rexx parse tree. Each keyword-instruction
 * visit checks whether the cursor lies on its keyword token. On a hit it returns a markdown hover
 * built from localized messages and a bundled JSON resource; otherwise it descends into the
 * children. Built-in function names get a similar hover. Include statements show the full text of
 * the included document, fetched through the document cache. aggregateResult keeps the first
 * non-null hover, so the earliest match in tree order wins and later results are dropped.
 */
package com.ibm.wazi.lsp.rexx.core.parser.visitor;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ibm.wazi.lsp.common.core.Logger;
import com.ibm.wazi.lsp.common.core.ResourceReader;
import com.ibm.wazi.lsp.common.protocol.RequestDocumentParams;
import com.ibm.wazi.lsp.rexx.core.i18n.Messages;
import com.ibm.wazi.lsp.rexx.core.parser.IncludeDocumentAdapter;
import com.ibm.wazi.lsp.rexx.core.parser.IncludeLocation;
import com.ibm.wazi.lsp.rexx.core.parser.LinkLocaleUtility;
import com.ibm.wazi.lsp.rexx.core.parser.NodeRangeUtility;
import com.ibm.wazi.lsp.rexx.core.sync.DocumentCache;
import com.ibm.wazi.lsp.rexx.grammar.RexxParser;
import com.ibm.wazi.lsp.rexx.grammar.RexxParserBaseVisitor;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNode;
import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.Hover;
import org.eclipse.lsp4j.HoverParams;
import org.eclipse.lsp4j.MarkupContent;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;

/**
 * Visitor for the context at Hover cursor position
 */
public class HoverVisitor extends RexxParserBaseVisitor<Hover> {

	/**
	 * Taken from the request once at construction; every containment check in the visit methods
	 * compares against this position.
	 */
	private final Position cursor;
	private final HoverParams params;
	/**
	 * Handed to the document cache when an include URI is resolved; nothing else in the visitor
	 * uses it.
	 */
	private final CancelChecker code;

	/**
	 * Two newlines give a blank line, which markdown renders as a paragraph break between the
	 * link, detail and example sections.
	 */
	private static final String NEW_LINE = "\n\n";

	public HoverVisitor(HoverParams params, CancelChecker code) {
		this.cursor = params.getPosition();
		this.params = params;
		this.code = code;
	}

	@Override
	protected Hover aggregateResult(Hover aggregate, Hover nextResult) {
		// The first non-null result is kept. For example, if one child yields hover A and a later
		// child yields B, the result stays A; with no match anywhere the result stays null.
		return (aggregate == null) ? nextResult : aggregate;
	}

	@Override
	public Hover visitAddress_(RexxParser.Address_Context ctx) {
		// Same pattern in every keyword visit: a hit on the keyword token gives the keyword hover.
		// Otherwise super visits the children, so nested parts such as function calls in the
		// instruction's operands can still produce a hover.
		return (NodeRangeUtility.nodeContainsPosition(ctx.KWD_ADDRESS(), cursor))
				? keywordInstructionHover(ctx.KWD_ADDRESS())
				: super.visitAddress_(ctx);
	}

	@Override
	public Hover visitArg_(RexxParser.Arg_Context ctx) {
		return (NodeRangeUtility.nodeContainsPosition(ctx.KWD_ARG(), cursor))
				? keywordInstructionHover(ctx.KWD_ARG())
				: super.visitArg_(ctx);
	}

	@Override
	public Hover visitCall_(RexxParser.Call_Context ctx) {
		return (NodeRangeUtility.nodeContainsPosition(ctx.KWD_CALL(), cursor))
				? keywordInstructionHover(ctx.KWD_CALL())
				: super.visitCall_(ctx);
	}

	@Override
	public Hover visitDo_(RexxParser.Do_Context ctx) {
		if (NodeRangeUtility.nodeContainsPosition(ctx.KWD_DO(), cursor)) {
			return keywordInstructionHover(ctx.KWD_DO());
		}

		return super.visitDo_(ctx);
	}

	@Override
	public Hover visitIf_(RexxParser.If_Context ctx) {
		return (NodeRangeUtility.nodeContainsPosition(ctx.KWD_IF(), cursor))
				? keywordInstructionHover(ctx.KWD_IF())
				: super.visitIf_(ctx);
	}

	@Override
	public Hover visitSelect_(RexxParser.Select_Context ctx) {
		if (NodeRangeUtility.nodeContainsPosition(ctx.KWD_SELECT(), cursor)) {
			return keywordInstructionHover(ctx.KWD_SELECT());
		}

		return super.visitSelect_(ctx);
	}

	@Override
	public Hover visitDrop_(RexxParser.Drop_Context ctx) {
		return (NodeRangeUtility.nodeContainsPosition(ctx.KWD_DROP(), cursor))
				? keywordInstructionHover(ctx.KWD_DROP())
				: super.visitDrop_(ctx);
	}

	@Override
	public Hover visitExit_(RexxParser.Exit_Context ctx) {
		return (NodeRangeUtility.nodeContainsPosition(ctx.KWD_EXIT(), cursor))
				? keywordInstructionHover(ctx.KWD_EXIT())
				: super.visitExit_(ctx);
	}

	@Override
	public Hover visitInterpret_(RexxParser.Interpret_Context ctx) {
		return (NodeRangeUtility.nodeContainsPosition(ctx.KWD_INTERPRET(), cursor))
				? keywordInstructionHover(ctx.KWD_INTERPRET())
				: super.visitInterpret_(ctx);
	}

	@Override
	public Hover visitIterate_(RexxParser.Iterate_Context ctx) {
		return (NodeRangeUtility.nodeContainsPosition(ctx.KWD_ITERATE(), cursor))
				? keywordInstructionHover(ctx.KWD_ITERATE())
				: super.visitIterate_(ctx);
	}

	@Override
	public Hover visitLeave_(RexxParser.Leave_Context ctx) {
		return (NodeRangeUtility.nodeContainsPosition(ctx.KWD_LEAVE(), cursor))
				? keywordInstructionHover(ctx.KWD_LEAVE())
				: super.visitLeave_(ctx);
	}

	@Override
	public Hover visitNop_(RexxParser.Nop_Context ctx) {
		return (NodeRangeUtility.nodeContainsPosition(ctx.KWD_NOP(), cursor))
				? keywordInstructionHover(ctx.KWD_NOP())
				: super.visitNop_(ctx);
	}

	@Override
	public Hover visitNumeric_(RexxParser.Numeric_Context ctx) {
		return (NodeRangeUtility.nodeContainsPosition(ctx.KWD_NUMERIC(), cursor))
				? keywordInstructionHover(ctx.KWD_NUMERIC())
				: super.visitNumeric_(ctx);
	}

	@Override
	public Hover visitOptions_(RexxParser.Options_Context ctx) {
		return (NodeRangeUtility.nodeContainsPosition(ctx.KWD_OPTIONS(), cursor))
				? keywordInstructionHover(ctx.KWD_OPTIONS())
				: super.visitOptions_(ctx);
	}

	@Override
	public Hover visitParse_(RexxParser.Parse_Context ctx) {
		// PARSE is tested before UPPER, so a position inside PARSE never reaches the UPPER check.
		if (NodeRangeUtility.nodeContainsPosition(ctx.KWD_PARSE(), cursor)) {
			return keywordInstructionHover(ctx.KWD_PARSE());
		} else if (NodeRangeUtility.nodeContainsPosition(ctx.KWD_UPPER(), cursor)) {
			return keywordInstructionHover(ctx.KWD_UPPER());
		}

		return super.visitParse_(ctx);
	}

	@Override
	public Hover visitParse_key(RexxParser.Parse_keyContext ctx) {
		// The source keyword after PARSE reuses the keyword-instruction hover, so ARG, NUMERIC and
		// PULL here read the same JSON entries as the standalone instructions.
		if (NodeRangeUtility.nodeContainsPosition(ctx.KWD_ARG(), cursor)) {
			return keywordInstructionHover(ctx.KWD_ARG());
		} else if (NodeRangeUtility.nodeContainsPosition(ctx.KWD_NUMERIC(), cursor)) {
			return keywordInstructionHover(ctx.KWD_NUMERIC());
		} else if (NodeRangeUtility.nodeContainsPosition(ctx.KWD_PULL(), cursor)) {
			return keywordInstructionHover(ctx.KWD_PULL());
		}

		return super.visitParse_key(ctx);
	}

	@Override
	public Hover visitProcedure_(RexxParser.Procedure_Context ctx) {
		if (NodeRangeUtility.nodeContainsPosition(ctx.KWD_PROCEDURE(), cursor)) {
			return keywordInstructionHover(ctx.KWD_PROCEDURE());
		}

		return super.visitProcedure_(ctx);
	}

	@Override
	public Hover visitPull_(RexxParser.Pull_Context ctx) {
		return NodeRangeUtility.nodeContainsPosition(ctx.KWD_PULL(), cursor)
				? keywordInstructionHover(ctx.KWD_PULL())
				: super.visitPull_(ctx);
	}

	@Override
	public Hover visitPush_(RexxParser.Push_Context ctx) {
		return NodeRangeUtility.nodeContainsPosition(ctx.KWD_PUSH(), cursor)
				? keywordInstructionHover(ctx.KWD_PUSH())
				: super.visitPush_(ctx);
	}

	@Override
	public Hover visitQueue_(RexxParser.Queue_Context ctx) {
		return NodeRangeUtility.nodeContainsPosition(ctx.KWD_QUEUE(), cursor)
				? keywordInstructionHover(ctx.KWD_QUEUE())
				: super.visitQueue_(ctx);
	}

	@Override
	public Hover visitReturn_(RexxParser.Return_Context ctx) {
		return (NodeRangeUtility.nodeContainsPosition(ctx.KWD_RETURN(), cursor))
				? keywordInstructionHover(ctx.KWD_RETURN())
				: super.visitReturn_(ctx);
	}

	@Override
	public Hover visitSay_(RexxParser.Say_Context ctx) {
		return (NodeRangeUtility.nodeContainsPosition(ctx.KWD_SAY(), cursor))
				? keywordInstructionHover(ctx.KWD_SAY())
				: super.visitSay_(ctx);
	}

	@Override
	public Hover visitSignal_(RexxParser.Signal_Context ctx) {
		return (NodeRangeUtility.nodeContainsPosition(ctx.KWD_SIGNAL(), cursor))
				? keywordInstructionHover(ctx.KWD_SIGNAL())
				: super.visitSignal_(ctx);
	}

	@Override
	public Hover visitTrace_(RexxParser.Trace_Context ctx) {
		return (NodeRangeUtility.nodeContainsPosition(ctx.KWD_TRACE(), cursor))
				? keywordInstructionHover(ctx.KWD_TRACE())
				: super.visitTrace_(ctx);
	}

	@Override
	public Hover visitUpper_(RexxParser.Upper_Context ctx) {
		return (NodeRangeUtility.nodeContainsPosition(ctx.KWD_UPPER(), cursor))
				? keywordInstructionHover(ctx.KWD_UPPER())
				: super.visitUpper_(ctx);
	}

	@Override
	public Hover visitFunction_name(RexxParser.Function_nameContext ctx) {
		// Both tests must pass: the cursor is inside the name and the name is listed as built-in.
		// Names of user routines fall through to the children.
		return (NodeRangeUtility.nodeContainsPosition(ctx, cursor) && isBuiltInFunction(ctx))
				? builtInFunctionHover(ctx)
				: super.visitFunction_name(ctx);
	}

	@Override
	public Hover visitInclude_statement(RexxParser.Include_statementContext ctx) {
		// Any position inside the include statement triggers this, not only a keyword.
		// includeHover never returns null, so even an empty hover stops later results from
		// replacing it.
		if (NodeRangeUtility.nodeContainsPosition(ctx, cursor)) {
			return includeHover(ctx);
		}

		return super.visitInclude_statement(ctx);
	}
	
	private Hover includeHover(RexxParser.Include_statementContext ctx) {
		// The statement is turned into an include location and then into request params. When the
		// params are null, no lookup is attempted and an empty Hover is returned.
		IncludeLocation location = IncludeDocumentAdapter.createLocation(ctx);
	    RequestDocumentParams includeParams = DocumentLinkVisitor.getParams(ctx, location);
	    Hover h = new Hover();
	    
	    if (includeParams != null) {
	    	String parentUri = this.params.getTextDocument().getUri();
	    	try {
				// The include is resolved relative to the document being hovered. A null URI means
				// it could not be resolved, and the empty hover is returned.
				String includeUri = DocumentCache.getInstance().get(includeParams, parentUri, code);
				if (includeUri == null) {
					return h;
				}
				
				// A second cache lookup fetches the document content for the resolved URI; a
				// missing entry also yields the empty hover.
				Document doc = DocumentCache.getInstance().get(includeUri);
				if (doc == null) {
					return h;
				}
				
		    	MarkupContent text = new MarkupContent();
		    	text.setKind("markdown");
		    	// The whole included text is wrapped in a rexx fenced code block, so it renders as
		    	// highlighted source rather than markdown.
		    	text.setValue("```rexx\n" + doc.get() + "\n```");
		    	h.setContents(text);
                
			} catch (Exception e) {
				// Failures are logged and the hover created above is returned as it stands.
				Logger.logException("Failed to resolve include hover for " + includeParams, e);
			}
	    }
	    
	    return h;
	}

	private Hover builtInFunctionHover(ParserRuleContext node) {
		// Upper-casing makes the lookup case-insensitive: "substr" and "Substr" both use the key
		// SUBSTR for the messages and the JSON.
		String text = node.getText().toUpperCase();
		String type = getMessage("Title", "BUILT_IN_FUNCTION");
		String detail = getMessage("BuiltInFunctionDetail", text);
		JsonObject data = getResourceMember("rexx-elements/rexx-built-in-functions.json", text);

		// Null when the JSON has no entry for a name the messages list as built-in. The visitor
		// then treats that node as having no hover.
		return (data == null)
				? null
				: new Hover(content(node, type, detail, data), NodeRangeUtility.getRange(node));
	}

	private Hover keywordInstructionHover(TerminalNode node) {
		String text = node.getText().toUpperCase();
		String type = getMessage("Title", "KEYWORD_INSTRUCTION");
		String detail = getMessage("KeywordInstructionDetail", text);
		JsonObject data = getResourceMember("rexx-elements/rexx-keyword-instructions.json", text);

		// There is no null check on data here, unlike the built-in path; content reads the url and
		// example fields from it directly.
		return new Hover(content(node, type, detail, data), NodeRangeUtility.getRange(node));
	}

	private static boolean isBuiltInFunction(ParserRuleContext ctx) {
		// Built-in status is decided only by whether the message bundle has the upper-cased key,
		// not by the JSON resource.
		return messageExists("BuiltInFunctionName", ctx.getText().toUpperCase());
	}

	private static boolean messageExists(String resource, String key) {
		return new Messages().containsKey(resource, key);
	}

	private static String getMessage(String resource, String key) {
		return new Messages().getString(resource, key);
	}

	private static JsonObject getResourceMember(String resource, String member) {
		// A member absent from the resource gives null rather than an exception.
		JsonElement element = ResourceReader.resourceToJSON(resource).get(member);
		return element == null ? null : element.getAsJsonObject();
	}

	private static MarkupContent content(ParseTree n, String t, String detail, JsonObject d) {
		// The layout is the link line, a blank line, the localized detail, a blank line, then the
		// example.
		return new MarkupContent("markdown", extractURL(n, t, d) + NEW_LINE
				+ detail + NEW_LINE
				+ extractExample(d));
	}

	private static String extractURL(ParseTree node, String type, JsonObject data) {
		// The link text is the node's text as written, not upper-cased. The topic part comes from
		// the entry's url field, and LinkLocaleUtility.localize is applied to it.
		return "[" + node.getText() + "]("
				+ LinkLocaleUtility.localize("https://www.ibm.com/docs/", "/zos/2.5.0?topic=" + data.get("url").getAsString()
				+ ") (" + type + ")");
	}

	private static String extractExample(JsonObject data) {
		StringBuilder example = new StringBuilder();
		// The example strings are appended as they are, with no separator, so any line breaks must
		// already be in the JSON strings.
		data.get("example").getAsJsonArray().forEach(line -> example.append(line.getAsString()));
		example.append(NEW_LINE);
		return example.toString();
	}

}
