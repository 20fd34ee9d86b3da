/*
 * Base for continuation-based lambdas that records their arity. When no completion is set, it
 * prints its first generic interface without the Kotlin function package prefix.
 */
package unnamed;

public abstract class LambdaBase extends ContinuationBase implements FunctionArity {
    public final int arity;

    public LambdaBase(int arity, Continuation continuation) {
        super(continuation);
        this.arity = arity;
    }

    @Override
    public final int getArity() {
        return this.arity;
    }

    @Override
    public final String toString() {
        if (this.completion == null) {
            ReflectionSupport.factory.getClass();
            String lambda = getClass().getGenericInterfaces()[0].toString();
            if (lambda.startsWith("kotlin.jvm.functions.")) {
                // Drops the 21-character prefix; for example,
                // "kotlin.jvm.functions.Function2<...>" becomes "Function2<...>".
                lambda = lambda.substring(21);
            }
            return lambda;
        }
        return super.toString();
    }
}
