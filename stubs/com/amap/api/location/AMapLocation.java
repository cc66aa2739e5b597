// Stand-in for AMap location SDK's result (com.amap.api:location): an android Location with an error code and address fields.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    /** errorCode: 0 定位成功, 1 缺少定位权限, 2 没有可用的定位方式, 3 超时未取得定位 */
    static final int NO_PERMISSION = 1, NO_PROVIDER = 2, TIMEOUT = 3;

    int errorCode;
    String province, city, cityCode, district, adCode, address;

    public AMapLocation(String provider) {
        super(provider);
    }

    public int getErrorCode() { return errorCode; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getCityCode() { return cityCode; }
    public String getDistrict() { return district; }
    public String getAdCode() { return adCode; }
    public String getAddress() { return address; }
}
