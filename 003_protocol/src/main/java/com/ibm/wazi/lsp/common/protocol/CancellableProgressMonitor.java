package com.ibm.wazi.lsp.common.protocol;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;

/**
 * Progress monitor that also counts as canceled once the request's {@link CancelChecker} is.
 */
public class CancellableProgressMonitor extends NullProgressMonitor {

    private final CancelChecker cancelChecker;

    public CancellableProgressMonitor(CancelChecker cancelChecker) {
        this.cancelChecker = cancelChecker;
    }

    @Override
    public boolean isCanceled() {
        if (super.isCanceled()) {
            return true;
        }
        return cancelChecker.isCanceled();
    }

}
