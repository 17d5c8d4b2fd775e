package com.ibm.wazi.lsp.hlasm.core;

import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.CodeActionParams;
import org.eclipse.lsp4j.Range;

/**
 * This interface is the general interface that needs to be implemented by HLASM commands.
 */
public interface IHLASMCommand {
    /**
     * Returns a list of individual {@link Range} in the {@link Document} where this {@link IHLASMCommand} can be performed.
     * 
     * @param doc a {@link Document} represent the entire text file
     * @return a {@link List} of {@link Range} in the {@link Document} where the {@link IHLASMCommand} can be performed
     */
    List<Range> getRanges(Document doc);

    /**
     * This method executes the command with the given arguments.
     * 
     * @param args a {@link List} of arguments that represent the parameters for the {@link IHLASMCommand}.
     * @return object
     */
    Object execCommand(List<Object> args);

    /**
     * Returns the id of the {@link IHLASMCommand}.
     * 
     * @return the id of the {@link IHLASMCommand}
     */
    String getCommandId();

    /**
     * Returns the title of the {@link IHLASMCommand} which is displayed in the code action window.
     * 
     * @return the title of the {@link IHLASMCommand}
     */
    String getCommandTitle();

    /**
     * Returns the type of the {@link IHLASMCommand}, i.e. where the command appears.
     * 
     * @return the {@link CommandType} of the {@link IHLASMCommand}.
     */
    CommandType getType();

    /**
     * Returns a list of all parameters that are needed for the {@link IHLASMCommand}.
     * 
     * @param params the code action parameters
     * @return A list of all parameters that are needed for the {@link IHLASMCommand}.
     */
    List<Object> getArguments(CodeActionParams params);

    /**
     * This function is used to verify that the user selected text is valid.
     * 
     * @param text is the {@link String} of text that is selected
     * @param range lsp4j {@link Range} of text in the user selection
     * @return boolean, should the code action be shown to the user
     */
    boolean isValidSelection(String text, Range range);
}
