package unnamed;

/** A function value that knows how many arguments it takes. */
public interface FunctionArity {
    int getArity();
}
