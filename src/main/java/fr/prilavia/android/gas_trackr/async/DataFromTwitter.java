/*
 * Finds the cheapest nearby price tweet for the current profile. It builds a hashtag query from
 * the app hashtag and the profile's gas name, limits it to the profile's coordinates and radius,
 * and keeps the lowest-priced matching status, then adds that status's coordinates and street
 * address. The result is cached in mBestTweet, so a restarted loader delivers it without searching
 * again. It reads the current profile and the stored Twitter account from DataManager.
 */
package fr.prilavia.android.gas_trackr.async;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.support.v4.content.AsyncTaskLoader;

import fr.prilavia.android.gas_trackr.R;
import fr.prilavia.android.gas_trackr.converter.ItemTools;
import fr.prilavia.android.gas_trackr.manager.DataManager;
import fr.prilavia.android.gas_trackr.model.Profile;
import fr.prilavia.android.gas_trackr.model.Tweet;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import twitter4j.GeoLocation;
import twitter4j.Query;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 * Searches the app's tweets around the current profile's place, within its radius, for its gas
 * type, and returns the cheapest one that gives a price. Null when none is found or the search
 * fails.
 */
public class DataFromTwitter extends AsyncTaskLoader<Tweet> {

	private Tweet mBestTweet;

	public DataFromTwitter(Context context) {
		super(context);
	}

	@Override
	protected void onStartLoading() {
		// A cached result is delivered at once; a missing one, including an earlier null result,
		// triggers a new search.
		if (mBestTweet != null) {
			deliverResult(mBestTweet);
		} else {
			forceLoad();
		}
	}

	@Override
	public Tweet loadInBackground() {
		Profile profile = DataManager.getInstance().mProfile;
		String gas = new ItemTools(getContext()).returnGasFromInt(profile.getGas_type());
		Twitter twitter = PostOnTwitter.createTwitter();

		Query query = new Query("#" + getContext().getString(R.string.twitter_hashtag) + " #" + gas);
		// Distance unit 0 searches in kilometres and any other code in miles, e.g. radius 5 with
		// unit 1 means 5 miles.
		query.setGeoCode(new GeoLocation(profile.getLatitude(), profile.getLongitude()), profile.getRadius(),
				(profile.getDistance_unit() == 0) ? Query.KILOMETERS : Query.MILES);
		Tweet best = null;
		try {
			for (Status status : twitter.search(query).getTweets()) {
				Tweet tweet = new Tweet(status, null, null, null, profile.getId());
				Double price = tweet.returnDoublePricePerVolume();
				// A status counts only if its gas name equals the profile's exactly and it yields
				// a price. Only a strictly lower price replaces the best, so of two equal prices
				// the first one found stays.
				if (gas.equals(tweet.returnGasType()) && price != null && (best == null
						|| price < best.returnDoublePricePerVolume())) {
					best = tweet;
				}
			}
		} catch (TwitterException e) {
			// A failed search returns null, the same as finding nothing.
			return null;
		}
		if (best == null) {
			return null;
		}

		GeoLocation location = best.getStatus().getGeoLocation();
		// A status without a geolocation is returned without coordinates or address.
		if (location != null) {
			best.setLatitude(location.getLatitude());
			best.setLongitude(location.getLongitude());
			// A geocoder IOException leaves the address unset but keeps the coordinates already
			// copied.
			try {
				List<Address> addresses = new Geocoder(getContext(), Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					best.setAddress(addresses.get(0).getAddressLine(0));
				}
			} catch (IOException e) {
			}
		}
		mBestTweet = best;
		return mBestTweet;
	}
}
