/*
 * Pairs a status string with the array of MacroReference entries found. equals and hashCode depend
 * on the status and on the array's contents.
 */
package com.ibm.wazi.lsp.hlasm.core.lsp;

import java.util.Arrays;
import java.util.Objects;

import org.eclipse.lsp4j.jsonrpc.validation.NonNull;

/**
 * Result of a remote maclib scan: its status and the macro references found
 */
public class RemoteMaclibScanResponse {
	@NonNull private String status;
	/**
	 * Stays null when built through the one-argument constructor.
	 */
	private MacroReference[] macros;

	public RemoteMaclibScanResponse(@NonNull String status){
		this.status = status;
	}

	public RemoteMaclibScanResponse(@NonNull String status, MacroReference[] macros){
		this.status = status;
		this.macros = macros;
	}
	
	@NonNull
    public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public MacroReference[] getMacros() {
		return macros;
	}

	/**
	 * Despite the name, it writes the same macros array that getMacros returns.
	 */
	public void setReferenceMap(MacroReference[] macros) {
		this.macros = macros;
	}

	@Override
	public int hashCode() {
		// Arrays.hashCode is based on the elements, which matches the Arrays.equals test in
		// equals.
		return Objects.hash(Arrays.hashCode(macros), status);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RemoteMaclibScanResponse other = (RemoteMaclibScanResponse) obj;
		if (Arrays.equals(macros, other.macros) && Objects.equals(status, other.status))
			return true;
		return false;
	}

	@Override
	public String toString() {
		// String concatenation of the array gives its type and identity hash, not the
		// MacroReference entries.
		return "RemoteMaclibScanResponse [status=" + status + ", macroMap=" + macros + "]";
	}
	
}
