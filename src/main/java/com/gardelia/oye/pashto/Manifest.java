/*
 * Exposes one permission-name string constant, prefixed with the app package name.
 */
package com.gardelia.oye.pashto;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.gardelia.oye.pashto.permission.C2D_MESSAGE";
    }
}
