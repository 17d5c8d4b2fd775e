/*
 * Plain stand-in for the COBOL parse controller. A parse makes the lexer's stream of the text (no
 * tokens, no copybooks) and gives an empty tree: getCurrentAst() stays null and no message is
 * reported, so the handlers return their own empty results.
 */
package com.ibm.systemz.cobol.editor.core.parser;

import com.ibm.systemz.common.editor.parse.MessageHandler;
import com.ibm.systemz.common.editor.parse.SectionedParseController;
import com.ibm.systemz.common.editor.parse.SectionedPrsStream;

import java.util.Map;
import java.util.SortedMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IRegion;

/**
 * Each parse makes a fresh lexer and stream with tab value 1 and no include handler; the
 * preprocessor map, handler, project and the resolve, codepage, refresh and marker settings are
 * ignored.
 */
public class CobolParseController implements SectionedParseController<Object> {

	private CobolLexerImpl lexer;
	private String path;
	private boolean copybook;
	private String propertyGroupCompilerOptions;
	private Object currentAst;
	private SectionedPrsStream<?> lastGoodLexResults;

	protected CobolLexerImpl createNewLexer() {
		return new CobolLexerImpl();
	}

	public void initialize(String path, MessageHandler handler) {
		this.path = path;
	}

	public void initialize(IPath path, IProject project, MessageHandler handler) {
		this.path = path == null ? null : path.toString();
	}

	public Object parse(String contents, IProgressMonitor monitor) {
		lexer = createNewLexer();
		lastGoodLexResults = new CobolPrsStream(lexer.getSectionedLpgLexStream(contents.toCharArray(), path, 1, null));
		currentAst = null;
		return currentAst;
	}

	public Object parse(String contents, IProgressMonitor monitor, SortedMap<IRegion, String> preprocessorStatements) {
		return parse(contents, monitor);
	}

	public CobolLexerImpl getLexer() {
		return lexer;
	}

	public Object getCurrentAst() {
		return currentAst;
	}

	public Object getAst() {
		return currentAst;
	}

	public SectionedPrsStream<?> getLastGoodLexResults() {
		return lastGoodLexResults;
	}

	public void setCopybook(boolean copybook) {
		this.copybook = copybook;
	}

	public boolean isCopybook() {
		return copybook;
	}

	public void setResolve(boolean resolve) {
	}

	public void setSourceCodepage(String codepage, Object context) {
	}

	public void setPropertyGroupCompilerOptions(String options) {
		this.propertyGroupCompilerOptions = options;
	}

	public String getPropertyGroupCompilerOptions() {
		return propertyGroupCompilerOptions;
	}

	public void setRefreshFullParse(boolean refreshFullParse) {
	}

	public void setPreparseMarkerReplaceMap(Map<Integer, String> map) {
	}
}
