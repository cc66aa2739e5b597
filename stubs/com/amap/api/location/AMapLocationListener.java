// Stand-in for AMap location SDK's listener (com.amap.api:location): the one callback GetLocation implements.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
