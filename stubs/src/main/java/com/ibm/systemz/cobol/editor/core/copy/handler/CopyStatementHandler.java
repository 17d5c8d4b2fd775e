/*
 * Plain stand-in for the handler the COBOL lexer calls for each COPY statement (see
 * BaseIncludeStatementHandler): it lexes nothing and reports success.
 */
package com.ibm.systemz.cobol.editor.core.copy.handler;

import com.ibm.systemz.cobol.editor.core.copy.parser.Ast.CopyStatement;
import com.ibm.systemz.cobol.editor.core.parser.CobolLexerImpl;
import com.ibm.systemz.common.editor.parse.BaseIncludeStatementHandler;

public class CopyStatementHandler extends BaseIncludeStatementHandler<CobolLexerImpl, CopyStatement> {
}
