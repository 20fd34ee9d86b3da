package unnamed;

/**
 * Single-method callback that receives a cause object and a continuation and returns a result.
 */
public interface ResultHandler {

    Object handle(Object cause, Continuation future);

}
