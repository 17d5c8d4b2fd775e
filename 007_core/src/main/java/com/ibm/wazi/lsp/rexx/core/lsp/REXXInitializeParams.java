/*
 * Carries the parameters of a REXX initialize request, the argument type of the extended
 * initialize call. The initialization options are narrowed to REXXInitializationOptions, and
 * equality and hashing include them on top of the inherited fields.
 */
package com.ibm.wazi.lsp.rexx.core.lsp;

import com.ibm.wazi.lsp.common.core.lsp.ExtendedInitializeParams;
import com.ibm.wazi.lsp.common.core.lsp.InitializationOptions;

/**
 * REXX InitializeParams customized with extra fields
 */
public class REXXInitializeParams extends ExtendedInitializeParams {

	private REXXInitializationOptions initializationOptions;

	/**
	 * @return initialization options as a REXXInitializationOptions
	 */
	@Override
	public REXXInitializationOptions getInitializationOptions() {
		return initializationOptions;
	}

	/**
	 * Set initialization options
	 */
	public void setInitializationOptions(final InitializationOptions initializationOptions) {
		// The cast throws ClassCastException for any other InitializationOptions subtype; null is
		// stored as is.
		this.initializationOptions = (REXXInitializationOptions) initializationOptions;
	}

	@Override
	public boolean equals(final Object obj) {
		if (!super.equals(obj)) {
			return false;
		}
		// The cast assumes super.equals has already returned false for objects that are not
		// REXXInitializeParams.
		REXXInitializeParams other = (REXXInitializeParams) obj;
		if (this.initializationOptions == null) {
			if (other.initializationOptions != null) {
				return false;
			}
		} else if (!this.initializationOptions.equals(other.initializationOptions)) {
			return false;
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Null options add 0, which matches equals treating two null options as equal.
		result = (prime * result) + ((this.initializationOptions == null) ? 0 : this.initializationOptions.hashCode());
		return result;
	}

}
