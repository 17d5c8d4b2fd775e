/*
 * Holds, for one file name, which embedded languages were detected: CICS, SQL, DLI and MQ. Each
 * flag starts false and the name starts empty, so an unset field reads as not detected rather than
 * null unless a setter stores null.
 */
package com.ibm.wazi.lsp.common.core.lsp;

public class DetectEmbeddedLanguagesResponse {
	private String fileName = "";
	private Boolean isCICS = false;
	private Boolean isSQL = false;
	private Boolean isDLI = false;
	private Boolean isMQ = false;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Boolean getIsCICS() {
		return isCICS;
	}

	public void setIsCICS(Boolean isCICS) {
		this.isCICS = isCICS;
	}

	public Boolean getIsSQL() {
		return isSQL;
	}

	public void setIsSQL(Boolean isSQL) {
		this.isSQL = isSQL;
	}

	public Boolean getIsDLI() {
		return isDLI;
	}

	public void setIsDLI(Boolean isDLI) {
		this.isDLI = isDLI;
	}

	public Boolean getIsMQ() {
		return isMQ;
	}

	public void setIsMQ(Boolean isMQ) {
		this.isMQ = isMQ;
	}
}
