// Working replacement (stubs): the options of a source classification scan, as
// com.ibm.teamz.classify.ClassifyFileContent reads them. Only the members its callers use.
package com.ibm.dmh.scan.classify;

public class ScanProperties {

	private String languageHint;

	public void setNoPLX(boolean noPLX) {
	}

	/** The language the scanned files are written in, e.g. "ASM". */
	public void setLanguageHint(String languageHint) {
		this.languageHint = languageHint;
	}

	public String getLanguageHint() {
		return languageHint;
	}
}
