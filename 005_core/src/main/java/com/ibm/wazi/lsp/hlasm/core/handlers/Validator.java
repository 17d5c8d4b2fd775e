package com.ibm.wazi.lsp.hlasm.core.handlers;

import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;
import com.ibm.wazi.lsp.common.core.feature.FutureTaskExecutor;
import com.ibm.wazi.lsp.common.protocol.IncludeCountParams;
import com.ibm.wazi.lsp.common.telemetry.ServerLanguage;
import com.ibm.wazi.lsp.common.telemetry.ServerMethod;
import com.ibm.wazi.lsp.common.telemetry.TelemetryEvent;
import com.ibm.wazi.lsp.common.telemetry.TelemetryMeasurement;
import com.ibm.wazi.lsp.hlasm.core.HLASMLanguageServer;
import com.ibm.wazi.lsp.hlasm.core.lsp.HLASMSettings;
import com.ibm.wazi.lsp.hlasm.core.lsp.LocalMacroResolver;
import com.ibm.wazi.lsp.hlasm.core.lsp.RemoteMacroResolver;
import com.ibm.wazi.lsp.hlasm.core.lsp.RequestDocumentCache;
import com.ibm.wazi.lsp.hlasm.core.parser.AST;
import com.ibm.wazi.lsp.hlasm.core.parser.ASTNode;
import com.ibm.wazi.lsp.hlasm.core.parser.ASTOperand;
import com.ibm.wazi.lsp.hlasm.core.parser.ASTOperation;
import com.ibm.wazi.lsp.hlasm.core.parser.DiagnosticFactory;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.ProgressParams;
import org.eclipse.lsp4j.TextDocumentItem;
import org.eclipse.lsp4j.WorkDoneProgressBegin;
import org.eclipse.lsp4j.WorkDoneProgressCreateParams;
import org.eclipse.lsp4j.WorkDoneProgressEnd;
import org.eclipse.lsp4j.WorkDoneProgressReport;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

/**
 * Shared validator for a document and, through processCopySymbols, for each copybook it includes,
 * which is validated recursively under the same parent URI.
 */
public class Validator {
	/**
	 * Created on the first getInstance call.
	 */
	protected static Validator theInstance = null;
	/**
	 * Refreshed from the settings at the start of every validate call.
	 */
	private boolean publishDiagnostics = true;
	/**
	 * Keyed by document URI; handleDiagnostics replaces the entry on each publish.
	 */
	private final Map<String, ParseMessageHandler> pmhMap = new HashMap<String, ParseMessageHandler>();
	/**
	 * URIs of the copybooks currently being validated in the running copy chain.
	 */
	private final Set<String> copyChain = new HashSet<>();

	protected Validator() {
		// empty constructor
	}

	public static Validator getInstance() {
		if (theInstance == null) {
			theInstance = new Validator();
		}
		return theInstance;
	}

	public Map<String, ParseMessageHandler> getPmhMap() {
		return pmhMap;
	}

	/**
	 * Primary method for validating source code input. Performs all actions
	 * necessary for parsing the document for AST generation and storage. After the
	 * AST has been set, the method determines which diagnostics need to be sent to
	 * the frontend and sends them there.
	 * 
	 * @param contents   - Contents of the document to parse
	 * @param docUri     - the URI from which the current document is parsed from
	 * @param parentUri  - URI of the document that started the validation
	 * @param docVersion - version of the document being validated
	 */

