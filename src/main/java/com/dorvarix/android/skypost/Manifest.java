/*
 * Holds the name string of this package's C2D_MESSAGE permission.
 */
package com.dorvarix.android.skypost;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dorvarix.android.skypost.permission.C2D_MESSAGE";
    }
}
