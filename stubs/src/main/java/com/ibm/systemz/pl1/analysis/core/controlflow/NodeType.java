/*
 * Stand-in for the kinds of nodes of a PL/I control flow graph. The stand-in analysis makes no
 * nodes, so it names no kinds.
 */
package com.ibm.systemz.pl1.analysis.core.controlflow;

public enum NodeType {
}