	public synchronized void validate(String contents, String docUri, String parentUri, int docVersion) {
		// Only the top-level document, where parentUri equals docUri, restarts progress and may
		// submit a remote scan. parentUri must not be null.
		if (parentUri.equals(docUri))
			initializeParentValidate(docUri, docVersion);

		ASTCache.invalidate(docUri);
		setPublishDiagnostics(HLASMSettings.isPublishDiagnosticsEnabled());
		// Clears the diagnostics previously shown for this document before it is re-validated.
		HLASMLanguageServer.getInstance().publishClearedDiagnostics(docUri);

		DocumentsHandler dh = DocumentsHandler.getDocumentsHandler();
		IProgressMonitor monitor = new NullProgressMonitor();
		// Stays true only while the document still has docVersion. It is used to give up when the
		// user edits during validation.
		BooleanSupplier supplier = dh.sameVersion(docUri, docVersion);

		RequestDocumentCache rdc = RequestDocumentCache.getInstance();

		AST ast = FutureTaskExecutor.supply(() -> ASTCache.get(docUri), monitor, supplier);

		// If the document changed while it was being parsed, requested documents are cleared,
		// progress ends and nothing is published.
		if (checkVersionChange(rdc, supplier)) {
			return;
		}
		// Without an AST, no diagnostics are published for this document.
		if(ast == null) {
			if (parentUri.equals(docUri)) {
				endProgress();
			}
			return;	
		}
		List<Callable<?>> requests = new ArrayList<>();

		if (HLASMSettings.isIDz()) {
			// queue copybook requests, and macro requests for the parent document
			requestCopybooks(ast, docUri, parentUri, requests);
			if (parentUri.equals(docUri)) {
				requestMacros(ast, requests);
			}
			sendRequests(requests, docUri, false);
		} else {
			requestCopybooks(ast, docUri, parentUri, requests);
			if (parentUri.equals(docUri)) {
				requestMacros(ast, requests);
			}
			// Both branches queue the same requests. Telemetry is posted only outside IDz and only
			// while the document is at version 1.
			sendRequests(requests, docUri, dh.getVersion(docUri) == 1);
		}

		// adds symbols to the symbol table from each of the copybooks
		processCopySymbols(ast, rdc, docUri, parentUri);

		// process remote and local macro definitions
		processMacros(parentUri, docUri, ast);

		// Checked again because fetching and validating the copybooks can take long enough for the
		// document to change.
		if (checkVersionChange(rdc, supplier)) {
			return;
		}

		// Added before handleDiagnostics so these diagnostics are published with the rest.
		addInvalidNumberOfOperandsDiagnostic(ast);
		handleDiagnostics(ast, docUri, contents);

		// Copybook validations run inside the parent's call, so progress ends once, after all
		// copybooks are done.
		if (parentUri.equals(docUri)) {
			endProgress();
		}
	}

	/**
	 * Send requests for a copybook or macro, post the include count and, if requested, a telemetry event.
	 *
	 * @param requests       - holds the list of requests that are being send.
	 * @param uri            - URI of the document or of the request parent (if there is one, otherwise own uri will be set to this)
	 * @param postTelemetry  - if true, post telemetry event
	 */
	private void sendRequests(List<Callable<?>> requests, String uri, boolean postTelemetry) {
		// With no requests, neither the include count nor telemetry is posted.
		if (!requests.isEmpty()) {
			if (postTelemetry) {
				HLASMLanguageServer.getInstance().telemetryEvent(new TelemetryEvent(ServerMethod.INCLUDES_COUNT,
					ServerLanguage.HLASM, new TelemetryMeasurement("number", requests.size())));
			}
			HLASMLanguageServer.getInstance().includeCountEvent(new IncludeCountParams(uri, requests.size()));
			RequestDocumentCache rdc = RequestDocumentCache.getInstance();
			// The batch is always closed in finally, even when the wait is interrupted.
			rdc.beginBatch();
			try {
				// send requests and wait for them to finish before continuing 
				HLASMLanguageServer.VIRTUAL_THREAD_EXECUTOR.invokeAll((List<Callable<Object>>) (List<?>) requests);
			} catch (InterruptedException e) {
				// After an interrupt the flag is restored and validate carries on with whatever
				// documents arrived.
				endProgress();
				LanguageServerPlugin.logException(e.getMessage(),e);
				Thread.currentThread().interrupt();
			}
			finally {
				rdc.endBatch();
			}
		}
	}

	/**
	 * Set up the required "preparation work" for parsing source HLASM code.
	 * 
	 * @param docUri     - Document URI from which the current document is constructed
	 *                     from
	 * @param docVersion - version of the document
	 */
	private synchronized void initializeParentValidate(String docUri, int docVersion) {
		// Any earlier progress is ended before a new one begins.
		endProgress();
		initializeProgress(docUri, docVersion);
		// A remote scan is submitted when remote maclibs are configured but no remote macros are
		// known yet, or when IDz remote maclibs exist for this document and nothing has been
		// requested for it.
		if ((HLASMSettings.remoteMaclibsExist() && RemoteMacroResolver.getRemoteMacroMap().isEmpty())
			|| (HLASMSettings.idzRemoteMaclibsExist(docUri) && RemoteMacroResolver.getRequestedDocumentsMap().get(docUri) == null))
			RemoteMacroResolver.submitScanRequest(docUri);
	}

