package io.privonor.sdk.internal;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Names the tracking service's threads and keeps them from holding the process open. */
final class TrackingThreadFactory implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger();

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "privonor-tracking-" + count.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
