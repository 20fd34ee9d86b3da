/*
 * Runs under Robolectric and checks that a dead grave accent, marked by its top bit, turns only
 * the next 'a' into à.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeadKeyCombinerTest {

    @Test
    public void deadKeyComposesWithTheNextCharacterOnly() {
        DeadKeyCombiner combiner = new DeadKeyCombiner();
        // The value returned for the dead key itself is not checked.
        combiner.combineChar(0x80000000 | '`'); // grave accent, dead
        assertEquals(Character.valueOf('\u00e0'), combiner.combineChar('a'));
        // A second 'a' comes back unchanged, so the pending accent is used up after one character.
        assertEquals(Character.valueOf('a'), combiner.combineChar('a'));
    }
}
