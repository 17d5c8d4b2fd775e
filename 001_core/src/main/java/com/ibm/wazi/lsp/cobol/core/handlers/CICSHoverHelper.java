package com.ibm.wazi.lsp.cobol.core.handlers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ibm.systemz.cobol.editor.core.parser.Ast.CobolWord;
import com.ibm.systemz.cobol.editor.core.parser.Ast.CommentEntryWithoutExec;
import com.ibm.systemz.cobol.editor.core.parser.Ast.CommentEntryWithoutExecList;
import com.ibm.systemz.cobol.editor.core.parser.Ast.ExecEndExec;
import com.ibm.systemz.cobol.editor.core.parser.Ast.ICommentEntryWithoutExec;
import com.ibm.wazi.lsp.common.core.CICSHoverContentProvider;

import lpg.runtime.IAst;

import org.eclipse.lsp4j.Hover;
import org.eclipse.lsp4j.MarkupContent;

/**
 * Helper class for building CICS hover documentation for EXEC CICS statements.
 * This class handles parsing CICS hover content providers, finding matching commands,
 * and generating hover markup content.
 */
public class CICSHoverHelper {

    /**
     * Resource name passed to CICSHoverContentProvider to load the options that every command
     * accepts.
     */
    private static final String COMMON_OPTIONS = "COMMON_OPTIONS"; //$NON-NLS-$
    /**
     * JSON key that holds a command variant's name as an array of keyword tokens.
     */
    private static final String COMMAND = "command"; //$NON-NLS-$

    // Private constructor to prevent instantiation
    private CICSHoverHelper() {
    }

