package com.appflood.network;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the queued requests one at a time on a worker thread. A request stays in pending while it
 * waits and while it runs; it leaves when it ends: on failure HttpRequest removes it, and on
 * success it hands itself back through add, which then takes it out instead of queueing it again.
 * A cacheable request whose response is cached ends at once with finish(false) and leaves.
 */
public final class RequestQueue {
	final ArrayList<HttpRequest> pending = new ArrayList<HttpRequest>();
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private HttpRequest running;

	public final synchronized void add(HttpRequest request) {
		if (request == running) {
			pending.remove(request);
		} else if (!pending.contains(request)) {
			pending.add(request);
		}
		processNext();
	}

	/** Starts the next request unless one is still running; cached ones are served on the way. */
	public final synchronized void processNext() {
		if (running != null && pending.contains(running)) {
			return;
		}
		running = pending.isEmpty() ? null : pending.get(0);
		while (running != null && running.cacheable && running.loadFromCache()) {
			pending.remove(running);
			running.finish(false);
			running = pending.isEmpty() ? null : pending.get(0);
		}
		if (running != null) {
			worker.execute(running);
		}
	}

	/** Drops a waiting request; one that already runs ends as it would. */
	public final synchronized void remove(HttpRequest request) {
		if (request != running) {
			pending.remove(request);
		}
	}
}
