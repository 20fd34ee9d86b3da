package unnamed;

/** A function of no arguments (Kotlin's Function0): a check, a clock, a token or an action. */
public interface LongSupplier {
    Object invoke();
}
