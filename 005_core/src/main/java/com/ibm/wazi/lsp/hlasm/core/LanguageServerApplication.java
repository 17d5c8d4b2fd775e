/*
 * Runs the HLASM language server as an Equinox application. start connects the server to a
 * JSON-RPC launcher over the provider's streams and registers itself with the server. It then
 * parks the main thread on waitLock until stop or exit sets the shutdown flag and notifies. After
 * waking, it restores any interrupt and closes the provider's client socket before returning
 * EXIT_OK.
 */
package com.ibm.wazi.lsp.hlasm.core;

import com.ibm.wazi.lsp.common.core.StreamProvider;
import com.ibm.wazi.lsp.common.core.abilities.WatchLSPParent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.lsp4j.jsonrpc.Launcher;

/**
 * Equinox application that launches the HLASM language server.
 *
 */
public class LanguageServerApplication extends HLASMLanguageServerApplication {

    /**
     * Volatile so that a value written by the stop or exit thread is seen by the thread blocked in
     * start.
     */
    private volatile boolean shutdown;

    private final Object waitLock = new Object();

    /**
     * Static, so every instance shares it; the launcher runs its message handling on these
     * threads.
     */
    private static final ExecutorService threadPool = Executors.newCachedThreadPool();

    @Override
    public Object start(IApplicationContext context) throws Exception {
        StreamProvider provider = new StreamProvider();
        HLASMLanguageServer.getInstance().connect(launchLanguageServer(provider));
        HLASMLanguageServer.getInstance().connectApplication(this);

        context.applicationRunning();

        boolean interrupted = false;
        synchronized (waitLock) {
            // The flag is rechecked after every wakeup, so a spurious wakeup or an interrupt goes
            // back to waiting.
            while (!this.shutdown) {
                try {

                    context.applicationRunning();
                    HLASMLanguageServerPlugin.logInfo("Main thread is waiting");

                    waitLock.wait();
                } catch (InterruptedException e) {
                    HLASMLanguageServerPlugin.logException(e.getMessage(), e);
                    // An interrupt does not end the wait. It is recorded here and re-raised on the
                    // thread once shutdown is set.
                    interrupted = true;
                }
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }

        Socket socket = provider.getSocket();
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                HLASMLanguageServerPlugin.logException("Failed to close client socket.", e);
            }
        }

        return IApplication.EXIT_OK;
    }

    private HLASMLanguageClient launchLanguageServer(StreamProvider provider) {
        InputStream in = provider.getInputStream();
        OutputStream out = provider.getOutputStream();
        Launcher<HLASMLanguageClient> launcher = Launcher.createLauncher(HLASMLanguageServer.getInstance(),
                HLASMLanguageClient.class, in, out, threadPool, new WatchLSPParent(HLASMLanguageServer.getInstance()));
        launcher.startListening();

        HLASMLanguageServerPlugin.logInfo("Language server successfully connected to language client.");

        return launcher.getRemoteProxy();
    }

    @Override
    public void stop() {
        this.shutdown = true;
        synchronized (this.waitLock) {
            this.waitLock.notifyAll();
        }
    }

    public void exit() {
        this.shutdown = true;
        HLASMLanguageServerPlugin.logInfo("Shutdown received... waking up main thread");
        synchronized (this.waitLock) {
            this.waitLock.notifyAll();
        }
    }
}
