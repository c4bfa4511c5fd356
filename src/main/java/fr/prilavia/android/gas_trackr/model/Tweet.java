package fr.prilavia.android.gas_trackr.model;

import java.io.Serializable;

import twitter4j.Status;

/**
 * Wraps a twitter4j Status plus its location. Its text is read as '#'-separated fields: index 0 is
 * the price, 1 the gas type and 4 optional extra info.
 */
public class Tweet implements Serializable {

	private static final long serialVersionUID = 1L;

	private long tweetForProfileId;

	private Status status;
	private String address;
	private Double latitude;
	private Double longitude;

	public Tweet() {
	}

	public Tweet(Status status, String address, Double latitude,
			Double longitude, long tweetForProfileId) {
		this.status = status;
		this.address = address;
		this.latitude = latitude;
		this.longitude = longitude;
		this.tweetForProfileId = tweetForProfileId;
	}

	public long getTweetForProfileId() {
		return tweetForProfileId;
	}

	public void setTweetForProfileId(long tweetForProfileId) {
		this.tweetForProfileId = tweetForProfileId;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	/**
	 * status must be non-null here. Returns the text before the first '#', or the whole text when
	 * there is no '#'.
	 */
	public String returnPricePerVolume() {
		String price = null;
		if (status.getText() != null) {
			String[] array = status.getText().split("#");
			price = array[0];
		}
		return price;
	}

	/**
	 * Null when the text before the first '#' holds no price.
	 */
	public Double returnDoublePricePerVolume() {
		Double price = null;
		if (status.getText() != null) {
			String[] array = status.getText().split("#"); //découpe String en tableau en fonction de #
			String input = array[0];
			// A decimal comma reads as the point, so "1,459€ " becomes "1.459".
			String output = input.replace(',', '.').replaceAll("[^\\d.]", ""); //garde seulement les chiffres et le point
			try {
				price = Double.parseDouble(output);
			} catch (NumberFormatException e) {
				// No digits: no price.
			}
		}
		return price;
	}

	public String returnExtraInfo() {
		String extrainfo = "";
		if (status.getText() != null) {
			String[] array = status.getText().split("#");
			// Needs at least five fields, so it returns null rather than "" when there are fewer.
			if (array.length > 4) {//Check pour éviter ArrayOutOfBoundsException
				extrainfo = array[4];
			} else {
				extrainfo = null;
			}
		}
		return extrainfo;
	}

	public String returnGasType() {
		String gasType = "";
		if (status.getText() != null) {
			String[] array = status.getText().split("#");
			// Without a '#' field there is no gas type, and "" is returned.
			if (array.length > 1) {
				gasType = array[1].trim();
			}
		}
		return gasType;
	}
}
