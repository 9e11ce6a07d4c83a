// Stand-in for the Baidu location SDK client, without GPS or network positioning: the fix comes
// from the system property bdlocation.latlng = "lat,lng,address[,city[,district[,adCode[,cityCode]]]]",
// read at each request. Without it (or unparsable) the listener gets locType 62 (TypeCriteriaException).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            BDLocation location = locate();
            for (BDAbstractLocationListener l : listeners) l.onReceiveLocation(location);
            if (option.scanSpan >= 1000) handler.postDelayed(this, option.scanSpan);
        }
    };

    /**
     * The context is ignored here; the SDK's client needs it to reach its positioning service.
     */
    public LocationClient(Context context) {}

    public void setLocOption(LocationClientOption option) { this.option = option; }

    public void registerLocationListener(BDAbstractLocationListener listener) { listeners.add(listener); }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) { listeners.remove(listener); }

    /** Fixes arrive asynchronously on the main thread. */
    public void start() {
        if (started) return;
        started = true;
        handler.post(tick);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(tick);
    }

    public void requestLocation() {
        if (!started) return;
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    private static BDLocation locate() {
        String setting = System.getProperty("bdlocation.latlng");
        if (setting != null) {
            String[] f = setting.split(",", -1);
            try {
                if (f.length >= 2) {
                    double lat = Double.parseDouble(f[0].trim()), lng = Double.parseDouble(f[1].trim());
                    return new BDLocation(BDLocation.TypeNetWorkLocation, lat, lng, field(f, 2),
                            field(f, 3), field(f, 4), field(f, 5), field(f, 6));
                }
            } catch (NumberFormatException ignored) {
                // falls through to the failure fix
            }
        }
        return new BDLocation(BDLocation.TypeCriteriaException, Double.MIN_VALUE, Double.MIN_VALUE,
                null, null, null, null, null);
    }

    private static String field(String[] f, int i) { return f.length > i ? f[i].trim() : ""; }
}
