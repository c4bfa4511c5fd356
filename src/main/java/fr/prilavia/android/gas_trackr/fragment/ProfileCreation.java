/*
 * Shows a form that creates a new profile or edits the current one, then saves it through
 * ProfileDAO. Every choice lives in the bundle bProfil. onCreate fills it with defaults from
 * Master or with the stored profile. Radio clicks and the location lookup write into it as they
 * happen, and the save button copies the name field and spinners into it just before the DAO call.
 * A reported position becomes an Address, either through ReverseGeocodingTask or, when offline, as
 * a coordinates-only Address posted to mHandler with what 1. The form is built on the first
 * onResume, after onCreate has fixed the mode. The DAO is opened on resume and closed on pause.
 */
package fr.prilavia.android.gas_trackr.fragment;

import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import fr.prilavia.android.gas_trackr.R;
import fr.prilavia.android.gas_trackr.adapter.spinner.SpinnerArrayAdapter;
import fr.prilavia.android.gas_trackr.application.Master;
import fr.prilavia.android.gas_trackr.datasource.ProfileDAO;
import fr.prilavia.android.gas_trackr.manager.DataManager;
import fr.prilavia.android.gas_trackr.model.Profile;
import fr.prilavia.android.gas_trackr.superfragmentactivity.NewSherlockGeoLocationFragmentActivity;

import java.util.Locale;

/**
 * Implements TextWatcher so each edit of the name field reaches afterTextChanged, which shows a
 * toast while the name is empty or already taken.
 */
public class ProfileCreation extends NewSherlockGeoLocationFragmentActivity implements TextWatcher{

