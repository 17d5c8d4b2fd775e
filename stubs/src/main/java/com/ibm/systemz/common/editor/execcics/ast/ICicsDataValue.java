/*
 * Stand-in for the EXEC CICS AST: the value of a CICS option (a literal or a data name), read
 * through toString().
 */
package com.ibm.systemz.common.editor.execcics.ast;

public interface ICicsDataValue {
}
