/*
 * Stand-in for the flutter_webrtc plugin's AnyThreadResult: a method-call result that may be
 * answered from any thread.
 */
package com.cloudwebrtc.webrtc.utils;

import unnamed.ResultCallback;

public class AnyThreadResult {
    public final ResultCallback result;

    public AnyThreadResult(ResultCallback result) {
        this.result = result;
    }

    /** Answers with an error. */
    public static void a(AnyThreadResult result, String code, String message, Object details) {
        result.result.error(code, message, details);
    }
}
