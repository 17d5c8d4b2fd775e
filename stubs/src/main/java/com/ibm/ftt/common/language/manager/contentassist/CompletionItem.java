/*
 * Stand-in for a proposal of a content-assist engine: the proposed text, its decorated form to
 * insert, the word under the cursor it completes and the kind of element (a type code). The
 * stand-in engines propose nothing, so nothing creates one and the getters give null or 0.
 */
package com.ibm.ftt.common.language.manager.contentassist;

public class CompletionItem {

	public String getProposedString() {
		return null;
	}

	public String getDecoratedProposedString() {
		return null;
	}

	public String getCurrentWord() {
		return null;
	}

	/** The text shown for the proposal: the proposed text itself. */
	public String getDisplayString() {
		return null;
	}

	public int getType() {
		return 0;
	}
}
