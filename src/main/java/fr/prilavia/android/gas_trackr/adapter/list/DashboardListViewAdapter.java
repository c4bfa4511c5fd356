/*
 * Builds the rows of a dashboard list in which positions 0, 1 and 2 map to three expandable cards:
 * averages, the current against the previous week or month, and last year against this year and
 * overall. getView takes the Bundle stored for the position, reuses a recycled row only if that
 * row carries the tag of the same card type, and caches the row's child views in a holder. It then
 * writes each value with two or three decimals and a unit symbol built by ItemTools from the
 * profile held by DataManager. Two position-keyed SparseIntArrays, which live as long as the
 * adapter, keep the expanded state and the first-display animation apart from row recycling.
 */
package fr.prilavia.android.gas_trackr.adapter.list;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.prilavia.android.gas_trackr.R;
import fr.prilavia.android.gas_trackr.adapter.holder.CardAverageHolder;
import fr.prilavia.android.gas_trackr.adapter.holder.CardHolder;
import fr.prilavia.android.gas_trackr.adapter.holder.CardTimeHolder;
import fr.prilavia.android.gas_trackr.adapter.holder.CardTotalHolder;
import fr.prilavia.android.gas_trackr.converter.ItemTools;
import fr.prilavia.android.gas_trackr.fragment.MainActivity;
import fr.prilavia.android.gas_trackr.manager.DataManager;
import fr.prilavia.android.gas_trackr.model.Profile;

public class DashboardListViewAdapter extends BaseAdapter implements View.OnClickListener {
	private final String TAG = "DashboardListViewAdapter";
	private LayoutInflater mInflater;
	/**
	 * Card data keyed by list position, so position 0 must hold the average keys, 1 the time keys
	 * and 2 the total keys read in getView.
	 */
	private SparseArray<Bundle> cards;
	/**
	 * Positions whose details are collapsed, stored with key equal to value; a position that is
	 * absent is shown expanded, so every card starts open.
	 */
	private SparseIntArray notExpandedItems = new SparseIntArray();
	/**
	 * Positions already returned once by getView; only positions not yet in it get the slide-in
	 * animation.
	 */
	private SparseIntArray itemsAlreadyShown;
	private ItemTools itemTools;
	private Context context;
	/**
	 * Comparison arrows loaded once here and shared by every time-card row instead of being loaded
	 * per bind.
	 */
	private Drawable imgUp, imgDown;
	/**
	 * When true, getView never animates, even for positions not yet shown.
	 */
	private boolean stopAnimation;

	public DashboardListViewAdapter(Context ctxt,
			SparseArray<Bundle> cards,
			boolean stopAnimation) {
		context = ctxt;
		mInflater = LayoutInflater.from(ctxt);
		this.cards = cards;
		itemsAlreadyShown = new SparseIntArray();
		itemTools = new ItemTools(ctxt);
		imgUp = ctxt.getResources().getDrawable(
				R.drawable.ic_item_comparaison_up);
		imgDown = ctxt.getResources().getDrawable(
				R.drawable.ic_item_comparaison_down);
		this.stopAnimation = stopAnimation;
	}

	@Override
	public int getCount() {
		// The count follows the SparseArray size, while getView only fills cards for positions 0
		// to 2.
		return this.cards.size();
	}

