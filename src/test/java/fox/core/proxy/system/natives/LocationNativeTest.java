/*
 * Drives LocationNative's getCurrentPosition, watchPosition, clearWatch and clearWatchAll with GPS
 * fixes injected through the shadow LocationManager. setUp grants both location permissions,
 * enables GPS, and replaces the GetLocation singleton and clears YUEventBus's global manager by
 * reflection, so watches from another test cannot receive this test's fixes. fix() simulates a
 * location and then advances the main looper two seconds so queued callbacks and timers have run
 * before asserts. Each request gets its own Calls recorder, so runs can be counted per request;
 * the tests expect "1" for watch events and "0" for final answers.
 */
package fox.core.proxy.system.natives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.location.AMapLocationClient;

import fox.core.ICallback;
import fox.core.cons.GlobalCode;
import fox.core.event.YUEventBus;
import fox.core.proxy.utils.GetLocation;
import fox.core.util.ProxyResultActivity;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** The page's Location module: LocationNative → GetLocation → AMap stand-in → LocationManager, events through YUEventBus. */
public class LocationNativeTest extends NativeTestBase {

    private LocationManager locationManager;

    @Before
    public void setUp() {
        // Permissions are granted by default, and only the last test denies them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // callConstructor builds a fresh GetLocation by reflection and stores it as the static
        // instance.
        ReflectionHelpers.setStaticField(GetLocation.class, "instance", ReflectionHelpers.callConstructor(GetLocation.class));
        ReflectionHelpers.setStaticField(YUEventBus.class, "globalEventManager", null);
    }

