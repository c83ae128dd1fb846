// Stand-in for the engine's event stream from the agent server: the events the server sends to one directory, in
// order, with a heartbeat whenever none comes for five seconds; it ends once closed.
package com.kingdee.abi.ai.harness.opencode.sdk.http;

import java.io.Closeable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SseEventStream implements Closeable {
	private static final long HEARTBEAT_MILLIS = 5000;

	private static final String HEARTBEAT = "{\"type\":\"server.heartbeat\",\"properties\":{}}";

	private final String directory;

	private final BlockingQueue<SseEvent> events = new LinkedBlockingQueue<>();

	private volatile boolean closed;

	private SseEvent nextEvent;

	public SseEventStream(String directory) {
		this.directory = directory;
	}

	public String getDirectory() {
		return directory;
	}

	public void send(String data) {
		events.add(new SseEvent(data));
	}

	public boolean isClosed() {
		return closed;
	}

	public boolean hasNext() {
		if (nextEvent == null && !closed) {
			try {
				nextEvent = events.poll(HEARTBEAT_MILLIS, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				closed = true;
			}
			if (nextEvent == null) {
				nextEvent = new SseEvent(HEARTBEAT);
			}
		}
		return !closed;
	}

	public SseEvent next() {
		hasNext();
		SseEvent event = nextEvent;
		nextEvent = null;
		return event;
	}

	@Override
	public void close() {
		closed = true;
	}

	public static class SseEvent {
		private final String data;

		public SseEvent(String data) {
			this.data = data;
		}

		public String getData() {
			return data;
		}
	}
}
