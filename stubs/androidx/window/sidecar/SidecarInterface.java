package androidx.window.sidecar;

/**
 * Stand-in for the window sidecar's SidecarInterface, the device vendor's window-layout service.
 */
public interface SidecarInterface {
}
