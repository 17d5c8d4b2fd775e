/*
 * Stand-in for the EXEC CICS AST: visitor of the CICS verbs. Each visit reports the node to
 * unimplementedVisitor and returns true unless a subclass overrides it.
 */
package com.ibm.systemz.common.editor.execcics.ast;

/**
 * The string passed names the method and its parameter type, so a subclass's unimplementedVisitor
 * can tell which verb lacks an override.
 */
public abstract class AbstractVisitor {

	public abstract void unimplementedVisitor(String s);

	public boolean visit(cicsLINKVerb1 n) {
		unimplementedVisitor("visit(cicsLINKVerb1)");
		return true;
	}

	public boolean visit(cicsREWRITEVerb n) {
		unimplementedVisitor("visit(cicsREWRITEVerb)");
		return true;
	}

	public boolean visit(cicsDELETEVerb4 n) {
		unimplementedVisitor("visit(cicsDELETEVerb4)");
		return true;
	}

	public boolean visit(cicsUNLOCKVerb n) {
		unimplementedVisitor("visit(cicsUNLOCKVerb)");
		return true;
	}

	public boolean visit(cicsREADVerb n) {
		unimplementedVisitor("visit(cicsREADVerb)");
		return true;
	}

	public boolean visit(cicsWRITEVerb0 n) {
		unimplementedVisitor("visit(cicsWRITEVerb0)");
		return true;
	}

	public boolean visit(cicsSTARTBRVerb n) {
		unimplementedVisitor("visit(cicsSTARTBRVerb)");
		return true;
	}

	public boolean visit(cicsREADNEXTVerb n) {
		unimplementedVisitor("visit(cicsREADNEXTVerb)");
		return true;
	}

	public boolean visit(cicsREADPREVVerb n) {
		unimplementedVisitor("visit(cicsREADPREVVerb)");
		return true;
	}

	public boolean visit(cicsRESETBRVerb n) {
		unimplementedVisitor("visit(cicsRESETBRVerb)");
		return true;
	}

	public boolean visit(cicsENDBRVerb n) {
		unimplementedVisitor("visit(cicsENDBRVerb)");
		return true;
	}

	public boolean visit(cicsREADQVerb1 n) {
		unimplementedVisitor("visit(cicsREADQVerb1)");
		return true;
	}

	public boolean visit(cicsWRITEQVerb1 n) {
		unimplementedVisitor("visit(cicsWRITEQVerb1)");
		return true;
	}

	public boolean visit(cicsDELETEQVerb1 n) {
		unimplementedVisitor("visit(cicsDELETEQVerb1)");
		return true;
	}

	public boolean visit(cicsREADQVerb0 n) {
		unimplementedVisitor("visit(cicsREADQVerb0)");
		return true;
	}

	public boolean visit(cicsWRITEQVerb0 n) {
		unimplementedVisitor("visit(cicsWRITEQVerb0)");
		return true;
	}

	public boolean visit(cicsDELETEQVerb0 n) {
		unimplementedVisitor("visit(cicsDELETEQVerb0)");
		return true;
	}
}
