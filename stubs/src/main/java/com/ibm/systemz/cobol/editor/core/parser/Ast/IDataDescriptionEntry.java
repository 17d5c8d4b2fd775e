/*
 * Plain stand-in for an interface of the COBOL parser's AST (IDataDescriptionEntry).
 */
package com.ibm.systemz.cobol.editor.core.parser.Ast;

public interface IDataDescriptionEntry extends lpg.runtime.IAst {
}
