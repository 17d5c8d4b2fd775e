/*
 * Stand-in for the AST node of an include directive (%INCLUDE and its kin) with the names it
 * includes; the stand-in lexer makes none.
 */
package com.ibm.systemz.pl1.editor.core.include.parser.Ast;

import lpg.runtime.IAst;

public interface IIncludeDirective extends IAst {
}
