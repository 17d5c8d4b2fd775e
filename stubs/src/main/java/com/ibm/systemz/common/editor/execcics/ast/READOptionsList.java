/*
 * Stand-in for the EXEC CICS AST: the options of READ.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class READOptionsList extends CicsOptionsList<READOptions> {
}
