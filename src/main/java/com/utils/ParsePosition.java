/*
 * Starts a reverse-geocode lookup for a latitude/longitude pair as soon as it is constructed. It
 * handles the asynchronous result in its own listener callback and shows a toast for failure
 * codes.
 */
package com.utils;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.solnotro.daily.R;

public class ParsePosition implements GeocodeSearch.OnGeocodeSearchListener {
	public Context ctx;

	public ParsePosition(Context ctx, String latStr, String lonStr) {
		this.ctx = ctx;
		GeocodeSearch geocoderSearch = new GeocodeSearch(ctx);
		geocoderSearch.setOnGeocodeSearchListener(this);
		// Double.parseDouble throws NumberFormatException on non-numeric input, before any search
		// is started.
		LatLonPoint latLonPoint = new LatLonPoint(Double.parseDouble(latStr),Double.parseDouble(lonStr));
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200.0F, "autonavi");
		geocoderSearch.getFromLocationAsyn(query);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// rCode 0 is treated as success; 27 and 32 map to the network and key error toasts, and
		// any other code to a generic one.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null) {
				result.getRegeocodeAddress().getFormatAddress();
			}
		} else if (rCode == 27) {
			ToastUtil.show(ctx, R.string.error_network);
		} else if (rCode == 32) {
			ToastUtil.show(ctx, R.string.error_key);
		} else {
			ToastUtil.show(ctx, R.string.error_other);
		}
	}

}
