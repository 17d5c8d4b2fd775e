package com.ibm.wazi.lsp.rexx.core;

/**
 * Used to specify the type of a command.<br>
 * 
 * Codeaction commands can be triggered by codeAction (by the user typically)<br>
 * To be shown on the list of commands<br>
 * 
 * Depending on the command handler, it might be necessary to show the command as a code lens<br>
 * 
 * Some commands could be applied to both types. Depending on requirement.<br>
 * 
 * None is mostly suitable by commands that require to be invoked on some other way than 'regular UX'<br>
 */
public enum CommandType {
    /**
     * CODEACTION commands are offered as code actions, BOTH may also appear as a code lens, and
     * NONE is invoked by other means.
     */
    CODEACTION, BOTH, NONE
}
