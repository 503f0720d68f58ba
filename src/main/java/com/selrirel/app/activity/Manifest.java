/*
 * Holds a single permission-name string constant in a nested permission class.
 */
package com.selrirel.app.activity;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.selrirel.app.course.col12067.permission.C2D_MESSAGE";
    }
}
