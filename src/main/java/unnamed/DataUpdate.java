package unnamed;

/** A function of one argument (Kotlin's Function1). */
public interface DataUpdate {
    Object invoke(Object value);
}
