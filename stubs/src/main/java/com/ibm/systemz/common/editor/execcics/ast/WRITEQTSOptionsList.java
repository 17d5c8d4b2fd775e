/*
 * Stand-in for the EXEC CICS AST: the options of WRITEQTS.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class WRITEQTSOptionsList extends CicsOptionsList<WRITEQTSOptions> {
}
