/*
 * Stand-in for the EXEC CICS AST: the options of DELETEQTS.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class DELETEQTSOptionsList extends CicsOptionsList<DELETEQTSOptions> {
}
