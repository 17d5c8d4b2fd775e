/*
 * Stand-in for a node of the PL/I block structure (a statement or a block).
 */
package com.ibm.systemz.pl1.editor.core.parser.Ast;

import lpg.runtime.IAst;

public interface IStructureNode extends IAst {
}
