/*
 * Keeps an accent from a dead key pending between calls and merges it into the next character
 * using the platform's dead-character table.
 */
package unnamed;

import android.view.KeyCharacterMap;

public final class DeadKeyCombiner {

    /**
     * The masked accent waiting for a base character; zero means no accent is pending.
     */
    public int pendingDeadKey = 0;

    public final Character combineChar(int codePoint) {

        char character =
                (char) codePoint;

        int currentPendingKey = this.pendingDeadKey;

        // The high bit marks a dead key that combines with the next character.
        if ((codePoint & KeyCharacterMap.COMBINING_ACCENT) != 0) {

            int deadKeyCandidate = codePoint & KeyCharacterMap.COMBINING_ACCENT_MASK;

            if (currentPendingKey != 0) {

                // Two dead keys in a row are combined into one accent; if they have no
                // combination, getDeadChar gives 0 and nothing stays pending.
                this.pendingDeadKey = KeyCharacterMap.getDeadChar(currentPendingKey, deadKeyCandidate);

            } else {

                this.pendingDeadKey = deadKeyCandidate;

            }

        } else if (currentPendingKey != 0) {

            int composedChar = KeyCharacterMap.getDeadChar(currentPendingKey, codePoint);

            // getDeadChar returns 0 when the pair has no composed form, so the base character is
            // returned unchanged.
            if (composedChar > 0) {

                character = (char) composedChar;

            }

            this.pendingDeadKey = 0;

        }

        return Character.valueOf(character);

    }

}
