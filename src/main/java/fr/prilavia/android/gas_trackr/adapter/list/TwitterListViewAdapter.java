/*
 * Shows a single card built from a tweet that reports a fuel price. If no Twitter session exists
 * in DataManager, the card shows a connect button instead. When a tweet is present, the card shows
 * its address, price, author and age, and compares the price with the average stored in the first
 * entry of DataManager's card data. The card slides in the first time each position is drawn,
 * unless animation was disabled at construction. Clicks on the connect button come back to this
 * adapter's onClick, which hands them to MainActivity.
 */
package fr.prilavia.android.gas_trackr.adapter.list;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.format.DateUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.prilavia.android.gas_trackr.R;
import fr.prilavia.android.gas_trackr.adapter.holder.CardHolder;
import fr.prilavia.android.gas_trackr.adapter.holder.CardTwitterHolder;
import fr.prilavia.android.gas_trackr.fragment.MainActivity;
import fr.prilavia.android.gas_trackr.manager.DataManager;
import fr.prilavia.android.gas_trackr.model.Tweet;

import java.util.Calendar;

public class TwitterListViewAdapter extends BaseAdapter implements
		View.OnClickListener {

	private final String TAG = "TwitterListViewAdapter";
	private LayoutInflater mInflater;

	private Context context;
	private Tweet mTweet;
	private Drawable imgUp, imgDown;
	private Calendar calendar;
	/**
	 * Positions already drawn once, used so that only the first display of each position is
	 * animated.
	 */
	private SparseIntArray itemsAlreadyShown;
	/**
	 * When true, no card is ever animated.
	 */
	private boolean stopAnimation;

	/**
	 * The tweet may be null. getCount and getView then decide between an empty list and a card
	 * without tweet data.
	 */
	public TwitterListViewAdapter(Context ctxt, Tweet status,
			boolean stopAnimation) {
		context = ctxt;
		mInflater = LayoutInflater.from(ctxt);
		mTweet = status;
		imgUp = ctxt.getResources().getDrawable(
				R.drawable.ic_item_comparaison_up);
		imgDown = ctxt.getResources().getDrawable(
				R.drawable.ic_item_comparaison_down);
		itemsAlreadyShown = new SparseIntArray();
		this.stopAnimation = stopAnimation;
	}

	/**
	 * Yields 0 only when a Twitter session exists but no tweet is loaded. Without a session, the
	 * single card still appears so that the connect button can be shown.
	 */
	@Override
	public int getCount() {
		return (DataManager.getInstance().mTwitter != null && mTweet == null) ? 0
				: 1;
	}

	@Override
	public Tweet getItem(int position) {
		return mTweet;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds or reuses the one card, switches between the connected and disconnected layouts,
	 * fills in the tweet data and applies the entry animation.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// This first holder is discarded straight away: it is replaced by a CardTwitterHolder, and
		// again by the tagged holder when the view is reused.
		CardHolder holder = new CardHolder();

		calendar = Calendar.getInstance();

		// START CARD TYPE

		holder = new CardTwitterHolder();

		// CARD INFLATION

		if (convertView == null
				|| convertView.getTag(R.id.tag_card_twitter) == null) {

			// Inflates a fresh card whenever the recycled view lacks the Twitter-card tag, so
			// views of another layout are never reused here.
			convertView = mInflater.inflate(R.layout.listview_item_tweet, null);

			((CardTwitterHolder) holder).linear_with_twitter = (LinearLayout) convertView
					.findViewById(R.id.linearlayout_with_twitter);
			((CardTwitterHolder) holder).linear_without_twitter = (LinearLayout) convertView
					.findViewById(R.id.linearlayout_without_twitter);
			((CardTwitterHolder) holder).btn_connect = (Button) convertView
					.findViewById(R.id.btn_twitter_connect);

			((CardTwitterHolder) holder).btn_go_to = (Button) convertView
					.findViewById(R.id.btn_card_twitter_go_to);
			((CardTwitterHolder) holder).txt_price = (TextView) convertView
					.findViewById(R.id.text_card_twitter_price);
			((CardTwitterHolder) holder).txt_address = (TextView) convertView
					.findViewById(R.id.text_card_twitter_address);
			((CardTwitterHolder) holder).txt_who = (TextView) convertView
					.findViewById(R.id.text_card_twitter_who);
			((CardTwitterHolder) holder).txt_when = (TextView) convertView
					.findViewById(R.id.text_card_twitter_when);
			((CardTwitterHolder) holder).linear_extra_info = (LinearLayout) convertView
					.findViewById(R.id.linearlayout_extra_info);
			((CardTwitterHolder) holder).txt_extra_info = (TextView) convertView
					.findViewById(R.id.text_card_twitter_extra_info);
			((CardTwitterHolder) holder).img_comparaison = (ImageView) convertView
					.findViewById(R.id.img_comparaison);

			// The holder is stored under a key rather than as the plain tag, which is what the
			// reuse check above tests for.
			convertView.setTag(R.id.tag_card_twitter, holder);
		} else {
			holder = (CardTwitterHolder) convertView
					.getTag(R.id.tag_card_twitter);
		}

		// One of the two layouts is hidden and the other shown, so a reused card shows the right
		// one.
		if (DataManager.getInstance().mTwitter == null) {
			((CardTwitterHolder) holder).linear_with_twitter
					.setVisibility(View.GONE);
			((CardTwitterHolder) holder).linear_without_twitter
					.setVisibility(View.VISIBLE);
			((CardTwitterHolder) holder).btn_connect.setOnClickListener(this);
		} else {
			((CardTwitterHolder) holder).linear_without_twitter
					.setVisibility(View.GONE);
			((CardTwitterHolder) holder).linear_with_twitter
					.setVisibility(View.VISIBLE);
			// With a session but no tweet, the connected layout is shown but none of its fields
			// are written.
			if (mTweet != null) {
				/*
				 * SET DATA
				 */
				((CardTwitterHolder) holder).txt_address.setText(mTweet
						.getAddress());
				((CardTwitterHolder) holder).txt_price
						.setText(String.valueOf(mTweet.returnPricePerVolume()));
				((CardTwitterHolder) holder).txt_who.setText(String
						.valueOf("@" + mTweet.getStatus().getUser()
								.getScreenName()));
				((CardTwitterHolder) holder).txt_when
						.setText(DateUtils.getRelativeTimeSpanString(mTweet
								.getStatus().getCreatedAt().getTime(), calendar
								.getTimeInMillis(),
								0L));
				// Compares the average price per unit of the first card with the tweet's price.
				// Up means the average is greater. Up is also shown when that value is missing.
				if (DataManager.getInstance().mCards != null
						&& DataManager.getInstance().mCards.get(0) != null
						&& DataManager.getInstance().mCards.get(0).get(
								"card_avg_price") != null) {
					if (DataManager.getInstance().mCards.get(0).getDouble(
							"card_avg_price") > mTweet
							.returnDoublePricePerVolume()) {
						((CardTwitterHolder) holder).img_comparaison
								.setImageDrawable(imgUp);
					} else {
						((CardTwitterHolder) holder).img_comparaison
								.setImageDrawable(imgDown);
					}
				} else {
					((CardTwitterHolder) holder).img_comparaison
							.setImageDrawable(imgUp);
				}

				((CardTwitterHolder) holder).btn_go_to
						.setOnClickListener(new View.OnClickListener() {

							// Opens a map view intent at the tweet's coordinates. The new-task
							// flag is needed because the context may not be an Activity.
							@Override
							public void onClick(View v) {
								context.startActivity(new Intent(
										Intent.ACTION_VIEW, Uri.parse(String
												.format(context.getResources()
														.getString(
																R.string.google_maps_format),
														mTweet.getLatitude(),
														mTweet.getLongitude())))
										.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
							}
						});

				// The extra-info row is hidden when the text is null or empty, so a recycled card
				// does not keep an old note.
				if (mTweet.returnExtraInfo() != null
						&& !mTweet.returnExtraInfo().equals("")) {
					((CardTwitterHolder) holder).linear_extra_info
							.setVisibility(View.VISIBLE);

					((CardTwitterHolder) holder).txt_extra_info.setText(mTweet
							.returnExtraInfo());

					((CardTwitterHolder) holder).txt_extra_info
							.setCompoundDrawablesWithIntrinsicBounds(context
									.getResources().getDrawable(
											R.drawable.ic_item_info), null,
									null, null);
				} else {
					((CardTwitterHolder) holder).linear_extra_info
							.setVisibility(View.GONE);
				}

			}
		}

		/**
		 * END CARD TYPE
		 */

		/*
		 * ANIMATION
		 */

		if (itemsAlreadyShown.indexOfKey(position) < 0 && !stopAnimation) {
			// Only runs for a position not yet recorded in itemsAlreadyShown and only while
			// animation is enabled.
			Animation animation = AnimationUtils.loadAnimation(context,
					R.anim.slide_bottom_to_top);
			// Outside landscape, the slide lasts 85% of the configured time; for example, 400 ms
			// becomes 340 ms.
			if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
				animation.setDuration((long) (context.getResources().getInteger(
						R.integer.config_slide_time_translate) * 0.85));
			}
			animation.setStartOffset(0);
			convertView.startAnimation(animation);
		} else {
			// Cancels any animation left on a reused view so that an already-seen card appears
			// immediately.
			convertView.clearAnimation();
		}

		/*
		 * END ANIMATION
		 */

		convertView.setBackgroundResource(R.drawable.shadow_black);

		// Recorded after the animation decision so that later redraws of this position skip the
		// animation.
		itemsAlreadyShown.put(position, position);

		return convertView;
	}

	/**
	 * Only the connect button is registered with this listener. The context must be a MainActivity
	 * for the cast to succeed.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_twitter_connect:
			((MainActivity) context).connectToTwitter();
			break;
		default:
			break;
		}
	}

}
