package unnamed;

/**
 * Represents client platform.
 */

public enum ClientPlatform {
  /**
   * Declaration order fixes the ordinals: UNKNOWN is 0 and ANDROID_FIREBASE is 1.
   */
  UNKNOWN,
  ANDROID_FIREBASE
}
