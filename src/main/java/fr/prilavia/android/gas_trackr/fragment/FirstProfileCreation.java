/*
 * Runs first-launch profile creation as a three-page wizard whose choices build up in the bProfil
 * bundle. The bundle starts from Master's defaults, and the radio buttons overwrite unit keys in
 * it. Location fixes from the geolocation superclass start reverse geocoding, and a message 1
 * carrying an Address on mHandler writes the place name and coordinates into the bundle. On the
 * last page the Next button merges the page values, inserts the profile through ProfileDAO and, on
 * success, opens MainActivity and finishes. The DAO is opened in onCreate and onResume and closed
 * in onPause.
 */
package fr.prilavia.android.gas_trackr.fragment;

import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import fr.prilavia.android.gas_trackr.R;
import fr.prilavia.android.gas_trackr.adapter.page.ProfileCreationPageAdapter;
import fr.prilavia.android.gas_trackr.application.Master;
import fr.prilavia.android.gas_trackr.datasource.ProfileDAO;
import fr.prilavia.android.gas_trackr.model.Profile;
import fr.prilavia.android.gas_trackr.superfragmentactivity.NewSherlockGeoLocationFragmentActivity;
import fr.prilavia.android.gas_trackr.ui.BlockableViewPager;

public class FirstProfileCreation extends NewSherlockGeoLocationFragmentActivity implements ViewPager.OnPageChangeListener {

	private final String TAG = "PROFILE_CREATION";
	private Button button;
	private ProfileCreationPageAdapter mPageAdapter;
	private BlockableViewPager mPager;
	private ProfileDAO datasourceProfile;
	/**
	 * Replaced in onCreate by the default bundle and on the last page by the adapter's merged
	 * copy, so values written between those points must go through this same field.
	 */
	private Bundle bProfil = new Bundle();
	private boolean isConnected;
	private Master mMaster;
	private boolean useAmericanSetting = false;