	/**
	 * Sends signal to update diagnostics associated with current document
	 * 
	 * @param ast      - AST holding the diagnostics
	 * @param uri      - document URI
	 * @param contents - document contents stored in the request cache
	 */
	public void handleDiagnostics(AST ast, String uri, String contents) {
		// When publishing is off, neither the handler map nor the request cache is updated.
		if (!isPublishDiagnostics()) {
			return;
		}

		ParseMessageHandler pmh = new ParseMessageHandler(uri);
		pmhMap.put(uri, pmh);
		pmh.setDiagnosticList(ast.getDiagnostics());

		pmh.publishDiagnostics();
		// The cached contents are updated only after the diagnostics are published.
		RequestDocumentCache.getInstance().updateDocument(uri, contents);
	}

	/**
	 * Adds a request for each copybook of the given ast that is neither cached nor
	 * already requested.
	 *
	 * @param ast       - the given AST object derived from the document from which the copy operation originates
	 * @param uri       - document uri
	 * @param parentUri - URI of the document that started the validation
	 * @param requests  - list the requests are added to
	 */
	private void requestCopybooks(AST ast, String uri, String parentUri, List<Callable<?>> requests) {
		RequestDocumentCache rdc = RequestDocumentCache.getInstance();
		ast.getCopySet().forEach(copybook -> {
			String name = copybook.text();
			// Under IDz the key includes the including document's URI, so the same copybook name
			// is cached separately per document. processCopySymbols must build the same key.
			String key = HLASMSettings.isIDz() ? name + uri : name;
			if (rdc.get(key) != null || rdc.getRequestedDocuments().contains(key))
				return;

			// Marked as requested before it is queued, so duplicate copy operands and concurrent
			// callers produce only one request.
			rdc.getRequestedDocuments().add(key);
			requests.add(() -> RequestDocumentCache.getInstance().getDocument(name, parentUri, uri));
		});
	}

	/**
	 * Gathers a list of the requests for ASTOperation management in order to share group of requests
	 * into one batch.
	 * 
	 * Avoids redundant macro processing. Example:
	 * macro Simple currently exists in source code.
	 * User has put another instance: operation Simple -> macro Simple.
	 * ASTOperation updates its macroParent.
	 * 
	 * @param ast				holds the macros
	 * @param requests			holds the list of requests that are being send.
	 */
	private Boolean requestMacros(AST ast, List<Callable<?>> requests) {
		ASTNode node = ast.getRoot();
		if (node == null)
			return false;

		// push and poll both work at the head, so the traversal is depth-first.
		final Deque<ASTNode> deque = new ArrayDeque<>();
		deque.push(node);
		while (!deque.isEmpty()) {
			ASTNode curr = deque.poll();
			for (ASTNode child : curr.getChildren())
				deque.push(child);

			if (curr instanceof ASTOperation operation) {
				// An operation naming a macro defined in this AST takes that macro's parent and
				// requests nothing.
				if (ast.getMacro(operation.getOperation()) != null) {
					operation.setMacroParent(ast.getMacro(operation.getOperation()).getMacroParent());
					continue;
				}
				operation.addRequest(requests);
			}
		}

		// Returns false only when the AST has no root.
		return true;
	}

	/**
	 * Iterates over each unique copybook/operand in ast.copySet and processes their contents.
	 * 
	 * Each fetched copybook is validated, and the symbols of its AST are added to the given ast.
	 * Copybooks that were not fetched get a failed fetch diagnostic.
	 *
	 * @param ast       - the given AST object derived from the document from which the copy operation originates
	 * @param rdc       - cache storing request contents
	 * @param uri       - document URI
	 * @param parentUri - URI of the document that started the validation
	 */
	private boolean processCopySymbols(AST ast, RequestDocumentCache rdc, String uri, String parentUri) {

		// Map to track unique entries based on Symbol Name
		Map<String, ASTOperand> uniqueCopyMap = new HashMap<>();
		ast.getCopySet().forEach(copybook -> {
			// The first operand with a given name is kept; its range is used for the failed-fetch
			// warning.
			if (!uniqueCopyMap.containsKey(copybook.text())) {
				uniqueCopyMap.put(copybook.text(), copybook);
			}
		});

		// Copybooks are processed in HashMap order.
		uniqueCopyMap.values().forEach(copybook -> {
			String name = HLASMSettings.isIDz() ? copybook.text() + uri : copybook.text();

			notifyProgress(50, "Parsing copy member: " + copybook.text());
			// A copybook that is not in the cache gets a warning on its copy operand, and
			// processing moves on to the next copybook.
			if (rdc.get(name) == null) {
				getInstance().addFailedFetchDiagnostic(copybook, ast);
				return; // try the next copybook
			}

			TextDocumentItem tdi = rdc.get(name);

			Document contents = new Document(tdi.getText());
			String copyUri = tdi.getUri();
			// A copybook already being validated higher in this chain is not validated again.
			if (!copyChain.add(copyUri)) {
				return;
			}
			DocumentsHandler.getDocumentsHandler().openOrChange(copyUri, contents, 0);
			DocumentsHandler.getDocumentsHandler().setDocument(copyUri, contents);

			// A recursive call on the same thread. validate is synchronized, and intrinsic locks
			// are reentrant, so this does not block. Nested copybooks are handled the same way.
			try {
				Validator.getInstance().validate(tdi.getText(), copyUri, parentUri, DocumentsHandler.getDocumentsHandler().getVersion(copyUri));
			} finally {
				copyChain.remove(copyUri);
			}

			AST copyAST = ASTCache.get(copyUri);
			if (copyAST != null) {
				// The copybook's symbols are merged into the including AST only after the copybook
				// has been validated.
				copyAST.getCtx().getSymbolTable().values().forEach(ast::addSymbol);
			}
		});

		return true;
	}
	
