package com.ibm.wazi.lsp.common.core.lsp;

import org.eclipse.lsp4j.InitializeResult;

/**
 * Result of the initialize request of the COBOL, HLASM and PL/I servers; its capabilities are
 * {@link ExtendedServerCapabilities}.
 */
public class ExtendedInitializeResult extends InitializeResult {
}
