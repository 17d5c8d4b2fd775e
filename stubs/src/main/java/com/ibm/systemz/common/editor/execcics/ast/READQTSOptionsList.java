/*
 * Stand-in for the EXEC CICS AST: the options of READQTS.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class READQTSOptionsList extends CicsOptionsList<READQTSOptions> {
}
