/*
 * Starts the COBOL language server as an Equinox application and keeps the calling thread parked
 * until shutdown. When the server.socket.port system property is set, it connects over a
 * StreamProvider socket; otherwise CobolLanguageServerPlugin starts the server. Either path then
 * blocks in a wait loop on waitLock until stop() or exit() sets the volatile shutdown flag and
 * calls notifyAll. In socket mode exit() also closes the client socket before waking the main
 * thread.
 */
package com.ibm.wazi.lsp.cobol.core;

import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;
import com.ibm.wazi.lsp.common.core.StreamProvider;
import com.ibm.wazi.lsp.common.core.abilities.WatchLSPParent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.lsp4j.jsonrpc.Launcher;

public class CobolLanguageServerApplication implements IApplication {
    /**
     * Written by stop() and exit() on other threads and read by the wait loop; volatile plus
     * setting it before notifyAll lets the woken thread see the new value.
     */
    private volatile boolean shutdown;
    private final Object waitLock = new Object();
    private StreamProvider provider = null;
    /**
     * Read once when the object is built, so the system property must be set before the
     * application is created.
     */
    private final boolean isSocketStream = System.getProperty("server.socket.port") != null;

    @Override
    public Object start(IApplicationContext context) throws Exception {
        if (isSocketStream) {
            provider = new StreamProvider();
            // A null socket means no client connected; exit() sets shutdown, so the wait loop
            // below is skipped and start returns EXIT_OK at once.
            if (provider.getSocket() != null) {
                CobolLanguageServer.getInstance().connect(launchLanguageServer(provider));
                CobolLanguageServer.getInstance().connectApplication(this);
                context.applicationRunning();
            } else {
                exit();
            }
        } else {
            CobolLanguageServerPlugin.startLanguageServer(this);
        }
        // An interrupt is only logged and remembered, so the loop keeps waiting until shutdown is
        // set; the interrupt status is restored on the thread after the loop ends.
        boolean interrupted = false;
        synchronized (waitLock) {
            // Rechecking the flag covers spurious wake-ups and the case where shutdown was already
            // set before wait is reached.
            while (!shutdown) {
                try {
                    context.applicationRunning();
                    LanguageServerPlugin.logInfo("Main thread is waiting");
                    waitLock.wait();

                } catch (InterruptedException e) {
                    LanguageServerPlugin.logException(e.getMessage(), e);
                    interrupted = true;
                }
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        return EXIT_OK;
    }

    private COBOLLanguageClient launchLanguageServer(StreamProvider provider) {
        InputStream in = provider.getInputStream();
        OutputStream out = provider.getOutputStream();
        CobolLanguageServer local = CobolLanguageServer.getInstance();
        Class<COBOLLanguageClient> remote = COBOLLanguageClient.class;
        Launcher<COBOLLanguageClient> l = Launcher.createLauncher(local, remote, in, out,
                CobolLanguageServer.VIRTUAL_THREAD_EXECUTOR, new WatchLSPParent(CobolLanguageServer.getInstance()));
        // startListening reads incoming messages in the background, so this method returns while
        // the connection stays open.
        l.startListening();
        LanguageServerPlugin.logInfo("Language server successfully connected to language client.");
        // The remote proxy is the client-side stub the server uses to send requests and
        // notifications to the editor.
        return l.getRemoteProxy();
    }

    @Override
    public void stop() {
        shutdown = true;
        synchronized (waitLock) {
            waitLock.notifyAll();
        }
    }

    public void exit() {
        if (isSocketStream) {
            Socket socket = provider.getSocket();
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    LanguageServerPlugin.logException("Failed to close client socket.", e);
                }
            }
        }
        shutdown = true;
        LanguageServerPlugin.logInfo("Shutdown received... waking up main thread");
        synchronized (waitLock) {
            waitLock.notifyAll();
        }
    }
}
