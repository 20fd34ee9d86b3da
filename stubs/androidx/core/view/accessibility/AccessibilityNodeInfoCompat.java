/*
 * Stand-in for androidx.core's AccessibilityNodeInfoCompat (an AAR that Maven Central does not
 * serve): the wrapper of an AccessibilityNodeInfo. The app only names the type.
 */
package androidx.core.view.accessibility;

public final class AccessibilityNodeInfoCompat {
}
