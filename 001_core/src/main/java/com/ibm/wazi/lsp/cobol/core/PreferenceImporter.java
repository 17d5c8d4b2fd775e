/*
 * Copies formatting settings, parsed from JSON with Gson, into the COBOL editor's preference store
 * under the instance scope, with each value stored as a string. setPreferences walks the settings
 * tree: first the COBOL section (data division, then procedure division with its align-to options
 * and block indents, then capitalization and line wrapping), then the copybook section. A null
 * branch is skipped, so the keys it would have written keep their stored values. Enum options
 * become integer codes through switch helpers that fall back to per-key defaults, column numbers
 * are reduced by one, and several settings use -1 as an off marker.
 */
package com.ibm.wazi.lsp.cobol.core;

import com.google.gson.Gson;
import com.ibm.idz.system.utils2.PreferenceUtils;
import com.ibm.wazi.zcodeformat.schema.AlignToOptions;
import com.ibm.wazi.zcodeformat.schema.BlockIndent;
import com.ibm.wazi.zcodeformat.schema.Cobol;
import com.ibm.wazi.zcodeformat.schema.Copybook;
import com.ibm.wazi.zcodeformat.schema.DataDivIndent;
import com.ibm.wazi.zcodeformat.schema.DataDivision;
import com.ibm.wazi.zcodeformat.schema.ProcDivIndent;
import com.ibm.wazi.zcodeformat.schema.ProcedureDivision;
import com.ibm.wazi.zcodeformat.schema.ZCodeFormatSettings;

import org.eclipse.core.runtime.preferences.InstanceScope;

/**
 * Helper class to set the COBOL editor preferences from JSON formatting settings
 * (see {@link ZCodeFormatSettings} and {@link #setPreferences(ZCodeFormatSettings)}).
 * 
 * Preferences are stored in the instance scope.
 */
public class PreferenceImporter {

	/**
	 * Throwing here, and not only making the constructor private, also stops instantiation through
	 * reflection.
	 */
	private PreferenceImporter() {
		throw new IllegalStateException("Utility class");
	}
	
	/**
	 * @param settings settings as JSON
	 * @return settings object from the JSON
	 */
	public static ZCodeFormatSettings getSettingsObject(String settings) {
		// Gson matches JSON field names to the schema's fields and returns null for a null string;
		// malformed JSON makes it throw JsonSyntaxException instead of returning a partial object.
		Gson gson = new Gson();
		return gson.fromJson(settings, ZCodeFormatSettings.class);
	}

	/**
	 * Sets preferences given settings object.
	 * @param settings settings object, ignored if null
	 */
	public static void setPreferences(ZCodeFormatSettings settings) {
		if (settings == null)
			return;
		// The COBOL and copybook sections are handled independently, so a document with only a
		// copybook section updates just the two copybook keys.
		setCobolPreferences(settings.getCobol());
		setCopybookPreferences(settings.getCopybook());
	}
	
	private static void setCobolPreferences(Cobol cobol) {
		if (cobol == null)
			return;
		
		setDataDivisionPreferences(cobol.getDataDivision());
		setProcedureDivisionPreferences(cobol.getProcedureDivision());
		setPref("com.ibm.systemz.cobol.editor.jface.capitalization.reservedword", getCapitalizationInt("com.ibm.systemz.cobol.editor.jface.capitalization.reservedword", cobol.getReservedWordCase()));
		setPref("com.ibm.systemz.cobol.editor.jface.capitalization.identifier", getCapitalizationInt("com.ibm.systemz.cobol.editor.jface.capitalization.identifier", cobol.getUserDefinedWordCase()));
		setPref("com.ibm.systemz.cobol.editor.jface.capitalization.comment", getCapitalizationInt("com.ibm.systemz.cobol.editor.jface.capitalization.comment", cobol.getCommentCase()));
		setPref("com.ibm.systemz.cobol.editor.jface.capitalization.function", getCapitalizationInt("com.ibm.systemz.cobol.editor.jface.capitalization.function", cobol.getFunctionCase()));
		setPref("com.ibm.systemz.cobol.editor.jface.capitalization.dateformat", getCapitalizationInt("com.ibm.systemz.cobol.editor.jface.capitalization.dateformat", cobol.getDateFormatCase()));
		setPref("com.ibm.systemz.cobol.editor.jface.capitalization.compilerdirective", getCapitalizationInt("com.ibm.systemz.cobol.editor.jface.capitalization.compilerdirective", cobol.getCompilerDirectiveCase()));
		setPref("com.ibm.systemz.cobol.editor.jface.line.wrapping.style", getLineWrappingStyleInt(cobol.getLineWrappingStyle()));
		// A maximum of -1 passes through unchanged; any other end column is stored one lower, so
		// an end of area B at 72 is stored as 71.
		final int maxLen = cobol.getEndOfAreaB();
		if (maxLen == -1) {
			setPref("com.ibm.systemz.cobol.editor.jface.line.wrapping.max.length",  -1);
		} else {
			setPref("com.ibm.systemz.cobol.editor.jface.line.wrapping.max.length", maxLen - 1);
		}
	}
	
