/*
 * Stand-in for androidx.core's AccessibilityNodeInfoCompat, beside the IconCompat stand-in so
 * that no androidx.core class is found twice: the wrapper of an AccessibilityNodeInfo. The app
 * only names the type.
 */
package androidx.core.view.accessibility;

public final class AccessibilityNodeInfoCompat {
}
