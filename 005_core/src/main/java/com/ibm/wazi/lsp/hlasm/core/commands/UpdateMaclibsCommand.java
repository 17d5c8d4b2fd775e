/*
 * Applies a new set of macro libraries sent by the client as a JSON object in the first argument.
 * In IDz mode, each key of that object is a document URI with its own localMaclibs and
 * remoteMaclibs arrays, stored per URI. Otherwise, the object holds one pair of arrays that
 * replaces the global lists. Both paths end any validation progress before anything is reloaded or
 * stored.
 */
package com.ibm.wazi.lsp.hlasm.core.commands;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ibm.wazi.lsp.hlasm.core.HLASMCommand;
import com.ibm.wazi.lsp.hlasm.core.handlers.Validator;
import com.ibm.wazi.lsp.hlasm.core.lsp.HLASMSettings;
import com.ibm.wazi.lsp.hlasm.core.lsp.LocalMacroResolver;
import com.ibm.wazi.lsp.hlasm.core.lsp.RemoteMacroResolver;
import com.ibm.wazi.lsp.hlasm.core.parser.OperationInformationTrie;

import java.util.ArrayList;
import java.util.List;

/**
 * "hlasm.maclibs.update" command for setting macro libraries
 *
 */
public class UpdateMaclibsCommand extends HLASMCommand {
	
	private static final String LOCAL_MACLIBS = "localMaclibs"; //$NON-NLS-1$
	private static final String REMOTE_MACLIBS = "remoteMaclibs"; //$NON-NLS-1$

	@Override
	public String getCommandId() {
		return "hlasm.maclibs.update"; //$NON-NLS-1$
	}

	public String getCommandTitle() {
		return "HLASM Set Maclibs"; //$NON-NLS-1$
	}

	@Override
	public String execCommand(List<Object> args) {
		// A null or empty argument list returns null without ending progress or changing any
		// setting.
		if (args == null || args.isEmpty()) {
			return null;
		}

		Validator.endProgress();
		
		if (HLASMSettings.isIDz()) {
			updateIDzMaclibs(args);
			return "Success"; //$NON-NLS-1$
		}
		
		// In the global path, both resolvers are reloaded and the operation trie regenerated
		// before the new lists are stored through HLASMSettings.
		LocalMacroResolver.reload();
		RemoteMacroResolver.reload();
		OperationInformationTrie.regenerate();
		
		JsonObject response = (JsonObject) args.get(0);
		List<String> localMaclibs = new ArrayList<>();
		List<String> remoteMaclibs = new ArrayList<>();

		// Both keys are required in the global payload. If either is missing, get returns null and
		// the getAsJsonArray call throws NullPointerException.
		JsonArray responseArray = response.get(LOCAL_MACLIBS).getAsJsonArray();
		populateMaclibs(responseArray, localMaclibs);
		
		responseArray = response.get(REMOTE_MACLIBS).getAsJsonArray();
		populateMaclibs(responseArray, remoteMaclibs);

		HLASMSettings.setLocalMaclibs(localMaclibs);
		HLASMSettings.setRemoteMaclibs(remoteMaclibs);

		return "Success"; //$NON-NLS-1$
	}

	private void updateIDzMaclibs(List<Object> args) {
		// Each key of the response is a URI with its own local and remote maclib lists
		JsonObject response = (JsonObject) args.get(0);
		// Each URI's stored lists are replaced even when its arrays are missing or empty, in which
		// case they become empty. A resolver is reloaded for the URI only when its array has
		// entries.
		for(String uri : response.keySet()) {
			JsonArray localMaclibs = response.getAsJsonObject(uri).getAsJsonArray(LOCAL_MACLIBS);
			if (localMaclibs != null && !localMaclibs.isEmpty()) {
				LocalMacroResolver.reload(uri);
			}
			List<String> maclibs = new ArrayList<>();
			populateMaclibs(localMaclibs, maclibs);
			HLASMSettings.setIDzLocalMaclibs(uri, maclibs);
			
			JsonArray remoteMaclibs = response.getAsJsonObject(uri).getAsJsonArray(REMOTE_MACLIBS);
			if (remoteMaclibs != null && !remoteMaclibs.isEmpty()) {
				RemoteMacroResolver.reload(uri);
			}
			maclibs = new ArrayList<>();
			populateMaclibs(remoteMaclibs, maclibs);
			HLASMSettings.setIDzRemoteMaclibs(uri, maclibs);
		}
	}

	/**
	 * Converts each JSON element to a plain path string. For a JSON string, toString includes the
	 * quotes and escaping, so the outer quotes are cut and each doubled backslash is collapsed.
	 * For example, an element whose JSON text is "C:\\MACS" becomes C:\MACS. A null or empty array
	 * adds nothing.
	 */
	private void populateMaclibs(JsonArray responseArray, List<String> maclibs) {
		if (responseArray != null && responseArray.size() > 0) {
			responseArray.forEach(element -> {
				String maclib = element.toString();
				// Elements that are not JSON strings, such as numbers, keep their JSON text
				// unchanged apart from the backslash collapse.
				if (maclib.startsWith("\"")) { //$NON-NLS-1$
					maclib = maclib.substring(1, element.toString().length() - 1);
				}
				if (maclib.contains("\\\\")) //$NON-NLS-1$
					maclib = maclib.replace("\\\\", "\\"); //$NON-NLS-1$ //$NON-NLS-2$
				maclibs.add(maclib);
			});
		}
	}
}