	private static void setDataDivisionPreferences(DataDivision data) {
		if (data == null)
			return;
		
		// The enable flag is written even when false, but the margin and spacing keys are written
		// only when indentation is on and present, so turning it off keeps the old margins.
		final boolean enabled = data.isEnableIndentation();
		setPref("com.ibm.systemz.cobol.editor.jface.indentation.data.enable", enabled);
		if (enabled) {
			DataDivIndent indent = data.getIndentation();
			if (indent != null) {
				// Offset for marginA
				setPref("com.ibm.systemz.cobol.editor.jface.indentation.data.margina", indent.getStartOfAreaA() - 1);
				setPref("com.ibm.systemz.cobol.editor.jface.indentation.data.spaces", indent.getIndentLength());
			}
		}
		// The alignment flags are written whatever the indentation setting is, unlike the margin
		// keys above.
		setPref("com.ibm.systemz.cobol.editor.jface.indentation.data.alignpicclauses", data.isAlignPictureClauses());
		setPref("com.ibm.systemz.cobol.editor.jface.indentation.data.alignvalueclauses", data.isAlignValueClauses());
	}
	
	private static void setProcedureDivisionPreferences(ProcedureDivision proc) {
		if (proc == null)
			return;
		
		// Unlike the data division, every other procedure-division key depends on indentation
		// being on and an indentation object being present; only the enable flag is always
		// written.
		final boolean enabled = proc.isEnableIndentation();
		setPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.enable", enabled);
		if (enabled) {
			ProcDivIndent indent = proc.getIndentation();
			if (indent != null) {
				// Both area margins arrive as columns and are stored one lower, so a start of area
				// B at 12 becomes 11.
				setPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.margina", indent.getStartOfAreaA() - 1);
				setPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.marginb", indent.getStartOfAreaB() - 1);
				final int multiLineSpaces = indent.getIndentMultipleLineStatements();
				// -1 turns multi-line indentation off and skips the spaces key, so the previous
				// spacing stays stored; for example, 4 writes true and 4.
				if (multiLineSpaces == -1) {
					setPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.multiline.enable", false);
				} else {
					setPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.multiline.enable", true);
					setPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.multiline.spaces", multiLineSpaces);
				}
				setPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.alignlists", indent.isAlignLists());
				setPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.aligntos", indent.isAlignToClauses());
				// A null align-to options object leaves both of its keys untouched.
				setAlignToOptionsPreferences(indent.getAlignToOptions());
				final int fixedIndent = indent.getIndentForAllBlocks();
				// A value of -1 turns the fixed indent off and leaves the stored spacing as it
				// was.
				if (fixedIndent != -1) {
					setPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.fixed.indents", true);
					setPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.spaces", fixedIndent);
				} else {
					setPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.fixed.indents", false);
				}
				// The raw fixed indent, including -1, is passed on so that per-block lengths are
				// written only when no fixed indent applies.
				setBlockIndentPreferences(indent.getBlocks(), fixedIndent);
			}
		}
	}
	
