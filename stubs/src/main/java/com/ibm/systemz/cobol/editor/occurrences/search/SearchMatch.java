/*
 * Plain stand-in for one occurrence found by the COBOL search: its node, token and whether the
 * occurrence reads or writes the item. The stand-in search finds none, so nothing creates one and
 * the getters give null.
 */
package com.ibm.systemz.cobol.editor.occurrences.search;

import lpg.runtime.IAst;
import lpg.runtime.IToken;

public class SearchMatch {

	public enum MatchType {
		READ, WRITE
	}

	public IAst getAst() {
		return null;
	}

	public IToken getToken() {
		return null;
	}

	public MatchType getMatchType() {
		return null;
	}
}
