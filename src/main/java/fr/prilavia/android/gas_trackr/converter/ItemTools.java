package fr.prilavia.android.gas_trackr.converter;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import fr.prilavia.android.gas_trackr.R;
import fr.prilavia.android.gas_trackr.model.Profile;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Turns the stored codes (units, currency, gas type) and dates into the texts shown to the user.
 * The boolean of the unit methods picks the short symbol (true) or the word (false).
 */
public class ItemTools {

	private Resources res;

	public ItemTools(Context context) {
		res = context.getResources();
	}

	public CharSequence returnFormatedDate(Date date) {
		return new SimpleDateFormat(res.getString(R.string.date_format), Locale.getDefault()).format(date);
	}

	public String returnDistanceUnitSymbolFromInt(int unit, boolean symbol) {
		return res.getStringArray(symbol ? R.array.array_distance_symbols : R.array.array_distance_names)[unit];
	}

	public String returnVolumeFromInt(int unit, boolean symbol) {
		return res.getStringArray(symbol ? R.array.array_volume_symbols : R.array.array_volume_names)[unit];
	}

	public String returnCurrencyFromInt(int currency, boolean symbol) {
		return res.getStringArray(symbol ? R.array.array_currency_symbols : R.array.array_currency_names)[currency];
	}

	public String returnGasFromInt(int gas) {
		return res.getStringArray(R.array.array_gases)[gas];
	}

	/**
	 * Miles with gallons give miles per gallon; any other pair gives litres per 100 km.
	 */
	public String returnConsumptionFormatFromProfile(Profile profile) {
		if (profile.getDistance_unit() == 1 && profile.getVolume_unit() == 1) {
			return res.getString(R.string.consumption_mile);
		}
		return res.getString(R.string.consumption_liter);
	}

	/**
	 * The value followed by its unit in a smaller size, e.g. "12.50 L".
	 */
	public CharSequence setStyleToUnit(String value, String unit) {
		SpannableString styled = new SpannableString(value + " " + unit);
		styled.setSpan(new RelativeSizeSpan(0.6f), value.length(), styled.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return styled;
	}

	/**
	 * Week number of the current week, or of the one before, as GasInputDAO windows them.
	 */
	public String returnWeek(boolean current) {
		Calendar c = Calendar.getInstance();
		if (!current) {
			c.add(Calendar.WEEK_OF_YEAR, -1);
		}
		return String.format(res.getString(R.string.week_number), c.get(Calendar.WEEK_OF_YEAR));
	}

	public String returnMonth(boolean current) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		if (!current) {
			c.add(Calendar.MONTH, -1);
		}
		return new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(c.getTime());
	}

	public String returnThisYear() {
		return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
	}

	public String returnLastYear() {
		return String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1);
	}
}
