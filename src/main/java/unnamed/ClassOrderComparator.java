/*
 * Orders AudioDevice values by where their runtime classes fall in a caller-supplied list of
 * classes. A null device sorts before any device, and two devices of the same class compare equal.
 */
package unnamed;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class ClassOrderComparator implements Comparator {
    public final List classOrder;

    public ClassOrderComparator(List classOrder) {
        // Calling getClass on a null list throws NullPointerException, so a missing order list
        // fails at construction rather than at the first comparison.
        classOrder.getClass();
        this.classOrder = classOrder;
    }

    @Override
    public final int compare(Object first, Object second) {
        AudioDevice firstDevice = (AudioDevice) first;
        AudioDevice secondDevice = (AudioDevice) second;
        if (firstDevice != null || secondDevice != null) {
            if (firstDevice == null) {
                return -1;
            }
            if (secondDevice != null) {
                Class<?> firstClass = firstDevice.getClass();
                Class<?> secondClass = secondDevice.getClass();
                if (firstClass.equals(secondClass)) {
                    return 0;
                }
                // Finds the first listed class for which Checks.isSubclass holds against either
                // device's class; that earliest match decides which device sorts first.
                Iterator it = this.classOrder.iterator();
                Object match = null;
                while (it.hasNext()) {
                    Object next = it.next();
                    Class<?> candidate = (Class) next;
                    if (Checks.isSubclass(candidate, firstClass) || Checks.isSubclass(candidate, secondClass)) {
                        match = next;
                        break;
                    }
                }
                // If the match fits the first device's class, the first device sorts first;
                // otherwise the second does.
                if (Checks.isSubclass((Class) match, firstClass)) {
                    return -1;
                }
                return 1;
            }
            return 1;
        }
        return 0;
    }
}
