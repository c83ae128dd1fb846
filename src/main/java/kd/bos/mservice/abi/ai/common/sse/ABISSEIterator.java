/*
 * Hands string events from a worker thread to the thread that drains them, through an unbounded
 * blocking queue. The producer calls put for each event and finish once at the end. The consumer
 * calls hasNext and next, which wait up to the timeout for each event. A timeout, an interruption
 * or the end marker closes the stream for good, and from then on put fails.
 */
package kd.bos.mservice.abi.ai.common.sse;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * SSE 事件迭代器：服务线程 put 事件，平台的 SSE 入口逐个取出推给客户端。
 * 超过超时时间没有新事件时视为客户端已离开，此后 put 抛出异常。
 */
public class ABISSEIterator implements Iterator<String> {

    /**
     * End marker queued by finish; it is compared by identity, so no event string can be mistaken
     * for it.
     */
    private static final Object END = new Object();

    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

    private final long timeout;

    /**
     * Written by the consuming thread in hasNext and read by the producing thread in put, hence
     * volatile.
     */
    private volatile boolean closed;

    /**
     * One-item lookahead filled by hasNext and cleared by next; only the consuming thread touches
     * it.
     */
    private Object next;

    public ABISSEIterator(long timeout) {
        this.timeout = timeout;
    }

    /**
     * 写入一个事件；流已结束或客户端已离开时抛出 IllegalStateException
     */
    public void put(String event) {
        if (closed || events.contains(END)) {
            throw new IllegalStateException("SSE stream is closed");
        }
        // The queue is unbounded, so add never blocks the producer.
        events.add(event);
    }

    /**
     * 结束事件流，可重复调用
     */
    public void finish() {
        if (!events.contains(END)) {
            events.add(END);
        }
    }

    @Override
    public boolean hasNext() {
        if (next == null && !closed) {
            try {
                // Waits at most timeout ms; with a timeout of 30000 and no put for 30 s, poll
                // returns null and the stream closes.
                next = events.poll(timeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; next stays null, so the branch below closes the
                // stream.
                Thread.currentThread().interrupt();
            }
            if (next == null || next == END) {
                closed = true;
                next = null;
            }
        }
        return next != null;
    }

    @Override
    public String next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        String event = (String) next;
        next = null;
        return event;
    }
}
