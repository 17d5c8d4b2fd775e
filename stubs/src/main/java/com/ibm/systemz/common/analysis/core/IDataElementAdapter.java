/*
 * Stand-in for the data element of a program's symbol table (a COBOL or PL/I data item), as the
 * symbol table command serializes it.
 */
package com.ibm.systemz.common.analysis.core;

import lpg.runtime.IAst;

public interface IDataElementAdapter {

	int getDataLength();

	int getDataOffset();

	String getName();

	String getQualifiedName();

	String getTopLevelName();

	String getDeclaration();

	String getFullDeclaration();

	String getSymbolTypeString();

	String getInitialValue();

	String getStreamName();

	IAst getRawDecl();

	int getStartOffset();

	int getLevel();

	int getLineNumber();

	int getReferenceCount();

	int getSymbolType();

	boolean isImplicit();

	boolean isUnnamed();

	boolean isLabel();
}
