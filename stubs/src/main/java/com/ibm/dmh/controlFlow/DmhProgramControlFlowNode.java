/*
 * Stand-in for a node of a program's control flow graph (a paragraph, section or exit of the
 * program), as the control flow handler reads it.
 */
package com.ibm.dmh.controlFlow;

public interface DmhProgramControlFlowNode {

	String getLabel();

	int getFileLineNo();

	boolean isExitNode();
}
