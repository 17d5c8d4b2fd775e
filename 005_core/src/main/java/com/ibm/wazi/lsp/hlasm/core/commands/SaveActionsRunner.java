package com.ibm.wazi.lsp.hlasm.core.commands;

import com.google.gson.JsonPrimitive;
import com.ibm.wazi.lsp.hlasm.core.HLASMCommand;
import com.ibm.wazi.lsp.hlasm.core.HLASMLanguageServerPlugin;
import com.ibm.wazi.lsp.hlasm.core.lsp.HLASMSettings;

import java.util.List;

/**
 * "hlasm.save.actions" command for invoking save actions
 * 
 */
public class SaveActionsRunner extends HLASMCommand {

	@Override
	public String getCommandId() {
		return "hlasm.save.actions"; //$NON-NLS-1$
	}
	
	public String getCommandTitle() {
		return "HLASM Save Actions"; //$NON-NLS-1$
	}
		
	@Override
	public String execCommand(List<Object> args) {

		if(args == null || args.isEmpty()) {
			return null;
		}
		
		// The first argument must be a JSON primitive holding the whole document text. Any other
		// type throws ClassCastException.
		JsonPrimitive obj = (JsonPrimitive) args.get(0);
		String doc = obj.getAsString();

		// Each step below splits with lines() and rejoins without a final terminator. The trailing
		// platform separator is therefore recorded before any step runs and restored at the end.
		boolean appendLineSeparator = doc.endsWith(System.lineSeparator());
		String original = doc;
		
		// Truncation runs first, so a line cut at the limit may end in spaces that the whitespace
		// step then strips.
		if (HLASMSettings.isMaxLineLengthEnabled()) {
			doc = enforceMaxLineLength(doc);
		}

		if (HLASMSettings.isUppercaseSourceEnabled()) {
			doc = upperCaseSource(doc);
		}

		if (HLASMSettings.isUppercaseCommentsEnabled()) {
			doc = upperCaseComments(doc);
		}

		if (HLASMSettings.isRemoveTrailingWhitespaceEnabled()) {
			doc = removeTrailingWhitespace(doc);
		}
		
		if (appendLineSeparator && !doc.equals(original)) {
			doc = doc.concat(System.lineSeparator());
		}

		return doc;
	}

	/**
	 * Remove trailing whitespace from each line
	 *
	 * @param doc - source code
	 * @return the source code without trailing whitespace
	 */
	private String removeTrailingWhitespace(String doc) {
		StringBuilder docStripped = new StringBuilder();
		// Lines are rejoined with the platform separator, so mixed \n and \r\n endings come out
		// uniform. An empty document yields an empty string.
		Object[] lines = doc.lines().toArray();

		for (int i = 0; i < lines.length; i++) {
			Object obj = lines[i];
			try {
				String line = (String) obj;
				docStripped.append(line.stripTrailing());

				if (i != lines.length - 1) {
					docStripped.append(System.lineSeparator());
				}
			} catch (ClassCastException e) {
				HLASMLanguageServerPlugin.logException(e.getMessage(), e);
				return doc;
			}
		}

		return docStripped.toString();
	}

	/**
	 * Trim lines to the specified max line length
	 *
	 * @param doc - source code
	 * @return the source code with no line longer than the max line length
	 */
	private String enforceMaxLineLength(String doc) {
		StringBuilder docTrimmed = new StringBuilder();
		int maxLineLength = HLASMSettings.getMaxLineLength();
		Object[] lines = doc.lines().toArray();

		for (int i = 0; i < lines.length; i++) {
			Object obj = lines[i];
			try {
				String line = (String) obj;
				// Excess characters are dropped, not wrapped. With a limit of 72, an 80-character
				// line keeps characters 0 to 71.
				if (line.length() > maxLineLength) {
					docTrimmed.append(line.substring(0, maxLineLength));
				} else {
					docTrimmed.append(line);
				}

				if (i != lines.length - 1) {
					docTrimmed.append(System.lineSeparator());
				}
			} catch (ClassCastException e) {
				HLASMLanguageServerPlugin.logException(e.getMessage(), e);
				return doc;
			}
		}

		return docTrimmed.toString();
	}

	/**
	 * Uppercase all source, except for comments
	 *
	 * @param doc - source code
	 * @return the source code with uppercase source
	 */
	private String upperCaseSource(String doc) {
		StringBuilder docCapitalized = new StringBuilder();
		Object[] lines = doc.lines().toArray();

		for (int i = 0; i < lines.length; i++) {
			Object obj = lines[i];
			try {
				String line = (String) obj;
				// Only lines starting with * or .* count as comments and are left as they are.
				// Text after operands on other lines is uppercased as well.
				if (line.startsWith("*") || line.startsWith(".*")) { //$NON-NLS-1$ //$NON-NLS-2$
					docCapitalized.append(line);
				} else {
					docCapitalized.append(line.toUpperCase());
				}

				if (i != lines.length - 1) {
					docCapitalized.append(System.lineSeparator());
				}
			} catch (ClassCastException e) {
				HLASMLanguageServerPlugin.logException(e.getMessage(), e);
				return doc;
			}
		}

		return docCapitalized.toString();
	}

	/**
	 * Uppercase all comments
	 *
	 * @param doc - source code
	 * @return the source code with uppercase comments
	 */
	private String upperCaseComments(String doc) {
		StringBuilder docCapitalized = new StringBuilder();
		Object[] lines = doc.lines().toArray();

		for (int i = 0; i < lines.length; i++) {
			Object obj = lines[i];
			try {
				String line = (String) obj;
				// This uses the same comment test as upperCaseSource. Keep the two in step so that
				// each line is changed by exactly one of them.
				if (line.startsWith("*") || line.startsWith(".*")) { //$NON-NLS-1$ //$NON-NLS-2$
					docCapitalized.append(line.toUpperCase());
				} else {
					docCapitalized.append(line);
				}

				if (i != lines.length - 1) {
					docCapitalized.append(System.lineSeparator());
				}
			} catch (ClassCastException e) {
				HLASMLanguageServerPlugin.logException(e.getMessage(), e);
				return doc;
			}
		}

		return docCapitalized.toString();
	}
}
