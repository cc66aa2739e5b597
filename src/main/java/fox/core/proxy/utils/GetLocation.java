/*
 * Runs location requests on the AMap client and delivers each fix to the caller through
 * YUEventBus. startLocation checks that a location provider is on and asks for location
 * permissions. It then validates the JSON parameters, builds a client with getDefaultOption,
 * registers an event listener under callbackId through EventListenerNative, and starts the client.
 * Every client shares locationListener, which posts a LOCATION_CHANGE event whose handler turns
 * the AMap fix into a JSON result for the callback. Continuous requests are also recorded in list,
 * keyed by watchId, for stopLocation and stopAllLocation. locationClient and locationOption hold
 * only the most recently started request, which destroyLocation releases.
 */
package fox.core.proxy.utils;

import android.content.Context;
import android.location.LocationManager;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.gaode.plugin_location.MyLocationManager;
import com.mini.proxy.R;
import com.torlario.mobile.http.utils.gsonparse.ParseUtil;

import fox.core.ICallback;
import fox.core.cons.GlobalCode;
import fox.core.event.EventObject;
import fox.core.event.IEventListener;
import fox.core.event.YUEventBus;
import fox.core.event.YUEventType;
import fox.core.exception.YUParamsException;
import fox.core.proxy.system.natives.EventListenerNative;
import fox.core.util.JsonHelper;
import fox.core.util.ResourseUtil;
import fox.core.util.ToastUtil;
import fox.core.util.json.YuJsonHelper;
import fox.core.util.permission.PermissionCallback;
import fox.core.util.permission.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One eagerly created instance whose fields are shared by every request, so each startLocation
 * overwrites the client and option fields left by the previous one.
 */
public class GetLocation {
    private static GetLocation instance = new GetLocation();
    /**
     * Replaced by each startLocation, so only the latest client can be reached through this field;
     * earlier continuous clients can be reached only through list.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    /**
     * Holds continuous requests only; single-shot clients are never added, so stopLocation and
     * stopAllLocation cannot reach them.
     */
    List<MyLocationManager> list = new ArrayList<>();

    private GetLocation() {
    }

    public static GetLocation getInstance() {
        return instance;
    }

    /**
     * 默认的定位参数
     */
    public AMapLocationClientOption getDefaultOption(boolean isOnceLocation, String enableHighAccuracy, int timeout, int maximumAge) {
        // timeout and maximumAge are given in milliseconds.
        AMapLocationClientOption mOption = new AMapLocationClientOption();

        // Only the exact string "1" selects high accuracy; "0", "true" or any other value gives
        // Battery_Saving.
        if (enableHighAccuracy.equals("1")) {  // 高精度引起的耗电较大
            mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mOption.setGpsFirst(false); // 高精度模式下手动输入的方式定位时间更短，但时效性较差。设置setGpsFirst为true，来等待GPS获取周边3颗以上的卫星后再返回结果，保证返回的经纬度更加精确，但需要的时间更久。
        } else {
            mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving); //低功耗，仅wifi和基站定位
        }

        mOption.setHttpTimeOut(timeout);// 网络超时时间
        // In continuous mode maximumAge becomes the gap between fixes; for example, the default of
        // 30000 asks for a fix every 30 seconds.
        mOption.setInterval(maximumAge);
        mOption.setOnceLocation(isOnceLocation); // 是否单次定位
        mOption.setOnceLocationLatest(false);
        // This setter is static, so the HTTP protocol choice applies to every client in the
        // process, not only to this option.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP); //可选，设置网络请求的协议（HTTP或者HTTPS）。默认为HTTP
        mOption.setSensorEnable(false);// onceLocation为true的时候则不会返回传感器和设备info信息。  可选，设置是否使用传感器。  默认是false

