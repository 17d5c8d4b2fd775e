/*
 * Stand-in for the result of a PL/I macro expansion: the expanded source, the exit code and
 * state of the expansion and its listing.
 */
package com.ibm.systemz.common.language.expandsource;

public class ExpansionResult {

	private final String expandedSource;
	private final int exitCode;
	private final boolean clean;
	private final boolean success;
	private final boolean timeout;
	private final boolean abnormalTermination;
	private final String listingContent;

	public ExpansionResult(String expandedSource, int exitCode, boolean clean, boolean success, boolean timeout,
			boolean abnormalTermination, String listingContent) {
		this.expandedSource = expandedSource;
		this.exitCode = exitCode;
		this.clean = clean;
		this.success = success;
		this.timeout = timeout;
		this.abnormalTermination = abnormalTermination;
		this.listingContent = listingContent;
	}

	public String getExpandedSource() {
		return expandedSource;
	}

	public int getExitCode() {
		return exitCode;
	}

	public boolean isClean() {
		return clean;
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean isTimeout() {
		return timeout;
	}

	public boolean isAbnormalTermination() {
		return abnormalTermination;
	}

	public String getListingContent() {
		return listingContent;
	}
}
