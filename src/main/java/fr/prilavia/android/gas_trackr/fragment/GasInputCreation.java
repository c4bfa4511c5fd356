/*
 * Runs the screen for entering a new fuel fill-up and returns the stored record to the screen that
 * opened it. Values gather in the static bGasInput Bundle from several places: defaults from
 * Master in onCreate, label and coordinates from location updates through mHandler, the date from
 * the nested DatePickerFragment, and the numeric fields on save. On save, checkData validates the
 * form, fetchDataForBundle copies the numbers, and GasInputDAO stores the record. The DAO is
 * opened in onCreate and onResume and closed in onPause, and onResume refreshes isConnected before
 * implementView rebuilds the form.
 */
package fr.prilavia.android.gas_trackr.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import fr.prilavia.android.gas_trackr.R;
import fr.prilavia.android.gas_trackr.application.Master;
import fr.prilavia.android.gas_trackr.converter.ItemTools;
import fr.prilavia.android.gas_trackr.datasource.GasInputDAO;
import fr.prilavia.android.gas_trackr.manager.DataManager;
import fr.prilavia.android.gas_trackr.model.GasInput;
import fr.prilavia.android.gas_trackr.model.Profile;
import fr.prilavia.android.gas_trackr.superfragmentactivity.NewSherlockGeoLocationFragmentActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * mLocationClient, mHandler and retrieveLastLocation are not declared here, so they come from the
 * geolocation superclass; this class also listens to the share checkbox.
 */
public class GasInputCreation extends NewSherlockGeoLocationFragmentActivity implements CompoundButton.OnCheckedChangeListener {

