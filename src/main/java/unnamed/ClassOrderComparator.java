package unnamed;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class ClassOrderComparator implements Comparator {
    public final List classOrder;

    public ClassOrderComparator(List list) {
        list.getClass();
        this.classOrder = list;
    }

    @Override
    public final int compare(Object t, Object t2) {
        AudioDevice node = (AudioDevice) t;
        AudioDevice node2 = (AudioDevice) t2;
        // Two nulls compare equal and a null sorts before a non-null. Nodes of the same class also
        // compare equal.
        if (node != null || node2 != null) {
            if (node == null) {
                return -1;
            }
            if (node2 != null) {
                Class<?> cls = node.getClass();
                Class<?> cls2 = node2.getClass();
                if (cls.equals(cls2)) {
                    return 0;
                }
                // The first entry of classOrder that Checks.isSubclass matches against either
                // node's class decides the order. The node whose class it matches sorts first.
                Iterator it = this.classOrder.iterator();
                Object match = null;
                while (it.hasNext()) {
                    Object next = it.next();
                    Class<?> cls3 = (Class) next;
                    if (Checks.isSubclass(cls3, cls) || Checks.isSubclass(cls3, cls2)) {
                        match = next;
                        break;
                    }
                }
                if (Checks.isSubclass((Class) match, cls)) {
                    return -1;
                }
                return 1;
            }
            return 1;
        }
        return 0;
    }
}
