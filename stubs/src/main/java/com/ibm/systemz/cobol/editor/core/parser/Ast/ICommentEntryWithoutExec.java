/*
 * Plain stand-in for an interface of the COBOL parser's AST (ICommentEntryWithoutExec).
 */
package com.ibm.systemz.cobol.editor.core.parser.Ast;

public interface ICommentEntryWithoutExec extends lpg.runtime.IAst {
}