    /**
     * True only when EXEC, END-EXEC and the SQL-or-CICS word are all present and that word is CICS
     * in any letter case.
     */
    public static boolean isExecCICS(ExecEndExec execEndExec) {
        boolean isValid = false;
        if (execEndExec.getEXEC() != null && execEndExec.getSqlOrCics() != null
                && execEndExec.getEND_EXEC() != null && "CICS".equalsIgnoreCase(execEndExec.getSqlOrCics().toString())) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Builds a CICS hover documentation for the given CICS bean.
     * This method parses the CICS hover content provider JSON resource and generates
     * appropriate hover markup content for the specific CICS command.
     *
     * @param selectedNode The IAst bean representing the CICS token at the cursor location
     * @param commentEntryWithoutExecList The list of comment entries without exec for context
     * @return Hover object with CICS documentation, or null if no documentation is available
     */
    public static Hover buildCICSHover(IAst selectedNode, CommentEntryWithoutExecList commentEntryWithoutExecList) {
        // Becomes true when the hovered token is one of the first commandLen entries, that is,
        // part of the command name rather than an option.
        boolean selectedNodeIsPartOfCommand = false;

        // Find the matching JSON object for the CICS command
        JsonObject commandData = findMatchingCICSCommand(selectedNode, commentEntryWithoutExecList);

        if (commandData != null) {
            // This is the number of keyword tokens in the matched name. For example, a two-token
            // name makes entries 0 and 1 count as the command.
            int commandLen = commandData.get(COMMAND).getAsJsonArray().size();
            int selectedOffset = selectedNode.getLeftIToken().getStartOffset();
            for(int i = 0; i < commentEntryWithoutExecList.size(); i++ ) {
                ICommentEntryWithoutExec entry = commentEntryWithoutExecList.getCommentEntryWithoutExecAt(i);
                IAst entryNode = (IAst) entry;
                int entryOffset = entryNode.getLeftIToken().getStartOffset();
                // Entries are compared to the hovered node by the start offset of their leftmost
                // token, not by text or identity.
                if( entryOffset == selectedOffset && i < commandLen){
                    selectedNodeIsPartOfCommand = true;
                    break;
                }
            }
            // Build the hover content based on the command data
            MarkupContent markupContent = CICSHoverContentProvider.buildCICSHoverMarkup(selectedNode,
                    commandData, selectedNodeIsPartOfCommand);

            if (markupContent != null) {
                return new Hover(markupContent);
            }
        }

        // Returns null when no command matched or the provider produced no markup.
        return null;
    }

    /**
     * Finds the matching CICS command in the JSON resource based on the CommentEntryWithoutExecList.
     * Determines which CICS command structure matches the given commentEntryWithoutExecList content.
     *
     * @param selectedNode The IAst bean representing the CICS token at the cursor location
     * @param commentEntryWithoutExecList The list of comment entries without exec for context
     * @return JsonObject containing the matching CICS command data, or null if no match found
     */
    private static JsonObject findMatchingCICSCommand(IAst selectedNode, CommentEntryWithoutExecList commentEntryWithoutExecList) {
        // Create command text, starting with the specified keyword
        String text = getCommandTextForSearch(selectedNode, commentEntryWithoutExecList);

        // Load the JSON array from resource
        JsonArray commandDataArray = CICSHoverContentProvider.loadResourceAsArray(text);

        // When no resource exists for the search text, there is no hover.
        if (commandDataArray == null) {
            return null;
        }

        JsonObject found = null;

        // Search through all commands in the array
        for (int j = 0; j < commandDataArray.size(); j++) {
            JsonObject commandVariant = commandDataArray.get(j).getAsJsonObject();
            JsonArray commandNameTokens = commandVariant.get(COMMAND).getAsJsonArray();

            // Skip if command requires more tokens than available
            if (shouldSkipCommandVariant(commandNameTokens, commentEntryWithoutExecList)) {
                continue;
            }

            // Check if all command tokens match the commentEntryWithoutExecList
            if (isCommandMatch(commandNameTokens, commentEntryWithoutExecList)) {
                // Update found if this is a better match
                found = updateFoundIfBetterMatch(found, commandVariant, commentEntryWithoutExecList);
            }
        }

        // Even a matched command is dropped unless the hovered word is one of its tokens, its
        // options or the common options.
        return getValidatedCommand(selectedNode, found);
    }

    /**
     * Gets the command text for search, handling edge cases with selected node and command entry.
     *
     * @param selectedNode The IAst bean representing the CICS token at the cursor location
     * @param commentEntryWithoutExecList The list of comment entries without exec for context
     * @return The command text to use for search
     */
    private static String getCommandTextForSearch(IAst selectedNode, CommentEntryWithoutExecList commentEntryWithoutExecList) {
        // Assumes the list has at least one entry. The result is always the first entry's text in
        // upper case, whichever word is hovered.
        String text = selectedNode.toString().toUpperCase();
        String commandPart = commentEntryWithoutExecList.getCommentEntryWithoutExecAt(0).toString();

        if (text != null && commandPart != null && !text.equalsIgnoreCase(commandPart)) {
            text = commandPart.toUpperCase();
        }

        return text;
    }

    /**
     * Checks if a command variant should be skipped based on token count.
     *
     * @param commandNameTokens The command name tokens from the JSON
     * @param commentEntryWithoutExecList The list of comment entries without exec for context
     * @return true if the command should be skipped, false otherwise
     */
    private static boolean shouldSkipCommandVariant(JsonArray commandNameTokens, CommentEntryWithoutExecList commentEntryWithoutExecList) {
        // A variant with more tokens than the statement cannot match. Skipping it also keeps
        // isCommandMatch from indexing past the end of the list.
        if (commandNameTokens.size() > commentEntryWithoutExecList.size()) {
            return true;
        }
        return false;
    }

    /**
     * Checks if all command tokens match the corresponding comment entries.
     *
     * @param commandNameTokens The command name tokens from the JSON
     * @param commentEntryWithoutExecList The list of comment entries without exec for context
     * @return true if all tokens match, false otherwise
     */
    private static boolean isCommandMatch(JsonArray commandNameTokens, CommentEntryWithoutExecList commentEntryWithoutExecList) {
        // Tokens are compared by position from the start of the statement. The entry text is
        // upper-cased and equals() is case-sensitive, so JSON tokens must be upper case to match.
        for (int i = 0; i < commandNameTokens.size(); i++) {
            ICommentEntryWithoutExec command = commentEntryWithoutExecList.getCommentEntryWithoutExecAt(i);
            String commandText = getCommandText(command);
            // An entry that is neither a CommentEntryWithoutExec nor a CobolWord gives null and
            // fails the match.
            if (commandText == null || !commandNameTokens.get(i).getAsString().equals(commandText)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Updates the found command if the current variant is a better match.
     *
     * @param found The currently found command (may be null)
     * @param commandVariant The current command variant being evaluated
     * @param commentEntryWithoutExecList The list of comment entries without exec for context
     * @return The updated found command
     */
    private static JsonObject updateFoundIfBetterMatch(JsonObject found, JsonObject commandVariant, CommentEntryWithoutExecList commentEntryWithoutExecList) {
        JsonArray commandNameTokens = commandVariant.get(COMMAND).getAsJsonArray();
        // Variants with an empty command array are never chosen.
        if (commandNameTokens.size() == 0) {
            return found;
        }

        // Check if this command is more specific (has more tokens)
        boolean isLongerMatch = (found == null) ||
                (commandNameTokens.size() > found.get(COMMAND).getAsJsonArray().size());

        if (!isLongerMatch) {
            return found;
        }

        // Check variant compatibility
        JsonElement variantType = commandVariant.get("variant");
        // Without a "variant" key, the longer match is taken. With one, it is taken only when the
        // string is non-empty and isVariantMatch holds.
        if (variantType != null) {
            // Skip default variants and variants that don't match the expression
            if (variantType.getAsString().isEmpty() || !isVariantMatch(commandVariant, commentEntryWithoutExecList)) {
                return found;
            }
        }

        return commandVariant;
    }

    /**
     * Extracts command text from a comment entry.
     *
     * @param command The comment entry
     * @return The command text, or null if not found
     */
    private static String getCommandText(ICommentEntryWithoutExec command) {
        if (command instanceof CommentEntryWithoutExec) {
            return ((CommentEntryWithoutExec) command).toString().toUpperCase();
        }

        if (command instanceof CobolWord) {
            return ((CobolWord) command).toString().toUpperCase();
        }

        return null;
    }

    /**
     * Checks if the variant of a command matches the comment entry without exec.
     *
     * @param matchedCommand The command to check
     * @param commentEntryWithoutExecList The list of comment entries without exec for context
     *
     * @return true if the variant matches, false otherwise
     */
    private static boolean isVariantMatch(JsonObject matchedCommand, CommentEntryWithoutExecList commentEntryWithoutExecList) {
        // With "presence" true, the option must appear among the entries; with false, it must not.
        // For example, option X with presence false and X among the entries gives false. A missing
        // option or an empty list accepts any variant.
        JsonElement element = matchedCommand.get("variant_identification_option");
        if (element != null && commentEntryWithoutExecList.size() != 0) {
            JsonObject identifyingOption = element.getAsJsonObject();
            String option = identifyingOption.get("option").getAsString();
            boolean presence = identifyingOption.get("presence").getAsBoolean();
            boolean matched = !presence;

            for (int i = 0; i < commentEntryWithoutExecList.size(); i++) {
                ICommentEntryWithoutExec command = commentEntryWithoutExecList.getCommentEntryWithoutExecAt(i);
                String commandText = getCommandText(command);
                // An entry whose text cannot be read never counts as the option.
                if (commandText != null && commandText.equalsIgnoreCase(option)) {
                    matched = presence;
                    break;
                }
            }
            return matched;
        }
        return true;
    }

    /**
     * Validates the found command and checks for common options if necessary.
     *
     * @param selectedNode The IAst bean representing the CICS token at the cursor location
     * @param commandData The found command data
     * @return The validated command data, or null if validation fails
     */
    private static JsonObject getValidatedCommand(IAst selectedNode, JsonObject commandData) {
        // Compares the upper-cased hovered text against command tokens, option keys and
        // common-option keys, so all of these keys must be upper case.
        if (commandData != null) {
            String text = selectedNode.toString().toUpperCase();

            // Check if the selected node matches any command tokens
            JsonArray commandParts = commandData.get(COMMAND).getAsJsonArray();
            for (int i = 0; i < commandParts.size(); i++) {
                String commandPart = commandParts.get(i).getAsString();
                if (commandPart.equals(text)) {
                    return commandData;
                }
            }

            // Check options in the command
            JsonElement optionsElement = commandData.get("options");
            if (optionsElement != null && optionsElement.isJsonObject() &&
                    optionsElement.getAsJsonObject().keySet().contains(text)) {
                return commandData;
            }

            // Check common options
            JsonObject common = CICSHoverContentProvider.loadResourceAsObject(COMMON_OPTIONS);
            if (common != null && common.keySet().contains(text)) {
                return commandData;
            }
            return null;
        }
        return null;
    }
}
