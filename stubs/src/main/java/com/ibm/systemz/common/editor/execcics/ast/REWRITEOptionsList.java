/*
 * Stand-in for the EXEC CICS AST: the options of REWRITE.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class REWRITEOptionsList extends CicsOptionsList<REWRITEOptions> {
}
