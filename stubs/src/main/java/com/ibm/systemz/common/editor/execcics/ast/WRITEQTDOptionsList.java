/*
 * Stand-in for the EXEC CICS AST: the options of WRITEQTD.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class WRITEQTDOptionsList extends CicsOptionsList<WRITEQTDOptions> {
}
