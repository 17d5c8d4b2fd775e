/*
 * Models one HLASM operation entry, which may be a machine instruction, a macro or a BMS macro.
 * Static factories build it from a JSON object, a macro reference or a name with parameters, and
 * each factory logs any exception and returns null. The fromJson, fromMacro and isBms flags that a
 * factory sets decide which fields getHover, getCompletionInformation and getCompletion read.
 * Completion text uses numbered ${n:text} placeholders. Instruction snippets are built lazily from
 * formattedOperands and cached in completion. Macro snippets are built eagerly by
 * setMacroCompletion or setCustomMacroCompletion, which also fill detailText.
 */
package com.ibm.wazi.lsp.hlasm.core.parser;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;
import com.ibm.wazi.lsp.hlasm.core.lsp.HLASMSettings;
import com.ibm.wazi.lsp.hlasm.core.lsp.MacroReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;

public class OperationInformation {
	
	private String extend;
	private String flags;
	private String fmt;
	private String instruction;
	private String mnemonic;
	private String opcd;
	private String operands;
	/**
	 * Operands with each parenthesised group removed, filled by setFormattedOperands; it stays
	 * null while operands is null or empty.
	 */
	private String formattedOperands;
	private String optables;
	private String syntax;
	private String hover;
	/**
	 * True only when a JSON factory built the entry; getHover and getCompletionInformation branch
	 * on it.
	 */
	private boolean fromJson;
	private String dataSet;
	/**
	 * Cached completion text; once it is non-null, snippetCompletion and getCompletion return it
	 * without rebuilding.
	 */
	private String completion;
	/**
	 * Plain parameter list without placeholders, returned by getCompletionInformation for macro
	 * and BMS entries.
	 */
	private String detailText;
	/**
	 * For macro entries, the start and end positions of the definition; the maclib-reference
	 * factory makes it zero-width.
	 */
	private Range range;
	private boolean fromMacro;
	private boolean isBms;

	private List<String> macroParams;
	

	public OperationInformation() {}
	
	/**
	 * Builds a bare entry with only a mnemonic, as OperationInformationTrie.add(String) does;
	 * hover and completion then fall back to the mnemonic alone.
	 */
	public OperationInformation(String mnemonic) {
		this.mnemonic = mnemonic;
		this.fromJson = false;		
	}
	
	/**
	 * Reads Mnemonic, Dataset, the start and end positions and Parameters; a missing key makes
	 * Gson's get return null, the chained call throws, and the catch returns null.
	 */
	public static OperationInformation createFromMacro(JsonObject jObj) {
		try {
			OperationInformation operation = new OperationInformation();
			operation.mnemonic = jObj.get("Mnemonic").getAsString();
			operation.dataSet = jObj.get("Dataset").getAsString();
			
			int lineOne = jObj.get("StartLine").getAsInt();
			int columnOne = jObj.get("StartColumn").getAsInt();
			int lineTwo = jObj.get("EndLine").getAsInt();
			int columnTwo = jObj.get("EndColumn").getAsInt();
			
			Position one = new Position(lineOne, columnOne);
			Position two = new Position(lineTwo, columnTwo);
			Range range = new Range(one, two);
			operation.setRange(range);
			
			operation.fromJson = true;
			operation.fromMacro = true;
			operation.setMacroParamsFromJsonObject(jObj);
			// Must follow setMacroParamsFromJsonObject, because it builds completion and
			// detailText from macroParams.
			operation.setMacroCompletion();
			
			return operation;
		} catch(Exception e) {
			LanguageServerPlugin.logException(e.getMessage(), e);
			return null;
		}
	}
	
	/**
	 * Unlike macro entries, the completion text is taken as given from the JSON, and the hover is
	 * joined from the Hover array.
	 */
	public static OperationInformation createFromBms(JsonObject jObj) {
		try {
			OperationInformation operation = new OperationInformation();
			operation.mnemonic = jObj.get("Mnemonic").getAsString();
			operation.detailText = jObj.get("detailText").getAsString();
			
			operation.fromJson = true;
			operation.fromMacro = false;
			operation.isBms = true;
			operation.setMacroParamsFromJsonObject(jObj);

			operation.completion = jObj.get("completion").getAsString();
			operation.setBmsHover(jObj);
			
			return operation;
		}catch(Exception e) {
			LanguageServerPlugin.logException(e.getMessage(), e);
			return null;
		}
		
	}
	
