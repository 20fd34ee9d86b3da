package unnamed;

/**
 * What both platform-view controllers are to a focus listener (Flutter's
 * PlatformViewsAccessibilityDelegate).
 */
public interface PlatformViewsHost {
}
