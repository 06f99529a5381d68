/*
 * Defines the fully qualified name of this app's C2D_MESSAGE permission as a constant.
 */
package com.obmevo.android.chicagocta;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.obmevo.android.chicagocta.permission.C2D_MESSAGE";
    }
}
