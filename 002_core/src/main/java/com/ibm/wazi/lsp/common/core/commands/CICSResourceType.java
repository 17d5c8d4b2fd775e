package com.ibm.wazi.lsp.common.core.commands;

/**
 * Language agnostic enum for resource types supported by CICS Inspect commands
 */
public enum CICSResourceType
{
	/**
	 * The strings are the type identifiers sent as the second command argument; for example,
	 * TDQUEUE sends "CICSRemoteTDQueue". The constant names only appear, lower-cased, in the
	 * command title.
	 */
	FILE("CICSLocalFile"),
	PROGRAM("CICSProgram"),
	TSQUEUE("CICSTSQueue"),
	TDQUEUE("CICSRemoteTDQueue"),
	TRANSACTION("CICSLocalTransaction"),
	TCPIPSERVICE("CICSTCPIPService"),
	LIBRARY("CICSLibrary"),
	URIMAP("CICSURIMap"),
	TASK("CICSTask"),
	PIPELINE("CICSPipeline"),
	WEBSERVICE("CICSWebService");
	
	private final String type;

	CICSResourceType(String Type) {
		this.type = Type;
	}

	public String getType() {
		return type;
	}
}
