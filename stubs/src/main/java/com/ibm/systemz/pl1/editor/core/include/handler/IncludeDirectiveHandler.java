/*
 * Plain stand-in for the handler that lexes the files named by PL/I include directives; as its
 * base, it lexes nothing.
 */
package com.ibm.systemz.pl1.editor.core.include.handler;

import com.ibm.systemz.common.editor.parse.BaseIncludeStatementHandler;
import com.ibm.systemz.pl1.editor.core.include.parser.Ast.IIncludeDirective;
import com.ibm.systemz.pl1.editor.core.parser.Pl1LexerImpl;

public class IncludeDirectiveHandler extends BaseIncludeStatementHandler<Pl1LexerImpl, IIncludeDirective> {

	public IncludeDirectiveHandler() {
	}
}
