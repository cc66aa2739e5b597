/*
 * Mutable holder for one continuous location watch: a watch id tied to an AMap location client,
 * its option, a callback and a callback id. Each value is set separately by the caller. The holder
 * neither starts nor stops the client; that lifecycle belongs to whoever fills it.
 */
package com.gaode.plugin_location;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import fox.core.ICallback;

/**
 * 一次持续定位(watchPosition)的记录：watchId、定位客户端及其回调
 */
public class MyLocationManager {
    /**
     * Identifies this watch among others.
     */
    private String watchId;
    private AMapLocationClient locationClient;
    private ICallback callback;
    private String callbackId;
    private AMapLocationClientOption aMapLocationClientOption;
    private AMapLocationListener locationListener;

    public String getWatchId() {
        return watchId;
    }

    public void setWatchId(String watchId) {
        this.watchId = watchId;
    }

    public AMapLocationClient getLocationClient() {
        return locationClient;
    }

    public void setLocationClient(AMapLocationClient locationClient) {
        this.locationClient = locationClient;
    }

    public void setCallback(ICallback callback) {
        this.callback = callback;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    public void setaMapLocationClientOption(AMapLocationClientOption aMapLocationClientOption) {
        this.aMapLocationClientOption = aMapLocationClientOption;
    }

    public AMapLocationListener getLocationListener() {
        return locationListener;
    }
}
