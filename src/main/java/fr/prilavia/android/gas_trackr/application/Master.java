/*
 * Sets up the app's shared state when the process starts: DataManager is initialised, and
 * firstTime records whether the profiles table was empty at that moment. The bundle builders read
 * the current profile from DataManager, so mProfile must be set before they are called.
 * generateTweetFromGasInput formats one fill into tweet text of at most 140 characters.
 */
package fr.prilavia.android.gas_trackr.application;

import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Toast;

import fr.prilavia.android.gas_trackr.R;
import fr.prilavia.android.gas_trackr.converter.ItemTools;
import fr.prilavia.android.gas_trackr.datasource.ProfileDAO;
import fr.prilavia.android.gas_trackr.manager.DataManager;
import fr.prilavia.android.gas_trackr.model.GasInput;
import fr.prilavia.android.gas_trackr.model.Profile;

import java.util.Calendar;
import java.util.Locale;

import twitter4j.auth.RequestToken;

/**
 * The application: creates the DataManager and knows whether a first profile is still to be made.
 * The Twitter request token is kept here so that it outlives the activity that asked for it.
 */
public class Master extends Application {

	public boolean firstTime;
	public RequestToken twitterRequestToken;

	@Override
	public void onCreate() {
		super.onCreate();
		// initInstance runs before the profile check so that DataManager exists before any
		// activity reads it.
		DataManager.initInstance();

		ProfileDAO datasourceProfile = new ProfileDAO(getApplicationContext());
		datasourceProfile.open();
		// Evaluated once per process: true when the profiles table holds no row at startup.
		firstTime = datasourceProfile.getAllProfiles().isEmpty();
		datasourceProfile.close();
	}

	public boolean isNetworkAvailable(boolean showToast) {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null NetworkInfo, meaning no active network, counts as unavailable, and so does a
		// network that is not connected.
		boolean available = info != null && info.isConnected();
		if (!available && showToast) {
			Toast.makeText(getApplicationContext(), getString(R.string.toast_no_connection), Toast.LENGTH_SHORT).show();
		}
		return available;
	}

	public boolean useAmericanSetting() {
		// Only the country code of the default locale is compared with the US one, so en_US and
		// es_US both count as American and en_GB does not.
		return Locale.US.getCountry().equals(Locale.getDefault().getCountry());
	}

	/**
	 * type 0: the keys of a new profile, type 1: the keys of a new gas input for the current
	 * profile. Units, currency and period are 0/1 codes; american picks 1 (miles, gallons, dollars).
	 */
	public Bundle generateDefaultBundle(int type, boolean american) {
		Bundle bundle = new Bundle();
		// Any type other than 0 or 1 matches no case and yields an empty Bundle.
		switch (type) {
		// The name is left empty for the user to fill in; radius 5 and the 0/0 coordinates are
		// starting values until a place is chosen.
		case 0:
			bundle.putString("name", "");
			bundle.putInt("length_unit", american ? 1 : 0);
			bundle.putInt("volume_unit", american ? 1 : 0);
			bundle.putInt("currency", american ? 1 : 0);
			bundle.putInt("time_period", 0);
			bundle.putInt("radius", 5);
			bundle.putInt("gas_type", 0);
			bundle.putBoolean("default_profile", true);
			bundle.putString("location_name", getString(R.string.unknown_address));
			bundle.putDouble("latitude", 0);
			bundle.putDouble("longitude", 0);
			break;
		// The new gas input copies volume unit, currency and gas type from the current profile and
		// is stamped with the current time; DataManager's mProfile must not be null here.
		case 1:
			Profile profile = DataManager.getInstance().mProfile;
			// The profile id is a long, narrowed to int for this key.
			bundle.putInt("id_profile", (int) profile.getId());
			bundle.putLong("date_of_creation", Calendar.getInstance().getTimeInMillis());
			bundle.putInt("volume_unit", profile.getVolume_unit());
			bundle.putInt("currency", profile.getCurrency());
			bundle.putInt("gas_type", profile.getGas_type());
			bundle.putString("label", "");
			bundle.putDouble("latitude", 0);
			bundle.putDouble("longitude", 0);
			break;
		}
		return bundle;
	}

	/**
	 * Copies every Profile field under the same keys the type-0 bundle uses, plus "_id", so
	 * creating and editing a profile read the same keys; distance_unit goes under "length_unit".
	 */
	public Bundle generateDefaultBundleBasedOnProfile() {
		Profile profile = DataManager.getInstance().mProfile;
		Bundle bundle = new Bundle();
		bundle.putLong("_id", profile.getId());
		bundle.putBoolean("default_profile", profile.isDefault_profile());
		bundle.putString("name", profile.getName());
		bundle.putInt("length_unit", profile.getDistance_unit());
		bundle.putInt("time_period", profile.getTime_period());
		bundle.putString("location_name", profile.getLocation_name());
		bundle.putInt("radius", profile.getRadius());
		bundle.putInt("volume_unit", profile.getVolume_unit());
		bundle.putInt("currency", profile.getCurrency());
		bundle.putInt("gas_type", profile.getGas_type());
		bundle.putDouble("latitude", profile.getLatitude());
		bundle.putDouble("longitude", profile.getLongitude());
		return bundle;
	}

	/**
	 * '#'-separated fields read back by Tweet: 0 price per unit, 1 gas, 2 hashtag, 3 place, 4 extra.
	 */
	public String generateTweetFromGasInput(GasInput gasInput, String extra, Address address) {
		ItemTools itemTools = new ItemTools(getApplicationContext());
		// The place hashtag uses the geocoded town name and falls back on the gas input's label
		// when there is no address or it has no locality.
		String place = (address != null && address.getLocality() != null) ? address.getLocality() : gasInput.getLabel();
		// The price has three decimals and uses the US locale, so the separator is always a dot,
		// e.g. 1.5 becomes "1.500" followed by the currency symbol.
		String tweet = String.format(Locale.US, "%.3f", gasInput.getPrice_per_gas_unit())
				+ itemTools.returnCurrencyFromInt(gasInput.getCurrency(), true)
				+ " #" + itemTools.returnGasFromInt(gasInput.getGas_type())
				+ " #" + getString(R.string.twitter_hashtag)
				+ " #" + place;
		// A null or empty extra adds no fifth field.
		if (extra != null && extra.length() > 0) {
			tweet += " #" + extra;
		}
		// Text over 140 characters is cut to its first 140, which can drop the end of the place or
		// extra field.
		return tweet.length() > 140 ? tweet.substring(0, 140) : tweet;
	}
}
