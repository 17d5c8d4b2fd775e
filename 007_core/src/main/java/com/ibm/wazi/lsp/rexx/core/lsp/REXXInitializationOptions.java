package com.ibm.wazi.lsp.rexx.core.lsp;

import com.ibm.wazi.lsp.common.core.lsp.InitializationOptions;

/**
 * REXX specific initialization options model fields
 *
 */
public class REXXInitializationOptions extends InitializationOptions {
	// Empty, no field to declare at the moment

	/**
	 * No argument constructor
	 */
	public REXXInitializationOptions() {
		// This class has no fields of its own. The type lets REXXInitializeParams cast to it.
		super();
	}

}
