package com.ixlanix.ispy;

/**
 * Holds the app's custom permission names as string constants.
 */
public final class Manifest
{
    public static final class permission
    {
        /**
         * Name of the app's own cloud-to-device message permission.
         */
        public static final String C2D_MESSAGE = "com.ixlanix.ispy.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.google.maps.android.utils.permission.MAPS_RECEIVE";
    }
}
