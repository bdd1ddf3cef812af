// Stand-in for the AMap reverse-geocoding server (search SDK) for this project.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
	LatLonPoint point;

	/**
	 * radius and latLonType are ignored in this stub, while AMap's query keeps both for the
	 * request.
	 */
	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
	}
}
