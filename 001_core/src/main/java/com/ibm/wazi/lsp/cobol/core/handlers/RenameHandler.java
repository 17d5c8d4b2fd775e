package com.ibm.wazi.lsp.cobol.core.handlers;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.ReferenceContext;
import org.eclipse.lsp4j.ReferenceParams;
import org.eclipse.lsp4j.RenameParams;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.WorkspaceEdit;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;

/**
 * The RenameHandler class provides a method to perform renaming of elements in a cobol document
 */
public class RenameHandler {

  private final WorkspaceEdit wsEdit = new WorkspaceEdit();
  private int count = 0;

  /**
   * Performs a rename of the given element in the given document
   *
   * @param params information about the element to rename
   * @param code cancellation information
   * @return a collection of edits to be made for the given document
   */
  public WorkspaceEdit doRename(RenameParams params, CancelChecker code) {
    String newName = params.getNewName();
    ReferenceParams refParams =
        new ReferenceParams(
            params.getTextDocument(), params.getPosition(), new ReferenceContext(true));
    ReferencesHandler rh = new ReferencesHandler();
    List<? extends Location> locLst = rh.references(refParams, code);
    // When no references are found at the cursor, the lookup is retried once with the position one
    // column to the left. This covers a cursor placed just after the last character of a name.
    if (locLst.isEmpty()) {
      try {
        // count is an instance field, so this handler instance gets at most one retry.
        if (count < 1) {
          params.setPosition(
              new Position(
                  params.getPosition().getLine(), params.getPosition().getCharacter() - 1));
          count++;
          return doRename(params, code);
        }
      } catch (Exception e) {
        return null;
      }
    }

    for (Location loc : locLst) {
      TextEdit edit = new TextEdit(loc.getRange(), newName);
      // Edits are grouped per document URI. A new list is stored with put so that later locations
      // in the same document append to it.
      List<TextEdit> editLst = wsEdit.getChanges().get(loc.getUri());
      if (editLst == null) editLst = new ArrayList<>();
      editLst.add(edit);
      wsEdit.getChanges().put(loc.getUri(), editLst);
    }
    return wsEdit;
  }
}
