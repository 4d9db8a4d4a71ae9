package com.dormerex.licaiapp;

public final class Manifest {
    public static final class permission {
        /**
         * Must match the permission name declared in the app manifest for push message broadcasts.
         */
        public static final String JPUSH_MESSAGE="com.dormerex.licaiapp.permission.JPUSH_MESSAGE";
    }
}
