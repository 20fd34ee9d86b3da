package unnamed;

/** The class or package that declares a callable. */
public interface CallableProvider {
}
