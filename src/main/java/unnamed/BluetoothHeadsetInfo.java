/*
 * An audio device identified only by its name. Equality and hash both use the name alone, so two
 * instances with equal names are interchangeable as set members or map keys.
 */
package unnamed;

public final class BluetoothHeadsetInfo extends AudioDevice {
    public final String name;

    public BluetoothHeadsetInfo(String name) {
        this.name = name;
    }

    @Override
    public final String getName() {
        return this.name;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BluetoothHeadsetInfo)) {
            return false;
        }
        BluetoothHeadsetInfo bluetoothHeadsetInfo = (BluetoothHeadsetInfo) other;
        return Checks.areEqual(this.name, bluetoothHeadsetInfo.name);
    }

    public final int hashCode() {
        // Unlike equals, which goes through Checks.areEqual, this calls hashCode on the name
        // directly.
        return this.name.hashCode();
    }

    public final String toString() {
        return "BluetoothHeadset(name=" + this.name + ")";
    }
}
