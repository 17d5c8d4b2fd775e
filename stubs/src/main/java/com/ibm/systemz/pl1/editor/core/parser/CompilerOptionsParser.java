/*
 * Stand-in for the parser of PL/I compiler options; only the right margin of MARGINS is read.
 */
package com.ibm.systemz.pl1.editor.core.parser;

public interface CompilerOptionsParser {

	int getMarginsRight();
}
