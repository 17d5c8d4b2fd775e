/*
 * Builds a log line for a server method: ">> " followed by its method name.
 */
package com.ibm.wazi.lsp.common.core;

import com.ibm.wazi.lsp.common.core.telemetry.ServerMethod;

public class LanguageServerLogger {
    public static String formatLogMessage(ServerMethod method) {
        StringBuilder message = new StringBuilder();

        message.append(">> ");
        // A null method throws here, as there is no null check.
        message.append(method.getMethod());
        return message.toString();
    }
}
