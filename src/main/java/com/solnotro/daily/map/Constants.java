package com.solnotro.daily.map;

import com.amap.api.maps2d.model.LatLng;

public class Constants {
	public static final LatLng SHANGHAI = new LatLng(31.23, 121.47);
}
