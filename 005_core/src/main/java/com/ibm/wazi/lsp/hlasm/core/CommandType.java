package com.ibm.wazi.lsp.hlasm.core;

/**
 * This enum represents the type of {@link com.ibm.wazi.lsp.hlasm.core.IHLASMCommand}s that exist.
 * <li> CODEACTION - The command should appear in the codeAction pop up
 * <li> BOTH - The command should appear in the codeAction pop up AND in the commands dropdown
 * <li> NONE - The command is not shown anywhere
 */
public enum CommandType {
    /**
     * Each IHLASMCommand returns one of these from getType(), which decides where it is listed.
     */
    CODEACTION,
    BOTH,
    NONE;
}
