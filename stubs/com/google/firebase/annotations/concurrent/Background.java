/*
 * Stand-in for Firebase's executor qualifier of the same name: it marks the executor for background work
 * (a ComponentKey qualifier).
 */
package com.google.firebase.annotations.concurrent;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Background {
}
