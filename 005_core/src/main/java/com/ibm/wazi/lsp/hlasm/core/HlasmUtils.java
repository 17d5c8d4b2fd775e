/*
 * Adds the HLASM request-cancellation message text to the shared Utils helpers.
 */
package com.ibm.wazi.lsp.hlasm.core;

import com.ibm.wazi.lsp.common.core.Utils;

public abstract class HlasmUtils extends Utils {

    public static final String DOC_REQUEST_CANCEL_MESSAGE = "document/request has been canceled";
}
