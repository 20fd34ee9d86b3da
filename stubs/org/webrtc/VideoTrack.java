/*
 * Stand-in for WebRTC's VideoTrack. WebRTC's native engine and renderers are not part of this
 * build: a track is only passed along.
 */
package org.webrtc;

public class VideoTrack {
}
