/*
 * Stand-in for the EXEC CICS AST: the options of READQTD.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class READQTDOptionsList extends CicsOptionsList<READQTDOptions> {
}
