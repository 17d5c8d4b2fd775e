/*
 * Stand-in for the token kind constants of the PL/I parser; none is used by name.
 */
package com.ibm.systemz.pl1.editor.core.parser;

public interface Pl1Parsersym {
}
