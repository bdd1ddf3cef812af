/*
 * Stored location record in the positions table, extending Event with raw and gd-prefixed
 * coordinates kept as strings. The getDouble accessors parse those strings on demand, and toLatLng
 * builds a map point from the gd pair only. toString serializes the record as JSON with a fixed
 * ctype of Position and the record time under there_time.
 */
package com.solnotro.daily.models;

import com.amap.api.maps2d.model.LatLng;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import org.json.JSONObject;

@Table(name = "positions")
public class Position extends Event {
	private static final long serialVersionUID = 3702902112504729571L;
	
	@Column(column = "lat")
	private String lat;
	
	@Column(column = "lon")	
	private String lon;
	
	@Column(column = "gd_lat")
	private String gd_lat;
	
	@Column(column = "gd_lon")	
	private String gd_lon;
	
	/**
	 * Double.parseDouble throws NullPointerException for a null value and NumberFormatException
	 * for non-numeric text, so these getters need the coordinate to be set.
	 */
	public double getDoubleLat() {
		return Double.parseDouble(lat);
	}
	
	public String getLat() {
		return lat;
	}
	
	public void setLat(String lat) {
		this.lat = lat;
	}
	
	public double getDoubleLon() {
		return Double.parseDouble(lon);
	}
	
	public String getLon() {
		return lon;
	}
	
	public void setLon(String lon) {
		this.lon = lon;
	}	
	
	public double getDoubleGdLat() {
		return Double.parseDouble(gd_lat);
	}
	
	public String getGdLat() {
		return gd_lat;
	}
	
	public void setGdLat(String lat) {
		this.gd_lat = lat;
	}
	
	public double getDoubleGdLon() {
		return Double.parseDouble(gd_lon);
	}
		
	/**
	 * Uses gd_lat and gd_lon, not lat and lon, so a Position made with the three-argument
	 * constructor still yields a point.
	 */
	public LatLng toLatLng() {
		return new LatLng(this.getDoubleGdLat(), getDoubleGdLon());
	}
	
	public String getGdLon() {
		return gd_lon;
	}
	
	public void setGdLon(String lon) {
		this.gd_lon = lon;
	}		
	
	public Position() { }
	
	public Position(int id, String lat, String lon, String glat, String glon) {
		this.setLat(lat);
		this.setLon(lon);
		this.setGdLat(glat);
		this.setGdLon(glon);
		this.setOriginId(id);
	}
	
	/**
	 * Leaves lat and lon null, so getDoubleLat and getDoubleLon throw on such an instance.
	 */
	public Position(int id, String glat, String glon) {
		this.setGdLat(glat);
		this.setGdLon(glon);
		this.setOriginId(id);
	}	
	
	@Override
	public String toString() {
		String title = (this.getTitle() == null ? "" : this.getTitle());
		String desc = (this.getDesc() == null ? "" : this.getDesc());

		JSONObject json = new JSONObject();
		String s;
		try {
			json.put("id", this.getOriginId());
			json.put("lid", this.getId());
			json.put("there_time", this.getTime());
			json.put("ctype", "Position");
			json.put("title", title);
			json.put("description", desc);
			json.put("images", this.getImgUrls());
			json.put("lat", this.getLat());
			json.put("lon", this.getLon());
			json.put("gd_lat", this.getGdLat());
			json.put("gd_lon", this.getGdLon());
			json.put("is_deleted", this.getDeleted());
		    s = json.toString();
		} catch (Exception e) {
			// This fallback quotes every value as a string and, unlike the JSON path, has no
			// images key.
			s = "{"
					+ "\"id\": \""+this.getOriginId()+"\", "
			        + "\"lid\": \""+this.getId()+"\", "
			        + "\"there_time\": \""+this.getTime()+"\", "
					+ "\"ctype\": \"Position\", "
					+ "\"title\": \""+this.getTitle()+"\", "
					+ "\"description\": \""+this.getDesc()+"\", "
					+ "\"lat\": \""+this.getLat()+"\", "
					+ "\"lon\": \""+this.getLon()+"\", "
					+ "\"gd_lat\": \""+this.getGdLat()+"\", "
					+ "\"gd_lon\": \""+this.getGdLon()+"\", "
					+ "\"is_deleted\": \""+this.getDeleted()+"\""
	                + "}";
		}		

	    return s;
	}	
}
