package unnamed;

/**
 * Factory type that ScopedProvider.of wraps and memoizes. It adds no methods to ComponentProvider.
 */
public interface ProviderSource extends ComponentProvider {}
