package unnamed;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Pattern;

/**
 * The access terms of one exam-asset preparation: who may read which exam version from which
 * origin, and until when on both the wall clock and the monotonic clock.
 */
public final class ExamPolicy {
    private static final Pattern ID = Pattern.compile("^[A-Za-z0-9_-]{1,220}$");
    private static final Pattern HEX64 = Pattern.compile("^[a-f0-9]{64}$");
    private static final Pattern TOKEN = Pattern.compile("^[A-Za-z0-9._~+/=-]{1,4096}$");

    public final String baseUrl;
    public final String access;
    public final String studentId;
    public final String examId;
    public final String version;
    public final long expiresAt;
    public final long monotonicExpiresAt;

    public ExamPolicy(String baseUrl, String access, String studentId, String examId, String version, long expiresAt, long monotonicExpiresAt) {
        this.baseUrl = baseUrl;
        this.access = access;
        this.studentId = studentId;
        this.examId = examId;
        this.version = version;
        this.expiresAt = expiresAt;
        this.monotonicExpiresAt = monotonicExpiresAt;
    }

    /**
     * Checks the arguments of a prepare call. origin must be a bare https origin, the access
     * expiry must lie within the next day; an expiry already passed is "expired".
     */
    public static ExamPolicy describe(String origin, String access, String studentId, String examId, String version, long expires, long wallNow, long elapsedNow) throws BundleException, URISyntaxException {
        URI uri = new URI(origin);
        String path = uri.getRawPath();
        if (!"https".equals(uri.getScheme()) || uri.getHost() == null || uri.getRawUserInfo() != null
                || uri.getRawQuery() != null || uri.getRawFragment() != null || (path != null && !path.isEmpty())) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (!TOKEN.matcher(access).matches() || !ID.matcher(studentId).matches() || !ID.matcher(examId).matches()
                || !HEX64.matcher(version).matches()) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (expires <= wallNow) {
            throw new BundleException("expired");
        }
        if (expires - wallNow > 86400000L) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        return new ExamPolicy(origin, access, studentId, examId, version, expires, Math.addExact(elapsedNow, expires - wallNow));
    }

    public boolean matches(ExamPolicy other) {
        return baseUrl.equals(other.baseUrl) && access.equals(other.access) && studentId.equals(other.studentId)
                && examId.equals(other.examId) && version.equals(other.version) && expiresAt == other.expiresAt;
    }

    /** True when the caller presents these same terms and neither clock has passed the expiry. */
    public boolean validate(String origin, String access, String studentId, String examId, String version, long expires, long wallNow, long monotonicNow) {
        return baseUrl.equals(origin) && this.access.equals(access) && this.studentId.equals(studentId)
                && this.examId.equals(examId) && this.version.equals(version) && expiresAt == expires
                && wallNow < expiresAt && monotonicNow < monotonicExpiresAt;
    }
}
