package unnamed;

/**
 * Factory type that ScopedProvider.of wraps and memoizes. It adds no methods to Provider.
 */
public interface ProviderSource extends Provider {}
