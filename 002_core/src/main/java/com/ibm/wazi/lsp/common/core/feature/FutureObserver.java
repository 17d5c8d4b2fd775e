package com.ibm.wazi.lsp.common.core.feature;

import com.ibm.wazi.lsp.common.core.Logger;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.eclipse.lsp4j.jsonrpc.CancelChecker;

/**
 * Class that contains methods for monitoring the execution of a {@link Future}
 */
public class FutureObserver {

	/**
	 * Always throws, so this class is used only through its static methods.
	 */
	private FutureObserver() {
        throw new IllegalStateException();
    }

    /**
     * This method observes a generated {@link Future} to be able to propogate
     * the cancellation from the {@link CancelChecker} to the {@link Future}
     * 
     * @param <V>          the type of result the {@link Future} is generating
     * @param future       the {@link Future} to be observed
     * @param cancelChecker the {@link CancelChecker} that lives across the feature
     * @return the result of the {@link Future} or null if there was an error
     */
    public static <V> V observe(Future<V> future, CancelChecker cancelChecker) {
        // Polls every 30 ms instead of blocking on get(), so a cancellation reported by the
        // checker reaches the future while it is still running.
        while(!future.isDone()) {
            if(cancelChecker.isCanceled()) {
                future.cancel(true);
            }

            // Once the checker is cancelled this throws, so a cancelled observation ends with an
            // exception rather than a null result.
            cancelChecker.checkCanceled();

            try {
                Thread.sleep(30L); // thread sleep used to let other threads work
            } catch (InterruptedException e) {
                Logger.logException("Thread interrupted while computing a future.", e); //$NON-NLS-1$
                future.cancel(true);
                cancelChecker.checkCanceled();
                // Catching InterruptedException cleared the thread's interrupt flag; setting it
                // again lets callers still see the interrupt.
                Thread.currentThread().interrupt();
            }
        }

        // The loop only ends once the future is done, so get() here does not block.
        return getResult(future);
    }

    /**
     * Gets the result stored in the {@link Future}. Should be called only when it
     * is known that the {@link Future} is in-fact done.
     * 
     * @param <V>    the {@link Future}'s result type
     * @param future the {@link Future} in question
     * @return the result of the {@link Future} or null if there was an error
     */
    private static <V> V getResult(Future<V> future) {
        V ret = null;
        try {
            ret = future.get();
        } catch (InterruptedException e) {
            Logger.logException("Thread interrupted or execution failed while getting a future result.", e); //$NON-NLS-1$
            Thread.currentThread().interrupt();
        } catch (ExecutionException | CancellationException e) {
            Logger.logException("Thread interrupted or execution failed while getting a future result.", e); //$NON-NLS-1$
        }
        return ret;
    }
}
