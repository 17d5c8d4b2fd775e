/*
 * Mutable value object for one macro reference: its data set, file name and type code, the line
 * number and start column where it appears, and its name, type and parameters. It can be built
 * empty and filled through setters, or built all at once through the full constructor.
 * RemoteMaclibScanResponse holds these in an array, and equals and hashCode let two references
 * with the same contents count as the same.
 */
package com.ibm.wazi.lsp.hlasm.core.lsp;

import java.util.Arrays;
import java.util.Objects;

/**
 * Class to store information about macro reference
 */
public class MacroReference {
	
	private String dataSet;
	private int fileLineNo;
	private String fileName;
	private String fileTypeCd;
	private String[] macroParams;
	private String name;
	private int startColumnNo;
	private String type;
	
	/**
	 * Leaves every String and array field null and both int fields 0 until the setters run.
	 */
	public MacroReference() {
		
	}

	public MacroReference(String dataSet, int fileLineNo, String fileName, String fileTypeCd, String[] macroParams,
			String name, int startColumnNo, String type) {
		this.dataSet = dataSet;
		this.fileLineNo = fileLineNo;
		this.fileName = fileName;
		this.fileTypeCd = fileTypeCd;
		this.macroParams = macroParams;
		this.name = name;
		this.startColumnNo = startColumnNo;
		this.type = type;
	}

	public String getDataSet() {
		return dataSet;
	}

	public void setDataSet(String dataSet) {
		this.dataSet = dataSet;
	}

	public int getFileLineNo() {
		return fileLineNo;
	}

	public void setFileLineNo(int fileLineNo) {
		this.fileLineNo = fileLineNo;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileTypeCd() {
		return fileTypeCd;
	}

	public void setFileTypeCd(String fileTypeCd) {
		this.fileTypeCd = fileTypeCd;
	}

	/**
	 * Returns the stored array, not a copy.
	 */
	public String[] getMacroParams() {
		return macroParams;
	}

	public void setMacroParams(String[] macroParams) {
		this.macroParams = macroParams;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStartColumnNo() {
		return startColumnNo;
	}

	public void setStartColumnNo(int startColumnNo) {
		this.startColumnNo = startColumnNo;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public int hashCode() {
		// Leaves out macroParams while equals compares it. This still meets the hashCode rule,
		// because objects that are equal always agree on every hashed field.
		return Objects.hash(dataSet, fileLineNo, fileName, fileTypeCd, name, startColumnNo, type);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MacroReference other = (MacroReference) obj;
		// Arrays.equals compares parameters element by element, and two null arrays count as
		// equal. For example, two references that differ only in one parameter string are not
		// equal.
		if (Objects.equals(dataSet, other.dataSet) && fileLineNo == other.fileLineNo
				&& Objects.equals(fileName, other.fileName) && Objects.equals(fileTypeCd, other.fileTypeCd)
				&& Objects.equals(name, other.name) && startColumnNo == other.startColumnNo
				&& Objects.equals(type, other.type) && Arrays.equals(macroParams,other.macroParams))
			return true;
		return false;
	}

	@Override
	public String toString() {
		// The macro parameters are not included in the output.
		return "MacroReference [dataSet=" + dataSet + ", fileLineNo=" + fileLineNo + ", fileName=" + fileName
				+ ", fileTypeCd=" + fileTypeCd + ", name=" + name + ", startColumnNo=" + startColumnNo + ", type="
				+ type + "]";
	}
	


}
