package unnamed;

/**
 * A Node that exposes a ValueProvider through getProvider.
 */
public interface ProviderHolder extends Node {
    ValueProvider getProvider();
}
