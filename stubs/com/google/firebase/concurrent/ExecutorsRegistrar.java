/*
 * Stand-in for Firebase's ExecutorsRegistrar: the shared background (a), blocking (b) and
 * lightweight (c) executors, each made on first use.
 */
package com.google.firebase.concurrent;

import java.util.concurrent.Executors;

import unnamed.DaemonThreadFactory;
import unnamed.LazyRef;

public final class ExecutorsRegistrar {
    public static final LazyRef a = new LazyRef(() -> Executors.newScheduledThreadPool(
            Math.max(2, Runtime.getRuntime().availableProcessors()), new DaemonThreadFactory("Firebase Background")));
    public static final LazyRef b = new LazyRef(() -> Executors.newScheduledThreadPool(4, new DaemonThreadFactory("Firebase Blocking")));
    public static final LazyRef c = new LazyRef(() -> Executors.newScheduledThreadPool(
            Math.max(1, Runtime.getRuntime().availableProcessors()), new DaemonThreadFactory("Firebase Lite")));
}
