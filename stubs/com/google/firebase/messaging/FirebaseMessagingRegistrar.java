/*
 * Stand-in for Firebase Messaging's FirebaseMessagingRegistrar: its factory that makes
 * FirebaseMessaging for the app in the component container.
 */
package com.google.firebase.messaging;

import unnamed.AppInfo;
import unnamed.ComponentKey;
import unnamed.Container;

public final class FirebaseMessagingRegistrar {
    /** The transport qualifier is not used: this stand-in sends nothing. */
    public static Object a(ComponentKey transportQualifier, Container container) {
        return new FirebaseMessaging(((AppInfo) container.get(AppInfo.class)).context);
    }
}
