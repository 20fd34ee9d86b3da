/*
 * Helpers that wrap an Iterator as an ItemSequence and drain an ItemSequence into a List whose
 * kind depends on its size.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class SequenceUtils extends SequencesBase {
    public static ItemSequence wrapIterator(Iterator iterator) {
        // getClass makes a null iterator fail at once with a NullPointerException.
        iterator.getClass();
        return new OnceOnlySequence(new IteratorSequence(iterator));
    }

    /**
     * No elements give the shared EmptyReadOnlyList and one element gives Lists2.listOf. Three
     * elements give a new ArrayList of size 3, so callers must not count on the result being
     * modifiable.
     */
    public static List toList(ItemSequence sequence) {
        Iterator it = sequence.iterator();
        if (!it.hasNext()) {
            return EmptyReadOnlyList.INSTANCE;
        } else {
            Object element = it.next();
            if (!it.hasNext()) {
                return Lists2.listOf(element);
            } else {
                ArrayList list = new ArrayList();
                list.add(element);

                while (it.hasNext()) {
                    list.add(it.next());
                }
                return list;
            }
        }
    }
}
