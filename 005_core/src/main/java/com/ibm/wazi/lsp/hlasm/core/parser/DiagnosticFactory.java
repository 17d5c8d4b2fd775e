/*
 * Builds LSP4J diagnostics for HLASM problems from an enum of integer codes. Each diagnostic's
 * severity comes from the sign of its code. Its message is either looked up in a code-to-text map
 * filled when the factory is built, or supplied by the caller. Macro failure texts are kept as
 * prefix and suffix fragments so that a macro name can be placed between them.
 */
package com.ibm.wazi.lsp.hlasm.core.parser;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.DiagnosticSeverity;
import org.eclipse.lsp4j.Range;

public class DiagnosticFactory {
    private static DiagnosticFactory instance;
    /**
     * Keyed by the enum's integer codes; only the codes put in by setMessages have text here.
     */
    private final Map<Number, String> messageMap = new HashMap<>();

    /// Warnings (non-negative codes) \\\
    public enum HLASMDiagnostic {
        SPACES_CONTINUATION_WARNING(0),
        LINE_TOO_LONG_WARNING(1),
        INCONSISTENT_CONTINUATION_CHARACTER_WARNING(2),
        SEQUENCE_NUMBER_WARNING(3),

        FAILED_MACRO_RESOLUTION(4),
        FAILED_SYSTEM_MACRO_RESOLUTION(5),
        FAILED_MACRO_RETRIEVAL(6),

        /// Errors (negative codes) \\\
        MACID_ERROR(-1),
        EXTRA_MEND_ERROR(-2),
        MISSING_MEND_ERROR(-3),

        FAILED_FETCH_COPY_WARNING(-4),
        UNRECOGNIZED_OPERAND_DECLARATION_ERROR(-5),
        INVALID_OPERAND_COUNT(-6);

        private final Integer value;

        HLASMDiagnostic(int value) {
            this.value = value;
        }

        /**
         * Severity follows the sign alone, so FAILED_FETCH_COPY_WARNING with code -4 is reported
         * as Error, while FAILED_MACRO_RETRIEVAL with code 6 is a Warning.
         */
        public DiagnosticSeverity getSeverity() {
            return isWarning() ? DiagnosticSeverity.Warning : DiagnosticSeverity.Error;
        }

        private boolean isWarning() {
            return value >= 0;
        }

        public Integer getValue() {
            return value;
        }
    }

    public static final String SPACES_CONTINUATION_WARNING_MESSAGE = "Columns to the left of the continue column must be spaces.";
    public static final String FAILED_FETCH_COPY_WARNING_MESSAGE = "Failed to fetch COPY.";
    public static final String UNRECOGNIZED_OPERAND_DECLARATION_ERROR_MESSAGE = "Unrecognized operand, could not find declaration";

    private DiagnosticFactory() {
        setMessages();
    }

    /**
     * Fills four entries: codes 0, -4, -5 and 5.
     */
    private void setMessages() {
        messageMap.put(HLASMDiagnostic.SPACES_CONTINUATION_WARNING.getValue(), SPACES_CONTINUATION_WARNING_MESSAGE);
        messageMap.put(HLASMDiagnostic.FAILED_FETCH_COPY_WARNING.getValue(), FAILED_FETCH_COPY_WARNING_MESSAGE);
        messageMap.put(HLASMDiagnostic.UNRECOGNIZED_OPERAND_DECLARATION_ERROR.getValue(),
                UNRECOGNIZED_OPERAND_DECLARATION_ERROR_MESSAGE);
        messageMap.put(HLASMDiagnostic.FAILED_SYSTEM_MACRO_RESOLUTION.getValue(),
                FAILED_SYSTEM_MACRO_RESOLUTION_MESSAGE);
    }

    /**
     * When instance is null, each call builds a new factory, whose constructor runs setMessages
     * before the map is read.
     */
    private static DiagnosticFactory getInstance() {
        if (instance == null) {
            return new DiagnosticFactory();
        }
        return instance;
    }

    /**
     * Takes the message from the map, so a code with no entry, such as LINE_TOO_LONG_WARNING (1),
     * yields a diagnostic whose message is null.
     */
    public static Diagnostic of(HLASMDiagnostic name, Range range) {
        Diagnostic diagnostic = new Diagnostic();
        diagnostic.setRange(range);
        diagnostic.setCode(name.getValue());
        diagnostic.setMessage(getInstance().messageMap.get(name.getValue()));
        diagnostic.setSeverity(name.getSeverity());
        return diagnostic;
    }

    /**
     * Same as the map-based overload, but the caller's text replaces the lookup, which suits codes
     * that have no map entry or need per-case text.
     */
    public static Diagnostic of(HLASMDiagnostic name, Range range, String message) {
        Diagnostic diagnostic = new Diagnostic();
        diagnostic.setRange(range);
        diagnostic.setCode(name.getValue());
        diagnostic.setMessage(message);
        diagnostic.setSeverity(name.getSeverity());
        return diagnostic;
    }

    /**
     * Index 0 is the text before the macro name and index 1 the text after it, for example "Macro
     * " + "ABC" + " could not be retrieved from MACLIB".
     */
    private static final String[] FAILED_MACRO_RETRIEVAL_MESSAGE = new String[] { "Macro ",
            " could not be retrieved from MACLIB" };
    private static final String[] FAILED_MACRO_RESOLUTION_MESSAGE = new String[] { "Macro ",
            " is not recognized and could not be found in MACLIB" };
    public static final String FAILED_SYSTEM_MACRO_RESOLUTION_MESSAGE = "One or more macros could not be located in SYS1.MACLIB. "
            + "Make sure you have a valid connection to a remote system and have selected "
            + "the correct z/OS version in your settings.";

    public static String[] getFailedMacroResolutionMessage() {
        return FAILED_MACRO_RESOLUTION_MESSAGE;
    }

    public static String[] getFailedMacroRetrievalMessage() {
        return FAILED_MACRO_RETRIEVAL_MESSAGE;
    }
}