	@Override
	public Object getItem(int position) {
		// SparseArray lookup by key, so this returns null when no Bundle was stored under this
		// position.
		return this.cards.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows have no stable identity beyond their index.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Bundle for this card; any key it lacks reads back as 0, so the card then shows zeros.
		Bundle data = cards.get(position);
		CardHolder holder = new CardHolder();
		// The profile must be loaded before the list binds, since its units, currency and time
		// period drive every label below.
		final Profile profile = DataManager.getInstance().mProfile;
		final Resources res = context.getResources();
		// Unit strings are resolved on each bind, so a profile change shows up as soon as the list
		// redraws.
		String distanceUnit = itemTools.returnDistanceUnitSymbolFromInt(
				profile.getDistance_unit(), true);
		String currencySymbol = itemTools.returnCurrencyFromInt(
				profile.getCurrency(), true);
		String volumeUnit = itemTools.returnVolumeFromInt(
				profile.getVolume_unit(), true);
		String volPerDistance = itemTools
				.returnConsumptionFormatFromProfile(profile);

		// Each case fills its own holder subtype and leaves it in holder, which the shared toggle
		// code after the switch then uses.
		switch (position) {
		case 0:

			CardAverageHolder newHolder = new CardAverageHolder();

			// Chaque carte a sa propre vue : on la recrée si la vue recyclée
			// ne correspond pas
			if (convertView == null
					|| convertView.getTag(R.id.tag_card_average) == null) {

				// The row is inflated without a parent; the common toggle views are bound first
				// and then the card-specific fields.
				convertView = this.mInflater.inflate(
						R.layout.listview_item_card_average, null);

				holder = (CardAverageHolder) setUpHolderWithCommonUI(
						convertView, newHolder);

				((CardAverageHolder) holder).txt_consumption = (TextView) convertView
						.findViewById(R.id.text_card_avg_consumption);

				((CardAverageHolder) holder).txt_distance_per_fill = (TextView) convertView
						.findViewById(R.id.text_card_avg_distance_per_fill);

				((CardAverageHolder) holder).txt_price_per_fill = (TextView) convertView
						.findViewById(R.id.text_card_avg_price_per_fill);

				((CardAverageHolder) holder).txt_price_per_volume = (TextView) convertView
						.findViewById(R.id.text_card_avg_price_per_volume);

				((CardAverageHolder) holder).txt_quantity_per_fill = (TextView) convertView
						.findViewById(R.id.text_card_avg_quantity);

				((CardAverageHolder) holder).txt_time_diff = (TextView) convertView
						.findViewById(R.id.text_card_avg_time_diff);

				// Each card type stores its holder under its own tag id, so a row recycled from
				// another card type has a null tag here and is inflated again.
				convertView.setTag(R.id.tag_card_average, holder);

			} else {
				// The tag was set by this same case, so the cast matches the stored holder type.
				holder = (CardAverageHolder) convertView
						.getTag(R.id.tag_card_average);
			}

			((CardAverageHolder) holder).txt_consumption
					.setText(itemTools.setStyleToUnit(String.format("%.2f",
							data.getDouble("card_avg_consumption")),
							volPerDistance));

			((CardAverageHolder) holder).txt_distance_per_fill
					.setText(itemTools.setStyleToUnit(String.format("%.2f",
							data.getDouble("card_avg_distance")), String
							.format("%s/%s", itemTools
									.returnDistanceUnitSymbolFromInt(
											profile.getDistance_unit(), true),
									res.getQuantityString(R.plurals.fill, 1))));

			((CardAverageHolder) holder).txt_price_per_volume
					.setText(itemTools.setStyleToUnit(String.format("%.3f",
							data.getDouble("card_avg_price")), String.format(
							"%s/%s",
							itemTools.returnCurrencyFromInt(
									profile.getCurrency(), true), itemTools
									.returnVolumeFromInt(
											profile.getVolume_unit(), false))));

			((CardAverageHolder) holder).txt_price_per_fill
					.setText(itemTools.setStyleToUnit(String.format("%.2f",
							data.getDouble("card_avg_fill_price")), String
							.format("%s/%s", itemTools.returnCurrencyFromInt(
									profile.getCurrency(), true), res
									.getQuantityString(R.plurals.fill, 1))));

			((CardAverageHolder) holder).txt_quantity_per_fill
					.setText(itemTools.setStyleToUnit(String.format("%.2f",
							data.getDouble("card_avg_gas")), String.format(
							"%s/%s",
							itemTools.returnVolumeFromInt(profile.getVolume_unit(),
									true),
							res.getQuantityString(R.plurals.fill, 1))));

			// A missing, zero or negative gap is shown as 0 days.
			long daysDiff = 0;
			if ((data.getLong("card_avg_time_diff") > 0)) {
				// Milliseconds to whole days by integer division, e.g. 172800000 / 1000 / 60 / 60
				// / 24 = 2, and 200000000 also gives 2 since the remainder is dropped.
				daysDiff = data.getLong("card_avg_time_diff") / 1000 / 60 / 60 / 24;
			}

			((CardAverageHolder) holder).txt_time_diff.setText(itemTools
					.setStyleToUnit(String.valueOf(daysDiff),
							res.getQuantityString(R.plurals.day, (int) daysDiff)));

			break;

		case 1:
			CardTimeHolder newTimeHolder = new CardTimeHolder();

			// Chaque carte a sa propre vue : on la recrée si la vue recyclée
			// ne correspond pas
			if (convertView == null
					|| convertView.getTag(R.id.tag_card_time) == null) {

				convertView = this.mInflater.inflate(
						R.layout.listview_item_card_time, null);

				holder = (CardTimeHolder) setUpHolderWithCommonUI(convertView,
						newTimeHolder);

				((CardTimeHolder) holder).txt_subtitle_prev = (TextView) convertView
						.findViewById(R.id.card_subtitle_time_prev);

				((CardTimeHolder) holder).txt_subtitle_current = (TextView) convertView
						.findViewById(R.id.card_subtitle_time_current);

				((CardTimeHolder) holder).txt_gas_fill_prev = (TextView) convertView
						.findViewById(R.id.text_card_time_gas_fill_prev);

				((CardTimeHolder) holder).txt_gas_fill_current = (TextView) convertView
						.findViewById(R.id.text_card_time_gas_fill_current);

				((CardTimeHolder) holder).img_gas_fill = (ImageView) convertView
						.findViewById(R.id.img_card_time_gas_fill);

				((CardTimeHolder) holder).txt_distance_prev = (TextView) convertView
						.findViewById(R.id.text_card_time_distance_prev);

				((CardTimeHolder) holder).txt_distance_current = (TextView) convertView
						.findViewById(R.id.text_card_time_distance_current);

				((CardTimeHolder) holder).img_distance = (ImageView) convertView
						.findViewById(R.id.img_card_time_distance);

				((CardTimeHolder) holder).txt_price_prev = (TextView) convertView
						.findViewById(R.id.text_card_time_price_prev);

				((CardTimeHolder) holder).txt_price_current = (TextView) convertView
						.findViewById(R.id.text_card_time_price_current);

				((CardTimeHolder) holder).img_price = (ImageView) convertView
						.findViewById(R.id.img_card_time_price);

				((CardTimeHolder) holder).txt_gas_volume_prev = (TextView) convertView
						.findViewById(R.id.text_card_time_gas_volume_prev);

				((CardTimeHolder) holder).txt_gas_volume_current = (TextView) convertView
						.findViewById(R.id.text_card_time_gas_volume_current);

				((CardTimeHolder) holder).img_gas_volume = (ImageView) convertView
						.findViewById(R.id.img_card_time_gas_volume);

				convertView.setTag(R.id.tag_card_time, holder);

			} else {
				holder = (CardTimeHolder) convertView
						.getTag(R.id.tag_card_time);
			}

			// Mise à jour des titres et sous titre de la carte (0 = semaine)
			String title;
			// A time period of 0 selects the week labels; any other value selects the month
			// labels, both here and for the subtitles below.
			if (profile.getTime_period() == 0) {
				title = res.getString(R.string.week);
			} else {
				title = res.getString(R.string.month);
			}

			// The title view is looked up on every bind rather than cached in the holder, because
			// only this card rewrites it.
			TextView titleTxt = (TextView) convertView
					.findViewById(R.id.card_title);
			titleTxt.setText(String
					.format(res.getString(R.string.card_time_title), title));

			if (profile.getTime_period() == 0) {
				((CardTimeHolder) holder).txt_subtitle_prev
						.setText(itemTools.returnWeek(false));
				((CardTimeHolder) holder).txt_subtitle_current
						.setText(itemTools.returnWeek(true));
			} else {
				((CardTimeHolder) holder).txt_subtitle_prev
						.setText(itemTools.returnMonth(false));
				((CardTimeHolder) holder).txt_subtitle_current
						.setText(itemTools.returnMonth(true));
			}



			((CardTimeHolder) holder).txt_gas_volume_prev.setText(itemTools
					.setStyleToUnit(String.format("%.2f",
							data.getDouble("card_time_prev_gas_consume")),
							volumeUnit));

			((CardTimeHolder) holder).txt_gas_volume_current
					.setText(itemTools.setStyleToUnit(String.format("%.2f",
							data.getDouble("card_time_current_gas_consume")),
							volumeUnit));

			// The fill count is stored as a double and cut to int; for plural selection a count of
			// 0 is passed as 1, so 0 fills shows "0" with the quantity-1 plural form.
			int quantityOfFill = (int) data
					.getDouble("card_time_prev_gas_fill_count");
			((CardTimeHolder) holder).txt_gas_fill_prev.setText(itemTools
					.setStyleToUnit(String.format("%d", quantityOfFill),
							res.getQuantityString(R.plurals.fill,
									(quantityOfFill == 0) ? 1 : quantityOfFill)));

			// Same rule as the previous-period count: the number shown stays 0 while the plural is
			// picked for 1.
			int quantityOfCurrentFill = (int) data
					.getDouble("card_time_current_gas_fill_count");
			((CardTimeHolder) holder).txt_gas_fill_current
					.setText(itemTools.setStyleToUnit(String.format("%d",
							quantityOfCurrentFill),
							res.getQuantityString(R.plurals.fill,
									(quantityOfCurrentFill == 0) ? 1
											: quantityOfCurrentFill)));

			((CardTimeHolder) holder).txt_distance_prev.setText(itemTools
					.setStyleToUnit(String.format("%.2f",
							data.getDouble("card_time_prev_distance")),
							distanceUnit));

			((CardTimeHolder) holder).txt_distance_current.setText(itemTools
					.setStyleToUnit(String.format("%.2f",
							data.getDouble("card_time_current_distance")),
							distanceUnit));

			((CardTimeHolder) holder).txt_price_prev.setText(itemTools
					.setStyleToUnit(String.format("%.2f",
							data.getDouble("card_time_prev_cost")),
							currencySymbol));

			((CardTimeHolder) holder).txt_price_current.setText(itemTools
					.setStyleToUnit(String.format("%.2f",
							data.getDouble("card_time_current_cost")),
							currencySymbol));

			// For each of the four metrics the up arrow is shown when the previous value is
			// greater than or equal to the current one, so equal values give the up arrow, and the
			// down arrow only when the current value is larger.
			if (data.getDouble("card_time_prev_gas_fill_count") >= data
					.getDouble("card_time_current_gas_fill_count")) {
				((CardTimeHolder) holder).img_gas_fill.setImageDrawable(imgUp);
			} else {
				((CardTimeHolder) holder).img_gas_fill
						.setImageDrawable(imgDown);
			}

			if (data.getDouble("card_time_prev_distance") >= data
					.getDouble("card_time_current_distance")) {
				((CardTimeHolder) holder).img_distance.setImageDrawable(imgUp);
			} else {
				((CardTimeHolder) holder).img_distance
						.setImageDrawable(imgDown);
			}

			if (data.getDouble("card_time_prev_gas_consume") >= data
					.getDouble("card_time_current_gas_consume")) {
				((CardTimeHolder) holder).img_gas_volume
						.setImageDrawable(imgUp);
			} else {
				((CardTimeHolder) holder).img_gas_volume
						.setImageDrawable(imgDown);
			}

			if (data.getDouble("card_time_prev_cost") >= data
					.getDouble("card_time_current_cost")) {
				((CardTimeHolder) holder).img_price.setImageDrawable(imgUp);
			} else {
				((CardTimeHolder) holder).img_price.setImageDrawable(imgDown);
			}

			break;

		case 2:
			CardTotalHolder newTotalHolder = new CardTotalHolder();

			// Chaque carte a sa propre vue : on la recrée si la vue recyclée
			// ne correspond pas
			if (convertView == null
					|| convertView.getTag(R.id.tag_card_total) == null) {

				convertView = this.mInflater.inflate(
						R.layout.listview_item_card_total, null);

				holder = (CardTotalHolder) setUpHolderWithCommonUI(convertView,
						newTotalHolder);

				((CardTotalHolder) holder).txt_subtitle_last_year = (TextView) convertView
						.findViewById(R.id.card_subtitle_last_year);

				((CardTotalHolder) holder).txt_subtitle_this_year = (TextView) convertView
						.findViewById(R.id.card_subtitle_this_year);

				((CardTotalHolder) holder).txt_distance_last_year = (TextView) convertView
						.findViewById(R.id.text_card_total_distance_last_year);

				((CardTotalHolder) holder).txt_distance_this_year = (TextView) convertView
						.findViewById(R.id.text_card_total_distance_this_year);

				((CardTotalHolder) holder).txt_distance_total = (TextView) convertView
						.findViewById(R.id.text_card_total_distance_total);

				((CardTotalHolder) holder).txt_price_last_year = (TextView) convertView
						.findViewById(R.id.text_card_total_price_last_year);

				((CardTotalHolder) holder).txt_price_this_year = (TextView) convertView
						.findViewById(R.id.text_card_total_price_this_year);

				((CardTotalHolder) holder).txt_price_total = (TextView) convertView
						.findViewById(R.id.text_card_total_price_total);

				// The total card keeps its holder under its own tag, like the other two cards.
				convertView.setTag(R.id.tag_card_total, holder);

			} else {
				holder = (CardTotalHolder) convertView
						.getTag(R.id.tag_card_total);
			}

			((CardTotalHolder) holder).txt_subtitle_last_year.setText(itemTools
					.returnLastYear());

			((CardTotalHolder) holder).txt_subtitle_this_year.setText(itemTools
					.returnThisYear());

			((CardTotalHolder) holder).txt_distance_total.setText(itemTools
					.setStyleToUnit(String.format("%.2f",
							data.getDouble("card_total_distance")),
							distanceUnit));

			((CardTotalHolder) holder).txt_price_total.setText(itemTools
					.setStyleToUnit(String.format("%.2f",
							data.getDouble("card_total_cost")),
							currencySymbol));

			((CardTotalHolder) holder).txt_price_last_year.setText(itemTools
					.setStyleToUnit(String.format("%.2f",
							data.getDouble("card_total_prev_cost")),
							currencySymbol));

			((CardTotalHolder) holder).txt_distance_last_year.setText(itemTools
					.setStyleToUnit(String.format("%.2f",
							data.getDouble("card_total_prev_distance")),
							distanceUnit));

			((CardTotalHolder) holder).txt_distance_this_year.setText(itemTools
					.setStyleToUnit(String.format("%.2f",
							data.getDouble("card_total_current_distance")),
							distanceUnit));

			((CardTotalHolder) holder).txt_price_this_year.setText(itemTools
					.setStyleToUnit(String.format("%.2f",
							data.getDouble("card_total_current_cost")),
							currencySymbol));

			break;

		}

		// Recycled rows may carry another position's toggle state, so visibility, icon and label
		// are reset on every bind from notExpandedItems.
		if (this.notExpandedItems.indexOfKey(position) < 0) {
			holder.group_subcontent.setVisibility(View.VISIBLE);
			holder.img_toggle.setImageResource(R.drawable.ic_item_toggle_up);
			holder.txt_toggle.setText(res.getString(R.string.close));
		} else {
			holder.group_subcontent.setVisibility(View.GONE);
			holder.img_toggle.setImageResource(R.drawable.ic_item_toggle);
			holder.txt_toggle.setText(res.getString(R.string.details));
		}

		// Au clic : on affiche ou non le contenu de la carte avec un petit feu
		// d'artifice d'icone ;)
		holder.relative_toggle.setOnClickListener(new View.OnClickListener() {

			// Replaces the listener on each bind so the captured position always matches the row's
			// current position.
			@Override
			public void onClick(View v) {
				// v is the toggle layout; the sub-content group is its sibling, so it is looked up
				// from the parent, while the icon and label are children of v.
				ViewGroup v_subContent = (ViewGroup) ((ViewGroup) v
						.getParent()).findViewById(R.id.group_card_subcontent);
				ImageView img_toggle = (ImageView) v
						.findViewById(R.id.img_toggle);
				TextView text_toggle = (TextView) v
						.findViewById(R.id.text_toggle);

				// Collapsed becomes expanded: the entry is removed, and because each key equals
				// its value, indexOfValue finds the same entry as the key.
				if (notExpandedItems.indexOfKey(position) >= 0) {
					notExpandedItems.removeAt(notExpandedItems
							.indexOfValue(position));
					v_subContent.setVisibility(View.VISIBLE);
					img_toggle.setImageResource(R.drawable.ic_item_toggle_up);
					text_toggle.setText(res.getString(R.string.close));
				} else {
					// Expanded becomes collapsed by recording the position, which the next bind
					// then reads.
					notExpandedItems.put(position, position);
					v_subContent.setVisibility(View.GONE);
					img_toggle.setImageResource(R.drawable.ic_item_toggle);
					text_toggle.setText(res.getString(R.string.details));
				}

			}
		});

		// Animates only the first bind of each position, so scrolling back to a card does not
		// replay the slide-in.
		if (itemsAlreadyShown.indexOfKey(position) < 0 && !stopAnimation) {
			Animation anim = AnimationUtils.loadAnimation(context,
					R.anim.slide_bottom_to_top);

			// In portrait the duration is 85% of the configured time, e.g. 400 gives 340 ms; in
			// landscape the animation keeps the duration from its resource.
			if (res.getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
				anim.setDuration((long) (0.85 * res
						.getInteger(R.integer.config_slide_time_translate)));
			}

			anim.setStartOffset(0);
			convertView.startAnimation(anim);
		} else {
			// Stops any animation left on a recycled row that was started for another position.
			convertView.clearAnimation();
		}

		// The background is set on every bind, whether the row was inflated or recycled.
		convertView.setBackgroundResource(R.drawable.shadow_black);

		// Recorded after the animation check so that only this first call animates.
		itemsAlreadyShown.put(position, position);

		return convertView;
	}

	/**
	 * Pour chaque "Card view", il existe des objets utilisés par tout le monde.
	 * On récupère les objets par défaut ici.
	 */
	private CardHolder setUpHolderWithCommonUI(View convertView,
			CardHolder holder) {
		// The four views found in every card layout, which the toggle logic in getView needs for
		// all card types.
		holder.group_subcontent = (ViewGroup) convertView
				.findViewById(R.id.group_card_subcontent);

		holder.img_toggle = (ImageView) convertView
				.findViewById(R.id.img_toggle);

		holder.relative_toggle = (RelativeLayout) convertView
				.findViewById(R.id.relativelayout_card_toggle);

		holder.txt_toggle = (TextView) convertView.findViewById(R.id.text_toggle);

		return holder;
	}

	/**
	 * Callback de clic sur un élément : action en fonction de l'objet contenu.
	 */
	@Override
	public void onClick(View v) {
		// Reacts only to the view with the Twitter connect id and casts the context to
		// MainActivity, so that click works only when the adapter was built with that activity.
		if (v.getId() == R.id.btn_twitter_connect) {
			((MainActivity) context).connectToTwitter();
		}

	}
}
