/*
 * Stand-in for the EXEC CICS AST: the options of RESETBR.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class RESETBROptionsList extends CicsOptionsList<RESETBROptions> {
}
