/*
 * Stand-in for a kind of PL/I AST node.
 */
package com.ibm.systemz.pl1.editor.core.parser.Ast;

import lpg.runtime.IAst;

public interface IItem extends IAst {
}
