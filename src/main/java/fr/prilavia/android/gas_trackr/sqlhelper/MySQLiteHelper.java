/*
 * Defines the SQLite schema for profiles, fuel entries and Twitter account data, and hands it to
 * SQLiteOpenHelper, which calls onCreate when the database file is first created and onUpgrade
 * when DATABASE_VERSION is raised. The public table and column name constants let other code build
 * queries with the same names used in the create statements. The profile and gasinput statements
 * share one tail of unit, currency, gas-type and coordinate columns.
 */
package fr.prilavia.android.gas_trackr.sqlhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteHelper extends SQLiteOpenHelper {

    public static final String TABLE_PROFILE = "profiles";
    /**
     * Used as the autoincrement primary key in all three tables.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_DEFAULT_PROFILE = "default_profile";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_DISTANCE_UNIT = "length_unit";
    public static final String COLUMN_TIME_PERIOD = "time_period";
    public static final String COLUMN_LOCATION_NAME = "location_name";
    public static final String COLUMN_RADIUS = "radius";

    //Table des essences
    public static final String TABLE_GASINPUT = "gasinput";
    /**
     * Plain integer with no foreign key constraint, so rows here are neither checked nor removed
     * when a profile row changes.
     */
    public static final String COLUMN_ID_PROFILE = "id_profile";
    /**
     * Declared INTEGER, so the date has to be written as a number rather than as text.
     */
    public static final String COLUMN_DATE_OF_CREATION = "date_of_creation";
    public static final String COLUMN_TOTAL_PRICE = "total_price";
    public static final String COLUMN_TOTAL_DISTANCE = "total_distance";
    public static final String COLUMN_PRICE_PER_VOLUME_UNIT = "price_per_volume_unit";
    public static final String COLUMN_AVG_CONSUMPTION = "avg_consumption";
    public static final String COLUMN_TOTAL_GAS = "total_gas";
    public static final String COLUMN_LABEL = "label";
    public static final String COLUMN_VOLUME_UNIT = "volume_unit";
    public static final String COLUMN_CURRENCY = "currency";
    public static final String COLUMN_GAS_TYPE = "gas_type";
    public static final String COLUMN_LATITUDE = "latitude";
    public static final String COLUMN_LONGITUDE = "longitude";

    //Table des profils twitter
    public static final String TABLE_TWITTER = "twitter";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_USERNAME = "username";
    public static final String COLUMN_USER_TOKEN = "user_token";
    public static final String COLUMN_USER_SECRET = "user_secret";
    public static final String COLUMN_USER_PICTURE = "user_picture";


    /**
     * File name of the database inside the app's private database directory.
     */
    private static final String DATABASE_NAME = "gas-trackr.db";
    /**
     * Raising this makes SQLiteOpenHelper run onUpgrade on existing installs, which here wipes
     * every table.
     */
    private static final int DATABASE_VERSION = 1;


    /**
     * Ends with the closing parenthesis and semicolon of a create statement, so it must be
     * appended last; profile and gasinput both end with it and therefore get the same five
     * columns.
     */
    private static final String COMMON_COLUMNS_STATEMENT = COLUMN_VOLUME_UNIT + " INTEGER not null, "
            + COLUMN_CURRENCY + " INTEGER not null, "
            + COLUMN_GAS_TYPE + " INTEGER not null, "
            + COLUMN_LATITUDE + " REAL not null, "
            + COLUMN_LONGITUDE + " REAL not null);";

    /**
     * Statement SQL pour la table de profiles
     */
    private static final String DATABASE_CREATE_PROFILE = "create table "
            + TABLE_PROFILE + "("
            + COLUMN_ID + " INTEGER primary key autoincrement, "
            + COLUMN_DEFAULT_PROFILE + " INTEGER, "
            + COLUMN_NAME + " TEXT not null, "
            + COLUMN_DISTANCE_UNIT + " INTEGER not null, "
            + COLUMN_TIME_PERIOD + " INTEGER not null, "
            + COLUMN_LOCATION_NAME + " TEXT not null, "
            + COLUMN_RADIUS + " INTEGER not null, "
            + COMMON_COLUMNS_STATEMENT;


    /**
     * Statement SQL pour la table d'inputs
     */
    private static final String DATABASE_CREATE_GASINPUT = "create table "
            + TABLE_GASINPUT + "("
            + COLUMN_ID + " INTEGER primary key autoincrement, "
            + COLUMN_ID_PROFILE + " INTEGER not null, "
            + COLUMN_DATE_OF_CREATION + " INTEGER not null, "
            + COLUMN_TOTAL_PRICE + " REAL not null, "
            + COLUMN_TOTAL_DISTANCE + " REAL not null, "
            + COLUMN_PRICE_PER_VOLUME_UNIT + " REAL not null, "
            + COLUMN_AVG_CONSUMPTION + " REAL not null, "
            + COLUMN_TOTAL_GAS + " REAL not null, "
            + COLUMN_LABEL + " TEXT not null, "
            + COMMON_COLUMNS_STATEMENT;

    /**
     * Statement SQL pour la table de données twitter
     */
    private static final String DATABASE_CREATE_TWITTER = "create table "
            + TABLE_TWITTER + "("
            + COLUMN_ID + " INTEGER primary key autoincrement, "
            + COLUMN_USER_ID + " INTEGER not null, "
            + COLUMN_USERNAME + " TEXT not null, "
            + COLUMN_USER_TOKEN + " TEXT not null, "
            + COLUMN_USER_SECRET + " REAL not null, "
            + COLUMN_USER_PICTURE + " BLOB);";


    public MySQLiteHelper(Context context) {
        // Passing null as the cursor factory uses the default cursors; no database is opened until
        // a readable or writable database is first requested.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // The tables have no constraints between them, so their creation order has no effect.
        database.execSQL(DATABASE_CREATE_PROFILE);
        database.execSQL(DATABASE_CREATE_GASINPUT);
        database.execSQL(DATABASE_CREATE_TWITTER);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS lets each drop succeed even when a table is absent; every stored row is lost
        // before onCreate rebuilds the empty schema.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROFILE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GASINPUT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TWITTER);
        onCreate(db);
    }

}
