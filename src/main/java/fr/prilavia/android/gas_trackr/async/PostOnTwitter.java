package fr.prilavia.android.gas_trackr.async;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import fr.prilavia.android.gas_trackr.manager.DataManager;
import fr.prilavia.android.gas_trackr.model.GasInput;
import fr.prilavia.android.gas_trackr.model.TwitterAccount;

import twitter4j.GeoLocation;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Posts a gas input's tweet, located at the gas input, with the stored account. It posts once,
 * not again when the loader restarts.
 */
public class PostOnTwitter extends AsyncTaskLoader<Void> {

	private GasInput mGasInput;
	private String mText;
	private boolean posted = false;

	public PostOnTwitter(Context context, GasInput gasInput, String text) {
		super(context);
		mGasInput = gasInput;
		mText = text;
	}

	/**
	 * A client with the consumer key of MainActivity.initiateTwitter and the stored account's token.
	 */
	static Twitter createTwitter() {
		TwitterAccount account = DataManager.getInstance().mTwitter;
		return new TwitterFactory(new ConfigurationBuilder()
				.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY")
				.setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET")
				.setOAuthAccessToken(account.getUser_token())
				.setOAuthAccessTokenSecret(account.getUser_secret())
				.build()).getInstance();
	}

	@Override
	protected void onStartLoading() {
		if (!posted) {
			forceLoad();
		}
	}

	@Override
	public Void loadInBackground() {
		posted = true;
		StatusUpdate update = new StatusUpdate(mText);
		update.setLocation(new GeoLocation(mGasInput.getLatitude(), mGasInput.getLongitude()));
		try {
			createTwitter().updateStatus(update);
		} catch (TwitterException e) {
		}
		return null;
	}
}
