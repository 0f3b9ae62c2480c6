// Stand-in of the AMap location SDK (its positioning service can't be reached here): it takes the device's last
// known position from Android's LocationManager and its address from Android's Geocoder, and answers on the
// main thread; no position, no permission or no address (when asked for one) is a failure.
package com.amap.api.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) this.listener = null;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        started = true;
        // This stub posts one report per call even when the option is not once-only; AMap keeps
        // reporting at the option's interval until stopLocation.
        handler.post(() -> {
            if (!started) return;
            AMapLocation result = locate();
            if (option.isOnceLocation()) started = false;
            if (listener != null) listener.onLocationChanged(result);
        });
    }

    public void stopLocation() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public void onDestroy() {
        started = false;
        listener = null;
    }

    @SuppressLint("MissingPermission")
    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (best == null || last.getTime() > best.getTime())) best = last;
            }
        } catch (SecurityException e) {
            best = null;
        }
        if (best == null) {
            return new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION, 0, 0, null, null, null, null);
        }
        String province = null, city = null, district = null, adCode = null;
        if (option.isNeedAddress()) {
            try {
                List<Address> addresses = new Geocoder(context, Locale.CHINA).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    province = address.getAdminArea();
                    city = address.getLocality();
                    district = address.getSubLocality();
                    // This stub fills the ad code with the Geocoder's postal code, whereas AMap
                    // gives the area's administrative division code, which is a different number.
                    adCode = address.getPostalCode();
                } else {
                    return new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION, best.getLatitude(), best.getLongitude(), null, null, null, null);
                }
            } catch (Exception e) {
                return new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION, best.getLatitude(), best.getLongitude(), null, null, null, null);
            }
        }
        return new AMapLocation(AMapLocation.LOCATION_SUCCESS, best.getLatitude(), best.getLongitude(), province, city, district, adCode);
    }
}
