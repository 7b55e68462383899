// Stand-in for the AMap location SDK, which no registry serves: a position fix.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private final int errorCode;

    /** errorCode is 0 for a fix, and any other value when there is none. */
    public AMapLocation(Location l, int errorCode) {
        super(l);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