	/**
	 * A helper method that adds a FAILED_FETCH_COPY_WARNING diagnostic to the AST
	 * if it is not already present.
	 * 
	 * @param operand
	 * 		the ASTOperand that the diagnostic is to be created from
	 * @param ast
	 * 		the ast for the HLASM module that the ASTOperation originates from
	 */
	private void addFailedFetchDiagnostic(ASTOperand operand, AST ast) {
		if (!isPublishDiagnostics()) {
			return;
		}

		Diagnostic diagnostic = DiagnosticFactory.of(DiagnosticFactory.HLASMDiagnostic.FAILED_FETCH_COPY_WARNING, operand.getRange());
		// Checked against existing diagnostics so that repeated validation does not add the same
		// warning twice.
		if (diagnostic != null && !ast.getDiagnostics().contains(diagnostic)) {
			ast.addDiagnostic(diagnostic);
		}
	}

	/**
	 * Observes the expected number of operands for each ASTOperation, and adds an
	 * INVALID_OPERAND_COUNT diagnostic when necessary.
	 * @param ast
	 * 		the ast for the HLASM module that the ASTOperation originates from and
	 * 		that the diagnostic will be sent to
	 */
	private void addInvalidNumberOfOperandsDiagnostic(AST ast) {

		// for each operation, add a diagnostic when required operands are missing or there are too many
		for (ASTOperation operation : ast.getCtx().getOperations()) {

			int actual = operation.getOperandCount();
			int[] expected = operation.getExpectedOperandCount();
			// expected[0] is the maximum operand count and expected[1] the optional count, so the
			// required count is their difference. A negative maximum skips the upper-bound check.
			int expectedOperands = expected[0];
			int optionalOperands = expected[1];

			String message = null;
			// Too few operands is reported only when there are none. With {2,1}, 0 operands
			// reports "found 0", 1 operand reports nothing, and 3 operands reports "at most 2".
			if ((expectedOperands - optionalOperands > 0) && actual == 0) {
				message = "Expected operands but found 0";
			} else if (actual > expectedOperands && expectedOperands >= 0) {
				if (expectedOperands == 0) {
					message = "Expected 0 operands but found " + actual;
				} else
					message = "Expected at most " + expectedOperands + " operands but found " + actual;
			}

			if (message != null) {
				Diagnostic diagnostic = DiagnosticFactory.of(DiagnosticFactory.HLASMDiagnostic.INVALID_OPERAND_COUNT, operation.getRange(), message);
				if (!ast.getDiagnostics().contains(diagnostic))
					ast.addDiagnostic(diagnostic);
			}
		}
	}

	/**
	 * To obtain or insert into pmhMap with URI (can be filename)
	 *
	 * @param uri
	 * @return ParseMessageHandler Object
	 */
	public ParseMessageHandler getDiagnosticHandler(String uri) {
		// Creates a handler on first use for a URI, so this never returns null.
		pmhMap.computeIfAbsent(uri, key -> new ParseMessageHandler(uri));
		return pmhMap.get(uri);
	}
	
	/**
	 * To determine whether the diagnostics should be published on that module
	 *
	 * @return True if the diagnostics should be published
	 */
	public boolean isPublishDiagnostics() {
		return publishDiagnostics;
	}