    private final String TAG = "GASINPUT_CREATION";
    private ActionBar actionBar;
    private Master mMaster;
    private ItemTools mItemTool;
    private AutoCompleteTextView editLabel;
    private EditText editDate, editLocation, editAvgConsumption, editPricePerVolume, editTotalPrice, editTotalDistance, editTotalGas;
    private Button btnSave;
    private CheckBox checkBoxShare;
    /**
     * Last address delivered through mHandler; it is passed to tweet generation on save and stays
     * null until the first location arrives.
     */
    private Address mAddress;
    /**
     * Set in onResume; it decides whether a location is reverse geocoded and whether the share
     * option is offered.
     */
    private boolean isConnected;
    private GasInputDAO datasourceGasInput;
    /**
     * Mirrors the share checkbox and is returned to the caller as a result extra.
     */
    private boolean shareOnTwitter;
    /**
     * Extra tweet text from the share dialog; null until its OK button is pressed.
     */
    protected String extraTweet = null;
    /**
     * Static so that the static DatePickerFragment can write the chosen date into it without
     * holding the activity.
     */
    private static Bundle bGasInput = new Bundle();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gasinput_creation);

        //----------------------------------------------------------
        // Init components
        //----------------------------------------------------------
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setSubtitle(getApplicationContext().getString(R.string.activity_add_gasinput));
        actionBar.setDisplayHomeAsUpEnabled(true);
        mMaster = (Master)getApplication();
        mItemTool = new ItemTools(getApplicationContext());

        datasourceGasInput = new GasInputDAO(getApplicationContext());
        datasourceGasInput.open();

        // Replaces whatever bundle an earlier instance left in the static field, so each new entry
        // starts from Master's defaults.
        bGasInput = mMaster.generateDefaultBundle(1, false);

        ((Button)findViewById(R.id.btn_refresh_location)).setVisibility(View.GONE);
        ((ProgressBar)findViewById(R.id.img_loading)).setVisibility(View.VISIBLE);

        // Created on the main thread in onCreate, so its messages run on the UI thread and may
        // touch views.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only what 1 carrying an Address is handled; any other message is ignored.
                switch(msg.what) {
                case 1://update location
                    if(msg.obj instanceof Address) {
                        mAddress = (Address)msg.obj;
                        // Writes label, latitude and longitude into bGasInput, then shows the
                        // label and swaps the spinner for the refresh button.
                        String label = implementBundleGasInputWithLocation(mAddress);
                        updateUILocation(true, label);
                        ((Button)findViewById(R.id.btn_refresh_location)).setVisibility(View.VISIBLE);
                        ((ProgressBar)findViewById(R.id.img_loading)).setVisibility(View.GONE);
                    }
                    break;
                default:
                }
            }
        };
    }
    /**
     * The location client is connected here and disconnected in onStop, so updates arrive only
     * while the screen is started.
     */
    @Override protected void onStart() {
        super.onStart();
        // Connect the client.
        mLocationClient.connect();
    }
    @Override protected void onStop() {
        // Disconnect the client.
        mLocationClient.disconnect();
        super.onStop();
    }
    /**
     * Up navigation finishes without setting a result, and every item is reported as handled
     * because true is always returned.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        }
        return true;
    }

    /**
     * Binds the form views and fills the unit labels from the current profile. It runs on every
     * onResume, after the DAO is opened and isConnected is refreshed, both of which it relies on.
     */
    private void implementView() {
        Profile profile = DataManager.getInstance().mProfile;
        Resources res = getResources();

        btnSave = (Button)findViewById(R.id.btn_save);

        editDate = (EditText)findViewById(R.id.edit_date);

        editAvgConsumption = (EditText)findViewById(R.id.edit_avg_consumption);

        // Existing labels feed the autocomplete, which needs the DAO opened just before in
        // onResume.
        List<String> labels = datasourceGasInput.getAllGasInputLabels();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, labels);
        editLabel = (AutoCompleteTextView)findViewById(R.id.edit_label);
        editLabel.setAdapter(adapter);

        editPricePerVolume = (EditText)findViewById(R.id.edit_price_per_unit);
        editTotalDistance = (EditText)findViewById(R.id.edit_total_distance);
        editTotalGas = (EditText)findViewById(R.id.edit_total_gas);
        editTotalPrice = (EditText)findViewById(R.id.edit_total_price);
        editLocation = (EditText)findViewById(R.id.edit_location);
        checkBoxShare = (CheckBox)findViewById(R.id.checkbox_share);
        checkBoxShare.setOnCheckedChangeListener(this);

        ((TextView)findViewById(R.id.text_price_per_unit)).setText(
                String.format(res.getString(R.string.label_price_per_volume), mItemTool.returnVolumeFromInt(profile.getVolume_unit(), false)));

        // Total price is recalculated only when total gas changes, not when the price per unit
        // changes, and only when both hold a number (a lone separator is none yet). Locale.US
        // forces a dot separator so the text parses back with Double.parseDouble at save time.
        // For example, 1.659 times 40 gives "66.36".
        editTotalGas.addTextChangedListener(new TextWatcher() {
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!isMissing(editTotalGas) && !isMissing(editPricePerVolume)) {
                    Double price = Double.parseDouble(editPricePerVolume.getText().toString());
                    Double gas = Double.parseDouble(s.toString());
                    editTotalPrice.setText(String.format(Locale.US, "%.2f", price*gas));
                }
            }
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void afterTextChanged(Editable s) {}
        });

        checkBoxShare.setVisibility(View.VISIBLE);
        // Sharing is hidden when no twitter object is held or when there is no connection; the
        // twitter check comes first, so its message wins when both apply.
        boolean showErrorTwitter = false;
        if(DataManager.getInstance().mTwitter == null) {
            ((TextView)findViewById(R.id.text_share)).setText(res.getString(R.string.toast_twitter_missing));
            showErrorTwitter = true;
        } else if(isConnected == false) {
            ((TextView)findViewById(R.id.text_share)).setText(res.getString(R.string.toast_no_connection));
            showErrorTwitter = true;
        }
        if(showErrorTwitter) {
            checkBoxShare.setEnabled(false);
            checkBoxShare.setVisibility(View.GONE);
            ((TextView)findViewById(R.id.text_share)).setVisibility(View.VISIBLE);
        }

        ((TextView)findViewById(R.id.text_price_per_unit_unit)).setText(
                new StringBuilder()
                .append(mItemTool.returnCurrencyFromInt(profile.getCurrency(), true))
                .append("/")
                .append(mItemTool.returnVolumeFromInt(profile.getVolume_unit(), false))
                .toString());

        ((TextView)findViewById(R.id.text_total_gas_unit)).setText(mItemTool.returnVolumeFromInt(profile.getVolume_unit(), true));
        ((TextView)findViewById(R.id.text_total_price_unit)).setText(mItemTool.returnCurrencyFromInt(profile.getCurrency(), true));
        ((TextView)findViewById(R.id.text_total_distance_unit)).setText(mItemTool.returnDistanceUnitSymbolFromInt(profile.getDistance_unit(), true));

        // The mile consumption label is used only when both the distance and the volume unit codes
        // are 1; any other pair gets the liter label.
        if(profile.getDistance_unit() == 1 && profile.getVolume_unit() == 1) {
            ((TextView)findViewById(R.id.text_avg_consumption_unit)).setText(res.getString(R.string.consumption_mile));
        } else {
            ((TextView)findViewById(R.id.text_avg_consumption_unit)).setText(res.getString(R.string.consumption_liter));
        }
    }

    protected String implementBundleGasInputWithLocation(Address addr) {
        String address = "";
        if(addr.getAddressLine(0) != null) {
            address = addr.getAddressLine(0);
        }
        if(addr.getLocality() != null) {
            address += (address.length() > 0 ? ", " : "") + addr.getLocality();
        }
        if(addr.getSubAdminArea() != null) {
            address += (address.length() > 0 ? ", " : "") + addr.getSubAdminArea();//City or region
        }
        if(address.length() == 0 && addr.hasLatitude() && addr.hasLongitude()) {
            address = String.format(getApplicationContext().getString(R.string.geolocation), addr.getLatitude(), addr.getLongitude());
        } else if(address.length() == 0) {
            address = getApplicationContext().getString(R.string.unknown_address);
        }
        bGasInput.putString("label", address);
        bGasInput.putDouble("longitude", addr.getLongitude());
        bGasInput.putDouble("latitude", addr.getLatitude());

        return address;
    }

    /**
     * OnClickListener
     */
    public void onButtonClicked(View v) {
        switch (v.getId()) {
        case R.id.edit_date:
            DialogFragment newFragment = new DatePickerFragment();
            // The picker writes the date into both the field and bGasInput itself, so nothing more
            // is done here.
            newFragment.show(getSupportFragmentManager(), "datePicker");
            break;

        case R.id.btn_save:
            String error = checkData();
            if(error != null) {
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
            } else {
                // Only reached when checkData returned null, so every parsed field holds a number.
                bGasInput = fetchDataForBundle(bGasInput);
                // A null return is read as a failed insert and leads to result code 220 instead of
                // 222.
                GasInput newGasInput = datasourceGasInput.createGasInput(bGasInput);
                String twitterPost;

                if(newGasInput != null) {
                    EasyTracker easyTracker = EasyTracker.getInstance(this);
                    easyTracker.send(MapBuilder
                            .createEvent("gasinput_creation",     // Event category (required)
                                    "button_press",  // Event action (required)
                                    "save",   // Event label
                                    (long)50)            // Event value
                                    .build()
                            );

                    // Inserted at index 0, so the shared list keeps the newest entry first.
                    DataManager.getInstance().mProfileGasInputs.add(0, newGasInput);

                    // mAddress is still null here if no location has arrived yet.
                    twitterPost = mMaster.generateTweetFromGasInput(newGasInput, extraTweet, mAddress);

                    Intent data = new Intent();
                    data.putExtra("post_new_gasinput_on_twitter", shareOnTwitter);//Boolean
                    data.putExtra("new_twitter_post", twitterPost);//String
                    data.putExtra("my_new_gasinput", newGasInput);//GasInput
                    // Code 222 tells the caller that a record was created and that the three
                    // extras are present.
                    setResult(222, data);
                } else {
                    setResult(220);
                }
                finish();
            }

            break;
        default:
        }
    }

    /**
     * Collects every missing-field message, one per line, and returns null when there is none. A
     * numeric field that holds no number counts as missing. Location counts as an error only when
     * both keys are present and both are exactly 0.
     */
    private String checkData() {
        String error="";

        if(isMissing(editTotalPrice)) {
            error = getApplicationContext().getString(R.string.error_missing_total_price);
        }
        if(isMissing(editTotalDistance)) {
            error += (error.length() == 0 ? "" : "\n") + getApplicationContext().getString(R.string.error_missing_total_distance);
        }
        if(isMissing(editPricePerVolume)) {
            error += (error.length() == 0 ? "" : "\n") + String.format(getApplicationContext().getString(R.string.error_missing_price_per_volume), mItemTool.returnVolumeFromInt(DataManager.getInstance().mProfile.getVolume_unit(), false));
        }
        if(isMissing(editAvgConsumption)) {
            error += (error.length() == 0 ? "" : "\n") + getApplicationContext().getString(R.string.error_missing_avg_consumption);
        }
        if(isMissing(editTotalGas)) {
            error += (error.length() == 0 ? "" : "\n") + getApplicationContext().getString(R.string.error_missing_total_gas);
        }
        // Coordinates count as a location error only when both keys exist and both equal exactly
        // 0; missing keys pass.
        if(bGasInput.containsKey("latitude") && bGasInput.getDouble("latitude") == 0 && bGasInput.containsKey("longitude") && bGasInput.getDouble("longitude") == 0) {
            error += (error.length() == 0 ? "" : "\n") + getApplicationContext().getString(R.string.error_with_location);
        }
        // The empty string becomes null, which onButtonClicked takes as valid input; for example,
        // a missing total price and total gas give those two messages joined by a newline.
        if(error.length() <= 0) { error = null; }

        return error;
    }
    /**
     * True when the field holds no number Double.parseDouble reads, e.g. empty or a lone ".".
     */
    private boolean isMissing(EditText field) {
        try {
            // Whatever Double.parseDouble accepts counts as present, including surrounding
            // whitespace and exponent forms such as 1e3.
            Double.parseDouble(field.getText().toString());
            return false;
        } catch(NumberFormatException e) {
            return true;
        }
    }
    /**
     * True shows the text and the refresh button; false brings the spinner back. Within this class
     * it is only called with true.
     */
    private void updateUILocation(boolean result, final String location) {
        if(result) {
            updateTextLocation(location);
            ((Button)findViewById(R.id.btn_refresh_location)).setVisibility(View.VISIBLE);
            ((ProgressBar)findViewById(R.id.img_loading)).setVisibility(View.GONE);
        } else {
            ((Button)findViewById(R.id.btn_refresh_location)).setVisibility(View.GONE);
            ((ProgressBar)findViewById(R.id.img_loading)).setVisibility(View.VISIBLE);
        }
    }
    @Override protected void onResume() {
        // Refreshed before implementView, which reads it to decide whether sharing is offered.
        if(mMaster.isNetworkAvailable(false) == true) {
            isConnected = true;
        } else {
            isConnected = false;
        }
        // Reopens the DAO closed in onPause, since implementView and save both query it.
        datasourceGasInput.open();
        implementView();
        super.onResume();
    }

    @Override protected void onPause() {
        datasourceGasInput.close();
        super.onPause();
    }
    public void updateTextLocation(String text) {
        // editLocation is bound only in implementView, so a location delivered before the first
        // onResume updates the bundle but not the field.
        if(editLocation != null) {
            editLocation.setText(text);
        }
    }
    /**
     * Copies the label and five numbers from the form into the bundle and returns that same
     * bundle. Double.parseDouble throws on any non-numeric field, so checkData must pass first.
     */
    public Bundle fetchDataForBundle(Bundle bundle) {
        // The date is set in DatePickerFragment
        bundle.putString("label", editLabel.getText().toString());
        bundle.putDouble("price_per_volume_unit", Double.parseDouble(editPricePerVolume.getText().toString()));
        bundle.putDouble("total_price", Double.parseDouble(editTotalPrice.getText().toString()));
        bundle.putDouble("total_gas", Double.parseDouble(editTotalGas.getText().toString()));
        bundle.putDouble("total_distance", Double.parseDouble(editTotalDistance.getText().toString()));
        bundle.putDouble("avg_consumption", Double.parseDouble(editAvgConsumption.getText().toString()));

        return bundle;
    }

    /**
     * Null locations fall back to retrieveLastLocation. Online, the location goes to
     * ReverseGeocodingTask.
     */
    @Override public void onLocationChanged(Location location) {
        if (location != null) {
            if(isConnected) {
                new ReverseGeocodingTask(this).execute(location);
            } else { //Si pas de connexion -> enregistrement avec GeoLoc
                Address address = new Address(Locale.getDefault());
                address.setLatitude(location.getLatitude());
                address.setLongitude(location.getLongitude());
                Message.obtain(mHandler, 1, address).sendToTarget();
            }
        } else {
            retrieveLastLocation();
        }
    }
    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Set before the dialog, so cancelling the dialog leaves sharing on and keeps any earlier
        // extra text.
        shareOnTwitter = isChecked;
        if(isChecked) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final View inflator = getLayoutInflater().inflate(R.layout.dialog_extra_tweet, null);
            ((EditText)inflator.findViewById(R.id.text_dialog_extra_tweet)).setText((extraTweet == null ? "" : extraTweet));
            builder.setView(inflator)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int id) {
                    CharSequence extra = ((EditText)inflator.findViewById(R.id.text_dialog_extra_tweet)).getText();
                    if(extra != null) {
                        extraTweet = extra.toString();
                    }
                }
            })
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.setTitle(R.string.title_dialog_tweet);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * The remaining location listener callbacks have no work to do on this screen.
     */
    @Override
    public void onProviderDisabled(String provider) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    /**
     * Picks the creation date; it is static and reaches the form only through getActivity and the
     * static bGasInput.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        SimpleDateFormat stringDateFormater;

        @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // The formatter is built here, so onDateSet relies on onCreateDialog having run first.
            stringDateFormater = new SimpleDateFormat(getActivity().getApplicationContext().getString(R.string.date_format), Locale.getDefault());
            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        /**
         * month is zero-based like Calendar.MONTH, so it is set directly; only the date changes,
         * so the stored time keeps the current time of day.
         */
        @Override public void onDateSet(DatePicker view, int year, int month, int day) {
            final Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DAY_OF_MONTH, day);
            EditText editDateView = (EditText)getActivity().findViewById(R.id.edit_date);
            editDateView.setText(stringDateFormater.format(c.getTime()));
            // Stored as epoch milliseconds; fetchDataForBundle does not touch this key, so it
            // survives until save.
            bGasInput.putLong("date_of_creation", c.getTimeInMillis());
        }
    }
}
