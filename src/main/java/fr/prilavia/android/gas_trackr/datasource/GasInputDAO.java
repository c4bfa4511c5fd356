/*
 * Stores, reads and deletes fuel fill-up rows of the gasinput table through the database field
 * from MasterDAO. It also builds the SQL for three dashboard cards and writes one profile's
 * fill-ups to a CSV file. Every full-row read goes through cursorToGasInput, which reads columns
 * by position and so depends on the order of allColumns. Dashboard data starts in
 * getDataForDashBoard, which picks a column list, runs it for one profile and turns the first row
 * into a Bundle through cursorToBundle, which uses the same positional order. Dates are stored and
 * compared as epoch milliseconds.
 */
package fr.prilavia.android.gas_trackr.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;

import au.com.bytecode.opencsv.CSVWriter;

import fr.prilavia.android.gas_trackr.R;
import fr.prilavia.android.gas_trackr.converter.ItemTools;
import fr.prilavia.android.gas_trackr.manager.DataManager;
import fr.prilavia.android.gas_trackr.model.GasInput;
import fr.prilavia.android.gas_trackr.model.Profile;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * This is where we manage data for the item "Gas input".
 * 
 */
public class GasInputDAO extends MasterDAO {
	
	private final String TAG = "GasInputDAO";
	
	/**
	 * Kept for the CSV export, which needs string resources and an ItemTools instance.
	 */
	private Context mContext;
	// Table's columns list
	private final String[] allColumns = {	"_id",
			"id_profile",
			"date_of_creation",
			"total_price",
			"total_distance",
			"price_per_volume_unit",
			"avg_consumption",
			"total_gas",
			"label",
			"volume_unit",
			"currency",
			"gas_type",
			"latitude",
			"longitude" };
	
	/**
	 * Average-card columns over all of a profile's rows; their order must match case 0 of
	 * cursorToBundle. The last column is the mean gap between fill-ups in milliseconds: the newest
	 * date minus the oldest, divided by the number of distinct dates minus one. For example, dates
	 * at day 0, 10 and 20 give 20 days / (3 - 1) = 10 days. With a single distinct date the
	 * divisor is zero.
	 */
	private final String[] specialSelectForAverageCard= {	"avg(price_per_volume_unit) as card_avg_price",
			"avg(avg_consumption) as card_avg_consumption",
			"avg(total_distance) as card_avg_distance",
			"avg(total_price) as card_avg_fill_price",
			"avg(total_gas) as card_avg_gas",
			"((MAX(date_of_creation) - MIN(date_of_creation)) / (COUNT(DISTINCT(date_of_creation)) -1)) AS card_avg_time_diff"};
	
	
	
	public GasInputDAO(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Inserts only when all thirteen keys are present; otherwise nothing is written and null is
	 * returned. The typed getters require id_profile, volume_unit, currency and gas_type as ints,
	 * the date as a long in epoch milliseconds, and the label as a string. The amounts and
	 * coordinates must be doubles.
	 */
	public GasInput createGasInput(Bundle gasInput) {
		GasInput newGasInput = null;
		if (gasInput.containsKey("id_profile") &&
				gasInput.containsKey("date_of_creation") &&
				gasInput.containsKey("total_price") &&
				gasInput.containsKey("total_distance") &&
				gasInput.containsKey("price_per_volume_unit") &&
				gasInput.containsKey("avg_consumption") &&
				gasInput.containsKey("total_gas") &&
				gasInput.containsKey("label") &&
				gasInput.containsKey("volume_unit") &&
				gasInput.containsKey("currency") &&
				gasInput.containsKey("gas_type") &&
				gasInput.containsKey("latitude") &&
				gasInput.containsKey("longitude")) {
			ContentValues values = new ContentValues();
			values.put("id_profile", gasInput.getInt("id_profile"));
			values.put("date_of_creation", gasInput.getLong("date_of_creation"));
			values.put("total_price", gasInput.getDouble("total_price"));
			values.put("total_distance", gasInput.getDouble("total_distance"));
			values.put("price_per_volume_unit", gasInput.getDouble("price_per_volume_unit"));
			values.put("avg_consumption", gasInput.getDouble("avg_consumption"));
			values.put("total_gas", gasInput.getDouble("total_gas"));
			values.put("label", gasInput.getString("label"));
			values.put("volume_unit", gasInput.getInt("volume_unit"));
			values.put("currency", gasInput.getInt("currency"));
			values.put("gas_type", gasInput.getInt("gas_type"));
			values.put("latitude", gasInput.getDouble("latitude"));
			values.put("longitude", gasInput.getDouble("longitude"));
			
	
			long insertId = database.insert("gasinput", null,
					values);
			// The new row is read back by its generated _id, so the returned object carries that
			// id.
			Cursor cursor = database.query("gasinput",
					allColumns, "_id = " + insertId, null,
					null, null, null);
			cursor.moveToFirst();
			newGasInput = cursorToGasInput(cursor);
			cursor.close();
		}
		return newGasInput;
	}

	/**
	 * Matches on the id alone, so a GasInput that was never saved deletes whatever row has its
	 * default id.
	 */
	public void deleteGasInput(GasInput gasInput) {
		long id = gasInput.getId();
		database.delete("gasinput", "_id"
				+ " = " + id, null);
	}
	
	public void deleteAllGasInput() {
		database.delete("gasinput", null
				, null);
	}
	
	/**
	 * Removes every fill-up of one profile and leaves other profiles' rows untouched.
	 */
	public void deleteAllGasInputFromProfile(long profileId) {
		database.delete("gasinput", "id_profile"
				+ "=" + profileId, null);
	}

	/**
	 * Covers all profiles, newest first.
	 */
	public List<GasInput> getAllGasInput() {
		List<GasInput> gasInputs = new ArrayList<GasInput>();
	
		Cursor cursor = database.query("gasinput",
				allColumns, null, null, null, null, "date_of_creation"+" DESC");
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			GasInput gasInput = cursorToGasInput(cursor);
			gasInputs.add(gasInput);
			cursor.moveToNext();
		}
		cursor.close();
		return gasInputs;
	}
	
