/*
 * Stand-in for the result of a PL/I macro expansion: the expanded source, the exit code and
 * state of the expansion and its listing. The stand-in preprocessor gives no result, so nothing
 * creates one and the getters give null, 0 or false.
 */
package com.ibm.systemz.common.language.expandsource;

public class ExpansionResult {

	public String getExpandedSource() {
		return null;
	}

	public int getExitCode() {
		return 0;
	}

	public boolean isClean() {
		return false;
	}

	public boolean isSuccess() {
		return false;
	}

	public boolean isTimeout() {
		return false;
	}

	public boolean isAbnormalTermination() {
		return false;
	}

	public String getListingContent() {
		return null;
	}
}