	private final String TAG = "PROFILE_CREATION"; 
	private EditText editName;
	private TextView textRadius;
	private EditText textLocation;
	private Spinner spinnerCurrencies;
	private Spinner spinnerGases;
	/**
	 * Holds every profile value under fixed keys (name, radius, currency, gas_type, length_unit,
	 * volume_unit, time_period, default_profile, location_name, latitude, longitude). The DAO
	 * calls receive it whole, and onSaveInstanceState saves it across recreation.
	 */
	private Bundle bProfil = new Bundle();
	private Master mMaster;
	/**
	 * True only for a new screen in create mode when Master asks for American settings;
	 * implementView then checks the mile and gallon buttons.
	 */
	private boolean useAmericanSetting = false;
	private ProfileDAO datasourceProfile;
	/**
	 * Refreshed on every onResume; onLocationChanged uses it to choose between reverse geocoding
	 * and raw coordinates.
	 */
	private boolean isConnected;
	private Spinner spinnerRadius;
	/**
	 * Set in onCreate and not changed afterwards. It selects the form builder, when the location
	 * client connects, which DAO calls run on save and which result codes are returned.
	 */
	private boolean isEditMode = false;
	private ActionBar actionBar;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_creation);
		
		actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setSubtitle(getApplicationContext().getString(R.string.activity_add_profile));
        actionBar.setDisplayHomeAsUpEnabled(true);

		mMaster = (Master)getApplication();

		datasourceProfile = new ProfileDAO(getApplicationContext());
		datasourceProfile.open();

		// Created on the thread running onCreate, so handleMessage runs there and may touch views.
		// Only a message with what 1 and an Address payload is handled: it updates bProfil and the
		// location field. Every other message is ignored.
		mHandler = new Handler(){
			/*
			 * handleMessage() defines the operations to perform when
			 * the Handler receives a new Message to process.
			 */
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 1 : 
					if(msg.obj instanceof Address)
					{
						Address addressFound =  (Address) msg.obj;
						String address = implementBundleProfileWithLocation(addressFound);
						updateUILocation(true, address);
						
						if (isEditMode)
						{
							((Button)(findViewById(R.id.btn_refresh_location))).setVisibility(View.VISIBLE);
							((ProgressBar)(findViewById(R.id.img_loading))).setVisibility(View.GONE);
						}
						else 
						{
							((Button)(findViewById(R.id.btn_refresh_location))).setVisibility(View.VISIBLE);
							((ProgressBar)(findViewById(R.id.img_loading))).setVisibility(View.GONE);
						}
						
					}
				}
			}

		};
		
		// The mode is read once from the "profile_edit" extra and then removed from the intent.
		// From here on isEditMode alone carries the mode, and a recreated screen reads it back
		// from the saved state.
		if((getIntent() != null && getIntent().hasExtra("profile_edit"))
				|| (savedInstanceState != null && savedInstanceState.getBoolean("profile_edit")))
		{
			// edit mode
			useAmericanSetting = false; 
			// Edit mode starts from the current profile's values, so the form shows what is
			// stored.
			bProfil = mMaster.generateDefaultBundleBasedOnProfile() ;
			getIntent().removeExtra("profile_edit");
			isEditMode = true;
		}
		else
		{
			// create mode
			useAmericanSetting = mMaster.useAmericanSetting();
			// Create mode starts from defaults; the American flag picks the unit defaults that go
			// into the bundle.
			bProfil = mMaster.generateDefaultBundle(0 , useAmericanSetting);
		}
		// A recreated screen keeps the choices already made, which its radio buttons show again;
		// American defaults are for a new screen only.
		if (savedInstanceState != null)
		{
			bProfil = savedInstanceState.getBundle("profile");
			useAmericanSetting = false;
		}
				
		// Edit mode shows the refresh button at rest, because no lookup runs until it is pressed.
		// Create mode starts with the progress bar, because onStart connects the client at once.
		if (isEditMode)
		{
			((Button)(findViewById(R.id.btn_refresh_location))).setBackgroundResource(R.drawable.ic_btn_locate);
			((Button)(findViewById(R.id.btn_refresh_location))).setVisibility(View.VISIBLE);
			((ProgressBar)(findViewById(R.id.img_loading))).setVisibility(View.GONE);
		}
		else 
		{
			((Button)(findViewById(R.id.btn_refresh_location))).setVisibility(View.GONE);
			((ProgressBar)(findViewById(R.id.img_loading))).setVisibility(View.VISIBLE);
		}

	}

	/*
	 * Called when the Activity becomes visible.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Connect the client (in edit mode only on demand).
		if (!isEditMode)
		{
			mLocationClient.connect();
		}
	}

	/*
	 * Called when the Activity is no longer visible.
	 */
	@Override
	protected void onStop() {
		// Disconnecting the client invalidates it.
		mLocationClient.disconnect();
		super.onStop();
	}

	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// Up in the action bar closes the screen without saving and without setting a result.
		// Every item counts as handled because the method returns true.
		switch (item.getItemId()) {
	    case android.R.id.home:
	    	finish();
	      break;
	    default:
	      break;
	    }

	    return true;
    }

	
	/**
	 * Builds the form for create mode; it runs on the first onResume. The American branch only checks
	 * miles and gallons and changes the radius label. The matching bundle values come from
	 * generateDefaultBundle.
	 */
	private void implementView() {
		
		 editName = ((EditText)findViewById(R.id.edit_name));
		 editName.addTextChangedListener(this);
		 
		 // fetchDataForBundle reads the radius entries back with Integer.parseInt, so each string
		 // in array_radius must be a plain integer.
		 spinnerRadius = ((Spinner)findViewById(R.id.spinner_radius));
		 SpinnerArrayAdapter adapterRadius = new SpinnerArrayAdapter(getApplicationContext(),R.layout.spinner_item , getApplicationContext().getResources().getStringArray(R.array.array_radius) , true);		 
		 spinnerRadius.setAdapter(adapterRadius);
		 
		 textRadius = ((TextView)findViewById(R.id.text_radius));
		 
		 textLocation = ((EditText)findViewById(R.id.edit_location));
		 
		 spinnerCurrencies = ((Spinner)findViewById(R.id.spinner_currency));
		 SpinnerArrayAdapter adapter = new SpinnerArrayAdapter(getApplicationContext(),R.layout.spinner_item , getApplicationContext().getResources().getStringArray(R.array.array_currencies) , true);		 
		 spinnerCurrencies.setAdapter(adapter);
		 
		 spinnerGases = ((Spinner)findViewById(R.id.spinner_gases));
		 SpinnerArrayAdapter adapterGases = new SpinnerArrayAdapter(getApplicationContext(),R.layout.spinner_item , getApplicationContext().getResources().getStringArray(R.array.array_gases) , true);		 
		 spinnerGases.setAdapter(adapterGases);
		
		 
		
		// Selects currency position 1 for American settings; fetchDataForBundle stores this
		// position as the currency code.
		if (useAmericanSetting)
		{
			((RadioButton)findViewById(R.id.radio_length_unit_mi)).setChecked(true);
			((RadioButton)findViewById(R.id.radio_volum_gallon)).setChecked(true);
			updateTextRadius(getApplicationContext().getResources().getString(R.string.mile_symbol));
			spinnerCurrencies.setSelection(1);
		}
		
	}
	

	/**
	 * Builds the form for edit mode from bProfil; it runs on the first onResume. The radio buttons are
	 * only checked here, and bProfil keeps its stored codes.
	 */
	private void implementViewWithData() {
		
		 // Assigning editName first also marks the form as built, which is the check onResume
		 // uses.
		 editName = ((EditText)findViewById(R.id.edit_name));
		 editName.addTextChangedListener(this);
		 editName.setText(bProfil.getString("name") );
		 
		 spinnerRadius = ((Spinner)findViewById(R.id.spinner_radius));
		 SpinnerArrayAdapter adapterRadius = new SpinnerArrayAdapter(getApplicationContext(),R.layout.spinner_item , getApplicationContext().getResources().getStringArray(R.array.array_radius) , true);		 
		 spinnerRadius.setAdapter(adapterRadius);

		 int radiusSelection = 0;
		 // Maps the stored radius to its spinner position: 5→0, 10→1, 15→2, 20→3, 30→4, 50→5. Any
		 // other value falls back to position 0. For example, a stored radius of 20 selects the
		 // fourth entry.
		 switch (bProfil.getInt("radius")) {
		case 5:
			radiusSelection = 0;
			break;
		case 10:
			radiusSelection = 1;
			break;
		case 15:
			radiusSelection = 2;
			break;
		case 20:
			radiusSelection = 3;
			break;
		case 30:
			radiusSelection = 4;
			break;
		case 50:
			radiusSelection = 5;
			break;
		default:
			break;
		}
		 
		 
		 spinnerRadius.setSelection(radiusSelection);
		 
		 textRadius = ((TextView)findViewById(R.id.text_radius));
		 
		 textLocation = ((EditText)findViewById(R.id.edit_location));
		 textLocation.setText(bProfil.getString("location_name"));
		 
		 spinnerCurrencies = ((Spinner)findViewById(R.id.spinner_currency));
		 SpinnerArrayAdapter adapter = new SpinnerArrayAdapter(getApplicationContext(),R.layout.spinner_item , getApplicationContext().getResources().getStringArray(R.array.array_currencies) , true);		 
		 spinnerCurrencies.setAdapter(adapter);
		 // Currency and gas type are stored as spinner positions and restored by position, so the
		 // arrays must keep their order for stored profiles to map back.
		 spinnerCurrencies.setSelection(bProfil.getInt("currency"));
		 
		 spinnerGases = ((Spinner)findViewById(R.id.spinner_gases));
		 SpinnerArrayAdapter adapterGases = new SpinnerArrayAdapter(getApplicationContext(),R.layout.spinner_item , getApplicationContext().getResources().getStringArray(R.array.array_gases) , true);		 
		 spinnerGases.setAdapter(adapterGases);
		 spinnerGases.setSelection(bProfil.getInt("gas_type"));
		
		 
		if (bProfil.getInt("length_unit") == 0)
		{
			((RadioButton)findViewById(R.id.radio_length_unit_km)).setChecked(true);
			updateTextRadius(getApplicationContext().getResources().getString(R.string.km_symbol));
		}
		else 
		{
			((RadioButton)findViewById(R.id.radio_length_unit_mi)).setChecked(true);
			updateTextRadius(getApplicationContext().getResources().getString(R.string.mile_symbol));
		}
		
		if (bProfil.getInt("volume_unit") == 0)
			((RadioButton)findViewById(R.id.radio_volum_liter)).setChecked(true);
		else 
			((RadioButton)findViewById(R.id.radio_volum_gallon)).setChecked(true);
		
		if (bProfil.getInt("time_period") == 0)
			((RadioButton)findViewById(R.id.radio_period_week)).setChecked(true);
		else 
			((RadioButton)findViewById(R.id.radio_period_month)).setChecked(true);
		
		// When the profile is the default, the "false" button is disabled, so the flag cannot be
		// cleared from this form.
		if (bProfil.getBoolean("default_profile"))
		{
			((RadioButton)findViewById(R.id.radio_default_true)).setChecked(true);
			((RadioButton)findViewById(R.id.radio_default_false)).setEnabled(false);
		}
		else 
			((RadioButton)findViewById(R.id.radio_default_false)).setChecked(true);
		
	}

	protected String implementBundleProfileWithLocation(Address addressFound) {
		String address = "";
		if(addressFound.getLocality() != null)
		{
			address+= address.length() >0 ? ", " : "";
			address+= addressFound.getLocality();
		}
		if(addressFound.getSubAdminArea() != null)
		{
			address+= address.length() >0 ? ", " : "";
			address+= addressFound.getSubAdminArea();
		}
		if(addressFound.getAddressLine(0) != null && address.length() == 0){
			address = addressFound.getAddressLine(0);
		}
		else if(address.length() == 0){
			if (addressFound.hasLatitude() && addressFound.hasLongitude())
				address = String.format(getApplicationContext().getString(R.string.geolocation), addressFound.getLatitude(), addressFound.getLongitude());
			else 
				address = getApplicationContext().getString(R.string.unknown_address);
		}

		bProfil.putString("location_name", address);
		bProfil.putDouble("longitude", addressFound.getLongitude());
		bProfil.putDouble("latitude",  addressFound.getLatitude());

		return address;
	}
	
	/**
	 * Writes the code of the clicked radio button into bProfil: 0 for km, liter and week, 1 for
	 * mile, gallon and month. Changing the length unit also relabels the radius text. Other view
	 * ids are ignored.
	 */
	public void onRadioButtonClicked(View v) {
		// Check which radio button was clicked
		switch(v.getId()) {
		case R.id.radio_length_unit_km:
			bProfil.putInt("length_unit", 0);
			updateTextRadius(getResources().getString(R.string.km_symbol));
			break;
		case R.id.radio_length_unit_mi:
			bProfil.putInt("length_unit", 1);
			updateTextRadius(getResources().getString(R.string.mile_symbol));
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
		case R.id.radio_default_true:
			bProfil.putBoolean("default_profile", true);
			break;
		case R.id.radio_default_false:
			bProfil.putBoolean("default_profile", false);
			break;
		}
	}
	
	public void onButtonClicked(View v) {

		// Check which button was clicked
		switch(v.getId()) {
		// In edit mode, the refresh button connects the location client on demand and swaps itself
		// for the progress bar until mHandler receives an address. In create mode it does nothing.
		case R.id.btn_refresh_location:
			if (isEditMode)
			{
				mLocationClient.connect();
				((Button)(findViewById(R.id.btn_refresh_location))).setVisibility(View.GONE);
				((ProgressBar)(findViewById(R.id.img_loading))).setVisibility(View.VISIBLE);
			}
			break;
		// In edit mode, tapping the progress bar only swaps the two views back; the client is not
		// disconnected here.
		case R.id.img_loading:
			if (isEditMode)
			{
				((Button)(findViewById(R.id.btn_refresh_location))).setVisibility(View.VISIBLE);
				((ProgressBar)(findViewById(R.id.img_loading))).setVisibility(View.GONE);
			}
			break;
		case R.id.btn_save:
			// Save is refused with a toast while the name is empty or taken. Nothing is written
			// and the screen stays open.
			String error = checkIfNameIsValid(editName.getEditableText()) ;
			if (error != null)
				Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
			else
			{
				// The form fields are copied into bProfil only now; radio choices and the location
				// were written into it as they happened.
				bProfil = fetchDataForBundle(bProfil);
				Profile newProfile;
				// Chooses one of four DAO calls by mode and default flag: update or create, each
				// with a separate variant for when the profile becomes the default.
				if (isEditMode)
				{
					if (bProfil.getBoolean("default_profile"))
						newProfile = datasourceProfile.updateNewDefaultProfile(bProfil);
					else 
						newProfile = datasourceProfile.updateProfile(bProfil);;
				}
				else 
				{
					if (bProfil.getBoolean("default_profile"))
						newProfile = datasourceProfile.createNewDefaultProfile(bProfil);
					else 
						newProfile = datasourceProfile.createProfile(bProfil);
				}

				// Result codes report the outcome to the caller: 111 for created and 333 for
				// edited, or 110 and 330 when the DAO returned null in create and edit mode. In
				// every case the screen then finishes.
				if (newProfile != null && !isEditMode)
				{
					// Get tracker.
	                EasyTracker easyTracker = EasyTracker.getInstance(this);

	                easyTracker.send(MapBuilder
	                    .createEvent("new_profile_creation",     // Event category (required)
	                                 "button_press",  // Event action (required)
	                                 "create",   // Event label (required)
	                                 100L)     // Event value
	                    .build()
	            );
	                
					// The new profile is inserted first in the shared list, so checkIfNameIsValid
					// sees its name from then on.
					DataManager.getInstance().mProfiles.add(0,newProfile);
					setResult(111);
				}
				else if (newProfile != null && isEditMode)
				{

	               /** Sends an event. */
	                EasyTracker easyTracker = EasyTracker.getInstance(this);

	                easyTracker.send(MapBuilder
	                    .createEvent("edit_profile",     // Event category (required)
	                                 "button_press",  // Event action (required)
	                                 "save",   // Event label (required)
	                                 20L)     // Event value
	                    .build()
	            );

					// In edit mode, the saved profile replaces the current one held by
					// DataManager.
					DataManager.getInstance().mProfile = newProfile;
					setResult(333);
				}
				else if (newProfile == null && !isEditMode)
					setResult(110);
				else if (newProfile == null && isEditMode)
					setResult(330);

				finish();
			}



			
			break;
		}
	}

	/**
	 * With true, shows the address and the refresh button at rest; with false, shows the progress
	 * bar instead. Its only caller, the handler, passes true.
	 */
	private void updateUILocation(boolean result, String address) {
		if (result)
		{
			updateTextLocation(address);
			((Button)(findViewById(R.id.btn_refresh_location))).setVisibility(View.VISIBLE);
			((ProgressBar)(findViewById(R.id.img_loading))).setVisibility(View.GONE);
		}
		else 
		{
			((Button)(findViewById(R.id.btn_refresh_location))).setVisibility(View.GONE);
			((ProgressBar)(findViewById(R.id.img_loading))).setVisibility(View.VISIBLE);
		}


	}





	@Override
	protected void onResume() {
		// Read on each resume, so a network change while the screen was paused decides how the
		// next location is geocoded.
		if(mMaster.isNetworkAvailable(false)){
			isConnected = true;
		}else{
			isConnected = false;
		}
		
		// Built once, so a later resume keeps what was entered.
		if (editName == null) {
			if (!isEditMode)
				implementView();
			else 
				implementViewWithData();
		}
		
		// Reopens the DAO that onPause closed.
		datasourceProfile.open();
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the mode and all current choices so onCreate can restore them after recreation.
		outState.putBoolean("profile_edit", isEditMode);
		outState.putBundle("profile", bProfil);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		datasourceProfile.close();
		super.onPause();
	}

	/**
	 * Replaces each parenthesized part of the radius label with the unit; for example, "Radius
	 * (km)" with "mi" becomes "Radius (mi)". Before the form is built, textRadius is null and the
	 * call does nothing.
	 */
	public void updateTextRadius(String unit) {
		if(textRadius != null){
			String regex = "\\(.+?\\)";
			String newText = textRadius.getText().toString().replaceAll(regex, "("+unit+")").trim();
			textRadius.setText(newText);
		}
	}

	public void updateTextLocation(String text) {
		if(textLocation != null){
			textLocation.setText(text);
		}
	}

	/**
	 * Copies the name, currency position, radius value and gas position into the given bundle and
	 * returns that same bundle. It reads the view fields, so the form must already be built. A
	 * non-numeric radius entry makes parseInt throw NumberFormatException.
	 */
	public Bundle fetchDataForBundle(Bundle bProfil) {
		
		bProfil.putString("name", editName.getText().toString());
		bProfil.putInt("currency", spinnerCurrencies.getSelectedItemPosition());
		
		bProfil.putInt("radius", Integer.parseInt((String)spinnerRadius.getSelectedItem()));
		bProfil.putInt("gas_type", spinnerGases.getSelectedItemPosition());

		return bProfil;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Report to the UI that the location was updated
		if (location != null) {     
			// In the background, get a reverse geocoding from the location
			if(isConnected){
				// get address name from the location, passing in the location's latitude and longitude
				(new ReverseGeocodingTask(this)).execute(location);
			}else{
				// Offline, a coordinates-only Address is posted to mHandler. Having no locality,
				// it is named by address line or formatted coordinates in
				// implementBundleProfileWithLocation.
				Address curentLocation = new Address(Locale.getDefault());
				curentLocation.setLatitude(location.getLatitude());
				curentLocation.setLongitude(location.getLongitude());
				Message.obtain(mHandler, 1, curentLocation).sendToTarget();
			}

		} 
		else {
			// The current location is unknown: fall back to the last known one.
			retrieveLastLocation();

		}


	}



	@Override
	public void afterTextChanged(Editable s) {

		// Validates on every edit and shows the message at the top of the screen, but does not
		// stop the typing.
		String error = checkIfNameIsValid(s) ;
		if (error != null)
		{
			Toast toast = Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP, 0, 0);
			toast.show();
		}

	}

	/**
	 * Returns an error message if the name is empty or already used, null otherwise.
	 */
	private String checkIfNameIsValid(Editable s) {

		String messageError = null;

		if (s.length() > 0) {
			// In edit mode no duplicate is ever reported, since the condition is false whenever
			// isEditMode is true. In create mode, any listed profile with exactly the same name is
			// a duplicate, unless its id equals bProfil's _id.
			for (Profile profil : (DataManager.getInstance().mProfiles)) {
				
				// the name do exist and not only in edit mode
				if (s.toString().equals(profil.getName()) && !(isEditMode || (profil.getId() == bProfil.getLong("_id"))))
					messageError = getApplicationContext().getString(R.string.toast_name_exists );
			}
		} else {
			// An empty name always yields the empty-name message, in either mode.
			messageError = getApplicationContext().getString(R.string.toast_name_is_empty );
		}
		return messageError;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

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
