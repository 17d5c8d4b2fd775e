/*
 * OSGi bundle activator for the HLASM server: its start passes the bundle context to the base
 * class's startNoRedirect instead of the inherited start.
 */
package com.ibm.wazi.lsp.hlasm.core;

import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;

import org.osgi.framework.BundleContext;

public class HLASMLanguageServerPlugin extends LanguageServerPlugin {

    @Override
    public void start(BundleContext bundleContext) throws Exception {
        super.startNoRedirect(bundleContext);
    }
}