        //可选，设置是否开启wifi扫描。
        mOption.setWifiScan(true);
        mOption.setLocationCacheEnable(true);// 开启缓存机制 默认开启
        mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);  // 可选，设置逆地址编码（逆地理编码，就是将经纬度转换成具体的位置描述）语言，默认值为默认语言（根据所在地区选择语言）

        mOption.setNeedAddress(true); // 是否返回逆地址信息  默认为true
        return mOption;

    }

    /**
     * 高德自带的定位监听设置
     */
    AMapLocationListener locationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(final AMapLocation location) {
            // The fix is handed to the event bus together with a handler. That handler reads its
            // settings from the eventObject data, which startLocation fills with isOnceLocation,
            // geocode and coordsType.
            YUEventBus.getInstance().postEvent(YUEventType.LOCATION_CHANGE, new IEventListener() {
                @Override
                public void onEventHandler(EventObject eventObject, ICallback callback) {
                    // A null location also reports LOCATION_EXCEPTION_ERROR, but unlike a failed
                    // error code it leaves a single-shot listener registered.
                    if (null != location) {
                        int errorCode = location.getErrorCode();
                        // AMap reports success as error code 0; any other code reaches the
                        // callback as LOCATION_EXCEPTION_ERROR with an empty data string.
                        if (errorCode == 0) {
                            try {
                                //定位成功回调信息，设置相关消息
                                JSONObject result = new JSONObject();

                                JSONObject address = new JSONObject();
                                JSONObject coords = new JSONObject();
                                JSONObject data = (JSONObject) eventObject.getData();
                                String geocode;
                                String coordsType;
                                boolean isOnceLocation;
                                // optString gives an empty string when geocode is missing. By
                                // contrast, getBoolean and getString throw on a missing key, and
                                // that lands in the catch, which only prints the trace, so the
                                // callback is not run.
                                geocode = data.optString("geocode");
                                isOnceLocation = data.getBoolean("isOnceLocation");
                                coordsType = data.getString("coordsType");
                                // Address fields are added only when geocode is "1". startLocation
                                // defaults geocode to "0", so by default the result holds only
                                // coords, coordsType, isOnceLocation and time.
                                if (geocode.equals("1")) {
                                    String provinceName = location.getProvince();//省信息
                                    String cityName = location.getCity();//城市信息
                                    String cityCode = location.getCityCode();  //城市代码
                                    String districtName = location.getDistrict();//城区信息
                                    String adcode = location.getAdCode();  //地区编码
                                    String street = location.getAddress();  //获取街道信息

                                    address.put("provinceName", provinceName);
                                    address.put("cityName", cityName);
                                    address.put("cityCode", cityCode);
                                    address.put("districtName", districtName);
                                    address.put("adcode", adcode);
                                    address.put("street", street);
                                    result.put("address", address);
                                }

                                coords.put("longitude", location.getLongitude());//得到经度
                                coords.put("latitude", location.getLatitude());//得到纬度
                                result.put("coords", coords);


                                result.put("coordsType", coordsType);
                                result.put("isOnceLocation", isOnceLocation);

                                // The device clock in milliseconds at the moment the event is
                                // handled, not the time of the fix itself.
                                result.put("time", System.currentTimeMillis());

                                // 回调返回定位信息
                                callback.run("1", "progress", result.toString());
                                // A single-shot listener is removed after its first fix,
                                // failed or not.
                                if (isOnceLocation) {
                                    YUEventBus.getInstance().removeEventListener(eventObject.getCallbackid());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            //定位失败
                            callback.run(GlobalCode.Location.LOCATION_EXCEPTION_ERROR, GlobalCode.Location.getMsgByCode(GlobalCode.Location.LOCATION_EXCEPTION_ERROR), "");
                            // optBoolean yields false when the flag is missing, so the listener is
                            // kept in that case.
                            if (((JSONObject) eventObject.getData()).optBoolean("isOnceLocation")) {
                                YUEventBus.getInstance().removeEventListener(eventObject.getCallbackid());
                            }
                        }
                    } else {
                        //定位失败
                        callback.run(GlobalCode.Location.LOCATION_EXCEPTION_ERROR, GlobalCode.Location.getMsgByCode(GlobalCode.Location.LOCATION_EXCEPTION_ERROR), "");
                    }
                }
            });
        }
    };

    /**
     * Drops the first entry whose listener is equal to the given one; it changes only list and
     * neither stops that entry's client nor removes its event listener. The break matters because
     * removal shifts the later indices down.
     */
    public void remove(AMapLocationListener aMapLocationListener) {
        for (int i = 0; i < list.size(); i++) {
            MyLocationManager myLocationManager = list.get(i);
            if (myLocationManager.getLocationListener().equals(aMapLocationListener)) {
                list.remove(myLocationManager);
                break;
            }
        }
    }

    /**
     * 判断位置信息服务（GPS或网络定位）是否开启
     */
    public static boolean isLocServiceEnable(Context context) {
        // True if either the GPS or the network provider is enabled; any other provider is not
        // checked.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps || network;
    }


    /**
     * 开始定位
     * 参数 JSONObject : { geocode: 是否需要返回位置的文字描述 1/0, enableHighAccuracy: 位置信息是否尽量精确 1/0,
     * timeout: 超时时间, maximumAge: 定位的时间间隔, watchId: 持续定位时传入，用于取消定位的标示,
     * eventName: 'locationDidChanged' 持续定位时需要监听的事件 }
     *
     * @param context
     * @param param          定位相关参数
     * @param isOnceLocation 单次定位or持续定位
     * @param callbackId     定位事件id
     * @param callback       定义回调
     */
    public void startLocation(Context context, String param, boolean isOnceLocation, String callbackId, final ICallback callback) {
        // With location services off, the user sees a toast and the page gets the failure.
        if (!GetLocation.isLocServiceEnable(context)) {
            ToastUtil.showShortToast(context, "位置信息获取失败，请开启手机定位服务");
            callback.run(GlobalCode.Location.LOCATION_EXCEPTION_ERROR, GlobalCode.Location.getMsgByCode(GlobalCode.Location.LOCATION_EXCEPTION_ERROR), "");
            return;
        }

        // All client setup happens in onPermissionGranted; on decline the caller gets
        // LOCATION_PERMISSION_IS_NOT_ENABLED and no client is built.
        PermissionCallback listener = new PermissionCallback() {

            @Override
            public void onPermissionGranted(String[] grantedPermissions) {
                try {
                    // A parse failure jumps to the outer catch and reports LOCATION_PARAMS_ERROR.
                    JSONObject jsonObject = JsonHelper.parser(param);
                    String enableHighAccuracy = YuJsonHelper.getString(jsonObject, "enableHighAccuracy", "1");
                    //超时的时间
                    int timeout = YuJsonHelper.getInt(jsonObject, "timeout", 30000);

                    //定位的时间间隔
                    int maximumAge = YuJsonHelper.getInt(jsonObject, "maximumAge", 30000);

                    //是否直接显示地址信息(0.不显示， 1.显示)
                    String geocode = YuJsonHelper.getString(jsonObject, "geocode", "0");

                    //持续定位时传入，用于取消定位用的标示
                    String watchId = YuJsonHelper.getString(jsonObject, "watchId", "");

                    //持续定位时需要监听的事件
                    String eventName = YuJsonHelper.getString(jsonObject, "eventName", "");

                    // Continuous requests need both watchId and eventName, and eventName must be
                    // exactly locationDidChanged; single-shot requests skip all three checks. For
                    // example, watchId "w1" with eventName "change" and isOnceLocation false
                    // passes the first two checks and gets LOCATION_PARAMS_ERROR at the third.
                    if (!isOnceLocation && TextUtils.isEmpty(watchId)) {
                        //持续定位必传watchId
                        callback.run(GlobalCode.Location.LOCATION_LISTENING_PARAM_NOT_EMPTY, GlobalCode.Location.getMsgByCode(GlobalCode.Location.LOCATION_LISTENING_PARAM_NOT_EMPTY), "");
                        return;
                    }
                    if (!isOnceLocation && TextUtils.isEmpty(eventName)) {
                        //持续定位必传eventName
                        callback.run(GlobalCode.Location.LOCATION_LISTENING_PARAM_NOT_EMPTY, GlobalCode.Location.getMsgByCode(GlobalCode.Location.LOCATION_LISTENING_PARAM_NOT_EMPTY), "");
                        return;
                    }

                    if (!isOnceLocation && !eventName.equals("locationDidChanged")) {
                        //持续定位  传递了事件  但不是指定事件
                        callback.run(GlobalCode.Location.LOCATION_PARAMS_ERROR, GlobalCode.Location.getMsgByCode(GlobalCode.Location.LOCATION_PARAMS_ERROR), "");
                        return;
                    }
                    // A new client is built for each request and stored in the shared field,
                    // replacing the reference to the previous client without stopping it.
                    locationOption = getDefaultOption(isOnceLocation, enableHighAccuracy, timeout, maximumAge);
                    locationClient = new AMapLocationClient(context);
                    //设置定位参数
                    locationClient.setLocationOption(locationOption);
                    // A repeated watchId adds a second entry, and stopLocation then removes only
                    // the first match.
                    if (!isOnceLocation) {
                        MyLocationManager myLocationManager = new MyLocationManager();
                        myLocationManager.setWatchId(watchId);
                        myLocationManager.setLocationClient(locationClient);
                        myLocationManager.setCallback(callback);
                        myLocationManager.setCallbackId(callbackId);
                        myLocationManager.setaMapLocationClientOption(locationOption);
                        list.add(myLocationManager);
                    }

                    EventObject eventObject = new EventObject();
                    eventObject.setIsGlobel("0");
                    eventObject.setCallback(callback);
                    JSONObject data = new JSONObject();
                    // These three keys are exactly what the locationListener handler reads back;
                    // coordsType is always reported as GCJ-02.
                    data.put("isOnceLocation", isOnceLocation);
                    data.put("geocode", geocode);
                    data.put("coordsType", "GCJ-02");

                    eventObject.setData(data);
                    eventObject.setEventName(YUEventType.LOCATION_CHANGE.getEventName());
                    // The event is serialised to a string before registration and tied to
                    // callbackId, the same id the stop methods later pass to removeEventListener.
                    String eventListener = ParseUtil.getParserFactory().getString(eventObject);
                    EventListenerNative eventListenerNative = new EventListenerNative();
                    /* 先进行事件监听 */
                    try {
                        eventListenerNative.call("addEventListener", eventListener, callbackId, new ICallback() {
                            @Override
                            public void run(String status, String msg, Object data) {
                                if (GlobalCode.Location.LOCATION_EXCEPTION_ERROR.equals(status)) {
                                    callback.run(status, msg, data);
                                    return;
                                }
                                try {
                                    // A failed fix is passed on as it is. An empty object is ignored. isOnceLocation is stripped
                                    // before forwarding and picks the status: "0" for a single
                                    // result, "1" for continuing updates.
                                    JSONObject jsonObject = new JSONObject(data.toString());
                                    // data goes through toString, so either a JSONObject or a JSON
                                    // string works; a string that is not JSON throws, and the
                                    // catch only prints the trace.
                                    if (jsonObject.length() != 0) {
                                        boolean isOnceLocation = jsonObject.getBoolean("isOnceLocation");
                                        jsonObject.remove("isOnceLocation");
                                        // 单次定位返回状态0，持续定位返回状态1
                                        if (isOnceLocation) {
                                            // Here the result is passed on as a JSONObject,
                                            // whereas locationListener hands it to the bus as a
                                            // string.
                                            callback.run("0", "", jsonObject);
                                        } else {
                                            callback.run("1", "", jsonObject);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } catch (YUParamsException e) {
                        // A YUParamsException only prints its trace; the client below is still
                        // given the listener and started.
                        e.printStackTrace();
                    }
                    //设置定位监听
                    locationClient.setLocationListener(locationListener);

                    // Started only after setLocationListener, so even the first fix has a
                    // listener.
                    locationClient.startLocation();
                } catch (JSONException e) {
                    e.printStackTrace();
                    //定位失败
                    callback.run(GlobalCode.Location.LOCATION_PARAMS_ERROR, GlobalCode.Location.getMsgByCode(GlobalCode.Location.LOCATION_PARAMS_ERROR), "");
                }
            }

            @Override
            public void onPermissionDeclined(String[] rejectedPermissions) {
                callback.run(GlobalCode.Location.LOCATION_PERMISSION_IS_NOT_ENABLED, GlobalCode.Location.getMsgByCode(GlobalCode.Location.LOCATION_PERMISSION_IS_NOT_ENABLED), "");
            }
        };


        // Coarse and fine location are requested together, each described by the same location
        // string resource.
        PermissionHelper.requestPermissions(new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}, new String[]{ResourseUtil.getStringById(R.string.location), ResourseUtil.getStringById(R.string.location)}, listener);
    }

    /**
     * 停止定位
     *
     * @param param    {watchId}
     * @param callback 用于接收停止结果
     */
    public void stopLocation(String param, ICallback callback) {
        // An empty list gets LOCATION_LISTENING_IS_NOT_SET. If no entry matches watchId, no
        // callback runs.
        try {
            // size is read once before the loop; the loop breaks right after list.remove(i), so
            // the stale size is never checked against the shorter list.
            int size = list.size();
            if (size == 0) {
                //未开启定位  无需进行操作
                callback.run(GlobalCode.Location.LOCATION_LISTENING_IS_NOT_SET, GlobalCode.Location.getMsgByCode(GlobalCode.Location.LOCATION_LISTENING_IS_NOT_SET), "");
                return;
            }

            JSONObject jsonObject = JsonHelper.parser(param);
            //持续定位时传入的watchId
            String watchId = JsonHelper.getValue(jsonObject, "watchId", "");

            for (int i = 0; i < size; i++) {
                MyLocationManager myLocationManager = list.get(i);
                // A missing watchId defaults to an empty string. That matches no entry, because
                // startLocation records only continuous requests, and those need a non-empty
                // watchId.
                if (myLocationManager.getWatchId().equals(watchId)) {
                    // The client is stopped here but not destroyed; destroyLocation releases only
                    // the client held in the shared field.
                    myLocationManager.getLocationClient().stopLocation();
                    //移除定位信息
                    list.remove(i);
                    //移除事件监听
                    YUEventBus.getInstance().removeEventListener(myLocationManager.getCallbackId());

                    //停止定位成功回调函数
                    callback.run("0", "", "");
                    break;
                }
            }

        } catch (JSONException e) {
            //参数错误  无法停止定位事件
            callback.run(GlobalCode.Location.LOCATION_PARAMS_ERROR, GlobalCode.Location.getMsgByCode(GlobalCode.Location.LOCATION_PARAMS_ERROR), "");
            e.printStackTrace();
        }

    }

    /**
     * 停止全部定位
     */
    public void stopAllLocation(ICallback callback) {
        // Stops every recorded continuous client and removes its event listener, then swaps in a
        // new empty list; single-shot requests are not in list and are not touched.
        int size = list.size();
        if (size == 0) {
            //未开启定位任务
            callback.run(GlobalCode.Location.LOCATION_LISTENING_IS_NOT_SET, GlobalCode.Location.getMsgByCode(GlobalCode.Location.LOCATION_LISTENING_IS_NOT_SET), "");
            return;
        }

        for (int i = 0; i < size; i++) {
            MyLocationManager myLocationManager = list.get(i);
            AMapLocationClient locationClient = myLocationManager.getLocationClient();
            String callbackId = myLocationManager.getCallbackId();
            locationClient.stopLocation();
            //取消事件监听
            YUEventBus.getInstance().removeEventListener(callbackId);
        }
        list = new ArrayList<>();
        //停止成功回调函数
        callback.run("0", "", "");
    }

    /**
     * Releases only the client from the latest startLocation; clients recorded in list are not
     * destroyed and stay in list. Clearing both fields makes a second call do nothing.
     */
    public void destroyLocation() {
        if (null != locationClient) {
            /**
             * 如果AMapLocationClient是在当前Activity实例化的，
             * 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
             */
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }
}
