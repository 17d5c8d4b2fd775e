/*
 * Writes a fixed table of COBOL formatting defaults into the Eclipse default preference scope when
 * initializeDefaultPreferences is called. The class holds no state besides that table and cannot
 * be instantiated. Calling it again writes the same keys with the same values, so repeating it
 * changes nothing.
 */
package com.ibm.wazi.lsp.cobol.core;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * Puts the default values of the COBOL formatting preferences (the values PreferenceExporter
 * falls back to) into the default scope, under the node the importer writes to.
 */
public class PreferenceInitializer {

	/**
	 * Used twice: as the path of the preference node and as the prefix of every key stored in it.
	 */
	private static final String NODE = "com.ibm.systemz.cobol.editor.jface"; //$NON-NLS-1$

	/**
	 * Each row is a pair of key suffix and value. Every value is a string, numeric and boolean
	 * ones included.
	 */
	private static final String[][] DEFAULTS = {
			{ "capitalization.reservedword", "1" }, { "capitalization.identifier", "1" },
			{ "capitalization.comment", "0" }, { "capitalization.function", "1" },
			{ "capitalization.dateformat", "1" }, { "capitalization.compilerdirective", "1" },
			{ "line.wrapping.style", "3" }, { "line.wrapping.max.length", "-1" },
			{ "format.copy.code", "1" }, { "format.copy.comment", "0" },
			{ "format.copy.ucase.code", "true" }, { "format.copy.ucase.comment", "false" },
			{ "indentation.data.enable", "true" }, { "indentation.data.margina", "7" },
			{ "indentation.data.spaces", "3" }, { "indentation.data.alignpicclauses", "true" },
			{ "indentation.data.alignvalueclauses", "true" }, { "indentation.proc.enable", "true" },
			{ "indentation.proc.margina", "7" }, { "indentation.proc.marginb", "11" },
			{ "indentation.proc.spaces", "3" }, { "indentation.proc.fixed.indents", "false" },
			{ "indentation.proc.multiline.enable", "true" }, { "indentation.proc.multiline.spaces", "3" },
			{ "indentation.proc.alignlists", "true" }, { "indentation.proc.aligntos", "false" },
			{ "indentation.proc.aligntos.column", "45" }, { "indentation.proc.alignintos", "false" },
			{ "indentation.proc.indent.end.clauses", "true" }, { "indentation.proc.indent.exec.block", "true" },
			{ "indentation.proc.len.if", "3" }, { "indentation.proc.len.when", "5" },
			{ "indentation.proc.len.perform", "8" }, { "indentation.proc.len.exec", "5" },
			{ "indentation.proc.len.at.end", "3" }, { "indentation.proc.len.not.at.end", "4" },
			{ "indentation.proc.len.at.end.of.page", "3" }, { "indentation.proc.len.not.at.end.of.page", "4" },
			{ "indentation.proc.len.invalid.key", "8" }, { "indentation.proc.len.not.invalid.key", "4" },
			{ "indentation.proc.len.on.exception", "3" }, { "indentation.proc.len.not.on.exception", "4" },
			{ "indentation.proc.len.on.overflow", "3" }, { "indentation.proc.len.not.on.overflow", "4" },
			{ "indentation.proc.len.on.size.error", "3" }, { "indentation.proc.len.not.on.size.error", "4" } };

	/**
	 * Only the static method is meant to be used.
	 */
	private PreferenceInitializer() {
	}

	public static void initializeDefaultPreferences() {
		IEclipsePreferences node = DefaultScope.INSTANCE.getNode(NODE);
		for (String[] preference : DEFAULTS) {
			// For example, the row for capitalization.reservedword is stored under
			// com.ibm.systemz.cobol.editor.jface.capitalization.reservedword with the value 1.
			node.put(NODE + "." + preference[0], preference[1]); //$NON-NLS-1$
		}
	}
}
