/*
 * Answers location requests: getLocation and getFuzzyLocation check a runtime location permission,
 * ask LocationManager for a single update, and a listener replies through the request's
 * parsedResult.reportError, where a null code means success. The request's "type" field picks a
 * converter from providerMaping, which either passes coordinates through or shifts them from WGS84
 * to GCJ-02 with CoordinateConverter. getLocation makes at most one real request per
 * MIN_REQUEST_TIME window, keeping lastLocation and lastRequestTime as static state shared by
 * every HighLocationListener. Inside the window it replays the cached fix instead.
 */
package com.taptap.instantgame.capability.worker;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import unnamed.CallbackDispatcher2;
import unnamed.JsonBuilder;
import unnamed.RequestPayload;

public enum LocationWorker implements Callable<Boolean> {
    INSTANCE;
    public static final String TAG = "LocationWorker";
    /**
     * While true, both listeners log each received location at error level.
     */
    public static final boolean DEBUG = true;


    public static class FuzzyLocationListener implements LocationListener {
        /**
         * Its "type" field selects the converter, and its parsedResult receives the reply.
         */
        private RequestPayload jsParam;

        public FuzzyLocationListener(RequestPayload jsParam) {
            this.jsParam = jsParam;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (DEBUG) {
                Log.e(TAG, " FuzzyLocationListener " + location);
            }
            // A missing "type", a type absent from providerMaping (get returns null, so convert
            // throws) or a failed conversion is swallowed, and the unconverted location is
            // reported.
            try {
                String providerValue = jsParam.getElement().getAsJsonObject().get("type").getAsString();
                LocationConvert convert = providerMaping.get(providerValue);
                location = convert.convert(location);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            // The success payload holds only latitude and longitude, sent with the
            // "getFuzzyLocation:ok" message and a null error code.
            JsonBuilder jsP = new JsonBuilder(0);
            jsP.putNumber( location.getLatitude(), "latitude");
            jsP.putNumber( location.getLongitude(), "longitude");
            jsParam.parsedResult.reportError(null, "getFuzzyLocation:ok", jsP);
        }

        @Override
        public void onProviderDisabled(String provider) {
            // A disabled provider ends the request with error code 1505003.
            jsParam.parsedResult.reportError(1505003, "操作失败, 可能是因为用户未授予App定位权限", null);
        }
    }

    /**
     * HighLocationListener may pass null here, and both implementations return null for it.
     */
    public interface LocationConvert {
        Location convert(Location oriLocation);
    }

    public static class DefaultLocationConvert implements LocationConvert {

        @Override
        public Location convert(Location oriLocation) {
            return oriLocation;
        }
    }

    public static class Wgs84ToGcj02Convert implements LocationConvert {

        @Override
        public Location convert(Location oriLocation) {
            return CoordinateConverter.wgs84ToGcj02(oriLocation);
        }
    }

    /**
     * Keyed by the request's "type" value: "wgs84" leaves coordinates unchanged and "gcj02"
     * converts them. Any other key yields null, and the listeners then fall back to the raw
     * location through their catch blocks.
     */
    public static Map<String, LocationConvert> providerMaping = new HashMap<String, LocationConvert>() {

        {
            put("wgs84", new DefaultLocationConvert());
            put("gcj02", new Wgs84ToGcj02Convert());
        }
    };

    public static class HighLocationListener implements LocationListener {
        private LocationManager locationManager;
        private Criteria criteria;
        private Context context;
        private CallbackDispatcher2 handler;
        /**
         * Minimum gap in milliseconds between real requests from getLocation; 30_000 ms is 30 s.
         */
        public static long MIN_REQUEST_TIME = 30_000;
        /**
         * The most recent non-null raw fix, replayed when getLocation is throttled; it stays null
         * until the first fix arrives.
         */
        public static Location lastLocation;
        /**
         * Time of the last real request in milliseconds. It starts at 0, so the first call with a
         * current clock always passes checkRequestTime.
         */
        public static long lastRequestTime;
        private RequestPayload jsParam;

        public HighLocationListener(Context context,
                                    Criteria criteria,
                                    LocationManager locationManager, RequestPayload jsParam) {
            this.context = context;
            this.criteria = criteria;
            this.locationManager = locationManager;
            this.jsParam = jsParam;
            handler = handler;
        }

        public static boolean checkRequestTime(long requestTime) {
            // Example: with lastRequestTime 100 000, a requestTime of 125 000 gives a gap of 25
            // 000, under 30 000, so false. At 130 000 the gap equals 30 000 and the result is
            // true.
            return requestTime - lastRequestTime >= MIN_REQUEST_TIME;
        }

        @Override
        public void onLocationChanged(Location location) {
            // The raw fix is cached before conversion, so a later replay converts it again
            // according to that later request's type.
            if (location != null) {
                lastLocation = location;
            }
            if (DEBUG) {
                Log.e(TAG, " HighLocationListener " + location);
            }
            try {
                String providerValue = jsParam.getElement().getAsJsonObject().get("type").getAsString();
                LocationConvert convert = providerMaping.get(providerValue);
                location = convert.convert(location);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            // A null location, for example no cached fix during throttling, triggers a fresh
            // single update on this same listener if fine permission is held. Without it the
            // request ends with error 1505004.
            if (location == null) {
                if (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    locationManager.requestSingleUpdate(criteria, this, null);
                } else {
                    jsParam.parsedResult.reportError(1505004, "操作失败, 可能是因为用户未授予App定位权限", null);
                }
                return;
            }
            // verticalAccuracy is fixed at 0 and horizontalAccuracy repeats getAccuracy. A point
            // shifted by the gcj02 conversion carries only latitude and longitude, so its speed,
            // accuracy and altitude come out as 0.
            JsonBuilder jsP = new JsonBuilder(0);
            jsP.putNumber(location.getLatitude(), "latitude");
            jsP.putNumber( location.getLongitude(), "longitude");
            jsP.putNumber( location.getSpeed(), "speed");
            jsP.putNumber( location.getAccuracy(), "accuracy");
            jsP.putNumber( location.getAltitude(), "altitude");
            jsP.putNumber( (float) 0, "verticalAccuracy");
            jsP.putNumber( location.getAccuracy(), "horizontalAccuracy");
            jsParam.parsedResult.reportError(null, "getLocation:ok", jsP);
        }

        @Override
        public void onProviderDisabled(String provider) {
            jsParam.parsedResult.reportError(1505003, "操作失败, 可能是因为用户未授予App定位权限", null);
        }
    }