	public static OperationInformation createFromMaclibScan(MacroReference ref) {
		try {
			OperationInformation operation = new OperationInformation();
			operation.mnemonic = ref.getName();
			operation.dataSet = ref.getDataSet();
			
			// Start and end both use the same line and start column, so the range is an empty
			// point at the macro name.
			int lineOne = ref.getFileLineNo();
			int columnOne = ref.getStartColumnNo();
			int lineTwo = ref.getFileLineNo();
			int columnTwo = ref.getStartColumnNo();
			
			Position one = new Position(lineOne, columnOne);
			Position two = new Position(lineTwo, columnTwo);
			Range range = new Range(one, two);
			operation.setRange(range);

			operation.fromJson = false;
			operation.fromMacro = true;
			// A null parameter array becomes an empty list, so setCustomMacroCompletion yields
			// just the mnemonic.
			if (ref.getMacroParams() != null) {

				operation.setMacroParams(Arrays.asList(ref.getMacroParams()));
			} else {
				operation.setMacroParams(new ArrayList<String>());
			}
			operation.setCustomMacroCompletion();

			return operation;
		}catch(Exception e) {
			LanguageServerPlugin.logException(e.getMessage(), e);
			return null;
		}
	}
	
	/**
	 * params may be null; setCustomMacroCompletion then skips parameters and yields the mnemonic
	 * alone.
	 */
	public static OperationInformation createFromMaclibScan(String macro, List<String> params, Range range) {
		try {
			OperationInformation operation = new OperationInformation();
			operation.mnemonic = macro;

			operation.setRange(range);

			operation.fromJson = false;
			operation.fromMacro = true;

			operation.setMacroParams(params);
			operation.setCustomMacroCompletion();

			return operation;
		} catch (Exception e) {
			LanguageServerPlugin.logException(e.getMessage(), e);
			return null;
		}
	}
	
	public static OperationInformation create(JsonObject jObj) {
		try {
			OperationInformation operation = new OperationInformation();
			operation.extend = jObj.get("Extends").getAsString();
			operation.flags = jObj.get("Flags").getAsString();
			operation.fmt = jObj.get("Fmt").getAsString();
			operation.instruction = jObj.get("Instruction").getAsString();
			operation.mnemonic = jObj.get("Mnemonic").getAsString();
			operation.opcd = jObj.get("Opcd").getAsString();
			operation.operands = jObj.get("Operands").getAsString();
			// Must run after operands is read, since it derives formattedOperands from it.
			operation.setFormattedOperands();
			operation.optables = jObj.get("Optables").getAsString();
			operation.syntax = jObj.get("Syntax").getAsString();
			operation.hover = jObj.get("Hover").getAsString();	
			operation.fromJson = true;
			operation.fromMacro = false;
			return operation;
		} catch(Exception e) {
			LanguageServerPlugin.logException(e.getMessage(), e);
			return null;
		}
	}
	
	/**
	 * Entries not built from JSON always return the mnemonic. Example: instruction "Add", operands
	 * "R1,R2" and optables "X" give "Add R1,R2 X"; an empty instruction gives "R1,R2 X".
	 */
	public String getHover() {
		if(this.fromJson) {
			if(this.hover != null && !this.hover.isEmpty()) {
				return this.hover;
			}else if(this.instruction != null && this.operands != null && !this.instruction.isEmpty() && !this.operands.isEmpty()) {
				return this.instruction + " " + this.operands + " " + this.optables;
			}else if(this.instruction != null && this.operands != null && this.instruction.isEmpty() && !this.operands.isEmpty()) {
				return this.operands + " " + this.optables;
			}
		}
		return this.mnemonic;
	}
	
	/**
	 * Each array element is followed by the platform line separator; an absent or empty array
	 * leaves hover as "", so getHover falls through to the mnemonic because BMS entries have no
	 * instruction.
	 */
	private void setBmsHover(JsonObject jObj) {
		StringBuilder sb = new StringBuilder();
		JsonArray hoverLines = jObj.getAsJsonArray("Hover");
		if (hoverLines != null && hoverLines.size() > 0) {			
			hoverLines.forEach(line -> {
				sb.append(line.getAsString()).append(System.lineSeparator());
			});
		}
		this.hover = sb.toString();
	}
	
	/**
	 * Relies on create having set instruction and operands for JSON instruction entries, since
	 * those branches read them without null checks; every other case ends at the mnemonic.
	 */
	public String getCompletionInformation() {
		
		if (this.fromJson) {
			if (this.fromMacro || this.isBms) {
				if (this.detailText != null) {
					return this.detailText;
				}
			} else if (!this.instruction.isEmpty() && !this.operands.isEmpty()) {
				return this.instruction + System.lineSeparator() + this.operands + System.lineSeparator()
						+ this.optables;
			} else if (this.instruction.isEmpty() && !this.operands.isEmpty()) {
				return this.operands + System.lineSeparator() + this.optables;
			}
		} else {
			if (this.fromMacro) {
				if (this.detailText != null) {
					return this.detailText;
				}
			}
		}

		return this.mnemonic;
	}
	
	public String getExtend() {
		return extend;
	}
	public void setExtend(String extend) {
		this.extend = extend;
	}

