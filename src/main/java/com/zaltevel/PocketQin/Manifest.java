/*
 * Holds the app's own permission name for receiving JPush messages.
 */
package com.zaltevel.PocketQin;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.zaltevel.PocketQin.permission.JPUSH_MESSAGE";
    }
}
