/*
 * Binds a list of fuel fill-up records to list rows, showing price, volume, distance, cost, place,
 * date and average consumption for each one. Each row also shows an up or down icon comparing its
 * unit price with the average unit price of the whole list. The adapter tracks two sets of row
 * positions. One holds the rows whose detail section is expanded. The other holds the rows the
 * user has selected, which get a blue background. Each getView call restores both states so that
 * recycled row views show the right state for their new position.
 */
package fr.prilavia.android.gas_trackr.adapter.list;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.format.DateUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.prilavia.android.gas_trackr.R;
import fr.prilavia.android.gas_trackr.adapter.holder.GasInputHolder;
import fr.prilavia.android.gas_trackr.converter.ItemTools;
import fr.prilavia.android.gas_trackr.manager.DataManager;
import fr.prilavia.android.gas_trackr.model.GasInput;
import fr.prilavia.android.gas_trackr.model.Profile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class GasInputListViewAdapter extends BaseAdapter {

	private List<GasInput> gasInputs;
	private LayoutInflater myInflater;
	private Context context;
	private Calendar calendar;
	private ItemTools itemTools;
	private Drawable imgUp, imgDown;
	/**
	 * Mean unit price over the list, computed only in the constructor, so setGasInputs leaves it
	 * unchanged.
	 */
	private double avg_price_per_volume;
	/**
	 * Holds the positions whose detail section is expanded, with the position as both key and
	 * value.
	 */
	private SparseIntArray expandedItems = new SparseIntArray();
	/**
	 * Positions currently selected; getView reads it to choose each row's background.
	 */
	private ArrayList<Integer> selectedItems = new ArrayList<Integer>();

	public GasInputListViewAdapter(Context ctxt, List<GasInput> gInputs) {
		gasInputs = gInputs;
		context = ctxt;
		myInflater = LayoutInflater.from(ctxt);
		itemTools = new ItemTools(context);
		// Runs after gasInputs is assigned, because calculate reads that list.
		avg_price_per_volume = calculate(0);
		imgUp = ctxt.getResources().getDrawable(
				R.drawable.ic_item_comparaison_up);
		imgDown = ctxt.getResources().getDrawable(
				R.drawable.ic_item_comparaison_down);
	}

	public List<GasInput> getGasInputs() {
		return gasInputs;
	}

	public void setGasInputs(List<GasInput> gasInputs) {
		this.gasInputs = gasInputs;
	}

	// calculType 0: average price per gas unit over all inputs
	private double calculate(int calculType) {
		// An empty list or any type other than 0 yields 0.0, and getView treats 0.0 as "no
		// average" and then sets no comparison icon.
		if (gasInputs.size() > 0)
			switch (calculType) {
			case 0: {
				double avg = 0;
				int index = 0;
				for (GasInput g : gasInputs) {
					avg += g.getPrice_per_gas_unit();
					index++;
				}
				// Sums each unit price and divides by the count, e.g. prices 1.50 and 1.70 give
				// 3.20 / 2 = 1.60.
				return (avg / index);
			}
			default:
				break;
			}
		return 0.0;
	}

	/**
	 * Reuses convertView through the holder stored in its tag, then rewrites every field, so
	 * nothing from the row's previous position remains except the comparison icon when the average
	 * is 0.0.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GasInputHolder holder;
		final GasInput gasInput = gasInputs.get(position);
		final Profile profile = DataManager.getInstance().mProfile;
		final Resources res = context.getResources();
		String volPerDistance;

		// Refreshed on each call so the relative "ago" text is measured against the current time.
		calendar = Calendar.getInstance();
		volPerDistance = itemTools.returnConsumptionFormatFromProfile(profile);

		if (convertView == null) {
			holder = new GasInputHolder();

			convertView = myInflater.inflate(R.layout.listview_item_gasinput,
					null);

			holder.btn_goto = (Button) convertView
					.findViewById(R.id.btn_gasinput_goto);
			holder.price = (TextView) convertView
					.findViewById(R.id.text_gasinput_price);
			holder.total_gas = (TextView) convertView
					.findViewById(R.id.text_gasinput_total_gas);
			holder.total_price = (TextView) convertView
					.findViewById(R.id.text_gasinput_total_price);
			holder.total_distance = (TextView) convertView
					.findViewById(R.id.text_gasinput_total_distance);
			holder.imgComparaison = (ImageView) convertView
					.findViewById(R.id.img_comparaison);
			holder.ago = (TextView) convertView
					.findViewById(R.id.text_gasinput_ago);
			holder.when = (TextView) convertView
					.findViewById(R.id.text_gasinput_when);
			holder.where = (TextView) convertView
					.findViewById(R.id.text_gasinput_where);
			holder.avg_consumption = (TextView) convertView
					.findViewById(R.id.text_gasinput_average);
			holder.subContent = (ViewGroup) convertView
					.findViewById(R.id.group_gasinput_subcontent);
			holder.toggle = (RelativeLayout) convertView
					.findViewById(R.id.relativelayout_gasinput_toggle);
			holder.imgToggle = (ImageView) convertView
					.findViewById(R.id.img_toggle);
			holder.textToggle = (TextView) convertView
					.findViewById(R.id.text_toggle);

			convertView.setTag(holder);
		} else {
			holder = (GasInputHolder) convertView.getTag();
		}

		// SET DATA
		if(gasInput.getCurrency() == 1) {
			// For currency code 1 the symbol goes before the three-decimal price; for every other
			// code it goes after it.
			holder.price
					.setText(itemTools.returnCurrencyFromInt(
							gasInput.getCurrency(), true)
							+ (String.format("%.3f",
									gasInput.getPrice_per_gas_unit())));
		} else {
			holder.price
				.setText((String.format("%.3f",gasInput.getPrice_per_gas_unit()))
				+ itemTools.returnCurrencyFromInt(
						gasInput.getCurrency(), true));
		}
		// A price at or below the average gets the up icon: with an average of 1.60, a price of
		// 1.55 shows up and 1.65 shows down.
		if (avg_price_per_volume != 0.0
				&& avg_price_per_volume >= gasInput.getPrice_per_gas_unit())
			holder.imgComparaison.setImageDrawable(imgUp);
		else if (avg_price_per_volume != 0.0
				&& avg_price_per_volume < gasInput.getPrice_per_gas_unit())
			holder.imgComparaison.setImageDrawable(imgDown);
		holder.total_gas.setText(itemTools.setStyleToUnit(
				String.format("%.2f", gasInput.getTotal_gas()),
				itemTools.returnVolumeFromInt(gasInput.getVolume_unit(), true)));
		holder.total_distance.setText(itemTools.setStyleToUnit(
				String.format("%.2f", gasInput.getTotal_distance()),
				itemTools.returnDistanceUnitSymbolFromInt(profile
						.getDistance_unit(), true)));
		holder.total_price
				.setText(itemTools.setStyleToUnit(String.format("%.2f",
						gasInput.getTotal_price()), itemTools
						.returnCurrencyFromInt(gasInput.getCurrency(), false)));
		holder.where.setText(gasInput.getLabel());
		holder.when.setText(itemTools.returnFormatedDate(gasInput
				.getDate_of_creation()));
		// A minimum resolution of 0 lets the span be expressed in the smallest unit DateUtils
		// supports.
		holder.ago.setText(DateUtils.getRelativeTimeSpanString(gasInput
				.getDate_of_creation().getTime(), calendar.getTimeInMillis(),
				0L));
		holder.avg_consumption.setText(itemTools.setStyleToUnit(
				String.format("%.2f", gasInput.getAvg_consumption()),
				volPerDistance));

		// Recycled views may carry another row's expanded state, so visibility and toggle label
		// are set from expandedItems each time.
		if (expandedItems.indexOfKey(position) >= 0) {
			holder.subContent.setVisibility(View.VISIBLE);
			holder.imgToggle.setImageResource(R.drawable.ic_item_toggle_up);
			holder.textToggle.setText(res.getString(R.string.close));
		} else {
			holder.subContent.setVisibility(View.GONE);
			holder.imgToggle.setImageResource(R.drawable.ic_item_toggle);
			holder.textToggle.setText(res.getString(R.string.details));
		}
		
		// The listener is rebound on every call so the captured gasInput matches the row the view
		// now shows.
		holder.btn_goto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(String.format(res
								.getString(R.string.google_maps_format),
								gasInput.getLatitude(),
								gasInput.getLongitude()))).addFlags(
						Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		});
		
		holder.toggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The sub-content is a sibling of the toggle, so it is looked up from the toggle's
				// parent, while the icon and label are children of the toggle itself.
				ViewGroup subContent = (ViewGroup) ((ViewGroup) v.getParent())
						.findViewById(R.id.group_gasinput_subcontent);
				ImageView imgToggle = (ImageView) v.findViewById(R.id.img_toggle);
				TextView textToggle = (TextView) v.findViewById(R.id.text_toggle);
				if (expandedItems.indexOfKey(position) < 0) {
					expandedItems.put(position, position);
					subContent.setVisibility(View.VISIBLE);
					imgToggle.setImageResource(R.drawable.ic_item_toggle_up);
					textToggle.setText(res.getString(R.string.close));
				} else {
					// Key and value are both the position, so indexOfValue finds the same entry as
					// the key lookup.
					expandedItems.removeAt(expandedItems.indexOfValue(position));
					subContent.setVisibility(View.GONE);
					imgToggle.setImageResource(R.drawable.ic_item_toggle);
					textToggle.setText(res.getString(R.string.details));
				}
			}
		});

		// Unselected rows get the shadow drawable and selected rows a plain blue color.
		if (!selectedItems.contains(position)) {
			convertView.setBackgroundResource(R.drawable.shadow_black);
		} else {
			convertView.setBackgroundColor(
					context.getResources().getColor(R.color.blue));
		}

		return convertView;
	}

	
	@Override
	public int getCount() {
		return gasInputs.size();
	}

	@Override
	public Object getItem(int position) {
		return gasInputs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids are not stable when the list changes.
		return position;
	}

	/*
	 * 
	 * Multi Selection
	 * 
	 */
	
	public void setNewSelection(int position, boolean checked) {
		// Appends the position without reading checked; notifyDataSetChanged makes getView redraw
		// the backgrounds.
		selectedItems.add(position);
		notifyDataSetChanged();
	}

	public boolean isPositionChecked(int position) {
		return selectedItems.contains(position);
	}

	public void removeSelection(int position) {
		// Integer.valueOf makes this call remove(Object) and drop the value, rather than
		// remove(int), which would treat the position as an index.
		selectedItems.remove(Integer.valueOf(position));
		notifyDataSetChanged();
	}

	public ArrayList<Integer> getSelectedItems() {
		return selectedItems;
	}

	public void setSelectedItems(ArrayList<Integer> selectedItems) {
		// Replaces the list reference without notifying, so the rows keep their old backgrounds
		// until the next redraw.
		this.selectedItems = selectedItems;
	}

	public void clearSelection() {
		// A new list is assigned rather than clearing the old one, so a list returned earlier by
		// getSelectedItems keeps its contents.
		selectedItems = new ArrayList<Integer>();
		notifyDataSetChanged();
	}
}
