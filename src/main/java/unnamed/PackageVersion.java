package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

/** The installed version of a package, here Play services. */
public final class PackageVersion {
    public final Context context;
    public final String packageName;

    public PackageVersion(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    /** The version code, or -1 when the package is not installed. */
    public int versionCode() {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
