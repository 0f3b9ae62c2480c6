// Stand-in of the AMap location SDK (its positioning service can't be reached here): the result callback.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
