/*
 * Stand-in for the EXEC CICS AST: the options of STARTBR.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class STARTBROptionsList extends CicsOptionsList<STARTBROptions> {
}
