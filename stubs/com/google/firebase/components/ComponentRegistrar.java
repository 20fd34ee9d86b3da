/*
 * Stand-in for Firebase's ComponentRegistrar: a library's list of the components it adds to the
 * Firebase component container.
 */
package com.google.firebase.components;

import java.util.List;

public interface ComponentRegistrar {
    List getComponents();
}
