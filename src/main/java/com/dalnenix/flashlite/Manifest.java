package com.dalnenix.flashlite;

public final class Manifest {
    public static final class permission {
        /**
         * Holds the C2D_MESSAGE permission name as a constant string.
         */
        public static final String C2D_MESSAGE = "com.dalnenix.flashlite.permission.C2D_MESSAGE";
    }
}
