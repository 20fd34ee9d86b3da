/*
 * Stand-in for androidx.core's IconCompat under the short member names the tree calls (b, c, d),
 * which the published AAR does not have: an icon made from a drawable resource id, its type and
 * its id.
 */
package androidx.core.graphics.drawable;

public final class IconCompat {
    /** The type of an icon backed by a resource id. */
    public static final int TYPE_RESOURCE = 2;

    private final int type;
    private final int resId;

    private IconCompat(int type, int resId) {
        this.type = type;
        this.resId = resId;
    }

    /** An icon for the drawable resource resId. */
    public static IconCompat b(int resId) {
        return new IconCompat(TYPE_RESOURCE, resId);
    }

    /** The resource id of a resource icon. */
    public int c() {
        if (type != TYPE_RESOURCE) {
            throw new IllegalStateException("called getResId() on a non-resource icon");
        }
        return resId;
    }

    /** The icon's type. */
    public int d() {
        return type;
    }
}
