/*
 * Plain stand-in for a statement of a program model.
 */
package com.ibm.dmh.programModel.statement;

import com.ibm.dmh.programModel.DmhSourceFile;

public interface DmhStatement {

	int getStmtTypeId();

	int getFileLineNo();

	boolean getIsConditional();

	DmhSourceFile getSourceFile();
}
