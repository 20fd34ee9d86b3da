package unnamed;

/**
 * The quality-of-service tier a log request asks for (cct QosTier).
 */
public enum ServiceTier {
    DEFAULT
}
