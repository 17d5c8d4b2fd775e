/*
 * Stand-in for an occurrence found by the PL/I reference search: the AST node and token of the
 * occurrence and whether it reads or writes. The stand-in search finds none, so nothing creates
 * one and the getters give null.
 */
package com.ibm.systemz.pl1.editor.core.search;

import lpg.runtime.IAst;
import lpg.runtime.IToken;

public class PL1OccurrenceMatch {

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
