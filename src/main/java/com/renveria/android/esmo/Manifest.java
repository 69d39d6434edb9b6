package com.renveria.android.esmo;

/**
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.renveria.android.esmo.permission.C2D_MESSAGE";
    }
}
