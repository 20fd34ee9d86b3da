/*
 * Stand-in for the flutter_webrtc plugin's MethodCallHandlerImpl. The plugin's peer connections
 * are not part of this build, so its track task has nothing to act on.
 */
package com.cloudwebrtc.webrtc;

import org.webrtc.VideoTrack;

public class MethodCallHandlerImpl {
    public static void a(MethodCallHandlerImpl handler, String first, String second, VideoTrack track, String third) {
    }
}
