// Stand-in for the AMap reverse-geocoding server (search SDK) for this project.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

/** Answers with the nearest city of a built-in table, as "<city>市(lat,lon)". */
public class GeocodeSearch {
	private static final String[] CITIES = { "上海", "北京", "保定", "天津", "广州", "深圳",
			"杭州", "南京", "武汉", "成都" };
	private static final double[][] CENTRES = { { 31.23, 121.47 }, { 39.90, 116.40 },
			{ 38.87, 115.46 }, { 39.13, 117.20 }, { 23.13, 113.26 }, { 22.54, 114.06 },
			{ 30.27, 120.16 }, { 32.06, 118.80 }, { 30.59, 114.31 }, { 30.66, 104.07 } };

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context ctx) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(RegeocodeQuery query) {
		final OnGeocodeSearchListener l = listener;
		// Answers from the built-in table without any network request and reads only the query's
		// point, where the SDK asks AMap's server.
		final RegeocodeResult r = new RegeocodeResult(new RegeocodeAddress(addressOf(
				query.point.getLatitude(), query.point.getLongitude())));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onRegeocodeSearched(r, 0);
			}
		});
	}

	/** The bare name (no 市) of the city nearest to the point. */
	public static String cityOf(double lat, double lon) {
		int best = 0;
		double bestD = Double.MAX_VALUE;
		for (int i = 0; i < CITIES.length; i++) {
			double a = lat - CENTRES[i][0], b = lon - CENTRES[i][1];
			if (a * a + b * b < bestD) {
				bestD = a * a + b * b;
				best = i;
			}
		}
		return CITIES[best];
	}

	public static String addressOf(double lat, double lon) {
		return String.format(Locale.US, "%s市(%.4f,%.4f)", cityOf(lat, lon), lat, lon);
	}
}