	public List<String> getAllGasInputLabels() {
		List<String> gasInputs = new ArrayList<String>();
		
		boolean distinct = true;
		// DISTINCT is applied to the single label column, so each label appears once.
		Cursor cursor = database.query(distinct, "gasinput",
				new String[] {"label"}, null, null, null, null, "date_of_creation"+" DESC", null);
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			gasInputs.add(cursor.getString(0));
			cursor.moveToNext();
		}
		cursor.close();
		return gasInputs;
	}
	
	/**
	 * Card types are 0 for averages, 1 for current period versus previous period, and 2 for
	 * totals. The outer WHERE uses the id_profile argument. The subqueries of cards 1 and 2
	 * instead embed the id of the profile held by DataManager. If the query returns no row, an
	 * empty Bundle is returned.
	 */
	public Bundle getDataForDashBoard(int cardType, long id_profile) {
		String[] mSelect = {};
		
		// 0: average card, 1: time comparison card, 2: total card
		switch (cardType) {
			case 0:
				mSelect = specialSelectForAverageCard;
				break;
			case 1:
				mSelect = this.getSpecialSelectForTimeComparaison();
				break;
			case 2:
				mSelect = this.getSpecialSelectForTotal();
				break;
		}

		// For card 1, every column is a scalar subquery. The query therefore yields one identical
		// row per fill-up of the profile, and only the first row is read. With no fill-ups, the
		// count is zero.
		Cursor cursor = database.query("gasinput m",
				mSelect, "id_profile"+" = "+ id_profile, null, null, null, "_id");
		Bundle b = new Bundle();
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			b = cursorToBundle(cardType, cursor);
		}
		cursor.close();
		
		return b;
	}
	
	/**
	 * Reads columns by index, so each case must list its keys in the same order as the matching
	 * select array. An unknown card type returns null.
	 */
	private Bundle cursorToBundle(int cardType, Cursor cursor) {
		int i=0;
		
		Bundle res = new Bundle();
		
		switch (cardType) {
		case 0:
			res.putDouble("card_avg_price", cursor.getDouble(i));
			i++;
			res.putDouble("card_avg_consumption", cursor.getDouble(i));
			i++;
			res.putDouble("card_avg_distance", cursor.getDouble(i));
			i++;
			res.putDouble("card_avg_fill_price", cursor.getDouble(i));
			i++;
			res.putDouble("card_avg_gas", cursor.getDouble(i));
			i++;
			// Read as a long because the gap is a whole number of milliseconds.
			res.putLong("card_avg_time_diff", cursor.getLong(i));
			break;
		case 1:
			res.putDouble("card_time_current_gas_fill_count", cursor.getDouble(i));
			i++;
			res.putDouble("card_time_prev_gas_fill_count", cursor.getDouble(i));
			i++;
			res.putDouble("card_time_current_gas_consume", cursor.getDouble(i));
			i++;
			res.putDouble("card_time_prev_gas_consume", cursor.getDouble(i));
			i++;
			res.putDouble("card_time_current_distance", cursor.getDouble(i));
			i++;
			res.putDouble("card_time_prev_distance", cursor.getDouble(i));
			i++;
			res.putDouble("card_time_current_cost", cursor.getDouble(i));
			i++;
			res.putDouble("card_time_prev_cost", cursor.getDouble(i));
			break;
		case 2:
			res.putDouble("card_total_distance", cursor.getDouble(i));
			i++;
			res.putDouble("card_total_cost", cursor.getDouble(i));
			i++;
			res.putDouble("card_total_current_distance", cursor.getDouble(i));
			i++;
			res.putDouble("card_total_prev_distance", cursor.getDouble(i));
			i++;
			res.putDouble("card_total_current_cost", cursor.getDouble(i));
			i++;
			res.putDouble("card_total_prev_cost", cursor.getDouble(i));
			break;
		default:
			res = null;
			break;
		}
		return res;
	}
	
	
	
	/**
	 * When timeOrder is true the oldest fill-up comes first; when false the newest comes first.
	 */
	public List<GasInput> getAllGasInputByProfil(long id_profile, boolean timeOrder) {
		List<GasInput> gasInputs = new ArrayList<GasInput>();
	
		Cursor cursor = database.query("gasinput",
				allColumns, "id_profile"+" = "+ id_profile, null, null, null, "date_of_creation"+(timeOrder?" ASC":" DESC"));
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			GasInput gasInput = cursorToGasInput(cursor);
			gasInputs.add(gasInput);
			cursor.moveToNext();
		}
		cursor.close();
		return gasInputs;
	}

	/**
	 * Each read moves one index forward, in the exact order of allColumns. Adding or reordering a
	 * column there means changing this sequence to match.
	 */
	private GasInput cursorToGasInput(Cursor cursor) {
		int i=0;
		GasInput gasInput = new GasInput();
		gasInput.setId(cursor.getLong(i));
		i++;
		gasInput.setId_profile(cursor.getInt(i));
		i++;
		gasInput.setDate_of_creation(convertLongToDate(cursor.getLong(i)));
		i++;
		gasInput.setTotal_price(cursor.getDouble(i));
		i++;
		gasInput.setTotal_distance(cursor.getDouble(i));
		i++;
		gasInput.setPrice_per_gas_unit(cursor.getDouble(i));
		i++;
		gasInput.setAvg_consumption(cursor.getDouble(i));
		i++;
		gasInput.setTotal_gas(cursor.getDouble(i));
		i++;
		gasInput.setLabel(cursor.getString(i));
		i++;
		gasInput.setVolume_unit(cursor.getInt(i));
		i++;
		gasInput.setCurrency(cursor.getInt(i));
		i++;
		gasInput.setGas_type(cursor.getInt(i));
		i++;
		gasInput.setLatitude(cursor.getDouble(i));
		i++;
		gasInput.setLongitude(cursor.getDouble(i));
		return gasInput;
	}
	
	/**
	 * Writes to a GasTrackR folder on external storage, creating it if needed. The file name comes
	 * from the profile name and the current time. Null is returned when writing failed.
	 */
	public File exportDataAsCSV(Profile profile) {
		File exportDir = new File(Environment.getExternalStorageDirectory(), "GasTrackR");
		if (!exportDir.exists()) {
			exportDir.mkdirs();
		}

		Calendar c = Calendar.getInstance();
		Date date = c.getTime();
		// The date pattern and the file-name template come from string resources. The template
		// receives the profile name, then the formatted current time.
		SimpleDateFormat sdf = new SimpleDateFormat(mContext.getResources().getString(R.string.date_format_file),  Locale.getDefault());
		File file = new File(exportDir, String.format(mContext.getResources().getString(R.string.export_filename), profile.getName(), sdf.format(date)));
		// Any exception in this block makes the method return null instead of the file.
		try {
			file.createNewFile();
			ItemTools iTools = new ItemTools(mContext);
			CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
			Cursor curCSV = database.query("gasinput",
					allColumns, "id_profile" +" = "+ profile.getId(), null, null, null, "date_of_creation" + " DESC");
			// The header comes from the cursor's column names, which follow allColumns, so it
			// lines up with the fourteen values written per row.
			csvWrite.writeNext(curCSV.getColumnNames());
			// The cursor starts before the first row, so moveToNext visits each row exactly once.
			while(curCSV.moveToNext()) {
				GasInput g = cursorToGasInput(curCSV);
				// Values are turned into readable text. The date is formatted by ItemTools, the
				// distance gets the profile's distance-unit symbol appended, and the volume unit,
				// currency and gas type ints become their text forms.
				String arrStr[] ={String.valueOf(g.getId()), 
						String.valueOf(g.getId_profile()),
						(String) iTools.returnFormatedDate(g.getDate_of_creation()),
						String.valueOf(g.getTotal_price()),
						String.valueOf(g.getTotal_distance())+iTools.returnDistanceUnitSymbolFromInt(profile.getDistance_unit(), true),
						String.valueOf(g.getPrice_per_gas_unit()),
						String.valueOf(g.getAvg_consumption()),
						String.valueOf(g.getTotal_gas()),
						g.getLabel(),
						iTools.returnVolumeFromInt(g.getVolume_unit(), false),
						iTools.returnCurrencyFromInt(g.getCurrency(), true),
						iTools.returnGasFromInt(g.getGas_type()),
						String.valueOf(g.getLatitude()),
						String.valueOf(g.getLongitude()),
						};
				csvWrite.writeNext(arrStr);
			}
			csvWrite.close();
			curCSV.close();
		} catch(Exception sqlEx) {
			file = null;
		}
		
		return file;
	}
	
	private Date convertLongToDate(long timestamp) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(timestamp);
		return c.getTime();
	}
	
	/**
	 * Builds the total-card columns, in the order read by case 2 of cursorToBundle. The first two
	 * are all-time sums for the profile filtered by the outer query. The other four cover the
	 * current calendar year and the previous one, bounded at midnight on January 1st, local time.
	 * The bounds are strict, so a fill-up stamped exactly at that instant falls in neither year.
	 */
	public String[] getSpecialSelectForTotal() {
		Calendar currentYear = Calendar.getInstance();
		// Now we reset all values of the calendar to get a new calendar calibrated on the
		// beggining of the 1st day of the current year
		currentYear.set(Calendar.DAY_OF_YEAR, 1);
		currentYear.set(Calendar.HOUR_OF_DAY, 0);
		currentYear.set(Calendar.MINUTE, 0);
		currentYear.set(Calendar.SECOND, 0);
		currentYear.set(Calendar.MILLISECOND, 0);
		
		// We do the same but substract a year to get the beggining of the 1st day of last year
		Calendar lastYear = Calendar.getInstance();
		// The year is moved back first, and then day-of-year 1 is set within that earlier year.
		lastYear.set(Calendar.YEAR, currentYear.get(Calendar.YEAR)-1);
		lastYear.set(Calendar.DAY_OF_YEAR, 1);
		lastYear.set(Calendar.HOUR_OF_DAY, 0);
		lastYear.set(Calendar.MINUTE, 0);
		lastYear.set(Calendar.SECOND, 0);
		lastYear.set(Calendar.MILLISECOND, 0);

		String where_idProfile = " AND id_profile = "+DataManager.getInstance().mProfile.getId();
		
		String[] select= {	"sum(total_distance) as card_total_distance",
				"sum(total_price) as card_total_cost",
				"( SELECT sum(total_distance) FROM gasinput WHERE "+
				"date_of_creation > "+ currentYear.getTimeInMillis()+
				where_idProfile+") as card_total_current_distance",
				"( SELECT sum(total_distance) FROM gasinput WHERE "+
				"date_of_creation > "+ lastYear.getTimeInMillis()+" AND "+
				"date_of_creation < "+ currentYear.getTimeInMillis()+
				where_idProfile+") as card_total_prev_distance",
				"( SELECT sum(total_price) FROM gasinput WHERE "+
				"date_of_creation > "+currentYear.getTimeInMillis()+
				where_idProfile+") as card_total_current_cost",
				"( SELECT sum(total_price) FROM gasinput WHERE "+
				"date_of_creation > "+lastYear.getTimeInMillis()+" AND "+
				"date_of_creation < "+currentYear.getTimeInMillis()+
				where_idProfile+") as card_total_prev_cost"
		};
		return select;
	}
	
	/**
	 * Builds the time-comparison columns from the profile held by DataManager. The current window
	 * runs from midnight at the start of the current week or month, with no upper bound. The
	 * previous window lies strictly between the start of the previous period and the start of the
	 * current one.
	 */
	public String[] getSpecialSelectForTimeComparaison() {
		
		Calendar currentTime = Calendar.getInstance();
		Calendar lastPeriodTime = Calendar.getInstance();
		
		// Now we reset the time of day of both calendars to midnight
		currentTime.set(Calendar.HOUR_OF_DAY, 0);
		currentTime.set(Calendar.MINUTE, 0);
		currentTime.set(Calendar.SECOND, 0);
		currentTime.set(Calendar.MILLISECOND, 0);
		
		lastPeriodTime.set(Calendar.HOUR_OF_DAY, 0);
		lastPeriodTime.set(Calendar.MINUTE, 0);
		lastPeriodTime.set(Calendar.SECOND, 0);
		lastPeriodTime.set(Calendar.MILLISECOND, 0);

		// Move the calendars to the beggining of the current period
		// and of the previous one (0: week, 1: month)
		int timePeriod = DataManager.getInstance().mProfile.getTime_period();
		// Any period value other than 0 or 1 leaves both calendars at today's midnight. The
		// current window then starts today, and the previous window is empty because its two
		// bounds are equal.
		switch (timePeriod) {
		case 0:
			currentTime.set(Calendar.DAY_OF_WEEK, currentTime.getFirstDayOfWeek());
			lastPeriodTime.set(Calendar.DAY_OF_WEEK, lastPeriodTime.getFirstDayOfWeek());
			lastPeriodTime.set(Calendar.WEEK_OF_YEAR, lastPeriodTime.get(Calendar.WEEK_OF_YEAR)-1);
			break;
		case 1:
			currentTime.set(Calendar.DAY_OF_MONTH, 1);
			// In January, MONTH - 1 is -1, which the default lenient Calendar rolls over to
			// December of the previous year.
			lastPeriodTime.set(Calendar.MONTH, lastPeriodTime.get(Calendar.MONTH)-1);
			lastPeriodTime.set(Calendar.DAY_OF_MONTH, 1);
			break;
		}
		
		String where_idProfile = " AND id_profile = "+DataManager.getInstance().mProfile.getId();
		
		// Counts give the number of fill-ups, and the sums give volume, distance and cost, each
		// for the current period and then the previous one. This order must match case 1 of
		// cursorToBundle.
		String[] select= {	"( SELECT count(_id) FROM gasinput WHERE "+
				"date_of_creation > "+ currentTime.getTimeInMillis()+
				where_idProfile+") as card_time_current_gas_fill_count",
				"( SELECT count(_id) FROM gasinput WHERE "+
				"date_of_creation > "+ lastPeriodTime.getTimeInMillis()+" AND "+
				"date_of_creation < "+ currentTime.getTimeInMillis()+
				where_idProfile+") as card_time_prev_gas_fill_count",
				"( SELECT sum(total_gas) FROM gasinput WHERE "+
				"date_of_creation > "+currentTime.getTimeInMillis()+
				where_idProfile+") as card_time_current_gas_consume",
				"( SELECT sum(total_gas) FROM gasinput WHERE "+
				"date_of_creation > "+lastPeriodTime.getTimeInMillis()+" AND "+
				"date_of_creation < "+currentTime.getTimeInMillis()+
				where_idProfile+") as card_time_prev_gas_consume",
				"( SELECT sum(total_distance) FROM gasinput WHERE "+
				"date_of_creation > "+ currentTime.getTimeInMillis()+
				where_idProfile+") as card_time_current_distance",
				"( SELECT sum(total_distance) FROM gasinput WHERE "+
				"date_of_creation > "+ lastPeriodTime.getTimeInMillis()+" AND "+
				"date_of_creation < "+ currentTime.getTimeInMillis()+
				where_idProfile+") as card_time_prev_distance",
				"( SELECT sum(total_price) FROM gasinput WHERE "+
				"date_of_creation > "+currentTime.getTimeInMillis()+
				where_idProfile+") as card_time_current_cost",
				"( SELECT sum(total_price) FROM gasinput WHERE "+
				"date_of_creation > "+lastPeriodTime.getTimeInMillis()+" AND "+
				"date_of_creation < "+currentTime.getTimeInMillis()+
				where_idProfile+") as card_time_prev_cost",
		};
		return select;
	}
}
