/*
 * Stand-in for the EXEC CICS AST: the options of ENDBR.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class ENDBROptionsList extends CicsOptionsList<ENDBROptions> {
}
