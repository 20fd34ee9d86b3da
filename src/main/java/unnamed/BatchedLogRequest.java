/*
 * Value holder for a list of log requests; equality, hash and string form are all derived from
 * that list.
 */
package unnamed;

import java.util.ArrayList;

public final class BatchedLogRequest extends LogRequestBase {
    public final ArrayList logRequests;

    public BatchedLogRequest(ArrayList logRequests) {
        super();
        this.logRequests = logRequests;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        return (obj instanceof LogRequestBase)
                && this.logRequests.equals(((BatchedLogRequest) obj).logRequests);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Equal lists give equal hashes, matching equals; the XOR with a fixed constant only
        // shifts the value.
        return this.logRequests.hashCode() ^ 1000003;
    }

    @Override // java.lang.Object
    public final String toString() {
        return "BatchedLogRequest{logRequests=" + this.logRequests + "}";
    }
}
