/*
 * Stand-in for the EXEC CICS AST: the options of READNEXT.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class READNEXTOptionsList extends CicsOptionsList<READNEXTOptions> {
}
