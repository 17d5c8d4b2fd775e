package com.ibm.wazi.lsp.common.core.lsp;

import com.ibm.wazi.lsp.common.protocol.DocumentEncodingParams;
import com.ibm.wazi.lsp.common.protocol.DocumentEncodingResponse;
import com.ibm.wazi.lsp.common.protocol.IncludeCountParams;
import com.ibm.wazi.lsp.common.protocol.RequestDocumentParams;
import com.ibm.wazi.lsp.common.protocol.RequestDocumentResponse;
import com.ibm.wazi.lsp.common.protocol.SetPreprocessorInformationParams;
import com.ibm.wazi.lsp.common.telemetry.TelemetryEvent;

import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.ProgressParams;
import org.eclipse.lsp4j.PublishDiagnosticsParams;
import org.eclipse.lsp4j.WorkDoneProgressCreateParams;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;
import org.eclipse.lsp4j.jsonrpc.services.JsonDelegate;
import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import org.eclipse.lsp4j.services.TextDocumentService;
import org.eclipse.lsp4j.services.WorkspaceService;

/**
 * The language server lifecycle and the extensions shared by the z/OS language servers. It does
 * not extend lsp4j's LanguageServer: each language interface declares its own
 * {@code initialize} with its own parameter type, and lsp4j rejects two RPC methods of one name.
 * The methods without an RPC annotation are the servers' own calls towards the client.
 */
public interface ExtendedLanguageServer {

	@JsonRequest
	CompletableFuture<Object> shutdown();

	@JsonNotification
	void exit();

	@JsonDelegate
	TextDocumentService getTextDocumentService();

	@JsonDelegate
	WorkspaceService getWorkspaceService();

	/**
	 * Sent by the client with the preprocessor output location of a project.
	 */
	@JsonNotification("preprocessor/information")
	void setPreprocessorInformation(SetPreprocessorInformationParams params);

	/**
	 * Asks the client for a document (document/request) and waits for it while the checker lets
	 * it.
	 */
	RequestDocumentResponse requestDocument(RequestDocumentParams params, CancelChecker code);

	/**
	 * Asks the client for a document without a checker. A server that does not override this
	 * throws UnsupportedOperationException.
	 */
	default RequestDocumentResponse requestDocument(RequestDocumentParams params) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Asks the client for the code page of a document (document/codepage). A server that does
	 * not override this throws UnsupportedOperationException.
	 */
	default DocumentEncodingResponse requestDocumentCodepage(DocumentEncodingParams params, CancelChecker code) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Asks the client for the encoding of a document (document/encoding). A server that does not
	 * override this throws UnsupportedOperationException.
	 */
	default DocumentEncodingResponse requestDocumentEncoding(DocumentEncodingParams params, CancelChecker code) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Sends a telemetry event to the client. A server that does not override this throws
	 * UnsupportedOperationException.
	 */
	default void telemetryEvent(TelemetryEvent event) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Sends the include count of a document to the client (includes/count). A server that does
	 * not override this throws UnsupportedOperationException.
	 */
	default void includeCountEvent(IncludeCountParams event) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Sends diagnostics to the client. A server that does not override this throws
	 * UnsupportedOperationException.
	 */
	default void publishDiagnostics(PublishDiagnosticsParams diagnostics) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Asks the client to create a work done progress. A server that does not override this
	 * throws UnsupportedOperationException.
	 */
	default CompletableFuture<Void> createProgress(WorkDoneProgressCreateParams params) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Reports progress to the client. A server that does not override this throws
	 * UnsupportedOperationException.
	 */
	default void notifyProgress(ProgressParams params) {
		throw new UnsupportedOperationException();
	}
}
