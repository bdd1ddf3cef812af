// Stand-in for the AMap location device (location SDK 1.x) for this project.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/** Hands on to Android's own LocationManager (GPS provider) and wraps each fix. */
public class LocationManagerProxy {
	private LocationManager lm;
	private Map<AMapLocationListener, LocationListener> wrappers = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context ctx) {
		lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context ctx) {
		return new LocationManagerProxy(ctx);
	}

	/** provider ("lbs") is served by GPS_PROVIDER. */
	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		removeUpdates(listener);
		LocationListener w = new LocationListener() {
			@Override
			public void onLocationChanged(Location l) {
				// Each raw fix is wrapped, so city and desc come from GeocodeSearch's table, not
				// from AMap's servers.
				listener.onLocationChanged(new AMapLocation(l));
			}
		};
		wrappers.put(listener, w);
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, w, Looper.getMainLooper());
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener w = wrappers.remove(listener);
		if (w != null)
			lm.removeUpdates(w);
	}

	/** Stops every update this proxy asked for. */
	public void destroy() {
		for (LocationListener w : wrappers.values())
			lm.removeUpdates(w);
		wrappers.clear();
	}
}
