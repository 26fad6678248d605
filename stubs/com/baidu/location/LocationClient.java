/* Stand-in for the Baidu location SDK (not available from any registry): start() delivers one
   result to every registered listener on the main thread. The position comes from the system
   properties location.city, location.lat, location.lng: with a city (or both coordinates) set it
   is a network fix (TypeNetWorkLocation); with none set it is a failure (TypeServerError, no city,
   coordinates 4.9E-324). */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private boolean pending;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            pending = false;
            if (!started) return;
            BDLocation location = readLocation();
            for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                l.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) this.option = option;
    }

    public void start() {
        started = true;
        if (!pending) {
            pending = true;
            handler.post(deliver);
        }
    }

    public void stop() {
        started = false;
        pending = false;
        handler.removeCallbacks(deliver);
    }

    public boolean isStarted() {
        return started;
    }

    static BDLocation readLocation() {
        BDLocation location = new BDLocation();
        String city = prop("location.city");
        Double lat = number(prop("location.lat"));
        Double lng = number(prop("location.lng"));
        if (city != null || (lat != null && lng != null)) {
            location.setLocType(BDLocation.TypeNetWorkLocation);
            location.setCity(city);
            if (lat != null) location.setLatitude(lat);
            if (lng != null) location.setLongitude(lng);
        } else {
            location.setLocType(BDLocation.TypeServerError);
        }
        return location;
    }

    private static String prop(String key) {
        String v = System.getProperty(key);
        return v == null || v.trim().isEmpty() ? null : v.trim();
    }

    private static Double number(String v) {
        if (v == null) return null;
        try {
            return Double.valueOf(v);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
