package unnamed;

/**
 * A Node that exposes a LongSupplier through getProvider.
 */
public interface ProviderHolder extends Node {
    LongSupplier getProvider();
}
