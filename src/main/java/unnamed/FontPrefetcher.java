package unnamed;

/**
 * The loader's start-up work, whose last step has the loader's engine bridge prefetch the default
 * fonts.
 */
public final class FontPrefetcher {
    public final FlutterLoader loader;

    public FontPrefetcher(FlutterLoader loader) {
        this.loader = loader;
    }
}
