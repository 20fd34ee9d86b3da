/*
 * Immutable identifier for one push operation, made of an ID, a generation and a vault stamp that
 * the constructor validates. It exposes the three values as a map and defines value equality over
 * all three.
 */
package unnamed;

import java.util.Map;

public final class PushOperationScope {
    public final String operationId;
    public final long generation;
    public final String vaultStamp;

    public PushOperationScope(long generation, String operationId, String vaultStamp) {
        this.operationId = operationId;
        this.generation = generation;
        this.vaultStamp = vaultStamp;
        // The ID must fit the pattern of 1 to 128 letters, digits, underscores or hyphens, so an
        // empty ID fails.
        if (!ProtoUtil.matches("[A-Za-z0-9_-]{1,128}", operationId)) {
            MultiService.throwIllegalArgumentMessage("Failed requirement.");
            throw null;
        }
        // Generation must be positive, so 0 or -1 is rejected, and the stamp must fit the pattern
        // of 64 lowercase hex characters.
        if (generation <= 0L || !ProtoUtil.matches("[a-f0-9]{64}", vaultStamp)) {
            MultiService.throwIllegalArgumentMessage("Failed requirement.");
            throw null;
        }
    }

    public final Map toMap() {
        return MapUtils.mapOf(new KeyValuePair[] {
            new KeyValuePair("operationId", this.operationId),
            new KeyValuePair("generation", Long.valueOf(this.generation)),
            new KeyValuePair("vaultStamp", this.vaultStamp)
        });
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else {
            if (other instanceof PushOperationScope) {
                PushOperationScope scope = (PushOperationScope)other;
                if (this.operationId.equals(scope.operationId) && this.generation == scope.generation && this.vaultStamp.equals(scope.vaultStamp)) {
                    return true;
                }
            }

            return false;
        }
    }

    @Override
    public final int hashCode() {
        // Combines the same three fields that equals compares, so equal scopes hash alike.
        return ((this.operationId.hashCode() * 31 + Long.hashCode(this.generation)) * 31) + this.vaultStamp.hashCode();
    }

    @Override
    public final String toString() {
        return "PushOperationScope(operationId=" + this.operationId + ", generation=" + this.generation + ", vaultStamp=" + this.vaultStamp + ")";
    }
}
