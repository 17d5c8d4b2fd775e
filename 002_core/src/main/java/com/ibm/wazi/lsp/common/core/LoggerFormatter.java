package com.ibm.wazi.lsp.common.core;

import com.ibm.wazi.lsp.common.telemetry.ServerMethod;

/**
 * Holds only static helpers; the private constructor throws, so it can never be instantiated.
 */
public final class LoggerFormatter {

	private LoggerFormatter() {
		// Prevents instantiations
		throw new IllegalStateException();
	}

	/**
	 * Prefixes the method name with >> for log messages.
	 * 
	 * @param method the method generating the log message
	 * @return the formatted log message with added >>
	 */
	public static String formatLogMessage(ServerMethod method) {
		return ">> " + method.getMethod();
	}

}
