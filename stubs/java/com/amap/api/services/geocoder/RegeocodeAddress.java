// Stand-in for the AMap reverse-geocoding server (search SDK) for this project.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
	private String formatAddress;

	RegeocodeAddress(String formatAddress) {
		this.formatAddress = formatAddress;
	}

	public String getFormatAddress() {
		return formatAddress;
	}
}
