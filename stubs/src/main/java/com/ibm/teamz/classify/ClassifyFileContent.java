// Working replacement (stubs): classifies one source file and reports what it defines, as the
// JSON that the HLASM LocalMacroResolver reads. For assembler sources (language hint "ASM") a
// member whose first statement is MACRO is a macro definition: the prototype statement after each
// MACRO gives the macro's name and parameters.
package com.ibm.teamz.classify;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ibm.dmh.scan.classify.ScanProperties;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class ClassifyFileContent {

	/** Index of column 72, the continuation column; statement text ends before it. */
	private static final int CONTINUE_COLUMN = 71;
	/** Index of column 16, where continued text starts. */
	private static final int CONTINUED_START = 15;

	/**
	 * Returns {"classify":{"name":fileName,"references":[{"type":"MACRO_DEF","name":...,
	 * "macroParams":[...],"fileLineNo":n,"startColumnNo":n},...]}}, lines and columns 1-based. A file
	 * that cannot be read, or defines no macro, has no references.
	 */
	public String getFilesMetadata(String dirPath, String fileName, ScanProperties scanProperties) {
		JsonArray references = new JsonArray();
		if ("ASM".equalsIgnoreCase(scanProperties.getLanguageHint())) {
			List<Statement> statements = readStatements(new File(dirPath, fileName));
			if (!statements.isEmpty() && "MACRO".equalsIgnoreCase(statements.get(0).operation)) {
				for (int i = 0; i + 1 < statements.size(); i++) {
					if ("MACRO".equalsIgnoreCase(statements.get(i).operation)) {
						references.add(macroDefinition(statements.get(i + 1)));
					}
				}
			}
		}
		JsonObject classify = new JsonObject();
		classify.addProperty("name", fileName);
		classify.add("references", references);
		JsonObject result = new JsonObject();
		result.add("classify", classify);
		return result.toString();
	}

	private static JsonObject macroDefinition(Statement prototype) {
		JsonObject reference = new JsonObject();
		reference.addProperty("type", "MACRO_DEF");
		reference.addProperty("name", prototype.operation);
		JsonArray params = new JsonArray();
		for (String param : splitOperands(prototype.operands)) {
			params.add(param);
		}
		reference.add("macroParams", params);
		reference.addProperty("fileLineNo", prototype.line);
		reference.addProperty("startColumnNo", prototype.column);
		return reference;
	}

	private static List<Statement> readStatements(File file) {
		List<Statement> statements = new ArrayList<>();
		List<String> lines;
		try {
			lines = Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1);
		} catch (IOException e) {
			return statements;
		}
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i);
			if (line.isBlank() || line.startsWith("*") || line.startsWith(".*")) {
				continue;
			}
			Statement statement = new Statement();
			statement.line = i + 1;
			String text = field(line, 0);
			int pos = text.indexOf(' ');
			// the name field, when column 1 is not blank, comes first
			pos = line.charAt(0) == ' ' ? 0 : (pos < 0 ? text.length() : pos);
			pos = skipBlanks(text, pos);
			int end = text.indexOf(' ', pos);
			end = end < 0 ? text.length() : end;
			statement.operation = text.substring(pos, end);
			statement.column = pos + 1;
			StringBuilder operands = new StringBuilder(operandField(text, skipBlanks(text, end)));
			// a non-blank column 72 continues the statement on the next line, from column 16
			while (isContinued(line) && i + 1 < lines.size()) {
				line = lines.get(++i);
				operands.append(operandField(field(line, CONTINUED_START), 0));
			}
			if (!statement.operation.isEmpty()) {
				statement.operands = operands.toString();
				statements.add(statement);
			}
		}
		return statements;
	}

	/** The statement text of a line from index start up to column 71. */
	private static String field(String line, int start) {
		int end = Math.min(line.length(), CONTINUE_COLUMN);
		return start < end ? line.substring(start, end) : "";
	}

	private static boolean isContinued(String line) {
		return line.length() > CONTINUE_COLUMN && line.charAt(CONTINUE_COLUMN) != ' ';
	}

	private static int skipBlanks(String text, int pos) {
		while (pos < text.length() && text.charAt(pos) == ' ') {
			pos++;
		}
		return pos;
	}

	/** The operands start at pos and end at the first blank outside quotes; remarks follow it. */
	private static String operandField(String text, int pos) {
		boolean inQuote = false;
		int end = pos;
		while (end < text.length() && (inQuote || text.charAt(end) != ' ')) {
			if (text.charAt(end) == '\'') {
				inQuote = !inQuote;
			}
			end++;
		}
		return text.substring(Math.min(pos, end), end);
	}

	/** Splits at the commas outside quotes, e.g. "&A,&B=(X,Y)" gives &A, &B=(X and Y). */
	private static List<String> splitOperands(String operands) {
		List<String> params = new ArrayList<>();
		StringBuilder param = new StringBuilder();
		boolean inQuote = false;
		for (char c : operands.toCharArray()) {
			if (c == '\'') {
				inQuote = !inQuote;
			}
			if (c == ',' && !inQuote) {
				params.add(param.toString());
				param.setLength(0);
			} else {
				param.append(c);
			}
		}
		if (param.length() > 0) {
			params.add(param.toString());
		}
		return params;
	}

	private static final class Statement {
		int line;
		int column;
		String operation;
		String operands = "";
	}
}
