/*
 * Stand-in for the EXEC CICS AST: the options of READPREV.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class READPREVOptionsList extends CicsOptionsList<READPREVOptions> {
}
