package unnamed;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Checks a message push the way AppUtils.parseCallEvent checks a call push. The data must hold
 * exactly version, eventId, registrationId and expiresAt. Version "1" is a message, "3" a social
 * event and "4" a review reminder. The registration must be this device's and unexpired, eventId
 * 64 lowercase hex characters, and expiresAt a decimal in (now, now + 24 h].
 */
public final class PushEventParser {
    private PushEventParser() {
    }

    public static PushEvent parse(HashMap data, String registrationId, long registrationExpiresAt, long now) {
        if (!data.keySet().equals(new HashSet<>(Arrays.asList("version", "eventId", "registrationId", "expiresAt")))
                || !registrationId.equals(data.get("registrationId")) || registrationExpiresAt <= now) {
            return null;
        }
        Object version = data.get("version");
        if (!"1".equals(version) && !"3".equals(version) && !"4".equals(version)) {
            return null;
        }
        Object eventId = data.get("eventId");
        Object expires = data.get("expiresAt");
        if (!(eventId instanceof String) || !((String) eventId).matches("[a-f0-9]{64}")
                || !(expires instanceof String) || !((String) expires).matches("[1-9][0-9]{0,15}")) {
            return null;
        }
        long expiresAt = Long.parseLong((String) expires);
        if (expiresAt <= now || expiresAt - now > 86400000L) {
            return null;
        }
        return new PushEvent((String) eventId, expiresAt, "3".equals(version), "4".equals(version));
    }
}
