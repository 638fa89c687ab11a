/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package com.zalvovan.btsw;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.zalvovan.btsw.permission.C2D_MESSAGE";
    }
}
