/*
 * Stand-in for the kinds of nodes of a PL/I control flow graph.
 */
package com.ibm.systemz.pl1.analysis.core.controlflow;

public enum NodeType {
	PROGRAM, PROCEDURE, LABEL
}