	public String getFlags() {
		return flags;
	}
	public void setFlags(String flags) {
		this.flags = flags;
	}

	public String getFmt() {
		return fmt;
	}
	public void setFmt(String fmt) {
		this.fmt = fmt;
	}

	public String getInstruction() {
		return instruction;
	}
	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}
	
	/**
	 * The mnemonic MACRO yields a MACRO/MEND skeleton on two lines, with nine spaces before MEND
	 * when HLASMSettings.isIDz() holds. Instructions get a snippet only if formattedOperands is
	 * already set, and bare entries get their mnemonic.
	 */
	public String getCompletion() {
		if(this.mnemonic.equals("MACRO")) {
			String result ="MACRO" + System.lineSeparator();
			if(HLASMSettings.isIDz()) {
				result = result.concat("         ");
			}
			return result.concat( "MEND");
		}else if(!this.fromMacro && !this.isBms) {
			if(this.formattedOperands != null) {
				return this.snippetCompletion();
			}
			return this.mnemonic;
		} else {
			if (this.completion == null) {
				// Macro text built here is uppercased, including placeholder defaults.
				this.setMacroCompletion();
			}
			return this.completion;
		}
	}
	
	/**
	 * An operand ending in "[" opens the optional tail: its bracket is trimmed, and every later
	 * operand gets "[" prepended. Example: "R1,D2[,B2]" with mnemonic MN gives "MN
	 * ${1:R1},${2:D2},${3:[B2]}".
	 */
	private String snippetCompletion() {
		if(this.completion == null) {
			StringBuilder snippet = new StringBuilder();
			snippet.append(this.mnemonic+" ");
			String[] splitOperands = this.formattedOperands.split(",");

			int count = 1;
			boolean optionalOperand = false;
			for(String operand: splitOperands) {
				if (optionalOperand) {
					operand = "[" + operand;
				}
				if (operand.endsWith("[")) {
					snippet.append("${" + count + ":" + operand.substring(0, operand.length() - 1) + "},");
					optionalOperand = true;
				} else {
					snippet.append("${" + count + ":" + operand + "},");
				}
				count++;
			}
			//remove last ,
			snippet.setLength(snippet.length()-1);
			this.completion = snippet.toString();
		}
		return this.completion;
	}

	public String getMnemonic() {
		return mnemonic;
	}
	public void setMnemonic(String mnemonic) {
		this.mnemonic = mnemonic;
	}

	public String getOpcd() {
		return opcd;
	}
	public void setOpcd(String opcd) {
		this.opcd = opcd;
	}
	
	public String getOperands() {
		return operands;
	}
	public void setOperands(String operands) {
		this.operands = operands;
	}

	public String getFormattedOperands() {
		if(this.formattedOperands == null) {
			this.setFormattedOperands();
		}
		return this.formattedOperands;
	}

	public void setFormattedOperands() {
		if(this.operands == null || this.operands.length() == 0) {
			return;
		}
        // Removes each "(...)" group that has no inner ")": "R1,D2(X2,B2)" becomes "R1,D2".
        String formatted = this.operands.replaceAll("\\([^)]+\\)", "");
        this.formattedOperands = formatted;
	}

	public String getOptables() {
		return optables;
	}
	public void setOptables(String optables) {
		this.optables = optables;
	}

	public String getSyntax() {
		return syntax;
	}
	public void setSyntax(String syntax) {
		this.syntax = syntax;
	}

	public boolean isFromJson() {
		return fromJson;
	}

	public Range getRange() {
		return range;
	}

	public void setRange(Range range) {
		this.range = range;
	}

	public String getDataSet() {
		return dataSet;
	}

	public void setDataSet(String dataSet) {
		this.dataSet = dataSet;
	}

	public boolean isFromMacro() {
		return fromMacro;
	}

	public boolean isBms() {
		return isBms;
	}

	public void setCompletion(String completion) {
		this.completion = completion;
	}

	/**
	 * Positional parameters get "&" before them, and keyword parameters keep their name with the
	 * value as the default. Example: SAVE with ["REG","TYPE=A"] gives completion "SAVE
	 * ${1:&REG},TYPE=${2:A}" and detail "SAVE &REG,TYPE=A". Only the text between the first and
	 * second "=" becomes the default.
	 */
	public void setMacroCompletion() {

		StringBuilder macroCompletion = new StringBuilder();
		StringBuilder macroDetailText = new StringBuilder();

		macroCompletion.append(this.mnemonic);
		macroDetailText.append(this.mnemonic);

		if (this.macroParams != null && !this.macroParams.isEmpty()) {
			int count = 1;
			macroCompletion.append(" ");
			macroDetailText.append(" ");
			for (String parameter : this.macroParams) {

				if(parameter.contains("=")) {
					// "TYPE=" splits to ["TYPE"], so the keyword gets an empty placeholder.
					String [] splitParameter = parameter.split("=");
					if(splitParameter.length > 1) {
						macroCompletion.append(splitParameter[0] + "=${" + count + ":" + splitParameter[1] + "},");
						macroDetailText.append(parameter+",");

					}else if(splitParameter.length == 1) {
						macroCompletion.append(splitParameter[0] + "=${" + count + ":},");
						macroDetailText.append(parameter+",");
					}
				}else {
					macroCompletion.append("${" + count + ":&" + parameter + "},");
					macroDetailText.append("&" +parameter+",");
				}
				count++;
			}
			macroCompletion.setLength(macroCompletion.length() - 1);
			macroDetailText.setLength(macroDetailText.length() - 1);
		}
		// Uppercased, whereas setCustomMacroCompletion keeps the case as given.
		this.completion = macroCompletion.toString().toUpperCase();
		this.detailText = macroDetailText.toString().toUpperCase();
	}

	public void setCustomMacroCompletion() {

		StringBuilder macroCompletion = new StringBuilder();
		StringBuilder macroDetailText = new StringBuilder();

		macroCompletion.append(this.mnemonic);
		macroDetailText.append(this.mnemonic);

		if (this.macroParams != null && !this.macroParams.isEmpty()) {
			this.createMacroCompletion(macroCompletion, macroDetailText);
		}
		this.completion = macroCompletion.toString();
		this.detailText = macroDetailText.toString();
	}

	/**
	 * Only keyword parameters lose a leading "&"; positional ones keep whatever prefix they carry.
	 * A positional parameter ending in ")" has that parenthesis moved outside the placeholder:
	 * "LIST)" becomes "${1:LIST})".
	 */
	private void createMacroCompletion(StringBuilder macroCompletion, StringBuilder macroDetailText) {
		int count = 1;
		macroCompletion.append(" ");
		macroDetailText.append(" ");
		for (String parameter : this.macroParams) {

			if (parameter.contains("=")) {

				if (parameter.startsWith("&")) {
					parameter = parameter.substring(1);
				}
				String[] splitParameter = parameter.split("=");
				if (splitParameter.length > 1) {

					this.handleAssignedOperand(splitParameter, count, macroCompletion);

				} else if (splitParameter.length == 1) {
					macroCompletion.append(splitParameter[0] + "=${" + count + ":},");
				}
			} else {
				if (parameter.endsWith(")")) {
					macroCompletion.append(
							"${" + count + ":" + parameter.substring(0, parameter.length() - 1) + "}),");
				} else {
					macroCompletion.append("${" + count + ":" + parameter + "},");
				}
			}
			// Detail text gets the parameter after any "&" has been stripped, but without
			// placeholders.
			macroDetailText.append(parameter + ",");
			count++;
		}
		macroCompletion.setLength(macroCompletion.length() - 1);
		macroDetailText.setLength(macroDetailText.length() - 1);
	}

	/**
	 * A value starting with "(" keeps that parenthesis outside the placeholder: "MF=(E" gives
	 * "MF=(${n:E}," and "MF=(" gives "MF=(${n:},".
	 */
	private void handleAssignedOperand(String[] splitParameter, int count, StringBuilder macroCompletion) {
		if (splitParameter[1].startsWith("(")) {
			if (splitParameter[1].length() > 1) {
				macroCompletion.append(splitParameter[0] + "=(${" + count + ":" + splitParameter[1].substring(1) + "},");
			} else {
				macroCompletion.append(splitParameter[0] + "=(${" + count + ":" + "},");
			}
		} else {
			macroCompletion.append(splitParameter[0] + "=${" + count + ":" + splitParameter[1] + "},");
		}
	}


	public List<String> getMacroParams() {
		return macroParams;
	}


	public String getDetailText() {
		return detailText;
	}


	/**
	 * Always replaces macroParams with a new list, which stays empty when the object has no
	 * Parameters array.
	 */
	public void setMacroParamsFromJsonObject(JsonObject macroParams) {
		
		this.macroParams = new ArrayList<>();
		JsonArray parameters = macroParams.getAsJsonArray("Parameters");
		if(parameters != null && parameters.size() > 0) {
			parameters.forEach( e -> {
				this.macroParams.add(e.getAsString());
			});
		}
		
	}


	public void setMacroParams(List<String> macroParams) {
		this.macroParams = macroParams;
	}

	/**
	 * Splits a "DATASET(MEMBER)" string: "A.B(MEM)" gives ["MEM","A.B"]; with no parentheses the
	 * name is null and the dataset is the whole string.
	 */
	public String[] getFormattedNameAndDataset() {
		String name = StringUtils.substringBetween(this.dataSet,"(", ")" );
		String dataset = StringUtils.substringBefore(this.dataSet, "(");
		return new String[] {name,dataset};
	}
}
