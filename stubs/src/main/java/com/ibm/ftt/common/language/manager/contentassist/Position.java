/*
 * Stand-in for a content-assist position (a one-based line and column); the stand-in engines read
 * none of it.
 */
package com.ibm.ftt.common.language.manager.contentassist;

public class Position {

	public Position(int line, int column) {
	}
}
