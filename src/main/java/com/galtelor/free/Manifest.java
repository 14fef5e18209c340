/*
 * Holds this package's C2D_MESSAGE permission name as a constant.
 */
package com.galtelor.free;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.galtelor.free.permission.C2D_MESSAGE";
    }
}
