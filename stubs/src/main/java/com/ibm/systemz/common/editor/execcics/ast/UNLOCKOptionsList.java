/*
 * Stand-in for the EXEC CICS AST: the options of UNLOCK.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public class UNLOCKOptionsList extends CicsOptionsList<UNLOCKOptions> {
}
