/*
 * Holds two permission name constants, each prefixed with the app's package name.
 */
package com.brilerex.revivechurch;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.brilerex.revivechurch.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.brilerex.revivechurch.permission.MAPS_RECEIVE";
    }
}