	public FirstProfileCreation() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_profile_creation);

		// Create easyTracker instance
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.send(MapBuilder.createEvent("first_time_open", // Event category (required)
			"open_app", // Event action (required)
			"first_time", // Event label
			100L) // Event value
			.build());

		mMaster = (Master) getApplication();
		datasourceProfile = new ProfileDAO(getApplicationContext());
		datasourceProfile.open();
		
		useAmericanSetting = mMaster.useAmericanSetting();
		// Every key starts with a default, so a radio group the user never touches still saves a
		// value.
		bProfil = mMaster.generateDefaultBundle(0, useAmericanSetting);
		
		// Fill the pageview
		mPageAdapter = new ProfileCreationPageAdapter(getApplicationContext(), useAmericanSetting);
		mPager = (BlockableViewPager) findViewById(R.id.pager);
		mPager.setOnPageChangeListener(this);
		mPager.setAdapter(mPageAdapter);
		mPager.setCurrentItem(0);
		// With three pages and a limit of two, all pages stay instantiated whichever one is
		// current, so their input survives paging.
		mPager.setOffscreenPageLimit(2);
		
		button = (Button) findViewById(R.id.btn_next);
		
		// -----------------------------------------------------------------------------
		// Handler
		// -----------------------------------------------------------------------------

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only what == 1 is handled; the instanceof check ignores a message 1 whose object
				// is not an Address.
				switch (msg.what) {
				case 1: 
					/*
					 * Receiving address from handler
					 */
					if (msg.obj instanceof android.location.Address) {
						Address found = (Address) msg.obj;
						
						// build profile bundle
						String address = implementBundleProfileWithLocation(found);

						// Update first page of the ViewPager and the refresh button
						updateUILocation(true, address);
						((Button) findViewById(R.id.btn_refresh_location)).setVisibility(View.VISIBLE);
						((ProgressBar) findViewById(R.id.img_loading)).setVisibility(View.GONE);
					}
					break;
				default:
					break;
				}
			}
		};
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		// The location client is connected only between onStart and onStop, so fixes, and
		// therefore geocoding, happen only while the activity is visible.
		mLocationClient.connect(); //connecting the client to the Google Play Services
		
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		mLocationClient.disconnect(); //disconnecting the client to the Google Play Services
		
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	/**
	 * This method builds location part of the profile bundle
	 * @param addr address to build the location name
	 * @return the location name built
	 */
	protected String implementBundleProfileWithLocation(Address addr){
		// Joins locality and sub-admin area with a comma, e.g. "Lyon" and "Rhône" give "Lyon,
		// Rhône". If both are null, the first address line is used. Failing that, the coordinates
		// are formatted with R.string.geolocation, and otherwise the unknown-address string is
		// used.
		String address = "";
		// Build the name of the profile from the information given by the Reverse Geocoding
		if (addr.getLocality() != null) {
			address += (address.length() > 0 ? ", " : "") + addr.getLocality();
		}
		if (addr.getSubAdminArea() != null) {
			address += (address.length() > 0 ? ", " : "") + addr.getSubAdminArea();
		}
		if (addr.getAddressLine(0) != null && address.length() == 0) {
			address = addr.getAddressLine(0);
		} else if (address.length() == 0 && addr.hasLatitude() && addr.hasLongitude()) {
			address = String.format(getApplicationContext().getString(R.string.geolocation), addr.getLatitude(), addr.getLongitude());
		} else if (address.length() == 0) {
			address = getApplicationContext().getString(R.string.unknown_address);
		}

		bProfil.putString("location_name", address);
		bProfil.putDouble("longitude", addr.getLongitude());
		bProfil.putDouble("latitude", addr.getLatitude());
		
		return address;
	}
	
	@Override
	public void onBackPressed() {
		// Back on the first page leaves the wizard; on later pages it steps back one page instead.
		if (mPager.getCurrentItem() == 0) {
			super.onBackPressed();
		} else {
			mPager.setCurrentItem(mPager.getCurrentItem() - 1);
		}

	}
	
	/**
	 * Codes are 0 for km, litre and week and 1 for mile, gallon and month. Only the length choice
	 * also relabels the radius text.
	 */
	public void onRadioButtonClicked(View view) {
		switch (view.getId()) {
		case R.id.radio_length_unit_km:
			bProfil.putInt("length_unit", 0);
			mPageAdapter.updateTextRadius(getResources().getString(R.string.km_symbol));
			break;

		case R.id.radio_length_unit_mi:
			bProfil.putInt("length_unit", 1);
			mPageAdapter.updateTextRadius(getResources().getString(R.string.mile_symbol));
			break;
			
		case R.id.radio_volum_liter:
			bProfil.putInt("volume_unit", 0);
			break;
			
		case R.id.radio_volum_gallon:
			bProfil.putInt("volume_unit", 1);
			break;			
			
		case R.id.radio_period_week:
			bProfil.putInt("time_period", 0);
			break;
			
		case R.id.radio_period_month:
			bProfil.putInt("time_period", 1);
			break;	
		default:
			break;
		}
	}
	
	public void onButtonClicked(View v) {
		switch (v.getId()) {
		case R.id.btn_next: {

			// A non-empty name is required before paging is unblocked and page 1 is shown; an
			// empty name keeps the pager blocked and shows a centred toast.
			if (mPager.getCurrentItem() == 0) {
				if (!mPageAdapter.isNameEmpty()) {
					mPager.setEnable(true);
					mPager.setCurrentItem(mPager.getCurrentItem() + 1);
				} else {
					mPager.setEnable(false);
					Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.toast_name_is_empty), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			} else if (mPager.getCurrentItem() == 1) {
				mPager.setCurrentItem(mPager.getCurrentItem() + 1);
			} else if (mPager.getCurrentItem() == 2) {
				// Fill the bundle with the values of the pages
				bProfil = mPageAdapter.fetchDataForBundle(bProfil);
				// Insert
				Profile newProfile = datasourceProfile.createProfile(bProfil);

				// When createProfile returns null, the user stays on the last page with no
				// message.
				if (newProfile != null) {
					//Send the user as a hit
					EasyTracker easyTracker = EasyTracker.getInstance(this);
					easyTracker.send(MapBuilder.createEvent("first_profile_creation", // event category
							"button_press", // event action
							"create", //event label
							100L) // event value
							.build());
					
					Intent goToMain = new Intent(getApplicationContext(), MainActivity.class);
					// CLEAR_TOP together with finish() keeps the wizard out of the back stack; the
					// first_time extra tells MainActivity this is the initial launch.
					goToMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					goToMain.putExtra("first_time", true);
					startActivity(goToMain);
					finish();
				}
			}
			break;
		}
		default:
			break;
		}
	}
	
	private void updateUILocation(boolean result, String address) {
		if (result) {
			// Changing the text view
			mPageAdapter.updateTextLocation(address);
			((Button) findViewById(R.id.btn_refresh_location)).setVisibility(View.VISIBLE);
			((ProgressBar) findViewById(R.id.img_loading)).setVisibility(View.GONE);
		} else {
			((Button) findViewById(R.id.btn_refresh_location)).setVisibility(View.GONE);
			((ProgressBar) findViewById(R.id.img_loading)).setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onResume() {
		// The network check is redone on each resume.
		if(mMaster.isNetworkAvailable(false)) {
			isConnected = true;
		} else {
			isConnected = false;
		}
		// Reopened here because onPause closes it, so the DAO is open whenever the activity is in
		// the foreground.
		datasourceProfile.open();
		super.onResume();
	}

	@Override
	protected void onPause() {
		datasourceProfile.close();
		super.onPause();
	}

	@Override
	public void onLocationChanged(Location location) {
		// Each new fix starts its own ReverseGeocodingTask, so several can run if fixes arrive
		// quickly.
		new ReverseGeocodingTask(this).execute(location);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// The label reads "validate" only on page 2, the page where onButtonClicked saves the
		// profile.
		switch (position) {
		case 0:
			button.setText(getResources().getString(R.string.next));
			// Back on the name page, paging is blocked again until next checks the name.
			mPager.setEnable(false);
			break;
		case 1:
			button.setText(getResources().getString(R.string.next));
			break;
		case 2:
			button.setText(getResources().getString(R.string.validate));
			break;
		default:
			break;
		}
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

}
