// Stand-in for the AMap location SDK, which no registry serves: a position fix.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    public AMapLocation(Location l) {
        super(l);
    }
}
