/*
 * Keeps the DocumentHandler store in step with the client's open, change and close notifications.
 * didOpen stores the full text, which resets the version to 1. didChange copies the stored text
 * and turns each incremental change, given in LSP line and character positions, into an insert,
 * delete or replace edit on that copy. It then stores the result and raises the version. didClose
 * drops both the text and the AST's cached parse tree for the URI. A didChange for a URI that was
 * never opened fails when the stored text is looked up.
 */
package com.ibm.wazi.lsp.rexx.core.handlers;

import com.ibm.wazi.lsp.rexx.core.LanguageServerActivator;
import com.ibm.wazi.lsp.rexx.core.parser.AST;

import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.DidChangeTextDocumentParams;
import org.eclipse.lsp4j.DidCloseTextDocumentParams;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextDocumentContentChangeEvent;
import org.eclipse.lsp4j.TextDocumentItem;
import org.eclipse.text.edits.DeleteEdit;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.text.edits.TextEdit;

public class DocumentSyncHandler {
    
    public void didOpen(DidOpenTextDocumentParams params) {
        
        TextDocumentItem item = params.getTextDocument();
        
        String uri = item.getUri();
        String text = item.getText();
        
        Document document = new Document(text);
        DocumentHandler.getInstance().put(uri, document);
    }
    
    public void didClose(DidCloseTextDocumentParams params) {
        
        String uri = params.getTextDocument().getUri();
        
        DocumentHandler.getInstance().delete(uri);
        AST.getInstance().clearCachedParseTree(uri);
    }
    
    public void didChange(DidChangeTextDocumentParams params) {
        
        String uri = params.getTextDocument().getUri();
        Document document = DocumentHandler.getInstance().get(uri);
        // Edits go to a private copy, so the store changes only when update runs after every
        // change has been tried.
        final Document documentToChange = new Document(document.get());
        
        List<TextDocumentContentChangeEvent> contentChanges = params.getContentChanges();
        
        for (TextDocumentContentChangeEvent contentChange : contentChanges) {
            
            // A null range means the change carries the whole new text. Length is then the full
            // document length and offset is 0, so the edit replaces everything.
            Range range = contentChange.getRange();
            
            // Changes are applied in order, so each range refers to the already changed text
            int length = getRangeLength(documentToChange, range);
            int offset = getRangeOffset(documentToChange, range);
            // An offset of -1 marks a start line outside the document. That change is skipped and
            // the later ones are still applied.
            if (offset < 0) {
                continue;
            }
            String text = contentChange.getText();
            
            TextEdit edit = getTextEdit(text, offset, length);
            
            try {
                // A failed edit is logged and the loop moves on, so the stored result may lack
                // that change.
                edit.apply(documentToChange, TextEdit.NONE);
            } catch (BadLocationException e) {
                LanguageServerActivator.logException("Document tree is in an invalid state.", e);
            } catch (MalformedTreeException e) {
                LanguageServerActivator.logException("The text edit was not executed property.", e);
            }
        }
        
        // The version goes up by one per notification, not per change, and also when some changes
        // were skipped.
        DocumentHandler.getInstance().update(uri, documentToChange);
    }
    
    /**
     * The edit type is chosen from length and text: a zero length inserts, empty text deletes,
     * anything else replaces. For example, offset 5, length 3 and text "ab" replace three
     * characters with two. A zero length with empty text becomes an empty insert.
     */
    private TextEdit getTextEdit(String text, int offset, int length) {
        
        TextEdit edit;
        
        if (length == 0) {
            edit = new InsertEdit(offset, text);
        } else if (text.isEmpty()) {
            edit = new DeleteEdit(offset, length);
        } else {
            edit = new ReplaceEdit(offset, length, text);
        }
        
        return edit;
    }
    
    /**
     * Gets the offset in the file where the LSP Range begins.
     * @param document
     * @param range
     * @return the offset in the file
     */
    private int getRangeOffset(Document document, Range range) {
        
        int offset = 0;
        
        if (range == null) {
            return offset;
        }
        
        int startLine = range.getStart().getLine();
        int startCharacter = range.getStart().getCharacter();
        
        try {
            // For example, line 2 starting at offset 10 with character 4 gives 14; a line outside
            // the document logs and yields -1.
            offset = document.getLineOffset(startLine) + startCharacter;
        } catch (BadLocationException e) {
            LanguageServerActivator.logException("Tried to access a line outside of the range of a document.", e);
            offset = -1;
        }
        
        return offset;
    }
    
    /**
     * Gets the length of the LSP Range.
     * @param document
     * @param range
     * @return the length of the range
     */
    private int getRangeLength(Document document, Range range) {
        
        // The whole-document length is kept both for a null range and when a line lookup below
        // fails.
        int rangeLength = document.getLength();
        
        if (range == null) {
            return rangeLength;
        }
        
        Position start = range.getStart();
        Position end = range.getEnd();
        
        try {
            
            int startLineOffset = document.getLineOffset(start.getLine());
            int startLineCharacterOffset = startLineOffset + start.getCharacter();
            
            int endLineOffset = document.getLineOffset(end.getLine());
            int endLineCharacterOffset = endLineOffset + end.getCharacter();
            
            rangeLength = endLineCharacterOffset - startLineCharacterOffset;
            
        } catch (BadLocationException e) {
            LanguageServerActivator.logException("The line is not a valid offset in the document.", e);
        }
        
        return rangeLength;
    }
}
