/*
 * Holds the static constants the HLASM parser shares: tokenizer column positions, JSON resource
 * paths and field names, HLASM version strings, setting keys, progress messages and precompiled
 * regular expressions for operands, SETC expressions and paths. Two instruction lists are held
 * privately and read through their getters. Every field is set once when the class loads, and the
 * test resource path depends on the working directory at that moment.
 */
package com.ibm.wazi.lsp.hlasm.core.parser;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Convenience class holding constants for the HLASM parser.
 *
 */
public class HLASMConstants {
    
    private HLASMConstants(){} //Hide the constructor in Utility classes

    //  === Tokenizer ===
    public static final int NAME_END = 9;
    public static final int OPERATION_END = 15;
    /**
     * As zero-based indexes these follow standard HLASM fixed format, with 71 being column 72 (the
     * continuation indicator) and 15 being column 16, where continued text resumes;
     * CONTINUATION_SPACES is the same 15-character indent.
     */
    public static final int CONTINUE_COL = 15;
    public static final int CONTINUATION_INDICATOR = 71;
    public static final String USER_DIR = "user.dir";
    public static final String HLASM_TEST = "hlasm-test";
    public static final String CONTINUATION_SPACES = "               ";

    // === JSON resources ===
    public static final String HLASM_MACROS_JSON_V3R2 = "hlasm-elements/hlasm-macros-v3r2.json";
    public static final String HLASM_MACROS_JSON_V3R1 = "hlasm-elements/hlasm-macros-v3r1.json";
    public static final String HLASM_MACROS_JSON_V2R5 = "hlasm-elements/hlasm-macros-v2r5.json";
    public static final String HLASM_INSTRUCTIONS_JSON = "hlasm-elements/hlasm-instructions.json";
    public static final String BMS_MACROS_JSON = "hlasm-elements/bms-macros.json";

    // HLASM versions
    public static final String V3R2 = "3.2";
    public static final String V3R1 = "3.1";
    public static final String V2R5 = "2.5";

    public static final String IDZ_CLIENT_NAME = "IBM Developer for z/OS";

    public static final String DEFAULT_MACRO_DATASET = "SYS1.MACLIB";

    public static final String ENABLE_REMOVE_TRAILING_WHITESPACE = "enableRemoveTrailingWhitespace";
    public static final String DISABLE_REMOVE_TRAILING_WHITESPACE = "disableRemoveTrailingWhitespace";
    public static final String ENABLE_MAX_LINE_LENGTH = "enableMaxLineLength";
    public static final String DISABLE_MAX_LINE_LENGTH = "disableMaxLineLength";
    public static final String ENABLE_UPPERCASE_SOURCE = "enableUppercaseSource";
    public static final String DISABLE_UPPERCASE_SOURCE = "disableUppercaseSource";
    public static final String ENABLE_UPPERCASE_COMMENTS = "enableUppercaseComments";
    public static final String DISABLE_UPPERCASE_COMMENTS = "disableUppercaseComments";

    // OPERATIONS
    public static final String MACLIB = "MACLIB";
    /**
     * Escaped prefix of a serialized macro definition, so text beginning with {"type":"MACRO_DEF"
     * can be recognised without parsing it; it repeats the value of MACRO_DEF.
     */
    public static final String MAC_JSON_INDICATOR = "{\"type\":\"MACRO_DEF\"";
    public static final String SUCCESS = "Success";

    public static final String URI_PREFIX = "file://";

    /**
     * Returns the same list instance on every call; it comes from Arrays.asList, so it is
     * fixed-size and add or remove throws UnsupportedOperationException.
     */
    public static List<String> getSetInstructions() {
        return SET_INSTRUCTIONS;
    }

    public static List<String> getDeclareInstructions() {
        return DECLARE_INSTRUCTIONS;
    }

    /**
     * Is null when the "resources" system property is not set at class load.
     */
    public static final String RESOURCES_PATH = System.getProperty("resources");
    /**
     * Resolved once: if user.dir contains "hlasm-test", the path is relative to that module,
     * otherwise the module directory is prefixed.
     */
    public static final String TEST_RESOURCES_PATH = System.getProperty(USER_DIR).contains(HLASM_TEST)
            ? "src/test/resources/hlasm-instructions.json" : "hlasm-test/src/test/resources/hlasm-instructions.json";
    public static final String DID_CHANGE_PROPERTY_GROUPS = "didChangePropertyGroup";
    public static final String LENGTH_ATTRIBUTE = "L'";
    private static final List<String> SET_INSTRUCTIONS = Arrays.asList("SETA", "SETB", "SETC");
    private static final List<String> DECLARE_INSTRUCTIONS = Arrays.asList("GBLA", "GBLB", "GBLC", "LCLA", "LCLB",
            "LCLC");
    public static final String MACRO = "MACRO";
    public static final String MEND = "MEND";

    // Macro Def
    public static final String REFERENCES = "references";
    public static final String MACRO_DEF = "MACRO_DEF";
    public static final String MACRO_PARAMS = "macroParams";

