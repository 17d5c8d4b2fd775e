/*
 * Watches the editor process that started the language server, and shuts the server down through
 * the RexxLanguageServer singleton once that parent is gone. observe logs the given ID and exits
 * at once when it is null. createProcessObserver builds a thread but does not start it. That
 * thread runs an OS process-query command for the ID, polls the command's output stream until
 * reading throws, and then exits the server.
 */
package com.ibm.wazi.lsp.rexx.core;

import java.io.BufferedInputStream;
import java.io.IOException;

public class ParentProcessObserver {
    
    public void observe(Integer parentProcessId) {
        
        LanguageServerActivator.logInfo("Parent process ID: " + parentProcessId);
        
        if (parentProcessId == null) {
            LanguageServerActivator.logError("Parent process is not alive.");
            RexxLanguageServer.getInstance().exit();
        }
    }
    
    private Thread createProcessObserver(Integer parentProcessID) {
        return new Thread(() -> {
            
            try {
                Process process = Runtime.getRuntime().exec(getProcessCommand(parentProcessID));
                BufferedInputStream bis = new BufferedInputStream(process.getInputStream());
                
                try  {
                    while (Integer.valueOf(bis.available()) != null) { /* wait for the parent process to terminate*/ }
                } catch (IOException e) {
                    LanguageServerActivator.logInfo("Parent process observed to terminate unexpectedly.");
                }
            } catch (IOException e) {
                LanguageServerActivator.logException("Process command execution I/O error.", e);
            } catch ( SecurityException e) {
                LanguageServerActivator.logException("Process command execution denied by security manager.", e);
            }
            
            RexxLanguageServer.getInstance().exit();
        });
    }
    
    private String getProcessCommand(Integer processId) {
        
        // The OS counts as Windows when os.name, lowercased, contains "win". For PID 1234 that
        // gives a tasklist filtered on PID 1234 piped through findstr 1234; any other OS gives ps
        // -p 1234.
        boolean isWindows = System.getProperty("os.name").toLowerCase().indexOf("win") >= 0;
        String command;
        
        if (isWindows) {
            command = "cmd /c \"tasklist /FI \"PID eq " + processId + "\" | findstr " + processId + "\"";
        } else {
            command = "ps -p " + processId;
        }
        
        return command;
    }
}
