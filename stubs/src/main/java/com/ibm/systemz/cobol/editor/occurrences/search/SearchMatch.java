/*
 * Plain stand-in for one occurrence found by the COBOL search: its node, token and whether the
 * occurrence reads or writes the item.
 */
package com.ibm.systemz.cobol.editor.occurrences.search;

import lpg.runtime.IAst;
import lpg.runtime.IToken;

public class SearchMatch {

	public enum MatchType {
		READ, WRITE, OTHER
	}

	private final IAst ast;
	private final IToken token;
	private final MatchType matchType;

	public SearchMatch(IAst ast, IToken token, MatchType matchType) {
		this.ast = ast;
		this.token = token;
		this.matchType = matchType;
	}

	public IAst getAst() {
		return ast;
	}

	public IToken getToken() {
		return token;
	}

	public MatchType getMatchType() {
		return matchType;
	}
}
