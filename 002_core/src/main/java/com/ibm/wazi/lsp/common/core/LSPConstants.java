/*
 * Holds shared constant values; the private constructor prevents instances.
 */
package com.ibm.wazi.lsp.common.core;

public class LSPConstants {

    public static final String DID_CHANGE_ZAPP_COMMAND = "didChangeZapp";

    public static final int DEFAULT_RIGHT_MARGIN = 73;

    private LSPConstants() {
    }
}
