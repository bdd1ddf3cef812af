// Stand-in for the AMap location device (location SDK 1.x) for this project.
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

import com.amap.api.services.geocoder.GeocodeSearch;

public class AMapLocation extends Location {
	private String city;

	public AMapLocation(Location l) {
		super(l);
		// City comes from a nearest-city table, unlike the SDK's service lookup.
		city = GeocodeSearch.cityOf(l.getLatitude(), l.getLongitude());
		Bundle b = new Bundle();
		b.putString("desc", GeocodeSearch.addressOf(l.getLatitude(), l.getLongitude()));
		setExtras(b);
	}

	public String getCity() {
		return city;
	}
}
