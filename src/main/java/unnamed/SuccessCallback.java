package unnamed;

/** Told the result of a PendingTask that succeeded (Play services' OnSuccessListener). */
public interface SuccessCallback {
    void onSuccess(Object result);
}