	/**
	 * Both keys are written together or not at all, depending on whether the options object is
	 * present.
	 */
	private static void setAlignToOptionsPreferences(AlignToOptions toOptions) {
		if (toOptions != null) {
			setPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.alignintos", toOptions.isAlignIntoClauses());
			setPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.aligntos.column", toOptions.getAlignToClausesIntoColumn());
		}
	}
	
	private static void setBlockIndentPreferences(BlockIndent block, int fixedIndent) {
		if (block != null) {
			// -1 turns exec-block indentation off, and the end-clause key is then left as stored;
			// any other value turns it on and writes the end-clause flag.
			final int execIndentSpaces = block.getIndentExecBlock();
			if (execIndentSpaces == -1) {
				setPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.indent.exec.block", false);
			} else {
				setPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.indent.exec.block", true);
				setPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.indent.end.clauses", block.isIndentEndExecPhrase());
			}
			// The per-block lengths apply only when the fixed indent is off; with a fixed indent
			// of, say, 3, all sixteen length keys keep their previous values.
			if (fixedIndent == -1) {
				setPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.len.at.end", block.getIndentAtEndBlock());
				setPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.len.at.end.of.page", block.getIndentAtEndOfPageBlock());
				// The exec length is written from the same value used for the exec enable flag
				// above, so with both indents at -1 this key receives -1.
				setPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.len.exec", block.getIndentExecBlock());
				setPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.len.if", block.getIndentIfBlock());
				setPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.len.invalid.key", block.getIndentInvalidKeyBlock());
				setPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.len.not.at.end", block.getIndentNotAtEndBlock());
				setPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.len.not.at.end.of.page", block.getIndentNotAtEndOfPageBlock());
				setPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.len.not.invalid.key", block.getIndentNotInvalidKeyBlock());
				setPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.len.not.on.exception", block.getIndentNotOnExceptionBlock());
				setPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.len.not.on.overflow", block.getIndentNotOnOverflowBlock());
				setPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.len.not.on.size.error", block.getIndentNotOnSizeErrorBlock());
				setPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.len.on.exception", block.getIndentOnExceptionBlock());
				setPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.len.on.overflow", block.getIndentOnOverflowBlock());
				setPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.len.on.size.error", block.getIndentOnSizeErrorBlock());
				setPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.len.perform", block.getIndentPerformBlock());
				setPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.len.when", block.getIndentWhenBlock());
			}
		}
	}
	
	private static void setCopybookPreferences(Copybook copy) {
		if (copy == null)
			return;
		
		// The key passed to the converter is the same key being written, so that the converter can
		// pick the matching default when the value is null.
		setPref("com.ibm.systemz.cobol.editor.jface.format.copy.code", getCopybookCapitalizationInt("com.ibm.systemz.cobol.editor.jface.format.copy.code", copy.getCodeCase()));
		setPref("com.ibm.systemz.cobol.editor.jface.format.copy.comment", getCopybookCapitalizationInt("com.ibm.systemz.cobol.editor.jface.format.copy.comment", copy.getCommentCase()));
	}
	
	/**
	 * Numbers are stored as their decimal string form, so 7 is stored as "7".
	 */
	private static void setPref(final String id, final int value) {
		setPref(id, Integer.toString(value));
	}
	
	/**
	 * Booleans are stored as "true" or "false".
	 */
	private static void setPref(final String id, final boolean value) {
		setPref(id, Boolean.toString(value));
	}
	
	/**
	 * Every preference write goes through this overload, to the single editor node in the instance
	 * scope.
	 */
	private static void setPref(final String id, final String value) {
		PreferenceUtils.setPreference("com.ibm.systemz.cobol.editor.jface", InstanceScope.INSTANCE, id, value);
	}
	
	private static int getLineWrappingStyleInt(Cobol.LineWrappingStyle value) {
		// A missing style gets the same code as wrapping to the next line, 3; the other styles map
		// to 0, 1 and 2.
		if (value == null)
			return 3;
		switch(value) {
			case WRAP_TO_NEXT_LINE:
				return 3;
			case NO_INDENT:
				return 0;
			case INDENT_TO_AREA_B:
				return 1;
			case INDENT_PAST_AREA_B:
				return 2;
			// Reached only by a style not listed above, which also maps to 3.
			default:
				return 3;
		}
	}
	