    /**
     * Needs ACCESS_FINE_LOCATION. The optional boolean fields "altitude" and "isHighAccuracy"
     * shape the Criteria, and absent fields leave altitude off and accuracy coarse.
     */
    public void getLocation(Context context, RequestPayload callbackHandler) {
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            long current = System.currentTimeMillis();
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            if (callbackHandler.getElement().getAsJsonObject().get("altitude") != null
                    && callbackHandler.getElement().getAsJsonObject().get("altitude").getAsBoolean()) {
                criteria.setAltitudeRequired(true);
            }
            if (callbackHandler.getElement().getAsJsonObject().get("isHighAccuracy") != null
                    && callbackHandler.getElement().getAsJsonObject().get("isHighAccuracy").getAsBoolean()) {
                criteria.setAccuracy(Criteria.ACCURACY_FINE);
            } else {
                criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            }
            // Only the first request in each 30 s window reaches LocationManager and moves
            // lastRequestTime. Later requests in the window are answered synchronously from
            // lastLocation.
            if (HighLocationListener.checkRequestTime(current)) {
                HighLocationListener.lastRequestTime = current;
                locationManager.requestSingleUpdate(criteria, new HighLocationListener(context, criteria, locationManager, callbackHandler), null);
            } else {
                // Requested too recently: answer with the last known location
                HighLocationListener highLocationListener = new HighLocationListener(context,
                        criteria, locationManager, callbackHandler);
                highLocationListener.onLocationChanged(HighLocationListener.lastLocation);
            }
        } else {
            callbackHandler.parsedResult.reportError(1505004, "操作失败, 可能是因为用户未授予App定位权限", null);
        }
    }


    public void getFuzzyLocation(Context context, RequestPayload callbackHandler) {
        // Needs only ACCESS_COARSE_LOCATION and always asks for coarse accuracy. It is not
        // throttled and reuses no cached fix.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            locationManager.requestSingleUpdate(criteria, new FuzzyLocationListener(callbackHandler), null);
        } else {
            callbackHandler.parsedResult.reportError(1505004, "操作失败, 可能是因为用户未授予App定位权限", null);
        }
    }


    @Override
    public Boolean call() throws Exception {
        return null;
    }

    /**
     * Shifts WGS84 coordinates to GCJ-02 by adding latitude and longitude offsets, computed from
     * polynomial and sine terms around the reference point longitude 105, latitude 35.
     */
    public static class CoordinateConverter {
        private static final double pi = 3.1415926535897932384626;
        private static final double a = 6378245.0;
        private static final double ee = 0.00669342162296594323;

        public static Location wgs84ToGcj02(Location location) {
            if(location == null){
                return null;
            }
            double wgLat = location.getLatitude();
            double wgLon = location.getLongitude();
            // Points outside the bounding rectangle come back as an unshifted copy.
            if (outOfChina(wgLon, wgLat)) {
                return new Location(location);
            }
            // Example: longitude 116.4, latitude 39.9 gives x = 11.4, y = 4.9 for both transforms.
            double dLat = transformLat(wgLon - 105.0, wgLat - 35.0);
            double dLon = transformLng(wgLon - 105.0, wgLat - 35.0);
            double radLat = wgLat / 180.0 * pi;
            double magic = Math.sin(radLat);
            magic = 1 - ee * magic * magic;
            double sqrtMagic = Math.sqrt(magic);
            // The raw offsets become degrees: the latitude offset is divided by the radius
            // a(1-ee)/(1-ee·sin²φ)^1.5, the longitude offset by a·cosφ/√(1-ee·sin²φ), and both are
            // scaled by 180/π.
            dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
            dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);
            double mgLat = wgLat + dLat;
            double mgLon = wgLon + dLon;

            // The result is a fresh GPS_PROVIDER Location with only latitude and longitude set;
            // time, accuracy, speed and altitude of the input are not carried over.
            Location newLocation = new Location(LocationManager.GPS_PROVIDER);
            newLocation.setLongitude(mgLon);
            newLocation.setLatitude(mgLat);
            return newLocation;
        }

        /**
         * A rectangle test only, with inclusive bounds: longitude 72.004 to 137.8347 and latitude
         * 0.8293 to 55.8271 count as inside.
         */
        private static boolean outOfChina(double lon, double lat) {
            if (lon < 72.004 || lon > 137.8347) {
                return true;
            }
            if (lat < 0.8293 || lat > 55.8271) {
                return true;
            }
            return false;
        }

        private static double transformLat(double x, double y) {
            // A quadratic in x and y plus an absolute-value root term, followed by three sine
            // groups each weighted by 2/3.
            double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
            ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
            ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
            ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
            return ret;
        }

        private static double transformLng(double x, double y) {
            // Same structure as transformLat with other coefficients; its last two sine groups
            // depend on x, not y.
            double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
            ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
            ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
            ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
            return ret;
        }
    }

}
