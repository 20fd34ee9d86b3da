/*
 * Stand-in for the flutter_webrtc plugin's GetUserMediaImpl. The plugin's capture devices are not
 * part of this build, so its task has nothing to act on.
 */
package com.cloudwebrtc.webrtc;

public class GetUserMediaImpl {
    public static void a(GetUserMediaImpl impl, Integer value, Runnable next) {
    }
}
