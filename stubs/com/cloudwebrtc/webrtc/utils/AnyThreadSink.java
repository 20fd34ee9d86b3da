/*
 * Stand-in for the flutter_webrtc plugin's AnyThreadSink: an event sink that may be used from any
 * thread.
 */
package com.cloudwebrtc.webrtc.utils;

import unnamed.EventEmitter;

public class AnyThreadSink {
    public final EventEmitter sink;

    public AnyThreadSink(EventEmitter sink) {
        this.sink = sink;
    }

    /** Sends an error event. */
    public static void b(AnyThreadSink sink, String code, String message, Object details) {
        sink.sink.error(code, message, details);
    }
}
