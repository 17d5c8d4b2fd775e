package com.ibm.wazi.lsp.common.core.handlers;

import com.ibm.ftt.common.tracing.Trace;
import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;
import com.ibm.wazi.lsp.common.core.Utils;
import com.ibm.wazi.lsp.common.core.lsp.PreprocessorInformation;
import com.ibm.wazi.lsp.common.core.lsp.PreprocessorInformationCache;
import com.ibm.wazi.lsp.common.core.sync.TextDocumentEditFactory;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IRegion;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextDocumentContentChangeEvent;
import org.eclipse.lsp4j.TextDocumentItem;

/**
 * Utility methods for keeping preprocessor information in sync with document edits and preprocessor output.
 */
public final class PreprocessorDocumentUtils
{
    private PreprocessorDocumentUtils()
    {
        throw new IllegalStateException("Do not create instances."); //$NON-NLS-1$
    }

    /**
     * Updates the offsets in the preprocessor information (if present) based on the edits in the given document change
     * event.
     * 
     * @param uri
     *            the uri of the document corresponding to the event
     * @param activeDocument
     *            the active input document
     * @param changeEvent
     *            the document change event
     */
    public static void adjustPreprocessorRegions(String uri, Document activeDocument,
            TextDocumentContentChangeEvent changeEvent)
    {
        // Without cached statements there are no regions to shift and no statement lines to mark
        // dirty.
        PreprocessorInformation preprocInfo = PreprocessorInformationCache.getInstance().getInformation(uri);
        if (preprocInfo == null || preprocInfo.getStatements() == null || preprocInfo.getStatements().isEmpty())
        {
            return;
        }

        Range range = changeEvent.getRange();
        int oldLength;
        // LSP sends either a ranged edit, whose old length is rangeLength or else the range's, or,
        // with no range, the full new text.
        if (range != null)
        {
            oldLength = changeEvent.getRangeLength() != null ? changeEvent.getRangeLength()
                    : TextDocumentEditFactory.getRangeLength(activeDocument, range);
        }
        else
        {
            // if range is not set then whole file is replaced
            oldLength = activeDocument.getLength();
            // For a full replacement the old length is the current document length. This holds
            // only if activeDocument has not yet had this change applied.
            range = Utils.toRange(activeDocument, 0, oldLength);
        }

        int editOffset = 0;
        try
        {
            // Converts line and character into an absolute offset in activeDocument. The overlap
            // check and the region shift both work on this offset.
            editOffset = activeDocument.getLineOffset(range.getStart().getLine()) + range.getStart().getCharacter();
        }
        catch (BadLocationException e)
        {
            LanguageServerPlugin.logException(e.getMessage(), e);
            // On an unresolvable position the regions are left unshifted and nothing is marked
            // dirty.
            return;
        }

        // This check runs before adjustRegionOffsets so it sees the statement regions at their
        // pre-edit offsets.
        IRegion overlapping = preprocInfo.findOverlappingStatementRegion(editOffset, oldLength);
        if (overlapping != null)
        {
            // mark the line of the affected preprocessor statement as dirty
            preprocInfo.addDirtyLine(range.getStart().getLine());
        }

        // A null text counts as a pure deletion. For example, replacing 3 characters with "ab"
        // passes old 3 and new 2, a net change of -1.
        int newLength = changeEvent.getText() != null ? changeEvent.getText().length() : 0;
        preprocInfo.adjustRegionOffsets(editOffset, oldLength, newLength);
    }

    /**
     * Recomputes the dirty preprocessor statements for the given uri.
     * 
     * @param preprocInfo
     *            the preproc info to be updated
     * @param contents
     *            the input text
     * @param uri
     *            the corresponding source uri
     * @param pmh
     *            the pmh instance
     * @param outputDoc
     *            the preprocessor output
     * @param traceClass
     *            the trace class
     */
    @SuppressWarnings("nls")
    public static void recomputeDirtyStatements(PreprocessorInformation preprocInfo, String contents, String uri,
            LPGParseMessageHandler pmh, TextDocumentItem outputDoc, Class<?> traceClass, String tracePluginId)
    {
        // statement was edited, recalculating replacement text and set as warning
        String warningMsg = new Messages().getString("Preprocessor", "PREPROC_STATEMENT_CHANGED_WARNING"); //$NON-NLS-1$; //$NON-NLS-2$
        try
        {
            // With no preprocessor output, the dirty lines only get the warning and the statements
            // stay as they are.
            if (outputDoc == null || outputDoc.getText() == null)
            {
                // couldn't compute preproc output, just apply warning
                for (Integer line : preprocInfo.getDirtyLines())
                {
                    pmh.addPreprocessorWarningDiagnostic(line, warningMsg);
                }
                return;
            }

            String outputText = outputDoc.getText();
            if (!preprocInfo.isOutputChanged(outputText))
            {
                // output is the same, only set warning
                for (Integer line : preprocInfo.getDirtyLines())
                {
                    pmh.addPreprocessorWarningDiagnostic(line, warningMsg);
                }
                // add the dirty lines again for the next check
                HashSet<Integer> linesToRestore = new HashSet<>(preprocInfo.getDirtyLines());
                linesToRestore.forEach(preprocInfo::addDirtyLine);
                return;
            }

            // output is not the same, remove dirty lines and recalculate
            preprocInfo.setPreprocessorStatementsAndTexts(contents, outputText);
        }
        catch (Exception e)
        {
            // Failures are only traced and not rethrown, so preprocInfo may stay partly updated.
            Trace.trace(traceClass, tracePluginId, 2,
                    "Exception while recomputing dirty preprocessor statements for " + uri + ": " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * recomputes the existing replacement texts
     * 
     * @param existingInfo
     *            the preproc info to be updated
     * @param doc
     *            the input document
     * @param outputDoc
     *            the preprocessor output
     * @param traceClass
     *            the trace class
     */
    public static void recomputeReplacementTexts(PreprocessorInformation existingInfo, Document doc,
            TextDocumentItem outputDoc, Class<?> traceClass, String tracePluginId)
    {
        try
        {
            if (outputDoc != null)
            {
                // The dirty lines are saved before the rebuild and re-added after it, so
                // recomputing the texts does not drop lines still awaiting a warning.
                Set<Integer> savedDirtyLines = new HashSet<>(existingInfo.getDirtyLines());
                existingInfo.setPreprocessorStatementsAndTexts(doc.get(), outputDoc.getText());
                savedDirtyLines.forEach(existingInfo::addDirtyLine);
            }
        }
        catch (Exception e)
        {
            // Errors are traced, not rethrown. Without output (outputDoc null) existingInfo is
            // left unchanged.
            Trace.trace(traceClass, tracePluginId, 2,
                    "PreprocessorHandler.setInformation: Exception while recomputing replacement texts: " //$NON-NLS-1$
                            + e.getMessage(),
                    e);
        }
    }
}
