/*
 * Plain stand-in for the kinds of control flow graph nodes.
 */
package com.ibm.systemz.cobol.analysis.core.controlflow;

public enum NodeType {
	COBOLPROGRAM, SECTION, PARAGRAPH
}
