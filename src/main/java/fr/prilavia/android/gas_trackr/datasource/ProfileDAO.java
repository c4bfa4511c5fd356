/*
 * Creates, updates, deletes and lists rows of the profiles table through the database field from
 * MasterDAO, and maps each row to a Profile by column position. Writes go through createProfile or
 * updateProfile, each of which checks the required Bundle keys and reads the row back to return
 * it. Only one profile is kept as default. Before creating or updating a profile, the wrapper
 * methods first clear the flag on the first default profile found in DataManager's in-memory list.
 */
package fr.prilavia.android.gas_trackr.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import fr.prilavia.android.gas_trackr.manager.DataManager;
import fr.prilavia.android.gas_trackr.model.Profile;

import java.util.ArrayList;
import java.util.List;

/**
 * This is where we manage data for the item "Profile".
 * 
 */
public class ProfileDAO extends MasterDAO {
	
	private final String TAG = "ProfileDAO";
	
	// Table's columns list
	private String[] allColumns = { "_id",
			"default_profile",
			"name",
			"length_unit",
			"time_period",
			"location_name",
			"radius",
			"volume_unit",
			"currency",
			"gas_type",
			"latitude",
			"longitude" 
	};

	public ProfileDAO(Context context) {
		super(context);
	}

	/**
	 * Inserts only when all ten required keys are present; otherwise null is returned.
	 * default_profile is optional, and when present it is stored as 1 or 0. The new row is re-read
	 * by its generated id.
	 */
	public Profile createProfile(Bundle profile) {
		Profile newProfile = null;
		if (profile.containsKey("name") &&
					profile.containsKey("length_unit") &&
					profile.containsKey("time_period") &&
					profile.containsKey("location_name") &&
					profile.containsKey("radius") &&
					profile.containsKey("volume_unit") &&
					profile.containsKey("currency") &&
					profile.containsKey("gas_type") &&
					profile.containsKey("latitude") &&
					profile.containsKey("longitude")) {
			ContentValues values = new ContentValues();
			values.put("name", profile.getString("name"));
			values.put("length_unit", profile.getInt("length_unit"));
			values.put("time_period", profile.getInt("time_period"));
			values.put("location_name", profile.getString("location_name"));
			values.put("radius", profile.getInt("radius"));
			values.put("volume_unit", profile.getInt("volume_unit"));
			values.put("currency", profile.getInt("currency"));
			values.put("gas_type", profile.getInt("gas_type"));
			values.put("latitude", profile.getDouble("latitude"));
			values.put("longitude", profile.getDouble("longitude"));
			
			if (profile.containsKey("default_profile")) {
				values.put("default_profile", profile.getBoolean("default_profile")?1:0);
			}
			
			long insertId = database.insert("profiles", null,
					values);
			Cursor cursor = database.query("profiles",
					allColumns, "_id = " + insertId, null,
					null, null, null);
			cursor.moveToFirst();
			newProfile = cursorToProfile(cursor);
			cursor.close();
		}
		return newProfile;
	}

	public void deleteProfile(Profile profile) {
		long id = profile.getId();
		database.delete("profiles", "_id"
				+ " = " + id, null);
	}
	

	public List<Profile> getAllProfiles() {
		List<Profile> profiles = new ArrayList<Profile>();

		Cursor cursor = database.query("profiles",
				allColumns, null, null, null, null, null);
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Profile profile = cursorToProfile(cursor);
			profiles.add(profile);
			cursor.moveToNext();
		}
		cursor.close();
		return profiles;
	}

	/**
	 * Indices follow allColumns. The length_unit column fills the distance unit, and any
	 * default_profile value above zero counts as default.
	 */
	private Profile cursorToProfile(Cursor cursor) {
		Profile profile = new Profile();
		profile.setId(cursor.getLong(0));
		profile.setDefault_profile(cursor.getInt(1)>0);
		profile.setName(cursor.getString(2));
		profile.setDistance_unit(cursor.getInt(3));
		profile.setTime_period(cursor.getInt(4));
		profile.setLocation_name(cursor.getString(5));
		profile.setRadius(cursor.getInt(6));
		profile.setVolume_unit(cursor.getInt(7));
		profile.setCurrency(cursor.getInt(8));
		profile.setGas_type(cursor.getInt(9));
		profile.setLatitude(cursor.getDouble(10));
		profile.setLongitude(cursor.getDouble(11));
		
		return profile;
	}
	
	/**
	 * Writes only the default_profile column of the row with this profile's id. The Profile object
	 * passed in is not modified.
	 */
	public void changeDefaultProfile(Profile profile, boolean isDefault)  {
		long updateId = profile.getId();
		ContentValues values = new ContentValues();
		values.put("default_profile", isDefault);
		database.update("profiles", values, "_id = " + updateId, null);
	}
	
	/**
	 * Only the first default found is cleared, and the search uses DataManager's in-memory list
	 * rather than the database, so that list must reflect the stored flags. Whether the new
	 * profile becomes default depends on default_profile in the Bundle.
	 */
	public Profile createNewDefaultProfile(Bundle bProfil) {
		for (Profile p : DataManager.getInstance().mProfiles) {
			if (p.isDefault_profile()) {
				changeDefaultProfile(p, false);
				break;
			}
		}
		return createProfile(bProfil);
	}
	
	/**
	 * Same default-clearing step as createNewDefaultProfile, followed by an update instead of an
	 * insert.
	 */
	public Profile updateNewDefaultProfile(Bundle bProfil) {
		for (Profile p : DataManager.getInstance().mProfiles) {
			if (p.isDefault_profile()) {
				changeDefaultProfile(p, false);
				break;
			}
		}
		return updateProfile(bProfil);
	}

	/**
	 * Like createProfile, but _id is also required. It selects the row to update and is written
	 * back with the same value. The row is then re-read, so the result reflects what the database
	 * holds.
	 */
	public Profile updateProfile(Bundle profile) {
		Profile updatedProfile = null;
		if (profile.containsKey("name") &&
				profile.containsKey("length_unit") &&
				profile.containsKey("time_period") &&
				profile.containsKey("location_name") &&
				profile.containsKey("radius") &&
				profile.containsKey("volume_unit") &&
				profile.containsKey("currency") &&
				profile.containsKey("gas_type") &&
				profile.containsKey("latitude") &&
				profile.containsKey("longitude") &&
				profile.containsKey("_id")) {
			
			ContentValues values = new ContentValues();
			values.put("name", profile.getString("name"));
			values.put("length_unit", profile.getInt("length_unit"));
			values.put("time_period", profile.getInt("time_period"));
			values.put("location_name", profile.getString("location_name"));
			values.put("radius", profile.getInt("radius"));
			values.put("volume_unit", profile.getInt("volume_unit"));
			values.put("currency", profile.getInt("currency"));
			values.put("gas_type", profile.getInt("gas_type"));
			values.put("latitude", profile.getDouble("latitude"));
			values.put("longitude", profile.getDouble("longitude"));
			values.put("_id", profile.getLong("_id"));
			
			if (profile.containsKey("default_profile")) {
				values.put("default_profile", profile.getBoolean("default_profile")?1:0);
			}
			
			database.update("profiles", values, "_id = " + profile.getLong("_id"), null);
			Cursor cursor = database.query("profiles",
					allColumns, "_id = " + profile.getLong("_id"), null,
					null, null, null);
			cursor.moveToFirst();
			updatedProfile = cursorToProfile(cursor);
			cursor.close();
		}
		return updatedProfile;
	}
}
