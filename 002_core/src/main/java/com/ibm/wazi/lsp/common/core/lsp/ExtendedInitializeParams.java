package com.ibm.wazi.lsp.common.core.lsp;

import java.util.List;
import java.util.Objects;

import org.eclipse.lsp4j.ClientInfo;
import org.eclipse.lsp4j.WorkspaceFolder;

/**
 * Parameters of the initialize request with {@link ExtendedClientCapabilities}. It carries the
 * fields itself rather than extending lsp4j's InitializeParams: each language subclass holds its
 * own typed {@code initializationOptions} field, and Gson rejects two fields of one JSON name.
 */
public abstract class ExtendedInitializeParams {

	/**
	 * Process id of the client's parent process; null when the client has none.
	 */
	private Integer processId;
	private String rootUri;
	private String rootPath;
	private ExtendedClientCapabilities capabilities;
	private ClientInfo clientInfo;
	/**
	 * Name of the client, e.g. to tell an Eclipse client from others.
	 */
	private String clientName;
	private String trace;
	private List<WorkspaceFolder> workspaceFolders;

	public Integer getProcessId() {
		return processId;
	}

	public String getRootUri() {
		return rootUri;
	}

	public String getRootPath() {
		return rootPath;
	}

	public ExtendedClientCapabilities getCapabilities() {
		return capabilities;
	}

	public ClientInfo getClientInfo() {
		return clientInfo;
	}

	public String getClientName() {
		return clientName;
	}

	/**
	 * @return the language's initialization options
	 */
	public abstract InitializationOptions getInitializationOptions();

	public abstract void setInitializationOptions(InitializationOptions initializationOptions);

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		ExtendedInitializeParams other = (ExtendedInitializeParams) obj;
		return Objects.equals(processId, other.processId) && Objects.equals(rootUri, other.rootUri)
				&& Objects.equals(rootPath, other.rootPath) && Objects.equals(capabilities, other.capabilities)
				&& Objects.equals(clientInfo, other.clientInfo) && Objects.equals(clientName, other.clientName)
				&& Objects.equals(trace, other.trace) && Objects.equals(workspaceFolders, other.workspaceFolders);
	}

	@Override
	public int hashCode() {
		return Objects.hash(processId, rootUri, rootPath, capabilities, clientInfo, clientName, trace,
				workspaceFolders);
	}
}
