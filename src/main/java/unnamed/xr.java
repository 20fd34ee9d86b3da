package unnamed;

import java.io.Serializable;

/** Base of function values: the number of arguments they take. */
public abstract class xr implements FunctionArity, Serializable {
    public final int arity;

    public xr(int arity) {
        this.arity = arity;
    }

    @Override
    public int getArity() {
        return arity;
    }
}
