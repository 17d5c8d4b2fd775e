/*
 * Plain stand-in for an interface of the COBOL parser's AST (IProcedureDivision).
 */
package com.ibm.systemz.cobol.editor.core.parser.Ast;

public interface IProcedureDivision extends lpg.runtime.IAst {
}
