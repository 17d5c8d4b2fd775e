/*
 * Adds two optional Boolean flags, document request support and preprocessor support, to the LSP4J
 * server capabilities. A null value means the flag was never set.
 */
package com.ibm.wazi.lsp.common.core.lsp;

import org.eclipse.lsp4j.ServerCapabilities;

public class ExtendedServerCapabilities extends ServerCapabilities {
	private Boolean documentRequestSupport;
	private Boolean preprocessorSupport;

	public Boolean getDocumentRequestSupport() {
		return documentRequestSupport;
	}

	public void setDocumentRequestSupport(Boolean documentRequestSupport) {
		this.documentRequestSupport = documentRequestSupport;
	}

	public Boolean getPreprocessorSupport() {
		return preprocessorSupport;
	}

	public void setPreprocessorSupport(Boolean preprocessorSupport) {
		this.preprocessorSupport = preprocessorSupport;
	}

	@Override
	public String toString() {
		// The added fields are appended straight after the parent's text, with no separator before
		// the first field name.
		return super.toString() + "documentRequestSupport" + documentRequestSupport + "\npreprocessorSupport"
				+ preprocessorSupport;
	}

	@Override
	public boolean equals(Object obj) {
		// The two flags are compared only when the inherited fields match. A flag that is null
		// here matches only a null flag on the other side, and a set flag is compared by value.
		if (super.equals(obj)) {
			ExtendedServerCapabilities o = (ExtendedServerCapabilities) obj;
			if ((documentRequestSupport == null && o.documentRequestSupport != null)
					|| (preprocessorSupport == null && o.preprocessorSupport != null)) {
				return false;
			}
			boolean ret = true;
			if (documentRequestSupport != null) {
				ret = (documentRequestSupport.equals(o.documentRequestSupport));
			}
			if (ret && preprocessorSupport != null) {
				ret = (preprocessorSupport.equals(o.preprocessorSupport));
			}
			return ret;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * super.hashCode() + ((documentRequestSupport == null) ? 0 : documentRequestSupport.hashCode());
		result = prime * super.hashCode() + ((preprocessorSupport == null) ? 0 : preprocessorSupport.hashCode());
		return result;
	}

}
