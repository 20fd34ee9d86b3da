/*
 * Stand-in for Firebase's ExecutorsRegistrar: the shared background, blocking and lightweight
 * executors, each made on first use.
 */
package com.google.firebase.concurrent;

import java.util.concurrent.Executors;

import unnamed.DaemonThreadFactory;
import unnamed.LazyRef;

public final class ExecutorsRegistrar {
    public static final LazyRef BG_EXECUTOR = new LazyRef(() -> Executors.newScheduledThreadPool(
            Math.max(2, Runtime.getRuntime().availableProcessors()), new DaemonThreadFactory("Firebase Background")));
    public static final LazyRef BLOCKING_EXECUTOR = new LazyRef(() -> Executors.newScheduledThreadPool(4, new DaemonThreadFactory("Firebase Blocking")));
    public static final LazyRef LITE_EXECUTOR = new LazyRef(() -> Executors.newScheduledThreadPool(
            Math.max(1, Runtime.getRuntime().availableProcessors()), new DaemonThreadFactory("Firebase Lite")));
}
