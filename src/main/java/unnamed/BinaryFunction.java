package unnamed;

/** A function of two arguments (Kotlin's Function2). */
public interface BinaryFunction {
    Object invoke(Object first, Object second);
}
