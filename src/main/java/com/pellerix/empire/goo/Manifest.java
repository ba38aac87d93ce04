/*
 * Holds a custom permission name as a compile-time string constant.
 */
package com.pellerix.empire.goo;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.pellerix.empire.goo.permission.JPUSH_MESSAGE";
    }
}
