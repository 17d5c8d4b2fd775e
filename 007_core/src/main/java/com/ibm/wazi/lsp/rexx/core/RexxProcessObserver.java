package com.ibm.wazi.lsp.rexx.core;

/**
 * REXX LSP specific process observer.
 * 
 */
public class RexxProcessObserver extends ProcessObserver {

	/**
	 * Ends the whole server once the observed parent process is gone.
	 */
	@Override
	protected void exit() {

		RexxLanguageServer.getInstance().exit();
	}
}
