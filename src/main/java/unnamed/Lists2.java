package unnamed;

import android.os.Build;
import android.view.View;
import android.view.Window;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/** Small list, object and window helpers. */
public final class Lists2 {
    private Lists2() {
    }

    /** The value as JSON can hold it: maps, collections and arrays become JSON objects and arrays. */
    public static Object normalize(Object value) {
        return JSONObject.wrap(value);
    }

    public static <T> List<T> listOf(T element) {
        return Collections.singletonList(element);
    }

    /** The identity hash code of value in hex. */
    public static String identityHash(Object value) {
        return Integer.toHexString(System.identityHashCode(value));
    }

    public static String toDebugString(Object value) {
        return value + "@" + identityHash(value);
    }

    /** Fails unless 0 <= from <= to <= size. */
    public static void checkRange(int from, int to, int size) {
        if (from < 0 || to > size) {
            throw new IndexOutOfBoundsException("fromIndex: " + from + ", toIndex: " + to + ", size: " + size);
        }
        if (from > to) {
            throw new IllegalArgumentException("fromIndex: " + from + " > toIndex: " + to);
        }
    }

    /** Lets the window's content be laid out behind the system bars (false) or not (true). */
    public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(decorFitsSystemWindows);
            return;
        }
        View decorView = window.getDecorView();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        int visibility = decorView.getSystemUiVisibility();
        decorView.setSystemUiVisibility(decorFitsSystemWindows ? visibility & ~flags : visibility | flags);
    }
}
