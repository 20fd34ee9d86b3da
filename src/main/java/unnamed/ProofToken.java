/*
 * Holds a device ID and an attestation response as a value object that compares and hashes on both
 * strings, which must be non-null. The constructor takes deviceId first, although
 * attestationResponse is declared first.
 */
package unnamed;

public final class ProofToken {
    public final String attestationResponse;
    public final String deviceId;

    public ProofToken(String deviceId, String attestationResponse) {
        this.deviceId = deviceId;
        this.attestationResponse = attestationResponse;
    }

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof ProofToken) {
            ProofToken that = (ProofToken) other;
            return this.deviceId.equals(that.deviceId) && this.attestationResponse.equals(that.attestationResponse);
        }
        return false;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // The hash is 31 times the device hash plus the attestation hash, so swapping the two
        // strings usually changes the result.
        int result = this.deviceId.hashCode() * 31;
        return this.attestationResponse.hashCode() + result;
    }

    @Override // java.lang.Object
    public final String toString() {
        // attestationResponse is printed under the label "stamp".
        return "Proof(device=" + this.deviceId + ", stamp=" + this.attestationResponse + ")";
    }
}
