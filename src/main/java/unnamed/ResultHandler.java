package unnamed;

/**
 * Single-method callback that receives a cause object and a ga and returns a result.
 */
public interface ResultHandler {

    Object handle(Object cause, ga future);

}
