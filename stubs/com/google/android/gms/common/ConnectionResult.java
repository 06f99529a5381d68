// Stands in for Play services' ConnectionResult: the outcome of connecting a GoogleApiClient.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** The stand-in never carries a resolution intent. */
    public boolean hasResolution() {
        return false;
    }
}