    // Constant Operand
    public static final String OPERAND_CONSTANT_REGEX = "=?[ABCDEFGHIJKLNOPQRSTVXYZ][ABDHQUY]?(?:L\\d+)?'(([&$_#@A-Z\u017d\u017e\u00c0-\u00ff0-9\\\\-]+)|([^']*'))";
    /**
     * Matches an optional '=', a type letter, an optional modifier from ABDHQUY, an optional Ln
     * length, then a quote and either a run of symbol characters without needing a closing quote
     * (group 2) or any text up to the next quote (group 3); for =F'10' group 2 is "10".
     */
    public static final Pattern OPERAND_CONSTANT_PATTERN = Pattern.compile(OPERAND_CONSTANT_REGEX, Pattern.CASE_INSENSITIVE);

    // Attribute Operand
    public static final String OPERAND_ATTRIBUTE_REGEX ="[DIKLNOST]'([&$_#@*A-Z\u017d\u017e\u00c0-\u00ff0-9\\-]+)'?";
    /**
     * For L'&VAR the group is "&VAR"; the closing quote is optional.
     */
    public static final Pattern OPERAND_ATTRIBUTE_PATTERN = Pattern.compile(OPERAND_ATTRIBUTE_REGEX, Pattern.CASE_INSENSITIVE);
    /**
     * Possessive quantifier: one quoted run with no inner quote, such as 'ABC'.
     */
    public static final String QUOTE_REGEX="('[^']*+')";
    public static final Pattern QUOTE_PATTERN = Pattern.compile(QUOTE_REGEX);
    /**
     * Groups are duplication factor, quoted text and (start,length); HLASMExpressionEvaluator
     * turns (2)'AB'(1,1) into "AA" by taking "A" from position 1 and repeating it twice.
     */
    public static final String SETC_EXPRESSION_REGEX="(\\(\\d+\\))?'([^']*)'(\\(\\d+,\\d+\\))?";
    public static final Pattern SETC_EXPRESSION_PATTERN = Pattern.compile(SETC_EXPRESSION_REGEX);
    /**
     * Lookahead only, so splitting on it removes no characters; the '|' inside each class is
     * matched literally.
     */
    public static final String CONCATENATION_CHARACTER_REGEX="(?=(['|)]\\.['|(]))";
    public static final Pattern CONCATENATION_CHARACTER_PATTERN = Pattern.compile(CONCATENATION_CHARACTER_REGEX);
    /**
     * Group 2 is B, group 3 is X and group 4 the digits; HLASMExpressionEvaluator rewrites X'1F'
     * as X'1F'(31).
     */
    public static final String BINARY_HEX_CONST_REGEX="((B)|(X))'([0-9A-F]+)'";
    public static final Pattern BINARY_HEX_CONST_PATTERN = Pattern.compile(BINARY_HEX_CONST_REGEX, Pattern.CASE_INSENSITIVE);

    // Directory path patterns
    public static final String WINDOWS_DRIVE_PATH_PREFIX = "^\\w:(\\\\|/)?.*";
    /**
     * Matches a drive letter after a leading slash, as in the path part of a file URI such as
     * /C:/src.
     */
    public static final String WINDOWS_DRIVE_PATH_WITH_SLASH = "^/\\w:.*";

    /**
     * Matches one bracketed segment with no ']' inside, such as [,R2].
     */
    public static final String OPTIONAL_OPPERAND_REGEX = "\\[[^\\]]+\\]";
    public static final Pattern OPTIONAL_OPPERAND_PATTERN = Pattern.compile(OPTIONAL_OPPERAND_REGEX);

    // PROGRESS
    public static final String PROGRESS_PARSE_TITLE = "HLASM Parse Progress";
    public static final String PROGRESS_PARSE_MESSAGE = "Parsing HLASM file";
    public static final String PROGRESS_LOCAL_MACROS_MESSAGE = "Scanning local macro libraries";

    // EMBEDDED LANGS
    public static final String CICS = "CICS";
    public static final String SQL = "SQL";
    public static final String DLI = "DLI";

    // JSON KEYS
    public static final String JSON_FIELD_MNEMONIC = "Mnemonic";
    public static final String JSON_FIELD_DETAIL_TEXT = "detailText";
    public static final String JSON_FIELD_COMPLETION = "completion";
    public static final String JSON_FIELD_HOVER = "Hover";
    public static final String JSON_FIELD_PARAMETERS = "Parameters";

    // MAC JSON KEYS
    public static final String JSON_FIELD_DATASET = "Dataset";
    public static final String JSON_FIELD_STARTLINE = "StartLine";
    public static final String JSON_FIELD_STARTCOLUMN = "StartColumn";
    public static final String JSON_FIELD_ENDLINE = "EndLine";
    public static final String JSON_FIELD_ENDCOLUMN = "EndColumn";

    // INSTRUCTIONS JSON KEYS
    public static final String JSON_FIELD_EXTENDS = "Extends";
    public static final String JSON_FIELD_FLAGS = "Flags";
    public static final String JSON_FIELD_FMT = "Fmt";
    public static final String JSON_FIELD_INSTRUCTION = "Instruction";
    public static final String JSON_FIELD_OPCD = "Opcd";
    public static final String JSON_FIELD_OPERANDS = "Operands";
    public static final String JSON_FIELD_OPTABLES = "Optables";
    public static final String JSON_FIELD_SYNTAX = "Syntax";

}
