/*
 * Holds one fuel entry as a plain Serializable bean: owning profile id, creation date, position,
 * price and volume totals, unit, currency and gas-type codes, a label, distance and average
 * consumption, each read and written through a getter and setter that store the value as given,
 * with no checks and no derived values.
 */
package fr.prilavia.android.gas_trackr.model;

import java.io.Serializable;
import java.util.Date;

public class GasInput implements Serializable {

	/**
	 * Fixed stream version, so serialized entries stay readable across builds as long as field
	 * changes remain compatible.
	 */
	private static final long serialVersionUID = 1L;

	private long id;
	private long id_profile;
	/**
	 * Starts null; the setter stores the caller's Date reference and the getter returns that same
	 * reference, so changing that Date later changes this entry too.
	 */
	private Date date_of_creation;
	private double latitude;
	private double longitude;

	private double total_price;
	private double total_gas;
	private double price_per_gas_unit;
	/**
	 * These three int fields hold codes whose meaning is not defined here, and no range is
	 * checked.
	 */
	private int volume_unit;
	private int currency;
	private int gas_type;

	private String label;
	private double total_distance;

	/**
	 * Stored as given rather than computed from total_gas and total_distance, so keeping it
	 * consistent with them is up to the caller.
	 */
	private double avg_consumption;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getId_profile() {
		return id_profile;
	}

	public void setId_profile(long id_profile) {
		this.id_profile = id_profile;
	}

	public Date getDate_of_creation() {
		return date_of_creation;
	}

	public void setDate_of_creation(Date date_of_creation) {
		this.date_of_creation = date_of_creation;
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

	public double getTotal_price() {
		return total_price;
	}

	public void setTotal_price(double total_price) {
		this.total_price = total_price;
	}

	public double getTotal_gas() {
		return total_gas;
	}

	public void setTotal_gas(double total_gas) {
		this.total_gas = total_gas;
	}

	public double getPrice_per_gas_unit() {
		return price_per_gas_unit;
	}

	public void setPrice_per_gas_unit(double price_per_gas_unit) {
		this.price_per_gas_unit = price_per_gas_unit;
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

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getGas_type() {
		return gas_type;
	}

	public void setGas_type(int gas_type) {
		this.gas_type = gas_type;
	}

	public double getTotal_distance() {
		return total_distance;
	}

	public void setTotal_distance(double total_distance) {
		this.total_distance = total_distance;
	}

	public double getAvg_consumption() {
		return avg_consumption;
	}

	public void setAvg_consumption(double avg_consumption) {
		this.avg_consumption = avg_consumption;
	}
}
