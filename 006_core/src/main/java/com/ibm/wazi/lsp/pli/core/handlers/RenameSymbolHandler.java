/*
 * Builds a rename edit by asking ReferenceHandler for every reference, declaration included, and
 * replacing each reported range with the new name, grouped by document URI. When no references
 * come back, it moves the position one character left and tries once more.
 */
package com.ibm.wazi.lsp.pli.core.handlers;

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

public class RenameSymbolHandler {

	private final WorkspaceEdit wsEdit = new WorkspaceEdit();
	/**
	 * Counts the left-shifted retries made by this instance; the check below allows one.
	 */
	private int count = 0;

	public WorkspaceEdit doRename(RenameParams params, CancelChecker code) {

		String newName = params.getNewName();
		ReferenceParams refParams = new ReferenceParams(params.getTextDocument(), params.getPosition(), new ReferenceContext(true));
		ReferenceHandler rh = new ReferenceHandler();
		List<? extends Location> locLst = rh.references(refParams, code);
		
		if(locLst.isEmpty()) {
			try {
				if(count < 1) { // attempt only once per rename 
					params.setPosition(new Position(params.getPosition().getLine(),params.getPosition().getCharacter() - 1));
					count++;
					// The result of the recursive call is returned as is; if that call also finds
					// nothing, count is now 1, so it returns the edit with no changes.
					return doRename(params, code);
				}
			} catch (Exception e) {
				return null;
			}
		}
		
		for(Location loc : locLst) {
			TextEdit edit = new TextEdit(loc.getRange(), newName);
			// An existing list for this URI is reused, so several ranges in one file end up in a
			// single edit list.
			List<TextEdit> editLst = wsEdit.getChanges().get(loc.getUri());
			if(editLst == null) {
				editLst = new ArrayList<>();
			}
			editLst.add(edit);
			wsEdit.getChanges().put(loc.getUri(), editLst);
		}
		
		return wsEdit;
	}
}
