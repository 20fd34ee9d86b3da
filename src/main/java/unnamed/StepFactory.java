/*
 * A contract that exposes a StepSource and builds steps from a combinator and a value.
 */
package unnamed;

public interface StepFactory {
        public StepSource getSource();
        public Object createStep(BinaryFunction combinator, LambdaBase value);
    }
