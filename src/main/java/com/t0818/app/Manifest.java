/*
 * Exposes the app's one custom permission name as a string constant.
 */
package com.t0818.app;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.t0818.app.permission.JPUSH_MESSAGE";
        
    }
}
