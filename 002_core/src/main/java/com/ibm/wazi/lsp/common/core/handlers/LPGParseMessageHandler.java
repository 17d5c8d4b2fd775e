/*
 * Collects parser and preprocessor messages as LSP diagnostics, grouped in diags by message-group
 * name. startMessageGroup creates a group and makes it the current source, and the message
 * callbacks that follow add diagnostics to it. handleMessage also records each diagnostic's error
 * code, arguments and start offset, which the code action factory and the offset-based
 * clearMessages later rely on. The clear and reset methods drop diagnostics from the groups and
 * from the offset map together, so the two stay in step. clearDiagnostics publishes an empty list
 * for the file URI to the client.
 */
package com.ibm.wazi.lsp.common.core.handlers;

import com.ibm.systemz.common.editor.LPGErrorCodes;
import com.ibm.systemz.common.editor.parse.MessageHandler;
import com.ibm.systemz.common.editor.symboltable.IMessageHandlerExtension;
import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;
import com.ibm.wazi.lsp.common.core.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import lpg.runtime.IMessageHandler;

import org.eclipse.jface.text.IRegion;
import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.DiagnosticSeverity;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.PublishDiagnosticsParams;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.services.LanguageClient;

public abstract class LPGParseMessageHandler implements MessageHandler, IMessageHandler, IMessageHandlerExtension {

	protected final LanguageClient clientConnection;
	protected final String uri;
	/**
	 * Keyed by message-group name; each list holds diagnostics in the order they were reported.
	 */
	protected final Map<String, List<Diagnostic>> diags = new HashMap<>();
	/**
	 * Parallel map: Diagnostic → start offset in document. Populated by
	 * handleMessage, consumed by clearMessages for offset-based filtering.
	 */
	private final Map<Diagnostic, Integer> diagStartOffsets = new HashMap<>();
	/**
	 * Current message-group name, set by startMessageGroup and replaced by endMessageGroup; new
	 * diagnostics are tagged with it.
	 */
	protected String source;

	public static final String PREPROCESSOR_SOURCE = "preprocessor";

	protected LPGParseMessageHandler(LanguageClient client, String uri) {
		this.clientConnection = client;
		this.uri = uri;
	}

	@Override
	public void clearMessages() {
	    diags.clear();
	    diagStartOffsets.clear();
	}

	@Override
	public void handleSimpleMessage(String msg, int startOffset, int endOffset, int startCol, int endCol, int startLine, int endLine) {
		handleSimpleMessage(msg, startOffset, endOffset, startCol, endCol, startLine, endLine, null);
	}
	
	@Override
	public void handleSimpleMessage(String msg, int startOffset, int endOffset, int startCol, int endCol, int startLine, int endLine, String auxiliaryType) {
		try {
			// Messages may arrive percent-encoded. If decoding fails, the exception is logged and
			// the raw text is kept.
			msg = URLDecoder.decode(msg, StandardCharsets.UTF_8.name());
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			LanguageServerPlugin.logException(e.getMessage(), e);
		}
		Diagnostic d = new Diagnostic(Utils.toRange(startLine, startCol, endLine, endCol), msg,
				calculateSeverity(msg), source);
		// Requires that startMessageGroup has already created the list for the current source.
		diags.get(source).add(d);
	}

	@Override
	public void startMessageGroup(String name) {
	    // putIfAbsent keeps any diagnostics already collected when a group name is started again.
	    diags.putIfAbsent(name, new ArrayList<>());
	    source = name;
	}

	@Override
	public void endMessageGroup() {
	    source = "";
	}
	
	@Override
	public void setPreprocessorStatements(SortedMap<IRegion, String> statements, String sourceContents) {
		
	}
	
	@Override
	public void addPreprocessorWarningDiagnostic(int line, String msg) {
		diags.putIfAbsent(PREPROCESSOR_SOURCE, new ArrayList<>());
		// The warning spans columns 0 to 255 of the given line so that it covers the whole line.
		Diagnostic d = new Diagnostic(new Range(new Position(line, 0), new Position(line, 255)), msg, DiagnosticSeverity.Warning, PREPROCESSOR_SOURCE);
		diags.get(PREPROCESSOR_SOURCE).add(d);
	}

	public void clearDiagnostics() {
	    PublishDiagnosticsParams pdp = new PublishDiagnosticsParams();
	    pdp.setDiagnostics(new ArrayList<Diagnostic>());
	    pdp.setUri(this.uri);
	    // Sending an empty list replaces whatever diagnostics the client shows for this URI.
	    clientConnection.publishDiagnostics(pdp);
	}

