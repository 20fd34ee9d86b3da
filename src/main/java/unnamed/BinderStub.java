/*
 * Holds a binder and its interface descriptor for subclasses, and asBinder returns the stored
 * binder unchanged to satisfy IInterface.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public abstract class BinderStub implements IInterface {
    public final IBinder binder;
    public final String descriptor;

    public BinderStub(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this.binder;
    }
}
