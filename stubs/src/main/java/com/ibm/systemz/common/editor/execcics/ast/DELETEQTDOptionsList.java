/*
 * Stand-in for the EXEC CICS AST: the options of DELETEQTD.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class DELETEQTDOptionsList extends CicsOptionsList<DELETEQTDOptions> {
}
