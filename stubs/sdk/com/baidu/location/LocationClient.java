// Stand-in for the Baidu location SDK's client (used by the app's LocationService wrapper).
// It hands on to Android's LocationManager: start() requests updates from the network provider
// (and GPS when the option allows) and hands on the newest last known fix; every fix Android
// gives (e.g. one a Robolectric test simulates through ShadowLocationManager) reaches each
// registered BDLocationListener as a BDLocation, on the main thread. stop() removes the updates.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener androidListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public boolean isStarted() {
        return started;
    }

    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return;
        }
        List<String> all = lm.getAllProviders();
        Location newest = null;
        for (String provider : new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            if (!all.contains(provider)
                    || (LocationManager.GPS_PROVIDER.equals(provider) && !option.isOpenGps())) {
                continue;
            }
            try {
                // The scan span goes straight to Android as the least time between updates, so 0
                // or any negative value asks for every fix. The Baidu SDK instead takes a span
                // below 1000 ms to mean a single fix.
                lm.requestLocationUpdates(provider, Math.max(0, option.getScanSpan()), 0f,
                        androidListener, Looper.getMainLooper());
                Location last = lm.getLastKnownLocation(provider);
                if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                    newest = last;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                Log.w("LocationClient", "no updates from " + provider + ": " + e);
            }
        }
        if (newest != null) {
            final Location fix = newest;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(fix);
                }
            });
        }
    }

    public synchronized void stop() {
        if (!started) {
            return;
        }
        started = false;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            lm.removeUpdates(androidListener);
        }
    }

    private void deliver(Location fix) {
        if (!started || fix == null) {
            return;
        }
        BDLocation location = new BDLocation(fix);
        for (BDLocationListener listener : listeners) {
            listener.onReceiveLocation(location);
        }
    }
}
