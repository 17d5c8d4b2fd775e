/*
 * Serializes a parsed syntax tree whose root is a CompilationUnit into indented JSON text, built
 * in one shared StringBuilder. getASTasJson opens the root object, and writeASTNodeToJson then
 * recurses through the children. For each node it writes the class name, source text, token
 * positions and reflected field values. Every value, numbers included, is written as a JSON string
 * followed by a comma, and appendEndOfElement later removes the last such comma before closing a
 * brace.
 */
package com.ibm.wazi.lsp.cobol.core.ast;

import com.ibm.systemz.cobol.editor.core.parser.Ast.ASTNode;
import com.ibm.systemz.cobol.editor.core.parser.Ast.CompilationUnit;
import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;

import java.lang.reflect.Field;
import java.util.ArrayList;

import lpg.runtime.IToken;

public class ZlangASTGenerator {
	/**
	 * Closes a string value and adds the comma that appendEndOfElement strips from an object's
	 * final entry.
	 */
	private static final String NEW_LINE = "\",\n";

	private ZlangASTGenerator() {
	}

	/**
	 * Returns null for a null node or for a root that is not a CompilationUnit, logging the
	 * latter; otherwise returns the whole document ending in a newline.
	 */
	public static String getASTasJson(ASTNode astNode) {
		if (astNode == null) {
			return null;
		}
		if (!(astNode instanceof CompilationUnit)) {
			LanguageServerPlugin.logError("AST Root Node is not a CompilationUnit node");
			return null;
		}

		StringBuilder builder = new StringBuilder();
		builder.append("{\n");
		writeASTNodeToJson(astNode, "   ", builder);
		appendEndOfElement(builder, "");
		builder.append("\n");
		return builder.toString();
	}

	private static void writeASTNodeToJson(ASTNode currentAst, String prefixSpace, StringBuilder builder) {
		IToken leftToken = currentAst.getLeftIToken();
		IToken rightToken = currentAst.getRightIToken();
		int rightlineNo = rightToken.getLine();
		int columnStart = leftToken.getColumn();
		int columnEnd = rightToken.getEndColumn();
		// When the right token reports end column 0, the left token's end column is used instead.
		if (columnEnd == 0) {
			columnEnd = leftToken.getEndColumn();
		}

		builder.append(
				prefixSpace + "\"Node\": \"" + currentAst.getClass().getSimpleName() + NEW_LINE);

		builder.append(prefixSpace + "\"Source Text\": \"" + escapeStringForJson(currentAst.toString())
				+ NEW_LINE);

		builder.append(prefixSpace + "\"properties\" : {\n");


		builder.append(prefixSpace + "   \"stmtStartLineNumber\": \"" + leftToken.getLine() + NEW_LINE);
		builder.append(prefixSpace + "   \"stmtEndLineNumber\": \"" + rightlineNo + NEW_LINE);

		builder.append(prefixSpace + "   \"columnStart\": \"" + columnStart + NEW_LINE);
		builder.append(prefixSpace + "   \"columnEnd\": \"" + columnEnd + NEW_LINE);

		// getDeclaredFields yields only fields declared on the concrete node class, not inherited
		// ones.
		Class<?> currentClass = currentAst.getClass();
		Field[] fields = currentClass.getDeclaredFields();
		
		appendFields(fields, currentAst, builder, prefixSpace);

		// Closes the properties object, whose last entry always ends in a comma because the four
		// position entries are always written.
		appendEndOfElement(builder, prefixSpace);
		
		ArrayList<ASTNode> children = currentAst.getChildren();
		if (children != null && !children.isEmpty()) {
			builder.append(",\n" + prefixSpace + "\"Children\":\n" + prefixSpace + "[\n");

			for (int i = 0; i < children.size(); i++) {
				ASTNode child = children.get(i);
				builder.append(prefixSpace + "{\n");
				writeASTNodeToJson(child, prefixSpace + "   ", builder);
				// Only the last child's object omits the separating comma, so the array stays
				// valid JSON.
				if (i == children.size() - 1) {
					builder.append(prefixSpace + "}\n");
				} else {
					builder.append(prefixSpace + "},\n");
				}
			}
			builder.append(prefixSpace + "]\n");
		} else {
			builder.append("\n");
		}
	}

	private static void appendFields(Field[] fields, ASTNode currentAst, StringBuilder builder, String prefixSpace) {
		for (Field field : fields) {
			// Makes private fields readable; values that are null or have empty text are skipped,
			// and an access failure writes placeholder text instead.
			field.setAccessible(true);
			String fieldName = field.getName();
			String fieldValue = "";
			
			try {
				Object fieldVal = field.get(currentAst);
				if(fieldVal != null) {
					fieldValue = fieldVal.toString();
				}
			} catch (IllegalAccessException e) {
				fieldValue = "Error accessing field";
			}
			if(fieldValue.length() > 0) {
				builder.append(prefixSpace + "   \"" + fieldName + "\": \"" + escapeStringForJson(fieldValue) + NEW_LINE);
			}
		}
	}

	private static String escapeStringForJson(String s) {
		StringBuilder escaped = new StringBuilder();
		for (char c : s.toCharArray()) {
			switch (c) {
			case '"':
				escaped.append("\\\"");
				break;
			case '\\':
				escaped.append("\\\\");
				break;
			// JSON allows the slash to be escaped, and readers decode it back to '/'.
			case '/':
				escaped.append("\\/");
				break;
			case '\b':
				escaped.append("\\b");
				break;
			case '\f':
				escaped.append("\\f");
				break;
			case '\n':
				escaped.append("\\n");
				break;
			case '\r':
				escaped.append("\\r");
				break;
			case '\t':
				escaped.append("\\t");
				break;
			default:
				// Any other control character becomes a u-escape with four hex digits, so char 1
				// is written with digits 0001.
				if (Character.isISOControl(c)) {
					escaped.append(String.format("\\u%04x", (int) c));
				} else {
					escaped.append(c);
				}
			}
		}
		return escaped.toString();
	}

	private static void appendEndOfElement(StringBuilder builder, String prefixSpace) {
		// Trimming lets a comma followed by a newline count as trailing. The comma is removed, the
		// text after it (the newline) is kept, and the brace is indented by prefixSpace.
		if (builder.toString().trim().endsWith(",")) {
			String preserve = builder.substring(builder.lastIndexOf(","));
			builder.delete(builder.lastIndexOf(","), builder.length());
			builder.append(preserve.substring(1) + prefixSpace + "}");
		} else {
			builder.append(prefixSpace + "}");
		}
	}
}
