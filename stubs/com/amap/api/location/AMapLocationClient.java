// Stand-in for AMap location SDK's client (com.amap.api:location): hands on to Android's LocationManager and Geocoder, reports GCJ-02 coordinates.
package com.amap.api.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    private final LocationListener systemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }
    };
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            fail(AMapLocation.TIMEOUT);
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        stopLocation();
        if (context.checkPermission("android.permission.ACCESS_COARSE_LOCATION", Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED
                && context.checkPermission("android.permission.ACCESS_FINE_LOCATION", Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            fail(AMapLocation.NO_PERMISSION);
            return;
        }
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        String provider;
        if (option.locationMode == AMapLocationClientOption.AMapLocationMode.Battery_Saving) {
            provider = network ? LocationManager.NETWORK_PROVIDER : null;
        } else if (option.locationMode == AMapLocationClientOption.AMapLocationMode.Device_Sensors) {
            provider = gps ? LocationManager.GPS_PROVIDER : null;
        } else {
            provider = gps ? LocationManager.GPS_PROVIDER : network ? LocationManager.NETWORK_PROVIDER : null;
        }
        if (provider == null) {
            fail(AMapLocation.NO_PROVIDER);
            return;
        }
        locationManager.requestLocationUpdates(provider, option.onceLocation ? 0 : option.interval, 0, systemListener, Looper.getMainLooper());
        if (option.onceLocation) {
            handler.postDelayed(timeout, option.httpTimeOut);
        }
    }

    public void stopLocation() {
        handler.removeCallbacks(timeout);
        locationManager.removeUpdates(systemListener);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void deliver(Location fix) {
        if (option.onceLocation) {
            stopLocation();
        }
        AMapLocation location = new AMapLocation(fix.getProvider());
        location.setTime(fix.getTime());
        location.setAccuracy(fix.getAccuracy());
        double[] gcj = toGcj02(fix.getLatitude(), fix.getLongitude());
        location.setLatitude(gcj[0]);
        location.setLongitude(gcj[1]);
        if (option.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> list = new Geocoder(context, Locale.CHINA).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (list != null && !list.isEmpty()) {
                    Address a = list.get(0);
                    location.province = a.getAdminArea();
                    location.city = a.getLocality() != null ? a.getLocality() : a.getSubAdminArea();
                    location.district = a.getSubLocality();
                    location.adCode = a.getPostalCode();
                    location.address = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : a.getThoroughfare();
                }
            } catch (Exception e) {
                // 逆地理编码失败时只返回坐标
            }
        }
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }

    private void fail(int errorCode) {
        stopLocation();
        AMapLocation location = new AMapLocation("lbs");
        location.errorCode = errorCode;
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }

    /** WGS-84 → GCJ-02 (国测局坐标)，中国境外不做偏移 */
    static double[] toGcj02(double lat, double lon) {
        if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new double[]{lat, lon};
        }
        double a = 6378245.0, ee = 0.00669342162296594323;
        double x = lon - 105.0, y = lat - 35.0;
        double common = (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x)) + common
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x)) + common
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
        dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lat + dLat, lon + dLon};
    }
}
