/*
 * Immutable bundle of what a single preprocessor-aware parse of one document needs: the
 * preprocessor data, the parse controller, the text and its version, the documents handler, a
 * progress monitor, the URI and the message handler. The fields are package-private and final and
 * are read directly by classes in this package; the constructor only assigns them, without checks
 * or copies.
 */
package com.ibm.wazi.lsp.cobol.core.handlers;

import com.ibm.systemz.cobol.editor.core.parser.CobolParseController;
import com.ibm.wazi.lsp.common.core.lsp.PreprocessorInformation;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Holds the state used while parsing a document with preprocessor information
 */
public class PreprocessorParseContext {
  
  final PreprocessorInformation preprocInfo;
  final CobolParseController cpc;
  final String contents;
  final DocumentsHandler dh;
  final Integer version;
  final IProgressMonitor monitor;
  final String uri;
  final ParseMessageHandler pmh;
  
  public PreprocessorParseContext(
      PreprocessorInformation preprocInfo,
      CobolParseController cpc,
      String contents,
      DocumentsHandler dh,
      Integer version,
      IProgressMonitor monitor,
      String uri,
      ParseMessageHandler pmh) {
    this.preprocInfo = preprocInfo;
    this.cpc = cpc;
    this.contents = contents;
    this.dh = dh;
    this.version = version;
    this.monitor = monitor;
    this.uri = uri;
    this.pmh = pmh;
  }
}
