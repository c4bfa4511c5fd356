package fr.prilavia.android.gas_trackr.datasource;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import fr.prilavia.android.gas_trackr.model.TwitterAccount;

/**
 * This class is a DAO to interact with the DB.
 * It provides methods to make CRUD operations on the twitter table
 * 
 */
public class TwitterDAO extends MasterDAO{
	
	/**
	 * Column order must match the indexes read in cursorToTwitterAccount (0 to 5); reordering or
	 * inserting a column here shifts every field.
	 */
	private String[] allColumns = {	"_id", "user_id", "username", "user_token", "user_secret", "user_picture" };
	
	public TwitterDAO(Context context) {
		super(context);
	}
	
	/**
	 * This method creates and inserts a new TwitterAccount in the Db
	 * 
	 * @param newAccount
	 *            bundle containing all the values of the account to create
	 * @return TwitterAccount created TwitterAccount object, or null if creation went wrong
	 */
	public TwitterAccount createTwitterAccount(Bundle newAccount) {
		TwitterAccount twitterAcc = null;

		// The id, name, token and secret keys are required, and if any is missing nothing is
		// written and null is returned. The picture is optional and may be stored as null.
		if (!newAccount.containsKey("user_id") || !newAccount.containsKey("username") || !newAccount.containsKey("user_token") || !newAccount.containsKey("user_secret")) {
			return twitterAcc;
		} else {
			ContentValues values = new ContentValues();
			values.put("user_id", newAccount.getLong("user_id"));
			values.put("username", newAccount.getString("username"));
			values.put("user_token", newAccount.getString("user_token"));
			values.put("user_secret", newAccount.getString("user_secret"));
			values.put("user_picture", newAccount.getByteArray("user_picture"));
			long insertId = database.insert("twitter", null, values);
			
			// The row is read back by its generated row id so that the returned account carries
			// its _id.
			Cursor cursor = database.query(	"twitter", allColumns, "_id = " + insertId, null, null, null, null);
			cursor.moveToFirst();
			twitterAcc = cursorToTwitterAccount(cursor);
			cursor.close();
			return twitterAcc;
		}
	}
	
	/**
	 * This method deletes a TwitterAccount in the DB
	 */
	public void deleteTwitterAccount(TwitterAccount twtAcc) {
		long id = twtAcc.getId();
		database.delete("twitter", "_id = " + id, null);
	}
	
	/**
	 * This method gets the TwitterAccount from the DB
	 * 
	 * @return TwitterAccount TwitterAccount hold in database, or null if a TwitterAccount hasn't been created yet
	 */
	public TwitterAccount getTwitterAccount() {
		TwitterAccount twtAcc = null;

		// Only the first row is returned. An empty table gives null.
		Cursor cursor = database.query("twitter", allColumns, null, null, null, null, null);
		if(cursor.getCount() > 0) {
			cursor.moveToFirst();
			twtAcc = cursorToTwitterAccount(cursor);
		}
		cursor.close();
		return twtAcc;
	}
	
	/**
	 * Method to serialize a line of the cursor to a TwitterAccount object
	 * 
	 * @return TwitterAccount Twitter Account
	 */
	private TwitterAccount cursorToTwitterAccount(Cursor cursor) {
		// Indexes follow the order of allColumns.
		TwitterAccount twitterAcc = new TwitterAccount();
		twitterAcc.setId(cursor.getLong(0));
		twitterAcc.setUser_id(cursor.getLong(1));
		twitterAcc.setUsername(cursor.getString(2));
		twitterAcc.setUser_token(cursor.getString(3));
		twitterAcc.setUser_secret(cursor.getString(4));
		twitterAcc.setUser_picture(cursor.getBlob(5));
		return twitterAcc;
	}
}