    private void fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // Both wall time and elapsed realtime are set to now so the fix is as fresh as possible
        // when it is delivered.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        // Two seconds of looper time lets location callbacks and any posted timeouts shorter than
        // that run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void call(String method, String params, String jsCallback, ICallback cb) {
        new LocationNative().call(method, params, jsCallback, cb);
    }

    @Test
    public void getCurrentPositionAnswersOnceWithGcj02CoordsAndAddress() throws Exception {
        Geocoder geocoder = new Geocoder(app, Locale.CHINA);
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("北京市");
        address.setLocality("北京市");
        address.setSubLocality("东城区");
        address.setAddressLine(0, "东长安街");
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
        // A Geocoder whose shadow returns this single address is put into AMapLocationClient's
        // static geocoder field, so the address in the answer comes from it.
        ReflectionHelpers.setStaticField(AMapLocationClient.class, "geocoder", geocoder);

        Calls page = new Calls();
        // geocode "1" asks for the address to be included in the answer.
        call("getCurrentPosition", "{\"geocode\":\"1\"}", "cb1", page);
        fix(39.9, 116.4);
        fix(39.95, 116.45);

        // The second fix produces no further run, so getCurrentPosition answers exactly once.
        assertEquals(1, page.runs.size());
        assertEquals("0", page.last()[0]);
        JSONObject result = new JSONObject(page.last()[2]);
        JSONObject coords = result.getJSONObject("coords");
        // GCJ-02 is offset from the WGS-84 fix by a few hundred metres inside China
        assertEquals(39.9014, coords.getDouble("latitude"), 0.001);
        assertEquals(116.4062, coords.getDouble("longitude"), 0.001);
        assertEquals("GCJ-02", result.getString("coordsType"));
        assertFalse(result.has("isOnceLocation"));
        assertEquals("北京市", result.getJSONObject("address").getString("provinceName"));
        assertEquals("东长安街", result.getJSONObject("address").getString("street"));

        Calls plain = new Calls();
        call("getCurrentPosition", "{}", "cb2", plain);
        fix(39.9, 116.4);
        // Without geocode the answer has no address object.
        assertFalse(new JSONObject(plain.last()[2]).has("address"));
    }

    @Test
    public void watchPositionSendsEventsUntilClearWatchByWatchId() throws Exception {
        Calls watch = new Calls();
        // eventName must be locationDidChanged, since watchParamsAreChecked shows that another
        // name is rejected.
        call("watchPosition", "{\"watchId\":\"w1\",\"eventName\":\"locationDidChanged\",\"maximumAge\":1000}", "cb1", watch);
        fix(31.2, 121.4);
        fix(31.3, 121.5);
        // Each of the two fixes produces one event with status "1", and the latest carries the
        // second latitude.
        assertEquals(2, watch.runs.size());
        assertEquals("1", watch.last()[0]);
        assertEquals(31.3, new JSONObject(watch.last()[2]).getJSONObject("coords").getDouble("latitude"), 0.01);

        Calls clear = new Calls();
        call("clearWatch", "{\"watchId\":\"w1\"}", "cb2", clear);
        assertEquals("0", clear.last()[0]);
        fix(31.4, 121.6);
        assertEquals(2, watch.runs.size());
        // After the last watch is cleared, the LocationManager has no update listeners left.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());

        // Clearing the same watchId again reports that no listening is set.
        call("clearWatch", "{\"watchId\":\"w1\"}", "cb3", clear);
        assertEquals(GlobalCode.Location.LOCATION_LISTENING_IS_NOT_SET, clear.last()[0]);
    }

    @Test
    public void clearWatchAllStopsEveryWatch() {
        Calls a = new Calls();
        Calls b = new Calls();
        String params = "{\"watchId\":\"%s\",\"eventName\":\"locationDidChanged\"}";
        call("watchPosition", String.format(params, "w1"), "cb1", a);
        call("watchPosition", String.format(params, "w2"), "cb2", b);
        fix(31.2, 121.4);
        // The counts are captured instead of asserted exactly, because the test only needs them
        // not to change after clearWatchAll.
        int seenA = a.runs.size();
        int seenB = b.runs.size();
        assertTrue(seenA > 0 && seenB > 0);

        Calls clear = new Calls();
        call("clearWatchAll", "{}", "cb3", clear);
        assertEquals("0", clear.last()[0]);
        fix(31.3, 121.5);
        assertEquals(seenA, a.runs.size());
        assertEquals(seenB, b.runs.size());
        call("clearWatchAll", "{}", "cb4", clear);
        // A second clearWatchAll, with no watch left, reports that no listening is set.
        assertEquals(GlobalCode.Location.LOCATION_LISTENING_IS_NOT_SET, clear.last()[0]);
    }

    @Test
    public void aSingleFixBesideAWatchReachesBoth() {
        Calls watch = new Calls();
        call("watchPosition", "{\"watchId\":\"w1\",\"eventName\":\"locationDidChanged\"}", "cb1", watch);
        Calls once = new Calls();
        call("getCurrentPosition", "{}", "cb2", once);
        Calls once2 = new Calls();
        call("getCurrentPosition", "{}", "cb3", once2);
        // One fix answers both pending one-shot requests and also produces a watch event.
        fix(31.2, 121.4);
        assertEquals("0", once.last()[0]);
        assertEquals("0", once2.last()[0]);
        assertEquals("1", watch.last()[0]);
    }

    @Test
    public void watchParamsAreChecked() {
        Calls page = new Calls();
        call("watchPosition", "{\"eventName\":\"locationDidChanged\"}", "cb1", page);
        // A watch without watchId is rejected with the param-not-empty code.
        assertEquals(GlobalCode.Location.LOCATION_LISTENING_PARAM_NOT_EMPTY, page.last()[0]);
        call("watchPosition", "{\"watchId\":\"w1\",\"eventName\":\"other\"}", "cb1", page);
        assertEquals(GlobalCode.Location.LOCATION_PARAMS_ERROR, page.last()[0]);
        // An unknown method name is answered with status "2".
        call("getPosition", "{}", "cb1", page);
        assertEquals("2", page.last()[0]);
    }

    @Test
    public void failedFixTimeoutIsReportedInMilliseconds() {
        Calls page = new Calls();
        call("getCurrentPosition", "{\"timeout\":5000}", "cb1", page);
        // At 4.9 seconds nothing has been answered, and the error arrives by 5.1 seconds, so
        // timeout 5000 is taken as milliseconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertTrue(page.runs.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(GlobalCode.Location.LOCATION_EXCEPTION_ERROR, page.last()[0]);
    }

    @Test
    public void disabledLocationAndDeniedPermissionAreReported() {
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Calls page = new Calls();
        call("getCurrentPosition", "{}", "cb1", page);
        // With both providers disabled the error is replied immediately, without advancing the
        // looper.
        assertEquals(GlobalCode.Location.LOCATION_EXCEPTION_ERROR, page.last()[0]);

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        call("getCurrentPosition", "{}", "cb2", page);
        // With permissions denied, the request starts a ProxyResultActivity relay from the
        // application, and this test plays that relay.
        Intent relay = shadowOf(app).getNextStartedActivity();
        ProxyResultActivity activity = Robolectric.buildActivity(ProxyResultActivity.class, relay).create().get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // The relay's own permission request is answered with both results denied, which should
        // produce the not-enabled code and finish the relay.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(GlobalCode.Location.LOCATION_PERMISSION_IS_NOT_ENABLED, page.last()[0]);
        assertTrue(activity.isFinishing());
    }
}
