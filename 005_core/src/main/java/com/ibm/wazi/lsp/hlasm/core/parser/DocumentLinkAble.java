/*
 * Lets implementers append document links and callable tasks to lists the caller supplies.
 */
package com.ibm.wazi.lsp.hlasm.core.parser;

import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.lsp4j.DocumentLink;

public interface DocumentLinkAble {

  void addLink(List<DocumentLink> nodes);
  void addRequest(List<Callable<?>> requests);
  
}
