/*
 * Stand-in for Firebase's FirebaseInstallationsRegistrar: its factory that makes the installations
 * service (unnamed.FidManager) for the app in the component container.
 */
package com.google.firebase.installations;

import unnamed.AppInfo;
import unnamed.Container;
import unnamed.FidManager;

public final class FirebaseInstallationsRegistrar {
    public static Object a(Container container) {
        return new FidManager((AppInfo) container.get(AppInfo.class));
    }
}
