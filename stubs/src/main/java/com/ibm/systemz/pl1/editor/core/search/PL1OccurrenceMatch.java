/*
 * Stand-in for an occurrence found by the PL/I reference search: the AST node and token of the
 * occurrence and whether it reads or writes.
 */
package com.ibm.systemz.pl1.editor.core.search;

import lpg.runtime.IAst;
import lpg.runtime.IToken;

public class PL1OccurrenceMatch {

	public enum MatchType {
		READ, WRITE
	}

	private final IAst ast;
	private final IToken token;
	private final MatchType matchType;

	public PL1OccurrenceMatch(IAst ast, IToken token, MatchType matchType) {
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
