/*
 * Reads COBOL editor formatting preferences under the com.ibm.systemz.cobol.editor.jface qualifier
 * and builds a ZCodeFormatSettings tree, which getSettingsJson can serialize with Gson.
 * getPreferences builds the Cobol and Copybook sections. getCobolPreferences in turn builds the
 * data and procedure division sections, and each section is attached only when it differs from a
 * freshly constructed instance of its type. Stored column preferences are raised by one on the way
 * into the format settings, and -1 marks a disabled or unlimited value. Integer codes become enums
 * through the switch helpers, which replace codes above 3 with a per-key default.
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

public class PreferenceExporter {

    /**
     * Throwing here blocks instantiation even through reflection; every member is static.
     */
    private PreferenceExporter() {
        throw new IllegalStateException("Utility class");
    }

    public static String getSettingsJson(ZCodeFormatSettings settings) {
        // A new Gson with default settings leaves out null fields, so sections that were never set
        // do not appear in the JSON.
        Gson gson = new Gson();
        return gson.toJson(settings, ZCodeFormatSettings.class);
    }

    public static ZCodeFormatSettings getPreferences() {
        ZCodeFormatSettings settings = new ZCodeFormatSettings();

        // COBOL preferences
        Cobol cobol = getCobolPreferences();
        // The comparison relies on the schema type's equals; a section equal to a new default
        // object is not attached to the settings.
        if (!cobol.equals(new Cobol())) {
            settings.setCobol(cobol);
        }

        // Copybook preferences
        Copybook copy = getCopybookPreferences();
        if (!copy.equals(new Copybook())) {
            settings.setCopybook(copy);
        }

        return settings;
    }

    private static Cobol getCobolPreferences() {
        Cobol cobol = new Cobol();

        DataDivision data = getDataDivisionPreferences();
        if (!data.equals(new DataDivision())) {
            cobol.setDataDivision(data);
        }

        ProcedureDivision proc = getProcedureDivisionPreferences();
        if (!proc.equals(new ProcedureDivision())) {
            cobol.setProcedureDivision(proc);
        }

        // The key is passed again so getCapitalizationEnum can choose the right fallback when the
        // stored code is above 3; the comment case defaults to code 0 (NONE) and the other cases
        // default to 1 (UPPER).
        cobol.setReservedWordCase(getCapitalizationEnum(
                "com.ibm.systemz.cobol.editor.jface.capitalization.reservedword",
                getPref("com.ibm.systemz.cobol.editor.jface.capitalization.reservedword", 1)));

        cobol.setUserDefinedWordCase(getCapitalizationEnum(
                "com.ibm.systemz.cobol.editor.jface.capitalization.identifier",
                getPref("com.ibm.systemz.cobol.editor.jface.capitalization.identifier", 1)));

        cobol.setCommentCase(getCapitalizationEnum(
                "com.ibm.systemz.cobol.editor.jface.capitalization.comment",
                getPref("com.ibm.systemz.cobol.editor.jface.capitalization.comment", 0)));

        cobol.setFunctionCase(getCapitalizationEnum(
                "com.ibm.systemz.cobol.editor.jface.capitalization.function",
                getPref("com.ibm.systemz.cobol.editor.jface.capitalization.function", 1)));

        cobol.setDateFormatCase(getCapitalizationEnum(
                "com.ibm.systemz.cobol.editor.jface.capitalization.dateformat",
                getPref("com.ibm.systemz.cobol.editor.jface.capitalization.dateformat", 1)));

        cobol.setCompilerDirectiveCase(getCapitalizationEnum(
                "com.ibm.systemz.cobol.editor.jface.capitalization.compilerdirective",
                getPref("com.ibm.systemz.cobol.editor.jface.capitalization.compilerdirective", 1)));

        // Default code 3 maps to WRAP_TO_NEXT_LINE; codes above 3 are clamped to 3.
        cobol.setLineWrappingStyle(getLineWrappingStyleEnum(
                getPref("com.ibm.systemz.cobol.editor.jface.line.wrapping.style", 3)));

        int maxLen = getPref("com.ibm.systemz.cobol.editor.jface.line.wrapping.max.length", -1);

        // -1 is passed through unshifted so it stays the "no limit" marker instead of becoming 0;
        // any other value is raised by one, for example a stored 71 becomes 72.
        if (maxLen == -1) {
            cobol.setEndOfAreaB(-1);
        } else {
            // The format setting is one greater than the stored preference
            cobol.setEndOfAreaB(maxLen + 1);
        }

        return cobol;
    }

    private static DataDivision getDataDivisionPreferences() {
        DataDivision data = new DataDivision();

        // Margin and spacing preferences are read only when indentation is enabled; otherwise no
        // indentation object is set.
        data.setEnableIndentation(getPref("com.ibm.systemz.cobol.editor.jface.indentation.data.enable", true));

        if (data.isEnableIndentation()) {
            // With the default margin of 7 the start of area A becomes 8.
            int startA = getPref("com.ibm.systemz.cobol.editor.jface.indentation.data.margina", 7);
            DataDivIndent indent = new DataDivIndent();
            // The format setting is one greater than the stored preference
            indent.setStartOfAreaA(startA + 1);

            indent.setIndentLength(getPref("com.ibm.systemz.cobol.editor.jface.indentation.data.spaces", 3));
            data.setIndentation(indent);
        }

        data.setAlignPictureClauses(getPref("com.ibm.systemz.cobol.editor.jface.indentation.data.alignpicclauses", true));

        data.setAlignValueClauses(getPref("com.ibm.systemz.cobol.editor.jface.indentation.data.alignvalueclauses", true));

        return data;
    }

    private static ProcedureDivision getProcedureDivisionPreferences() {
        ProcedureDivision proc = new ProcedureDivision();
        proc.setEnableIndentation(getPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.enable", true));

        if (proc.isEnableIndentation()) {
            ProcDivIndent indent = new ProcDivIndent();
            // The format settings are one greater than the stored preferences
            int startA = getPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.margina", 7);
            // The default margins 7 and 11 become 8 and 12 here and below.
            indent.setStartOfAreaA(startA + 1);

            int startB = getPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.marginb", 11);
            indent.setStartOfAreaB(startB + 1);

            boolean enableMultiLine = getPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.multiline.enable", true);
            // Disabled multi-line indentation is encoded as -1 rather than a space count; when
            // enabled the default is 3 spaces.
            if (!enableMultiLine) {
                indent.setIndentMultipleLineStatements(-1);
            } else {
                indent.setIndentMultipleLineStatements(getPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.multiline.spaces", 3));
            }

            indent.setAlignLists(getPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.alignlists", true));

            indent.setAlignToClauses(getPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.aligntos", false));
            // Alignment options for INTO clauses and the target column (default 45) are read only
            // when aligning TO clauses is on; otherwise no options object is set.
            if (indent.isAlignToClauses()) {
                AlignToOptions toOptions = new AlignToOptions();

                toOptions.setAlignIntoClauses(getPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.alignintos", false));
                toOptions.setAlignToClausesIntoColumn(getPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.aligntos.column", 45));

                indent.setAlignToOptions(toOptions);
            }

            BlockIndent block = new BlockIndent();
            boolean indentExec = getPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.indent.exec.block", true);
            // A disabled EXEC block indent is stored as -1 and the END-EXEC phrase flag is not
            // read.
            if (!indentExec) {
                block.setIndentExecBlock(-1);
            } else {
                block.setIndentEndExecPhrase(getPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.indent.end.clauses", true));
            }

            boolean fixedIndents = getPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.fixed.indents", false);

            // With fixed indents one space count covers all blocks, and the per-block lengths in
            // the else branch are never read. The block object still carries the EXEC settings
            // chosen above.
            if (fixedIndents) {
                indent.setIndentForAllBlocks(getPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.spaces", 3));
            } else {

                block.setIndentAtEndBlock(getPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.len.at.end", 3));
                block.setIndentAtEndOfPageBlock(getPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.len.at.end.of.page", 3));
                // Re-applies -1 when EXEC indenting is off so the earlier marker is not
                // overwritten; otherwise it reads the EXEC length, default 5.
                block.setIndentExecBlock(indentExec ? getPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.len.exec", 5) : -1);
                block.setIndentIfBlock(getPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.len.if", 3));
                block.setIndentInvalidKeyBlock(getPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.len.invalid.key", 8));
                block.setIndentNotAtEndBlock(getPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.len.not.at.end", 4));
                block.setIndentNotAtEndOfPageBlock(getPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.len.not.at.end.of.page", 4));
                block.setIndentNotInvalidKeyBlock(getPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.len.not.invalid.key", 4));
                block.setIndentNotOnExceptionBlock(getPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.len.not.on.exception", 4));
                block.setIndentNotOnOverflowBlock(getPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.len.not.on.overflow", 4));
                block.setIndentNotOnSizeErrorBlock(getPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.len.not.on.size.error", 4));
                block.setIndentOnExceptionBlock(getPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.len.on.exception", 3));
                block.setIndentOnOverflowBlock(getPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.len.on.overflow", 3));
                block.setIndentOnSizeErrorBlock(getPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.len.on.size.error", 3));
                block.setIndentPerformBlock(getPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.len.perform", 8));
                block.setIndentWhenBlock(getPref("com.ibm.systemz.cobol.editor.jface.indentation.proc.len.when", 5));
            }
            // The block object is attached whenever indentation is enabled, in both fixed and
            // per-block mode.
            indent.setBlocks(block);
            proc.setIndentation(indent);
        }

        return proc;
    }

    private static Copybook getCopybookPreferences() {
        Copybook copy = new Copybook();

        // A value of -1 falls back to the older boolean uppercase preference.
        int copybookCodeCase = getPref("com.ibm.systemz.cobol.editor.jface.format.copy.code", 1);
        if (copybookCodeCase == -1) {
            boolean uppercaseCopybookCode = getPref("com.ibm.systemz.cobol.editor.jface.format.copy.ucase.code", true);
            // The legacy flag maps true to 1 (UPPER) and false to 0 (NONE). The code case defaults
            // to uppercase here and the comment case below defaults to none.
            copybookCodeCase = uppercaseCopybookCode ? 1 : 0;
        }
        // The newer key is passed so a code above 3 falls back to that key's default.
        copy.setCodeCase(getCopybookCapitalizationEnum("com.ibm.systemz.cobol.editor.jface.format.copy.code", copybookCodeCase));

        // A value of -1 falls back to the older boolean uppercase preference.
        int copybookCommentCase = getPref("com.ibm.systemz.cobol.editor.jface.format.copy.comment", 0);
        if (copybookCommentCase == -1) {
            boolean uppercaseCopybookComment = getPref("com.ibm.systemz.cobol.editor.jface.format.copy.ucase.comment", false);
            copybookCommentCase = uppercaseCopybookComment ? 1 : 0;
        }
        copy.setCommentCase(getCopybookCapitalizationEnum("com.ibm.systemz.cobol.editor.jface.format.copy.comment", copybookCommentCase));

        return copy;
    }

    /**
     * Integer overload, chosen when the default is an int; defaultVal is handed to PreferenceUtils
     * as the fallback.
     */
    private static int getPref(String id, int defaultVal) {
        return PreferenceUtils.getPreferenceInt("com.ibm.systemz.cobol.editor.jface", id, defaultVal);
    }

    /**
     * Boolean overload, chosen when the default is a boolean; it reads from the same qualifier as
     * the int version.
     */
    private static boolean getPref(String id, boolean defaultVal) {
        return PreferenceUtils.getPreferenceBoolean("com.ibm.systemz.cobol.editor.jface", id, defaultVal);
    }

    /**
     * Codes above 3 are clamped to WRAP_TO_NEXT_LINE, while negative codes reach the default
     * branch and return null.
     */
    private static Cobol.LineWrappingStyle getLineWrappingStyleEnum(int value) {
        if (value > 3)
            value = 3;
        switch (value) {
            case 0:
                return Cobol.LineWrappingStyle.NO_INDENT;
            case 1:
                return Cobol.LineWrappingStyle.INDENT_TO_AREA_B;
            case 2:
                return Cobol.LineWrappingStyle.INDENT_PAST_AREA_B;
            case 3:
                return Cobol.LineWrappingStyle.WRAP_TO_NEXT_LINE;
            default:
                return null;
        }
    }

    /**
     * Both the legacy ucase key and the newer key share one fallback per kind. For example, the
     * code key with stored value 7 becomes 1 and returns UPPER. An unlisted key with a value above
     * 3, or any negative value, returns null.
     */
    private static Copybook.CopybookCapitalizationOptions getCopybookCapitalizationEnum(String id, int value) {
        // Out-of-range values fall back to the default for the preference
        if (value > 3) {
            switch (id) {
                case "com.ibm.systemz.cobol.editor.jface.format.copy.ucase.code":
                case "com.ibm.systemz.cobol.editor.jface.format.copy.code":
                    value = 1;
                    break;
                case "com.ibm.systemz.cobol.editor.jface.format.copy.ucase.comment":
                case "com.ibm.systemz.cobol.editor.jface.format.copy.comment":
                    value = 0;
                    break;
                default:
                    return null;
            }
        }
        switch (value) {
            case 0:
                return Copybook.CopybookCapitalizationOptions.NONE;
            case 1:
                return Copybook.CopybookCapitalizationOptions.UPPER;
            case 2:
                return Copybook.CopybookCapitalizationOptions.LOWER;
            case 3:
                return Copybook.CopybookCapitalizationOptions.MIXED;
            default:
                return null;
        }
    }

    /**
     * Same scheme as the copybook helper but for COBOL enums. For example, the comment key with
     * value 5 becomes 0 and returns NONE, while the identifier key with value 5 becomes 1 and
     * returns UPPER.
     */
    private static Cobol.CobolCapitalizationOptions getCapitalizationEnum(String id, int value) {
        // Out-of-range values fall back to the default for the preference
        if (value > 3) {
            switch (id) {
                case "com.ibm.systemz.cobol.editor.jface.capitalization.reservedword":
                case "com.ibm.systemz.cobol.editor.jface.capitalization.identifier":
                case "com.ibm.systemz.cobol.editor.jface.capitalization.dateformat":
                case "com.ibm.systemz.cobol.editor.jface.capitalization.function":
                case "com.ibm.systemz.cobol.editor.jface.capitalization.compilerdirective":
                    value = 1;
                    break;
                case "com.ibm.systemz.cobol.editor.jface.capitalization.comment":
                    value = 0;
                    break;
                default:
                    return null;
            }
        }
        switch (value) {
            case 0:
                return Cobol.CobolCapitalizationOptions.NONE;
            case 1:
                return Cobol.CobolCapitalizationOptions.UPPER;
            case 2:
                return Cobol.CobolCapitalizationOptions.LOWER;
            case 3:
                return Cobol.CobolCapitalizationOptions.MIXED;
            default:
                return null;
        }
    }

}