	private static boolean getCopybookCapitalizationBool(final String id, Copybook.CopybookCapitalizationOptions value) {
		if (value == null) {
			if (id.equals("com.ibm.systemz.cobol.editor.jface.format.copy.ucase.code"))
				return true;
			if (id.equals("com.ibm.systemz.cobol.editor.jface.format.copy.ucase.comment"))
				return false;
			else
				return false;
		}
		switch(value) {
			case NONE:
				return false;
			case UPPER:
				return true;
			default:
				if (id.equals("com.ibm.systemz.cobol.editor.jface.format.copy.ucase.code"))
					return true;
				if (id.equals("com.ibm.systemz.cobol.editor.jface.format.copy.ucase.comment"))
					return false;
				else
					return false;
		}
	}
	
	/**
	 * The codes match the COBOL converter: NONE 0, UPPER 1, LOWER 2, MIXED 3.
	 */
	private static int getCopybookCapitalizationInt(final String id, Copybook.CopybookCapitalizationOptions value) {
		// When the value is null, the code key defaults to upper case (1) and the comment key, or
		// any other key, to 0.
		if (value == null) {
			if (id.equals("com.ibm.systemz.cobol.editor.jface.format.copy.code"))
				return 1;
			if (id.equals("com.ibm.systemz.cobol.editor.jface.format.copy.comment"))
				return 0;
			else
				return 0;
		}
		switch(value) {
			case NONE:
				return 0;
			case UPPER:
				return 1;
			case LOWER:
				return 2;
			case MIXED:
				return 3;
			// Reached only by an enum constant not listed above; it gets the same per-key default
			// as a null value.
			default:
				if (id.equals("com.ibm.systemz.cobol.editor.jface.format.copy.code"))
					return 1;
				if (id.equals("com.ibm.systemz.cobol.editor.jface.format.copy.comment"))
					return 0;
				else
					return 0;
		}
	}
	
	/**
	 * The codes are NONE 0, UPPER 1, LOWER 2 and MIXED 3; the defaults are needed because any case
	 * field may be absent from the JSON.
	 */
	private static int getCapitalizationInt(final String id, Cobol.CobolCapitalizationOptions value) {
		// Different IDs have different defaults when no value is set
		if (value == null) {
			// The comment key and any unrecognised key fall back to 0, the NONE code, while the
			// five word-category keys fall back to 1, the UPPER code; for example, a missing
			// reserved-word case is stored as 1 and a missing comment case as 0.
			switch(id) {
				case "com.ibm.systemz.cobol.editor.jface.capitalization.comment":
					return 0;
				case "com.ibm.systemz.cobol.editor.jface.capitalization.reservedword":
				case "com.ibm.systemz.cobol.editor.jface.capitalization.identifier":
				case "com.ibm.systemz.cobol.editor.jface.capitalization.function":
				case "com.ibm.systemz.cobol.editor.jface.capitalization.dateformat":
				case "com.ibm.systemz.cobol.editor.jface.capitalization.compilerdirective":
					return 1;
				default:
					return 0;
			}
		}
		switch(value) {
			case NONE:
				return 0;
			case UPPER:
				return 1;
			case LOWER:
				return 2;
			case MIXED:
				return 3;
			// Reached only by an enum constant not listed above; it repeats the null-value
			// defaults so that an unknown option behaves like an absent one.
			default:
				switch(id) {
					case "com.ibm.systemz.cobol.editor.jface.capitalization.comment":
						return 0;
					case "com.ibm.systemz.cobol.editor.jface.capitalization.reservedword":
					case "com.ibm.systemz.cobol.editor.jface.capitalization.identifier":
					case "com.ibm.systemz.cobol.editor.jface.capitalization.function":
					case "com.ibm.systemz.cobol.editor.jface.capitalization.dateformat":
					case "com.ibm.systemz.cobol.editor.jface.capitalization.compilerdirective":
						return 1;
					default:
						return 0;
				}
		}
	}
}