	/**
	 * To set whether the diagnostics should be published on that module
	 *
	 * @param publishDiagnostics - A boolean to indicate if the diagnostics should
	 *                         be published or not.
	 */
	public void setPublishDiagnostics(boolean publishDiagnostics) {
		this.publishDiagnostics = publishDiagnostics;
	}

	/**
	 * Creates the parse progress and begins it at 0%.
	 *
	 * @param uri
	 * 		URI of the document being parsed
	 * @param docVersion
	 * 		version of the document being parsed
	 */
	public static void initializeProgress(String uri, int docVersion) {
		// No progress is shown under IDz. Create, begin, report and end must all use the same
		// token string.
		if (HLASMSettings.isIDz()) return;
		
		DocumentsHandler dh = DocumentsHandler.getDocumentsHandler();
		IProgressMonitor monitor = new NullProgressMonitor();
		BooleanSupplier supplier = dh.sameVersion(uri, docVersion);
		// Create the progress notification
		WorkDoneProgressCreateParams params = new WorkDoneProgressCreateParams(Either.forLeft("HLASM Parse Progress"));
		FutureTaskExecutor.supply(() -> HLASMLanguageServer.getInstance().createProgress(params), monitor, supplier);

		// Begin progress at 0%
		WorkDoneProgressBegin beginParams = new WorkDoneProgressBegin();
		beginParams.setTitle("HLASM Parse Progress");
		beginParams.setPercentage(0);
		beginParams.setMessage("Parsing HLASM file");
		HLASMLanguageServer.getInstance().notifyProgress(
				new ProgressParams(Either.forLeft("HLASM Parse Progress"), Either.forLeft(beginParams)));

	}

	/**
	 * @param percentage
	 * 		Current progress percentage
	 * @param message
	 * 		Progress message to show
	 */
	public static void notifyProgress(int percentage, String message) {
		if (HLASMSettings.isIDz()) return;
		
		// Update progress
		WorkDoneProgressReport progress = new WorkDoneProgressReport();
		progress.setMessage(message);
		progress.setPercentage(percentage);
		ProgressParams params = new ProgressParams(Either.forLeft("HLASM Parse Progress"), Either.forLeft(progress));
		HLASMLanguageServer.getInstance().notifyProgress(params);
	}

	/**
	 * Signals that a progress update is finished
	 */
	public static void endProgress() {
		if (HLASMSettings.isIDz()) return;

		WorkDoneProgressEnd endProgress = new WorkDoneProgressEnd();
		endProgress.setMessage("Ending HLASM Parse Progress");
		HLASMLanguageServer.getInstance().notifyProgress(
				new ProgressParams(Either.forLeft("HLASM Parse Progress"), Either.forLeft(endProgress)));
	}

	/**
	 * Determines if a version change has occured during time of parsing.
	 * If a version change is detected, the requested documents are cleared and the progress is ended.
	 *
	 * @param rdc    - cache storing request contents
	 * @param supplier - boolean supplier that returns if document still has the same version
	 * @return true if the version changed
	 */
	private boolean checkVersionChange(RequestDocumentCache rdc, BooleanSupplier supplier) {
		if (!supplier.getAsBoolean()) {
			rdc.clearRequestedDocuments();
			endProgress();
			return true;
		}
		return false;
	}

	/**
	 * Processes macros and applies the current configuration of user defined local and remote macros to HLASM module.
	 * Macros are only processed for the parent document.
	 *
	 * @param parentUri - URI of the document that kicked off all subsequent includes
	 * @param docUri    - URI of the document or of the copybook given the include starts
	 * @param ast       - AST of the given HLASM module
	 */
	private void processMacros(String parentUri, String docUri, AST ast) {
		// Under IDz macros are always processed; otherwise only when the AssemblerMacros feature
		// is enabled.
		if (!HLASMSettings.isIDz() && !HLASMSettings.isFeatureEnabled("AssemblerMacros")) {
			return;
		}
		if ((parentUri.equals(docUri)) && (RemoteMacroResolver.getRemoteMacroMap() != null) && (!RemoteMacroResolver.getRemoteMacroMap().isEmpty())) {
			RemoteMacroResolver.processRemoteMacros(ast, RequestDocumentCache.getInstance());
		}
		if ((parentUri.equals(docUri)) && (((LocalMacroResolver.getMacrosScanned() != null) && (!LocalMacroResolver.getMacrosScanned().isEmpty())) || ((LocalMacroResolver.getMacrosScannedIDz() != null) && (!LocalMacroResolver.getMacrosScannedIDz().isEmpty())))) {
			LocalMacroResolver.processLocalMacros(ast, docUri);
		}
	}
}