	@Override
	public void handleMessage(int errorCode, int[] msgLocation, int[] errorLocation, String filename, String[] errorInfo) {
		handleMessage(errorCode, msgLocation, errorLocation, filename, errorInfo, null);
	}

	@Override
	public void handleMessage(int errorCode, int[] msgLocation, int[] errorLocation, String filename, String[] errorInfo, String auxiliaryType) {
		// msgLocation carries positions at indices 2 to 5, in the order start line, start column,
		// end line, end column.
		int startLine = msgLocation[2];
		int endLine = msgLocation[4];
		int startCol = msgLocation[3];
		int endCol = msgLocation[5];

		// The error code indexes the message-text table, and errorInfo fills its numbered
		// placeholders.
		String message = MessageFormat.format(LPGErrorCodes.errorMsgText[errorCode], errorInfo);

		// On some cases the ruleInfo is returned as an array of [0] as complete text to be changed, [1] is empty
		// On those situations, just output the first element of the array
		if ((errorCode == 14 || errorCode == 16 || errorCode == 19) && errorInfo[0].contains(" ")) {
			message = errorInfo[0];
		}
		
		try {
			message = URLDecoder.decode(message, StandardCharsets.UTF_8.name());
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			LanguageServerPlugin.logException(e.getMessage(), e);
		}

		// If no group is open, or the current source names no existing group, the diagnostic goes
		// to the "lexing" group, which is created on demand.
		String effectiveSource = (source != null && diags.containsKey(source)) ? source : "lexing";
		diags.putIfAbsent(effectiveSource, new ArrayList<>());

		Diagnostic d = new Diagnostic(Utils.toRange(startLine, startCol, endLine, endCol), message,
				calculateSeverity(message), effectiveSource);
		// LPGCodeActionFactory reads the code and raw arguments back to pick and build quick
		// fixes.
		d.setCode(errorCode);
		d.setData(errorInfo);
		diags.get(effectiveSource).add(d);

		// Track start offset for offset-based clearMessages overload.
		if (errorLocation != null && errorLocation.length > 0) {
		    diagStartOffsets.put(d, errorLocation[0]);
		}
	}

	/**
	 * Offset-based clearMessages overload. Removes diagnostics whose tracked
	 * start offset falls within [offset, offset+length) for the given message
	 * group.
	 * 
	 * @param offset          start offset of the region to clear
	 * @param length          length of the region to clear
	 * @param canStartBefore  not used
	 * @param canEndAfter     not used
	 * @param messageGroup    group name — matches diags map keys
	 */
	@Override
	public void clearMessages(int offset, int length, boolean canStartBefore,
			boolean canEndAfter, String messageGroup) {
		// An unknown group name does nothing.
		List<Diagnostic> group = diags.get(messageGroup);
		if (group == null) {
			return;
		}
		// Example: offset 100 and length 20 remove diagnostics starting at 100 through 119, while
		// one starting at 120 stays. Matching entries also leave the offset map.
		int endOffset = offset + length;
		group.removeIf(d -> {
			Integer dOffset = diagStartOffsets.get(d);
			if (dOffset == null) {
				// No tracked offset — preserve diagnostic (conservative: false-warning risk
				// vs false-silence risk).
				return false;
			}
			boolean inRange = dOffset >= offset && dOffset < endOffset;
			if (inRange) {
				diagStartOffsets.remove(d);
			}
			return inRange;
		});
	}

	@Override
	public void resetMessageGroup() {
		// Offsets are dropped before the list is cleared, so the offset map keeps no entries for
		// removed diagnostics.
		diags.get(source).forEach(diagStartOffsets::remove);
		diags.get(source).clear();
	}

	/**
	 * Works like resetMessageGroup but for a named group, and does nothing when that group does
	 * not exist.
	 */
	public void clearMessageGroup(String messageGroup) {
		List<Diagnostic> group = diags.get(messageGroup);
		if (group != null) {
			group.forEach(diagStartOffsets::remove);
			group.clear();
		}
	}

	/**
	 * Every message is reported as an error here; subclasses can override this to grade severity
	 * by message text.
	 */
	public DiagnosticSeverity calculateSeverity(String message) {
		return DiagnosticSeverity.Error;
	}

	public abstract String getLanguage();

}
