/*
 * Plain data holder for one profile, with one field per column and a getter and setter for each.
 * Master copies these fields into bundles, and the loaders read id, units, gas type, coordinates
 * and radius from the current profile. The integer codes also index the string arrays in
 * ItemTools.
 */
package fr.prilavia.android.gas_trackr.model;

import java.io.Serializable;

/**
 * A driver profile, mirroring the profiles table. Units, currency, period and gas type are the
 * codes stored in their columns.
 */
public class Profile implements Serializable {

	/**
	 * A fixed serial version keeps serialized instances readable as long as the fields keep their
	 * shape.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Row id; Master narrows it to int for a gas input's id_profile, and DataFromSQLITE queries by
	 * it.
	 */
	private long id;
	private boolean default_profile;
	private String name;
	/**
	 * 0 makes the Twitter search use kilometres and any other value miles; 1 together with
	 * volume_unit 1 switches consumption to miles per gallon.
	 */
	private int distance_unit;
	private int time_period;
	private String location_name;
	/**
	 * Search radius in the profile's distance unit; a new profile starts at 5.
	 */
	private int radius;
	private int volume_unit;
	private int currency;
	/**
	 * Index into ItemTools' gas array; that name is also the hashtag searched for and posted.
	 */
	private int gas_type;
	/**
	 * Latitude and longitude stay at 0 until a place is set, and they centre the tweet search.
	 */
	private double latitude;
	private double longitude;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public boolean isDefault_profile() {
		return default_profile;
	}

	public void setDefault_profile(boolean default_profile) {
		this.default_profile = default_profile;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getDistance_unit() {
		return distance_unit;
	}

	public void setDistance_unit(int distance_unit) {
		this.distance_unit = distance_unit;
	}

	public int getTime_period() {
		return time_period;
	}

	public void setTime_period(int time_period) {
		this.time_period = time_period;
	}

	public String getLocation_name() {
		return location_name;
	}

	public void setLocation_name(String location_name) {
		this.location_name = location_name;
	}

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public int getVolume_unit() {
		return volume_unit;
	}

	public void setVolume_unit(int volume_unit) {
		this.volume_unit = volume_unit;
	}

	public int getCurrency() {
		return currency;
	}

	public void setCurrency(int currency) {
		this.currency = currency;
	}

	public int getGas_type() {
		return gas_type;
	}

	public void setGas_type(int gas_type) {
		this.gas_type = gas_type;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
