package com.autonavi.tbt;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs queued NetRequests on a fixed number of background threads; one instance per process.
 */
public class RequestDispatcher {
	private static RequestDispatcher sInstance = null;
	private final ExecutorService executor;

	private RequestDispatcher(final int threads) {
		this.executor = Executors.newFixedThreadPool(threads, new ThreadFactory() {
			@Override
			public Thread newThread(final Runnable runnable) {
				final Thread thread = new Thread(runnable, "RequestDispatcher");
				// an idle pool must not keep the process alive
				thread.setDaemon(true);
				return thread;
			}
		});
	}

	/**
	 * The thread count is used only when no instance exists yet.
	 */
	public static synchronized RequestDispatcher getInstance(final int threads) {
		if (sInstance == null) {
			sInstance = new RequestDispatcher(threads);
		}
		return sInstance;
	}

	/**
	 * Throws when the request has no valid address (as when updateBaseUrl was not called);
	 * otherwise the request runs later and reports to its listener.
	 */
	public void addRequest(final NetRequest request) throws NetException {
		request.resolve();
		this.executor.execute(request);
	}
}
