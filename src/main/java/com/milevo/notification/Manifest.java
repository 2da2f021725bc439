/*
 * Holds one permission-name string constant, C2D_MESSAGE, for code to reference.
 */
package com.milevo.notification;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.raltalin.SK10462.permission.C2D_MESSAGE";
    }
}
