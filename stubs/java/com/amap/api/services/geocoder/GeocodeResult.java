// Stand-in for the AMap reverse-geocoding server (search SDK) for this project.
package com.amap.api.services.geocoder;

/**
 * Empty, unlike the SDK's result, which holds the query and found addresses.
 */
public class GeocodeResult {
}
