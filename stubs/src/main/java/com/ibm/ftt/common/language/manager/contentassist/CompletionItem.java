/*
 * Stand-in for a proposal of a content-assist engine: the proposed text, its decorated form to
 * insert, the word under the cursor it completes and the kind of element (a type code).
 */
package com.ibm.ftt.common.language.manager.contentassist;

public class CompletionItem {

	private final String proposedString;
	private final String decoratedProposedString;
	private final String currentWord;
	private final int type;

	public CompletionItem(String proposedString, String decoratedProposedString, String currentWord, int type) {
		this.proposedString = proposedString;
		this.decoratedProposedString = decoratedProposedString;
		this.currentWord = currentWord;
		this.type = type;
	}

	public String getProposedString() {
		return proposedString;
	}

	public String getDecoratedProposedString() {
		return decoratedProposedString;
	}

	public String getCurrentWord() {
		return currentWord;
	}

	/** The text shown for the proposal: the proposed text itself. */
	public String getDisplayString() {
		return proposedString;
	}

	public int getType() {
		return type;
	}
}
