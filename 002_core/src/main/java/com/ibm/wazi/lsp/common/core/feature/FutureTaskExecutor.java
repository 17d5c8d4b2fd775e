package com.ibm.wazi.lsp.common.core.feature;

import com.ibm.wazi.lsp.common.core.Activator;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;

/**
 * Executes supplier tasks in a future, while setting up the means to
 * cancel them. The calling thread polls the future until it is done,
 * canceling it when the cancel checker is triggered or the boolean
 * supplier asks to stop running. A canceled or failed future yields
 * a null result.
 */
public final class FutureTaskExecutor {
	
	private FutureTaskExecutor() {
		// This class does not aim at being instantiated.
		throw new IllegalStateException("Do not create instances.");
	}
	
	/**
	 * The executor that is used across the various implementations.
	 */
	private static final ExecutorService EXECUTOR = Executors.newVirtualThreadPerTaskExecutor();

	//-------- Providing defaults
	
	private static IProgressMonitor getDefaultMonitor() {
		return new NullProgressMonitor();
	}
	
	private static BooleanSupplier getDefaultCondition() {
		return () -> true;
	}
	
	private static CancelChecker getDefaultCancelChecker() {
		return () -> {};
	}
	
	//-------- supply implementations
	
	/**
	 * Computes a task using a Supplier in another thread 
	 * and provides convenience so that it can be canceled in case
	 * the current CancelChecker is triggered.
	 *
	 * <V> is the type of the result of the task.
	 *
	 * @param supplier  The task to execute in another thread.
	 * @param code      The CancelChecker that is checked periodically
	 * 					while the task runs.
	 * @return          The result of the task, or null if it was canceled or failed.
	 */
	public static <
		V
	> V supply(
		Supplier<V> supplier, CancelChecker code) {
		return supply(supplier, code, getDefaultMonitor(), getDefaultCondition());
	}
	
	/**
	 * Computes a task using a Supplier in another thread 
	 * and provides convenience so that it can be canceled in case
	 * the current CancelChecker is triggered.
	 *
	 * <V> is the type of the result of the task.
	 *
	 * @param supplier  The task to execute in another thread.
	 * @param code      The CancelChecker that is checked periodically
	 * 					while the task runs.
     * @param monitor	Monitor that is set to canceled when the task
     * 					gets canceled.
	 * @return          The result of the task, or null if it was canceled or failed.
	 */
	public static <
		V
	> V supply(
		Supplier<V> supplier, CancelChecker code, IProgressMonitor monitor) {
		return supply(supplier, code, monitor, getDefaultCondition());
	}
	
	/**
	 * Computes a task using a Supplier in another thread 
	 * and provides convenience so that it can be canceled in case
	 * the boolean supplier asks to stop running.
	 *
	 * <V> is the type of the result of the task.
	 *
	 * @param supplier    The task to execute in another thread.
     * @param monitor	  Monitor that is set to canceled when the task
     * 					  gets canceled.
	 * @param keepRunning A boolean that is checked periodically; if it returns
	 * 					  false, the future and its monitor are canceled.
     * @return            The result of the task, or null if it was canceled or failed.
	 */
	public static <
		V
	> V supply(
		Supplier<V> supplier, IProgressMonitor monitor, BooleanSupplier keepRunning) {
		return supply(supplier, getDefaultCancelChecker(), monitor, keepRunning);
	}
	
	/**
	 * Computes a task using a Supplier in another thread 
	 * and provides convenience so that it can be canceled in case
	 * the current CancelChecker is triggered or the boolean supplier
	 * asks to stop running.
	 *
	 * <V> is the type of the result of the task.
	 *
	 * @param supplier    The task to execute in another thread.
	 * @param code        The CancelChecker that is checked periodically
	 * 					  while the task runs.
     * @param monitor	  Monitor that is set to canceled when the task
     * 					  gets canceled.
	 * @param keepRunning A boolean that is checked periodically; if it returns
	 * 					  false, the future and its monitor are canceled.
	 * @return            The result of the task, or null if it was canceled or failed.
	 */
	public static <
		V
	> V supply(
		Supplier<V> supplier, CancelChecker code, IProgressMonitor monitor, BooleanSupplier keepRunning) {
		Future<V> future = CompletableFuture.supplyAsync(supplier, EXECUTOR);

		// Poll the future until it is done, canceling it when requested
		while (!future.isDone()) {
			if (code.isCanceled()) {
				monitor.setCanceled(true);
				future.cancel(true);
				Activator.logInfo("Canceling task as its cancel checker was set to cancel.");
			}

			if (!keepRunning.getAsBoolean()) {
				monitor.setCanceled(true);
				future.cancel(true);
				Activator.logInfo("Canceling task as its boolean supplier was set to stop running.");
			}

			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				Activator.logException("Thread interrupted while computing a task.", e);
				monitor.setCanceled(true);
				future.cancel(true);
				code.checkCanceled();
				// Restore the interrupt status of the current thread
				Thread.currentThread().interrupt();
			}
		}

		code.checkCanceled();
		return getResult(future);
    }

	private static <U> U getResult(Future<U> future) {
		U result = null;
	
		if (future.isCancelled()) {
			return result;
		}
		
		try {
			result = future.get();

		} catch (NullPointerException | InterruptedException | ExecutionException e) {
			Activator.logException("Computation threw exception or current thread interrupted while waiting.", e);
			if (e instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
		}
		
		return result;
	}
}
