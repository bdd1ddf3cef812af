// Stand-in for the AMap location device (location SDK 1.x) for this project.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/** Hands on to Android's own LocationManager (GPS provider) and wraps each fix. */
public class LocationManagerProxy {
	private LocationManager lm;

	private LocationManagerProxy(Context ctx) {
		lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context ctx) {
		return new LocationManagerProxy(ctx);
	}

	/** provider ("lbs") is served by GPS_PROVIDER. */
	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance,
				new LocationListener() {
					@Override
					public void onLocationChanged(Location l) {
						listener.onLocationChanged(new AMapLocation(l));
					}
				}, Looper.getMainLooper());
	}
}
